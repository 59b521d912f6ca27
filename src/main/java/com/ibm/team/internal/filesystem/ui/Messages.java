/*
 * Supplies the user-visible text of the file system UI as public static String fields that NLS
 * fills in once, while the class initializes. Each field name doubles as a key: the static
 * initializer hands this class to NLS.initializeMessages, which finds the messages properties file
 * for the default locale and its fallbacks and copies each value into the field with the same
 * name, by reflection. The fields are then read as plain static fields, and text with {0}-style
 * arguments is formatted through NLS.bind. The class has no other state or logic, so only the
 * field names and modifiers matter, not their order in the file.
 */
package com.ibm.team.internal.filesystem.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets callers write Messages.bind(...), which resolves to the inherited
 * static NLS.bind. NLS considers only fields that are public and static and not final, so every
 * text field below must keep exactly those modifiers. A field made final, or made non-public,
 * would be skipped and keep whatever value Java gives it (null for a field with no initializer).
 */
public class Messages extends NLS {
    /**
     * Because this constant is private and final, the NLS loader passes over it and never reports
     * it as a missing message. A dotted bundle name like this one maps to the class-path resource
     * com/ibm/team/internal/filesystem/ui/messages.properties, plus locale-suffixed variants in
     * the same folder.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.internal.filesystem.ui.messages"; //$NON-NLS-1$

    /**
     * Each field is matched to a properties key by its exact, case-sensitive name. For example,
     * this field takes the value of the line AbortCurrentPortAction_CANCEL_BUTTON_TEXT=... in the
     * messages file. Renaming a field without renaming the key in the base file and in every
     * translated file leaves the field holding the "NLS missing message" text. Adding a new field
     * needs a matching key before it shows real text.
     */
    public static String AbortCurrentPortAction_CANCEL_BUTTON_TEXT;
    public static String AbortCurrentPortAction_DIALOG_MESSAGE;
    public static String AbortCurrentPortAction_DIALOG_MESSAGE_NO_SOURCE;
    public static String AbortCurrentPortAction_DIALOG_TITLE;
    public static String AbortCurrentPortAction_DISCARD_CURRENT_PORT_BUTTON_TEXT;
    public static String AbortCurrentPortAction_DISCARD_MERGE_QUEUE_CHECKBOX;
    public static String AbortCurrentPortAction_JOB_NAME;
    public static String AbortCurrentPortAction_REQUEUE_CURRENT_PORT_BUTTON_TEXT;
    /**
     * Declaration order does not matter to the loader, because NLS looks fields up by name. That
     * is why AbstractComponentFunction_0 and AbstractComponentsDomain_0 can sit after this group,
     * out of alphabetical order, without any effect on their values.
     */
    public static String AbstractOpenVersionableChangeInCompareAction_CANCEL_BUTTON;
    public static String AbstractOpenVersionableChangeInCompareAction_COMPONENT_NOT_LOADED_DIALOG_TITLE;
    public static String AbstractOpenVersionableChangeInCompareAction_IGNORED_VERSIONABLE_DIALOG_MESSAGE;
    public static String AbstractOpenVersionableChangeInCompareAction_IGNORED_VERSIONABLE_DIALOG_TITLE;
    public static String AbstractOpenVersionableChangeInCompareAction_MISSING_LOCAL_FILE_MESSAGE;
    public static String AbstractOpenVersionableChangeInCompareAction_MISSING_LOCAL_FILE_TITLE;
    public static String AbstractOpenVersionableChangeInCompareAction_OPEN_REMOTE_FILE_BUTTON;
    /**
     * A numeric suffix such as _0 is simply part of the key. The loader gives it no meaning and no
     * ordering, and the field matches only a key spelled AbstractComponentFunction_0 exactly.
     */
    public static String AbstractComponentFunction_0;
    public static String AbstractComponentsDomain_0;
	/**
	 * Indentation with tabs or spaces does not affect these declarations. What must hold is that
	 * the key name, including its mix of upper- and lower-case letters, is identical in the
	 * properties file. For example, a key spelled
	 * abstractCustomAttributeSection_AddCustomAttributeDialogDescription would not match this
	 * field.
	 */
	public static String AbstractCustomAttributeSection_AddCustomAttributeDialogDescription;
    public static String AbstractCustomAttributeSection_EditCustomAttributeDialogDescription;
    public static String AbstractCustomAttributeSection_FetchCustomAttributesJobName;
    public static String AbstractCustomAttributeSection_NoCustomAttributesNode;
    public static String AbstractCustomAttributeSection_PickCustomAttributeDialogDescription;
    public static String AbstractCustomAttributeSection_PickCustomAttributeDialogTitle;
    /**
     * These two keys differ only in wording and letter case (ERROR_CHANGESET_NOTACCESSIBLE versus
     * ErrorChangeSetNotAccessableWithLocation), so they are fully separate entries. Each needs its
     * own line in every properties file, and both names must be kept as they stand for the lookup
     * to succeed.
     */
    public static String AbstractDeliveryHyperlinkHandler_ERROR_CHANGESET_NOTACCESSIBLE;
    public static String AbstractDeliveryHyperlinkHandler_ErrorChangeSetNotAccessableWithLocation;
    public static String AbstractDeliveryHyperlinkHandler_ErrorOpeningChangeSetReferences;
    public static String AbstractDeliveryHyperlinkHandler_OpeningChangeSummaryJobName;
    public static String AbstractDeliveryHyperlinkHandler_OpeningChangeExplorerJobName;
    /**
     * Every field is a separate key even when several belong to one dialog, as with the title,
     * message and do-not-show text here. If one key is missing from a translated file, only that
     * field falls back to the base file's value; the other keys of the dialog are unaffected.
     */
    public static String AbstractPortAction_CLOSE_PORT_EDITOR_DIALOG_DO_NOT_SHOW;
    public static String AbstractPortAction_CLOSE_PORT_EDITOR_DIALOG_MESSAGE;
    public static String AbstractPortAction_CLOSE_PORT_EDITOR_DIALOG_TITLE;
    public static String AbstractPortAction_COMPONENT_NOT_LOADED_DIALOG_MESSAGE;
    public static String AbstractPortAction_COMPONENT_NOT_LOADED_DIALOG_TITLE;
    /**
     * For a locale such as de_CH, NLS searches messages_de_CH.properties, then
     * messages_de.properties, then messages.properties. The first file that defines a key supplies
     * its value. A key present only in the base file therefore still shows, untranslated, under
     * every locale.
     */
    public static String AbstractSearchCriteriaPart_0;
    public static String AbstractSearchCriteriaPart_1;
    public static String AbstractSearchCriteriaPart_2;
    public static String AbstractSearchInput_computingSearchNameJobName;
	public static String AbstractSearchInput_filterByCustomAttributes;
    public static String AbstractSearchInput_searchNameOnRepository;
    public static String AbstractSearchPage_0;
    public static String AbstractSearchPage_1;
    public static String AbstractSearchPage_runningSearchJobName;
    /**
     * The singular and plural forms are two independent keys. This class holds no count logic, so
     * whichever code shows the result picks one of the two fields from its own item count.
     */
    public static String AbstractSearchPage_itemsFoundSingular;
    public static String AbstractSearchPage_itemsFoundPlural;
    public static String AbstractSearchPage_hasMoreResultsTitleDecorator;
    public static String AbstractSearchPage_pendingContentDescription;
    /**
     * The loader fills all of these fields in one pass, under the JVM's one-time class
     * initialization. Any thread that reads a field after that pass sees the loaded value, and the
     * values stay fixed for the life of the class.
     */
    public static String AbstractUndoPortChangeAction_MARK_AS_UNRESOLVED_JOB_NAME;
    public static String AbstractUndoPortChangeAction_UNDO_DIALOG_ABORT_OPTION;
    public static String AbstractUndoPortChangeAction_UNDO_DIALOG_CANCEL_OPTION;
    public static String AbstractUndoPortChangeAction_UNDO_DIALOG_MARK_AS_UNRESOLVED_OPTION;
    /**
     * MESSAGE1 and MESSAGE2 are separate keys with separate values. Any joining of the two into
     * one dialog text happens in the code that reads them, not in the loader.
     */
    public static String AbstractUndoPortChangeAction_UNDO_DIALOG_MESSAGE1;
    public static String AbstractUndoPortChangeAction_UNDO_DIALOG_MESSAGE2;
    public static String AbstractUndoPortChangeAction_UNDO_DIALOG_TITLE;
    public static String AbstractUndoPortChangeAction_UNDO_JOB_NAME;
    /**
     * Class initialization runs the static initializer at the end of this class the first time any
     * field is read. Merely importing Messages or naming the type does not load the bundle.
     */
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_0;
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_1;
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_2;
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderTitle;
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderMessage;
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_RemoveFromFolderToggleMessage;
    /**
     * Because this field is matched by its exact spelling, DeleteSnapsnots has to appear with that
     * same spelling as the key in every properties file.
     */
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_DeleteSnapsnots;
    public static String AbstractWrapperToIMenuOperationTargetAdapterFactory_DiscardChangeSet;
    /**
     * Numbered keys appear here in string order, so _10 through _19 sit between _1 and _2. There
     * are 22 of them, _0 through _21, and each needs its own properties entry. Putting the
     * declarations in numeric order would not change any value.
     */
    public static String AcceptAction_0;
    public static String AcceptAction_1;
    public static String AcceptAction_10;
    public static String AcceptAction_11;
    public static String AcceptAction_12;
    public static String AcceptAction_13;
    public static String AcceptAction_14;
    public static String AcceptAction_15;
    public static String AcceptAction_16;
    public static String AcceptAction_17;
    public static String AcceptAction_18;
    public static String AcceptAction_19;
    public static String AcceptAction_2;
    public static String AcceptAction_20;
    public static String AcceptAction_21;
    public static String AcceptAction_3;
    public static String AcceptAction_4;
    public static String AcceptAction_5;
    public static String AcceptAction_6;
    public static String AcceptAction_7;
    public static String AcceptAction_8;
    public static String AcceptAction_9;
    /**
     * Named keys and numbered keys for the same prefix live side by side. NLS treats
     * AcceptAction_AcceptingChangeSetsJobName and AcceptAction_0 as unrelated names that happen to
     * share a prefix.
     */
    public static String AcceptAction_AcceptingChangeSetsJobName;
    public static String AcceptAction_CannotAcceptTitle;
    public static String AcceptAction_NoIncomingChangeSets;
    /**
     * Each of these button labels is a separate key. If two buttons should read alike, their two
     * properties lines must both be edited, because the fields share nothing at load time.
     */
    public static String AcceptAction_ShouldReplaceDialog_CancelButtonText;
    public static String AcceptAction_ShouldReplaceDialog_KeepButtonText;
    public static String AcceptAction_ShouldReplaceDialog_ReplaceButtonText;
    public static String AcceptBaselineGroupAction_0;
    public static String AcceptChangeSetAction_acceptingChangesJobName;
    /**
     * Thirteen numbered keys, _0 through _12, belong to this prefix. As elsewhere, they appear in
     * string order rather than numeric order, which has no effect on their values.
     */
    public static String AcceptFailedPart_0;
    public static String AcceptFailedPart_1;
    public static String AcceptFailedPart_10;
    public static String AcceptFailedPart_11;
    public static String AcceptFailedPart_12;
    public static String AcceptFailedPart_2;
    public static String AcceptFailedPart_3;
    public static String AcceptFailedPart_4;
    public static String AcceptFailedPart_5;
    public static String AcceptFailedPart_6;
    public static String AcceptFailedPart_7;
    public static String AcceptFailedPart_8;
    public static String AcceptFailedPart_9;
    /**
     * A single key with a long suffix, such as HELP_TEXT_CONTENT_ACCEPT, can hold several lines of
     * text. A properties line that ends with a backslash continues on the next line, and the
     * loader joins the pieces into one value.
     */
    public static String AcceptFailedPart_HELP_TEXT_CONTENT_ACCEPT;
    /**
     * Fields with the AcceptWithHierarchyAction prefix appear both here and further down, after
     * AcceptPatchAction. Splitting a prefix across the file has no effect, since each field is
     * resolved on its own by name.
     */
    public static String AcceptWithHierarchyAction_MultipleParticipantsDialog_Title;
    public static String AcceptWithHierarchyAction_MultipleParticipantsDialog_Message;
	/**
	 * The Message and MessageStream variants are two separate keys. Choosing between them belongs
	 * to the code that displays the dialog.
	 */
	public static String AcceptWithHierarchyAction_MultipleParticipantsDialog_MessageStream;
    public static String AcceptWithHierarchyAction_MultipleParticipantsDialog_ALLButtonText;
    public static String AcceptWithHierarchyAction_MultipleParticipantsDialog_SkipButtonText;
    public static String AcceptWithHierarchyAction_MultipleParticipantsDialog_CancelButtonText;
    /**
     * Text that contains {0}-style placeholders is stored here as it is in the file, placeholders
     * included. NLS.bind fills them in later. For example, if a value were "Accept {0}" and it
     * were bound with the argument "x.txt", the result would be "Accept x.txt".
     */
    public static String AcceptHunkAction_0;
    public static String AcceptHunkAction_1;
    public static String AcceptHunkAction_2;
    public static String AcceptHunkAction_3;
    public static String AcceptHunkAction_4;
    public static String AcceptHunkAction_6;
    /**
     * NLS.bind writes the string "null" for a null argument. If a placeholder index has no
     * matching argument, for example {1} when only one value is passed, it writes "<missing
     * argument>" instead. Any text here that takes arguments must agree with its callers on how
     * many there are.
     */
    public static String AcceptPatchAction_AcceptingChangesJobName;
    public static String AcceptPatchAction_MultipleWorkspacesDialogTitle;
    public static String AcceptPatchAction_SelectWorkspaceMessage;
    /**
     * These two fields extend the AcceptWithHierarchyAction prefix declared further up; they are
     * found by exact name just the same, wherever they sit in the file.
     */
    public static String AcceptWithHierarchyAction_MismatchedFlowTargetsDialogMessage;
    public static String AcceptWithHierarchyAction_MismatchedFlowTargetsDialogTitle;
    /**
     * The ActivityDeleteDialog prefix has 42 numbered keys, _0 through _41, all listed here in
     * string order. Each one has to appear in the base properties file, or that field alone shows
     * the missing-message text.
     */
    public static String ActivityDeleteDialog_0;
    public static String ActivityDeleteDialog_1;
    public static String ActivityDeleteDialog_10;
    public static String ActivityDeleteDialog_11;
    public static String ActivityDeleteDialog_12;
    public static String ActivityDeleteDialog_13;
    public static String ActivityDeleteDialog_14;
    public static String ActivityDeleteDialog_15;
    public static String ActivityDeleteDialog_16;
    public static String ActivityDeleteDialog_17;
    public static String ActivityDeleteDialog_18;
    public static String ActivityDeleteDialog_19;
    public static String ActivityDeleteDialog_2;
    public static String ActivityDeleteDialog_20;
    public static String ActivityDeleteDialog_21;
    public static String ActivityDeleteDialog_22;
    public static String ActivityDeleteDialog_23;
    public static String ActivityDeleteDialog_24;
    public static String ActivityDeleteDialog_25;
    public static String ActivityDeleteDialog_26;
    public static String ActivityDeleteDialog_27;
    public static String ActivityDeleteDialog_28;
    public static String ActivityDeleteDialog_29;
    public static String ActivityDeleteDialog_3;
    public static String ActivityDeleteDialog_30;
    public static String ActivityDeleteDialog_31;
    public static String ActivityDeleteDialog_32;
    public static String ActivityDeleteDialog_33;
    public static String ActivityDeleteDialog_34;
    public static String ActivityDeleteDialog_35;
    public static String ActivityDeleteDialog_36;
    public static String ActivityDeleteDialog_37;
    public static String ActivityDeleteDialog_38;
    public static String ActivityDeleteDialog_39;
    public static String ActivityDeleteDialog_4;
    public static String ActivityDeleteDialog_40;
    public static String ActivityDeleteDialog_41;
    public static String ActivityDeleteDialog_5;
    public static String ActivityDeleteDialog_6;
    public static String ActivityDeleteDialog_7;
    public static String ActivityDeleteDialog_8;
    public static String ActivityDeleteDialog_9;
    /**
     * Numbered and named keys under ActivitySuspendDialog coexist. The _dialogTitle, _discardRadio
     * and _suspendRadio keys are matched exactly like _0 through _2.
     */
    public static String ActivitySuspendDialog_0;
    public static String ActivitySuspendDialog_1;
    public static String ActivitySuspendDialog_2;
    public static String ActivitySuspendDialog_dialogTitle;
    public static String ActivitySuspendDialog_discardRadio;
    public static String ActivitySuspendDialog_suspendRadio;
    /**
     * Keys for the add-component wizard pages are declared one field per label. Changing what a
     * page shows means editing the properties value, not this class; this class only has to change
     * when a key is added, removed or renamed.
     */
    public static String AddComponentChoicePage_baselineButtonText;
    public static String AddComponentChoicePage_description;
    public static String AddComponentChoicePage_snapshotButtonText;
    public static String AddComponentChoicePage_title;
    public static String AddComponentChoicePage_workspaceButtonText;
    public static String AddComponentFromBaselinePage1_pageDescription;
    public static String AddComponentFromBaselinePage1_pageTitle;
    public static String AddComponentFromBaselinePage2_title;
    public static String AddComponentFromWorkspacePage1_description;
    public static String AddComponentFromWorkspacePage1_errFetchingWorkspace;
    public static String AddComponentFromWorkspacePage1_errMissingComponent;
    public static String AddComponentFromWorkspacePage1_pending;
    public static String AddComponentFromWorkspacePage1_title;
    /**
     * Labels that take a name or count are formatted by NLS.bind. Apostrophes in such text are
     * handled by NLS's own formatter, so a translated value should be checked by calling bind on
     * it, not only by reading the raw file.
     */
    public static String AddComponentFromWorkspacePage1_validatingJobName;
    public static String AddComponentFromWorkspacePage2_componentsColumnHeading;
    public static String AddComponentFromWorkspacePage2_description;
    public static String AddComponentFromWorkspacePage2_title;
    public static String AddComponentsFromSnapshotPage1_snapshotsColumnHeading;
    public static String AddComponentsFromSnapshotPage1_title;
    /**
     * If the properties file cannot be found at all, NLS still runs its missing-value pass. Every
     * field, including these wizard texts, then holds "NLS missing message: <key> in: <bundle>",
     * and no exception escapes the static initializer.
     */
    public static String AddComponentWizard_0;
    public static String AddComponentWizard_fetchJobName;
    public static String AddComponentWizard_selectSnapshot;
    public static String AddComponentWizard_selectWorkspaceForComponents;
    public static String AddComponentWizard_selectWorkspaceForSnapshot;
    public static String AddComponentWizard_title;
    /**
     * AddConnectionDialog's numbered keys are matched one by one, so this prefix needs one
     * properties line per field shown here.
     */
    public static String AddConnectionDialog_0;
    public static String AddConnectionDialog_1;
    public static String AddConnectionDialog_12;
    public static String AddConnectionDialog_13;
    public static String AddConnectionDialog_14;
    public static String AddConnectionDialog_15;
    public static String AddConnectionDialog_2;
    public static String AddConnectionDialog_3;
    public static String AddConnectionDialog_6;
    public static String AddConnectionDialog_7;
    public static String AddConnectionDialog_8;
    public static String AddConnectionDialog_9;
    /**
     * A key left in the properties file with no matching field is reported as an unused message,
     * and the loader ignores it. Removing one of these fields without also removing its key
     * produces that warning, not an error.
     */
    public static String AddRemoveCollaborationCommand_0;
    public static String AddRemoveCollaborationCommand_1;
    public static String AddRemoveCollaborationCommand_2;
    public static String AddRemoveCollaborationCommand_3;
	/**
	 * Each Action and its Operation counterpart, such as AddToFolderAction_OperationName and
	 * AddToFolderOperation_OperationName, uses its own key. The two texts can differ by locale
	 * independently, and identical text has to be written twice.
	 */
	public static String AddToFolderAction_OperationName;
	public static String AddToFolderOperation_OperationName;
	public static String MoveToFolderAction_OperationName;
	public static String MoveToFolderOperation_OperationName;
	/**
	 * Confirmation titles and messages for folders and for items are four distinct keys. A dialog
	 * that needs both a title and a message reads two fields.
	 */
	public static String RemoveFromFolderAction_ConfirmFolderTitle;
	public static String RemoveFromFolderAction_ConfirmFolderMessage;
	public static String RemoveFromFolderAction_ConfirmItemTitle;
	public static String RemoveFromFolderAction_ConfirmItemMessage;
	public static String RemoveFromFolderAction_OperationName;
	public static String RemoveFromFolderOperation_HasChildrenTitle;
	public static String RemoveFromFolderOperation_HasChildrenMessage;
	public static String RemoveFromFolderOperation_OperationName;
	/**
	 * Fields from unrelated features can sit next to each other, as OpenChangeExplorerHook and
	 * OpenChanges do here. The loader never groups fields; each name stands alone.
	 */
	public static String OpenChangeExplorerHook_JOB_NAME;
	public static String OpenChanges_ChangeSetStatesTitle;
	public static String OpenChanges_ChangeSetStatesWarning_ChangeSummary;
	public static String OpenChanges_ChangeSetStatesWarning_ChangeExplorer;
	public static String AddStreamsHook_JOB_NAME;
	/**
	 * JOB_NAME-style keys are ordinary strings like all the others. Nothing in this class ties
	 * them to any particular use.
	 */
	public static String AddSubcomponentAction_ADD_SUBCOMPONENT_JOB_NAME;
	public static String AddSubcomponentAction_PICK_SUBCOMPONENT_JOB_NAME;
  	/**
  	 * Leading whitespace before a declaration does not matter to Java or to NLS. Only the
  	 * identifier has to match the key.
  	 */
  	public static String AddSubcomponentAction_SELECT_SUBCOMPONENT_DIALOG_DESCRIPTION;
	public static String AddSubcomponentAction_SELECT_SUBCOMPONENT_DIALOG_TITLE;
	/**
	 * The ALREADY_SUBCOMPONENT/ALREADY_SUBCOMPONENTS and CREATES_CYCLE/CREATES_CYCLES keys differ
	 * by one trailing letter. Each pair is two separate entries, and a typo in either spelling
	 * breaks only that one field.
	 */
	public static String AddSubcomponentAction_VALIDATION_ALREADY_SUBCOMPONENT;
	public static String AddSubcomponentAction_VALIDATION_ALREADY_SUBCOMPONENTS;
	public static String AddSubcomponentAction_VALIDATION_CREATES_CYCLE;
	public static String AddSubcomponentAction_VALIDATION_CREATES_CYCLES;
    /**
     * Numbered keys for AllMyWorkspacesDialog run from _0 through _5, six fields in all.
     */
    public static String AllMyWorkspacesDialog_0;
    public static String AllMyWorkspacesDialog_1;
    public static String AllMyWorkspacesDialog_2;
    public static String AllMyWorkspacesDialog_3;
    public static String AllMyWorkspacesDialog_4;
    public static String AllMyWorkspacesDialog_5;
    /**
     * Single-field prefixes such as ApplyAsPatchAction_0 and ApplyPatchUtil_10 are valid keys on
     * their own. The number does not imply that any other key exists.
     */
    public static String ApplyAsPatchAction_0;
    public static String ApplyPatchUtil_10;
    public static String ApplyPatchWizard_applyPatchJobName;
    public static String ApplyPatchWizard_selectPatchPageTitle;
    public static String ApplyPatchWizard_selectPatchTargetPageTitle;
    public static String ApplyPatchWizard_windowTitle;
    public static String ApplyToOtherComponentAction_0;
    public static String ApplyToOtherComponentAction_1;
    public static String ApplyToOtherComponentAction_2;
    public static String ApplyToOtherComponentAction_3;
    /**
     * AssociateChangeSetChangeRequestAction has twelve numbered keys, _0 through _11, again in
     * string order (_10 and _11 follow _1).
     */
    public static String AssociateChangeSetChangeRequestAction_0;
    public static String AssociateChangeSetChangeRequestAction_1;
    public static String AssociateChangeSetChangeRequestAction_10;
    public static String AssociateChangeSetChangeRequestAction_11;
    public static String AssociateChangeSetChangeRequestAction_2;
    public static String AssociateChangeSetChangeRequestAction_3;
    public static String AssociateChangeSetChangeRequestAction_4;
    public static String AssociateChangeSetChangeRequestAction_5;
    public static String AssociateChangeSetChangeRequestAction_6;
    public static String AssociateChangeSetChangeRequestAction_7;
    public static String AssociateChangeSetChangeRequestAction_8;
    public static String AssociateChangeSetChangeRequestAction_9;
    /**
     * Values are loaded once, using the default locale at the moment the class initializes.
     * Changing the default locale later does not reload these fields; only a new class loader
     * would.
     */
    public static String AsyncRepositoryItemFetcher_jobName;
    public static String AutoCommitParticipant_AutocommitJobName;
    public static String AutoconnectProjectPage_LongDescription;
    public static String AutoconnectProjectPage_LongDescriptionForChildOfShare;
    public static String AutoconnectProjectPage_LongDescriptionForParentOfShares;
    public static String AutoconnectProjectPage_OtherSharedProjectsPresent;
    public static String AutoconnectProjectPage_PageDescription;
    public static String AutoconnectProjectPage_PageTitle;
    /**
     * AutoResolveAction fields are declared with mixed indentation and split by named keys such as
     * _LocalConflict and _RemoteConflict. None of that affects matching, which is by name only.
     */
    public static String AutoResolveAction_0;
    public static String AutoResolveAction_1;
    public static String AutoResolveAction_10;
	public static String AutoResolveAction_11;
	public static String AutoResolveAction_12;
	public static String AutoResolveAction_13;
	public static String AutoResolveAction_14;
	public static String AutoResolveAction_15;
    public static String AutoResolveAction_2;
    public static String AutoResolveAction_3;
    public static String AutoResolveAction_5;
    public static String AutoResolveAction_6;
    public static String AutoResolveAction_7;
    public static String AutoResolveAction_8;
    public static String AutoResolveAction_9;
    public static String AutoResolveAction_LocalConflict;
    public static String AutoResolveAction_RemoteConflict;
    /**
     * The JOB_NAME suffix appears on keys from several classes. Each is its own key because the
     * class prefix differs: AutoResolveChangeDetailAction_JOB_NAME and
     * AutoResolveVersionableChangeAction_JOB_NAME do not share a value.
     */
    public static String AutoResolveChangeDetailAction_JOB_NAME;
    public static String AutoResolveVersionableChangeAction_0;
    public static String AutoResolveVersionableChangeAction_1;
    public static String AutoResolveVersionableChangeAction_JOB_NAME;
    /**
     * Description keys that vary by situation (already shared, children shared, and so on) are
     * separate fields. Which one a page shows is decided outside this class.
     */
    public static String AutoShareFilePage_AlreadySharedDescription;
    public static String AutoShareFilePage_ChildrenAreSharedDescription;
    public static String AutoShareFilePage_OtherSharedFilesPresent;
    public static String AutoShareFilePage_PageDescription;
    public static String AutoShareFilePage_PageTitle;
    public static String AutoShareFilePage_ParentAlreadyShared;
    /**
     * BaselineDomainAdapter's numbered keys (_1, _5, _9, _13, _15, _17) are matched exactly. A key
     * such as BaselineDomainAdapter_3 would match no field here and would be reported as unused.
     */
    public static String BaselineDomainAdapter_1;
    public static String BaselineDomainAdapter_13;
    public static String BaselineDomainAdapter_15;
    public static String BaselineDomainAdapter_17;
    public static String BaselineDomainAdapter_5;
    public static String BaselineDomainAdapter_9;
    /**
     * Each editor label is a separate translatable key, so a translated properties file may
     * override any subset of them. Keys it does not override fall back to the base file.
     */
    public static String BaselineEditor_BaselineDeleted;
    public static String BaselineEditor_ErrorDuringSave;
    public static String BaselineEditor_MissingRequiredLicense;
    public static String BaselineEditor_SaveBaseline;
    public static String BaselineEditorHeader_HeaderTitle;
    public static String BaselineEditorInput_NewBaseline;
    public static String BaselineEditorOverviewPage_BaselineHierarchyLabel;
    public static String BaselineEditorOverviewPage_BaselineHierarchySection;
    public static String BaselineEditorOverviewPage_BaselineIDLabel;
    public static String BaselineEditorOverviewPage_BaselineUUIDLabel;
    public static String BaselineEditorOverviewPage_ComponentLabel;
    public static String BaselineEditorOverviewPage_ComponentUUIDLabel;
    public static String BaselineEditorOverviewPage_CreatedByLabel;
    public static String BaselineEditorOverviewPage_CreatedOnLabel;
    public static String BaselineEditorOverviewPage_DetailsSectionTitle;
    public static String BaselineEditorOverviewPage_FetchingBaselineCreator;
    public static String BaselineEditorOverviewPage_ModifiedOnLabel;
    public static String BaselineEditorOverviewPage_PageTitle;
    public static String BaselineEditorOverviewPage_TagsLabel;
    public static String BaselineEditorOverviewPage_UpdateCustomAttributesSectionJobName;
    /**
     * Text for the baseline working copy follows the same rule: the field name is the key, and a
     * {0} placeholder in a value is filled only when the text goes through NLS.bind.
     */
    public static String BaselineWorkingCopy_BaselineWorkingCopyName;
    public static String BaselineWorkingCopy_LoadingData;
    public static String BaselineWorkingCopy_MissingName;
    public static String BaselineWorkingCopy_NewBaselineName;
    public static String BaselineWorkingCopy_SavingMsg;
    public static String BaselineWorkingCopy_UnexpectedMode;
    public static String BaselineWorkingCopy_UpdatingData;
    public static String BaselineWorkingCopy_WrongInput;
    /**
     * BaselineEditPart_13 through _17 and the named _BASELINE_HIERARCHY are six fields in this
     * group.
     */
    public static String BaselineEditPart_13;
    public static String BaselineEditPart_14;
    public static String BaselineEditPart_15;
    public static String BaselineEditPart_16;
    public static String BaselineEditPart_17;
    public static String BaselineEditPart_BASELINE_HIERARCHY;
    public static String BaselineHierarchyPage_BaselineHierarchyLabel;
    public static String BaselineHierarchyPage_PageDescription;
    public static String BaselineHierarchyPage_PageDescriptionDeselectCheckbox;
    /**
     * Numbering starts fresh for each prefix. BaselineHistoryEntry_0 and BaselineHyperlinkHandler
     * keys are not related to one another.
     */
    public static String BaselineHistoryEntry_0;
    public static String BaselineHistoryEntry_1;
    public static String BaselineHyperlinkHandler_CannotFindBaselineMessageTitle;
    public static String BaselineHyperlinkHandler_CannotRunBaselineComparisonMessage;
    public static String BaselineHyperlinkHandler_OpeningBaselineProgressMessage;
	public static String BaselineHyperlinkHandler_OpeningBaselinePropertiesTitle;
	public static String BaselineHyperlinkHandler_UnableToResolveUriText;
    public static String BaselineLabelProvider_0;
    public static String BaselineLabelProvider_2;
    /**
     * Blank lines between declarations are ignored. The field above and the one after the gap are
     * loaded in the same pass as all the others.
     */
    public static String BaselinePropertyTreeLabelProvider_COMPONENT_BASELINE;

    
    public static String BaselinePropertyTreeLabelProvider_INACCESSIBLE_BASELINE;

