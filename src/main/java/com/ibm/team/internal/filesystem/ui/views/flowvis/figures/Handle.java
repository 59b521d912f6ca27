/*
 * Paints a resize handle as a small square with a list-background frame, a core in the hover
 * inside colour and a selection-coloured cross over it, shifted inward from the edge it sits on.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.ResizeHandle;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;

public class Handle extends ResizeHandle {
	
	private int direction;
	private Color color;

	public Handle(GraphicalEditPart owner, int direction, ResourceManager resourceManager) {
		super(owner, direction);
		this.direction = direction;
		color = PaintHover.createInsideColour(resourceManager);
	}

	/**
	 * Overrides the inherited setup and only sets a 16-by-16 preferred size.
	 */
	protected void init() {
		setPreferredSize(new Dimension(16, 16));
	}

	/**
	 * With 16-by-16 bounds, shrinking by 5 per side leaves a 6-pixel frame square and then a
	 * 4-pixel core; the cross fills leave only the core's four corner pixels in the base colour.
	 * Direction bits are draw2d's NORTH 1, SOUTH 4, EAST 16 and WEST 8.
	 */
	public void paintFigure(Graphics g) {
		Rectangle r= getBounds().getCopy();
		r.shrink(5, 5);
		
		if ((1 & direction) == 1) r.translate(0, 2);
		if ((4 & direction) == 4) r.translate(0, -1);
		if ((0x10 & direction) == 16) r.translate(-1, 0);
		if ((8 & direction) == 8) r.translate(2, 0);
		
		g.setBackgroundColor(ColorConstants.listBackground);
		g.fillRectangle(r.x, r.y, r.width, r.height);
		r.shrink(1, 1);
		
		g.setBackgroundColor(color);
		g.fillRectangle(r.x, r.y, r.width, r.height);
		
		g.setBackgroundColor(ColorConstants.menuBackgroundSelected);
		g.fillRectangle(r.x + 1, r.y, r.width - 2, r.height);
		g.fillRectangle(r.x, r.y + 1, r.width, r.height - 2);
	}

}
