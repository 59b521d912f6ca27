package com.ibm.team.internal.filesystem.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized user-interface message strings for the filesystem UI,
 * grouped by the dialog, view, and action they belong to.
 */
public class Messages extends NLS {

	/**
	 * NLS binds every public static String field of this class by name to the key of the same name
	 * in the message bundle. Renaming a field therefore also means renaming its key in each
	 * locale's properties file, or the UI shows NLS's missing-message text instead.
	 */
	public static String FlowNodeRepositoryPropertySection_1;
	public static String FlowNodeRepositoryPropertySection_2;
	public static String FlowNodeRepositoryPropertySection_3;
	public static String FlowNodeRepositoryPropertySection_4;
	public static String FlowNodeRepositoryPropertySection_5;
	public static String FlowNodeRepositoryPropertySection_6;
	public static String FlowNodeRepositoryPropertySection_7;
	public static String FlowNodeRepositoryPropertySection_8;

	/**
	 * Declaration order does not matter to the binding. Grouping by owning class is only for
	 * readers, and new fields can go anywhere.
	 */
	public static String FlowVisActionBarContributor_0;

	public static String FlowVisContextMenuProvider_1;
	/**
	 * The numeric suffixes run in text order, not numeric order: _1, _10, _11 and _12 come before
	 * _2. Keep that order when inserting so the list still matches a sorted properties file.
	 */
	public static String FlowVisContextMenuProvider_10;
	public static String FlowVisContextMenuProvider_11;
	public static String FlowVisContextMenuProvider_12;
	public static String FlowVisContextMenuProvider_2;
	public static String FlowVisContextMenuProvider_3;
	public static String FlowVisContextMenuProvider_4;
	public static String FlowVisContextMenuProvider_5;
	public static String FlowVisContextMenuProvider_6;
	public static String FlowVisContextMenuProvider_7;
	public static String FlowVisContextMenuProvider_8;
	public static String FlowVisContextMenuProvider_9;

	public static String FlowVisEditor_0;
	public static String FlowVisEditor_1;
	public static String FlowVisEditor_2;
	public static String FlowVisEditor_3;

	public static String FlowVisLayoutEditPolicy_0;

	public static String FlowVisPaletteFactory_0;
	public static String FlowVisPaletteFactory_1;
	public static String FlowVisPaletteFactory_10;
	public static String FlowVisPaletteFactory_11;
	public static String FlowVisPaletteFactory_12;
	public static String FlowVisPaletteFactory_13;
	public static String FlowVisPaletteFactory_14;
	public static String FlowVisPaletteFactory_2;
	public static String FlowVisPaletteFactory_3;
	public static String FlowVisPaletteFactory_4;
	public static String FlowVisPaletteFactory_5;
	public static String FlowVisPaletteFactory_6;
	public static String FlowVisPaletteFactory_7;
	public static String FlowVisPaletteFactory_8;

	/**
	 * Gaps in a numbered series are harmless. Each field binds on its own name, so a number can be
	 * dropped without renumbering the others.
	 */
	public static String FolderChildrenQuery_0;

	public static String FlowNodesCommand_0;


	public static String FoldersInChangeSetQuery_queryName;
	public static String FoldersInComponentSyncReportQuery_queryName;
	
	/**
	 * Keys that differ only in a suffix, as SINGULAR and PLURAL do, are separate entries. Each
	 * locale can word each form freely, and the caller picks one by count.
	 */
	public static String GapFillingDialog_ASTERIX_BOLD;
	public static String GapFillingDialog_BEGIN_MERGE;
	/**
	 * The caller picks ACCEPT_SINGULAR for a count of one and ACCEPT_PLURAL otherwise. Both keys
	 * need translations, even where a locale uses the same wording for both.
	 */
	public static String GapFillingDialog_ACCEPT_SINGULAR;
	public static String GapFillingDialog_ACCEPT_PLURAL;
	public static String GapFillingDialog_RESUME_SINGULAR;
	public static String GapFillingDialog_RESUME_PLURAL;
	public static String GapFillingDialog_SHOW_CHANGE_EXPLORER;
	public static String GapFillingDialog_SHOW_MISSING_SINGULAR;
	public static String GapFillingDialog_SHOW_MISSING_PLURAL;
	public static String GapFillingDialog_ALL_CHANGE_SETS;
	public static String GapFillingDialog_ACCEPT_ALL_CHANGE_SETS;
	
