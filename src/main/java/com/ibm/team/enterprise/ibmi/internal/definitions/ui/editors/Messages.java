/*
 * Holds the localized UI strings for the editors package as public static String fields, which
 * Eclipse NLS fills by reflection when the class is first loaded. The static initializer passes
 * the bundle base name and this class to NLS.initializeMessages, which matches each field name to
 * the bundle key with the same name and assigns the text for the current locale. Callers such as
 * MetadataScannerLabelProvider read the fields directly. The first access to any field triggers
 * class initialization, so the values are loaded before that read completes.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives the class the loading support it uses in its static block; the class keeps
 * no instance state, and all its members are static.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up as messages.properties in this package plus
	 * locale-suffixed variants. Because it is private and final, NLS does not treat it as a
	 * message field. The marker comment tells Eclipse string externalization tools not to report
	 * the literal.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.messages"; //$NON-NLS-1$
	/**
	 * Each field name is also its key, so renaming a field without renaming the key in every
	 * locale variant leaves the field holding NLS's missing-message placeholder and logs a
	 * warning. A field must stay public, static and non-final, or NLS cannot assign it.
	 */
	public static String LanguageDefinitionEditorInput_FetchingScanner;
	public static String LanguageDefinitionEditorGeneralPage_FetchResourceJob;
	public static String LanguageDefinitionEditorGeneralPage_FetchTranslatorJob;
	public static String LanguageDefinitionEditor_LanguageDefinitionTitle;
	public static String LanguageDefinitionEditorGeneralPage_LanguageLabel;
	public static String LanguageDefinitionEditorGeneralPage_PatternLabel;
	public static String LanguageDefinitionEditorGeneralPage_GeneralDescription;
	public static String LanguageDefinitionEditorGeneralPage_PatternDescription;
	public static String LanguageDefinitionEditorGeneralPage_TranslatorsDescription;
	public static String LanguageDefinitionEditor_Scanners;
	public static String LanguageDefinitionEditorGeneralPage_TranslatorsTableColumnStepName;
	public static String LanguageDefinitionEditorGeneralPage_TranslatorsTableColumnTranslator;
	public static String LanguageDefinitionEditorGeneralPage_TranslatorsTableColumnCondition;
	public static String LanguageDefinitionEditorScannerPage_ScannersText;
	public static String LanguageDefinitionEditorScannerPage_ScannersDescription;
	public static String LanguageDefinitionEditorScannerPage_AddAllButton;
	public static String LanguageDefinitionEditorGeneralPage_TranslatorNotFound;
	public static String LanguageDefinitionEditorScannerPage_DependencyTypeColHeader;
	public static String LanguageDefinitionEditorScannerPage_DependencyTypesText;
	public static String LanguageDefinitionEditorScannerPage_DependencyTypesDescription;
	public static String ResourceDefinitionEditorGeneralPage_GeneralDescriptionExistingLibrary;
	public static String ResourceDefinitionEditorGeneralPage_GeneralDescriptionTargetLibrary;
	public static String ResourceDefinitionEditorGeneralPage_LibraryNameLabel;
	public static String ResourceDefinitionEditorGeneralPage_LibraryNameTooltip;
	public static String ResourceDefinitionEditorGeneralPage_LibraryNameDescription;
	public static String ResourceDefinitionEditorGeneralPage_ErrorNoLibraryName;
	public static String ResourceDefinitionEditor_TargetLibraryDefinition;
	public static String ResourceDefinitionEditor_ExistingLibraryDefinition;
	public static String ResourceDefinitionEditorGeneralPage_ErrorLibraryNameNonConformance;

	/**
	 * The blank lines only group fields; NLS ignores declaration order and fills every field in
	 * one pass.
	 */
	public static String LanguageDefinitionEditorGeneralPage_PROPERTIES_HEADER;
	public static String LanguageDefinitionEditorGeneralPage_PROPERTIES_DESCRIPTION;

	public static String LanguageDefinitionEditorGeneralPage_PROPERTIES_TABLE_COLUMN_PROPERTY;
	public static String LanguageDefinitionEditorGeneralPage_PROPERTIES_TABLE_COLUMN_VALUE;
	public static String LanguageDefinitionEditorGeneralPage_PROPERTIES_TABLE_COLUMN_CONDITION;
	/**
	 * Returned by MetadataScannerLabelProvider.getText for a scanner name with no cached label,
	 * until the background job reports the real label.
	 */
	public static String MetadataScannerLabelProvider_Pending;
	/**
	 * Passed to labelAvailable when the repository returns no scanner for the requested name;
	 * unlike a found label, it is never put into the label cache.
	 */
	public static String MetadataScannerLabelProvider_ItemNotFoundLabel;
	/**
	 * Used as the name of the FoundationJob that fetches a scanner in the background.
	 */
	public static String MetadataScannerLabelProvider_JobLabel;
	public static String LanguageDefinitionEditorGeneralPage_translatorMissing;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instantiation, so the values are reachable only through the
	 * static fields.
	 */
	private Messages() {
	}
	/**
	 * Fields declared below the static block are still filled by it, because NLS sets them by
	 * reflection and they have no initializer. Adding an initializer such as = null to a field
	 * below the block would run after initializeMessages and overwrite the loaded text.
	 */
	public static String LanguageDefinitionEditorGeneralPage_PROPERTY_DELETE_CONFIRM;
	public static String LanguageDefinitionEditorGeneralPage_PROPERTY_DELETE_CONFIRM_TITLE;
	public static String LanguageDefinitionEditorGeneralPage_INVALID_FILE_EXTENSION;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_SRVPGM;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_OTHER;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_CL_OPM;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_CL_ILE;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_RPG_OPM;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_RPG_ILE;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_PRTF;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_PGM;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_LF;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_PF;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_DSPF;
	public static String LanguageDefinitionEditorGeneralPage_LANGUAGE_COBOL;
	public static String LanguageDefinitionEditorGeneralPage_ComboEnterAppropriateLanguage;
	public static String LanguageDefinitionEditorGeneralPage_DONT_CALCULATE_IMPACTS_DESCRIPTION;
	public static String LanguageDefinitionEditorGeneralPage_DONT_CALCULATE_IMPACTS_LABEL;
	public static String LanguageDefinitionEditorGeneralPage_TRANSLATOR_DELETE_CONFIRM;
	public static String LanguageDefinitionEditorGeneralPage_TRANSLATOR_DELETE_CONFIRM_TITLE;
	public static String LanguageDefinitionEditorGeneralPage_TranslatorDialogMessage;

   /**
    * Keys are matched by exact, case-sensitive name, so these names must appear in the bundle
    * exactly as written here, whether mixed-case or upper-case.
    */
   public static String DependencyTypesControl_ADD_TITLE;
   public static String DependencyTypesControl_EDIT_TITLE;
   public static String DependencyTypesControl_DEPENDENCY_TYPE;
   public static String DependencyTypesControl_DEPENDENCY_TYPE_DELETE_CONFIRM;
   public static String DependencyTypesControl_DEPENDENCY_TYPE_DELETE_CONFIRM_TITLE;

   public static String DependencyTypeLabelProvider_NONE;
   public static String DependencyTypeLabelProvider_ALL;

   public static String LanguageDefinitionEditorGeneralPage_TranslatorsText;
   public static String SearchPathEditor_SearchPath;

   public static String SearchPathEditorGeneralPage_SelectLibrariesDialogTitle;
   public static String SearchPathEditorGeneralPage_SelectLibrariesDialogMessage;
   public static String SearchPathEditorGeneralPage_DESCRIPTION_LABEL;
   public static String SearchPathEditorGeneralPage_DESCRIPTION_TOOLTIP;
   public static String SearchPathEditorGeneralPage_ObjectLibraryLabel;
   public static String SearchPathEditorGeneralPage_SourceLibraryLabel;
   /**
    * The bundle key must use this exact spelling. Changing only the field name, or only the key,
    * leaves the field with the missing-message placeholder.
    */
   public static String SearchPathEditorGeneralPage_ReferencedLibrariesLable;
   public static String SearchPathEditorGeneralPage_Libraries;
   public static String SearchPathEditorGeneralPage_BrowseButton;
   public static String SearchPathEditorGeneralPage_SelectLibraryTitle;
   public static String SearchPathEditorGeneralPage_ErrorNotAValidLibrary;
   public static String SearchPathEditorGeneralPage_ErrorRetreivingLibrary;
   public static String SearchPathEditorGeneralPage_DefaultIProjectObjectLibrary;
   public static String SearchPathEditorGeneralPage_DefaultIProjectSourceLibrary;
   public static String SearchPathEditorGeneralPage_ClearButton;
   public static String SearchPathEditorGeneralPage_GeneralDescription;
   public static String SearchPathEditorGeneralPage_libraryMissing;
	/**
	 * Values are plain strings; this class does no formatting, so callers fill in any placeholders
	 * a value contains.
	 */
	public static String TranslatorEditorGeneralPage_HoverControlInfo;
	public static String TranslatorEditorGeneralPage_UndefinedVariable;
	public static String TranslatorEditorGeneralPage_ANT_PROPERTY_FAIL_ON_ERROR_LABEL;
	public static String TranslatorEditorGeneralPage_FAIL_ON_ERROR_LABEL;
   public static String TranslatorEditorGeneralPage_ANT_PROPERTY_FAIL_ON_ERROR_COMMAND_LABEL;
   public static String TranslatorEditorGeneralPage_FAIL_ON_ERROR_COMMAND_LABEL;

   public static String ResourceDefinitionEditorGeneralPage_WRONG_QUOTE_LOCATION;
   public static String ResourceDefinitionEditorGeneralPage_INVALID_CHARACTERS_QUOTED;
   public static String ResourceDefinitionEditorGeneralPage_INVALID_CHARACTERS;
   public static String TranslatorEditorGeneralPage_ERROR;
   public static String TranslatorEditorGeneralPage_SearchPathSectionDescription;
   public static String TranslatorEditorGeneralPage_SearchPathSectionTitle;
   public static String TranslatorEditorGeneralPage_NameCol;
   public static String TranslatorEditorGeneralPage_ValueCol;
   public static String TranslatorEditorGeneralPage_RenameExampleLabel;
   public static String TranslatorEditorGeneralPage_DESCRIPTION_TOOLTIP;
   public static String TranslatorEditorGeneralPage_DESCRIPTION_LABEL;
   public static String TranslatorEditorGeneralPage_VariablesDescription;
   public static String TranslatorEditorGeneralPage_VariablesText;
   public static String TranslatorEditorGeneralPage_OutputsDescription;
   public static String TranslatorEditorGeneralPage_OutputsText;
   public static String TranslatorEditorGeneralPage_CommandsDescription;
   public static String TranslatorEditorGeneralPage_CommandsText;
   public static String TranslatorEditorGeneralPage_NonExistSameCommandLabel;
   public static String TranslatorEditorGeneralPage_NonExistCommandLabel;
   public static String TranslatorEditorGeneralPage_ExistCommandLabel;
   public static String TranslatorEditorGeneralPage_ObjectNameLabel;
   public static String TranslatorEditorGeneralPage_ObjectTypeLabel;
   public static String TranslatorEditorGeneralPage_ObjectLibraryNameLabel;
   public static String TranslatorEditorGeneralPage_PatternOrVariable;
   public static String TranslatorEditorGeneralPage_SECTION_DESC_FAIL_ON_ERROR;
   public static String TranslatorEditorGeneralPage_SECTION_TEXT_FAIL_ON_ERROR;
   public static String TranslatorEditorGeneralPage_EditVariableTitle;
   public static String TranslatorEditorGeneralPage_EditVariableDescription;
   public static String TranslatorEditorGeneralPage_CreateVariableTitle;
   public static String TranslatorEditorGeneralPage_CreateVariableDescription;
   public static String TranslatorEditorGeneralPage_DeployType_DECORATORTEXT;
   public static String TranslatorEditorGeneralPage_DeployTypeLabel;
   public static String TranslatorEditorGeneralPage_SelectSearchPathDialogTitle;
   public static String TranslatorEditorGeneralPage_SelectSearchPathDialogMessage;
   public static String TranslatorEditorGeneralPage_SearchPathLabel;
   public static String TranslatorEditorGeneralPage_ClearButton;
   public static String TranslatorEditorGeneralPage_IntrospectionButton;

   /**
    * The fields are shared by all callers and threads, so assigning one at run time changes the
    * text everywhere it is read afterwards.
    */
   public static String TranslatorEditorGeneralPage_FAIL_ON_ERROR_SEVERITY_LABEL;
   public static String TranslatorEditorGeneralPage_FAIL_ON_ERROR_SEVERITY_COMBO_DESC;
   public static String TranslatorEditorGeneralPage_FAIL_ON_ERROR_Override_Build_Definition;
   public static String TranslatorEditor_TranslatorHeaderTitle;
   public static String TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
   public static String TranslatorEditorGeneralPage_searchPathMissing;
   public static String TranslatorEditorGeneralPage_NoSearchPathFound;

   public static String TranslatorEditorGeneralPage_NameViolatesIBMiConventions;
   public static String TranslatorEditorGeneralPage_TranslatorGeneralDescription;
   public static String TranslatorEditorGeneralPage_SpecifySearchPath;
   public static String TranslatorEditorGeneralPage_OverrideSearchPathFromBD;
   public static String TranslatorEditorGeneralPage_ExistingLibraries;
   public static String TranslatorEditorGeneralPage_RenameCheckbox;
   public static String TranslatorEditorGeneralPage_RestoreDefault;
   public static String TranslatorEditorGeneralPage_OverrideSearchPathHover;
   public static String TranslatorEditorGeneralPage_EmptySearchPathError;

   /**
    * NLS picks the locale variant once, during class initialization, so changing the locale later
    * does not reload these values.
    */
   public static String SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION;
   public static String SystemDefinitionEditorPage_NON_IMPACT_LABEL;
   public static String SystemDefinitionEditor_AddButton;
   public static String SystemDefinitionEditor_BrowseButton;
   public static String SystemDefinitionEditor_DescriptionText;
   public static String SystemDefinitionEditor_DownButton;
   public static String SystemDefinitionEditor_EditButton;
   public static String SystemDefinitionEditor_General;
   public static String SystemDefinitionEditor_LibraryNotFound;
   public static String SystemDefinitionEditor_Name;
   public static String SystemDefinitionEditor_RemoveButton;
   public static String SystemDefinitionEditor_ResourceDescriptionTooltip;
   public static String SystemDefinitionEditor_SavingResourceDefinition;
   public static String SystemDefinitionEditor_TranslatorNameTooltip;
   public static String SystemDefinitionEditor_Untitled;
   public static String SystemDefinitionEditor_UpButton;
   public static String SystemDefinitionHistoryPage_Title;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_COMMAND_IS_SAME;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_COMMAND_OBJECT_EXITS;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_COMMAND_OBJECT_NOTEXITS;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_INTROSPECTION;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_OBJECTTYPE;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND_PATTERN;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND_SAME;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_OUTPUT_KIND_VARIABLE;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_PATTERNORVARIABLE;
   public static String SystemDefinitionHistory_IBMITRANSLATOR_SEARCHPATH;
   public static String SystemDefinitionHistory_Library;
   public static String SystemDefinitionHistory_Object_Library;
   public static String SystemDefinitionHistory_Referenced_Library;
   /**
    * New messages can be added anywhere in the class, as long as each is a public static non-final
    * String field with a matching key in the bundle.
    */
   public static String SystemDefinition_PROJECTAREA_ERROR;
   public static String SystemDefinition_RETRIEVE_CURRENT_VERSION_ERROR;
}
