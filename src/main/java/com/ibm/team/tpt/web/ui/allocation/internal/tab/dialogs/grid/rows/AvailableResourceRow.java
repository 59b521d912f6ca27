/*
 * Grid row for the availability dialog that tags its content node with a CSS class chosen by
 * element type, so contributor rows and allocation bucket rows can be styled apart.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.rows;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableContributorElement;

public class AvailableResourceRow extends GridRow
{

	public AvailableResourceRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer)
	{
		// Casts the wildcard entry to the IViewEntry<IMappable> type that the GridRow constructor
		// takes.
		super((IViewEntry<IMappable>)entry, entryColumn, readAccessor, gadgetFactory, viewer);
	}

	@Override
	protected HTMLElement doCreateContent()
	{
		HTMLElement contentNode = super.doCreateContent();
		// When the superclass creates no node, no class is added and null is returned.
		if(contentNode!=null)
		{
			if (fViewEntry.getElement() instanceof AvailableContributorElement) {
				dojo.addClass(contentNode, "availableResource"); //$NON-NLS-1$
			}else{
				dojo.addClass(contentNode, "availableAllocation"); //$NON-NLS-1$
			}
		}
		return contentNode;
	}
}
