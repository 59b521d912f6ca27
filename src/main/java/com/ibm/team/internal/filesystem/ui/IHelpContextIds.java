/*
 * Defines the file system UI's help context identifiers as string constants, one for each view,
 * wizard, wizard page, editor, dialog, action, preference page or property page. Each value joins
 * PREFIX, a dot and a suffix whose first word names the kind of UI part, so
 * HELP_CONTEXT_HISTORY_VIEW equals com.ibm.team.filesystem.ide.ui.view_history. The interface has
 * no methods and holds no state; other classes read the constants directly. Every value is a
 * compile-time constant, so the Java compiler copies it into each class that uses it, and a change
 * here reaches those classes only when they are recompiled too.
 */
package com.ibm.team.internal.filesystem.ui;

/**
 * Fields declared in an interface are implicitly public, static and final, whether or not the
 * modifiers are written, so every constant below can be reached wherever this public type is
 * visible.
 */
public interface IHelpContextIds {
    /**
     * Shared namespace for every identifier below, so editing it changes all values at once. The
     * trailing NON-NLS marker tells Eclipse's string externalization checks that the literal is an
     * identifier, not user text to translate.
     */
    static final String PREFIX = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$

    // Views
    static final String HELP_CONTEXT_PENDING_CHANGES_VIEW = PREFIX + ".view_pendingchanges"; //$NON-NLS-1$
    /**
     * View suffixes are view_ followed by a lowercase name with its words run together, as in
     * view_changeexplorer on the next line.
     */
    static final String HELP_CONTEXT_HISTORY_VIEW = PREFIX + ".view_history"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CHANGE_EXPLORER_VIEW = PREFIX + ".view_changeexplorer"; //$NON-NLS-1$
    /**
     * Its value is the change explorer value with forlinks appended. A starts-with test on
     * view_changeexplorer would match both, so only a whole-string comparison tells the two apart.
     */
    static final String HELP_CONTEXT_CHANGE_EXPLORER_VIEW_LINK_EXPLORATION = PREFIX + ".view_changeexplorerforlinks"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CHANGE_SUMMARY_VIEW = PREFIX + ".view_changesummary"; //$NON-NLS-1$
    static final String HELP_CONTEXT_REPOSITORY_FILES_VIEW = PREFIX + ".view_repositoryfiles"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SNAPSHOTS_VIEW = PREFIX + ".view_snapshots"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SCM_PROPERTIES_VIEW = PREFIX + ".view_properties"; //$NON-NLS-1$
    /**
     * Everything after the dot is one token, so this value is
     * com.ibm.team.filesystem.ide.ui.view_locatechangesetsresults.
     */
    static final String HELP_CONTEXT_LOCATE_CHANGE_SETS_RESULTS_VIEW = PREFIX + ".view_locatechangesetsresults"; //$NON-NLS-1$

    // Wizards
    static final String HELP_CONTEXT_ADD_COMPONENT_WIZARD = PREFIX + ".wizard_addcomponent"; //$NON-NLS-1$
    /**
     * Base id of the new workspace wizard. The page ids further down extend this value with an
     * underscore and a page word, such as wizard_newworkspace_visibility.
     */
    static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD = PREFIX + ".wizard_newworkspace"; //$NON-NLS-1$

