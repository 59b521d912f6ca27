/*
 * Builds image data from another descriptor's image, replacing any mask, transparent pixel or
 * global alpha with per-pixel alpha values.
 */
package com.ibm.team.jface;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;

/**
 * A faded copy of an icon: every pixel keeps its color and gets half its opacity.
 */
public class DimmedIconDescriptor extends ImageDescriptor {

	private final ImageDescriptor fOriginal;

	public DimmedIconDescriptor(ImageDescriptor original) {
		fOriginal = original;
	}

	@Override
	public ImageData getImageData() {
		// No original, or no data from it, gives null.
		ImageData original = fOriginal == null ? null : fOriginal.getImageData();
		if (original == null) {
			return null;
		}
		ImageData data = (ImageData) original.clone();
		ImageData mask = original.getTransparencyType() == SWT.TRANSPARENCY_MASK
				|| original.getTransparencyType() == SWT.TRANSPARENCY_PIXEL ? original.getTransparencyMask() : null;
		byte[] alphas = new byte[data.width * data.height];
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				int alpha;
				// Alpha comes from alpha data or global alpha when present, else from the mask (0
				// or 255), else fully opaque.
				if (original.alphaData != null || original.alpha != -1) {
					alpha = original.getAlpha(x, y);
				} else if (mask != null) {
					alpha = mask.getPixel(x, y) == 0 ? 0 : 255;
				} else {
					alpha = 255;
				}
				// Halving: 255 becomes 127, 100 becomes 50, and 0 stays 0.
				alphas[y * data.width + x] = (byte) (alpha / 2);
			}
		}
		// Other transparency is cleared so only the new alpha data applies.
		data.maskData = null;
		data.transparentPixel = -1;
		data.alpha = -1;
		data.alphaData = alphas;
		return data;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DimmedIconDescriptor)) {
			return false;
		}
		DimmedIconDescriptor other = (DimmedIconDescriptor) obj;
		// Equal when wrapping equal originals.
		return fOriginal == null ? other.fOriginal == null : fOriginal.equals(other.fOriginal);
	}

	@Override
	public int hashCode() {
		return 17 + (fOriginal == null ? 0 : fOriginal.hashCode());
	}
}
