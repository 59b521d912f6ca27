package com.ibm.team.enterprise.zos.internal.systemdefinition.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the z/OS system definition user interface: its shared instance, its images and its
 * error log.
 */
public class ZDefUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.zos.systemdefinition.ui"; //$NON-NLS-1$

	private static ZDefUIPlugin plugin;

	public ZDefUIPlugin() {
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
	public static ZDefUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * @return the image at the given path of this plug-in, kept in the plug-in's image registry
	 *         after its first use
	 */
	public static Image getImage(String path) {
		ImageRegistry images = getDefault().getImageRegistry();
		Image image = images.get(path);
		if (image == null) {
			images.put(path, imageDescriptorFromPlugin(PLUGIN_ID, path));
			image = images.get(path);
		}
		return image;
	}

	public static void log(Throwable e) {
		String message = e.getMessage();
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message == null ? e.toString() : message, e));
	}
}
