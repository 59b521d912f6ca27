package com.ibm.team.internal.filesystem.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized UI strings used by the filesystem UI.
 */
public class Messages extends NLS {

    /**
     * NLS fills each field by reflection, copying the properties entry whose key equals the field
     * name exactly, including case. That only works for public static non-final String fields; a
     * final field is skipped and never receives its text. A field with no matching key gets a
     * "missing message" placeholder and a logged warning, not an exception. Renaming a field
     * therefore needs the same rename in every locale's properties file.
     */
    public static String PlaceSearchCriteriaPart_HasComponentLabel;
    public static String PlaceSearchCriteriaPart_IgnoreCaseButton;
    public static String PlaceSearchCriteriaPart_ownedByComboLabel;
    public static String PlaceSearchCriteriaPart_RemoveBaselinesButton;
    public static String PlaceSearchCriteriaPart_searchCriteriaPartName;
    public static String PlaceSearchCriteriaPart_searchForGroup;
    public static String PlaceSearchCriteriaPart_streamsRadio;
    public static String PlaceSearchCriteriaPart_workspaceNameFieldLabel;
    public static String PlaceSearchCriteriaPart_workspacesRadio;
    public static String PlaceSearchCriteriaPart_refineSearch;

    public static String PlaceSearchQuery_queryName;

    public static String PlatformIgnoreChangeDialog_UpdatePathIgnoredOrSharedTableText;
    public static String PlatformIgnoreChangeDialog_WillBeIgnoredText;
    public static String PlatformIgnoreChangeDialog_ResourcesIgnoredSharedStatusText;
    public static String PlatformIgnoreChangeDialog_WillBeSharedText;
    public static String PlatformIgnoreChangeDialog_ExplanationLabel;

    public static String PlatformIgnoreChangeDialog_VerifyIgnoreListChange_ShellTitle;

    /**
     * Numbered names like this carry no meaning of their own. The only link to the text is the
     * key, so check the properties file before reusing or renumbering one.
     */
    public static String PlatformIgnoreChangeDialog_0;

    public static String PlatformIgnoreChangeDialog_1;

    public static String PlatformIgnoreChangeDialog_2;

    public static String PlatformIgnoreChangeDialog_3;

    public static String PlatformIgnoreChangeCollector_ScanningProjectsProgressName;

    public static String PortSourceQuery_queryName;
    public static String SaveIntoActivityContributionItem_0;
    public static String SaveIntoActivityContributionItem_1;
    public static String SaveIntoActivityContributionItem_2;
    public static String SaveIntoActivityContributionItem_3;
    public static String SaveIntoActivityContributionItem_4;

    public static String SaveIntoNewActivityAction_CheckinChangesProgressName;
    public static String SaveIntoNewActivityAction_CheckinText;

    public static String ScmDomain_setTreeSelectionJobName;

    /**
     * There is no PreferencesListener_1 field. NLS matches fields to keys one by one and never
     * expects a continuous sequence, so gaps in the numbering are harmless. Adding a field with a
     * missing number is fine as long as a key with that exact name exists.
     */
    public static String PreferencesListener_0;
    public static String PreferencesListener_2;
    public static String PreferencesListener_3;
    public static String PreferencesListener_4;
    public static String PreferencesListener_5;

    public static String PreferencesListener_6;

    public static String PreferencesListener_7;

    public static String PreferencesListener_8;

    public static String PreferencesListener_9;

    public static String PreferencesListener_10;

    public static String PreferencesListener_11;

    public static String PreferencesListener_12;

    public static String PreferencesListener_13;

    public static String PreferencesListener_14;

    public static String PreferencesListener_15;

    public static String PreferencesListener_16;

    public static String PreferencesListener_17;

    public static String PreferencesListener_18;

    public static String PreparedLoadHandler_0;
    public static String PreparedLoadHandler_1;
    public static String PreparedLoadHandler_2;

    public static String PreparedLoadHandler_3;

    public static String PreparedLoadHandler_4;

    public static String PreparedLoadHandler_5;

    public static String PreparedLoadHandler_6;

    public static String PreparedLoadHandler_7;

    public static String PreparedLoadHandler_8;

    public static String PreparedLoadHandler_9;

    public static String PreparedLoadHandler_10;

    public static String PreparedLoadHandler_11;
    public static String PreparedLoadHandler_12;
    public static String PreparedLoadHandler_13;

    public static String PreparedLoadHandler_14;
    public static String PreparedLoadHandler_15;

    public static String PreparedLoadHandler_cannotLoadContent;

    public static String PreparedLoadHandler_contentDeletedMessage;

