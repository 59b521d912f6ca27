/*
 * Collects the contributors shown in the availability grid and, for each contributor, the
 * allocation bucket elements built from its DTO. addAvailableUserElement fills both structures in
 * one step. Contributor elements later call getAllocationBuckets with themselves to aggregate
 * their buckets' dates, percentages and hours.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.tpt.web.dtos.AllocationBucket;
import com.ibm.team.tpt.web.dtos.ContributorAvailabilityDetails;

public class AvailabilityRootElement extends DojoObject implements IMappable {
	
	private final String ID = "availableUserElementsList"; //$NON-NLS-1$
	JSArray<AvailableContributorElement> fAvailableUserElementsList = JSArray.<AvailableContributorElement>create();
	JSMap<JSArray<AvailableAllocationElement>> fAllocationBucketsMap= new JSMap<JSArray<AvailableAllocationElement>>();
	
	
	/**
	 * Appends the wrapped contributor before building its buckets, so each bucket element refers
	 * back to the same contributor element that sits in the list.
	 */
	public void addAvailableUserElement(ContributorAvailabilityDetails availableUserDTO) {
		AvailableContributorElement availableUser= new AvailableContributorElement(availableUserDTO);
		fAvailableUserElementsList.push(availableUser);
		addAllocationBuckets(availableUserDTO, availableUser);
	}

	private void addAllocationBuckets(ContributorAvailabilityDetails availableUserDTO,
			AvailableContributorElement availableUser) {
		JSArray<AvailableAllocationElement> allocationBuckets=JSArray.create();
		for(AllocationBucket allocationBucket: availableUserDTO.AllocationDetails){
			AvailableAllocationElement availableAllocationElement= new AvailableAllocationElement(allocationBucket, availableUser);
			allocationBuckets.push(availableAllocationElement);
		}
		// Keyed by the contributor item id; adding the same id twice appends a second list entry
		// and puts a new array under that key.
		fAllocationBucketsMap.put(availableUser.getIdentifier(), allocationBuckets);
	}

	public JSArray<AvailableContributorElement> getAvailableUsers() {
		return fAvailableUserElementsList;
	}
	public JSArray<AvailableAllocationElement> getAllocationBuckets(IMappable contributor) {
		return fAllocationBucketsMap.get(contributor.getIdentifier());
	}

	@Override
	public String getIdentifier() {
		return ID;
	}
}
