/*
 * Holds a plan's elements by identifier and loads their planning attributes in rounds. Creating,
 * removing and attribute loading all record changes in one shared delta builder. The builder is
 * reference-counted: nested compound changes and any running initialization round share it, and
 * listeners get its changes only when the last user disconnects. Attribute requests are queued per
 * attribute id. A scheduled worker repeatedly takes the registry's fringe of queued attributes,
 * runs their initialize methods in one batch, resolves the waiting futures and then starts the
 * next round.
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
import com.ibm.team.apt.shared.client.internal.model.adapters.ResolvedPlan;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * IPlan Model defining the structure.
 */
public class PlanModel extends PlanElement implements IPlanModel, IPlanElement {
	/**
	 * Static counter shared by every PlanModel; the instance initializer below draws each model's
	 * sequential id from it, and that id only appears in the late-attribute warning.
	 */
	private static int fgIdPool = 0;
	private int fMyId;
	private final IExecutionEnvironment fExecutionEnv;

	{
		fMyId = fgIdPool++;
	}

	/**
	 * Maps element identifier to element. The model itself is never stored here; getPlanElement
	 * answers the model's own identifier separately.
	 */
	private JSMap<IPlanElement> fPlanElements;
	/**
	 * Stays unset until setSortedPlanElements is called, and getSortedPlanElements dereferences
	 * it, so that setter must run first.
	 */
	private JSArray<HumanReadableNewRankingAttribute.SortablePlanElement> fSortedPlanElements;
	private boolean fDisposed = false;
	//milliseconds after which an attribute will be reported as 'missing'
	private final int fgAttributeInitTimeout = 30000;
	/**
	 * Returned by the attribute worker while work remains, as the delay before it runs again; -1
	 * is returned when the queue is empty.
	 */
	private int fPlanAttributeInitializationLoopTime;
	private PlanAttributeRegistry fAttributeRegistry;
	private int fTotalPlanItemNumber = 0;

	public PlanModel(IPlanRecord planRecord, IPlanningAttribute<?>[] attributes, int aPlanAttributeInitializationLoopTime, IExecutionEnvironment workerFactory) {
		super(planRecord, null);
		fPlanElements = new JSMap<IPlanElement>();
		fExecutionEnv = workerFactory;
		fAttributeRegistry = new PlanAttributeRegistry(attributes);
		fPlanAttributeInitializationLoopTime = aPlanAttributeInitializationLoopTime;
	}

	public void setTotalPlanItemNumber(int nr) {
		// Undefined values from script callers are ignored, so the previous count (initially 0) is
		// kept.
		if (Undefined.isDefined(nr))
			this.fTotalPlanItemNumber = nr;
	}

	public int getTotalPlanItemNumber() {
		return fTotalPlanItemNumber;
	}
	/**
	 * Handles keyed by item id; createPlanElements removes an entry when it builds a real element
	 * for that item.
	 */
	private JSMap<IUIItemHandle<IUIItem>> fDelayedItemHandles = new JSMap<IUIItemHandle<IUIItem>>();
	private IDescopedFilter fDescopedFilter;
	private IDescopedElementMarker fDescopedElements = new DescopedElementMarker(this);

	public IUIItemHandle<IUIItem>[] getDelayedItemHandles() {

		return fDelayedItemHandles.values();

	}

	public void setDelayedItemHandles(IUIItemHandle<IUIItem>[] delayedItemHandles) {
		// Handles with the same item id overwrite each other, so each id appears once.
		for (IUIItemHandle<IUIItem> handle : delayedItemHandles) {
			fDelayedItemHandles.put(handle.getItemId(), handle);
		}
	}

	public IDescopedElementMarker getDescopedElementMarker() {
		return fDescopedElements;
	}

