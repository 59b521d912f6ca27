package com.ibm.team.links.rcp.ui.internal.gef.controller;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchor for display node target edges at the top of an Eclipse node.
 */
class TopAnchor extends AbstractConnectionAnchor {
	private int fOffset;

	/**
	 * Constructor.
	 * 
	 * @param source source node for the edge attached to this anchor
	 * @param offset a pixel offset into the node's top edge or -1 for center
	 *            alignment
	 */
	TopAnchor(IFigure source, int offset) {
		super(source);
		fOffset = offset;
	}

	public Point getLocation(Point reference) {
		Rectangle rect = getOwner().getBounds().getCopy();
		getOwner().translateToAbsolute(rect);
		int offset = fOffset;
		if (offset == -1) {
			offset = rect.width / 2;
		}
		// Attach at the top only when the reference lies outside and above the node; otherwise
		// attach at the bottom, one pixel up so the point stays inside the bounds.
		if (!rect.contains(reference) && rect.y >= reference.y) {
			return rect.getTopLeft().translate(offset, 0);
		}
		return rect.getBottomLeft().translate(offset, -1);
	}
}
