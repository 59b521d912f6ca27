/*
 * Builds and caches one worktime scheduler per owner and team area for the execution items of a
 * plan. initialize clears the cache and reads the resource allocations and the
 * category-to-process-area map from the plan model. It then walks the process-area hierarchy from
 * the plan owner down and builds a scheduler for each member it reaches. getValue turns a plan
 * element into its owner and the area bound to its category, then asks internalGetScheduler for
 * that scheduler. internalGetScheduler builds the scheduler from work days, absences and
 * allocation percentages. getWorktime adds up worktime across the cached schedulers that belong to
 * one contributor.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IWorktimeProvider;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;
import com.ibm.team.apt.shared.client.internal.scheduler.time.AssignmentIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ExclusionIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ICalendarIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.TimespanIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.UnionIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

/** 
 * Represents the worktime available for execution items in the planning client.
 * It depends on the team allocations of the owner in addition to
 * work days and absences.
 */
public class AgileWorkTimeSchedulerAttribute  extends AbstractWorkTimeSchedulerAttribute implements IPlanningAttributeDependent, IWorktimeProvider {

	/**
	 * Plan item attributes this attribute depends on; getValue reads the owner, the category and
	 * the item type of each element.
	 */
	public static final IPlanningAttributeIdentifier[] PLAN_ITEM_ATTRIBUTES = new IPlanningAttributeIdentifier[] { IPlanItem.OWNER,
			IPlanItem.CATEGORY, IPlanItem.ITEM_TYPE };

	/**
	 * Plan model attributes read by initialize; they are listed in getDependentAttributes together
	 * with the item attributes.
	 */
	private static final IPlanningAttributeIdentifier[] PLAN_MODEL_ATTRIBUTES = new IPlanningAttributeIdentifier[] {
			IPlanModel.RESOURCE_ALLOCATIONS, IPlanModel.CATEGORY_2_PROCESS_AREA, IPlanModel.PROCESS_AREA_HIERARCHY };

	/**
	 * Cached under a key when no scheduler can be built, so later lookups return null without
	 * rebuilding; it is recognised by identity comparison.
	 */
	private static final WorktimeScheduler NULL_SCHEDULER = new WorktimeScheduler(new ICalendarIterator.NullIterator());

	/** Maps from a worktime scheduler key to the actual scheduler */
	private JSMap<WorktimeScheduler> fSchedulers = new JSMap<WorktimeScheduler>();

	/**
	 * Per-contributor source of team allocations, work day definitions and absences; null when
	 * initialize got no plan model.
	 */
	private IPlanResourceAllocation fResourceAllocations;
	/**
	 * Maps a category item id to the process area it is bound to; getValue uses it to find the
	 * owner's area.
	 */
	private JSMap<IProcessArea> fCategory2ProcessArea;