	public void setDescopedItemHandles(IUIItemHandle<IUIItem>[] descopedItemHandles) {
		String[] handleIds = new String[descopedItemHandles.length];
		for(IUIItemHandle<IUIItem> handle : descopedItemHandles) {
			JSArrays.push(handleIds, handle.getItemId());
		}
		// The collected ids replace the marker's blacklist of descoped elements.
		fDescopedElements.setBlacklist(handleIds);
	}

	public void setDescopedFilter(IDescopedFilter descopedFilter) {
		fDescopedElements.setFilter(descopedFilter);
	}

	@Override
	public <T> T getAdapter(Class<T> interfaceType) {
		// Builds a new ResolvedPlan wrapper on every call; other adapter types fall back to the
		// element's own lookup.
		if(interfaceType == IResolvedPlan.class) {
			return (T) new ResolvedPlan(this);
		}
		return super.getAdapter(interfaceType);
	}

	/**
	 * Registers a PlanElement.
	 * @param planElement
	 */
	void registerPlanElement(IPlanElement planElement) {
		// Identifiers must be unique; with assertions disabled a duplicate silently replaces the
		// earlier entry.
		assert !fPlanElements.contains(planElement.getIdentifier()) : "Illegal argument - planElement is registered already or its uuid isn't unique";
		fPlanElements.put(planElement.getIdentifier(), planElement);
	}
	public void updateDependenciesForAttribute(String attributeId){
		if(fAttributeRegistry != null)
			fAttributeRegistry.updateDependenciesForAttribute(attributeId);
	}

	/**
	 * Each attribute receives only the elements it has already initialized, and attributes with
	 * none are skipped, so unInitialize is never called with an empty array.
	 */
	public void unInitialize(IPlanElement[] planElements){
		IPlanningAttribute[] attributes = fAttributeRegistry.getAllAttributes();
		for (int i = 0; i < attributes.length; i++) {
			// Now send that to the attribute for uninitialization
			IPlanElement[] initializedElements = PlanElementProfile.subsetOfInitialized(attributes[i], planElements);
			if(initializedElements.length == 0){
				continue;
			}
			attributes[i].unInitialize(this, initializedElements);
		}
	}

