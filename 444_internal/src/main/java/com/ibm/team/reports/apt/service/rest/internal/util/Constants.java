/*
 * Gathers, as static final fields, the names and types the REST report code uses to address
 * repository data. It holds the EMF package singletons, qualified type names built from the
 * resource model's namespace URI, and item types looked up in the repository item type registry.
 * It also holds property names read from EMF structural features, and plain literal names for
 * synthetic attributes that have no model feature. Java runs static initializers in textual order,
 * so each package singleton is set before any later field that reads it.
 */
package com.ibm.team.reports.apt.service.rest.internal.util;

import com.ibm.team.apt.internal.common.nucleus.NucleusPackage;
import com.ibm.team.apt.internal.common.plansnapshot.PlansnapshotPackage;
import com.ibm.team.apt.internal.common.resource.model.ResourcePackage;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.IItemType;

public class Constants {

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public Constants() {}

    /**
     * Resource model singleton; the QTYPE fields and the contributor absence and work resource
     * property names below are read from it.
     */
    public static final ResourcePackage APT_RESOURCE_MODEL = ResourcePackage.eINSTANCE;

    public static final NucleusPackage APT_NUCLEUS_MODEL = NucleusPackage.eINSTANCE;

    public static final ProcessPackage PROCESS_MODEL = ProcessPackage.eINSTANCE;

    /**
     * Plan snapshot model singleton; the four item type lookups and the baseline member property
     * name below take their EClass names from it.
     */
    public static final PlansnapshotPackage SNAPSHOT_MODEL = PlansnapshotPackage.eINSTANCE;

    public static final String CONTRIBUTOR_WORK_DAY_TYPE = "ContributorWorkDay";

    /**
     * Qualified name is the namespace URI, a dot, then the simple type name, for example
     * "<nsURI>.ContributorWorkDay"; the left operand is a String, so the char '.' is appended as
     * text rather than added as a number.
     */
    public static final String CONTRIBUTOR_WORK_DAY_QTYPE = APT_RESOURCE_MODEL.getNsURI()
        + '.' + CONTRIBUTOR_WORK_DAY_TYPE;

    public static final String CONTRIBUTOR_WORK_LOCATION_TYPE = "ContributorWorkLocation";

    /**
     * Built the same way as the work day name: namespace URI, '.', then "ContributorWorkLocation".
     */
    public static final String CONTRIBUTOR_WORK_LOCATION_QTYPE = APT_RESOURCE_MODEL.getNsURI()
        + '.' + CONTRIBUTOR_WORK_LOCATION_TYPE;

    public static final String TEAM_CAPACITY_TYPE = "TeamCapacity";

    /**
     * Built the same way: namespace URI, '.', then "TeamCapacity".
     */
    public static final String TEAM_CAPACITY_QTYPE = APT_RESOURCE_MODEL.getNsURI()
        + '.' + TEAM_CAPACITY_TYPE;

    /**
     * Resolved once at class load, by the EClass name from the snapshot model plus the namespace
     * string "com.ibm.team.apt.plansnapshot"; the three item types below are looked up the same
     * way.
     */
    public static final IItemType PLAN_SNAPSHOT_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(SNAPSHOT_MODEL.getPlanSnapshot().getName(),
                                                                                                     "com.ibm.team.apt.plansnapshot");

    public static final IItemType SNAPSHOT_BASELINE_MEMBER_TYPE = IItemType.IRegistry.INSTANCE.getItemType(SNAPSHOT_MODEL.getBaselineMember().getName(),
                                                                                                           "com.ibm.team.apt.plansnapshot");

    public static final IItemType SNAPSHOT_WORKITEM_BASELINE_MEMBER_TYPE = IItemType.IRegistry.INSTANCE.getItemType(SNAPSHOT_MODEL.getWorkItemBaselineMember().getName(),
                                                                                                                   "com.ibm.team.apt.plansnapshot");

    public static final IItemType SNAPSHOT_TYPE_TYPE = IItemType.IRegistry.INSTANCE.getItemType(SNAPSHOT_MODEL.getPlanSnapshotType().getName(),
                                                                                                "com.ibm.team.apt.plansnapshot");

    /**
     * Property names here come from the EMF feature objects, so they follow the feature names in
     * the model instead of being typed out as literals.
     */
    public static final String CONTRIBUTOR_ABSENCE_CONTRIBUTOR_PROP = APT_RESOURCE_MODEL.getContributorAbsence_Contributor().getName();

    public static final String CONTRIBUTOR_ABSENCE_SUMMARY_PROP = APT_RESOURCE_MODEL.getContributorAbsence_Summary().getName();

    public static final String CONTRIBUTOR_ABSENCE_START_DATE_PROP = APT_RESOURCE_MODEL.getContributorAbsence_StartDate().getName();

    public static final String CONTRIBUTOR_ABSENCE_END_DATE_PROP = APT_RESOURCE_MODEL.getContributorAbsence_EndDate().getName();

    public static final String WORK_RESOURCE_DETAILS_DEVELOPMENT_LINE_PROP = APT_RESOURCE_MODEL.getWorkResourceDetails_DevelopmentLine().getName();

    public static final String WORK_RESOURCE_DETAILS_CONTRIBUTOR_PROP = APT_RESOURCE_MODEL.getWorkResourceDetails_Contributor().getName();

    public static final String WORK_RESOURCE_DETAILS_ASSIGNMENT_PROP = APT_RESOURCE_MODEL.getWorkResourceDetails_Assignment().getName();

    public static final String WORK_RESOURCE_DETAILS_OWNER_PROP = APT_RESOURCE_MODEL.getWorkResourceDetails_Owner().getName();

    public static final String WORK_RESOURCE_DETAILS_START_DATE_PROP = APT_RESOURCE_MODEL.getWorkResourceDetails_StartDate().getName();

