/*
 * Lays out child gadgets from left to right with font-height spacing between them. It starts a new
 * row whenever the running width exceeds the width hint. Each finished row's children are moved
 * down so their bottoms line up. The box reports the width of its widest row and the sum of its
 * row heights. Optional per-child width hints replace a child's own width; when they are set,
 * there must be exactly one per child gadget.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GStatusLineItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GHBox extends CompositeGadget {

	private boolean fEnabled;
	private int[] fWidthHints;
	
	public GHBox(CompositeGadget parent) {
		super(parent);
	}
	
	public boolean isEnabled() {
		return fEnabled;
	}
	
	
	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
		// Every child must be a GStatusLineItem; any other gadget makes this cast throw
		// ClassCastException.
		for (Gadget gadget: fChildren)
			((GStatusLineItem)gadget).setEnabled(enabled);
	}

	public void setWidthHints(int[] widthHints) {
		fWidthHints = widthHints;
	}
	
	@Override
	public int computeMinimalWidth() {
		if (fWidthHints != null)
			Assert.isTrue(fWidthHints.length == this.getGadgetCount());
		// Spacing goes only between non-excluded children. Widths 10, 20 and 30 with spacing 12,
		// for example, give 60 + 2*12 = 84.
		int spacing = getSpacing();
		int width = 0;
		boolean spacingRequired = false;
		for (int i = 0; i < fChildren.length; i++) {
			if (fChildren[i].isExcluded())
				continue;
			int hint = getWidthHint(i);
			if (hint == SWT.DEFAULT)
				width += fChildren[i].computeMinimalWidth();
			else
				width += fWidthHints[i];
			if (spacingRequired)
				width += spacing;
			spacingRequired = true;
		}
		return width;
	}
	
	@Override
	protected Point arrangeContent(int originX, int originY, int widthHint, int heightHint) {

		if (fWidthHints != null)
			Assert.isTrue(fWidthHints.length == this.getGadgetCount());

		int width = 0;
		int height = 0;
		int parentHeight = 0;
		int maxWidth = 0;
		int offsetX = originX;
		int moveStart = 0;

		int spacing = getSpacing();
		boolean spacingRequired = false;

		for (int i = 0; i < fChildren.length; i++) {
			Gadget child = fChildren[i];
			if (child.isExcluded())
				continue;
			if (spacingRequired) {
				offsetX += spacing;
				width += spacing;
			}
			int hint = getWidthHint(i);
			// Only positive hints are passed down to the child. A non-default hint of zero or less
			// still counts as the child's width on the next line.
			child.layout(offsetX, originY, hint > 0 ? hint : SWT.DEFAULT, heightHint);
			int value = hint != SWT.DEFAULT ? hint : child.getWidth();

			width += value;

			// Adding this child overflowed the row. The finished row is bottom-aligned, then this
			// child is moved to the left edge directly below that row and becomes the first child
			// of the new row.
			if (width > widthHint) {
				// start a new row ...
				// align the elements of the finished row to its bottom
				for (int k = moveStart; k < i; k++)
					if (!fChildren[k].isExcluded())
						fChildren[k].move(0, height - fChildren[k].getHeight());
				// The finished row's width, without the overflowing child, feeds the widest-row
				// maximum.
				maxWidth = max(width - value, maxWidth);

				// The child moves left by its distance from originX and down by the finished row's
				// height.
				child.move(-(offsetX - originX), height);
				offsetX = originX + value;

				originY += height;
				parentHeight += height;

				width = value;
				height = child.getHeight();

				moveStart = i;
				spacingRequired = false;

			} else {
				offsetX += value;
				height = max(height, child.getHeight());
				spacingRequired = true;
			}
		}

		// reposition last row.
		for (int k = moveStart; k < fChildren.length; k++)
			if (!fChildren[k].isExcluded())
				fChildren[k].move(0, height - fChildren[k].getHeight());

		return new Point(max(width, maxWidth), height + parentHeight);
	}
	protected int getSpacing() {
		// Spacing equals the font's line height.
		return getOutlineResources().getFontMetrics().getHeight();
	}
	
	@Override
	public void paint(GC gc, OutlineResources outlineResources) {
		if (outlineResources.debugLayout) {
			Rectangle viewport = getTransformation().toViewPort(getBounds());
			Rectangles.resize(viewport, -1, -1);
			gc.drawRectangle(viewport);
		}
		super.paint(gc, outlineResources);
	}
	
	private int getWidthHint(int i){
		// A null or too-short hint array yields SWT.DEFAULT for every index it does not cover.
		return (fWidthHints != null && fWidthHints.length > i) ? fWidthHints[i] : SWT.DEFAULT;
	}
}
