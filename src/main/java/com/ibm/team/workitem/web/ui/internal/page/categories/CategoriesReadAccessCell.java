/*
 * Grid cell that shows a one-action toolbar for changing a category row's read access and lets the
 * Enter key trigger it. Only rows whose element is a CategoryEntry get a CategoryReadAccessAction;
 * other rows get an empty toolbar. The toolbar is registered as a child gadget in the constructor,
 * and its DOM is placed into the cell when the content is created.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

public class CategoriesReadAccessCell extends CellGadget implements IKeyboardHandler {
	private ToolbarGadget fToolBar;

	public CategoriesReadAccessCell(final IPropertyColumn column, final IViewEntry<? extends IMappable> rowEntry, final GridViewer viewer) {
		super(column, rowEntry, viewer);
		fToolBar = (ToolbarGadget) registerChild(new ToolbarGadget(viewer));
		if (rowEntry.getElement() instanceof CategoryEntry)
		{
			CategoryReadAccessAction action = new CategoryReadAccessAction((IViewEntry<CategoryEntry>)rowEntry);
			action.setToggleReadAccessAction(false);
			fToolBar.addAction(action);
		}
	}

	protected void doCreateCellContent(final HTMLElement cellContainer) {
		final HTMLElement toolbar = fToolBar.createGadget();
		dojo.place(toolbar, cellContainer);

		dojo.addClass(cellContainer, "readaccess");
	}

	public boolean onKeyDown(final KeyboardEvent event) {

		switch (event.keyCode) {
			// Enter is forwarded to the toolbar and its default browser action is suppressed;
			// returning true marks the key as handled, and every other key returns false.
			case 13: { // Enter
				fToolBar.onKeyDown(event);
				event.preventDefault();
				return true;
			}
		}
		return false;

	}
}
