/*
 * Shared state for the two-ring hover and selection effect: callers set the bounds, the inner or
 * outer mode and the selected flag, then read the rectangle, colour and corner radius or call
 * paint. Index 1 of each colour pair is used for the inner ring and index 0 for the outer one.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.forms.FormColors;

/**
 * Commonly used code for the visual hover/selection effect
 *
 */
public class PaintHover {

	public static final RGB HOVER_COLOR = new RGB(248, 192, 88);
	public static final RGB HOVER_COLOR2 = new RGB(248, 224, 168);
	private Color[] highlightColor = new Color[2];
	private Color[] hoverColor = new Color[2];
	private Rectangle b;
	private boolean inside;
	private boolean selected;
	private int corner;

	public static Color createInsideColour(ResourceManager resourceManager) {
		// With no resource manager there is no way to create a blended colour, so the plain list
		// background is used.
		if (resourceManager==null) {
			return ColorConstants.listBackground;
		}
		RGB selectedRGB = ColorConstants.menuBackgroundSelected.getRGB();
		RGB back = ColorConstants.listBackground.getRGB();
		// Mixes the selection colour into the list background at a ratio of 40, giving a paler
		// inner selection ring.
		return resourceManager.createColor(FormColors.blend(selectedRGB, back, 40));
	}
	
	public PaintHover(ResourceManager resourceManager, int corner) {
		highlightColor[0] = ColorConstants.menuBackgroundSelected;
		highlightColor[1] = createInsideColour(resourceManager);
		
		hoverColor[0] = resourceManager.createColor(HOVER_COLOR);
		hoverColor[1] = resourceManager.createColor(HOVER_COLOR2);
		b = new Rectangle();
		this.corner = corner;
	}
	
	public void setBounds(Rectangle bounds){
		b.setBounds(bounds);
	}
	
	public Rectangle getRectangle() {
		int offset = 1;
		int shrink = 2;
		// Inner ring: offset 2 and shrink 4; outer ring: offset 1 and shrink 2. For bounds
		// (10,10,50,30), inner is (12,12,46,26) and outer is (11,11,48,28).
		if (inside) {
			offset = 2;
			shrink = 4;
		}
		return new Rectangle(b.x + offset, b.y + offset, 
				b.width - shrink, b.height - shrink);
	}

	public void setInside(boolean inside) {
		this.inside = inside;
	}

	public int getCorner() {
		// The outer ring gets a radius 2 larger, so it follows the inner ring's curve.
		return inside ? corner : corner + 2;
	}

	public Color getColor() {
		if (selected) {
			return highlightColor[inside ? 1 : 0];
		} else {
			return hoverColor[inside ? 1 : 0];
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
		
	public void paint(Graphics g) {
		g.setLineWidth((int)g.getAbsoluteScale());
		g.setForegroundColor(getColor());
		g.drawRoundRectangle(getRectangle(), getCorner(),
				getCorner());
		// restoreState puts the line width and colour back to the caller's last pushed state.
		g.restoreState();
	}
}