    // Editors
    static final String HELP_CONTEXT_STREAM_EDITOR = PREFIX + ".editor_stream"; //$NON-NLS-1$
    /**
     * Editor suffixes begin with editor_, so this value is
     * com.ibm.team.filesystem.ide.ui.editor_repositoryworkspace.
     */
    static final String HELP_CONTEXT_REPOSITORY_WORKSPACE_EDITOR = PREFIX + ".editor_repositoryworkspace"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SNAPSHOT_EDITOR = PREFIX + ".editor_snapshot"; //$NON-NLS-1$
    static final String HELP_CONTEXT_COMPONENT_EDITOR = PREFIX + ".editor_component"; //$NON-NLS-1$
    static final String HELP_CONTEXT_LOCATE_CHANGE_SETS_EDITOR = PREFIX + ".editor_locatechangesets"; //$NON-NLS-1$
    /**
     * The query editor ids from here down to the workspace query editor share one form: editor_,
     * then the searched item, then query, as in editor_baselinequery.
     */
    static final String HELP_CONTEXT_BASELINE_QUERY_EDITOR = PREFIX + ".editor_baselinequery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CHANGE_SET_QUERY_EDITOR = PREFIX + ".editor_changesetquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_COMPONENT_QUERY_EDITOR = PREFIX + ".editor_componentquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_LOCK_QUERY_EDITOR = PREFIX + ".editor_lockquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SNAPSHOT_QUERY_EDITOR = PREFIX + ".editor_snapshotquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_WORKSPACE_QUERY_EDITOR = PREFIX + ".editor_workspacequery"; //$NON-NLS-1$
    /**
     * The two gap editor ids share the editor_gap_ start and differ only in their page word,
     * currentmergepage or mergequeuepage, which gives each page of that editor its own id.
     */
    static final String HELP_CONTEXT_GAP_EDITOR_CURRENT_MERGE_PAGE = PREFIX + ".editor_gap_currentmergepage"; //$NON-NLS-1$
    static final String HELP_CONTEXT_GAP_EDITOR_MERGE_QUEUE_PAGE = PREFIX + ".editor_gap_mergequeuepage"; //$NON-NLS-1$
    static final String HELP_CONTEXT_PATCH_COMPARE_EDITOR = PREFIX + ".editor_patchcompare"; //$NON-NLS-1$
	static final String HELP_CONTEXT_GRAPHICAL_BASELINES_EDITOR = PREFIX + ".editor_graphicalbaselines"; //$NON-NLS-1$
    
