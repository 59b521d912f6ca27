/*
 * Loads the parent work items of the saved work items in a plan model and adds them to the model
 * as plan elements. fetchParents collects the handles and asks the planning client for their
 * parents. The result handler blacklists any descoped items the response lists, resolves the
 * returned collection handle, resolves the collection's items, and creates plan elements from
 * them. Each step is a Future whose success callback starts the next. The caller's future is
 * completed with null at the end, or at once when there are no saved work items.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemCollection;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;

public class ParentItemResolver extends DojoObject {

    private final IPlanModel fPlanModel;
    private final PlanningClient2 fPlanningClient;

    public ParentItemResolver(IPlanModel planModel, PlanningClient2 planningClient) {
        fPlanModel = planModel;
        fPlanningClient = planningClient;
    }

    /**
     * The caller's future must carry a progress monitor; a one-unit task begins before the request
     * and is marked done after the plan elements are created. With no eligible items, the future
     * completes immediately and no task is started.
     */
    public void fetchParents(final IFuture<Void, Object> onParentsFetched) {
        IUIItemHandle<IWorkItem>[] planItemHandles = getPlanItemsFromPlanModel();
        if (planItemHandles.length > 0) {
            String planId = getPlanId();

            IFuture<ResultDTO, Object> onFetchParentItemsHandleResultDTO = onFetchParentItemsHandleResultDTO(onParentsFetched);
            onParentsFetched.getProgressMonitor().beginTask(Messages.PlannedItemsTab_LOADING_PARENTS, 1);
            fPlanningClient.fetchParentItems(planId, planItemHandles, 2, onFetchParentItemsHandleResultDTO);

        } else {
            onParentsFetched.callback(null);
        }
    }

    private String getPlanId() {
        return fPlanModel.getAdapter(IResolvedPlan.class).getPlanRecord().getItemId();
    }

    /**
     * Skips elements that do not adapt to IPlanItem, that have no work item, or whose work item is
     * unsaved; isNew already counts a missing work item as new.
     */
    private IUIItemHandle<IWorkItem>[] getPlanItemsFromPlanModel() {
        IUIItemHandle<IWorkItem>[] planItemHandles = JSArrays.create();

        for (IPlanElement planElement : fPlanModel.getAllPlanElements()) {
            IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
            if (planItem != null && !isNew(planItem)) {
                IWorkItem workItem = planItem.getWorkItem();
                if (workItem != null) {
                    JSArrays.push(planItemHandles, UIItemHandle.<IWorkItem> itemHandleFor(workItem));
                }
            }
        }
        return planItemHandles;
    }

    /**
     * Counts an item as new when it has no work item, so such items are never sent for parent
     * lookup.
     */
    private boolean isNew(IPlanItem planItem) {
        IWorkItem workItem = planItem.getWorkItem();
        if (workItem != null && !workItem.isNew()) {
            return false;
        }
        return true;
    }

    /**
     * The chain is built back to front, so each future already has its successor when its callback
     * runs.
     */
    private IFuture<ResultDTO, Object> onFetchParentItemsHandleResultDTO(final IFuture<Void, Object> onParentsFetched) {
        IFuture<ResultDTO, Object> resultFuture = new Future<ResultDTO, Object>();

        resultFuture.setCallback(new IFuture.IResultCallback<ResultDTO>() {
            @Override
            public void call(ResultDTO result) {
                addToBlacklist(result.descopedItems);

                // Only the first handle in result.items is used, as the handle of the parent
                // collection.
                IUIItemHandle<IUIItemCollection<IWorkItem>> parentsCollectionHandle = UIItemHandle.<IUIItemCollection<IWorkItem>> fromHandle(result.items[0]);

                IFuture<IWorkItem[], Object> onItemsCreatePlanElements = onItemsCreatePlanElements(onParentsFetched);
                IFuture<IUIItemCollection<IWorkItem>, Object> onParentsCollectionResolveItems = onParentsCollectionResolveItems(onItemsCreatePlanElements);

                fPlanningClient.getItemStore().withItem(parentsCollectionHandle, onParentsCollectionResolveItems);

            }
        });

        return resultFuture;

    }

    /**
     * Converts each handle string to its item id before passing the ids to the model's descoped
     * element marker; a null array leaves the blacklist unchanged.
     */
    private void addToBlacklist(String[] handleValues) {
        if (handleValues != null) {
            String[] itemIds = dojo.map(handleValues, new dojo.Mapper<String, String>() {
                @Override
                public String map(String handleValue, int index, String[] array) {
                    IUIItemHandle<IUIItem> handle = UIItemHandle.<IUIItem> fromHandle(handleValue);
                    return handle.getItemId();
                }
            });
            fPlanModel.getDescopedElementMarker().addToBlacklist(itemIds);
        }
    }

    /**
     * Creates plan elements for the resolved parents with an empty attribute list. On success it
     * ends the progress task and completes the caller with null; errors go to the caller's error
     * callback.
     */
    private IFuture<IWorkItem[], Object> onItemsCreatePlanElements(final IFuture<Void, Object> onParentsFetched) {
        IFuture<IWorkItem[], Object> itemsFuture = new Future<IWorkItem[], Object>();
        itemsFuture.setCallback(new IFuture.IResultCallback<IWorkItem[]>() {
            @Override
            public void call(IWorkItem[] parents) {
                Future<IPlanElement[], Object> onCreatePlanElements = new Future<IPlanElement[], Object>();
                onCreatePlanElements.setCallback(new IFuture.IResultCallback<IPlanElement[]>() {
                    @Override
                    public void call(IPlanElement[] result) {
                        onParentsFetched.getProgressMonitor().done();
                        onParentsFetched.callback(null);
                    }
                });
                onCreatePlanElements.setErrCallback(onParentsFetched.getErrCallback());
                fPlanModel.createPlanElements(parents, new IPlanningAttributeIdentifier[0], onCreatePlanElements);
            }
        });
        return itemsFuture;
    }

    /**
     * Resolves every item in the collection through the item store and hands the resulting work
     * items to the next step; both steps share its error callback.
     */
    private IFuture<IUIItemCollection<IWorkItem>, Object> onParentsCollectionResolveItems(final IFuture<IWorkItem[], Object> finished) {
        IFuture<IUIItemCollection<IWorkItem>, Object> parentsCollectionFuture = new Future<IUIItemCollection<IWorkItem>, Object>();
        parentsCollectionFuture.setCallback(new IFuture.IResultCallback<IUIItemCollection<IWorkItem>>() {
            @Override
            public void call(IUIItemCollection<IWorkItem> result) {
                fPlanningClient.getItemStore().withItems(result.getItems(), finished);
            }
        });

        parentsCollectionFuture.setErrCallback(finished.getErrCallback());
        return parentsCollectionFuture;
    }
}
