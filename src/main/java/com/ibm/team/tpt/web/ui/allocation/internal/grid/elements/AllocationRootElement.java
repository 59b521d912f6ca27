/*
 * Builds the model behind a resource allocation grid from a plan model: contributors, process
 * areas, team allocations, and the plan's work items sorted by the allocation whose dates cover
 * their schedule. initialize must run first. It loads every item the allocations refer to through
 * the item store, then may load more plan-owner members, then fills the allocation, work item and
 * unallocated-contributor collections before handing the root to the caller's callback. After
 * that, the create and delete methods write an updated resource allocation attribute back to the
 * plan model and keep the local arrays in step. Elements are matched by comparing identifier
 * strings.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;

/**
 * Root of the grid's element tree, exposed through IMappable under one fixed identifier.
 */
public class AllocationRootElement extends DojoObject implements IMappable {
	private static final String ALLOCATION_ROOT_ELEMENT_ID=	"AllocationRootElement"; //$NON-NLS-1$
	private	IPlanModel fPlanModel;
	private IIteration fPlanIteration;
	private IProcessArea fPlanOwner;
	/**
	 * Every allocation element, in load order, followed by those added through
	 * createNewAllocation.
	 */
	private JSArray<AllocationElement>	fAllocations;
	private JSArray<ContributorElement>	fContributors;
	private JSArray<ProcessAreaElement>	fProcessAreas;
	private JSMap<WorkItemElement>	fWorkItems;
	/**
	 * Work items that could not be placed under an allocation, keyed by work item identifier; most
	 * carry a warning that says why.
	 */
	private JSMap<WorkItemElement>	fUncategorisedWIs;
	/**
	 * Process areas loaded in initialize, keyed by item id; also the source of fPlanOwner.
	 */
	JSMap<IProcessArea>			fProcessAreasMap;
	/**
	 * Owners of work items for whom getTeamAllocations returned null and who are not members of
	 * the plan owner.
	 */
	private JSArray<ContributorElement>			fUnAllocatedContributors;
	
