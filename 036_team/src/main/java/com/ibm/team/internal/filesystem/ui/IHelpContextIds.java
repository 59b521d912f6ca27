/*
 * Holds the help context identifiers of the source control UI as string constants in an interface,
 * which makes every field implicitly public, static and final. Each identifier other than PREFIX
 * is PREFIX, a dot and a lowercase suffix, and the suffix starts with a kind word such as view_,
 * editor_, dialog_, wizard_ or preference_. Every value is a compile-time constant expression. The
 * compiler folds the concatenation and copies the resulting string into each class that reads the
 * field, so a changed value reaches those classes only after they are recompiled. The interface
 * has no state and no methods.
 */
package com.ibm.team.internal.filesystem.ui;

/**
 * Manages the IDs for context-sensitive help.
 */
public interface IHelpContextIds {

    /**
     * Namespace shared by every identifier below, and the only field not built from another field,
     * so editing it changes all the other values at once. The NON-NLS marker tells the Eclipse
     * string externalization tooling that the literal is not user-visible text to translate.
     */
    public static final String PREFIX = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$
    
    /*
     * Pending changes view
     */
    public static final String HELP_CONTEXT_PENDING_CHANGES_VIEW = PREFIX + "." + "view_pendingchanges"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * History view
     */
    public static final String HELP_CONTEXT_HISTORY_VIEW = PREFIX + "." + "view_history"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Example of how a value is formed: PREFIX + "." + "view_changeexplorer" yields
     * com.ibm.team.filesystem.ide.ui.view_changeexplorer. The markers -1 and -2 cover the first
     * and second literals on the line, the dot and the suffix.
     */
    public static final String HELP_CONTEXT_CHANGE_EXPLORER_VIEW = PREFIX + "." + "view_changeexplorer"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Its suffix starts with view_changeexplorer and adds forlinks, so the value is a different
     * string from the one above and the two identifiers are not interchangeable.
     */
    public static final String HELP_CONTEXT_CHANGE_EXPLORER_VIEW_LINK_EXPLORATION = PREFIX + "." + "view_changeexplorerforlinks"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Resolves to com.ibm.team.filesystem.ide.ui.view_changesummary; the value, not the field
     * name, is the identifier.
     */
    public static final String HELP_CONTEXT_CHANGE_SUMMARY_VIEW = PREFIX + "." + "view_changesummary"; //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final String HELP_CONTEXT_REPOSITORY_FILES_VIEW = PREFIX + "." + "view_repositoryfiles"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Uses the plural snapshots for the view. The editor and dialog identifiers further down use
     * the singular snapshot, so a new snapshot-related suffix must be checked against both forms.
     */
    public static final String HELP_CONTEXT_SNAPSHOTS_VIEW = PREFIX + "." + "view_snapshots"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The suffix is view_properties with no mention of source control, although the field name
     * says SCM; the value is what identifies the context.
     */
    public static final String HELP_CONTEXT_SCM_PROPERTIES_VIEW = PREFIX + "." + "view_properties"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Pairs with the editor_locatechangesets identifier below; the view holds results and the
     * editor has its own separate value.
     */
    public static final String HELP_CONTEXT_LOCATE_CHANGE_SETS_RESULTS_VIEW = PREFIX + "." + "view_locatechangesetsresults"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /*
     * Wizards
     */
    public static final String HELP_CONTEXT_ADD_COMPONENT_WIZARD = PREFIX + "." + "wizard_addcomponent"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Shares the wizard_newworkspace stem with the page identifiers in the New Workspace section
     * below, which append _selectteamarea, _visibility, _entername and so on; this one has no page
     * suffix.
     */
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD = PREFIX + "." + "wizard_newworkspace"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Editors
     */
    public static final String HELP_CONTEXT_STREAM_EDITOR = PREFIX + "." + "editor_stream"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Editor suffixes follow editor_<item> with the words run together, as in
     * editor_repositoryworkspace, rather than separated by underscores.
     */
    public static final String HELP_CONTEXT_REPOSITORY_WORKSPACE_EDITOR = PREFIX + "." + "editor_repositoryworkspace"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SNAPSHOT_EDITOR = PREFIX + "." + "editor_snapshot"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_COMPONENT_EDITOR = PREFIX + "." + "editor_component"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_BASELINE_EDITOR = PREFIX + "." + "editor_baseline"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_LOCATE_CHANGE_SETS_EDITOR = PREFIX + "." + "editor_locatechangesets"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The query editors follow editor_<item>query: baselinequery, changesetquery, componentquery,
     * lockquery, snapshotquery and workspacequery.
     */
    public static final String HELP_CONTEXT_BASELINE_QUERY_EDITOR = PREFIX + "." + "editor_baselinequery"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_CHANGE_SET_QUERY_EDITOR = PREFIX + "." + "editor_changesetquery"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_COMPONENT_QUERY_EDITOR = PREFIX + "." + "editor_componentquery"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_LOCK_QUERY_EDITOR = PREFIX + "." + "editor_lockquery"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SNAPSHOT_QUERY_EDITOR = PREFIX + "." + "editor_snapshotquery"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_WORKSPACE_QUERY_EDITOR = PREFIX + "." + "editor_workspacequery"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The two gap editor pages share the editor_gap_ stem and differ only in the page part,
     * currentmergepage versus mergequeuepage.
     */
    public static final String HELP_CONTEXT_GAP_EDITOR_CURRENT_MERGE_PAGE = PREFIX + "." + "editor_gap_currentmergepage"; //$NON-NLS-1$ //$NON-NLS-2$  
    public static final String HELP_CONTEXT_GAP_EDITOR_MERGE_QUEUE_PAGE = PREFIX + "." + "editor_gap_mergequeuepage"; //$NON-NLS-1$  //$NON-NLS-2$
    
