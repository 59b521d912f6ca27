/*
 * Shows a load bar for a grouping row's utilization. The bar is built from the row element, the
 * allocation root taken from the viewer input, and the cell container. Rows that are not grouping
 * elements, and the unassigned contributor row, stay empty. Any runtime error while building the
 * bar is written to the console and then rethrown, so the grid still sees the failure.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AbstractGroupingElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;

public class AllocationUtilizationCell extends CellGadget {

	private HTMLElement fCellContainer;
	private AllocationRootElement fAllocationRootElement;
	private AbstractGroupingElement fGroupingElement;

	public AllocationUtilizationCell(IPropertyColumn column,
			IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		fAllocationRootElement = (AllocationRootElement) ((AllocationRootElement) fViewer
				.getViewModel().getInput());
		fGroupingElement = (AbstractGroupingElement) fRowEntry.getElement();
	}

	protected void doCreateCellContent(HTMLElement cellContainer) {

		// Same row filter as the percent cell: only grouping rows other than the unassigned
		// contributor get a bar.
		if ((fRowEntry.getElement() instanceof AbstractGroupingElement)
				&& !ContributorElement
						.isUnassignedContributor((IMappable) fRowEntry
								.getElement())) {
			// Assigned before createProgressBar runs, because that method uses it as the parent
			// div and passes it into the bar parameters.
			fCellContainer = cellContainer;
			try {
				HTMLElement progressBar = createProgressBar();
				dojo.place(progressBar, fCellContainer);
			} catch (RuntimeException e) {
				Console.error("error calculating the utilization");
				Console.error(e);
				// Rethrown after logging, so callers are not left with a silent empty cell.
				throw e;
			}
		}
	}

	private HTMLElement createProgressBar() {
		HTMLElement progressSpan;

		// dojo.create already appends this div to the cell container. The later dojo.place in
		// doCreateCellContent moves it rather than copying it, so it appears once.
		progressSpan = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("labelContainer"),
				fCellContainer);

		// Indents the bar 20px from the cell's left edge.
		dojo.style(progressSpan, "padding-left", "20px");
		AllocationLoadBar.AllocationLoadBarParams barParams = new AllocationLoadBar.AllocationLoadBarParams(
				fGroupingElement, fAllocationRootElement, fCellContainer);
		AllocationLoadBar loadBar = new AllocationLoadBar(barParams);
		progressSpan.appendChild(loadBar.domNode);
		return progressSpan;

	}

}
