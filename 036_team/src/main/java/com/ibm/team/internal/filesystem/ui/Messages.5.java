package com.ibm.team.internal.filesystem.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings, loaded from the messages bundle of this package.
 */
public class Messages extends NLS {


	/**
	 * Every field must stay public, static and non-final, because NLS assigns them by reflection
	 * and skips final fields. The field name is the lookup key and must match the key in the
	 * messages file letter for letter. Renaming a field without renaming its key leaves that field
	 * showing the missing-message placeholder. The order of declarations has no effect on loading.
	 */
	public static String WarnWorkspaceUpdate_ComponentInMultipleHierarchiesDialogTitle;
	public static String WarnWorkspaceUpdate_ComponentsInMultipleHierarchiesDialogTitle;
	public static String WarnWorkspaceUpdate_SomeComponentsInMultipleHierarchiesForReplaceDialogMessage;
	/**
	 * Singular and plural texts are separate keys. This class only supplies both of them and never
	 * chooses between them.
	 */
	public static String WarnWorkspaceUpdate_Port_Message_Plural;
	public static String WarnWorkspaceUpdate_Port_Message_Single;
	public static String WarnWorkspaceUpdate_FindChangeSetsForGap_JobName;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentDialogTitle;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentNotInStreamDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentNotInStreamForReplaceDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentNotInWorkspaceDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentNotInWorkspaceForReplaceDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentsDialogTitle;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInStreamDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInStreamForReplaceDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInWorkspaceDialogMessage;
	public static String WarnWorkspaceUpdate_InaccessibleSubcomponentsNotInWorkspaceForReplaceDialogMessage;
	/**
	 * Each numbered fragment is its own key. Nothing here joins, orders or counts them, so adding
	 * or removing one only changes which keys are looked up.
	 */
	public static String WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage1;
	public static String WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage2;
	public static String WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage3;
	public static String WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage4;
	public static String WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage5;
	public static String WarnWorkspaceUpdate_MixedComponentsInMultipleHierarchiesForReplaceDialogMessage6;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForComponentDialogMessage;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForComponentDialogTitle;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForRemoveDialogMessagePlural;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForRemoveDialogMessageSingular;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForRemoveDialogTitle;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForReplaceDialogMessagePlural;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForReplaceDialogMessageSingular;
	public static String WarnWorkspaceUpdate_NoBackupBaselineForReplaceDialogTitle;
	public static String WarnWorkspaceUpdate_PortTitle;
	public static String WarnWorkspaceUpdate_Port_In_Progress_Message_Plural;
	public static String WarnWorkspaceUpdate_Port_In_Progress_Message_Single;
	public static String WarnWorkspaceUpdate_Port_In_Progress_Title;
	public static String WarnWorkspaceUpdate_SubcomponentInMultipleHierarchiesForReplaceDialogMessage;
	public static String WarnWorkspaceUpdate_SubcomponentsInMultipleHierarchiesForReplaceDialogMessage;
	/**
	 * Numeric suffixes are part of the key and carry no other meaning. Gaps or renumbering change
	 * only which key is looked up, so a renumbered field must be matched by the same change in the
	 * messages file.
	 */
	public static String WarnUndoUser_1;
	public static String WorkItemsZoomContext_0;
	public static String WorkItemsZoomContext_1;
	public static String WorkItemsZoomLabelProvider_0;
	public static String WorkItemsZoomLabelProvider_1;
	public static String WorkItemsZoomLabelProvider_2;
	public static String WorkItemsZoomLabelProvider_3;

	public static String ComponentHyperlinkHandler_OpeningJobName;
	public static String ComponentHyperlinkHandler_OpenComponentError;


