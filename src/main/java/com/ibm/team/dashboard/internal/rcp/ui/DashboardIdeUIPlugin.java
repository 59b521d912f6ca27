package com.ibm.team.dashboard.internal.rcp.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The workbench plug-in class of the dashboards' IDE UI: its log, image registry and icons.
 */
public class DashboardIdeUIPlugin extends AbstractUIPlugin {

	/**
	 * Bundle symbolic name; the log's plug-in ID and the bundle the icons are read from.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.dashboard.rcp.ui"; //$NON-NLS-1$

	private static DashboardIdeUIPlugin plugin;

	public DashboardIdeUIPlugin() {
		plugin = this;
	}

	/**
	 * @return the plug-in, or null until the workbench has created it
	 */
	public static DashboardIdeUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs the message and throwable to this plug-in's log at ERROR severity.
	 */
	public void log(String message, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t));
	}

	/**
	 * @param path a path inside this plug-in's bundle, for example "icons/obj16/x.gif"
	 * @return the descriptor, or null if the bundle or file cannot be found
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
