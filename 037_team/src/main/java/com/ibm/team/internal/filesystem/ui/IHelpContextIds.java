package com.ibm.team.internal.filesystem.ui;

public interface IHelpContextIds {
    
    /**
     * An identifier for help contexts.
     */
    public static final String PREFIX = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$

    // view: "SCM Pending Changes"
    public static final String HELP_CONTEXT_PENDING_CHANGES_VIEW = PREFIX + ".view_pendingchanges"; //$NON-NLS-1$
    // view: "SCM History"
    public static final String HELP_CONTEXT_HISTORY_VIEW = PREFIX + ".view_history"; //$NON-NLS-1$
    // view: "SCM Change Explorer"
    public static final String HELP_CONTEXT_CHANGE_EXPLORER_VIEW = PREFIX + ".view_changeexplorer"; //$NON-NLS-1$
    // view: "Change Explorer for the following link" 
    public static final String HELP_CONTEXT_CHANGE_EXPLORER_VIEW_LINK_EXPLORATION = PREFIX + ".view_changeexplorerforlinks"; //$NON-NLS-1$
    // view: "SCM Change Summary"
    public static final String HELP_CONTEXT_CHANGE_SUMMARY_VIEW = PREFIX + ".view_changesummary"; //$NON-NLS-1$
    // view: "Repository Files"
    public static final String HELP_CONTEXT_REPOSITORY_FILES_VIEW = PREFIX + ".view_repositoryfiles"; //$NON-NLS-1$
    // view: "Snapshots"
    public static final String HELP_CONTEXT_SNAPSHOTS_VIEW = PREFIX + ".view_snapshots"; //$NON-NLS-1$
    // view: "SCM Properties"
    public static final String HELP_CONTEXT_SCM_PROPERTIES_VIEW = PREFIX + ".view_properties"; //$NON-NLS-1$
    // view: "SCM Locate Change Sets Results"
    public static final String HELP_CONTEXT_LOCATE_CHANGE_SETS_RESULTS_VIEW = PREFIX + ".view_locatechangesetsresults"; //$NON-NLS-1$
    
    // wizard: "Add SCM Component"
    public static final String HELP_CONTEXT_ADD_COMPONENT_WIZARD = PREFIX + ".wizard_addcomponent"; //$NON-NLS-1$
    // wizard: "Create a workspace"
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD = PREFIX + ".wizard_newworkspace"; //$NON-NLS-1$
    // editor: "Stream"
    public static final String HELP_CONTEXT_STREAM_EDITOR = PREFIX + ".editor_stream"; //$NON-NLS-1$
    // editor: "Repository Workspace"
    public static final String HELP_CONTEXT_REPOSITORY_WORKSPACE_EDITOR = PREFIX + ".editor_repositoryworkspace"; //$NON-NLS-1$
    // editor: "Snapshot"
    public static final String HELP_CONTEXT_SNAPSHOT_EDITOR = PREFIX + ".editor_snapshot"; //$NON-NLS-1$
    // editor: "Component"
    public static final String HELP_CONTEXT_COMPONENT_EDITOR = PREFIX + ".editor_component"; //$NON-NLS-1$
    // editor: "Locate Change Sets"
    public static final String HELP_CONTEXT_LOCATE_CHANGE_SETS_EDITOR = PREFIX + ".editor_locatechangesets"; //$NON-NLS-1$
    // page: "Current Merge" (Merge Queues Editor)
    public static final String HELP_CONTEXT_GAP_EDITOR_CURRENT_MERGE_PAGE = PREFIX + ".editor_gap_currentmergepage"; //$NON-NLS-1$
    // Page: "Merge Queue History" (Merge Queues Editor)
    public static final String HELP_CONTEXT_GAP_EDITOR_MERGE_QUEUE_PAGE = PREFIX + ".editor_gap_mergequeuepage"; //$NON-NLS-1$
    // editor: "Compare Patch"
    public static final String HELP_CONTEXT_PATCH_COMPARE_EDITOR = PREFIX + ".editor_patchcompare"; //$NON-NLS-1$
    // editor: "Graphical Baselines"
    public static final String HELP_CONTEXT_GRAPHICAL_BASELINES_EDITOR = PREFIX + ".editor_graphicalbaselines"; //$NON-NLS-1$
    
