/*
 * Renders a grid cell that holds a toolbar, which carries a visibility action only on category
 * rows. The toolbar is created and registered in the constructor, turned into DOM when the cell
 * content is built, and receives Enter key presses routed to the cell. On non-category rows the
 * toolbar is empty.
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

/**
 * The cell showing the visibility action of a category row.
 */
public class CategoriesVisibilityCell extends CellGadget implements IKeyboardHandler {
	
	/**
	 * The toolbar for this row
	 */
	private ToolbarGadget fToolBar;
	
	public CategoriesVisibilityCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		
		// Registering the toolbar as a child ties it to this cell gadget, and the same instance is
		// later rendered and given key events.
		fToolBar = (ToolbarGadget) registerChild(new ToolbarGadget(viewer));
		
		Object rowEntryElement = rowEntry.getElement();
		// Rows whose element is not a CategoryEntry get no action, so their toolbar stays empty.
		if (rowEntryElement instanceof CategoryEntry) {
			CategoryVisibilityAction action = new CategoryVisibilityAction(
					(IViewEntry<CategoryEntry>) rowEntry);
			action.setToggleVisiblityAction(false);
			fToolBar.addAction(action);		
		}
	}
	
	/**
	 * @see CellGadget#doCreateCellContent(HTMLElement)
	 */
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// The toolbar's DOM is built only here, when the grid asks for the cell content, and then
		// placed inside the cell container, which gets the "visibility" CSS class.
		HTMLElement toolbar = fToolBar.createGadget();
		dojo.place(toolbar, cellContainer);
		dojo.addClass(cellContainer, "visibility");
	}

	/**
	 * @see IKeyboardHandler#onKeyDown(KeyboardEvent)
	 */
	public boolean onKeyDown(KeyboardEvent event) {
		// the enter key is passed on to the toolbar
		switch (event.keyCode) {
			// Enter is forwarded to the toolbar and its default browser behaviour suppressed.
			// Returning true reports the key as handled, while every other key returns false and
			// is left to the grid.
			case    KeyboardEvent._.DOM_VK_ENTER:
				fToolBar.onKeyDown(event);
				event.preventDefault();
				return true;
		}
		
		return false;
	}
}
