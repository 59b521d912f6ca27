/*
 * Holds the localized user-interface texts for the wizards in this package as public static String
 * fields that are filled from a properties bundle. When the class is first used, the static
 * initializer at its end passes BUNDLE_NAME and this class to NLS.initializeMessages. That call
 * reads the bundle for the current locale and assigns each field the value stored under the key
 * with the same name as the field. Other classes read the fields directly, for example the
 * SyncPathsTableColumns_* texts used as column headings. The class holds no other state and cannot
 * be instantiated.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the wizards of the Cc integration
 * 
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, with dots as package separators. NLS resolves it to a
	 * messages.properties file in this package, preferring a locale-specific variant when one
	 * exists, so moving the properties file or this class means changing this string to match.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.wizards.messages"; //$NON-NLS-1$

	/**
	 * Private so that no instances are made; the class only carries the static fields that NLS
	 * fills.
	 */
	private Messages() {

	}

	/**
	 * Each field is non-final and has no initializer because NLS assigns it by reflection, and a
	 * final field could not be set that way. The field name is the lookup key, so renaming a field
	 * without renaming its entry in the properties file leaves it holding the missing-message text
	 * from NLS instead of the translation.
	 */
	public static String ClearCaseImportWizard_CREATING_JAZZ_REPO_CONNECTION_ERROR;
	
	public static String ClearCaseImportWizard_CREATING_CCW_MSG;
	public static String ClearCaseImportWizard_IMPORTING_CLONE_ROOTS_MSG;
	
	public static String ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION;
	public static String ClearCaseImportWizard_SELECT_TEAM_AREA_WINDOW_TITLE;
	public static String ClearCaseImportWizard_CC_INFO_PAGE_TITLE;
	public static String ClearCaseImportWizard_JAZZ_INFO_PAGE_TITLE;
	public static String ClearCaseImportWizard_IMPORT_CC_PROJECTS_PAGE_TITLE;
	
	public static String ClearCaseImportWizard_IMPORT_WIZARD_WINDOW_TITLE;
	public static String ClearCaseImportWizard_IMPORT_PROJECTS_WINDOW_TITLE;
	public static String ClearCaseImportWizard_JAZZ_REPO_SELECTION_PAGE_DESCRIPTION;
	public static String ClearCaseImportWizard_JAZZ_REPO_CREATION_PAGE_DESCRIPTION;
	
	public static String ClearCaseImportWizard_IMPORT_CANCELED_WARNING;
	public static String ClearCaseImportWizard_CCW_CREATION_CANCELED_WARNING;
	
	public static String ClearCaseImportWizard_CREATING_CCW_TASK;
	
	/**
	 * Fields are grouped by their name prefix, and the prefix is part of the key, so similarly
	 * worded texts in different groups have distinct keys and can be translated independently.
	 */
	public static String ClearCasePathsPage_FETCHING_UNPROCESSED_ARGS_ERROR;
	public static String ClearCasePathsPage_OPERATION_CANCELED_ERROR;
	public static String ClearCasePathsPage_ERROR_FETCHING_PATHS_FROM_CC_ERROR;
	public static String ClearCasePathsPage_IMPORT_CC_DESCRIPTION;
	public static String ClearCasePathsPage_IMPORT_WINDOWS_CC_PROJECT_FORMAT_LABEL;
	public static String ClearCasePathsPage_IMPORT_UNIX_CC_PROJECT_FORMAT_LABEL;
	public static String ClearCasePathsPage_NEW_IMPORT_PATHS_TABLE_LABEL;
	public static String ClearCasePathsPage_ADD_PAGE_PREVIOUS_OPERATION_FAILED_DESCRIPTION;
	public static String ClearCasePathsPage_ADD_PATHS_BUTTON;
	public static String ClearCasePathsPage_BROWSE_VIEW_BUTTON;
	public static String ClearCasePathsPage_MANUALLY_ENTER_PATHS_LABEL;
	public static String ClearCasePathsPage_REMOVE_PATH_BUTTON;
	public static String ClearCasePathsPage_EDIT_PATH_BUTTON;
	public static String ClearCasePathsPage_COPY_PATH_BUTTON;
	public static String ClearCasePathsPage_FILTER_TABLE_BUTTON;
	public static String ClearCasePathsPage_SPECIFY_OP_DIRECTION_GROUP_LABEL;
	public static String ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON;
	public static String ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON_TOOLTIP;
	public static String ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON;
	public static String ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON_TOOLTIP;
	public static String ClearCasePathsPage_EXPORT_WINDOWS_JAZZ_PROJECT_FORMAT_LABEL;
	public static String ClearCasePathsPage_EXPORT_UNIX_JAZZ_PROJECT_FORMAT_LABEL;
	
	/**
	 * Each *_TOOLTIP field is a separate key from the label or button text beside it, so each text
	 * needs its own field here and its own entry in the properties file.
	 */
	public static String ClearCaseInfoPage_CC_INFO_PAGE_DESCRIPTION;
	public static String ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON;
	public static String ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON_TOOLTIP;
	public static String ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON;
	public static String ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON_TOOLTIP;
	
	public static String ClearCaseInfoPage_CC_STREAM_SELECTOR_LABEL;
	public static String ClearCaseInfoPage_CC_STREAM_SELECTOR_TEXT_TOOLTIP;
	public static String ClearCaseInfoPage_CLEARCASE_USER_ID_LABEL;
	public static String ClearCaseInfoPage_CLEARCASE_USER_ID_TOOLTIP;
	public static String ClearCaseInfoPage_CC_BRANCH_SELECTOR_LABEL;
	public static String ClearCaseInfoPage_CC_BRANCH_SELECTOR_TEXT_TOOLTIP;
	
	public static String ClearCaseInfoPage_LOCAL_SHARE_LABEL;
	public static String ClearCaseInfoPage_LOCAL_SHARE_TEXT_TOOLTIP;
	
	public static String ClearCaseInfoPage_CC_LABEL_SELECTOR_LABEL;
	public static String ClearCaseInfoPage_CC_LABEL_SELECTOR_TEXT_TOOLTIP;
	
	/**
	 * The *_ERROR entries are plain strings like the rest; nothing in this class decides when one
	 * is shown.
	 */
	public static String ClearCaseInfoPage_INVALID_CLEARCASE_USER_ID_ERROR;
	public static String ClearCaseInfoPage_INVALID_CC_STREAM_SELECTOR_ERROR;
	public static String ClearCaseInfoPage_INVALID_BRANCH_SELECTOR_ERROR;
	public static String ClearCaseInfoPage_INVALID_LOCAL_SHARE_ERROR;
	public static String ClearCaseInfoPage_INVALID_LABEL_SELECTOR_ERROR;
	public static String ClearCaseInfoPage_FIELDS_PASSED_VALIDATION_MSG;
	
	/**
	 * These default-name and format-label entries are ordinary bundle texts as well: each field
	 * holds exactly what the properties file stores under its key, with no further processing
	 * here.
	 */
	public static String ClearCaseInfoPage_VIEWSTORAGE_DEFAULT_NAME;
	public static String ClearCaseInfoPage_STREAM_SELECTOR_FORMAT_LABEL;
	public static String ClearCaseInfoPage_BRANCH_SELECTOR_FORMAT_LABEL;
	public static String ClearCaseInfoPage_LABEL_SELECTOR_FORMAT_LABEL;
	public static String ClearCaseInfoPage_LOCAL_SHARE_FORMAT_LABEL;
	public static String ClearCaseInfoPage_LOCAL_SHARE_WINDOWS_LABEL;
	public static String ClearCaseInfoPage_LOCAL_SHARE_UNIX_LABEL;
	
	public static String ClearCaseNewWizard_NEW_CC_WORKSPACE_WIZARD_TITLE;
	
	public static String JazzRepoTeamAreaPage_USING_TEAM_AREA_LABEL;
	public static String JazzRepoTeamAreaPage_USING_TEAM_AREA_TOOLTIP;
	public static String JazzRepoTeamAreaPage_DEFAULT_TEAM_AREA_STRING;
	public static String JazzRepoTeamAreaPage_NO_JAZZ_REPO_CONNECTIONS_FOUND_ERROR;
	public static String JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE;
	public static String JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE_DESCRIPTION;
	public static String JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_ALTERNATE_PAGE_DESCRIPTION;
	
	public static String JazzWorkspaceNamePage_JAZZ_INFO_PAGE_DESCRIPTION;
	public static String JazzWorkspaceNamePage_BUILD_USER_ID_CANT_EMPTY_ERROR;
	public static String JazzWorkspaceNamePage_NO_BUILD_USER_ID_FOUND_ERROR;
	public static String JazzWorkspaceNamePage_CANT_CALL_METHOD_IN_UI_THREAD_ERROR;
	public static String JazzWorkspaceNamePage_CANT_VERIFY_USER_ID_ERROR;
	public static String JazzWorkspaceNamePage_SYNC_USER_ID_NOT_FOUND_ERROR;
	public static String JazzWorkspaceNamePage_FETCHING_WORKSPACES_USERS_TASK;
	public static String JazzWorkspaceNamePage_NEW_CC_WORKSPACE_NAME_LABEL;
	public static String JazzWorkspaceNamePage_NEW_CC_WORKSPACE_TOOLTIP;
	public static String JazzWorkspaceNamePage_NEW_CC_WORKSPACE_SEED_NAME;
	public static String JazzWorkspaceNamePage_JAZZ_USER_OPTIONS_GROUP;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_USER_ID;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_USER_ID_TOOLTIP;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_LABEL;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_TOOLTIP;
	public static String JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_CHECKBOX;
	public static String JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_TOOLTIP;
	public static String JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX;
	public static String JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX_TOOLTIP;
	public static String JazzWorkspaceNamePage_CCW_NAME_EXISTS;
	public static String JazzWorkspaceNamePage_NO_CCW_NAME_ERROR;
	public static String JazzWorkspaceNamePage_VERIFY_SYNC_USER_ID_OP_CANCELED_ERROR;
	public static String JazzWorkspaceNamePage_REPO_NOT_CONNECTED_ERROR;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_HYPERLINK;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_GROUP;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_LABEL;
	public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_TOOLTIP;
	public static String JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_WARNING;
	public static String JazzWorkspaceNamePage_NO_SLEEP_TIME_VALUE_ENTERED_ERROR;
	public static String JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_INVALID_ERROR;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_LABEL;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_TOOLTIP;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_BUTTON;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_TOOLTIP;
	public static String JazzWorkspaceNamePage_NO_CCCTOOLS_LOCATION_ENTERED_ERROR;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_EXIST_ERROR;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_FOLDER_ERROR;
	public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_CCCTOOLS_ERROR;
	
	/**
	 * Read by the SyncPathsColumns enum constructors in SyncPathsTableColumns as the STATUS, REPO
	 * and PATH column headings. Reading these fields during that enum's initialization triggers
	 * initialization of this class, and its static block runs before any field value is returned,
	 * so the headings are already loaded when the columns are built.
	 */
	public static String SyncPathsTableColumns_PATH;
	public static String SyncPathsTableColumns_REPO;
	public static String SyncPathsTableColumns_STATUS;
	/**
	 * The SyncPathsTableRow_* keys use a different prefix from the column headings above, so
	 * editing a heading in the properties file leaves these row texts unchanged.
	 */
	public static String SyncPathsTableRow_NEW_SYNC_PATH_STATUS;
	public static String SyncPathsTableRow_SYNCED_SYNC_PATH_STATUS;
	public static String SyncPathsTableRow_FAILED_SYNC_PATH_STATUS;
	public static String SyncPathsTableRow_SYNC_PATH_SOURCE_REPO_CC;
	public static String SyncPathsTableRow_SYNC_PATH_SOURCE_REPO_JAZZ;
	
	// RootPathBrowser messages
	public static String RootPathBrowserDialog_LAUNCH_HELP_HYPERLINK;
	/**
	 * Like every field here, these values come from the bundle loaded once at class
	 * initialization, so changing the locale afterwards does not reload them.
	 */
	public static String RootPathBrowserDialog_FETCHING_CHILDREN_TASK;
	public static String RootPathBrowserDialog_FETCHING_CHILDREN_NONAME_TASK;
    public static String RootPathBrowserDialog_FETCHING_CHILDREN_TASK_ERROR;
    public static String RootPathBrowserDialog_FETCHING_CHILDMAP_TASK;
    public static String RootPathBrowserDialog_FETCHING_CHILDMAP_TASK_ERROR;
    public static String RootPathBrowserDialog_ERROR_WHILE_TASK_ERROR;
    public static String RootPathBrowserDialog_OP_CANCELED_WHILE_TASK_ERROR;
    public static String RootPathBrowserDialog_BROWSE_TREE_DIALOG_TITLE;
   	public static String RootPathBrowserDialog_BROWSE_JAZZ_TREE_LABEL;
   	public static String RootPathBrowserDialog_BROWSE_CC_TREE_LABEL;
    public static String RootPathBrowserDialog_FETCHING_WORKSPACE_TASK;
    public static String RootPathBrowserDialog_ERROR_WHILE_FETCHING_WORKSPACE_CHILDMAP_TASK_ERROR;
    public static String RootPathBrowserDialog_NO_ECLIPSE_PROJECT_ERROR_TITLE;
    public static String RootPathBrowserDialog_NO_ECLIPSE_PROJECT_ERROR;
    public static String RootPathBrowserDialog_NO_OBJECTS_FOUND_LABEL;
    public static String RootPathBrowserDialog_FETCHING_WORKSPACE_CHILDREN_TASK;
    public static String RootPathBrowserDialog_ERROR_WHILE_FETCHING_WORKSPACE_CHILDREN_ERROR;
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