    /**
     * Resolves to com.ibm.team.filesystem.ide.ui.editor_patchcompare, separate from the apply and
     * create patch wizard identifiers further down.
     */
    public static final String HELP_CONTEXT_PATCH_COMPARE_EDITOR = PREFIX + "." + "editor_patchcompare"; //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final String HELP_CONTEXT_GRAPHICAL_BASELINES_EDITOR = PREFIX + "." + "editor_graphicalbaselines"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Dialogs
     */
    public static final String HELP_CONTEXT_NEWBASELINE_DIALOG = PREFIX + "." + "dialog_newbaseline"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Same dialog_new<item> shape as the baseline dialog above, giving
     * com.ibm.team.filesystem.ide.ui.dialog_newsnapshot.
     */
    public static final String HELP_CONTEXT_NEWSNAPSHOT_DIALOG = PREFIX + "." + "dialog_newsnapshot"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_CHANGE_FLOWTARGET_DIALOG = PREFIX + "." + "dialog_changeflowtarget"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SEARCH_CHANGE_SETS_DIALOG = PREFIX + "." + "dialog_searchchangesets"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The search dialogs all start with dialog_search. This one covers streams and workspaces in a
     * single value, while components, snapshots, locks, baselines and files each have their own.
     */
    public static final String HELP_CONTEXT_SEARCH_STREAMS_WORKSPACES = PREFIX + "." + "dialog_searchstreamsworkspaces"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SEARCH_COMPONENTS = PREFIX + "." + "dialog_searchcomponents"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SEARCH_SNAPSHOTS = PREFIX + "." + "dialog_searchsnapshots"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SEARCH_LOCKS = PREFIX + "." + "dialog_searchlocks"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SEARCH_BASELINES = PREFIX + "." + "dialog_searchbaselines"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SEARCH_FILES = PREFIX + "." + "dialog_searchfiles"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Despite the dialog_ kind word, the field name does not end in DIALOG. Callers should rely on
     * the value's dialog_automergertext form, not on the naming pattern of the constant.
     */
    public static final String HELP_CONTEXT_AUTO_MERGER_TEXT = PREFIX + "." + "dialog_automergertext"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_SELECT_WORKSPACE_OR_STREAM_DIALOG = PREFIX + "." + "dialog_selectworkspaceorstream"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_LOCK_PREVENTS_DELIVERY_DIALOG = PREFIX + "." + "dialog_lockpreventsdelivery"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_REFRESH_SANDBOX_DIALOG = PREFIX + "." + "dialog_refreshsandbox"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_GENERATE_CHANGE_LOG_DIALOG = PREFIX + "." + "dialog_generatechangelog"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The suffix is dialog_localchangesaccept, while the field name says WARN. The matching update
     * and complete port variants below use dialog_localchanges<...> in the same way.
     */
    public static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_ACCEPT_DIALOG = PREFIX + "." + "dialog_localchangesaccept"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_WORKSPACE_READ_ACCESS_PERMISSION_DIALOG = PREFIX + "." + "dialog_workspacereadaccesspermission"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_GENERATE_LOAD_RULES = PREFIX + "." + "dialog_generateloadrules"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_CONFIRM_CONTENT_DELETE_DIALOG = PREFIX + "." + "dialog_confirmcontentdelete"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Its suffix contains that of the confirm content delete dialog above with force inserted, so
     * the two values are distinct and each dialog is identified separately.
     */
    public static final String HELP_CONTEXT_CONFIRM_FORCE_CONTENT_DELETE_DIALOG = PREFIX + "." + "dialog_confirmforcecontentdelete"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String HELP_CONTEXT_CONFIGURE_VERSIONABLE_ACCESS_DIALOG = PREFIX + "." + "dialog_configureversionableaccess"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * From here on, many entries split the concatenation across two lines. Each line then holds
     * one literal and carries its own NON-NLS-1 marker instead of -1 and -2. The value is the same
     * as a one-line expression would give, e.g.
     * com.ibm.team.filesystem.ide.ui.dialog_localchangesupdatecurrentport.
     */
    public static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_UPDATE_CURRENT_PORT_DIALOG = PREFIX + "."  //$NON-NLS-1$
            + "dialog_localchangesupdatecurrentport"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_WARN_LOCAL_CHANGES_COMPLETE_CURRENT_PORT_DIALOG = PREFIX + "."  //$NON-NLS-1$
            + "dialog_localchangescompletecurrentport"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_CONFIRM_ACCEPT_WITH_GAP_DIALOG = PREFIX + "."  //$NON-NLS-1$
        + "dialog_acceptwithgap"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_CONFIRM_FILL_GAP_DIALOG = PREFIX + "."  //$NON-NLS-1$
            + "dialog_fillgap"; //$NON-NLS-1$
    