	public static String WorkspaceAndStreamHyperlinkHandler_CannotResolveUri;
	public static String WorkspaceAndStreamHyperlinkHandler_DoesNotExistMessage;
	public static String WorkspaceAndStreamHyperlinkHandler_DoesNotExistTitle;
	public static String WorkspaceAndStreamHyperlinkHandler_ErrorOpeningWorkspaceLinkError;
	public static String WorkspaceAndStreamHyperlinkHandler_OpeningJobName;
	public static String WorkspaceAndStreamHyperlinkHandler_OpenWorkspaceErrorTitle;
	public static String WorkspaceAndStreamSelectionDialog_SelectRepositoryWorkspaceDialogTitle;
	public static String WorkspaceAndStreamSelectionDialog_SelectRepositoryWorkspacesDialogTitle;
	public static String WorkspaceAndStreamSelectionDialog_SelectStreamDialogTitle;
	public static String WorkspaceAndStreamSelectionDialog_SelectStreamOrWorkspaceDialogTitle;
	public static String WorkspaceAndStreamSelectionDialog_SelectStreamsAndWorkspacesDialogTitle;
	public static String WorkspaceAndStreamSelectionDialog_SelectStreamsDialogTitle;
	public static String WorkspaceAndStreamSelectionPage_0;
	public static String WorkspaceAndStreamSelectionPart_0;
	public static String WorkspaceAndStreamSelectionPart_1;
	/**
	 * The _12 key sits between _1 and _2 only because the names sort as text. Its position does
	 * not affect loading.
	 */
	public static String WorkspaceAndStreamSelectionPart_12;
	public static String WorkspaceAndStreamSelectionPart_2;
	public static String WorkspaceAndStreamSelectionPart_3;
	public static String WorkspaceAndStreamSelectionPart_4;
	public static String WorkspaceAndStreamSelectionPart_5;
	public static String WorkspaceAndStreamSelectionPart_6;
	public static String WorkspaceAndStreamSelectionPart_BothRadioButton;
	public static String WorkspaceAndStreamSelectionPart_BothFlowDirectionRadioButton;
	public static String WorkspaceAndStreamSelectionPart_EnterStreamNameLabel;
	public static String WorkspaceAndStreamSelectionPart_EnterStreamOrWorkspaceNameLabel;
	public static String WorkspaceAndStreamSelectionPart_EnterWorkspaceNameLabel;
	public static String WorkspaceAndStreamSelectionPart_ItemFoundMessage;
	public static String WorkspaceAndStreamSelectionPart_ItemInFlowTable;
	public static String WorkspaceAndStreamSelectionPart_ItemInRecentlyAccessed;
	public static String WorkspaceAndStreamSelectionPart_ItemsFoundMessage;
	public static String WorkspaceAndStreamSelectionPart_ItemsInFlowTable;
	public static String WorkspaceAndStreamSelectionPart_ItemsInRecentlyAccessed;
	public static String WorkspaceAndStreamSelectionPart_MatchingItemsLabel;
	public static String WorkspaceAndStreamSelectionPart_ShowButton;
	public static String WorkspaceAndStreamSelectionPart_SetFlowDirectionButton;
	public static String WorkspaceAndStreamSelectionPart_SetFlowTarget;
	public static String WorkspaceAndStreamSelectionPart_StreamsRadioButton;
	public static String WorkspaceAndStreamSelectionPart_IncomingRadioButton;
	public static String WorkspaceAndStreamSelectionPart_OutgoingRadioButton;
	public static String WorkspaceAndStreamSelectionPart_SameAsRepositoryWorkspace;
	public static String WorkspaceAndStreamSelectionPart_SelectWorkspace;
	public static String WorkspaceAndStreamSelectionPart_WORKSPACE_FLOW_TARGET_MATCHES;
	public static String WorkspaceAndStreamSelectionPart_WorkspacesRadioButton;
	public static String WorkspaceAndStreamSelectionPart_SelectDefaultIncomingButton;
	public static String WorkspaceAndStreamSelectionPart_SelectDefaultOutgoingButton;
	public static String WorkspaceAndStreamSelectionPart_SUGGESTED_MATCHES;
	public static String WorkspaceAndStreamSelectionPart_FetchFlowDirectionException;


	public static String WorkspaceComponentLabelProvider_0;
	public static String WorkspaceComponentLabelProvider_IS_DIRTY_DECORATOR;
	public static String WorkspaceComponentLabelProvider_NOT_IN_REPOSITORY_WORKSPACE_DECORATOR;
	public static String WorkspaceComponentLabelProvider_NOT_IN_STREAM_DECORATOR;
	public static String WorkspaceComponentLabelProvider_SUBCOMPONENT_CYCLE_DECORATOR;
	public static String WorkspaceComponentLabelProvider_SUBCOMPONENT_CYCLE_IN_BRANCH_DECORATOR;
	public static String WorkspaceComponentLabelProvider_PENDING_GAP_RESOLUTION_DECORATOR;
	public static String WorkspaceComponentsQuery_0;
	public static String WorkspaceContext_PROGRESS_MESSAGE_REPLACE;
	public static String WorkspaceFlowTargetQuery_2;
	public static String WorkspacePickerPage_REPLACE_SUBCOMPONENTS_BUTTON_LABEL;

