/*
 * Holds the localized strings for this package, with NLS.initializeMessages filling each public
 * static String field from the named bundle by matching field names to keys.
 */
package com.ibm.team.workitem.rcp.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    /**
     * Base name of the properties bundle; locale variants are looked up from it by the NLS
     * mechanism.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.messages"; //$NON-NLS-1$
    
    /**
     * Each field name must equal a key in the bundle, because initialization matches keys by field
     * name.
     */
    public static String LightweightWorkItemCreationContext_PROJECTAREA_NULL;
    public static String LightWeightWorkItemCreationDialog_CREATE_WORKITEM;
    public static String LightWeightWorkItemCreationDialog_ERROR_INITIALIZING;
    public static String LightWeightWorkItemCreationDialog_FILL_IN_DETAILS;
    public static String LightWeightWorkItemCreationDialog_INITIALIZATION_ERROR;
    public static String LightWeightWorkItemCreationDialog_NOT_LOGGED_IN;
    public static String QueriesUI_CANNOT_OPEN_QUERY_EDITOR;
    public static String QueriesUI_ERROR_CREATING_FULLTEXT_EXPRESSION;
    public static String QueriesUI_POTENTIAL_DUPLICATES;
    public static String QueriesUI_POTENTIAL_DUPLICATES_OF;
    public static String QueriesUI_QUICK_SEARCH;
    public static String QueriesUI_SHOW_QUERY;
    public static String UIWorkItemListener_UI_WORKITEM_NOTIFICATION;
    public static String UIWorkItemWorkingCopyListener_UIWORKINCOPYNOTIFICATION;
    public static String WorkItemUI_CANNOT_OPEN_WORK_ITEM_EDITOR;
    public static String WorkItemUI_CANNOT_OPEN_WORK_ITEM_EXPLORER;
    public static String WorkItemUI_COULD_NOT_CREATE_EDITOR_INPUT;
    public static String WorkItemUI_ERROR;
    public static String WorkItemUI_ERROR_CREATING_URL;
    public static String WorkItemUI_NOT_CONNECTED_TOANY_REPO;
    public static String WorkItemUI_PERMISSION_DENIED;
    public static String WorkItemUI_PERMISSION_DENIED_OPEN;
    public static String WorkItemUI_TYPE_NOT_FOUND_DIALOG_TITLE;
    public static String WorkItemUI_TYPE_NOT_FOUND_JOB_NAME;
    public static String WorkItemUI_TYPE_NOT_FOUND_MESSAGE;
    public static String WorkItemUI_URL_NOT_FOUND;

    /**
     * Fields after the blank line are loaded the same way; their position in the class does not
     * matter.
     */
    public static String WorkItemUI_NO_JAZZ_CAPABILITY;
    public static String WorkItemUI_ENABLE_JAZZ_SOURCE_CONTROL;
    public static String WorkItemUI_ENABLE_CAPABLITY;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so no instance is made; the strings are used only through the static fields.
     */
    private Messages() {
    }
}
