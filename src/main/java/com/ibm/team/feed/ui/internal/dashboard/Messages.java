/*
 * Holds the localized strings for the dashboard feed section, its configuration dialog and its
 * news content and label providers. A static initializer has NLS fill each public static String
 * field from the properties bundle named by BUNDLE_NAME, matching each key to the field name.
 * Renaming a field therefore requires renaming its key in the bundle. A field with no matching key
 * gets a message naming the missing key instead of staying null.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties file, resolved relative to this class's loader. NLS picks
     * locale-specific variants of that file based on the current locale.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.feed.ui.internal.dashboard.messages"; //$NON-NLS-1$

    /**
     * Each constant's value comes from the bundle key of the same name, so these field names must
     * not change independently of the properties file.
     */
    public static String FeedSection_CONFIGURE;
    public static String FeedSection_DELETE;
    public static String FeedSection_EDIT;
    public static String FeedSection_EDIT_FEED;
    public static String FeedSection_MARK_ALL_READ;
    public static String FeedSection_MARK_EVENT_READ;
    public static String FeedSection_MARK_EVENT_UNREAD;
    public static String FeedSection_MARK_NEWS_READ;
    public static String FeedSection_MARK_NEWS_UNREAD;
    public static String FeedSection_MARK_READ_SELECT_NEXT_UNREAD;
    public static String FeedSection_NEWS;
    public static String FeedSection_OPEN_FEED;
    public static String FeedSection_POPULATE_SECTION_CONFIGURATION_DIALOG;
    public static String FeedSection_RELOAD_ALL_FEEDS;
    public static String FeedSection_SHOW_RELATIONSHIP;
    public static String FeedSection_TOGGLE_READ_STATE;
    public static String FeedSection_UNREAD_COUNT;
    public static String FeedSection_UNREAD_NEWS_INDICATOR;
    public static String FeedSectionConfigurationDialog_ADD;
    public static String FeedSectionConfigurationDialog_ALL;
    public static String FeedSectionConfigurationDialog_DELETE;
    public static String FeedSectionConfigurationDialog_EDIT;
    public static String FeedSectionConfigurationDialog_EXCLUDE;
    public static String FeedSectionConfigurationDialog_FEED_SECTION_CONFIGURATION;
    public static String FeedSectionConfigurationDialog_FEEDS;
    public static String FeedSectionConfigurationDialog_FILTERS;
    public static String FeedSectionConfigurationDialog_MARK_READ_OPTIONS;
    public static String FeedSectionConfigurationDialog_MARK_READ_SLIDEOUT;
    public static String FeedSectionConfigurationDialog_REFRESHING;
    public static String FeedSectionConfigurationDialog_REFRESHING_CHANNEL;
    public static String FeedSectionConfigurationDialog_SCOPE;
    public static String FeedSectionConfigurationDialog_SHOW;
    public static String FeedSectionConfigurationDialog_SORT_BY;
    public static String NewsContentProvider_REFRESH_SECTION_AFTER_DELETE;
    public static String NewsLabelProvider_NO_TITLE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class only holds static strings, so no instance is ever created.
     */
    private Messages() {
    }
}
