/*
 * Gives the import wizard its user-visible text as public static String fields that Eclipse's NLS
 * fills from a properties bundle when the class is first initialized. Each field name is a lookup
 * key, so the field names and the keys in the bundle must match exactly. Callers read the fields
 * directly. The first such read triggers class initialization, and the static initializer loads
 * every value before that read returns. The wizard parts in this package, such as the start-later
 * checkbox, take their labels and tooltips from here.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only so the NLS.initializeMessages call in the static block can be given this class.
 * NLS then walks this class's fields reflectively and assigns each one the value stored under the
 * same key. The fields therefore have to stay public, static and non-final; a final field could
 * not be assigned and would keep its compile-time value.
 */
public class Messages extends NLS {
    /**
     * Base name handed to NLS, which resolves it to a messages.properties file in this package.
     * NLS can also pick a locale-specific variant such as messages_de.properties for the running
     * locale before falling back to the base file. Moving or renaming that file without updating
     * this string leaves every field below without its text.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.messages"; //$NON-NLS-1$
    
    /**
     * Keys are grouped by the prefix before the underscore, which here names the wizard page or
     * part that uses them. NLS matches by exact name only, so the order and grouping of these
     * declarations have no effect. A field whose key is absent from the bundle is not left null;
     * NLS fills it with a placeholder message naming the missing key.
     */
    public static String ClearCaseBaselinesPage_IMPORT_ALL_ATTRIBUTE_BASELINES_BUTTON;
	public static String ClearCaseBaselinesPage_IMPORT_ALL_ATTRIBUTE_BASELINES_FORMAT_LABEL;
	public static String ClearCaseBaselinesPage_IMPORT_ALL_ATTRIBUTE_BASELINES_TOOLTIP;
	public static String ClearCaseBaselinesPage_IMPORT_ALL_BASELINES_BUTTON;
    /**
     * Texts under the ClearCaseImportWizard_ prefix: page titles, window titles, progress task
     * names and error or warning messages, going by the key names. Adding a key means declaring a
     * field here and adding the matching key to the properties file. The field alone only ever
     * yields the missing-message placeholder.
     */
    public static String ClearCaseImportWizard_CANT_CHECK_LICENSE_ERROR;
    public static String ClearCaseImportWizard_CC_INFO_PAGE_TITLE;
    public static String ClearCaseImportWizard_CCW_CREATION_CANCELED_WARNING;
    public static String ClearCaseImportWizard_CLEARCASE_STORAGE_PAGE_TITLE;
    public static String ClearCaseImportWizard_CREATING_CCW_MSG;
    public static String ClearCaseImportWizard_CREATING_CCW_TASK;
    public static String ClearCaseImportWizard_CREATING_JAZZ_REPO_CONNECTION_ERROR;
    public static String ClearCaseImportWizard_IMPORT_CANCELED_WARNING;
    public static String ClearCaseImportWizard_SYNCHRONIZE_CC_PROJECTS_PAGE_TITLE;
    public static String ClearCaseImportWizard_IMPORT_CC_PROJECTS_PAGE_TITLE;
    public static String ClearCaseImportWizard_IMPORT_PROJECTS_WINDOW_TITLE;
    public static String ClearCaseImportWizard_IMPORT_WIZARD_WINDOW_TITLE;
    public static String ClearCaseImportWizard_IMPORTING_CLONE_ROOTS_MSG;
    public static String ClearCaseImportWizard_JAZZ_INFO_PAGE_TITLE;
    public static String ClearCaseImportWizard_JAZZ_REPO_CREATION_PAGE_DESCRIPTION;
    public static String ClearCaseImportWizard_JAZZ_REPO_SELECTION_PAGE_DESCRIPTION;
    public static String ClearCaseImportWizard_SELECT_TEAM_AREA_PAGE_DESCRIPTION;
    public static String ClearCaseImportWizard_SELECT_TEAM_AREA_WINDOW_TITLE;
    
