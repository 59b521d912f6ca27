/*
 * Computes, for each plan element, how many whole working days lie between its planned end and its
 * scheduled end. initialize caches model-wide data (project configuration, resource allocations,
 * category-to-process-area map) and defines a value on every element. onChange refreshes those
 * caches from a delta, recomputes the element's value and reports the change. Each computation
 * builds a WorktimeScheduler from the owner's weekly work days, absences and team allocations.
 * While building it, the code sets fContributor, which the later working-time-per-day lookup then
 * reads.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.model.attributes.RankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.SharedPlanningAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;
import com.ibm.team.apt.shared.client.internal.scheduler.time.AssignmentIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ExclusionIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ICalendarIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.TimespanIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.UnionIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeIterator.Workday;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;
import com.ibm.team.apt.web.client.PlanningClient2;

/**
 * Computes the difference between the planned end date and the scheduled
 * end date. The value of this attribute denotes by how many working days an
 * item deviates from the plan.
 */
public class PlannedTimeVarianceAttribute extends SharedPlanningAttribute<Integer> implements IPlanningAttributeDependent, IPlanningAttributeListener {

	/**
	 * Model-wide allocations, keyed by contributor handle. Set in initialize and replaced by
	 * onChange when the delta carries RESOURCE_ALLOCATIONS; may be null, which sends lookups to
	 * project defaults.
	 */
	private IPlanResourceAllocation fResourceAllocations;
	/**
	 * Owner of the element currently being computed. getWorkingDayDefinitions overwrites it on
	 * each call, so it holds per-call state shared between helpers, not a lasting setting.
	 */
	private IContributor fContributor;
	/**
	 * Maps a category item id to its process area; read when deciding which team allocations apply
	 * to an element.
	 */
	private JSMap<IProcessArea> fCategory2ProcessArea;
	/**
	 * Source of default durations and the default work environment; assigned only in initialize,
	 * so computations before initialize have no defaults to fall back on.
	 */
	private IProjectConfiguration fProjectConfiguration;