	public static String GenerateChangeLogDialog_REROOT_DIRECTION;
	public static String GenerateChangeLogDialog_REROOT_COMPONENTS;
	public static String GenerateChangeLogDialog_REROOT_BASELINES;
	public static String GenerateChangeLogDialog_REROOT_ROOT;
	public static String GenerateChangeLogDialog_REROOT_DISABLED;
	public static String GenerateChangeLogDialog_CHANGE_LOG_FILE_NAME;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_NAME_LABEL;
	/**
	 * The numbered CONTENT_ASSIST entries are separate keys. Adding a fifth name proposal needs
	 * both a new field here and a new key in every bundle.
	 */
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_NAME_0;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_NAME_1;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_NAME_2;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_NAME_3;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_DATE_LABEL;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_DATE_0;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_DATE_1;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_DATE_2;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_ICON_0;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_ICON_1;
	public static String GenerateChangeLogDialog_FILTER_GROUP;
	public static String GenerateChangeLogDialog_PATH_RESOLUTION_GROUP;
	public static String GenerateChangeLogDialog_HIDE_UNCHANGED_COMPONENTS;
	public static String GenerateChangeLogDialog_HIDE_EMPTY_DIRECTIONS;
	public static String GenerateChangeLogDialog_DIRECTION_GROUP;
	public static String GenerateChangeLogDialog_INCLUDE_FULL_VERSION_IDS_BUTTON;
	public static String GenerateChangeLogDialog_SHOW_ITEM_IDS;
	public static String GenerateChangeLogDialog_LABEL_REROOT;
	public static String GenerateChangeLogDialog_USE_REPOSITORY_PATHS_ONLY;
	public static String GenerateChangeLogDialog_DIRECTION_BOTH;
	public static String GenerateChangeLogDialog_DIRECTION_INCOMING;
	public static String GenerateChangeLogDialog_DIRECTION_OUTGOING;
	public static String GenerateChangeLogDialog_OUTPUT_IN_CSV;
	public static String GenerateChangeLogDialog_SHOW_CHANGESET_WORKITEMS;
	public static String GenerateChangeLogDialog_INVALID_DATE_FORMAT;
	
	public static String GenerateChangeLogRepositoryOperation_INCOMING;
	public static String GenerateChangeLogRepositoryOperation_NO_CHANGES_DIALOG_TITLE;
	public static String GenerateChangeLogRepositoryOperation_NO_CHANGES_DIALOG_MESSAGE;
	public static String GenerateChangeLogRepositoryOperation_OUTGOING;