    /**
     * Keys with FORMAT_LABEL in their names sit beside input labels and error keys, so they are
     * likely texts that describe an expected input format. Callers that substitute arguments into
     * any of these strings usually do it through NLS.bind. That is only safe where the bundle
     * value actually contains the matching {n} placeholders.
     */
    public static String ClearCaseInfoPage_BRANCH_SELECTOR_FORMAT_LABEL;
    public static String ClearCaseInfoPage_CC_BRANCH_SELECTOR_LABEL;
    public static String ClearCaseInfoPage_CC_BRANCH_SELECTOR_TEXT_TOOLTIP;
    public static String ClearCaseInfoPage_CC_INFO_PAGE_DESCRIPTION;
    public static String ClearCaseInfoPage_CC_LABEL_SELECTOR_LABEL;
    public static String ClearCaseInfoPage_CC_LABEL_SELECTOR_TEXT_TOOLTIP;
    public static String ClearCaseInfoPage_CC_STREAM_SELECTOR_LABEL;
    public static String ClearCaseInfoPage_CC_STREAM_SELECTOR_TEXT_TOOLTIP;
    public static String ClearCaseInfoPage_CLEARCASE_USER_ID_LABEL;
    public static String ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON;
	public static String ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON_TOOLTIP;
    public static String ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON;
    public static String ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON_TOOLTIP;
    public static String ClearCaseInfoPage_INVALID_BRANCH_SELECTOR_ERROR;
    public static String ClearCaseInfoPage_INVALID_CC_STREAM_SELECTOR_ERROR;
    public static String ClearCaseInfoPage_INVALID_LABEL_SELECTOR_ERROR;
    public static String ClearCaseInfoPage_INVALID_LOCAL_SHARE_ERROR;
    public static String ClearCaseInfoPage_LABEL_SELECTOR_FORMAT_LABEL;
    public static String ClearCaseInfoPage_LOCAL_SHARE_FORMAT_LABEL;
    public static String ClearCaseInfoPage_LOCAL_SHARE_LABEL;
    public static String ClearCaseInfoPage_LOCAL_SHARE_TEXT_TOOLTIP;
    public static String ClearCaseInfoPage_LOCAL_SHARE_UNIX_LABEL;
    public static String ClearCaseInfoPage_LOCAL_SHARE_WINDOWS_LABEL;
    public static String ClearCaseInfoPage_STREAM_SELECTOR_FORMAT_LABEL;
    public static String ClearCaseInfoPage_VIEWSTORAGE_DEFAULT_NAME;
    public static String ClearCaseInfoPage_CC_IMPORT_ONLY_CHECKBOX;
    public static String ClearCaseInfoPage_CC_IMPORT_ONLY_CHECKBOX_TOOLTIP;
    
    /**
     * This prefix holds a single key, the wizard title for creating a new workspace. It is
     * declared in this class like the others, so it loads from the same bundle at the same time.
     */
    public static String ClearCaseNewWizard_NEW_CC_WORKSPACE_WIZARD_TITLE;
    