	public static String WorkspaceQueryEditor_QUERY_TYPE;
	public static String WorkspaceQueryEditorHeader_HEADER_TITLE;
	public static String WorkspaceQueryEditorInput_NEW_QUERY_TITLE;
	public static String WorkspaceQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG;
	public static String WorkspaceQueryWorkingCopy_NEW_QUERY_NAME;
	public static String WorkspaceQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG;
	public static String WorkspaceQueryWorkingCopy_WORKING_COPY_NAME;
	public static String WorkspaceSearchView_nameColumn;
	public static String WorkspaceSearchView_ownerColumn;
	public static String WorkspaceSearchView_visibilityColumn;
	public static String WorkspaceStreamSelector_ExceptionWhileSearching;
	public static String WorkspaceStreamSelector_LoadingFromCacheJobName;
	public static String WorkspaceStreamSelector_NotLoggedIn;
	public static String WorkspaceStreamSelector_RepositoryMatchesMessage;

	public static String WorkspaceStreamSelector_SearchingDoneProgressName;
	public static String WorkspaceStreamSelector_SearchingProgressName;
	public static String WorkspaceStreamSelector_UnknownLabel;
	public static String WorkspaceStreamSelector_UnknownOwnerLabel;
	public static String WorkspaceStreamSelector_UpdatingWorkspaceDialogProgressName;
	public static String WorkspaceUtil_0;
	public static String WorkspaceUtil_1;
	public static String WorkspaceUtil_2;
	public static String WorkspaceUtil_3;
	public static String WorkspaceUtil_4;
	public static String WorkspaceUtil_5;

	public static String WorkspaceUtil_6;
	public static String WorkspaceUtil_7;
	public static String WorkspaceUtil_8;
	public static String WorkspaceUtil_defaultComponentName;
	public static String WrapperUtil_0;
	public static String ZoomWorkItemUtil_0;
	public static String ZoomWorkItemUtil_1;
	public static String ZoomWorkItemUtil_2;

	public static String ProcessPendingPortsAction_AUTO_RESOLVE_ONLY_BUTTON_TEXT;
	public static String ProcessPendingPortsAction_BUTTON_GROUP_TITLE;
	public static String ProcessPendingPortsAction_CURRENT_PORT_DIALOG_MESSAGE;
	public static String ProcessPendingPortsAction_CURRENT_PORT_DIALOG_TITLE;
	public static String ProcessPendingPortsAction_DIALOG_MESSAGE;
	public static String ProcessPendingPortsAction_DIALOG_SHELL_TITLE;
	public static String ProcessPendingPortsAction_DIALOG_TITLE;
	public static String ProcessPendingPortsAction_DO_NOT_AUTO_RESOLVE_BUTTON_TEXT;
	public static String ProcessPendingPortsAction_JOB_NAME;
	public static String ProcessPendingPortsAction_NO_PENDING_PORTS_DIALOG_MESSAGE;
	public static String ProcessPendingPortsAction_NO_PENDING_PORTS_DIALOG_TITLE;
	public static String ProcessPendingPortsAction_PROCESS_ALL_PENDING_PORTS_BUTTON_TEXT;
	public static String ProcessPendingPortsAction_PROCESS_PENDING_PORTS_DIALOG_DESCRIPTION;
	public static String ProcessPendingPortsAction_PROCESS_PENDING_PORTS_DIALOG_TITLE;
	public static String ProjectAreaPicker_PROJECT_AREA_AND_REPOSITORY;
	public static String ProjectOptionsRadioPart_UseNameInDotProjectFileButton;

	public static String FSFileModificationValidator_0;
	public static String FSFileModificationValidator_1;
	public static String FSFileModificationValidator_2;
	public static String FSFileModificationValidator_3;
	public static String FSFileModificationValidator_4;
	public static String FSFileModificationValidator_DIALOG_ACQUIRE_LOCK_TITLE;
	public static String FSFileModificationValidator_DIALOG_ACQUIRE_LOCK_MESSAGE;
	public static String FSFileModificationValidator_ACQUIRE_LOCK_BUTTON;
	public static String FSFileModificationValidator_HIJACK_BUTTON;
	public static String FSFileModificationValidator_CANCEL_BUTTON;

	public static String FSFileModificationValidator_DIALOG_LOCK_TITLE;
	public static String FSFileModificationValidator_DIALOG_LOCK_MESSAGE;
	public static String FSFileModificationValidator_OK_BUTTON;
	public static String FSFileModificationValidator_PROGRESS_MESSAGE;
	public static String ReadScopeFunction_operationName;

