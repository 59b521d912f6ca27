package com.ibm.team.enterprise.build.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the enterprise build user interface: its shared instance, its images and its
 * error log.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.build.ui"; //$NON-NLS-1$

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
	 * @return the descriptor of the image at the given path of this plug-in, or null if there is
	 *         none
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return the image at the given path of this plug-in, kept in the plug-in's image registry
	 *         after its first use
	 */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		if (registry.getDescriptor(path) == null) {
			registry.put(path, getImageDescriptor(path));
		}
		return registry.get(path);
	}

	/**
	 * @return true when the plug-in runs in debug mode
	 */
	public static boolean isDebug() {
		Activator activator = getDefault();
		return activator != null && activator.isDebugging();
	}

	public static void log(Throwable e) {
		getDefault().logError(e);
	}

	public IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}

	public IStatus createErrorStatus(String message, Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
	}

	public IStatus createErrorStatus(Throwable e) {
		String message = e.getMessage();
		return new Status(IStatus.ERROR, PLUGIN_ID, message == null ? e.toString() : message, e);
	}

	public void logError(Throwable e) {
		String message = e.getMessage();
		logError(new Status(IStatus.ERROR, PLUGIN_ID, message == null ? e.toString() : message, e));
	}

	public void logError(IStatus status) {
		getLog().log(status);
	}
}