    /**
     * The search-criteria "noun" and "phrase" keys are separate values. Combining them into one
     * sentence is done by the code that builds a search name, using the fields one at a time.
     */
    public static String BaselineSearchCriteria_baselinesNoun;
    public static String BaselineSearchCriteria_nounBelongingToComponentPrase;
    public static String BaselineSearchCriteria_nounCreatedByPhrase;
    public static String BaselineSearchCriteria_nounModifiedAfterDatePhrase;
    public static String BaselineSearchCriteria_nounModifiedBeforeDatePhrase;
    public static String BaselineSearchCriteria_nounModifiedBetweenDatesPhrase;
    public static String BaselineSearchCriteria_unknownComponentName;
    public static String BaselineSearchCriteria_unknownContributorName;

    /**
     * BaselineSearchQuery_0 and BaselineSearchQuery_badProperty are two keys of the same prefix
     * with unrelated suffix styles; both match only their exact names.
     */
    public static String BaselineSearchQuery_0;
    public static String BaselineSearchQuery_badProperty;

    public static String BaselineSelectionChain_pageDescriptionWithComponentName;
    public static String BaselineSelectionChain_pageDescriptionWithoutComponentName;

    /**
     * The dialog title keys SelectBaselineDialogTitle and SelectBaseline2DialogTitle are separate.
     * Their spellings must be matched exactly in every properties file.
     */
    public static String BaselineSelectionDialog_0;
    public static String BaselineSelectionDialog_1;
    public static String BaselineSelectionDialog_2;
    public static String BaselineSelectionDialog_SelectBaseline2DialogTitle;
    public static String BaselineSelectionDialog_SelectBaselineDialogTitle;

