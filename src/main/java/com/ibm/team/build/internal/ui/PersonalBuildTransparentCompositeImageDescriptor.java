package com.ibm.team.build.internal.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * A composite image descriptor that allows you to add the transparent personal build indicator to a specified image.
 */
public class PersonalBuildTransparentCompositeImageDescriptor extends AbstractBuildCompositeImageDescriptor {

	/**
	 * Create the composite for Personal builds
	 *
	 * @param baseImage the image to add the indicator to.
	 */
	public PersonalBuildTransparentCompositeImageDescriptor(Image baseImage) {
		// The transparent overlay image data is read once, from the plug-in's icon path, when the
		// descriptor is created.
		super(baseImage, BuildUIPlugin.getImageDescriptor("icons/ovr16/personal_bld_transparent_ovr.gif").getImageData());
	}

	protected ImageData getOverlay()
	{
		// The constructor hands the superclass an ImageData as the adornment, and this cast
		// expects that object back.
		return (ImageData)getAdornmentObject();
	}

	protected Point getOverlayLocation(ImageData overlay) {
		// The overlay sits at the left edge, 2 px down, whatever its size.
		return new Point(0, 2);
	}
}