	/**
	 * Creates a new planned time variance attribute based on the given
	 * description, client and context.
	 */
	public PlannedTimeVarianceAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext context) {
		super(description, planningClient, context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Every attribute whose value feeds the variance. onChange reads deltas for most of these,
		// and CATEGORY is read from the element itself when the scheduler is built.
		return new IPlanningAttributeIdentifier[] { IPlanItem.PLANNED_TIME, IPlanItem.SCHEDULED_TIME, IPlanItem.OWNER, IPlanModel.RESOURCE_ALLOCATIONS, IPlanModel.CATEGORY_2_PROCESS_AREA, IPlanItem.CATEGORY };
	}

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		// The model must adapt to IResolvedPlan, because the project area, and with it the project
		// configuration, comes from its plan record.
		IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
		IUIItemHandle<IProjectArea> projectArea = resolvedPlan.getPlanRecord().getProjectArea();
		fProjectConfiguration = fPlanningClient.getProjectConfiguration(projectArea);

		fResourceAllocations = (IPlanResourceAllocation) planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
		fCategory2ProcessArea = (JSMap<IProcessArea>) planModel.getAttributeValue(IPlanModel.CATEGORY_2_PROCESS_AREA);
		// iterate over all the elements from the new model and compute the
		// value and define the attribute.
		for (IPlanElement planElement : planElements) {
			long value = computeValue(planElement);
			planElement.define(this, value);
		}
		// The future completes only after every element has been defined, so callers see a fully
		// populated attribute.
		future.callback(null);
	}

	protected long computeValue(IPlanElement planElement) {
		// Either timespan may be null; getVariance then yields 0.
		Timespan plannedTime = (Timespan) planElement.getAttributeValue(IPlanItem.PLANNED_TIME);
		Timespan scheduledTime = (Timespan) planElement.getAttributeValue(IPlanItem.SCHEDULED_TIME);
		long variance = getVariance(plannedTime, scheduledTime, planElement);
		return variance;
	}

	private long getVariance(Timespan plannedTime, Timespan scheduledTime, IPlanElement planElement) {
		long variance = 0;
		if (plannedTime != null && scheduledTime != null) {
			// The scheduler must be built before getWorkingTimePerDay, because building it sets
			// fContributor from the element's owner.
			WorktimeScheduler worktimeScheduler = getWorktimeScheduler(planElement);
			IInstant plannedEndDate = plannedTime.getEnd();
			IInstant scheduledEndDate = scheduledTime.getEnd();
			Timespan endTimespan = null;
			// Orders the two ends so the span never runs backwards; the result is therefore a
			// magnitude, and whether the item is early or late is not kept.
			if (plannedEndDate.getTime() <= scheduledEndDate.getTime()) {
				endTimespan = new Timespan(plannedEndDate, scheduledEndDate);
			} else {
				endTimespan = new Timespan(scheduledEndDate, plannedEndDate);
			}
			// Counts only working milliseconds in the span, so weekends, absences and partial
			// allocations shrink it.
			long timespanDiffInMillis = worktimeScheduler.workTime(endTimespan);
			long workingTimePerDay = getWorkingTimePerDay(planElement);
			// Integer division truncates to whole hours, e.g. 7.5 h = 27,000,000 ms becomes 7, so
			// a day is then counted as 25,200,000 ms.
			workingTimePerDay = workingTimePerDay / (60 * 60 * 1000);
			long dayInMillis = workingTimePerDay * (60 * 60 * 1000);
			// Long division already truncates, so floor leaves the value unchanged. For example,
			// 30 working hours with an 8-hour day gives 108,000,000 / 28,800,000 = 3 days.
			variance = (long) JSMath.floor((timespanDiffInMillis / dayInMillis));
		}
		return variance;
	}

	private long getDefaultWorkingTimePerDay() {
		IDurationConfiguration durationConfig = fProjectConfiguration.getDurationConfiguration();
		long workingTimePerDay = durationConfig.getWorkingTimePerDay();
		return workingTimePerDay;
	}

	private long getWorkingTimePerDay(IPlanElement planElement) {
		long workingTimePerDay = 0;
		// Only an assigned owner uses per-day definitions; an unassigned or missing owner takes
		// the project-wide figure.
		if (fContributor != null && !fContributor.isUnassignedContributor()) {
			IWorkDayDefinition[] workDayDefinitions = getWorkingDayDefinitions(planElement);
			if (workDayDefinitions != null) {
				// Takes the longest positive working time of any weekday, e.g. days of 0, 6 h and
				// 8 h yield 8 h.
				for (IWorkDayDefinition workDay : workDayDefinitions) {
					if (workDay.getWorkingTime() > 0) {
						workingTimePerDay = JSMath.max(workingTimePerDay, workDay.getWorkingTime());
					}
				}
			} else {
				workingTimePerDay = getDefaultWorkingTimePerDay();
			}
		} else {
			workingTimePerDay = getDefaultWorkingTimePerDay();
		}
		return workingTimePerDay;
	}

	private IWorkDayDefinition[] getDefaultWorkingDayDefinitions() {
		IWorkDayDefinition[] workDayDefinitions = null;
		IContributorWorkEnvironment defaultWorkEnvironment = fProjectConfiguration.getDefaultWorkEnvironment();
		if (defaultWorkEnvironment != null) {
			workDayDefinitions = defaultWorkEnvironment.getWorkDayDefinitions();
		}
		return workDayDefinitions;
	}

	private IWorkDayDefinition[] getWorkingDayDefinitions(IPlanElement planElement) {
		// Side effect: records the element's owner in fContributor for later helpers. Returns null
		// when neither the owner nor the project provides definitions.
		fContributor = (IContributor) planElement.getAttributeValue(IPlanItem.OWNER);
		IWorkDayDefinition[] workDayDefinitions;
		if (fContributor == null || fContributor.isUnassignedContributor() || fResourceAllocations == null) {
			workDayDefinitions = getDefaultWorkingDayDefinitions();
		} else {
			// Owner-specific definitions win; null means the owner has none, so the project
			// default applies.
			workDayDefinitions = fResourceAllocations.getWorkDayDefinitions(fContributor.getHandle());
			if (workDayDefinitions == null) {
				workDayDefinitions = getDefaultWorkingDayDefinitions();
			}
		}
		return workDayDefinitions;
	}

	private WorktimeScheduler getWorktimeScheduler(IPlanElement planElement) {
		WorktimeScheduler worktimeScheduler = null;
		ICalendarIterator calendarIterator = null;
		IWorkDayDefinition[] workDayDefinitions = getWorkingDayDefinitions(planElement);
		// Without any definitions, a built-in week is used, with days 2 to 6 working 8 hours and
		// ending at 17:00 (in milliseconds) and days 1 and 7 non-working.
		if (workDayDefinitions != null) {
			// Slots are indexed day - 1, so a definition for day 3 fills index 2; days without a
			// definition stay null.
			Workday[] workDays = new Workday[7];
			for (IWorkDayDefinition definition : workDayDefinitions) {
				int day = definition.getDay().toInt();
				workDays[day - 1] = new Workday(day, (int) definition.getWorkingTime(), (int) definition.getEndTime());
			}
			calendarIterator = new WorktimeIterator(workDays);
		} else {
			// setup default 8 hour working day
			calendarIterator = new WorktimeIterator(new Workday[] {
					new Workday(1, 0, 0),
					new Workday(2, 60 * 60 * 8 * 1000, 60 * 60 * 17 * 1000),
					new Workday(3, 60 * 60 * 8 * 1000, 60 * 60 * 17 * 1000),
					new Workday(4, 60 * 60 * 8 * 1000, 60 * 60 * 17 * 1000),
					new Workday(5, 60 * 60 * 8 * 1000, 60 * 60 * 17 * 1000),
					new Workday(6, 60 * 60 * 8 * 1000, 60 * 60 * 17 * 1000),
					new Workday(7, 0, 0)
			});
		}

		// Absences and team allocations are looked up per contributor, so both need an owner and
		// an allocation set.
		boolean hasAllocations = fContributor != null && fResourceAllocations != null;
		IContributorAbsence[] absences = hasAllocations ? fResourceAllocations.getAbsences(fContributor.getHandle()) : null;
		if (absences != null && absences.length > 0) {
			ITimespan[] timespans = new ITimespan[absences.length];
			int index = 0;
			// Each absence becomes a timespan; wrapped in an ExclusionIterator and unioned with
			// the work calendar, it is combined with the owner's working time.
			for (IContributorAbsence absence : absences) {
				timespans[index++] = new Timespan(absence.getStartDate(), absence.getEndDate());
			}
			TimespanIterator timespanIterator = new TimespanIterator(timespans);
			ExclusionIterator exclusionIterator = new ExclusionIterator(timespanIterator);
			calendarIterator = new UnionIterator(new ICalendarIterator[] { calendarIterator, exclusionIterator });
		}

		ICategory category = (ICategory) planElement.getAttributeValue(IPlanItem.CATEGORY);
		IProcessArea processArea = null;
		if (category != null) {
			// An element without a category gets no process area, so no team allocation narrows
			// its work time.
			processArea = fCategory2ProcessArea.get(category.getItemId());
		}
		if (processArea != null && hasAllocations) {
			ITeamAllocation[] allocations = fResourceAllocations.getTeamAllocations(fContributor.getHandle());
			if (allocations != null && allocations.length > 0) {
				Assignment[] assignments = JSArrays.<Assignment> create();
				for (ITeamAllocation allocation : allocations) {
					// Only allocations to the process area of the element's category count.
					if (processArea.getItemId().equals(allocation.getProcessArea().getItemId())) {
						// Percentages are capped at 100 and turned into fractions, e.g. 150
						// becomes 1.0 and 50 becomes 0.5.
						double assignement = JSMath.min(JSMath.min(100.0, allocation.getAssignment()) / 100.0, 1.0);
						Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), assignement);
						JSArrays.push(assignments, assignment);
					}
				}
				if (assignments.length > 0) {
					// Wraps the calendar so working time within each allocation window is scaled
					// by its fraction.
					calendarIterator = new AssignmentIterator(calendarIterator, assignments);
				}
			}
		}

		if (calendarIterator != null) {
			worktimeScheduler = new WorktimeScheduler(calendarIterator);
		}
		return worktimeScheduler;
	}

	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta planElementDelta) {
		Timespan newScheduledTime = null;
		Timespan newPlannedTime = null;

		// New values from the delta take priority; otherwise the element's current value is used,
		// so a change to only one timespan still sees the other.
		IPlanningAttributeDelta scheduledTimeDelta = planElementDelta.getAttributeDelta(IPlanItem.SCHEDULED_TIME);
		if (scheduledTimeDelta != null) {
			newScheduledTime = (Timespan) scheduledTimeDelta.getNewValue();
		} else {
			newScheduledTime = (Timespan) planElementDelta.getPlanElement().getAttributeValue(IPlanItem.SCHEDULED_TIME);
		}
		IPlanningAttributeDelta plannedTimeDelta = planElementDelta.getAttributeDelta(IPlanItem.PLANNED_TIME);
		if (plannedTimeDelta != null) {
			newPlannedTime = (Timespan) plannedTimeDelta.getNewValue();
		} else {
			newPlannedTime = (Timespan) planElementDelta.getPlanElement().getAttributeValue(IPlanItem.PLANNED_TIME);
		}
		// Model-level caches are updated before recomputing so the new value reflects the latest
		// allocations and category mapping.
		IPlanningAttributeDelta resourceAllocationsDelta = planElementDelta.getAttributeDelta(IPlanModel.RESOURCE_ALLOCATIONS);
		if (resourceAllocationsDelta != null) {
			fResourceAllocations = (IPlanResourceAllocation) resourceAllocationsDelta.getNewValue();
		}
		IPlanningAttributeDelta category2ProcessAreaDelta = planElementDelta.getAttributeDelta(IPlanModel.CATEGORY_2_PROCESS_AREA);
		if (category2ProcessAreaDelta != null) {
			fCategory2ProcessArea = (JSMap<IProcessArea>) category2ProcessAreaDelta.getNewValue();
		}
		IPlanningAttributeDelta ownerDelta = planElementDelta.getAttributeDelta(IPlanItem.OWNER);
		if (ownerDelta != null) {
			fContributor = (IContributor) ownerDelta.getNewValue();
		}
		// getVariance reads the owner again from the element while building its scheduler, so
		// fContributor ends up holding that value.
		long newValue = getVariance(newPlannedTime, newScheduledTime, planElementDelta.getPlanElement());
		// define stores the new value and returns the previous one, which is passed on so the
		// delta records both old and new values.
		@SuppressWarnings("unchecked") final RankingAttribute.Value oldValue = (RankingAttribute.Value) planElementDelta.getPlanElement().define(this, newValue);
		deltaBuilder.changed(planElementDelta.getPlanElement(), this, oldValue, newValue);
	}

}
