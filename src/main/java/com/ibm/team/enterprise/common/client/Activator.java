package com.ibm.team.enterprise.common.client;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * the main plugin class for this plugin.
 */
public class Activator extends Plugin {
	/** the plugin id */
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.common.client";//$NON-NLS-1$

	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/**
	 * The shared instance is set only after the superclass start returns, so a start that throws
	 * leaves getDefault unchanged.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop, so getDefault returns null while the bundle is
		// stopping and after it has stopped.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the current plugin instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop.
		return plugin;
	}

	/**
	 * Returns the unique identifier for this plugin
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * logs the given exception
	 * 
	 * @param e
	 */
	public static void log(Throwable e) {
		String text = e.getMessage();
		// A throwable with no message is logged with an empty text instead of null.
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR,
				text, e));
	}

	/**
	 * logs the given message
	 * 
	 * @param text
	 */
	public static void log(String text) {
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, text,
				null));
	}

	/**
	 * logs the given message with the given exception
	 * 
	 * @param text
	 * @param exception
	 */
	public void log(String text, Throwable exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, text, exception));
	}

	/**
	 * logs the given status
	 * 
	 * @param status
	 */
	public static void log(IStatus status) {
		FoundationLog.log(status);
	}

}