    public static final String WORK_RESOURCE_DETAILS_END_DATE_PROP = APT_RESOURCE_MODEL.getWorkResourceDetails_EndDate().getName();

    public static final String BASELINE_MEMBER_ITEM_PROP = SNAPSHOT_MODEL.getBaselineMember_Item().getName();

    /**
     * Process model property names below are read from its features, several of which carry
     * "Internal" in their accessor names.
     */
    public static final String PROJECT_AREA_PROJECT_DEVELOPMENT_LINE_PROP = PROCESS_MODEL.getProjectArea_InternalProjectDevelopmentLine().getName();

    public static final String DEVELOPMENT_LINE_PROJECT_AREA_PROP = PROCESS_MODEL.getDevelopmentLine_InternalProjectArea().getName();

    public static final String DEVELOPMENT_LINE_START_DATE_PROP = PROCESS_MODEL.getDevelopmentLine_InternalStartDate().getName();

    public static final String DEVELOPMENT_LINE_END_DATE_PROP = PROCESS_MODEL.getDevelopmentLine_InternalEndDate().getName();

    public static final String DEVELOPMENT_LINE_CURRENT_ITERATION_PROP = PROCESS_MODEL.getDevelopmentLine_InternalCurrentIteration().getName();

    public static final String DEVELOPMENT_LINE_ITERATIONS_PROP = PROCESS_MODEL.getDevelopmentLine_InternalIterations().getName();

    public static final String DEVELOPMENT_LINE_ARCHIVED_PROP = PROCESS_MODEL.getDevelopmentLine_Archived().getName();

    public static final String ITERATION_DEVELOPMENT_LINE_PROP = PROCESS_MODEL.getIteration_InternalDevelopmentLine().getName();

    public static final String ITERATION_CHILDREN_PROP = PROCESS_MODEL.getIteration_InternalChildren().getName();

    public static final String ITERATION_PARENT_PROP = PROCESS_MODEL.getIteration_InternalParent().getName();

    public static final String ITERATION_START_DATE_PROP = PROCESS_MODEL.getIteration_InternalStartDate().getName();

    public static final String ITERATION_END_DATE_PROP = PROCESS_MODEL.getIteration_InternalEndDate().getName();

    public static final String ITERATION_HAS_DELIVRABLE_PROP = PROCESS_MODEL.getIteration_InternalHasDeliverable().getName();

    public static final String ITERATION_TYPE_ARCHIVED_PROP = PROCESS_MODEL.getIterationType_Archived().getName();

    public static final String ITERATION_ITERATION_TYPE_PROP = PROCESS_MODEL.getIteration_IterationType().getName();

    public static final String ITERATION_TYPE_PROJECT_AREA_PROP = PROCESS_MODEL.getIterationType_InternalProjectArea().getName();

    public static final String ITERATION_TYPE_DESC_SUMMARY_PROP = PROCESS_MODEL.getIterationType_DescSummary().getName();

    /**
     * The only name taken from the nucleus model.
     */
    public static final String ITERATION_PLAN_RECORD_ARCHIVED_PROP = APT_NUCLEUS_MODEL.getIterationPlanRecord_Archived().getName();

    // Synthetic attribute names
    public static final String CONTRIBUTOR_ABSENCES_PROP = "absences";

    /**
     * From here on the names are plain literals with no model feature behind them, so a change in
     * the model does not update them.
     */
    public static final String CONTRIBUTOR_ASSIGNMENTS_PROP = "assignments";

    public static final String CONTRIBUTOR_WORK_DAYS_PROP = "workDays";

    public static final String CONTRIBUTOR_WORK_LOCATION_PROP = "workLocation";

    /**
     * Same string value, "capacity", as the team capacity field further down, so the two cannot be
     * told apart by value alone.
     */
    public static final String TEAM_CAPACITY_PROP = "capacity";

    public static final String PROJECT_AREA_PROP = "projectArea";

    public static final String TEAM_AREA_PROP = "teamArea";

    public static final String CONTRIBUTOR_WORK_DAY_DAY_PROP = "day";

    public static final String CONTRIBUTOR_WORK_DAY_WORK_TIME_PROP = "workTime";

    public static final String CONTRIBUTOR_WORK_DAY_QUITTING_TIME_PROP = "quittingTime";

    public static final String CONTRIBUTOR_WORK_LOCATION_TIMEZONE_PROP = "timeZone";

    public static final String CONTRIBUTOR_WORK_LOCATION_LANGUAGE_PROP = "language";

    public static final String CONTRIBUTOR_WORK_LOCATION_ZONE_OFFSET_PROP = "zoneOffset";

    public static final String CONTRIBUTOR_WORK_LOCATION_COUNTRY_PROP = "country";

    public static final String CONTRIBUTOR_WORK_LOCATION_UNIVERSAL_PROP = "universal";

    public static final String TEAM_CAPACITY_DEVELOPMENT_LINE_PROP = "developmentLine";

    /**
     * Equal to the value of the team capacity field above; a lookup that compares names by value
     * matches either one.
     */
    public static final String TEAM_CAPACITY_CAPACITY_PROP = "capacity";

    // Synthetic attribute for WorkItem
    public static final String WORKITEM_PLANNED_START_DATE_PROP = "plannedStartDate";

    /**
     * Util.getAttributeValue compares its attribute name against this and the planned start date
     * name to choose which scheduled date to return.
     */
    public static final String WORKITEM_PLANNED_END_DATE_PROP = "plannedEndDate";

    /**
     * Plain literal used as the name of the work item reference on a snapshot baseline member.
     */
    public static final String SNAPSHOT_WORKITEM_BASELINE_MEMBER_PROP = "workItem";

}
