/*
 * Holds the localized strings of the activities package. NLS fills each public static field, when
 * the class initializes, from the bundle key with the same name.
 */
package com.ibm.team.build.internal.ui.editors.result.activities;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name that NLS uses to find the messages properties file.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.activities.messages"; //$NON-NLS-1$
    
    public static String BuildActivitiesContributionProvider_PAGE_TITLE;
    public static String BuildActivitiesContributionProvider_SUMMARY_TITLE;
    /**
     * A pattern into which NLS.bind inserts the count of incomplete leaf activities.
     */
    public static String BuildActivitiesContributionProvider_SUMMARY_TEXT;
    public static String BuildActivitiesPage_FILTER_BUTTON_LABEL;
    public static String BuildActivitiesPage_ACTIVITIES_SECTION_TITLE;
    public static String BuildActivitiesPage_ACTIVITY_LABEL_COLUMN_TITLE;
    public static String BuildActivitiesPage_ACTIVITY_START_TIME_COLUMN_TITLE;
    public static String BuildActivitiesPage_ACTIVITY_DURATION_COLUMN_TITLE;
    public static String BuildActivitiesPage_ACTIVITY_LABEL_COLUMN_TOOLTIP;
    public static String BuildActivitiesPage_ACTIVITY_START_TIME_COLUMN_TOOLTIP;
    public static String BuildActivitiesPage_ACTIVITY_DURATION_COLUMN_TOOLTIP;
    /**
     * Shown in the duration column for an unfinished activity when the build is not running.
     */
    public static String BuildActivityNode_INCOMPLETE_ACTIVITY_DURATION_MESSAGE;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    private Messages() {}
}
