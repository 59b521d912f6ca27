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
 * A representation of a work item within the planning API.
 * <p>
 * Attributes of this item are addressed by the attribute identifiers declared here.
 * 
 * @see IPlanningAttributeIdentifier
 */
public interface IPlanItem extends IScheduleItem {

  /// Base Attributes of this interface
  /**
   * The project area of the plan item.
   */
  static public final IPlanningAttributeIdentifier PROJECT_AREA = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.projectArea"); //$NON-NLS-1$;
  /**
   * The URI of the plan item.
   */
  static public final IPlanningAttributeIdentifier URI = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.uri"); //$NON-NLS-1$;
  /**
   * The summary of the plan item.
   */
  static public final IPlanningAttributeIdentifier SUMMARY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.summary"); //$NON-NLS-1$;
  /**
   * The owner of the plan item.
   */
  static public final IPlanningAttributeIdentifier OWNER = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.owner"); //$NON-NLS-1$;
  /**
   * The scheduled time of this plan item.
   */
  static public final IPlanningAttributeIdentifier SCHEDULED_TIME = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.scheduledTime"); //$NON-NLS-1$;
  /**
   * The accumulated time of this plan item.
   */
  static public final IPlanningAttributeIdentifier ACCUMULATED_TIME = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.accumulatedTime"); //$NON-NLS-1$;
  /**
   * The accumulated time of this plan item, for reading only.
   */
  static public final IPlanningAttributeIdentifier ACCUMULATED_TIME_READ_ONLY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.accumulatedTimeReadOnly"); //$NON-NLS-1$;
  /**
   * The raw sequence value of a plan item. Uses the same key as {@link #SEQUENCE_VALUE}.
   */
  static public final IPlanningAttributeIdentifier RAW_SEQUENCE_VALUE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.sequenceValue"); //$NON-NLS-1$;

  /// Basic plan item attributes
  /**
   * The raw sequence value of a plan item.
   */
  static public final IPlanningAttributeIdentifier SEQUENCE_VALUE_RAW = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.sequenceValueRaw"); //$NON-NLS-1$;

  /**
   * The sequence value of a plan item.
   */
  static public final IPlanningAttributeIdentifier SEQUENCE_VALUE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.sequenceValue"); //$NON-NLS-1$;

  /**
   * The id of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier ID = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.id"); //$NON-NLS-1$;
  /**
   * The item type of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier ITEM_TYPE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.itemType"); //$NON-NLS-1$;
  /**
   * The description of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier DESCRIPTION = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.description"); //$NON-NLS-1$;
  /**
   * The creator of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier CREATOR = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.creator"); //$NON-NLS-1$;
  /**
   * The timeline in which the underlying work item resides.
   */
  static public final IPlanningAttributeIdentifier TIMELINE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.timeline"); //$NON-NLS-1$;
  /**
   * The primary tag assigned to the underlying work item.
   */
  static public final IPlanningAttributeIdentifier PRIMARY_TAG = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.primaryTag"); //$NON-NLS-1$;
  /**
   * The list of tags associated with the underlying work item.
   */
  static public final IPlanningAttributeIdentifier TAGS = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.tags"); //$NON-NLS-1$;
  
  /**
   * The workflow action of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier WORKFLOW_ACTION = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.workflowAction"); //$NON-NLS-1$;

  /**
   * The priority of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier PRIORITY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.priority"); //$NON-NLS-1$;
  /**
   * The severity of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier SEVERITY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.severity"); //$NON-NLS-1$;
  /**
   * The complexity of the underlying work item.
   */
  static public final IPlanningAttributeIdentifier COMPLEXITY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.complexity"); //$NON-NLS-1$;
  /**
   * The progress value of the work item.
   */
  static public final IPlanningAttributeIdentifier PROGRESS = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.progress"); //$NON-NLS-1$;
  /**
   * The minimal estimate value provided for the underlying work item.
   */
  static public final IPlanningAttributeIdentifier MINIMAL_ESTIMATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.minimalEstimate"); //$NON-NLS-1$;
  /**
   * The maximal estimate value provided for the underlying work item.
   */
  static public final IPlanningAttributeIdentifier MAXIMAL_ESTIMATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.maximalEstimate"); //$NON-NLS-1$;