    // dialog: "Create New Baselines"
    public static final String HELP_CONTEXT_NEWBASELINE_DIALOG = PREFIX + ".dialog_newbaseline"; //$NON-NLS-1$
    // dialog: "Create New Snapshots"
    public static final String HELP_CONTEXT_NEWSNAPSHOT_DIALOG = PREFIX + ".dialog_newsnapshot"; //$NON-NLS-1$
    // dialog: "Change Flow Targets"
    public static final String HELP_CONTEXT_CHANGE_FLOWTARGET_DIALOG = PREFIX + ".dialog_changeflowtarget"; //$NON-NLS-1$

    // dialog: "Search Change Sets"
    public static final String HELP_CONTEXT_SEARCH_CHANGE_SETS_DIALOG = PREFIX + ".dialog_searchchangesets"; //$NON-NLS-1$
    // Dialog: "Search Streams And Workspaces"
    public static final String HELP_CONTEXT_SEARCH_STREAMS_WORKSPACES = PREFIX + ".dialog_searchstreamsworkspaces"; //$NON-NLS-1$
    // Dialog: "Search Components"
    public static final String HELP_CONTEXT_SEARCH_COMPONENTS = PREFIX + ".dialog_searchcomponents"; //$NON-NLS-1$
    // dialog: "Search Snapshots"
    public static final String HELP_CONTEXT_SEARCH_SNAPSHOTS = PREFIX + ".dialog_searchsnapshots"; //$NON-NLS-1$
    // Dialog: "Search Locks"
    public static final String HELP_CONTEXT_SEARCH_LOCKS = PREFIX + ".dialog_searchlocks"; //$NON-NLS-1$
    // dialog: "Search Baselines"
    public static final String HELP_CONTEXT_SEARCH_BASELINES = PREFIX + ".dialog_searchbaselines"; //$NON-NLS-1$
    // dialog: "Search Files"
    public static final String HELP_CONTEXT_SEARCH_FILES = PREFIX + ".dialog_searchfiles"; //$NON-NLS-1$

