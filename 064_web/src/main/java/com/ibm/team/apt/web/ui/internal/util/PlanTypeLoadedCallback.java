/*
 * Final step of the chain. With the plan type loaded, it resolves the plan's root category, its
 * iteration and the iteration attribute for that plan type. It applies them to all created
 * elements in one compound change through ApplyChangesRunnable. It then reports the elements to
 * the success callback.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.ICategory;

class PlanTypeLoadedCallback implements IFuture.IResultCallback<IPlanType> {
	final PlanElementsCreatedCallback outer;
	private final IPlanModel planModel;
	private final IResolvedPlan resolvedPlan;
	private final IFuture.IResultCallback successCallback;
	private final IPlanElement[] planElements;
	private final boolean resetRanking;

	PlanTypeLoadedCallback(PlanElementsCreatedCallback outer, IPlanModel planModel2, IResolvedPlan resolvedPlan2, IFuture.IResultCallback successCallback2, IPlanElement[] planElements2, boolean resetRanking2) {
		this.outer = outer;
		this.planModel = planModel2;
		this.resolvedPlan = resolvedPlan2;
		this.successCallback = successCallback2;
		this.planElements = planElements2;
		this.resetRanking = resetRanking2;
	}

	public void call(IPlanType result) {
			ICategory category = WorkItemUtil.getRootCategory(planModel, resolvedPlan);
			IIteration iteration = resolvedPlan.getIteration();
			IPlanningAttributeIdentifier iterationAttributeId = WorkItemUtil.getIterationAttributeId(result);
			
			// All per-element edits go into a single model change. successCallback runs after
			// compoundChange returns and receives the same elements that were just edited.
			planModel.compoundChange(new ApplyChangesRunnable(this, planElements, iterationAttributeId, iteration, resolvedPlan, category, resetRanking));
			successCallback.call(planElements);
	}
}
