/*
 * Holds the one text of this package's messages bundle in a static field, which NLS fills at class
 * load from the key of the same name.
 */
package com.ibm.rational.buildforge.team.internal.service;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.rational.buildforge.team.internal.service.messages"; //$NON-NLS-1$

    public static String BrinoNixDataManager_ERROR_RUNNING_EVENT_POLLER_TASK;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
