/*
 * Holds localized strings for this package; the static block fills each public static String field
 * from the messages bundle, matching field names to keys.
 */
package com.ibm.team.feed.core;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.feed.core.messages";

    public static String FeedManager_DEFERRED_STORING;

    public static String FeedManager_HAS_NEW_NEWS;

    public static String FeedManager_ERROR_LOADING_CONTRIBUTIONS;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}
