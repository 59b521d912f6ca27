package com.ibm.team.integration.core.common.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.integration.core.common.nls.messages"; //$NON-NLS-1$

    public static String bundle;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
