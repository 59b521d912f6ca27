/*
 * Builds and caches one WorktimeScheduler per pair of team area and contributor, turning the
 * plan's resource allocations into a calendar of working time. initialize clears the cache, picks
 * up the plan's resource allocations and pre-builds schedulers for the members of the plan owner's
 * area and its child areas. getValue and getScheduler then look up or lazily build the matching
 * scheduler through internalGetScheduler. Each scheduler stacks a weekly workday calendar, the
 * owner's absences and the team allocation percentages. getWorktime sums work time over cached
 * schedulers whose keys match a contributor and team area, so it only sees schedulers already
 * built.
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

public class AgileWorkTimeSchedulerAttribute extends AbstractWorkTimeSchedulerAttribute implements
        IPlanningAttributeDependent, IWorktimeProvider {
    
    /**
     * Item attributes that decide which scheduler an element maps to; getDependentAttributes
     * reports them after the model attributes.
     */
    public static final IPlanningAttributeIdentifier[] PLAN_ITEM_ATTRIBUTES = { IPlanItem.OWNER, IPlanItem.ITEM_TYPE,
            IPlanItem.TEAM_MEMBER_AREA };

    /**
     * Plan model attributes the schedulers depend on: the resource allocations and the process area hierarchy.
     */
    private static final IPlanningAttributeIdentifier[] PLAN_MODEL_ATTRIBUTES = { IPlanModel.RESOURCE_ALLOCATIONS,        
            IPlanModel.PROCESS_AREA_HIERARCHY };

    /**
     * Shared sentinel cached for pairs with no usable working time. It is compared by identity, so
     * a repeat lookup returns null without rebuilding, and getWorktime skips it.
     */
    private static final WorktimeScheduler NULL_SCHEDULER = new WorktimeScheduler(new ICalendarIterator.NullIterator());
    
    /**
     * Keyed by the worktime scheduler key of a (team area, owner) pair. It is replaced with a
     * fresh map on each initialize, so schedulers never survive a re-initialization.
     */
    private JSMap<WorktimeScheduler> fSchedulers = new JSMap<WorktimeScheduler>();
    /**
     * Read from the plan model in initialize. When there is no model it is null, and every lookup
     * then ends up cached as NULL_SCHEDULER because no team allocations are found.
     */
    private IPlanResourceAllocation fResourceAllocations;

    public AgileWorkTimeSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
            IPlanContext context) {
        super(description, planningClient, context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A getAdapter(Class<A> interfaceType) {
        // Only IWorktimeProvider is served, by this object itself; other types fall through to the
        // base class, which answers null.
        if (interfaceType == IWorktimeProvider.class) {
            return (A)(Types.cast(this, interfaceType));
        }
        return super.getAdapter(interfaceType);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // A new array is built on each call, so callers can change it without touching the static
        // lists; it holds the two model attributes followed by the three item attributes.
        IPlanningAttributeIdentifier[] attributes = (IPlanningAttributeIdentifier[]) JSArrays.create();
        JSArrays.pushArray(attributes, PLAN_MODEL_ATTRIBUTES);
        JSArrays.pushArray(attributes, PLAN_ITEM_ATTRIBUTES);
        return attributes;
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future,
            Flag... flags) {
        // Resets the cache first so that schedulers built from an earlier model or allocation set
        // are dropped.
        fSchedulers = new JSMap<WorktimeScheduler>();
        if (planModel != null) {
            fResourceAllocations = (IPlanResourceAllocation) planModel
                    .getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
        } else {
            fResourceAllocations = null;
        }
        // The future is completed at once, before the schedulers below are pre-built, and even
        // when there is no plan model.
        future.callback(null);
        if (planModel == null) {
            return;
        }
        // ensure that we have schedulers for the people assigned to the plan's team area
        IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
        IProcessArea planOwner = resolvedPlan.getOwner();
        IUIItemHierarchy<IProcessArea> teamAreas = (IUIItemHierarchy<IProcessArea>) planModel
                .getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
        // Starts the recursive walk at the area that owns the plan and uses the model's process
        // area hierarchy to reach its descendants.
        processTeamArea(teamAreas, new IProcessArea[] { planOwner });
    }

    /**
     * Creates the schedulers for the members of the given process areas and, recursively, of their child areas.
     */
    private void processTeamArea(IUIItemHierarchy<IProcessArea> hierarchy, IProcessArea[] items) {
        for (IProcessArea processArea : items) {
            IUIItemHandle<IProcessArea> processAreaHandle = UIItemHandle.itemHandleFor(processArea);
            // Adding a scheduler for each contributor assigned to a team area
            for (IUIItemHandle<IContributor> contributor : processArea.getMembers()) {
                // Called only to fill the cache; the null key makes internalGetScheduler derive
                // the key from the pair.
                internalGetScheduler(processAreaHandle, contributor, null);
            }
            IProcessArea[] children = hierarchy.getChildren(processArea);
            if (children != null && children.length > 0) {
                processTeamArea(hierarchy, children);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.ibm.team.apt.api.client.IPlanningAttribute#getValue(com.ibm.team.apt.api.client.IPlanElement)
     */
    @Override
    public WorktimeScheduler getValue(IPlanElement planElement)
    {
        // Top-level work item types get no scheduler.
        if(!isExecutionItem(planElement))
            return null;
       
        IContributor planElementOwner = owner(planElement);
        // if the element does not have a valid owner, simply return a null scheduler.
        if (planElementOwner == null || planElementOwner.isUnassignedContributor()) {
            return null;
        }
        IProcessArea processArea = (IProcessArea)planElement.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
        
        //check whether this element is assigned to valid team member area
        if ((processArea != null) && (processArea.isMember(planElementOwner.getHandle()))) {
          return internalGetScheduler(UIItemHandle.itemHandleFor(processArea), planElementOwner.getHandle(), null);
        } else {
          return null;
        }
    }
    
    WorktimeScheduler getScheduler(AgileSchedulerAttribute.SchedulerKey sk) {
        assert sk != null;
        return internalGetScheduler(UIItemHandle.itemHandleFor(sk.getProcessArea()), sk.getOwner().getHandle(), sk.getWorktimeSchedulerKey());
    }
    
    WorktimeScheduler internalGetScheduler(IUIItemHandle<IProcessArea> processAreaHandle, IUIItemHandle<IContributor> ownerHandle, String key) {
        assert processAreaHandle != null && ownerHandle != null;
        WorktimeScheduler result;
        if (key == null) {
            // Callers that pass null get the key derived from the area and owner handles, so every
            // path shares one cache entry per pair.
            key = AgileSchedulerAttribute.SchedulerKey.buildWorktimeSchedulerKey(processAreaHandle, ownerHandle);
        }
        //Do we already have a scheduler for this pair (processArea, owner)?
        result = fSchedulers.get(key);
        // A cached sentinel means the pair was already found to have no working time.
        if (result == NULL_SCHEDULER) {
            return null;
        } else if(result != null) {
            return result;
        }
        
        ITeamAllocation[] validAllocations;
        // Find all allocations for that owner associated to this schedulerInfo process area
        ITeamAllocation[] allocations = (fResourceAllocations != null) ? fResourceAllocations
                .getTeamAllocations(ownerHandle) : null;
        // start with an empty array and push the matching allocations
        validAllocations = new ITeamAllocation[0]; 
        // Retain team allocations associated to this process area and skip the ones associated to other process areas
        if(allocations != null){
            for(ITeamAllocation allocation: allocations){
                // Keeps an allocation only when it belongs to this same team area, compared by
                // item id, and has a positive assignment; zero or negative percentages are
                // dropped.
                if((processAreaHandle.getItemId()).equals(allocation.getProcessArea().getItemId()) && allocation.getAssignment() > 0)
                { 
                    JSArrays.push(validAllocations, allocation);       
                }  
            }
        }
        
        // No matching allocation, which includes having no allocation data at all, caches the
        // sentinel so later calls skip this work.
        if(validAllocations == null || validAllocations.length == 0 ) {     
            fSchedulers.put(key, NULL_SCHEDULER);
            return null; // nothing to do!
        }
        
        //allocate a Calendar Iterator appropriate for this owner
        ICalendarIterator calendarIterator;
        IWorkDayDefinition[] workDayDefinitions = (fResourceAllocations != null) ? fResourceAllocations
                .getWorkDayDefinitions(ownerHandle) : null;
        // If nothing is defined for this owner, defaults are used
        if (workDayDefinitions != null) {
            long sum=0;
            WorktimeIterator.Workday[] workDays = new WorktimeIterator.Workday[7];
            for (IWorkDayDefinition definition : workDayDefinitions)
            {
                int day = definition.getDay().toInt();
                // Each definition fills the slot at its day number minus one, so day 1 goes to
                // index 0; days without a definition stay null.
                workDays[day-1] = new WorktimeIterator.Workday(day, (int)definition.getWorkingTime(), (int)definition.getEndTime());
                sum += definition.getWorkingTime();
            }
            // If the defined days add up to no working time, the sentinel is cached just as it is
            // for missing allocations.
            if (sum == 0) {   
                fSchedulers.put(key, NULL_SCHEDULER);
                return null;
            }
            calendarIterator = new WorktimeIterator(workDays);
        } else { 
            // Without workday definitions a default week is used: Monday to Friday share one
            // working time and end time, and Sunday and Saturday get zero.
            calendarIterator = new WorktimeIterator(new WorktimeIterator.Workday[]{
                    new WorktimeIterator.Workday(1, 0       , 0       ), //SUNDAY
                    new WorktimeIterator.Workday(2, 28800000, 61200000), //MONDAY
                    new WorktimeIterator.Workday(3, 28800000, 61200000), //TUESDAY
                    new WorktimeIterator.Workday(4, 28800000, 61200000), //WEDNESDAY
                    new WorktimeIterator.Workday(5, 28800000, 61200000), //THURSDAY
                    new WorktimeIterator.Workday(6, 28800000, 61200000), //FRIDAY 
                    new WorktimeIterator.Workday(7, 0       , 0       )  //SATURDAY
                });
        }
        // Apply the contributors absences to the schedule
        IContributorAbsence[] absences = (fResourceAllocations != null) ? fResourceAllocations
                .getAbsences(ownerHandle)
                : null;
        if (absences != null && absences.length > 0)
        {
            // Each absence becomes one Timespan from its start date to its end date, in the same
            // order as the absences.
            ITimespan[] timespans = new ITimespan[absences.length];
            int index=0;
            for(IContributorAbsence absence: absences)
                timespans[index++] = new Timespan(absence.getStartDate(), absence.getEndDate());
            // The workday calendar is wrapped in a UnionIterator together with an
            // ExclusionIterator over the absence spans; with no absences the plain calendar is
            // kept.
            calendarIterator = new UnionIterator(new ICalendarIterator[]{
                    calendarIterator,
                    new ExclusionIterator(new TimespanIterator(timespans))
                });
        }
        
        // Apply contributor assignments to the scheduler
        Assignment[] assignments = new Assignment[0];
        for(ITeamAllocation allocation: validAllocations){
            // Limit the assignment to 100% (even though we filtered onlt the occurances 
            // of allocations to the corresponding team area, someone may still assign 
            // himself more than 100% against that same team area).
            Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), JSMath.min(100, allocation.getAssignment())/100.0);
            JSArrays.push(assignments, assignment);
        }
        calendarIterator = new AssignmentIterator(calendarIterator, assignments );  
        
      //get the scheduler value for those allocations
        result = new WorktimeScheduler(calendarIterator);                    
        // Caching the result lets later getValue, getScheduler and getWorktime calls reuse it.
        fSchedulers.put(key, result);  
        
        return result;
    }

    /**
     * @see com.ibm.team.apt.api.client.IWorktimeProvider#getWorktime(com.ibm.team.apt.api.common.IUIItemHandle, com.ibm.team.apt.api.common.ITimespan, java.lang.String)
     */
    public long getWorktime(IUIItemHandle<IContributor> contributor, ITimespan timespan, String teamArea) {
        String keySuffix = contributor.getItemId(); // compact repr.
        int lenSuffix = keySuffix.length();
        String[] keys  = fSchedulers.keys();
        JSArray<String> relevantKeys = new JSArray<String>();
        for (String key : keys) {
            int len = key.length();
            int index = key.lastIndexOf(keySuffix);
            // A key counts when the contributor's item id sits at its very end and the team area
            // text appears in it, or no team area is given. For example, a 5-character key with a
            // 2-character id found at index 3 gives 3 + 2 = 5, so it matches.
            if (index+lenSuffix == len && (key.indexOf(teamArea) >-1 || teamArea == null)) {
                relevantKeys.push(key);
            }
        }
        long result = 0;
        for (String key : relevantKeys.toArray()) {
            WorktimeScheduler scheduler = fSchedulers.get(key);
            // Sentinel and missing entries add nothing; with no matching keys the result is 0.
            if (scheduler != null && scheduler != NULL_SCHEDULER) {
                result += scheduler.workTime(timespan);
            }
        }
        return result;
    }
  
  private boolean isExecutionItem(IPlanElement planElement)
  {
      IWorkItemType workItemType = (IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
      return !workItemType.isTopLevel();
  }
}
