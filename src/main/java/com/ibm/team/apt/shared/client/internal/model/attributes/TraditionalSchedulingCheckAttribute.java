/*
 * Holds the schedule checks for a traditional plan, each a PlanCheck that is built once in fChecks
 * and handed out by getPlanChecks. In every check, applies narrows the elements to plan items that
 * have a scheduled time, plus any extra conditions the check needs, and doVerify returns a Problem
 * or null. Covered cases are Start No Earlier Than and Finish No Later Than dates, work done
 * before predecessors are complete, predecessors in another iteration, dependencies between a
 * child and its parent, and the owner's team allocation. TraditionalSchedulingPlanCheck supplies
 * the shared helpers that read time spent, resolution and predecessor references from the plan
 * model.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problem;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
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
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;

/**
 * {@link TraditionalSchedulingCheckAttribute} specifies the meaningful problems with a traditional schedule.
 */
public class TraditionalSchedulingCheckAttribute extends SchedulingCheckAttribute {

    // problems of Start No Earlier Than / Finish No Later Than constraints
    private final static String                     PLANNED_PROBLEM_BEFORE_SNET_DATE   = "com.ibm.team.apt.problem.schedule.beforeSNETDate";               //$NON-NLS-1$
    /**
     * Problem id used by FNLTPlanCheck when the scheduled end falls after the constraint date.
     */
    private final static String                     PLANNED_PROBLEM_AFTER_FNLT_DATE    = "com.ibm.team.apt.problem.schedule.afterFNLTDate";                //$NON-NLS-1$
    /**
     * Problem id that SNETPlanCheck reports, in place of the check's own id, when the item already
     * has time spent and so has actually started too early.
     */
    private final static String                     STARTED_PROBLEM_BEFORE_SNET_DATE   = "com.ibm.team.apt.problem.schedule.beforeSNETDate";               //$NON-NLS-1$

    /**
     * Owner and competent owner (category-process area) existence check results.
     */
    private final static String                     PROBLEM_NO_ALLOCATIONS             = "com.ibm.team.apt.problem.schedule.noallocations";                //$NON-NLS-1$
    /**
     * Id for a zero allocation, and the id of ZeroAssignmentPlanCheck. The same check reports
     * PROBLEM_NO_ALLOCATIONS when no matching allocation exists at all.
     */
    private final static String                     PROBLEM_ZERO_ASSIGNMENT            = "com.ibm.team.apt.problem.schedule.zeroassignment";               //$NON-NLS-1$

    /**
     * Public so code outside this class can refer to the problems raised by
     * TimeEnteredBeforePredCompletesPlanCheck.
     */
    public final static String                      TIME_ENTERED_BEFORE_PRED_COMPLETES = "com.ibm.team.apt.problem.schedule.timeentered";                          //$NON-NLS-1$

    // problems of Depending on a work item planned in a different iteration
    private final static String                     PREDECESSOR_FROM_DIFF_ITERATION    = "com.ibm.team.apt.problem.schedule.predecessorFromDiffIteration";         //$NON-NLS-1$

    // problems of having dependency relation between parent/child work items
    public final static String                      DEPENDENCY_RELATION_WITH_PARENT    = "com.ibm.team.apt.problem.schedule.dependencyWithParent";    //$NON-NLS-1$

    /**
     * The plan checks that this plan check attribute will perform
     */
    private final JSArray<? extends PlanCheck>      fChecks                            = JSArray.<TraditionalSchedulingPlanCheck> create( //
                                                                                               new SNETPlanCheck(PLANNED_PROBLEM_BEFORE_SNET_DATE, this), // should start on or after that date
                                                                                               new FNLTPlanCheck(PLANNED_PROBLEM_AFTER_FNLT_DATE, this), // should finish on or before that date
                                                                                               new TimeEnteredBeforePredCompletesPlanCheck(TIME_ENTERED_BEFORE_PRED_COMPLETES, this), // time entered before its predecessor completes
                                                                                               new PredFromDiffIterationPlanCheck(PREDECESSOR_FROM_DIFF_ITERATION, this), // predecessor planned in a different iteration
                                                                                               new DepWithParentPlanCheck(DEPENDENCY_RELATION_WITH_PARENT, this), // dependency between a work item and its parent
                                                                                               new ZeroAssignmentPlanCheck(PROBLEM_ZERO_ASSIGNMENT, this));

