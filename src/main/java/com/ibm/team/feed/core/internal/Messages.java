package com.ibm.team.feed.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the internal feed implementation.
 */

public class Messages extends NLS {

    /**
     * Base name of the properties file whose keys match the field names below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.feed.core.internal.messages"; //$NON-NLS-1$

    public static String LoadManager_AUTH_REQUIRED;
    public static String LoadManager_DETAIL;
    public static String LoadManager_INVALID_LINK;
    public static String LoadManager_LOADING;
    public static String LoadManager_LOADING_NEWS_FROM;
    public static String LoadManager_NO_TITLE;
    public static String LoadManager_UNABLE_CONNECT;
    public static String LoadManager_UNABLE_INTERPRET;


    /* Finally, do the NLS initialization to localize the string constants.
     * NLS initialization loads properties files from BUNDLE_NAME defined for the plugin.*/
    static {
            // Fills each static String field from the property with the same name.
            NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
