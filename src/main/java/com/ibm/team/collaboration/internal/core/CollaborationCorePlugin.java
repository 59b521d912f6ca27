package com.ibm.team.collaboration.internal.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for the com.ibm.team.collaboration.rcp.core plugin, which also keeps the plug-in preferences (the stored collaboration accounts).
 */
public final class CollaborationCorePlugin extends Plugin {

	/**
	 * The plugin id.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.collaboration.rcp.core"; //$NON-NLS-1$

	private static CollaborationCorePlugin fgPlugin;

	/**
	 * @return the singleton CollaborationCorePlugin instance, or null when the plugin is not running
	 */
	public static CollaborationCorePlugin getInstance() {
		return fgPlugin;
	}

	/**
	 * The framework creates the instance, and the constructor records it for getInstance. After
	 * stop, getInstance returns null.
	 */
	public CollaborationCorePlugin() {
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