    public static String BaselineSelectionPage_Hierarchical_Baseline_Replace_Button;

    /**
     * BaselineSelectionPart has many label and filter keys. Each must be present in the base file
     * for untranslated locales to show real text rather than the missing-message placeholder.
     */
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

    /**
     * Query and history-input names follow the same field-per-key rule. Their order in the file
     * does not change which value each field receives.
     */
    public static String BaselinesInRepositoryHistoryInput_0;

    public static String BaselinesInRepositoryQuery_queryName;

    public static String BaselinesInSnapshotQuery_JobName;
    
    public static String BaselinesInSyncReportQuery_queryName;

    public static String BaselinesInWorkspaceHistoryInput_0;
    public static String BaselinesInWorkspaceHistoryInput_1;

    public static String BaselinesInWorkspaceQuery_queryName;

    /**
     * The query editor's title and header keys are single fields. Every locale file that
     * translates one of them must use exactly these identifiers.
     */
    public static String BaselineQueryEditor_QUERY_TYPE;

    public static String BaselineQueryEditorHeader_HEADER_TITLE;

    public static String BaselineQueryEditorInput_NEW_QUERY_TITLE;

    /**
     * Validation message keys for the working copy are loaded as plain strings. Text that takes an
     * argument is formatted with NLS.bind by whichever code reports the problem.
     */
    public static String BaselineQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG;
    public static String BaselineQueryWorkingCopy_NEW_QUERY_NAME;
    public static String BaselineQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG;
    public static String BaselineQueryWorkingCopy_SEARCH_CRITERIA_MISSING_COMP_MSG;
    public static String BaselineQueryWorkingCopy_WORKING_COPY_NAME;

