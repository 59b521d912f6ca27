package com.ibm.team.internal.filesystem.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field here is filled by Eclipse NLS from a properties entry whose key
 * is exactly the field name, case included. NLS sets the fields reflectively, so they must stay
 * public, static and non-final, because a final field cannot be assigned this way. A field with no
 * matching key, or a key with no field, is not caught at compile time. NLS only reports it at run
 * time, and such a field shows a "missing message" placeholder. Renaming a field therefore means
 * renaming its key in every locale's properties file too.
 */
public class Messages extends NLS {
    
    /**
     * The order of declarations has no effect because NLS matches by name. The grouping by the
     * class that shows the text is only for finding entries.
     */
    public static String BaselinePropertyTreeLabelProvider_INACCESSIBLE_BASELINE;

    public static String BaselineSearchCriteria_baselinesNoun;
    /**
     * The properties key must carry this field name's spelling exactly. Changing only one side
     * leaves the field unset.
     */
    public static String BaselineSearchCriteria_nounBelongingToComponentPrase;
    public static String BaselineSearchCriteria_nounCreatedByPhrase;
    public static String BaselineSearchCriteria_nounModifiedAfterDatePhrase;
    public static String BaselineSearchCriteria_nounModifiedBeforeDatePhrase;
    /**
     * A phrase that callers format with NLS.bind takes its arguments through {n} placeholders in
     * the properties value. Adding or removing a placeholder changes which caller argument lands
     * where, and the compiler cannot catch a mismatch.
     */
    public static String BaselineSearchCriteria_nounModifiedBetweenDatesPhrase;
    public static String BaselineSearchCriteria_unknownComponentName;
    public static String BaselineSearchCriteria_unknownContributorName;

    /**
     * Numeric suffixes such as _0 are plain key names, not indices. Nothing reads them as a
     * sequence, so gaps do no harm. Renumbering an existing field without renaming its key breaks
     * the mapping for that entry, so a new string should take an unused suffix.
     */
    public static String BaselineSearchQuery_0;
    public static String BaselineSearchQuery_badProperty;

    public static String BaselineSelectionChain_pageDescriptionWithComponentName;
    public static String BaselineSelectionChain_pageDescriptionWithoutComponentName;

    /**
     * Dialog titles below carry descriptive suffixes while the numbered entries do not. Both kinds
     * are looked up the same way, by full name.
     */
    public static String BaselineSelectionDialog_0;
    public static String BaselineSelectionDialog_1;
    public static String BaselineSelectionDialog_2;
    public static String BaselineSelectionDialog_SelectBaseline2DialogTitle;
    public static String BaselineSelectionDialog_SelectBaselineDialogTitle;

    public static String BaselineSelectionPage_Hierarchical_Baseline_Replace_Button;

    public static String BaselineSelectionPart_baselinesColumn;
    public static String BaselineSelectionPart_BrowseContextButton;
    public static String BaselineSelectionPart_clearFilterButton;
    public static String BaselineSelectionPart_computingFilterLabel;
    public static String BaselineSelectionPart_computingFilterProgress;
    public static String BaselineSelectionPart_ContextLabel;
    public static String BaselineSelectionPart_FilterBaselinesByGroupLabel;
    public static String BaselineSelectionPart_filterButton;
    public static String BaselineSelectionPart_NameFilterLabel;
    public static String BaselineSelectionPart_NoContextLabel;
    public static String BaselineSelectionPart_ShowAllBaselinesButton;
    public static String BaselineSelectionPart_filterByNamePrefix;
    public static String BaselineSelectionPart_showAllFilterName;
    public static String BaselineSelectionPart_showingMultipleWorkspacesFilter;
    public static String BaselineSelectionPart_showingStreamBaselineFilter;
    public static String BaselineSelectionPart_showingWorkspaceBaselineFilter;
    public static String BaselineSelectionPart_showingUnknownNameBaselineFilter;

    public static String BaselinesInRepositoryHistoryInput_0;

    public static String BaselinesInRepositoryQuery_queryName;

