/*
 * Holds the translated UI strings for the system definition dialogs as public static fields that
 * NLS fills from the messages bundle when the class loads. Each field name must match a key in
 * that bundle exactly, so renaming a field also requires renaming its key. getCommonString gives a
 * second way to read strings, by key at run time through CommonMessages, using the single SELF
 * instance.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name that NLS resolves to messages.properties, and its locale variants, in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.systemdefinition.ui.dialogs.messages";//$NON-NLS-1$

	public static String CreateVariableDialog_Error_NameConflict;

	public static String CreateVariableDialog_Error_NoName;

	public static String CreateVariableDialog_Error_NoValue;

	public static String CreateVariableDialog_Error_NoWhitespace;

	public static String CreateVariableDialog_Error_ReservedName;

    /**
     * Unlike its neighbours, this name has no underscore between the dialog prefix and Error, so
     * the bundle key must be spelled the same way.
     */
    public static String CreateVariableDialog_ErrorInvalidCharacters;

	public static String CreateVariableDialog_FixedTypeButton;

	public static String CreateVariableDialog_NameLabel;

	public static String CreateVariableDialog_PredefinedTypeButton;

	public static String CreateVariableDialog_TypeLabel;

	public static String CreateVariableDialog_ValueLabel;

	public static String CreateOutputDialog_PathLabel;

	public static String CreateOutputDialog_ConditionLabel;

	public static String CreateOutputDialog_ConditionTooltip;

	public static String CreateOutputDialog_DeployTypeLabel;

	public static String CreateOutputDialog_Error_NoPath;

	public static String CreateOutputDialog_Warning_AbsolutePath;

	public static String LanguageDefinitionSelectionDialog_TITLE;

	public static String LanguageDefinitionSelectionDialog_DESCRIPTION;

	public static String PendingUpdateAdapter_PENDING;

	public static String LanguageDefinitionLabelHelper_JOB_LABEL;

	public static String LabelHelper_EXCEPTION_OCCURRED;

	public static String LabelHelper_ITEM_NOT_FOUND;

	public static String VariableLabelProvider_ERROR;

	public static String TranslatorSelectionDialog_DESCRIPTION;

	public static String TranslatorSelectionDialog_TITLE;

	public static String Translator_INVALID_STEP_NAME;

	public static String TranslatorEntryDialog_HEADER;

	public static String TranslatorEntryDialog_KIND_DATA_DEF;

	public static String TranslatorEntryDialog_BROWSE_BUTTON_WITH_ELLIPSIS;

	public static String TranslatorEntryDialog_KIND_SUB_PARAM;

	public static String TranslatorEntryDialog_PENDING;

	public static String TranslatorEntryDialog_TRANSLATOR_REQUIRED;

	public static String TranslatorEntryDialog_PROPERTY_REQUIRED;

	public static String TranslatorEntryDialog_CONDITION;

	public static String TranslatorEntryDialog_STEPNAME;

	public static String TranslatorEntryLabelHelper_translatorMissing;

	public static String TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;

	public static String TranslatorLabelHelper_ITEM_NOT_FOUND;

	public static String TranslatorLabelHelper_EXCEPTION_OCCURRED;

	public static String TranslatorLabelHelper_JOB_LABEL;

	public static String Common_CONDITION_INFORMATIONAL;

	public static String Common_INVALID_BUILD_PROPERTY_NAME;

	public static String Common_NO_SPACES_IN_BUILD_PROPERTY;

	public static String DependencyTypeDialog_HEADER;

	public static String DependencyTypeDialog_ALL;

	public static String DependencyTypeDialog_NONE;

	public static String DependencyTypeDialog_PARTIAL;

	public static String DependencyTypeDialog_NAME_LABEL;

	public static String DependencyTypeDialog_NAME_TOOLTIP;

	public static String DependencyTypeDialog_CREATE_TYPE;

	public static String DependencyTypeDialog_SELECT_ALL_TRANSLATORS;

	public static String DependencyTypeDialog_DESELECT_ALL_TRANSLATORS;

	public static String DependencyTypeDialog_NAME_REQUIRED;

	public static String DependencyTypeDialog_DUPLICATE_TYPE;

	public static String CreateDependencyTypeDialog_DESCRIPTION;

	public static String CreateDependencyTypeDialog_TYPE_LABEL;

	public static String CreateDependencyTypeDialog_DUPLICATE;

	public static String CreateDependencyTypeDialog_TITLE;

	public static String ScannerSelectionDialog_TITLE;

	public static String ScannerSelectionDialog_DESCRIPTION;

	public static String SearchPathEntryDialog_Description;

	public static String SearchPathEntryDialog_ErrorSearchPathRequired;

	public static String SearchPathEntryDialog_SearchPathLabel;

	// Library List Dialog keys
	public static String SearchPathSelectionDialog_defaultObjectLibrary;

	public static String SearchPathSelectionDialog_defaultSourceLibrary;

	public static String SearchPathSelectionDialog_DESCRIPTION;

	public static String SearchPathSelectionDialog_JobFetchingResourceDefinitions;

	public static String SearchPathSelectionDialog_LibraryColumnTitle;

	public static String SearchPathSelectionDialog_Pending;

	public static String SearchPathSelectionDialog_ResourceDefColumnTitle;

	public static String SearchPathSelectionDialog_SearchPathSectionTitle;

	public static String SearchPathSelectionDialog_TITLE;

	public static String ScopedPropertyDialog_HEADER;

	public static String ScopedPropertyDialog_NAME;

	public static String ScopedPropertyDialog_NameAlreadyExists;

	public static String ScopedPropertyDialog_NameAlreadyExistsWithCondition;

	public static String ScopedPropertyDialog_VALUE;

	public static String ScopedPropertyDialog_CONDITION;

	public static String ScopedPropertyDialog_VALUE_REQUIRED;

	/**
	 * These title keys carry no dialog prefix; as with every field here, only the exact name links
	 * them to the bundle.
	 */
	public static String ADD_TRANSLATOR_TITLE;

	public static String EDIT_TRANSLATOR_TITLE;

	public static String ADD_SCOPED_PROPERTY_TITLE;

	public static String EDIT_SCOPED_PROPERTY_TITLE;

	public static String VariableSelectionDialog_Title;

	public static String VariableSelectionDialog_Message;

	static {
		// Runs once, when the class is first used, and assigns every field above before any caller
		// can read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the only instance is SELF, which is passed to CommonMessages.getString.
	 */
	private Messages() {
	}

	/**
	 * Looks up a message through CommonMessages; a missing key is
	 * returned wrapped in '!' characters.
	 */
	public static String getCommonString(String key) {
		try {
        	return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
			// Example: a missing key Foo yields the text !Foo!, which makes the gap visible in the
			// UI.
			return new StringBuilder().append('!').append(key).append('!').toString();
        }
	}
	/**
	 * Declared after the static block, so it is created once NLS has filled the fields; only
	 * getCommonString uses it.
	 */
	private final static Messages SELF = new Messages();

}
