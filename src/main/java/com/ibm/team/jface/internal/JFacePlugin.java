package com.ibm.team.jface.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointManager;

/**
 * The plug-in of the team's viewer and label support: its images, logging, dialog settings and
 * extension points.
 */
public class JFacePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.jface"; //$NON-NLS-1$

	private static JFacePlugin fgPlugin;

	private ExtensionPointManager fExtensionPointManager;

	public JFacePlugin() {
		fgPlugin = this;
	}

	public static JFacePlugin getDefault() {
		return fgPlugin;
	}

	/**
	 * Returns the descriptor of the image at the given path in this plug-in, or <code>null</code>
	 * when there is none.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Logs an error for the given exception.
	 */
	public static void log(Throwable e) {
		if (fgPlugin != null) {
			fgPlugin.log(e.getMessage(), e);
		}
	}

	public void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message == null ? "" : message, e)); //$NON-NLS-1$
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Returns the manager of the extension points this plug-in declares; made on the first call.
	 */
	public synchronized ExtensionPointManager getExtensionPointManager() {
		if (fExtensionPointManager == null) {
			fExtensionPointManager = new ExtensionPointManager(getBundle());
		}
		return fExtensionPointManager;
	}

	/**
	 * Returns the image registered for items of the given category, or <code>null</code>.
	 */
	public ImageDescriptor getItemImage(String category) {
		return (ImageDescriptor) ItemViewAdvisorManager.getConfigurer().getItemImages().get(category);
	}
}
