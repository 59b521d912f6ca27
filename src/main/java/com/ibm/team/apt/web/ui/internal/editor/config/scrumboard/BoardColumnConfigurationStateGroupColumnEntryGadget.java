/*
 * Draws a state-group column entry in the board configuration grid. It adds the "boardColumn"
 * class when the node is created and, once the entry is built, adds "last" if the navigator
 * reports it as the final entry, so the last column can be styled on its own.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

public class BoardColumnConfigurationStateGroupColumnEntryGadget extends EntryColumnGadget {
	
	public BoardColumnConfigurationStateGroupColumnEntryGadget(IViewEntry<? extends IEntryColumn> viewEntry, IEntryColumn column, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
		super(viewEntry, column, readAccessor, gadgetFactory, viewer);
	}

	@Override
	protected HTMLElement doCreate() {
		HTMLElement parent = super.doCreate();
		dojo.addClass(parent, "boardColumn");
		return parent;
	}

	@Override
	protected void buildEntry(TypedJSSet<IViewEntry<?>> toExpand, final IViewModelReader readAccessor) {
		super.buildEntry(toExpand, readAccessor);
		// Asked after super.buildEntry so that fGadgetNode exists, and only the one entry the
		// navigator reports as last gets the class.
		if (readAccessor.getEntryNavigator(true).isLast(fViewEntry)) {
			dojo.addClass(fGadgetNode, "last");
		}
	}
}