    /**
     * Keys for the paths page cover button captions, radio-button and group labels and their
     * tooltips, table labels, and error texts for fetching paths or cancelled operations.
     * ClearCasePathsPage_IMPORT_ONLY_GRUOP is a live key whose spelling must stay identical in the
     * properties file, or it resolves to the missing-message placeholder.
     */
    public static String ClearCasePathsPage_ADD_PAGE_PREVIOUS_OPERATION_FAILED_DESCRIPTION;
    public static String ClearCasePathsPage_ADD_PATHS_BUTTON;
    public static String ClearCasePathsPage_BROWSE_VIEW_BUTTON;
    public static String ClearCasePathsPage_COPY_PATH_BUTTON;
    public static String ClearCasePathsPage_EDIT_PATH_BUTTON;
    public static String ClearCasePathsPage_ERROR_FETCHING_PATHS_FROM_CC_ERROR;
    public static String ClearCasePathsPage_EXPORT_UNIX_JAZZ_PROJECT_FORMAT_LABEL;
    public static String ClearCasePathsPage_EXPORT_WINDOWS_JAZZ_PROJECT_FORMAT_LABEL;
    public static String ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON;
    public static String ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON_TOOLTIP;
    public static String ClearCasePathsPage_FETCHING_UNPROCESSED_ARGS_ERROR;
    public static String ClearCasePathsPage_FILTER_TABLE_BUTTON;
    public static String ClearCasePathsPage_IMPORT_BASECC_ATTRIBUTE_LABEL;
    public static String ClearCasePathsPage_IMPORT_BASECC_ATTRIBUTE_TOOLTIP;
    public static String ClearCasePathsPage_IMPORT_BASECC_GROUP;
    public static String ClearCasePathsPage_IMPORT_CC_DESCRIPTION;
    public static String ClearCasePathsPage_IMPORT_CC_ONLY_DESCRIPTION;
    public static String ClearCasePathsPage_IMPORT_ONLY_FILTER_TABLE_BUTTON;
    public static String ClearCasePathsPage_IMPORT_ONLY_GRUOP;
    public static String ClearCasePathsPage_IMPORT_UNIX_CC_PROJECT_FORMAT_LABEL;
    public static String ClearCasePathsPage_IMPORT_WINDOWS_CC_PROJECT_FORMAT_LABEL;
    public static String ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON;
    public static String ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON_TOOLTIP;
    public static String ClearCasePathsPage_MANUALLY_ENTER_PATHS_LABEL;
    public static String ClearCasePathsPage_MANUALLY_ENTER_PATHS_TOOLTIP;
    public static String ClearCasePathsPage_NEW_IMPORT_ONLY_PATHS_TABLE_LABEL;
    public static String ClearCasePathsPage_NEW_IMPORT_PATHS_TABLE_LABEL;
    public static String ClearCasePathsPage_OPERATION_CANCELED_ERROR;
    public static String ClearCasePathsPage_REMOVE_PATH_BUTTON;
    public static String ClearCasePathsPage_SPECIFY_OP_DIRECTION_GROUP_LABEL;
    
    /**
     * Storage page strings, including the TRIPLE_SET labels and tooltips for host, host path and
     * global path, the errors raised when any of those is missing, and the LINE_DELIMITER group
     * with its CRLF and LF choices.
     */
    public static String ClearCaseStoragePage_CLEARCASE_STORAGE_PAGE_DESCRIPTION;
    public static String ClearCaseStoragePage_GLOBALPATH_DOESNT_EXIST_ERROR;
    public static String ClearCaseStoragePage_NO_HOST_MACHINE_SPECIFIED_ERROR;
    public static String ClearCaseStoragePage_NO_HOSTPATH_SPECIFIED_ERROR;
    public static String ClearCaseStoragePage_TRIPLE_SET_CHECKBOX_BUTTON;
    public static String ClearCaseStoragePage_TRIPLE_SET_CHECKBOX_BUTTON_TOOLTIP;
    public static String ClearCaseStoragePage_TRIPLE_SET_GLOBALPATH_LABEL;
    public static String ClearCaseStoragePage_TRIPLE_SET_GLOBALPATH_TOOLTIP;
    public static String ClearCaseStoragePage_TRIPLE_SET_HOST_LABEL;
    public static String ClearCaseStoragePage_TRIPLE_SET_HOST_TOOLTIP;
    public static String ClearCaseStoragePage_TRIPLE_SET_HOSTPATH_LABEL;
    public static String ClearCaseStoragePage_TRIPLE_SET_HOSTPATH_TOOLTIP;
    public static String ClearCaseStoragePage_LINE_DELIMITER_GROUPBOX;
    public static String ClearCaseStoragePage_LINE_DELIMITER_TOOLTIP;
    public static String ClearCaseStoragePage_LINE_DELIMITER_CRLF;
    public static String ClearCaseStoragePage_LINE_DELIMITER_LF;
    
    /**
     * The title and message used together for the import-history dialog.
     */
    public static String ClearCaseStreamPage_IMPORT_HISTORY_DIALOG_MESSAGE;
    public static String ClearCaseStreamPage_IMPORT_HISTORY_DIALOG_TITLE;
    
    public static String InstallLocationPart_SCM_CONNECTOR_INSTALL_FORMAT_LABEL;
    
    /**
     * Team-area page texts, including the default team area string shown when nothing else is
     * chosen and the error shown when no repository connections are found.
     */
    public static String JazzRepoTeamAreaPage_DEFAULT_TEAM_AREA_STRING;
    public static String JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_ALTERNATE_PAGE_DESCRIPTION;
    public static String JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE;
    public static String JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE_DESCRIPTION;
    public static String JazzRepoTeamAreaPage_NO_JAZZ_REPO_CONNECTIONS_FOUND_ERROR;
    public static String JazzRepoTeamAreaPage_USING_TEAM_AREA_LABEL;
    public static String JazzRepoTeamAreaPage_USING_TEAM_AREA_TOOLTIP;
    