    public static final String HELP_CONTEXT_CONFIRM_COMPLETE_RESULTING_CHANGE_SET_DIALOG = PREFIX + "."  //$NON-NLS-1$
        + "dialog_completeresultingchangeset"; //$NON-NLS-1$
    
    /**
     * Extends the suffix of the identifier above with withlink, so the dialog with a link and the
     * one without resolve to different contexts.
     */
    public static final String HELP_CONTEXT_CONFIRM_COMPLETE_RESULTING_CHANGE_SET_DIALOG_WITH_LINK = PREFIX + "."  //$NON-NLS-1$
        + "dialog_completeresultingchangesetwithlink"; //$NON-NLS-1$
      
    /**
     * The value is one of the few suffixes that uses an underscore inside the name part:
     * dialog_applyconflicttocomponent_componentpicker.
     */
    public static final String HELP_CONTEXT_APPLY_CONFLICTS_TO_OTHER_COMPONENT_PICKER_DIALOG = PREFIX + "."  //$NON-NLS-1$
        + "dialog_applyconflicttocomponent_componentpicker"; //$NON-NLS-1$
    
    /**
     * Written on one line again, so it needs both -1 and -2 markers; the choice of layout does not
     * affect the value.
     */
    public static final String HELP_CONTEXT_ADD_TO_IGNORE_LIST_DIALOG = PREFIX + "." + "dialog_addtoignorelist"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Custom attribute dialogs follow dialog_<add|edit>customattribute<item>. Stream, snapshot and
     * baseline each have add and edit values plus query variants ending in query. Change sets have
     * only the two query variants.
     */
    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_STREAM = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributestream"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_STREAM_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributestreamquery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_STREAM = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributestream"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_STREAM_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributestreamquery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_SNAPSHOT = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributesnapshot"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_SNAPSHOT_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributesnapshotquery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_SNAPSHOT = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributesnapshot"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_SNAPSHOT_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributesnapshotquery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_BASELINE = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributebaseline"; //$NON-NLS-1$

    /**
     * Within the baseline group the fields are not in add/edit order. The suffixes still follow
     * the same rule, so this one is dialog_addcustomattributebaselinequery.
     */
    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_BASELINE_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributebaselinequery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_BASELINE = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributebaseline"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_BASELINE_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributebaselinequery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ADD_CUSTOM_ATTRIBUTE_TO_CHANGESET_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_addcustomattributechangesetquery"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_EDIT_CUSTOM_ATTRIBUTE_OF_CHANGESET_QUERY = PREFIX + "."  //$NON-NLS-1$
        + "dialog_editcustomattributechangesetquery"; //$NON-NLS-1$