    /**
     * A lone key such as BlindLoadPage_ReloadOutOfSync is as valid as a large numbered group. The
     * loader handles every field the same way.
     */
    public static String BlindLoadPage_ReloadOutOfSync;

    /**
     * Named and numbered BrowsableFilenameField keys are mixed. MISSING_PARENT and
     * UNWRITEABLE_PARENT sit among _0 through _19 in string order.
     */
    public static String BrowsableFilenameField_0;
    public static String BrowsableFilenameField_MISSING_PARENT;
    public static String BrowsableFilenameField_UNWRITEABLE_PARENT;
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

    /**
     * Tooltip keys are ordinary strings. The loader does not distinguish tooltips from labels or
     * messages.
     */
    public static String ChangeFilePropertiesUtil_LineDelimiterTooltip;
    public static String ChangeFilePropertiesUtil_MimeTooltip;
    public static String ChangeFilePropertiesUtil_Executabletip;
    
    /**
     * ChangeFilePropertiesWizard numbered keys are listed in string order, so _10 follows _0 and
     * _3 comes after _25. Only the exact names matter to the loader.
     */
    public static String ChangeFilePropertiesWizard_0;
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
    public static String ChangeFilePropertiesWizard_59;
    public static String ChangeFilePropertiesWizard_6;
    public static String ChangeFilePropertiesWizard_60;
    public static String ChangeFilePropertiesWizard_61;
    public static String ChangeFilePropertiesWizard_9;

    /**
     * Prefixes with a single numbered key, such as ChangeFolderLabelProvider_0 and
     * ChangeHunkTargetAction_0, need exactly one properties line each.
     */
    public static String ChangeFolderLabelProvider_0;

    public static String ChangeHunkTargetAction_0;

    /**
     * ChangesDialog has fifteen numbered keys, _0 through _14, in string order.
     */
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

    /**
     * Every declared field is assigned a value when the class loads, either from the file or as
     * the missing-message text. None of them is null after initialization, provided its modifiers
     * are left unchanged.
     */
    public static String ChangesDomainAdapter_0;
    public static String ChangesDomainAdapter_1;
    public static String ChangesDomainAdapter_3;

    /**
     * ChangesDropTargetAdapter's keys are matched individually. A gap in the numbers has no
     * effect, because the loader never walks a numeric sequence.
     */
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

    /**
     * A query name key is used as a plain label string. The loader assigns it in the same pass as
     * every other field.
     */
    public static String ChangeSetComponentFunction_queryName;

    public static String ChangeSetHyperlinkHandler_openChangeSetProgress;
    public static String ChangeSetHyperlinkHandler_UnableToResolveUriError;

    public static String ChangeSetLinksQuery_0;

    /**
     * Three query-name keys from different classes sit together here. Their position has no
     * effect; each is found by its own full name.
     */
    public static String ChangeSetQuery_queryName;
    public static String ComponentsWithSuspendedChangeSetsQuery_queryName;
    public static String SuspendedChangeSetsQuery_queryName;

    /**
     * The ChangeSetQuery editor keys mirror the baseline and workspace query keys in shape but are
     * distinct entries, so each query type can be worded on its own.
     */
    public static String ChangeSetQueryEditor_QUERY_TYPE;

    public static String ChangeSetQueryEditorHeader_HEADER_TITLE;

    public static String ChangeSetQueryEditorInput_NEW_QUERY_TITLE;

    public static String ChangeSetQueryWorkingCopy_INVALID_EDITOR_INPUT_TYPE_MSG;
    public static String ChangeSetQueryWorkingCopy_NEW_QUERY_NAME;
    public static String ChangeSetQueryWorkingCopy_SEARCH_CRITERIA_INCOMPLETE_MSG;
    public static String ChangeSetQueryWorkingCopy_WORKING_COPY_NAME;

    /**
     * A "decorate" key that wraps a name typically carries a {0} placeholder. Whether one is there
     * depends on the properties value, and NLS.bind leaves text without placeholders unchanged.
     */
    public static String ChangeSetSearchCriteria_decorateStreamName;

    /**
     * ChangeSetSearchCriteriaPart holds many labels, phrases and error texts. Keeping every key
     * here in sync with the properties files matters, because a single misspelled key yields the
     * missing-message placeholder in that label only.
     */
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

    /**
     * Wizard page title and description keys are independent of the criteria part keys above, even
     * though they belong to the same search feature.
     */
    public static String ChangeSetSearchCriteriaWizardPage_pageDescription;
    public static String ChangeSetSearchCriteriaWizardPage_pageTitle;

    /**
     * Column header keys for the change set search view are plain strings, read when the columns
     * are created.
     */
    public static String ChangeSetSearchView_commentColumn;
    public static String ChangeSetSearchView_componentColumn;
    public static String ChangeSetSearchView_creatorColumn;
    public static String ChangeSetSearchView_dateCreatedColumn;

    /**
     * Sync-report and baseline-node query names are separate keys even when they might read alike.
     */
    public static String ChangeSetsInBaselineNodeQuery_queryName;

    public static String ChangeSetsInSyncReportQuery_queryName;
	
    public static String ChangeSetToChangeDescriptionFunction_0;

    /**
     * ChangeSetUnknownCreator has no underscore-separated prefix. NLS needs no such form: any
     * valid Java identifier works as a key.
     */
    public static String ChangeSetUnknownCreator;

    public static String ChangeSnapshotOwnerAction_SetSnapshotOwnerJobName;

    /**
     * ChangesPreferencePage numbered keys are listed in string order. Named keys such as
     * _ShowInTree and _BaselinesAll follow the numbered ones and are matched the same way.
     */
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
     * The "nothing to show" dialog uses a title key and a message key. Both must exist for the
     * dialog to show real text in every locale.
     */
    public static String ChangesViewConverter_fetchingComponentJobName;
    public static String ChangesViewConverter_NOTHING_TO_SHOW_DIALOG_MESSAGE;
    public static String ChangesViewConverter_NOTHING_TO_SHOW_DIALOG_TITLE;

    /**
     * The filter preference labels are four separate keys, one per filter option.
     */
    public static String ChangesViewFilterActionGroup_ShowComponentsNotLoadedPreference;
    public static String ChangesViewFilterActionGroup_ShowUnchangedComponentsPreference;
    public static String ChangesViewFilterActionGroup_ShowUntrackedWorkspacesPreference;
    public static String ChangesViewFilterActionGroup_ShowAddedOrRemovedComponentPreference;

    public static String ChangesViewPage_0;
    public static String ChangesViewPage_1;

    /**
     * ChangeVisibilityComponentAction has seven numbered keys, _0 through _6, plus one named key
     * for the multiple-components dialog title.
     */
    public static String ChangeVisibilityComponentAction_0;
    public static String ChangeVisibilityComponentAction_1;
    public static String ChangeVisibilityComponentAction_2;
    public static String ChangeVisibilityComponentAction_3;
    public static String ChangeVisibilityComponentAction_4;
    public static String ChangeVisibilityComponentAction_5;
    public static String ChangeVisibilityComponentAction_6;
    public static String ChangeVisibilityComponentAction_multipleComponentsDialogTitle;

    public static String CheckinAllAction_0;

    /**
     * Keys such as localChangeCountFormat hold text in which NLS.bind substitutes the count. The
     * key itself only stores the pattern.
     */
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

    /**
     * CheckoutSelectedAction numbered keys run from _0 through _10 in string order, eleven fields
     * in all.
     */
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

    /**
     * CheckoutSelectedWizard's numbered keys are declared out of numeric order (_2, _20, _21, _22,
     * then _3 onward). The loader is indifferent to this.
     */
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

    /**
     * CONFIRM_OVERWRITE_TITLE and CONFIRM_OVERWRITE_MESSAGE are two keys read separately to build
     * one confirmation.
     */
    public static String ClipboardOrFilePart_CLIPBOARD;
    public static String ClipboardOrFilePart_CONFIRM_OVERWRITE_MESSAGE;
    public static String ClipboardOrFilePart_CONFIRM_OVERWRITE_TITLE;
    public static String ClipboardOrFilePart_FILE;
    public static String ClipboardOrFilePart_NO_CONTENT_TO_WRITE;
    public static String ClipboardOrFilePart_OPEN_LOCATION;
    public static String ClipboardOrFilePart_SAVE_LOCATION;

    /**
     * A single job-name key for one action. Like every field, it is assigned once during class
     * initialization.
     */
    public static String CloseAction_JOB_NAME;

    /**
     * CollaborationEditPart has seven numbered keys, _0 through _6.
     */
    public static String CollaborationEditPart_0;
    public static String CollaborationEditPart_1;
    public static String CollaborationEditPart_2;
    public static String CollaborationEditPart_3;
    public static String CollaborationEditPart_4;
    public static String CollaborationEditPart_5;
    public static String CollaborationEditPart_6;

    /**
     * The Default-prefixed labels and the plain Incoming and Outgoing labels are four separate
     * keys. Which one is shown is decided where the figure is drawn.
     */
    public static String CollaborationFigure_0;
    public static String CollaborationFigure_DefaultIncomingLabel;
    public static String CollaborationFigure_DefaultOutgoingLabel;
    public static String CollaborationFigure_IncomingLabel;
    public static String CollaborationFigure_OutgoingLabel;

    public static String CollaborationPropertySection_0;
    public static String CollaborationPropertySection_2;
    public static String CollaborationPropertySection_4;
    public static String CollaborationPropertySection_5;

    /**
     * Keys whose names mark "all" variants, such as ALL_QUERIES and ALL_STREAMS, are ordinary
     * independent strings.
     */
    public static String CombinedWorkspacesAndOwnedComponentsQuery_0;
    public static String CombinedWorkspacesAndOwnedComponentsQuery_ALL_QUERIES;

    public static String CombinedWorkspacesAndOwnedComponentsQuery_ALL_STREAMS;

    public static String CombinedWorkspacesAndOwnedComponentsQuery_FETCH_FOLDERS_OP_NAME;

    /**
     * The singular and plural variants of the ignored and unchanged dialogs (RESOURCE_ versus
     * RESOURCES_) are separate keys. The caller picks one by the number of resources involved.
     */
    public static String CommitAction_CheckinInJobName;
    public static String CommitAction_ALL_RESOURCE_IGNORED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCE_IGNORED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCE_IGNORED_DIALOG_TITLE;
    public static String CommitAction_RESOURCES_IGNORED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCES_IGNORED_DIALOG_TITLE;
    public static String CommitAction_RESOURCES_UNCHANGED_DIALOG_TITLE;
    public static String CommitAction_RESOURCE_UNCHANGED_DIALOG_MESSAGE;
    public static String CommitAction_RESOURCES_UNCHANGED_DIALOG_MESSAGE;

