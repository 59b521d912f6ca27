package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;

/** Abstract parent of a set of allocations grouped together */
public abstract class AbstractGroupingElement extends DojoObject implements IDateRangeElement {
	
	/**
	 * -1 means "not computed". Only getAssignmentRange sets these, so the getters return -1 until
	 * it has run, and also after it runs with no allocations.
	 */
	int fMinAssignment = -1;
	int fMaxAssignment = -1;
	
	/** 
	 * get the available hours for this grouping element based on the allocations assigned to it
	 * @return available hours. if any allocation returns -1 then -1 will be returned
	 */
	public long getAvailableHours(AllocationRootElement rootElement) {
		long allocatedHours =0;
		for (AllocationElement allocation : getChildAllocations(rootElement)) {
			long hours = allocation.getAvailableHours(rootElement);
			// Any child reporting -1 makes the whole total -1 rather than a partial sum. For
			// example, 8, -1, 16 gives -1. No children gives 0.
			if (hours==-1) {
				return -1;
			}
			allocatedHours += hours;
		}
		return allocatedHours;
	}

	/** 
	 * get the allocated hours for this grouping element based on the allocations assigned to it
	 * @return allocated hours. if any allocation returns -1 then -1 will be returned
	 */
	public long getAllocatedHours(AllocationRootElement rootElement) {
		long allocatedHours =0;
		for (AllocationElement allocation : getChildAllocations(rootElement)) {
			long hours = allocation.getAllocatedHours(rootElement);
			if (hours==-1) {
				return -1;
			}
			allocatedHours += hours;
		}
		return allocatedHours;
	}
	
	@Override
	public String getDateRange(AllocationRootElement rootElement) {
		JSDate startDate = null;
		JSDate endDate = null;
		AllocationElement[] allocations = getChildAllocations(rootElement);
		for (int i=0;i<allocations.length;i++) {
			// With no allocations, both dates stay null and are passed on as null.
			if (startDate==null || allocations[i].getStartDate().getTime() < startDate.getTime()) {
				startDate = allocations[i].getStartDate();
			}
			if (endDate==null || allocations[i].getEndDate().getTime() > endDate.getTime()) {
				endDate = allocations[i].getEndDate();
			}
		}
		return AllocationUtils.getDateRange(startDate,endDate);
	}

	abstract protected AllocationElement[] getChildAllocations(AllocationRootElement rootElement);
	
	abstract public WorkItemElement[] getChildWorkItems(AllocationRootElement rootElement);

	public String getAssignmentRange(AllocationRootElement rootElement) {
		// Reset on every call so the fields reflect the current allocations. A child assignment of
		// -1 is indistinguishable from "unset".
		fMinAssignment = -1;
		fMaxAssignment = -1;
		AllocationElement[] allocations = getChildAllocations(rootElement);
		for (int i=0;i<allocations.length;i++) {
			if (fMinAssignment==-1 || fMinAssignment > allocations[i].getAssignment()) {
				fMinAssignment = allocations[i].getAssignment();
			}
			if (fMaxAssignment==-1 || fMaxAssignment < allocations[i].getAssignment()) {
				fMaxAssignment = allocations[i].getAssignment();
			}
		}
		return AllocationUtils.getAssignmentRangeStr(fMinAssignment,fMaxAssignment);
	}

	public int getMinAssignment() {
		return this.fMinAssignment;
	}

	public int getMaxAssignment() {
		return this.fMaxAssignment;
	}
}