    // dialog: "Auto-Merger Output"
    public static final String HELP_CONTEXT_AUTO_MERGER_TEXT = PREFIX + ".dialog_automergertext"; //$NON-NLS-1$
    // dialog: 'Select Workspace Or Stream'
    public static final String HELP_CONTEXT_SELECT_WORKSPACE_OR_STREAM_DIALOG = PREFIX + ".dialog_selectworkspaceorstream"; //$NON-NLS-1$
    // dialog: "Lock Prevents Delivery"
    public static final String HELP_CONTEXT_LOCK_PREVENTS_DELIVERY_DIALOG = PREFIX + ".dialog_lockpreventsdelivery"; //$NON-NLS-1$
    // dialog: "Refresh Sandboxes for Repository Workspaces"
    public static final String HELP_CONTEXT_REFRESH_SANDBOX_DIALOG = PREFIX + ".dialog_refreshsandbox"; //$NON-NLS-1$
    // dialog: "Generate Change Log"
    public static final String HELP_CONTEXT_GENERATE_CHANGE_LOG_DIALOG = PREFIX + ".dialog_generatechangelog"; //$NON-NLS-1$
    // dialog: "Accept Dialog For Uncommitted Local Changes"
    public static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_ACCEPT_DIALOG = PREFIX + ".dialog_localchangesaccept"; //$NON-NLS-1$
    // dialog: "Workspace Read-Access Permission"
    public static final String HELP_CONTEXT_WORKSPACE_READ_ACCESS_PERMISSION_DIALOG = PREFIX + ".dialog_workspacereadaccesspermission"; //$NON-NLS-1$
    // dialog: "Generate Load Rules"
    public static final String HELP_CONTEXT_GENERATE_LOAD_RULES = PREFIX + ".dialog_generateloadrules"; //$NON-NLS-1$
    // dialog: "Confirm Content Delete"
    public static final String HELP_CONTEXT_CONFIRM_CONTENT_DELETE_DIALOG = PREFIX + ".dialog_confirmcontentdelete"; //$NON-NLS-1$
    // dialog: "Confirm Force Content Delete"
    public static final String HELP_CONTEXT_CONFIRM_FORCE_CONTENT_DELETE_DIALOG = PREFIX + ".dialog_confirmforcecontentdelete"; //$NON-NLS-1$
    // dialog: "Configure Versionable Access"
    public static final String HELP_CONTEXT_CONFIGURE_VERSIONABLE_ACCESS_DIALOG = PREFIX + ".dialog_configureversionableaccess"; //$NON-NLS-1$
    // dialog: "Warn Local Changes Update Current Port"
    public static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_UPDATE_CURRENT_PORT_DIALOG = PREFIX+".dialog_localchangesupdatecurrentport"; //$NON-NLS-1$
    // dialog: "Warn Local Changes Complete Current Port"
    public static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_COMPLETE_CURRENT_PORT_DIALOG = PREFIX+".dialog_localchangescompletecurrentport"; //$NON-NLS-1$
    // dialog: "Warn of accepting with gap"
    public static final String HELP_CONTEXT_CONFIRM_ACCEPT_WITH_GAP_DIALOG = PREFIX + ".dialog_acceptwithgap"; //$NON-NLS-1$
    // dialog: "Confirm ignoring changes to fill gap"
    public static final String HELP_CONTEXT_CONFIRM_FILL_GAP_DIALOG = PREFIX + ".dialog_fillgap"; //$NON-NLS-1$
    // dialog: "Confirm selecting complete resulting change set"
    public static final String HELP_CONTEXT_CONFIRM_COMPLETE_RESULTING_CHANGE_SET_DIALOG = PREFIX + ".dialog_completeresultingchangeset"; //$NON-NLS-1$
    // dialog: "Confirm selecting complete resulting change set, with link"
    public static final String HELP_CONTEXT_CONFIRM_COMPLETE_RESULTING_CHANGE_SET_DIALOG_WITH_LINK = PREFIX + ".dialog_completeresultingchangesetwithlink"; //$NON-NLS-1$
    // dialog: "Apply Conflicts to Other Components - Component Picker"
    public static final String HELP_CONTEXT_APPLY_CONFLICTS_TO_OTHER_COMPONENT_PICKER_DIALOG = PREFIX + ".dialog_applyconflicttocomponent_componentpicker"; //$NON-NLS-1$
    // dialog: "Add resources to the ignore list"
    public static final String HELP_CONTEXT_ADD_TO_IGNORE_LIST_DIALOG = PREFIX + ".dialog_addtoignorelist"; //$NON-NLS-1$
    
    // action: "Deliver All"
    public static final String HELP_CONTEXT_DELIVERALL_ACTION = PREFIX + ".action_deliverall"; //$NON-NLS-1$
    // action: "Check-in All"
    public static final String HELP_CONTEXT_CHECKINALL_ACTION = PREFIX + ".action_checkinall"; //$NON-NLS-1$
    // action: "Accept All"
    public static final String HELP_CONTEXT_ACCEPTALL_ACTION = PREFIX + ".action_acceptall"; //$NON-NLS-1$
    // action: "Auto-Resolve"
    public static final String HELP_CONTEXT_AUTORESOLVE_ACTION = PREFIX + ".action_autoresolve"; //$NON-NLS-1$
    // action: "Refresh Pending Changes"
    public static final String HELP_CONTEXT_REFRESHPENDINGCHANGES_ACTION = PREFIX + ".action_refreshpendingchanges"; //$NON-NLS-1$
    // action: "How to resolve conflicts"
    public static final String HELP_CONTEXT_HOWTORESOLVECONFLICTS_TUTORIAL = PREFIX + ".action_howtoresolveconflicts"; //$NON-NLS-1$  
    // action: "Accept and apply patches"
    public static final String HELP_CONTEXT_CONTENT_ACCEPT_AND_PATCHES = PREFIX + ".action_contentacceptandpatches"; //$NON-NLS-1$
    