    public static String BaselinesInSnapshotQuery_JobName;
    
    public static String BaselinesInSyncReportQuery_queryName;

    public static String BaselinesInWorkspaceHistoryInput_0;
    public static String BaselinesInWorkspaceHistoryInput_1;

    public static String BaselinesInWorkspaceQuery_queryName;

    public static String BaselineQueryEditor_QUERY_TYPE;

    public static String BaselineQueryEditorHeader_HEADER_TITLE;

    public static String BaselineQueryEditorInput_NEW_QUERY_TITLE;

    public static String BaselineQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG;
    public static String BaselineQueryWorkingCopy_NEW_QUERY_NAME;
    public static String BaselineQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG;
    public static String BaselineQueryWorkingCopy_SEARCH_CRITERIA_MISSING_COMP_MSG;
    public static String BaselineQueryWorkingCopy_WORKING_COPY_NAME;

    public static String BlindLoadPage_ReloadOutOfSync;

    public static String BrowsableFilenameField_0;
    public static String BrowsableFilenameField_MISSING_PARENT;
    public static String BrowsableFilenameField_UNWRITEABLE_PARENT;
    /**
     * The numbered fields are listed in text order, which puts _10 before _2. This ordering, and
     * the absence of _1 and _3, has no meaning to NLS.
     */
    public static String BrowsableFilenameField_10;
    public static String BrowsableFilenameField_11;
    public static String BrowsableFilenameField_12;
    public static String BrowsableFilenameField_13;
    public static String BrowsableFilenameField_14;
    public static String BrowsableFilenameField_15;
    public static String BrowsableFilenameField_16;
    public static String BrowsableFilenameField_17;
    public static String BrowsableFilenameField_18;
    public static String BrowsableFilenameField_19;
    public static String BrowsableFilenameField_2;
    public static String BrowsableFilenameField_4;
    public static String BrowsableFilenameField_5;
    public static String BrowsableFilenameField_6;
    public static String BrowsableFilenameField_7;
    public static String BrowsableFilenameField_8;
    public static String BrowsableFilenameField_9;

    public static String ChangeFilePropertiesUtil_LineDelimiterTooltip;
    public static String ChangeFilePropertiesUtil_MimeTooltip;
    public static String ChangeFilePropertiesUtil_Executabletip;
    
    public static String ChangeFilePropertiesWizard_0;
    /**
     * Every locale's properties file should hold the same keys. A key absent from a translated
     * file falls back through the usual locale chain to the base file.
     */
    public static String ChangeFilePropertiesWizard_10;
    public static String ChangeFilePropertiesWizard_11;
    public static String ChangeFilePropertiesWizard_12;
    public static String ChangeFilePropertiesWizard_18;
    public static String ChangeFilePropertiesWizard_19;
    public static String ChangeFilePropertiesWizard_21;
    public static String ChangeFilePropertiesWizard_23;
    public static String ChangeFilePropertiesWizard_24;
    public static String ChangeFilePropertiesWizard_25;
    public static String ChangeFilePropertiesWizard_3;
    public static String ChangeFilePropertiesWizard_30;
    public static String ChangeFilePropertiesWizard_31;
    public static String ChangeFilePropertiesWizard_32;
    public static String ChangeFilePropertiesWizard_33;
    public static String ChangeFilePropertiesWizard_34;
    public static String ChangeFilePropertiesWizard_35;
    public static String ChangeFilePropertiesWizard_36;
    public static String ChangeFilePropertiesWizard_37;
    public static String ChangeFilePropertiesWizard_38;
    public static String ChangeFilePropertiesWizard_39;
    public static String ChangeFilePropertiesWizard_4;
    public static String ChangeFilePropertiesWizard_40;
    public static String ChangeFilePropertiesWizard_42;
    public static String ChangeFilePropertiesWizard_43;
    public static String ChangeFilePropertiesWizard_44;
    public static String ChangeFilePropertiesWizard_45;
    public static String ChangeFilePropertiesWizard_46;
    public static String ChangeFilePropertiesWizard_47;
    public static String ChangeFilePropertiesWizard_48;
    public static String ChangeFilePropertiesWizard_49;
    public static String ChangeFilePropertiesWizard_5;
    public static String ChangeFilePropertiesWizard_50;
    public static String ChangeFilePropertiesWizard_51;
    public static String ChangeFilePropertiesWizard_52;
    public static String ChangeFilePropertiesWizard_53;
    public static String ChangeFilePropertiesWizard_54;
    public static String ChangeFilePropertiesWizard_55;
    public static String ChangeFilePropertiesWizard_56;
    public static String ChangeFilePropertiesWizard_57;
    /**
     * The gaps in this numbering, such as the absence of _58, need no matching entry. Only
     * declared fields are looked up.
     */
    public static String ChangeFilePropertiesWizard_59;
    public static String ChangeFilePropertiesWizard_6;
    public static String ChangeFilePropertiesWizard_60;
    public static String ChangeFilePropertiesWizard_61;
    public static String ChangeFilePropertiesWizard_9;

