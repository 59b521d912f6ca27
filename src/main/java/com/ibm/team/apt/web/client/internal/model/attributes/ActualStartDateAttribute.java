/*
 * Computes the actual start date of each stored plan item from work item state transitions fetched
 * from the server. initialize drops new elements and elements that are not plan items, and
 * completes at once if none remain. Otherwise computeValue asks the client for transition handles
 * in the plan's project area and resolves them to items through the item store. It then indexes
 * the items by work item id and defines a value on every remaining item. The lookup reads each
 * item's ID attribute, which is why ID is listed as a dependent attribute, and failures in either
 * stage reach the caller's errback.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IStateTransition;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.model.attributes.DateAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.util.PlanElementUtils;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class ActualStartDateAttribute extends DateAttribute implements IPlanningAttributeDependent {

    /**
     * Typed as PlanningClient2 for its item store and state transition query. The constructor
     * casts the given IPlanningClient, so any other implementation fails there with a
     * ClassCastException.
     */
    private final PlanningClient2 fPlanningClient;
    
    public ActualStartDateAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planningContext) {
        super(description, planningClient, planningContext);
        fPlanningClient = (PlanningClient2) planningClient;
    }
    
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.ID };
    }
    
    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        IPlanElement[] planItems = PlanElementUtils.filterOutNewAndNonPlanItems(planElements);
        
        // With nothing left to compute, the caller is completed without any server request.
        if (planItems.length == 0) {
            future.callback(null);
            return;
        }
        
        computeValue(planModel, planItems, future);
    }
    
    /**
     * Runs in two asynchronous stages: first the transition handles, then the items they resolve
     * to. The caller's future completes only after the second stage has defined a value on every
     * item.
     */
    private void computeValue(final IPlanModel planModel, final IPlanElement[] planItems, final IFuture<Void, Object> future) {
        final IPlanningAttributeIdentifier attribute = this;
        
        IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> handleFuture = new Future<IUIItemHandle<IUIItem>[], TeamRepositoryException>();
        handleFuture.setErrCallback(new IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException object) {
                future.errback(object);
            }
        });
        handleFuture.setCallback(new IResultCallback<IUIItemHandle<IUIItem>[]>() {
            public void call(IUIItemHandle<IUIItem>[] object) {
                PlanningItemStore itemStore = fPlanningClient.getItemStore();
                Future<IUIItem[], Object> itemFuture = new Future<IUIItem[], Object>();
                // Resolution failures go straight to the caller's errback.
                itemFuture.setErrCallback(future.getErrCallback());
                itemFuture.setCallback(new IResultCallback<IUIItem[]>() {
                    public void call(IUIItem[] result) {
                        // The numeric work item id is turned into a string key so it matches the
                        // string ID attribute read below; for example, work item 42 is stored
                        // under "42". When two transitions share an id, the later one in the
                        // result replaces the earlier.
                        JSMap<IStateTransition> stateTransitionMap = new JSMap<IStateTransition>();
                        for (IUIItem item : result) {
                            IStateTransition stateTransitionItem = (IStateTransition) item;
                            int workItemId = stateTransitionItem.getWorkItemId();
                            String key = JSNumbers.toString(workItemId);
                            stateTransitionMap.put(key, stateTransitionItem);
                        }
                        
                        for (IPlanElement planItem : planItems) {
                            String workItemId = (String) planItem.getAttributeValue(IPlanItem.ID);
                            // An item with no matching transition is still defined, with null, so
                            // no earlier value is left in place.
                            IInstant actualStartDate = null;
                            IStateTransition stateTransitionItem = stateTransitionMap.get(workItemId);
                            if (stateTransitionItem != null) {
                                long transitionDateTime = stateTransitionItem.getTransitionDate();
                                // The transition's date-time value becomes the Instant stored as
                                // the start date.
                                actualStartDate = Instant.time(transitionDateTime);
                            }
                            planItem.define(attribute, actualStartDate);
                        }
                        future.callback(null);
                    }
                });
                itemStore.withItems(object, itemFuture);
            }
        });
        
        IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
        
        // The request starts only after both callbacks are attached to handleFuture, and it covers
        // the same filtered items the callback later assigns to.
        fPlanningClient.getStateTransition(projectArea, PlanElementUtils.mapToWorkItemHandles(planItems), 4, handleFuture);
    }
    
}
