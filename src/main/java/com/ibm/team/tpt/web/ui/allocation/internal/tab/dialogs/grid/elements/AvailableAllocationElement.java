/*
 * Wraps one allocation bucket DTO as a grid element under its contributor and supplies its dates,
 * percentage and hours as cell text. The ISO date strings are parsed on first request and cached.
 * The contributor element reads those dates and hours when it aggregates its buckets.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.tpt.web.dtos.AllocationBucket;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;

public class AvailableAllocationElement extends DojoObject  implements IMappable, IAvailabilityElement {
	
	AllocationBucket fAllocationBucketDTO;
	AvailableContributorElement fContributorElement;
	private static int id =0;
	private JSDate fStartDate=null;
	private JSDate fEndDate=null;
	
	AvailableAllocationElement(AllocationBucket allocationBucketDTO, AvailableContributorElement contributorElement) {
		fAllocationBucketDTO= allocationBucketDTO;
		fContributorElement = contributorElement;
	}
	
	@Override
	public String getIdentifier() {
		return String.valueOf(++id);
	}
	
	public String getDateRange(AvailabilityRootElement rootElement) {
		return AllocationUtils.getDateRange(getStartDate(), getEndDate());
	}
	
	/**
	 * Parsed from the DTO's ISO string and cached; a null result is skipped when the contributor
	 * computes its earliest start.
	 */
	public JSDate getStartDate(){
		if (fStartDate==null)
			fStartDate= Stamp.fromISOString(fAllocationBucketDTO.startDate);
		return fStartDate;
	}
	
	public JSDate getEndDate(){
		if (fEndDate==null)
			fEndDate= Stamp.fromISOString(fAllocationBucketDTO.endDate);
		return fEndDate;
	}
	
	public int getAllocation(){
		return fAllocationBucketDTO.percentAllocation;
	}
	
	/**
	 * Converts the DTO's hours string to a number so the contributor element can sum it across
	 * buckets.
	 */
	public double getNumberOfHours() {
		return BrowserEnvironment.parseFloat(fAllocationBucketDTO.hoursAvailable);
	}
	
	/**
	 * For a percentAllocation of 50 this yields "50 %"; the root argument is not used here.
	 */
	@Override
	public String getAllocationPercent(AvailabilityRootElement rootElement) {
		return fAllocationBucketDTO.percentAllocation+" "+"%";
	}

	@Override
	public String getAllocationHours(AvailabilityRootElement rootElement) {
		return fAllocationBucketDTO.hoursAvailable;
	}
}
