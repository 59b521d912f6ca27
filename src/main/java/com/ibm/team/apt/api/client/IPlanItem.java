/*
 * Extends the schedule item contract with a large catalog of planning attribute identifiers and
 * typed accessors for the item's work item, workflow, type, iteration, category, priority, ranking
 * and project area. Each constant wraps a fixed key string in an identifier object created once
 * when the interface is initialized. Because IPlanElement's attribute methods take this identifier
 * type, these constants serve as keys for generic attribute reads and writes. The keys fall into
 * three families: plain planning attributes, plan-check attributes, and link-end attributes that
 * name a link type and the end the item sits on. Besides the secondary-sort pair, only the
 * human-readable ranking has a setter.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;

/**
 * This class represents a work item or other artifact contained within a plan.
 */
public interface IPlanItem extends IScheduleItem
{

    /**
     * Keys in this opening group sit directly under com.ibm.team.apt.attribute, without the
     * planitem segment that the shared attributes further down carry, so a key cannot be assembled
     * from a constant's group or name.
     */
    public static final IPlanningAttributeIdentifier PROJECT_AREA = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.projectArea");

    public static final IPlanningAttributeIdentifier URI = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.uri");
    public static final IPlanningAttributeIdentifier SUMMARY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.summary");
    public static final IPlanningAttributeIdentifier OWNER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.owner");
    public static final IPlanningAttributeIdentifier SCHEDULED_TIME = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduledTime");

    /**
     * The read-only form is its own key rather than a flag on ACCUMULATED_TIME, so callers must
     * pick the identifier that matches the value they want.
     */
    public static final IPlanningAttributeIdentifier ACCUMULATED_TIME = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.accumulatedTime");
    public static final IPlanningAttributeIdentifier ACCUMULATED_TIME_READ_ONLY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.accumulatedTimeReadOnly");

    // planitem: sequenceValue metadata
    public static final IPlanningAttributeIdentifier RAW_SEQUENCE_VALUE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.sequenceValue");
    /**
     * RAW_SEQUENCE_VALUE above and SEQUENCE_VALUE below are built from the same key string, while
     * this constant appends Raw and so names a different key; choosing between the two
     * raw-sounding constants therefore changes which key is used.
     */
    public static final IPlanningAttributeIdentifier SEQUENCE_VALUE_RAW = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.sequenceValueRaw");
    public static final IPlanningAttributeIdentifier SEQUENCE_VALUE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.sequenceValue");

    //---------------------------------------
    // Shared (server) Planning attributes
    //---------------------------------------
    public static final IPlanningAttributeIdentifier ID = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.id");
    /**
     * ID above and every key from here to TEAM_MEMBER_AREA use the
     * com.ibm.team.apt.attribute.planitem prefix followed by the attribute's own segment.
     */
    public static final IPlanningAttributeIdentifier ITEM_TYPE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.itemType");

    public static final IPlanningAttributeIdentifier DESCRIPTION = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.description");
    public static final IPlanningAttributeIdentifier CREATOR = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.creator");

    public static final IPlanningAttributeIdentifier TIMELINE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.timeline");
    public static final IPlanningAttributeIdentifier PRIMARY_TAG = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.primaryTag");
    public static final IPlanningAttributeIdentifier TAGS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.tags");
    public static final IPlanningAttributeIdentifier WORKFLOW_ACTION = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.workflowAction");
    public static final IPlanningAttributeIdentifier PRIORITY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.priority");
    public static final IPlanningAttributeIdentifier SEVERITY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.severity");
    public static final IPlanningAttributeIdentifier COMPLEXITY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.complexity");
    public static final IPlanningAttributeIdentifier PROGRESS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.progress");
    /**
     * The minimal and maximal estimates are two separate keys, so a range needs both values;
     * nothing in this declaration ties them to ESTIMATE, ORIGINAL_ESTIMATE or CORRECTED_ESTIMATE
     * further down.
     */
    public static final IPlanningAttributeIdentifier MINIMAL_ESTIMATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.minimalEstimate");
    public static final IPlanningAttributeIdentifier MAXIMAL_ESTIMATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.maximalEstimate");
    public static final IPlanningAttributeIdentifier DUE_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.dueDate");
    public static final IPlanningAttributeIdentifier RESOLUTION_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.resolutionDate");
    public static final IPlanningAttributeIdentifier DRAFT_ITEM = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.draftItem");
    public static final IPlanningAttributeIdentifier CREATION_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.creationDate");
    public static final IPlanningAttributeIdentifier AUXILIARY_ITEM = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.auxiliaryItem");
    public static final IPlanningAttributeIdentifier PRIMARY_ITEM = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.primaryItem");
    /**
     * The key ends in planInclusion rather than inclusion, so lookups by string must use that
     * exact segment.
     */
    public static final IPlanningAttributeIdentifier INCLUSION = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.planInclusion");

