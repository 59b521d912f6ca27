/*
 * The static initializer uses Eclipse NLS to bind each public static String field to the bundle
 * message with the same key. The private constructor blocks instances.
 */
package com.ibm.team.vvc.server.common.bundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.vvc.server.common.bundle.messages"; //$NON-NLS-1$
    public static String ConverterUtil_RequestRequiresBody;
    public static String ConverterUtil_ResponseRequiresBody;
    public static String Temporary_Offline;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
