/*
 * Flags scheduling problems on plan items. It holds a fixed list of checks, and each check tests
 * one element and returns a Problem with an id, error severity and message, or null when nothing
 * is wrong. Each check's applies starts from the base test: a plan item with a scheduled time.
 * Some subclasses add conditions such as being unresolved, having a parent, carrying a constraint
 * or having an assigned owner. The checks read item attributes such as predecessors, target, time
 * spent, workflow state and constraint data, plus the plan model's resource allocations, all of
 * which appear in the dependent attribute list. One check keeps a visited map across its recursive
 * walks of the predecessor links, so cycles in those links still end.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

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
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;

/**
 * Attribute that verifies the plan schedule against a number of common problems.
 */
public class TraditionalSchedulingCheckAttribute extends SchedulingCheckAttribute {        
    /**
     * Problem ids used when reporting. Not every id has its own check: the no-allocations id is
     * reported by the zero-assignment check, and the started SNET id is chosen inside the SNET
     * check.
     */
    private static final String PLANNED_PROBLEM_BEFORE_SNET_DATE = "com.ibm.team.apt.problem.schedule.beforeSNETDate"; //$NON-NLS-1$
    private static final String PLANNED_PROBLEM_AFTER_FNLT_DATE = "com.ibm.team.apt.problem.schedule.afterFNLTDate"; //$NON-NLS-1$
    /**
     * Holds the same id string as the planned SNET id, so a started SNET problem and a planned
     * SNET problem carry the same id.
     */
    private static final String STARTED_PROBLEM_BEFORE_SNET_DATE = "com.ibm.team.apt.problem.schedule.beforeSNETDate"; //$NON-NLS-1$    
    private static final String PROBLEM_NO_ALLOCATIONS = "com.ibm.team.apt.problem.schedule.noallocations"; //$NON-NLS-1$
    private static final String PROBLEM_ZERO_ASSIGNMENT = "com.ibm.team.apt.problem.schedule.zeroassignment"; //$NON-NLS-1$
    
    /**
     * Public, unlike most ids here, so the value is visible outside this class.
     */
    public static final String TIME_ENTERED_BEFORE_PRED_COMPLETES = "com.ibm.team.apt.problem.schedule.timeentered";
    
    private static final String PREDECESSOR_FROM_DIFF_ITERATION = "com.ibm.team.apt.problem.schedule.predecessorFromDiffIteration";

    public static final String DEPENDENCY_RELATION_WITH_PARENT = "com.ibm.team.apt.problem.schedule.dependencyWithParent";
    
    // Every plan check should be added here.
    private final JSArray<? extends PlanCheck> fChecks = JSArray.create(
        new SNETPlanCheck(PLANNED_PROBLEM_BEFORE_SNET_DATE, this),                                                                      
        new FNLTPlanCheck(PLANNED_PROBLEM_AFTER_FNLT_DATE, this),
        new TimeEnteredBeforePredCompletesPlanCheck(TIME_ENTERED_BEFORE_PRED_COMPLETES, this),
        new PredFromDiffIterationPlanCheck(PREDECESSOR_FROM_DIFF_ITERATION, this),      
        new DepWithParentPlanCheck(DEPENDENCY_RELATION_WITH_PARENT, this),      
        new ZeroAssignmentPlanCheck(PROBLEM_ZERO_ASSIGNMENT, this)
    );

