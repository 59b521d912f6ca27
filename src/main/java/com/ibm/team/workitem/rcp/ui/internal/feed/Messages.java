/*
 * Holds the localized strings for the feed UI; the static initializer fills each public static
 * String field from the properties bundle named by BUNDLE_NAME.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import org.eclipse.osgi.util.NLS;

public class Messages  extends NLS {
    /**
     * Base name of the properties bundle; NLS looks up locale-specific variants of it.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.feed.messages"; //$NON-NLS-1$

    private Messages() {
        // prevent instantiation of this class
    }

    /**
     * Runs once when the class is first used, so every field is set before any caller reads it.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Each field name is also its bundle key, so renaming a field means renaming its key in the
     * properties file.
     */
    public static String AbstractFeedMigrationHandler_ERROR_MIGRATING;
    public static String FeedLabelProvider_UNREAD_COUNT;
    public static String FeedsMigration_ERROR_STORING_MIGRATION_STATE;
    public static String FeedsMigration_MIGRATING_FEEDS;
    public static String UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS_MESSAGE;
    public static String UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS;
    public static String UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS_TITLE;
    public static String UserFeedbackNewsManagerListener_SHOW_IN_TAN;
    public static String UserFeedbackNewsManagerListener_SUBSCRIPTION_ADDED_MESSAGE;
    public static String UserFeedbackNewsManagerListener_SUBSCTIPTION_ADDED_TITLE;
}
