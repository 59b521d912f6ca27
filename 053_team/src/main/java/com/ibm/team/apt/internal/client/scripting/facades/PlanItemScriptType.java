/*
 * Exposes a PlanItem to scripts running in the Rhino engine, with @WrapType binding this wrapper
 * to PlanItem objects. The @Constant fields republish attribute identifiers from IScheduleItem and
 * PlanItem, so scripts can name attributes without reaching Java classes. Each @Function method
 * reads the wrapped item through getSubject(), which narrows the subject kept by
 * PlanElementScriptType to PlanItem, and forwards the call. The wrapper adds no instance state.
 * Only schedule changes the item, and it chooses between two operations depending on which
 * neighbours are given.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(PlanItem.class)
@Stub("com.ibm.team.apt.client.PlanItem")
public class PlanItemScriptType extends PlanElementScriptType {

	/**
	 * The first five constants come from IScheduleItem and the rest from PlanItem; each field
	 * holds the very same identifier reference, so scripts compare against the identifiers the
	 * planning model itself uses.
	 */
	@Constant
    public static final IPlanningAttributeIdentifier SUMMARY = IScheduleItem.SUMMARY;

	@Constant
    public static final IPlanningAttributeIdentifier OWNER = IScheduleItem.OWNER;

	@Constant
    public static final IPlanningAttributeIdentifier SCHEDULED_TIME = IScheduleItem.SCHEDULED_TIME;

	@Constant
    public static final IPlanningAttributeIdentifier SEQUENCE_VALUE = IScheduleItem.SEQUENCE_VALUE;

	@Constant
    public static final IPlanningAttributeIdentifier RESOLVED = IScheduleItem.RESOLVED;

	@Constant
    public static final IPlanningAttributeIdentifier ID = PlanItem.ID;

	@Constant
    public static final IPlanningAttributeIdentifier ITEM_TYPE = PlanItem.ITEM_TYPE;

	@Constant
    public static final IPlanningAttributeIdentifier DESCRIPTION = PlanItem.DESCRIPTION;

	@Constant
    public static final IPlanningAttributeIdentifier CREATOR = PlanItem.CREATOR;

	@Constant
    public static final IPlanningAttributeIdentifier CATEGORY = PlanItem.CATEGORY;

	@Constant
    public static final IPlanningAttributeIdentifier TARGET = PlanItem.TARGET;

	@Constant
    public static final IPlanningAttributeIdentifier TIMELINE = PlanItem.TIMELINE;

    /**
     * The primary tag of the plan item.
     */
	@Constant
    public static final IPlanningAttributeIdentifier PRIMARY_TAG = PlanItem.PRIMARY_TAG;

	@Constant
    public static final IPlanningAttributeIdentifier TAGS = PlanItem.TAGS;

	@Constant
    public static final IPlanningAttributeIdentifier STATE = PlanItem.STATE;

    /**
     * The workflow action of the plan item.
     */
	@Constant
    public static final IPlanningAttributeIdentifier WORKFLOW_ACTION = PlanItem.WORKFLOW_ACTION;

	@Constant
    public static final IPlanningAttributeIdentifier PRIORITY = PlanItem.PRIORITY;

	@Constant
    public static final IPlanningAttributeIdentifier SEVERITY = PlanItem.SEVERITY;

    /**
     * Complexity attribute
     */
	@Constant
    public static final IPlanningAttributeIdentifier COMPLEXITY = PlanItem.COMPLEXITY;

	@Constant
    public static final IPlanningAttributeIdentifier ESTIMATE = PlanItem.ESTIMATE;

	@Constant
    public static final IPlanningAttributeIdentifier EFFORT = PlanItem.EFFORT;

    /**
     * Minimal estimate attribute
     */
	@Constant
    public static final IPlanningAttributeIdentifier MINIMAL_ESTIMATE = PlanItem.MINIMAL_ESTIMATE;

    /**
     * Maximal estimate attribute
     */
	@Constant
    public static final IPlanningAttributeIdentifier MAXIMAL_ESTIMATE = PlanItem.MAXIMAL_ESTIMATE;

    /**
     * Original estimate attribute
     */
	@Constant
    public static final IPlanningAttributeIdentifier ORIGINAL_ESTIMATE = PlanItem.ORIGINAL_ESTIMATE;

    /**
     * Corrected estimate attribute
     */
	@Constant
    public static final IPlanningAttributeIdentifier CORRECTED_ESTIMATE = PlanItem.CORRECTED_ESTIMATE;

    /**
     * Timespent attribute
     */
	@Constant
    public static final IPlanningAttributeIdentifier TIMESPENT = PlanItem.TIMESPENT;

	@Deprecated
	@Constant
    public static final IPlanningAttributeIdentifier DURATION = PlanItem.DURATION;

	@Constant
    public static final IPlanningAttributeIdentifier DUE_DATE = PlanItem.DUE_DATE;

	@Constant
    public static final IPlanningAttributeIdentifier RESOLUTION_DATE = PlanItem.RESOLUTION_DATE;

	@Constant
    public static final IPlanningAttributeIdentifier CREATION_DATE = PlanItem.CREATION_DATE;

	@Constant
    public static final IPlanningAttributeIdentifier DRAFT_ITEM = PlanItem.DRAFT_ITEM;

	@Constant
    public static final IPlanningAttributeIdentifier AUXILIARY_ITEM = PlanItem.AUXILIARY_ITEM;

	@Constant
    public static final IPlanningAttributeIdentifier PRIMARY_ITEM = PlanItem.PRIMARY_ITEM;

	@Constant
    public static final IPlanningAttributeIdentifier PARENT = PlanItem.PARENT;

	@Constant
    public static final IPlanningAttributeIdentifier MARKED_READ = PlanItem.MARKED_READ;

	@Constant
    public static final IPlanningAttributeIdentifier NEW_ITEM = PlanItem.NEW_ITEM;

	@Constant
	public static final IPlanningAttributeIdentifier TEAM_MEMBER_AREA = PlanItem.TEAM_MEMBER_AREA;
	
	
	/**
	 * Hands the item to PlanElementScriptType, which holds it as the subject that getSubject()
	 * later returns.
	 */
	public PlanItemScriptType(Context cx, Scriptable scope, PlanItem planItem) {
		super(cx, scope, planItem);
	}

	@Function
	public String getUuid() {
		// Returns the UUID of the underlying work item as a string, whereas getId returns the
		// item's int id.
		return getSubject().getWorkItemId().getUuidValue();
	}

	@Function
	public int getId() {
		return getSubject().getId();
	}

	/**
	 * Narrows the inherited subject by a cast; the only constructor here supplies a PlanItem, so
	 * the cast holds for instances built through it.
	 */
	@Override
	protected PlanItem getSubject() {
		return (PlanItem) super.getSubject();
	}

	
	@Function
	public boolean isPrimaryPlanItem() {
		return getSubject().isPrimaryPlanItem();
	}

	@Function
	public boolean isAuxiliaryPlanItem() {
		return getSubject().isAuxiliaryPlanItem();
	}

	@Function
	public IContributor getOwner() {
		return getSubject().getOwner();
	}

	@Function
	public IWorkflowInfo getWorkflowInfo() {
		return getSubject().getWorkflowInfo();
	}
	
	
	/**
	 * Passing two nulls does not call schedule at all; it only clears the item's new-item flag. If
	 * either neighbour is given, both are forwarded, so schedule(a, null) calls the item's
	 * schedule(a, null) with the null intact.
	 */
	@Function
	public void schedule(PlanItem predecessor, PlanItem successor) {
		if (predecessor == null && successor == null) {
			getSubject().markAsNewItem(false);
		}
		else {
			getSubject().schedule(predecessor, successor);
		}
	}

	@Function
	public boolean isTopLevelPlanItem() {
		return getSubject().isTopLevelPlanItem();
	}
	
	@Function
	public boolean isResolved() {
		return getSubject().isResolved();
	}	

	/**
	 * Returns the item's PlanDuration object rather than the deprecated DURATION attribute
	 * identifier.
	 */
	@Function
	public PlanDuration getDuration() {
		return getSubject().getDuration();
	}	

}