	public AllocationRootElement(IPlanModel planModel) {
		fPlanModel = planModel;
		fAllocations = JSArray.create();
		fContributors = JSArray.create();
		fProcessAreas = JSArray.create();
		fWorkItems = new JSMap<WorkItemElement>();
		fUncategorisedWIs = new JSMap<WorkItemElement>();
		fProcessAreasMap = new JSMap<IProcessArea>();
		fUnAllocatedContributors = JSArray.create();
	}

	
	/**
	 * Entry point of the asynchronous load; callBack receives either this root when everything is
	 * built or an error. An error is reported through errback when the plan model has no resource
	 * allocation attribute.
	 */
	public void initialize(final IFuture<AllocationRootElement,Object> callBack) {
		if (getAllocationAttribute() == null) {
			callBack.errback("Plan Model not initialized correctly"); //$NON-NLS-1$
			return;
		}
		// Map from contributor id to that contributor's team allocations; buildAllocationElements
		// later reads it by contributor element identifier.
		final JSMap<ITeamAllocation[]> allAllocationMap = getAllocationAttribute().getAllTeamAllocations(); 
		IFuture<IUIItem[], Object> future = new Future<IUIItem[], Object>();
		// Sharing the caller's error callback means a failed item load reaches the caller
		// directly.
		future.setErrCallback(callBack.getErrCallback());
		future.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
			public void call(IUIItem[] result) {
				buildAllElements(result, allAllocationMap, callBack);	
			}
		});
		IUIItemHandle<IUIItem>[] toBeLoadedItems = getToBeLoadedItems(allAllocationMap);
		PlanningClient2.getInstance().getItemStore().withItems(toBeLoadedItems, future);
	}


	/**
	 * Collects the handles to fetch: each distinct process area and contributor named by any
	 * allocation, plus the plan's iteration and owner. For example, one contributor allocated to
	 * two teams yields three handles before the last two are added.
	 */
	private IUIItemHandle<IUIItem>[] getToBeLoadedItems(
			final JSMap<ITeamAllocation[]> allAllocationMap) {
		IUIItemHandle<IUIItem>[]	toBeLoadedItems = (IUIItemHandle<IUIItem>[]) JSArrays.create();
		JSMap<String> foundItems = new JSMap<String>();
		for(String key : allAllocationMap.keys()) {
			ITeamAllocation[] contributorAllocations = allAllocationMap.get(key);
			for(int j=0; j<contributorAllocations.length; j++) {
				IUIItemHandle<IProcessArea> processArea = contributorAllocations[j].getProcessArea();
				IUIItemHandle<IContributor> contributor = contributorAllocations[j].getContributor();
				
				// Process areas and contributors share foundItems, so each item id is queued at
				// most once across both kinds.
				if (!foundItems.contains(processArea.getItemId())) {
					foundItems.put(processArea.getItemId(), processArea.getItemId());
					JSArrays.push(toBeLoadedItems,	(IUIItemHandle) processArea);
				}
				if (!foundItems.contains(contributor.getItemId())) {						
					foundItems.put(contributor.getItemId(), contributor.getItemId());
					JSArrays.push(toBeLoadedItems,	(IUIItemHandle) contributor);
				}
				
			}
		}
		// The plan owner must be among the loaded items, because buildAllElements resolves
		// fPlanOwner from fProcessAreasMap.
		JSArrays.push(toBeLoadedItems,	(IUIItemHandle) ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getIteration());
		JSArrays.push(toBeLoadedItems,	(IUIItemHandle) ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getOwner());
		return toBeLoadedItems;
	}


	/**
	 * Sorts the loaded items into contributor elements, the process area map and the plan
	 * iteration. It then fetches any plan-owner members not loaded yet, so that every member has a
	 * ContributorElement before the allocation elements are built.
	 */
	private void buildAllElements(IUIItem[] result, final JSMap<ITeamAllocation[]> allAllocationMap, final IFuture<AllocationRootElement, Object> callBack) {
		JSMap<String>	foundContributors = new JSMap();
		for(IUIItem item : result) {
			if (item instanceof IContributor) {
				ContributorElement contribElement = new ContributorElement((IContributor) item);
				fContributors.push(contribElement);
				foundContributors.put(item.getItemId(), contribElement.getIdentifier());
			}
			else if (item instanceof IProcessArea) {
				fProcessAreasMap.put(item.getItemId(), (IProcessArea) item);
			}
			else if (item instanceof IIteration) {
				fPlanIteration = (IIteration) item;
			}
		}
		// fPlanOwner is used unchecked below and in several public methods, so they assume
		// initialize has reached this point.
		fPlanOwner = fProcessAreasMap.get(((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getOwner().getItemId());
		// members of the plan owner that were not loaded yet
		IUIItemHandle[] toBeLoadedItems = (IUIItemHandle[]) JSArrays.create();
		for(IUIItemHandle<IContributor> member : fPlanOwner.getMembers()) {
			if (!foundContributors.contains(member.getItemId())) {
				JSArrays.push(toBeLoadedItems, member);
			}
		}
		// With no missing members, the build finishes synchronously; otherwise a second item-store
		// round trip completes it in the callback.
		if (toBeLoadedItems.length == 0) {
			buildAllocationElements(allAllocationMap);
			callBack.callback(this);
		}
		else {
			IFuture<IUIItem[], Object> future = new Future<IUIItem[], Object>();
			future.setErrCallback(callBack.getErrCallback());
			final AllocationRootElement	self = this;
			future.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
				public void call(IUIItem[] result) {
					for(IUIItem item : result) {
						if (item instanceof IContributor) {
							ContributorElement contribElement = new ContributorElement((IContributor) item);
							fContributors.push(contribElement);
						}
					}
					buildAllocationElements(allAllocationMap);
					callBack.callback(self);
				}
			});
			PlanningClient2.getInstance().getItemStore().withItems(toBeLoadedItems, future);
		}
	}


	/**
	 * Creates allocation elements only for contributors that have entries in the allocation map.
	 * It then places the work items and records the unallocated owners. addWorkItems needs
	 * allocationsMap, keyed by allocation item id, to attach each work item to its allocation
	 * element.
	 */
	private void buildAllocationElements(JSMap<ITeamAllocation[]> allAllocationMap) {
		JSMap<AllocationElement>	allocationsMap = new JSMap();
		for(ContributorElement	contribElement : fContributors.toArray()) {
			ITeamAllocation[] allocations = allAllocationMap.get(contribElement.getIdentifier());
			if (allocations != null) {
				updateAllocations(allocations, contribElement, allocationsMap);
			}
		}
		addWorkItems(allocationsMap);
		// The owner map this returns is not used here; the call matters because it fills
		// fUnAllocatedContributors.
		buildWIOwnerMap();
	}


	/**
	 * Null entries are skipped. A new ProcessAreaElement is created for every allocation, so
	 * fProcessAreas can hold several elements with the same identifier.
	 */
	private void updateAllocations(ITeamAllocation[] allocations,
			ContributorElement contribElement,
			JSMap<AllocationElement> allocationsMap) {
		for(int i=0; i<allocations.length; i++) {
			if (allocations[i] != null) {
				IProcessArea processArea = fProcessAreasMap.get(allocations[i].getProcessArea().getItemId());
				ProcessAreaElement processElement = new ProcessAreaElement(contribElement, processArea);
				AllocationElement allocationElement = new AllocationElement(allocations[i], contribElement, processElement,fPlanModel);
				fProcessAreas.push(processElement);
				fAllocations.push(allocationElement);
				allocationsMap.put(allocations[i].getItemId(), allocationElement);
			}
		}
	}


	private void addWorkItems(JSMap<AllocationElement> allocationsMap) {
		IPlanElement[] planElements = fPlanModel.getAllPlanElements();
		for(int i=0; i<planElements.length;i++) {
			IPlanElement workItem = planElements[i];
			addWorkItem(workItem, allocationsMap);
		}

	}
	
	/**
	 * Classifies one work item and stores it in fWorkItems or fUncategorisedWIs, replacing any
	 * earlier entry with the same identifier. It also returns the element. Only a work item whose
	 * owner has an allocation covering its whole schedule goes into fWorkItems.
	 */
	public WorkItemElement addWorkItem(IPlanElement workItem, JSMap<AllocationElement> allocationsMap) {
		IContributor wiOwner = (IContributor) workItem.getAttributeValue(IPlanItem.OWNER);
		if (wiOwner == null) {
			WorkItemElement wiElement = new WorkItemElement(workItem, null, null);
			wiElement.setWarning("Work item does not have an owner."); //$NON-NLS-1$
			fUncategorisedWIs.put(workItem.getIdentifier(), wiElement);	
			return wiElement;
		}
		else {
			// Unlike buildWIOwnerMap, an empty array is treated the same as null here.
			ITeamAllocation[] ownerAllocations = getAllocationAttribute().getTeamAllocations(wiOwner.getHandle());
			ContributorElement ownerElement = getContributorElement(wiOwner);
			if (ownerAllocations!= null && ownerAllocations.length !=0) {
				ITeamAllocation allocationForWI = getAllocationForWI(ownerAllocations, workItem);
				if (allocationForWI != null) {
					WorkItemElement wiElement = new WorkItemElement(workItem, allocationsMap.get(allocationForWI.getItemId()),ownerElement);
					fWorkItems.put(workItem.getIdentifier(), wiElement);
					return wiElement;
				}
				else {
					WorkItemElement wiElement = new WorkItemElement(workItem, null, ownerElement);
					// When the schedule is missing, the second setWarning call below follows this
					// one with the more specific message.
					wiElement.setWarning("Work item dates are outside the allocation date ranges."); //$NON-NLS-1$
					ITimespan wiTimeSpan = getScheduleTime(workItem);
					if (wiTimeSpan == null) {
						wiElement.setWarning("Work item does not have start date or end date."); //$NON-NLS-1$
					}
					fUncategorisedWIs.put(workItem.getIdentifier(), wiElement);
					return wiElement;
				}
			}
			else {
				WorkItemElement wiElement = new WorkItemElement(workItem, null, ownerElement);
				// An unassigned owner gets no warning; it is still listed as uncategorised.
				if (!ownerElement.fContributor.isUnassignedContributor()) {
					wiElement.setWarning("Work item owner is not a member of the project or team area that owns the plan."); //$NON-NLS-1$
				}
				fUncategorisedWIs.put(workItem.getIdentifier(), wiElement);
				return wiElement;
			}
		}
		
	}


	/**
	 * Groups the plan's work items by owner id, and records owners with no allocation data who are
	 * outside the plan owner's members. Only a null result from getTeamAllocations counts as no
	 * allocation data.
	 */
	private JSMap<JSArray<IPlanElement>> buildWIOwnerMap() {
		IPlanElement[] planElements = fPlanModel.getAllPlanElements();
		IPlanResourceAllocation allocationAttrib = getAllocationAttribute();

		JSMap<JSArray<IPlanElement>> wiOwnerMap = new JSMap<JSArray<IPlanElement>>();
		for(int i=0; i<planElements.length;i++) {
			IPlanElement workItem = planElements[i];
			IContributor wiOwner = (IContributor) workItem.getAttributeValue(IPlanItem.OWNER);
			if (wiOwner != null) {
				String ownerMapKey = wiOwner.getItemId();
				JSArray<IPlanElement> wiList = wiOwnerMap.get(ownerMapKey);
				if (wiList == null) {
					 wiList = JSArray.create();
					 wiOwnerMap.put(ownerMapKey, wiList);
				}
				wiList.push(workItem);
				ITeamAllocation[] ownerAllocation = allocationAttrib.getTeamAllocations(wiOwner.getHandle());
				if (ownerAllocation == null) {
					// getContributor adds the owner to fContributors when it is not found there or
					// among the unallocated contributors.
					ContributorElement wiOwnerElement = getContributor(wiOwner);
					if (!isPartOfPlanOwner(wiOwnerElement)) {
						fUnAllocatedContributors.push(wiOwnerElement);
					}
				}
			}
		}
		return wiOwnerMap;
	}


	/**
	 * Compares each member's item id with the element identifier; it needs fPlanOwner, which is
	 * set during initialize.
	 */
	public boolean isPartOfPlanOwner(ContributorElement wiOwnerElement) {

		boolean partOfPlanOwner = false;
		for(IUIItemHandle<IContributor> member : fPlanOwner.getMembers()) {
			if (member.getItemId().equals(wiOwnerElement.getIdentifier())) {
				partOfPlanOwner = true;
				break;
			}
		}
		return partOfPlanOwner;
	}


	/**
	 * Returns the cached element when present; otherwise it returns a fresh element that is not
	 * stored anywhere, unlike getContributor.
	 */
	private ContributorElement getContributorElement(IContributor wiOwner) {
		for(int i=0; i<fContributors.length; i++) {
			if (fContributors.get(i).getIdentifier().equals(wiOwner.getItemId())) return fContributors.get(i);
		}
		return new ContributorElement(wiOwner);
	}


	/**
	 * Returns the first owner allocation whose dates enclose the work item's schedule, both ends
	 * inclusive. For example, an allocation over days 1 to 30 matches a schedule over days 5 to 10
	 * but not one over days 25 to 35. When allocations overlap, array order decides; a missing
	 * schedule gives null.
	 */
	ITeamAllocation getAllocationForWI(ITeamAllocation[] ownerAllocations, IPlanElement wi) {
		ITeamAllocation allocationForWI = null;
		ITimespan wiTimeSpan = getScheduleTime(wi);
		if (wiTimeSpan == null) {
			return allocationForWI;
		}
		for(int i=0; i<ownerAllocations.length;i++) {
			if ((AllocationUtils.isAfterEq(wiTimeSpan.getStart(), ownerAllocations[i].getStartDate())) 
					&& (AllocationUtils.isBeforeEq(wiTimeSpan.getEnd(), ownerAllocations[i].getEndDate()))) {
				allocationForWI = ownerAllocations[i];
				break;
			}
		}
		return allocationForWI;
	}


	public AllocationElement[] getAllocationsForContributor(ContributorElement contributor) {
		AllocationElement[] allocations = (AllocationElement[]) JSArrays.create();
		for(int i=0; i<fAllocations.length; i++) {
			if (isSameElement(fAllocations.get(i).getContributor(), contributor)) {
				JSArrays.push(allocations, fAllocations.get(i));
			}
		}
		return allocations;
	}


	/**
	 * Process area elements are created per contributor, so a match needs both the process area
	 * and the contributor to agree.
	 */
	public AllocationElement[] getAllocationsForProcessArea(ProcessAreaElement processArea) {
		ContributorElement contributor = processArea.getContributor();
		AllocationElement[] allocations = (AllocationElement[]) JSArrays.create();
		for(int i=0; i<fAllocations.length; i++) {
			ProcessAreaElement allocationProcessArea = fAllocations.get(i).getProcessArea();
			ContributorElement allocationContributor = fAllocations.get(i).getContributor();
			if (isSameElement(allocationProcessArea, processArea) && isSameElement(allocationContributor, contributor)) {
				JSArrays.push(allocations, fAllocations.get(i));
			}
		}
		return allocations;
	}


	/**
	 * Finds the plan-owner process area element for this contributor, or creates one and appends
	 * it to fProcessAreas so later calls reuse it.
	 */
	public ProcessAreaElement getPlanOwnerElement(ContributorElement contributor) {
		ProcessAreaElement ownerProcessArea = null;
		String planOwnerItemID = ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getOwner().getItemId();
		for(int i=0; i<fProcessAreas.length; i++) {
			ProcessAreaElement processArea = fProcessAreas.get(i);
			if (processArea.getIdentifier().equals(planOwnerItemID)&& isSameElement(processArea.getContributor(), contributor)) {
				ownerProcessArea = processArea;
				break;
			}
		}
		if (ownerProcessArea == null) {
			ownerProcessArea = new ProcessAreaElement(contributor, fPlanOwner);
			fProcessAreas.push(ownerProcessArea);
		}
		return ownerProcessArea;
	}


	public IIteration getPlanIteration() {
		return fPlanIteration;
	}
	
	/**
	 * Both elements must return a non-null identifier.
	 */
	private boolean isSameElement(IMappable a, IMappable b) {
		return a.getIdentifier().equals(b.getIdentifier());
	}
	
	private IPlanResourceAllocation getAllocationAttribute() {
		return (IPlanResourceAllocation) fPlanModel.getAttributeValue(IResolvedPlan.RESOURCE_ALLOCATIONS);
	}
	
	/**
	 * A JavaScriptException while reading the schedule is swallowed, so the work item is treated
	 * as having no schedule.
	 */
	private ITimespan getScheduleTime(IPlanElement wi) {
		ITimespan wiTimeSpan = null;
		try {
			wiTimeSpan = (ITimespan) wi.getAttributeValue(IPlanItem.SCHEDULED_TIME);
		} catch (JavaScriptException e) {}
		return wiTimeSpan;
	}
	

	public String getIdentifier() {
		return ALLOCATION_ROOT_ELEMENT_ID; 
	}


	public JSArray<AllocationElement> getAllocations() {
		return fAllocations;
	}


	public JSArray<ContributorElement> getContributors() {
		return fContributors;
	}
	public JSArray<ContributorElement> getUnAllocatedContributors() {
		return fUnAllocatedContributors;
	}
	

	public JSMap<WorkItemElement> getUnCategorisedWorkItems() {
		return fUncategorisedWIs;
	}

	public JSArray<ProcessAreaElement> getProcessAreas() {
		return fProcessAreas;
	}


	public JSMap<WorkItemElement> getWorkItems() {
		return fWorkItems;
	}

	/**
	 * Categorised work items come first, followed by the uncategorised ones, each in map key
	 * order.
	 */
	public JSArray<WorkItemElement> getAllWorkItems() {
		JSArray<WorkItemElement> allWorkItems = new JSArray<WorkItemElement>();
		if (fWorkItems != null) {
			for (String key: fWorkItems.keys()) {
				WorkItemElement workItem = fWorkItems.get(key); 
				allWorkItems.push(workItem);
			}
		}
		if (fUncategorisedWIs != null) {
			for (String key: fUncategorisedWIs.keys()) {
				WorkItemElement workItem = fUncategorisedWIs.get(key); 
				allWorkItems.push(workItem);
			}
		}
		return allWorkItems;
	}
	
	/**
	 * Counts distinct loaded process areas, which differs from getProcessAreas().length because
	 * that array holds one element per allocation.
	 */
	public int getProcessAreasCount() {
		return fProcessAreasMap.keys().length;
	}
	
	/**
	 * Needs fPlanIteration from initialize for the timeline. The team allocation is created, given
	 * its dates as millisecond times and its assignment, and the resulting attribute is written
	 * back to the plan model. The new element is appended to fAllocations only; fProcessAreas and
	 * the work item maps are left unchanged.
	 */
	public AllocationElement createNewAllocation(ProcessAreaElement processArea, JSDate startDate, JSDate endDate, int assignment) {
		IUIItemHandle<ITimeline> timeline = fPlanIteration.getTimeline();
		ITeamAllocation allocation = getAllocationAttribute().createTeamAllocation(processArea.fProcessArea, processArea.fContributor.fContributor, timeline);
		IPlanResourceAllocation updatedAllocationAttrib = getAllocationAttribute().updateAllocation(allocation, startDate.getTime(), endDate.getTime(), assignment);
		fPlanModel.setAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS,updatedAllocationAttrib);
		AllocationElement allocationElement = new AllocationElement(allocation, processArea.fContributor, processArea, fPlanModel);
		fAllocations.push(allocationElement);
		return allocationElement;
	}

	/**
	 * Looks in fContributors first, then in fUnAllocatedContributors, and the loops keep the last
	 * match. When neither holds the contributor, a new element is created and added to
	 * fContributors.
	 */
	public ContributorElement getContributor(IContributor contributor) {
		ContributorElement contributorElement = null;
		for(int i=0; i<fContributors.length; i++) {
			if (fContributors.get(i).getIdentifier().equals(contributor.getItemId())) {
				contributorElement = fContributors.get(i);
			}
		}
		if (contributorElement == null) {
			for(int i=0; i<fUnAllocatedContributors.length; i++) {
				if (fUnAllocatedContributors.get(i).getIdentifier().equals(contributor.getItemId())) {
					contributorElement = fUnAllocatedContributors.get(i);
				}
			}
		}
		if (contributorElement == null) {
			contributorElement = new ContributorElement(contributor);
			fContributors.push(contributorElement);
		}
		return contributorElement;
	}

	/**
	 * Allocations flagged new, or with an empty item id, are matched by content through
	 * identicalAllocation; all others are matched by identifier. Returns null when nothing
	 * matches.
	 */
	AllocationElement getAllocation(ITeamAllocation allocation) {
		AllocationElement allocationElement = null;
		boolean newAllocation = allocation.getItemId().equals("") || allocation.isNew();
		for(int i=0; i<fAllocations.length; i++) {
			AllocationElement tempElement = fAllocations.get(i);
			if (tempElement == null)	continue;
			if (newAllocation) {
				if (identicalAllocation(tempElement.fAllocation, allocation)) {
					allocationElement = tempElement;
					break;
				}
			}
			else {
				if (tempElement.getIdentifier().equals(allocation.getItemId())) {
					allocationElement = tempElement;
					break;
				}
			}
		}
		return allocationElement;
	}


	/**
	 * All six properties must agree. Start and end dates are compared by calendar day, so two
	 * times on the same day count as equal.
	 */
	private boolean identicalAllocation(ITeamAllocation a, ITeamAllocation b) {
		boolean	identicalAllocation = true;
		if (a.getAssignment() != b.getAssignment()) identicalAllocation = false;
		if (!AllocationUtils.isSameDay(a.getStartDate(), b.getStartDate())) identicalAllocation = false;
		if (!AllocationUtils.isSameDay(a.getEndDate(), b.getEndDate())) identicalAllocation = false;
		if (!a.getContributor().getItemId().equals(b.getContributor().getItemId())) identicalAllocation = false;
		if (!a.getProcessArea().getItemId().equals(b.getProcessArea().getItemId())) identicalAllocation = false;
		if (!a.getTimeline().getItemId().equals(b.getTimeline().getItemId())) identicalAllocation = false;
		return identicalAllocation;
	}

	public boolean isPlanOwner(ProcessAreaElement processArea) {
		return fPlanOwner.getItemId().equals(processArea.getIdentifier());
	}


	/**
	 * A null result from removeAllocation leaves both the plan model and fAllocations untouched.
	 * Otherwise the attribute is written back before the local element is dropped.
	 */
	public void deleteAllocation(AllocationElement allocationElement) {
		IPlanResourceAllocation updatedAllocationAttrib = getAllocationAttribute().removeAllocation(allocationElement.fAllocation);
		if (updatedAllocationAttrib == null) return;

		fPlanModel.setAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS,updatedAllocationAttrib);
		removeAllocationFromModel(allocationElement); 
	}


	/**
	 * Removes only the first element with the matching identifier.
	 */
	private void removeAllocationFromModel(AllocationElement allocationElement) {
		for(int i=0; i<fAllocations.length; i++) {
			if (fAllocations.get(i).getIdentifier().equals(allocationElement.getIdentifier())) {
				fAllocations.splice(i, 1);
				break;
			}
		}
	}


	/**
	 * Removes the contributor's allocations from the attribute, writes it back, then drops the
	 * matching allocation elements and the contributor element. fProcessAreas and both work item
	 * maps are left unchanged.
	 */
	public void deleteContributor(ContributorElement contributorElement) {
		IPlanResourceAllocation updatedAllocationAttrib = getAllocationAttribute().removeContributor(contributorElement.fContributor);
		if (updatedAllocationAttrib == null) return;

		fPlanModel.setAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS,updatedAllocationAttrib);
		AllocationElement[] contribAllocations = getAllocationsForContributor(contributorElement);
		for(int i=0; i<contribAllocations.length; i++) {
			removeAllocationFromModel(contribAllocations[i]);
		}
		for(int i=0; i<fContributors.length; i++) {
			if (fContributors.get(i).getIdentifier().equals(contributorElement.getIdentifier())) {
				fContributors.splice(i, 1);
				break;
			}
		}
	}


	/**
	 * Builds the grid path from the contributor down to the allocation, leaving out the process
	 * area when it is the plan owner. For example, an allocation on another team gives
	 * contributor, team, allocation; an allocation on the plan owner gives contributor,
	 * allocation; an ownerless work item gives an empty path.
	 */
	public Object[] getWIPath(WorkItemElement wiElement) {
		Object[] path = new Object[0];
		if (wiElement.getContributorElement() != null) {
			JSArrays.push(path, wiElement.getContributorElement());
		}
		if (wiElement.getAllocation() != null && !isPlanOwner(wiElement.getAllocation().getProcessArea())) {
			JSArrays.push(path, wiElement.getAllocation().getProcessArea());
		}
		if (wiElement.getAllocation() != null) {
			JSArrays.push(path, wiElement.getAllocation());
		}
		return path;
	}


}
