/*
 * Draws a severity icon for the problem that a subclass supplies through getProblem(). Width,
 * arranged size and painting all fetch the problem and map its severity to an image. When there is
 * no problem, or the severity has no image, the gadget takes zero size and paints nothing.
 * Subclasses can override either getImage overload to change the icon.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.planchecker.Problem;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.SimpleGadget;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public abstract class GAbstractProblemMarker extends SimpleGadget {

	protected GAbstractProblemMarker(CompositeGadget parent) {
		super(parent);
	}

	public int computeMinimalWidth() {
		Problem problem = getProblem();
		if (problem == null) {
			return 0;
		}
		Image image = getImage(problem, getOutlineResources());
		if (image == null) {
			return 0;
		}
		return image.getBounds().width;
	}

	/**
	 * Width and height hints of -1 leave the image's own size in place; any other hint overrides
	 * that dimension.
	 */
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		Problem problem = getProblem();
		if (problem == null) {
			return new Point(0, 0);
		}
		Image image = getImage(problem, getOutlineResources());
		if (image == null) {
			return new Point(0, 0);
		}
		Rectangle imageBounds = image.getBounds();
		if (wHint != -1) {
			imageBounds.width = wHint;
		}
		if (hHint != -1) {
			imageBounds.height = hHint;
		}
		return new Point(imageBounds.width, imageBounds.height);
	}
	
	public void paint(GC gc, OutlineResources resources) {
		Problem problem = getProblem();
		if (problem == null) {
			return;
		}
		Image image = getImage(problem, resources);
		if (image == null) {
			return;
		}
		// Bounds are stored in outline coordinates and must be moved into viewport coordinates
		// before drawing.
		Rectangle bounds = getTransformation().toViewPort(getBounds());
		gc.drawImage(image, bounds.x, bounds.y);
	}
	
	public Object getElement() {
		return getProblem();
	}
	
	protected abstract Problem getProblem();
	
	protected Image getImage(Problem problem, OutlineResources resources) {
		return getImage(problem.getSeverity(), resources);
	}
	
	/**
	 * Only WARNING, ERROR and FATAL_ERROR have icons; any other severity returns null, which
	 * collapses the marker.
	 */
	protected Image getImage(Severity severity, OutlineResources resources) {
		switch (severity) {
		case WARNING:
			return resources.getWarningImage();
		case ERROR:
			return resources.getErrorImage();
		case FATAL_ERROR:
			return resources.getFatalErrorImage();
		}
		return null;
	}
	
}
