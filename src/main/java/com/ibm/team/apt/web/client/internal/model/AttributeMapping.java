/*
 * Resolves which class implements a planning attribute by looking its description up in two
 * string-keyed tables: one of web-client attribute classes and one of shared-model attribute
 * classes. A single instance, created once as a static field, fills both tables in its instance
 * initializer, after which the code here only reads them. Each lookup tries the description's ID
 * first and then its implementation name, and returns null when neither key is present. The web
 * lookup adds a middle step for descriptions that carry an itemId parameter. Callers receive a
 * class object rather than an attribute instance.
 */
package com.ibm.team.apt.web.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.AllCategoriesAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.Category2ProcessAreaAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ContextRootAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ContributesToReleasePlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.CrossProjectPlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.CustomSortAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.DateAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.EffectiveDurationAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.EffortTrackingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.EstimateAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.FolderAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.InvalidEstimateCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ItemMappingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanInclusionAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanIterationAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanOwnerAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PrimaryTagAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PriorityMismatchCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ProcessAreaAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.RankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ReadOnlyInPlanAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ReferenceTimeAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.ResolvedAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.SchedulingCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.SequenceValueAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.TimelineAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.TraditionalSchedulingCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.UniversalPlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkItemTypeAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowInfoAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowStateGroupAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.AgileSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.AgileWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.SchedulerAccessorAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.TraditionalSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.TraditionalWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.WorkTimeSchedulerAccessorAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.AbstractWebClientAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.ActualStartDateAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.CALMServiceProviderAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.DefaultCategoryAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.EarliestContributesToEndDateAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.LinkAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.ParentsInclusionAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.PlanTeamAreaPathAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.PlannedTimeVarianceAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.ProgressAttribute3;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.ResourceAllocationAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.RootCategoryAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.SnapshotEndDateAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.SnapshotStartDateAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.SnapshotTimespanAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.StoreAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PlanningWorkItemAttribute3;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.WorkflowActionAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.WorkflowInfosAttribute;

/**
 * Initial mapping between shared model {@link IPlanningAttribute attributes} to web client
 * {@link AbstractWebClientAttribute}.
 * <p>
 * This mapping first looks up directly by attribute ID and if not found, looks up by implementation name.
 */
public final class AttributeMapping extends DojoObject {

    /**
     * The only instance. The private constructor stops others from being made, and creating this
     * one runs the initializer block that fills both tables, so they are complete before any
     * lookup through INSTANCE.
     */
    public static final AttributeMapping INSTANCE = new AttributeMapping();

    /**
     * Web-client attribute classes keyed by attribute ID or implementation name; only
     * getWebAttributeCtor reads this table.
     */
    private final JSMap<Class<? extends AbstractWebClientAttribute<?>>> fgWebAttributes = new JSMap<Class<? extends AbstractWebClientAttribute<?>>>();
    /**
     * Shared-model attribute classes, keyed the same way and read only by getSharedAttributeCtor.
     * A key present only in the web table is not found by the shared lookup, and the reverse also
     * holds.
     */
    private final JSMap<Class<? extends IPlanningAttribute<?>>> fgSharedAttributes = new JSMap<Class<? extends IPlanningAttribute<?>>>();

