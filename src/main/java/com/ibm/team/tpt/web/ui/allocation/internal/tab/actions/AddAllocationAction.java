package com.ibm.team.tpt.web.ui.allocation.internal.tab.actions;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AbstractGroupingElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ProcessAreaElement;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

import java.util.List;

public class AddAllocationAction extends Action {

	private final String fID;

	private final AbstractGroupingElement fGroupingElement;

	private final AllocationRootElement fAllocationRootElement;

	private final GridViewer fViewer;

	/**
	 * This counter is shared by every instance and is never reset. Each constructed action takes
	 * the next value.
	 */
	private static int count = 0;

	public AddAllocationAction(final AbstractGroupingElement groupingElement, final GridViewer viewer,
			final AllocationRootElement allocationRootElement) {
		this.fGroupingElement = groupingElement;
		this.fViewer = viewer;
		this.fAllocationRootElement = allocationRootElement;
		// getIdentifier increments the shared counter, so two actions on the same row still get
		// distinct ids, e.g. "add.allocation.1" and "add.allocation.2".
		this.fID = new StringBuilder("add.allocation").append(getIdentifier()).toString();
	}

	public String getId() {
		return fID;
	}

	public String getName() {
		return "Create Date Range"; //$NON-NLS-1$
	}

	public boolean canHandle() {
		return true;
	}

	public String getIconUrl() {
		return TPTImagePool.ADD_ALLOCATION.toUri();
	}

	/**
	 * The allocation is already in the view model when edit mode starts, so its row exists.
	 */
	public void handle() {
		AllocationElement allocationElement = addNewAllocation();
		allocationElement.enterEditMode();
	}

	private AllocationElement addNewAllocation() {
		// For a contributor row this is the plan owner process area. For any other grouping type
		// it is null.
		final ProcessAreaElement processArea = getRowProcessArea();

		// The new range starts and ends at the current time and holds a value of 0.
		final AllocationElement allocationElement = fAllocationRootElement.createNewAllocation(processArea, new JSDate(), new JSDate(), 0);

		return fViewer.getViewModel().updateModel(new IViewModelUpdateFunction<AllocationElement, RuntimeException>() {
			@Override
			public AllocationElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
				// On a contributor row the path is the contributor alone. On a process area row
				// the process area is appended, so the new row lands under it.
				Object[] path = new Object[] { processArea.getContributor() };

				if (fGroupingElement instanceof ProcessAreaElement) {
					JSArrays.push(path, processArea, new Object[0]);
				}
				updateAccessor.addEntry(IViewModel.Domain.Content, path, allocationElement);

				// Only the first view entry of the grouping element is expanded, which is enough
				// to show the new row.
				List<IViewEntry<IMappable>> parentEntries = updateAccessor.getElementEntries((IMappable) fGroupingElement);
				if (parentEntries != null && parentEntries.size() > 0) {
					IViewEntry<? extends IMappable> contributorEntry = parentEntries.get(0);
					if (!fViewer.getExpansionState(contributorEntry)) {
						fViewer.setExpandedState(contributorEntry, true);
					}
				}

				// Rows of the same contributor are refreshed because they are redrawn after the
				// new range is added.
				AllocationElement[] otherAllocations = getOtherAllocationForSameContributor(processArea.getContributor(), allocationElement);
				for (int i = 0; i < otherAllocations.length; i++) {
					List<IViewEntry<AllocationElement>> allocationEntries = updateAccessor.getElementEntries(otherAllocations[i]);
					if (allocationEntries != null && allocationEntries.size() > 0) {
						IViewEntry<AllocationElement> allocationEntry = allocationEntries.get(0);
						updateAccessor.update(allocationEntry, null);
					}
				}
				return allocationElement;
			}
		});
	}

	private ProcessAreaElement getRowProcessArea() {
		ProcessAreaElement processArea = null;
		if (fGroupingElement instanceof ContributorElement) {
			processArea = fAllocationRootElement.getPlanOwnerElement((ContributorElement) fGroupingElement);
		}
		else if (fGroupingElement instanceof ProcessAreaElement) {
			processArea = (ProcessAreaElement) fGroupingElement;
		}
		return processArea;
	}

	/**
	 * Returns the allocations of the given contributor, whose rows are refreshed after adding one.
	 */
	private AllocationElement[] getOtherAllocationForSameContributor(ContributorElement contributor, AllocationElement allocationElement) {
		AllocationElement[] allAllocations = fAllocationRootElement.getAllocationsForContributor(contributor);
		for (int i = 0; i < allAllocations.length; i++) {
			if (allAllocations[i].getIdentifier().equals(allocationElement.getIdentifier())) {
				JSArrays.splice(allAllocations, i, 0);
			}
		}
		return allAllocations;
	}

	/**
	 * This yields ".1", ".2", and so on, in construction order.
	 */
	private String getIdentifier() {
		count++;
		return new StringBuilder(".").append(count).toString(); //$NON-NLS-1$
	}

}