    /*
     * Actions
     */
    public static final String HELP_CONTEXT_DELIVERALL_ACTION = PREFIX + "."  //$NON-NLS-1$
        + "action_deliverall"; //$NON-NLS-1$

    /**
     * The action identifiers use action_<name>, e.g.
     * com.ibm.team.filesystem.ide.ui.action_checkinall.
     */
    public static final String HELP_CONTEXT_CHECKINALL_ACTION = PREFIX + "."  //$NON-NLS-1$
        + "action_checkinall"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_ACCEPTALL_ACTION = PREFIX + "."  //$NON-NLS-1$
        + "action_acceptall"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_AUTORESOLVE_ACTION = PREFIX + "."  //$NON-NLS-1$
        + "action_autoresolve"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_REFRESHPENDINGCHANGES_ACTION = PREFIX + "."  //$NON-NLS-1$
        + "action_refreshpendingchanges"; //$NON-NLS-1$

    /**
     * The field name ends in TUTORIAL, but the value is action_howtoresolveconflicts, so by value
     * it belongs with the action identifiers.
     */
    public static final String HELP_CONTEXT_HOWTORESOLVECONFLICTS_TUTORIAL = PREFIX + "."  //$NON-NLS-1$
        + "action_howtoresolveconflicts"; //$NON-NLS-1$
    
    public static final String HELP_CONTEXT_CONTENT_ACCEPT_AND_PATCHES = PREFIX + "."  //$NON-NLS-1$
        + "action_contentacceptandpatches"; //$NON-NLS-1$

    /*
     * Share wizard
     */
    public static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_SHARING_PAGE = PREFIX + "." //$NON-NLS-1$
        + "page_teamplaceselection_sharing"; //$NON-NLS-1$

    /**
     * The two team place selection pages use the page_ kind word, while the other share wizard
     * pages below use wizard_share_. Code or content that groups identifiers by prefix must allow
     * for both.
     */
    public static final String HELP_CONTEXT_TEAM_PLACE_SELECTION_FOR_FILE_SHARING_PAGE = PREFIX + "." //$NON-NLS-1$
        + "page_teamplaceselection_filesharing"; //$NON-NLS-1$

    /**
     * The share wizard page suffixes are wizard_share_ followed by the page name, such as
     * configureignores or selectprojects.
     */
    public static final String HELP_CONTEXT_SHARING_WIZARD_CONFIGURE_IGNORES_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_share_configureignores"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_SHARING_WIZARD_SELECT_PROJECTS_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_share_selectprojects"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_SHARING_WIZARD_SELECT_FILES_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_share_selectfiles"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_SHARING_WIZARD_TEAM_AREA_SELECTION_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_share_selectteamarea"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_SHARING_WIZARD_AUTOCONNECT_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_share_autoconnect"; //$NON-NLS-1$

    /**
     * The file variant appends files to the autoconnect page suffix, giving
     * wizard_share_autoconnectfiles next to wizard_share_autoconnect.
     */
    public static final String HELP_CONTEXT_SHARING_WIZARD_AUTO_CONNECT_FILE_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_share_autoconnectfiles"; //$NON-NLS-1$

    /*
     * Load wizard
     */
    public static final String HELP_CONTEXT_LOAD_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_load"; //$NON-NLS-1$

    /**
     * The load wizard pages extend the wizard_load stem of the identifier above with an underscore
     * and the page name, e.g. wizard_load_selectfolders.
     */
    public static final String HELP_CONTEXT_LOAD_WIZARD_SELECT_FOLDERS_PAGE = PREFIX + "." //$NON-NLS-1$
        + "wizard_load_selectfolders"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_LOAD_WIZARD_OVERWRITES_PAGE = PREFIX + "." //$NON-NLS-1$
        + "wizard_load_overwrites"; //$NON-NLS-1$

    /**
     * The value ends in removals; the field name is kept as written, and only the value identifies
     * the context.
     */
    public static final String HELP_CONTEXT_LOAD_WIZARD_REMOVALES_PAGE = PREFIX + "." //$NON-NLS-1$
        + "wizard_load_removals"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_LOAD_WIZARD_LOAD_RULE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "wizard_load_loadrules"; //$NON-NLS-1$