    public static String PreparedLoadHandler_continue;

    public static String PreparedLoadHandler_LoadLocationRequestOverlap;

    public static String PreparedLoadHandler_LoadLocationShareOverlap;
    public static String PreparedLoadHandler_SandboxOverlap;

    public static String PreparedLoadHandler_MultipleSandboxLoadDialogMessage;
    public static String PreparedLoadHandler_MultipleSandboxLoadDialogTitle;

    public static String PreparedLoadHandler_MultipleSandboxLoadMultiStatus;

    public static String PreparedLoadHandler_UnknownVersionableName;

    public static String PreparedLoadHandler_16;

    public static String PreparedLoadHandler_17;

    public static String RebuildCFAJob_0;

    public static String RebuildCFAJob_2;
    public static String RebuildCFAJob_3;
    public static String RebuildCFAJob_4;

    public static String RebuildCFAJob_5;
    public static String RebuildCFAJob_6;

    public static String RebuildCFAJob_11;
    public static String RebuildCFAJob_12;

    public static String RebuildCFAJob_13;
    public static String RebuildCFAJob_14;
    public static String RebuildCFAJob_15;
    public static String RebuildCFAJob_16;

    /**
     * Field order has no effect on loading. RebuildCFAJob_7 after RebuildCFAJob_16 resolves the
     * same as anywhere else in the class, and the missing numbers in this group behave like any
     * other unmatched name.
     */
    public static String RebuildCFAJob_7;

    public static String RebuildCFAJob_ErrorsOccurredTitle;

    public static String RebuildCFAJob_ErrorsOccurredDescription;

    public static String RebuildCFAJob_NoSharingInfoFoundTitle;

    public static String RebuildCFAJob_NoSharingInfoFoundDescription;

    public static String RefreshFlowNodesCommand_0;
    public static String RefreshFlowNodesCommand_1;

    public static String RefreshFlowNodesCommand_4;
    public static String RefreshFlowNodesCommand_5;
    public static String RefreshFlowNodesCommand_6;

    public static String RefreshSandboxAction_0;
    public static String RefreshSandboxAction_1;
    public static String RefreshSandboxAction_FindLocalChangesInSandbox;
    public static String RefreshSandboxAction_FindAllLocalChanges;
    public static String RefreshSandboxAction_FindLocalChangesInSandboxTask;
    /**
     * The field name, spelled exactly as here, is the lookup key. Changing the spelling in this
     * class alone would leave the field on the missing-message placeholder until the properties
     * key is renamed to match.
     */
    public static String RefreshSandboxAction_FindAllLocalChangeTsask;
    public static String RefreshSandboxAction_FindAllRemoteChanges;

    public static String RefreshSandboxDialog_0;

    public static String RemoteFileEditorInput_0;
    public static String RemoteFileEditorInput_1;
    /**
     * Like every field here, this name is matched letter for letter against the properties key. A
     * rename must be made in the properties files in the same change, or the text is lost.
     */
    public static String RemoteFileEditorInput_IOException_Messge;

    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_IN_STREAM;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_IN_WORKSPACE;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_INACCESSIBLE;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_TITLE;
    public static String RemoveAsSubcomponentAction_INACCESSIBLE_COMPONENT;
    public static String RemoveAsSubcomponentAction_JOB_NAME;

    public static String RemoveChangeRequestAction_0;
    public static String RemoveChangeRequestAction_1;

    public static String RemoveChangeRequestAction_2;
    public static String RemoveChangeRequestAction_3;

    public static String RemoveChangeSetChangeRequestsAction_0;
    public static String RemoveChangeSetChangeRequestsAction_1;
    public static String RemoveChangeSetChangeRequestsAction_2;

    public static String RemoveChangeSetChangeRequestsAction_3;
    public static String RemoveChangeSetChangeRequestsAction_4;

    public static String RemoveChangeSetLinksAction_CONFIRM_DIALOG_MESSAGE;
    public static String RemoveChangeSetLinksAction_CONFIRM_DIALOG_TITLE;

    public static String RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_MESSAGE_EMPTY;
    public static String RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_MESSAGE_MULTI_REPO;

    public static String RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_TITLE;
    public static String RemoveChangeSetLinksAction_JOB_NAME;

    public static String RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage1;
    public static String RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage2;

    public static String RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage3;

    public static String RemoveNotesCommand_0;
    public static String RemovePendingPortAction_JOB_NAME;
    public static String RemovePendingPortAction_REMOVE_CONFIRMATION_MESSAGE;

