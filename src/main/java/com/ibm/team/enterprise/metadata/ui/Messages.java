/*
 * Holds localized strings for this UI plug-in; when the class loads, NLS fills each public static
 * String field from the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.ibm.team.enterprise.metadata.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.messages"; //$NON-NLS-1$

    public static String MetadataUIPlugin_EXCEPTION_EXECUTING;
    
    public static String MetadataUIPlugin_INTERRUPTED_EXECUTING;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
