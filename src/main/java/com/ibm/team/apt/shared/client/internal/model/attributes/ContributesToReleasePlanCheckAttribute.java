/*
 * Flags plan items that contribute to an item whose earliest end date falls before the end of the
 * plan's iteration. It registers a single PlannedForCheck, handed out by getPlanChecks, and
 * declares the earliest contributes-to end date as its only dependent attribute. applies admits
 * only elements with a plan model, a plan iteration and that date. doVerify compares the two dates
 * and yields a warning Problem or null.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problem;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;

/**
 * Provides information to the effect that the work item contributes to some other work item that is planned for an iteration that ends before the
 * end of the iteration for this plan.
 */
public class ContributesToReleasePlanCheckAttribute extends AbstractPlanCheckAttribute {

	/**
	 * Id of the single check; it is also the id of every Problem that check reports.
	 */
	public static final String PROBLEM_PLANNEDFOR = "com.ibm.team.apt.problem.contributesTo.plannedFor"; //$NON-NLS-1$

	//-------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------

	private final JSArray<? extends PlanCheck> fChecks;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------

	public ContributesToReleasePlanCheckAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);

		// The check gets this attribute as its context, which doVerify uses to format dates in the
		// warning message.
		fChecks = JSArray.create(
				new PlannedForCheck(PROBLEM_PLANNEDFOR, this));
	}

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// The only element attribute doVerify reads; the plan iteration is read from the model
		// instead.
		return new IPlanningAttributeIdentifier[] { IPlanItem.EARLIEST_CONTRIBUTES_TO_END_DATE };
	}

	@Override
	protected PlanCheck[] getPlanChecks() {
		return fChecks.toArray();
	}

	//-------------------------------------------------------------------------
	// Inner classes
	//-------------------------------------------------------------------------


	private static class PlannedForCheck extends PlanCheck {
		public PlannedForCheck(String id, ContributesToReleasePlanCheckAttribute context) {
			super(id, context);
		}

		@Override
		protected boolean applies(IPlanElement element) {
			// All four conditions must hold, since doVerify dereferences the plan iteration and
			// reads the date without further checks.
			if (super.applies(element) && hasPlanModel(element) && hasPlanIteration(element) && has(element, IPlanItem.EARLIEST_CONTRIBUTES_TO_END_DATE))
				return true;
			else
				return false;
		}

		@Override
		Problem doVerify(IPlanElement element) {
			Problem problem = null;
			IIteration iterationPlannedFor = (IIteration) getModel(element).getAttributeValue(IResolvedPlan.PLAN_ITERATION);
			IInstant iterationPlannedForEndDate = iterationPlannedFor.getEndDate();
			IInstant earliestContributesToEndDate = (IInstant) element.getAttributeValue(IPlanItem.EARLIEST_CONTRIBUTES_TO_END_DATE);
			// Example: plan iteration ending on day 30 and earliest contributes-to end on day 20
			// gives a warning; if either date is null no problem is reported.
			if (iterationPlannedForEndDate != null && earliestContributesToEndDate != null && iterationPlannedForEndDate.after(earliestContributesToEndDate)) {
				// The first placeholder is the contributes-to end date and the second the plan
				// iteration's end date.
				String message = NLS.bind("The work item contributes to an item that is planned for an iteration that ends on ${0}, while the iteration for this plan ends on ${1}.",
						getContext().formatInstant(earliestContributesToEndDate), 
						getContext().formatInstant(iterationPlannedForEndDate));
				problem = new Problem(getId(), Severity.WARNING, message, null);
				problem.setIgnoreOutplaceProblems(true);
			}
			return problem;
		}
	}

}