    public static String ChangeFolderLabelProvider_0;

    public static String ChangeHunkTargetAction_0;

    public static String ChangesDialog_0;
    public static String ChangesDialog_1;
    public static String ChangesDialog_10;
    public static String ChangesDialog_11;
    public static String ChangesDialog_12;
    public static String ChangesDialog_13;
    public static String ChangesDialog_14;
    public static String ChangesDialog_2;
    public static String ChangesDialog_3;
    public static String ChangesDialog_4;
    public static String ChangesDialog_5;
    public static String ChangesDialog_6;
    public static String ChangesDialog_7;
    public static String ChangesDialog_8;
    public static String ChangesDialog_9;

    public static String ChangesDomainAdapter_0;
    public static String ChangesDomainAdapter_1;
    public static String ChangesDomainAdapter_3;

    public static String ChangesDropTargetAdapter_0;
    public static String ChangesDropTargetAdapter_1;
    public static String ChangesDropTargetAdapter_10;
    public static String ChangesDropTargetAdapter_11;
    public static String ChangesDropTargetAdapter_13;
    public static String ChangesDropTargetAdapter_14;
    public static String ChangesDropTargetAdapter_16;
    public static String ChangesDropTargetAdapter_17;
    public static String ChangesDropTargetAdapter_18;
    public static String ChangesDropTargetAdapter_19;
    public static String ChangesDropTargetAdapter_2;
    public static String ChangesDropTargetAdapter_20;
    public static String ChangesDropTargetAdapter_21;
    public static String ChangesDropTargetAdapter_22;
    public static String ChangesDropTargetAdapter_3;
    public static String ChangesDropTargetAdapter_4;
    public static String ChangesDropTargetAdapter_5;
    public static String ChangesDropTargetAdapter_6;
    public static String ChangesDropTargetAdapter_7;
    public static String ChangesDropTargetAdapter_8;
    public static String ChangesDropTargetAdapter_9;

    public static String ChangeSetComponentFunction_queryName;

    public static String ChangeSetHyperlinkHandler_openChangeSetProgress;
    public static String ChangeSetHyperlinkHandler_UnableToResolveUriError;

    public static String ChangeSetLinksQuery_0;

    public static String ChangeSetQuery_queryName;
    public static String ComponentsWithSuspendedChangeSetsQuery_queryName;
    public static String SuspendedChangeSetsQuery_queryName;

    public static String ChangeSetQueryEditor_QUERY_TYPE;

    public static String ChangeSetQueryEditorHeader_HEADER_TITLE;

    public static String ChangeSetQueryEditorInput_NEW_QUERY_TITLE;

    public static String ChangeSetQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG;
    public static String ChangeSetQueryWorkingCopy_NEW_QUERY_NAME;
    public static String ChangeSetQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG;
    public static String ChangeSetQueryWorkingCopy_WORKING_COPY_NAME;

    public static String ChangeSetSearchCriteria_decorateStreamName;

