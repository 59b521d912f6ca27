/*
 * Activator for the plug-in: the constructor publishes the instance for getInstance, and stop
 * clears it and disposes the image registry. The static image helpers lazily create one shared
 * ImageRegistry and cache descriptors loaded from this plug-in by path. The log methods wrap
 * messages or throwables into ERROR statuses on the plug-in log.
 */
package com.ibm.team.collaboration.internal.workitem.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public final class WorkItemCollaborationPlugin extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.ibm.team.collaboration.workitem.rcp.ui"; //$NON-NLS-1$

	private static WorkItemCollaborationPlugin fgPlugin;

	private static ImageRegistry fgRegistry = null;

	/**
	 * On a cache miss the descriptor is stored and the image is fetched again, so the registry
	 * creates the image and owns it until it is disposed.
	 */
	public static Image getImage(String path) {
		if (fgRegistry == null)
			fgRegistry = new ImageRegistry();

		Image image = fgRegistry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			fgRegistry.put(path, descriptor);
			image = fgRegistry.get(path);
		}
		return image;
	}

	/**
	 * This returns the cached descriptor or loads and caches a new one; unlike getImage, it never
	 * creates an image.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (fgRegistry == null)
			fgRegistry = new ImageRegistry();

		ImageDescriptor descriptor = fgRegistry.getDescriptor(path);

		if (descriptor == null) {
			descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			fgRegistry.put(path, descriptor);
		}
		return descriptor;
	}

	public static WorkItemCollaborationPlugin getInstance() {
		return fgPlugin;
	}

	public WorkItemCollaborationPlugin() {
		fgPlugin = this;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(String message) {
		// Code 10001 marks plain message entries, while throwables are logged with Status.ERROR as
		// their code.
		log(new Status(Status.ERROR, PLUGIN_ID, 10001, message, null));
	}

	public void log(Throwable e) {
		log(new Status(Status.ERROR, PLUGIN_ID, Status.ERROR, "Internal Error", e)); //$NON-NLS-1$
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Disposing the registry frees the images it created through getImage.
		if (fgRegistry != null) {
			fgRegistry.dispose();
		}
		fgPlugin = null;
	}
}
