/*
 * Holds the client library's localized message texts; the static block fills each public static
 * String field from the properties bundle whose key equals the field's name.
 */
package com.ibm.team.build.extensions.client.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.client.nls.messages"; //$NON-NLS-1$

    public static String UTIL_BUILD_NOTFOUND_BUILDRESULT;

    public static String UTIL_BUILD_PERMISSION_BUILDRESULT;

    public static String UTIL_SCM_STREAM_NOT_FOUND;

    public static String UTIL_SCM_STREAM_NOT_UNIQUE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is only used through its static fields.
     */
    private Messages() {
    }
}