    /**
     * Its value also begins with wizard_load_, so by prefix it sits among the load wizard pages,
     * although the field name does not follow the HELP_CONTEXT_LOAD_WIZARD_ pattern.
     */
    public static final String HELP_CONTEXT_LOAD_AS_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_load_as"; //$NON-NLS-1$

    /*
     * New Workspace Wizard
     */
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_TEAM_AREA_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_newworkspace_selectteamarea"; //$NON-NLS-1$

    /**
     * The new workspace pages append the page name to wizard_newworkspace_. For this one that
     * gives com.ibm.team.filesystem.ide.ui.wizard_newworkspace_visibility.
     */
    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_VISIBILITY_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_newworkspace_visibility"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_WORKSPACE_NAME_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_newworkspace_entername"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_COMPONENTS_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_newworkspace_selectcomponents"; //$NON-NLS-1$

    public static final String HELP_CONTEXT_NEW_WORKSPACE_WIZARD_SELECT_REPOSITORY_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_newworkspace_selectrepository"; //$NON-NLS-1$

    /*
     * Change File Properties wizard
     */
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD = PREFIX + "."  //$NON-NLS-1$
        + "wizard_changefileproperties"; //$NON-NLS-1$

    /**
     * The only suffix here with an underscore inside the page part:
     * wizard_changefileproperties_update_preferences.
     */
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD_UPDATE_PREFERENCES_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_changefileproperties_update_preferences"; //$NON-NLS-1$

    /**
     * Same stem as the update preferences page, ending in _error.
     */
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_WIZARD_ERROR_PAGE = PREFIX + "."  //$NON-NLS-1$
        + "wizard_changefileproperties_error"; //$NON-NLS-1$

    /*
     * Select Snapshot wizard
     */
    public static final String HELP_CONTEXT_SELECT_SNAPSHOT_WIZARD = PREFIX + "."  //$NON-NLS-1$
        + "wizard_selectsnapshot"; //$NON-NLS-1$
    
    /*
     * Compare With Snapshot wizard
     */
    public static final String HELP_CONTEXT_COMPARE_WITH_SNAPSHOT_WIZARD = PREFIX + "."  //$NON-NLS-1$
        + "wizard_comparewithsnapshot"; //$NON-NLS-1$
        
    /*
     * Replace Component wizard 
     */    
    public static final String HELP_CONTEXT_REPLACE_COMPONENT_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_selectecomponentfromanywhere"; //$NON-NLS-1$
    
    /*
     * Select Component wizard 
     */    
    public static final String HELP_CONTEXT_SELECT_COMPONENT_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_selectcomponentfromworkspaceorstream"; //$NON-NLS-1$
    
    /*
     * Select Baseline wizard
     */
    public static final String HELP_CONTEXT_SELECT_BASELINE_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_selectbaseline"; //$NON-NLS-1$
    
    /*
     * Apply Patch wizard
     */
    public static final String HELP_CONTEXT_APPLY_PATCH_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_applypatch"; //$NON-NLS-1$
    
    /*
     * Create Patch wizard
     */
    public static final String HELP_CONTEXT_CREATE_PATCH_WIZARD = PREFIX + "." //$NON-NLS-1$
        + "wizard_newpatch"; //$NON-NLS-1$
    