    {
        // Keys are either literal ID strings or the getId() value of a published attribute
        // constant. Both lookups try the description ID before its implementation name, so a key
        // here matches whichever of the two equals it.
        fgWebAttributes.put("com.ibm.team.apt.client.ReferenceAttribute", ReferenceAttribute.class);
        // Keyed by a fully qualified class name string rather than an attribute-style ID, so it
        // matches a description whose ID or implementation name is exactly this string.
        fgWebAttributes.put("com.ibm.team.apt.web.client.internal.model.attributes.LinkAttribute", LinkAttribute.class);
        fgWebAttributes.put("com.ibm.team.apt.client.CALMServiceProviderAttribute", CALMServiceProviderAttribute.class);
        fgWebAttributes.put("com.ibm.team.apt.client.ResourceAllocationAttribute", ResourceAllocationAttribute.class);
        // From here on the keys come from API constants, so these entries follow the constants'
        // IDs without edits here.
        fgWebAttributes.put(IPlanItem.PROGRESS.getId(), ProgressAttribute3.class);
        fgWebAttributes.put(IPlanItem.STORE.getId(), StoreAttribute.class);
        fgWebAttributes.put(IResolvedPlan.PLAN_CATEGORIES_ROOT.getId(), RootCategoryAttribute.class);
        fgWebAttributes.put(IResolvedPlan.PLAN_CATEGORIES_DEFAULT.getId(), DefaultCategoryAttribute.class);
        
        // Shared table. One class may be registered under several keys, and each of those keys
        // then returns the same class object.
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planmodel.referenceTime", ReferenceTimeAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.planInclusion", PlanInclusionAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.workflowInfo", WorkflowInfoAttribute.class);
        fgSharedAttributes.put(IPlanItem.WORKFLOW_STATEGROUP.getId(), WorkflowStateGroupAttribute.class);
        // WorkflowActionAttribute and WorkflowInfosAttribute come from the web client's workitems
        // package yet sit in the shared table, so getSharedAttributeCtor returns them and
        // getWebAttributeCtor does not.
        fgSharedAttributes.put(IPlanItem.WORKFLOW_ACTION.getId(), WorkflowActionAttribute.class);
        fgSharedAttributes.put(IPlanModel.WORKFLOW_INFOS.getId(), WorkflowInfosAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.itemType", WorkItemTypeAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.timeline", TimelineAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.effort", EffortTrackingAttribute.class);
        // Start and due dates both map to DateAttribute, so the returned class alone does not tell
        // the two apart.
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.startDate", DateAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.dueDate", DateAttribute.class);
        fgSharedAttributes.put(IPlanItem.RANKING.getId(), RankingAttribute.class);
        fgSharedAttributes.put(IPlanItem.NEW_RANKING.getId(), NewRankingAttribute.class);
        fgSharedAttributes.put(IPlanItem.HUMAN_READABLE_RANKING.getId(), HumanReadableRankingAttribute.class);
        fgSharedAttributes.put(IPlanItem.HUMAN_READABLE_NEW_RANKING.getId(), HumanReadableNewRankingAttribute.class);
        fgSharedAttributes.put(IPlanItem.FOLDER.getId(), FolderAttribute.class);
        fgSharedAttributes.put(IPlanItem.CUSTOM_SORT.getId(), CustomSortAttribute.class);
        fgSharedAttributes.put(IPlanItem.TEAM_MEMBER_AREA.getId(), ProcessAreaAttribute.class);
        fgSharedAttributes.put(IPlanItem.STATUS_REPORT.getId(), PlanCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.SCHEDULING_CHECK.getId(), SchedulingCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.PRIORITY_MISMATCH_CHECK.getId(), PriorityMismatchCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.INVALID_ESTIMATE_CHECK.getId(), InvalidEstimateCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.TRADITIONAL_SCHEDULING_CHECK.getId(), TraditionalSchedulingCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.UNIVERSAL_PLAN_CHECK.getId(), UniversalPlanCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.CROSS_PROJECT_PLAN_CHECK.getId(), CrossProjectPlanCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.CONTRIBUTES_TO_RELEASE_PLAN_CHECK.getId(), ContributesToReleasePlanCheckAttribute.class);
        fgSharedAttributes.put(IPlanItem.PRIMARY_TAG.getId(), PrimaryTagAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.sequenceValue", SequenceValueAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planitem.estimate", EstimateAttribute.class);
        fgSharedAttributes.put(IPlanItem.EFFECTIVE_DURATION.getId(), EffectiveDurationAttribute.class);
        fgSharedAttributes.put(IPlanItem.COMPLEXITY.getId(), ComplexityAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planmodel.iteration", PlanIterationAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.planmodel.owner", PlanOwnerAttribute.class);
        // As with the workflow entries above, this and several later entries register classes from
        // the web-client attributes package in the shared table.
        fgSharedAttributes.put(IResolvedPlan.PLAN_TEAM_AREA_PATH.getId(), PlanTeamAreaPathAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.resolved", ResolvedAttribute.class);
        fgSharedAttributes.put("com.ibm.team.apt.attribute.dirty", DirtyAttribute.class);
        fgSharedAttributes.put(IPlanItem.READ_ONLY_IN_PLAN.getId(), ReadOnlyInPlanAttribute.class);
        // The raw Class cast skips the compile-time check against the map's IPlanningAttribute
        // wildcard bound, which the plain class literal would otherwise have to satisfy.
        fgSharedAttributes.put(IPlanModel.PROCESS_AREA_2_CATEGORIES.getId(), (Class) ItemMappingAttribute.class);
        fgSharedAttributes.put(IPlanModel.CATEGORY_2_PROCESS_AREA.getId(), Category2ProcessAreaAttribute.class);
        fgSharedAttributes.put(IPlanModel.ALL_CATEGORIES.getId(), AllCategoriesAttribute.class);
        fgSharedAttributes.put(IPlanModel.PARENTS_INCLUSION_ATTRIBUTE.getId(), ParentsInclusionAttribute.class);
        fgSharedAttributes.put(IPlanModel.AGILE_SCHEDULER.getId(), AgileSchedulerAttribute.class);
        fgSharedAttributes.put(IPlanModel.AGILE_WORKTIME_SCHEDULER.getId(), AgileWorkTimeSchedulerAttribute.class);
        fgSharedAttributes.put(IPlanModel.TRADITIONAL_SCHEDULER.getId(), TraditionalSchedulerAttribute.class);
        fgSharedAttributes.put(IPlanModel.TRADITIONAL_WORKTIME_SCHEDULER.getId(), TraditionalWorkTimeSchedulerAttribute.class);
        // Work-time scheduler access uses its own accessor class. Scheduled and accumulated time
        // below share SchedulerAccessorAttribute, so both IDs return the same class.
        fgSharedAttributes.put(IPlanModel.WORKTIME_SCHEDULER.getId(), WorkTimeSchedulerAccessorAttribute.class);
        fgSharedAttributes.put(IPlanItem.SCHEDULED_TIME.getId(), SchedulerAccessorAttribute.class);
        fgSharedAttributes.put(IPlanItem.ACCUMULATED_TIME.getId(), SchedulerAccessorAttribute.class);
        fgSharedAttributes.put(IPlanItem.ON_CRITICAL_PATH.getId(), DirtyAttribute.class);
        fgSharedAttributes.put(IPlanItem.ACTUAL_START_DATE.getId(), ActualStartDateAttribute.class);
        fgSharedAttributes.put(IPlanItem.EARLIEST_CONTRIBUTES_TO_END_DATE.getId(), EarliestContributesToEndDateAttribute.class);
        // Proposed and planned values share three snapshot classes: the timespan, start-date and
        // end-date classes each serve both the proposed ID and the planned ID.
        fgSharedAttributes.put(IPlanItem.PROPOSED_TIME.getId(), SnapshotTimespanAttribute.class);
        fgSharedAttributes.put(IPlanItem.PROPOSED_START_DATE.getId(), SnapshotStartDateAttribute.class);
        fgSharedAttributes.put(IPlanItem.PROPOSED_END_DATE.getId(), SnapshotEndDateAttribute.class);
        fgSharedAttributes.put(IPlanItem.PLANNED_TIME.getId(), SnapshotTimespanAttribute.class);
        fgSharedAttributes.put(IPlanItem.PLANNED_START_DATE.getId(), SnapshotStartDateAttribute.class);
        fgSharedAttributes.put(IPlanItem.PLANNED_END_DATE.getId(), SnapshotEndDateAttribute.class);
        fgSharedAttributes.put(IPlanItem.PLANNED_TIME_VARIANCE.getId(), PlannedTimeVarianceAttribute.class);
        fgSharedAttributes.put(IPlanItem.CONTEXT_ROOT.getId(), ContextRootAttribute.class);
    }

    /**
     * Lookup order: exact ID in the web table; otherwise any description with a non-null itemId
     * parameter gets PlanningWorkItemAttribute3; otherwise the implementation name in the web
     * table; otherwise null. A description whose ID equals IPlanItem.STORE's ID returns
     * StoreAttribute even if it also carries itemId. One with an unknown ID, an itemId parameter
     * and the LinkAttribute key as its implementation name returns PlanningWorkItemAttribute3,
     * because the parameter check comes first.
     */
    public Class<? extends AbstractWebClientAttribute<?>> getWebAttributeCtor(IPlanningAttributeDescription description) {
        String attributeId = description.getId();
        if (fgWebAttributes.contains(attributeId)) {
            return fgWebAttributes.get(attributeId);
        } else if (description.getParameter("itemId") != null) {
            return PlanningWorkItemAttribute3.class;
        }
        String implementation = description.getImplementationName();
        if (fgWebAttributes.contains(implementation)) {
            return fgWebAttributes.get(implementation);
        }
        // Nothing registered for this description; the caller gets null rather than an exception.
        return null;
    }

    /**
     * Same two-step lookup against the shared table, without the itemId branch: ID first, then
     * implementation name, else null. A description whose ID equals IPlanItem.SCHEDULED_TIME's ID
     * returns SchedulerAccessorAttribute. An unregistered ID with implementation name
     * "com.ibm.team.apt.attribute.dirty" returns DirtyAttribute through the fallback.
     */
    public Class<? extends IPlanningAttribute<?>> getSharedAttributeCtor(
            IPlanningAttributeDescription description) {
        String attributeId = description.getId();
        if (fgSharedAttributes.contains(attributeId)) {
            return fgSharedAttributes.get(attributeId);
        }
        String implementation = description.getImplementationName();
        if (fgSharedAttributes.contains(implementation)) {
            return fgSharedAttributes.get(implementation);
        }
        return null;
    }

    /**
     * Private, so INSTANCE stays the only mapping. The tables are filled by the initializer block,
     * which runs before this body.
     */
    private AttributeMapping() {
        // hidden
    }
}
