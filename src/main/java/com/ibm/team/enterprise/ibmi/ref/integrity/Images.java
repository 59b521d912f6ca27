/*
 * Hands out plugin icons by key and caches them in the plugin's image registry. A key such as
 * "obj16/langdef_obj" maps to icons/obj16/langdef_obj.gif under the bundle root. getImage checks
 * the registry first and, on a miss, registers a descriptor built from that URL, so each icon is
 * loaded once and later calls share the same Image. Both static fields read Activator.getDefault()
 * when the class is first used, so the plugin must be active by then.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class Images {

	/**
	 * Images created by the registry are owned by it, so callers must not dispose what these
	 * getters return.
	 */
	private static ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();
	private static URL installURL = Activator.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
	
	private Images() {
		
	}

	/**
	 * The key goes straight to getImage, so it must be a path under icons/ without the .gif
	 * suffix.
	 */
	public static final Image getSpecifiedImage(String impagePath) {
		return getImage(impagePath);
	}	
	
	public static final Image getLanguageDefinitionImage() {
		return getImage("obj16/langdef_obj"); //$NON-NLS-1$
	}
	
	public static final Image getTranslatorImage() {
		return getImage("obj16/translator_obj"); //$NON-NLS-1$
	}
	
	public static final Image getLanguageDefinitionArchivedImage() {
		return getImage("obj16/langdef_arch_obj"); //$NON-NLS-1$
	}
	
	public static final Image getTranslatorArchivedImage() {
		return getImage("obj16/translator_arch_obj"); //$NON-NLS-1$
	}
	
	public static final Image getSearchPathImage() {
		return getImage("obj16/searchpth"); //$NON-NLS-1$
	}

	public static final Image getLibraryImage() {
		return getImage("obj16/libdef"); //$NON-NLS-1$
	}

	public static final Image getSearchPathArchivedImage() {
		return getImage("obj16/searchpth_dis"); //$NON-NLS-1$
	}

	public static final Image getLibraryArchivedImage() {
		return getImage("obj16/libdef_dis"); //$NON-NLS-1$
	}

	private static Image getImage(String key) {
		Image image = imageRegistry.get(key);

		if (null == image) {
			// Registering the descriptor and then reading back makes the registry create the Image
			// and keep ownership of it.
			imageRegistry.put(key, getImageDescriptor(key));
			image = imageRegistry.get(key);
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		ImageDescriptor imageDescriptor;
		imageDescriptor = primGetImageDescriptor(key);
		return imageDescriptor;
	}

	private static ImageDescriptor primGetImageDescriptor(String key) {
		ImageDescriptor imageDescriptor = null;
	
		try {
			// For example, "obj16/searchpth" resolves against the bundle root to
			// icons/obj16/searchpth.gif. A malformed URL leaves the descriptor null.
			imageDescriptor = ImageDescriptor.createFromURL(new URL(installURL, 
					"icons/" + key + ".gif")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			// Do nothing
		}
		return imageDescriptor;
	}	

}