	public static String GenerateLoadRulesDialog_AddedComment;
	public static String GenerateLoadRulesDialog_BrowseButtonLabel;
	public static String GenerateLoadRulesDialog_CreateEclipseProjectsButtonLabel;
	public static String GenerateLoadRulesDialog_DefaultLoadRuleName;
	public static String GenerateLoadRulesDialog_DestinationGroupDescription;
	public static String GenerateLoadRulesDialog_DestinationGroupLabel;
	/**
	 * The Single and Plural variants in this group come in pairs. Removing one half leaves the
	 * dialog showing the marker text in the case that used it.
	 */
	public static String GenerateLoadRulesDialog_DialogDescriptionPlural;
	public static String GenerateLoadRulesDialog_DialogDescriptionSingle;
	public static String GenerateLoadRulesDialog_DialogTitlePlural;
	public static String GenerateLoadRulesDialog_DialogTitleSingle;
	public static String GenerateLoadRulesDialog_DoNotCreateEclipseProjectsButtonLabel;
	public static String GenerateLoadRulesDialog_EclipseProjectCreationPolicyGroupLabel;
	public static String GenerateLoadRulesDialog_FileNameGroupDescriptionPlural;
	public static String GenerateLoadRulesDialog_FileNameGroupDescriptionSingle;
	public static String GenerateLoadRulesDialog_FileNameGroupLabelPlural;
	public static String GenerateLoadRulesDialog_FileNameGroupLabelSingle;
	public static String GenerateLoadRulesDialog_FileNameListText;
	public static String GenerateLoadRulesDialog_GenerateButtonLabel;
	public static String GenerateLoadRulesDialog_GenerateJobName;
	public static String GenerateLoadRulesDialog_ImportEclipseProjectsButtonLabel;
	public static String GenerateLoadRulesDialog_OverwriteFileDialogGeneratedFrom;
	public static String GenerateLoadRulesDialog_OverwriteFileDialogConfirmation;
	public static String GenerateLoadRulesDialog_OverwriteFileDialogSandboxName;
	public static String GenerateLoadRulesDialog_OverwriteFileDialogTitle;
	public static String GenerateLoadRulesDialog_OverwriteFileDialogWorkspaceName;
	public static String GenerateLoadRulesDialog_RemoveButtonLabel;
	public static String GenerateLoadRulesDialog_RenameButtonLabel;
	public static String GenerateLoadRulesDialog_RenameFileDialogDescription;
	public static String GenerateLoadRulesDialog_RenameFileDialogEmptyNameMessage;
	public static String GenerateLoadRulesDialog_RenameFileDialogIllegalCharacters;
	public static String GenerateLoadRulesDialog_RenameFileDialogTitle;
	public static String GenerateLoadRulesDialog_ResourceIdentifiersGroupLabel;
	public static String GenerateLoadRulesDialog_UseItemIDs;
	public static String GenerateLoadRulesDialog_UseNameInDotProjectFileButtonLabel;
	public static String GenerateLoadRulesDialog_UseNames;
	
	public static String GenericLightDecorator_18;
	public static String GenericLightDecorator_3;
	public static String GenericLightDecorator_4;
	public static String GenericLightDecorator_SHARE_ROOT_DECORATOR;

	public static String GraphicalBaselinesEditor_CopyUrlAction;
	public static String GraphicalBaselinesEditor_RefreshAction;
	public static String GraphicalBaselinesEditor_ToggleDebugAction;
	public static String GraphicalBaselinesEditor_ErrorDuringMessage;
	/**
	 * These "must not null" texts are plain messages like any other here. NLS only supplies the
	 * wording and does no null checking itself.
	 */
	public static String GraphicalBaselinesEditor_PageMustNotNull;
	public static String GraphicalBaselinesEditor_InputMustNotNull;
	public static String GraphicalBaselinesEditorInput_EditorName_ShowComponentBaselinesMode;
	public static String GraphicalBaselinesEditorInput_RepoMustNotNull;
	public static String GraphicalBaselinesEditorInput_ModeMustNotNull;
	/**
	 * The three IllegalMode entries are independent keys. Their numbering says nothing about which
	 * mode each one reports.
	 */
	public static String GraphicalBaselinesEditorInput_IllegalMode;
	public static String GraphicalBaselinesEditorInput_IllegalMode2;
	public static String GraphicalBaselinesEditorInput_IllegalMode3;
	public static String GraphicalBaselinesEditorInput_ComponentMustNotNull;

	public static String GraphicalBaselinesPage_BaselineDiagramTitle;
	public static String GraphicalBaselinesPage_Refresh;
	public static String GraphicalBaselinesPage_update;
	public static String GraphicalBaselinesPage_NotInitializedMessage;
	public static String GraphicalBaselinesPage_DiagramLifecycleMessage;
	public static String GraphicalBaselinesPage_InvalidMode;
	public static String GraphicalBaselinesPage_LIFECYCLE_DONT_SHOW_AGAIN;
	public static String GraphicalBaselinesPage_RedoAction;
	public static String GraphicalBaselinesPage_UndoAction;

	public static String HierarchicalRootComponentQuery_Name;
	public static String HierarchicalRootComponentQuery_CheckingForComponentHierarchyFileJobName;	
	public static String HierarchicalSubComponentQuery_Name;
	public static String HierarchicalRootBaselineQuery_JobName;
	public static String HierarchicalRootBaselineSetQuery_Name;

