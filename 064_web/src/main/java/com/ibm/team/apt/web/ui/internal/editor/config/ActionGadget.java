/*
 * Configuration-editor cell that shows its row's action as a single toolbar button; the row value
 * must be an IAction.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;

class ActionGadget extends AbstractGadget {

	private ToolbarGadget fToolbarGadget;

	public ActionGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "addConfigurationElement");
		IAction action = (IAction)fItem;
		fToolbarGadget = new ToolbarGadget(fViewer);
		fToolbarGadget.addAction(action);
		container.appendChild(fToolbarGadget.createGadget());
	}
	
	@Override
	protected void doDestroy() {
		// This relies on doFillCellContent having created the toolbar gadget; it is released
		// before the base class cleans up the cell.
		fToolbarGadget.destroy();
		super.doDestroy();
	}
}
