/*
 * Holds localized texts that NLS loads from the messages bundle when the class is initialized,
 * used for the invalid-request and missing-token error responses.
 */
package com.ibm.team.git.auth.internal.service.impl;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS  {
    private static final String BUNDLE_NAME = "com.ibm.team.git.auth.internal.service.impl.messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}

    public static String GitInvokeService_0;
    public static String GitInvokeService_1;
}
