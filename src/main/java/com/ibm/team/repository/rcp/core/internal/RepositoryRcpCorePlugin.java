package com.ibm.team.repository.rcp.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

/**
 * The plug-in of the repository's rich client core.
 */
public class RepositoryRcpCorePlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.team.repository.rcp.core"; //$NON-NLS-1$

	private static RepositoryRcpCorePlugin fgDefault;

	public RepositoryRcpCorePlugin() {
		fgDefault = this;
	}

	public void stop(BundleContext context) throws Exception {
		fgDefault = null;
		super.stop(context);
	}

	/**
	 * The running plug-in, or null when it is not running.
	 */
	public static RepositoryRcpCorePlugin getDefault() {
		return fgDefault;
	}

	/**
	 * The bundle the class was loaded from, or null when it came from no bundle.
	 */
	public static Bundle getBundle(Class clazz) {
		return FrameworkUtil.getBundle(clazz);
	}

	public static void log(IStatus status) {
		StatusUtil.log(status);
	}

	public static void log(Throwable e) {
		StatusUtil.log(PLUGIN_ID, e);
	}
}
