/*
 * Holds localized message strings, which the NLS static initializer fills from the named resource
 * bundle when the class loads. The private constructor blocks instantiation.
 */
package com.ibm.team.feed.core.internal.dao;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.feed.core.internal.dao.messages"; //$NON-NLS-1$

    public static String ConnectionManager_AUTHENTICATION_REQUIRED;

    public static String FeedCreator_DOWNLOAD_CANCELED;

    public static String FeedCreator_UNKNOWN_REPOSITORY;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