    // page: "Select or Create a Sharing Location" in Share Projects to Team Repository Wizard
    public static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_SHARING_PAGE = PREFIX + ".page_teamplaceselection_sharing";//$NON-NLS-1$
    // page: "Select or Create a Sharing Location" in Share Files and Folders to Team Repository Wizard
    public static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_FILE_SHARING_PAGE = PREFIX + ".page_teamplaceselection_filesharing";//$NON-NLS-1$
    // page: "Configure Ignores" in Share Projects to Team Repository Wizard
    public static final String HELP_CONTEXT_SHARING_WIZARD_CONFIGURE_IGNORES_PAGE = PREFIX + ".wizard_share_configureignores";//$NON-NLS-1$
    // page: "Select Projects" in Share Projects to Team Repository Wizard
    public static final String HELP_CONTEXT_SHARING_WIZARD_SELECT_PROJECTS_PAGE = PREFIX + ".wizard_share_selectprojects";//$NON-NLS-1$
    // page: "Select Files and Folders" in Share Files and Folders to Team Repository Wizard
    public static final String HELP_CONTEXT_SHARING_WIZARD_SELECT_FILES_PAGE = PREFIX + ".wizard_share_selectfiles";//$NON-NLS-1$
    // page: "Select Team Area" in Share Projects to Team Repository Wizard
    public static final String HELP_CONTEXT_SHARING_WIZARD_TEAM_AREA_SELECTION_PAGE = PREFIX + ".wizard_share_selectteamarea";//$NON-NLS-1$
    // page: "Auto Connect" in Share Projects to Team Repository Wizard
    public static final String HELP_CONTEXT_SHARING_WIZARD_AUTOCONNECT_PAGE = PREFIX + ".wizard_share_autoconnect";//$NON-NLS-1$
    // page: "Auto Connect" in Share Files and Folders to Team Repository Wizard
    public static final String HELP_CONTEXT_SHARING_WIZARD_AUTO_CONNECT_FILE_PAGE = PREFIX + ".wizard_share_autoconnectfiles";//$NON-NLS-1$
    // wizard: "Load Components"
    public static final String HELP_CONTEXT_LOAD_WIZARD = PREFIX + ".wizard_load";//$NON-NLS-1$
    // page: "Select Folders" in Load Component Wizard
    public static final String HELP_CONTEXT_LOAD_WIZARD_SELECT_FOLDERS_PAGE = PREFIX + ".wizard_load_selectfolders";//$NON-NLS-1$
    // page: "Conflicting Files, Folders, and Projects" in Load Component Wizard
    public static final String HELP_CONTEXT_LOAD_WIZARD_OVERWRITES_PAGE = PREFIX + ".wizard_load_overwrites";//$NON-NLS-1$
    // page: "New, Removed, and Moved Projects" in Load Component Wizard
    public static final String HELP_CONTEXT_LOAD_WIZARD_REMOVALES_PAGE = PREFIX + ".wizard_load_removals";//$NON-NLS-1$
    // page: "Load Rule File" in Load Component Wizard
    public static final String HELP_CONTEXT_LOAD_WIZARD_LOAD_RULE_PAGE = PREFIX + ".wizard_load_loadrules";//$NON-NLS-1$
    // wizard: "Load As"
    public static final String HELP_CONTEXT_LOAD_AS_WIZARD = PREFIX + ".wizard_load_as";//$NON-NLS-1$
    // page: "Select Team Area" in the New Workspace Wizard
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_TEAM_AREA_PAGE = PREFIX + ".wizard_newworkspace_selectteamarea";//$NON-NLS-1$
    // page: "Visibility" in the New Workspace Wizard
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_VISIBILITY_PAGE = PREFIX + ".wizard_newworkspace_visibility";//$NON-NLS-1$
    // page: "Enter the Workspace Name" in the New Workspace Wizard 
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_WORKSPACE_NAME_PAGE = PREFIX + ".wizard_newworkspace_entername";//$NON-NLS-1$
    // page: "Select Components" in the New Workspace Wizard
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_COMPONENTS_PAGE = PREFIX + ".wizard_newworkspace_selectcomponents"; //$NON-NLS-1$
    // page: "Select Repository" in the New Workspace Wizard
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_REPOSITORY_PAGE = PREFIX + ".wizard_newworkspace_selectrepository";//$NON-NLS-1$
    
