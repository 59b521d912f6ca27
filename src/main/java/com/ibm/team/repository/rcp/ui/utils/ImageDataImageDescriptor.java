package com.ibm.team.repository.rcp.ui.utils;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * An image descriptor that holds a copy of the pixels of an image. It stays valid after the image
 * it was made from is disposed, and two descriptors of the same pixels are equal, so that a
 * resource manager shares the images made from them.
 */
public final class ImageDataImageDescriptor extends ImageDescriptor {

	private final ImageData data;

	private ImageDataImageDescriptor(ImageData data) {
		this.data = data;
	}

	/**
	 * @param image
	 *            the image, not disposed
	 * @return a descriptor of the pixels that the image shows now
	 */
	public static ImageDescriptor createFromImage(Image image) {
		return new ImageDataImageDescriptor(image.getImageData());
	}

	public ImageData getImageData() {
		return (ImageData) data.clone();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImageDataImageDescriptor)) {
			return false;
		}
		ImageData other = ((ImageDataImageDescriptor) obj).data;
		return data.width == other.width && data.height == other.height && data.depth == other.depth
				&& data.bytesPerLine == other.bytesPerLine && data.scanlinePad == other.scanlinePad
				&& data.transparentPixel == other.transparentPixel && data.alpha == other.alpha
				&& Arrays.equals(data.data, other.data) && Arrays.equals(data.alphaData, other.alphaData)
				&& Arrays.equals(data.maskData, other.maskData) && samePalette(data.palette, other.palette);
	}

	public int hashCode() {
		return (data.width * 31 + data.height) * 31 + Arrays.hashCode(data.data);
	}

	private static boolean samePalette(PaletteData p1, PaletteData p2) {
		if (p1 == p2) {
			return true;
		}
		if (p1 == null || p2 == null || p1.isDirect != p2.isDirect) {
			return false;
		}
		if (p1.isDirect) {
			return p1.redMask == p2.redMask && p1.greenMask == p2.greenMask && p1.blueMask == p2.blueMask;
		}
		RGB[] rgbs1 = p1.getRGBs();
		RGB[] rgbs2 = p2.getRGBs();
		return Arrays.equals(rgbs1, rgbs2);
	}
}
