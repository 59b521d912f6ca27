/*
 * Renders a work item row's toolbar cell in the allocation grid with a "selection" display class,
 * plus a "warning" class and a hover of the warning message when the row's work item element has a
 * warning. The constructor resolves that element once through the viewer's input root, and content
 * creation reuses it.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.WorkItemElement;

public class WorkItemActionCell extends ToolbarCell {
	IPlanElement fWorkItem;

	WorkItemElement fWorkItemElement;

	public WorkItemActionCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		// The identifier of this plan element is the key for the lookup below.
		fWorkItem = ((IPlanElement) fRowEntry.getElement());
		fWorkItemElement = getWorkItemElement(viewer);
		String[] displayClasses = { "selection" };
		// The warning class is pushed before addDisplayClasses so both classes go in one call.
		if (fWorkItemElement.hasWarning())
			JSArrays.push(displayClasses, "warning");
		addDisplayClasses(displayClasses);
	}

	protected void doCreateCellContent(HTMLElement cellContainer) {
		super.doCreateCellContent(cellContainer);
		if (fWorkItemElement.hasWarning()) {
			// The hover is attached after the superclass has built the toolbar content.
			AllocationUtils.addHover(cellContainer, fWorkItemElement.getWarningMessage());
		}
	}

	private WorkItemElement getWorkItemElement(GridViewer viewer) {
		AllocationRootElement rootElement = (AllocationRootElement) viewer.getViewModel().getInput();
		// Categorised work items are searched first; the uncategorised map is consulted only on a
		// miss.
		WorkItemElement workItemElement = (WorkItemElement) rootElement.getWorkItems().get(fWorkItem.getIdentifier());
		if (workItemElement == null)
			workItemElement = (WorkItemElement) rootElement.getUnCategorisedWorkItems().get(fWorkItem.getIdentifier());
		return workItemElement;
	}
}