  /**
   * The due date of the work item.
   */
  static public final IPlanningAttributeIdentifier DUE_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.dueDate"); //$NON-NLS-1$;
  /**
   * The resolution date of the work item.
   */
  static public final IPlanningAttributeIdentifier RESOLUTION_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.resolutionDate"); //$NON-NLS-1$;
  /**
   * Whether the item is currently in draft state or not.
   */
  static public final IPlanningAttributeIdentifier DRAFT_ITEM = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.draftItem"); //$NON-NLS-1$;
  /**
   * The creation date of the work item.
   */
  static public final IPlanningAttributeIdentifier CREATION_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.creationDate"); //$NON-NLS-1$;

  // Helpers
  /**
   * Whether the item is an auxiliary item.
   */
  static public final IPlanningAttributeIdentifier AUXILIARY_ITEM = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.auxiliaryItem"); //$NON-NLS-1$;
  /**
   * The primary plan item this auxiliary item is associated to.
   */
  static public final IPlanningAttributeIdentifier PRIMARY_ITEM = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.primaryItem"); //$NON-NLS-1$;
  /**
   * The planning inclusion state of the plan item.
   */
  static public final IPlanningAttributeIdentifier INCLUSION = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.planInclusion"); //$NON-NLS-1$;
  /**
   * Whether the item was marked as read.
   */
  static public final IPlanningAttributeIdentifier MARKED_READ = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.markedRead"); //$NON-NLS-1$;
  /**
   * Whether the item is currently marked as new.
   */
  static public final IPlanningAttributeIdentifier NEW_ITEM = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.newItem"); //$NON-NLS-1$;
  /**
   * The team member area this plan item is associated to.
   */
  static public final IPlanningAttributeIdentifier TEAM_MEMBER_AREA = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.teamMemberArea"); //$NON-NLS-1$;
  /**
   * The ranking value of the plan item.
   */
  static public final IPlanningAttributeIdentifier RANKING = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.ranking"); //$NON-NLS-1$;
  /**
   * The new ranking value of the plan item.
   */
  static public final IPlanningAttributeIdentifier NEW_RANKING = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.newRanking"); //$NON-NLS-1$;
  /**
   * The human readable ranking value.
   */
  static public final IPlanningAttributeIdentifier HUMAN_READABLE_RANKING = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.humanReadableRanking"); //$NON-NLS-1$;
  /**
   * The human readable new ranking value.
   */
  static public final IPlanningAttributeIdentifier HUMAN_READABLE_NEW_RANKING = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.humanReadableNewRanking");

  /**
   * Whether the item is currently blocked or not.
   */
  static public final IPlanningAttributeIdentifier BLOCKED = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attributes._com.ibm.team.apt.attribute.planitem.blocked"); //$NON-NLS-1$;

  /**
   * The reason why the item is currently blocked.
   */
  static public final IPlanningAttributeIdentifier BLOCKED_REASON = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attributes._com.ibm.team.apt.attribute.planitem.blockedReason"); //$NON-NLS-1$;

  /**
   * The release the item was found in.
   */
  static public final IPlanningAttributeIdentifier RELEASE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.foundIn");

  /**
   * The store of the plan item.
   */
  static public final IPlanningAttributeIdentifier STORE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.store");

  /**
   * The folder of the plan item.
   */
  static public final IPlanningAttributeIdentifier FOLDER = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.folder");

  /**
   * The custom sort value of the plan item.
   */
  static public final IPlanningAttributeIdentifier CUSTOM_SORT = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.customSort");

  /// Plan check attributes
  /**
   * A plan check for scheduling problems.
   */
  static public final IPlanningAttributeIdentifier SCHEDULING_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.schedulingCheck.attribute"); //$NON-NLS-1$;
  /**
   * A plan check for invalid estimates.
   */
  static public final IPlanningAttributeIdentifier INVALID_ESTIMATE_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.invalidEstimateCheck.attribute"); //$NON-NLS-1$;
  /**
   * A plan check for priority mismatches.
   */
  static public final IPlanningAttributeIdentifier PRIORITY_MISMATCH_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.priorityMismatch.attribute"); //$NON-NLS-1$;
  /**
   * A plan check for traditional scheduling.
   */
  static public final IPlanningAttributeIdentifier TRADITIONAL_SCHEDULING_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.traditionalSchedulingCheck.attribute"); //$NON-NLS-1$;
  /**
   * A universal plan check.
   */
  static public final IPlanningAttributeIdentifier UNIVERSAL_PLAN_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.universalPlanCheck.attribute"); //$NON-NLS-1$;
  /**
   * A plan check for items across project areas.
   */
  static public final IPlanningAttributeIdentifier CROSS_PROJECT_PLAN_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.crossProjectPlanCheck.attribute"); //$NON-NLS-1$;
  /**
   * A plan check for items contributing to a release plan.
   */
  static public final IPlanningAttributeIdentifier CONTRIBUTES_TO_RELEASE_PLAN_CHECK = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.contributesToReleasePlanCheck.attribute"); //$NON-NLS-1$;

