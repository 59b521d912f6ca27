/*
 * Fetches the root category for the plan's record and stores it on the plan model and on every
 * given plan element under this attribute, then completes the caller's future. The method only
 * starts the request; the result or an error arrives later through callbacks bound to the caller's
 * future.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

public class RootCategoryAttribute extends AbstractWebClientAttribute<ICategory> {

	public RootCategoryAttribute(
			IPlanningAttributeDescription planningAttributeDescription,
			PlanningClient2 planningClient, IPlanContext planContext) {
		super(planningAttributeDescription, planningClient, planContext);
	}

	@Override
	public void initialize(final IPlanModel planModel,
			final IPlanElement[] planElements, final IFuture<Void, Object> future,
			Flag... flags) {

		// Captures this attribute for the anonymous callbacks, where this would refer to the
		// callback itself.
		final IPlanningAttribute<ICategory> self = this;
		final IResolvedPlan plan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);

		IFuture.IResultCallback<ICategory> callback =
				new IFuture.IResultCallback<ICategory>() {

					@Override
					public void call(ICategory rootCategory) {
						planModel.define(self, rootCategory);
						// Every element gets the same category value; with an empty array the
						// value is defined on the model alone.
						for (IPlanElement planElement : planElements) {
							planElement.define(self, rootCategory);
						}
						future.callback(null);
					}
				};
		// Passes any fetch error through unchanged to the caller's future.
		IFuture.IResultCallback<Object> errCallback =
				new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object result) {
						future.errback(result);
					}
				};

		// Progress is reported on a child of the caller's monitor.
		IFuture<ICategory, Object> rootFuture = Future.newInstance(
				callback, errCallback, future.getProgressMonitor().child(1, 0));

	    fPlanningClient.fetchRootCategory(UIItemHandle.itemHandleFor(plan.getPlanRecord()), rootFuture);
	}
}