    /**
     * Compare-related keys are plain labels and job names, each a single properties entry.
     */
    public static String CompareBaselinesHook_COMPARE_JOB_NAME;

    public static String CompareComponentContextWithBaselineAction_SelectBaseline2Title;

    public static String CompareComponentContextWithBaselineAction_SelectBaselineTitle;

    public static String CompareComponentWithBaselineAction_FetchingComponentJobName;


	/**
	 * FlowNodeRepositoryPropertySection has eight numbered keys, _1 through _8.
	 */
	public static String FlowNodeRepositoryPropertySection_1;
	public static String FlowNodeRepositoryPropertySection_2;
	public static String FlowNodeRepositoryPropertySection_3;
	public static String FlowNodeRepositoryPropertySection_4;
	public static String FlowNodeRepositoryPropertySection_5;
	public static String FlowNodeRepositoryPropertySection_6;
	public static String FlowNodeRepositoryPropertySection_7;
	public static String FlowNodeRepositoryPropertySection_8;

	public static String FlowVisActionBarContributor_0;

	/**
	 * FlowVisContextMenuProvider numbered keys appear in string order (_1, _10, _11, _12, then _2
	 * onward); eleven in all, _1 through _12.
	 */
	public static String FlowVisContextMenuProvider_1;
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

	/**
	 * FlowVisEditor has four numbered keys, _0 through _3.
	 */
	public static String FlowVisEditor_0;
	public static String FlowVisEditor_1;
	public static String FlowVisEditor_2;
	public static String FlowVisEditor_3;

	public static String FlowVisLayoutEditPolicy_0;

	/**
	 * FlowVisPaletteFactory keys are in string order, so _10 through _14 come right after _1.
	 */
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

	public static String FolderChildrenQuery_0;

	public static String FlowNodesCommand_0;


	/**
	 * Folder query names are stored per query class, so two queries can be labeled differently in
	 * each locale.
	 */
	public static String FoldersInChangeSetQuery_queryName;
	public static String FoldersInComponentSyncReportQuery_queryName;
	
	/**
	 * GapFillingDialog keys include SINGULAR/PLURAL pairs for accept, resume and show-missing. The
	 * pair member is chosen by the dialog code, not here.
	 */
	public static String GapFillingDialog_ASTERIX_BOLD;
	public static String GapFillingDialog_BEGIN_MERGE;
	public static String GapFillingDialog_ACCEPT_SINGULAR;
	public static String GapFillingDialog_ACCEPT_PLURAL;
	public static String GapFillingDialog_RESUME_SINGULAR;
	public static String GapFillingDialog_RESUME_PLURAL;
	public static String GapFillingDialog_SHOW_CHANGE_EXPLORER;
	public static String GapFillingDialog_SHOW_MISSING_SINGULAR;
	public static String GapFillingDialog_SHOW_MISSING_PLURAL;
	public static String GapFillingDialog_ALL_CHANGE_SETS;
	public static String GapFillingDialog_ACCEPT_ALL_CHANGE_SETS;
	
	/**
	 * The change-log dialog's many keys include numbered CONTENT_ASSIST_NAME_0 through _3 and
	 * CONTENT_ASSIST_DATE_0 through _2. Each is a separate entry, not an indexed array.
	 */
	public static String GenerateChangeLogDialog_REROOT_DIRECTION;
	public static String GenerateChangeLogDialog_REROOT_COMPONENTS;
	public static String GenerateChangeLogDialog_REROOT_BASELINES;
	public static String GenerateChangeLogDialog_REROOT_ROOT;
	public static String GenerateChangeLogDialog_REROOT_DISABLED;
	public static String GenerateChangeLogDialog_CHANGE_LOG_FILE_NAME;
	public static String GenerateChangeLogDialog_CONTENT_ASSIST_NAME_LABEL;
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
	/**
	 * An error-text key such as INVALID_DATE_FORMAT is just the message. Parsing and validating
	 * the date happens elsewhere.
	 */
	public static String GenerateChangeLogDialog_INVALID_DATE_FORMAT;
	
	/**
	 * INCOMING and OUTGOING labels for the repository operation are distinct from the dialog's
	 * DIRECTION_ keys above, so the two sets can be worded differently.
	 */
	public static String GenerateChangeLogRepositoryOperation_INCOMING;
	public static String GenerateChangeLogRepositoryOperation_NO_CHANGES_DIALOG_TITLE;
	public static String GenerateChangeLogRepositoryOperation_NO_CHANGES_DIALOG_MESSAGE;
	public static String GenerateChangeLogRepositoryOperation_OUTGOING;

	/**
	 * GenerateLoadRulesDialog has Single and Plural variants for its title, description and
	 * file-name labels. Each variant is its own key, chosen by the dialog according to how many
	 * items it handles.
	 */
	public static String GenerateLoadRulesDialog_AddedComment;
	public static String GenerateLoadRulesDialog_BrowseButtonLabel;
	public static String GenerateLoadRulesDialog_CreateEclipseProjectsButtonLabel;
	public static String GenerateLoadRulesDialog_DefaultLoadRuleName;
	public static String GenerateLoadRulesDialog_DestinationGroupDescription;
	public static String GenerateLoadRulesDialog_DestinationGroupLabel;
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
	
	/**
	 * GenericLightDecorator has three numbered keys and one named key; only these exact names are
	 * loaded.
	 */
	public static String GenericLightDecorator_18;
	public static String GenericLightDecorator_3;
	public static String GenericLightDecorator_4;
	public static String GenericLightDecorator_SHARE_ROOT_DECORATOR;

	/**
	 * Editor keys for error and must-not-be-null messages are ordinary strings. Any argument in
	 * them is filled in by NLS.bind where the message is built.
	 */
	public static String GraphicalBaselinesEditor_CopyUrlAction;
	public static String GraphicalBaselinesEditor_RefreshAction;
	public static String GraphicalBaselinesEditor_ToggleDebugAction;
	public static String GraphicalBaselinesEditor_ErrorDuringMessage;
	public static String GraphicalBaselinesEditor_PageMustNotNull;
	public static String GraphicalBaselinesEditor_InputMustNotNull;
	public static String GraphicalBaselinesEditorInput_EditorName_ShowComponentBaselinesMode;
	public static String GraphicalBaselinesEditorInput_RepoMustNotNull;
	public static String GraphicalBaselinesEditorInput_ModeMustNotNull;
	/**
	 * IllegalMode, IllegalMode2 and IllegalMode3 are three independent keys that share a stem.
	 */
	public static String GraphicalBaselinesEditorInput_IllegalMode;
	public static String GraphicalBaselinesEditorInput_IllegalMode2;
	public static String GraphicalBaselinesEditorInput_IllegalMode3;
	public static String GraphicalBaselinesEditorInput_ComponentMustNotNull;

	/**
	 * Page keys including LIFECYCLE_DONT_SHOW_AGAIN are loaded like any other label.
	 */
	public static String GraphicalBaselinesPage_BaselineDiagramTitle;
	public static String GraphicalBaselinesPage_Refresh;
	public static String GraphicalBaselinesPage_update;
	public static String GraphicalBaselinesPage_NotInitializedMessage;
	public static String GraphicalBaselinesPage_DiagramLifecycleMessage;
	public static String GraphicalBaselinesPage_InvalidMode;
	public static String GraphicalBaselinesPage_LIFECYCLE_DONT_SHOW_AGAIN;
	public static String GraphicalBaselinesPage_RedoAction;
	public static String GraphicalBaselinesPage_UndoAction;

	/**
	 * Hierarchical query names and job names are separate keys for root and sub queries.
	 */
	public static String HierarchicalRootComponentQuery_Name;
	public static String HierarchicalRootComponentQuery_CheckingForComponentHierarchyFileJobName;	
	public static String HierarchicalSubComponentQuery_Name;
	public static String HierarchicalRootBaselineQuery_JobName;
	public static String HierarchicalRootBaselineSetQuery_Name;

	public static String HierarchicalSubBaselineSetQuery_Name;
	public static String HistoryAcceptAction_acceptingJobName;
	
	/**
	 * Single-digit numbered keys for HistoryEntryDomainAdapter are _2 and _4; they are matched by
	 * those exact names.
	 */
	public static String HistoryEntryDomainAdapter_2;
	public static String HistoryEntryDomainAdapter_4;
	
	public static String HistoryEntryLabelProvider_0;
	
	/**
	 * The history preference labels and error messages are each their own entry. A validation
	 * message that names a limit receives the number through NLS.bind.
	 */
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
	
	/**
	 * Error-message keys for reversing changes are plain text; the action that detects the error
	 * decides which one to show.
	 */
	public static String HistoryReverseChangesAction_invalidSelectionErrorMessage;
	public static String HistoryReverseChangesAction_noChangeSetFoundErrorMessage;
	public static String HistoryReverseChangesAction_reversingJobName;
    public static String HistoryReverseChangesAction_multipleWorkspacesMessage;

	/**
	 * WorkspaceHistoryView keys appear both here and further down; each is found by name wherever
	 * it is declared.
	 */
	public static String WorkspaceHistoryView_streamName;
	public static String WorkspaceHistoryView_streamComponentName;
	public static String WorkspaceHistoryView_workspaceName;
	public static String WorkspaceHistoryView_workspaceComponentName;
	public static String WorkspaceHistoryView_notIntializedMessage;

	/**
	 * HistoryView has a large set of column, action and state keys. The loader assigns every one
	 * in the same single pass, so the cost of adding a key is one more properties lookup at class
	 * initialization.
	 */
	public static String HistoryView_AddedByColumn;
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
	/**
	 * State label keys (Added, Deleted, Initial and so on) are separate strings, so a translation
	 * can change any one of them without touching the rest.
	 */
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
	
	/**
	 * HistoryViewUtil keys mix titles and texts. A title/text pair such as foundTitle and
	 * foundText is two entries read separately.
	 */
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
	
	/**
	 * IgnoreAction keys include progress names, dialog titles and labels, each loaded
	 * independently.
	 */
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
	
	/**
	 * IgnoredResourceLabelProvider has seven numbered keys, _0 through _6.
	 */
	public static String IgnoredResourceLabelProvider_0;
	public static String IgnoredResourceLabelProvider_1;
	public static String IgnoredResourceLabelProvider_2;
	public static String IgnoredResourceLabelProvider_3;
	public static String IgnoredResourceLabelProvider_4;
	public static String IgnoredResourceLabelProvider_5;
	public static String IgnoredResourceLabelProvider_6;

	/**
	 * IgnorePatternDialog numbered keys are in string order, with named keys for the job name and
	 * the singular and plural rule-count texts after them.
	 */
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
	public static String IgnorePatternDialog_RULE_COUNT;
	public static String IgnorePatternDialog_RULE_COUNT_SINGULAR;

	/**
	 * IgnorePendingChangeAction keys mix numbered, Dialog_Message and upper-case named forms. The
	 * upper-case names must be matched in upper case.
	 */
	public static String IgnorePendingChangeAction_0;
	public static String IgnorePendingChangeAction_Dialog_Message;
	public static String IgnorePendingChangeAction_1;
	public static String IgnorePendingChangeAction_2;
	public static String IgnorePendingChangeAction_3;
	public static String IgnorePendingChangeAction_4;
	public static String IgnorePendingChangeAction_5;
	public static String IgnorePendingChangeAction_6;
	public static String IgnorePendingChangeAction_CANNOT_IGNORE_UNLOADED_FILES_OR_FOLDERS;	
	public static String IgnorePendingChangeAction_MAY_ONLY_IGNORE_LOADED_FILES_AND_FOLDERS;
	public static String IgnorePendingChangeAction_UNSUPPORTED_MULTI_SANDBOX_IGNORE;
	public static String IgnorePendingChangeAction_UNSUPPORTED_MULTI_SANDBOX_IGNORE_DIALOG_TITLE;
	
	
	public static String IHistoryViewColumn_NOT_APPLICABLE;

