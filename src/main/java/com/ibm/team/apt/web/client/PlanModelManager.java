/*
 * Keeps one shared plan model per plan, keyed by the plan handle's value, and builds new models
 * from data fetched by a PlanModelDataWorker. load and load2 create a cache entry and start a
 * fetch, join a fetch that is still pending, or hand back the cached model. dispose lowers the use
 * count and frees the entry when the count reaches zero. A fetch runs the worker, turns its
 * attribute descriptions into planning attributes (some built at once, some asynchronously by
 * implementation name), then builds and initializes a PlanModel and its elements. refresh rebuilds
 * the model for a plan already cached, swaps it in, notifies refresh listeners and reverts changed
 * work items.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.client.init.InitializationData;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementCreationListener;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.model.AttributeHelper;
import com.ibm.team.apt.web.client.internal.model.AttributeMapping;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.AttributeBatchLoadingSupport;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public class PlanModelManager extends DojoObject {
	/**
	 * Called by refresh with the model being replaced and its successor, before the old one is
	 * disposed; refresh does not read the returned value.
	 */
	public static interface IPlanModelRefreshListener extends IJSFunction {
		boolean onPlanModel(IPlanModel oldPlanModel, IPlanModel newPlanModel);
	}
	
	/**
	 * Cache entry for one plan: the live model, the work item listener bound to it, the use count,
	 * the pending load future (non-null only while the first fetch runs) and the refresh
	 * listeners.
	 */
	private static class Data {
		IPlanModel planModel;
		WorkItemChangedListener workItemListener;
		int useCount;
		IFuture<IPlanModel, Object> future;
		ListenerList<IPlanModelRefreshListener> listenerList;
	}
	
	/**
	 * Produced by the PlanModelDataWorker and consumed by buildPlanModel; when workItems is null
	 * the model is created without plan elements.
	 */
	public static class PlanModelData {
		public IPlanRecord planRecord;
		public IPlanType planType;
		public IPlanningAttributeDescription[] attributeDescriptors;
		public IWorkItem[] workItems;
		public IPlanContext context;
		public boolean parentsIncluded;
	}
	
	private final PlanningClient2 fPlanningClient2;
	
	/**
	 * Keyed by getHandleValue() of the plan record handle.
	 */
	private final JSMap<Data> fCache;
	/**
	 * These three values are copied into each PlanModel created after they are set; models already
	 * built keep what they got.
	 */
	private int fTotalPlanItemNumber;
	private IUIItemHandle<IUIItem>[] fDelayedItemHandles;
	private IUIItemHandle<IUIItem>[] fDescopedItemHandles;
	
	PlanModelManager(PlanningClient2 planningClient2) {
		fCache = new JSMap<Data>();
		fTotalPlanItemNumber = 0;
		fDelayedItemHandles = JSArrays.create();
		fDescopedItemHandles = JSArrays.create();
		fPlanningClient2 = planningClient2;
	}
	
	/**
	 * The plan must have an entry from load or load2 that dispose has not yet removed, otherwise
	 * there is no Data to hold the listener.
	 */
	public void	addRefreshListener(IUIItemHandle<IPlanRecord> planHandle, IPlanModelRefreshListener listener) {
		String key = planHandle.getHandleValue();
		Data data = fCache.get(key);
		data.listenerList.addListener(listener);
	}
	
	public void	removeRefreshListener(IUIItemHandle<IPlanRecord> planHandle, IPlanModelRefreshListener listener) {
		String key = planHandle.getHandleValue();
		Data data = fCache.get(key);
		data.listenerList.removeListener(listener);
	}
	
	/**
	 * Refetches with Flag.Refresh and replaces the cached model in place, so the use count and
	 * listeners carry over. The new model first has its plan categories root initialized; then the
	 * entry is switched and listeners are told while the old model is still alive, and only then
	 * are the old model and its work item listener disposed. onPlanModel fires only after dirty
	 * work items are reverted. Null or empty requests fall back to the defaults built with
	 * isRefresh true.
	 */
	public void refresh(final IUIItemHandle<IPlanRecord> planHandle, final String planViewId, PlanModelDataWorker.IPlanModelDataRequest[] requests, final IFuture<IPlanModel, Object> onPlanModel) {
		final String key = planHandle.getHandleValue();
		// refresh never creates an entry, so the plan must have been loaded first.
		assert(fCache.contains(key));
		
		IFuture.IResultCallback<IPlanModel> onFetchPlanModel = new IFuture.IResultCallback<IPlanModel>() {
			@Override
			public void call(final IPlanModel newPlanModel) {
				Future<Void, Object> onPlanModelInit = new Future<Void, Object>();
				onPlanModelInit.setCallback(new IFuture.IResultCallback<Void>() {
					@Override
					public void call(Void result) {
						final Data data = fCache.get(key);
						final IPlanModel oldPlanModel = data.planModel;
						final WorkItemChangedListener oldWorkItemListener = data.workItemListener;
						data.planModel = newPlanModel;
						data.workItemListener = new WorkItemChangedListener(newPlanModel);
						final IPlanModelRefreshListener[] listeners = data.listenerList.getListeners();
						for (int i = 0; i < listeners.length; i++) {
							IPlanModelRefreshListener listener = listeners[i];
							listener.onPlanModel(oldPlanModel, newPlanModel);
						}
						oldPlanModel.dispose();
						oldWorkItemListener.dispose();
						IFuture.IResultCallback<Object[]> onWorkItemRevert = new IFuture.IResultCallback<Object[]>() {
							@Override
							public void call(final Object[] workItems) {
								onPlanModel.callback(newPlanModel);
							}
						};
						// Errors and progress from the revert go to the caller's future.
						revertDirtyWorkItems(newPlanModel, Future.newInstance(onWorkItemRevert, onPlanModel.getErrCallback(), onPlanModel.getProgressMonitor()));
					}
				});
				newPlanModel.initialize(new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_CATEGORIES_ROOT }, new IPlanElement[] { newPlanModel }, onPlanModelInit, new Flag[0]);
			}
		};
		if (requests == null || requests.length == 0) {
			requests = getPlanModelDataRequests(planHandle, planViewId, true);	
		}
		doFetchPlanModel2(planHandle, requests, Future.newInstance(onFetchPlanModel, onPlanModel.getErrCallback(), onPlanModel.getProgressMonitor()), Flag.Refresh);
	}
	
	/**
	 * Collects the work items of all plan items whose WorkItemProxy working copy reports changes
	 * and reloads them in a single attribute batch with refresh set; the batch result is handed to
	 * onWorkItemsRevert.
	 */
	private void revertDirtyWorkItems(IPlanModel planModel, IFuture<Object[], Object> onWorkItemsRevert) {
		JSArray<IWorkItem> workItems = new JSArray<IWorkItem>();
		for (IPlanElement planElement : planModel.getAllPlanElements()) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				IWorkItem workItem = planItem.getWorkItem();
				WorkItemProxy proxy = workItem.getWorkingCopyObject(WorkItemProxy.class);
				if (proxy != null && proxy.isChanged()) {
					workItems.push(workItem);
				}
			}
		}
		// With nothing changed the callback gets an empty array at once and no batch is sent.
		if (workItems.length == 0) {
			onWorkItemsRevert.callback(workItems.toArray());
			return;
		}		
		
		
		final AttributeBatchLoadingSupport.ValueRequest request = new AttributeBatchLoadingSupport.ValueRequest();
		request.attribute = null; 
		request.refresh = true;
		request.workItems = workItems.toArray();
		
		final AttributeBatchLoadingSupport batchSupport = new AttributeBatchLoadingSupport(fPlanningClient2);
		// The request is queued between prepareBatch and processBatch so it goes out with this
		// batch.
		batchSupport.prepareBatch();
		batchSupport.addValueRequest(request, onWorkItemsRevert);
		batchSupport.processBatch();
	}
	
	/**
	 * The key comes from the model's resolved plan record, the same key load2 stored it under.
	 * Returns true only when this call disposed the model and removed the entry; e.g. a count of 2
	 * drops to 1 and returns false, the next call drops it to 0, disposes and returns true.
	 */
	public boolean dispose(IPlanModel planModel) {
		String key = UIItemHandle.itemHandleFor(planModel.getAdapter(IResolvedPlan.class).getPlanRecord()).getHandleValue();
		Data data = fCache.get(key);
		assert(data != null);
		data.useCount--;
		if (data.useCount <= 0) {
			assert(data.planModel == planModel);
			data.planModel.dispose();
			data.workItemListener.dispose();
			fCache.remove(key);
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the default requests for a first load (isRefresh false); the return value is that of
	 * load2.
	 */
	public boolean load(final IUIItemHandle<IPlanRecord> planHandle, final String planViewId, IFuture<IPlanModel, Object> future) {
		PlanModelDataWorker.IPlanModelDataRequest[] requests = getPlanModelDataRequests(planHandle, planViewId, false);
		return load2(planHandle, requests, future);
	}
	
	
	
	/**
	 * Returns true only when this call started a new fetch. Without an entry it creates one with
	 * use count 0, stores the future and fetches; while the first fetch is pending it raises the
	 * count and chains the future so it receives the same model; otherwise it raises the count and
	 * passes the cached model straight to the future.
	 */
	public boolean load2(final IUIItemHandle<IPlanRecord> planHandle, PlanModelDataWorker.IPlanModelDataRequest[] requests, final IFuture<IPlanModel, Object> future) {
		String key = planHandle.getHandleValue();
		Data data = fCache.get(key);
		boolean load = data == null;
		if (load) {
			data = new Data();
			data.listenerList = new ListenerList<IPlanModelRefreshListener>();
			data.useCount = 0;
			// Stored before the fetch starts so a second load during the fetch finds the entry and
			// chains instead of fetching again.
			fCache.put(key, data);
			data.future = future;
			IFuture.IResultCallback<IPlanModel> callback = new IFuture.IResultCallback<IPlanModel>() {
				@Override
				public void call(IPlanModel result) {
					// Finds the entry by the loaded plan record's key, sets the count to 1,
					// resolves the pending future (possibly a chain) and clears it so later loads
					// take the cached path.
					String key = UIItemHandle.itemHandleFor(result.getAdapter(IResolvedPlan.class).getPlanRecord()).getHandleValue();
					Data data = fCache.get(key);
					data.useCount = 1;
					data.planModel = result;
					data.workItemListener = new WorkItemChangedListener(result);
					data.future.callback(result);
					data.future = null;
				}
			};
			doFetchPlanModel2(planHandle, requests, Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor()));
		} else if (data.future != null) {
			data.useCount++;
			data.future = data.future.chain(future);
		} else {
			data.useCount++;
			future.callback(data.planModel);
		}		
		return load;
	}
	
    /**
     * Runs the same build pipeline but never stores the result in fCache, so it has no use count
     * or refresh listeners and refresh does not touch it.
     */
    public void createUncachedPlanModel(final IUIItemHandle<IPlanRecord> planHandle, PlanModelDataWorker.IPlanModelDataRequest[] requests, final IFuture<IPlanModel, Object> future) {
    	IFuture.IResultCallback<IPlanModel> callback = new IFuture.IResultCallback<IPlanModel>() {
			@Override
			public void call(final IPlanModel newPlanModel) {
				future.callback(newPlanModel);
			}
		};
		doFetchPlanModel2(planHandle, requests, Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor()));
    }

    /**
     * An undefined value leaves the previous count in place.
     */
    public void setTotalPlanItemNumber(Integer nr){
        if (Undefined.isDefined(nr)){
        	this.fTotalPlanItemNumber = nr;
        }
    }
    
    public void setDelayedItemHandles(IUIItemHandle<IUIItem>[] delayedItemHandles){
    	this.fDelayedItemHandles = delayedItemHandles;
    }
    

	public void setDescopedItemHandles(IUIItemHandle<IUIItem>[] descopedIds) {
		this.fDescopedItemHandles = descopedIds;		
	}
    
	
	/**
	 * The worker runs the requests and yields PlanModelData, which buildPlanModel turns into the
	 * model passed to future; flags reach the model's initialize call, e.g. Flag.Refresh from
	 * refresh.
	 */
	private void doFetchPlanModel2(final IUIItemHandle<IPlanRecord> planHandle, final PlanModelDataWorker.IPlanModelDataRequest[] requests, final IFuture<IPlanModel, Object> future, final Flag... flags) {
		PlanModelDataWorker worker = new PlanModelDataWorker(requests, fPlanningClient2);
		
		IFuture.IResultCallback<PlanModelData> onPlanModelData = new IFuture.IResultCallback<PlanModelData>() {
			@Override
			public void call(final PlanModelData planModelData) {
				buildPlanModel(planModelData, future, flags);
			}
		};


		@SuppressWarnings("unchecked")
		Future<PlanModelData, Object> loadPlanModelDataFuture = (Future<PlanModelData, Object>) Future.newInstance(onPlanModelData, future.getErrCallback(), future.getProgressMonitor());
		worker.execute(loadPlanModelDataFuture);

	}
	
	/**
	 * attributes are ready for use at once; lazyAttributes still need asynchronous instantiation
	 * by implementation name.
	 */
	private static class AttributeQueues {
		ScopeVariable<IPlanningAttribute<?>[]> attributes;
		IPlanningAttributeDescription[] lazyAttributes;
	}
	
	/**
	 * Per description, in order: a work item helper description is queued as lazy; a ranking
	 * attribute also gets a ranking helper attribute built at once, whose own work item helper is
	 * queued as lazy; a reference attribute gets a reference helper attribute if one exists. The
	 * description itself is then built from its web constructor, else from its shared constructor
	 * when it has an attribute type, else queued as lazy. The ranking and reference checks are
	 * independent, not alternatives.
	 */
	private AttributeQueues buildAttributeQueues(PlanModelData planModelData){
	
		// build attributes
		IPlanningAttributeDescription[] attributeDescriptors = planModelData.attributeDescriptors;
		IPlanContext context = planModelData.context;
		
		AttributeQueues attributeQueues = new AttributeQueues();
		attributeQueues.attributes = new ScopeVariable<IPlanningAttribute<?>[]>(new IPlanningAttribute<?>[0]);
		attributeQueues.lazyAttributes = new IPlanningAttributeDescription[0]; // attributes instantiated asynchronously by implementation name
		
		for (IPlanningAttributeDescription description : attributeDescriptors) {
			String implementationName = description.getImplementationName();
			IPlanningAttributeDescription helperDescription = AttributeHelper.INSTANCE.getPlanningWorkItemHelperAttributeDescription(description);
			if (helperDescription != null) {
				JSArrays.push(attributeQueues.lazyAttributes, helperDescription);
			}
			if (AttributeHelper.INSTANCE.isRanking(implementationName)) {
				IPlanningAttributeDescription syncDescription = AttributeHelper.INSTANCE.getRankingHelperAttributeDescription(description);
				Class<? extends IPlanningAttribute<?>> synCtor = AttributeMapping.INSTANCE.getWebAttributeCtor(syncDescription);
				IPlanningAttribute<?> attribute = Types.newInstance(synCtor, new Object[] {syncDescription, fPlanningClient2, context});
				JSArrays.push(attributeQueues.attributes.value, attribute);				
				helperDescription =  AttributeHelper.INSTANCE.getPlanningWorkItemHelperAttributeDescription(syncDescription);
				if (helperDescription != null) {
					JSArrays.push(attributeQueues.lazyAttributes, helperDescription);
				}
			} if ("com.ibm.team.apt.client.ReferenceAttribute" == implementationName) { //$NON-NLS-1$
				IPlanningAttributeDescription syncDescription = AttributeHelper.INSTANCE.getReferenceHelperAttributeDescription(description);
				if (syncDescription != null) {
					Class<? extends IPlanningAttribute<?>> synCtor = AttributeMapping.INSTANCE.getWebAttributeCtor(syncDescription);
					IPlanningAttribute<?> attribute = Types.newInstance(synCtor, new Object[] {syncDescription, fPlanningClient2, context});
					JSArrays.push(attributeQueues.attributes.value, attribute);
				} 
			}
			Class<? extends IPlanningAttribute<?>> webAttr = AttributeMapping.INSTANCE.getWebAttributeCtor(description);
			if (webAttr != null) {
				IPlanningAttribute<?> attribute = Types.newInstance(webAttr, new Object[] {description, fPlanningClient2, context});
				JSArrays.push(attributeQueues.attributes.value, attribute);
			} else {
				Class<? extends IPlanningAttribute<?>> sharedAttr = AttributeMapping.INSTANCE.getSharedAttributeCtor(description);
				if (sharedAttr != null && description.getAttributeType() != null) {
					IPlanningAttribute<?> attribute = Types.newInstance(sharedAttr, new Object[] {description, fPlanningClient2, context});
					JSArrays.push(attributeQueues.attributes.value, attribute);
				} else if (implementationName != null &&  implementationName != "com.ibm.team.apt.client.BuiltInAttribute") { //$NON-NLS-1$
					JSArrays.push(attributeQueues.lazyAttributes,  description);
				}
			}
					
		}
		
		return attributeQueues;
	}
	
	/**
	 * Defaults to 500 when the initialization data or the planning initializer map is absent; the
	 * result is passed to the PlanModel constructor.
	 */
	private int getPlanAttributeInitializationLoopTimeProperty() {
		InitializationData initializationData = (InitializationData) dojo.getObject(InitializationData.class.getName());
		int initializationTime = 500;
		if (initializationData!=null) {
			@SuppressWarnings("unchecked")JSMap<Integer> planningInitialization = (JSMap<Integer>) initializationData.get("com.ibm.team.apt.service.planningWebUIInitializer"); //$NON-NLS-1$ 
			if (planningInitialization!=null) {
				initializationTime = planningInitialization.get("planAttributeInitializationLoopTime"); //$NON-NLS-1$ 
			}
		}	
		return initializationTime;
	}


	/**
	 * Each lazy description is instantiated asynchronously and appended to the shared attributes
	 * array; toLoad counts outstanding instances and createPlanModel runs once, when it reaches
	 * zero. E.g. with three lazy descriptions the third callback takes toLoad from 1 to 0 and
	 * builds the model. With none, the model is built right away. Lazy attributes land after the
	 * immediate ones, in callback order.
	 */
	private void buildPlanModel(final PlanModelData planModelData, final IFuture<IPlanModel, Object> future, final Flag... flags) {
	
		//from serialized attributes
		AttributeQueues attributeQueues = buildAttributeQueues(planModelData);

		final IPlanningAttribute[] attributes = attributeQueues.attributes.value;
		final IPlanningAttributeDescription[] lazyAttributes = attributeQueues.lazyAttributes;
		final ScopeVariable<Integer> toLoad = new ScopeVariable<Integer>(lazyAttributes.length);
		if (toLoad.value > 0) {
			for (int i = 0; i < lazyAttributes.length; i++) {
				IPlanningAttributeDescription lazyAttribute = lazyAttributes[i];
				Types.newInstance(lazyAttribute.getImplementationName(), new Types.INewInstanceCallback<IPlanningAttribute<?>>() {
					@Override
					public void onInstance(IPlanningAttribute<?> instance) {
						JSArrays.push(attributes, instance);
						toLoad.value--;
						if (toLoad.value == 0) {
							createPlanModel(planModelData, attributes, future, flags);
						}
					}
				}, new Object[] {lazyAttribute, fPlanningClient2, planModelData.context } );
			}
		} else {
			createPlanModel(planModelData, attributes, future, flags);
		}
	}
	
	
	/**
	 * Registers a creation listener that adds extra attributes to load for each new element, then
	 * initializes the model with PROJECT_AREA and DIRTY. Only after that initialization completes
	 * are elements created from the work items; the future gets the model once they exist, or at
	 * once when there are none. Progress is split between two child monitors.
	 */
	private void createPlanModel(final PlanModelData planModelData, IPlanningAttribute[] attributes, final IFuture<IPlanModel, Object> future, final Flag... flags) {
		final PlanModel planModel = new PlanModel(planModelData.planRecord, attributes, getPlanAttributeInitializationLoopTimeProperty(), fPlanningClient2.getExecutionEnvironment());
		planModel.setTotalPlanItemNumber(fTotalPlanItemNumber);
		planModel.setDelayedItemHandles(fDelayedItemHandles);
		planModel.setDescopedItemHandles(fDescopedItemHandles);
		planModel.addCreationListener(new IPlanElementCreationListener() {
			@Override
			public IPlanningAttributeIdentifier[] beforePlanElementCreation(ItemType itemType) {
				return fetchAdditionalAttributesToLoad(planModelData.planType);
			}
		});
		IFuture.IResultCallback<Void> initPlanModelCallback = new IFuture.IResultCallback<Void>() {					
			@Override
			public void call(Void result) { 
				IFuture.IResultCallback<IPlanElement[]> createElementCallback = new IFuture.IResultCallback<IPlanElement[]>() {
					@Override
					public void call(IPlanElement[] result) {
						future.callback(planModel);
					}
				};
				if (planModelData.workItems != null) {
					planModel.createPlanElements(planModelData.workItems, new IPlanningAttributeIdentifier[0],  Future.newInstance(createElementCallback, future.getErrCallback(), future.getProgressMonitor().child(1, 0)));
				} else {
					future.callback(planModel);
				}
			}
		};
		IPlanningAttributeIdentifier[] planModelProfile = new IPlanningAttributeIdentifier[] {IPlanItem.PROJECT_AREA, IPlanItem.DIRTY};
		IPlanElement[] planElements = new IPlanElement[] {planModel};
		planModel.initialize(planModelProfile, planElements, Future.newInstance(initPlanModelCallback, future.getErrCallback(), future.getProgressMonitor().child(1, 1)), flags);
		// Parents are included unless on-demand mode is active, where
		// planModelData.parentsIncluded decides.
		planModel.define(IPlanModel.PARENTS_INCLUSION_ATTRIBUTE, !PlanningUtil1.onDemand || planModelData.parentsIncluded);
	}

	/**
	 * Returns DIRTY, STATUS_REPORT and PROJECT_AREA, plus an identifier for the plan type's custom
	 * iteration attribute when it has one.
	 */
	private IPlanningAttributeIdentifier[] fetchAdditionalAttributesToLoad(IPlanType planType) {
		JSArray<IPlanningAttributeIdentifier> attributeIdsArr = new JSArray<IPlanningAttributeIdentifier>();
		attributeIdsArr.push(IPlanItem.DIRTY, new IPlanningAttributeIdentifier[] {IPlanItem.STATUS_REPORT, IPlanItem.PROJECT_AREA});
		if (planType.getCustomIterationAttribute() != null) {
			attributeIdsArr.push(new PlanningAttributeIdentifierImpl(planType.getCustomIterationAttribute()));
		}
		return attributeIdsArr.toArray();
	}
	
	/**
	 * In on-demand mode builds two requests, plan configuration then plan items, both given 33 on
	 * refresh and 2 otherwise; else a single GetPlanModel2Request.
	 */
	private PlanModelDataWorker.IPlanModelDataRequest[] getPlanModelDataRequests(final IUIItemHandle<IPlanRecord> planHandle, final String planViewId, boolean isRefresh) {
		PlanModelDataWorker.IPlanModelDataRequest[] requests = JSArrays.create();
		if(PlanningUtil1.onDemand) {
			PlanModelDataWorker.IPlanModelDataRequest getPlanRequest = new PlanModelDataRequests.GetPlanConfigurationRequest(planHandle, isRefresh ? 33 : 2);
			PlanModelDataWorker.IPlanModelDataRequest getPlanItemsRequest = new PlanModelDataRequests.GetPlanItemsRequest(this, planHandle,  planViewId, isRefresh ? 33 : 2);
			JSArrays.push(requests,  getPlanRequest, new PlanModelDataWorker.IPlanModelDataRequest[] {getPlanItemsRequest} );
		} else {
			PlanModelDataWorker.IPlanModelDataRequest getPlanModel2Request = new PlanModelDataRequests.GetPlanModel2Request(planHandle);
			JSArrays.push(requests,  getPlanModel2Request);
		}
		return requests;
	}
}
