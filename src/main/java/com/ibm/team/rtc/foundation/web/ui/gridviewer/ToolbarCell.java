/*
 * Grid cell that hosts a ToolbarGadget and forwards actions, focus navigation and key-down
 * handling to it. The toolbar is created and registered as a child in the constructor, and
 * doCreateCellContent places its element into the cell container.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public class ToolbarCell extends CellGadget implements IFocusElementProvider, IKeyboardHandler {

	private ToolbarGadget fToolbarGadget;
 
	public ToolbarCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		// Built in the constructor rather than in doCreateCellContent, so addAction can be called
		// before the cell is rendered.
		fToolbarGadget = registerChild(new ToolbarGadget(viewer));
		addDisplayClasses("toolbar"); //$NON-NLS-1$
	}
	
	public void addAction(IAction action) {
		fToolbarGadget.addAction(action);
	}
	
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.place(fToolbarGadget.createGadget(), cellContainer);
	}
	
	@Override
	protected void doDestroy() {
		// The toolbar is torn down explicitly before the cell's own teardown runs.
		fToolbarGadget.doDestroy();
		
		super.doDestroy();
	}

	public boolean nextFocusElement(boolean reset, boolean leftToRight) {
		return fToolbarGadget.nextFocusElement(reset, leftToRight);
	}

	public HTMLElement getFocusElement() {
		return fToolbarGadget.getFocusElement();
	}

	/**
	 * Returns whatever the toolbar returns for the event.
	 */
	public boolean onKeyDown(KeyboardEvent keyboardEvent) {
		return fToolbarGadget.onKeyDown(keyboardEvent);
	}

}
