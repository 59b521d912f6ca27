package com.ibm.team.apt.internal.ide.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Static access class for the planning IDE core (the team futures and plan records). This class is used
 * internally and is not intended for direct public use.
 */
public class PlanningCorePlugin extends Plugin {

	/** The plug-in ID constant */
	private static final String PLUGIN_ID= "com.ibm.team.apt.ide.core"; //$NON-NLS-1$

	/**
	 * The singleton instance of the plug-in
	 */
	private static PlanningCorePlugin fgDefault;

	/**
	 * Creates the singleton instance of this plug-in. The platform constructs the plug-in, and this makes it
	 * reachable through {@link #getDefault()}.
	 */
	public PlanningCorePlugin() {
		fgDefault= this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		fgDefault= null;
		super.stop(context);
	}

	public static PlanningCorePlugin getDefault() {
		return fgDefault;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	public static void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, getPluginId(), 0, message, e));
	}

	/**
	 * Writes the status to this plug-in's log; the plug-in must have been started.
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, "An internal error has occurred", e)); //$NON-NLS-1$
	}
}
