package com.ibm.team.apt.setup.ui.internal.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in of the sample repository set-up wizard: the wizard's banner image and its error log.
 */
public class SetupUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.apt.setup.ui"; //$NON-NLS-1$

	/**
	 * The banner of every page of the wizard; null when the plug-in or its icon can't be found.
	 */
	public static final ImageDescriptor WIZARD_BANNER = imageDescriptorFromPlugin(PLUGIN_ID, "icons/wizban/setup_wizban.gif"); //$NON-NLS-1$

	private static SetupUIPlugin plugin;

	public SetupUIPlugin() {
		super();
		// The platform creates the instance; until then there is no log to write to.
		plugin = this;
	}

	/**
	 * Logs the exception with ERROR severity to the plug-in's log; does nothing while the plug-in
	 * has not been created.
	 */
	public static void log(Throwable t) {
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, t.getMessage(), t));
		}
	}
}
