/*
 * Holds the localized strings for the property pages and their dialogs. Each public static String
 * field is filled by the Eclipse NLS class from the bundle entry with the same name. This happens
 * once, in the static initializer, when the class is first used. Because every field read triggers
 * class initialization first, callers never see the fields before they are filled.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name of the properties bundle in this package. The NLS lookup loads the entries from
     * it.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.properties.messages"; //$NON-NLS-1$

    /**
     * The class is only a holder for static fields, so no instances are made.
     */
    private Messages()
    {
    }

    /**
     * Each field name must match a key in the bundle exactly. Eclipse NLS gives a field with no
     * matching key a "missing message" text instead of leaving it null.
     */
    public static String AbstractConnectorPropertyPage_ERROR_OCCURRED_WHILE_ERROR;
    public static String AbstractConnectorPropertyPage_FETCHING_REAL_VALUES_TASK;
    public static String AbstractConnectorPropertyPage_FETCHING_VALUE_MSG;
    public static String AbstractConnectorPropertyPage_INVALID_WORK_ITEM_ID_ERROR;
    public static String AbstractConnectorPropertyPage_OPERATION_CANCELED_ERROR;

    /**
     * Strings for the ClearCase provider page, grouped by the class prefix used in the key.
     */
    public static String ClearCaseProviderPropertyPage_CC_STORAGE_LOCATION_DIALOG_ERROR;
    public static String ClearCaseProviderPropertyPage_CC_STORAGE_LOCATION_DIALOG_MESSAGE;
    public static String ClearCaseProviderPropertyPage_CC_STORAGE_LOCATION_DIALOG_TITLE;
    public static String ClearCaseProviderPropertyPage_CC_SYNC_STREAM_LABEL;
    public static String ClearCaseProviderPropertyPage_CC_SYNC_STREAM_TOOLTIP;
    public static String ClearCaseProviderPropertyPage_CC_SYNC_STREAM_UNRESERVE_BUTTON;
    public static String ClearCaseProviderPropertyPage_CC_SYNC_STREAM_UNRESERVE_BUTTON_TOOLTIP;
    public static String ClearCaseProviderPropertyPage_CC_SYNC_VIEW_LABEL;
    public static String ClearCaseProviderPropertyPage_CC_SYNC_VIEW_TOOLTIP;
    public static String ClearCaseProviderPropertyPage_CHANGE_BASECC_STREAM_DIALOG_MESSAGE;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_STREAM_BUTTON;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_STREAM_DIALOG_MESSAGE;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_STREAM_DIALOG_TITLE;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_STREAM_BUTTON_TOOLTIP;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_STREAM_TASK;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_VIEW_BUTTON;
    public static String ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_VIEW_BUTTON_TOOLTIP;
    public static String ClearCaseProviderPropertyPage_CREATE_NEW_CC_SYNC_STREAM_TASK;
    public static String ClearCaseProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_MSG;
    public static String ClearCaseProviderPropertyPage_SETTING_INITARGS_INTO_PROVIDER_TASK;
    public static String ClearCaseProviderPropertyPage_UNRESERVE_CC_STREAM_TASK;

    /**
     * A single string for the stream page's last-operation status label.
     */
    public static String ConnectorStreamPropertyPage_LAST_OPERATION_STATUS_LABEL;

    /**
     * Strings used by the Jazz provider page and its parts. They include the sync user password
     * label, which is bound with the sync user id.
     */
    public static String JazzProviderPropertyPage_CC_WORKSPACE_LABEL;
    public static String JazzProviderPropertyPage_CC_WORKSPACE_TOOLTIP;
    public static String JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_DIALOG_ERROR;
    public static String JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_DIALOG_MESSAGE;
    public static String JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_DIALOG_TITLE;
    public static String JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_TASK;
    public static String JazzProviderPropertyPage_FETCHING_DATA_FROM_JAZZ_TASK;
    public static String JazzProviderPropertyPage_JAZZ_CLONE_WORKSPACE_LABEL;
    public static String JazzProviderPropertyPage_JAZZ_CLONE_WORKSPACE_TOOLTIP;
    public static String JazzProviderPropertyPage_JAZZ_SYNC_STREAM_LABEL;
    public static String JazzProviderPropertyPage_JAZZ_SYNC_STREAM_TOOLTIP;
    public static String JazzProviderPropertyPage_JAZZ_SYNC_WORKSPACE_LABEL;
    public static String JazzProviderPropertyPage_JAZZ_SYNC_WORKSPACE_TOOLTIP;
    public static String JazzProviderPropertyPage_NEW_CC_WORKSPACE_BUTTON;
    public static String JazzProviderPropertyPage_NEW_CC_WORKSPACE_BUTTON_TOOLTIP;
    public static String JazzProviderPropertyPage_SETTING_INITARGS_INTO_PROVIDER_TASK;
    public static String JazzProviderPropertyPage_SYNC_USER_ID_PASSWORD_LABEL;
    public static String JazzProviderPropertyPage_SYNC_USER_ID_PASSWORD_TOOLTIP;

    /**
     * Runs once, when the class is first loaded, and fills every field above from the bundle.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
