/*
 * Creates the cell gadget showing one property column of a view entry; IGridGadgetFactory extends
 * it.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public interface IGridCellFactory {
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> viewEntry);
}