    public static String RemovePendingPortAction_REMOVE_CONFIRMATION_SINGLE_MESSAGE;
    public static String RemovePendingPortAction_REMOVE_CONFIRMATION_TITLE;
    public static String RemoveSuspendedActivityAction_0;

    public static String RenameAbstractPlaceWrapperAction_0;

    public static String RenameAbstractPlaceWrapperAction_1;

    public static String RenameAbstractPlaceWrapperAction_2;

    public static String RenameAbstractPlaceWrapperAction_TITLE;

    public static String RenameChangeSetAction_1;

    public static String RenameChangeSetUtil_ConnectionErrorTitle;

    public static String RenameChangeSetUtil_CreatorSetDialogMessage;

    public static String RenameChangeSetUtil_NotAuthorizedTitle;

    /**
     * This name and RenameChangeSetUtil_NotLoggedInDialogMessage further down are separate keys
     * with separate values. Merging or renaming either one changes which text callers receive.
     */
    public static String RenameChangeSetUtil_NotLoggedIChecknDialogMessage;
    public static String RenameChangeSetUtil_NotLoggedInDialogTitle;

    public static String RenameChangeSetUtil_NotLoggedInDialogMessage;
    public static String RenameComponentAction_0;

    public static String RenameComponentAction_2;

    public static String RenameComponentAction_DialogMessage;

    public static String RenameComponentAction_WhitespaceErrorMessage;

    public static String RenameFolderAction_OperationName;

    public static String RenameFolderAction_DialogTitle;

    public static String RenameFolderAction_DialogPrompt;
    public static String RenameFolderAction_DialogDefaultValue;

    public static String RenameFolderOperation_OperationName;

    public static String RenameQueryItemAction_RenameQueryItemDialogMessage;

    public static String RenameQueryItemAction_RenameQueryItemDialogTitle;

    public static String RenameQueryItemAction_RenameQueryItemJobName;

    public static String RenameQueryItemAction_WhiteSpaceErrorMessage;

    public static String RenameShareRootAction_0;

    public static String RenameShareRootAction_RenameDialogTitle;

    public static String RenameShareRootAction_RenameShareRootMessage;

    public static String RenameShareRootAction_RenameProjectMessage;

    public static String RenameShareRootAction_CannotRenameDialogMessage;

    public static String RenameShareRootAction_NewNameLabel;

    public static String RenameShareRootAction_BackslashInvalidCharacter;

    public static String RenameShareRootAction_RenamingShareRootInRepositoryJobName;

    public static String RenameRemoteActivityComment_SavingCommentJobName;
    public static String RenameRemoteActivityComment_SavingText;
    public static String RenameRemoteActivityComment_SavingCommentProgressName;

    public static String ReplaceAction_0;
    public static String ReplaceAction_1;
    public static String ReplaceAction_2;

    public static String ReplaceComponentAction_OPERATION_TITLE;
    public static String ReplaceComponentAction_ReplacingComponentJobName;
    public static String ReplaceComponentChoicePage_0;

    public static String ReplaceComponentChoicePage_1;
    public static String ReplaceComponentChoicePage_description;
    public static String ReplaceComponentChoicePage_title;
    public static String ReplaceComponentChoicePage_buttons_workspace;
    public static String ReplaceComponentChoicePage_buttons_baseline;
    public static String ReplaceComponentChoicePage_workspacesColumnHeading;
    public static String ReplaceComponentChoicePage_flowTargetErrorDialogTitle;
    public static String ReplaceComponentChoicePage_flowTargetErrorDialogText;
    public static String ReplaceComponentChoicePage_addButton;
    public static String ReplaceComponentChoicePage_flowTargetsListLabel;
    public static String ReplaceComponentChoicePage_addingFlowTargetProgress;

    public static String ReplaceComponentWithBaselineAction_0;

    public static String ReplaceComponentWithBaselineAction_SelectBaselineTitle;

    public static String ReplaceComponentWithWorkspaceComponentAction_0;
    public static String ReplaceComponentWithWorkspaceComponentAction_1;
    public static String ReplaceComponentWithWorkspaceComponentAction_REPLACE_MESSAGE;

    public static String ReplaceComponentWithWorkspaceComponentAction_REPLACE_BUTTON;

    public static String ReplaceComponentWithWorkspaceComponentAction_CHECKIN_AND_REPLACE_BUTTON;

    public static String ReplaceComponentWizard_0;

    public static String ReplaceComponentWizard_selectBaselineDesc;

    public static String ReplaceComponentWizard_title;

    public static String ReplaceComponentWizard_1;
    public static String ReplaceComponentWizard_2;

    public static String ReplaceWithSnapshotAction_0;

    public static String ReplaceWithSnapshotAction_1;

