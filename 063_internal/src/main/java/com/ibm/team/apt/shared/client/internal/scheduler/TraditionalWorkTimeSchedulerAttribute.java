/*
 * Caches one TraditionalWorkTimeScheduler per contributor and team area, and serves them as a plan
 * attribute value and as an IWorktimeProvider. The map key is "areaId|contributorId", or just the
 * contributor id when no area is given. initialize empties the member map and reads resource
 * allocations from the plan model. It then signals the future and walks the process-area hierarchy
 * from the plan owner, creating schedulers for area members ahead of time. Later lookups create
 * missing schedulers lazily; clearScheduled and getWorktime only consult the member map.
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

public class TraditionalWorkTimeSchedulerAttribute extends
        AbstractWorkTimeSchedulerAttribute implements
        IPlanningAttributeDependent, IWorktimeProvider {
	/**
	 * Holds schedulers for area members and those keyed by contributor id alone; initialize
	 * replaces it with an empty map.
	 */
	private JSMap<TraditionalWorkTimeScheduler> fSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
	/**
	 * Holds schedulers for owners who are not members of the area; initialize does not reset this
	 * map.
	 */
	private JSMap<TraditionalWorkTimeScheduler> fNonMemberSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
    /**
     * Set in initialize and handed to every scheduler created afterwards, so schedulers built
     * before initialize keep the earlier value.
     */
    private IPlanResourceAllocation fResourceAllocations;
    /**
     * List of plan items attributes on which the work scheduler depends.
     * Calculating absence hours requires knowledge of the owner or
     * its team area
     */
    public final static IPlanningAttributeIdentifier[] PLAN_ITEM_ATTRIBUTES = new IPlanningAttributeIdentifier[] {
    	IPlanItem.OWNER, IPlanItem.TEAM_MEMBER_AREA
    };
    
    /**
     * Allocations feed each new scheduler, and the area hierarchy drives the walk in initialize.
     */
    private final static IPlanningAttributeIdentifier[] PLAN_MODEL_ATTRIBUTES = new IPlanningAttributeIdentifier[] {
    	IPlanModel.RESOURCE_ALLOCATIONS, IPlanModel.PROCESS_AREA_HIERARCHY
    };

	public TraditionalWorkTimeSchedulerAttribute(
			IPlanningAttributeDescription description,
			IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
	}

    @Override
    public <A> A getAdapter(Class<A> interfaceType) {
        // Only IWorktimeProvider is answered directly; every other type goes to the superclass.
        if (interfaceType == IWorktimeProvider.class) {
            return Types.cast(this, interfaceType);
        }
        return super.getAdapter(interfaceType);
    }

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Model attributes come first, then item attributes, giving four entries in that order.
		IPlanningAttributeIdentifier[] attributes = JSArrays.create();
		JSArrays.pushArray(attributes, PLAN_MODEL_ATTRIBUTES);
		JSArrays.pushArray(attributes, PLAN_ITEM_ATTRIBUTES);
		return attributes;
	}
	
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		fSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
		if (planModel != null) {
            fResourceAllocations = (IPlanResourceAllocation) planModel.getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
        } else {
            fResourceAllocations = null;
        }
		// The caller is notified before the hierarchy walk below runs.
		future.callback(null);
		IResolvedPlan resolvedPlan = (IResolvedPlan) planModel
				.getAdapter(IResolvedPlan.class);
		IProcessArea planOwner = resolvedPlan.getOwner();
		IUIItemHierarchy<IProcessArea> teamAreas = (IUIItemHierarchy<IProcessArea>) planModel
				.getAttributeValue(IPlanModel.PROCESS_AREA_HIERARCHY);
		// The walk starts only from the plan owner's area and descends through its children.
		processTeamArea(teamAreas, new IProcessArea[] { planOwner });
	}
	
	/**
	 * Depth-first walk; an area with no members is skipped with its whole subtree, because the
	 * continue comes before getChildren.
	 */
	private void processTeamArea(IUIItemHierarchy<IProcessArea> hierarchy, IProcessArea[] items)
	{
		if ((items == null) || (items.length <= 0)) return;
		for (IProcessArea area : items) {
			if (area == null) continue;
			IUIItemHandle<IContributor>[] members = area.getMembers();
			if ((members == null) || (members.length == 0)) continue;
			for (IUIItemHandle<IContributor> contributor : members) {
				getScheduler(contributor, area);
			}
			IProcessArea[] children = hierarchy.getChildren(area);
			if ((children != null) && (children.length > 0)) {
				processTeamArea(hierarchy, children);
			}
		}
	}
	
	/**
	 * Returns the cached scheduler or creates one. For area "A1" and owner "U7" the key is
	 * "A1|U7"; with no area it is "U7".
	 */
	private TraditionalWorkTimeScheduler getScheduler(IUIItemHandle<IContributor> owner, IProcessArea processArea) {
        String key = null;
        JSMap<TraditionalWorkTimeScheduler> schedulerMap = this.fSchedulers;
		if (processArea == null) {
			key= owner.getItemId();
		} else {
			key= processArea.getItemId() + "|" + owner.getItemId();

			/*
			 * Schedulers of owners who are not members of the process area
			 * are kept in a separate map.
			 */
			if (!processArea.isMember(owner))	
				schedulerMap = this.fNonMemberSchedulers;
		}
		// Creates only when the key is absent, so repeated calls for the same owner and area
		// return the same instance.
		if ((owner != null) && (schedulerMap.get(key) == null)) {
			TraditionalWorkTimeScheduler traditionalWorkTimeScheduler = new TraditionalWorkTimeScheduler(fPlanningClient, this.fResourceAllocations, owner, processArea);
			schedulerMap.put(key, traditionalWorkTimeScheduler);
		}
		return schedulerMap.get(key);
	}
	
	/**
	 * Returns null when no scheduler could be found or built for the item.
	 */
	public WorktimeScheduler getValue(IPlanElement planItem) {
	    TraditionalWorkTimeScheduler result = getTraditionalWorkTimeScheduler(planItem);

	    return result != null ? result.getWorkTimeScheduler() : null;
	}
	
	public TraditionalWorkTimeScheduler getTraditionalWorkTimeScheduler(IPlanElement planItem) {
		IContributor owner = owner(planItem);
		// A null team member area falls back to the contributor-only key in getScheduler.
		IProcessArea processArea = (IProcessArea) planItem
				.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
		TraditionalWorkTimeScheduler result = getScheduler(owner.getHandle(), processArea);
		return result;
	}
	
    public void clearScheduled() {
		String[] keys = fSchedulers.keys();
		for (String key: keys) {
			TraditionalWorkTimeScheduler traditionalWorkTimeScheduler = fSchedulers.get(key);
			if (traditionalWorkTimeScheduler != null) traditionalWorkTimeScheduler.clearScheduled();
		}
	}	
	/**
	 * Sums work time over member-map schedulers whose key ends with the contributor id. For
	 * contributor "U7", the keys "A1|U7" and "U7" both match. Passing teamArea "A1" then keeps
	 * only "A1|U7", since that filter is a plain substring test anywhere in the key.
	 */
	public long getWorktime(IUIItemHandle<IContributor> contributor, ITimespan timespan, String teamArea) {
		String keySuffix = contributor.getItemId();
		int lenSuffix = keySuffix.length();
		String[] keys = fSchedulers.keys();
		JSArray<String> relevantKeys = new JSArray<String>();
		for (String key: keys) {
			int len = key.length();
			int index = key.lastIndexOf(keySuffix);
			// The last occurrence of the id must end exactly at the end of the key.
			if ((index + lenSuffix == len) && (teamArea == null || key.indexOf(teamArea) > -1)) {
				relevantKeys.push(key);
			}
		}
		long result = 0; 
		for (String key: (String[]) relevantKeys.toArray()) {
			WorktimeScheduler scheduler = ((TraditionalWorkTimeScheduler)fSchedulers.get(key)).getWorkTimeScheduler();
			// Schedulers that have no inner WorktimeScheduler add nothing to the total.
			if (scheduler != null) result += scheduler.workTime(timespan);
		}
		return result;
	}
	
	public void setTestWorktimeScheduler(IUIItemHandle<IContributor> owner, ICalendarIterator workDayIterator, ITimespan[] absenses, Assignment[] assignments) {
		// Built without a planning client, allocations or area. It is stored under the bare owner
		// id, so plan items that have no team member area resolve to it.
		TraditionalWorkTimeScheduler scheduler = new TraditionalWorkTimeScheduler(null, null, owner, null);
		scheduler.createWorktimeScheduler(workDayIterator, absenses, assignments);
		fSchedulers.put(owner.getItemId(), scheduler);
	}
}