	/**
	 * Two numbered keys for the information bar, _0 and _1.
	 */
	public static String InaccessibleWorkspaceInformationBarUtil_0;
	public static String InaccessibleWorkspaceInformationBarUtil_1;
	
	public static String ItemContainerManager_fireChangeEventsJobName;

	/**
	 * ItemPermissionUtil scope-and-name keys are separate per scope kind, so each scope can be
	 * formatted differently in each locale.
	 */
	public static String ItemPermissionUtil_AccessGroupScopeAndName;
	public static String ItemPermissionUtil_ContributorScopeAndName;
	public static String ItemPermissionUtil_ProjectAreaScopeAndName;
	public static String ItemPermissionUtil_public;
	public static String ItemPermissionUtil_TeamAreaScopeAndName;
	
	/**
	 * JazzInputPatchPage keys cover labels, error messages and progress texts, each a single
	 * properties line.
	 */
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


    /**
     * PlaceSearchCriteriaPart labels are loaded one per field; the radio labels for streams and
     * workspaces are separate keys.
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

    /**
     * PlatformIgnoreChangeDialog has both named keys and numbered keys _0 through _3.
     */
    public static String PlatformIgnoreChangeDialog_UpdatePathIgnoredOrSharedTableText;
    public static String PlatformIgnoreChangeDialog_WillBeIgnoredText;
    public static String PlatformIgnoreChangeDialog_ResourcesIgnoredSharedStatusText;
    public static String PlatformIgnoreChangeDialog_WillBeSharedText;
    public static String PlatformIgnoreChangeDialog_ExplanationLabel;

    public static String PlatformIgnoreChangeDialog_VerifyIgnoreListChange_ShellTitle;

    public static String PlatformIgnoreChangeDialog_0;

    public static String PlatformIgnoreChangeDialog_1;

    public static String PlatformIgnoreChangeDialog_2;

    public static String PlatformIgnoreChangeDialog_3;

    public static String PlatformIgnoreChangeCollector_ScanningProjectsProgressName;

    public static String PortSourceQuery_queryName;
    /**
     * SaveIntoActivityContributionItem has five numbered keys, _0 through _4.
     */
    public static String SaveIntoActivityContributionItem_0;
    public static String SaveIntoActivityContributionItem_1;
    public static String SaveIntoActivityContributionItem_2;
    public static String SaveIntoActivityContributionItem_3;
    public static String SaveIntoActivityContributionItem_4;

    public static String SaveIntoNewActivityAction_CheckinChangesProgressName;
    public static String SaveIntoNewActivityAction_CheckinText;

    public static String ScmDomain_setTreeSelectionJobName;

    /**
     * PreferencesListener numbered keys are spread over many declarations separated by blank
     * lines. Blank lines are ignored, and each field is loaded by name.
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

    /**
     * PreparedLoadHandler's numbered keys run from _0 to _17 with named keys mixed in. All are
     * matched individually, whatever their layout.
     */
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

    /**
     * The LoadLocationRequestOverlap, LoadLocationShareOverlap and SandboxOverlap keys are three
     * distinct messages.
     */
    public static String PreparedLoadHandler_LoadLocationRequestOverlap;

    public static String PreparedLoadHandler_LoadLocationShareOverlap;
    public static String PreparedLoadHandler_SandboxOverlap;

    public static String PreparedLoadHandler_MultipleSandboxLoadDialogMessage;
    public static String PreparedLoadHandler_MultipleSandboxLoadDialogTitle;

    public static String PreparedLoadHandler_MultipleSandboxLoadMultiStatus;

    public static String PreparedLoadHandler_UnknownVersionableName;

    public static String PreparedLoadHandler_16;

    public static String PreparedLoadHandler_17;

    /**
     * RebuildCFAJob has numbered keys plus title/description pairs for errors and for a missing
     * sharing-info case. Each member of a pair is its own key.
     */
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

    public static String RebuildCFAJob_7;

    public static String RebuildCFAJob_ErrorsOccurredTitle;

    public static String RebuildCFAJob_ErrorsOccurredDescription;

    public static String RebuildCFAJob_NoSharingInfoFoundTitle;

    public static String RebuildCFAJob_NoSharingInfoFoundDescription;

    /**
     * RefreshFlowNodesCommand's numbered keys are _0, _1, _4, _5 and _6, matched by exact name.
     */
    public static String RefreshFlowNodesCommand_0;
    public static String RefreshFlowNodesCommand_1;

    public static String RefreshFlowNodesCommand_4;
    public static String RefreshFlowNodesCommand_5;
    public static String RefreshFlowNodesCommand_6;

    /**
     * RefreshSandboxAction keys must be spelled exactly as declared in every properties file,
     * FindAllLocalChangeTsask included.
     */
    public static String RefreshSandboxAction_0;
    public static String RefreshSandboxAction_1;
    public static String RefreshSandboxAction_FindLocalChangesInSandbox;
    public static String RefreshSandboxAction_FindAllLocalChanges;
    public static String RefreshSandboxAction_FindLocalChangesInSandboxTask;
    public static String RefreshSandboxAction_FindAllLocalChangeTsask;
    public static String RefreshSandboxAction_FindAllRemoteChanges;

    public static String RefreshSandboxDialog_0;

    /**
     * RemoteFileEditorInput keys include IOException_Messge, which must be spelled the same way in
     * the properties files to match.
     */
    public static String RemoteFileEditorInput_0;
    public static String RemoteFileEditorInput_1;
    public static String RemoteFileEditorInput_IOException_Messge;

    /**
     * RemoveAsSubcomponentAction confirmation descriptions come in separate keys for the stream,
     * workspace and inaccessible cases.
     */
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_IN_STREAM;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_IN_WORKSPACE;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_INACCESSIBLE;
    public static String RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_TITLE;
    public static String RemoveAsSubcomponentAction_INACCESSIBLE_COMPONENT;
    public static String RemoveAsSubcomponentAction_JOB_NAME;

    /**
     * The RemoveChangeRequestAction and RemoveChangeSetChangeRequestsAction numbered keys are
     * separate prefixes, so their numbers do not collide.
     */
    public static String RemoveChangeRequestAction_0;
    public static String RemoveChangeRequestAction_1;

    public static String RemoveChangeRequestAction_2;
    public static String RemoveChangeRequestAction_3;

    public static String RemoveChangeSetChangeRequestsAction_0;
    public static String RemoveChangeSetChangeRequestsAction_1;
    public static String RemoveChangeSetChangeRequestsAction_2;

    public static String RemoveChangeSetChangeRequestsAction_3;
    public static String RemoveChangeSetChangeRequestsAction_4;

    /**
     * The RemoveChangeSetLinksAction invalid-selection messages have separate keys for the empty
     * and multi-repository cases.
     */
    public static String RemoveChangeSetLinksAction_CONFIRM_DIALOG_MESSAGE;
    public static String RemoveChangeSetLinksAction_CONFIRM_DIALOG_TITLE;

    public static String RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_MESSAGE_EMPTY;
    public static String RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_MESSAGE_MULTI_REPO;

    public static String RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_TITLE;
    public static String RemoveChangeSetLinksAction_JOB_NAME;

    /**
     * Three numbered message keys, Message1 through Message3, for one removal dialog. The dialog
     * code joins them as it needs.
     */
    public static String RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage1;
    public static String RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage2;

    public static String RemoveComponentsInContributorPlaceAction_RemoveComponentHierarchyDialogMessage3;

    public static String RemoveNotesCommand_0;
    public static String RemovePendingPortAction_JOB_NAME;
    public static String RemovePendingPortAction_REMOVE_CONFIRMATION_MESSAGE;

    public static String RemovePendingPortAction_REMOVE_CONFIRMATION_SINGLE_MESSAGE;
    public static String RemovePendingPortAction_REMOVE_CONFIRMATION_TITLE;
    public static String RemoveSuspendedActivityAction_0;

    /**
     * RenameAbstractPlaceWrapperAction has numbered keys _0 through _2 plus a TITLE key.
     */
    public static String RenameAbstractPlaceWrapperAction_0;

    public static String RenameAbstractPlaceWrapperAction_1;

    public static String RenameAbstractPlaceWrapperAction_2;

    public static String RenameAbstractPlaceWrapperAction_TITLE;

    public static String RenameChangeSetAction_1;

    /**
     * RenameChangeSetUtil keys include NotLoggedIChecknDialogMessage, spelled as declared, which
     * must appear with that exact spelling in the properties files.
     */
    public static String RenameChangeSetUtil_ConnectionErrorTitle;

    public static String RenameChangeSetUtil_CreatorSetDialogMessage;

    public static String RenameChangeSetUtil_NotAuthorizedTitle;

    public static String RenameChangeSetUtil_NotLoggedIChecknDialogMessage;
    public static String RenameChangeSetUtil_NotLoggedInDialogTitle;

    public static String RenameChangeSetUtil_NotLoggedInDialogMessage;
    /**
     * Rename-component keys include a whitespace error message. The check that uses it lives in
     * the action, not here.
     */
    public static String RenameComponentAction_0;

    public static String RenameComponentAction_2;

    public static String RenameComponentAction_DialogMessage;

    public static String RenameComponentAction_WhitespaceErrorMessage;

    /**
     * Folder rename keys are split between the Action and Operation prefixes, each with its own
     * OperationName.
     */
    public static String RenameFolderAction_OperationName;

    public static String RenameFolderAction_DialogTitle;

    public static String RenameFolderAction_DialogPrompt;
    public static String RenameFolderAction_DialogDefaultValue;

    public static String RenameFolderOperation_OperationName;

    /**
     * Query-item rename keys cover the dialog title, message, job name and whitespace error.
     */
    public static String RenameQueryItemAction_RenameQueryItemDialogMessage;

    public static String RenameQueryItemAction_RenameQueryItemDialogTitle;

    public static String RenameQueryItemAction_RenameQueryItemJobName;

    public static String RenameQueryItemAction_WhiteSpaceErrorMessage;

    /**
     * RenameShareRootAction keys include separate messages for a share root and for a project,
     * plus a BackslashInvalidCharacter message for a rejected name.
     */
    public static String RenameShareRootAction_0;

    public static String RenameShareRootAction_RenameDialogTitle;

    public static String RenameShareRootAction_RenameShareRootMessage;

    public static String RenameShareRootAction_RenameProjectMessage;

    public static String RenameShareRootAction_CannotRenameDialogMessage;

    public static String RenameShareRootAction_NewNameLabel;

    public static String RenameShareRootAction_BackslashInvalidCharacter;

    public static String RenameShareRootAction_RenamingShareRootInRepositoryJobName;

    /**
     * Three keys for saving a remote activity comment: a job name, a text and a progress name.
     */
    public static String RenameRemoteActivityComment_SavingCommentJobName;
    public static String RenameRemoteActivityComment_SavingText;
    public static String RenameRemoteActivityComment_SavingCommentProgressName;

    /**
     * ReplaceAction has numbered keys _0 through _2.
     */
    public static String ReplaceAction_0;
    public static String ReplaceAction_1;
    public static String ReplaceAction_2;