	public void dispose() {
		// Dispose waits for attribute loading: while a round is running or requests are queued,
		// the callable returns 100 to be run again. Only then does it mark the model disposed and
		// uninitialize every element.
		fExecutionEnv.newWorker(new IExecutionEnvironment.ICallable<Integer>() {
			public Integer run() {
				if (attrInitWorkerIsAlive()) {
					//keep trying until there is no more thread running for doing the initialization of plan attributes
					return 100;
				} else {
					fDisposed = true;
					unInitialize(getAllPlanElements());
					return -1;
				}
			}
		}).schedule(0);
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	/**
	 * Returns this plan
	 */
	public IPlanModel getPlanModel() {
		return this;
	}


	public void removePlanElements(final IPlanElement[] elements) {
		// Runs inside compoundChange so all removal deltas reach listeners together when the
		// builder disconnects.
		this.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {

			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				for (IPlanElement element : elements) {
					String identifier = element.getIdentifier();
					// Elements not registered here get no removal delta, but they are still
					// published and uninitialized below.
					if (fPlanElements.contains(identifier)) {
						fPlanElements.remove(identifier);
						deltaBuilder.removed(element);
					}
				}
				dojo.publish("rtc/plans/page/plan/item/removed", elements);
				// Uninitializing is deferred by 100 ms, so it runs after this compound change has
				// flushed its deltas to listeners.
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
					public void run() {
						unInitialize(elements);
					}
				}, 100);

				return null;
			}

		});
	}

	/**
	 * Reuses an existing element for each item id or constructs a new one, gathers extra
	 * attributes from creation listeners, and initializes all requested attributes. After that it
	 * fires an Added delta for every resulting element, including reused ones, and resolves the
	 * caller's future with them. Null items are skipped.
	 */
	public void createPlanElements(final IUIItem[] items, IPlanningAttributeIdentifier[] attributes, final IFuture<IPlanElement[], Object> future) {
		checkPlanModel();

		// Works on a copy so attributes added by listeners do not change the caller's array.
		attributes = JSArrays.slice(attributes, 0);
		final IPlanElement[] result = new IPlanElement[0];
		for (IUIItem item : items) {
			if (item != null) {
				// The stored element is cast to PlanElement, so registered elements are expected
				// to be of that class.
				PlanElement planElement = (PlanElement) getPlanElement(item.getItemId());
				if (planElement == null) {
					fDelayedItemHandles.remove(item.getItemId());
					planElement = new PlanElement(item, this);
				}
				JSArrays.push(result, planElement);
			}
		}
		Future<Void, Object> onAttributeInitialize = new Future<Void, Object>();
		// Initialization errors go straight to the caller's error callback, and no Added events
		// are fired.
		onAttributeInitialize.setErrCallback(future.getErrCallback());
		onAttributeInitialize.setCallback(new IFuture.IResultCallback<Void>() {
			public void call(Void result1) {
				TypedJSMap<IPlanElement, PlanModelDeltaBuilder.PlanElementDelta> allPlanElementDeltas = new TypedJSMap<IPlanElement, PlanModelDeltaBuilder.PlanElementDelta>();
				for (IPlanElement planElement : result) {
					PlanModelDeltaBuilder.PlanElementDelta delta = new PlanModelDeltaBuilder.PlanElementDelta(planElement);
					delta.type(IPlanElementDelta.Type.Added);
					allPlanElementDeltas.put(planElement, delta);
				}
				// Fired directly to the listeners instead of through the delta builder, so these
				// events are not merged with any open compound change.
				fireEvent(allPlanElementDeltas);
				future.callback(result);
			}

		});

		for (int i = 0; i < fCreationListenerList.length; i++) {
			IPlanningAttributeIdentifier[] additionalAttributes = null;
			// A listener that throws is logged and ignored, so the other listeners still
			// contribute and creation continues.
			try {
				additionalAttributes = fCreationListenerList[i].beforePlanElementCreation(ItemType.WorkItem);
			} catch (Exception e) {
				Console.log(e);
			}
			if (additionalAttributes != null && additionalAttributes.length != 0) {
				JSArrays.pushArray(attributes, additionalAttributes);
			}
		}
		this.initialize(attributes, result, onAttributeInitialize);

	}

	private IPlanElementCreationListener[] fCreationListenerList = (IPlanElementCreationListener[]) JSArrays.create();

	public void addCreationListener(IPlanElementCreationListener listener) {
		JSArrays.push(fCreationListenerList, listener);
	}

	public void removeCreationListener(IPlanElementCreationListener listener) {
		// Removes every occurrence of the listener; the i-- compensates for splice shifting the
		// next entry into slot i.
		for (int i = 0; i < fCreationListenerList.length; i++) {
			if (fCreationListenerList[i] == listener) {
				JSArrays.splice(fCreationListenerList, i, 1);
				i--;
			}
		}
	}

	public IPlanElement getPlanElement(String uuid) {
		// The model's own identifier resolves to the model, which is not kept in fPlanElements.
		if (this.getIdentifier() == uuid) {
			return this;
		}
		IPlanElement result;
		result = fPlanElements.get(uuid);
		// JSMap.get yields undefined for a missing key; that is turned into null for callers.
		if (result != Undefined.VALUE()) {
			return result;
		}
		return null;
	}

	public IPlanElement getPlanElementByUri(String uri) {
		// Linear scan that returns the first element whose IPlanItem adapter has the given URI;
		// elements without that adapter are skipped.
		for (IPlanElement planElement : fPlanElements.values()) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			if (planItem != null && uri == planItem.getUri()) {
				return planElement;
			}
		}
		return null;
	}
	
	public IPlanElement[] getPlanElementsSortedByRank(IPlanElement sourceElement) {
		IPlanElement[] elements = getAllPlanElements();
		// Orders registered elements with IPlanItem.compareTo; a comparison involving an element
		// with no IPlanItem adapter returns -1.
		JSArrays.sort(elements, new JSArrays.IComparator<IPlanElement>(){
			
			public int compare(IPlanElement left, IPlanElement right) {
				IPlanItem planItem0 = (IPlanItem) left.getAdapter(IPlanItem.class);
				IPlanItem planItem1 = (IPlanItem) right.getAdapter(IPlanItem.class);

				if (planItem0 == null || planItem1 == null)
					return -1;

				return planItem0.compareTo(planItem1);
			}
		});
		return elements;
	}

	public IPlanElement[] getSortedPlanElements() {
		// Unwraps each SortablePlanElement, keeping the order in which the sorted list was stored.
		return dojo.map((HumanReadableNewRankingAttribute.SortablePlanElement[]) fSortedPlanElements.toArray(), new dojo.Mapper<HumanReadableNewRankingAttribute.SortablePlanElement, IPlanElement>() {
			public IPlanElement map(HumanReadableNewRankingAttribute.SortablePlanElement element, int index, HumanReadableNewRankingAttribute.SortablePlanElement[] array) {
				return element.fElement;
			}

		});
	}

	public void setSortedPlanElements(JSArray<HumanReadableNewRankingAttribute.SortablePlanElement> sortedPlanElements) {
		fSortedPlanElements = sortedPlanElements;
	}

	public IPlanElement[] getAllPlanElements() {
		// Builds a new array on each call, so callers may modify it; the model itself is not
		// included.
		IPlanElement[] result = new IPlanElement[0];
		for (IPlanElement planElement : fPlanElements.values()) {
			JSArrays.push(result, planElement);
		}
		return result;
	}

	/**
	 * An element is returned only if it is defined for every given attribute; with an empty
	 * attribute array every element qualifies.
	 */
	public IPlanElement[] getAllDefinedPlanElements(IPlanningAttributeIdentifier[] attributes) {
		IPlanElement[] result = new IPlanElement[0];

		for (String property : fPlanElements.keys()) {
			boolean isDefined = true;
			for (IPlanningAttributeIdentifier attribute : attributes) {
				if (!(((IPlanElement) fPlanElements.get(property)).isDefined(attribute))) {
					isDefined = false;
					break;
				}
			}

			if (isDefined)
				JSArrays.push(result, (IPlanElement) fPlanElements.get(property));
		}
		return result;
	}

	public IPlanningAttribute<?>[] getAllAttributes() {
		return fAttributeRegistry.getAllAttributes();
	}

	public <T> IPlanningAttribute<T> findAttribute(IPlanningAttributeIdentifier attributeId) {
		return fAttributeRegistry.getAttribute(attributeId);
	}

	private IPlanModelListener[] fListenerList = (IPlanModelListener[]) JSArrays.create();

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
		// Copies the listener list first, so a listener that adds or removes listeners during
		// dispatch does not disturb this loop. Exceptions are logged per listener.
		IPlanModelListener[] listeners = (IPlanModelListener[]) JSArrays.concat(new IPlanModelListener[0], fListenerList, new IPlanModelListener[0][]);
		PlanModelDeltaBuilder.PlanElementDelta[] allDeltas = allPlanElementDeltas.values();

		for (IPlanModelListener listener : listeners) {
			try {
				listener.onChanges((IPlanElementDelta[]) (Object) allDeltas);
			} catch (Exception e) {
				Console.log(e);
			}
		}
	}

	/**
	 * Executes operation and does not fire any changes to the model browser
	 * until the
	 * operation is done.
	 */
	public <V, E extends Exception> V compoundChange(IPlanModificationRunnable<V, E> code) throws E {
		checkPlanModel();

		IPlanModelDeltaBuilder deltaBuilder = connectDeltaBuilder();
		try {
			return code.run(deltaBuilder);
		} finally {
			disconnectDeltaBuilder();
		}
	}
	
	/**
	 * Number of active users of fDeltaBuilder: compound changes plus one for each running
	 * attribute round. The builder exists exactly while this is above 0.
	 */
	private int fDeltaBuilderConnectionCounter = 0;
	private PlanModelDeltaBuilder fDeltaBuilder;
	
	private IPlanModelDeltaBuilder connectDeltaBuilder() {
		PlanModel model = this;
		// Invariant check: a builder may be missing only when nobody is connected.
		assert (fDeltaBuilder != null || fDeltaBuilderConnectionCounter == 0);
		
		if(fDeltaBuilder == null) {
			fDeltaBuilder = new PlanModelDeltaBuilder(model, fAttributeRegistry);
		}
		fDeltaBuilderConnectionCounter++;
		return fDeltaBuilder;
	}
	
	private void disconnectDeltaBuilder() {
		assert (fDeltaBuilderConnectionCounter > 0);
		fDeltaBuilderConnectionCounter--;
		// On the last disconnect the builder delivers its collected changes to the live listener
		// list and is dropped, so the next connect starts a fresh one.
		if(fDeltaBuilderConnectionCounter == 0) {
			PlanModelDeltaBuilder builder = fDeltaBuilder;
			builder.processChanges(fListenerList);
			fDeltaBuilder = null;
		}
	}

	/**
	 * Pending request for one attribute. Elements are kept by identifier, so repeated requests
	 * collapse. It also records which identifiers need a refresh and holds the future that
	 * completes every requester.
	 */
	private static class AttributeData extends DojoObject {
		final private JSMap<IPlanElement> fPlanElements = new JSMap<IPlanElement>();
		final private JSSet fRefreshingPlanElements = new JSSet();
		private IFuture<Void, Object> fFuture;

		public AttributeData(final IPlanElement[] planElements, final boolean isRefresh, IFuture<Void, Object> future) {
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
		 * Adds more elements to a queued request. Once an identifier is marked for refresh it
		 * stays marked. For example, a request for A without refresh merged with a request for A
		 * with refresh leaves A refreshing. The futures are chained so both requesters are
		 * completed.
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
		 * Splits the elements by the refresh mark: true returns the refreshing ones and false the
		 * rest, so each element appears in exactly one result.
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
	}

	/**
	 * Queue of pending attribute requests keyed by attribute id; the worker removes entries when
	 * it takes them into a round.
	 */
	private JSMap<AttributeData> fAttrInitMap = new JSMap<AttributeData>();

	public void initialize(final IPlanningAttributeIdentifier[] attributeIds, final IPlanElement[] planElements, final IFuture<Void, Object> future, final Flag... flags) {
		// Nothing to load, so the future completes at once; an empty element array still proceeds.
		if (attributeIds == null || attributeIds.length == 0 || planElements == null) {
			future.callback(null);
		} else {
			final boolean isRefresh = Flag.contains(flags, Flag.Refresh);
			final boolean isEmpty = planElements.length == 0;

			final IPlanningAttribute[] requiredAttributes = fAttributeRegistry.getAllDependencies(attributeIds, new PlanAttributeRegistry.IAttributeFilter() {
				public boolean include(IPlanningAttribute<?> attribute) {
					// Outside refresh, attributes already initialized for all given elements are
					// left out of the dependency closure. With no elements nothing is filtered, so
					// every dependency is queued.
					if (!isRefresh && !(isEmpty) && PlanElementProfile.isInitializedForAll(attribute, planElements)) {
						return false;
					}
					return true;
				}
			});
			final int attrCount = requiredAttributes.length;
			if (attrCount == 0) {
				future.callback(null);
			} else {
				// The caller's future completes only after each of the attrCount attribute
				// requests has signalled. For example, 3 required attributes need 3 callbacks from
				// the rounds that process them.
				CountingFuture<Void, Object> attributesCounter = new CountingFuture<Void, Object>(attrCount, future);
				IProgressMonitor monitor = future.getProgressMonitor();
				monitor.beginTask("Loading additional data", attrCount);
				// Read before the loop, because queuing entries below would make
				// attrInitWorkerIsAlive report true and no worker would be scheduled.
				boolean workerScheduled = attrInitWorkerIsAlive();
				for (IPlanningAttribute attr : requiredAttributes) {
					if (fAttrInitMap.contains(attr.getId())) {
						fAttrInitMap.get(attr.getId()).merge(planElements, isRefresh, attributesCounter);
					} else {
						fAttrInitMap.put(attr.getId(), new AttributeData(planElements, isRefresh, attributesCounter));
					}
				}
				// A worker that is already running picks up the newly queued entries in its next
				// round, so only one worker loop runs at a time.
				if (!workerScheduled) {
					fExecutionEnv.newWorker(fAttrInitWorker).schedule(25);
				}
			}
		}

	}

	/**
	 * True while a round is in flight or any request is queued; both initialize and dispose rely
	 * on this.
	 */
	private boolean attrInitWorkerIsAlive() {
		if ((fCurrentInitializationContext == null) && (fAttrInitMap.keys().length == 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Non-null exactly while a round of fringe attributes is initializing; the worker starts a new
	 * round only when it is null.
	 */
	private AttributeInitializationContext fCurrentInitializationContext = null;

	/**
	 * Each run either watches a running round for attributes that are late, or starts a new round
	 * from the queue. When a round ends, its callbacks clear the context and call run directly, so
	 * the next round starts without waiting for the scheduled delay.
	 */
	private IExecutionEnvironment.ICallable<Integer> fAttrInitWorker = new IExecutionEnvironment.ICallable<Integer>() {
		public Integer run() {
			boolean isDone = false;
			
			if(fCurrentInitializationContext != null) {
				// an initialization is running; warn about attributes that take too long
				JSMap<Long> attributesTimestamp = fCurrentInitializationContext.attributesTimestamp;
				long now = new JSDate().getTime();
				boolean warned = false;
				
				for(String attributeId : attributesTimestamp.keys()) {
					long timestamp = attributesTimestamp.get(attributeId);
					// For example, an initialize started 31000 ms ago exceeds 30000. It is
					// reported, and its timestamp is reset to now, so it is reported again only
					// after another 30 seconds.
					if(now - timestamp > fgAttributeInitTimeout) {
						Console.warn(NLS.bind("${0} HAS BEEN GONE MISSING - WAITING > ${1}ms", attributeId, fgAttributeInitTimeout));
						attributesTimestamp.put(attributeId, now);
						warned = true;
					}
				}
				if(warned) {
					Console.warn(NLS.bind("WAITING FOR SOME LATE ATTRIBUTES - I AM #${0}", PlanModel.this.fMyId));
				}
			} else {
				// get candidate attributes to process (e.g. all attributes)
				String[] candidateAttrs = fAttrInitMap.keys();

				if (candidateAttrs.length == 0) {
					isDone = true;
				} else {
					IPlanningAttributeIdentifier candidateAttrsIds[] = new IPlanningAttributeIdentifier[candidateAttrs.length];
					for (int i = 0; i < candidateAttrs.length; i++) {
						candidateAttrsIds[i] = new PlanningAttributeIdentifierImpl(candidateAttrs[i]);
					}
					// Only the attributes returned by fringeFor leave the queue in this round; any
					// other queued attributes stay for a later round.
					IPlanningAttribute[] fringe = fAttributeRegistry.fringeFor(candidateAttrsIds);
					final JSMap<AttributeData> currentAttributes = new JSMap<AttributeData>();

					for (int i = 0; i < fringe.length; i++) {
						String attrId = fringe[i].getId();

						currentAttributes.put(attrId, fAttrInitMap.get(attrId));
						fAttrInitMap.remove(attrId);
					}
					final Future<Void, Object> onAllFringeAttributesInitialized = new Future<Void, Object>();

					onAllFringeAttributesInitialized.setCallback(new IFuture.IResultCallback<Void>() {
						public void call(Void result) {
							// Balances the connectDeltaBuilder below, delivering this round's
							// attribute changes to listeners before the requesters' futures
							// complete.
							disconnectDeltaBuilder();
							for (AttributeData attrData : currentAttributes.values()) {
								attrData.fFuture.callback(result);
							}
							fCurrentInitializationContext = null;
							fAttrInitWorker.run();
						}

					});
					onAllFringeAttributesInitialized.setErrCallback(new IFuture.IResultCallback<Object>() {
						public void call(Object result) {
							disconnectDeltaBuilder();
							for (AttributeData attrData : currentAttributes.values()) {
								attrData.fFuture.errback(result);
							}
							fCurrentInitializationContext = null;
							fAttrInitWorker.run();
						}

					});
					// Connected before the attributes start, so every change recorded by the
					// initialize callbacks lands in one builder.
					connectDeltaBuilder();
					fCurrentInitializationContext = new AttributeInitializationContext();
					doInitializeAttributes(fCurrentInitializationContext, fringe, currentAttributes, onAllFringeAttributesInitialized);
				}
			}

			return isDone ? -1 : fPlanAttributeInitializationLoopTime;
		}
		
	};

	/**
	 * Attribute ids whose initialize has been invoked at least once on this model, in either
	 * refresh or normal mode.
	 */
	private final JSSet fAttributeInitializeCalledAtLeastOnce = new JSSet();

	/**
	 * Runs on a scheduled worker and calls initialize twice per attribute, once for the refreshing
	 * elements and once for the rest; a part with no work signals directly. The counting future
	 * therefore expects 2 per attribute, for example 6 completions for 3 attributes, before the
	 * round's future resolves.
	 */
	private void doInitializeAttributes(final AttributeInitializationContext context, final IPlanningAttribute<?>[] attributes, final JSMap<AttributeData> attrData, final IFuture<Void, Object> future) {
		IExecutionEnvironment.ICallable<Integer> callable = new IExecutionEnvironment.ICallable<Integer>() {
			public Integer run() {

				CountingFuture<Void, Object> onAttributeInitialized = new CountingFuture<Void, Object>(2 * attributes.length, future);

				context.startBatch(attributes);
				for (IPlanningAttribute<?> attribute : attributes) {
					AttributeData attributeData = attrData.get(attribute.getId());
					IPlanElement[] refreshPlanElements = attributeData.getPlanElements(true);
					if (refreshPlanElements.length > 0) {
						doInitializeAttribute2(context, attribute, refreshPlanElements, onAttributeInitialized, new Flag[] { Flag.Refresh });
						fAttributeInitializeCalledAtLeastOnce.add(attribute.getId());
					} else {
						onAttributeInitialized.callback(null);
					}
					// Only non-refresh elements that this attribute has not yet initialized are
					// passed on.
					IPlanElement[] otherPlanElements = PlanElementProfile.subsetOfUninitialized(attribute, attributeData.getPlanElements(false));
					// The normal call is skipped only when there is nothing left to initialize and
					// the attribute has run before, so an attribute's first round always calls
					// initialize, even with an empty list.
					if (!(otherPlanElements.length > 0) && fAttributeInitializeCalledAtLeastOnce.contains(attribute.getId())) {
						//there is no other candidates for the attribute initialization and it has is already initialized... 
						onAttributeInitialized.callback(null);
					} else {
						//otherwise,  we'll need to run the initialize method on {otherPlanElements} 
						doInitializeAttribute2(context, attribute, otherPlanElements, onAttributeInitialized, new Flag[0]);
						fAttributeInitializeCalledAtLeastOnce.add(attribute.getId());
					}
				}
				// Runs after every initialize call has been issued, so batch-capable loaders
				// process all requests of this round together.
				context.endBatch();
				dojo.publish("/apt/model/attributesInitialized", new String[0]);

				return -1;
			}
		};
		// Wrapped when a view model update wrapper has been set; otherwise the callable runs as
		// is.
		fExecutionEnv.newWorker(wrapCallable(callable)).schedule(0);
	}

	IViewModelUpdateWrapper fViewModelUpdateWrapper;

	public void setViewModelUpdateWrapper(IViewModelUpdateWrapper viewModelUpdateWrapper) {
		this.fViewModelUpdateWrapper = viewModelUpdateWrapper;
	}

	public IExecutionEnvironment.ICallable<Integer> wrapCallable(IExecutionEnvironment.ICallable<Integer> callable) {
		if (fViewModelUpdateWrapper != null) {
			callable = fViewModelUpdateWrapper.wrap(callable);
		}
		return callable;
	}

	/**
	 * Records the start time for the late-attribute monitor. On success it removes that timestamp
	 * again. Elements the attribute left undefined are defined as undefined, and the others get a
	 * change delta from undefined to their current value.
	 */
	private void doInitializeAttribute2(final AttributeInitializationContext context, final IPlanningAttribute<?> attribute, final IPlanElement[] planElementsSubset, final IFuture<Void, Object> future, Flag[] flags) {
		context.attributesTimestamp.put(attribute.getId(), new JSDate().getTime());

		Future<Void, Object> onAttributeInit = new Future<Void, Object>();
		onAttributeInit.setCallback(new IFuture.IResultCallback<Void>() {
			public void call(Void result) {
				context.attributesTimestamp.remove(attribute.getId());
				for (IPlanElement planElement : planElementsSubset) {
					if (!(planElement.isDefined(attribute))) {
						planElement.define(attribute, Undefined.VALUE());
					} else {
						// fDeltaBuilder is non-null here because the worker connected it before
						// starting this round.
						fDeltaBuilder.changed(planElement, attribute, Undefined.VALUE(), planElement.getAttributeValue(attribute));
					}
				}
			}
		});
		onAttributeInit.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				context.attributesTimestamp.remove(attribute.getId());
			}
		});
		try {
			String functionName = "initialize";
			// Arguments are the model, the element subset and the chained future, followed by any
			// flags such as Refresh. The attribute's initialize method is invoked by name.
			Object[] args = JSArrays.concat(new Object[] { this, planElementsSubset, future.chain(onAttributeInit) }, flags, new Object[0][]);
			Functions.applyDirect(attribute, functionName, args);
		} catch (Exception e) {
			// A synchronous exception from initialize counts as a failure of this part, so the
			// round's future receives an error.
			future.errback(e);
		}
	}

	/**
	 * Per-round state: start times of attributes still initializing, and the batch loaders of this
	 * round keyed by identifier, so a loader shared by several attributes is prepared and
	 * processed once.
	 */
	private static class AttributeInitializationContext extends DojoObject {
		public JSMap<Long> attributesTimestamp = new JSMap<Long>();
		private JSMap<IBatchLoadingSupport> loaders;

		/**
		 * startBatch
		 *
		 * Adapt attributes to batch loading supports and register their identifiers in map
		 * Prepare a batch for each loading support
		 */
		public void startBatch(IPlanningAttribute<?>[] attributes) {
			// Recreated for each round; endBatch uses it, so startBatch must be called first.
			loaders = new JSMap<IBatchLoadingSupport>();
			for (IPlanningAttribute<?> attribute : attributes) {
				IBatchLoadingSupport loader = (IBatchLoadingSupport) attribute.getAdapter(IBatchLoadingSupport.class);
				if (loader != null) {
					loaders.put(loader.getIdentifier(), loader);
				}
			}
			for (String identifier : loaders.keys()) {
				loaders.get(identifier).prepareBatch();
			}
		}

		/**
		 * endBatch
		 *
		 * processes all known and supported batches
		 */
		public void endBatch() {
			for (String identifier : loaders.keys()) {
				loaders.get(identifier).processBatch();
			}
		}
	}
}
