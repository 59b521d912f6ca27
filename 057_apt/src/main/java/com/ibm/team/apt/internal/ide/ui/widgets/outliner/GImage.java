/*
 * Displays a fixed image at its own size, or at a width or height hint when one is given, and
 * scales the image into that box when painting. A null image lays out as 0x0 and is not painted.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GImage extends SimpleGadget {

	private Image fImage;

	public GImage(CompositeGadget parent, Image image) {
		super(parent);

		fImage = image;
	}

	public Image getImage() {
		return fImage;
	}

	public void setImage(Image image) {
		fImage = image;
	}

	@Override
	public int computeMinimalWidth() {
		if (fImage == null)
			return 0;
		
		return fImage.getBounds().width;
	}

	@Override
	protected Point arrangeContent(int originX, int originY, int widthHint, int heightHint) {
		if (fImage == null)
			return new Point(0,0);

		Rectangle imageBounds = fImage.getBounds();

		// A 16x16 image with width hint 40 and a default height hint, for example, is laid out at
		// 40x16.
		if (widthHint != SWT.DEFAULT)
			imageBounds.width = widthHint;
		if (heightHint != SWT.DEFAULT)
			imageBounds.height = heightHint;

		return new Point(imageBounds.width, imageBounds.height);
	}

	@Override
	public void paint(GC gc, OutlineResources outlineResources) {
		if (fImage == null)
			return;
		
		Rectangle viewPort = getTransformation().toViewPort(fBounds);

		Rectangle imageBounds = fImage.getBounds();
		// The full source image is stretched to the viewport, so a hinted size changes its aspect.
		gc.drawImage(fImage, 0, 0, imageBounds.width, imageBounds.height, viewPort.x, viewPort.y, viewPort.width,
				viewPort.height);

		if (getOutlineResources().debugLayout)
			gc.drawRectangle(viewPort.x, viewPort.y, viewPort.width - 1, viewPort.height - 1);
	}

}