	public static String HierarchicalSubBaselineSetQuery_Name;
	public static String HistoryAcceptAction_acceptingJobName;
	
	public static String HistoryEntryDomainAdapter_2;
	public static String HistoryEntryDomainAdapter_4;
	
	public static String HistoryEntryLabelProvider_0;
	
	public static String HistoryPreferencesPart_compareWithLocalRadio;
	public static String HistoryPreferencesPart_compareWithPreviousRadio;
	public static String HistoryPreferencesPart_doubleClickGroup;
	public static String HistoryPreferencesPart_entriesToShowLabel;
	public static String HistoryPreferencesPart_excessiveEntriesSelectedWarning;
	public static String HistoryPreferencesPart_missingEntriesToShowErrorMessage;
	public static String HistoryPreferencesPart_notEnoughEntriesErrorMessage;
	public static String HistoryPreferencesPart_openSelectedRadio;
	public static String HistoryPreferencesPart_partDescription;
	public static String HistoryPreferencesPart_partTitle;
	public static String HistoryPreferencesPart_searchIntermediateChangeSetsButton;
	public static String HistoryPreferencesPart_showAllStates;
	public static String HistoryPreferencesPart_tooManyEntriesErrorMessage;
	
	public static String HistoryReverseChangesAction_invalidSelectionErrorMessage;
	public static String HistoryReverseChangesAction_noChangeSetFoundErrorMessage;
	public static String HistoryReverseChangesAction_reversingJobName;
    /**
     * This field binds like its neighbours; its different indentation has no effect on NLS.
     */
    public static String HistoryReverseChangesAction_multipleWorkspacesMessage;

	/**
	 * This group sits between the History groups but binds the same way. Moving it elsewhere in
	 * the class changes nothing at run time.
	 */
	public static String WorkspaceHistoryView_streamName;
	public static String WorkspaceHistoryView_streamComponentName;
	public static String WorkspaceHistoryView_workspaceName;
	public static String WorkspaceHistoryView_workspaceComponentName;
	public static String WorkspaceHistoryView_notIntializedMessage;

	public static String HistoryView_AddedByColumn;
	/**
	 * Near-duplicate names such as commentColumn and changeSetCommentColumnName are distinct keys.
	 * Merging them means updating every caller and every bundle together.
	 */
	public static String HistoryView_changeSetCommentColumnName;
	public static String HistoryView_descriptionColumnName;
	public static String HistoryView_changeSetStatusActive;
	public static String HistoryView_changeSetStatusComplete;
	public static String HistoryView_changeSetTextAndDeletedDecorator;
	public static String HistoryView_changeSetTypeAndStatus;
	public static String HistoryView_commentColumn;
	public static String HistoryView_commentColumnTooltip;
	public static String HistoryView_computingCriteriaJobName;
	public static String HistoryView_computingHighlightJobName;
	public static String HistoryView_computingInputNameJobName;
	public static String HistoryView_contentDeletedDecorator;
	public static String HistoryView_contentDeletedUnknownContributor;
	public static String HistoryView_contentDeletedUnknownDate;
	public static String HistoryView_copyTextAction;
	public static String HistoryView_copyWebUrlAction;
	public static String HistoryView_copyVersionIdAction;
	public static String HistoryView_creatorColumn;
	public static String HistoryView_dateColumn;
	public static String HistoryView_dateColumnName;
	public static String HistoryView_dateColumnTooltip;
	public static String HistoryView_deletedVersionLabel;
	public static String HistoryView_dontAskAgainText;
	public static String HistoryView_fetchingFlowTargetJobName;
	public static String HistoryView_fetchingItemStatesOpName;
	public static String HistoryView_historyPreferencesWorkingCopyName;
	public static String HistoryView_mergesColumn;
	public static String HistoryView_checkinHistoryColumnName;
	public static String HistoryView_DateAddedColumn;
	public static String HistoryView_noInputDescription;
	public static String HistoryView_pendingDescription;
	public static String HistoryView_preferencesAction;
	public static String HistoryView_preferencesDialogTitle;
	public static String HistoryView_showAllAction;
	public static String HistoryView_showBaselineDiagramAction;
	public static String HistoryView_horizontalOrientationLabel;
	public static String HistoryView_versionIdColumn;
	public static String HistoryView_plannedForColumn;
	public static String HistoryView_versionIdColumnTooltip;
	public static String HistoryView_verticalOrientationLabel;
	public static String HistoryView_layoutOrientationLabel;
	public static String HistoryView_OpenBaselineDiagramJobName;
	public static String HistoryView_RegisterCheckInListenerJobName;
	public static String HistoryView_showCheckInHistoryAction;
	public static String HistoryView_showIncomingCollaborationHistoryAction;
	public static String HistoryView_showOutgoingCollaborationHistoryAction;
	public static String HistoryView_showComponentHistoryAction;
	public static String HistoryView_sortChangeSetsDialogText;
	public static String HistoryView_sortBaselinesDialogText;
	public static String HistoryView_sortChangeSetsDialogTitle;
	public static String HistoryView_sortBaselineDialogTitle;
	public static String HistoryView_stateAdded;
	public static String HistoryView_stateDeleted;
	public static String HistoryView_stateInitial;
	public static String HistoryView_stateMergeColumnTooltip;
	public static String HistoryView_stateModified;
	public static String HistoryView_stateMoved;
	public static String HistoryView_stateProposed;
	public static String HistoryView_stateRenamed;
	public static String HistoryView_stateUndo;
	public static String HistoryView_typeColumnName;
	public static String HistoryView_typeColumnTooltip;
	public static String HistoryView_unknownDate;
	public static String HistoryView_updatingFlowTargetJobName;
	
