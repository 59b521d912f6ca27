/*
 * Holds the localized strings for the work item parts of the build result editor; NLS fills each
 * public static String field from the bundle named by BUNDLE_NAME, matching field names to keys.
 */
package com.ibm.team.build.internal.ui.editors.result.workitem;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle that NLS reads; it must match where the messages file
     * sits.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.workitem.messages"; //$NON-NLS-1$
    public static String ASSOCIATE_WORK_ITEM;
    public static String ASSOCIATING_WORK_ITEM_PROGRESS;
    public static String ASSOCIATING_WORK_ITEM_STATUS;
    public static String CREATE_WORK_ITEM;
    public static String CREATE_WORK_ITEM_STATUS;
    public static String FETCH_ERROR;
    public static String FETCH_ERROR_SEE_LOG;
    public static String FETCHING_WORK_ITEMS;
    public static String OPEN_WORK_ITEM_STATUS;
    public static String OPERATION_CANCELED;
    public static String PENDING;
    public static String SECTION_HEADER;
    public static String SECTION_DESCRIPTION;
    public static String WORK_ITEM_CLIENT_LIB_MISSING;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor: the class only holds static fields and is never instantiated.
     */
    private Messages() {
    }
    
    /**
     * Fields declared below the static block are still filled, since NLS assigns every matching
     * field by reflection when the class is initialized.
     */
    public static String WorkItemCreationHyperlinkListener_BUILD_PROBLEM;
    public static String WorkItemOpenHyperlinkListener_OPEN_WORK_ITEM;
    public static String WorkItemSection_NONE_REPORTED;
    public static String WorkItemSection_OPEN_WORK_ITEMS;
    public static String WorkItemSection_QUERY_NAME_OPEN_WORK_ITEMS;
    public static String WorkItemSection_QUERY_NAME_REPORTED;
    public static String WorkItemSection_REPORTED_WORK_ITEMS;
    public static String WorkItemContributionProvider_NONE_INCLUDED;
    /**
     * Takes one argument, the number of work items, bound with NLS.bind.
     */
    public static String WorkItemContributionProvider_SUMMARY_TEXT;
    /**
     * Takes one argument, the build result label, used as the query name.
     */
    public static String WorkItemContributionProvider_WORK_ITEMS_INCLUDED;
    public static String WorkItemContributionProvider_SUMMARY_TITLE;
    public static String WorkItemHelper_JOB_LABEL_LINKING;
    public static String WorkItemHelper_JOB_LABEL_CREATING_WORK_ITEM;
}
