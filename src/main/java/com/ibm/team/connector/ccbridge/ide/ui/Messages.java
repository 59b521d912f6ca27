/*
 * Holds the localized strings shown by the connector's actions, jobs and dialogs. The static
 * initializer calls NLS.initializeMessages, which fills each public static String field from the
 * bundle named by BUNDLE_NAME. Fields are matched to keys by name, so renaming a field requires
 * renaming its key as well. NLS assigns a placeholder text to a field that has no matching key, so
 * the field is not left null.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
    /**
     * Base name of the properties bundle, resolved through the class loader. Locale-specific
     * variants are picked by the usual suffix rules.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.connector.ccbridge.ide.ui.messages"; //$NON-NLS-1$
    
    /**
     * The hyperlink delegate uses these three strings: the name of the link-opening job, the error
     * dialog title, and the message shown when ClearCase is not installed.
     */
    public static String ClearCaseHyperlinkHandler_ACTION_OPENING_LINKS;
    public static String ClearCaseHyperlinkHandler_ERROR_OPENING_LINK;
    public static String ClearCaseHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED;

    /**
     * AssociateWorkItemsAction names its link-saving job with the first string and titles
     * selection-error dialogs with the third.
     */
    public static String AssociateWorkItemsAction_ACTION_SAVING_LINKS;
    public static String AssociateWorkItemsAction_ERROR_SAVING_LINKS;
    public static String AssociateWorkItemsAction_TITLE_ASSOCIATING_WORK_ITEMS;
    
    /**
     * OpenWorkItemsAction uses the opening-links text both as the second job's name and as the
     * progress group's task name. The title heads its selection-error dialogs.
     */
    public static String OpenWorkItemsAction_ACTION_OPENING_LINKS;
    public static String OpenWorkItemsAction_TITLE_NO_WORK_ITEMS;
    public static String OpenWorkItemsAction_TITLE_OPENING_WORK_ITEMS;
    public static String OpenWorkItemsAction_WARNING_NO_WORK_ITEMS;
    public static String OpenWorkItemsAction_ERROR_OPENING_LINKS;
    
    public static String OpenWorkItemsJob_ERROR_OPENING_WORK_ITEMS;
    
    public static String RemoveWorkItemsAction_ACTION_REMOVING_LINKS;
    public static String RemoveWorkItemsAction_ERROR_LINKS_REQUIRED;
    public static String RemoveWorkItemsAction_ERROR_NO_CTE_OR_CCRC;
    public static String RemoveWorkItemsAction_ERROR_REMOVING_LINKS;
    public static String RemoveWorkItemsAction_TITLE_REMOVING_WORK_ITEMS;
    
    public static String WorkItemActionUtils_ACTION_VALIDATE_WORK_ITEM;
    public static String WorkItemActionUtils_TITLE_SELECT_TEAM_REPOSITORY;
    public static String WorkItemActionUtils_MESSAGE_CONFIRM_CREATE_WORK_ITEM;
    public static String WorkItemActionUtils_MESSAGE_CONFIRM_SELECT_WORK_ITEM;
    public static String WorkItemActionUtils_MESSAGE_SELECT_TEAM_REPOSITORY;
    public static String WorkItemActionUtils_MESSAGE_SELECT_TEAM_REPOSITORY_TO_LOGIN;
    /**
     * Both actions show this title and message when login fails, before they look at the
     * selection.
     */
    public static String WorkItemActionUtils_TITLE_NOT_LOGGED_IN;
    public static String WorkItemActionUtils_MESSAGE_NOT_LOGGED_IN;
    public static String WorkItemActionUtils_TITLE_SELECT_VIEW;
    public static String WorkItemActionUtils_TITLE_WORK_ITEM_VALIDATION;
    public static String WorkItemActionUtils_MESSAGE_SELECT_VIEW;
    public static String WorkItemActionUtils_ERROR_INVALID_VIEW;
    public static String WorkItemActionUtils_ERROR_NO_REPOSITORY;
    public static String WorkItemActionUtils_ERROR_RESOURCE_IN_UCMVIEW;
    public static String WorkItemActionUtils_ERROR_RESOURCE_OFFLINE;
    public static String WorkItemActionUtils_ERROR_RESOURCE_UNCONTROLLED;
    public static String WorkItemActionUtils_ERROR_RESOURCE_UNKNOWN;
    public static String WorkItemActionUtils_ERROR_UCM_VERSION;
    public static String WorkItemActionUtils_MESSAGE_OPEN_CHECKED_OUT_VERSION;
    
    public static String ConnectToRepoAndProjAreaJob_ACTION_CONNECT;
    public static String ConnectToRepoAndProjAreaJob_ERROR_FAILED_TO_CONNECT;
    
    /**
     * Names the FindAndUpdateLinksJob that OpenWorkItemsAction schedules before the job that opens
     * links.
     */
    public static String FindLinksJob_ACTION_FINDING_LINKS;
    public static String FindLinksJob_ERROR_FINDING_LINKS;
    
    /**
     * Keys are grouped by a prefix made of the class name and an underscore; the text after the
     * prefix gives the kind of message, such as title, message, prompt, error or info.
     */
    public static String OpenLinksJob_TITLE_SELECT_WORK_ITEMS;
    public static String OpenLinksJob_MESSAGE_SELECT_WORK_ITEMS;
    public static String OpenLinksJob_PROMPT_REMOVE_BROKEN_LINK;
    
    public static String RemoveLinksJob_TITLE_SELECT_WORK_ITEMS;
    public static String RemoveLinksJob_MESSAGE_SELECT_WORK_ITEMS;
    
    public static String TaskProviderExpressionEvaluator_ERROR_WORK_ITEM_UNMATCH_CONDITION;
    public static String TaskProviderExpressionEvaluator_INFO_QUERY_UNMATCH;
    public static String TaskProviderExpressionEvaluator_INFO_QUERY_UNMATCH_NEW;
    
    public static String TaskProviderHandler_ACTION_ASSOCIATING_WORK_ITEMS;
    public static String TaskProviderHandler_ACTION_CANCELED;
    public static String TaskProviderHandler_ACTION_DISASSOCIATING_WORK_ITEMS;
    public static String TaskProviderHandler_ACTION_FETCH_QUERY_RESULTS;
    public static String TaskProviderHandler_ACTION_FINDING_CLEARCASE_RESOURCE;
    public static String TaskProviderHandler_ACTION_FINDING_WORK_ITEMS;
    public static String TaskProviderHandler_ACTION_OPENING_WORK_ITEMS;
    public static String TaskProviderHandler_ACTION_SET_CURRENT_WORK_ITEM;
    public static String TaskProviderHandler_ACTION_SETTING_CURRENT_WORK_ITEM;
    public static String TaskProviderHandler_ERROR_BASEURL_IS_NOT_URL;
    public static String TaskProviderHandler_ERROR_CREATE_WORK_ITEM_COPY_JOB;
    public static String TaskProviderHandler_ERROR_FIND_ASSOCIATED_CC_RESOURCE_JOB;
    public static String TaskProviderHandler_ERROR_FIND_WORK_ITEM_JOB;
    public static String TaskProviderHandler_ERROR_INVALID_QUERYURI;
    public static String TaskProviderHandler_ERROR_MISSING_BASEURL;
    public static String TaskProviderHandler_ERROR_MISSING_QUERYURI_OR_ALTQUERYURI;
    public static String TaskProviderHandler_ERROR_NOT_A_JSON_STRING;
    public static String TaskProviderHandler_ERROR_SET_CURRENT_WORK_ITEM;
    public static String TaskProviderHandler_WORK_ITEM_LABEL;
    
    public static String TaskProviderWorkItemSelectionDialog_ERROR_DURING_VALIDATION;
    
    public static String TaskAssociationHandler_ERROR;
    public static String TaskAssociationHandler_ERROR_DISPATCHING_ACTION;
    public static String TaskAssociationHandler_INFORMATION;
    public static String TaskAssociationHandler_MESSAGE_SELECT_AN_ACTIVITY;
  
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private because the class is only a holder for static fields.
     */
    private Messages() {
    }

}
