/*
 * Collects rectangles that need repainting. invalidate() merges them into one bounding rectangle,
 * maps it through the transformation to viewport coordinates and asks the canvas to redraw that
 * area; an empty context does nothing.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class RedrawContext {

	/**
	 * Holds copies, so later changes to a caller's rectangle do not alter the pending area.
	 */
	private List fRectangles= new ArrayList();
	
	private static final boolean FOLDED= true;
	
	public void add(IGObject object) {
		add(object.getBounds());
	}
	
	public void add(Rectangle rect) {
		Assert.isLegal(rect != null);
		fRectangles.add(Rectangles.create(rect));
	}
	
	public void invalidate(Transformation transformation, Canvas control, boolean all) {
		if (fRectangles.isEmpty()) {
			return;
		}

		// Starts from a copy, so growing the union with Rectangle.add does not change the first
		// stored rectangle.
		Rectangle invalidate= Rectangles.create((Rectangle)fRectangles.get(0));
		for (int i= 1; i < fRectangles.size(); i++) {
			invalidate.add((Rectangle) fRectangles.get(i));
		}
		invalidate= transformation.toViewPort(invalidate);
		control.redraw(invalidate.x, invalidate.y, invalidate.width, invalidate.height, all);
	}
}