    // dialogs
    static final String HELP_CONTEXT_NEWBASELINE_DIALOG = PREFIX + ".dialog_newbaseline"; //$NON-NLS-1$
    /**
     * Dialog suffixes begin with dialog_. The search constants below show that a name need not end
     * in DIALOG, so the suffix, not the field name, marks the kind of UI part.
     */
    static final String HELP_CONTEXT_NEWSNAPSHOT_DIALOG = PREFIX + ".dialog_newsnapshot"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CHANGE_FLOWTARGET_DIALOG = PREFIX + ".dialog_changeflowtarget"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SEARCH_CHANGE_SETS_DIALOG = PREFIX + ".dialog_searchchangesets"; //$NON-NLS-1$
    /**
     * HELP_CONTEXT_SEARCH_STREAMS_WORKSPACES resolves to
     * com.ibm.team.filesystem.ide.ui.dialog_searchstreamsworkspaces.
     */
    static final String HELP_CONTEXT_SEARCH_STREAMS_WORKSPACES = PREFIX + ".dialog_searchstreamsworkspaces"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SEARCH_COMPONENTS = PREFIX + ".dialog_searchcomponents"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SEARCH_SNAPSHOTS = PREFIX + ".dialog_searchsnapshots"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SEARCH_LOCKS = PREFIX + ".dialog_searchlocks"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SEARCH_BASELINES = PREFIX + ".dialog_searchbaselines"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SEARCH_FILES = PREFIX + ".dialog_searchfiles"; //$NON-NLS-1$
    static final String HELP_CONTEXT_AUTO_MERGER_TEXT = PREFIX + ".dialog_automergertext"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SELECT_WORKSPACE_OR_STREAM_DIALOG = PREFIX + ".dialog_selectworkspaceorstream"; //$NON-NLS-1$
    static final String HELP_CONTEXT_LOCK_PREVENTS_DELIVERY_DIALOG = PREFIX + ".dialog_lockpreventsdelivery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_REFRESH_SANDBOX_DIALOG = PREFIX + ".dialog_refreshsandbox"; //$NON-NLS-1$
    static final String HELP_CONTEXT_GENERATE_CHANGE_LOG_DIALOG = PREFIX + ".dialog_generatechangelog"; //$NON-NLS-1$
    static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_ACCEPT_DIALOG = PREFIX + ".dialog_localchangesaccept"; //$NON-NLS-1$
    static final String HELP_CONTEXT_WORKSPACE_READ_ACCESS_PERMISSION_DIALOG = PREFIX + ".dialog_workspacereadaccesspermission"; //$NON-NLS-1$
    static final String HELP_CONTEXT_GENERATE_LOAD_RULES = PREFIX + ".dialog_generateloadrules"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CONFIRM_CONTENT_DELETE_DIALOG = PREFIX + ".dialog_confirmcontentdelete"; //$NON-NLS-1$
    /**
     * The force variant puts force inside the suffix, dialog_confirmforcecontentdelete, which
     * keeps it apart from the plain confirm delete id above.
     */
    static final String HELP_CONTEXT_CONFIRM_FORCE_CONTENT_DELETE_DIALOG = PREFIX + ".dialog_confirmforcecontentdelete"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CONFIGURE_VERSIONABLE_ACCESS_DIALOG = PREFIX + ".dialog_configureversionableaccess"; //$NON-NLS-1$
    /**
     * This id and the next differ only in update versus complete, in both the field name and the
     * value.
     */
    static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_UPDATE_CURRENT_PORT_DIALOG = PREFIX + ".dialog_localchangesupdatecurrentport"; //$NON-NLS-1$
    static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_COMPLETE_CURRENT_PORT_DIALOG = PREFIX + ".dialog_localchangescompletecurrentport"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CONFIRM_ACCEPT_WITH_GAP_DIALOG = PREFIX + ".dialog_acceptwithgap"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CONFIRM_FILL_GAP_DIALOG = PREFIX + ".dialog_fillgap"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CONFIRM_COMPLETE_RESULTING_CHANGE_SET_DIALOG = PREFIX + ".dialog_completeresultingchangeset"; //$NON-NLS-1$
    /**
     * Its value is the previous id with withlink appended. A starts-with test on the shorter id
     * would also match this one.
     */
    static final String HELP_CONTEXT_CONFIRM_COMPLETE_RESULTING_CHANGE_SET_DIALOG_WITH_LINK = PREFIX + ".dialog_completeresultingchangesetwithlink"; //$NON-NLS-1$
    /**
     * This suffix keeps an inner underscore, dialog_applyconflicttocomponent_componentpicker, so
     * the dialog part and the picker part stay separate within one value.
     */
    static final String HELP_CONTEXT_APPLY_CONFLICTS_TO_OTHER_COMPONENT_PICKER_DIALOG = PREFIX + ".dialog_applyconflicttocomponent_componentpicker"; //$NON-NLS-1$
    static final String HELP_CONTEXT_ADD_TO_IGNORE_LIST_DIALOG = PREFIX + ".dialog_addtoignorelist"; //$NON-NLS-1$
    /**
     * The eight custom attribute ids from here on cover add and edit for streams, snapshots and
     * their query forms. Each suffix joins the verb, customattribute and the target, as in
     * dialog_addcustomattributestream.
     */
    static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_STREAM = PREFIX + ".dialog_addcustomattributestream"; //$NON-NLS-1$
    static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_SNAPSHOT = PREFIX + ".dialog_addcustomattributesnapshot"; //$NON-NLS-1$
    static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_STREAM = PREFIX + ".dialog_editcustomattributestream"; //$NON-NLS-1$
    static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_SNAPSHOT = PREFIX + ".dialog_editcustomattributesnapshot"; //$NON-NLS-1$
    static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_SNAPSHOT_QUERY = PREFIX + ".dialog_addcustomattributesnapshotquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_SNAPSHOT_QUERY = PREFIX + ".dialog_editcustomattributesnapshotquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_STREAM_QUERY = PREFIX + ".dialog_addcustomattributestreamquery"; //$NON-NLS-1$
    static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_STREAM_QUERY = PREFIX + ".dialog_editcustomattributestreamquery"; //$NON-NLS-1$

    
    /**
     * Action suffixes begin with action_, as in action_deliverall. The constant whose name ends in
     * TUTORIAL further down uses this form too, with the value action_howtoresolveconflicts.
     */
    static final String HELP_CONTEXT_DELIVERALL_ACTION = PREFIX + ".action_deliverall"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CHECKINALL_ACTION = PREFIX + ".action_checkinall"; //$NON-NLS-1$
    static final String HELP_CONTEXT_ACCEPTALL_ACTION = PREFIX + ".action_acceptall"; //$NON-NLS-1$
    static final String HELP_CONTEXT_AUTORESOLVE_ACTION = PREFIX + ".action_autoresolve"; //$NON-NLS-1$
    static final String HELP_CONTEXT_REFRESHPENDINGCHANGES_ACTION = PREFIX + ".action_refreshpendingchanges"; //$NON-NLS-1$
    static final String HELP_CONTEXT_HOWTORESOLVECONFLICTS_TUTORIAL = PREFIX + ".action_howtoresolveconflicts"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CONTENT_ACCEPT_AND_PATCHES = PREFIX + ".action_contentacceptandpatches"; //$NON-NLS-1$
    
