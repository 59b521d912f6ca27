/*
 * Gathers plan model data in three asynchronous stages. Each IPlanModelDataRequest runs with its
 * own future, which appends that request's handles to a shared array. A counting future sized to
 * the number of requests then hands the whole array to the planning item store for resolution into
 * full items. Those items are sorted by type into a PlanModelData, with a plan context built from
 * the plan type and its scheduler configuration. If a parents collection is among them, its work
 * items are resolved and appended before the caller's future receives the data.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemCollection;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanContext;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanModelManager.PlanModelData;
import com.ibm.team.apt.web.client.internal.model.attributes.LinksBatchLoadingSupport;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.AttributeBatchLoadingSupport;

public class PlanModelDataWorker extends DojoObject
{
    
    private final IPlanModelDataRequest[] fRequests;
    /**
     * Shared accumulator filled by every request's collectHandles callback and later resolved as
     * one batch; it is created once and never cleared, so a second execute would also resolve the
     * handles gathered by the first.
     */
    private final IUIItemHandle<IUIItem>[] fHandles;
    private final PlanningClient2 fPlanningClient2;
    /**
     * Taken from the client at construction and used for both the main handle resolution and the
     * parents lookup.
     */
    private final IPlanningItemStore fPlanningItemStore;
    

    public PlanModelDataWorker(IPlanModelDataRequest[] requests, PlanningClient2 planningClient)
    {
        fRequests = requests;
        fHandles = (IUIItemHandle<IUIItem>[]) JSArrays.create();
        fPlanningClient2 = planningClient;
        fPlanningItemStore = fPlanningClient2.getItemStore();
    }

    /**
     * The caller's future receives the finished PlanModelData; a failing request reports through
     * its err callback.
     */
    public void execute(final IFuture<PlanModelData, Object> future)
    {
        /*
         * Once every request has delivered its handles, resolve them and build the plan data
         */
        IResultCallback<Void> callback = new IResultCallback<Void>()
        {
            public void call(Void result)
            {
                // resolve full items
                IResultCallback<IUIItem[]> loadPlanData = loadPlanData(future);
                IResultCallback<IUIItemHandle<IUIItem>[]> f = resolveHandles(loadPlanData);
                f.call(fHandles);
            }
        };
        // The delegate reuses the caller's err callback and progress monitor, so request errors
        // and progress go straight to the caller, while success continues into handle resolution.
        Future<Void, Object> delegate = (Future<Void, Object>) Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor());
        // The task size is the request count plus one, so three requests give four units.
        delegate.getProgressMonitor().beginTask("Loading plan data", fRequests.length + 1);
        // Built with the request count and wrapping the delegate; each request's collect callback
        // signals it once.
        CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(fRequests.length, delegate);

        for (IPlanModelDataRequest request : fRequests)
        {
            // Every request gets a fresh collecting future, but all of them feed the same counting
            // future and the same fHandles array.
            request.run(fPlanningClient2, collectHandles(countingFuture));
        }
    }

    /**
     * Builds a per-request future: on success it appends the handles in order to fHandles and
     * signals the given future with null; on failure it forwards the error object unchanged.
     */
    private IFuture<IUIItemHandle<IUIItem>[], Object> collectHandles(final Future<Void, Object> future)
    {
        final IFuture<IUIItemHandle<IUIItem>[], Object> f;
        f = new Future<IUIItemHandle<IUIItem>[], Object>();
        f.setCallback(new IResultCallback<IUIItemHandle<IUIItem>[]>()
        {
            public void call(IUIItemHandle<IUIItem>[] handles)
            {
                // An empty handle array adds nothing but still signals completion below.
                for (IUIItemHandle<IUIItem> handle : handles)
                {
                    JSArrays.push(fHandles, handle);
                }
                future.callback(null);
            }
        });
        f.setErrCallback(new IResultCallback<Object>()
        {
            public void call(Object result)
            {
                future.errback(result);
            }

        });
        return f;

    }
    
    /**
     * Returns a callback that asks the item store to turn handles into full items and pass them to
     * loadPlanData.
     */
    private IResultCallback<IUIItemHandle<IUIItem>[]> resolveHandles(final IResultCallback<IUIItem[]> loadPlanData)
    {
        return new IResultCallback<IUIItemHandle<IUIItem>[]>()
        {
            public void call(IUIItemHandle<IUIItem>[] handles)
            {
                // This error callback has an empty body, so a store failure at this stage is not
                // forwarded to the caller's future.
                IResultCallback<Object> errorCallback = new IResultCallback<Object>()
                {
                    public void call(Object result)
                    {
                    }
                
                };
                
                fPlanningItemStore.withItems(handles, Future.newInstance(loadPlanData, errorCallback, null), new Flag[0]);
            }
        };
    }
    
    /**
     * Returns the callback that turns resolved items into PlanModelData and completes
     * postLoadPlanData, either at once or after parent items load.
     */
    private IResultCallback<IUIItem[]> loadPlanData(final IFuture<PlanModelData, Object> postLoadPlanData)
    {
        return new IResultCallback<IUIItem[]>()
        {

            public void call(IUIItem[] items)
            {
                final PlanModelData data;
                IPlanRecord planRecord = null;
                IPlanType planType = null;
                IConfigurationElement schedulerConfig = null;
                final ScopeVariable<IWorkItem[]> workItems = new ScopeVariable<IWorkItem[]>(new IWorkItem[0]);
                final IPlanningAttributeDescription[] attributeDescriptors = new IPlanningAttributeDescription[0];
                final JSMap<IConfigurationElement> configs = new JSMap<IConfigurationElement>();
                IUIItemCollection<IWorkItem> parentsCollection = null;

                // Items are classified by the first matching instanceof test in this order; for
                // plan record and plan type a later item replaces an earlier one, and items
                // matching no branch are dropped.
                for (IUIItem item : items)
                {
                    if (item instanceof IWorkItem)
                    {
                        JSArrays.push(workItems.value, item);
                    }
                    else if (item instanceof IPlanRecord)
                    {
                        planRecord = (IPlanRecord) item;
                    }
                    else if (item instanceof IPlanningAttributeDescription)
                    {
                        JSArrays.push(attributeDescriptors, item);
                    }
                    else if (item instanceof IPlanType)
                    {
                        planType = (IPlanType) item;
                    }
                    else if (item instanceof IConfigurationElement)
                    {
                        IConfigurationElement configElement = (IConfigurationElement) item;
                        // Keyed by item id so the scheduler reference on the plan type can be
                        // looked up below.
                        configs.put(configElement.getItemId(), configElement);
                    }
                    else if (item instanceof IUIItemCollection<?> && isParentsCollection((IUIItemCollection<IUIItem>)item))
                    {                       
                        parentsCollection = (IUIItemCollection<IWorkItem>) item; 
                    }
                }
                // Requires a plan type among the items; without one planType is null and this call
                // throws.
                schedulerConfig = configs.get(planType.getScheduler().getItemId());
                IPlanContext context = createPlanContext(planType, schedulerConfig);
                
                data = new PlanModelData();
                data.planRecord = planRecord;
                data.planType = planType;
                data.workItems = workItems.value;
                data.attributeDescriptors = attributeDescriptors;
                data.context = context;
                
                // are parent items included?
                data.parentsIncluded = (parentsCollection != null);
                // For example, with five work items and a parents collection, data.workItems holds
                // five entries here and more after loadParentsData appends the parents.
                if (data.parentsIncluded) {
                    loadParentsData(parentsCollection, data, postLoadPlanData);
                } else {
                    postLoadPlanData.callback(data);
                }
            }
        };
    }

    private boolean isParentsCollection(IUIItemCollection<IUIItem> collection) {
        // Builds a combined identifier from the collection's item id and compares the part
        // returned by newFrom(1) with the id of IPlanItem.PARENT.
        return IPlanItem.PARENT.getId().equals(new CombinedIdentifier(collection.getItemId()).newFrom(1));
    }
    
    /**
     * Resolves the collection's work items, appends them after the plan's own work items, and only
     * then completes postLoadPlanData; this future gets no err callback.
     */
    private void loadParentsData(IUIItemCollection<IWorkItem> parentsCollection, final PlanModelData data, final IFuture<PlanModelData, Object> postLoadPlanData) {
        Future<IWorkItem[],Object> future = new Future<IWorkItem[],Object>();
        future.setCallback(new IResultCallback<IWorkItem[]>(){

            public void call(IWorkItem[] result)
            {
                JSArrays.pushArray(data.workItems,result);
                postLoadPlanData.callback(data);
            }});
        
        fPlanningItemStore.withItems(parentsCollection.getItems(),future, new Flag[0]);
    }
    
    private IPlanContext createPlanContext(IPlanType planType, IConfigurationElement schedulerConfig)
    {
        PlanContext context = new PlanContext();
        // These four keys are the values the plan context exposes: the plan type, the scheduler
        // configuration and two batch loading helpers bound to the same planning client.
        context.setValue("plantype", planType);
        context.setValue("configuration.scheduler", schedulerConfig);
        context.setValue("workitems.batch.loading", new AttributeBatchLoadingSupport(fPlanningClient2));
        context.setValue("links.batch.loading", new LinksBatchLoadingSupport(fPlanningClient2));
        return context;
    }



    /**
     * An implementation fetches handles with the given client and completes the future with them
     * or with an error; the counting future in execute waits for one signal from each request.
     */
    public static interface IPlanModelDataRequest
    {

        void run(PlanningClient2 planningClient, IFuture<IUIItemHandle<IUIItem>[], Object> future);

    }
}
