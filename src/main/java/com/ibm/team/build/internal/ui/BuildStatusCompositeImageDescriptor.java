/*
 * Produces build result icons: the build result base image with an overlay chosen by build status,
 * or the abandoned build icon for a null or incomplete result. getBuildResultComposite picks the
 * descriptor and has the given ResourceManager create the image, so that manager owns the created
 * image.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class BuildStatusCompositeImageDescriptor extends AbstractBuildCompositeImageDescriptor {
	/**
	 * Constructs a new <code>BuildStatusCompositeImageDescriptor</code>.
	 * 
	 * @param baseImage
	 *            The base image to decorate
	 * @param status
	 *            The build status used to get the adornment image
	 */
	public BuildStatusCompositeImageDescriptor(final Image baseImage, final BuildStatus status) {
		super(baseImage, status);
	}

	/**
	 * OK, WARNING and ERROR each get an overlay; any other status returns null data.
	 */
	protected ImageData getOverlay() {
		ImageData data = null;
		BuildStatus status = (BuildStatus) getAdornmentObject();
		switch (status) {
		case OK:
			data = BuildUIPlugin.getImageDescriptor("icons/ovr16/success_ovr.gif").getImageData(); //$NON-NLS-1$
			break;
		case WARNING:
			data = BuildUIPlugin.getImageDescriptor("icons/ovr16/warn_ovr.gif").getImageData(); //$NON-NLS-1$
			break;
		case ERROR:
			data = BuildUIPlugin.getImageDescriptor("icons/ovr16/failed_ovr.gif").getImageData(); //$NON-NLS-1$
			break;
		default:
			break;
		}
		return data;
	}
	
	private static ImageDescriptor getBuildResultCompositeImageDescriptor(IBuildResult buildResult) {
		ImageDescriptor imageDescriptor = null;
		if (buildResult == null) {
			imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/abanblds_obj.gif"); //$NON-NLS-1$
		} else if (buildResult.getState() == BuildState.INCOMPLETE) {
			imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/abanblds_obj.gif"); //$NON-NLS-1$
		} else {
			Image newImage = BuildUIPlugin.getImage("icons/obj16/bld_rslt.gif"); //$NON-NLS-1$
			// The status is cast to BuildStatus because getOverlay switches on that type.
			imageDescriptor = new BuildStatusCompositeImageDescriptor(newImage, (BuildStatus) buildResult.getStatus());
			
		}
		return imageDescriptor;
	}
	
	public static Image getBuildResultComposite(IBuildResult buildResult, ResourceManager resourceManager) {
		// The image comes from the caller's resource manager, so its lifetime follows that
		// manager.
		return (Image) resourceManager.createImage(getBuildResultCompositeImageDescriptor(buildResult));
	}
}
