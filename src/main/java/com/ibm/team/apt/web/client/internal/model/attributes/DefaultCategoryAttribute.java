/*
 * Fetches the default category for the plan's record and defines it on the plan model and on each
 * plan element passed in, then completes the caller's future. Fetch errors go to the caller's
 * errback.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

public class DefaultCategoryAttribute extends AbstractWebClientAttribute<ICategory> {

    public DefaultCategoryAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planningContext) {
        super(description, planningClient, planningContext);
    }

    @Override
    public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        final IPlanningAttribute<ICategory> self = this;
        IResolvedPlan plan = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class));
        
        IResultCallback<ICategory> callback = new IResultCallback<ICategory>() {
            public void call(ICategory defaultCategory) {
                // The model is given the category as well, so the default is available even when
                // no elements are passed.
                planModel.define(self, defaultCategory);
                
                for (IPlanElement planElement : planElements) {
                    planElement.define(self, defaultCategory);
                }
                future.callback(null);
            }
        };
        
        IResultCallback<Object> errCallback = new IResultCallback<Object>() {
            public void call(Object error) {
                future.errback(error);
            }
        };
        
        // Progress is reported through a child of the caller's monitor.
        IFuture<ICategory, Object> future2 = Future.newInstance(callback, errCallback, future.getProgressMonitor().child(1, 0));
        
        // The plan record is turned into an item handle for the request.
        fPlanningClient.fetchDefaultCategory(UIItemHandle.itemHandleFor(plan.getPlanRecord()), future2);
    }
    
}