    public static String ChangeSetSearchCriteriaPart_0;
    public static String ChangeSetSearchCriteriaPart_addKindCheckbox;
    public static String ChangeSetSearchCriteriaPart_afterDateLabel;
    public static String ChangeSetSearchCriteriaPart_beforeDateLabel;
    public static String ChangeSetSearchCriteriaPart_changeGroup;
    public static String ChangeSetSearchCriteriaPart_changeSetsNoun;
    public static String ChangeSetSearchCriteriaPart_componentComboLabel;
    public static String ChangeSetSearchCriteriaPart_contextGroup;
    public static String ChangeSetSearchCriteriaPart_createdAfterPhrase;
    public static String ChangeSetSearchCriteriaPart_createdBeforePhrase;
    public static String ChangeSetSearchCriteriaPart_createdBetweenPhrase;
    public static String ChangeSetSearchCriteriaPart_createdByPhrase;
    public static String ChangeSetSearchCriteriaPart_creatorComboLabel;
    public static String ChangeSetSearchCriteriaPart_decoratedBaselineName;
    public static String ChangeSetSearchCriteriaPart_decoratedWorkspaceName;
    public static String ChangeSetSearchCriteriaPart_deleteKindCheckbox;
    public static String ChangeSetSearchCriteriaPart_filenameFieldLabel;
    public static String ChangeSetSearchCriteriaPart_inComponentPhrase;
    public static String ChangeSetSearchCriteriaPart_inLocationPhrase;
    public static String ChangeSetSearchCriteriaPart_locationComboLabel;
    public static String ChangeSetSearchCriteriaPart_loginButtonLabel;
    public static String ChangeSetSearchCriteriaPart_missingComponentErrorMessage;
    public static String ChangeSetSearchCriteriaPart_modifiesFileLabel;
    public static String ChangeSetSearchCriteriaPart_modifyKindCheckbox;
    public static String ChangeSetSearchCriteriaPart_moveKindCheckbox;
    public static String ChangeSetSearchCriteriaPart_propertyGroup;
    public static String ChangeSetSearchCriteriaPart_renameKindCheckbox;
    public static String ChangeSetSearchCriteriaPart_repositoryComboLabel;
    public static String ChangeSetSearchCriteriaPart_searchButton;
    public static String ChangeSetSearchCriteriaPart_searchByTypeCheckbox;
    public static String ChangeSetSearchCriteriaPart_searchDialogTitle;
    public static String ChangeSetSearchCriteriaPart_suspendedByPhrase;
    public static String ChangeSetSearchCriteriaPart_suspendedComboLabel;
    public static String ChangeSetSearchCriteriaPart_unknownContext;
    public static String ChangeSetSearchCriteriaPart_validatingSelectionJobName;

    public static String ChangeSetSearchCriteriaWizardPage_pageDescription;
    public static String ChangeSetSearchCriteriaWizardPage_pageTitle;

    public static String ChangeSetSearchView_commentColumn;
    public static String ChangeSetSearchView_componentColumn;
    public static String ChangeSetSearchView_creatorColumn;
    public static String ChangeSetSearchView_dateCreatedColumn;

    public static String ChangeSetsInBaselineNodeQuery_queryName;

    public static String ChangeSetsInSyncReportQuery_queryName;
	
    public static String ChangeSetToChangeDescriptionFunction_0;

    /**
     * This key has no class-name prefix, so its properties entry is the bare field name.
     */
    public static String ChangeSetUnknownCreator;

    public static String ChangeSnapshotOwnerAction_SetSnapshotOwnerJobName;

