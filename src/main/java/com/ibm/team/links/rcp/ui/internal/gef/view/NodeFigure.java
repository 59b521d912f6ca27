/*
 * Renders a node as a left-aligned label whose text area is decorated for four independent flags,
 * each set through a setter that repaints. All decoration is painted first, so the label's own
 * icon and text land on top of it.
 */
package com.ibm.team.links.rcp.ui.internal.gef.view;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class NodeFigure extends Label {
	
	private boolean fHasFocus;
	private boolean fIsSelected;
	private boolean fIsOpened;
	private boolean fIsActive;

	public NodeFigure() {
		super();
		setLabelAlignment(PositionConstants.LEFT);
	}

	/**
	 * Takes the text bounds minus one pixel on the right and moves them into parent coordinates to
	 * match getBounds. The result is then clipped to the figure.
	 */
	private Rectangle getSelectionRectangle() {
		Rectangle bounds = getTextBounds();
		bounds.expand(new Insets(0, 0, 0, -1));
		translateToParent(bounds);
		bounds.intersect(getBounds());
		return bounds;
	}

	protected void paintFigure(Graphics graphics) {
		if (fIsOpened || fIsActive || fIsSelected || fHasFocus) {
			Rectangle selectionRect = getSelectionRectangle();
			if (fIsOpened || fIsActive) {
				graphics.pushState();
				graphics.setBackgroundColor(fIsActive ? ColorConstants.red : ColorConstants.blue);
				// Filling one pixel larger in the border colour and then the inner rectangle in
				// white leaves a one-pixel frame. When both flags are set, active's red wins over
				// opened's blue.
				graphics.fillRectangle(selectionRect.getCopy().expand(new Insets(1)));
				graphics.setBackgroundColor(ColorConstants.white);
				graphics.fillRectangle(selectionRect);
				graphics.popState();
			}
			if (fIsSelected) {
				graphics.pushState();
				graphics.setBackgroundColor(ColorConstants.menuBackgroundSelected);
				graphics.fillRectangle(selectionRect);
				graphics.popState();
				// This is set outside the saved state, so it carries into super.paintFigure and
				// the text draws white on the selection fill.
				graphics.setForegroundColor(ColorConstants.white);
			}
			if (fHasFocus) {
				graphics.pushState();
				graphics.setXORMode(true);
				graphics.setForegroundColor(ColorConstants.menuBackgroundSelected);
				graphics.setBackgroundColor(ColorConstants.white);
				// Shrinks the rectangle in place by one pixel in width and height so the focus
				// line stays inside it.
				graphics.drawFocus(selectionRect.resize(-1, -1));
				graphics.popState();
			}
		}
		super.paintFigure(graphics);
	}

	public void setSelected(boolean value) {
		fIsSelected = value;
		repaint();
	}

	public void setFocus(boolean value) {
		fHasFocus = value;
		repaint();
	}

	public void setOpened(boolean value) {
		fIsOpened = value;
		repaint();
	}
	
	public void setActive(boolean value) {
		fIsActive = value;
		repaint();
	}
	
	public void setIcon(Image image) {
		super.setIcon(image);
	}
	
	public void setText(String label) {
		super.setText(label);
	}
	
	public void setFont(Font font) {
		super.setFont(font);
	}
}
