package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Gives each visible child of the composite its whole client area. The preferred size of the
 * composite is the largest preferred size of its visible children, each asked with the same
 * width and height hints that the composite was given, so that a child that wraps its contents
 * sees the real width it will get.
 */
public class EnhancedFillLayout extends Layout {

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = 0;
		int height = 0;
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (!child.getVisible()) {
				continue;
			}
			Point size = child.computeSize(wHint, hHint, flushCache);
			width = Math.max(width, size.x);
			height = Math.max(height, size.y);
		}
		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}
		return new Point(width, height);
	}

	protected boolean flushCache(Control control) {
		return true;
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (child.getVisible()) {
				child.setBounds(area);
			}
		}
	}
}
