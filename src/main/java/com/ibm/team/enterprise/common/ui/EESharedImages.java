package com.ibm.team.enterprise.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Class which holds onto (instance) reference of all available images.  
 * 
 * This class is able to transform an image ID of type
 * 
 * IEESharedImages.IMG_XXX (the value for IMG_XXX is the
 * plugin relative path of the image: "/icons/dlcl16/image_name.gif"
 * 
 * into the appropriate image definition.
 */
public class EESharedImages implements IEESharedImages {

	/**
	 * Lazily created without synchronization, so two threads racing on the first call can each
	 * build an instance.
	 */
	public static EESharedImages _instance;

	/**
	 * The first call must come after the plug-in has started, because the constructor calls
	 * Activator.getDefault().
	 */
	public static EESharedImages getInstance() {
		if (_instance == null) {
			_instance = new EESharedImages();
		}
		return _instance;
	}
	
	private final ImageRegistry imageRegistry;

	private EESharedImages() {
		// The registry is captured once. If the plug-in restarts, this instance keeps the old
		// registry.
		imageRegistry = Activator.getDefault().getImageRegistry();
	}

	public Image getImage(String key) {
		Image img = imageRegistry.get(key);
		
		// A disposed image is returned as null rather than as an unusable handle.
		if (img != null && img.isDisposed()) {
			img = null;
		}
		return img;
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return imageRegistry.getDescriptor(key);
	}
}
