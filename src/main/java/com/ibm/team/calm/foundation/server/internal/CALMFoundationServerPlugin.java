package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator for the CALM Foundation server plugin.
 *
 */
public class CALMFoundationServerPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.team.calm.foundation.server"; //$NON-NLS-1$

	private static CALMFoundationServerPlugin fgInstance;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after super.start succeeds and is cleared before
		// super.stop. getDefault therefore returns null outside the started period.
		fgInstance = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		fgInstance = null;
		super.stop(context);
	}

	public static CALMFoundationServerPlugin getDefault() {
		return fgInstance;
	}
	
	/*
	 * Logs the specified status with this plug-in's log.
	 * 
	 * @param status status to log
	 */
	public void log(Status status) {
		FoundationLog.log(status);
	}
	
	/**
	 * Both convenience overloads always log with ERROR severity.
	 */
	public void log(String message, Throwable x) {
		log(new Status(Status.ERROR, PLUGIN_ID, Status.ERROR, message, x));
	}

	public void log(String message) {
		log(new Status(Status.ERROR, PLUGIN_ID, Status.ERROR, message, null));
	}
}
