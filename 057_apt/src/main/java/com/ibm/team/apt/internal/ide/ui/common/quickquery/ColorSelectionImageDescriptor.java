/*
 * Describes a small square color swatch icon drawn on demand. createImage paints a bordered square
 * of the given color centered on a transparent canvas, and getImageData renders through
 * createImage and keeps only the pixel data. equals and hashCode compare the color and both sizes,
 * so equal descriptors can stand for one cached image.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Descriptor for the color selection images.
 */
public class ColorSelectionImageDescriptor extends ImageDescriptor {
	private final RGB fColor;
	private final Device fDevice;
	private final int fImageSize;
	private final int fRectangleSize;

	/**
	 * @param device Parent device
	 * @param color Color to be hold by the image
	 */
	public ColorSelectionImageDescriptor(Device device, RGB color) {
		// Default is a 16 pixel icon holding a 10 pixel swatch.
		this(device, color, 16, 10);
	}
	
	/**
	 * @param device Parent device
	 * @param color Color to be hold by the image
	 * @param imageSize Icon size - width/height
	 * @param rectangleSize Colored rectangle size - width/height
	 */
	public ColorSelectionImageDescriptor(Device device, RGB color, int imageSize, int rectangleSize) {
		fDevice = device;
		fColor = color;
		fImageSize = imageSize;
		fRectangleSize = rectangleSize;
	}
	
	@Override
	public ImageData getImageData () {
		// Renders a throwaway image only to copy out its data, then frees the native image.
		Image image = createImage();
		ImageData res = image.getImageData();
		image.dispose();
		return res;
	}
	
	@Override
	public Image createImage() {
		Color borderColor = PlanningUIPlugin.getDefault().getDarkShadow();
		Color color = new Color(fDevice, fColor);
		RGB unused = new RGB(0, 0, 0);
		// Two bits per pixel give a four-entry palette: index 0 is the swatch color, 1 the border,
		// and 2 and 3 are filler entries.
		ImageData data = new ImageData(fImageSize, fImageSize, 2, new PaletteData(new RGB[] { fColor, borderColor.getRGB(), unused, unused }));
		data.transparentPixel = 3;
		// With two bits per pixel, each 0xFF byte sets four pixels to index 3, the transparent
		// one, so everything outside the swatch stays see-through.
		Arrays.fill(data.data, (byte)0xFF);
		Image image = new Image(fDevice, data);
		GC gc = new GC(image);
		gc.setBackground(color);
		gc.setForeground(borderColor);
		// Centers the swatch: with the defaults diff is (16-10)/2 = 3, the fill covers 9x9 pixels
		// from (3,3), and the outline, which reaches one pixel past its width, spans 3 through 12,
		// giving a 10 pixel square.
		int diff = (fImageSize-fRectangleSize)/2;
		gc.fillRectangle(diff, diff, fRectangleSize-1, fRectangleSize-1);
		gc.drawRectangle(diff, diff, fRectangleSize-1, fRectangleSize-1);
		gc.dispose();
		color.dispose();
		return image;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash covers the same fields that equals compares; the device takes part in neither.
		result = prime * result + ((fColor == null) ? 0 : fColor.hashCode());
		result = prime * result + fImageSize;
		result = prime * result + fRectangleSize;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ColorSelectionImageDescriptor other = (ColorSelectionImageDescriptor) obj;
		if (fImageSize != other.fImageSize)
			return false;
		if (fRectangleSize != other.fRectangleSize)
			return false;
		if (fColor == null) {
			if (other.fColor != null)
				return false;
		}else if (!fColor.equals(other.fColor))
			return false;
		return true;
	}
}
