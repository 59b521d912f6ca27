/*
 * Plug-in activator that keeps the running instance and its bundle context in static fields: start
 * sets both, stop clears both. logUnexpected hands a status straight to FoundationLog.
 */
package com.ibm.team.rtc.extensions.workitem.copy;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * 
 * Plug in activator class
 */
public class CrossRepoCopyPlugIn extends AbstractUIPlugin {

	/**
	 * Null before start runs and again after stop, so callers of getContext must handle null.
	 */
	private static BundleContext context;

    /**
     * Gets the bundle context.
     * 
     * @return the currently started bundle's context
     */
	static BundleContext getContext() {
		return context;
	}

    /**
     * Same lifetime as context, so INSTANCE.logUnexpected throws a NullPointerException outside
     * start and stop.
     */
    public static CrossRepoCopyPlugIn INSTANCE;

	/**
	 * The plug-in ID
	 */
	public static final String ID = "com.ibm.team.rtc.extensions.workitem.copy"; //$NON-NLS-1$
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext bundleContext) throws Exception {
	    INSTANCE = this;
		CrossRepoCopyPlugIn.context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext bundleContext) throws Exception {
	    CrossRepoCopyPlugIn.context = null;
        INSTANCE = null;
	}
	
    public void logUnexpected(IStatus status) {
        FoundationLog.logUnexpected(status);
    }


}