    public static String ReplaceWithSnapshotAction_2;

    public static String ReplaceWithSnapshotAction_3;

    public static String ReplaceWithSnapshotAction_4;
    public static String ReplaceWithSnapshotAction_5;

    public static String ReplaceWorkspaceWithFlowTarget_0;
    public static String ReplaceWorkspaceWithFlowTarget_1;
    public static String ReplaceWorkspaceWithFlowTarget_2;
    public static String ReplaceWorkspaceWithFlowTarget_3;
    public static String ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogMessage;

    public static String ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogCheckInButton;
    public static String ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogReplaceButton;

    public static String RepositoryCombo_1;
    public static String RepositoryCombo_2;
    public static String RepositoryCombo_3;
    public static String RepositoryCombo_5;
    public static String RepositoryCombo_6;
    public static String RepositoryCombo_7;
    public static String RepositoryCombo_8;
    public static String RepositoryCombo_9;

    public static String RepositoryContributorsQuery_0;

    public static String RepositoryFileAndFolderPicker_ComponentSelectedErrorMessage;
    public static String RepositoryFileAndFolderPicker_DialogTitle;
    public static String RepositoryFileAndFolderPicker_InvalidSelectionErrorMessage;

    public static String RepositoryFilePerComponentPicker_title;

    public static String RepositoryFilePerComponentPicker_0;
    public static String RepositoryFilePerComponentPicker_1;

    public static String RepositoryFilePerComponentPicker_2;

    public static String RepositoryFilePicker_SiteTitle;
    public static String RepositoryFilePicker_InvalidSelectionErrorMessage;
    public static String RepositoryFilePicker_FolderSelectedErrorMessage;
    public static String RepositoryFilePicker_ComponentSelectedErrorMessage;

    public static String RepositoryFilesPicker_0;

    public static String RepositoryFilesPicker_2;

    public static String RepositoryFilesPicker_3;

    public static String RepositoryFilesView_0;
    public static String RepositoryFilesView_emptyViewInstructions;
    public static String RepositoryFilesView_pendingText;

    public static String RepositoryFilesView_fetchingConfigurationJobName;
    public static String RepositoryFilesView_refreshAction;

    public static String RepositoryFilesView_multiSelectionStatusLineMessage;

    public static String RepositoryFilesView_singleSelectionStatusLineMessage;

    public static String RepositoryFilesView_streamLockedByMeTitleDecorator;
    public static String RepositoryFilesView_streamLockedByOtherTitleDecorator;
    public static String RepositoryFilesView_VersionIdLabel;

    public static String RepositoryNodeLabelProvider_0;

    public static String RepositoryPicker_0;

    public static String RepositoryUtils_1;

    public static String RepositoryUtils_2;

    public static String ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_MESSAGE;
    public static String ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_MESSAGE_SINGLE;

    public static String ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_TITLE;
    public static String ResolveChangeDetailWithProposedAction_JOB_NAME;

    public static String ResolveAsMerged_0;

    public static String ResolveVersionableChangeWithProposedAction_JOB_NAME;

    public static String ResolveWithMineAction_0;
    public static String ResolveWithMineAction_1;

    public static String ResolveWithMineAction_2;
    public static String ResolveWithMineAction_3;

    public static String ResolveAction_description;
    public static String ResolveAction_LocalConflict;
    public static String ResolveAction_RemoteConflict;

    public static String ResolveWithProposed_ConfirmProposedMessage;

    public static String ResolveWithProposed_ConfirmProposedTitle;

    public static String ResolveWithProposed_ResolveProposedJobName;

    public static String ResolveWithProposed_ResolveProposedTitle;

    public static String ResolveWithProposed_ResolvingProposedProgressName;

    public static String ResolveWithProposedAction_0;

    public static String ResolveWithProposed_0;

    /**
     * The prefix before the underscore is only a naming convention; NLS does not read it. This
     * field loads the same even though it sits among the Resolve entries.
     */
    public static String ConflictsPromptManager_jobName;
    public static String ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_TITLE;
    public static String ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_DIALOG_TEXT;

    public static String ResourceSandboxFileFactory_0;
    public static String ResourceSandboxFileFactory_1;
    public static String ResourceSandboxFileFactory_2;
    public static String ResourceSandboxFileFactory_3;
    public static String ResourceSandboxFileFactory_4;
    public static String ResourceSandboxFileFactory_5;
    public static String ResourceSandboxFileFactory_6;
    public static String RootChildrenQuery_1;

    public static String SafelyDeleteStreamDialog_0;