	public static String HistoryViewQuery_queryName;
	public static String HistoryViewUtil_fetchingComponentJobName;
	public static String HistoryViewUtil_foundText;
	public static String HistoryViewUtil_foundTitle;
	public static String HistoryViewUtil_initialStateLabel;
	public static String HistoryViewUtil_locatingChangeSetText;
	public static String HistoryViewUtil_locatingChangeSetTitle;
	public static String HistoryViewUtil_locatingStreamJobName;
	public static String HistoryViewUtil_locatingWorkspaceJobName;
	public static String HistoryViewUtil_noHistoryFoundTitle;
	public static String HistoryViewUtil_notSharedErrorMessage;
	public static String HistoryViewUtil_notFoundTitle;
	public static String HistoryViewUtil_openingHistoryViewJobName;
	public static String HistoryViewUtil_targetDoesNotContainChangeSetMessage;
	public static String HistoryViewUtil_toHistoryFoundText;
	
	public static String IgnoreAction_AddIgnoreListLabel;
	public static String IgnoreAction_CannotUnignoreDialogTitle;
	public static String IgnoreAction_DerivedFilesDialogMessage;
	public static String IgnoreAction_GettingActiveChangesetsProgressName;
	public static String IgnoreAction_GettingActiveProgressName;
	public static String IgnoreAction_IgnoreAndRemoveFromPendingChangesDialogTitle;
	public static String IgnoreAction_IgnoringProgressName;
	public static String IgnoreAction_NO_SHARE_TEXT;
	public static String IgnoreAction_NO_SHARE_TITLE;
	public static String IgnoreAction_PendingChangesDialogMessage;
	public static String IgnoreAction_RemoveFromIgnoreListLabel;
	public static String IgnoreAction_RemoveFromPlatformIgnoresLabel;
	public static String IgnoreAction_RemovingRuleProgressName;
	public static String IgnoreAction_UnignoringProgressName;
	public static String IgnoreAction_UpdatingIgnoreListJobName;
	
	public static String IgnoredResourceLabelProvider_0;
	public static String IgnoredResourceLabelProvider_1;
	public static String IgnoredResourceLabelProvider_2;
	public static String IgnoredResourceLabelProvider_3;
	public static String IgnoredResourceLabelProvider_4;
	public static String IgnoredResourceLabelProvider_5;
	public static String IgnoredResourceLabelProvider_6;

