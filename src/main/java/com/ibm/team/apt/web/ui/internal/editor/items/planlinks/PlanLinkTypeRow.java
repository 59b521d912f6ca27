package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

/**
 * The link type row.
 * 
 */
public class PlanLinkTypeRow extends GridRow {

	/**
	 * Constructor
	 * 
	 * @param entry The entry (PlanLinkTypeElement).
	 * @param entryColumn The column.
	 * @param readAccessor The read accessor.
	 * @param gadgetFactory The gadget factory.
	 * @param viewer The grid viewer.
	 */
	public PlanLinkTypeRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn,
			IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
		// The raw cast lets the wildcard-typed entry reach the parent constructor.
		super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
	}
	
	/**
	 * Defined by parent type.
	 */
	@Override
	protected HTMLElement doCreateContent() {
		HTMLElement result = super.doCreateContent();
        // Added after the parent builds the row so link type rows carry their own style class.
        dojo.addClass(result, "linkTypes"); //$NON-NLS-1$
		return result;
	}

}
