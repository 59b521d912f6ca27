package com.ibm.team.process.internal.definitions.ide.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The workbench plugin class for the definitions UI.
 */
public class DefinitionsIdeUIPlugin extends AbstractUIPlugin {
	/**
	 * Bundle symbolic name; used as the log status plug-in ID and to resolve image paths.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.process.definitions.ide.ui"; //$NON-NLS-1$

	/**
	 * Set by the constructor, so getDefault returns null until the workbench has created the
	 * plug-in.
	 */
	private static DefinitionsIdeUIPlugin plugin;

	public DefinitionsIdeUIPlugin() {
		plugin = this;
	}
	
	/**
	 * Accessor for the default plugin
	 * @return Returns the default plugin
	 */
	public static DefinitionsIdeUIPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Logs the specified status to this plug-in's log.
	 *
	 * @param status status to log
	 */
	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Logs the specified throwable with this plug-in's log.
	 *
	 * @param t throwable to log 
	 */
	public void log(Throwable t) {
		log(Messages.DefinitionsIdeUIPlugin_0, t);
	}

	/**
	 * Logs the specified message and throwable with this plug-in's log.
	 *
	 * @param message
	 * @param t throwable to log 
	 */
	public void log(String message, Throwable t) {
		// Every entry goes in at ERROR severity with code 0, whatever the message.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t));
	}

	/**
	 * Returns an image decriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside this plug-in's bundle, for example "icons/obj16/x.gif".
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
}
