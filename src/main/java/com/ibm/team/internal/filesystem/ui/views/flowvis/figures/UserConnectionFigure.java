/*
 * A polyline connection drawn with antialiasing that can carry an arrowhead sized to its line
 * width and draw with a custom dash pattern. Changing the width rebuilds any existing arrow so
 * that the two stay in proportion.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.SWT;

/**
 * User connections in the flow graph
 *
 */
public class UserConnectionFigure extends PolylineConnection {
	
	private int[] lineDash = new int[0];
	
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		super.paintFigure(graphics);
	}

	public void setTargetDecoration(boolean hasTargetDecoration) {
		if (hasTargetDecoration) {
			PolygonDecoration arrow = new PolygonDecoration();
			// Widths 1 and 2 give scale 1 (a 5×3 arrow), and widths 3 and 4 give scale 2 (10×6).
			int scale = ((getLineWidth() - 1) / 2 + 1);
			arrow.setScale(5 * scale, 3 * scale);
			setTargetDecoration(arrow);
		} else {
			setTargetDecoration(null);
		}
		
	}
	
	public void setLineWidth(int w) {
		super.setLineWidth(w);
		// Rebuilds the arrow only when one is already set, so a new width never adds an arrow.
		if (getTargetDecoration() != null)
			setTargetDecoration(true);
	}
	
	public void setLineDash(int[] lineDash){
		this.lineDash = lineDash;
		repaint();
	}
	
	protected void outlineShape(Graphics g) {
		// The stored dash pattern applies only when the line style is LINE_DASH; other styles
		// ignore it.
		if (getLineStyle() == SWT.LINE_DASH) {
			g.setLineDash(lineDash);
		}
		super.outlineShape(g);
	}
}
