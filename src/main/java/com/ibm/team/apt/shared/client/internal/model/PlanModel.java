/*
 * Keeps the plan's elements in a map keyed by identifier and drives the lazy, dependency-ordered
 * loading of planning attributes for them. createPlanElements and initialize queue per-attribute
 * requests in fAttrInitMap. A scheduled worker (fAttrInitWorker) takes the registry's fringe of
 * pending attributes, has each attribute initialize its elements in one batch, and then completes
 * the queued futures and runs again until nothing is pending. Changes are collected in one shared,
 * reference-counted delta builder (connectDeltaBuilder/disconnectDeltaBuilder) that hands its
 * changes and the listener list to processChanges when the last connection closes; compoundChange
 * wraps caller code in such a connection. dispose waits until the attribute worker is idle before
 * marking the model disposed and uninitializing every element.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementCreationListener;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IViewModelUpdateWrapper;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.shared.client.internal.model.adapters.ResolvedPlan;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.WaitingFuture;

public class PlanModel extends PlanElement implements IPlanModel {

    /**
     * Static counter shared by all models; each new instance takes the next value as fMyId, which
     * is read only by the worker's "late attributes" warning.
     */
    private static int fgIdPool = 0;
    private int fMyId = fgIdPool++;

    private final IExecutionEnvironment fExecutionEnv;

    private JSMap<IPlanElement> fPlanElements = new JSMap<IPlanElement>();

    private JSArray<HumanReadableNewRankingAttribute.SortablePlanElement> fSortedPlanElements;

    private boolean fDisposed = false;
    /**
     * Milliseconds an attribute's initialize call may stay unanswered before the worker logs a
     * warning for it; the timestamp is then reset, so the warning repeats at most once per 30000
     * ms per attribute.
     */
    private final int fgAttributeInitTimeout = 30000;

    /**
     * Returned by fAttrInitWorker whenever it is not finished, as opposed to -1, which it returns
     * once no attribute is pending.
     */
    private int fPlanAttributeInitializationLoopTime;

    private PlanAttributeRegistry fAttributeRegistry;
    private int fTotalPlanItemNumber = 0;
    /**
     * Handles keyed by item id; createPlanElements drops an item's entry when it builds a new
     * element for that item.
     */
    private JSMap<IUIItemHandle<IUIItem>> fDelayedItemHandles = new JSMap<IUIItemHandle<IUIItem>>();
    private IDescopedElementMarker fDescopedElements = new DescopedElementMarker(this);
    private boolean fLoadAllExecutionItems = false;
    /**
     * When set, wrapCallable passes each attribute initialization callable through it before
     * scheduling.
     */
    IViewModelUpdateWrapper fViewModelUpdateWrapper;

    public void setViewModelUpdateWrapper(IViewModelUpdateWrapper viewModelUpdateWrapper) {
        fViewModelUpdateWrapper = viewModelUpdateWrapper;
    }

    public PlanModel(IPlanRecord planRecord, IPlanningAttribute<?>[] attributes, int aPlanAttributeInitializationLoopTime,
            IExecutionEnvironment workerFactory) {
        // The model is itself the root element with no parent; getPlanElement returns the model
        // when asked for its own identifier.
        super(planRecord, null);
        fExecutionEnv = workerFactory;
        fAttributeRegistry = new PlanAttributeRegistry(attributes);
        fPlanAttributeInitializationLoopTime = aPlanAttributeInitializationLoopTime;
        fLoadAllExecutionItems = planRecord.isLoadAllExecutionItems();
    }

    public void setTotalPlanItemNumber(int nr) {
        // The guard keeps the previous count when the value arrives undefined at runtime, which a
        // Java int alone cannot express.
        if (Undefined.isDefined(nr)) {
            fTotalPlanItemNumber = nr;
        }
    }

    public int getTotalPlanItemNumber() {
        return fTotalPlanItemNumber;
    }

    public boolean isLoadAllExecutionItems() {
        return fLoadAllExecutionItems;
    }

    public IUIItemHandle<IUIItem>[] getDelayedItemHandles() {
        return fDelayedItemHandles.values();
    }

    /**
     * Entries are keyed by item id, so a repeated id overwrites the earlier handle; handles
     * already stored are kept.
     */
    public void setDelayedItemHandles(IUIItemHandle<IUIItem>[] delayedItemHandles) {
        for (IUIItemHandle<IUIItem> handle : delayedItemHandles) {
            fDelayedItemHandles.put(handle.getItemId(), handle);
        }
    }

    public IDescopedElementMarker getDescopedElementMarker() {
        return fDescopedElements;
    }

    public void setDescopedItemHandles(IUIItemHandle<IUIItem>[] descopedItemHandles) {
        String[] handleIds = new String[descopedItemHandles.length];
        for (IUIItemHandle<IUIItem> handle : descopedItemHandles) {
            JSArrays.push(handleIds, handle.getItemId());
        }

        // The collected item ids become the marker's blacklist.
        fDescopedElements.setBlacklist(handleIds);
    }

    public void setDescopedFilter(IDescopedFilter descopedFilter) {
        fDescopedElements.setFilter(descopedFilter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> interfaceType) {
        // Each request builds a new ResolvedPlan over this model; any other adapter type falls
        // through to PlanElement.
        if (interfaceType == IResolvedPlan.class) {
            return (T)new ResolvedPlan(this);
        }

        return super.getAdapter(interfaceType);
    }

    /**
     * The planElement identifier must be unique
     * 
     * @param planElement
     */
    void registerPlanElement(IPlanElement planElement) {
        // Precondition only: with assertions disabled a duplicate identifier silently overwrites
        // the element already stored.
        assert !fPlanElements.contains(planElement.getIdentifier()) : "Illegal argument - planElement is registered already or its uuid isn't unique";
        fPlanElements.put(planElement.getIdentifier(), planElement);
    }

    /**
     * An attribute could ask for other attributes that weren't before. This can occur when the implementation
     * returns an updated collection of dependent attributes on demand, based on the attribute's current state.
     * 
     * @param attributeId
     */
    public void updateDependenciesForAttribute(String attributeId) {
        // The registry is set in the constructor, so this check only matters if it is ever
        // cleared.
        if (fAttributeRegistry != null) {
            fAttributeRegistry.updateDependenciesForAttribute(attributeId);
        }
    }

    /**
     * For each attribute, only the elements PlanElementProfile reports as initialized for it are
     * passed on, so an attribute is never asked to undo work it did not do.
     */
    public void unInitialize(IPlanElement[] planElements) {
        IPlanningAttribute[] attributes = fAttributeRegistry.getAllAttributes();
        for (int i = 0; i < attributes.length; i++) {
            IPlanElement[] initializedElements = PlanElementProfile.subsetOfInitialized(attributes[i], planElements);
            if (initializedElements.length == 0) {
                // prevent unnecessary call of unInitialze with empty array
                continue;
            }
            attributes[i].unInitialize(this, initializedElements);
        }
    }

    public void dispose() {
        fExecutionEnv.newWorker(new IExecutionEnvironment.ICallable<Integer>() {
            public Integer run() {
                // While attributes are still being initialized, disposal is held back: the
                // callable returns 100 instead of -1 and changes nothing.
                if (attrInitWorkerIsAlive()) {
                    return 100;
                }

                // The flag is set before uninitializing, so isDisposed already reports true while
                // attributes tear down.
                fDisposed = true;
                unInitialize(getAllPlanElements());

                return -1;
            }
        }).schedule(0);
    }

    public boolean isDisposed() {
        return fDisposed;
    }

    @Override
    public IPlanModel getPlanModel() {
        return this;
    }

    public void removePlanElements(final IPlanElement[] elements) {
        // Runs inside compoundChange so the removal deltas are handed to listeners when the
        // outermost connection closes.
        compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {

            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                for (IPlanElement element : elements) {
                    String identifier = element.getIdentifier();
                    // Elements not in the map produce no delta, but they are still published and
                    // uninitialized below.
                    if (fPlanElements.contains(identifier)) {
                        fPlanElements.remove(identifier);
                        deltaBuilder.removed(element);
                    }
                }

                // The topic receives the whole input array, including elements that were not
                // registered.
                dojo.publish("rtc/plans/page/plan/item/removed", elements);

                // Uninitializing is deferred by 100 ms on the window timer, so it happens after
                // this runnable returns and, for an outermost compoundChange, after its deltas
                // were processed.
                BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                    public void run() {
                        unInitialize(elements);
                    }
                }, 100);

                return null;
            }
            
        });
    }

    // delta builder is automatically connected on demand - no need to wrap this in compoundChange for modifications of
    // the model list
    public void createPlanElements(final IUIItem[] items, IPlanningAttributeIdentifier[] attributes,
            final IFuture<IPlanElement[], Object> future) {
        checkPlanModel();

        attributes = (IPlanningAttributeIdentifier[])JSArrays.slice(attributes, 0); // copy array to not
        // permanently modify
        // original array via insertion !!
        final IPlanElement[] result = new IPlanElement[0];
        for (IUIItem item : items) {
            // Null items are skipped, so the result can be shorter than items.
            if (item != null) {
                // An element already known for this item id is reused rather than created a second
                // time.
                IPlanElement planElement = getPlanElement(item.getItemId());
                if (planElement == null) {
                    // The item is now loaded, so its delayed handle no longer applies.
                    fDelayedItemHandles.remove(item.getItemId());
                    planElement = new PlanElement(item, PlanModel.this);
                }
                JSArrays.push(result, planElement);
            }
        }

        // Completes the caller's future only after every requested attribute is initialized;
        // errors go straight to the caller's err callback.
        Future<Void, Object> onAttributeInitialize = new Future<Void, Object>();
        onAttributeInitialize.setErrCallback(future.getErrCallback());
        onAttributeInitialize.setCallback(new IFuture.IResultCallback<Void>() {

            public void call(Void v) {
                // Every result element, reused or new, gets an Added delta, fired to listeners
                // directly rather than through the shared delta builder.
                TypedJSMap<IPlanElement, PlanModelDeltaBuilder.PlanElementDelta> allPlanElementDeltas = new TypedJSMap<IPlanElement, PlanModelDeltaBuilder.PlanElementDelta>();
                for (IPlanElement planElement : result) {
                    PlanModelDeltaBuilder.PlanElementDelta delta = new PlanModelDeltaBuilder.PlanElementDelta(planElement);
                    delta.type(IPlanElementDelta.Type.Added);
                    allPlanElementDeltas.put(planElement, delta);
                }
                fireEvent(allPlanElementDeltas);
                future.callback(result);
            }
        });

        // Each creation listener may ask for extra attributes for work items; a listener that
        // throws is logged and skipped, and non-empty answers are appended to the copied array.
        for (int i = 0; i < fCreationListenerList.length; i++) {
            IPlanningAttributeIdentifier[] additionalAttributes = null;
            try {
                additionalAttributes = fCreationListenerList[i].beforePlanElementCreation(ItemType.WorkItem);
            } catch (Exception e) {
                Console.log(e);
            }
            if (additionalAttributes != null && additionalAttributes.length != 0) {
                JSArrays.pushArray(attributes, additionalAttributes);
            }
        }

        // attributes now holds the requested ids plus any listener additions; duplicates are left
        // for the registry and the filter in initialize to handle.
        initialize(attributes, result, onAttributeInitialize);
    }

    private IPlanElementCreationListener[] fCreationListenerList = JSArrays.create();
    public void addCreationListener(IPlanElementCreationListener listener) {
        JSArrays.push(fCreationListenerList, listener);
    }

    public void removeCreationListener(IPlanElementCreationListener listener) {
        // Removes every occurrence of the listener; the i-- after splice keeps the element that
        // slid into slot i from being skipped.
        for (int i = 0; i < fCreationListenerList.length; i++) {
            if (fCreationListenerList[i] == listener) {
                JSArrays.splice(fCreationListenerList, i, 1);
                i--;
            }
        }
    }

    public IPlanElement getPlanElement(String uuid) {
        // The model answers for its own identifier before the map is searched.
        if (getIdentifier() == uuid) {
            return this;
        }
        IPlanElement result = fPlanElements.get(uuid);
        // JSMap.get yields Undefined.VALUE() for a missing key, which is turned into null here.
        if (result != Undefined.VALUE()) {
            return result;
        }
        return null;
    }

    public IPlanElement getPlanElementByUri(String uri) {
        // Linear scan over every element; only elements that adapt to IPlanItem can match, and the
        // first match wins.
        for (IPlanElement planElement : fPlanElements.values()) {
            IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
            if (planItem != null && uri == planItem.getUri()) {
                return planElement;
            }
        }
        return null;
    }

    /**
     * Resolution order: the reference's item handle if present, otherwise its URI, first as a plan
     * item URI and then as an element identifier; a null reference or one with neither yields
     * null.
     */
    public IPlanElement getPlanElementByReference(IReference reference) {
        IPlanElement planElement = null;
        if (reference != null) {
            IUIItemHandle<IUIItem> handle = (IUIItemHandle<IUIItem>)reference.getItemHandle();
            if (handle != null) {
                planElement = getPlanElement(handle.getItemId());
            } else {
                String uri = reference.getUri();
                if (uri != null) {
                    // see if it's in the cheap (and conceivably more accurate) place
                    planElement = getPlanElementByUri(uri);
                    if (planElement == null) {
                        // see if it's for a non-Work Item (which has no Uri)
                        planElement = getPlanElement(uri);
                    }
                }
            }
        }
        return planElement;
    }

    public IPlanElement[] getPlanElementsSortedByRank(IPlanElement sourceElement) {
        // Sorting a fresh array from getAllPlanElements leaves the map itself untouched.
        IPlanElement[] elements = getAllPlanElements();
        JSArrays.sort(elements, new JSArrays.IComparator<IPlanElement>() {
            public int compare(IPlanElement a, IPlanElement b) {
                IPlanItem aItem = (IPlanItem)a.getAdapter(IPlanItem.class);
                IPlanItem bItem = (IPlanItem)b.getAdapter(IPlanItem.class);
                // When either side is not a plan item the comparator returns -1 whatever the order
                // of the arguments, so where such elements land depends on the sort
                // implementation.
                if (aItem == null || bItem == null)
                // should be legitimate case, non work items
                {
                    return -1;
                }
                return aItem.compareTo(bItem);
            }
        });

        return elements;
    }

    /**
     * Unwraps the element from each SortablePlanElement in stored order; setSortedPlanElements
     * must have been called first, since the field starts unset.
     */
    public IPlanElement[] getSortedPlanElements() {
        return (IPlanElement[])dojo.map(fSortedPlanElements.toArray(), new dojo.Mapper<HumanReadableNewRankingAttribute.SortablePlanElement, IPlanElement>() {
            public IPlanElement map(HumanReadableNewRankingAttribute.SortablePlanElement item, int index, HumanReadableNewRankingAttribute.SortablePlanElement[] array) {
                return item.fElement;
            }
        });
    }

    public void setSortedPlanElements(JSArray<HumanReadableNewRankingAttribute.SortablePlanElement> sortedPlanElements) {
        fSortedPlanElements = sortedPlanElements;
    }

    public IPlanElement[] getAllPlanElements() {
        // A new array each call, so callers may modify it freely without touching the map.
        IPlanElement[] result = new IPlanElement[0];
        for (IPlanElement element : fPlanElements.values()) {
            JSArrays.push(result, element);
        }
        return result;
    }

    /**
     * An element is included only if it is defined for every given attribute; with an empty
     * attribute array every element qualifies.
     */
    public IPlanElement[] getAllDefinedPlanElements(IPlanningAttributeIdentifier attributes[]) {
        IPlanElement[] result = new IPlanElement[0];

        for (String planElement : fPlanElements.keys()) {
            boolean attrFound = true;
            for (IPlanningAttributeIdentifier attr : attributes) {
                if (!fPlanElements.get(planElement).isDefined(attr)) {
                    attrFound = false;
                    break;
                }
            }
            if (attrFound) {
                JSArrays.push(result, fPlanElements.get(planElement));
            }
        }

        return result;
    }

    public IPlanningAttribute<?>[] getAllAttributes() {
        return fAttributeRegistry.getAllAttributes();
    }

    /**
     * The cast is unchecked: nothing verifies that the found attribute's value type matches T.
     */
    @SuppressWarnings("unchecked")
    public <T> IPlanningAttribute<T> findAttribute(IPlanningAttributeIdentifier attributeId) {
        return (IPlanningAttribute<T>)fAttributeRegistry.getAttribute(attributeId);
    }

    private IPlanModelListener[] fListenerList = JSArrays.create();

    public void addListener(IPlanModelListener listener) {
        JSArrays.push(fListenerList, listener);
    }

    public void removeListener(IPlanModelListener listener) {
        for (int i = 0; i < fListenerList.length; i++) {
            if (fListenerList[i] == listener) {
                JSArrays.splice(fListenerList, i, 1);
                i--;
            }
        }
    }

    protected void fireEvent(TypedJSMap<IPlanElement, PlanModelDeltaBuilder.PlanElementDelta> allPlanElementDeltas) {
        // Concatenating onto an empty array copies the listener list, so listeners added or
        // removed during notification do not disturb this loop.
        IPlanModelListener[] listeners = (IPlanModelListener[])JSArrays.concat(new IPlanModelListener[0], fListenerList,
                new IPlanModelListener[0][]);
        PlanModelDeltaBuilder.PlanElementDelta[] allDeltas = allPlanElementDeltas.values();

        for (IPlanModelListener listener : listeners) {
            // A failing listener is logged so the remaining listeners still receive the same
            // deltas.
            try {
                listener.onChanges(allDeltas);
            } catch (Exception e) {
                Console.log(e);
            }
        }
    }

    /**
     * Nested calls share one delta builder; the finally block keeps the connection count balanced
     * even if code throws, and only the outermost exit processes the changes.
     */
    public <V, E extends Exception> V compoundChange(IPlanModificationRunnable<V, E> code) throws E
    {
        checkPlanModel();
        IPlanModelDeltaBuilder deltaBuilder = connectDeltaBuilder();
        try {
            return code.run(deltaBuilder);
        } finally {
            disconnectDeltaBuilder();
        }
    }

    private int fDeltaBuilderConnectionCounter = 0;
    private PlanModelDeltaBuilder fDeltaBuilder;
    private IPlanModelDeltaBuilder connectDeltaBuilder() {
        // Invariant: a builder exists whenever the counter is above zero.
        assert fDeltaBuilder != null || fDeltaBuilderConnectionCounter == 0;
        if (fDeltaBuilder == null) {
            fDeltaBuilder = new PlanModelDeltaBuilder(this, fAttributeRegistry);
        }
        fDeltaBuilderConnectionCounter++;
        return fDeltaBuilder;
    }

    private void disconnectDeltaBuilder() {
        // An unmatched disconnect is only logged and leaves the counter at zero.
        if (fDeltaBuilderConnectionCounter > 0) {
            fDeltaBuilderConnectionCounter--;
            if (fDeltaBuilderConnectionCounter == 0) {
                PlanModelDeltaBuilder builder = fDeltaBuilder;
                // The last disconnect hands the collected changes to the listeners and drops the
                // builder, so the next connect starts with a fresh one.
                builder.processChanges(fListenerList);
                fDeltaBuilder = null;
            }
        } else {
            Console.warn("PlanModel.disconnectDeltaBuilder() called more times then connectDeltaBuilder()!");
        }
    }

    public int deltaBuilderConnectionCounter() {
        return fDeltaBuilderConnectionCounter;
    }

    /**
     * Pending initialization request for one attribute: the elements to load keyed by identifier,
     * the identifiers requested with Refresh, and the future to complete afterwards.
     */
    private static class AttributeData extends DojoObject {
        private final JSMap<IPlanElement> fPlanElements = new JSMap<IPlanElement>();

        private final JSSet fRefreshingPlanElements = new JSSet();

        private IFuture<Void, Object> fFuture;

        public AttributeData(IPlanElement[] planElements, boolean isRefresh, IFuture<Void, Object> future) {
            for (IPlanElement planElement : planElements) {
                fPlanElements.put(planElement.getIdentifier(), planElement);
            }

            if (isRefresh) {
                for (IPlanElement planElement : planElements) {
                    fRefreshingPlanElements.add(planElement.getIdentifier());
                }
            }

            fFuture = future;
        }

        /**
         * Requests for an attribute that is still queued are folded in: a repeated element
         * overwrites its entry, once marked as refresh it stays marked, and the new future is
         * combined with the old one through chain.
         */
        public void merge(IPlanElement[] planElements, boolean isRefresh, IFuture<Void, Object> future) {
            for (IPlanElement planElement : planElements) {
                fPlanElements.put(planElement.getIdentifier(), planElement);
            }

            if (isRefresh) {
                for (IPlanElement planElement : planElements) {
                    fRefreshingPlanElements.add(planElement.getIdentifier());
                }
            }

            fFuture = fFuture.chain(future);
        }

        /**
         * Splits the elements by refresh mark, e.g. with A and B queued and only B refreshed, true
         * yields [B] and false yields [A].
         */
        public IPlanElement[] getPlanElements(boolean isRefresh) {
            IPlanElement[] result = new IPlanElement[0];
            for (IPlanElement planElement : fPlanElements.values()) {
                if (fRefreshingPlanElements.contains(planElement.getIdentifier()) == isRefresh) {
                    JSArrays.push(result, planElement);
                }
            }

            return result;
        }
    };

    /**
     * Attribute id to pending request; filled by initialize and drained fringe by fringe by
     * fAttrInitWorker.
     */
    private JSMap<AttributeData> fAttrInitMap = new JSMap<AttributeData>();

    public void initialize(IPlanningAttributeIdentifier[] attributeIds, final IPlanElement[] planElements,
            IFuture<Void, Object> future, Flag... flags)
    {
        // Nothing to do completes the future at once; an empty element array is not caught here
        // and goes on.
        if (attributeIds == null || attributeIds.length == 0 || planElements == null) {
            future.callback(null);
            return;
        }

        final boolean isRefresh = Flag.contains(flags, Flag.Refresh);
        final boolean isEmpty = planElements.length == 0;

        // Without Refresh and with a non-empty element list, attributes already initialized for
        // every element are dropped; with Refresh, or with no elements, every required attribute
        // is kept.
        IPlanningAttribute[] requiredAttributes = fAttributeRegistry.getAllDependencies(attributeIds, new PlanAttributeRegistry.IAttributeFilter() {
            public boolean include(IPlanningAttribute<?> attribute) {
                // isRefresh - if we are not refreshing include attribute only if not every planelement is initialized 
                // since if all planelements are already initialized, we have nothing left to do
                if (!isRefresh && !isEmpty && PlanElementProfile.isInitializedForAll(attribute, planElements)) {
                    return false;
                }

                return true;
            }
        });

        // someone else already requested is to be initialized -
        // thus we call its future when all fringe originally requested attribute
        // the fringe is is initialized
        int attrCnt = requiredAttributes.length;
        // Everything was already initialized, so the caller is answered without involving the
        // worker.
        if (attrCnt == 0) {
            future.callback(null);
            return;
        }

        // One counter future shared by every required attribute's entry, expecting attrCnt
        // completions before it answers the caller's future.
        WaitingFuture<Void, Object> attributesCounter = new WaitingFuture<Void, Object>(attrCnt, future);

        IProgressMonitor monitor = future.getProgressMonitor();
        monitor.beginTask("Loading additional data", attrCnt);

        // Checked before the entries below are added, since afterwards the pending map is
        // non-empty and the check would always report a live worker.
        boolean workerScheduled = attrInitWorkerIsAlive();
        for (IPlanningAttribute<?> attr : requiredAttributes) {
            if (fAttrInitMap.contains(attr.getId())) {
                fAttrInitMap.get(attr.getId()).merge(planElements, isRefresh, attributesCounter);
            } else {
                fAttrInitMap.put(attr.getId(), new AttributeData(planElements, isRefresh, attributesCounter));
            }
        }

        // A worker already running picks up the new entries on its next pass, because it calls
        // itself again after each fringe completes.
        if (!workerScheduled) {
            fExecutionEnv.newWorker(fAttrInitWorker).schedule(25);
        }
    }

    /**
     * The worker counts as alive while a fringe is in progress or any attribute is still queued.
     */
    private boolean attrInitWorkerIsAlive() {
        if (fCurrentInitializationContext == null && fAttrInitMap.keys().length == 0) {
            return false;
        }

        return true;
    }

    /**
     * Non-null exactly while a fringe is being initialized; the worker's completion callbacks set
     * it back to null.
     */
    private AttributeInitializationContext fCurrentInitializationContext = null;
    private IExecutionEnvironment.ICallable<Integer> fAttrInitWorker = new IExecutionEnvironment.ICallable<Integer>() {
        public Integer run() {

            boolean isDone = false;

            // While a fringe is in progress the worker only watches for late attributes: e.g. an
            // attribute stamped at 0 and checked at 31000 ms is reported and restamped to 31000,
            // so it is next reported after 61000.
            if (fCurrentInitializationContext != null) {
                JSMap<Long> attributesTimestamp = fCurrentInitializationContext.attributesTimestamp;

                long now = new JSDate().getTime();

                boolean warned = false;
                for (String attributeId : attributesTimestamp.keys()) {
                    long timestamp = attributesTimestamp.get(attributeId);
                    if (now - timestamp > fgAttributeInitTimeout) {
                        Console.warn(NLS.bind("${0} HAS BEEN GONE MISSING - WAITING > ${1}ms", attributeId, fgAttributeInitTimeout));
                        attributesTimestamp.put(attributeId, now);
                        warned = true;
                    }
                }

                if (warned) {
                    Console.warn(NLS.bind("WAITING FOR SOME LATE ATTRIBUTES - I AM #${0}", fMyId));
                }

                // isDone is still false here, so this always returns the loop time.
                return isDone ? -1 : fPlanAttributeInitializationLoopTime;
            }

            String[] candidateAttrs = fAttrInitMap.keys();

            // Nothing queued: initialization has ended, which is announced, and -1 is returned.
            if (candidateAttrs.length == 0) {
                isDone = true;
                String[] args = new String[] { "ENDED" };
                dojo.publish("/apt/model/attributeInitialization", args);
                return isDone ? -1 : fPlanAttributeInitializationLoopTime;
            }

            IPlanningAttributeIdentifier[] candidateAttrsIds = new IPlanningAttributeIdentifier[candidateAttrs.length];
            for (int i = 0; i < candidateAttrs.length; i++) {
                candidateAttrsIds[i] = new PlanningAttributeIdentifierImpl(candidateAttrs[i]);
            }

            // The registry picks which pending attributes form the current fringe; the rest stay
            // queued for later passes.
            IPlanningAttribute[] fringe = fAttributeRegistry.fringeFor(candidateAttrsIds);

            final JSMap<AttributeData> currentAttributes = new JSMap<AttributeData>();
            for (int i = 0; i < fringe.length; i++) {
                String attrId = fringe[i].getId();
                // Fringe entries are moved out of the pending map, so requests arriving during
                // this round start new entries handled by a later pass.
                currentAttributes.put(attrId, fAttrInitMap.get(attrId));
                fAttrInitMap.remove(attrId);
            }

            Future<Void, Object> onAllFringeAttributesInitialized = new Future<Void, Object>();

            onAllFringeAttributesInitialized.setCallback(new IFuture.IResultCallback<Void>() {
                public void call(Void result) {
                    // Closes the connection opened before this fringe began, letting the changes
                    // recorded during it be processed.
                    disconnectDeltaBuilder();
                    for (AttributeData attrData : currentAttributes.values()) {
                        attrData.fFuture.callback(result);
                    }

                    fCurrentInitializationContext = null;
                    // Running the worker directly moves on to the next fringe, or announces the
                    // end when nothing remains.
                    fAttrInitWorker.run();
                }
            });

            onAllFringeAttributesInitialized.setErrCallback(new IFuture.IResultCallback<Object>() {
                public void call(Object result) {
                    disconnectDeltaBuilder();
                    for (AttributeData attrData : currentAttributes.values()) {
                        // Every request in the failed fringe receives the error, while the worker
                        // still continues with later attributes.
                        attrData.fFuture.errback(result);
                    }

                    fCurrentInitializationContext = null;
                    fAttrInitWorker.run();
                }
            });

            // Connected before the attributes start so the changes recorded in
            // doInitializeAttribute2 all land in one builder.
            connectDeltaBuilder();
            fCurrentInitializationContext = new AttributeInitializationContext();
            doInitializeAttributes(fCurrentInitializationContext, fringe, currentAttributes, onAllFringeAttributesInitialized);

            return isDone ? -1 : fPlanAttributeInitializationLoopTime;
        }
    };

    /**
     * Attribute ids whose initialize has been invoked at least once by this model.
     */
    private final JSSet fAttributeInitializeCalledAtLeastOnce = new JSSet();
    
    private void doInitializeAttributes(final AttributeInitializationContext context,
            final IPlanningAttribute<?>[] attributes, final JSMap<AttributeData> attrData, final IFuture<Void, Object> future) {
        IExecutionEnvironment.ICallable<Integer> callable = new IExecutionEnvironment.ICallable<Integer>() {
            public Integer run() {
                // Each attribute always produces exactly two completions, a real initialize call
                // or a direct callback(null), so three attributes expect six.
                WaitingFuture<Void, Object> onAttributeInitialized = new WaitingFuture<Void, Object>(2 * attributes.length, future);

                // Batch loaders are prepared before and processed after all initialize calls, so
                // the requests the attributes make in between are loaded together.
                context.startBatch(attributes);
                for (IPlanningAttribute<?> attribute : attributes) {
                    AttributeData attributeData = attrData.get(attribute.getId());
                    // Two calls per attribute: one for the refreshing elements with the Refresh flag,
                    // one for the remaining uninitialized elements
                    IPlanElement[] refreshPlanElements = attributeData.getPlanElements(true);
                    if (refreshPlanElements.length > 0) {
                        doInitializeAttribute2(context, attribute, refreshPlanElements, onAttributeInitialized, new Flag[]{Flag.Refresh});
                        fAttributeInitializeCalledAtLeastOnce.add(attribute.getId());
                    }else {
                        onAttributeInitialized.callback(null);
                    }
                    
                    // Non-refresh elements are narrowed to those still uninitialized; initialize
                    // is still called with an empty array the first time an attribute is seen, so
                    // every attribute gets at least one call.
                    IPlanElement[] otherPlanElements = PlanElementProfile.subsetOfUninitialized(attribute, attributeData.getPlanElements(false));
                    if (otherPlanElements.length > 0 || !fAttributeInitializeCalledAtLeastOnce.contains(attribute.getId())) {
                        doInitializeAttribute2(context, attribute, otherPlanElements, onAttributeInitialized, new Flag[]{});
                        fAttributeInitializeCalledAtLeastOnce.add(attribute.getId());
                    }else {
                        onAttributeInitialized.callback(null);
                    }
                }

                context.endBatch();

                // Announced only after the batch has been processed.
                String[] args = new String[] { "STARTED" };
                dojo.publish("/apt/model/attributeInitialization", args);

                return -1;
            }
        };

        fExecutionEnv.newWorker(wrapCallable(callable)).schedule(0);
    }

    /**
     * Returns the callable unchanged when no view model update wrapper is set.
     */
    public IExecutionEnvironment.ICallable<Integer> wrapCallable(IExecutionEnvironment.ICallable<Integer> callable)
    {
        if (fViewModelUpdateWrapper != null) {
            callable = fViewModelUpdateWrapper.wrap(callable);
        }
        return callable;
    }

    /**
     * Per-fringe state: start times of unanswered initialize calls, and the batch loaders of the
     * current batch.
     */
    private static class AttributeInitializationContext extends DojoObject {
        public JSMap<Long> attributesTimestamp = new JSMap<Long>();

        private JSMap<IBatchLoadingSupport> loaders;

        public void startBatch(IPlanningAttribute<?>[] attributes) {
            // Loaders are keyed by their own identifier, so attributes sharing a loader identifier
            // cause one prepareBatch and one processBatch.
            loaders = new JSMap<IBatchLoadingSupport>();
            for (IPlanningAttribute<?> attribute : attributes) {
                IBatchLoadingSupport loader = (IBatchLoadingSupport)attribute.getAdapter(IBatchLoadingSupport.class);
                if (loader != null) {
                    loaders.put(loader.getIdentifier(), loader);
                }
            }

            for (String identifier : loaders.keys()) {
                loaders.get(identifier).prepareBatch();
            }
        }

        public void endBatch() {
            for (String identifier : loaders.keys()) {
                loaders.get(identifier).processBatch();
            }
        }
    }

    private void doInitializeAttribute2(
            final AttributeInitializationContext context,
            final IPlanningAttribute<?> attribute,
            final IPlanElement[] planElementsSubset,
            IFuture<Void, Object> future,
            Flag[] flags) {
        // The start time lets the worker detect initialize calls that have not answered within the
        // timeout.
        context.attributesTimestamp.put(attribute.getId(), new JSDate().getTime());

        Future<Void, Object> onAttributeInit = new Future<Void, Object>();
        onAttributeInit.setCallback(new IFuture.IResultCallback<Void>() {
            public void call(Void result) {
                context.attributesTimestamp.remove(attribute.getId());
                
                // Elements the attribute left undefined are defined as Undefined; defined ones are
                // recorded as changed on the shared builder, which the worker connected and keeps
                // open until the whole fringe completes.
                for (IPlanElement planElement : planElementsSubset) {
                    if (!planElement.isDefined(attribute)) {
                        planElement.define(attribute, Undefined.VALUE());
                    } else {
                        fDeltaBuilder.changed(planElement, attribute, Undefined.VALUE(), planElement.getAttributeValue(attribute));
                    }
                }
            }
        });
        onAttributeInit.setErrCallback(new IFuture.IResultCallback<Object>() {
            // A failure only clears the timestamp; the error itself reaches the waiting future
            // through the chain.
            public void call(Object result) {
                context.attributesTimestamp.remove(attribute.getId());
            }
        });

        try {
            String functionName = "initialize";
            // The attribute's initialize is called by name with this model, the elements, the
            // chained future and then each flag as a separate argument, matching a varargs flag
            // parameter.
            Object[] args = JSArrays.concat(new Object[] { this, planElementsSubset, future.chain(onAttributeInit) },
                    flags, new Object[][] {});
            Functions.applyDirect(attribute, functionName, args);
        } catch (Exception e) {
            // A synchronous failure is reported through the same future the attribute would have
            // used.
            future.errback(e);
        }
    }
}
