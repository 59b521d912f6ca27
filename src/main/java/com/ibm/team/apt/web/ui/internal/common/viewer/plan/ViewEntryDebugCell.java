/*
 * Debug cell that prints, for rows backed by ViewEntry, the values of its fAddedAsNodeCount and
 * fAddedAsLeafCount properties, read by reflection.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewEntry;

public class ViewEntryDebugCell extends CellGadget {
	
	/**
	 * Descriptor whose identifier is always "__debug_column".
	 */
	public static class DebugColumnDescriptor
	extends DojoObject
	implements IMappable
	{
		public static class DebugColumnDescriptorAttrs {
		}

		public String getIdentifier()
		{
			return "__debug_column";
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ViewEntryDebugCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		// The raw cast lets entries of any mappable element type reach the CellGadget constructor.
		super(column, (IViewEntry)rowEntry, viewer);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		Object nodeCount, leafCount;
		// Other IViewEntry implementations leave the cell empty.
		if(fRowEntry instanceof ViewEntry) {
			ViewEntry rowEntry = (ViewEntry)fRowEntry;
			nodeCount = Properties.getProperty(rowEntry, "fAddedAsNodeCount");
			leafCount = Properties.getProperty(rowEntry, "fAddedAsLeafCount");
			// Produces text such as "NC: 2 | LC: 5".
			cellContainer.appendChild(dojo.doc.createTextNode("NC: " + nodeCount
				+ " | " +
				"LC: " + leafCount
			));
		}
		
		return;
	}
}
