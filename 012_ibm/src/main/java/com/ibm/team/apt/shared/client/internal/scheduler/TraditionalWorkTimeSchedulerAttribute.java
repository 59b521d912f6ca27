/*
 * Keeps one TraditionalWorkTimeScheduler per owner and process area, and getValue hands out the
 * WorktimeScheduler it wraps. initialize clears the cache, reads allocations and the
 * category-to-area map, signals the future, then walks the area hierarchy from the plan owner and
 * creates schedulers for the members. getValue does not check the item type or area membership; an
 * item with no bound area uses a scheduler keyed by owner alone. getWorktime adds up worktime over
 * all of a contributor's schedulers, and clearScheduled forwards to every cached scheduler.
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
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.scheduler.time.Assignment;
import com.ibm.team.apt.shared.client.internal.scheduler.time.ICalendarIterator;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

public class TraditionalWorkTimeSchedulerAttribute extends AbstractWorkTimeSchedulerAttribute implements IPlanningAttributeDependent, IWorktimeProvider {

	/**
	 * Keyed by "areaId|ownerId", or by owner id alone when there is no area; entries are created
	 * lazily by getScheduler or set by the test helper.
	 */
	private JSMap<TraditionalWorkTimeScheduler> fSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
	private IPlanResourceAllocation fResourceAllocations;
	private JSMap<IProcessArea> fCategory2ProcessArea;
	
	/**
	 * Unlike the model attributes, only owner and category are item dependencies here, because no
	 * item type filter is applied.
	 */
	public static final IPlanningAttributeIdentifier[] PLAN_ITEM_ATTRIBUTES = new IPlanningAttributeIdentifier[] {
		IPlanItem.OWNER,
		IPlanItem.CATEGORY
	};

	private static final IPlanningAttributeIdentifier[] PLAN_MODEL_ATTRIBUTES = new IPlanningAttributeIdentifier[] {	
		IPlanModel.RESOURCE_ALLOCATIONS,
		IPlanModel.CATEGORY_2_PROCESS_AREA,
		IPlanModel.PROCESS_AREA_HIERARCHY
	};

	public TraditionalWorkTimeSchedulerAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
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
	 * Returns a new array with the model attributes first and then the item attributes.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] attributes = JSArrays.create();
		JSArrays.pushArray(attributes, PLAN_MODEL_ATTRIBUTES);
		JSArrays.pushArray(attributes, PLAN_ITEM_ATTRIBUTES);
		return attributes;
	}

	/**
	 * The cache is replaced first, so schedulers from an earlier model are dropped before the
	 * hierarchy walk creates new ones.
	 */
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future,
			Flag...flags) {
		fSchedulers = new JSMap<TraditionalWorkTimeScheduler>();
		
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
	 * Depth-first walk over areas; a null area is skipped. An area without members is skipped
	 * along with its child areas.
	 */
	private void processTeamArea(IUIItemHierarchy<IProcessArea> hierarchy, IProcessArea[] items) {
		if( items != null && items.length > 0 ) {
			for( IProcessArea area : items) {
				if( area == null ) {
					continue;
				}
				IUIItemHandle[] members = area.getMembers();
				if( members == null || members.length == 0 ) {
					continue;
				}
				for( IUIItemHandle<IContributor> contributor : members ) {
					getScheduler(contributor, area);

				}
				IProcessArea[] children = hierarchy.getChildren(area);
				if( children != null && children.length > 0 ) {
					processTeamArea(hierarchy, children);
				}
			}
		}
	}

	/**
	 * Returns the scheduler of the owner within the given process area, creating it on first use.
	 * Without a process area the scheduler is keyed by the owner alone.
	 */
	private TraditionalWorkTimeScheduler getScheduler(IUIItemHandle<IContributor> owner, IProcessArea processArea) {
		// For example, area id "A1" and owner "U7" give the key "A1|U7", and with no area the key
		// is just "U7".
		String key = null;
		if (processArea == null) {
		 key = owner.getItemId();
		}
		else {
			 key =  new StringBuilder(String.valueOf(processArea.getItemId()))
			 .append("|").append(owner.getItemId()).toString();
			
		}

		// A scheduler is created only when the key has no entry, so repeated calls return the same
		// instance.
		if( owner != null && fSchedulers.get(key) == null ) {
			TraditionalWorkTimeScheduler traditionalWorkTimeScheduler = new TraditionalWorkTimeScheduler(fPlanningClient,
					fResourceAllocations, owner, processArea);
			fSchedulers.put(key, traditionalWorkTimeScheduler);
		}
		return fSchedulers.get(key);
	}

	/**
	 * This will always examine the owner of the plan item. The result
	 * will be the worktime scheduler of the owner within the process area
	 * bound to the category of the plan item.
	 */
	public WorktimeScheduler getValue(IPlanElement planItem) {
		TraditionalWorkTimeScheduler result = getTraditionalWorkTimeScheduler(planItem);
		return result != null ? result.getWorkTimeScheduler() : null; 
	}
	
	/**
	 * The process area stays null when the item has no category or no map was loaded, which
	 * selects the owner-only key.
	 */
	public TraditionalWorkTimeScheduler getTraditionalWorkTimeScheduler(IPlanElement planItem) {
	
		IContributor owner = owner(planItem);
		ICategory category = category(planItem);
		IProcessArea processArea = null;
		if( category != null && fCategory2ProcessArea != null ) {
			processArea = fCategory2ProcessArea.get(category.getItemId());
		}
	
		return getScheduler(owner.getHandle(), processArea);
	}
	
	/**
	 * Resets each cached scheduler through its own clearScheduled, while the cache entries
	 * themselves stay in place.
	 */
	public void clearScheduled() {
		for( String key : fSchedulers.keys() ) {
			TraditionalWorkTimeScheduler traditionalWorkTimeScheduler = fSchedulers.get(key);
			if( traditionalWorkTimeScheduler != null ) {
				traditionalWorkTimeScheduler.clearScheduled();
			}
		}
	}
	
	/**
	 * For owner "U7", both "A1|U7" and a plain "U7" key end with the id and are counted.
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
			if( (index + lenSuffix) == len ) {
				relevantKeys.push(key);
			}
		}
		
		long result = 0;
		for( String key : relevantKeys.toArray() ) {
			WorktimeScheduler scheduler = fSchedulers.get(key).getWorkTimeScheduler();
			// A cached scheduler may not wrap a WorktimeScheduler yet, and such entries add
			// nothing.
			if( scheduler != null ) {
				result += scheduler.workTime(timespan);
			}
		}
		return result;
	}
	
	/**
	 * This test helper creates a fake worktime scheduler for testing
	 */
	@SuppressWarnings("nls")
	public void setTestWorktimeScheduler(IUIItemHandle<IContributor> owner, ICalendarIterator workDayIterator, ITimespan[] absenses, Assignment[] assignments) {
		// Built without a planning client, allocations or area, filled directly from the given
		// calendar, absences and assignments, and stored under the owner id alone, replacing any
		// entry getScheduler made for that key.
		TraditionalWorkTimeScheduler scheduler = new TraditionalWorkTimeScheduler(null, null, owner, null );
		scheduler.createWorktimeScheduler(workDayIterator, absenses, assignments);
		fSchedulers.put(owner.getItemId(), scheduler);
	}
}