	public AgileWorkTimeSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
	}

	/**
	 * Answers IWorktimeProvider with this instance and passes every other type to the superclass.
	 */
	public <A> A getAdapter(Class<A> interfaceType) {
		if( interfaceType == IWorktimeProvider.class ) {
			return Types.<A>cast(this, interfaceType);
		}
		return super.getAdapter(interfaceType);
	}

	/**
	 * Returns a new array each time, model attributes first and then item attributes, so callers
	 * can change it without touching the constants.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] attributes = JSArrays.create();
		JSArrays.pushArray(attributes, PLAN_MODEL_ATTRIBUTES);
		JSArrays.pushArray(attributes, PLAN_ITEM_ATTRIBUTES);
		return attributes;
	}

	/**
	 * The cache is replaced before the fields are read, so schedulers built against an earlier
	 * model are dropped; the future is signalled before the hierarchy walk fills the cache.
	 */
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		fSchedulers = new JSMap<WorktimeScheduler>();
		if( planModel != null ) {
			fCategory2ProcessArea = planModel.getAttributeValue(IPlanModel.CATEGORY_2_PROCESS_AREA);
			fResourceAllocations = planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
		} else {
			fCategory2ProcessArea = null;
			fResourceAllocations = null;
		}
		future.callback(null);
		IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
		IProcessArea planOwner = resolvedPlan.getOwner();
		IUIItemHierarchy<IProcessArea> teamAreas =  planModel.getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
		processTeamArea(teamAreas, new IProcessArea[]{planOwner});
	}

	/**
	 * Depth-first walk: for each area it builds or finds a scheduler for every member and then
	 * recurses into the area's children; the results are discarded, and the only effect is the
	 * filled cache, including NULL_SCHEDULER entries.
	 */
	private void processTeamArea(IUIItemHierarchy<IProcessArea> hierarchy, IProcessArea[] items) {
		for( IProcessArea area : items) {
			IUIItemHandle<IProcessArea> areaHandle = UIItemHandle.itemHandleFor(area);
			for( IUIItemHandle<IContributor> contributor : area.getMembers()) {
				internalGetScheduler(areaHandle, contributor, null);
				
			}
			IProcessArea[] children = hierarchy.getChildren(area);
			if( children != null && children.length > 0 ) {
				processTeamArea(hierarchy, children);
			}
		}
	}

	/**
	 * This will always examine the owner of the plan item. The result
	 * will be a schedule based upon the area directly which the owner is part
	 * bound to the category of the plan item.
	 * <p>
	 * If either the owner or category is <code>null</code>. This will return no scheduler.
	 */
	public WorktimeScheduler getValue(IPlanElement planElement) {
		// Items whose type is top level never get a scheduler.
		if( !isExecutionItem(planElement)) {
			return null;
		}
		IContributor owner = owner(planElement);
		if( owner == null || owner.isUnassignedContributor()) {
			return null;
		}
		ICategory category = category(planElement);
		if( category == null ) {
			return null;
		}
		// If the category has no bound area, or the owner is not a member of that area, the result
		// is null.
		IProcessArea processArea = fCategory2ProcessArea.get(category.getItemId());
		if( processArea == null ) {
			return null;
		}
		if( !processArea.isMember(owner.getHandle()) ) {
			return null;
		}
		// Passing a null key lets internalGetScheduler derive the key from the area and the owner.
		return internalGetScheduler(UIItemHandle.itemHandleFor(processArea), owner.getHandle(), null);
	}

	/**
	 * This particular method allows for retrieval of a default scheduler.
	 * This takes a {@link AgileSchedulerAttribute.SchedulerKey} as an argument for scheduler identity.
	 */
	WorktimeScheduler getScheduler(AgileSchedulerAttribute.SchedulerKey sk) {
		assert (sk != null);
		// Uses the key carried by sk instead of building it again from the area and the owner.
		return internalGetScheduler(UIItemHandle.itemHandleFor(sk.getProcessArea()), sk.getOwner().getHandle(), sk
				.getWorktimeSchedulerKey());
	}

	/**
	 * This is for internal use only. It does not process a plan item.
	 */
	WorktimeScheduler internalGetScheduler(IUIItemHandle<IProcessArea> processAreaHandle, IUIItemHandle<IContributor> ownerHandle, String key) {
		assert (processAreaHandle != null && ownerHandle != null);
		if( key == null ) {
			key = AgileSchedulerAttribute.SchedulerKey.buildWorktimeSchedulerKey(processAreaHandle, ownerHandle);
		}
		WorktimeScheduler result = fSchedulers.get(key);
		// A NULL_SCHEDULER hit means an earlier build found nothing usable, so null is returned at
		// once.
		if( result == NULL_SCHEDULER) {
			return null;
		}
		if( result != null ) {
			return result;
		}

		// Compute the worktime scheduler and cache it under the key
		ITeamAllocation[] validAllocations = new ITeamAllocation[]{};
		// Keeps only the owner's allocations to this exact area with an assignment above zero; for
		// example, an owner allocated 50 to area A and 0 to area B gets an empty list for B and
		// therefore NULL_SCHEDULER.
		ITeamAllocation[] allocations = fResourceAllocations != null ? fResourceAllocations.getTeamAllocations(ownerHandle) : null;
		if( allocations != null ) {
			for( ITeamAllocation allocation : allocations ) {
				if( processAreaHandle.getItemId().equals(allocation.getProcessArea().getItemId())) {
					if( allocation.getAssignment() > 0 ) {
						JSArrays.push(validAllocations, allocation, new ITeamAllocation[0]);
					}
				}
			}
		}

		if( validAllocations == null || validAllocations.length == 0 ) {
			fSchedulers.put(key, NULL_SCHEDULER);
			return null;
		}

		ICalendarIterator workDayIterator;
		// Each definition is placed by its day number 1..7 into slot day-1, and undefined days
		// stay null; if the working time of all definitions adds up to zero, NULL_SCHEDULER is
		// cached.
		IWorkDayDefinition[] workDayDefinitions = fResourceAllocations != null ? fResourceAllocations.getWorkDayDefinitions(ownerHandle) : null;
		if( workDayDefinitions != null ) {
			long sum = 0;
			WorktimeIterator.Workday[] workDays = new WorktimeIterator.Workday[7];
			for( IWorkDayDefinition definition : workDayDefinitions) {
				int day = definition.getDay().toInt();
				workDays[day -1] = new WorktimeIterator.Workday(day, (int) definition.getWorkingTime(), (int) definition.getEndTime());
				sum += definition.getWorkingTime();
			}
			if( sum == 0) {
				fSchedulers.put(key, NULL_SCHEDULER);
				return null;
			}
			workDayIterator =  new WorktimeIterator(workDays);
		} else	{
			// Fallback week used when there are no definitions: days 1 and 7 have no working time.
			// Days 2 to 6 each get 60000*480 ms (480 minutes) of working time and an end time of
			// 60000*1020 ms (1020 minutes).
			workDayIterator = new WorktimeIterator(new WorktimeIterator.Workday[]{
					new WorktimeIterator.Workday(1, 0, 0),
					new WorktimeIterator.Workday(2, 60000 * 480, 60000 * 1020),
					new WorktimeIterator.Workday(3, 60000 * 480, 60000 * 1020),
					new WorktimeIterator.Workday(4, 60000 * 480, 60000 * 1020),
					new WorktimeIterator.Workday(5, 60000 * 480, 60000 * 1020),
					new WorktimeIterator.Workday(6, 60000 * 480, 60000 * 1020),
					new WorktimeIterator.Workday(7, 0,0)
			});
		}

		IContributorAbsence[] absences = fResourceAllocations != null ? fResourceAllocations.getAbsences(ownerHandle) : null;
		// Each absence becomes a timespan from its start date to its end date. The timespans are
		// wrapped in an ExclusionIterator and combined with the work-day calendar through a
		// UnionIterator.
		if( absences != null && absences.length > 0 ) {
			ITimespan[] timespans = new ITimespan[absences.length];
			int index = 0;
			for( IContributorAbsence absence : absences ) {
				timespans[index++] = new Timespan(absence.getStartDate(), absence.getEndDate());
			}
			workDayIterator = new UnionIterator(new ICalendarIterator[]{
					workDayIterator,
					new ExclusionIterator(new TimespanIterator(timespans))
			});
		}

		Assignment[] assignments = new Assignment[0];
		for( ITeamAllocation allocation : validAllocations ) {
			// The percentage is capped at 100 and turned into a fraction, so 50 becomes 0.5 and
			// 150 becomes 1.0.
			Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), JSMath.min(100, allocation.getAssignment()) / 100.0);
			JSArrays.push(assignments, assignment, new Assignment[0] );
		}
		// The allocation periods are layered over the work-day calendar, and the finished
		// scheduler is cached under the key.
		ICalendarIterator calendarIterator = new AssignmentIterator(workDayIterator, assignments);
		result = new WorktimeScheduler(calendarIterator);
		fSchedulers.put(key, result);

		return result;
	}

	/**
	 * Only schedulers already in the cache count, so the result depends on what initialize and
	 * earlier lookups have built; NULL_SCHEDULER entries are skipped.
	 */
	public long getWorktime(IUIItemHandle<IContributor> contributor, ITimespan timespan) {
		String keySuffix = contributor.getItemId();
		int lenSuffix = keySuffix.length();

		String[] keys = fSchedulers.keys();
		// Output array
		JSArray<String> relevantKeys = new JSArray<String>();
		for( String key : keys ) {
			int len = key.length();
			int index = key.lastIndexOf(keySuffix);
			// A key matches when the last occurrence of the contributor id ends exactly at the end
			// of the key; for example, an id of length 5 in a key of length 12 must be found at
			// index 7.
			if( (index + lenSuffix) == len ) {
				relevantKeys.push(key);
			}
		}
		long result = 0;
		for( String key : relevantKeys.toArray() ) {
			WorktimeScheduler scheduler = fSchedulers.get(key);
			if( scheduler != null && scheduler != NULL_SCHEDULER) {
				result += scheduler.workTime(timespan);
			}
		}
		return result;
	}

	/**
	 * Returns true when the element's work item type is not top level.
	 */
	private boolean isExecutionItem(IPlanElement planElement) {
		IWorkItemType workItemType = (IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
		return !workItemType.isTopLevel();
	}

}