    public static String ChangesPreferencePage_0;
    public static String ChangesPreferencePage_1;
    public static String ChangesPreferencePage_10;
    public static String ChangesPreferencePage_11;
    public static String ChangesPreferencePage_12;
    public static String ChangesPreferencePage_13;
    public static String ChangesPreferencePage_14;
    public static String ChangesPreferencePage_15;
    public static String ChangesPreferencePage_16;
    public static String ChangesPreferencePage_17;
    public static String ChangesPreferencePage_18;
    public static String ChangesPreferencePage_19;
    public static String ChangesPreferencePage_2;
    public static String ChangesPreferencePage_20;
    public static String ChangesPreferencePage_21;
    public static String ChangesPreferencePage_22;
    public static String ChangesPreferencePage_23;
    public static String ChangesPreferencePage_24;
    public static String ChangesPreferencePage_25;
    public static String ChangesPreferencePage_26;
    /**
     * Named keys sit among the numbered ones in this group. Both forms live in the same flat key
     * space, so a new name must not collide with any existing field.
     */
    public static String ChangesPreferencePage_ShowInTree;
    public static String ChangesPreferencePage_ShowFlat;
    public static String ChangesPreferencePage_HierarchyDisplayPreference;
    public static String ChangesPreferencePage_3;
    public static String ChangesPreferencePage_4;
    public static String ChangesPreferencePage_5;
    public static String ChangesPreferencePage_6;
    public static String ChangesPreferencePage_8;
    public static String ChangesPreferencePage_9;
    public static String ChangesPreferencePage_BaselinesLabel;
    public static String ChangesPreferencePage_BaselinesAll;
    public static String ChangesPreferencePage_BaselinesFiltered;
    public static String ChangesPreferencePage_DefaultRefreshActionLabel;
    public static String ChangesPreferencePage_ComponentHierarchiesGroupName;
    public static String ChangesPreferencePage_RefreshRemoteOption;
    public static String ChangesPreferencePage_RefreshSandboxesOption;
    public static String ChangesPreferencePage_ShowSuspendedChangeSetsPreference;
    public static String ChangesPreferencePage_ShowUntrackedWorkspacesPreference;

    /**
     * These values are shared static state. Assigning one at run time would change the text
     * everywhere it is read.
     */
    public static String ChangesViewConverter_fetchingComponentJobName;
    public static String ChangesViewConverter_NOTHING_TO_SHOW_DIALOG_MESSAGE;
    public static String ChangesViewConverter_NOTHING_TO_SHOW_DIALOG_TITLE;

    public static String ChangesViewFilterActionGroup_ShowComponentsNotLoadedPreference;
    public static String ChangesViewFilterActionGroup_ShowUnchangedComponentsPreference;
    public static String ChangesViewFilterActionGroup_ShowUntrackedWorkspacesPreference;
    public static String ChangesViewFilterActionGroup_ShowAddedOrRemovedComponentPreference;

    public static String ChangesViewPage_0;
    public static String ChangesViewPage_1;

    public static String ChangeVisibilityComponentAction_0;
    public static String ChangeVisibilityComponentAction_1;
    public static String ChangeVisibilityComponentAction_2;
    public static String ChangeVisibilityComponentAction_3;
    public static String ChangeVisibilityComponentAction_4;
    public static String ChangeVisibilityComponentAction_5;
    public static String ChangeVisibilityComponentAction_6;
    public static String ChangeVisibilityComponentAction_multipleComponentsDialogTitle;

    public static String CheckinAllAction_0;

    public static String CheckinLocalChangesPage_0;
    public static String CheckinLocalChangesPage_1;
    public static String CheckinLocalChangesPage_3;
    public static String CheckinLocalChangesPage_5;
    public static String CheckinLocalChangesPage_checkInAllButton;
    public static String CheckinLocalChangesPage_checkInAllHandlerDescription;
    public static String CheckinLocalChangesPage_checkInAllOperation;
    public static String CheckinLocalChangesPage_descriptionLabel;
    public static String CheckinLocalChangesPage_detailedPageDescription;
    public static String CheckinLocalChangesPage_localChangeCountFormat;
    public static String CheckinLocalChangesPage_pageDescription;

    public static String CheckoutSelectedAction_0;
    public static String CheckoutSelectedAction_1;
    public static String CheckoutSelectedAction_10;
    public static String CheckoutSelectedAction_2;
    public static String CheckoutSelectedAction_3;
    public static String CheckoutSelectedAction_4;
    public static String CheckoutSelectedAction_5;
    public static String CheckoutSelectedAction_6;
    public static String CheckoutSelectedAction_7;
    public static String CheckoutSelectedAction_8;
    public static String CheckoutSelectedAction_9;

