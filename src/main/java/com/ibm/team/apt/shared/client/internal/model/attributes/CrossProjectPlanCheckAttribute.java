/*
 * Defines a plan-check attribute that runs six checks over the elements of a cross-project plan
 * and reports warnings. Each nested check pairs an applies gate with a doVerify step. The gate
 * combines the base PlanCheck test with tests for the attribute values the check needs. doVerify
 * returns a Problem or null. Every Problem built here has warning severity and is set to ignore
 * outplace problems. The checks are created once per attribute instance, each with its problem id
 * and this attribute as the context used to format dates, and getPlanChecks returns them in a
 * fixed order.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problem;

public class CrossProjectPlanCheckAttribute extends AbstractPlanCheckAttribute {
	/**
	 * Problem type ids; each one is passed to exactly one check below as its id.
	 */
	public static final String PROBLEM_PLANNEDFOR = "com.ibm.team.apt.problem.crossprojectschedule.plannedFor"; //$NON-NLS-1$
	public static final String PROBLEM_SCHEDULE_ROLL_UP = "com.ibm.team.apt.problem.crossprojectschedule.scheduleRollUp"; //$NON-NLS-1$
	public static final String PROBLEM_DUE_DATE_SCHEDULE_ROLL_UP = "com.ibm.team.apt.problem.crossprojectschedule.dueDate.scheduleRollUp"; //$NON-NLS-1$
	public static final String PROBLEM_UNASSIGNED = "com.ibm.team.apt.problem.crossprojectschedule.unassigned"; //$NON-NLS-1$
	public static final String PROBLEM_NOT_PLANNED = "com.ibm.team.apt.problem.crossprojectschedule.notplanned"; //$NON-NLS-1$
	public static final String PROBLEM_NON_WORKITEM_CM = "com.ibm.team.apt.problem.crossprojectschedule.nonworkitemcm"; //$NON-NLS-1$
	
	/**
	 * Narrows the roll-up check: it keeps the requirements for a plan model, a plan iteration and
	 * an accumulated time, and also requires a due date.
	 */
	private static class DueDateScheduleRollUpCheck extends ScheduleRollUpCheck {

		public DueDateScheduleRollUpCheck(String problemType, CrossProjectPlanCheckAttribute context) {
			super(problemType, context);
		}
		
		protected boolean applies(IPlanElement planElem) {
			if (super.applies(planElem) && has(planElem, IPlanItem.DUE_DATE)) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement planElem) {
			Problem problem = null;
			
			IInstant dueDate = (IInstant) planElem.getAttributeValue(IPlanItem.DUE_DATE);
			ITimespan accumulatedTime = (ITimespan) planElem.getAttributeValue(IPlanItem.ACCUMULATED_TIME);
			IInstant accumulatedPlannedEndDate = accumulatedTime.getEnd();
			// Warns only when the rolled-up end falls strictly after the due date. For example, a
			// due date of the 10th and a rolled-up end of the 12th gives a warning, but equal
			// dates do not, because before is false. A null rolled-up end skips the comparison.
			if (accumulatedPlannedEndDate != null && dueDate.before(accumulatedPlannedEndDate)) {
				String message = NLS.bind(
						"The work item's rolled-up schedule ends on ${0}, but the work item is due on ${1}.", //$NON-NLS-1$
						getContext().formatInstant(accumulatedPlannedEndDate), 
						new Object[] { getContext().formatInstant(dueDate) });
				problem = new Problem(getId(), Severity.WARNING, message, null);
				problem.setIgnoreOutplaceProblems(true);
			}
			
			return problem;
		}

	}

	private static class ScheduleRollUpCheck extends PlanCheck {

		public ScheduleRollUpCheck(String problemType, CrossProjectPlanCheckAttribute context) {
			super(problemType, context);
		}
		
		protected boolean applies(IPlanElement planElem) {
			if (super.applies(planElem) && hasPlanModel(planElem) && hasPlanIteration(planElem) && has(planElem, IPlanItem.ACCUMULATED_TIME)) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement planElem) {
			Problem problem = null;
			
			// The comparison uses the plan's iteration, not the element's own target iteration,
			// against the element's rolled-up schedule.
			IIteration iterationPlannedFor = (IIteration) getValue(getModel(planElem), IResolvedPlan.PLAN_ITERATION);
			IInstant iterationPlannedForEndDate = iterationPlannedFor.getEndDate();
			
			ITimespan accumulatedTime = (ITimespan) planElem.getAttributeValue(IPlanItem.ACCUMULATED_TIME);
			IInstant accumulatedPlannedEndDate = accumulatedTime.getEnd();
			// If either end date is null, there is no problem. For example, an iteration ending on
			// the 30th with a rolled-up end on the 2nd of the next month gives a warning.
			if (iterationPlannedForEndDate != null && accumulatedPlannedEndDate != null && iterationPlannedForEndDate.before(accumulatedPlannedEndDate)) {
				String message = NLS.bind(
						"The work item's rolled-up schedule ends on ${0}, while the iteration ends on ${1}.", //$NON-NLS-1$
						getContext().formatInstant(accumulatedPlannedEndDate), 
						new Object[] { getContext().formatInstant(iterationPlannedForEndDate) });
				problem = new Problem(getId(), Severity.WARNING, message, null);
				problem.setIgnoreOutplaceProblems(true);
			}
			return problem;
		}
		
	}
	
	private static class PlannedForCheck extends PlanCheck {

		public PlannedForCheck(String problemType, CrossProjectPlanCheckAttribute context) {
			super(problemType, context);
		}

		protected boolean applies(IPlanElement planElem) {
			// This check requires a target and UnplannedForCheck requires that there is none, so
			// at most one of the two applies to a given element.
			if (super.applies(planElem) && hasPlanModel(planElem) && hasPlanIteration(planElem) && has(planElem, IPlanItem.TARGET)) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement planElem) {
			Problem problem = null;
			
			IIteration plannedFor = (IIteration) planElem.getAttributeValue(IPlanItem.TARGET);			
			IInstant plannedForEndDate = plannedFor.getEndDate();

			IIteration iterationPlannedFor = (IIteration) getModel(planElem).getAttributeValue(IResolvedPlan.PLAN_ITERATION);			
			IInstant iterationPlannedForEndDate = iterationPlannedFor.getEndDate();		
			
			// Warns when the element's target iteration ends after the plan's iteration ends. A
			// null end date on either side skips the comparison.
			if (iterationPlannedForEndDate != null && plannedForEndDate!= null && iterationPlannedForEndDate.before(plannedForEndDate)) {
				String message = NLS.bind(
						"The work item is planned for an iteration that ends on ${0}, while the iteration for this plan ends on ${1}.", //$NON-NLS-1$
						getContext().formatInstant(plannedForEndDate), 
						new Object[] { getContext().formatInstant(iterationPlannedForEndDate) });
				problem = new Problem(PROBLEM_PLANNEDFOR, Severity.WARNING, message, null);
				problem.setIgnoreOutplaceProblems(true);
			}
			return problem;
		}

	}

	private static class UnplannedForCheck extends PlanCheck {

		public UnplannedForCheck(String problemType, CrossProjectPlanCheckAttribute context) {
			super(problemType, context);
		}

		protected boolean applies(IPlanElement planElem) {
			if (super.applies(planElem) && hasPlanModel(planElem) && hasPlanIteration(planElem) && !has(planElem, IPlanItem.TARGET)) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement planElem) {
			Problem problem = null;
			problem = new Problem(getId(), Severity.WARNING,
					"This work item is not planned for an iteration.", null); //$NON-NLS-1$
			problem.setIgnoreOutplaceProblems(true);
			return problem;
		}

	}

	private static class NonWorkItemChangeRequestCheck extends PlanCheck {

		public NonWorkItemChangeRequestCheck(String problemType, CrossProjectPlanCheckAttribute context) {
			super(problemType, context);
		}

		protected boolean applies(IPlanElement planElem) {
			// Only the presence of this attribute matters; its value is never read.
			if (super.applies(planElem) && planElem.isDefined(IPlanItem.OSLC_CM_WITH_PARTIAL_ATTRIBUTES)) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement planElem) {
			Problem problem = null;
					
			problem = new Problem(getId(), Severity.WARNING,
					"This item contains partial or no information on planning attributes.", null); //$NON-NLS-1$
			problem.setIgnoreOutplaceProblems(true);
			return problem;
		}

	}
	
	private static class UnassignedCheck extends PlanCheck {

		public UnassignedCheck(String problemType, CrossProjectPlanCheckAttribute context) {
			super(problemType, context);
		}

		protected boolean applies(IPlanElement planElem) {
			// Both values are read before the base test, so they are fetched even for elements
			// that the base test rejects.
			IPlanInclusion inclusion = (IPlanInclusion) planElem.getAttributeValue(IPlanItem.INCLUSION);
			IContributor owner = (IContributor) planElem.getAttributeValue(IPlanItem.OWNER);
			// Applies only when an inclusion value exists, is not included, and the owner is null
			// or the unassigned contributor. A null inclusion never applies.
			if (super.applies(planElem) && inclusion != null && !inclusion.isIncluded() && (owner == null || owner.isUnassignedContributor())) {
				return true;
			}
			return false;
		}

		@Override
		Problem doVerify(IPlanElement planElem) {
			Problem problem = null;
					
			problem = new Problem(getId(), Severity.WARNING,
					"This work item is not assigned to an owner.", null); //$NON-NLS-1$
			problem.setIgnoreOutplaceProblems(true);
			return problem;
		}

	}
	
	/**
	 * Built when the object is initialised, so every instance gets its own checks bound to this.
	 * The first check is passed separately from the array that holds the other five.
	 */
	private final JSArray<? extends PlanCheck> fChecks = JSArray.create(
			new ScheduleRollUpCheck(
					PROBLEM_SCHEDULE_ROLL_UP, 
					this), 
					
			new PlanCheck[] {
			new DueDateScheduleRollUpCheck(
					PROBLEM_DUE_DATE_SCHEDULE_ROLL_UP,
					this),
					
			new PlannedForCheck(
					PROBLEM_PLANNEDFOR, 
					this), 
					
			new UnplannedForCheck(
					PROBLEM_NOT_PLANNED, 
					this), 
			
			new NonWorkItemChangeRequestCheck(
					PROBLEM_NON_WORKITEM_CM,
					this),		
			
			new UnassignedCheck(
					PROBLEM_UNASSIGNED,
					this),

			});

	public CrossProjectPlanCheckAttribute(IPlanningAttributeDescription desc, IPlanningClient planningClient, IPlanContext planContext) {
		super(desc, planningClient, planContext);	

	}
	
	/**
	 * Lists the attributes the checks read from an element (TARGET, ACCUMULATED_TIME, DUE_DATE,
	 * OWNER and INCLUSION), plus STATUS_REPORT.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { 
				IPlanItem.STATUS_REPORT, 
				IPlanItem.TARGET, 
				IPlanItem.ACCUMULATED_TIME, 
				IPlanItem.DUE_DATE,
				IPlanItem.OWNER,
				IPlanItem.INCLUSION
			};
	}

	/**
	 * The cast holds because the initialiser puts only PlanCheck instances into fChecks.
	 */
	protected PlanCheck[] getPlanChecks() {
		return (PlanCheck[]) fChecks.toArray();
	}

	
}
