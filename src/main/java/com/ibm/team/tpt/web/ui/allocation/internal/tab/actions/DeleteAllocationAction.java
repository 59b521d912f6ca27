package com.ibm.team.tpt.web.ui.allocation.internal.tab.actions;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.WorkItemElement;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

import java.util.List;

/**
 * Deletes one allocation row. The work items it held are re-added under the contributor, or under
 * the process area when that is not the plan owner.
 */
public class DeleteAllocationAction extends Action{

	private final String fID;

	private final IViewEntry<? extends IMappable> fAllocationViewEntry;

	private AllocationElement fAllocationElement;

	private AllocationRootElement fRootElement;

	public DeleteAllocationAction(IViewEntry<? extends IMappable> allocationViewEntry) {
		fAllocationViewEntry = allocationViewEntry;
		// The assert runs after the assignment. With assertions off, a null entry fails at
		// getElement instead.
		assert fAllocationViewEntry != null;
		// The entry must hold an AllocationElement, and its model input must be the
		// AllocationRootElement, or these casts fail.
		this.fAllocationElement = (AllocationElement) fAllocationViewEntry.getElement();
		this.fRootElement = (AllocationRootElement) fAllocationViewEntry.getModel().getInput();

		this.fID = new StringBuilder("delete.allocation.").append(fAllocationElement.getIdentifier()).toString();

	}	
	
	public String getId() {
		return fID;
	}

	public String getIconUrl() {
		return TPTImagePool.DELETE.toUri();
	}

	public String getName() {
		return "Delete Date Range";
	}

	public boolean canHandle() {
		return true;
	}

	/**
	 * Confirmation is asked only when work items would be moved. Cancelling leaves the model
	 * untouched.
	 */
	public void handle() {
		WorkItemElement[] allocationWIs = getWorkItemsForAllocation();
		if(allocationWIs.length > 0){
			if(BrowserEnvironment.window.confirm("Allocation date range has work items. Do you want to delete date range")){
				removeAllocation(allocationWIs);
			}
		} else {
			removeAllocation(allocationWIs);
		}
	}

	private WorkItemElement[] getWorkItemsForAllocation() {
		WorkItemElement[] allocationWIs = (WorkItemElement[]) JSArrays.create();
		JSMap<WorkItemElement> allWIs = fRootElement.getWorkItems();
		// Every work item in the root is scanned, not just this allocation's.
		for (int i = 0; i < allWIs.keys().length; i++) {
			WorkItemElement wi = allWIs.get(allWIs.keys()[i]);
			if(wi.getAllocation().getIdentifier().equals(fAllocationElement.getIdentifier())){
				JSArrays.push(allocationWIs, wi );
			}
		}
		return allocationWIs;
	}

	private void removeAllocation(WorkItemElement[] allocationWIs) {
		fAllocationViewEntry.getModel().updateModel(new IViewModelUpdateFunction<AllocationElement, RuntimeException>() {

			@Override
			public AllocationElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
				// The root data is removed first, then the child rows, then the row itself.
				// Siblings are refreshed and the work items re-added only after the allocation is
				// gone.
				fRootElement.deleteAllocation(fAllocationElement);
				AllocationUtils.removeAllocationChildren(updateAccessor, fAllocationViewEntry);
				updateAccessor.removeEntry(fAllocationViewEntry);
				updateSiblingAllocations(updateAccessor);
				addAllocationWorkItems(allocationWIs, updateAccessor);
				return fAllocationElement;
			}
		});

	}

	/**
	 * This runs after deleteAllocation, so the list is read from the root after removal.
	 */
	private void updateSiblingAllocations(IViewModelUpdater updateAccessor) {
		AllocationElement[] otherAllocations = getOtherAllocationForSameContributor(fRootElement);
		for (int i = 0; i < otherAllocations.length; i++) {
			List<IViewEntry<AllocationElement>> allocationEntries = updateAccessor.getElementEntries(otherAllocations[i]);
			if (allocationEntries != null && allocationEntries.size() > 0) {
				IViewEntry<AllocationElement> allocationEntry = allocationEntries.get(0);
				updateAccessor.update(allocationEntry, null);
				// Only the first allocation in the list gets its roll-ups recomputed. If that one
				// has no view entry, none are recomputed.
				if (i == 0) {
					otherAllocations[i].updateRollUps(allocationEntry);
				}			
			}
		}

	}

	private AllocationElement[] getOtherAllocationForSameContributor(AllocationRootElement rootElement) {
		AllocationElement[] allAllocations = rootElement.getAllocationsForContributor(fAllocationElement.getContributor());
		return allAllocations;
	}

	private void addAllocationWorkItems(WorkItemElement[] allocationWIs, IViewModelUpdater updateAccessor) {
		// This is the same path shape used when adding: the contributor alone for the plan owner,
		// with the process area appended otherwise.
		Object[] allocationParentPath = new Object[] {fAllocationElement.getContributor()};
		if(!fRootElement.isPlanOwner(fAllocationElement.getProcessArea())){
			JSArrays.push(allocationParentPath, fAllocationElement.getProcessArea());
		}
		for (int i = 0; i < allocationWIs.length; i++) {
			// The element from getWorkItemElement is added, not the WorkItemElement wrapper
			// itself.
			updateAccessor.addEntry(IViewModel.Domain.Content, allocationParentPath, allocationWIs[i].getWorkItemElement());
		}
	}

}
