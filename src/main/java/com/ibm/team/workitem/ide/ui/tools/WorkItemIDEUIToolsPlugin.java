package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * UI plugin for the work item IDE tools.
 *
 */
public class WorkItemIDEUIToolsPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.team.workitem.ide.ui.tools";
	
	private static WorkItemIDEUIToolsPlugin fgDefault;

	public WorkItemIDEUIToolsPlugin() {
		super();
		// Set by the constructor, so getDefault returns null before the plugin is created and
		// again after stop.
		fgDefault = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared only after super.stop has finished, so the instance stays reachable while the
		// superclass shuts down.
		fgDefault = null;
	}

	/**
	 * Return the plugin singleton object.
	 */
	public static WorkItemIDEUIToolsPlugin getDefault() {
		return fgDefault;
	}

	public void log(int severity, String message) {
		// The severity is also used as the status code.
		log(new Status(severity, PLUGIN_ID, severity, message, null));
	}

	public void log(String message, Throwable exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, exception));
	}

	public void log(IStatus status) {
		// Every log overload ends here and is written through FoundationLog.
		FoundationLog.log(status);
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
