/*
 * Draws a connector in a link's column between the cells of a source and a target entry. update
 * clears the node, places it at the column's x and reads both cells' connection points. It then
 * draws an elbow path ending in an arrow. It draws nothing when the distance between entries,
 * either cell, or either position is missing.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.web.ui.draw.DrawContext;

public class ConnectionGadget extends GridGadget {

	public final ILinkEntry fLink;
	private 		final ViewEntryGadget fSource;
	private 		final ViewEntryGadget fTarget;


	public ConnectionGadget(ViewEntryGadget source, ViewEntryGadget target, ILinkEntry linkDescriptor, GridViewer gridViewer) {
		super(gridViewer);
		this.fSource = source;
		this.fTarget = target;
		this.fLink = linkDescriptor; 
	}
	
	@Override
	protected HTMLElement doCreate() {
		fGadgetNode = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("connections "+fViewer.getColumnClassName(fLink.getColumn())));
		update();
		return fGadgetNode;
	}

	public void update() {
		dojo.empty(fGadgetNode);
		fGadgetNode.style.left = ""+fViewer.getColumnXPos(fLink.getColumn())+"px";
		dijit.Position distance = fViewer.getDistance(fSource, fTarget);
		if (distance == null) {
			return;
		}
		DrawContext dc = new DrawContext(fGadgetNode, fViewer.getColumnWidth(fLink.getColumn()));
		CellGadget sourceCell = fSource.getCell(fLink.getColumn());
		CellGadget targetCell = fTarget.getCell(fLink.getColumn());
		if (sourceCell == null || targetCell == null) {
			return;
		}
		// Both cells are cast to IConnectable, so any cell in a link column must implement it.
		dijit.Position source = ((IConnectable)sourceCell).getConnectionPosition(true);
		dijit.Position target = ((IConnectable)targetCell).getConnectionPosition(false);
		if (source == null || target == null) {
			return;
		}
		// Both cells come from the same column, so only y is shifted, by the viewer's vertical
		// distance between the two entries.
		target.y += distance.y;
		
		// draw connection
		int vLength = target.y - source.y;
		int vDir = vLength < 0 ? -1 : 1; vLength = vLength * vDir;
		int hLength = target.x - source.x;
		int hDir = hLength < 0 ? -1 : 1; hLength = hLength * hDir;
		
		// The vertical lengths passed always add up to target.y - source.y, and the horizontal
		// ones to target.x - source.x - 5. The path steps out 5 and, if fewer than 10 remain or
		// the target lies left, takes a 10-unit detour. Example: a target 8 right and 60 down
		// gives 5, down 10, -7, down 50, then 5.
		dc.move(source.x, source.y);
		dc.drawLine(5, true); hLength -= 5 * hDir;
		if (hLength * hDir < 10) {
			dc.drawLine(10 * vDir, false); vLength -= 10;
			dc.drawLine(-(10 - hLength * hDir), true); hLength = 10; hDir = 1;
		}
		dc.drawLine(vLength * vDir, false); vLength = 0;
		dc.drawLine(hLength - 5, true); hLength = 0;
		dc.drawShape(DrawContext.Shape.ArrowRight, 6);
	}

}
