package com.ibm.team.build.internal.ui;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for the build UI. It holds the plug-in singleton, logging helpers, image lookup
 * and preference defaults.
 */
public class BuildUIPlugin extends AbstractUIPlugin {
	
	private static BuildUIPlugin fgBuildPlugin = null;

	private ResourceManager fResourceManager;

	/**
	 * The platform creates the activator, and the constructor records it as the singleton.
	 * getDefault returns null until then, so the static image helpers below cannot be used before
	 * activation.
	 */
	public BuildUIPlugin() {
        super();
        fgBuildPlugin = this;
    }

    
	public static BuildUIPlugin getDefault() {
		return fgBuildPlugin;
    }
	
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
		}
	
	/**
	 * Used both as the plug-in id in logged statuses and as the bundle to resolve image paths
	 * against.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.build.ui"; //$NON-NLS-1$

	public static final int INTERNAL_ERROR = 120;

	/**
	 * A null message is replaced with an empty string so the logged status always carries some
	 * text. The throwable is still attached.
	 */
	public static void log(Throwable t) {
		String msg = t.getMessage();
		if (msg == null) {
			msg = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, msg, t));
	}

	public static void log(String msg) {
		if (msg == null) {
			msg = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, msg, null));
	}

	public static void log(IStatus status) {
		FoundationLog.log(status);
	}

	/**
	 * Unlike the other overloads, this one passes the message through as given.
	 */
	public static void log(String message, Throwable e) {
        log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, e));
    }

	/**
	 * Get the preference property for the maximum number of results to show when opening queries and editors
	 */
	public static final String PREF_RESULT_LIMIT = "build_result_limit"; //$NON-NLS-1$
	
	/**
     * Shared preference indicating if the user wants to see the dialog that indicates properties were ignored when they paste data into an interactive property control.
     */
    public static final String PREF_SHOW_IGNORED_PROPERTY_DIALOG = "show_ignored_property_dialog"; //$NON-NLS-1$

    /**
     * Shared preference indicating if the user wants to see the dialog that indicates properties were overwritten when they paste data into an interactive property control.
     */
    public static final String PREF_SHOW_OVERWRITTEN_PROPERTY_DIALOG = "show_overwritten_property_dialog"; //$NON-NLS-1$

    /**
     * Shared preference indicating if the user wants to see build folders.
     */
    public static final String PREF_SHOW_BUILD_FOLDERS = "show_build_folders"; //$NON-NLS-1$

    /**
     * Returns the image for the given {@link ImageDescriptor}, obtained through the plug-in's resource manager.
	 * @see ResourceManager
     */
    public static Image getImage(ImageDescriptor imageDesc) {
    	// Images come from this plug-in's resource manager. They are released when stop disposes
    	// it, so callers must not keep them past shutdown.
    	return JazzResources.getImageWithDefault(getDefault().getResourceManager(), imageDesc);
    }

    /**
     * Returns the image with the given path from the plug-in's image registry, registering it on first use.
     */
    public static Image getImage(String imgPath) {
		// The registry is keyed by image path. The first request registers a descriptor, and later
		// requests reuse the cached image.
		ImageRegistry reg = getDefault().getImageRegistry();
		Image img = reg.get(imgPath);
		
		if (img == null) {
			ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(getUniqueIdentifier(), imgPath);
			reg.put(imgPath, desc);
			// Read back from the registry because the registry creates and owns the image from the
			// descriptor just stored.
			img = reg.get(imgPath);
		}
		return img;
	}

    /**
     *  Returns the image descriptor with the given path, registering it on first use.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        ImageRegistry reg = getDefault().getImageRegistry();
        // Reuses an already registered descriptor, so getImage and getImageDescriptor share one
        // entry per path.
        ImageDescriptor desc = reg.getDescriptor(path);
        if (desc == null) {
            desc = AbstractUIPlugin.imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            reg.put(path, desc);
        }
        return desc;
    }

	private ResourceManager getResourceManager() {
		if (fResourceManager == null) {
			// Created lazily on first image request. It is parented on the shared JFace resources,
			// so disposing it frees only what was allocated through it.
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return fResourceManager;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		try {
			if (fResourceManager != null) {
				fResourceManager.dispose();
				fResourceManager = null;
			}
			// Cancels only jobs whose family is this plug-in instance.
			Job.getJobManager().cancel(fgBuildPlugin);
		} finally {
			// Runs even if disposal or cancelling throws, so the bundle always completes its stop.
			super.stop(context);
		}
	}
	
	protected void initializeDefaultPreferences(IPreferenceStore store) {
        // All three default to true, so the dialogs and build folders are shown until the user
        // turns them off.
        store.setDefault(PREF_SHOW_IGNORED_PROPERTY_DIALOG, true);
        store.setDefault(PREF_SHOW_OVERWRITTEN_PROPERTY_DIALOG, true);
        store.setDefault(PREF_SHOW_BUILD_FOLDERS, true);
    }
}
