/*
 * Holds the localized synchronize text; at class load NLS sets the field from the bundle entry
 * whose key equals its name.
 */
package com.ibm.teamz.supa.sjx.engine.configuration.tasks;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.teamz.supa.sjx.engine.configuration.tasks.messages"; //$NON-NLS-1$

    public static String SynchronizeTask_SYNC;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
