/*
 * Computes a date attribute for each existing plan item: the earliest contributes-to end date
 * recorded for its work item. It works asynchronously. initialize filters the elements, then
 * computeValue chains two futures. The planning client first looks up contributes-to release
 * handles for the plan's project area and the items' work item handles. The item store then
 * resolves those handles into items, whose dates are matched to plan elements by work item id. The
 * caller's future completes after all filtered items are defined, and failures are passed to its
 * error callback.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IContributesToRelease;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.model.attributes.DateAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.util.PlanElementUtils;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class EarliestContributesToEndDateAttribute extends DateAttribute implements IPlanningAttributeDependent {

    /**
     * The same client as the constructor argument, cast so that getItemStore and
     * getContributesToRelease can be called; the cast in the constructor fails at once if the
     * client is of another type.
     */
    private final PlanningClient2 fPlanningClient;

    public EarliestContributesToEndDateAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
        fPlanningClient = (PlanningClient2) planningClient;
    }

    /**
     * The value is keyed by the plan item ID attribute, which is used to match release items to
     * plan elements.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.ID };
    }

    public void initialize(IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        final IPlanElement[] planItems = PlanElementUtils.filterOutNewAndNonPlanItems(planElements);

        // When filtering leaves nothing, the future completes immediately and no request is made.
        if (planItems.length == 0) {
            future.callback(null);
            return;
        }

        computeValue(planModel, planItems, future);
    }

    private void computeValue(IPlanModel planModel, final IPlanElement[] planItems, final IFuture<Void, Object> future) {
        // Captured so the nested callbacks can define this attribute on each element.
        final IPlanningAttributeIdentifier attribute = this;

        final IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> handleFuture = new Future<IUIItemHandle<IUIItem>[], TeamRepositoryException>();
        handleFuture.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
            @Override
            public void call(TeamRepositoryException object) {
                // A failed handle lookup ends the computation here, and no element is defined.
                future.errback(object);
            }
        });
        handleFuture.setCallback(new IFuture.IResultCallback<IUIItemHandle<IUIItem>[]>() {
            @Override
            public void call(IUIItemHandle<IUIItem>[] object) {
                PlanningItemStore itemStore = fPlanningClient.getItemStore();
                Future<IUIItem[], Object> itemFuture = new Future<IUIItem[], Object>();
                // Errors from resolving the handles go straight to the caller's error callback.
                itemFuture.setErrCallback(future.getErrCallback());
                itemFuture.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
                    @Override
                    public void call(IUIItem[] result) {
                        // Index the release items by their work item id, as string keys
                        JSMap<IContributesToRelease> trackslinkReleaseMap = new JSMap<IContributesToRelease>();
                        for (IUIItem item : result) {
                            IContributesToRelease trackslinkReleaseItem = (IContributesToRelease) item;

                            int workItemId = trackslinkReleaseItem.getWorkItemId();
                            // Keys are strings so they match the ID attribute read below; for
                            // example, work item id 42 is stored under "42".
                            String key = JSNumbers.toString(workItemId);
                            trackslinkReleaseMap.put(key, trackslinkReleaseItem);
                        }

                        for (IPlanElement planItem : planItems) {
                            String workItemId = (String) planItem.getAttributeValue(IPlanItem.ID);
                            // Stays null when no release item matches or its date is falsy, such
                            // as 0, so the element is defined with null.
                            IInstant earliestContributesToEndDate = null;

                            IContributesToRelease trackslinkReleaseItem = trackslinkReleaseMap.get(workItemId);
                            if (trackslinkReleaseItem != null) {
                                if (JSUtil.isTruthy(trackslinkReleaseItem.getEarliestContributesToEndDate())) {
                                    long earliestContributesToEndDateTime = trackslinkReleaseItem.getEarliestContributesToEndDate();
                                    earliestContributesToEndDate = Instant.time(earliestContributesToEndDateTime);
                                }
                            }
                            // Every filtered item is defined, including unmatched ones, so an old
                            // value is not left in place.
                            planItem.define(attribute, earliestContributesToEndDate);
                        }
                        // Completes only after the loop has defined all items.
                        future.callback(null);
                    }
                });
                itemStore.withItems(object, itemFuture);
            }
        });

        // The project area comes from the record of the plan resolved through the model's adapter.
        IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
        // Starts the chain: the handles delivered to handleFuture are then resolved through the
        // item store.
        fPlanningClient.getContributesToRelease(projectArea, PlanElementUtils.mapToWorkItemHandles(planItems), handleFuture);
    }

}
