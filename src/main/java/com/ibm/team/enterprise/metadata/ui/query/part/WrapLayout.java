/*
 * Lays out a composite's children in rows, left to right at their preferred sizes, and starts a
 * new row when the next child would pass the available width. computeSize predicts the extent for
 * a width hint using the same wrapping rule and spacing that layout uses to place the children.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class WrapLayout extends Layout {

	public int horizontalSpacing = 0;
	public int verticalSpacing = 0;

	public void setSpacing( int horizontal, int vertical ) {
		this.horizontalSpacing = horizontal;
		this.verticalSpacing = vertical;
	}

	@Override
	protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {

		Control[] children = parent.getChildren();

		int width = 0;
		int height = 0;

		int x = 0;
		int y = 0;
		int rowHeight = 0;

		// Example: limit 100, spacing 10, three children of 40x20. Widths run 40, then 90; the
		// third wraps because 100+40>100, giving y=30. The result is (90, 50).
		int wLimit = wHint != SWT.DEFAULT ? wHint : parent.getClientArea().width;

		for (Control child : children)
		{
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);

			if( size.y > rowHeight )
				rowHeight = size.y;

			if( x + size.x > wLimit ) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = size.y;
			}

			width = Math.max(width, x + size.x);

			height = Math.max(height, y + rowHeight);

			x += size.x + horizontalSpacing;
		}
		return new Point(width, height);
	}

	@Override
	protected void layout(Composite parent, boolean flushCache) {

		Control[] children = parent.getChildren();

		Rectangle area = parent.getClientArea();

		int x = area.x;
		int y = area.y;
		int rowHeight = 0;
		int colCount = 0;

		int wLimit = area.x + area.width;

		for (int i = 0; i < children.length; i++) {

			Control child = children[i];
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);

			// Every child in a row gets the full row height; when a taller child arrives, the
			// colCount children already placed before it (children[i-k-1]) are stretched to the
			// new height.
			if( size.y > rowHeight ) {
				rowHeight = size.y;

				// Stretch the controls already placed in this row to the new row height.
				for( int k = 0; k < colCount; k++ ) {
					Control c = children[i-k-1];
					Rectangle b = c.getBounds();
					b.height = rowHeight;
					c.setBounds(b);
				}
			}

			if( x + size.x > wLimit ) {
				x = area.x;
				y += rowHeight + verticalSpacing;
				rowHeight = size.y;
				colCount = 0;
			}

			colCount++;

			child.setBounds(x, y, size.x, rowHeight);

			x += size.x + horizontalSpacing;
		}
	}

	/**
	 * The layout keeps no cache of its own and recomputes every child's size on each pass.
	 */
	@Override
	protected boolean flushCache(Control control) {
		return true;
	}
}
