package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Composite image descriptor that draws a front image over a back image, sized to the back image.
 *
 */
public class OverlayImage extends CompositeImageDescriptor {

	private ImageData m_backImage;
	private ImageData m_frontImage;

	public OverlayImage(ImageData backImage, ImageData frontImage) {
		m_backImage = backImage;
		m_frontImage = frontImage;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		// The back image is drawn first so the front one lands on top. Both start at the origin,
		// so any part of the front image outside the back image's size is cut off.
		drawImage(m_backImage, 0, 0);
		drawImage(m_frontImage, 0, 0);
	}

	@Override
	protected Point getSize() {
		// The size comes only from the back image, so the back image must not be null.
		return new Point(m_backImage.width, m_backImage.height);
	}
}