    /**
     * Constructor.
     * 
     * @param description the planning attribute description.
     * @param planningClient the planning client.
     * @param context the plan context.
     */
    public TraditionalSchedulingCheckAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }

    /**
     * Names every item attribute the checks below read, plus the plan-model resource allocations
     * and reference time, among others. A new array is built on each call.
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
            IPlanItem.CONSTRAINT_DATE,
            IPlanItem.CONSTRAINT_TYPE,      
            IPlanItem.SCHEDULE_PREDECESSORS,
            IPlanModel.RESOURCE_ALLOCATIONS,
            IPlanModel.REFERENCE_TIME,
            IPlanItem.OWNER,
            IPlanItem.TEAM_MEMBER_AREA,
            IPlanItem.TIMESPENT,
            IPlanItem.WORKFLOW_STATE,
            IPlanItem.PARENT
        };
    }
    
    /**
     * Copies the fixed check list into a plain array in declaration order: SNET first, then FNLT,
     * time entered, predecessor iteration, parent dependency, and zero assignment last.
     */
    protected PlanCheck[] getPlanChecks() {
        return this.fChecks.toArray();
    }
    
    
    /**
     * Base class for all scheduling plan checks
     */
    private static class TraditionalSchedulingPlanCheck extends PlanCheck {
        
        public TraditionalSchedulingPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }
        
        /**
         * An element qualifies only when it is a plan item and has a scheduled time span.
         * Subclasses call this first, so their doVerify methods can use the scheduled time without
         * a null test.
         */
        protected boolean applies(IPlanElement element) {
            if (isPlanItem(element) && getScheduledTime(element) != null) {
                return true;
            }
            return false;
        }        

        /**
         * Time counts as spent only when the duration exists, is specified and is strictly
         * positive. A zero or unspecified duration counts as none.
         */
        protected boolean hasTimespent(IPlanElement planElement) {
            IDuration timeSpent = getTimeSpent(planElement);
            if (timeSpent != null && timeSpent.isSpecified() && (timeSpent.getMilliseconds() > 0)) {
                return true;
            }
            return false;
        }
        
        /**
         * Returns null for a null item or when the item has no predecessor references. Otherwise
         * it returns only those predecessors that can be found in the item's own plan model.
         */
        protected IPlanElement[] getPredecessors(IPlanElement planItem) {
            if (planItem == null) {
                return null;
            }
            return getReferencedItems(planItem.getPlanModel(),(IReferences)planItem.getAttributeValue(
            		IPlanItem.SCHEDULE_PREDECESSORS));
        }
        
        /**
         * Each reference is resolved by item id in the given model, and references to items the
         * model does not hold are dropped. For example, three references with one missing yield
         * two elements. A null references value yields null rather than an empty array, so callers
         * test for both.
         */
        private IPlanElement[] getReferencedItems(IPlanModel model, IReferences references) {
            IPlanElement[] result= new IPlanElement[0];
            if (references == null) {
                return null;
            }
            
            for (IReference reference : references.getReferences()) {
                IPlanElement planElement = model.getPlanElement(reference.getItemHandle().getItemId());
                if (planElement != null) {               
                    JSArrays.push(result,planElement);
                }
            }
            return result;
        }
        
        private IDuration getTimeSpent(IPlanElement planItem) {
        	return (IDuration)planItem.getAttributeValue(IPlanItem.TIMESPENT);
        }                
        
        /**
         * Reads the RESOLVED value as a Boolean and unboxes it to a plain boolean.
         */
        protected boolean isResolved(IPlanElement planElement) {
            return (Boolean)planElement.getAttributeValue(IPlanItem.RESOLVED);
        }

        /**
         * The base check reports nothing. Each concrete check overrides this, and null always
         * means no problem.
         */
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            return null;
        }
    }
    
    /**
     * For all plan items with schedule information examine the work item's target vs. the predecessors' targets
     */
    private static class PredFromDiffIterationPlanCheck extends TraditionalSchedulingPlanCheck {

        public PredFromDiffIterationPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }
        
        /**
         * Returns true at the first predecessor where the item has no target, the predecessor has
         * no target, or the two targets differ by item id. With no predecessors, nothing is
         * flagged, even if the item itself has no target. Example: an item on iteration A with
         * predecessors on A and B returns true at the second predecessor.
         */
        private boolean checkWhetherPredecessorsFromDifferentIteration(IPlanElement element) {            
            IIteration plannedFor = getTarget(element);
            IPlanElement[] predecessors = getPredecessors(element);
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement predecessor = predecessors[i];
                    IIteration target = getTarget(predecessor);
                    if (plannedFor == null || target == null || (!target.getItemId().equals(plannedFor.getItemId()))) {
                        return true;
                    }                    
                }
                return false;
            }
            return false;
        }
        
        private IIteration getTarget(IPlanElement planElement) {
        	return Types.cast(planElement.getAttributeValue(IPlanItem.TARGET),IIteration.class);
        }

        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            PlanCheckAttribute.Problem problem = null;
            if (checkWhetherPredecessorsFromDifferentIteration(element)) {
                String message = "Work item predecessors that are planned for different iterations are ignored in this work item schedule."; //$NON-NLS-1$
                problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);               
            }
            return problem;                
        }
    }
    
    /**
     * For all unresolved plan items with a parent examine whether a dependency exists between the work item and its parent
     */
    private static class DepWithParentPlanCheck extends TraditionalSchedulingPlanCheck {

        public DepWithParentPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }
        
        /**
         * Narrows the base test to unresolved items that have a parent. This guarantees a non-null
         * parent for the dependency walk below.
         */
        protected boolean applies(IPlanElement element) {
            if (super.applies(element) && getParent(element) != null && !isResolved(element)) {
                return true;
            }
            return false;
        }               
        
        /**
         * Flags a direct dependency in either direction: the parent appears among the item's
         * predecessors, or the item appears among the parent's predecessors. Only direct links are
         * examined, not chains that pass through other items.
         */
        private boolean checkWhetherElementHasDependencyRelationWithParent(IPlanElement element) {            
            IPlanElement parentElement = getParent(element);
            IPlanElement[] predecessors = getPredecessors(element);
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    if(predecessors[i].getIdentifier() == parentElement.getIdentifier()){
                        return true;
                    }                    
                }                                
            }
            // The parent is non-null here because applies required one, so its predecessors can be
            // looked up directly.
            IPlanElement[] parentPredecessors = getPredecessors(parentElement);
            if ((parentPredecessors != null) && (parentPredecessors.length > 0)) {
                for (int j = 0; j < parentPredecessors.length; j++) {
                    if(parentPredecessors[j].getIdentifier() == element.getIdentifier()){
                        return true;
                    }                    
                }                                
                return false;
            }
            return false;
        }
        
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            PlanCheckAttribute.Problem problem = null;
            if (checkWhetherElementHasDependencyRelationWithParent(element)) {
                String message = "Dependency created between parent and child work items. Dependency is invalid."; //$NON-NLS-1$
                problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);               
            }
            return problem;                
        }
    }
 
   /**
     * For all plan items with schedule information examine time spent, progress and resolution versus completion of predecessors
     */
    private static class TimeEnteredBeforePredCompletesPlanCheck extends TraditionalSchedulingPlanCheck {

        /**
         * Keyed by element identifier and shared by the three recursive walks below. An element
         * already in the map returns false immediately, which stops cycles in predecessor links.
         * doVerify replaces the map after the time-spent walk.
         */
        private JSMap<IPlanElement> fVisitedElementsMap = new JSMap<IPlanElement>();
        
        public TimeEnteredBeforePredCompletesPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }
        
        /**
         * Walks predecessors depth first and marks each element visited. It returns true when the
         * element has at least one found predecessor and either has time spent itself or a
         * predecessor's walk returned true. The loop stops at the first true result. Because
         * doVerify calls this only for an element with time spent, the result there is true
         * whenever that element has a found predecessor and is not already in the visited map.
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
                    IPlanElement predecessor = predecessors[i];
                    checked = checkWhetherSuccessorEnteredTimeBeforePredecessorComplete(predecessor);                    
                    if(checked){
                        break;
                    }
                }
                if(hasTimespent(element)){
                    return true;
                }
                return checked;
            }
            return false;
        }        
        
        /**
         * Returns true when some predecessor's own walk returned true, or when the element is in
         * progress and a predecessor examined before any break is unresolved. Example: A is in
         * progress with predecessors B (unresolved, no predecessors) and C. B's walk and C's walk
         * both return false, predecessorResolved is false, so A returns true.
         */
        private boolean checkWhetherSuccessorStartedBeforePredecessorComplete(IPlanElement element) {            
            if (fVisitedElementsMap.get(element.getIdentifier()) != null) {
                return false;
            }
            fVisitedElementsMap.put(element.getIdentifier(), element);                
            IPlanElement[] predecessors = getPredecessors(element);
            boolean checked = false;
            boolean predecessorResolved = true;
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement predecessor = predecessors[i];
                    if(!isResolved(predecessor)){
                        predecessorResolved = false;
                    }
                    // Recursing marks predecessors visited, so a predecessor shared by two paths
                    // is walked only once per map.
                    checked = checkWhetherSuccessorStartedBeforePredecessorComplete(predecessor);                    
                    if(checked){
                        break;
                    }
                }
                if(isInProgress(element) && !predecessorResolved) {
                    return true;
                }
                return checked;
            }
            return false;
        }
        
        /**
         * Depth first, this returns true as soon as a predecessor is unresolved or any of that
         * predecessor's own predecessors is, at any depth. Example: A has B (resolved), and B has
         * C (unresolved). Checking B leads into B's walk, which finds C and returns true.
         */
        private boolean anyPredecessorUncompleted(IPlanElement element){
            if (fVisitedElementsMap.get(element.getIdentifier()) != null) {
                return false;
            }
            fVisitedElementsMap.put(element.getIdentifier(), element);                
            IPlanElement[] predecessors = getPredecessors(element);                                
            if ((predecessors != null) && (predecessors.length > 0)) {
                for (int i = 0; i < predecessors.length; i++) {
                    IPlanElement predecessor = predecessors[i];
                    if((!isResolved(predecessor)) ||
                       anyPredecessorUncompleted(predecessor)){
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
        private boolean isInProgress(IPlanElement planElement){
            if(planElement != null){
                IWorkflowState workflowState = (IWorkflowState) planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
                if(workflowState != null){                
                    return workflowState.isInProgress(); 
                }
            }
            return false;
        }
        
        /**
         * The time-spent result is computed first. The completion result is assigned after it, so
         * when both hold, only the later message is returned. Resolved items get only the
         * completed-before test, and unresolved items get only the started-before test.
         */
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            PlanCheckAttribute.Problem problem = null;                
            if(hasTimespent(element) && 
               checkWhetherSuccessorEnteredTimeBeforePredecessorComplete(element)){
                String message =  "Time was entered for the successor work item before the predecessor work item was complete."; //$NON-NLS-1$        
                problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);   
            }
                
            // A fresh map lets the completion walks revisit elements that the time-spent walk has
            // already marked.
            fVisitedElementsMap = new JSMap<IPlanElement>();
            boolean resolved = isResolved(element);                      
            if(resolved && anyPredecessorUncompleted(element)){
                String message =  "Successor work item was completed before the predecessor work item."; //$NON-NLS-1$        
                problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);   
            }else if(!resolved && checkWhetherSuccessorStartedBeforePredecessorComplete(element)){
                String message =  "Work item is started before its predecessor work item is complete."; //$NON-NLS-1$        
                problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);   
            }
            return problem;                
        }
    }
    
    /**
     * Shared base for the constraint checks. It limits them to unresolved scheduled items that
     * have both a constraint type and a constraint date, so the subclasses can use these values
     * without null tests.
     */
    private static class ConstraintPlanCheck extends TraditionalSchedulingPlanCheck {

        public ConstraintPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
        }

        protected IInstant getConstraintDate(IPlanElement planItem) {
        	return (IInstant)planItem.getAttributeValue(IPlanItem.CONSTRAINT_DATE);
        }
        
        /**
         * Returns null when the plan model defines no constraint type attribute, so items in such
         * models never pass applies.
         */
        protected IEnumerationElement getConstraintType(IPlanElement planItem) {
        	if(planItem.getPlanModel().findAttribute(IPlanItem.CONSTRAINT_TYPE) == null){
        		return null;
        	}
            return (IEnumerationElement) planItem.getAttributeValue(IPlanItem.CONSTRAINT_TYPE);
        }
        
        protected boolean applies(IPlanElement element) {       
            if(super.applies(element) &&
               !isResolved(element) &&
               getConstraintType(element) != null && 
               getConstraintDate(element) != null){
                return true;
            }   
            return false;          
        }        

        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            return null;
        }
    }

    private static class FNLTPlanCheck extends ConstraintPlanCheck {

        public FNLTPlanCheck(String id, TraditionalSchedulingCheckAttribute context) {
            super(id, context);
            // Keeps the typed context so that formatInstant can be called on it when building the
            // message.
            fContext = context;
        }

        private final TraditionalSchedulingCheckAttribute fContext;

        /**
         * Flags only when the constraint date is strictly before the planned end, so a finish at
         * exactly the constraint instant passes. Example: constraint on day 10 and end on day 11
         * gives compareTo < 0, which is an error. The ${0} and ${1} placeholders are filled by
         * NLS.bind with the two formatted instants.
         */
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            PlanCheckAttribute.Problem problem = null;
            IEnumerationElement constraintType = getConstraintType(element);
            ITimespan scheduledTime = getScheduledTime(element);            
            if (constraintType.getLiteralId().equals("constraintEnum.literal.fnlt")) { //$NON-NLS-1$
                IInstant constraintDate = getConstraintDate(element);
                IInstant endDate = scheduledTime.getEnd();
                if (endDate != null && constraintDate.compareTo(endDate) < 0) {                    
                    String message = NLS.bind("The work item has a Finish No Later Than constraint for ${0}, but it is planned to finish on ${1}.", //$NON-NLS-1$
                            fContext.formatInstant(constraintDate), new Object[] { fContext.formatInstant(endDate) });
                    problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);
                }
            }
            return problem;
        }
    }

    private static class SNETPlanCheck extends ConstraintPlanCheck {

        public SNETPlanCheck(String id, TraditionalSchedulingCheckAttribute context){
            super(id, context);
            fContext = context;
        }

        private final TraditionalSchedulingCheckAttribute fContext;

        /**
         * Only the SNET literal is handled here, and any other constraint type returns null. The
         * scheduled time and constraint date are non-null because of applies.
         */
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {
            PlanCheckAttribute.Problem problem = null;
            ITimespan scheduledTime = getScheduledTime(element);
            IEnumerationElement constraintType = getConstraintType(element);            
            if (constraintType.getLiteralId().equals("constraintEnum.literal.snet")) { //$NON-NLS-1$
                IInstant constraintDate = getConstraintDate(element);
                IInstant startDate = scheduledTime.getStart();
                constraintDate = constraintDate.setHours(0,0,0,0); //Constraint date has a time component set to the default value and should be compared to the very beginning of the day
                // Flags when midnight of the constraint day is after the planned start, so any
                // start on the constraint day itself passes. Example: a constraint at 15:00 on day
                // 5 becomes day 5 at 00:00. A start at 09:00 on day 5 passes, while a start on day
                // 4 is flagged.
                if (startDate != null && constraintDate.compareTo(startDate) > 0) {                    
                    // Spent time means the work has begun, so this branch uses the "was started"
                    // wording and the started id instead of the planned wording and the check's
                    // own id.
                    if (hasTimespent(element)) {
                        String message = NLS.bind("The work item has a Start No Earlier Than constraint for ${0}, but it was started on ${1}.", //$NON-NLS-1$
                                fContext.formatInstant(constraintDate), new Object[] { fContext.formatInstant(startDate) });
                        problem = new PlanCheckAttribute.Problem(STARTED_PROBLEM_BEFORE_SNET_DATE, Severity.ERROR, message, null);                    
                    } else {
                        String message = NLS.bind("The work item has a Start No Earlier Than constraint for ${0}, but it is planned to start on ${1}.", //$NON-NLS-1$
                                fContext.formatInstant(constraintDate), new Object[] { fContext.formatInstant(startDate) });
                        problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);                    
                    }
                }
            }
            return problem;
        }
    }
    
    private static class ZeroAssignmentPlanCheck extends TraditionalSchedulingPlanCheck {
   
        public ZeroAssignmentPlanCheck(String id, TraditionalSchedulingCheckAttribute context){
            super(id, context);
        }
    
        /**
         * Requires an unresolved scheduled item whose owner is present and is not the unassigned
         * contributor, so doVerify can use the owner's handle directly.
         */
        protected boolean applies(IPlanElement element) {       
            if (super.applies(element) && !isResolved(element) && getOwner(element) != null && (!getOwner(element).isUnassignedContributor())) {
                return true;
            }
            return false;
        }
        
        private IContributor getOwner(IPlanElement planElement) {
        	return Types.cast(planElement.getAttributeValue(IPlanItem.OWNER),IContributor.class);
        }
        
        /**
         * Allocations come from the plan model rather than the item, so every item in a plan reads
         * the same allocation set.
         */
        private IPlanResourceAllocation getResourceAllocations(IPlanElement planItem) {
            IPlanModel planModel = planItem.getPlanModel();
            return Types.cast(planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS),IPlanResourceAllocation.class);
        }

        /**
         * Checks run only when the item has a team member area. The owner's team allocations are
         * then filtered to that process area. Any matching allocation with a zero assignment sets
         * the fully-utilized problem. No match at all sets the not-allocated problem under the
         * no-allocations id.
         */
        PlanCheckAttribute.Problem doVerify(IPlanElement element) {            
            PlanCheckAttribute.Problem problem = null;
            IContributor owner = getOwner(element);
            IProcessArea processArea = (IProcessArea)element.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
            IPlanResourceAllocation resourceAllocations = getResourceAllocations(element);
            if(processArea != null){                
                ITeamAllocation[] allocations = resourceAllocations.getTeamAllocations(owner.getHandle());
                if (allocations != null && allocations.length > 0) {
                    Assignment[] assignments = (Assignment[]) JSArrays.create();
                    for (ITeamAllocation allocation : allocations) {
                        if(processArea.getItemId().equals(allocation.getProcessArea().getItemId())){
                            // Caps the percentage at 100 and scales it to a fraction. For example,
                            // 150 becomes 100 and then 1.0, 40 becomes 0.4, and 0 stays 0, which
                            // triggers the fully-utilized message below.
                            double assignmentVal = JSMath.min(JSMath.min(100, allocation.getAssignment())/100.0, 1);
                            if(assignmentVal == 0){
                            	String message =  "The work item owner is fully utilized within the current project allocation. To extend the allocation, go to the Resources tab, and edit the date range.";
                            	problem = new PlanCheckAttribute.Problem(getId(), Severity.ERROR, message, null);
                            }
                            Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), assignmentVal);
                            JSArrays.push(assignments,assignment);
                        }
                    }
                    // An empty list means no allocation belonged to the item's area. No
                    // zero-assignment problem can have been set in that case, so the not-allocated
                    // problem is the result.
                    if(assignments.length == 0){
                    	String message =  "The work item owner is not allocated to the project. To allocate the owner to the project, go to the Resources tab and add the user.";
                    	problem = new PlanCheckAttribute.Problem(PROBLEM_NO_ALLOCATIONS, Severity.ERROR, message, null);
                    }
                }else {
                	// An owner with no team allocations at all gets the same message and id as one
                	// whose allocations all lie in other areas.
                	String message =  "The work item owner is not allocated to the project. To allocate the owner to the project, go to the Resources tab and add the user.";
                	problem = new PlanCheckAttribute.Problem(PROBLEM_NO_ALLOCATIONS, Severity.ERROR, message, null);
                }
            }                       
            return problem;                    
        }
    }
}
