/*
 * Holds localized display text in public static String fields that are filled from a properties
 * bundle rather than written in code. The first access to the class runs its static block, which
 * passes BUNDLE_NAME and Messages.class to NLS.initializeMessages. That call finds the properties
 * files for the current locale and copies each value into the field whose name equals its key.
 * Other code then reads the fields directly, with no lookup method, and the JVM finishes the load
 * before any such read returns. The fields are the only shared state, and after loading they are
 * plain strings that readers may format further.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * NLS supplies the static initializeMessages and bind methods. initializeMessages finds its target
 * fields by reflecting over the Class argument it receives, so the values land here because
 * Messages.class is passed in the static block, not because of the inheritance itself.
 */
public class Messages extends NLS {

	/**
	 * Base name of the bundle, resolved against the class loader of Messages as a
	 * messages.properties path in this package's folder. For a de_DE locale, NLS tries
	 * messages_de_DE.properties, then messages_de.properties, then messages.properties, and the
	 * most specific file that supplies a key wins for that key. The //$NON-NLS-1$ marker keeps
	 * Eclipse's externalized-string check from flagging this literal, which is a resource path
	 * rather than display text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.messages"; //$NON-NLS-1$

	/**
	 * Every field from here on is filled by reflection, and NLS assigns only fields that are
	 * public, static and non-final. A field declared final keeps its initializer and never
	 * receives bundle text. The match is exact and case-sensitive, so
	 * ADD_BUTTON_LABEL_WITH_ELLIPSIS reads only a key spelled exactly that way.
	 */
	public static String ADD_BUTTON_LABEL_WITH_ELLIPSIS;
	public static String EDIT_BUTTON_LABEL_WITH_ELLIPSIS;
	public static String COPY_BUTTON_LABEL_WITH_ELLIPSIS;
	/**
	 * These three names lack the _WITH_ELLIPSIS part, but that suffix belongs to the key name
	 * only. The loader adds or strips no characters, so the text on screen is exactly the value
	 * stored in the file.
	 */
	public static String REMOVE_BUTTON_LABEL;
	public static String UP_BUTTON_LABEL;
	public static String DOWN_BUTTON_LABEL;

