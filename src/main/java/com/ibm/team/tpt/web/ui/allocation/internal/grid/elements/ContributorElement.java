/*
 * Wraps one contributor as a grouping row in the allocation grid, taking its identifier, label and
 * photo from that contributor. Its children are not stored here but resolved on each call from the
 * root element: allocations by asking the root directly, work items by scanning every work item
 * the root holds.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.repository.IContributor;

public class ContributorElement extends AbstractGroupingElement implements IMappable {

	IContributor fContributor = null;

	@Override
	public String getIdentifier() {
		return fContributor.getItemId();
	}

	ContributorElement(IContributor contributor) {
		fContributor = contributor;
	}

	public String getLabel() {
		return fContributor.getLabel();
	}

	public String getPhotoUri() {
		return fContributor.getPhotoUri();
	}

	@Override
	protected AllocationElement[] getChildAllocations(AllocationRootElement rootElement) {
		return rootElement.getAllocationsForContributor(this);
	}

	public boolean isPartOfPlanOwner(AllocationRootElement rootElement) {
		return rootElement.isPartOfPlanOwner(this);
	}

	public static boolean isUnassignedContributor(IMappable rowEntryElement) {
		// Any row that is not a ContributorElement, including null, yields false.
		if (rowEntryElement instanceof ContributorElement && ((ContributorElement) rowEntryElement).fContributor.isUnassignedContributor()) {
			return true;
		}
		return false;
	}

	@Override
	public WorkItemElement[] getChildWorkItems(AllocationRootElement rootElement) {
		// A new array is built on every call, so an empty one comes back when nothing matches.
		WorkItemElement[] childWorkItems = (WorkItemElement[]) JSArrays.create();
		JSArray<WorkItemElement> allWorkItems = rootElement.getAllWorkItems();

		for (WorkItemElement workItem : allWorkItems.toArray()) {
			// Work items are matched by contributor identifier, not by element reference, and
			// those without a contributor are skipped.
			if (workItem.fContributor != null && workItem.fContributor.getIdentifier().equals(getIdentifier())) {
				JSArrays.push(childWorkItems, workItem, new WorkItemElement[0]);
			}
		}
		return childWorkItems;
	}

}
