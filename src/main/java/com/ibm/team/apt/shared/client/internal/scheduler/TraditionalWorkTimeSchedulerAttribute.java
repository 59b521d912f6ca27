/*
 * Provides WorktimeScheduler values through TraditionalWorkTimeScheduler wrappers, one per area
 * and owner. They are cached under "areaId|ownerId", or under the owner id alone when there is no
 * area. initialize resets the cache, reads the allocations, signals the future and creates
 * wrappers for members found while walking down from the plan owner. getValue unwraps an item's
 * wrapper, and getWorktime sums over wrappers whose key ends with a contributor id. clearScheduled
 * forwards to every wrapper.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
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
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ICalendarIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

/**
 * Return a worktime scheduler for a given item.  The worktime scheduler
 * is created using information from the resource allocation planning attribute.
 * 
 *
 */

public class TraditionalWorkTimeSchedulerAttribute extends AbstractWorkTimeSchedulerAttribute 
                                                implements IPlanningAttributeDependent,
                                                IWorktimeProvider {
    /**
     * Holds wrappers rather than schedulers; getValue and getWorktime call getWorkTimeScheduler on
     * them.
     */
    private JSMap<TraditionalWorkTimeScheduler> fSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
    /**
     * Handed to each wrapper when getScheduler creates it.
     */
    private IPlanResourceAllocation fResourceAllocations;
    
    public TraditionalWorkTimeSchedulerAttribute(IPlanningAttributeDescription description,
			IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
	}
    /**
     * Unlike the agile attribute, item type is not a dependency; getTraditionalWorkTimeScheduler
     * reads only these two attributes.
     */
    public static final IPlanningAttributeIdentifier[] PLAN_ITEM_ATTRIBUTES = 
        new IPlanningAttributeIdentifier[]{IPlanItem.OWNER, IPlanItem.TEAM_MEMBER_AREA};
    private static final IPlanningAttributeIdentifier[] PLAN_MODEL_ATTRIBUTES =
        new IPlanningAttributeIdentifier[]{IPlanModel.RESOURCE_ALLOCATIONS, IPlanModel.PROCESS_AREA_HIERARCHY};

	@Override
    public <A> A getAdapter(Class<A> interfaceType) {
        if ( interfaceType==IWorktimeProvider.class) {
            return Types.cast(this, interfaceType);            
        }
        return super.getAdapter(interfaceType);
    }
    
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
	    // Returns a new array of four identifiers, with the model attributes first.
	    IPlanningAttributeIdentifier[] attributes =  JSArrays.create();
        JSArrays.pushArray(attributes, PLAN_MODEL_ATTRIBUTES);
        JSArrays.pushArray(attributes, PLAN_ITEM_ATTRIBUTES);
        return attributes;
	}
	
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
	    // Same order as the agile attribute: reset the cache, read the allocations, report
	    // completion, then prebuild wrappers from the plan owner down.
	    fSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
	    if (planModel != null )
	        fResourceAllocations = (IPlanResourceAllocation) planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
	    else
	        fResourceAllocations = null;
	    
	    future.callback(null);
	    
	    IResolvedPlan resolvedPlan = (IResolvedPlan)planModel.getAdapter(IResolvedPlan.class);
	    IProcessArea planOwner = resolvedPlan.getOwner();
	    @SuppressWarnings("unchecked")
        IUIItemHierarchy<IProcessArea> teamAreas = (IUIItemHierarchy)planModel.getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
	    processTeamArea(teamAreas, new IProcessArea[]{planOwner});
	}

	
	private void processTeamArea(IUIItemHierarchy<IProcessArea> hierarchy, IProcessArea[] items){
		// Null areas are skipped. Children are visited only when their parent area has at least
		// one member, so the subtree of an area with no members is not prebuilt.
		if (items != null && items.length > 0 ) {
			for ( IProcessArea area : items ) {	
				if (area != null) {
					IUIItemHandle<IContributor>[] members = area.getMembers();
					if ( members != null && members.length != 0 ) {
						for ( IUIItemHandle<IContributor> contributor : members) {				
							getScheduler(contributor, area);
						}
						IProcessArea[] children = hierarchy.getChildren(area);
						if ( children != null && children.length > 0 ) {
							processTeamArea(hierarchy, children);
						}
					}	
				}				
			}		
		}
	}
	
	private TraditionalWorkTimeScheduler getScheduler(IUIItemHandle<IContributor> owner, IProcessArea processArea) {
	    // Key example: area id "A1" and owner id "C7" give "A1|C7"; with no area the key is just
	    // "C7".
	    String key = null;
	    if ( processArea != null )
	        key = new StringBuilder(String.valueOf(processArea.getItemId())).append("|").append(owner.getItemId()).toString(); //$NON-NLS-1$
	    else
	        key = owner.getItemId();
	        
	    // A wrapper is created only on the first request for a key; later calls return the cached
	    // one.
	    if ( owner != null && fSchedulers.get(key) == null ) {
			TraditionalWorkTimeScheduler traditionalWorkTimeScheduler = new TraditionalWorkTimeScheduler(fPlanningClient, fResourceAllocations, owner, processArea);
			fSchedulers.put(key, traditionalWorkTimeScheduler);
		}
	    return fSchedulers.get(key);
	}
	
	@Override
	public WorktimeScheduler getValue(IPlanElement planItem) {
	    TraditionalWorkTimeScheduler result = getTraditionalWorkTimeScheduler(planItem);
		// Null when no wrapper exists; otherwise the wrapper's scheduler, which may itself be
		// null.
		return result != null ?result.getWorkTimeScheduler():null;
	}
	
    public TraditionalWorkTimeScheduler getTraditionalWorkTimeScheduler(IPlanElement planItem) {
        IContributor owner = owner(planItem);
        IProcessArea processArea = (IProcessArea)planItem.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
        // The owner must be non-null because its handle is taken; a null team member area selects
        // the owner-only key.
        return getScheduler(owner.getHandle(), processArea);
    }
	
	public void clearScheduled(){
		// Forwards to every cached wrapper and skips null entries.
		String[] keys = fSchedulers.keys();
		for ( String key : keys) {	
			TraditionalWorkTimeScheduler traditionalWorkTimeScheduler = fSchedulers.get(key);
			if ( traditionalWorkTimeScheduler != null ) {
				traditionalWorkTimeScheduler.clearScheduled();
			}
		}
	}
	
	public long getWorktime(IUIItemHandle<IContributor> contributor, ITimespan timespan) {
		String keySuffix = contributor.getItemId();
		int lenSuffix = keySuffix.length();
		String[] keys = fSchedulers.keys();
		JSArray<String> relevantKeys = new JSArray<String>();

		for ( String key : keys) {
			int len = key.length();
			int index = key.lastIndexOf(keySuffix);
			// Both "A1|C7" and the owner-only key "C7" end with "C7", so a contributor's total
			// covers every area plus any test scheduler.
			if (index+lenSuffix == len) {
				relevantKeys.push(key);            
			}		
		}
		long result = 0;
		for ( String key : (String[])relevantKeys.toArray()) {
			// A wrapper can hold a null scheduler; those add nothing to the sum.
			WorktimeScheduler scheduler = fSchedulers.get(key).getWorkTimeScheduler();
			if (scheduler != null) {
				result += scheduler.workTime(timespan);
			}
		}
		return result;
	}
	
    public void setTestWorktimeScheduler(IUIItemHandle<IContributor> owner, ICalendarIterator workDayIterator, ITimespan[] absenses, Assignment[] assignments) {
        // The wrapper has no planning client, allocations or area. Its scheduler comes straight
        // from the given calendar, absences and assignments.
        TraditionalWorkTimeScheduler scheduler = new TraditionalWorkTimeScheduler(null, null, owner, null);
        scheduler.createWorktimeScheduler(workDayIterator, absenses, assignments);
        // It is stored under the owner id alone, the same key getScheduler uses with no area, so
        // getValue and getWorktime find it.
        fSchedulers.put(owner.getItemId(), scheduler);
    }
	
}
