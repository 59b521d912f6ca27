package com.ibm.team.rtc.common.internal.service.web.sprite.layout;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * One image of a sprite: the image, the caller's data attached to it, and the place
 * ({@link #getDeltaX()}, {@link #getDeltaY()}) that {@link SpriteImageCreator} gives it in the sprite.
 */
public class ImageRectangle {

	private final BufferedImage fImg;
	private final Object fData;
	private final Dimension fSize;
	private byte[] fImgHash;
	private int fDeltaX;
	private int fDeltaY;

	public ImageRectangle(BufferedImage img, Object data) {
		fImg = img;
		fData = data;
		fSize = new Dimension(img.getWidth(), img.getHeight());
	}

	BufferedImage getImg() {
		return fImg;
	}

	public Object getData() {
		return fData;
	}

	public Dimension getSize() {
		return fSize;
	}

	public int getDeltaX() {
		return fDeltaX;
	}

	public int getDeltaY() {
		return fDeltaY;
	}

	void setDelta(int deltaX, int deltaY) {
		fDeltaX = deltaX;
		fDeltaY = deltaY;
	}

	/**
	 * The MD5 digest of the image's width, height and ARGB pixels, row by row. Two images with the
	 * same pixels have the same hash, whatever their source format.
	 */
	public byte[] getImgHash() {
		if (fImgHash == null) {
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
			update(md, fSize.width);
			update(md, fSize.height);
			for (int argb : getPixels()) {
				update(md, argb);
			}
			fImgHash = md.digest();
		}
		return fImgHash;
	}

	/**
	 * Whether the other rectangle holds an image of the same size with the same pixels.
	 */
	public boolean imgsAreEqual(ImageRectangle other) {
		if (other == this) {
			return true;
		}
		if (!fSize.equals(other.fSize) || !Arrays.equals(getImgHash(), other.getImgHash())) {
			return false;
		}
		return Arrays.equals(getPixels(), other.getPixels());
	}

	private int[] getPixels() {
		return fImg.getRGB(0, 0, fSize.width, fSize.height, null, 0, fSize.width);
	}

	private static void update(MessageDigest md, int value) {
		md.update((byte) (value >>> 24));
		md.update((byte) (value >>> 16));
		md.update((byte) (value >>> 8));
		md.update((byte) value);
	}
}
