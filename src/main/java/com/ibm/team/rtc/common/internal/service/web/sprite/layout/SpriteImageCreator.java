package com.ibm.team.rtc.common.internal.service.web.sprite.layout;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Lays images out in one sprite: one column, in the order given, each image at x 0 and below the
 * one before it. The place of each image is set on its {@link ImageRectangle}.
 */
public class SpriteImageCreator {

	/** The sprite image; null when there were no images. */
	public static class SpriteInfo {
		private final BufferedImage fImg;

		SpriteInfo(BufferedImage img) {
			fImg = img;
		}

		public BufferedImage getImg() {
			return fImg;
		}
	}

	public SpriteInfo process(List<ImageRectangle> images) {
		int width = 0;
		int height = 0;
		for (ImageRectangle image : images) {
			image.setDelta(0, height);
			height += image.getSize().height;
			width = Math.max(width, image.getSize().width);
		}
		if (width == 0 || height == 0) {
			return new SpriteInfo(null);
		}
		BufferedImage sprite = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sprite.createGraphics();
		try {
			for (ImageRectangle image : images) {
				g.drawImage(image.getImg(), image.getDeltaX(), image.getDeltaY(), null);
			}
		} finally {
			g.dispose();
		}
		return new SpriteInfo(sprite);
	}
}
