/*
 * Collects attribute definition handles and their futures during one batch, resolves all of them
 * with a single item-store call, and hands each result back by position. It also owns the value
 * and value-set batch supports, preparing them together with itself and processing them only after
 * every definition callback has run, so requests those callbacks add are sent in the same batch.
 * prepareBatch must run before addRequest, because it creates the arrays that addRequest fills.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

public class WorkItemAttributeDefinitionBatchSupport extends DojoObject implements IBatchLoadingSupport {

    
    /**
     * Parallel to fCallbacks: the handle at index i belongs to the future at index i. Both stay
     * unset until prepareBatch.
     */
    private JSArray<IUIItemHandle<IUIItem>> fHandles;
    private JSArray<IFuture<IUIItem, Object>> fCallbacks;
    private final WorkItemAttributeValueBatchLoadingSupport fValueLoadingSupport;
    private final PlanningClient2 fPlanningClient;

    private WorkItemAttributeValueSetBatchLoadingSupport fValueSetLoadingSupport;
    
    
    
    public WorkItemAttributeDefinitionBatchSupport(PlanningClient2 planningClient) {
        fPlanningClient = planningClient;
        fValueLoadingSupport = new WorkItemAttributeValueBatchLoadingSupport(planningClient);
        fValueSetLoadingSupport = new WorkItemAttributeValueSetBatchLoadingSupport(planningClient);
    }
    
    
    public void addRequest(IUIItemHandle<? extends IUIItem> handle, IFuture<? extends IUIItem, Object> future) {
        fHandles.push((IUIItemHandle<IUIItem>) Types.cast((Object) handle, IUIItemHandle.class), new IUIItemHandle[0]);
        fCallbacks.push((IFuture<IUIItem, Object>) Types.cast((Object) future, IFuture.class), new IFuture[0]);

    }

    
    
    @Override
    public void prepareBatch(String identifier) {
        // New arrays for each batch, so requests from an earlier batch are not resolved or
        // answered again.
        fHandles = JSArray.create();
        fCallbacks = JSArray.create();
        
        fValueLoadingSupport.prepareBatch(identifier);
        fValueSetLoadingSupport.prepareBatch(identifier);
    }

    
    
    
    @Override
    public void processBatch() {
        
        Future<IUIItem[], Object> onItems = new Future<IUIItem[], Object>();
        // onError and onItems are bound by their names as strings, so renaming either method
        // breaks this wiring.
        onItems.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError"));
        onItems.setCallback((IFuture.IResultCallback<IUIItem[]>) Functions.getFunction(this, "onItems"));
        
        fPlanningClient.getItemStore().withItems((IUIItemHandle[]) fHandles.toArray(), onItems);
    }
    
    
    private void onError(Object error) {
        // On failure every queued future gets the same error, and the nested value and value-set
        // batches are not processed.
        for (IFuture<IUIItem, Object> callback : (IFuture[]) fCallbacks.toArray()) {
            callback.errback(error);
        }
    }
    private void onItems(IUIItem[] items) {
        IFuture<IUIItem, Object>[] callbacks = (IFuture[]) fCallbacks.toArray();
        for (int i = 0; i < callbacks.length; i++) {
            // The item store keeps the order of the handles, so items[i] answers the request
            // queued at index i.
            callbacks[i].callback(items[i]);
        }
        // These run after the callbacks above because the callbacks in PlanningWorkItemAttribute2
        // queue value and value-set requests into these supports.
        fValueLoadingSupport.processBatch();
        fValueSetLoadingSupport.processBatch();
    }
    

    
    @Override
    public String getIdentifier() {
        return Types.getName(WorkItemAttributeDefinitionBatchSupport.class);
    }

    
    public WorkItemAttributeValueBatchLoadingSupport getWorkItemAttributeValueLoadingSupport() {
        return fValueLoadingSupport;
    }

    public WorkItemAttributeValueSetBatchLoadingSupport getWorkItemAttributeValueSetLoadingSupport() {
        return fValueSetLoadingSupport;
    }
}
