/*
 * Represents one process area nested under one contributor in the grid, taking identity, label and
 * icon from the process area. The contributor it holds narrows its child work items to that
 * contributor, while child allocations are looked up from the root element.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.process.IProcessArea;

public class ProcessAreaElement extends AbstractGroupingElement implements IMappable {
	/**
	 * The owning contributor row, used to scope child work items.
	 */
	ContributorElement fContributor;

	IProcessArea fProcessArea;
	
	public ProcessAreaElement(ContributorElement contributor, IProcessArea processArea) {
		fContributor = contributor;
		fProcessArea = processArea;
	}

	@Override
	public String getIdentifier() {
		return fProcessArea.getItemId();
	}

	public String getLabel() {
		return fProcessArea.getLabel();
	}

	public String getIconUri() {
		return fProcessArea.getIconUri();
	}

	public ContributorElement getContributor() {
		return fContributor;
	}

	@Override
	protected AllocationElement[] getChildAllocations(AllocationRootElement rootElement) {
		return rootElement.getAllocationsForProcessArea(this);
	}

	@Override
	public WorkItemElement[] getChildWorkItems(AllocationRootElement rootElement) {
		WorkItemElement[] childWorkItems = (WorkItemElement[]) JSArrays.create();
		JSArray<WorkItemElement> allWorkItems = rootElement.getAllWorkItems();

		for (WorkItemElement workItem : allWorkItems.toArray()) {
			// Both identifiers must match, so the same process area under two contributors yields
			// disjoint work item sets.
			if (workItem.fContributor != null && workItem.fContributor.getIdentifier().equals(fContributor.getIdentifier())
					&& workItem.fAllocation.fProcessArea.getIdentifier().equals(getIdentifier())) {
				JSArrays.push(childWorkItems, workItem, new WorkItemElement[0]);
			}
		}
		return childWorkItems;
	}
}
