/*
 * Bundle activator for the SVN import plug-in: it keeps the running instance for getDefault and,
 * when the class loads, sets the debug flags from the platform's debug options.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    /**
     * Stay false unless the static block below turns them on; other classes test them before
     * printing trace output.
     */
    public static boolean DEBUG_REVISIONS = false;
    public static boolean DEBUG_COPIES = false;
    public static boolean DEBUG_BRANCHES = false;
	
    // The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.team.scm.client.importz.svn";
	
	static {
	    // Each flag is read only when the master debug option equals "true", ignoring case;
	    // otherwise all three stay false.
	    if ("true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.scm.client.importz.svn/debug"))) {
	        DEBUG_REVISIONS = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.scm.client.importz.svn/revisions"));
	        DEBUG_COPIES = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.scm.client.importz.svn/copies"));
	        DEBUG_BRANCHES = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.scm.client.importz.svn/branches"));
	    }
	}
	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass start succeeds and cleared in stop before super.stop, so
		// getDefault returns null outside that span.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
