package com.ibm.team.filesystem.rcp.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator of the file system RCP UI. Its preference store holds the version identifier
 * choices, and its dialog settings keep the sizes and choices of the plug-in's dialogs. The
 * constructor publishes the instance and stop() clears it, so getDefault() returns null before
 * the plug-in is created and after it stops.
 */
public class RcpUiPlugin extends AbstractUIPlugin {

	private static RcpUiPlugin plugin;

	public RcpUiPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RcpUiPlugin getDefault() {
		return plugin;
	}
}