    public static final IPlanningAttributeIdentifier MARKED_READ = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.markedRead");
    public static final IPlanningAttributeIdentifier NEW_ITEM = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.newItem");

    public static final IPlanningAttributeIdentifier TEAM_MEMBER_AREA = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.teamMemberArea");

    // ranking
    public static final IPlanningAttributeIdentifier RANKING = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.ranking");
    /**
     * The four ranking keys form two pairs, RANKING and NEW_RANKING, and each has a human-readable
     * variant stored under its own separate key.
     */
    public static final IPlanningAttributeIdentifier NEW_RANKING = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.newRanking");
    public static final IPlanningAttributeIdentifier HUMAN_READABLE_RANKING = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.humanReadableRanking");
    public static final IPlanningAttributeIdentifier HUMAN_READABLE_NEW_RANKING = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.humanReadableNewRanking");

    // blocked
    public static final IPlanningAttributeIdentifier BLOCKED = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attributes._com.ibm.team.apt.attribute.planitem.blocked");
    /**
     * Unlike every other key in this interface, the two blocked keys wrap a complete planitem key
     * inside a com.ibm.team.apt.attributes._ prefix, so the bare planitem form of the name will
     * not match them.
     */
    public static final IPlanningAttributeIdentifier BLOCKED_REASON = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attributes._com.ibm.team.apt.attribute.planitem.blockedReason");

    public static final IPlanningAttributeIdentifier STORE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.store");

    public static final IPlanningAttributeIdentifier FOLDER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.folder");

    public static final IPlanningAttributeIdentifier CUSTOM_SORT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.customSort");

    //----------------------------------------
    // Plan check attributes
    //----------------------------------------
    public static final IPlanningAttributeIdentifier SCHEDULING_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.schedulingCheck.attribute");
    /**
     * Plan-check keys follow com.ibm.team.apt.plancheck.<check>.attribute instead of the planitem
     * prefix. The check segment here is priorityMismatch, without a Check suffix, and the last
     * entry in the group uses cmwithpartialplandata, so these keys cannot be derived from constant
     * names.
     */
    public static final IPlanningAttributeIdentifier INVALID_ESTIMATE_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.invalidEstimateCheck.attribute");
    public static final IPlanningAttributeIdentifier PRIORITY_MISMATCH_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.priorityMismatch.attribute");
    public static final IPlanningAttributeIdentifier TRADITIONAL_SCHEDULING_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.traditionalSchedulingCheck.attribute");
    public static final IPlanningAttributeIdentifier UNIVERSAL_PLAN_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.universalPlanCheck.attribute");
    public static final IPlanningAttributeIdentifier CROSS_PROJECT_PLAN_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.crossProjectPlanCheck.attribute");
    public static final IPlanningAttributeIdentifier CONTRIBUTES_TO_RELEASE_PLAN_CHECK = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.contributesToReleasePlanCheck.attribute");
    /**
     * The trailing marker tells Eclipse string-externalization checks that this key is not
     * translatable text; RELATED further down carries the same marker.
     */
    public static final IPlanningAttributeIdentifier OSLC_CM_WITH_PARTIAL_ATTRIBUTES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.plancheck.cmwithpartialplandata.attribute"); //$NON-NLS-1$

    /**
     * This key sits back under com.ibm.team.apt.attribute without the planitem segment.
     */
    public static final IPlanningAttributeIdentifier ACTUAL_START_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.actualStartDate");

