/*
 * Renders the grid's selection cell for a categories row and adds an action toolbar to it. For
 * category rows the toolbar holds a popup CategoriesActionMenu built for that row; keyboard and
 * focus handling are forwarded to the toolbar so it can be navigated inside the grid.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;

/**
 * Defines the action cell implementation for the Categories page
 *
 */
public class CategoriesActionCell extends SelectionCell implements IFocusElementProvider, IKeyboardHandler{

	/**
	 * Registered as a child in the constructor, which lets the cell's lifecycle cover the toolbar
	 * gadget.
	 */
	private ToolbarGadget fToolBar;
	private CategoriesActionMenu fPopUpMenu;
	/**
	 * @param column
	 * @param rowEntry
	 * @param viewer
	 */
	public CategoriesActionCell(IPropertyColumn column,
			IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		// Passes null as the last argument of the superclass constructor.
		super(column, (IViewEntry) rowEntry, viewer, null);
		fToolBar = (ToolbarGadget) registerChild(new ToolbarGadget(viewer));
		// Only rows holding a CategoryEntry receive a menu; other rows get an empty toolbar.
		if (rowEntry.getElement() instanceof CategoriesModel.CategoryEntry){
			fPopUpMenu = new CategoriesActionMenu();
			// Passing false builds the full menu, including the per-row visibility, archive and
			// association items.
			fPopUpMenu.setInput((IViewEntry<CategoriesModel.CategoryEntry>) rowEntry, false);
			fToolBar.addAction(fPopUpMenu);	
		}
	}
		
	
	/**
	 * Manages the selected state of the checkbox
	 */
	public boolean onMouseClick(MouseEvent event) {
		// Only clicks whose target carries the "checkbox" class toggle selection; returning true
		// marks the click handled, false leaves it to other handlers.
		if (dojo.hasClass((Element) event.target, "checkbox")){
			boolean wasSelected = getViewModel().isSelected(fRowEntry);
			getViewModel().setSelected(fRowEntry, !wasSelected);
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the content of the cell 
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell#doCreateCellContent(com.ibm.jdojo.dom.HTMLElement)
	 */
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// The superclass content is created first, so the toolbar is appended after it by
		// dojo.place.
		super.doCreateCellContent(cellContainer);
		
		dojo.addClass(cellContainer, "actions");
		dojo.addClass(cellContainer, "toolbar");
		HTMLElement toolbar = fToolBar.createGadget(); 
		dojo.place(toolbar, cellContainer);
	}
	
	/* (non-Java-doc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler#onKeyDown(com.ibm.jdojo.dom.events.KeyboardEvent)
	 */
	public boolean onKeyDown(KeyboardEvent event) {
		return fToolBar.onKeyDown(event);
	}

	/* (non-Java-doc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider#nextFocusElement(boolean, boolean)
	 */
	public boolean nextFocusElement(boolean isDirectionForward,
			boolean shouldStayWithinGroup) {
		return fToolBar.nextFocusElement(isDirectionForward, shouldStayWithinGroup);
	}
	
	/* (non-Java-doc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider#getFocusElement()
	 */
	public HTMLElement getFocusElement() {
		return fToolBar.getFocusElement();
	}
}
