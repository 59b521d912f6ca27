/*
 * Builds and caches one WorktimeScheduler per pair of process area and contributor, using the
 * plan's resource allocations. initialize resets the cache and reads the allocations. It then
 * walks the process-area tree from the plan owner and builds a scheduler for every member up
 * front. getValue maps an item's owner and team member area to a cached or newly built scheduler.
 * getWorktime adds up work time over every cached scheduler whose key ends with a contributor's
 * id. A shared NULL_SCHEDULER entry marks pairs with no usable allocation, so they are not
 * rebuilt.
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
import com.ibm.team.apt.shared.client.internal.scheduler.AgileSchedulerAttribute.SchedulerKey;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;
import com.ibm.team.apt.shared.client.internal.scheduler.time.AssignmentIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ExclusionIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ICalendarIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ICalendarIterator.NullIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.TimespanIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.UnionIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeIterator.Workday;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

/**
 * A worktime scheduler attribute that uses the IPlanResourceAllocation attributes to create dynamic WorktimeScheduler.
 */

public class AgileWorkTimeSchedulerAttribute extends AbstractWorkTimeSchedulerAttribute implements IPlanningAttributeDependent, IWorktimeProvider{

    /**
     * Plan-item attributes this value depends on; getValue reads all three, ITEM_TYPE through
     * isExecutionItem.
     */
    public static final IPlanningAttributeIdentifier[] PLAN_ITEM_ATTRIBUTES = 
        new IPlanningAttributeIdentifier[]{IPlanItem.OWNER, IPlanItem.ITEM_TYPE, IPlanItem.TEAM_MEMBER_AREA};
    /**
     * Model-level inputs; initialize reads both, the allocations into fResourceAllocations and the
     * hierarchy for the member walk.
     */
    private static final IPlanningAttributeIdentifier[] PLAN_MODEL_ATTRIBUTES =
        new IPlanningAttributeIdentifier[]{IPlanModel.RESOURCE_ALLOCATIONS, IPlanModel.PROCESS_AREA_HIERARCHY};
    /**
     * Cache entry for pairs that yield no scheduler; it is compared by identity and is never
     * handed to callers, who get null instead.
     */
    private static final WorktimeScheduler NULL_SCHEDULER = new WorktimeScheduler(new NullIterator());
    
    /**
     * Scheduler cache keyed by the worktime scheduler key string; initialize replaces it so
     * entries built from an earlier model are dropped.
     */
    private JSMap<WorktimeScheduler> fSchedulers = new JSMap<WorktimeScheduler>();
    /**
     * Allocation snapshot from initialize; when it is null, every lookup finds no allocations and
     * caches NULL_SCHEDULER.
     */
    private IPlanResourceAllocation fResourceAllocations;

