/*
 * Builds one owner's working calendar and schedules durations onto it. The constructor starts from
 * default work days, then applies owner or project work-day definitions, absences and team
 * allocations for the process area. It composes these into calendar iterators wrapped by a
 * WorktimeScheduler. For assigned owners, time booked through addToScheduled is excluded, so later
 * items for the same owner are placed around earlier ones until clearScheduled empties it.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.api.common.workitem.IDuration;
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
 * The work time scheduler to use to schedule the workItems with.
 */
public class TraditionalWorkTimeScheduler extends DojoObject {

    private ICalendarIterator fWorkDayIterator;

    /**
     * Null unless the owner has at least one absence.
     */
    private ITimespan[] fAbsenses;

    /**
     * Null unless at least one valid allocation matches the process area.
     */
    private Assignment[] fAssignments;

    /**
     * Created before initialize so createWorktimeScheduler can include it; addToScheduled and
     * clearScheduled modify this same instance.
     */
    private TimespanIterator fAlreadyScheduledIterator;

    private WorktimeScheduler fWorktimeScheduler;

    private IPlanningClient fPlanningClient;
    
	private IUIItemHandle<IContributor> fOwner;

    public TraditionalWorkTimeScheduler(IPlanningClient planningClient, IPlanResourceAllocation resourceAllocations,
            IUIItemHandle<IContributor> owner, IProcessArea processArea) {
        fPlanningClient = planningClient;
        fAlreadyScheduledIterator = new TimespanIterator(new ITimespan[0]);
        fOwner = owner;

        initialize(resourceAllocations, owner, processArea);
        createWorktimeScheduler(fWorkDayIterator, fAbsenses, fAssignments);
    }

    /**
     * Combines the work-day calendar with exclusions into a union iterator. If assignments exist,
     * it wraps the result in an AssignmentIterator and then builds the WorktimeScheduler. Calling
     * it again rebuilds the scheduler from the given inputs.
     */
    public void createWorktimeScheduler(ICalendarIterator workDayIterator, ITimespan[] absenses, Assignment[] assignments) {

        JSArray<ICalendarIterator> iterators = JSArray.<ICalendarIterator>create();
        iterators.push(workDayIterator);

        // Make sure the  item is not scheduled during times already
        // scheduled for that user.  Unless of course it's unassigned.
        if (fOwner != null && !fOwner.getItemId().equals(IContributor.UNASSIGNED_CONTRIBUTOR_HANDLE.getItemId())) {
            iterators.push(new ExclusionIterator(fAlreadyScheduledIterator));
        }

        if (absenses != null && absenses.length > 0) {
            iterators.push(new ExclusionIterator(new TimespanIterator(absenses)));
        }
        
        ICalendarIterator calendarIterator = new UnionIterator((ICalendarIterator[]) iterators.toArray());
        
        if (assignments != null && assignments.length > 0) {
            calendarIterator = new AssignmentIterator(calendarIterator, assignments);
        }

        fWorktimeScheduler = new WorktimeScheduler(calendarIterator);
    }

    private void initialize(IPlanResourceAllocation resourceAllocations, IUIItemHandle<IContributor> owner, IProcessArea processArea) {

        // Initialize the default workday iterator.  Default is M-F 8 hours per day.
        fWorkDayIterator = new WorktimeIterator(new WorktimeIterator.Workday[] {
                new WorktimeIterator.Workday(1/* sunday */, 0, 0),
                new WorktimeIterator.Workday(2/* monday */, 28800000, 61200000),
                new WorktimeIterator.Workday(3/* tuesday */, 28800000, 61200000),
                new WorktimeIterator.Workday(4/* wednesday */, 28800000, 61200000),
                new WorktimeIterator.Workday(5/* thursday */, 28800000, 61200000),
                new WorktimeIterator.Workday(6/* friday */, 28800000, 61200000),
                new WorktimeIterator.Workday(7/* saturday */, 0, 0) });

        // Without allocation data the default calendar is used and there are no absences or
        // assignments.
        if (resourceAllocations == null) {
            return;
        }
        IWorkDayDefinition[] workDayDefinitions = resourceAllocations.getWorkDayDefinitions(owner);
        
        // An owner without work-day definitions falls back to the project's default work
        // environment, but only when a process area is given.
        if (workDayDefinitions == null && processArea != null) {
            // use planning default project work env
            IProjectConfiguration projectConfiguration = fPlanningClient.getProjectConfiguration(processArea.getProjectArea());
            IContributorWorkEnvironment defaultWorkEnvironment = projectConfiguration.getDefaultWorkEnvironment();
            if (defaultWorkEnvironment != null) {
                workDayDefinitions = defaultWorkEnvironment.getWorkDayDefinitions();
            }
        }
        
        if (workDayDefinitions != null) {
            WorktimeIterator.Workday[] workDays = new WorktimeIterator.Workday[7];
            for (IWorkDayDefinition definition : workDayDefinitions) {
                // Day numbers start at 1, so day 2 fills slot 1; days absent from the definitions
                // stay null in the array.
                int day = definition.getDay().toInt();
                workDays[day - 1] = new WorktimeIterator.Workday(day, (int) definition.getWorkingTime(), (int) definition.getEndTime());
            }
            fWorkDayIterator = new WorktimeIterator(workDays);
        }

        // create the absences
        IContributorAbsence[] absences = resourceAllocations.getAbsences(owner);
        if (absences != null && absences.length > 0) {
            ITimespan[] timespans = new ITimespan[absences.length];
            int index = 0;
            for (IContributorAbsence absence : absences) {
                timespans[index++] = new Timespan(absence.getStartDate(), absence.getEndDate());
            }
            fAbsenses = timespans;
        }

        // if we were passed a process area, create assignments
        if (processArea != null) {
            // The return below is reached only when the owner has at least one allocation.
            ITeamAllocation[] allocations = resourceAllocations.getTeamAllocations(owner);
            if (allocations != null && allocations.length > 0) {
                Assignment[] assignments = (Assignment[]) JSArrays.create();
                for (ITeamAllocation allocation : allocations) {
                    // Only allocations for this process area count.
                    if (processArea.getItemId().equals(allocation.getProcessArea().getItemId())) {
                        int allocationPercent = allocation.getAssignment();
                        // Percentages outside 0 to 100 are ignored; 50 becomes an assignment
                        // factor of 0.5.
                        if (allocationPercent < 0 || allocationPercent > 100) {
                            continue;
                        }
                        double assignement = JSMath.min(JSMath.min(100.0, allocationPercent) / 100.0, 1.0);
                        Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), assignement);
                        JSArrays.push(assignments, assignment);
                    }
                }
                if (assignments.length > 0) {
                    fAssignments = assignments;
                }
                return;
            }
        }
    }

    public WorktimeScheduler getWorkTimeScheduler() {
        return fWorktimeScheduler;
    }

    public ITimespan schedule(IInstant earliestStart, IDuration duration, boolean forward) {

        // A zero duration yields an empty span at the earliest start without consulting the
        // calendar.
        if (duration.getMilliseconds() == 0) { // zero duration items are not scheduled
            return new Timespan(earliestStart, earliestStart);
        }
        return getWorkTimeScheduler().schedule(earliestStart, duration, forward);
    }

    /**
     * Books a timespan for this owner so that, for an assigned owner, later schedule calls avoid
     * it.
     */
    public void addToScheduled(ITimespan timespan) {
        fAlreadyScheduledIterator.add(timespan);
    }

    public void clearScheduled() {
        fAlreadyScheduledIterator.clear();
    }

}
