/*
 * Shrinks image data larger than the 100 by 100 photo frame so its longer side becomes 100 pixels,
 * and returns smaller or null input unchanged.
 */
package com.ibm.team.process.internal.ide.ui;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;

public class ImageUtilities {

	public static final int PHOTO_FRAME_HEIGHT = 100;
	public static final int PHOTO_FRAME_WIDTH = 100;

	public static ImageData scale(ImageData imageData) {
		if (imageData == null) return null;
		int width = imageData.width;
		int height = imageData.height;

		if (height > PHOTO_FRAME_HEIGHT || width > PHOTO_FRAME_WIDTH) {
			// Scale the longer side down to the frame, keeping the aspect ratio
			float percentage;
			// A square image takes this branch. For an image 400 wide by 250 high, the factor is
			// 0.25, giving 100 by 62 after truncation.
			if (height >= width) {
				percentage = 100F / (float)height;
				height = 100;
				width = (int)(width * percentage);
			} else {
				percentage = 100F / (float)width;
				width = 100;
				height = (int)(height * percentage);
			}
			try {
				imageData = imageData.scaledTo(width, height);
			} catch (ArrayIndexOutOfBoundsException e) {
				// A failed scale surfaces as an SWTException whose message is built from the frame
				// size.
				throw new SWTException(40, NLS.bind(Messages.ImageUtilities_0, PHOTO_FRAME_WIDTH, PHOTO_FRAME_HEIGHT));
			}
		}
		return imageData;
	}
}
