/*
 * Draws a connection line between flow nodes, with an arrowhead at the target and five optional
 * text labels near the target end. Whether the line is solid or dashed encodes the current state:
 * setCurrent sets the line style, and outlineShape reads it back through isCurrent to pick the
 * color and dash pattern. Each paint first strokes a wider white underlay so the line stands out
 * from what it crosses. It then draws the colored line, with highlight taking priority over hover,
 * hover over current, and plain gray last.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class CollaborationFigure extends PolylineConnection implements IHighlightableFigure {

	/**
	 * One pixel on and three off marks a non-current line; DEFAULT_LINE_DASH gives a longer six
	 * on, two off pattern once setDefault(true) is called.
	 */
	public static final int[] LINE_DASH= new int[] { 1, 3 };
	public static final int[] DEFAULT_LINE_DASH= new int[] { 6, 2 };

	private Label incomingLabel;
	private boolean highlight;
	private Color highlightColor = ColorConstants.menuBackgroundSelected;
	private boolean hover;
	private Color hoverColor;
	private Label outgoingLabel;
	private Label defaultLabel;
	private Label defaultIncomingLabel;
	private Label defaultOutgoingLabel;
	/**
	 * Applied in outlineShape only when the line is not current; a current line keeps the solid
	 * style.
	 */
	private int[] lineDash= LINE_DASH;

	public CollaborationFigure(ResourceManager resourceManager) {
		hoverColor = resourceManager.createColor(PaintHover.HOVER_COLOR);
		incomingLabel= new Label(Messages.CollaborationFigure_IncomingLabel);
		incomingLabel.setVisible(false);
		outgoingLabel= new Label(Messages.CollaborationFigure_OutgoingLabel);
		outgoingLabel.setVisible(false);
		defaultLabel= new Label(Messages.CollaborationFigure_0);
		defaultLabel.setVisible(false);
		defaultIncomingLabel= new Label(Messages.CollaborationFigure_DefaultIncomingLabel);
		defaultIncomingLabel.setVisible(false);
		defaultOutgoingLabel= new Label(Messages.CollaborationFigure_DefaultOutgoingLabel);
		defaultOutgoingLabel.setVisible(false);
		// All five labels share one locator 16 pixels along the line from its target end, so they
		// overlap; the set...Visible methods below keep at most one of them shown.
		ConnectionEndpointLocator locator= new ConnectionEndpointLocator(this, true);
		locator.setUDistance(16);
		PolygonDecoration arrow = new PolygonDecoration();
		arrow.setScale(5, 3);
		setTargetDecoration(arrow);
		add(incomingLabel, locator);
		add(outgoingLabel, locator);
		add(defaultLabel, locator);
		add(defaultIncomingLabel, locator);
		add(defaultOutgoingLabel, locator);
	}

	public void paintFigure(Graphics graphics) {
		// Antialiasing is switched on before the inherited painting, so both the underlay and the
		// line are smoothed.
		graphics.setAntialias(SWT.ON);
		super.paintFigure(graphics);
	}

	protected void outlineShape(Graphics g) {
		// The pushed state is used twice: restoreState resets the underlay settings but leaves the
		// saved state on the stack, and popState at the end removes it after the line is drawn.
		g.pushState();
		int lineWidth= getLineWidth();
		// An empty dash array keeps the white underlay continuous even under a dashed line; being
		// two pixels wider, it leaves a one pixel margin on each side.
		g.setLineDash(new int[0]);
		g.setForegroundColor(ColorConstants.white);
		g.setLineWidth(lineWidth+2);
		PointList p= new PointList();
		p.addAll(getPoints());
		g.drawPolyline(p);
		g.setLineWidth(lineWidth);
		g.restoreState();
		
		// Example: a highlighted, non-current line is drawn in the selection color with the dotted
		// pattern, because highlight is checked before hover and current.
		if (isHighlighted())
			setForegroundColor(highlightColor);		
		else if (isHover())
			setForegroundColor(hoverColor);			
		else if (isCurrent()) 
			setForegroundColor(ColorConstants.darkGray);
		else
			setForegroundColor(ColorConstants.gray);
		if (!isCurrent())
			g.setLineDash(lineDash);		
		super.outlineShape(g);
		g.popState();
	}

	public void setHighlight(boolean highlight) {
		this.highlight=highlight;
	}
	
	/**
	 * The line style doubles as the current flag that isCurrent reads, and repaint redraws the
	 * line with the matching color and dash.
	 */
	public void setCurrent(boolean current) {
		if (current)
			setLineStyle(Graphics.LINE_SOLID);
		else
			setLineStyle(Graphics.LINE_DASH);
		repaint();
	}
	
	private boolean isCurrent() {
		if (getLineStyle()==Graphics.LINE_SOLID)
			return true;
		else
			return false;
	}
	
	/**
	 * Only changes which pattern a non-current line uses; it has no visible effect while the line
	 * is current.
	 */
	public void setDefault(boolean def) {
		lineDash= def ? DEFAULT_LINE_DASH : LINE_DASH;
		repaint();
	}
	
	/**
	 * Each of the five label setters hides the other four labels, so passing false to any of them
	 * leaves every label hidden.
	 */
	public void setIncomingLabelVisible(boolean visible) {
		incomingLabel.setVisible(visible);
		outgoingLabel.setVisible(false);
		defaultLabel.setVisible(false);
		defaultIncomingLabel.setVisible(false);
		defaultOutgoingLabel.setVisible(false);
	}

	public void setOutgoingLabelVisible(boolean visible) {
		incomingLabel.setVisible(false);
		outgoingLabel.setVisible(visible);
		defaultLabel.setVisible(false);
		defaultIncomingLabel.setVisible(false);
		defaultOutgoingLabel.setVisible(false);
	}

	public void setDefaultLabelVisible(boolean visible) {
		incomingLabel.setVisible(false);
		outgoingLabel.setVisible(false);
		defaultLabel.setVisible(visible);
		defaultIncomingLabel.setVisible(false);
		defaultOutgoingLabel.setVisible(false);
	}

	public void setDefaultIncomingLabelVisible(boolean visible) {
		incomingLabel.setVisible(false);
		outgoingLabel.setVisible(false);
		defaultLabel.setVisible(false);
		defaultIncomingLabel.setVisible(visible);
		defaultOutgoingLabel.setVisible(false);
	}

	public void setDefaultOutgoingLabelVisible(boolean visible) {
		incomingLabel.setVisible(false);
		outgoingLabel.setVisible(false);
		defaultLabel.setVisible(false);
		defaultIncomingLabel.setVisible(false);
		defaultOutgoingLabel.setVisible(visible);
	}

	public boolean isHighlighted() {
		return this.highlight;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover=hover;
		repaint();
	}

}
