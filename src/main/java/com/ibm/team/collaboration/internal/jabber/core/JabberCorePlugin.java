package com.ibm.team.collaboration.internal.jabber.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for the com.ibm.team.collaboration.jabber.rcp.core plugin.
 */
public final class JabberCorePlugin extends Plugin {

	/**
	 * The plugin id.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.collaboration.jabber.rcp.core"; //$NON-NLS-1$

	private static JabberCorePlugin fgPlugin;

	/**
	 * @return the singleton JabberCorePlugin instance, or null when the plugin is not running
	 */
	public static JabberCorePlugin getInstance() {
		return fgPlugin;
	}

	/**
	 * The framework creates the instance, and the constructor records it for getInstance. After
	 * stop, getInstance returns null.
	 */
	public JabberCorePlugin() {
		fgPlugin = this;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(String message) {
		// The fixed code 10001 marks messages logged without an exception.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));
	}

	public void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", e)); //$NON-NLS-1$
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		fgPlugin = null;
	}
}