	public static String WorkspaceNamespace_BROWSE_BUTTON;
	public static String WorkspaceNamespace_FOLDER_LABEL;
	public static String WorkspaceNamespace_SELECT_FOLDER_FAILURE;
	public static String WorkspaceNamespace_SELECT_FOLDER_FAILURE_REASON;

	public static String FileExternalLink_ERROR_REMOVEFILELINK;
	public static String FileExternalLink_Unresolved_link;
	public static String FileExternalLink_ERROR_OPENFILELINK;
	public static String FileExternalLink_SELECTLINKTYPE_DLG_TITLE;
	public static String FileExternalLink_SELECTLINKTYPE_DLG_LABEL;
	public static String FileExternalLink_ADDLINKTYPE_DLG_TITLE;
	public static String FileExternalLink_NO_PROJECT_AREA;
	public static String FileExternalLink_REMOVELINKTYPE_DLG_TITLE;
	public static String FileExternalLink_REMOVELINKTYPE_DLG_LABEL;
	public static String FileExternalLink_OPENLINKTYPE_DLG_TITLE;
	public static String FileExternalLink_OPENLINKTYPE_DLG_LABEL;
	public static String FileExternalLink_FILELINKTYPE_REMOVE_OKBUTTON_LABEL;
	public static String FileExternalLink_FILELINKTYPE_OPEN_OKBUTTON_LABEL;
	public static String FileExternalLink_FILELINKTYPE_OPENREMOVE_DLG_CONTEXTMENU_COPYLINK_LABEL;
	public static String FileExternalLink_FILELINKTYPE_OPENREMOVE_DLG_CONTEXTMENU_COPYLINKCOMMENT_LABEL;
	public static String FileExternalLink_FILELINKTYPE_ERROR_READSHAREABLE;
	public static String FileExternalLink_STATUSMSG_OPENING_LINKS;
	public static String FileExternalLink_OPENREMOVE_DLG_TREE_LABEL;
	public static String FileExternalLink_NO_MATCHING_CONTAINER;
	public static String FileExternalLink_NO_GC_FOUND;
	public static String FileExternalLink_NO_GC_FOUND_TITLE;
	public static String FileExternalLink_FILELINKTYPE_ERROR_OPENREMOVE_DLG_NOITEMSELECTED;
	public static String FileExternalLink_FILELINKTYPE_INFO_DLG_OPENREMOVE;
	public static String FileExternalLink_SELECTLINKTYPE_DLG_DESC;
	public static String FileExternalLink_REMOVELINKTYPE_PROGRESS_STATUS;
	public static String FileExternalLink_OPERATION_FETCHING_PROVIDERS;
	public static String FileExternalLink_OPERATION_ADDING_LINKS;
	public static String FileExternalLink_OPERATION_FETCHING_RELATED_ARTIFACTS;
	public static String FileExternalLink_OPERATION_FETCHING_NO_RELATED_ARTIFACTS;
	public static String FileExternalLink_FAILURE_TO_FETCH_OUTGOING;
	public static String FileExternalLink_FAILURE_TO_FETCH_INCOMING;
	public static String FileExternalLink_FAILURE_TO_FETCH_OUTGOING_AND_INCOMING;
	public static String FileExternalLink_ERROR_LOG_REFERAL;

	public static String GlobalConfigControl_Message_Disconnected;
	public static String GlobalConfigControl_Message_Select;
	public static String GlobalConfigControl_Message_More;
	public static String GlobalConfigControl_Message_TooltipSelect;
	public static String FileExternalLink_Dlg_CurrentGlobalContext;

	public static String BaselineSearchCriteriaPart_IgnoreCaseButton;
	public static String BaselineSearchCriteriaPart_searchForBaselinesPartName;
	/**
	 * This name is looked up exactly as spelled, like every other field. Changing its spelling
	 * means changing the same key in the messages file.
	 */
	public static String BaslineSearchCriteriaPart_nameOrPatternFieldLabel;

