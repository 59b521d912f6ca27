/*
 * Applies the plan's settings to newly created plan elements within one compound change. Each
 * element gets the plan's iteration under the iteration attribute for the plan type. It gets the
 * plan's root category when WorkItemUtil reports that the category must change, and its ranking is
 * cleared when resetRanking is set. PlanTypeLoadedCallback builds it with every value already
 * resolved and hands it to IPlanModel.compoundChange.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.ICategory;

/**
 * A runnable that applies modifications to plan elements to set the iteration attribute and
 * update the category attribute if necessary.
 */
class ApplyChangesRunnable implements IPlanModificationRunnable<Void, RuntimeException> {
	final PlanTypeLoadedCallback outer;
	private final IPlanElement[] planElements;
	private final IPlanningAttributeIdentifier iterationAttributeId;
	private final IIteration iteration;
	private final IResolvedPlan resolvedPlan;
	private final ICategory category;
	private final boolean resetRanking;

	ApplyChangesRunnable(PlanTypeLoadedCallback outer, IPlanElement[] planElements2, IPlanningAttributeIdentifier iterationAttributeId2, IIteration iteration2, IResolvedPlan resolvedPlan2, ICategory category2, boolean resetRanking2) {
		this.outer = outer;
		this.planElements = planElements2;
		this.iterationAttributeId = iterationAttributeId2;
		this.iteration = iteration2;
		this.resolvedPlan = resolvedPlan2;
		this.category = category2;
		this.resetRanking = resetRanking2;
	}

	/**
	 * Edits each element directly and does not use the delta builder. The category check runs
	 * after the iteration has been set on that element, and an empty array changes nothing.
	 * Returns null because the result type is Void.
	 */
	public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
			for (IPlanElement planElement : planElements) {
				planElement.setAttributeValue(iterationAttributeId, iteration);
				if (WorkItemUtil.hasToUpdateCategory(planElement, resolvedPlan)) {
					planElement.setAttributeValue(IPlanItem.CATEGORY, category);
				}
				
				if(resetRanking)
				{
					WorkItemUtil.clearRanking(planElement);
				}
			}
		return null;
	}
}
