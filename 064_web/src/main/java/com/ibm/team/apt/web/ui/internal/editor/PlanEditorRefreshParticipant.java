/*
 * Refreshes a plan editor after its plan record has changed, in a fixed order. doRefresh first
 * reloads the editor's tabs when the editor is on demand. It then reloads from the item store
 * every work item the plan model marks as not included. Only after that load succeeds does it
 * apply the new plan record to the plan model and complete the caller's future, while errors from
 * the item load go to the caller's error callback.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;

public class PlanEditorRefreshParticipant extends DojoObject
        implements RefreshManager.IRefreshParticipant {
	
	private final IPlanEditor fEditor;
	
	private final PlanningClient2 fClient;
	
	public PlanEditorRefreshParticipant(IPlanEditor editor, PlanningClient2 client) {
		fEditor = editor;
		fClient = client;
	}

    public void doRefresh(final IPlanRecord newPlanRecord,
            final IFuture<Void, Object> future) {
        
        // refresh tabs (may launch new query)
        if (fEditor.isOnDemand()) {
            fEditor.reloadTabs();
        }
        
        // Runs only once the non-included items have been refreshed, so the plan model is reloaded
        // after the store holds their new data.
        IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {
            public void call(Void result) {
                // apply changes from changed plan to plan model
                fEditor.reloadPlanModel(newPlanRecord);
                // The caller's future completes with null, and only after reloadPlanModel has run.
                future.callback(null);
            }
        };
        // An intermediate future joins the two stages: its success runs the callback above, and
        // its failure goes straight to the caller's error callback, so reloadPlanModel is skipped
        // on error.
        IFuture<Void, Object> onRefreshOutplaced = new Future<Void, Object>();
        onRefreshOutplaced.setCallback(callback);
        onRefreshOutplaced.setErrCallback(future.getErrCallback());
        refreshNonIncludedItems(fEditor.getPlanModel(), fClient.getItemStore(), onRefreshOutplaced);
    }
    
	/**
	 * Collects handles for each plan element whose inclusion attribute is defined and reports not
	 * included, skipping elements with no plan item adapter or no work item.
	 */
	private void refreshNonIncludedItems(IPlanModel planModel, PlanningItemStore itemStore, final IFuture<Void, Object> onRefreshOutplaced) {
        JSArray<IUIItemHandle<IWorkItem>> items = new JSArray<IUIItemHandle<IWorkItem>>();
        for (IPlanElement iPlanElement : planModel.getAllPlanElements()) {
            if (iPlanElement.isDefined(IPlanItem.INCLUSION)) {
                IPlanItem planItem = iPlanElement.getAdapter(IPlanItem.class);
                IPlanInclusion inclusion = iPlanElement.getAttributeValue(IPlanItem.INCLUSION);
                if (!inclusion.isIncluded() && planItem != null) {
                    IWorkItem workItem = planItem.getWorkItem();
                    if (workItem != null) {
                        items.push(UIItemHandle.itemHandleFor(workItem));
                    }
                }
            }
        }
        // The loaded work items are discarded; only the completion of the load matters here.
        IFuture<IWorkItem[], Object> onItems = new Future<IWorkItem[], Object>();
        onItems.setCallback(new IFuture.IResultCallback<IWorkItem[]>() {
            public void call(IWorkItem[] result) {
                onRefreshOutplaced.callback(null);
            }
            
        });
        // Store errors are passed through unchanged to the error callback of the intermediate
        // future.
        onItems.setErrCallback(onRefreshOutplaced.getErrCallback());
        // The load is requested even when no element qualifies and the array is empty;
        // Flag.Refresh selects the store's refresh behaviour.
        itemStore.withItems((IUIItemHandle<IWorkItem>[])items.toArray(), onItems, Flag.Refresh); 
    }
}
