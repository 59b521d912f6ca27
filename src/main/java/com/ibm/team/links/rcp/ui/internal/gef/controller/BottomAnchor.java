package com.ibm.team.links.rcp.ui.internal.gef.controller;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchor for display node target edges at the bottom of an Eclipse node.
 */
class BottomAnchor extends AbstractConnectionAnchor {
	/**
	 * Pixel offset from the left of the bottom or top edge; -1 means use half the owner's current
	 * width.
	 */
	private int fOffset;

	/**
	 * Constructor.
	 * 
	 * @param source source node for the edge attached to this anchor
	 * @param offset a pixel offset into the node's bottom edge or -1 for center
	 *            alignment
	 */
	BottomAnchor(IFigure source, int offset) {
		super(source);
		fOffset = offset;
	}

	public Point getLocation(Point reference) {
		// Work on a copy, because translating to absolute coordinates would otherwise move the
		// owner's own bounds.
		Rectangle rect = getOwner().getBounds().getCopy();
		getOwner().translateToAbsolute(rect);
		int offset = fOffset;
		if (offset == -1) {
			offset = rect.width / 2;
		}
		// Attach at the bottom only when the reference lies outside and below the node, one pixel
		// up so the point stays inside the bounds; otherwise attach at the top.
		if (!rect.contains(reference) && rect.bottom() <= reference.y) {
			return rect.getBottomLeft().translate(offset, -1);
		}
		return rect.getTopLeft().translate(offset, 0);
	}
}