  /**
   * The actual start date of the work item.
   */
  static public final IPlanningAttributeIdentifier ACTUAL_START_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.actualStartDate"); //$NON-NLS-1$;

  /// Link attributes
  /**
   * The schedule predecessors of this item.
   */
  static public final IPlanningAttributeIdentifier SCHEDULE_PREDECESSORS = new PlanningAttributeIdentifierImpl(
      "planning/source/com.ibm.team.workitem.linktype.schedulePredecessor"); //$NON-NLS-1$;

  /**
   * The schedule successors of this item.
   */
  static public final IPlanningAttributeIdentifier SCHEDULE_SUCCESSORS = new PlanningAttributeIdentifierImpl(
      "planning/target/com.ibm.team.workitem.linktype.schedulePredecessor"); //$NON-NLS-1$;

  /**
   * The work items this item blocks.
   */
  static public final IPlanningAttributeIdentifier BLOCKS_WORKITEM = new PlanningAttributeIdentifierImpl(
      "planning/source/com.ibm.team.workitem.linktype.blocksworkitem"); //$NON-NLS-1$;

  /**
   * The work items this item depends on.
   */
  static public final IPlanningAttributeIdentifier DEPENDS_ON_WORKITEM = new PlanningAttributeIdentifierImpl(
      "planning/target/com.ibm.team.workitem.linktype.blocksworkitem"); //$NON-NLS-1$;

  /// Workflow attributes
  /**
   * The workflow info of the item.
   */
  static public final IPlanningAttributeIdentifier WORKFLOW_INFO = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.workflowInfo"); //$NON-NLS-1$;
  /**
   * The workflow state of the item.
   */
  static public final IPlanningAttributeIdentifier WORKFLOW_STATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.state"); //$NON-NLS-1$;
  /**
   * The workflow resolution of the item.
   */
  static public final IPlanningAttributeIdentifier WORKFLOW_RESOLUTION = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.workflowResolution"); //$NON-NLS-1$;
  /**
   * The workflow state group of the item.
   */
  static public final IPlanningAttributeIdentifier WORKFLOW_STATEGROUP = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.workflowStateGroup"); //$NON-NLS-1$;

  /// Mapped work item attributes

  /**
   * The time spent as entered in the work item.
   */
  static public final IPlanningAttributeIdentifier TIMESPENT = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.timeSpent"); //$NON-NLS-1$;
  /**
   * The original estimate as entered in the work item.
   */
  static public final IPlanningAttributeIdentifier ORIGINAL_ESTIMATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.originalEstimate"); //$NON-NLS-1$;
  /**
   * The corrected estimate of the work item.
   */
  static public final IPlanningAttributeIdentifier CORRECTED_ESTIMATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.correctedEstimate"); //$NON-NLS-1$;
  /**
   * The estimate of the work item.
   */
  static public final IPlanningAttributeIdentifier ESTIMATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.estimate"); //$NON-NLS-1$;
  /**
   * The effective duration of the work item.
   */
  static public final IPlanningAttributeIdentifier EFFECTIVE_DURATION = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.duration"); //$NON-NLS-1$;
  
  /**
   * Whether the item is resolved.
   */
  static public final IPlanningAttributeIdentifier RESOLVED = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.resolved"); //$NON-NLS-1$;

  /**
   * The effort of the work item.
   */
  static public final IPlanningAttributeIdentifier EFFORT = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.effort"); //$NON-NLS-1$;

  /**
   * The target the work item is planned for.
   */
  static public final IPlanningAttributeIdentifier TARGET = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.plannedFor"); //$NON-NLS-1$;

  /// Inferred attributes

