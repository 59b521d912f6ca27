/*
 * Looks up shared images by string key, as an Image or an ImageDescriptor.
 */
package com.ibm.team.enterprise.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface IEESharedImages {

	public final String IMG_INFO = "IMG_INFO"; //$NON-NLS-1$
	
	Image getImage(String key);
	
	ImageDescriptor getImageDescriptor(String key);
}
