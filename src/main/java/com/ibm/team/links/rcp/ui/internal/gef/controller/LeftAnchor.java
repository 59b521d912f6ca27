package com.ibm.team.links.rcp.ui.internal.gef.controller;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Anchor for display node target edges at the left of an Eclipse node.
 */
class LeftAnchor extends AbstractConnectionAnchor {
	private int fOffset;

	/**
	 * Constructor.
	 * 
	 * @param source source node for the edge attached to this anchor
	 * @param offset a pixel offset into the node's left edge or -1 for center
	 *            alignment
	 */
	LeftAnchor(IFigure source, int offset) {
		super(source);
		fOffset = offset;
	}

	/**
	 * The reference point is ignored, so this always attaches to the left edge.
	 */
	public Point getLocation(Point reference) {
		Rectangle rect = getOwner().getBounds().getCopy();
		getOwner().translateToAbsolute(rect);
		int offset = fOffset;
		if (offset == -1) {
			// With -1 the anchor is centred: a 40 pixel tall node attaches 20 pixels below its
			// top-left corner.
			offset = rect.height / 2;
		}
		return rect.getTopLeft().translate(0, offset);
	}
}
