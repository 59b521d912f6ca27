/*
 * Fills a grid cell whose column cannot be displayed with the text "n/a" and tags the cell
 * container with the "unsupported" CSS class so styling can set it apart.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public class UnsupportedCell extends CellGadget {

	public UnsupportedCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "unsupported");
		cellContainer.appendChild(dojo.doc.createTextNode("n/a"));
	}
}