    /*
     * Create Repository Connection wizard
     */
    public static final String HELP_CONTEXT_CREATE_REPOSITORY_CONNECTION_WIZARD = PREFIX + "." + "wizard_createrepositoryconnection"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Resolve Paths wizard
     */
    public static final String HELP_CONTEXT_RESOLVE_PATHS_WIZARD = PREFIX + "." + "wizard_resolvepaths"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * This and the later wizard suffixes separate words with underscores (deliver_and_fix,
     * checkin_and_deliver, combine_change_sets), unlike the run-together style used above.
     */
    public static final String HELP_CONTEXT_DELIVER_AND_FIX_WIZARD = PREFIX + "." + "wizard_deliver_and_fix"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /*
     * Check-in and Deliver wizard
     */
    public static final String HELP_CONTEXT_CHECKIN_AND_DELIVER_WIZARD = PREFIX + "." + "wizard_checkin_and_deliver"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /*
     * Combine Change Sets wizard
     */
    public static final String HELP_CONTEXT_COMBINE_CHANGE_SETS_WIZARD = PREFIX + "." + "wizard_combine_change_sets"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Duplicate change set wizard
     */
    public static final String HELP_CONTEXT_DUPLICATE_CHANGE_SET_WIZARD = PREFIX + "." + "wizard_duplicate_change_set"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Submit for Review Wizard
     */
    public static final String HELP_CONTEXT_SUBMIT_FOR_REVIEW_WIZARD = PREFIX + "." + "wizard_submit_for_review"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Flow Browser Wizards
     */
    public static final String HELP_CONTEXT_FLOW_BROWSER_ADD_REPOSITORY_WORKSPACES_AND_STREAMS_WIZARD = PREFIX + "." + "wizard_flowbrowser_addrepositoryworkspacesandstreams"; //$NON-NLS-1$ //$NON-NLS-2$
    
    
    /*
     * Source Control preference page
     */
    public static final String HELP_CONTEXT_SOURCE_CONTROL_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_source_control"; //$NON-NLS-1$

    /*
     * Change File Properties preference page
     */
    public static final String HELP_CONTEXT_CHANGE_FILE_PROPERTIES_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_changefileproperties"; //$NON-NLS-1$

    /*
     * Changes preference page
     */
    public static final String HELP_CONTEXT_CHANGES_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_changes"; //$NON-NLS-1$

    /*
     * Check In preference page
     */
    public static final String HELP_CONTEXT_CHECK_IN_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_checkin"; //$NON-NLS-1$

    /*
     * External Compare Tools preference page
     */
    public static final String HELP_CONTEXT_EXTERNAL_COMPARE_TOOLS_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_external_compare_tools"; //$NON-NLS-1$

    /*
     * Shed backup preference page
     */
    public static final String HELP_CONTEXT_SHED_BACKUP_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_shed_backup"; //$NON-NLS-1$

    /*
     * SCM History View preferences
     */
    public static final String HELP_CONTEXT_HISTORY_VIEW_PREFERENCES = PREFIX + "." + "preference_page_history_view"; //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * Search View preferences
     */
    public static final String HELP_CONTEXT_SEARCH_VIEW_PREFERENCES = PREFIX + "." + "preference_page_search_view"; //$NON-NLS-1$ //$NON-NLS-2$
        
    /*
     * Source Control Sandboxes preference page
     */
    public static final String HELP_CONTEXT_SANDBOX_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_sandboxes"; //$NON-NLS-1$
    
    /*
     * Source Control Notification preference page
     */
    public static final String HELP_CONTEXT_NOIFICATION_DIALOG_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_notification_dialog"; //$NON-NLS-1$

    /*
     * Logical Models preference page
     */
    public static final String LOGICAL_MODELS_PREFERENCE_PAGE = PREFIX + "." //$NON-NLS-1$
        + "preference_page_logical_models"; //$NON-NLS-1$

    /*
     * Source Control property page
     */
    public static final String HELP_CONTEXT_SOURCE_CONTROL_PROPERTY_PAGE = PREFIX + "." //$NON-NLS-1$
        + "property_page_source_control"; //$NON-NLS-1$

    /*
     * Versionable Properties property page
     */
    public static final String HELP_CONTEXT_VERSIONABLE_PROPERTIES_PROPERTY_PAGE = PREFIX + "." //$NON-NLS-1$
        + "property_page_versionable_properties"; //$NON-NLS-1$

    /*
     * Warn of bad encoding dialog
     */
    public static final String HELP_CONTEXT_WARN_OF_BAD_ENCODING_DIALOG = PREFIX + "." //$NON-NLS-1$
        + "dialog_warn_of_bad_encoding"; //$NON-NLS-1$
    
    /**
     * Shares the dialog_warn_of_ stem with the encoding warning above. A new identifier should be
     * a field of the same PREFIX + "." + suffix form, and its suffix must not be used by another
     * field, since two fields with equal values cannot be told apart.
     */
    public static final String HELP_CONTEXT_WARN_OF_INCONSISTENT_LINE_DELIMETERS_DIALOG = PREFIX + "." //$NON-NLS-1$
        + "dialog_warn_of_inconsistent_line_delimiters"; //$NON-NLS-1$
            

}
