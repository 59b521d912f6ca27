package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetDocumentProvider;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for the system definition UI
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.systemdefinition.ui"; //$NON-NLS-1$

	/**
	 * Paths are relative to the plug-in root and double as image registry keys in getImage.
	 */
	public static final String ICON_ELCL16_CLOSE = "icons/elcl16/close.png"; //$NON-NLS-1$

	public static final String ICON_ELCL16_CLOSE_HOT = "icons/elcl16/close_hot.png"; //$NON-NLS-1$

	public static final String ICON_OBJ16_DSDEF = "icons/obj16/dsdef_obj.gif"; //$NON-NLS-1$

	public static final String ICON_OVR16_FAILED = "icons/ovr16/failed_ovr.gif"; //$NON-NLS-1$

	public static final String ICON_WIZBAN_DSDEF = "icons/wizban/dsdefban_wiz.gif"; //$NON-NLS-1$

	/** The shared instance */
	private static Activator plugin;
	
	/** The resource manager for images used in the UI */
	private ResourceManager fResourceManager;
	
	private AntSnippetDocumentProvider fDocumentProvider;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		try {
			if (fResourceManager != null) {
				fResourceManager.dispose();
				fResourceManager = null;
			}
			// Cancels jobs that report this plug-in instance as their family. It runs before the
			// shared instance is cleared.
			Job.getJobManager().cancel(plugin);
		} finally {
			// The finally block clears the shared instance and runs super.stop even if disposal or
			// cancellation throws.
			plugin = null;
			super.stop(context);
		}
	}

	/**
	 * Returns the shared Activator instance
	 * 
	 * @return The instance of the shared Activator
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the unique identifier of this plugin
	 * 
	 * @return The unique identifier of this plugin
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}
	
	/**
	 * Log an exception as an error.
	 * @param exception
	 */
	public static void log(Throwable exception){
		// An empty string replaces a null message so the logged status always carries message
		// text.
		String message = exception.getMessage();
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, exception));
	}	
	
	/**
	 * Log an error message.
	 * @param message
	 */
	public static void log(String message){
		if (message == null) {
			message = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, null));
	}	
	
	/**
	 * Log a status message.
	 * @param status
	 */
	public static void log(IStatus status) {
		FoundationLog.log(status);
	}
	
	/**
	 * Unlike the static variants, the status code here is IStatus.OK, although the severity is
	 * still ERROR.
	 */
	public void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, e));
	}

	/**
	 * Usable only while the plug-in is started, because getDefault() is null before start and
	 * after stop. The path is the registry key, and the descriptor is registered on first request.
	 */
	public static Image getImage(String path) {
		ImageRegistry imageRegistry = getDefault().getImageRegistry();
		Image image = imageRegistry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
			imageRegistry.put(path, descriptor);
			// The image registry creates and owns the image, so callers must not dispose it.
			image = imageRegistry.get(path);			
		} 
		return image;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
		ImageRegistry imageRegistry = getDefault().getImageRegistry();
		ImageDescriptor descriptor = imageRegistry.getDescriptor(path);
		if (descriptor == null) {
			descriptor = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
			imageRegistry.put(path, descriptor);
		}
		return descriptor;
	}
	


    /**
     * Images come from the plug-in resource manager, which stop disposes.
     */
    public static Image getImage(final ImageDescriptor imageDesc) {
        return JazzResources.getImageWithDefault(getDefault().getResourceManager(), imageDesc);
    }
       
	/**
	 * Synchronized so that concurrent callers share a single provider instance.
	 */
	public synchronized AntSnippetDocumentProvider getDocumentProvider() {
		if (fDocumentProvider == null) {
			fDocumentProvider = new AntSnippetDocumentProvider();
		}
		return fDocumentProvider;
	}
	
		
	/**
	 * Returns the plug-in's resource manager used to manage UI 
	 * resources, such as images.
	 * <p>
	 * Use of the resource manager relieves the caller from explicitly disposing resources.
     * @return ResourceManager resource manager
	 */
    private ResourceManager getResourceManager() {
        // Created on first use and disposed in stop. A call after stop creates a new manager.
        if (fResourceManager == null) {
            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return fResourceManager;
    }
}