  /**
   * The constraint type of the work item.
   */
  static public final IPlanningAttributeIdentifier CONSTRAINT_TYPE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.constraintType"); //$NON-NLS-1$;
  /**
   * The constraint date of the work item.
   */
  static public final IPlanningAttributeIdentifier CONSTRAINT_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.constraintDate"); //$NON-NLS-1$;
  /**
   * Whether the item is on the critical path.
   */
  static public final IPlanningAttributeIdentifier ON_CRITICAL_PATH = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.oncriticalpath"); //$NON-NLS-1$;

  /**
   * The category the underlying work item is filed against.
   */
  static public final IPlanningAttributeIdentifier CATEGORY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.filedAgainst"); //$NON-NLS-1$;
  /**
   * The status report for this item.
   */
  static public final IPlanningAttributeIdentifier STATUS_REPORT = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.verificationReport"); //$NON-NLS-1$;

  /**
   * The number of children of this item.
   */
  static public final IPlanningAttributeIdentifier CHILDREN_COUNT = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.childrenCount"); //$NON-NLS-1$;

  /// Reserved link types
  /**
   * A "related" link.
   */
  static public final IPlanningAttributeIdentifier RELATED = new PlanningAttributeIdentifierImpl(
      "planning/source/com.ibm.team.workitem.linktype.relatedworkitem"); //$NON-NLS-1$
  /**
   * A "parent" hierarchy link.
   */
  static public final IPlanningAttributeIdentifier PARENT = new PlanningAttributeIdentifierImpl(
      "planning/source/com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$;
  /**
   * A "child" hierarchy link.
   */
  static public final IPlanningAttributeIdentifier CHILDREN = new PlanningAttributeIdentifierImpl(
      "planning/target/com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$;

  /**
   * A "tracks" link.
   */
  static public final IPlanningAttributeIdentifier TRACKS = new PlanningAttributeIdentifierImpl(
      "planning/target/com.ibm.team.workitem.linktype.tracksworkitem"); //$NON-NLS-1$;
  /**
   * A "contributes to" link.
   */
  static public final IPlanningAttributeIdentifier CONTRIBUTES_TO = new PlanningAttributeIdentifierImpl(
      "planning/source/com.ibm.team.workitem.linktype.tracksworkitem"); //$NON-NLS-1$;
  /**
   * An OSLC "tracks" link.
   */
  static public final IPlanningAttributeIdentifier OSLC_TRACKS = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.tracksWorkItem"); //$NON-NLS-1$;
  /**
   * An OSLC "contributes to" link.
   */
  static public final IPlanningAttributeIdentifier OSLC_CONTRIBUTES_TO = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.trackedWorkItem"); //$NON-NLS-1$;

  /// Internal local attributes
  /**
   * Whether the item is considered dirty.
   */
  static public final IPlanningAttributeIdentifier DIRTY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.dirty"); //$NON-NLS-1$;
  /**
   * Whether the item should be treated as read only in the plan.
   */
  static public final IPlanningAttributeIdentifier READ_ONLY_IN_PLAN = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.readOnlyInPlan"); //$NON-NLS-1$;

  /**
   * The earliest end date of the items this item contributes to.
   */
  static public final IPlanningAttributeIdentifier EARLIEST_CONTRIBUTES_TO_END_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.earliestContributesToEndDate"); //$NON-NLS-1$;

  /**
   * The proposed time of the item.
   */
  static public final IPlanningAttributeIdentifier PROPOSED_TIME = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.proposedTime"); //$NON-NLS-1$;
  /**
   * The proposed start date of the item.
   */
  static public final IPlanningAttributeIdentifier PROPOSED_START_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.proposedStartDate"); //$NON-NLS-1$;
  /**
   * The proposed end date of the item.
   */
  static public final IPlanningAttributeIdentifier PROPOSED_END_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.proposedEndDate"); //$NON-NLS-1$;

  /**
   * The planned time of the item.
   */
  static public final IPlanningAttributeIdentifier PLANNED_TIME = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.plannedTime"); //$NON-NLS-1$;
  /**
   * The planned start date of the item.
   */
  static public final IPlanningAttributeIdentifier PLANNED_START_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.plannedStartDate"); //$NON-NLS-1$;
  /**
   * The planned end date of the item.
   */
  static public final IPlanningAttributeIdentifier PLANNED_END_DATE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.plannedEndDate"); //$NON-NLS-1$;

  /**
   * The planned time variance of the item.
   */
  static public final IPlanningAttributeIdentifier PLANNED_TIME_VARIANCE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.plannedTimeVariance"); //$NON-NLS-1$;

  /**
   * The planned schedule of the item.
   */
  static public final IPlanningAttributeIdentifier PLANNED_SCHEDULE = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.plannedSchedule"); //$NON-NLS-1$;

  /**
   * The context root of the item.
   */
  static public final IPlanningAttributeIdentifier CONTEXT_ROOT = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.contextRoot"); //$NON-NLS-1$;

  /**
   * The completion probability of the item.
   */
  static public final IPlanningAttributeIdentifier COMPLETION_PROBABILITY = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.attribute.planitem.completionprobability"); //$NON-NLS-1$;

  /**
   * A plan check for items with partial plan data.
   */
  static public final IPlanningAttributeIdentifier OSLC_CM_WITH_PARTIAL_ATTRIBUTES = new PlanningAttributeIdentifierImpl(
      "com.ibm.team.apt.plancheck.cmwithpartialplandata.attribute"); //$NON-NLS-1$;
  // Methods

  public IWorkItem getWorkItem();

  /**
   * Returns the workflow information of this item. The value returned by getWorkflowState is a
   * state within a workflow, so the two should be read together when a caller needs more than the
   * raw state. The WORKFLOW_INFO identifier addresses the same notion through the attribute
   * mechanism.
   */
  public IWorkflowInfo getWorkflowInfo();

  /**
   * Returns the current workflow state of this item. The interface also declares WORKFLOW_STATE,
   * WORKFLOW_RESOLUTION and WORKFLOW_STATEGROUP as distinct identifiers, so the state returned
   * here is only one part of the item's workflow position and does not by itself carry the
   * resolution or the state group.
   */
  public IWorkflowState getWorkflowState();

  /**
   * Returns the work item type of this item. This is the typed counterpart of the ITEM_TYPE
   * identifier and, as with the other getters here, is a view onto the underlying work item
   * returned by getWorkItem.
   */
  public IWorkItemType getWorkItemType();

  /**
   * Returns whether this item counts as resolved. Resolution is available as a plain boolean here
   * so callers need not interpret the workflow state or resolution themselves. The separate
   * RESOLVED identifier addresses the same notion through the attribute mechanism.
   */
  public boolean isResolved();

  /**
   * Returns the iteration this plan item is planned for.
   * 
   * @return the target iteration of this plan item.
   */
  public IIteration getTarget();

  /**
   * Returns the category of this plan item.
   * 
   * @return the category of this plan item.
   */
  public ICategory getCategory();

  /**
   * Returns the summary text of this plan item.
   * 
   * @return the summary text of this plan item.
   */
  public String getSummary();

  /**
   * Returns the human readable ranking of the plan item.
   * 
   * @return the human readable ranking of the plan item.
   */
  public String getHumanReadableRanking();

  /**
   * Sets the human readable ranking of the plan item.
   * 
   * @param humanReadableRanking the human readable presentation of the ranking
   */
  public void setHumanReadableRanking(String humanReadableRanking);

  /**
   * Return the work item priority of this plan item.
   * 
   * @return the work item priority of this plan item.
   */
  public IEnumerationElement getPriority();

  /**
   * Return the project area this plan item belongs to.
   *
   * @return the project area of this plan item.
   */
  public IProjectArea getProjectArea();

  /**
   * Returns the item id.
   * 
   * @return the item id of this plan item.
   */
  public int getId();

  /**
   * Returns the ranking as enumeration element.
   * 
   * @return the ranking attribute.
   */
  public IEnumerationElement getRankingAttribute();

  /**
   * Returns the new ranking as enumeration element.
   */
  public IEnumerationElement getNewRankingAttribute();

  /**
   * Returns the secondary sort value for the given attribute.
   * @param attribute The secondary sort attribute identifier.
   * @return The secondary sort value.
   */
  public IEnumerationElement getSecondarySortAttribute(IPlanningAttributeIdentifier attribute);

	/**
	 * Returns the URI of the item.
	 */
	public String getUri();

	/**
	 * Sets the secondary sort value for the given attribute.
	 * @param attribute The secondary sort attribute identifier.
	 * @param value The secondary sort value.
	 */
	public void setSecondarySortAttribute(IPlanningAttributeIdentifier attribute, IEnumerationElement value);

	/**
	 * Compares two plan items.
	 * @param that the other item.
	 * @return a comparison result in the style of Comparable.
	 */

	public int compareTo(IPlanItem that);



}
