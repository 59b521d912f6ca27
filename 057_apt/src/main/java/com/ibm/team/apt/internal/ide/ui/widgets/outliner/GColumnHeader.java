package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * A gadget that serves as the header of a column. The header contains a label and an image describing 
 * the content of the column. The label is centered and the image is placed left of it with a margin
 * of 5 pixels.
 */
public class GColumnHeader extends CompositeGadget {
	
	private final Gadget fLabel;
	private final Gadget fImage;
	
	/**
	 * Constructs a gadget.
	 * @param parent A parent gadget (can't be <code>null</code>).
	 * @param label The labels text
	 * @param image An ImageDescriptor used to create graphics to draw the image. When the header is disposed,
	 * the image will be disposed as well.  <code>null</code> is permitted.
	 */
	public GColumnHeader(CompositeGadget parent, String label, ImageDescriptor image) {
		super(parent);
		if (label != null) {
			int style= SWT.CENTER;
			fLabel= new GLabel(this, label, style);
		} else {
			fLabel= new GVoid(this);
		}
		if (image != null) {
			// The image is created here from the descriptor, so this gadget disposes it.
			fImage= new GImage(this, image.createImage()) {
				public void dispose() {
					getImage().dispose();
				}
			};
		} else {
			fImage= new GVoid(this);
		}
	}
	
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		fImage.layout(x, y, -1, -1);
		fLabel.layout(x, y, wHint, hHint);
		// Centers the label in wHint and places the image 5 pixels to its left. With a hint of
		// 200, a label of 60 and an image of 16, the label moves by 70 and the image by 49.
		int deltaX= wHint/2 - fLabel.getWidth() / 2;
		fLabel.move(deltaX, 0);
		fImage.move(deltaX - fImage.getWidth() - 5, 0);
		// The shorter of the two is centered vertically against the taller.
		if (fImage.getHeight() > fLabel.getHeight()) {
			fLabel.move(0, (fImage.getHeight() - fLabel.getHeight()) / 2);
		} else {
			fImage.move(0, (fLabel.getHeight() - fImage.getHeight()) / 2);
		}
		// Reports the content width, not wHint.
		return new Point(fLabel.getWidth() + fImage.getWidth() + 5, max(fLabel.getHeight(), fImage.getHeight()));
	}

	public int computeMinimalWidth() {
		// A fixed minimum of 200 regardless of label or image size.
		return 200;
	}
}