    // Related PlanElements
    public static final IPlanningAttributeIdentifier SCHEDULE_PREDECESSORS = new PlanningAttributeIdentifierImpl("planning/source/com.ibm.team.workitem.linktype.schedulePredecessor");
    /**
     * Link-end keys take the form planning/<source|target>/<link type id>. SCHEDULE_PREDECESSORS
     * above uses the source end and this constant the target end of the same schedulePredecessor
     * link type, so the two differ only in the end segment.
     */
    public static final IPlanningAttributeIdentifier SCHEDULE_SUCCESSORS = new PlanningAttributeIdentifierImpl("planning/target/com.ibm.team.workitem.linktype.schedulePredecessor");
    public static final IPlanningAttributeIdentifier BLOCKS_WORKITEM = new PlanningAttributeIdentifierImpl("planning/source/com.ibm.team.workitem.linktype.blocksworkitem");
    /**
     * The same pattern applies to blocksworkitem: BLOCKS_WORKITEM takes the source end and
     * DEPENDS_ON_WORKITEM the target end.
     */
    public static final IPlanningAttributeIdentifier DEPENDS_ON_WORKITEM = new PlanningAttributeIdentifierImpl("planning/target/com.ibm.team.workitem.linktype.blocksworkitem");

    //----------------------------------------
    // PlanItem PlanningAttributes
    //----------------------------------------
    public static final IPlanningAttributeIdentifier WORKFLOW_INFO = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.workflowInfo");
    /**
     * The key ends in state, not workflowState, unlike the workflowInfo, workflowResolution and
     * workflowStateGroup keys around it.
     */
    public static final IPlanningAttributeIdentifier WORKFLOW_STATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.state");
    public static final IPlanningAttributeIdentifier WORKFLOW_RESOLUTION = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.workflowResolution");
    public static final IPlanningAttributeIdentifier WORKFLOW_STATEGROUP = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.workflowStateGroup");

    public static final IPlanningAttributeIdentifier TIMESPENT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.timeSpent");

    /**
     * The original, corrected and plain estimate are three separate keys, so setting one does not
     * write a value under the others' identifiers.
     */
    public static final IPlanningAttributeIdentifier ORIGINAL_ESTIMATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.originalEstimate");
    public static final IPlanningAttributeIdentifier CORRECTED_ESTIMATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.correctedEstimate");
    public static final IPlanningAttributeIdentifier ESTIMATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.estimate");
    /**
     * The key segment is duration, without the effective part of the constant name.
     */
    public static final IPlanningAttributeIdentifier EFFECTIVE_DURATION = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.duration");
    /**
     * Unlike its neighbours, this key has no planitem segment, so it is
     * com.ibm.team.apt.attribute.resolved.
     */
    public static final IPlanningAttributeIdentifier RESOLVED = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.resolved");
    public static final IPlanningAttributeIdentifier EFFORT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.effort");
    /**
     * The key segment is plannedFor, not target.
     */
    public static final IPlanningAttributeIdentifier TARGET = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.plannedFor");

    // Constraint Management
    public static final IPlanningAttributeIdentifier CONSTRAINT_TYPE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.constraintType");
    /**
     * A constraint is described by two keys, a type and a date, and each must be read or written
     * through its own identifier.
     */
    public static final IPlanningAttributeIdentifier CONSTRAINT_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.constraintDate");

    public static final IPlanningAttributeIdentifier ON_CRITICAL_PATH = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.oncriticalpath");

    /**
     * The key segment is filedAgainst, not category.
     */
    public static final IPlanningAttributeIdentifier CATEGORY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.filedAgainst");

    /**
     * The key is verificationReport under the plain attribute prefix, with no status or report
     * wording in it.
     */
    public static final IPlanningAttributeIdentifier STATUS_REPORT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.verificationReport");

    /**
     * This is a plain attribute key, not a link-end key like CHILDREN below.
     */
    public static final IPlanningAttributeIdentifier CHILDREN_COUNT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.childrenCount");

    /**
     * Only the source end of relatedworkitem is declared; there is no target-end constant for this
     * link type here.
     */
    public static final IPlanningAttributeIdentifier RELATED = new PlanningAttributeIdentifierImpl("planning/source/com.ibm.team.workitem.linktype.relatedworkitem"); //$NON-NLS-1$

    public static final IPlanningAttributeIdentifier PARENT = new PlanningAttributeIdentifierImpl("planning/source/com.ibm.team.workitem.linktype.parentworkitem");
    /**
     * PARENT takes the source end and CHILDREN the target end of parentworkitem, so the pair
     * differs only in that segment.
     */
    public static final IPlanningAttributeIdentifier CHILDREN = new PlanningAttributeIdentifierImpl("planning/target/com.ibm.team.workitem.linktype.parentworkitem");

