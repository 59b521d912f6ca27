/*
 * Holds localized strings for this package. The static block fills each public static String field
 * from the messages bundle, matching field name to key.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.rtc.service.internal.oslc.representations.messages"; //$NON-NLS-1$

    public static String RedirectRepresentation_REDIRECTING;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
