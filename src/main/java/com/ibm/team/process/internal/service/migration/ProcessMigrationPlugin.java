/*
 * Bundle activator that publishes its running instance through a static accessor, starts the
 * migration helper registry after the bundle starts, and stops it before the bundle stops.
 */
package com.ibm.team.process.internal.service.migration;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class ProcessMigrationPlugin extends Plugin {
	
	public static final String PLUGIN_ID = "com.ibm.team.process.service.migration"; //$NON-NLS-1$
	
	private static ProcessMigrationPlugin plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		ProcessMigrationHelperRegistry.start();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		ProcessMigrationHelperRegistry.stop();
		super.stop(context);
	}

	public static ProcessMigrationPlugin getDefault() {
		// Null before start or after stop.
		return plugin;
	}
	
	/**
	 * Writes the message to this bundle's log under PLUGIN_ID with the given severity.
	 */
	public void log(int severity, String message) {
		IStatus status = new Status(severity, PLUGIN_ID, message);
		getLog().log(status);
	}
}
