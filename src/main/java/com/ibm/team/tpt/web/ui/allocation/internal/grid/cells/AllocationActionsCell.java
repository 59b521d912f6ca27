/*
 * Renders the action toolbar for one allocation row in the grid. The edit action is always added,
 * and the delete action is added only when the row's contributor has more than one allocation in
 * the grid's input.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.actions.DeleteAllocationAction;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.actions.EditAllocationAction;

/**
 * Toolbar cell offering the edit and delete actions for an allocation row.
 */
public class AllocationActionsCell extends ToolbarCell {
	private AllocationElement fAllocationElement;

	public AllocationActionsCell(IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer)
	{
		super(column, rowEntry, viewer);
		// The row must hold an AllocationElement, or this cast throws; the element is kept so that
		// isLastAllocation can look up its contributor.
		fAllocationElement = (AllocationElement)fRowEntry.getElement();
		addDisplayClasses("actions");
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer)
	{
		super.doCreateCellContent(cellContainer);
		addAction(new EditAllocationAction(fRowEntry));
		//Prevent users from deleting the last allocation
		if (!isLastAllocation(fAllocationElement)) {
			addAction(new DeleteAllocationAction(fRowEntry));
		}
	}

	/**
	 * Reads the grid's root element and counts that contributor's allocations. The result is true
	 * only for a count of exactly one: with two allocations it returns false and delete is shown,
	 * and a null array also gives false.
	 */
	private boolean isLastAllocation(AllocationElement allocationElement) {
		boolean lastAllocation = false;
		AllocationRootElement rootElement = (AllocationRootElement)fViewer.getViewModel().getInput();
		AllocationElement[] allocationsForContributor = rootElement.getAllocationsForContributor(allocationElement.getContributor());
		if (allocationsForContributor != null && allocationsForContributor.length== 1) {
			lastAllocation = true;
		}
		return lastAllocation;
	}
}