    public static final IPlanningAttributeIdentifier TRACKS = new PlanningAttributeIdentifierImpl("planning/target/com.ibm.team.workitem.linktype.tracksworkitem");
    /**
     * The ends here run the other way from the names' order: TRACKS uses the target end and
     * CONTRIBUTES_TO the source end of tracksworkitem.
     */
    public static final IPlanningAttributeIdentifier CONTRIBUTES_TO = new PlanningAttributeIdentifierImpl("planning/source/com.ibm.team.workitem.linktype.tracksworkitem");

    /**
     * These two are plain attribute keys rather than planning/ link-end keys, and
     * OSLC_CONTRIBUTES_TO's key ends in trackedWorkItem rather than contributesTo.
     */
    public static final IPlanningAttributeIdentifier OSLC_TRACKS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.tracksWorkItem");
    public static final IPlanningAttributeIdentifier OSLC_CONTRIBUTES_TO = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.trackedWorkItem");

    public static final IPlanningAttributeIdentifier DIRTY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.dirty");
    public static final IPlanningAttributeIdentifier READ_ONLY_IN_PLAN = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.readOnlyInPlan");

    public static final IPlanningAttributeIdentifier EARLIEST_CONTRIBUTES_TO_END_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.earliestContributesToEndDate");

    //
    // Plan Optimization Section
    //

    public static final IPlanningAttributeIdentifier PROPOSED_TIME = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.proposedTime");
    /**
     * The proposed time, start and end are three independent keys, mirrored by the planned time,
     * start and end keys below.
     */
    public static final IPlanningAttributeIdentifier PROPOSED_START_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.proposedStartDate");
    public static final IPlanningAttributeIdentifier PROPOSED_END_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.proposedEndDate");

    public static final IPlanningAttributeIdentifier PLANNED_TIME = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.plannedTime");
    public static final IPlanningAttributeIdentifier PLANNED_START_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.plannedStartDate");
    public static final IPlanningAttributeIdentifier PLANNED_END_DATE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.plannedEndDate");
    /**
     * The variance is stored under its own key rather than computed from the planned keys by
     * anything in this interface.
     */
    public static final IPlanningAttributeIdentifier PLANNED_TIME_VARIANCE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.plannedTimeVariance");

    public static final IPlanningAttributeIdentifier PLANNED_SCHEDULE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.plannedSchedule");

    public static final IPlanningAttributeIdentifier CONTEXT_ROOT = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.contextRoot");

    /**
     * The key segment is all lower case, completionprobability, unlike the camel-case keys
     * elsewhere, so a string match must keep that exact spelling.
     */
    public static final IPlanningAttributeIdentifier COMPLETION_PROBABILITY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planitem.completionprobability");

    IWorkItem getWorkItem();

    IWorkflowInfo getWorkflowInfo();

    IWorkflowState getWorkflowState();

    IWorkItemType getWorkItemType();

    /**
     * The annotation shows that a supertype already declares isResolved; redeclaring it here only
     * restates that contract for plan items.
     */
    @Override
    boolean isResolved();

    IIteration getTarget();

    ICategory getCategory();

    String getSummary();

    /**
     * Unlike the enumeration-valued ranking getters below, this ranking is read as a String, and
     * it is written back through setHumanReadableRanking.
     */
    String getHumanReadableRanking();

    void setHumanReadableRanking(String ranking);

    IEnumerationElement getPriority();

    IProjectArea getProjectArea();

    int getId();

    /**
     * The ranking and new-ranking values are returned as enumeration elements, not as the
     * human-readable String above.
     */
    IEnumerationElement getRankingAttribute();

    IEnumerationElement getNewRankingAttribute();

    /**
     * Takes the sort attribute's identifier and returns its enumeration value;
     * setSecondarySortAttribute below accepts the same identifier with a value, so the two methods
     * work as a keyed get/set pair.
     */
    IEnumerationElement getSecondarySortAttribute(IPlanningAttributeIdentifier sortAttrName);

    String getUri();

    void setSecondarySortAttribute(IPlanningAttributeIdentifier sortAttrName, IEnumerationElement attributeEnum);

    /**
     * Takes a single other plan item, so the receiver is the first operand, unlike
     * IAttributeValueComparator.compareTo, which receives both elements as arguments.
     */
    int compareTo(IPlanItem second);

}
