/*
 * Localized strings for server shutdown messages; NLS fills each public static field from the
 * bundle entry whose key equals the field's name when the class loads.
 */
package com.ibm.teamz.supa.sjx.engine.action;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.teamz.supa.sjx.engine.action.messages"; //$NON-NLS-1$

    public static String ServerController_MSG_PREPARING_TO_SHUTDOWN;

    public static String ServerController_UNABLE_TO_FIND_DISK_LAYOUT_FILE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
