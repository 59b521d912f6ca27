/*
 * Cell that shows one action row: a toolbar holding the action, next to a text label with the
 * action's name. Focus queries and key presses are passed on to that toolbar, so keyboard
 * navigation in the grid reaches the action button. The toolbar is destroyed together with the
 * cell.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;

class ActionGadget extends AbstractGadget implements IFocusElementProvider, IKeyboardHandler {

	private ToolbarGadget fToolbarGadget;

	public ActionGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "addConfigurationElement");
		// The row element must be an IAction. The gadget factory creates this cell only for such
		// rows, in the action column.
		final IAction action= (IAction) fItem;
		fToolbarGadget= new ToolbarGadget(fViewer);
		fToolbarGadget.addAction(action);
		container.appendChild(fToolbarGadget.createGadget());
		HTMLElement element= dojo.create(HTMLTags.DIV, null);
		dojo.addClass(element, "label");
		element.appendChild(dojo.doc.createTextNode(action.getName()));
		container.appendChild(element);
	}

	/**
	 * fToolbarGadget is set only in doFillCellContent, so the cell content must have been created
	 * before the cell is destroyed.
	 */
	protected void doDestroy() {
		fToolbarGadget.destroy();
		super.doDestroy();
	}

	public HTMLElement getFocusElement() {
		return fToolbarGadget.getFocusElement();
	}

	public boolean nextFocusElement(boolean reset, boolean leftToRight) {
		return fToolbarGadget.nextFocusElement(reset, leftToRight);
	}

	public boolean onKeyDown(KeyboardEvent evt) {
		return fToolbarGadget.onKeyDown(evt);
	}
}
