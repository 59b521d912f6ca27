package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * Process Area name cell.
 */
public class ProcessAreaNameGadget extends CellGadget {

	/**
	 * Creates a new cell.
	 * 
	 * @param column the column this cell is presented in.
	 * @param rowEntry the row entry this cell is in.
	 * @param viewer the grid viewer this cell is in.
	 */
	public ProcessAreaNameGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		// Only passes the column, row entry and viewer up. This cell keeps no state of its own,
		// and its content method adds nothing to the container.
		super(column, rowEntry, viewer);
	}

	/**
	 * Leaves the cell empty.
	 */
	protected void doCreateCellContent(HTMLElement cellContainer) {
	}

}
