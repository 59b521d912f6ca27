/*
 * Shows a toolbar with a single default-category action in each category row, and routes the Enter
 * key to that toolbar. The constructor creates the toolbar, registers it as a child and adds the
 * action, so the action is ready before doCreateCellContent builds the DOM. Rows whose element is
 * not a CategoryEntry get an empty toolbar.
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
 * Cell for the Default column
 */
public class CategoriesDefaultCell extends CellGadget implements IKeyboardHandler {

	/**
	 * Child gadget registered with this cell. It holds at most one CategoryDefaultAction.
	 */
	private ToolbarGadget fToolBar;

	/**
	 * Constructor
	 * 
	 * @param column
	 * @param rowEntry
	 * @param viewer
	 */
	public CategoriesDefaultCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, (IViewEntry) rowEntry, viewer);
		this.fToolBar = (ToolbarGadget) registerChild(new ToolbarGadget(viewer));

		if (rowEntry.getElement() instanceof CategoryEntry) {
			CategoryDefaultAction action = new CategoryDefaultAction((IViewEntry<CategoryEntry>) rowEntry);
			action.setToggleDefaultAction(false);
			this.fToolBar.addAction(action);
		}		
	}

	protected void doCreateCellContent(HTMLElement cellContainer) {
		// The toolbar's DOM is built when the cell content is created and is placed inside the
		// cell container. The container is then tagged "defaultCategory" for styling.
		HTMLElement toolbar = this.fToolBar.createGadget();
		dojo.place(toolbar, cellContainer);
		dojo.addClass(cellContainer, "defaultCategory");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler#onKeyDown(com.ibm.jdojo.dom.events.KeyboardEvent)
	 */
	public boolean onKeyDown(KeyboardEvent evt) {
		switch (evt.keyCode) {
			case 13: { // Enter
				// Enter is passed on to the toolbar, the browser's default handling is blocked,
				// and true reports the key as consumed. Any other key returns false, so the viewer
				// can still handle it.
				this.fToolBar.onKeyDown(evt);
				evt.preventDefault();
				return true;
			}
		}
		return false;
	}

}
