package com.ibm.team.enterprise.packaging.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the packaging user interface: its shared instance and its images.
 */
public class PackagingUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.packaging.ui"; //$NON-NLS-1$

	private static PackagingUIPlugin plugin;

	public PackagingUIPlugin() {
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
	public static PackagingUIPlugin getDefault() {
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
}
