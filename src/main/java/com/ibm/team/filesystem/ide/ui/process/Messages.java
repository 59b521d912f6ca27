/*
 * Holds the localized strings for this package as public static fields. The static initializer
 * calls NLS.initializeMessages once when the class is first loaded, and it assigns each field the
 * bundle value whose key equals the field's name. Other classes read the fields directly or pass
 * them to NLS.bind with arguments.
 */
package com.ibm.team.filesystem.ide.ui.process;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets initializeMessages fill these fields by reflection; the fields must
 * stay public, static and non-final for that to work.
 */
public class Messages extends NLS {
	
	/**
	 * A base name resolved by the standard resource bundle rules, so messages.properties in this
	 * package holds the default text and locale-suffixed files next to it override it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.ide.ui.process.messages"; //$NON-NLS-1$

	/**
	 * Matching is by exact name: renaming a field means renaming its key in every locale's bundle,
	 * and a key with no field is never read.
	 */
	public static String RequiredContentAspectEditor_2;

	public static String ComponentMatchBlockPart_0;

	public static String ComponentMatchBlockPart_1;

    /**
     * Neither order nor grouping matters to the loader, so blank lines and the sequence of fields
     * carry no meaning.
     */
    public static String ComponentListUIJob_COMPONENT_QUERY;
    public static String ComponentListUIJob_FINDING_LOADED;
    public static String ComponentListUIJob_FINDING_OWNERS;
    public static String ComponentListUIJob_JOB_NAME;
    public static String ComponentListUIJob_UNKNOWN_OWNER;

    public static String ComponentScopedAdvisorAspectEditor_0;

