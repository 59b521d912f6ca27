package com.ibm.team.links.rcp.ui.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the links viewer: its shared instance, its images and its error log.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.links.rcp.ui"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, null while the plug-in is not started
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @return the image at the given path of this plug-in, kept in the plug-in's image registry
	 *         after its first use
	 */
	public static Image getImage(String path) {
		ImageRegistry images = getDefault().getImageRegistry();
		Image image = images.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			if (descriptor == null)
				return null;
			images.put(path, descriptor);
			image = images.get(path);
		}
		return image;
	}

	/**
	 * Logs the message and the exception as an error of this plug-in.
	 */
	public void log(String message, Throwable exception) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
	}
}