    public AgileWorkTimeSchedulerAttribute(IPlanningAttributeDescription description,  IPlanningClient planningClient, IPlanContext context){
        super(description, planningClient, context);
    }
    
    
    @Override
    public <A> A getAdapter(Class<A> interfaceType) {
        // Exposes this attribute as its own IWorktimeProvider; other types fall through to the
        // base, which returns null.
        if ( interfaceType==IWorktimeProvider.class) {
            return Types.cast(this, interfaceType);            
        }
        return super.getAdapter(interfaceType);
    }

    
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // Builds a new array each call, with the two model identifiers first and then the three
        // item identifiers.
        IPlanningAttributeIdentifier[] attributes =  JSArrays.create();
        JSArrays.pushArray(attributes, PLAN_MODEL_ATTRIBUTES);
        JSArrays.pushArray(attributes, PLAN_ITEM_ATTRIBUTES);
        return attributes;
    }

    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // Resetting the cache before reading the new allocations means no scheduler built from the
        // old allocations can survive.
        fSchedulers = new JSMap<WorktimeScheduler>();
        if (planModel != null )
            fResourceAllocations = (IPlanResourceAllocation) planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
        else
            fResourceAllocations = null;
        
        // Completion is reported before the hierarchy walk; the walk only fills the cache, which
        // getValue would otherwise fill on demand.
        future.callback(null);
        
        IResolvedPlan resolvedPlan = (IResolvedPlan)planModel.getAdapter(IResolvedPlan.class);
        IProcessArea planOwner = resolvedPlan.getOwner();
        @SuppressWarnings("unchecked")
        IUIItemHierarchy<IProcessArea> teamAreas = (IUIItemHierarchy)planModel.getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);

        // The plan owner is the single root of the walk.
        processTeamArea(teamAreas, new IProcessArea[]{planOwner});
    }
    
    private void processTeamArea(IUIItemHierarchy<IProcessArea> hierarchy, IProcessArea[] items){
            // Walks depth-first, so each area is handled before its children; every member of
            // every visited area gets a cache entry, possibly NULL_SCHEDULER.
            for ( IProcessArea area : items ) {
                IUIItemHandle<IProcessArea> areaHandle = UIItemHandle.itemHandleFor(area);
                for ( IUIItemHandle<IContributor> contributor : area.getMembers()) {             
                    // Passing a null key makes internalGetScheduler derive it from the area and
                    // member handles.
                    internalGetScheduler(areaHandle, contributor, null);
                }
                IProcessArea[] children = hierarchy.getChildren(area);
                if ( children != null && children.length > 0 ) {
                    processTeamArea(hierarchy, children);
                }  
            }
    }
    
    @Override
    public WorktimeScheduler getValue(IPlanElement item) {
        // Returns null for top-level item types, for a missing or unassigned owner, and for an
        // owner who is not a member of the item's team member area.
        if ( !isExecutionItem(item)) return null;
        IContributor owner = owner(item);
        if (owner == null || owner.isUnassignedContributor()) {
            return null;
        }
        IProcessArea processArea = (IProcessArea)item.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
        if ( processArea == null || !processArea.isMember(owner.getHandle()))  return null;
        return internalGetScheduler(UIItemHandle.itemHandleFor(processArea), owner.getHandle(), null);
    }
    
    /*package*/ WorktimeScheduler getScheduler(SchedulerKey schedulerKey) {
        // Passes the key's precomputed string, so internalGetScheduler does not rebuild it.
        assert schedulerKey != null;
        return internalGetScheduler(UIItemHandle.itemHandleFor(schedulerKey.getProcessArea()),
                                    schedulerKey.getOwner().getHandle(), schedulerKey.getWorktimeSchedulerKey());
    }

    /*package*/ WorktimeScheduler internalGetScheduler(IUIItemHandle<IProcessArea> processAreaHandle, IUIItemHandle<IContributor> ownerHandle, String key) {
        // On a cache miss it proceeds in four steps. It keeps the owner's allocations to this area
        // that have a positive assignment. It builds a weekly work calendar, takes absences into
        // account, and applies the assignment fractions. A pair that yields nothing is cached as
        // NULL_SCHEDULER and reported as null.
        assert processAreaHandle != null && ownerHandle != null;
        if ( key == null )
            key = SchedulerKey.buildWorktimeSchedulerKey(processAreaHandle, ownerHandle);
        WorktimeScheduler result = fSchedulers.get(key);

        // This check must come before the non-null check, because the sentinel is itself a
        // non-null cache entry.
        if (result == NULL_SCHEDULER) return null;
        if (result != null) return result;
        
        ITeamAllocation[] validAllocations = new ITeamAllocation[0];
        ITeamAllocation[] allocations =  (fResourceAllocations!=null)?fResourceAllocations.getTeamAllocations(ownerHandle):null;
        if (allocations != null) {
            for(ITeamAllocation allocation:allocations) {
                // Allocations are matched by process-area item id; an assignment of zero or less
                // drops the allocation.
                if (processAreaHandle.getItemId().equals(allocation.getProcessArea().getItemId())
                    && allocation.getAssignment() > 0)
                    JSArrays.push(validAllocations, allocation);
            }
        }
        // With no matching allocation the sentinel is cached, so later lookups for this key return
        // null without rescanning.
        if (validAllocations == null || validAllocations.length == 0) {
            fSchedulers.put(key, NULL_SCHEDULER);
            return null;
        }

        ICalendarIterator workDayCalendar;
        IWorkDayDefinition[] workDayDefinitions = (fResourceAllocations!=null)?fResourceAllocations.getWorkDayDefinitions(ownerHandle):null;
        if (workDayDefinitions != null) {
            long workingTime = 0;
            // Slots are indexed by day minus one, so definition days run from 1 to 7; a day with
            // no definition leaves its slot null.
            Workday[] workdays = new Workday[7];
            for (IWorkDayDefinition definition:workDayDefinitions) {
                int day = definition.getDay().toInt();
                // Workday takes the day number, the working time and the end time, both narrowed
                // to int.
                workdays[day-1] = new Workday(day, (int)definition.getWorkingTime(), (int)definition.getEndTime());
                workingTime += definition.getWorkingTime();
            }
            // If the definitions sum to zero working time (for example all days set to 0), the
            // pair gets the sentinel.
            if ( workingTime == 0 ) {
                fSchedulers.put(key, NULL_SCHEDULER);
                return null;
            }
            // With no definitions at all, the default week built below gives days 1 and 7 zero
            // values; days 2 to 6 each get working time 28800000 and end time 61200000.
            workDayCalendar = new WorktimeIterator(workdays);
        } else
            workDayCalendar = new WorktimeIterator(new Workday[] {
                new Workday(1,0,0),
                new Workday(2,28800000,61200000),
                new Workday(3,28800000,61200000),
                new Workday(4,28800000,61200000),
                new Workday(5,28800000,61200000),
                new Workday(6,28800000,61200000),
                new Workday(7,0,0)});


        IContributorAbsence[] absences =  (fResourceAllocations!=null)?fResourceAllocations.getAbsences(ownerHandle):null;
        if (absences != null && absences.length > 0) {
            // Each absence becomes a Timespan from its start date to its end date.
            ITimespan[] timespans = new ITimespan[absences.length];
            int index = 0;
            for(IContributorAbsence absence:absences) 
                timespans[index++] = new Timespan(absence.getStartDate(), absence.getEndDate());
            // The absence timespans go into an ExclusionIterator, which is combined with the work
            // calendar through a UnionIterator.
            workDayCalendar = new UnionIterator( new ICalendarIterator[] {workDayCalendar, 
                    new ExclusionIterator(new TimespanIterator(timespans))});
        } 
        Assignment[] assignments = new Assignment[0];
        for(ITeamAllocation allocation:validAllocations){           
            // The percentage is capped at 100 and turned into a fraction: 50 gives 0.5, and 150
            // gives 1.0.
            Assignment assignment = new Assignment(allocation.getStartDate(), allocation.getEndDate(), 
                                                            JSMath.min(100, allocation.getAssignment())/100.0);
            JSArrays.push(assignments, assignment);
        }
        // The assignments wrap the absence-adjusted calendar; the result is cached under the key
        // before it is returned.
        ICalendarIterator calendarIterator =  new AssignmentIterator(workDayCalendar, assignments);
        result = new WorktimeScheduler(calendarIterator);
        fSchedulers.put(key, result);
        return result;
    }
    
    
    public long getWorktime(IUIItemHandle<IContributor> contributor, ITimespan timespan) {
        // A key is kept when the contributor id ends it. For example, with an id of length 3 and a
        // key of length 10, lastIndexOf must return 7, since 7 + 3 = 10.
        String keySuffix = contributor.getItemId();
        int lenSuffix = keySuffix.length();
        String[] keys = fSchedulers.keys();
        JSArray<String> relevantKeys = new JSArray<String>();
        
        for ( String key : keys) {
            int len = key.length();
            int index = key.lastIndexOf(keySuffix);
            if (index+lenSuffix == len)
                relevantKeys.push(key);            
        }

        
        // A contributor cached under several areas gets the sum of all their schedulers' work
        // time. Only schedulers already in the cache count.
        long result = 0;
        for ( String key : (String[])relevantKeys.toArray()) {
            WorktimeScheduler scheduler = fSchedulers.get(key);
            if (scheduler != null && scheduler != NULL_SCHEDULER)
                result += scheduler.workTime(timespan);
            
        }
        return result;
    }
    
    
    private boolean isExecutionItem(IPlanElement item) {
        // Only items whose type is not top-level get a scheduler.
        IWorkItemType type = (IWorkItemType)item.getAttributeValue(IPlanItem.ITEM_TYPE);
        return !type.isTopLevel();
    }
}
