/*
 * Localized texts for the index configuration editor page: buttons, section titles and
 * instructions, error and warning messages, tab labels and job names. When the class loads, the
 * static block has NLS read the properties bundle named by BUNDLE_NAME and give each public static
 * String field the value whose key matches the field name exactly. Renaming a field therefore
 * means renaming its key in the bundle too.
 */
package com.ibm.teamz.supa.admin.internal.ui.editors.configuration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Dotted base name of the properties file; NLS also looks for locale-specific variants of this
     * name and uses the best match for the current locale.
     */
    private static final String BUNDLE_NAME = "com.ibm.teamz.supa.admin.internal.ui.editors.configuration.messages"; //$NON-NLS-1$

    public static String IndexConfigurationPage_BTN_ADD_COMPONENT;

    public static String IndexConfigurationPage_BTN_EDIT_VIEW_SYNONYMS;

    public static String IndexConfigurationPage_BTN_ENABLE_SEARCH;

    public static String IndexConfigurationPage_BTN_FILTER_COMPONENT;

    public static String IndexConfigurationPage_BTN_REMOVE_COMPONENT;

    public static String IndexConfigurationPage_COMPONENT_IS_INVALID_ERROR_MSG;

    public static String IndexConfigurationPage_COMPONENT_NOT_IN_WORKSPACE_ERROR_MSG;

    public static String IndexConfigurationPage_ERROR_MSG_INVALID_COMPONENTS;

    public static String IndexConfigurationPage_ERROR_MSG_NO_INCLUDE_FOLDERS;

    public static String IndexConfigurationPage_ERROR_WHILE_LOADING_COMPONENTS_LOG_MSG;

    public static String IndexConfigurationPage_ERROR_WHILE_LOADING_COMPONENTS_MSG;

    public static String IndexConfigurationPage_EXCLUDE_SUB_TREE_MSG;

    public static String IndexConfigurationPage_INCLUDE_SUB_TREE_MSG;

    public static String IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_DESCRIPTION;

    public static String IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_INSTRUCTION;

    public static String IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_INSTRUCTION_TITLE;

    public static String IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_TITLE;

    public static String IndexConfigurationPage_INVALID_COMPONENT_DIALOG_MSG;

    public static String IndexConfigurationPage_INVALID_COMPONENT_DIALOG_TITLE;

    public static String IndexConfigurationPage_LOADING_COMPONENTS_MSG;

    public static String IndexConfigurationPage_PENDING;

    public static String IndexConfigurationPage_TREE_EDIT_TAB;

    public static String IndexConfigurationPage_TREE_VIEW_TAB;

    public static String IndexConfigurationPage_UPDATE_INPUT_JOB_NAME;

    public static String IndexConfigurationPage_WARNING_MSG_INDEX_CONFIGURATION_IS_NOT_DEFINED;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private because the class only holds static fields and is never instantiated; callers read
     * the fields directly, such as Messages.IndexConfigurationPage_PENDING.
     */
    private Messages() {
    }
}
