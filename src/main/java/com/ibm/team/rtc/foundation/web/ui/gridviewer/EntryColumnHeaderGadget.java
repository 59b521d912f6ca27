/*
 * A column header for the entry column that adds the "entry" class to the node built by the base
 * header.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;

public class EntryColumnHeaderGadget extends ColumnHeaderGadget {

	public EntryColumnHeaderGadget(final IEntryColumn column, final GridViewer viewer) {
		super(column, viewer);
	}

	@Override
	protected HTMLElement doCreate() {
		final HTMLElement result = super.doCreate();
		dojo.addClass(result, "entry");
		return result;
	}
}
