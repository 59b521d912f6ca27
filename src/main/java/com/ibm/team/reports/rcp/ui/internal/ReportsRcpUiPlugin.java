package com.ibm.team.reports.rcp.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The plug-in of the reports' rich client UI.
 */
public class ReportsRcpUiPlugin extends AbstractUIPlugin {

	private static ReportsRcpUiPlugin fgDefault;

	public ReportsRcpUiPlugin() {
		// The platform creates this plug-in. getDefault returns null until that happens.
		fgDefault = this;
	}

	public void stop(BundleContext context) throws Exception {
		fgDefault = null;
		super.stop(context);
	}

	/**
	 * The running plug-in, or null when it is not running.
	 */
	public static ReportsRcpUiPlugin getDefault() {
		return fgDefault;
	}

	/**
	 * The bundle the class was loaded from, or null when it came from no bundle.
	 */
	public static Bundle getBundle(Class clazz) {
		return FrameworkUtil.getBundle(clazz);
	}
}
