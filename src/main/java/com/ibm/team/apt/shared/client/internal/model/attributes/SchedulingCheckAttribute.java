/*
 * Runs four scheduling checks over plan items and reports each failed one as a Problem. They flag
 * a due date before the model's reference time as an error. They warn on a missing estimate on a
 * non-top-level item, and on a scheduled end after the due date or after the target iteration's
 * end. Each check first decides in applies whether it is relevant to an element; doVerify then
 * returns a Problem, or null when the item passes.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problem;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IIteration;

public class SchedulingCheckAttribute extends AbstractPlanCheckAttribute {
	
	/**
	 * Problem identifiers; each serves both as the id of its check and as the id of the Problem
	 * that check creates.
	 */
	public final static String PROBLEM_PAST_DUE_DATE = "com.ibm.team.apt.problem.schedule.pastDueDate"; //$NON-NLS-1$
	public final static String PROBLEM_NO_ESTIMATE = "com.ibm.team.apt.problem.schedule.noestimate"; //$NON-NLS-1$
    public final static String PROBLEM_AFTER_DUE_DATE = "com.ibm.team.apt.problem.schedule.afterDueDate"; //$NON-NLS-1$
    public final static String PROBLEM_AFTER_ITERATION_END = "com.ibm.team.apt.problem.schedule.afterIterationEnd"; //$NON-NLS-1$
        
    /**
     * Fixed list of checks, each holding this attribute as context for date formatting;
     * getPlanChecks returns them in this order.
     */
    private final JSArray<? extends PlanCheck> fChecks = JSArray.<SchedulingPlanCheck> create(
            new PastDueDateCheck(PROBLEM_PAST_DUE_DATE, this),
    		new NoEstimateCheck(PROBLEM_NO_ESTIMATE, this),
    		new AfterDueDateCheck(PROBLEM_AFTER_DUE_DATE, this),
    		new AfterIterationEndCheck(PROBLEM_AFTER_ITERATION_END, this));
    
    public SchedulingCheckAttribute(
            IPlanningAttributeDescription description,
            IPlanningClient planningClient,
            IPlanContext planContext)
    {
        super(description, planningClient, planContext);
    }
    
    /**
     * Lists the attributes the checks read, directly or through plan item accessors, including the
     * model-level reference time used by the past-due check.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
    		IPlanItem.STATUS_REPORT,
    		IPlanItem.RESOLVED,
    		IPlanItem.DUE_DATE,
    		IPlanItem.INCLUSION,
    		IPlanItem.SCHEDULED_TIME,
    		IPlanItem.ITEM_TYPE,
    		IPlanItem.ESTIMATE,
    		IPlanItem.TARGET,
    		
    		IPlanModel.REFERENCE_TIME
        };
    }
    
    protected PlanCheck[] getPlanChecks() {
        return fChecks.toArray();
    }
    
    /**
     * Common base for the scheduling checks: it limits them to plan items that are not auxiliary
     * and offers due-date lookup.
     */
    private static class SchedulingPlanCheck extends PlanCheck {
        
        public SchedulingPlanCheck(String id, SchedulingCheckAttribute context) {
            super(id, context);
        }
        
        /**
         * Every subclass calls this first, so each check inherits the base applicability plus
         * these two conditions.
         */
        protected boolean applies(IPlanElement element){
            if (!super.applies(element)){
                return false;
            } else {
                if (!isPlanItem(element)) {
                    return false;
                }
                if (!isNotAuxiliaryPlanItem(element)) {
                    return false;
                }
                return true;
            }
        }
        
        protected IInstant getDueDate(IPlanElement element) {
            return (IInstant) element.getAttributeValue(IPlanItem.DUE_DATE);
        }

        /**
         * Reports no problem by default; each concrete check overrides it.
         */
        @Override
        Problem doVerify(IPlanElement element) {
            return null;
        }
        
    }
    
    private static class PastDueDateCheck extends SchedulingPlanCheck {
        
        private final SchedulingCheckAttribute fContext;
        
        public PastDueDateCheck(String id, SchedulingCheckAttribute context) {
            super(id, context);
            fContext = context;
        }
        
        /**
         * Only items with a due date are checked, which lets doVerify call dueDate.before without
         * a null test.
         */
        protected boolean applies(IPlanElement element) {
            if (!super.applies(element)) {
                return false;
            } else {
                IInstant dueDate = getDueDate(element);
                if (dueDate == null) {
                    return false;
                }
                
                return true;
            }
        }

        /**
         * Compares against the model's reference time, not the wall clock, so a future current
         * iteration is judged from its start. Example: due on the 3rd with reference time the 5th
         * gives an error; due the 5th with reference the 3rd gives none.
         */
        Problem doVerify(IPlanElement element) {
            IInstant dueDate = getDueDate(element);
            Problem result = null;
            IPlanModel planModel = element.getPlanModel();
            IInstant currentTime = (IInstant) planModel.getAttributeValue(IPlanModel.REFERENCE_TIME);
            if (dueDate.before(currentTime)) {
                String message = NLS.bind(
                        "The work item was due on ${0}.", //$NON-NLS-1$
                        fContext.formatInstant(dueDate));
                result = new Problem(PROBLEM_PAST_DUE_DATE,
                        Severity.ERROR, message, null);
            }
            return result;
        }
    }
    
    private static class NoEstimateCheck extends SchedulingPlanCheck {
        
        public NoEstimateCheck(String id, SchedulingCheckAttribute context) {
            super(id, context);
        }
        
        /**
         * Applies only when the estimate is unspecified and the item type is not top-level.
         * getPlanItem is safe to dereference here because the base check already required a plan
         * item.
         */
        protected boolean applies(IPlanElement element){
            if (!super.applies(element)){
                return false;
            } else {
                if (getPlanItem(element).getEstimate().isSpecified()) {
                    return false;
                }
                if (getPlanItem(element).getWorkItemType().isTopLevel()) {
                    return false;
                }
                return true;
            }
        }
        
        Problem doVerify(IPlanElement element) {
            // Every applicable item lacks an estimate, so this always returns a warning.
            Problem result = new Problem(PROBLEM_NO_ESTIMATE, Severity.WARNING, "The work item is planned but has no estimate specified.", null); //$NON-NLS-1$
            return result;
        }
    }
    
    private static class AfterDueDateCheck extends SchedulingPlanCheck {
        
        private final SchedulingCheckAttribute fContext;
        
        public AfterDueDateCheck(String id, SchedulingCheckAttribute context) {
            super(id, context);
            fContext = context;
        }
        
        /**
         * Both a scheduled timespan and a due date are required, so doVerify reads them without
         * null checks.
         */
        protected boolean applies(IPlanElement element){
            if (!super.applies(element)){
                return false;
            } else {
                if (getScheduledTime(element) == null) {
                    return false;
                }
                if (getDueDate(element) == null) {
                    return false;
                }
               
                return true;
            }
        }
        
        Problem doVerify(IPlanElement element) {
            Problem result = null;
            IInstant dueDate = getDueDate(element);
            ITimespan scheduledTime = getScheduledTime(element);
            // The comparison is strict: a due date equal to the scheduled end passes. Example: due
            // the 10th with scheduled end the 12th gives a warning.
            if (dueDate.before(scheduledTime.getEnd())) {
                String message = 
                    NLS.bind(
                            "The work item is due on ${0}, but it is planned to be completed on ${1}.", //$NON-NLS-1$
                            fContext.formatInstant(dueDate),
                            fContext.formatInstant(scheduledTime.getEnd()));
                result = new Problem(PROBLEM_AFTER_DUE_DATE, Severity.WARNING,
                        message, null);
            }
            return result;
        }
    }
    
    private static class AfterIterationEndCheck extends SchedulingPlanCheck {
        
        private final SchedulingCheckAttribute fContext;
        
        public AfterIterationEndCheck(String id, SchedulingCheckAttribute context) {
            super(id, context);
            fContext = context;
        }
        
        /**
         * Requires scheduled time and a target iteration. The iteration's end date may still be
         * null, and doVerify tests for that.
         */
        protected boolean applies(IPlanElement element){
            if (!super.applies(element)){
                return false;
            } else {
                if (getScheduledTime(element) == null) {
                    return false;
                }
                if (getTarget(element) ==  null) {
                    return false;
                }
               
                return true;
            }
        }
        
        private IIteration getTarget(IPlanElement element) {
            return (IIteration) element.getAttributeValue(IPlanItem.TARGET);
        }
        
        Problem doVerify(IPlanElement element) {
            Problem result = null;
            IIteration plannedFor = getTarget(element);
            ITimespan scheduledTime = getScheduledTime(element);
            IInstant planEnd = plannedFor.getEndDate();
            // An iteration without an end date never warns; an end equal to the scheduled end
            // passes.
            if (planEnd != null && planEnd.before(scheduledTime.getEnd())) {
                String message = 
                    NLS.bind(
                            "The work item is planned to be completed on ${0}, while the iteration ends on ${1}.", //$NON-NLS-1$
                            fContext.formatInstant(scheduledTime.getEnd()),
                            fContext.formatInstant(planEnd));
                result = new Problem(PROBLEM_AFTER_ITERATION_END, Severity.WARNING,
                        message, null);
            }
            return result;
        }
    }
}
