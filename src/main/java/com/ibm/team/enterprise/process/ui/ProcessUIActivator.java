package com.ibm.team.enterprise.process.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in of the enterprise process aspect editors: their images and their error log.
 */
public class ProcessUIActivator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.process.ui"; //$NON-NLS-1$

	private static ProcessUIActivator plugin;

	public ProcessUIActivator() {
		super();
		// The platform creates the instance; until then there is no log to write to.
		plugin = this;
	}

	/**
	 * Logs the message and exception with ERROR severity to the plug-in's log; does nothing while
	 * the plug-in has not been created.
	 */
	public static void logError(String message, Throwable t) {
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t));
		}
	}

	/**
	 * @return the descriptor of the image at the path in this plug-in, or null when there is none
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