    /**
     * Pages
     */
    static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_SHARING_PAGE = PREFIX + ".page_teamplaceselection_sharing"; //$NON-NLS-1$
    /**
     * This value differs from the sharing page id above only by the word file placed before
     * sharing: page_teamplaceselection_filesharing.
     */
    static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_FILE_SHARING_PAGE = PREFIX + ".page_teamplaceselection_filesharing"; //$NON-NLS-1$

    /**
     * These sharing wizard page ids sit under the Pages heading, but their suffixes begin with
     * wizard_share_, not page_, for example wizard_share_selectprojects.
     */
    static final String HELP_CONTEXT_SHARING_WIZARD_CONFIGURE_IGNORES_PAGE = PREFIX + ".wizard_share_configureignores"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SHARING_WIZARD_SELECT_PROJECTS_PAGE = PREFIX + ".wizard_share_selectprojects"; //$NON-NLS-1$
    static final String HELP_CONTEXT_SHARING_WIZARD_SELECT_FILES_PAGE = PREFIX + ".wizard_share_selectfiles"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SHARING_WIZARD_TEAM_AREA_SELECTION_PAGE = PREFIX + ".wizard_share_selectteamarea"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SHARING_WIZARD_AUTOCONNECT_PAGE = PREFIX + ".wizard_share_autoconnect"; //$NON-NLS-1$
	/**
	 * AUTOCONNECT and AUTO_CONNECT_FILE name two ids whose values are wizard_share_autoconnect and
	 * wizard_share_autoconnectfiles.
	 */
	static final String HELP_CONTEXT_SHARING_WIZARD_AUTO_CONNECT_FILE_PAGE = PREFIX + ".wizard_share_autoconnectfiles"; //$NON-NLS-1$

	/**
	 * Base id of the load wizard. The page ids below extend wizard_load with an underscore and a
	 * page word.
	 */
	static final String HELP_CONTEXT_LOAD_WIZARD = PREFIX + ".wizard_load"; //$NON-NLS-1$
	static final String HELP_CONTEXT_LOAD_WIZARD_SELECT_FOLDERS_PAGE = PREFIX + ".wizard_load_selectfolders"; //$NON-NLS-1$
	static final String HELP_CONTEXT_LOAD_WIZARD_OVERWRITES_PAGE = PREFIX + ".wizard_load_overwrites"; //$NON-NLS-1$
	/**
	 * The field name says REMOVALES but the value ends in removals. Only the value reaches
	 * whatever receives this id.
	 */
	static final String HELP_CONTEXT_LOAD_WIZARD_REMOVALES_PAGE = PREFIX + ".wizard_load_removals"; //$NON-NLS-1$
	static final String HELP_CONTEXT_LOAD_WIZARD_LOAD_RULE_PAGE = PREFIX + ".wizard_load_loadrules"; //$NON-NLS-1$

