/*
 * Keeps a registry of plan elements keyed by identifier, reports changes to model listeners, and
 * loads planning attribute data for elements in background batches. Changes are gathered in one
 * shared PlanModelDeltaBuilder whose connections are counted, so nested compound changes deliver
 * their deltas once, when the last connection closes. initialize records each requested attribute,
 * with its elements and future, in fAttrInitMap and schedules fAttrInitWorker if none is pending.
 * That worker takes the fringe the registry picks, runs each attribute's initialize through
 * doInitializeAttributes, then completes the futures and runs again. Bookkeeping for the builder
 * and the pending map runs under fgMutex through runWithLock, and dispose waits until that worker
 * is idle.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSArrays.IComparator;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementCreationListener;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanElementDelta.Type;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment.ICallable;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.shared.client.internal.model.PlanAttributeRegistry.IAttributeFilter;
import com.ibm.team.apt.shared.client.internal.model.PlanModelDeltaBuilder.PlanElementDelta;
import com.ibm.team.apt.shared.client.internal.model.adapters.ResolvedPlan;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute.SortablePlanElement;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class PlanModel extends PlanElement implements IPlanModel, IPlanElement {

	//TODO handle errCallback in order to cope with exceptions in initialize() calls (add mainErrCallback to compound-change and do the guys have an errback to fire?)

	private static int						fgIdPool	= 0;
	/**
	 * Next value of the static fgIdPool, taken in the constructor; it appears only in the
	 * late-attribute warning, so log lines can be told apart when several models exist.
	 */
	private int								fMyId;
	private final IExecutionEnvironment		fExecutionEnv;
	/**
	 * Per-instance lock that runWithLock uses for every change to the delta builder counter,
	 * fAttrInitMap and fCurrentInitializationContext.
	 */
	private final Object					fgMutex		= new Object();

	/**
	 * Registered elements keyed by identifier. The model itself is not stored here; getPlanElement
	 * checks the model's own identifier separately.
	 */
	private JSMap<IPlanElement>				fPlanElements;
	/**
	 * Set only by setSortedPlanElements, which must run before getSortedPlanElements reads it.
	 */
	private JSArray<SortablePlanElement>	fSortedPlanElements;
	private boolean							fDisposed;
	/**
	 * Milliseconds an attribute may stay pending before the worker logs a warning. The warning
	 * only resets that attribute's timestamp and does not cancel its initialization.
	 */
	private final int						fgAttributeInitTimeout	= 30000;
	private PlanAttributeRegistry			fAttributeRegistry;

	/**
	 * The attributes go into a PlanAttributeRegistry, which later resolves their dependencies and
	 * fringes for initialization.
	 */
	public PlanModel(IPlanRecord roleRecord, IPlanningAttribute<?>[] attributes, IExecutionEnvironment workerFactory) {
		super(roleRecord, null);
		fMyId = fgIdPool++;
		fPlanElements = new JSMap<IPlanElement>();
		fDisposed = false;
		fExecutionEnv = workerFactory;
		fAttributeRegistry = new PlanAttributeRegistry(attributes);

	}

	@Override
	public <T> T getAdapter(Class<T> interfaceType) {
		// Each call wraps this model in a new ResolvedPlan; other interface types are handled by
		// PlanElement.
		if (interfaceType == IResolvedPlan.class) {
			return (T) new ResolvedPlan(this);
		} else
			return super.getAdapter(interfaceType);
	}

	// Internal API - not in any interface. for PlanElement instances only
	void registerPlanElement(IPlanElement planElement) {
		// Identifiers must be unique within the model. Only an assert checks this, so with
		// assertions off a second put replaces the earlier element.
		assert !fPlanElements.contains(planElement.getIdentifier()) : "Illegal argument - planElement is registered " + //$NON-NLS-1$
				"already or its uuid isn't unique"; //$NON-NLS-1$
		fPlanElements.put(planElement.getIdentifier(), planElement);
	}

	/**
	 * For each attribute, only elements the profile reports as initialized are passed, and
	 * attributes with none are skipped, so unInitialize never gets an empty array.
	 */
	public void unInitialize(IPlanElement[] planElements) {
		IPlanningAttribute<?>[] attributes = fAttributeRegistry.getAllAttributes();
		for (int i = 0; i < attributes.length; i++) {
			IPlanElement[] initializedElements = PlanElementProfile.subsetOfInitialized(attributes[i], planElements);
			if (initializedElements.length != 0) {
				attributes[i].unInitialize(this, initializedElements);
			}
		}
	}

	public void dispose() {
		// Returns at once, and the worker does the disposal. It returns 100 while the attribute
		// init worker still has work, then -1 once the elements are uninitialized and fDisposed is
		// set. These are the same busy and done signals fAttrInitWorker returns.
		fExecutionEnv.newWorker(new ICallable<Integer>() { // worker to wait for inits

					@Override
					public Integer run() {
						if (attrInitWorkerIsAlive()) {
							return 100;
						} else {
							unInitialize(getAllPlanElements());
							fDisposed = true;
							return -1;
						}
					}
				}).schedule(0);
	}

	/**
	 * Stays false until the dispose worker has actually run, not merely until dispose was called.
	 */
	public boolean isDisposed() {
		return fDisposed;
	}


	@Override
	public IPlanModel getPlanModel() {
		return this;
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Plan Element repository
	//
	// //////////////////////////////////////////////////////////////

	/**
	 * Removes a collection of plan elements.
	 *  
	 * @param elements collection of Plan Element objects
	 */
	@Override
	public void removePlanElements(final IPlanElement[] elements) {
		// Runs inside a compound change, so the removed deltas reach listeners together when the
		// outermost change ends.
		compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			@Override
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				for (IPlanElement element : elements) {

					String identifier = element.getIdentifier();

					// Elements that are not registered are skipped without a delta.
					if (fPlanElements.contains(identifier)) {
						fPlanElements.remove(identifier);
						deltaBuilder.removed(element);
					}
				}
				// Publishes the whole input array, including any element skipped above.
				dojo.publish("rtc/plans/page/plan/item/removed", elements); //$NON-NLS-1$
				return null;
			}
		});
	}


	@Override
	public void createPlanElements(IUIItem[] items, IPlanningAttributeIdentifier[] attributes, final IFuture<IPlanElement[], Object> future) {
		checkPlanModel();

		final IPlanElement[] result = JSArrays.create();
		// Slicing from 0 copies the ids, so pushing listener-supplied attributes below leaves the
		// caller's array unchanged.
		attributes = JSArrays.slice(attributes, 0);

		for (IUIItem item : items) {
			// Items already in the model reuse their element, so result may mix existing and new
			// elements; all of them are later reported as Added.
			PlanElement planElement = (PlanElement) getPlanElement(item.getItemId());
			if (planElement == null) {
				planElement = new PlanElement(item, this);
			}
			JSArrays.push(result, planElement);
		}


		// Added deltas are fired directly to listeners, not through the delta builder, and only
		// once attribute initialization succeeds. Errors go straight to the caller's err callback.
		Future<Void, Object> onAttributeInitialize = new Future<Void, Object>();
		onAttributeInitialize.setErrCallback(future.getErrCallback());
		onAttributeInitialize.setCallback(new IResultCallback<Void>() {

			@Override
			public void call(Void ignored1) {
				//Marking all created elements as Added
				TypedJSMap<IPlanElement, PlanElementDelta> allPlanElementDeltas = new TypedJSMap<IPlanElement, PlanElementDelta>();

				for (IPlanElement planElement : result) {
					PlanElementDelta delta = new PlanElementDelta(planElement);
					delta.type(Type.Added);
					allPlanElementDeltas.put(planElement, delta);
				}
				// One Added delta for every element in result, reused ones included, followed by
				// the caller's callback with the same array.
				fireEvent(allPlanElementDeltas);
				future.callback(result);
			}
		});

		// A listener that throws is logged and skipped, so the others still contribute. Every
		// listener is asked with ItemType.WorkItem, whatever the items are.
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

		// If the combined attribute list is empty, initialize calls onAttributeInitialize right
		// away, so the Added deltas are still fired.
		initialize(attributes, result, onAttributeInitialize);
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Plan element creation
	//
	// //////////////////////////////////////////////////////////////
	/**
	 * Listeners used to apply additional attributes when creating new plan elements
	 */
	private IPlanElementCreationListener[]	fCreationListenerList	= JSArrays.create();

	/**
	 * Duplicates are allowed, and a listener added twice is asked twice.
	 */
	public void addCreationListener(IPlanElementCreationListener listener) {
		JSArrays.push(fCreationListenerList, listener);
	}

	public void removeCreationListener(IPlanElementCreationListener listener) {
		for (int i = 0; i < fCreationListenerList.length; i++) {
			if (fCreationListenerList[i] == listener) {
				// Stepping i back after the splice re-checks the index that now holds the next
				// entry, so every copy of the listener is removed.
				JSArrays.splice(fCreationListenerList, i, 1);
				i--;
			}
		}
	}


	public IPlanElement getPlanElement(String uuid) {
		// The model answers for its own identifier, because it is not in fPlanElements.
		if (this.getIdentifier() == uuid) {
			return this;
		} else {
			IPlanElement result = fPlanElements.get(uuid);
			// A missing key yields Undefined.VALUE(), which is turned into null for callers.
			return result != Undefined.VALUE() ? result : null;
		}
	}

	@Override
	public IPlanElement getPlanElementByUri(String uri) {
		// Linear scan in map order. Elements without an IPlanItem adapter are skipped, the first
		// match is returned, and null means none matched.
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
		// Sorts a fresh array from getAllPlanElements by IPlanItem.compareTo. The comparator
		// returns -1 whenever either side has no plan item adapter.
		JSArrays.sort(elements, new IComparator<IPlanElement>() {

			@Override
			public int compare(IPlanElement left, IPlanElement right) {
				IPlanItem planItem1 = (IPlanItem) left.getAdapter(IPlanItem.class);
				IPlanItem planItem2 = (IPlanItem) right.getAdapter(IPlanItem.class);
				return planItem1 != null && planItem2 != null ? planItem1.compareTo(planItem2) : -1;
			}
		});
		return elements;
	}

	public IPlanElement[] getSortedPlanElements() {
		// Unwraps fElement from each SortablePlanElement, keeping the stored order.
		return (IPlanElement[]) dojo.map(fSortedPlanElements.toArray(), new dojo.Mapper<SortablePlanElement, IPlanElement>() {

			@Override
			public IPlanElement map(SortablePlanElement item, int position, SortablePlanElement[] array) {
				return item.fElement;
			}

		});
	}

	public void setSortedPlanElements(JSArray<SortablePlanElement> sortedPlanElements) {

		this.fSortedPlanElements = sortedPlanElements;
	}

	public IPlanElement[] getAllPlanElements() {
		// Builds a new array on each call, in the map's key order; the model itself is never
		// included.
		IPlanElement[] result = JSArrays.create();
		for (String property : fPlanElements.keys()) {
			JSArrays.push(result, (IPlanElement) fPlanElements.get(property));
		}
		return result;
	}

	public IPlanElement[] getAllDefinedPlanElements(IPlanningAttributeIdentifier[] attributes) {
		IPlanElement[] result = JSArrays.create();
		for (String property : fPlanElements.keys()) {
			// An element is kept only if it is defined for every given attribute, so an empty
			// attributes array keeps every element.
			boolean isDefined = true;
			for (IPlanningAttributeIdentifier attribute : attributes) {
				if (!fPlanElements.get(property).isDefined(attribute)) {
					isDefined = false;
					break;
				}
			}
			if (isDefined) {
				JSArrays.push(result, (IPlanElement) fPlanElements.get(property));
			}
		}
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Planning model attributes
	//
	// //////////////////////////////////////////////////////////////
	@Override
	public IPlanningAttribute<?>[] getAllAttributes() {
		return fAttributeRegistry.getAllAttributes();
	}

	public <T> IPlanningAttribute<T> findAttribute(IPlanningAttributeIdentifier attributeId) {
		return fAttributeRegistry.getAttribute(attributeId);
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// Observable Implementation
	//
	// /////////////////////////////////////////////////////////////////////////
	private IPlanModelListener[] fListenerList = JSArrays.create();

	@Override
	public void addListener(IPlanModelListener listener) {
		JSArrays.push(fListenerList, listener);
	}

	@Override
	public void removeListener(IPlanModelListener listener) {
		for (int i = 0; i < fListenerList.length; i++) {
			if (fListenerList[i] == listener) {
				JSArrays.splice(fListenerList, i, 1);
				i--;
			}
		}
	}

	/**
	 * Sends the given plan element deltas to all registered model listeners
	 * 
	 * @param allPlanElementDeltas
	 *            Deltas to be sent
	 */
	protected void fireEvent(TypedJSMap<IPlanElement, PlanElementDelta> allPlanElementDeltas) {

		// Copies the listener array first, so a listener that adds or removes listeners during
		// onChanges does not disturb this loop. Each listener's exception is logged, and the rest
		// are still notified.
		IPlanModelListener[] listeners = JSArrays.concat((IPlanModelListener[]) JSArrays.create(), fListenerList);
		IPlanElementDelta[] allDeltas = (IPlanElementDelta[]) allPlanElementDeltas.values();
		for (IPlanModelListener listener : listeners) {
			try {
				listener.onChanges(allDeltas);
			} catch (Exception e) {
				Console.log(e);
			}
		}
	}

	//TODO Future<*> callback to compound-change
	@Override
	public <V, E extends Exception> V compoundChange(IPlanModificationRunnable<V, E> code) throws E {
		// Nested compound changes share one delta builder, and the deltas are processed when the
		// outermost call disconnects. The finally block disconnects even if code throws, which
		// keeps the counter balanced.
		checkPlanModel();

		IPlanModelDeltaBuilder deltaBuilder = connectDeltaBuilder();
		try {
			return code.run(deltaBuilder);
		} finally {
			disconnectDeltaBuilder();
		}
	}

	/**
	 * Number of open connections; fDeltaBuilder is non-null while this is above zero. Example: an
	 * outer compound change connects (1), an inner one connects (2), the inner ends (1), the outer
	 * ends (0), then processChanges runs and the builder is cleared.
	 */
	private int						fDeltaBuilderConnectionCounter	= 0;
	private PlanModelDeltaBuilder	fDeltaBuilder;

	private IPlanModelDeltaBuilder connectDeltaBuilder() {
		final PlanModel planModel = this;
		ICallable<Void> connectRunnable = new ICallable<Void>() {

			@Override
			public Void run() {
				// A counter above zero with no builder would mean a missed disconnect.
				assert fDeltaBuilder != null || fDeltaBuilderConnectionCounter == 0;
				if (fDeltaBuilder == null) {
					// first connect
					fDeltaBuilder = new PlanModelDeltaBuilder(planModel, fAttributeRegistry);
				}
				fDeltaBuilderConnectionCounter++;
				return null;
			}
		};
		fExecutionEnv.runWithLock(connectRunnable, fgMutex);
		// Read after the lock returns; concurrent connections all receive the same builder
		// instance.
		return fDeltaBuilder;
	}

	private void disconnectDeltaBuilder() {
		// Every disconnect must match an earlier connect.
		assert fDeltaBuilderConnectionCounter > 0;
		ICallable<Void> disconnectRunnable = new ICallable<Void>() {

			@Override
			public Void run() {
				fDeltaBuilderConnectionCounter--;
				if (fDeltaBuilderConnectionCounter == 0) {
					// last disconnect
					PlanModelDeltaBuilder builder = fDeltaBuilder;
					// Deltas from all nested connections are delivered once, to the current
					// listener list, before the builder is dropped; the next connect creates a new
					// builder.
					builder.processChanges(fListenerList);
					fDeltaBuilder = null;
				}
				return null;
			}
		};
		fExecutionEnv.runWithLock(disconnectRunnable, fgMutex);
	}


	
	// ºººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººº
	// Plan Attributes Initialization Infrastructure
	// ºººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººººº

	private static class AttributeData extends DojoObject {
		/**
		 * Pending elements for one attribute, keyed by identifier, so an element requested twice
		 * through merge is stored once.
		 */
		private final JSMap<IPlanElement>	fPlanElements;
		/**
		 * Identifiers requested with Refresh. A later merge without Refresh does not unmark an
		 * element.
		 */
		private final JSSet					fRefreshingPlanElements;
		private IFuture<Void, Object>		fFuture;


		public AttributeData(IPlanElement[] elements, boolean isRefresh, IFuture<Void, Object> future) {
			fPlanElements = new JSMap<IPlanElement>();
			fRefreshingPlanElements = new JSSet();
			for (final IPlanElement pe : elements) {
				fPlanElements.put(pe.getIdentifier(), pe);
			}
			if (isRefresh) {
				for (final IPlanElement pe : elements) {
					fRefreshingPlanElements.add(pe.getIdentifier());
				}

			}
			this.fFuture = future;
		}

		public void merge(IPlanElement[] elements, boolean isRefresh, IFuture<Void, Object> future) {
			for (final IPlanElement pe : elements) {
				fPlanElements.put(pe.getIdentifier(), pe);
			}
			if (isRefresh) {
				for (final IPlanElement pe : elements) {
					fRefreshingPlanElements.add(pe.getIdentifier());
				}

			}
			// The new future is chained onto the stored one, so the worker only calls fFuture for
			// all merged requests.
			fFuture = fFuture.chain(future);
		}

		/**
		 * true returns the elements marked for refresh, false the rest, so each element falls in
		 * exactly one subset.
		 */
		public IPlanElement[] getPlanElements(boolean isRefreshingSubset) {
			IPlanElement[] result = JSArrays.create();
			for (IPlanElement pe : fPlanElements.values()) {
				if (fRefreshingPlanElements.contains(pe.getIdentifier()) == isRefreshingSubset) {
					JSArrays.push(result, pe);
				}
			}
			return result;
		}
	}

	/**
	 * Pending requests keyed by attribute id. initialize adds to it and the worker removes fringe
	 * entries, both under fgMutex.
	 */
	private JSMap<AttributeData>	fAttrInitMap	= new JSMap<AttributeData>();

	/**
	 * Initializes a list of plan attributes for a set of plan elements.
	 * <p>
	 * Initialization sequence for attributes is ensured based on dependency relationships defined between them.
	 * </p>
	 * 
	 * @param planElements
	 */
	public void initialize(final IPlanningAttributeIdentifier[] attributeIds, final IPlanElement[] planElements, final IFuture<Void, Object> future, final Flag... flags) {
		// Null or empty ids, or null elements, complete at once without taking the lock. An empty
		// element array still goes on, so attributes can be initialized with no elements.
		if (attributeIds == null || attributeIds.length == 0 || planElements == null) {
			future.callback(null);
			return;
		}
		fExecutionEnv.runWithLock(new ICallable<Void>() {
			@Override
			public Void run() {
				final boolean isRefresh = Flag.contains(flags, Flag.Refresh);
				final boolean isEmpty = planElements.length == 0;
				IPlanningAttribute<?>[] requiredAttributes = fAttributeRegistry.getAllDependencies(attributeIds, new IAttributeFilter() {
					@Override
					public boolean include(IPlanningAttribute<?> attribute) {
						// The filter runs over the ids and the dependencies getAllDependencies
						// gathers. Attributes already initialized for every element are dropped
						// unless Refresh is set. For an empty element list the profile is not
						// consulted, so all are kept.
						if (!isRefresh && !isEmpty && PlanElementProfile.isInitializedForAll(attribute, planElements)) {
							return false;
						}
						return true;

					}
				});
				int attrCnt = requiredAttributes.length;
				if (attrCnt == 0) {
					future.callback(null);
					return null;
				}
				//Chaining counting future with the inner attribute initialize future
				CountingFuture<Void, Object> attributesCounter = new CountingFuture<Void, Object>(attrCnt, future);

				IProgressMonitor monitor = future.getProgressMonitor();
				// One monitor unit per required attribute.
				monitor.beginTask("Loading additional data", attrCnt); //$NON-NLS-1$

				// Checked before registering: once the map is filled, the worker would always look
				// alive. A new worker is scheduled only when none was running or pending.
				boolean workerScheduled = attrInitWorkerIsAlive();
				//Registering all requested attributes either on the init data store, or "refresh data store"
				for (final IPlanningAttribute<?> attr : requiredAttributes) {
					if (fAttrInitMap.contains(attr.getId())) {
						fAttrInitMap.get(attr.getId()).merge(planElements, isRefresh, attributesCounter);
					} else {
						fAttrInitMap.put(attr.getId(), new AttributeData(planElements, isRefresh, attributesCounter));
					}
				}
				if (!workerScheduled) {
					fExecutionEnv.newWorker(fAttrInitWorker).schedule(25);
				}
				return null;
			}
		}, fgMutex);
	}

	/**
	 * Alive while a fringe batch is running or requests are queued. initialize uses this to avoid
	 * a second worker, and dispose uses it to wait.
	 */
	private boolean attrInitWorkerIsAlive() {
		//The attr init worker is considered alive if there's an initialization batch running, or if the candidates are !empty
		if (fCurrentInitializationContext == null && fAttrInitMap.keys().length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Set from the start of a fringe until its completion or error callback; while it is set, the
	 * worker only checks for timeouts.
	 */
	private AttributeInitializationContext		fCurrentInitializationContext			= null;
	/**
	 * Returns -1 when nothing is pending, and 500 while a batch runs or a new fringe was just
	 * started.
	 */
	private ICallable<Integer>					fAttrInitWorker							= new ICallable<Integer>() {

														@Override
														public Integer run() {
															Boolean isDone = fExecutionEnv.runWithLock(new ICallable<Boolean>() {

																@Override
																public Boolean run() {
																	if (fCurrentInitializationContext != null) {
																		final JSMap<Long> attributesTimestamp = fCurrentInitializationContext.attributesTimestamp;
																		long now = new JSDate().getTime();
																		boolean warned = false;
																		for (String attributeId : attributesTimestamp.keys()) {
																			long timestamp = attributesTimestamp.get(attributeId);
																			// Example: an attribute started at 0 and checked at
																			// 31000 gives 31000 > 30000, so a warning is logged
																			// and its timestamp becomes 31000. The next warning
																			// for it needs another 30000 ms of waiting.
																			if (now - timestamp > fgAttributeInitTimeout) {
																				Console.warn(NLS.bind("${0} HAS BEEN GONE MISSING - WAITING > ${1}ms", attributeId, fgAttributeInitTimeout)); //$NON-NLS-1$
																				attributesTimestamp.put(attributeId, now);
																				warned = true;
																			}
																		}
																		if (warned) {
																			Console.warn(NLS.bind("WAITING FOR SOME LATE ATTRIBUTES - I AM #${0}", fMyId)); //$NON-NLS-1$
																		}
																		return false;
																	}

																	String[] candidateAttrs = fAttrInitMap.keys();
																	if (candidateAttrs.length == 0) {
																		return true;
																	}

																	IPlanningAttributeIdentifier[] candidateAttrsIds = new IPlanningAttributeIdentifier[candidateAttrs.length];
																	for (int i = 0; i < candidateAttrs.length; i++) {
																		candidateAttrsIds[i] = new PlanningAttributeIdentifierImpl(candidateAttrs[i]);
																	}
																	// Ids are turned back into identifiers, and the
																	// registry picks which pending attributes run now.
																	// Only those are taken out of fAttrInitMap; the rest
																	// wait for a later pass.
																	IPlanningAttribute<?>[] fringe = fAttributeRegistry.fringeFor(candidateAttrsIds);

																	final JSMap<AttributeData> currentAttributes = new JSMap<AttributeData>();
																	for (int i = 0; i < fringe.length; i++) {
																		String attrId = fringe[i].getId();
																		currentAttributes.put(attrId, fAttrInitMap.get(attrId));
																		fAttrInitMap.remove(attrId);
																	}



																	// Both callbacks close the connection opened below,
																	// complete every merged future, clear the context
																	// and rerun the worker at once for the remaining
																	// candidates.
																	Future<Void, Object> onAllFringeAttributesInitialized = new Future<Void, Object>();
																	onAllFringeAttributesInitialized.setCallback(new IResultCallback<Void>() {

																		@Override
																		public void call(Void result) {
																			// Disconnecting first lets the batch's deltas reach
																			// listeners before the requesters' futures fire.
																			disconnectDeltaBuilder();
																			for (AttributeData attrData : currentAttributes.values()) {
																				attrData.fFuture.callback(result);
																			}
																			fCurrentInitializationContext = null;

																			//Re-run the worker because further candidates may exist.
																			fAttrInitWorker.run();
																		}
																	});
																	onAllFringeAttributesInitialized.setErrCallback(new IResultCallback<Object>() {

																		@Override
																		public void call(Object result) {
																			disconnectDeltaBuilder();
																			for (AttributeData attrData : currentAttributes.values()) {
																				attrData.fFuture.errback(result);
																			}
																			fCurrentInitializationContext = null;

																			//Re-run the worker because further candidates may exist.
																			fAttrInitWorker.run();
																		}
																	});
																	// Connecting before the batch starts makes every
																	// define or changed call in it feed one builder,
																	// which is delivered when the fringe finishes.
																	connectDeltaBuilder();
																	fCurrentInitializationContext = new AttributeInitializationContext();
																	doInitializeAttributes(fCurrentInitializationContext, fringe, currentAttributes, onAllFringeAttributesInitialized);
																	return false;
																}
															}, fgMutex);
															return isDone ? -1 : 500;

														}
													};

	private void doInitializeAttributes(final AttributeInitializationContext context, final IPlanningAttribute<?>[] attributes, final JSMap<AttributeData> attrData, final IFuture<Void, Object> future) {
		fExecutionEnv.newWorker(new ICallable<Integer>() {
			public Integer run() {
				// Each attribute takes two steps, its refresh subset and the other elements, and
				// each step either starts an initialize or calls back at once. Hence 2 *
				// attributes.length counts before future completes.
				CountingFuture<Void, Object> onAttributeInitialized = new CountingFuture<Void, Object>(2 * attributes.length, future);
				context.startBatch(attributes);
				for (IPlanningAttribute<?> attribute : attributes) {
					final AttributeData attributeData = attrData.get(attribute.getId());
					// Refresh elements are always re-initialized, even if they are already
					// initialized.
					IPlanElement[] refreshPlanElements = attributeData.getPlanElements(true);
					if (refreshPlanElements.length > 0) {
						doInitializeAttribute2(context, attribute, refreshPlanElements, onAttributeInitialized, Flag.Refresh);
						fAttributeInitializeCalledAtLeastOnce.add(attribute.getId());
					} else {
						onAttributeInitialized.callback(null);
					}
					// Other elements are passed only if still uninitialized. An attribute never
					// initialized before is still called, even with an empty array, so its first
					// initialize always runs.
					IPlanElement[] otherPlanElements = PlanElementProfile.subsetOfUninitialized(attribute, attributeData.getPlanElements(false));
					if (otherPlanElements.length > 0 || !fAttributeInitializeCalledAtLeastOnce.contains(attribute.getId())) {
						doInitializeAttribute2(context, attribute, otherPlanElements, onAttributeInitialized);
						fAttributeInitializeCalledAtLeastOnce.add(attribute.getId());
					} else {
						onAttributeInitialized.callback(null);
					}
				}
				// Runs after every initialize call has started, so batch loaders can process what
				// they collected; the attribute callbacks may still arrive later.
				context.endBatch();
				// Published after the calls are started, not after they finish.
				dojo.publish("/apt/model/attributesInitialized", new String[0]); //$NON-NLS-1$
				return -1;
			}
		}).schedule(0);
	}

	/**
	 * Attribute ids whose initialize has been called at least once in this model's lifetime;
	 * nothing removes entries.
	 */
	private final JSSet	fAttributeInitializeCalledAtLeastOnce	= new JSSet();

	private void doInitializeAttribute2(final AttributeInitializationContext context, final IPlanningAttribute<?> attribute, final IPlanElement[] planElementsSubset, final IFuture<Void, Object> future, Flag... flags) {
		// The start time feeds the worker's timeout warning; it is removed on success or error.
		context.attributesTimestamp.put(attribute.getId(), new JSDate().getTime());
		Future<Void, Object> onAttributeInit = new Future<Void, Object>();
		onAttributeInit.setCallback(new IResultCallback<Void>() {
			@Override
			public void call(Void result2) {
				context.attributesTimestamp.remove(attribute.getId());
				// Undefined elements get Undefined as a defined value. Elements already defined
				// report a change through fDeltaBuilder, which the worker connected before the
				// batch.
				for (IPlanElement planElement : planElementsSubset) {
					if (!planElement.isDefined(attribute)) {
						planElement.define(attribute, Undefined.VALUE());
					} else {
						//TODO In a more complex plan model system one will want to map this to an ADD.
						fDeltaBuilder.changed(planElement, attribute, Undefined.VALUE(), planElement.getAttributeValue(attribute));
					}
				}

			}
		});
		onAttributeInit.setErrCallback(new IResultCallback<Object>() {
			@Override
			public void call(Object errback) {
				context.attributesTimestamp.remove(attribute.getId());
			}
		});
		try {
			String functionName = "initialize"; //$NON-NLS-1$
			// Calls the attribute's initialize method by name with the model, the element subset
			// and the chained future, then any flags such as Refresh.
			Object[] args = JSArrays.concat(new Object[] { this, planElementsSubset, future.chain(onAttributeInit) }, flags);
			Functions.applyDirect(attribute, functionName, args);
		} catch (Exception e) {
			// A synchronous throw goes to the errback of the counting future that was passed in.
			future.errback(e);
		}
	}


	/**
	 * Notify Attribute loaders on different stages of the batch-processing.
	 * 
	 */
	private static class AttributeInitializationContext extends DojoObject {

		/**
		 * Attribute id to start time in milliseconds, for attributes whose initialize is still
		 * pending.
		 */
		public JSMap<Long>						attributesTimestamp	= new JSMap<Long>();
		private JSMap<IBatchLoadingSupport>	loaders;

		public void startBatch(IPlanningAttribute<?>[] attributes) {

			// Loaders are keyed by identifier, so attributes that share a loader trigger one
			// prepareBatch.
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
		 * Uses the loaders from the latest startBatch, so it must follow startBatch.
		 */
		public void endBatch() {
			for (String identifier : loaders.keys()) {
				loaders.get(identifier).processBatch();
			}
		}
	}
}
