/*
 * Holds localized strings for the feed label provider and subscriptions domain. When the class
 * loads, the static block fills each public field by name from the messages bundle.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.feeds;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.rcp.ui.teamnavigator.feeds.messages"; //$NON-NLS-1$

    public static String FeedLabelProvider_UNREAD_COUNT;
    
    public static String SubscriptionsDomain_ADDING_SUBSCRIPTION;
    public static String SubscriptionsDomain_REFRESHING_FEEDS_DOMAIN;
    public static String SubscriptionsDomain_REMOVING_SUBSCRIPTION;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    private Messages() {}
}