    /**
     * Creates a new attribute with the given context
     * 
     * @param description the attribute description.
     * @param planningClient the currently running planning client.
     * @param planContext the plan context from which this attribute originates.
     */
    public TraditionalSchedulingCheckAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        // The checks in fChecks are created in field initializers, which run before this
        // constructor body, so each check already holds this instance as its context.
        super(description, planningClient, planContext);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // Covers each item and model attribute that the checks in this class read directly,
        // including the model-level resource allocations, reference time and
        // category-to-process-area map. Leaving one out here would stop the checks from following
        // changes to it.
        return new IPlanningAttributeIdentifier[] { IPlanItem.STATUS_REPORT, IPlanItem.RESOLVED, IPlanItem.DUE_DATE, IPlanItem.INCLUSION, IPlanItem.SCHEDULED_TIME,
                IPlanItem.ITEM_TYPE, IPlanItem.ESTIMATE, IPlanItem.TARGET, IPlanItem.CONSTRAINT_DATE, IPlanItem.CONSTRAINT_TYPE, IPlanItem.SCHEDULE_PREDECESSORS,
                IPlanModel.RESOURCE_ALLOCATIONS, IPlanModel.REFERENCE_TIME, IPlanItem.OWNER, IPlanModel.CATEGORY_2_PROCESS_AREA, IPlanItem.CATEGORY,
                IPlanItem.TIMESPENT, IPlanItem.WORKFLOW_STATE, IPlanItem.PARENT };
    }

    @Override
    protected PlanCheck[] getPlanChecks() {
        // Returns the checks in the order they appear in fChecks. The cast relies on every entry
        // being a PlanCheck subclass.
        return (PlanCheck[]) fChecks.toArray();
    }

    /**
     * Base of every check here. It limits checks to scheduled plan items and offers shared readers
     * for predecessors, time spent and resolution. Its own doVerify never reports anything.
     */
    private static class TraditionalSchedulingPlanCheck extends PlanCheck {

        public TraditionalSchedulingPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        @Override
        protected boolean applies(IPlanElement element) {
            // Elements that are not plan items, or that have no scheduled time, are skipped, so
            // subclasses can assume a non-null ITimespan from getScheduledTime.
            if (!isPlanItem(element) || (getScheduledTime(element) == null)) {
                return false;
            }
            return true;
        }

        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            return null;
        }

        /**
         * An item counts as having time spent only when the duration exists, is specified and is
         * strictly positive. Zero milliseconds counts as no work done.
         */
        protected boolean hasTimespent(IPlanElement planElement) {
            IDuration timeSpent = getTimeSpent(planElement);
            return ((timeSpent != null) && (timeSpent.isSpecified()) && (timeSpent.getMilliseconds() > 0));
        }

        /**
         * Returns null for a null item or when the item has no predecessor references. Otherwise
         * it returns the predecessors that are present in this plan model. Callers check for both
         * null and empty.
         */
        protected IPlanElement[] getPredecessors(IPlanElement planItem) {
            if (planItem == null) {
                return null;
            }
            return getReferencedItems(planItem.getPlanModel(), (IReferences) planItem.getAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS));
        }

        /**
         * Resolves each reference by item id against the model. References whose item is not
         * loaded in the model are dropped, so the result can be shorter than the reference list.
         */
        private IPlanElement[] getReferencedItems(IPlanModel model, IReferences references) {
            IPlanElement[] result = new IPlanElement[0];
            if (references == null) {
                return null;
            }
            for (IReference reference : references.getReferences()) {
                IPlanElement planElement = model.getPlanElement(reference.getItemHandle().getItemId());
                if (planElement != null) {
                    JSArrays.push(result, planElement);
                }
            }
            return result;
        }

        private IDuration getTimeSpent(IPlanElement planItem) {
            return (IDuration) planItem.getAttributeValue(IPlanItem.TIMESPENT);
        }

        /**
         * Reads the RESOLVED attribute as a Boolean and unboxes it.
         */
        protected boolean isResolved(IPlanElement planElement) {
            return (Boolean) planElement.getAttributeValue(IPlanItem.RESOLVED);
        }
    }

    /**
     * {@link PredFromDiffIterationPlanCheck} checks whether or not a work item depends on any other work item that is
     * planned in a different iteration
     */
    private static class PredFromDiffIterationPlanCheck extends TraditionalSchedulingPlanCheck {

        public PredFromDiffIterationPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        /**
         * Reports true on the first predecessor whose iteration cannot be matched. For example,
         * with the item in iteration A and predecessors in A and then B, the loop passes A and
         * returns true at B. An item with no resolvable predecessors yields false.
         */
        private boolean checkWhetherPredecessorsFromDifferentIteration(IPlanElement element) {
            IIteration plannedFor = getTarget(element);
            IPlanElement[] predecessors = getPredecessors(element);
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement iPlanElement = predecessors[i];
                    IIteration target = getTarget(iPlanElement);
                    // A missing iteration on either side counts as a different iteration.
                    // Iterations are compared by item id rather than by object identity.
                    if ((plannedFor == null) || (target == null) || (! target.getItemId().equals(plannedFor.getItemId()))) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        private IIteration getTarget(IPlanElement planElement) {
            Object value = planElement.getAttributeValue(IPlanItem.TARGET);
            return (IIteration) Types.cast(value, IIteration.class);
        }

        /**
         * Reports at most one problem per item, however many predecessors sit in other iterations.
         */
        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            Problem problem = null;
            if (checkWhetherPredecessorsFromDifferentIteration(element)) {
                String message = "Work item predecessors that are planned for different iterations are ignored in this work item schedule.";
                problem = new Problem(getId(), Severity.ERROR, message, null);
            }
            return problem;
        }
    }

    /**
     * {@link DepWithParentPlanCheck} checks whether or not there is a dependency chain between the work item and its parent
     */
    private static class DepWithParentPlanCheck extends TraditionalSchedulingPlanCheck {

        public DepWithParentPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        /**
         * Narrows the base filter to unresolved items that have a parent, which ensures getParent
         * is non-null inside checkWhetherElementHasDependencyRelationWithParent.
         */
        @Override
        protected boolean applies(IPlanElement element) {
            if (super.applies(element) && (getParent(element) != null) && (! isResolved(element))) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Looks in both directions, but only one step deep: first whether the parent is a direct
         * predecessor of the item, then whether the item is a direct predecessor of the parent.
         * Longer chains through other items are not followed.
         */
        private boolean checkWhetherElementHasDependencyRelationWithParent(IPlanElement element) {
            IPlanElement parentElement = getParent(element);
            IPlanElement[] predecessors = getPredecessors(element);
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    // Plan elements are matched by their identifier, not by object reference.
                    if (predecessors[i].getIdentifier() == parentElement.getIdentifier()) {
                        return true;
                    }
                }
            }
            // the reverse check
            IPlanElement[] parentPredecessors = getPredecessors(parentElement);
            if ((parentPredecessors != null) && (parentPredecessors.length > 0)) {
                for (int j = 0; j < parentPredecessors.length; j++) {
                    if (parentPredecessors[j].getIdentifier() == element.getIdentifier()) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            Problem problem = null;
            if (checkWhetherElementHasDependencyRelationWithParent(element)) {
                String message = "Dependency created between parent and child work items. Dependency is invalid.";
                problem = new Problem(getId(), Severity.ERROR, message, null);
            }
            return problem;
        }

    }

    /**
     * {@link TimeEnteredBeforePredCompletesPlanCheck} checks whether work was done on the element (time entered,
     * started or completed) before its predecessors were complete.
     */
    private static class TimeEnteredBeforePredCompletesPlanCheck extends TraditionalSchedulingPlanCheck {
        /**
         * Shared by the three graph walks below. doVerify replaces it with a fresh map before each
         * walk, so one walk's visited items never hide items from the next. It also stops the
         * recursion when predecessor links form a cycle.
         */
        private JSMap<IPlanElement> fVisitedElementsMap = new JSMap<IPlanElement>();

        public TimeEnteredBeforePredCompletesPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        /**
         * Walks the predecessor graph depth first. An item already visited in this walk yields
         * false, so in a graph where two paths meet, the shared item is judged only on its first
         * visit. A visited item that has time spent and at least one predecessor found in the
         * model yields true, as does any predecessor for which the walk returns true. Because
         * doVerify calls this only when the element itself has time spent, the root returns true
         * as soon as it has one such predecessor.
         */
        private boolean checkWhetherSuccessorEnteredTimeBeforePredecessorComplete(IPlanElement element) {
            if (fVisitedElementsMap.get(element.getIdentifier()) != null) {
                return false;
            }
            fVisitedElementsMap.put(element.getIdentifier(), element);

            IPlanElement[] predecessors = getPredecessors(element);
            boolean checked = false;
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement iPlanElement = predecessors[i];
                    checked = checkWhetherSuccessorEnteredTimeBeforePredecessorComplete(iPlanElement);
                    if (checked) {
                        break;
                    }
                }
                // This runs after the loop, so even when the element has time spent, each
                // predecessor is still walked and marked visited first.
                if (hasTimespent(element)) {
                    return true;
                }
                return checked;
            }
            return false;
        }
        
        /**
         * Same depth-first walk, but it reports an item that is in progress while at least one of
         * its direct predecessors is unresolved, or any such item further up the chain.
         */
        private boolean checkWhetherSuccessorStartedBeforePredecessorComplete(IPlanElement element) {
            if (fVisitedElementsMap.get(element.getIdentifier()) != null) {
                return false;
            }
            fVisitedElementsMap.put(element.getIdentifier(), element);

            IPlanElement[] predecessors = getPredecessors(element);
            boolean checked = false;
            // Starts true and becomes false at the first unresolved direct predecessor. After an
            // early break it only reflects the predecessors seen so far, but by then the result is
            // already true.
            boolean predecessorResolved = true;
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement iPlanElement = predecessors[i];
                    if (! isResolved(iPlanElement)) {
                        predecessorResolved = false;
                    }
                    checked = checkWhetherSuccessorStartedBeforePredecessorComplete(iPlanElement);
                    if (checked) {
                        break;
                    }
                }
                // For example, an in-progress item with predecessors P1, which is resolved, and
                // P2, which is unresolved, sets predecessorResolved to false at P2 and returns
                // true here.
                if (isInProgress(element) && (! predecessorResolved)) {
                    return true;
                }
                return checked;
            }
            return false;
        }
        
        /**
         * Returns true if any transitive predecessor is unresolved. Each predecessor's own state
         * is checked before its ancestors, and the walk stops at the first unresolved one.
         */
        private boolean anyPredecessorUncompleted(IPlanElement element) {
            if (fVisitedElementsMap.get(element.getIdentifier()) != null) {
                return false;
            }
            fVisitedElementsMap.put(element.getIdentifier(), element);

            IPlanElement[] predecessors = getPredecessors(element);
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement predecessor = predecessors[i];
                    if (!isResolved(predecessor) || (anyPredecessorUncompleted(predecessor))) {
                    	return true;
                    }
                }
                return false;
            }
            return false;
        }
        
        /**
         * A null element or a missing workflow state counts as not in progress.
         */
        private boolean isInProgress(IPlanElement planElement) {
            if (planElement != null) {
                IWorkflowState workflowState = (IWorkflowState) planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
                if (workflowState != null) {
                    return workflowState.isInProgress();
                }
            }
            return false;
        }

        /**
         * Runs up to two independent walks. A problem from the second walk,
         * completed-before-predecessor or started-before-predecessor, replaces one from the
         * time-entered walk, so at most one problem is returned.
         */
        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            Problem problem = null;
            // Fresh visited map for the time-entered walk. The && operator makes sure the walk
            // only runs for elements with time spent.
            fVisitedElementsMap = new JSMap<IPlanElement>();
            if (hasTimespent(element) && checkWhetherSuccessorEnteredTimeBeforePredecessorComplete(element)) {
                String message = "Time was entered for the successor work item before the predecessor work item was complete.";
                problem = new Problem(getId(), Severity.ERROR, message, null);
            }

            // Reset again, because the first walk may have marked the element and its predecessors
            // as visited, which would make the next walk return false straight away.
            fVisitedElementsMap = new JSMap<IPlanElement>();
            boolean resolved = isResolved(element);
            // Resolved items are checked for any unfinished transitive predecessor. Unresolved
            // items are checked for being in progress ahead of an unfinished predecessor. The two
            // branches never both run.
            if (resolved && anyPredecessorUncompleted(element)) {
                String message = "Successor work item was completed before the predecessor work item.";
                problem = new Problem(getId(), Severity.ERROR, message, null);
            } else if (!resolved && checkWhetherSuccessorStartedBeforePredecessorComplete(element)){
            	String message = "Work item is started before its predecessor work item is complete.";
            	problem = new Problem(getId(), Severity.ERROR, message, null);
            }
            return problem;
        }
    }

    /**
     * {@link ConstraintPlanCheck} is a base class for plan checks that concern work item date
     * constraints/dates.
     */
    private static class ConstraintPlanCheck extends TraditionalSchedulingPlanCheck {

        public ConstraintPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        /**
         * Returns the raw CONSTRAINT_DATE value. Null means no constraint date is set.
         */
        protected IInstant getConstraintDate(IPlanElement planItem) {
            return (IInstant) planItem.getAttributeValue(IPlanItem.CONSTRAINT_DATE);
        }

        protected IEnumerationElement getConstraintType(IPlanElement planItem) {
            // When the plan model does not define CONSTRAINT_TYPE at all, null is returned without
            // reading the item, which makes applies skip the element.
            if (planItem.getPlanModel().findAttribute(IPlanItem.CONSTRAINT_TYPE) == null) {
                return null;
            }

            return (IEnumerationElement) planItem.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
        }

        /**
         * {@inheritDoc}
         * <p>
         * In addition to being a plan item with a scheduled time, the item must not be resolved and needs to have a
         * constraint type and a constraint date.
         */
        @Override
        protected boolean applies(IPlanElement element) {
            // Once this passes, the subclasses' doVerify methods can dereference the constraint
            // type, the constraint date and the scheduled time without null checks.
            if (!super.applies(element) || isResolved(element) || (getConstraintType(element) == null) || (getConstraintDate(element) == null)) {
                return false;
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            return null;
        }
    }

    /**
     * {@link FNLTPlanCheck} checks whether the element is planned to finish after the item's constraint date of type
     * FNLT (i.e. finish no later than).
     */
    private static class FNLTPlanCheck extends ConstraintPlanCheck {
        /**
         * Kept under its own field because the subclass needs the concrete
         * TraditionalSchedulingCheckAttribute for formatInstant when building the message.
         */
        private final TraditionalSchedulingCheckAttribute fContext;

        public FNLTPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
            this.fContext = context;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            Problem problem = null;
            IEnumerationElement constraintType = getConstraintType(element);
            ITimespan scheduledTime = getScheduledTime(element);

            // Only the FNLT literal is handled here. Items with other constraint types pass with
            // no problem.
            if (constraintType.getLiteralId().equals("constraintEnum.literal.fnlt")) { //$NON-NLS-1$
                IInstant constraintDate = getConstraintDate(element);
                IInstant endDate = scheduledTime.getEnd();
                // Strictly later counts as a violation: an end exactly at the constraint instant
                // passes. The comparison uses the full timestamp, with no truncation to the day. A
                // scheduled time with no end is not reported.
                if ((endDate != null) && (constraintDate.compareTo(endDate) < 0)) {
                    String message = NLS.bind("The work item has a Finish No Later Than constraint for ${0}, but it is planned to finish on ${1}.", fContext.formatInstant(constraintDate),
                            new Object[] { fContext.formatInstant(endDate) });
                    problem = new Problem(getId(), Severity.ERROR, message, null);
                }
            }
            return problem;
        }
    }

    /**
     * {@link SNETPlanCheck} checks whether the element is planned to start before the item's constraint date of type
     * SNET (i.e. start no earlier than).
     */
    private static class SNETPlanCheck extends ConstraintPlanCheck {
        /**
         * Same role as in FNLTPlanCheck, supplying formatInstant for the message text.
         */
        private final TraditionalSchedulingCheckAttribute fContext;

        public SNETPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
            this.fContext = context;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            Problem problem = null;
            ITimespan scheduledTime = getScheduledTime(element);
            IEnumerationElement constraintType = getConstraintType(element);
            // Only the SNET literal is handled. Other constraint types produce no problem.
            if (constraintType.getLiteralId().equals("constraintEnum.literal.snet")) { //$NON-NLS-1$
                IInstant constraintDate = getConstraintDate(element);
                IInstant startDate = scheduledTime.getStart();
                // Truncates the constraint to midnight before comparing, so only the day matters.
                // For example, with a constraint at 10:00 on a day and a scheduled start at 08:00
                // that same day, the truncated value 00:00 is not after 08:00 and nothing is
                // reported.
                constraintDate = constraintDate.setHours(0, 0, 0, 0);
                if ((startDate != null) && (constraintDate.compareTo(startDate) > 0)) {
                    // Time spent means the work has really begun, so the message says it was
                    // started rather than planned to start, and it uses the started problem id.
                    if (hasTimespent(element)) {
                        String message = NLS.bind("The work item has a Start No Earlier Than constraint for ${0}, but it was started on ${1}.", fContext.formatInstant(constraintDate),
                                new Object[] { fContext.formatInstant(startDate) });
                        problem = new Problem(STARTED_PROBLEM_BEFORE_SNET_DATE, Severity.ERROR, message, null);
                    } else {
                        String message = NLS.bind("The work item has a Start No Earlier Than constraint for ${0}, but it is planned to start on ${1}.", fContext.formatInstant(constraintDate),
                                new Object[] { fContext.formatInstant(startDate) });
                        problem = new Problem(getId(), Severity.ERROR, message, null);
                    }
                }
            }
            return problem;
        }
    }

    /**
     * Checks the owner's team allocation for the process area that the item's category maps to,
     * and reports either a zero allocation or a missing one.
     */
    private static class ZeroAssignmentPlanCheck extends TraditionalSchedulingPlanCheck {
        public ZeroAssignmentPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        @Override
        protected boolean applies(IPlanElement element) {
            // Only unresolved items with a real owner are checked. A null owner or the unassigned
            // contributor is skipped, so doVerify can use owner.getHandle() directly.
            if (!super.applies(element) || isResolved(element) || (getOwner(element) == null) || (getOwner(element).isUnassignedContributor())) {
                return false;
            }
            return true;
        }

        /**
         * Types.cast is used on the OWNER value instead of a plain Java cast.
         */
        private IContributor getOwner(IPlanElement planElement) {
            Object value = planElement.getAttributeValue(IPlanItem.OWNER);
            return (IContributor) Types.cast(value, IContributor.class);
        }

        /**
         * Allocations are read from the plan model, not from the item, so every item in the model
         * sees the same allocation data.
         */
        private IPlanResourceAllocation getResourceAllocations(IPlanElement planItem) {
            IPlanModel planModel = planItem.getPlanModel();
            Object value = planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
            return (IPlanResourceAllocation) Types.cast(value, IPlanResourceAllocation.class);
        }

        /**
         * Nothing is reported when the item has no category or its category maps to no process
         * area. The allocation checks only run once a process area is known.
         */
        @Override
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            Problem problem = null;
            IPlanModel planModel = element.getPlanModel();
            @SuppressWarnings("unchecked")
            JSMap<IProcessArea> category2ProcessArea = (JSMap<IProcessArea>) planModel.getAttributeValue(IPlanModel.CATEGORY_2_PROCESS_AREA);
            IContributor owner = getOwner(element);
            ICategory category = (ICategory) element.getAttributeValue(IPlanItem.CATEGORY);
            IProcessArea processArea = null;
            // The map from categories to process areas is keyed by category item id.
            if (category != null) {
                processArea = category2ProcessArea.get(category.getItemId());
            }

            IPlanResourceAllocation resourceAllocations = getResourceAllocations(element);
            // From here, only allocations of the owner whose process area item id matches the
            // category's process area are taken into account.
            if (processArea != null) {
                ITeamAllocation[] allocations = resourceAllocations.getTeamAllocations(owner.getHandle());
                if ((allocations != null) && (allocations.length > 0)) {
                    Assignment[] assignments = JSArrays.create();
                    for (ITeamAllocation allocation : allocations) {
                        if (processArea.getItemId().equals(allocation.getProcessArea().getItemId())) {
                            // Turns a percentage into a fraction capped at 1. For example, 50
                            // gives 0.5, 150 is first capped to 100 and gives 1.0, and 0 gives 0,
                            // which raises the zero-allocation problem.
                            double assignmentVal = JSMath.min(JSMath.min(100.0, allocation.getAssignment()) / 100.0, 1.0);
                            if (assignmentVal == 0) {
                                problem = new Problem(getId(), Severity.ERROR, "The work item owner is fully utilized within the current project allocation. To extend the allocation, go to the Resources tab, and edit the date range.", null);
                            }
                            Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), assignmentVal);
                            JSArrays.push(assignments, assignment);
                        }
                    }
                    // The owner has allocations, but none for this process area, so this is
                    // reported in the same way as having no allocations at all.
                    if (assignments.length == 0) {
                        // the owner has no allocation for the process area of the work item's category
                        problem = new Problem(PROBLEM_NO_ALLOCATIONS, Severity.ERROR, "The work item owner is not allocated to the project. To allocate the owner to the project, go to the Resources tab and add the user.", null);
                    }
                } else {
                    // The owner has no team allocations at all. This takes the place of any
                    // earlier result, since none can have been set on this path.
                    problem = new Problem(PROBLEM_NO_ALLOCATIONS, Severity.ERROR, "The work item owner is not allocated to the project. To allocate the owner to the project, go to the Resources tab and add the user.", null);
                }
            }

            return problem;
        }
    }
}
