package com.ibm.team.enterprise.internal.promotion.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the promotion user interface: its shared instance, its images and its
 * error log.
 */
public class PromotionUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.promotion.ui"; //$NON-NLS-1$

	private static PromotionUIPlugin plugin;

	public PromotionUIPlugin() {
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
	public static PromotionUIPlugin getDefault() {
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
		ImageRegistry images = getDefault().getImageRegistry();
		Image image = images.get(path);
		if (image == null) {
			images.put(path, getImageDescriptor(path));
			image = images.get(path);
		}
		return image;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		String message = e.getMessage();
		log(new Status(IStatus.ERROR, PLUGIN_ID, message == null ? e.toString() : message, e));
	}
}