    /**
     * Numbered suffixes are ordinary key names; a gap in the numbers only means there is no key by
     * that name.
     */
    public static String ComponentScopeDefinitionBlock_1;
    public static String ComponentScopeDefinitionBlock_2;
    public static String ComponentScopeDefinitionBlock_3;
    public static String ComponentScopeDefinitionBlock_4;
    public static String ComponentScopeDefinitionBlock_5;
    public static String ComponentScopeDefinitionBlock_6;
    public static String ComponentScopeDefinitionBlock_7;
    public static String ComponentScopeDefinitionBlock_8;
    /**
     * Values are read once, when the class is initialized, so a locale change later in the same
     * run does not reload them.
     */
    public static String ComponentScopeDefinitionBlock_ComponentPickerPluralDescription;
    public static String ComponentScopeDefinitionBlock_ComponentPickerPluralTitle;
    public static String ComponentScopeDefinitionBlock_LOADING_COMPONENTS_MESSAGE;
    public static String ScmDeferredElementListSelectionDialog_COMPONENT_NAME_AND_OWNER;
    /**
     * Used as the text of the bold header label that spans all three grid columns in the component
     * scope editor.
     */
    public static String GenericComponentScopeAspectEditor_0;
    public static String AbstractFileAdvisor_PROCESSING_FILE;
    public static String AbstractFileAdvisorDetailProvider_0;
    public static String AbstractFileAdvisorDetailProvider_1;
    public static String AbstractFileAdvisorDetailProvider_2;
    public static String AbstractFileAdvisorDetailProvider_3;
    public static String AbstractSourceControlAdvisorDetailProvider_LOCAL_PROCESSING_MESSAGE;
    public static String AcceptAllProblemResolution_DIALOG_TITLE_1;
    public static String AcceptAllProblemResolution_ERROR_MESSAGE;
    public static String AcceptAllProblemResolution_ERROR_TITLE;
    public static String AcceptAllProblemResolution_REPLACED_COMPONENT_TITLE;
    public static String AcceptAllProblemResolution_REPLACED_COMPONENT_MESSAGE;
    public static String AcceptAllProblemResolution_ADDED_OR_REMOVED_COMPONENT_TITLE;
    public static String AcceptAllProblemResolution_ADDED_OR_REMOVED_COMPONENT_MESSAGE;
    public static String DeliverProcessDetailProvider_0;
    public static String DeliverProcessDetailProvider_6;
    public static String DeliverProcessDetailProvider_7;
    public static String DeliverProcessDetailProvider_8;
    public static String DeliverProcessDetailProvider_9;
    public static String DisallowIncomingChangeAdvisorAspectEditor_LOADING_COMPONENTS;
    public static String DisallowIncomingChangeAdvisorAspectEditor_MATCH_ALL_COMPONENTS_BUTTON_TEXT;
    public static String DisallowIncomingChangeAdvisorAspectEditor_MATCH_SPECIFIC_COMPONENTS_BUTTON_TEXT;
    /**
     * Bound with three arguments, so its text can place {0} for the quoted source, {1} for the
     * component name and {2} for the quoted target; a placeholder left out of the text just drops
     * that value.
     */
    public static String DisallowIncomingChangeSetDetailProvider_STREAM_HAS_CHANGES_IN_COMPONENT;
    /**
     * Bound with two arguments, {0} for the quoted source and {1} for the quoted target; the
     * detail provider writes its HTML list of component names right after this text.
     */
    public static String DisallowIncomingChangeSetDetailProvider_STREAM_HAS_CHANGES_IN_COMPONENT_LIST;
    /**
     * Bound with a single argument, the quoted source, and appended directly after the problem's
     * own description, so any leading space must be part of the text.
     */
    public static String DisallowIncomingChangeSetDetailProvider_MISSING_COMPONENTS;
    /**
     * The word written before a quoted workspace name, as in the source or target parts of the
     * incoming change messages.
     */
    public static String DisallowIncomingChangeSetDetailProvider_WORKSPACE_TEXT;
    /**
     * The stream counterpart of the workspace word, chosen whenever the description marks the
     * source or target as a stream.
     */
    public static String DisallowIncomingChangeSetDetailProvider_STREAM_TEXT;
    public static String InsertRequiredTextHeadlessResolution_0;
    public static String InsertRequiredTextResolutionDelegate_0;
    public static String InsertRequiredTextResolutionDelegate_1;
    public static String InsertRequiredTextResolutionDelegate_CANNOT_MODIFY_BASELINE;
    public static String InsertRequiredTextResolutionDelegate_ERROR_DIALOG_TITLE;
    public static String InsertRequiredTextResolutionDelegate_EXCEPTION_RESOLVING_PATHS;
    public static String InsertRequiredTextResolutionDelegate_EXCEPTION_RESOLVING_PATHS_DESC;
    public static String InsertRequiredTextResolutionDelegate_FILE_LIST;
    public static String InsertRequiredTextResolutionDelegate_STATUS_MESSAGE;
    public static String InsertRequiredTextResolutionDelegate_STATUS_MESSAGE_PATH_LOOKUP;
    public static String NewWorkspaceConfigurationDataAspectEditor_0;
    public static String NewWorkspaceConfigurationDataAspectEditor_1;
    public static String NewWorkspaceConfigurationDataAspectEditor_3;
    public static String NewWorkspaceConfigurationDataAspectEditor_4;
    public static String NewWorkspaceConfigurationDataAspectEditor_5;
    public static String NewWorkspaceConfigurationDataAspectEditor_6;
    public static String ProtectVersionableAdvisorAspectEditor_ADD_PATH_BUTTON;
    public static String ProtectVersionableAdvisorAspectEditor_ALLOW_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_CHANGE_LINK;
    public static String ProtectVersionableAdvisorAspectEditor_DENY_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_FAILED_TO_LOAD_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_FINDING_DIRECTORIES_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_ITEM_NOT_IN_REMOTE_WORKSPACE;
    public static String ProtectVersionableAdvisorAspectEditor_LOAD_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_MATCH_TYPE;
    public static String ProtectVersionableAdvisorAspectEditor_MESSAGE_AND_LINK_TEXT;
    public static String ProtectVersionableAdvisorAspectEditor_NAME_OF_COMPONENT_ROOT;
    public static String ProtectVersionableAdvisorAspectEditor_PATH_LINK_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_PICKER_TEXT;
    public static String ProtectVersionableAdvisorAspectEditor_REMOVE_PATH_BUTTON;
    public static String ProtectVersionableAdvisorAspectEditor_RESOLVE_STATUS_MESSAGE;
    public static String ProtectVersionableAdvisorAspectEditor_UNRESOLVED_PATHS;
    public static String ProtectVersionableAdvisorAspectEditor_UNRESOLVED_PATHS_IN_STREAM;
    public static String ProtectVersionableAdvisorAspectEditor_USER_NOT_PERMITTED_TO_SEE_ITEM;
    public static String RequiredContentAdvisor_2;
    public static String RequiredContentDetailProvider_0;
    public static String RequiredContentDetailProvider_1;
    public static String RequiredContentDetailProvider_2;
    public static String RequiredContentDetailProvider_3;
    public static String RequiredContentDetailProvider_BAD_BASELINE_CONTENT;
    public static String RequiredContentDetailProvider_ERROR_INVALID_DATA_FIELD;
    public static String RequiredContentDetailProvider_ERROR_MISSING_COMPONENT_ID;
    public static String RequiredContentDetailProvider_ERROR_UNKNOWN_REPO;
    public static String RequiredContentDetailProvider_EXCEPTION_MESSAGE;
    public static String RequiredContentAspectEditor_1;
    public static String RequiredContentAspectEditor_4;
    public static String RequiredContentAspectEditor_6;
    public static String RequiredContentAspectEditor_11;
    public static String RequiredContentAspectEditor_12;
    public static String RequiredContentAspectEditor_13;
    public static String RequireStaticAnalysisRunAspectEditor_0;
    public static String RequireStaticAnalysisRunAspectEditor_1;
    public static String RequireStaticAnalysisRunAspectEditor_2;
    public static String RequireStaticAnalysisRunAspectEditor_3;
    public static String RequireStaticAnalysisRunAspectEditor_4;
    public static String RequireStaticAnalysisRunAspectEditor_5;
    public static String RequireStaticAnalysisRunAspectEditor_6;
    public static String RequireStaticAnalysisRunAspectEditor_7;
    public static String RequireStaticAnalysisRunAspectEditor_10;
    public static String RequireStaticAnalysisRunAspectEditor_11;
    public static String RequireStaticAnalysisRunAspectEditor_12;
    public static String RequireStaticAnalysisRunAspectEditor_14;
    public static String RequireStaticAnalysisRunAspectEditor_15;
    public static String RequireStaticAnalysisRunAspectEditor_16;
    public static String RequireStaticAnalysisRunAspectEditor_FxCopTool;
    public static String RequireStaticAnalysisRunAspectEditor_Generic;
    public static String RequireVsTestRunAspectEditor_0;
    public static String RequireVsTestRunAspectEditor_1;
    public static String RequireVsTestRunAspectEditor_2;
    public static String RequireVsTestRunAspectEditor_3;
    public static String RequireVsTestRunAspectEditor_4;
    public static String RequireVsTestRunAspectEditor_5;
    public static String RequireVsTestRunAspectEditor_7;
    public static String RequireVsTestRunAspectEditor_8;
    public static String RequireVsTestRunAspectEditor_9;
    public static String RestrictChangeSetSinceCheckinAdvisorAspectEditor_0;
    public static String RestrictChangeSetSinceCheckinAdvisorAspectEditor_1;
    public static String RestrictFileSizeCheckinAdvisorAspectEditor_VALIDATE_WARNING;
    public static String RestrictFileSizeCheckinAdvisorAspectEditor_INVALID_SIZE;
    public static String RestrictFileSizeCheckinAdvisorAspectEditor_LABEL_MAX_FILE_SIZE;
    public static String RestrictFileSizeCheckinAdvisorAspectEditor_LABEL_MB;
    public static String TeamAdvisorViewDetailTransformer_COULD_NOT_CREATE_EXTENSION;
    public static String TeamAdvisorViewDetailTransformer_PARSE_FAILED;
    public static String TeamAdvisorViewDetailTransformer_TRANSLATION_EXCEPTION;
    public static String UniqueComponentNameAspectEditor_WRONG_TYPE_WARNING;
    public static String StreamRenameAspectEditor_WRONG_TYPE_WARNING;

    public static String VersionableLinkDetailHandler_FILE_OPEN_PROGRESS_MESSAGE;
    public static String VersionableLinkDetailHandler_MissingFileMessage;

    public static String VersionableLinkDetailHandler_MissingFileTitle;

    /**
     * No class prefix here, but the rule is the same: the bundle must hold keys spelled exactly
     * like these two fields.
     */
    public static String UseWorkspaceParentFolderDescription;
    public static String UseWorkspaceParentFolderLabel;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_7;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_8;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_9;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_10;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_11;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_12;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_13;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_14;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_15;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_16;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_17;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_18;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_19;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_20;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_21;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_22;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_23;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_24;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_25;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_26;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_27;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_28;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_29;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_30;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_31;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_32;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_EncodingAlreadyExistsMessage;
    public static String RestrictMimeTypeAndEncodingAdvisorAspectEditor_MimeTypeAlreadyExistsMessage;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; all access is through the static fields.
	 */
	private Messages() {
	}
}