    /**
     * JazzWorkspaceNamePage_ is the largest group. It mixes labels, tooltips, progress task names
     * and validation errors for the workspace name, sync user, sleep interval, install location,
     * snapshot and work item inputs. Several of these hold text for a single control and are
     * spread across the blank line below.
     */
    public static String JazzWorkspaceNamePage_ACTION_SEARCH_SNAPSHOT;
    public static String JazzWorkspaceNamePage_BUILD_USER_ID_CANT_EMPTY_ERROR;
    public static String JazzWorkspaceNamePage_CANT_CALL_METHOD_IN_UI_THREAD_ERROR;
    public static String JazzWorkspaceNamePage_CANT_VERIFY_USER_ID_ERROR;
    public static String JazzWorkspaceNamePage_CCW_NAME_EXISTS;
    public static String JazzWorkspaceNamePage_ERROR_FAILED_TO_SEARCH_SNAPSHOT;
    public static String JazzWorkspaceNamePage_FETCHING_WORK_ITEM_INFO_TASK;
    public static String JazzWorkspaceNamePage_FETCHING_WORKSPACES_USERS_TASK;
    public static String JazzWorkspaceNamePage_INVALID_WORK_ITEM_ID_ERROR;
    public static String JazzWorkspaceNamePage_JAZZ_INFO_PAGE_DESCRIPTION;
    public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_GROUP;
    public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_OPTIONS_HYPERLINK;
    public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_LABEL;
    public static String JazzWorkspaceNamePage_JAZZ_SYNC_ENGINE_SLEEP_INTERVAL_TOOLTIP;
    public static String JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_LABEL;
    public static String JazzWorkspaceNamePage_JAZZ_SYNC_USER_PASSWORD_TOOLTIP;
    public static String JazzWorkspaceNamePage_JAZZ_USER_OPTIONS_GROUP;
    public static String JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_INVALID_ERROR;
    public static String JazzWorkspaceNamePage_JSE_SLEEP_INTERVAL_WARNING;

    public static String JazzWorkspaceNamePage_NEW_CC_WORKSPACE_NAME_LABEL;
    public static String JazzWorkspaceNamePage_NEW_CC_WORKSPACE_SEED_NAME;
    public static String JazzWorkspaceNamePage_NEW_CC_WORKSPACE_TOOLTIP;
    public static String JazzWorkspaceNamePage_NO_CCCTOOLS_LOCATION_ENTERED_ERROR;
    public static String JazzWorkspaceNamePage_NO_CCW_NAME_ERROR;
    public static String JazzWorkspaceNamePage_NO_SLEEP_TIME_VALUE_ENTERED_ERROR;
    public static String JazzWorkspaceNamePage_NO_SNAPSHOT_ERROR;
    public static String JazzWorkspaceNamePage_REPO_NOT_CONNECTED_ERROR;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_BUTTON;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_TOOLTIP;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_LABEL;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_CCCTOOLS_ERROR;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_EXIST_ERROR;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_FOLDER_ERROR;
    public static String JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_TOOLTIP;
    public static String JazzWorkspaceNamePage_SNAPSHOT_BROWSE_BUTTON;
    public static String JazzWorkspaceNamePage_SNAPSHOT_CHECK_LABEL;
    public static String JazzWorkspaceNamePage_SNAPSHOT_CHECK_TOOLTIP;
    public static String JazzWorkspaceNamePage_SNAPSHOT_LABEL;
    public static String JazzWorkspaceNamePage_SNAPSHOT_TOOLTIP;
	public static String JazzWorkspaceNamePage_SNAPSHOT_WINDOW_TITLE;
    /**
     * Read by the StartJBELaterCheckboxPart constructor as the checkbox caption, together with the
     * tooltip key on the next line. Because that read is the first access to Messages if nothing
     * else touched it earlier, the bundle is already loaded when the button is created.
     */
    public static String JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_CHECKBOX;
    public static String JazzWorkspaceNamePage_START_JAZZ_SYNC_ENGINE_LATER_TOOLTIP;
    public static String JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX;
    public static String JazzWorkspaceNamePage_START_SELECT_FILES_WIZARD_CHECKBOX_TOOLTIP;
    public static String JazzWorkspaceNamePage_SYNC_USER_ID_NOT_FOUND_ERROR;
    public static String JazzWorkspaceNamePage_VERIFY_SYNC_USER_ID_OP_CANCELED_ERROR;
    public static String JazzWorkspaceNamePage_WORK_ITEM_BROWSE_BUTTON;
    public static String JazzWorkspaceNamePage_WORK_ITEM_ID_LABEL;
    public static String JazzWorkspaceNamePage_WORK_ITEM_ID_NOT_EXIST_ERROR;
    public static String JazzWorkspaceNamePage_WORK_ITEM_ID_TOOLTIP;
    public static String JazzWorkspaceNamePage_WORK_ITEM_TEMPLATE_GROUPBOX;
    