    public static String SafelyDeleteStreamDialog_1;
    public static String SafelyDeleteStreamDialog_2;
    public static String SafelyDeleteStreamDialog_4;
    public static String SafelyDeleteStreamDialog_5;
    public static String SafelyDeleteStreamDialog_6;

    public static String SafelyDeleteStreamDialog_7;

    public static String SafelyDeleteStreamDialog_8;

    /**
     * The position of this field among the Sandbox entries has no effect on loading. Only its name
     * ties it to its text.
     */
    public static String ShedBackupPreferencePage_4;

    public static String SandboxBaseLabelProvider_ECLIPSE_WORKSPACE_DECORATION;

    public static String SandboxPreferencePage_0;

    public static String SandboxPreferencePage_1;
    public static String SandboxPreferencePage_2;
    public static String SandboxPreferencePage_DeleteButtonLabel;
    public static String SandboxPreferencePage_DeleteButtonTooltip;
    public static String SandboxPreferencePage_RemoveButtonLabel;

    public static String SandboxPreferencePage_RemoveButtonTooltip;
    public static String SandboxPreferencePage_AreYouSure;
    public static String SandboxPreferencePage_SandboxesLabel;

    public static String SandboxPreferencePage_SandboxColumnLabel;

    public static String SandboxPreferencePage_RefreshButtonLabel;
    public static String SandboxPreferencePage_RefreshButtonTooltip;
    public static String SandboxPreferencePage_AddButtonLabel;

    public static String SandboxPreferencePage_AddButtonTooltip;
    public static String SandboxPreferencePage_ConfirmDeleteTitle;
    public static String SandboxPreferencePage_DeleteSingleProject;

    public static String SandboxPreferencePage_RemoveSingleProject;
    public static String SandboxPreferencePage_NotASandboxMessage;
    public static String SandboxPreferencePage_NotASandboxTitle;
    public static String SandboxPreferencePage_RepairButtonLabel;
    public static String SandboxPreferencePage_RepairButtonTooltip;
    public static String SandboxPreferencePage_ConfirmRemoveTitle;
    public static String SandboxPreferencePage_EclipseWorkspaceIndication;
    public static String SandboxPreferencePage_CouldNotDelete;
    public static String SandboxPreferencePage_OneSandboxNotCorrupt;
    public static String SandboxPreferencePage_MultipleSandboxesNotCorrupt;
    public static String SandboxPreferencePage_FileDeleteSubtask;
    public static String SandboxPreferencePage_SandBoxRemoveTaskname;
    public static String SandboxPreferencePage_RemoveMultiStatusMessage;
    public static String SandboxPreferencePage_ConfirmDeleteMultiStatus;
    public static String SandboxPreferencePage_ConfirmDeleteOneSandbox;
    public static String SandboxPreferencePage_ConfirmDeleteManySandboxes;
    public static String SandboxPreferencePage_GenerateLoadRulesButtonLabel;
    public static String SandboxPreferencePage_GenerateLoadRulesButtonTooltip;
    public static String SandboxPreferencePage_NoLoadRulesGeneratedWarningDialogTitle;
    public static String SandboxPreferencePage_NoLoadRulesGeneratedWarningDialogDescription;

    /**
     * This is a single String despite the plural name. NLS assigns it the whole value of its key
     * and does no splitting.
     */
    public static String SaveImageAction_ImageFilterNames;
    public static String SaveImageAction_AllFiles;
    public static String SaveImageAction_SaveImage;

    /**
     * These Port entries come after the Save entries rather than in alphabetical order. Order is
     * irrelevant to NLS, so new fields can go anywhere as long as the name matches a key.
     */
    public static String PortEditor_EDITOR_NAME;
    public static String PortEditor_EDITOR_NAME_DEFAULT;
    public static String PortEditor_JOB_RUNNER_ERROR_MESSAGE;

    public static String PortEditorInput_EDITOR_INPUT_NAME;

    public static String PortEditorHeader_HEADER_TITLE;

    public static String PortEditorHeaderPart_PORT_LOCATION_LINK_TEXT;
    public static String PortEditorHeaderPart_NO_CHANGE_SET;
    public static String PortEditorHeaderPart_CHANGE_SET_TO_MERGE_NO_HYPERLINK;
    public static String PortEditorHeaderPart_CHANGE_SET_TO_MERGE_HYPERLINK;
    public static String PortEditorHeaderPart_ACCEPT_HYPERLINK;
    
    /**
     * Any field added to this class needs a matching key in the default properties file. Without
     * one, it shows the missing-message placeholder instead of real text in every locale that has
     * no entry of its own.
     */
    public static String PortLabelProvider_0;
    public static String PortLabelProvider_1;

}
