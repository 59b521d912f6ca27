/*
 * Receives the plan elements created for the work items and then loads the plan's plan type,
 * because the iteration attribute to set depends on it. It packs the elements, plan model,
 * resolved plan and success callback into a PlanTypeLoadedCallback. That callback is registered on
 * a Future whose error path goes to the shared errorCallback.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

class PlanElementsCreatedCallback implements IFuture.IResultCallback<IPlanElement[]> {
	final PlanModelInitCallback outer;
	private final IFuture.IResultCallback errorCallback;
	private final IResolvedPlan resolvedPlan;
	private final IPlanModel planModel;
	private final IFuture.IResultCallback successCallback;
	private final boolean resetRanking;

	PlanElementsCreatedCallback(PlanModelInitCallback outer, IFuture.IResultCallback errorCallback2, IResolvedPlan resolvedPlan2, IPlanModel planModel2, IFuture.IResultCallback successCallback2, boolean resetRanking2) {
		this.outer = outer;
		this.errorCallback = errorCallback2;
		this.resolvedPlan = resolvedPlan2;
		this.planModel = planModel2;
		this.successCallback = successCallback2;
		this.resetRanking = resetRanking2;
	}

	/**
	 * Both callbacks are attached to the Future before withItem issues the request. The plan type
	 * handle comes from the resolved plan's plan record, and an empty Flag array passes no
	 * options.
	 */
	public void call(IPlanElement[] result) {
			Future<IPlanType, Object> onPlanType = new Future<IPlanType, Object>();
			onPlanType.setErrCallback(errorCallback);
			onPlanType.setCallback(new PlanTypeLoadedCallback(this, planModel, resolvedPlan, successCallback, result,resetRanking));
			IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
			IUIItemHandle<IPlanType> planTypeHandle = resolvedPlan.getPlanRecord().getPlanType();
			store.withItem(planTypeHandle, onPlanType, new Flag[0]);
	}
}
