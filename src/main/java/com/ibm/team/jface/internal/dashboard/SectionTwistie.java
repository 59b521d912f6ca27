/*
 * Draws a dashboard section's expand/collapse toggle as a small solid triangle, pointing down when
 * expanded and right when collapsed. Its color comes from the shared ColorRegistry:
 * TWISTIE_HOVERED while setDrawHighlighted(true) is in effect, otherwise TWISTIE_NORMAL. Each is
 * turned into a color by a resource manager bound to this widget.
 */
package com.ibm.team.jface.internal.dashboard;

import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;

public class SectionTwistie extends ToggleHyperlink {
	
	private boolean fDrawHighlighted;
	
	private ResourceManager fResourceManager;

	public SectionTwistie(Composite parent, int style) {
		super(parent, style);
		setBackground(null);
		// The 9 by 9 area holds both shapes: the expanded one spans x 2..8 and y 4..8, the
		// collapsed one x 3..7 and y 2..8.
		innerWidth = 9;
		innerHeight = 9;
		
		// Disposed together with the widget, which releases the colors that getColor allocates.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), this);
	}

	@Override
	protected void paintHyperlink(GC gc) {
		// These offsets place each shape in the 9 by 9 area; for the expanded arrow, the apex
		// point (3 + 2, 9 - 1) lands at (5, 8).
		int startX = isExpanded() ?  2 : 3;
		int startY = isExpanded() ?  -1 : 2;
		String colorKey = fDrawHighlighted ? ColorRegistry.TWISTIE_HOVERED : ColorRegistry.TWISTIE_NORMAL;
		if (isExpanded()) {
			gc.setForeground(getColor(colorKey));			
			// Row 5 is the widest edge at seven pixels; each row below narrows by one pixel on
			// each side down to a single apex, and the inner lines fill the triangle.
			gc.drawLine(0 + startX, 5 + startY, 6 + startX, 5 + startY);
			gc.drawPoint(0 + startX, 6 + startY);
			gc.drawPoint(6 + startX, 6 + startY);
			gc.drawPoint(1 + startX, 7 + startY);
			gc.drawPoint(5 + startX, 7 + startY);
			gc.drawPoint(2 + startX, 8 + startY);
			gc.drawPoint(4 + startX, 8 + startY);
			gc.drawPoint(3 + startX, 9 + startY);
			gc.setForeground(getColor(colorKey));
			gc.drawLine(1 + startX, 6 + startY, 5 + startX, 6 + startY);
			gc.drawLine(2 + startX, 7 + startY, 4 + startX, 7 + startY);
			gc.drawLine(3 + startX, 8 + startY, 3+ startX, 8 + startY);
		} else {
			// column 0
			gc.setForeground(getColor(colorKey));
			// Columns get shorter toward the right, 7, 7, 5, 3 and 1 pixels tall, ending in a tip
			// at column 4.
			gc.drawLine(0 + startX, 0 + startY, 0 + startX, 6  + startY);
			// column 1
			gc.drawPoint(1 + startX, 0 + startY);
			gc.drawPoint(1 + startX, 6 + startY);
			gc.drawPoint(1 + startX, 1 + startY);
			gc.drawPoint(1 + startX, 5 + startY);
			gc.drawPoint(1 + startX, 2 + startY);
			gc.drawPoint(1 + startX, 3 + startY);
			gc.drawPoint(1 + startX, 4 + startY);
			// column 2
			gc.setForeground(getColor(colorKey));
			gc.drawPoint(2 + startX, 1 + startY);
			gc.drawPoint(2 + startX, 5 + startY);
			gc.drawPoint(2 + startX, 2 + startY);
			gc.drawPoint(2 + startX, 4 + startY);
			gc.drawPoint(2 + startX, 3 + startY);
			// column 3
			gc.setForeground(getColor(colorKey));
			gc.drawPoint(3 + startX, 2 + startY);
			gc.drawPoint(3 + startX, 4 + startY);
			gc.drawPoint(3 + startX, 3 + startY);
			// column 4
			gc.drawPoint(4 + startX, 3 + startY);
		}
		
		gc.setBackground(getBackground());
	}
	

	/**
	 * Only stores the flag; the arrow changes color on the next paint.
	 */
	public void setDrawHighlighted(boolean drawHighlighted) {
		fDrawHighlighted = drawHighlighted;
	}
	
	private Color getColor(String key) {
		ColorRegistry colorreg = ColorRegistry.getDefault();
		return JazzResources.getColor(fResourceManager, colorreg.getColorDescriptor(key));
	}

}