    /**
     * Texts for the root-path browser dialog: tree labels for each browsing mode, task names shown
     * while children, workspaces or configuration are being fetched, and the errors for cancelled
     * tasks, symbolic links and nodes that cannot be selected.
     */
    public static String RootPathBrowserDialog_BROWSE_JAZZ_TREE_LABEL;
    public static String RootPathBrowserDialog_BROWSE_TREE_DIALOG_TITLE;
	public static String RootPathBrowserDialog_BROWSE_CC_IMPORTONLY_TREE_LABEL;
    public static String RootPathBrowserDialog_BROWSE_CC_TREE_LABEL;
    public static String RootPathBrowserDialog_ERROR_CANNOT_SELECT_SYMBOLIC_LINK;
    public static String RootPathBrowserDialog_ERROR_NO_CONFIG_BASECC;
    public static String RootPathBrowserDialog_ERROR_NO_CONFIG_UCM;
    public static String RootPathBrowserDialog_ERROR_WHILE_FETCHING_WORKSPACE_CHILDREN_ERROR;
    public static String RootPathBrowserDialog_ERROR_WHILE_TASK_ERROR;
    public static String RootPathBrowserDialog_FETCHING_CHILDREN_TASK;
    public static String RootPathBrowserDialog_FETCHING_CHILDREN_TASK_ERROR;
    public static String RootPathBrowserDialog_FETCHING_WORKSPACE_CHILDREN_TASK;
    public static String RootPathBrowserDialog_FETCHING_WORKSPACE_TASK;
    public static String RootPathBrowserDialog_LABEL_TARGET_COMPONENT;
    public static String RootPathBrowserDialog_LAUNCH_HELP_HYPERLINK;
    public static String RootPathBrowserDialog_MSG_FETCHING_CONFIG;
    public static String RootPathBrowserDialog_NO_OBJECTS_FOUND_LABEL;
    public static String RootPathBrowserDialog_OP_CANCELED_WHILE_TASK_ERROR;
    public static String RootPathBrowserDialog_TREE_NODE_CANT_BE_SELECTED_ERROR;
    public static String RootPathBrowserDialog_VALIDATING_CHECKBOX_SELECTION_TASK;
    
    /**
     * Three column headers for the sync-paths table. A column's header and its cell texts come
     * from separate keys, so changing one does not change the other.
     */
    public static String SyncPathsTableColumns_PATH;
    public static String SyncPathsTableColumns_REPO;
    public static String SyncPathsTableColumns_STATUS;
    
    /**
     * Texts for a sync-path row: the failed, new and synced status values, and the Jazz or
     * ClearCase source-repository labels shown in the status and repo columns.
     */
    public static String SyncPathsTableRow_FAILED_SYNC_PATH_STATUS;
    public static String SyncPathsTableRow_NEW_SYNC_PATH_STATUS;
    public static String SyncPathsTableRow_SYNC_PATH_SOURCE_REPO_CC;
    public static String SyncPathsTableRow_SYNC_PATH_SOURCE_REPO_JAZZ;
    public static String SyncPathsTableRow_SYNCED_SYNC_PATH_STATUS;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated; every message is reached through the static
     * fields, which NLS sets once during class initialization.
     */
    private Messages() {
    }
}
