/*
 * Header gadget for the checkbox column: it draws an empty checkbox div inside a fill div and
 * shows no label text.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class AvailableResourceCheckBoxColumnHeader extends ColumnHeaderGadget {

	public AvailableResourceCheckBoxColumnHeader(IColumn column,
			GridViewer viewer) {
		super(column, viewer);
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Unlike the row cell, the header's checkbox div is nested inside a fill div rather than
		// placed on the container directly.
		HTMLElement fillContainer= (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer);
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("checkbox"), fillContainer);
	}

}
