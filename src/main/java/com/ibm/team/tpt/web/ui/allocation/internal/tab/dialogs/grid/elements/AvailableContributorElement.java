/*
 * Wraps one contributor's availability DTO as a parent grid element and summarises its allocation
 * buckets for the contributor's row. The three cell getters call aggregateValues lazily.
 * aggregateValues fetches this contributor's bucket array from the root by identifier and folds
 * each bucket into the earliest start, the latest end, the minimum and maximum percentage and the
 * total hours. It caches these results in fields.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.tpt.web.dtos.ContributorAvailabilityDetails;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;

public class AvailableContributorElement extends DojoObject implements IMappable, IAvailabilityElement {
	ContributorAvailabilityDetails fAvailableContributor;
	/**
	 * Null or -1 marks a value not yet aggregated, and each getter aggregates while its marker
	 * remains; a contributor with no buckets keeps -1 percentages, so every getAllocationPercent
	 * call aggregates again.
	 */
	private JSDate fMinStartDate= null;
	private JSDate fMaxEndDate= null;
	private int fMinAllocationPercent= -1;
	private int fMaxAllocationPercent= -1;
	private double fTotalHours= -1;
	
	public AvailableContributorElement(ContributorAvailabilityDetails users) {
		fAvailableContributor = users;
	}

	@Override
	public String getIdentifier() {
		return fAvailableContributor.contributorItemId;
	}
	public String getName() {
		return fAvailableContributor.contributorName;
	}

	/**
	* TODO : to be implemented
	*/
	public String getAvailableHours(){
		return "0"; //$NON-NLS-1$
	}

	public IUIItemHandle<IContributor> getContributorHandle(){
		return UIItemHandle.<IContributor>fromHandle(fAvailableContributor.contributorHandle);
	}

	public String getPhotoUri() {
		return fAvailableContributor.contributorPhotoURI;
	}
	
	public String getDateRange(AvailabilityRootElement rootElement) {
		if (fMinStartDate==null && fMaxEndDate==null){
			aggregateValues(rootElement);
		}
		return AllocationUtils.getDateRange(fMinStartDate, fMaxEndDate);
	}
	
	public String getAllocationPercent(AvailabilityRootElement rootElement){
		if (fMinAllocationPercent==-1 && fMaxAllocationPercent==-1){
			aggregateValues(rootElement);
		}
		return AllocationUtils.getAssignmentRangeStr(fMinAllocationPercent, fMaxAllocationPercent);
	}

	public String getAllocationHours(AvailabilityRootElement rootElement) {
		if (fTotalHours==-1){
			aggregateValues(rootElement);
		}
		// Formats the summed hours with two decimal places; for example, buckets of "7.5" and
		// "12.25" hours give 19.75.
		number.FormatOptions options= new number.FormatOptions();
		options.places=2;
		return String.valueOf(number.format(Double.valueOf(fTotalHours), options));
	}

	private void aggregateValues(AvailabilityRootElement rootElement) {
		JSArray<AvailableAllocationElement> allocationBuckets=rootElement.getAllocationBuckets(this);
		// Starts from the AllocationUtils default dates and zero hours; updateValues treats a date
		// that still equals the default as unset.
		fMinStartDate= AllocationUtils.fgDefaultStartDate;
		fMaxEndDate= AllocationUtils.fgDefaultEndDate;
		fTotalHours=0;
		for (int i=0; i<allocationBuckets.length; i++){
			AvailableAllocationElement allocationBucket = allocationBuckets.get(i);
			updateValues(allocationBucket);
		}
	}

	private void updateValues(AvailableAllocationElement allocationBucket) {
		// The first non-null start replaces the default outright, and later ones replace it only
		// when earlier; starts of 1 March then 1 February give 1 February.
		if (allocationBucket.getStartDate()!=null){
			if (fMinStartDate.getTime()==AllocationUtils.fgDefaultStartDate.getTime()){
				fMinStartDate= allocationBucket.getStartDate();
			}else{
				if (allocationBucket.getStartDate().getTime() < fMinStartDate.getTime()){
					fMinStartDate=allocationBucket.getStartDate();
				}
			}
		}
		
		// End dates follow the same logic as start dates, keeping the latest one.
		if (allocationBucket.getEndDate()!=null){
			if (fMaxEndDate.getTime()==AllocationUtils.fgDefaultEndDate.getTime()){
				fMaxEndDate=allocationBucket.getEndDate();
			}else{
				if (allocationBucket.getEndDate().getTime()> fMaxEndDate.getTime()){
					fMaxEndDate = allocationBucket.getEndDate();
				}
			}
		}
		int allocationPercent = allocationBucket.fAllocationBucketDTO.percentAllocation;
		// A value of -1 means no bucket has been seen yet; percentages of 50 then 80 give a
		// minimum of 50 and a maximum of 80.
		if (fMinAllocationPercent > allocationPercent || fMinAllocationPercent==-1)
			fMinAllocationPercent= allocationPercent;
		if (fMaxAllocationPercent < allocationPercent || fMaxAllocationPercent==-1)
			fMaxAllocationPercent= allocationPercent;

		fTotalHours += allocationBucket.getNumberOfHours();
	}
}
