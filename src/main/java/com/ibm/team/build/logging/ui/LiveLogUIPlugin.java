package com.ibm.team.build.logging.ui;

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
 * Plug-in activator. The constructor records the instance returned by getDefault.
 */
public class LiveLogUIPlugin extends AbstractUIPlugin {

	// The singleton instance of the plug-in
	private static LiveLogUIPlugin fLiveLogPlugin;
	
	// The resources that this plug-in is managing
	private ResourceManager fResourceManager;
	
	public static final String PLUGIN_ID = "com.ibm.team.build.logging.ui"; //$NON-NLS-1$	
	
	/* Preference keys */
	public static final String PREF_CONSOLE_VERBOSE = "com.ibm.team.build.console.verbose";				 //$NON-NLS-1$
	public static final String PREF_CONSOLE_SHOW_TIMESTAMPS = "com.ibm.team.build.console.timestamp";			 //$NON-NLS-1$
	public static final String PREF_CONSOLE_PREPROCESSING_LEVEL = "com.ibm.team.build.console.preprocessingLevel"; //$NON-NLS-1$
	
	/**
	 * System property to enable the Live Logging feature.
	 * 
	 * To enable, the following property should be added to the Eclipse <code>eclipse.ini</code> file.
	 * <code>-Dcom.ibm.team.build.logging.enabled=true</code>
	 */
	private static final String SYSPROP_LIVELOGGING_FEATURE_ENABLED = "com.ibm.team.build.logging.enabled"; //$NON-NLS-1$

	/**
	 * System property for build monitoring, which maps console logs to build results.
	 */
	private static final String SYSPROP_LIVELOGGING_BUILD_MONITORING_ENABLED = "com.ibm.team.build.logging.buildmonitoring.enabled"; //$NON-NLS-1$
	
	/**
	 * Returns <code>True</code> if the Live Logging feature is enabled, otherwise <code>False</code>.
	 * @return whether the Live Logging feature is enabled
	 */
	public static boolean isLiveLoggingFeatureEnabled() {
		// Boolean.valueOf(String) is true only for "true", ignoring case. An unset property gives
		// null and therefore false.
		Boolean maybeEnabled = Boolean.valueOf(System.getProperty(SYSPROP_LIVELOGGING_FEATURE_ENABLED));
		return maybeEnabled;
	}
	
	public LiveLogUIPlugin() {
		super();
		fLiveLogPlugin = this;
	}

	/**
	 * Returns the singleton instance of the plug-in
	 *
	 * @return the singleton instance of the plug-in.
	 */
	public static LiveLogUIPlugin getDefault() {
		return fLiveLogPlugin;
	}
	
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * Logs the specified throwable with this plug-in's log.
	 *
	 * @param t throwable to log
	 */
	public static void log(Throwable t) {
		// A throwable without a message is logged with an empty message, so the Status never gets
		// null.
		String msg = t.getMessage();
		if (msg == null) {
			msg = ""; //$NON-NLS-1$
		}
		// Every message is logged at ERROR severity, with ERROR also used as the status code.
		log(new Status(IStatus.ERROR, getUniqueIdentifier(),
			IStatus.ERROR, msg, t));
	}

	/**
	 * Logs the specified message with this plug-in's log.
	 *
	 * @param message message to log
	 */
	public static void log(String message) {
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(),
			IStatus.ERROR, message, null));
	}

	/**
	 * Logs the specified status with this plug-in's log.
	 *
	 * @param status status to log
	 */
	public static void log(IStatus status) {
		FoundationLog.log(status);
	}

	/** 
	 * Convenience method to load and cache images in this plugin's
	 * image registry.
	 *  
	 * IMPORTANT: ONLY USE THIS METHOD FOR IMAGE PATHS THAT DO NOT CHANGE
	 * (no dynamically generated image descriptors based on properties).
	 * If you need to generate image descriptors based on data, please
	 * use {@link #getImage(ImageDescriptor)}. 
	 * 
	 * @param path Relative path to the image
	 * @return an image specified by the path or null
	 */
	public static Image getImage(String path) {
		// Images are cached by path in the plug-in's image registry. The registry owns them, so
		// callers must not dispose them.
		ImageRegistry registry = getDefault().getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor id = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
			// The descriptor is registered and then read back so the registry creates and caches
			// the image. A path that resolves to no descriptor yields null.
			registry.put(path, id);
			image = registry.get(path);
		}
		return image;
	}
	
	/**
	 * Returns the image descriptor associated with the given id, creating and
	 * registering it if it is not yet in the image registry.
	 * 
	 * @param id the path to the image file relative to the root of the plugin
	 * @return the image descriptor associated with the given id, or <code>null</code>
	 * @see ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(String id) {
		ImageRegistry registry = getDefault().getImageRegistry();
		ImageDescriptor image = registry.getDescriptor(id);
		if (image == null) {
			// Uses the same registry keys as getImage(String), so a path cached by either method
			// is shared.
			image = imageDescriptorFromPlugin(getUniqueIdentifier(), id);
			registry.put(id, image);
		}
		return image;
	}

	/** 
	 * Get the resource manager for this plugin, creating it on first use
	 * 
	 * @return the resource manager
	 */
	private ResourceManager getResourceManager() {
		if (fResourceManager == null) {
			// Created lazily as a child of the JFace global resources, and released in stop.
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		}		
		return fResourceManager;
	}
	

	/**
	 * Returns the image associated with the given <code>ImageDescriptor</code>.
	 * <p>
	 * This can be used to get an image for use outside of the
	 * image registry for this plugin (such as when creating SWT widgets).
	 * This image is owned by the resource manager for this plugin.
	 * </p>
	 * 
	 * @param imageDesc <code>ImageDescriptor</code> used to create the image
	 * @return the image, or null if it can't be created.
	 */
	public static Image getImage(ImageDescriptor imageDesc) {
		// The returned image belongs to this plug-in's resource manager and stays valid until stop
		// disposes it.
		return JazzResources.getImageWithDefault(getDefault().getResourceManager(), imageDesc);
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// super.stop runs even if disposing resources or cancelling jobs throws.
		try {
			// Dispose of resource manager
			if (fResourceManager != null) {
				fResourceManager.dispose();
				fResourceManager = null;
			}

			// Cancels only jobs whose family matches this plug-in instance.
			Job.getJobManager().cancel(fLiveLogPlugin);

		} finally {
			super.stop(context);
		}
	}
	
	/**
	 * Logs the specified message and throwable with this plug-in's log.
	 * 
	 * @param message message to log
	 * @param t
	 *            throwable to log
	 */
	public static void log(String message, Throwable t) {
		log(new Status(IStatus.ERROR, getUniqueIdentifier(),
				IStatus.ERROR, message, t));
	}
	
	@Override
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		// Console flags
		// By default, console is verbose and timestamps are shown
		store.setDefault(LiveLogUIPlugin.PREF_CONSOLE_VERBOSE, true);  
		store.setDefault(LiveLogUIPlugin.PREF_CONSOLE_SHOW_TIMESTAMPS, true);
		// -1 is the default preprocessing level, which PreprocessingMenuAction reads at
		// construction.
		store.setDefault(LiveLogUIPlugin.PREF_CONSOLE_PREPROCESSING_LEVEL, -1);
	}
}
