package com.ibm.team.collaboration.internal.java.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for com.ibm.team.collaboration.java.ide UI bundle.
 * 
 */
public final class JavaCollaborationPlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID =   "com.ibm.team.collaboration.java.ide.ui"; //$NON-NLS-1$

    /**
     * Image registry.
     */
    private static ImageRegistry fgRegistry;

    /**
     * Singleton instance of the common UI plugin.
     */
    private static JavaCollaborationPlugin fgPlugin;

    /**
     * Gets the image from the registry for the given path relative to the root of
     * the plugin directory. Each path can only have one image.
     * 
     * @param path
     *            Path relative to the root of the plugin.
     * @return The image at the given path.
     */
    public static Image getImage(String path) {
        // Created lazily because it needs the workbench display, so callers must run inside a
        // running workbench.
        if (fgRegistry == null) {
            fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        }
        Image image = fgRegistry.get(path);
        // On first request for a path, the descriptor from this plug-in's bundle is registered and
        // then read back. The registry then creates and owns the Image, so callers must not
        // dispose it.
        if (image == null) {
            ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
            fgRegistry.put(path, d);
            image = fgRegistry.get(path);
        }
        return image;
    }

    /**
     * Gets the image descriptor from the registry for the given path relative to the root of the
     * plugin directory. Each path can only have one image descriptor.
     * 
     * @param path
     *            Path relative to the root of the plugin.
     * @return The image descriptor at the given path.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // This shares the registry with getImage, so a path registered through either method
        // resolves to the same entry.
        if (fgRegistry == null) {
            fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
        }
        ImageDescriptor d = fgRegistry.getDescriptor(path);
        if (d == null) {
            d = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
            fgRegistry.put(path, d);
        }
        return d;
    }

	/**
	 * Returns an instance of this plugin. 
	 * @return the common plugin
	 */
	public static JavaCollaborationPlugin getInstance() {
		return fgPlugin;
	}

	/**
	 * Creates a new instance of the common UI plugin. This constructor
	 * should only be called by the JVM.
	 */
	public JavaCollaborationPlugin() {
		super();
		// The framework creates this instance. getInstance returns null before construction and
		// after stop.
		fgPlugin = this;
	}

	/**
	 * Helper method for logging status messages.
	 * 
	 * @param status Status to log.
	 */
    public void log(IStatus status) {
        getLog().log(status);
    }

    /**
     * Helper method for logging status messages.
     * 
     * @param message Message to log.
     */
    public void log(String message) {
        // Logged as an error with the plug-in specific code 10001.
        log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));
    }

    /**
     * Helper method for logging throwable messages.
     * 
     * @param e Exception to log.
     */
    public void log(Throwable e) {
        // IStatus.ERROR is also used as the status code here.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", e)); //$NON-NLS-1$
    }
	
	/**
	 * Called at startup of this plug-in.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

	}

	/**
	 * Cleanup on shutdown of this plug-in.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);

		// The registry is null if no image or descriptor was ever requested. Disposing it releases
		// every image it created.
		if (fgRegistry != null) {
		    fgRegistry.dispose();
		}
		
		// cleanup
		fgPlugin = null;
	}

}
