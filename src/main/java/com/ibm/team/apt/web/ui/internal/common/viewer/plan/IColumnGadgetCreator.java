/*
 * Factory contract for the gadgets of one grid column: a header gadget wired to a column move
 * controller, and a cell gadget per row entry.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;

public interface IColumnGadgetCreator {

	ColumnHeaderGadget newHeaderGadget(IPropertyColumn column, GridViewer viewer, IColumnMoveController moveController);

	/**
	 * Called once for each row entry whose cell in this column needs a gadget.
	 */
	CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer fGridViewer);

}