	public static String BaselineSearchView_baselineIdColumn;
	public static String BaselineSearchView_baselineNameColumn;
	public static String BaselineSearchView_baselineDescriptionColumn;
	public static String BaselineSearchView_baslineCreatedByColumn;
	public static String BaselineSearchView_baselineDateCreatedColumn;
	public static String BaselineSearchView_baselineDateModified;
	public static String BaselineSearchView_baselineComponent;
	public static String BaselineSearchCriteria_nounCreatedBetweenDatesPhrase;
	public static String BaselineSearchCriteria_nounCreatedBeforeDatePhrase;
	public static String BaselineSearchCriteria_nounCreatedAfterDatePhrase;
	public static String BaselineSearchCriteria_nounNamePrefixTextPhrase;
	public static String ComponentCombo_5;
	public static String BaslineSearchCriteriaPart_baselineComponentMissing;
	public static String BaslineSearchCriteriaPart_componentComboLabel;
	public static String CreateWorkspace_title;
	public static String CreateWorkspace_label;
	public static String CreateWorkspace_defaultName;

	public static String CreateWorkspace_JOBNAME;

	public static String ShowOperationHistory_JOBNAME;



	public static String ReplaceInWorkspace_JOBNAME;



	public static String WorkspaceHistoryView_WorkspaceConnectionJob;

	public static String WorkspaceHistoryView_Refresh;

	public static String WorkspaceHistoryView_FetchingOperationHistory;

	public static String WorkspaceHistoryView_ProblemContactingServer;

	public static String ChangeHistorySyncReport_IncomingLabel;

	public static String FileSearchCriteriaPart_searchForFilesDialogTitle;
	public static String FileSearchCriteriaPart_fileLocationFieldLabel;
	public static String FileSearchCriteriaPart_fileCaseSensitive;
	public static String FileSearchCriteriaPart_fileNamePatternMissing;
	public static String FileSearchCriteriaPart_fileNamePatternInvalid;
	public static String FileSearchCriteria_searchNameText1;
	public static String FileSearchCriteria_searchNameText2;
	public static String FileSearchCriteria_searchNameText3;
	public static String FileSearchCriteria_searchNameText4;
	public static String FileSearchCriteria_searchNameText5;
	public static String FileSearchCriteria_searchNameText6;
	public static String FileSearchCriteria_searchNameText7;
	public static String FileSearchCriteria_searchNameText8;
	public static String FileSearchCriteria_searchFilterGrp;
	public static String FileSearchQuery_0;
	public static String FileSearchView_fileNameColumn;
	public static String FileSearchView_filePathColumn;
	public static String FileSearchView_fileComponentColumn;
	public static String FileSearchView_fileVersionColumn;
	public static String FolderSearchQuery_queryName;

	public static String QueryItemQuery_queryName;
	public static String QueryItemQuery_fetchErrorMessage;
	public static String MoreQueryResultsWrapperLabelProvider_text;

	public static String JoinAction_inaccessibleSubcomponentInStream_proceed_2;

	public static String JoinAction_inaccessibleSubcomponentInStream_proceed_1;

	public static String PlannedForFunction_operationName;
	public static String TrackWorkspaceAction_OperationName;

	public static String UntrackWorkspaceAction_OperationName;

	public static String ShowInSystemExplorerAction_OperationName;
	public static String ShowInSystemExplorerAction_PickerMessage;
	public static String ShowInSystemExplorerAction_PickerTitle;
	public static String ShowInSystemExplorerAction_NoSandboxesMessageTitle;
	public static String ShowInSystemExplorerAction_NoSandboxesMessageText;
	public static String ShowInSystemExplorerAction_PreferenceErrorTitle;
	public static String ShowInSystemExplorerAction_PreferenceErrorText;

	public static String ShowInSystemExplorerAction_ExecutionErrorText;

	public static String CombineChangesAction_0;
	public static String CombineChangesAction_1;
	public static String CombineChangesAction_2;
	public static String CombineChangesAction_3;
	public static String CombineChangesAction_Dialog_Message;

	public static String ToggleBaselinesAction_Show_Baselines;


	/**
	 * NLS fills the static fields of the class itself and never needs an instance.
	 */
	private Messages() {
		// Not instantiable; all members are static.
	}

	static {
		// This runs once, when the class is first initialized, so the first read of any field
		// loads the whole bundle. Class initialization also ensures that every thread sees the
		// fields already assigned. The base name is dotted and has no ".properties" extension. NLS
		// looks for locale variants of the messages file in this package and assigns each value to
		// the public static field whose name equals its key. A field with no matching key gets an
		// "NLS missing message" placeholder instead of staying null, and a warning is logged. Keys
		// with no matching field are not assigned anywhere.
		NLS.initializeMessages("com.ibm.team.internal.filesystem.ui.messages", Messages.class); //$NON-NLS-1$
	}
}