    public static String CheckoutSelectedWizard_2;
    public static String CheckoutSelectedWizard_20;
    public static String CheckoutSelectedWizard_21;
    public static String CheckoutSelectedWizard_22;
    public static String CheckoutSelectedWizard_3;
    public static String CheckoutSelectedWizard_4;
    public static String CheckoutSelectedWizard_5;
    public static String CheckoutSelectedWizard_6;
    public static String CheckoutSelectedWizard_7;
    public static String CheckoutSelectedWizard_8;
    public static String CheckoutSelectedWizard_9;
    public static String CheckoutSelectedWizard_10;
    public static String CheckoutSelectedWizard_11;
    public static String CheckoutSelectedWizard_12;
    public static String CheckoutSelectedWizard_13;
    public static String CheckoutSelectedWizard_14;
    public static String CheckoutSelectedWizard_15;
    public static String CheckoutSelectedWizard_16;
    public static String CheckoutSelectedWizard_17;
    public static String CheckoutSelectedWizard_18;
    public static String CheckoutSelectedWizard_19;

    public static String ClipboardOrFilePart_CLIPBOARD;
    public static String ClipboardOrFilePart_CONFIRM_OVERWRITE_MESSAGE;
    public static String ClipboardOrFilePart_CONFIRM_OVERWRITE_TITLE;
    public static String ClipboardOrFilePart_FILE;
    public static String ClipboardOrFilePart_NO_CONTENT_TO_WRITE;
    public static String ClipboardOrFilePart_OPEN_LOCATION;
    public static String ClipboardOrFilePart_SAVE_LOCATION;

    public static String CloseAction_JOB_NAME;

    public static String CollaborationEditPart_0;
    public static String CollaborationEditPart_1;
    public static String CollaborationEditPart_2;
    public static String CollaborationEditPart_3;
    public static String CollaborationEditPart_4;
    public static String CollaborationEditPart_5;
    public static String CollaborationEditPart_6;

    public static String CollaborationFigure_0;
    public static String CollaborationFigure_DefaultIncomingLabel;
    public static String CollaborationFigure_DefaultOutgoingLabel;
    public static String CollaborationFigure_IncomingLabel;
    public static String CollaborationFigure_OutgoingLabel;

    public static String CollaborationPropertySection_0;
    public static String CollaborationPropertySection_2;
    public static String CollaborationPropertySection_4;
    public static String CollaborationPropertySection_5;

    public static String CombinedWorkspacesAndOwnedComponentsQuery_0;
    /**
     * The key for this field must match the full name, including the query class prefix, even
     * though the same prefix repeats in the neighbouring fields.
     */
    public static String CombinedWorkspacesAndOwnedComponentsQuery_ALL_QUERIES;

    public static String CombinedWorkspacesAndOwnedComponentsQuery_ALL_STREAMS;

    public static String CombinedWorkspacesAndOwnedComponentsQuery_FETCH_FOLDERS_OP_NAME;

    public static String CommitAction_CheckinInJobName;
    public static String CommitAction_ALL_RESOURCE_IGNORED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCE_IGNORED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCE_IGNORED_DIALOG_TITLE;
    public static String CommitAction_RESOURCES_IGNORED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCES_IGNORED_DIALOG_TITLE;
    public static String CommitAction_RESOURCES_UNCHANGED_DIALOG_TITLE;
    public static String CommitAction_RESOURCE_UNCHANGED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCES_UNCHANGED_DIALOG_MESSAGE;

    public static String CompareBaselinesHook_COMPARE_JOB_NAME;

    public static String CompareComponentContextWithBaselineAction_SelectBaseline2Title;

    public static String CompareComponentContextWithBaselineAction_SelectBaselineTitle;

    public static String CompareComponentWithBaselineAction_FetchingComponentJobName;

}
