/*
 * Draws a connection line, antialiased, with a polygon arrowhead at the target end. It uses one
 * colour normally and a second colour when highlighted, and it draws dashes when the line style is
 * set to custom.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.ColorSelectionEditPolicy;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class CollaborationConnectionFigure extends PolylineConnection implements ColorSelectionEditPolicy.IHighlightableFigure {

	private Color highlightColor;
	private Color color;

	public CollaborationConnectionFigure(ResourceManager resourceManager) {
		super();
		color = resourceManager.createColor(new RGB(0xC2, 0xC2, 0xC2));
		highlightColor = resourceManager.createColor(new RGB(0xFA, 0xC8, 0x00));
		setLineWidth(1);
		setTargetDecoration(new PolygonDecoration());
		unhighlight();
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// Antialiasing is switched on before the superclass paints, so the line and the arrowhead
		// are smoothed.
		graphics.setAntialias(SWT.ON);
		super.paintFigure(graphics);
	}
	
	@Override
	protected void outlineShape(Graphics g) {
		// Only the custom line style gets the dash pattern of 5 pixels drawn and 3 skipped. Every
		// other style is drawn unchanged.
		if (getLineStyle() == Graphics.LINE_CUSTOM)
			g.setLineDash(new int [] { 5, 3 });
		super.outlineShape(g);
	}

	public void highlight() {
		setForegroundColor(highlightColor);
	}

	public void unhighlight() {
		setForegroundColor(color);
	}

}
