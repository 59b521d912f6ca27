package com.ibm.team.repository.rcp.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

/**
 * The plug-in of the repository's rich client user interface.
 */
public class RepositoryUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.repository.rcp.ui"; //$NON-NLS-1$

	private static RepositoryUiPlugin fgDefault;

	public RepositoryUiPlugin() {
		fgDefault = this;
	}

	public void stop(BundleContext context) throws Exception {
		fgDefault = null;
		super.stop(context);
	}

	/**
	 * The running plug-in, or null when it is not running.
	 */
	public static RepositoryUiPlugin getDefault() {
		return fgDefault;
	}

	public static void log(Throwable e) {
		StatusUtil.log(PLUGIN_ID, e);
	}
}
