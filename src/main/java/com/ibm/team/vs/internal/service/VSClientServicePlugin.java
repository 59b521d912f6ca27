package com.ibm.team.vs.internal.service;

import org.eclipse.core.runtime.Plugin;

/**
 * Plug-in activator; keeps the most recently created instance as the shared default.
 */
public class VSClientServicePlugin extends Plugin {

    public static final String PLUGIN_ID = "com.ibm.team.vs.service"; //$NON-NLS-1$
    
    private static VSClientServicePlugin fgDefault;
    
    public VSClientServicePlugin() {
        // Each new instance replaces the earlier shared default.
        fgDefault = this;
    }

    /**
     * Returns null until an instance has been constructed.
     */
    public static VSClientServicePlugin getDefault() {
        return fgDefault;
    }
}