    /**
     * Replace-component keys span several prefixes (Action, ChoicePage, WithBaselineAction,
     * WithWorkspaceComponentAction, Wizard). Each prefix is independent.
     */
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

    /**
     * ReplaceWithSnapshotAction has six numbered keys, _0 through _5.
     */
    public static String ReplaceWithSnapshotAction_0;

    public static String ReplaceWithSnapshotAction_1;

    public static String ReplaceWithSnapshotAction_2;

    public static String ReplaceWithSnapshotAction_3;

    public static String ReplaceWithSnapshotAction_4;
    public static String ReplaceWithSnapshotAction_5;

    /**
     * ReplaceWorkspaceWithFlowTarget has numbered keys _0 through _3 and three keys for the
     * unchecked-in-changes dialog.
     */
    public static String ReplaceWorkspaceWithFlowTarget_0;
    public static String ReplaceWorkspaceWithFlowTarget_1;
    public static String ReplaceWorkspaceWithFlowTarget_2;
    public static String ReplaceWorkspaceWithFlowTarget_3;
    public static String ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogMessage;

    public static String ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogCheckInButton;
    public static String ReplaceWorkspaceWithFlowTarget_UncheckedInChangesDialogReplaceButton;

    /**
     * RepositoryCombo numbered keys are matched individually; a key number with no declared field
     * is reported as unused.
     */
    public static String RepositoryCombo_1;
    public static String RepositoryCombo_2;
    public static String RepositoryCombo_3;
    public static String RepositoryCombo_5;
    public static String RepositoryCombo_6;
    public static String RepositoryCombo_7;
    public static String RepositoryCombo_8;
    public static String RepositoryCombo_9;

    public static String RepositoryContributorsQuery_0;

    /**
     * Picker error keys differ by what was wrongly selected (component, folder, invalid). Each is
     * its own message.
     */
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

    /**
     * RepositoryFilesView keys include separate status-line messages for single and multiple
     * selection; the view chooses between them.
     */
    public static String RepositoryFilesView_0;
    public static String RepositoryFilesView_emptyViewInstructions;
    public static String RepositoryFilesView_pendingText;

    public static String RepositoryFilesView_fetchingConfigurationJobName;
    public static String RepositoryFilesView_refreshAction;

    public static String RepositoryFilesView_multiSelectionStatusLineMessage;

    public static String RepositoryFilesView_singleSelectionStatusLineMessage;

    /**
     * The locked-by-me and locked-by-other title decorators are separate keys, so the two states
     * can be worded differently.
     */
    public static String RepositoryFilesView_streamLockedByMeTitleDecorator;
    public static String RepositoryFilesView_streamLockedByOtherTitleDecorator;
    public static String RepositoryFilesView_VersionIdLabel;

    public static String RepositoryNodeLabelProvider_0;

    public static String RepositoryPicker_0;

    public static String RepositoryUtils_1;

    public static String RepositoryUtils_2;

    /**
     * The content-overwrite confirmation has a plural-style message key and a _SINGLE key; one or
     * the other is chosen by the caller.
     */
    public static String ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_MESSAGE;
    public static String ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_MESSAGE_SINGLE;

    public static String ResolveChangeDetailWithProposedAction_CONFIRM_CONTENT_OVERWRITE_DIALOG_TITLE;
    public static String ResolveChangeDetailWithProposedAction_JOB_NAME;

    public static String ResolveAsMerged_0;

    public static String ResolveVersionableChangeWithProposedAction_JOB_NAME;

    /**
     * ResolveWithMineAction has numbered keys _0 through _3.
     */
    public static String ResolveWithMineAction_0;
    public static String ResolveWithMineAction_1;

    public static String ResolveWithMineAction_2;
    public static String ResolveWithMineAction_3;

    public static String ResolveAction_description;
    public static String ResolveAction_LocalConflict;
    public static String ResolveAction_RemoteConflict;

    /**
     * The ResolveWithProposed keys hold a title, a message, a job name and a progress name, each
     * loaded on its own.
     */
    public static String ResolveWithProposed_ConfirmProposedMessage;

    public static String ResolveWithProposed_ConfirmProposedTitle;

    public static String ResolveWithProposed_ResolveProposedJobName;

    public static String ResolveWithProposed_ResolveProposedTitle;

    public static String ResolveWithProposed_ResolvingProposedProgressName;

    public static String ResolveWithProposedAction_0;

    public static String ResolveWithProposed_0;

    /**
     * Keys from unrelated classes sit together here; declaration position never groups or links
     * them.
     */
    public static String ConflictsPromptManager_jobName;
    public static String ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_TITLE;
    public static String ResourceSandboxEditorInputSource_COULD_NOT_OPEN_EDITOR_DIALOG_TEXT;

    /**
     * ResourceSandboxFileFactory has seven numbered keys, _0 through _6.
     */
    public static String ResourceSandboxFileFactory_0;
    public static String ResourceSandboxFileFactory_1;
    public static String ResourceSandboxFileFactory_2;
    public static String ResourceSandboxFileFactory_3;
    public static String ResourceSandboxFileFactory_4;
    public static String ResourceSandboxFileFactory_5;
    public static String ResourceSandboxFileFactory_6;
    public static String RootChildrenQuery_1;

    /**
     * SafelyDeleteStreamDialog numbered keys are matched by exact name.
     */
    public static String SafelyDeleteStreamDialog_0;

    public static String SafelyDeleteStreamDialog_1;
    public static String SafelyDeleteStreamDialog_2;
    public static String SafelyDeleteStreamDialog_4;
    public static String SafelyDeleteStreamDialog_5;
    public static String SafelyDeleteStreamDialog_6;

    public static String SafelyDeleteStreamDialog_7;

    public static String SafelyDeleteStreamDialog_8;

    public static String ShedBackupPreferencePage_4;

    /**
     * A decoration key is a plain string; the label provider adds it to a label.
     */
    public static String SandboxBaseLabelProvider_ECLIPSE_WORKSPACE_DECORATION;

    /**
     * SandboxPreferencePage has labels, tooltips and confirmation messages, with one-sandbox and
     * many-sandbox variants kept as separate keys.
     */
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
     * SaveImageAction keys hold file filter names and dialog text. Any list structure inside a
     * value has to be split by the caller.
     */
    public static String SaveImageAction_ImageFilterNames;
    public static String SaveImageAction_AllFiles;
    public static String SaveImageAction_SaveImage;

    /**
     * Port editor keys include a default editor name and a job-runner error message, each a
     * separate entry.
     */
    public static String PortEditor_EDITOR_NAME;
    public static String PortEditor_EDITOR_NAME_DEFAULT;
    public static String PortEditor_JOB_RUNNER_ERROR_MESSAGE;

    public static String PortEditorInput_EDITOR_INPUT_NAME;

    public static String PortEditorHeader_HEADER_TITLE;

    /**
     * Change-set-to-merge text has separate keys for the hyperlink and no-hyperlink forms.
     */
    public static String PortEditorHeaderPart_PORT_LOCATION_LINK_TEXT;
    public static String PortEditorHeaderPart_NO_CHANGE_SET;
    public static String PortEditorHeaderPart_CHANGE_SET_TO_MERGE_NO_HYPERLINK;
    public static String PortEditorHeaderPart_CHANGE_SET_TO_MERGE_HYPERLINK;
    public static String PortEditorHeaderPart_ACCEPT_HYPERLINK;
    
    /**
     * PortLabelProvider has two numbered keys, _0 and _1.
     */
    public static String PortLabelProvider_0;
    public static String PortLabelProvider_1;



	/**
	 * WarnWorkspaceUpdate keys cover many singular and plural and stream-versus-workspace
	 * variants. Each variant is its own key, chosen by the warning code according to the case it
	 * has found.
	 */
	public static String WarnWorkspaceUpdate_ComponentInMultipleHierarchiesDialogTitle;
	public static String WarnWorkspaceUpdate_ComponentsInMultipleHierarchiesDialogTitle;
	public static String WarnWorkspaceUpdate_SomeComponentsInMultipleHierarchiesForReplaceDialogMessage;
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
	 * MixedComponentsInMultipleHierarchiesForReplaceDialogMessage1 through Message6 are six
	 * separate keys. Their assembly into one message happens in the code that reads them.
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
	 * Work item zoom keys are short numbered labels, matched individually.
	 */
	public static String WarnUndoUser_1;
	public static String WorkItemsZoomContext_0;
	public static String WorkItemsZoomContext_1;
	public static String WorkItemsZoomLabelProvider_0;
	public static String WorkItemsZoomLabelProvider_1;
	public static String WorkItemsZoomLabelProvider_2;
	public static String WorkItemsZoomLabelProvider_3;

	/**
	 * Component hyperlink keys hold a job name and an error message.
	 */
	public static String ComponentHyperlinkHandler_OpeningJobName;
	public static String ComponentHyperlinkHandler_OpenComponentError;


	/**
	 * The workspace and stream hyperlink and selection keys include many dialog-title variants
	 * (single or multiple, stream or workspace). Each is a separate entry.
	 */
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
	/**
	 * WorkspaceAndStreamSelectionPart mixes numbered and named keys. The singular and plural forms
	 * (ItemFoundMessage versus ItemsFoundMessage, and the rest) are chosen by the caller according
	 * to the result count.
	 */
	public static String WorkspaceAndStreamSelectionPage_0;
	public static String WorkspaceAndStreamSelectionPart_0;
	public static String WorkspaceAndStreamSelectionPart_1;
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


	/**
	 * WorkspaceComponentLabelProvider decorator keys are separate strings, one per state the label
	 * can show.
	 */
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

	/**
	 * Workspace query editor keys mirror the baseline and change set query keys but are their own
	 * entries.
	 */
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
	/**
	 * Workspace and stream selector keys include progress names and labels for an unknown owner or
	 * an unknown item.
	 */
	public static String WorkspaceStreamSelector_ExceptionWhileSearching;
	public static String WorkspaceStreamSelector_LoadingFromCacheJobName;
	public static String WorkspaceStreamSelector_NotLoggedIn;
	public static String WorkspaceStreamSelector_RepositoryMatchesMessage;

	public static String WorkspaceStreamSelector_SearchingDoneProgressName;
	public static String WorkspaceStreamSelector_SearchingProgressName;
	public static String WorkspaceStreamSelector_UnknownLabel;
	public static String WorkspaceStreamSelector_UnknownOwnerLabel;
	public static String WorkspaceStreamSelector_UpdatingWorkspaceDialogProgressName;
	/**
	 * WorkspaceUtil has numbered keys _0 through _8 and a default component name key.
	 */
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

	/**
	 * ProcessPendingPortsAction keys cover button texts, dialog messages and a job name, each one
	 * field.
	 */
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

	/**
	 * FSFileModificationValidator keys include numbered messages and separate lock and
	 * acquire-lock dialog texts and buttons.
	 */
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
	/**
	 * A single operation-name key.
	 */
	public static String ReadScopeFunction_operationName;

	/**
	 * The workspace namespace keys include both a failure message and a failure-reason message,
	 * kept separate so the two can be combined as needed.
	 */
	public static String WorkspaceNamespace_BROWSE_BUTTON;
	public static String WorkspaceNamespace_FOLDER_LABEL;
	public static String WorkspaceNamespace_SELECT_FOLDER_FAILURE;
	public static String WorkspaceNamespace_SELECT_FOLDER_FAILURE_REASON;

