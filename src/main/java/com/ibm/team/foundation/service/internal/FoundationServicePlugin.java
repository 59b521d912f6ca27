/*
 * Runs as the bundle's plugin and keeps a static reference to the running instance, so other code
 * can reach it through getDefault. It reports errors to the plugin log under this plugin's ID.
 */
package com.ibm.team.foundation.service.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class FoundationServicePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.team.foundation.service"; //$NON-NLS-1$

    private static FoundationServicePlugin fgDefault;

    public FoundationServicePlugin() {
        super();
        fgDefault = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops, so getDefault returns null once the bundle has
        // stopped.
        fgDefault = null;
        super.stop(context);
    }
    
    /**
     * Gets the default.
     *
     * @return Returns the shared FoundationServicePlugin instance
     */
    public static FoundationServicePlugin getDefault() {
        return fgDefault;
    }
    
    public void log(IStatus status) {
        getLog().log(status);
    }
    
    public void log(String message, Exception e) {
        // Both message overloads log at error severity and reuse that severity as the status code.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e));
    }
    
    public void log(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
    }
    

 }