    // wizard: Change the properties of a file (or files)
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD = PREFIX + ".wizard_changefileproperties"; //$NON-NLS-1$
    // Change File Properties Wizard Page: Update of file preferences
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD_UPDATE_PREFERENCES_PAGE = PREFIX + ".wizard_changefileproperties_update_preferences"; //$NON-NLS-1$
    // Change File Properties Wizard Page: Errors in updating file properties
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD_ERROR_PAGE = PREFIX + ".wizard_changefileproperties_error"; //$NON-NLS-1$
    
    // wizard: "Select Snapshot"
    public static final String HELP_CONTEXT_SELECT_SNAPSHOT_WIZARD = PREFIX + ".wizard_selectsnapshot";//$NON-NLS-1$
    // wizard: "Compare with Snapshot"
    public static final String HELP_CONTEXT_COMPARE_WITH_SNAPSHOT_WIZARD = PREFIX + ".wizard_comparewithsnapshot";//$NON-NLS-1$
    // wizard: "Select Component" from anywhere in the repository
    public static final String HELP_CONTEXT_REPLACE_COMPONENT_WIZARD = PREFIX + ".wizard_selectecomponentfromanywhere";//$NON-NLS-1$
    // wizard: "Select Component" from a workspace or stream
    public static final String HELP_CONTEXT_SELECT_COMPONENT_WIZARD = PREFIX + ".wizard_selectcomponentfromworkspaceorstream";//$NON-NLS-1$
    // wizard: "Select Baseline"
    public static final String HELP_CONTEXT_SELECT_BASELINE_WIZARD = PREFIX + ".wizard_selectbaseline";//$NON-NLS-1$
    // wizard: "Apply Patch"
    public static final String HELP_CONTEXT_APPLY_PATCH_WIZARD = PREFIX + ".wizard_applypatch";//$NON-NLS-1$
    // wizard: "New Patch"
    public static final String HELP_CONTEXT_CREATE_PATCH_WIZARD = PREFIX + ".wizard_newpatch";//$NON-NLS-1$
    // wizard: "New Repository Connection"
    public static final String HELP_CONTEXT_CREATE_REPOSITORY_CONNECTION_WIZARD = PREFIX + ".wizard_createrepositoryconnection"; //$NON-NLS-1$
    
    
    // wizard: "Resolve Conflicting Paths"
    public static final String HELP_CONTEXT_RESOLVE_PATHS_WIZARD = PREFIX + ".wizard_resolvepaths"; //$NON-NLS-1$
    // wizard: "Deliver and Fix"
    public static final String HELP_CONTEXT_DELIVER_AND_FIX_WIZARD = PREFIX + ".wizard_deliver_and_fix"; //$NON-NLS-1$
    // wizard: "Checkin and Deliver"
    public static final String HELP_CONTEXT_CHECKIN_AND_DELIVER_WIZARD = PREFIX + ".wizard_checkin_and_deliver"; //$NON-NLS-1$
    // wizard: "Submit for Review"
    public static final String HELP_CONTEXT_SUBMIT_FOR_REVIEW_WIZARD = PREFIX + ".wizard_submit_for_review"; //$NON-NLS-1$
    // wizard: Add Repository Workspaces and Streams to the flow browser
    public static final String HELP_CONTEXT_FLOW_BROWSER_ADD_REPOSITORY_WORKSPACES_AND_STREAMS_WIZARD = PREFIX + ".wizard_flowbrowser_addrepositoryworkspacesandstreams"; //$NON-NLS-1$