	/**
	 * FileExternalLink keys cover dialogs, errors and progress texts. The three fetch-failure
	 * variants (outgoing, incoming, both) are separate keys chosen by the caller.
	 */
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

	/**
	 * Global configuration control keys are short labels and a tooltip.
	 */
	public static String GlobalConfigControl_Message_Disconnected;
	public static String GlobalConfigControl_Message_Select;
	public static String GlobalConfigControl_Message_More;
	public static String GlobalConfigControl_Message_TooltipSelect;
	public static String FileExternalLink_Dlg_CurrentGlobalContext;

	/**
	 * Baseline search keys include the Basline-spelled names, which must be matched exactly as
	 * spelled in the properties files.
	 */
	public static String BaselineSearchCriteriaPart_IgnoreCaseButton;
	public static String BaselineSearchCriteriaPart_searchForBaselinesPartName;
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
	/**
	 * CreateWorkspace keys include a title, a label, a default name and a job name.
	 */
	public static String CreateWorkspace_title;
	public static String CreateWorkspace_label;
	public static String CreateWorkspace_defaultName;

	public static String CreateWorkspace_JOBNAME;

	/**
	 * Operation-history and replace job names are single keys each.
	 */
	public static String ShowOperationHistory_JOBNAME;



	public static String ReplaceInWorkspace_JOBNAME;



	/**
	 * These WorkspaceHistoryView keys complete the group declared earlier under the same prefix;
	 * position does not matter.
	 */
	public static String WorkspaceHistoryView_WorkspaceConnectionJob;

	public static String WorkspaceHistoryView_Refresh;

	public static String WorkspaceHistoryView_FetchingOperationHistory;

	public static String WorkspaceHistoryView_ProblemContactingServer;

	public static String ChangeHistorySyncReport_IncomingLabel;

	/**
	 * FileSearchCriteriaPart keys include separate messages for a missing file-name pattern and an
	 * invalid one.
	 */
	public static String FileSearchCriteriaPart_searchForFilesDialogTitle;
	public static String FileSearchCriteriaPart_fileLocationFieldLabel;
	public static String FileSearchCriteriaPart_fileCaseSensitive;
	public static String FileSearchCriteriaPart_fileNamePatternMissing;
	public static String FileSearchCriteriaPart_fileNamePatternInvalid;
	/**
	 * FileSearchCriteria_searchNameText1 through searchNameText8 are eight keys. Any joining into
	 * one search name happens outside this class.
	 */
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
	/**
	 * File search column header keys, one per column.
	 */
	public static String FileSearchView_fileNameColumn;
	public static String FileSearchView_filePathColumn;
	public static String FileSearchView_fileComponentColumn;
	public static String FileSearchView_fileVersionColumn;
	public static String FolderSearchQuery_queryName;

	/**
	 * Query item keys cover a query name and a fetch error message.
	 */
	public static String QueryItemQuery_queryName;
	public static String QueryItemQuery_fetchErrorMessage;
	public static String MoreQueryResultsWrapperLabelProvider_text;

	/**
	 * The two JoinAction keys are declared in the order _2 then _1. The order has no effect on
	 * loading.
	 */
	public static String JoinAction_inaccessibleSubcomponentInStream_proceed_2;

	public static String JoinAction_inaccessibleSubcomponentInStream_proceed_1;

	public static String PlannedForFunction_operationName;
	public static String TrackWorkspaceAction_OperationName;

	public static String UntrackWorkspaceAction_OperationName;

	/**
	 * ShowInSystemExplorerAction keys include picker text and separate error texts for preferences
	 * and for execution.
	 */
	public static String ShowInSystemExplorerAction_OperationName;
	public static String ShowInSystemExplorerAction_PickerMessage;
	public static String ShowInSystemExplorerAction_PickerTitle;
	public static String ShowInSystemExplorerAction_NoSandboxesMessageTitle;
	public static String ShowInSystemExplorerAction_NoSandboxesMessageText;
	public static String ShowInSystemExplorerAction_PreferenceErrorTitle;
	public static String ShowInSystemExplorerAction_PreferenceErrorText;

	public static String ShowInSystemExplorerAction_ExecutionErrorText;

	/**
	 * CombineChangesAction has numbered keys _0 through _3 and a dialog message key.
	 */
	public static String CombineChangesAction_0;
	public static String CombineChangesAction_1;
	public static String CombineChangesAction_2;
	public static String CombineChangesAction_3;
	public static String CombineChangesAction_Dialog_Message;

	public static String ToggleBaselinesAction_Show_Baselines;

	/**
	 * The line-delimiter labels (CRLF, CR, LF, none, platform, unknown) are separate keys, one per
	 * delimiter option.
	 */
	public static String ChangeFilePropertiesUtil_CRLFWindowsLabel;
	public static String ChangeFilePropertiesUtil_CrMacLabel;
	public static String ChangeFilePropertiesUtil_FilePropertyPreferencesLink;
	public static String ChangeFilePropertiesUtil_LfUnixLabel;
	public static String ChangeFilePropertiesUtil_NoneBinaryLabel;
	public static String ChangeFilePropertiesUtil_PlatformLabel;
	public static String ChangeFilePropertiesUtil_UnknownLabel;
	public static String ComponentControl_ComponentLabel;
	public static String ComponentControl_InaccessibleLabel;
	public static String ComponentControl_UnknownLabel;
	public static String FileSystemEditorToolkit_0;
	public static String KnownTeamRepositoryQuery_0;
	public static String PathValidator_InvalidPath;
	public static String ScmItemNamePart_NameLabel;
	public static String SetFlowTargetDirectionDialog_both;
	public static String SetFlowTargetDirectionDialog_incoming;
	public static String SetFlowTargetDirectionDialog_outgoing;
	public static String SourceControlItemViewAdvisor_0;
	public static String SourceControlItemViewAdvisor_1;
	public static String TanActions_DeleteAction;
	public static String TanActions_OpenAction;
	public static String TanActions_PropertiesAction;
	public static String TanActions_RenameAction;
	/**
	 * DateLabelProvider has eleven numbered keys, _1 through _11, plus a job name key.
	 */
	public static String DateLabelProvider_1;
	public static String DateLabelProvider_2;
	public static String DateLabelProvider_3;
	public static String DateLabelProvider_4;
	public static String DateLabelProvider_5;
	public static String DateLabelProvider_6;
	public static String DateLabelProvider_7;
	public static String DateLabelProvider_8;
	public static String DateLabelProvider_9;
	public static String DateLabelProvider_10;
	public static String DateLabelProvider_11;
	public static String DateLabelProvider_jobName;
	/**
	 * FlowNodeFigure numbered keys are matched by exact name; the remote incoming-count keys
	 * differ for streams and workspaces.
	 */
	public static String FlowNodeFigure_0;
	public static String FlowNodeFigure_2;
	public static String FlowNodeFigure_3;
	public static String FlowNodeFigure_4;
	public static String FlowNodeFigure_9;
	public static String FlowNodeFigure_10;
	public static String FlowNodeFigure_11;
	public static String FlowNodeFigure_12;
	public static String FlowNodeFigure_RemoteIncomingCountToStream;
	public static String FlowNodeFigure_RemoteIncomingCountToWorkspace;
	public static String JazzPatchTargetPage_selectedFolderRadio;
	public static String JazzPatchTargetPage_whereToApplyPageDescription;
	public static String JazzPatchTargetPage_workspaceRootRadio;
	public static String NewStreamDialog_1;
	public static String NewStreamDialog_2;
	public static String NewStreamDialog_3;
	public static String NewStreamDialog_4;
	public static String PathFunction_resolvingPathsOperationName0;
	public static String PatchModelLabelProvider_0;
	public static String SearchPreferencesPart_0;
	public static String SearchPreferencesPart_1;
	public static String SearchPreferencesPart_2;
	public static String SearchPreferencesPart_3;
	public static String SearchPreferencesPart_4;
	public static String SearchPreferencesPart_5;
	public static String SearchPreferencesPart_6;
	public static String ShowExactDateAction_0;
	public static String ShowExactDateAction_1;
	public static String StatusDialog_0;
	public static String StreamCombo_0;
	public static String StreamCombo_1;
	public static String StreamVisualizationEditorInput_0;
	public static String StreamVisualizationEditorInput_1;
	/**
	 * CreateFolderAction keys include a leading-space error message, along with the dialog title,
	 * prompt and default value.
	 */
	public static String CreateFolderAction_DialogDefaultValue;
	public static String CreateFolderAction_DialogErrorBeginsWithSpace;
	public static String CreateFolderAction_DialogPrompt;
	public static String CreateFolderAction_DialogTitle;
	public static String CreateFolderAction_ErrorMessage;
	public static String CreateFolderAction_ErrorTitle;
	public static String CreateFolderAction_OperationName;
	public static String CreateFolderOperation_OperationName;
	public static String CreateSCMFeedAction_Status;
	public static String CreateSCMFeedAction_Title;
	public static String CreateStreamFeedAction_ErrorConstructingURLError;
	public static String DatePickerControl_0;
	public static String DatePickerControl_1;
	/**
	 * DecorationDescriptor flag keys are one per decoration state, so each flag can be localized
	 * separately.
	 */
	public static String DecorationDescriptor_0;
	public static String DecorationDescriptor_1;
	public static String DecorationDescriptor_REMOTE_COMPONENT_LOADED_LOCALLY_COUNT;
	public static String DecorationDescriptor_addedFlag;
	public static String DecorationDescriptor_conflictFlag;
	public static String DecorationDescriptor_dirtyFlag;
	public static String DecorationDescriptor_ignoredFlag;
	public static String DecorationDescriptor_incomingAndOutgoingFlag;
	public static String DecorationDescriptor_incomingFlag;
	public static String DecorationDescriptor_outgoingFlag;
	public static String DecorationDescriptor_teamConflictFlag;
	/**
	 * Deliver-problem resolution keys hold error messages and titles, including a separate
	 * internal-error title.
	 */
	public static String DeliverOperationProblemResolution_CannotFindDeliverOperationDataMessage;
	public static String DeliverOperationProblemResolution_ErrorFetchingChangesFromRepoMessage;
	public static String DeliverOperationProblemResolution_ErrorMessageTitle;
	public static String DeliverOperationProblemResolution_InternalErrorMessageTitle;
	/**
	 * MissingWorkspaceComponentLabelProvider keys include a substitution pattern whose
	 * placeholders are filled by NLS.bind.
	 */
	public static String MissingWorkspaceComponentLabelProvider_INACCESSIBLE_COMPONENT_LABEL;
	public static String MissingWorkspaceComponentLabelProvider_LABEL_DECORATOR_SUBSTITUTION;
	public static String MissingWorkspaceComponentLabelProvider_NOT_IN_STREAM_DECORATOR;
	public static String MissingWorkspaceComponentLabelProvider_NOT_IN_WORKSPACE_DECORATOR;
	public static String TextControl_0;
	public static String MyTeamAreasQuery_0;


	/**
	 * The private constructor stops anyone from creating instances; all access goes through the
	 * static fields and the static methods inherited from NLS.
	 */
	private Messages() {
		// Not instantiable; all members are static.
	}

	static {
		// This initializer runs once, at class initialization. It comes after every field
		// declaration, and no field has an initializer, so nothing declared above can overwrite
		// the values it assigns. It passes the bundle name as a literal string, so that string
		// decides which properties files are read.
		NLS.initializeMessages("com.ibm.team.internal.filesystem.ui.messages", Messages.class); //$NON-NLS-1$
	}
}