	/**
	 * The value wizard_load_as also starts with the load wizard's value, so only its last word
	 * separates it from the load page ids.
	 */
	static final String HELP_CONTEXT_LOAD_AS_WIZARD = PREFIX + ".wizard_load_as"; //$NON-NLS-1$

	/**
	 * New workspace wizard pages, each extending the wizard_newworkspace base id from the Wizards
	 * group with its own page word.
	 */
	static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_TEAM_AREA_PAGE = PREFIX + ".wizard_newworkspace_selectteamarea"; //$NON-NLS-1$
	static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_VISIBILITY_PAGE = PREFIX + ".wizard_newworkspace_visibility"; //$NON-NLS-1$
	static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_WORKSPACE_NAME_PAGE = PREFIX + ".wizard_newworkspace_entername"; //$NON-NLS-1$
	static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_COMPONENTS_PAGE = PREFIX + ".wizard_newworkspace_selectcomponents"; //$NON-NLS-1$
	static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_REPOSITORY_PAGE = PREFIX + ".wizard_newworkspace_selectrepository"; //$NON-NLS-1$
	
	/**
	 * Base id of the change file properties wizard. The two page ids below extend it with
	 * _update_preferences and _error.
	 */
	static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD = PREFIX + ".wizard_changefileproperties"; //$NON-NLS-1$
	static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD_UPDATE_PREFERENCES_PAGE = PREFIX + ".wizard_changefileproperties_update_preferences"; //$NON-NLS-1$
	static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD_ERROR_PAGE = PREFIX + ".wizard_changefileproperties_error"; //$NON-NLS-1$

	static final String HELP_CONTEXT_SELECT_SNAPSHOT_WIZARD = PREFIX + ".wizard_selectsnapshot"; //$NON-NLS-1$
	static final String HELP_CONTEXT_COMPARE_WITH_SNAPSHOT_WIZARD = PREFIX + ".wizard_comparewithsnapshot"; //$NON-NLS-1$
	/**
	 * This value ends in fromanywhere, while the next constant's value ends in
	 * fromworkspaceorstream, so the two component selection wizards carry separate ids.
	 */
	static final String HELP_CONTEXT_REPLACE_COMPONENT_WIZARD = PREFIX + ".wizard_selectecomponentfromanywhere"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SELECT_COMPONENT_WIZARD = PREFIX + ".wizard_selectcomponentfromworkspaceorstream"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SELECT_BASELINE_WIZARD = PREFIX + ".wizard_selectbaseline"; //$NON-NLS-1$

	static final String HELP_CONTEXT_APPLY_PATCH_WIZARD = PREFIX + ".wizard_applypatch"; //$NON-NLS-1$
	static final String HELP_CONTEXT_CREATE_PATCH_WIZARD = PREFIX + ".wizard_newpatch"; //$NON-NLS-1$

	static final String HELP_CONTEXT_CREATE_REPOSITORY_CONNECTION_WIZARD = PREFIX + ".wizard_createrepositoryconnection"; //$NON-NLS-1$
	static final String HELP_CONTEXT_RESOLVE_PATHS_WIZARD = PREFIX + ".wizard_resolvepaths"; //$NON-NLS-1$
	static final String HELP_CONTEXT_DELIVER_AND_FIX_WIZARD = PREFIX + ".wizard_deliver_and_fix"; //$NON-NLS-1$
	static final String HELP_CONTEXT_CHECKIN_AND_DELIVER_WIZARD = PREFIX + ".wizard_checkin_and_deliver"; //$NON-NLS-1$
	static final String HELP_CONTEXT_COMBINE_CHANGE_SETS_WIZARD = PREFIX + ".wizard_combine_change_sets"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SUBMIT_FOR_REVIEW_WIZARD = PREFIX + ".wizard_submit_for_review"; //$NON-NLS-1$

