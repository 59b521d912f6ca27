/*
 * Draws a link as a line with an arrowhead at its target end. It is solid in a given colour or
 * dotted in the default colour, and thicker while selected.
 */
package com.ibm.team.links.rcp.ui.internal.gef.view;

import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class ConnectionFigure extends PolylineConnection {


	public ConnectionFigure(Color color) {
				
		setTargetDecoration(new PolygonDecoration());
		setLineStyle(SWT.LINE_SOLID);
		setLineWidth(1);
		setForegroundColor(color);
	}

	public ConnectionFigure() {
				
		setTargetDecoration(new PolygonDecoration());
		setLineStyle(SWT.LINE_DOT);
		setLineWidth(1);
	}	

	public void setSelected(boolean value) {
		setLineWidth(value ? 2 : 1);
		repaint();
	}

	public void setFocus(boolean value) {
	}
}