    // Preference page: Source Control
    public static final String HELP_CONTEXT_SOURCE_CONTROL_PREFERENCE_PAGE = PREFIX + ".preference_page_source_control"; //$NON-NLS-1$
    // Preference page: Change File Properties
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_PREFERENCE_PAGE = PREFIX + ".preference_page_changefileproperties"; //$NON-NLS-1$
    // Preference page: Changes
    public static final String HELP_CONTEXT_CHANGES_PREFERENCE_PAGE = PREFIX + ".preference_page_changes"; //$NON-NLS-1$
    // Preference page: Check-in
    public static final String HELP_CONTEXT_CHECK_IN_PREFERENCE_PAGE = PREFIX + ".preference_page_checkin"; //$NON-NLS-1$
    // Preference page: external compare tool preferences
    public static final String HELP_CONTEXT_EXTERNAL_COMPARE_TOOLS_PREFERENCE_PAGE = PREFIX + ".preference_external_compare_tools"; //$NON-NLS-1$
    // Preference page: Shed Backup Preference Page
    public static final String HELP_CONTEXT_SHED_BACKUP_PREFERENCE_PAGE = IHelpContextIds.PREFIX + ".preference_page_shed_backup"; //$NON-NLS-1$
    // Preference page: History view
    public static final String HELP_CONTEXT_HISTORY_VIEW_PREFERENCES = PREFIX + ".preference_page_history_view"; //$NON-NLS-1$
    // Preference page: Sandboxes
    public static final String HELP_CONTEXT_SANDBOX_PREFERENCE_PAGE = PREFIX + ".preference_page_sandboxes"; //$NON-NLS-1$
    // Preference page: Notification dialog
    public static final String HELP_CONTEXT_NOIFICATION_DIALOG_PAGE = PREFIX + ".preference_page_notification_dialog"; //$NON-NLS-1$
    
    /**
     * This name lacks the HELP_CONTEXT_ start the other constants share, so a search for that
     * prefix will not find it. Its value is built by the same rule and comes to
     * "com.ibm.team.filesystem.ide.ui.preference_page_logical_models", matching the other
     * ".preference_page_" ids. Inside this interface, writing IHelpContextIds.PREFIX instead of
     * PREFIX changes nothing. Renaming the constant would break every caller that refers to it by
     * name, even though the string stays the same.
     */
    public static final String LOGICAL_MODELS_PREFERENCE_PAGE = IHelpContextIds.PREFIX + ".preference_page_logical_models"; //$NON-NLS-1$

    // page: property page for Source Control
    public static final String HELP_CONTEXT_SOURCE_CONTROL_PROPERTY_PAGE = PREFIX + ".property_page_source_control"; //$NON-NLS-1$
    // page: property page for versionable properties
    public static final String HELP_CONTEXT_VERSIONABLE_PROPERTIES_PROPERTY_PAGE = PREFIX + ".property_page_versionable_properties"; //$NON-NLS-1$
    // page: property page for baselines
    public static final String HELP_CONTEXT_BASELINE_PROPERTY_PAGE = PREFIX + ".property_page_baseline"; //$NON-NLS-1$
    
    // dialog: warning about the wrong encoding of the file 
    public static final String HELP_CONTEXT_WARN_OF_BAD_ENCODING_DIALOG = PREFIX + ".dialog_warn_of_bad_encoding";//$NON-NLS-1$
    // dialog: warning about inconsistent line delimiters in the file 
    public static final String HELP_CONTEXT_WARN_OF_INCONSISTENT_LINE_DELIMETERS_DIALOG = PREFIX + ".dialog_warn_of_inconsistent_line_delimiters";//$NON-NLS-1$
    
}
