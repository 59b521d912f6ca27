package com.ibm.team.enterprise.ibmi.internal.definitions.ui;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DefUIPlugin extends AbstractUIPlugin {

	/**
	 * Plugin id.
	 */
	public static final String PLUGIN_ID=  "com.ibm.team.enterprise.ibmi.systemdefinition.ui"; //$NON-NLS-1$
	
	// The shared instance
	private static DefUIPlugin plugin;
	
	/**
	 * The constructor
	 */
	public DefUIPlugin() {
	}

	/**
	 * The shared instance is set only after super.start succeeds, so getDefault returns null until
	 * the bundle has fully started.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before super.stop, so callers see null rather than a
		// stopping plug-in.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DefUIPlugin getDefault() {
		return plugin;
	}
	
    /**
     * Returns the image at the specified path, registering it on first use.
     * 
     * @param path The path, relative to this plug-in's install directory,
     *             of the image.
     */
    public static Image getImage(String path) {

    	// Requires a started plug-in, since getDefault is null before start and after stop. Images
    	// are cached in the registry by path, so each path is loaded once and reused.
    	ImageRegistry imageRegistry = getDefault().getImageRegistry();
		Image image = imageRegistry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            imageRegistry.put(path, descriptor);
            image = imageRegistry.get(path);
		}
		return image;
    }

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(Throwable e) {
		String message = e.getMessage();
		
		// A null message becomes an empty string, so the Status never carries a null message.
		if( message == null )
			message = ""; //$NON-NLS-1$
		
		// IStatus.ERROR is both the severity and the status code here. The instance log(String,
		// Throwable) uses code 0 instead.
		log( new Status( IStatus.ERROR,
			     	getUniqueIdentifier(),
			     	IStatus.ERROR, message, e ) );
	}

	public static void log(String message) {
		if( message == null )
			message = ""; //$NON-NLS-1$
		
    	log( new Status( IStatus.ERROR,
    	     	getUniqueIdentifier(),
    	     	IStatus.ERROR, message, null ) );
	}

	public static void log(IStatus status) {
		FoundationLog.log(status);
	}

	public void log(String message, Throwable e) {
		log( new Status( IStatus.ERROR,
				PLUGIN_ID,
					0, message, e ) );
	}
}
