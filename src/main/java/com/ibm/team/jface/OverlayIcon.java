package com.ibm.team.jface;

import java.util.Arrays;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An image made of a base image with overlay images drawn on it, in one corner.
 * <p>
 * The corner is given by the flags: {@link SWT#TOP} or {@link SWT#BOTTOM} with {@link SWT#LEFT} or
 * {@link SWT#RIGHT} (top and left where a side is not given). The overlays are drawn in the order
 * of the array, each on top of the ones before; <code>null</code> entries are skipped.
 * </p>
 */
public class OverlayIcon extends CompositeImageDescriptor {

	private final ImageDescriptor fBase;
	private final Image fBaseImage;
	private final ImageDescriptor[] fOverlays;
	private final Point fSize;
	private final int fFlags;

	/**
	 * @param base the base image
	 * @param overlays the overlays, <code>null</code> entries allowed
	 * @param flags the corner of the overlays
	 */
	public OverlayIcon(ImageDescriptor base, ImageDescriptor[] overlays, int flags) {
		this(base, null, overlays, null, flags);
	}

	/**
	 * @param base the base image
	 * @param overlays the overlays, <code>null</code> entries allowed
	 * @param size the size of the resulting image, or <code>null</code> for the base image's
	 * @param flags the corner of the overlays
	 */
	public OverlayIcon(ImageDescriptor base, ImageDescriptor[] overlays, Point size, int flags) {
		this(base, null, overlays, size, flags);
	}

	/**
	 * @param base the base image (may be <code>null</code> when baseImage is given)
	 * @param baseImage the base image already made from base, drawn in its place (may be
	 *            <code>null</code>)
	 * @param overlays the overlays, <code>null</code> entries allowed
	 * @param size the size of the resulting image, or <code>null</code> for the base image's
	 * @param flags the corner of the overlays
	 */
	public OverlayIcon(ImageDescriptor base, Image baseImage, ImageDescriptor[] overlays, Point size, int flags) {
		fBase = base;
		fBaseImage = baseImage;
		fOverlays = overlays == null ? new ImageDescriptor[0] : overlays.clone();
		fSize = size;
		fFlags = flags;
	}

	private ImageData getBaseImageData() {
		if (fBaseImage != null && !fBaseImage.isDisposed()) {
			return fBaseImage.getImageData();
		}
		if (fBase != null) {
			return fBase.getImageData();
		}
		return null;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		ImageData base = getBaseImageData();
		if (base == null) {
			base = DEFAULT_IMAGE_DATA;
		}
		drawImage(base, 0, 0);
		for (ImageDescriptor overlay : fOverlays) {
			if (overlay == null) {
				continue;
			}
			ImageData data = overlay.getImageData();
			if (data == null) {
				continue;
			}
			int x = (fFlags & SWT.RIGHT) != 0 ? width - data.width : 0;
			int y = (fFlags & SWT.BOTTOM) != 0 ? height - data.height : 0;
			drawImage(data, x, y);
		}
	}

	@Override
	protected Point getSize() {
		if (fSize != null) {
			return new Point(fSize.x, fSize.y);
		}
		if (fBaseImage != null && !fBaseImage.isDisposed()) {
			return new Point(fBaseImage.getBounds().width, fBaseImage.getBounds().height);
		}
		ImageData base = getBaseImageData();
		if (base == null) {
			base = DEFAULT_IMAGE_DATA;
		}
		return new Point(base.width, base.height);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		OverlayIcon other = (OverlayIcon) obj;
		return (fBase == null ? other.fBase == null : fBase.equals(other.fBase))
				&& fBaseImage == other.fBaseImage
				&& Arrays.equals(fOverlays, other.fOverlays)
				&& (fSize == null ? other.fSize == null : fSize.equals(other.fSize))
				&& fFlags == other.fFlags;
	}

	@Override
	public int hashCode() {
		int hash = fBase == null ? 0 : fBase.hashCode();
		hash = 31 * hash + (fBaseImage == null ? 0 : System.identityHashCode(fBaseImage));
		hash = 31 * hash + Arrays.hashCode(fOverlays);
		hash = 31 * hash + (fSize == null ? 0 : fSize.hashCode());
		return 31 * hash + fFlags;
	}
}
