package com.ibm.team.links.rcp.ui.internal.gef.controller;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchor for display node edges at the right of an Eclipse node.
 */
class RightAnchor extends AbstractConnectionAnchor {
	/**
	 * Pixel offset down from the top-right corner; -1 means half the owner's height.
	 */
	private int fOffset;

	/**
	 * Constructor.
	 * 
	 * @param source source node for the edge attached to this anchor
	 * @param offset a pixel offset into the node's right edge or -1 for center
	 *            alignment
	 */
	RightAnchor(IFigure source, int offset) {
		super(source);
		fOffset = offset;
	}

	/**
	 * The reference point is ignored, so this always attaches to the right edge. A 30 pixel tall
	 * node with -1 attaches 15 pixels down.
	 */
	public Point getLocation(Point reference) {
		Rectangle rect = getOwner().getBounds().getCopy();
		getOwner().translateToAbsolute(rect);
		int offset = fOffset;
		if (offset == -1) {
			offset = rect.height / 2;
		}
		return rect.getTopRight().translate(0, offset);
	}
}
