/*
 * A cell with no row entry (null is passed for it) that carries the "empty" display class so
 * styling can tell it apart.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;

public class EmptyCell extends CellGadget {

	public EmptyCell(IPropertyColumn column, GridViewer viewer) {
		super(column, null, viewer);
		addDisplayClasses(new String[] { "empty" });
	}
}