	static final String HELP_CONTEXT_FLOW_BROWSER_ADD_REPOSITORY_WORKSPACES_AND_STREAMS_WIZARD = PREFIX + ".wizard_flowbrowser_addrepositoryworkspacesandstreams"; //$NON-NLS-1$

	/*
	 * Preference Pages
	 */
	static final String HELP_CONTEXT_SOURCE_CONTROL_PREFERENCE_PAGE = PREFIX + ".preference_page_source_control"; //$NON-NLS-1$
	/**
	 * Most preference page suffixes begin with preference_page_. The external compare tools id
	 * below uses preference_ without page_, so its full value is
	 * com.ibm.team.filesystem.ide.ui.preference_external_compare_tools.
	 */
	static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_PREFERENCE_PAGE = PREFIX + ".preference_page_changefileproperties"; //$NON-NLS-1$
	static final String HELP_CONTEXT_CHANGES_PREFERENCE_PAGE = PREFIX + ".preference_page_changes"; //$NON-NLS-1$
    static final String HELP_CONTEXT_CHECK_IN_PREFERENCE_PAGE = PREFIX + ".preference_page_checkin"; //$NON-NLS-1$
	static final String HELP_CONTEXT_EXTERNAL_COMPARE_TOOLS_PREFERENCE_PAGE = PREFIX + ".preference_external_compare_tools"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SHED_BACKUP_PREFERENCE_PAGE = PREFIX + ".preference_page_shed_backup"; //$NON-NLS-1$
	static final String HELP_CONTEXT_HISTORY_VIEW_PREFERENCES = PREFIX + ".preference_page_history_view"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SEARCH_VIEW_PREFERENCES = PREFIX + ".preference_page_search_view"; //$NON-NLS-1$
	static final String HELP_CONTEXT_SANDBOX_PREFERENCE_PAGE = PREFIX + ".preference_page_sandboxes"; //$NON-NLS-1$
	static final String HELP_CONTEXT_NOIFICATION_DIALOG_PAGE = PREFIX + ".preference_page_notification_dialog"; //$NON-NLS-1$
    /**
     * The field name lacks the HELP_CONTEXT_ start, but the value is still built from PREFIX,
     * giving com.ibm.team.filesystem.ide.ui.preference_page_logical_models.
     */
    static final String LOGICAL_MODELS_PREFERENCE_PAGE = PREFIX + ".preference_page_logical_models"; //$NON-NLS-1$
	
	/**
	 * Property page suffixes begin with property_page_. That keeps them apart from
	 * preference_page_ ids even when the rest matches, as with source_control on both lines.
	 */
	static final String HELP_CONTEXT_SOURCE_CONTROL_PROPERTY_PAGE = PREFIX + ".property_page_source_control"; //$NON-NLS-1$
    static final String HELP_CONTEXT_VERSIONABLE_PROPERTIES_PROPERTY_PAGE = PREFIX + ".property_page_versionable_properties"; //$NON-NLS-1$

    static final String HELP_CONTEXT_BASELINE_PROPERTY_PAGE = PREFIX + ".property_page_baseline"; //$NON-NLS-1$

    /**
     * This dialog id comes after the property pages yet still uses the dialog_ suffix form, so its
     * place in the file does not decide its kind.
     */
    static final String HELP_CONTEXT_WARN_OF_BAD_ENCODING_DIALOG = PREFIX + ".dialog_warn_of_bad_encoding";//$NON-NLS-1$

    /**
     * This suffix keeps underscores between its words,
     * dialog_warn_of_inconsistent_line_delimiters, unlike most dialog suffixes above, whose words
     * run together.
     */
    static final String HELP_CONTEXT_WARN_OF_INCONSISTENT_LINE_DELIMETERS_DIALOG = PREFIX + ".dialog_warn_of_inconsistent_line_delimiters"; //$NON-NLS-1$
}
