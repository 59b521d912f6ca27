/*
 * Builds the floating image shown while a column header is dragged. It is a "headerAvatar" div as
 * wide as the column is now, holding a copy of the header's label. getOffset places it so the
 * pointer sits at its horizontal center.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;

public class HeaderAvatarGadget extends AvatarGadget {
	
	public HeaderAvatarGadget(ColumnHeaderGadget headerGadget, GridViewer viewer) {
		super(viewer);
		this.fHeaderGadget = headerGadget;
	}

	@Override
	protected HTMLElement doCreate() {
		HTMLElement result = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("headerAvatar"));
		dojo.style(result, new CSS2Properties.CSS2Attrs().width(fViewer.getColumnWidth(fHeaderGadget.fColumn)+"px"));
		// The label container is cloned so the real label stays in the header row; placing the
		// original node would pull it out of the header.
		dojo.place((Node)dojo.clone(fHeaderGadget.fLabelContainer), result);
		return result;
	}

	@Override
	public dijit.Position getOffset() {
		// Shifts left by half the column width, so a 200px column gives an x offset of -100; the
		// vertical offset is fixed at -11.
		return new dijit.Position(-(fViewer.getColumnWidth(fHeaderGadget.fColumn)/2), -11);
	}  
	
	private ColumnHeaderGadget fHeaderGadget;
}
