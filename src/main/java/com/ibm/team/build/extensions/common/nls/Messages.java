/*
 * Holds one text, filled by Eclipse NLS on first use of the class from the messages bundle key of
 * the same name.
 */
package com.ibm.team.build.extensions.common.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.common.nls.messages"; //$NON-NLS-1$

    public static String DBG_EXCEPTION_GENERAL_CONTINUES_DEFAULTS;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