	/**
	 * Declaration order carries no meaning, because NLS pairs keys and fields by name alone. A new
	 * field may go anywhere in the list, as long as a key with the same name is added to the
	 * properties file.
	 */
	public static String ArchiveAction_ACTION_LABEL;
	/**
	 * Names ending in a bare number, such as _0 and _1, are still ordinary keys. The properties
	 * file must use the same suffix, and renumbering a field without renumbering its key breaks
	 * the pairing.
	 */
	public static String DeleteLanguageDefinitionActionDelegate_0;
	public static String DeleteLanguageDefinitionActionDelegate_1;
	public static String ArchiveLanguageDefinitionActionDelegate_0;
	public static String ArchiveLanguageDefinitionActionDelegate_1;
	public static String ArchiveTranslatorActionDelegate_0;
	public static String ArchiveTranslatorActionDelegate_1;
	/**
	 * If a key is absent from every bundle variant, the field is not left null. NLS stores text of
	 * the form "NLS missing message: BaseEditorJob_JOB_FAILED in: " followed by BUNDLE_NAME, so
	 * the gap shows in the UI instead of surfacing as a NullPointerException in the reader.
	 */
	public static String BaseEditorJob_JOB_FAILED;
	/**
	 * Values are stored verbatim, and placeholders such as {0} are not filled at load time. Any
	 * argument substitution is left to the reader, for example with NLS.bind, which returns a new
	 * string and leaves the field unchanged.
	 */
	public static String BaseEditor_ERROR_MESSAGE_SAVE_CONFLICT;
	public static String BaseEditor_ERROR_TITLE_SAVE_CONFLICT;
	public static String BaseEditor_SAVE_JOB_NAME;
	public static String BaseEditor_SAVE_JOB_SHORT_NAME;
	/**
	 * Each _LABEL and _TOOLTIP pair is two independent keys. A translation that supplies only the
	 * label leaves the tooltip on the base-file value, or on the missing-message text if the base
	 * file lacks that key too.
	 */
	public static String LanguageDefinitionEditor_ID_LABEL;
	public static String LanguageDefinitionEditor_ID_TOOLTIP;
	public static String LanguageDefinitionEditor_SAVING_MESSAGE;
	public static String LanguageDefinitionEditor_PART_NAME_NEW_DEFINITION;
	/**
	 * The locale is fixed during class initialization, so changing the default locale afterwards
	 * does not reload these fields. The strings stay in the language chosen when Messages was
	 * first touched for as long as the class stays loaded.
	 */
	public static String LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY;
	public static String LanguageDefinitionEditor_GENERAL_TAB;
	public static String LanguageDefinitionEditor_SCANNERS_TAB;
	public static String LanguageDefinitionEditor_LANGUAGE_DEFINITION_EDITOR_TITLE;
	/**
	 * Each field draws only on its own key. Editing
	 * GeneralLanguageDefinitionEditorPage_DESCRIPTION_LABEL in the file has no effect on the
	 * similarly named GeneralDataSetDefinitionEditorPage_DESCRIPTION_LABEL or
	 * GeneralTranslatorEditorPage_DESCRIPTION_LABEL.
	 */
	public static String GeneralLanguageDefinitionEditorPage_DESCRIPTION_LABEL;
	public static String GeneralLanguageDefinitionEditorPage_DESCRIPTION_TOOLTIP;
	public static String GeneralLanguageDefinitionEditorPage_GENERAL_HEADER;
	public static String GeneralLanguageDefinitionEditorPage_GENERAL_DESCRIPTION;
	public static String GeneralLanguageDefinitionEditorPage_LANGUAGE_CODE_LABEL;
	public static String GeneralLanguageDefinitionEditorPage_LANGUAGE_CODE_TOOLTIP;
	public static String GeneralLanguageDefinitionEditorPage_LANGUAGE_REQUIRED;
	public static String GeneralLanguageDefinitionEditorPage_SUBSYSTEM_LABEL;
	public static String GeneralLanguageDefinitionEditorPage_SUBSYSTEM_TOOLTIP;
	public static String GeneralLanguageDefinitionEditorPage_DONT_CALCULATE_IMPACTS_LABEL;
	public static String GeneralLanguageDefinitionEditorPage_DONT_CALCULATE_IMPACTS_TOOLTIP;
	public static String GeneralLanguageDefinitionEditorPage_CONSOLIDATE_LOGS_LABEL;
	public static String GeneralLanguageDefinitionEditorPage_FILE_EXTENSIONS_LABEL;
	public static String GeneralLanguageDefinitionEditorPage_FILE_EXTENSIONS_TOOLTIP;
	public static String GeneralLanguageDefinitionEditorPage_FILE_EXTENSIONS_HELP;
	public static String GeneralLanguageDefinitionEditorPage_INVALID_FILE_EXTENSION;
	public static String GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_DESCRIPTION;
	public static String GeneralLanguageDefinitionEditorPage_PROPERTIES_DESCRIPTION;
	public static String GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_HEADER;
	public static String GeneralLanguageDefinitionEditorPage_PROPERTIES_HEADER;
	/**
	 * The three ALL_TRANSLATORS_TABLE_COLUMN keys and the three PROPERTIES_TABLE_COLUMN keys that
	 * follow are separate entries even where their words match. A translator must supply each of
	 * the six, since a value under one never fills another.
	 */
	public static String GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_TABLE_COLUMN_CONDITION;
	public static String GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_TABLE_COLUMN_STEPNAME;
	public static String GeneralLanguageDefinitionEditorPage_ALL_TRANSLATORS_TABLE_COLUMN_TRANSLATOR;
	public static String GeneralLanguageDefinitionEditorPage_PROPERTIES_TABLE_COLUMN_CONDITION;
	public static String GeneralLanguageDefinitionEditorPage_PROPERTIES_TABLE_COLUMN_PROPERTY;
	public static String GeneralLanguageDefinitionEditorPage_PROPERTIES_TABLE_COLUMN_VALUE;
	/**
	 * These _BUTTON keys are unrelated to the ADD_BUTTON_LABEL_WITH_ELLIPSIS family at the top of
	 * the class. NLS never falls back from one name to another, so each button field shows only
	 * the text under its own key.
	 */
	public static String GeneralLanguageDefinitionEditorPage_ADD_BUTTON;
	public static String GeneralLanguageDefinitionEditorPage_EDIT_BUTTON;
	public static String GeneralLanguageDefinitionEditorPage_REMOVE_BUTTON;
	public static String GeneralLanguageDefinitionEditorPage_UP_BUTTON;
	public static String GeneralLanguageDefinitionEditorPage_DOWN_BUTTON;
	/**
	 * The _CONFIRM message and its _CONFIRM_TITLE are looked up separately. Translating the title
	 * without the message leaves the two parts coming from different bundle variants, such as a
	 * German title over base-file message text.
	 */
	public static String GeneralLanguageDefinitionEditorPage_PROPERTY_DELETE_CONFIRM;
	public static String GeneralLanguageDefinitionEditorPage_PROPERTY_DELETE_CONFIRM_TITLE;
	public static String GeneralLanguageDefinitionEditorPage_TRANSLATOR_DELETE_CONFIRM;
	public static String GeneralLanguageDefinitionEditorPage_TRANSLATOR_DELETE_CONFIRM_TITLE;
	public static String GeneralLanguageDefinitionEditorPage_FetchTranslatorJob;
	/**
	 * Reading any field, including this one, first triggers initialization of Messages if it has
	 * not yet happened. The JVM runs the static block to completion before the read returns, and
	 * concurrent first readers wait on the class initialization lock, so ordinary reads from other
	 * classes see loaded values.
	 */
	public static String SystemDefinitionEditorPage_NON_IMPACT_LABEL;
	public static String SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION;
	/**
	 * Common_ is part of the key like any other prefix. Nothing in the loader groups, scopes or
	 * shares keys by the text before the underscore.
	 */
	public static String Common_INVALID_BUILD_PROPERTY_NAME;
	public static String Common_OUTPUT_MEMBER_COMPATIBILITY;
	public static String Common_HFS_CANNOT_BE_EMPTY;
	/**
	 * Mixed-case names such as LanguageDefinitionEditor_SmpeEnabled_Required must keep their exact
	 * case in the properties file. Key lookup is case-sensitive, so SMPEENABLED would be a
	 * different key that matches no field.
	 */
	public static String LanguageDefinitionEditor_SmpeEnabled_Required;
	public static String LanguageDefinitionsNodeEE_languageDefinitions;
	public static String LanguageDefinitionPropertyNamespaceProvider_LanguageDefinitionPropertyLabel;
	public static String LanguageDefinitionPropertyNamespaceProvider_Namespace;
	public static String Common_NO_SPACES_IN_BUILD_PROPERTY;
	public static String BuildPropertyNamespaceProvider_Namespace;
	public static String BuildPropertyNamespaceProvider_BuildPropertyLabel;
	/**
	 * The key in the file must match LanguageDefinitionEditor_Action_Remove_SmpeExtention letter
	 * for letter. Renaming the field without renaming the key, or the reverse, leaves the field
	 * holding the missing-message text.
	 */
	public static String LanguageDefinitionEditor_Action_Add_SmpeExtension;
	public static String LanguageDefinitionEditor_Action_Remove_SmpeExtention;
	/**
	 * NLS reads each properties file through the InputStream form of Properties.load, which
	 * decodes ISO 8859-1. Characters outside that set must therefore be written as backslash-u
	 * escapes in the file, or they load as the wrong characters.
	 */
	public static String ArchiveLanguageDefinitionAction_ARCHIVING_LANG_DEF_FAILED;
	public static String ArchiveTranslatorAction_ARCHIVING_TRANSLATOR_FAILED;
	/**
	 * No key is derived from a class name. UnArchiveLanguageDefinitionAction_0 is found only under
	 * that literal key, no matter which class reads the field.
	 */
	public static String UnArchiveLanguageDefinitionAction_0;
	public static String UnArchiveLanguageDefinitionAction_2;
	public static String UnArchiveLanguageDefinitionAction_4;
	public static String UnArchiveLanguageDefinitionAction_5;
	public static String UnArchiveTranslatorAction_2;
	public static String UnArchiveTranslatorAction_3;
	public static String UnArchiveTranslatorAction_4;
	/**
	 * A key present in the properties file with no matching field here is skipped without error.
	 * NLS reports such extra keys only when its debug option is on, so adding a key but forgetting
	 * the field gives no visible sign.
	 */
	public static String UnArchiveDataSetDefinitionAction_0;
	public static String UnArchiveDataSetDefinitionAction_2;
	public static String UnArchiveDataSetDefinitionAction_3;
	public static String UnArchiveDataSetDefinitionAction_4;
	/**
	 * Properties parsing drops leading whitespace from a value but keeps trailing spaces. A label
	 * that must end in a space needs that space kept in the file, and one that must start with a
	 * space needs it escaped with a backslash.
	 */
	public static String LanguageDefinitionEditorInput_FetchingScanner;
	public static String EditSystemDefinitionActionDelegate_JOB_LABEL;
	public static String RefreshLanguageDefinitionJob_Name;
	public static String RefreshLanguageDefinitionJob_Short_Name;
	/**
	 * RefreshSystemDefinitionsJobName has no class-name prefix, which the loader does not care
	 * about. Any legal Java identifier is also a legal properties key, because identifiers never
	 * contain the =, : or whitespace characters that end a key.
	 */
	public static String RefreshSystemDefinitionsJobName;
	/**
	 * If a locale variant of the bundle cannot be found, NLS moves on to the next, less specific
	 * one. When no variant exists at all, every field in the class receives its missing-message
	 * text rather than null.
	 */
	public static String DataSetDefinitionEditor_DATA_SET_DEFINITION_EDITOR_TITLE;
	public static String DataSetDefinitionEditor_ID_LABEL;
	public static String DataSetDefinitionEditor_ID_TOOLTIP;
	public static String DataSetDefinitionEditor_SAVING_MESSAGE;
	public static String DataSetDefinitionEditor_PART_NAME_NEW_DEFINITION;
	public static String DataSetDefinitionEditor_ID_MUST_NOT_BE_EMPTY;
	public static String DataSetDefinitionEditor_GENERAL_TAB;
	/**
	 * In the properties file, a line that starts with # or ! is a comment. A value that must begin
	 * with either character therefore has to be escaped with a backslash, or the entry is lost.
	 */
	public static String DatasetDefinitionPropertyNamespaceProvider_Namespace;
	public static String DatasetDefinitionPropertyNamespaceProvider_DatasetDefinitionPropertyLabel;
	/**
	 * Validation messages here are text only. Nothing in Messages attaches a check to a message,
	 * so the condition that decides when one is shown is set by whatever code reads the field.
	 */
	public static String GeneralDataSetDefinitionEditorPage_DSN_OR_MEM_REQ_FOR_EXISTING;
	public static String GeneralDataSetDefinitionEditorPage_GENERAL_HEADER;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_CHARACTERISTICS_HEADER;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_NAME_LABEL;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_NAME_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_PREFIX_DATA_SET_NAME_LABEL;
	public static String GeneralDataSetDefinitionEditorPage_PREFIX_DATA_SET_NAME_TOOLTIP;
	/**
	 * A long value can span several physical lines in the file by ending each line with a
	 * backslash. The parser joins the lines and drops the leading whitespace of each continuation
	 * line.
	 */
	public static String GeneralDataSetDefinitionEditorPage_BLOCK_SIZE;
	public static String GeneralDataSetDefinitionEditorPage_BLOCK_SIZE_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_COMPACT_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_COMPACT_LABEL;
	public static String GeneralDataSetDefinitionEditorPage_DATA_CLASS;
	/**
	 * The file entry must be spelled GeneralDataSetDefinitionEditorPage_DATA_SET_TOOLIP exactly as
	 * the field is, and the same holds for the other _TOOLIP fields below. An entry spelled
	 * _TOOLTIP would not fill any of them.
	 */
	public static String GeneralDataSetDefinitionEditorPage_DATA_CLASS_TOOLIP;
	public static String GeneralDataSetDefinitionEditorPage_DESCRIPTION_LABEL;
	public static String GeneralDataSetDefinitionEditorPage_DESCRIPTION_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_DIRECTORY_BLOCKS;
	public static String GeneralDataSetDefinitionEditorPage_DIRECTORY_BLOCKS_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_RECORD_FORMAT;
	public static String GeneralDataSetDefinitionEditorPage_RECORD_FORMAT_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_RECORD_LENGTH;
	public static String GeneralDataSetDefinitionEditorPage_RECORD_LENGTH_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_MEMBER_LABEL;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_MEMBER_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_PRIMARY_QUANTITY;
	public static String GeneralDataSetDefinitionEditorPage_PRIMARY_QUANTITY_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_PRIMARY_QUANTITY_REQUIRED;
	public static String GeneralDataSetDefinitionEditorPage_SECONDARY_QUANTITY;
	public static String GeneralDataSetDefinitionEditorPage_SECONDARY_QUANTITY_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_SECONDARY_QUANTITY_REQUIRED;
	public static String GeneralDataSetDefinitionEditorPage_SPACE_UNITS;
	public static String GeneralDataSetDefinitionEditorPage_SPACE_UNITS_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_STORAGE_CLASS;
	public static String GeneralDataSetDefinitionEditorPage_STORAGE_CLASS_TOOLIP;
	public static String GeneralDataSetDefinitionEditorPage_MANAGEMENT_CLASS;
	public static String GeneralDataSetDefinitionEditorPage_MANAGEMENT_CLASS_TOOLIP;
	public static String GeneralDataSetDefinitionEditorPage_GENERIC_UNIT;
	public static String GeneralDataSetDefinitionEditorPage_GENERIC_UNIT_TOOLIP;
	public static String GeneralDataSetDefinitionEditorPage_GENERIC_UNIT_REQUIRED;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE;
	/**
	 * The DATA_DEF_USAGE keys come as label and tooltip pairs for NEW, EXISTING, TEMPORARY and
	 * ZFOLDER. Adding another choice needs both fields here and both keys in the file.
	 */
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_NEW;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_EXISTING;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_TEMPORARY;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_NEW_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_EXISTING_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_TEMPORARY_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_ZFOLDER;
	public static String GeneralDataSetDefinitionEditorPage_DATA_DEF_USAGE_ZFOLDER_TOOLTIP;
	public static String GeneralDataSetDefinitionEditorPage_VOLUME_SERIAL;
	public static String GeneralDataSetDefinitionEditorPage_VOLUME_SERIAL_TOOLIP;
	public static String GeneralDataSetDefinitionEditorPage_ADD_PARM;
	public static String GeneralDataSetDefinitionEditorPage_ADD_PARM_TOOLTIP;
	/**
	 * The texts in this block change with the loaded bundle variant. Any code that maps a
	 * displayed choice back to a stored value by comparing it with one of these fields gets a
	 * match only in the locale that was loaded.
	 */
	public static String GeneralDataSetDefinitionEditorPage_RECORD_FORMAT_PDS;
	public static String GeneralDataSetDefinitionEditorPage_RECORD_FORMAT_UNSPECIFIED;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_UNSPECIFIED;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDS;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE1;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_PDSE2;
	public static String GeneralDataSetDefinitionEditorPage_DATA_SET_TYPE_SEQUENTIAL;
	public static String GeneralDataSetDefinitionEditorPage_UNITS_TRACKS;
	public static String GeneralDataSetDefinitionEditorPage_UNITS_CYLINDERS;
	public static String GeneralDataSetDefinitionEditorPage_UNITS_BLOCKS;
	/**
	 * The _REQUIRED and _INVALID_ texts that follow are stored as written. If a value includes a
	 * placeholder such as {0} and the reader shows it without binding, the braces appear literally
	 * in the UI.
	 */
	public static String GeneralDataSetDefinitionEditorPage_RECORD_LENGTH_REQUIRED;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_BLOCK_SIZE;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_PDS_NAME;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_MEMBER_NAME;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_PRIMARY_QUANTITY;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_SECONDARY_QUANTITY;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_MANAGEMENT_CLASS;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_STORAGE_CLASS;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_DATA_CLASS;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_DIR_BLOCKS;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_GENERIC_UNIT;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_RECORD_LENGTH;
	public static String GeneralDataSetDefinitionEditorPage_INVALID_VOLUME_SERIAL;
	/**
	 * TranslatorsNodeEE_Translators and TranslatorsNode_LABEL are two keys even where the same
	 * wording may be wanted. NLS offers no alias, so each needs its own line in the file.
	 */
	public static String TranslatorsNodeEE_Translators;
	public static String TranslatorsNode_LABEL;
	public static String TranslatorEditor_ID_LABEL;
	public static String TranslatorEditor_ID_TOOLTIP;
	public static String TranslatorEditor_SAVING_MESSAGE;
	public static String TranslatorEditor_PART_NAME_NEW_TRANSLATOR;
	public static String TranslatorEditor_ID_MUST_NOT_BE_EMPTY;
	public static String TranslatorEditor_GENERAL_TAB;
	public static String TranslatorEditor_TITLE;
	public static String Reference_To_Action_Label;
	public static String GeneralTranslatorEditorPage_DESCRIPTION_LABEL;
	public static String GeneralTranslatorEditorPage_DESCRIPTION_TOOLTIP;
	public static String GeneralTranslatorEditorPage_MAX_RC_LABEL;
	public static String GeneralTranslatorEditorPage_MAX_RC_TOOLTIP;
	public static String GeneralTranslatorEditorPage_DD_ALLOCATIONS_LABEL;
	public static String GeneralTranslatorEditorPage_DD_ALLOCATIONS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_DD_NAMES_LIST_LABEL;
	public static String GeneralTranslatorEditorPage_DD_NAMES_LIST_TOOLTIP;
	public static String GeneralTranslatorEditorPage_CONCATS_LABEL;
	public static String GeneralTranslatorEditorPage_CONCATS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_TRANSLATOR_DATADEF_LABEL;
	public static String GeneralTranslatorEditorPage_TRANSLATOR_DATADEF_TOOLTIP;
	public static String GeneralTranslatorEditorPage_BUILD_FILE_LABEL;
	public static String GeneralTranslatorEditorPage_BUILD_FILE_TOOLTIP;
	public static String GeneralTranslatorEditorPage_BUILD_FILE_TARGETS_LABEL;
	public static String GeneralTranslatorEditorPage_BUILD_FILE_TARGETS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_BUILD_FILE_RETURN_LABEL;
	public static String GeneralTranslatorEditorPage_BUILD_FILE_RETURN_TOOLTIP;
	public static String GeneralTranslatorEditorPage_LINKEDIT_LABEL;
	public static String GeneralTranslatorEditorPage_LINKEDIT_TOOLTIP;
	public static String GeneralTranslatorEditorPage_CALLED_PROGRAM_LABEL;
	public static String GeneralTranslatorEditorPage_CALLED_BUILDFILE_LABEL;
	public static String GeneralTranslatorEditorPage_CALLED_BUILDFILE_PROMPT;
	public static String GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_MEMBER_LABEL;
	public static String GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_MEMBER_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_REQUIRED;
	public static String GeneralTranslatorEditorPage_TSO_LABEL;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_COMPACT;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_COMPACT_TOOLTIP;
	/**
	 * The publish tooltips below end in ON_ERROR, while the consolidate tooltips end in
	 * ON_SUCCESS. Both sets parallel the DDAllocationDialog PUBLISH and CONSOLIDATE keys, yet no
	 * key here falls back to its DDAllocationDialog counterpart or the reverse.
	 */
	public static String GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_TYPE;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_ALWAYS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_NEVER_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_ON_ERROR_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_INHERIT_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_ALWAYS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_NEVER_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_ON_SUCCESS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_INHERIT_TOOLTIP;
	/**
	 * Several classes have their own _PENDING key, such as this one, DDAllocationDialog_PENDING
	 * and LabelProvider_PENDING. Each is independent, so a change of wording must be made under
	 * every key that should show it.
	 */
	public static String GeneralTranslatorEditorPage_PENDING;
	public static String GeneralTranslatorEditorPage_BROWSE_BUTTON_WITH_ELLIPSIS;
	public static String GeneralTranslatorEditorPage_ERROR_MUST_BE_INTEGER;
	public static String GeneralTranslatorEditorPage_ERROR_DUPLICATE_DD;
	public static String GeneralTranslatorEditorPage_COMPAT_MISSING_WARNING;
	public static String GeneralTranslatorEditorPage_SSI_MISSING_WARNING;
	public static String GeneralTranslatorEditorPage_CHANGED_HFS_CALLMETHOD_WARNING;
	public static String GeneralTranslatorEditorPage_ISPF_LABEL;
	public static String GeneralTranslatorEditorPage_TRANSLATOR_DSDEF_HELP;
	public static String GeneralTranslatorEditorPage_Variables;
	public static String GeneralTranslatorEditorPage_Outputs;
	public static String GeneralTranslatorEditorPage_VariablesTableLabel;
	public static String GeneralTranslatorEditorPage_ObjectNameLabel;
	public static String GeneralTranslatorEditorPage_ObjectTypeLabel;
	public static String GeneralTranslatorEditorPage_NameCol;
	public static String GeneralTranslatorEditorPage_ValueCol;
	public static String GeneralTranslatorEditorPage_OutputsCol;
	public static String GeneralTranslatorEditorPage_Outputs_Condition_Col;
	public static String GeneralTranslatorEditorPage_Outputs_DeployType_Col;
	public static String GeneralTranslatorEditorPage_VariablesTableTooltip;
	public static String GeneralTranslatorEditorPage_OutputsDescription;
	public static String GeneralTranslatorEditorPage_OutputsText;
	public static String GeneralTranslatorEditorPage_OutputsTableTooltip;
	/**
	 * The Edit and Create variants for variables and outputs form four title keys and four
	 * description keys. Translating only the Create entries leaves the Edit ones on base-file
	 * text.
	 */
	public static String GeneralTranslatorEditorPage_EditVariableTitle;
	public static String GeneralTranslatorEditorPage_CreateVariableTitle;
	public static String GeneralTranslatorEditorPage_EditVariableDescription;
	public static String GeneralTranslatorEditorPage_CreateVariableDescription;
	public static String GeneralTranslatorEditorPage_EditOutputTitle;
	public static String GeneralTranslatorEditorPage_CreateOutputTitle;
	public static String GeneralTranslatorEditorPage_EditOutputDescription;
	public static String GeneralTranslatorEditorPage_CreateOutputDescription;
	public static String GeneralTranslatorEditorPage_ANT_LABEL_STAR;
	public static String GeneralTranslatorEditorPage_ANT_LABEL;
	/**
	 * The three wizard groups use the same suffixes _0, _2 and _3, but NLS keeps them apart by
	 * their full names. NewTranslatorWizard_2 and NewDataSetDefinitionWizard_2, for example, each
	 * need their own entry.
	 */
	public static String NewTranslatorWizard_0;
	public static String NewTranslatorWizard_2;
	public static String NewTranslatorWizard_3;
	public static String NewLanguageDefinitionWizard_0;
	public static String NewLanguageDefinitionWizard_2;
	public static String NewLanguageDefinitionWizard_3;
	public static String NewDataSetDefinitionWizard_0;
	public static String NewDataSetDefinitionWizard_2;
	public static String NewDataSetDefinitionWizard_3;
	public static String DataDefinitionEntryTableLabelProvider_FETCH_PENDING_LABEL;
	public static String GeneralTranslatorEditorPage_ERROR;
	public static String GeneralTranslatorEditorPage_ISPF_TSO_LABEL;
	public static String GeneralTranslatorEditorPage_AntScriptLabel;
	public static String GeneralTranslatorEditorPage_DEFAULT_COMPILE_OPTS_LABEL;
	public static String GeneralTranslatorEditorPage_DEFAULT_COMPILE_OPTS_TOOLTIP;
	public static String GeneralTranslatorEditorPage_BUILDFILE_MISSING_ERROR;
	public static String GeneralTranslatorEditorPage_CALL_METHOD_GROUP_LABEL;
	public static String GeneralTranslatorEditorPage_DatasetProperties;
	public static String GeneralTranslatorEditorPage_GENERAL_DESCRIPTION;
	public static String GeneralTranslatorEditorPage_GENERAL_HEADER;
	/**
	 * The singular AntSnippetErrorMessage and the plural AntSnippetErrorsMessage are separate
	 * keys. The loader applies no plural rules, so whoever reads the fields decides which one fits
	 * a count.
	 */
	public static String GeneralTranslatorEditorPage_AntSnippetMissingError;
	public static String GeneralTranslatorEditorPage_AntSnippetErrorMessage;
	public static String GeneralTranslatorEditorPage_AntSnippetErrorsMessage;
	public static String GeneralTranslatorEditorPage_DATA_SET_DEF_REQUIRED;
	public static String DataDefinitionEntryDialog_DATA_DEF_REQUIRED;
	public static String DataDefinitionEntryDialog_SUB_PARAM_REQUIRED;
	public static String TranslatorLabelProvider_PENDING;
	/**
	 * TranslatorLabelHelper, DataDefinitionEntryLabelHelper and the plain LabelHelper each carry
	 * their own EXCEPTION_OCCURRED and ITEM_NOT_FOUND keys. A text correction in one group does
	 * not carry over to the others.
	 */
	public static String TranslatorLabelHelper_EXCEPTION_OCCURRED;
	public static String TranslatorLabelHelper_JOB_LABEL;
	public static String TranslatorLabelHelper_ITEM_NOT_FOUND;
	public static String TranslatorDialog_HEADER;
	public static String TranslatorDialog_NAME;
	public static String TranslatorDialog_TRANSLATOR_NAME_REQUIRED;
	public static String TranslatorDialog_TRANSLATOR_NAME_EXISTS;
	public static String DeleteTranslatorActionDelegate_0;
	public static String DeleteTranslatorActionDelegate_1;
	public static String ResourceDefinitionLabelHelper_JOB_LABEL;
	public static String ResourceDefinitionLabelHelper_JOB_LABEL_HANDLEERROR;
	/**
	 * The fourteen DsDefJobContext keys and the fourteen LangDefJobContext keys that follow use
	 * identical suffixes in the same order, from ERROR_DURING_JOB to ITEM_NOT_FOUND. A translation
	 * must supply both sets, since a missing entry falls back only along its own locale chain,
	 * never to its twin.
	 */
	public static String DsDefJobContext_ERROR_DURING_JOB;
	public static String DsDefJobContext_CONNECTION_ERROR;
	public static String DsDefJobContext_NOT_LOGGED_IN;
	public static String DsDefJobContext_LOGIN_CANCELED;
	public static String DsDefJobContext_LOGIN_FAILURE;
	public static String DsDefJobContext_AUTHENTICATION_FAILURE;
	public static String DsDefJobContext_STALE_DATA_X;
	public static String DsDefJobContext_STALE_DATA;
	public static String DsDefJobContext_COULD_NOT_CONNECT;
	public static String DsDefJobContext_UNKNOWN_HOST;
	public static String DsDefJobContext_MULTIPLE_ERRORS;
	public static String DsDefJobContext_JOB_FAILED;
	public static String DsDefJobContext_COULD_NOT_FIND_DELETED_ITEM;
	public static String DsDefJobContext_ITEM_NOT_FOUND;
	public static String LangDefJobContext_ERROR_DURING_JOB;
	public static String LangDefJobContext_CONNECTION_ERROR;
	public static String LangDefJobContext_NOT_LOGGED_IN;
	public static String LangDefJobContext_LOGIN_CANCELED;
	public static String LangDefJobContext_LOGIN_FAILURE;
	public static String LangDefJobContext_AUTHENTICATION_FAILURE;
	public static String LangDefJobContext_STALE_DATA_X;
	public static String LangDefJobContext_STALE_DATA;
	public static String LangDefJobContext_COULD_NOT_CONNECT;
	public static String LangDefJobContext_UNKNOWN_HOST;
	public static String LangDefJobContext_MULTIPLE_ERRORS;
	public static String LangDefJobContext_JOB_FAILED;
	public static String LangDefJobContext_COULD_NOT_FIND_DELETED_ITEM;
	public static String LangDefJobContext_ITEM_NOT_FOUND;
	public static String zOS_label;
	public static String DsDefDomainContentProvider_DSDEF_DOMAIN_NODE;
	public static String DsDefDomainContentProvider_REFRESH_NODE_JOB_NAME;
	/**
	 * These DataDefinitionEntryControl button keys are not linked to the shared
	 * ADD_BUTTON_LABEL_WITH_ELLIPSIS family. If one of them is absent from the file, its field
	 * shows the missing-message text, not the shared label.
	 */
	public static String DataDefinitionEntryControl_DATA_DEF_LABEL;
	public static String DataDefinitionEntryControl_SUB_PARAM_LABEL;
	public static String DataDefinitionEntryControl_ADD_BUTTON_LABEL_WITH_ELLIPSIS;
	public static String DataDefinitionEntryControl_EDIT_BUTTON_LABEL_WITH_ELLIPSIS;
	public static String DataDefinitionEntryControl_REMOVE_BUTTON_LABEL;
	public static String DataDefinitionEntryControl_UP_BUTTON;
	public static String DataDefinitionEntryControl_DOWN_BUTTON;
	public static String DataDefinitionEntryControl_ADD_DATA_DEF_TITLE;
	public static String DataDefinitionEntryControl_EDIT_DATA_DEF_TITLE;
	public static String DataDefinitionEntryControl_CONFIRM;
	public static String DataDefinitionEntryControl_CONFIRM_TITLE;
	public static String DataDefinitionEntryDialog_HEADER;
	public static String DataDefinitionEntryDialog_KIND_DATA_DEF;
	public static String DataDefinitionEntryDialog_KIND_SUB_PARAM;
	public static String DataDefinitionEntryDialog_BROWSE_BUTTON_WITH_ELLIPSIS;
	public static String DataDefinitionEntryDialog_PENDING;
	public static String ConcatenationsControl_CONCAT_NAME;
	public static String ConcatenationsControl_CONCAT_VALUE;
	public static String ConcatenationsControl_CONCAT_VALUE_TOOLTIP;
	public static String ConcatenationsControl_CONCAT_CONDITION;
	public static String ConcatenationsControl_ADD_TITLE;
	public static String ConcatenationsControl_EDIT_TITLE;
	public static String ConcatenationsControl_COPY_TITLE;
	public static String ConcatenationsControl_MEMBER;
	public static String ConcatenationsControl_NAME;
	/**
	 * ConcatenationsControl and ConcatenationControl, with and without the s, are different
	 * prefixes to the loader. The properties file must use whichever form each field carries.
	 */
	public static String ConcatenationControl_CONFIRM;
	public static String ConcatenationControl_CONFIRM_TITLE;
	public static String ConcatenationDialog_DD_NAME_LABEL;
	public static String ConcatenationDialog_CONDITION;
	public static String ConcatenationDialog_CONCATENATION_HEADER;
	public static String ConcatenationDialog_DATA_DEFINITIONS_LABEL;
	public static String ConcatenationDialog_DD_NAME_EXISTS;
	public static String ConcatenationDialog_DD_NAME_INVALID;
	public static String ConcatenationDialog_DD_NAME_REQUIRED;
	public static String ConcatenationDialog_DD_NAME_CONDITION_REQUIRED;
	public static String ConcatenationLabelProvider_NO;
	public static String ConcatenationLabelProvider_YES;
	public static String ConcatenationLabelProvider_PENDING;
	public static String ConcatenationLabelProvider_SAME_AS_INPUT;
	public static String ConcatenationDSDTableLabelProvider_NO;
	public static String ConcatenationDSDTableLabelProvider_YES;
	public static String DataSetDefinitionsNodeEE_DSDLabel;
	/**
	 * The file entry must repeat the full compound name, including the embedded page name. Keys
	 * have no nesting or scoping by their underscore-separated parts.
	 */
	public static String AssignLanguageDefinitionWizard_TITLE;
	public static String LanguageDefinitionSelectionDialog_TITLE;
	public static String LanguageDefinitionSelectionDialog_DESCRIPTION;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PAGETITLE;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_TITLE;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_DESCRIPTION;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_LANGUAGE_DEFINITION_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PATTERN_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_FILTER_GROUP_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_FILTER_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_APPLY_ALL_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_HIDDEN_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_FILES_LABEL;
	public static String AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_ASSIGNED_LABEL;
	public static String AssignLanguageDefinitionWizard_BrowsePage_PENDING;
	public static String AssignLanguageDefinitionWizard_BrowsePage_PAGETITLE;
	public static String AssignLanguageDefinitionWizard_BrowsePage_TITLE;
	public static String AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION;
	public static String AssignLanguageDefinitionWizard_BrowsePage_Table_Description;
	public static String AssignLanguageDefinitionWizard_BrowsePage_SelectAllLabel;
	public static String AssignLanguageDefinitionWizard_BrowsePage_DeselectAllLabel;
	public static String AssignLanguageDefinitionWizard_BrowsePage_SelectAllUnassigned;
	public static String AssignLanguageDefinitionWizard_SummaryPage_PAGETITLE;
	public static String AssignLanguageDefinitionWizard_SummaryPage_TITLE;
	public static String AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION;
	public static String AssignLanguageDefinitionWizard_SummaryPage_NO_MATCHES;
	public static String AssignLanguageDefinitionWizard_SummaryPage_Table_Description;
	public static String AssignLanguageDefinitionWizard_ProblemOccurredTitle;
	public static String AssignLanguageDefinitionWizard_ProblemOccurredDescription;
	public static String DuplicateDataSetDefinitionAction_ACTION_LABEL;
	public static String DuplicateDataSetDefinitionAction_DUPLICATING_DS_DEF_FAILED;
	public static String DuplicateDataSetDefinitionAction_JOB_LABEL;
	public static String DuplicateDataSetDefinitionDialog_CANCEL;
	public static String DuplicateDataSetDefinitionDialog_DIRECTIONS;
	public static String DuplicateDataSetDefinitionDialog_DUPLICATE_DS_DEF;
	public static String DuplicateDataSetDefinitionDialog_NAME;
	public static String DuplicateDataSetDefinitionDialog_NEW_NAME_PREFIX;
	public static String DuplicateDataSetDefinitionDialog_OK;
	public static String DuplicateLanguageDefinitionDialog_CANCEL;
	public static String DuplicateLanguageDefinitionDialog_NAME;
	public static String DuplicateLanguageDefinitionDialog_OK;
	public static String DuplicateTranslatorAction_ACTION_LABEL;
	public static String DuplicateTranslatorAction_DUPLICATING_TRANSLATOR_FAILED;
	public static String DuplicateTranslatorAction_JOB_LABEL;
	public static String DuplicateTranslatorDialog_CANCEL;
	public static String DuplicateTranslatorDialog_DUPLICATE_TRANSLATOR;
	public static String DuplicateTranslatorDialog_NAME;
	public static String DuplicateTranslatorDialog_OK;
	public static String SUBSYSTEM_DB2;
	public static String SUBSYSTEM_CICS;
	public static String SUBSYSTEM_IMS;
	public static String SystemDefinition_RETRIEVE_CURRENT_VERSION_ERROR;
	public static String SystemDefinition_PROJECTAREA_ERROR;
	public static String DataDefinitionEntryLabelHelper_JOB_LABEL;
	public static String DataDefinitionEntryLabelHelper_ITEM_NOT_FOUND;
	public static String DataDefinitionEntryLabelHelper_EXCEPTION_OCCURRED;
	public static String DataDefinitionEntryLabelHelper_INPUT;
	public static String DataDefinitionEntryLabelHelper_INSTREAM;
	public static String ArchiveDataSetDefinitionAction_ACTION_LABEL;
	public static String ArchiveDataSetDefinitionAction_ARCHIVING_DS_DEF_FAILED;
	public static String RefreshEditorAction_RefreshConfirmDialogMessage;
	public static String DeleteDataSetDefinitionActionDelegate_0;
	public static String DeleteDataSetDefinitionActionDelegate_1;
	public static String ArchiveDataSetDefinitionActionDelegate_0;
	public static String DsDefDomainItemChangeListener_JOB_LABEL;
	public static String LangDefDomainContentProvider_LANGDEF_DOMAIN_NODE;
	public static String LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME;
	public static String LangDefDomainItemChangeListener_JOB_LABEL;
	public static String LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION;
	public static String LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION_ID;
	public static String LangDefDomainActionHelper_NEW_TRANSLATOR;
	public static String LangDefDomainActionHelper_NEW_TRANSLATOR_ID;
	public static String LanguageDefinitionLabelHelper_JOB_LABEL;
	public static String MetadataScannerLabelProvider_DEPENDENCY;
	public static String DsDefDomainActionHelper_NEW_DATA_SET_DEFINITION;
	public static String DsDefDomainActionHelper_NEW_DATA_SET_DEFINITION_ID;
	public static String SELECTED_DATA_SET_DEFINITION_DELETED;
	public static String DATA_SET_DEFINITION_DELETED_ERROR_DIALOG_TITLE;
	public static String DATA_DEFINITION_SELECTION_DIALOG_TITLE;
	public static String DATA_DEFINITION_SELECTION_DIALOG_DESCRIPTION;
	public static String ItemNotFoundHelper_LANGUAGE_DEFINITION_DELETED_ERROR_DIALOG_TITLE;
	public static String ItemNotFoundHelper_SELECTED_LANGUAGE_DEFINITION_DELETED;
	public static String LabelHelper_EXCEPTION_OCCURRED;
	public static String LabelHelper_ITEM_NOT_FOUND;
	public static String LabelProvider_PENDING;
	public static String PendingUpdateAdapter_PENDING;
	public static String ProjectAreaContentProvider_1;
	public static String ProjectAreaContentProvider_2;
	public static String TeamRepositoryExceptionNode_0;
	/**
	 * The eleven LANGUAGE_ fields are the only language-name texts loaded here. Adding one means
	 * adding the field and its key, at least to the base messages.properties, because a key that
	 * exists only in one locale variant leaves every other locale on the missing-message text.
	 */
	public static String LANGUAGE_C;
	public static String LANGUAGE_CPP;
	public static String LANGUAGE_COBOL;
	public static String LANGUAGE_ASSEMBLER;
	public static String LANGUAGE_PLI;
	public static String LANGUAGE_LINKEDIT;
	public static String LANGUAGE_JCL;
	public static String LANGUAGE_BIND;
	public static String LANGUAGE_CAEASYTRIEVE;
	public static String LANGUAGE_BINARY;
	public static String LANGUAGE_OTHER;
	public static String DDAllocationDialog_HFSPATH_LABEL;
	public static String DDAllocationDialog_HFSPATH_TOOLTIP;
	public static String DDAllocationDialog_KEEP_LABEL;
	public static String DDAllocationDialog_KEEP_TOOLTIP;
	public static String DDAllocationDialog_MOD_LABEL;
	public static String DDAllocationDialog_BUILD_PROPERTY_DISALLOWED;
	public static String DDAllocationDialog_INSTREAM_DD;
	public static String DDAllocationDialog_INSTREAM_DD_TOOLTIP;
	public static String DDAllocationDialog_INSTREAM_REQUIRED;
	public static String DDAllocationDialog_MEMBER_LABEL;
	public static String DDAllocationDialog_MEMBERNAME_LABEL;
	public static String DDAllocationDialog_MEMBERNAME_TOOLTIP;
	public static String DDAllocationDialog_MEMBERNAMEPATTERN_LABEL;
	public static String DDAllocationDialog_MEMBERNAMEPATTERN_DECORATORTEXT;
	public static String DDAllocationDialog_OUTPUT_LABEL;
	public static String DDAllocationDialog_OUTPUT_TOOLTIP;
	public static String DDAllocationDialog_USEDASINPUT_LABEL;
	public static String DDAllocationDialog_USEDASINPUT_TOOLTIP;
	public static String DDAllocationDialog_SEQUENTIAL_LABEL;
	public static String DDAllocationDialog_SEQUENTIAL_TOOLTIP;
	/**
	 * COMPACT has ALWAYS, NEVER and INHERIT entries, while CONSOLIDATE and PUBLISH below each add
	 * a fourth entry, ON_SUCCESS and ON_ERROR respectively. Every entry's label and tooltip are
	 * separate keys that a translation must both supply.
	 */
	public static String DDAllocationDialog_COMPACT_LABEL_TOOLTIP;
	public static String DDAllocationDialog_COMPACT_LABEL;
	public static String DDAllocationDialog_COMPACT_ALWAYS_LABEL;
	public static String DDAllocationDialog_COMPACT_NEVER_LABEL;
	public static String DDAllocationDialog_COMPACT_INHERIT_LABEL;
	public static String DDAllocationDialog_COMPACT_ALWAYS_TOOLTIP;
	public static String DDAllocationDialog_COMPACT_NEVER_TOOLTIP;
	public static String DDAllocationDialog_COMPACT_INHERIT_TOOLTIP;
	public static String DDAllocationDialog_CONSOLIDATE_LABEL_TOOLTIP;
	public static String DDAllocationDialog_CONSOLIDATE_LABEL;
	public static String DDAllocationDialog_CONSOLIDATE_NEVER_LABEL;
	public static String DDAllocationDialog_CONSOLIDATE_ALWAYS_LABEL;
	public static String DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_LABEL;
	public static String DDAllocationDialog_CONSOLIDATE_INHERIT_LABEL;
	public static String DDAllocationDialog_CONSOLIDATE_NEVER_TOOLTIP;
	public static String DDAllocationDialog_CONSOLIDATE_ALWAYS_TOOLTIP;
	public static String DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_TOOLTIP;
	public static String DDAllocationDialog_CONSOLIDATE_INHERIT_TOOLTIP;
	public static String DDAllocationDialog_PUBLISH_LABEL_TOOLTIP;
	public static String DDAllocationDialog_PUBLISH_LABEL;
	public static String DDAllocationDialog_PUBLISH_TOOLTIP;
	public static String DDAllocationDialog_PUBLISH_NEVER_LABEL;
	public static String DDAllocationDialog_PUBLISH_ALWAYS_LABEL;
	public static String DDAllocationDialog_PUBLISH_ON_ERROR_LABEL;
	public static String DDAllocationDialog_PUBLISH_INHERIT_LABEL;
	/**
	 * These publish tooltips end in _LABEL_TOOLTIP, while the consolidate tooltips above end in
	 * _TOOLTIP. The file must follow each field's exact form, because no suffix is inferred.
	 */
	public static String DDAllocationDialog_PUBLISH_NEVER_LABEL_TOOLTIP;
	public static String DDAllocationDialog_PUBLISH_ALWAYS_LABEL_TOOLTIP;
	public static String DDAllocationDialog_PUBLISH_ON_ERROR_LABEL_TOOLTIP;
	public static String DDAllocationDialog_PUBLISH_INHERIT_LABEL_TOOLTIP;
	public static String DDAllocationDialog_DEPLOYTYPE_LABEL;
	public static String DDAllocationDialog_DEPLOYTYPE_DECORATORTEXT;
	public static String DDAllocationDialog_DD_NAME_LABEL;
	public static String DDAllocationDialog_DD_NAME_REQUIRED;
	public static String DDAllocationDialog_DD_NAME_CONDITION_REQUIRED;
	public static String DDAllocationDialog_DD_NAME_EXISTS;
	public static String DDAllocationDialog_BROWSE_BUTTON_WITH_ELLIPSIS;
	public static String DDAllocationDialog_PROPERTIES_BUTTON_LABEL;
	public static String DDAllocationDialog_PENDING;
	public static String DDAllocationDialog_CONDITION;
	public static String DDAllocationDialog_HEADER;
	public static String DDAllocationDialog_DATA_DEF_REQUIRED;
	public static String DDAllocationDialog_DATA_DEF_SELECTION_REQUIRED;
	public static String DDAllocationDialog_SUB_PARAM_REQUIRED;
	public static String DDAllocationDialog_DATA_SET_TAB_LABEL;
	public static String DDAllocationDialog_OUTPUT_TAB_LABEL;
	public static String DDAllocationDialog_PUBLISHING_TAB_LABEL;
	public static String DDAllocationDialog_OTHER_PROPERTIES_TAB_LABEL;
	public static String DDAllocationDialog_KIND_DATA_DEF;
	public static String DDAllocationDialog_KIND_DATA_DEF_TOOLTIP;
	public static String DDAllocationDialog_KIND_INPUT;
	public static String DDAllocationDialog_KIND_INPUT_TOOLTIP;
	public static String DDAllocationDialog_KIND_SUB_PARAM;
	public static String DDAllocationDialog_KIND_SUB_PARAM_TOOLTIP;
	public static String DDAllocationDialog_ERROR_INVALID_PATTERN;
	public static String DDAllocationDialog_ERROR_INVALID_VARIABLE;
	public static String DDAllocationDialog_ERROR_MULTIPLE_VARIABLE;
	public static String DDAllocationDialog_RenameExampleLabel;
	public static String DDAllocationsControl_ADD_TITLE;
	public static String DDAllocationsControl_EDIT_TITLE;
	public static String DDAllocationsControl_COPY_TITLE;
	/**
	 * DDAllocationControl, singular, differs from the DDAllocationsControl prefix around it. Both
	 * spellings must appear in the file exactly as the fields have them.
	 */
	public static String DDAllocationControl_CONFIRM;
	public static String DDAllocationControl_CONFIRM_TITLE;
	public static String DDAllocationsControl_CONDITION;
	public static String DDAllocationsControl_CONDITION_TOOLTIP;
	public static String DDAllocationsControl_MEMBER;
	public static String DDAllocationsControl_MEMBER_TOOLTIP;
	public static String DDAllocationsControl_NAME;
	public static String DDAllocationsControl_NAME_TOOLTIP;
	public static String DDAllocationsControl_OUTPUT;
	public static String DDAllocationsControl_OUTPUT_TOOLTIP;
	public static String DDAllocationsControl_SEQUENTIAL;
	public static String DDAllocationsControl_CONSOLIDATE_LOG;
	public static String DDAllocationsControl_CONSOLIDATE_LOG_TOOLTIP;
	public static String DDAllocationsControl_COMPACT;
	public static String DDAllocationsControl_COMPACT_TOOLTIP;
	public static String DDAllocationsControl_PUBLISH;
	public static String DDAllocationsControl_PUBLISHTYPE;
	public static String DDAllocationsControl_PUBLISHTYPE_TOOLTIP;
	public static String DDAllocationsControl_OUTPUTCONSUMED;
	public static String DDAllocationsControl_OUTPUTCONSUMED_TOOLTIP;
	public static String DDAllocationsControl_OUTPUTMEMBERNAME;
	public static String DDAllocationsControl_OUTPUTMEMBERNAME_TOOLTIP;
	public static String DDAllocationsControl_DATADEF;
	public static String DDAllocationsControl_DATADEF_TOOLTIP;
	public static String DDAllocationsControl_DEPLOYTYPE;
	public static String DDAllocationsControl_DEPLOYTYPE_TOOLTIP;
	public static String DDAllocationsControl_MOD;
	public static String DDAllocationsControl_MOD_TOOLTIP;
	public static String DDAllocationsControl_KEEP;
	public static String DDAllocationsControl_KEEP_TOOLTIP;
	public static String DDAllocationsControl_USED_AS_INPUT;
	public static String DDAllocationsControl_COPY_OF;
	public static String ConcatenationsControl_COPY_OF;
	public static String HFSPropertiesDialog_TITLE;
	public static String HFSPropertiesDialog_INFO;
	public static String HFSPropertiesDialog_INVALID_PERMISSION;
	public static String HFSPropertiesDialog_DISP_LABEL;
	public static String HFSPropertiesDialog_DISP_TOOLTIP;
	public static String HFSPropertiesDialog_NORMAL_LABEL;
	public static String HFSPropertiesDialog_ABNORMAL_LABEL;
	public static String HFSPropertiesDialog_KEEP_LABEL;
	public static String HFSPropertiesDialog_DELETE_LABEL;
	public static String HFSPropertiesDialog_FILEDATA_LABEL;
	public static String HFSPropertiesDialog_FILEDATA_TOOLTIP;
	public static String HFSPropertiesDialog_TEXT_LABEL;
	public static String HFSPropertiesDialog_BINARY_LABEL;
	public static String HFSPropertiesDialog_OPTIONS_LABEL;
	public static String HFSPropertiesDialog_OPTIONS_TOOLTIP;
	public static String HFSPropertiesDialog_PATHMODE_LABEL;
	public static String HFSPropertiesDialog_PATHPERM_LABEL;
	public static String HFSPropertiesDialog_PERMISSIONS_LABEL;
	public static String HFSPropertiesDialog_PERMISSIONS_TOOLTIP;
	public static String HFSPropertiesDialog_TYPE_LABEL;
	public static String HFSPropertiesDialog_USER_LABEL;
	public static String HFSPropertiesDialog_GROUP_LABEL;
	public static String HFSPropertiesDialog_OTHERS_LABEL;
	public static String HFSPropertiesDialog_READ_LABEL;
	public static String HFSPropertiesDialog_WRITE_LABEL;
	public static String HFSPropertiesDialog_EXECUTE_LABEL;
	public static String HFSPropertiesDialog_SETUID_LABEL;
	public static String HFSPropertiesDialog_SETGID_LABEL;
	public static String HFSPropertiesDialog_STIKYBIT_LABEL;
	public static String RefreshDataSetDefinitionJob_Name;
	public static String RefreshDataSetDefinitionJob_Short_Name;
	public static String SystemDefinitionHistoryPage_Title;
	/**
	 * Several SystemDefinitionHistory_ keys share their final words with
	 * GeneralDataSetDefinitionEditorPage keys, such as BLOCK_SIZE and DATA_CLASS, yet they are
	 * distinct entries. Keeping the two groups' texts aligned has to be done by hand in the file.
	 */
	public static String SystemDefinitionHistory_ADDDATASET_PREFIX_LABEL;
	public static String SystemDefinitionHistory_ADD_PARM;
	public static String SystemDefinitionHistory_ALLOCATIONS_LABEL;
	public static String SystemDefinitionHistory_ANT_SCRIPT_LABEL;
	public static String SystemDefinitionHistory_BLOCK_SIZE;
	public static String SystemDefinitionHistory_CONCATS_LABEL;
	public static String SystemDefinitionHistory_DATASET_NAME_LABEL;
	public static String SystemDefinitionHistory_DATA_CLASS;
	public static String SystemDefinitionHistory_DATA_SET_TYPE;
	public static String SystemDefinitionHistory_DDKIND_DSD_LABEL;
	public static String SystemDefinitionHistory_DDKIND_PROPERTY_LABEL;
	public static String SystemDefinitionHistory_DD_NAMES_LIST_LABEL;
	public static String SystemDefinitionHistory_DEFAULT_OPTIONS_LABEL;
	public static String SystemDefinitionHistory_DIRECTORY_BLOCKS;
	public static String SystemDefinitionHistory_GENERIC_UNIT;
	public static String SystemDefinitionHistory_ISPF_COMMAND_MEMBER_LABEL;
	public static String SystemDefinitionHistory_MANAGEMENT_CLASS;
	public static String SystemDefinitionHistory_MAX_RC_LABEL;
	public static String SystemDefinitionHistory_OUTPUTKIND_LABEL;
	public static String SystemDefinitionHistory_PRIMARY_QUANTITY;
	public static String SystemDefinitionHistory_RECORD_FORMAT;
	public static String SystemDefinitionHistory_RECORD_LENGTH;
	public static String SystemDefinitionHistory_SECONDARY_QUANTITY;
	public static String SystemDefinitionHistory_SPACE_UNITS;
	public static String SystemDefinitionHistory_STORAGE_CLASS;
	public static String SystemDefinitionHistory_VOLUME_SERIAL;
	/**
	 * Fields here must stay free of initializers. Static initializers run in textual order, so a
	 * field given a value after the static block would have that value written over the loaded
	 * text. A field given a value before the block would be written over by NLS, making the
	 * initializer pointless.
	 */
	public static String DependencyTypesSection_TITLE;
	public static String DependencyTypesSection_DESCRIPTION;
	public static String ScannerSection_TITLE;
	public static String ScannerSection_DESCRIPTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		// Runs only after initializeMessages has returned, so by the time the private constructor
		// executes, every field already holds its loaded text or its missing-message text. The
		// created instance is not stored anywhere.
		new Messages();
	}

	/**
	 * Private, so no other class can create a Messages. All access goes through the static fields,
	 * which are the only members NLS fills.
	 */
	private Messages() {
	}
}
