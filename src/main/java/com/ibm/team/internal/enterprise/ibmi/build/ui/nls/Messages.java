/*
 * Holds the IBM i build UI's localizable strings as public static fields that NLS fills from a
 * properties bundle when the class is first loaded. NLS.initializeMessages matches bundle keys to
 * field names by reflection, so each field name must equal a key in the bundle. Renaming or adding
 * a field needs the same change in the properties file, or the field gets no translated text.
 * Callers read the fields directly, and the fields are assigned in the static initializer before
 * any caller can read them.
 */
package com.ibm.team.internal.enterprise.ibmi.build.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * <code>NLS</code> class for localizable strings
 */
public class Messages extends NLS {

	/**
	 * Every field here must stay public static String, because the NLS reflection step assigns
	 * only those fields.
	 */
	public static String ResolveLanguageDefinitionJob_JOB_LABEL;

	public static String ResolveResourceDefinitionJob_JOB_LABEL;

	public static String FolderMetadataPropertiesPage_PENDING;
	public static String FileMetadataPropertiesPage_LANGUAGE_DEFN;

	/**
	 * The BUILDi_ prefix is part of the key itself; NLS matches the whole field name, prefix
	 * included.
	 */
	public static String BUILDi_SELECTION_BUTTON_LABEL;
	public static String BUILDi_MEMBER_WIZARD_PROJECT_NOT_SHARED_WARNING;
	public static String BUILDi_MEMBER_WIZARD_FILE_NOT_SHARED_WARNING;
	public static String BUILDi_CLEAR_BUTTON_LABEL;
	public static String BUILDi_LOAD_BUTTON_LABEL;

	/**
	 * Names like EnterpriseMemberMetadataPropertiesComposite_AddButton follow the ClassName_key
	 * pattern, which is only a naming habit and is not checked by NLS.
	 */
	public static String EnterpriseMemberMetadataPropertiesComposite_AddButton;
	public static String EnterpriseMemberMetadataPropertiesComposite_EditButton;
	public static String EnterpriseMemberMetadataPropertiesComposite_NameColumn;
	public static String EnterpriseMemberMetadataPropertiesComposite_RemoveButton;
	public static String EnterpriseMemberMetadataPropertiesComposite_RestoreDefaultButton;
	public static String EnterpriseMemberMetadataPropertiesComposite_ValueColumn;
	public static String EnterpriseMemberMetadataPropertiesComposite_VariablesGroupDesc;
	public static String EnterpriseMemberMetadataPropertiesComposite_VariablesGroupLabel;

	public static String EnterpriseMemberMetadataPropertiesPage_DEFAULT_LANGDEF;
	public static String EnterpriseMemberMetadataPropertiesPage_PAGE_DESCRIPTION;

	public static String LanguageDefinitionSelectionDialog_TITLE;
	public static String LanguageDefinitionSelectionDialog_DESCRIPTION;

	public static String PendingUpdateAdapter_PENDING;

	public static String ProjectMetadataPropertiesPage_SOURCE_LIB;
	public static String ProjectMetadataPropertiesPage_OBJECT_LIB;

	public static String LanguageDefinitionLabelHelper_JOB_LABEL;
	/**
	 * These link-file wizard keys mix input labels and error texts, and each one needs its own
	 * entry in the bundle.
	 */
	public static String NewLinkFileWizardFirstPage_ConnectionGroupTitle;
	public static String NewLinkFileWizardFirstPage_ERROR_LIB_NAME_CONFORMANCE;
	public static String NewLinkFileWizardFirstPage_ErrorAllFieldsRequired;
	public static String NewLinkFileWizardFirstPage_ErrorInvalidCredentials;
	public static String NewLinkFileWizardFirstPage_ErrorLibraryNotFound;
	public static String NewLinkFileWizardFirstPage_ErrorObjectTypeRequired;
	public static String NewLinkFileWizardFirstPage_ErrorPGMNotFound;
	public static String NewLinkFileWizardFirstPage_ErrorSRVPGMNotFound;
	public static String NewLinkFileWizardFirstPage_ErrorTempLibraryNotFound;
	public static String NewLinkFileWizardFirstPage_ErrorTempLibUnwritable;
	public static String NewLinkFileWizardFirstPage_ErrorUnknown;
	public static String NewLinkFileWizardFirstPage_ErrorUnknownHost;
	public static String NewLinkFileWizardFirstPage_HostName;
	public static String NewLinkFileWizardFirstPage_LibraryName;
	public static String NewLinkFileWizardFirstPage_TemporaryLibraryName;
	public static String NewLinkFileWizardFirstPage_ObjectGroupTitle;
	public static String NewLinkFileWizardFirstPage_ObjectName;
	public static String NewLinkFileWizardFirstPage_ObjectType;
	public static String NewLinkFileWizardFirstPage_Password;
	public static String NewLinkFileWizardFirstPage_UserID;
	public static String SearchPathLabelHelper_JOB_LABEL;

	/**
	 * Base name of the bundle, which NLS resolves through the class loader of Messages, trying
	 * locale-specific variants of this base before the base file.
	 */
	private static String BUNDLE_NAME = "com.ibm.team.internal.enterprise.ibmi.build.ui.nls.messages"; //$NON-NLS-1$

	/**
	 * Kept private so the class serves only as a holder of static strings.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}
}
