/*
 * Selection cell for the checkbox column. Contributor rows get a "selection" class and a checkbox
 * div, while allocation and other rows render an empty cell. It also registers as a mouse click
 * handler, and any click behavior comes from the base class.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableContributorElement;

public class AvailableResourceCheckboxCell extends SelectionCell implements IMouseClickHandler {

	/**
	 * The row element is read once at construction, and doCreateCellContent tests this cached
	 * reference instead of asking the row entry again.
	 */
	private IMappable fRowELement = null;
	
	public AvailableResourceCheckboxCell(IPropertyColumn colEntry, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer){
		super(colEntry, rowEntry, viewer, null);
		fRowELement = (IMappable) rowEntry.getElement();
	}
	
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		
		// Only contributor rows are selectable. An allocation bucket nested under a contributor
		// shows no checkbox.
		if (fRowELement instanceof AvailableContributorElement) {

			// add selection
			dojo.addClass(cellContainer, "selection") ;
			dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("checkbox"), cellContainer);
			
		}
	}
}