	public static String IgnorePatternDialog_0;
	public static String IgnorePatternDialog_1;
	public static String IgnorePatternDialog_10;
	public static String IgnorePatternDialog_13;
	public static String IgnorePatternDialog_14;
	public static String IgnorePatternDialog_15;
	public static String IgnorePatternDialog_16;
	public static String IgnorePatternDialog_17;
	public static String IgnorePatternDialog_18;
	public static String IgnorePatternDialog_22;
	public static String IgnorePatternDialog_23;
	public static String IgnorePatternDialog_24;
	public static String IgnorePatternDialog_25;
	public static String IgnorePatternDialog_27;
	public static String IgnorePatternDialog_3;
	public static String IgnorePatternDialog_4;
	public static String IgnorePatternDialog_5;
	public static String IgnorePatternDialog_6;
	public static String IgnorePatternDialog_7;
	public static String IgnorePatternDialog_8;
	public static String IgnorePatternDialog_9;
	public static String IgnorePatternDialog_IGNORE_SCOPE_JOB_NAME;
	/**
	 * The rule count uses two keys so a count of one can read naturally. Callers must keep
	 * choosing between RULE_COUNT and RULE_COUNT_SINGULAR rather than reuse one key for both.
	 */
	public static String IgnorePatternDialog_RULE_COUNT;
	public static String IgnorePatternDialog_RULE_COUNT_SINGULAR;

	public static String IgnorePendingChangeAction_0;
	public static String IgnorePendingChangeAction_Dialog_Message;
	public static String IgnorePendingChangeAction_1;
	public static String IgnorePendingChangeAction_2;
	public static String IgnorePendingChangeAction_3;
	public static String IgnorePendingChangeAction_4;
	public static String IgnorePendingChangeAction_5;
	public static String IgnorePendingChangeAction_6;
	/**
	 * These upper-case keys follow the same name-to-key rule as the rest. The case of a field name
	 * must match its properties key exactly, because NLS matching is case-sensitive.
	 */
	public static String IgnorePendingChangeAction_CANNOT_IGNORE_UNLOADED_FILES_OR_FOLDERS;	
	public static String IgnorePendingChangeAction_MAY_ONLY_IGNORE_LOADED_FILES_AND_FOLDERS;
	public static String IgnorePendingChangeAction_UNSUPPORTED_MULTI_SANDBOX_IGNORE;
	public static String IgnorePendingChangeAction_UNSUPPORTED_MULTI_SANDBOX_IGNORE_DIALOG_TITLE;
	
	
	public static String IHistoryViewColumn_NOT_APPLICABLE;

	public static String InaccessibleWorkspaceInformationBarUtil_0;
	public static String InaccessibleWorkspaceInformationBarUtil_1;
	
	public static String ItemContainerManager_fireChangeEventsJobName;

	/**
	 * Any argument placeholders in these texts live in the bundle, not here. Changing the number
	 * of arguments a caller passes has to be matched by the translated strings in every locale.
	 */
	public static String ItemPermissionUtil_AccessGroupScopeAndName;
	public static String ItemPermissionUtil_ContributorScopeAndName;
	public static String ItemPermissionUtil_ProjectAreaScopeAndName;
	public static String ItemPermissionUtil_public;
	public static String ItemPermissionUtil_TeamAreaScopeAndName;
	
	public static String JazzInputPatchPage_affectedFilesLabel;
	public static String JazzInputPatchPage_BROWSE;
	public static String JazzInputPatchPage_defaultPatchDescriptionByDate;
	public static String JazzInputPatchPage_fileNotFoundErrorMessage;
	public static String JazzInputPatchPage_fromFileRadio;
	public static String JazzInputPatchPage_invalidPatchOnClipboardError;
	public static String JazzInputPatchPage_locationGroup;
	public static String JazzInputPatchPage_pageDescription;
	public static String JazzInputPatchPage_parsingPatchJobName;
	public static String JazzInputPatchPage_readingPatchProgressMessage;
	public static String JazzInputPatchPage_unableToParsePatchErrorMessage;

}
