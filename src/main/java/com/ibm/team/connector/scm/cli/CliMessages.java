/*
 * Holds the user-facing strings for the command-line subcommands as public static String fields
 * that the Eclipse NLS loader fills in. When the class is first used, the static initializer calls
 * NLS.initializeMessages with the bundle base name, which reads the matching properties resource
 * and assigns each value to the field whose name equals its key. Callers then read the fields
 * directly, so every key lookup happens once, at class initialization, rather than once per
 * message. The class has no other state and cannot be instantiated.
 */
package com.ibm.team.connector.scm.cli;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to use its static loading helpers. The fields below are the shared state: NLS
 * writes them once by reflection during class initialization, and nothing else in this class
 * assigns them.
 */
public class CliMessages extends NLS {

	/**
	 * Base name of the properties bundle, resolved on the classpath like a ResourceBundle name, so
	 * it maps to CliMessages.properties and its locale variants in this package. Moving or
	 * renaming that resource without updating this string leaves every field unresolved. The
	 * trailing marker tells Eclipse's string-externalization check to ignore this literal.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cli.CliMessages";//$NON-NLS-1$

	/**
	 * Each field must stay public, static and non-final, because NLS assigns it through reflection
	 * and cannot set a final field. The field name is the properties key, matched exactly, so
	 * renaming a field here means renaming its key in the bundle too. A field without a key gets
	 * NLS's missing-message text instead of a real message, and a key without a field is reported
	 * as unused.
	 */
	public static String AbstractCcConnectorSubCommand_INFO_FOUND_IMPORTER;
	public static String AbstractCcConnectorSubCommand_INFO_JOB_COMPLETED;
	/**
	 * Values loaded here are raw patterns. Numbered placeholders such as {0} in the bundle text
	 * are filled only when a caller passes the field and its arguments to a formatter like
	 * NLS.bind, so printing a field directly shows the braces unchanged.
	 */
	public static String AbstractCcConnectorSubCommand_ERROR_CANNOT_FIND_STREAM_NAMED;
	public static String AbstractCcConnectorSubCommand_ERROR_CANNOT_FIND_WORKITEM;
	public static String AbstractCcConnectorSubCommand_ERROR_CANNOT_RESOLVE_NAME_TO_SYNC_STREAM;
	public static String AbstractCcConnectorSubCommand_ERROR_COULDNT_CONVERT_TO_INT;
	public static String AbstractCcConnectorSubCommand_ERROR_MISSING_OPTION;
	public static String AbstractCcConnectorSubCommand_ERROR_MUST_SPECIFY_SOMETHING;
	public static String AbstractCcConnectorSubCommand_ERROR_MUTUALLY_EXCLUSIVE_ARGS;
	public static String AbstractCcConnectorSubCommand_ERROR_NOT_A_WORK_ITEM_ID;
	public static String AbstractCcConnectorSubCommand_ERROR_WRONG_OS_USER;
	public static String AbstractCcConnectorSubCommand_INFO_NAME_COLON;
	public static String AbstractCcConnectorSubCommand_INFO_SETTING_CONNECTION_TIMEOUT;
	public static String AbstractCcConnectorSubCommand_INFO_SYNC_STREAM_STATUS;
	public static String AbstractCcConnectorSubCommand_ERROR_FAILED_TO_LOAD_INIT_ARGS_FILE;
	public static String AbstractCcConnectorSubCommand_INFO_INIT_ARGS;
	/**
	 * The part of each name before the first underscore groups keys by the class that reads them.
	 * The order of fields in this class has no effect on loading, since NLS matches by name only.
	 */
	public static String AbstractImportEngineControlSubCommand_ERROR_CANNOT_START;
	public static String AbstractImportEngineControlSubCommand_ERROR_CANNOT_STOP;
	public static String AbstractImportEngineControlSubCommand_ERROR_MULTIPLE_EXCEPTIONS;
	public static String AbstractImportEngineControlSubCommand_INFO_ACTIVE_ENGINE;
	public static String AbstractImportEngineControlSubCommand_INFO_NO_ACTIVE_ENGINE;
	public static String AbstractImportEngineControlSubCommand_INFO_STARTING_ENGINE;
	public static String AbstractImportEngineControlSubCommand_INFO_STOPPING_ENGINE;
	public static String AbstractSyncEngineControlSubCommand_INFO_STARTING_SYNC_ENGINE;
	public static String AbstractSyncEngineControlSubCommand_INFO_STOPPING_SYNC_ENGINE;
	public static String AbstractSyncEngineControlSubCommand_INFO_NO_READABLE_PROJECT_AREAS_FOR_START;
	public static String AbstractSyncEngineControlSubCommand_INFO_NO_READABLE_PROJECT_AREAS_FOR_STOP;
	public static String AddSyncRoots_INFO_ADD_SYNC_ROOTS_SUCCEEDED;
	public static String AddSyncRoots_INFO_APPEND_SYNC_ROOTS_SUCCEEDED;
	public static String AddSyncRoots_INFO_REPLACE_SYNC_ROOTS_SUCCEEDED;
	public static String AddSyncRoots_INFO_SYNC_ROOTS_ARE_BEING_IMPORTED;
	public static String AddSyncRoots_ERROR_MUST_SPECIFY_SYNC_ROOT_AND_SYNC_STREAM;
	public static String AddSyncRoots_ERROR_NO_READABLE_PROJECT_AREAS;
	public static String AddSyncRoots_ERROR_ADD_SYNC_ROOTS_FAILED;
	/**
	 * NLS gives no special meaning to suffixes such as HELP, INFO or ERROR. They are part of the
	 * key and must match the bundle exactly, like any other characters.
	 */
	public static String AddSyncRootsCmdOptions_DONT_REPLACE;
	public static String AddSyncRootsCmdOptions_LONG_HELP;
	public static String CcConnectorClonesCmd_ERROR_COULD_NOT_SYNC_STREAM_WITH_NAME;
	public static String CcConnectorClonesCmd_ERROR_REMOVE_LINKS;
	public static String CcConnectorClonesCmdOptions_HELP_CHECK_DEPENDENCIES;
	public static String CcConnectorClonesCmdOptions_HELP_CLONES;
	public static String CcConnectorClonesCmdOptions_HELP_CLONES_COMPONENT;
	public static String CcConnectorClonesCmdOptions_HELP_CLONES_REMOVE_LINKS;
	public static String CcConnectorClonesCmdOptions_HELP_SYNC;
	public static String CcConnectorCmdOptions_INIT_ARGS_FILE_HELP;
	public static String CreateImporterCmdOptions_HELP_CREATE_IMPORTER;
	public static String CreateImporterCmdOptions_HELP_ENGINE_SLEEP_TIME;
	public static String CreateImporterCmdOptions_HELP_IMPORT_USER;
	public static String CreateImporterCmdOptions_HELP_IMPORT_USER_PASSWORD;
	public static String CreateImporterCmdOptions_HELP_PROJECT_AREA;
	public static String CreateImporterCmdOptions_HELP_STREAM;
	public static String CreateImporterCmdOptions_HELP_TEAM_AREA;
	public static String CreateImporterCmdOptions_HELP_VIEW_STG;
	/**
	 * The prefix here is just List followed by one underscore. Whatever the prefix, the whole
	 * field name, including its casing, is the lookup key.
	 */
	public static String List_META_DATA_DUMP;
	public static String ListClearCaseSynchronizedStreams_INFO_VERBOSE_STATUS;
	public static String ListClearCaseSynchronizedStreams_INFO_VERBOSE_MERGE_WORKSPACE;
	public static String ListClearCaseSynchronizedStreams_ERROR_LIST_ANY_SS_FAILED;
	public static String ListClearCaseSynchronizedStreams_INFO_COUNT_OF_SS;
	public static String ListClearCaseSynchronizedStreams_ERROR_LIST_SS_FAILED;
	public static String ListClearCaseSynchronizedStreams_INFO_NO_READABLE_PROJECT_AREAS;
	/**
	 * This name has no underscore between the class part and LONG_HELP, so the bundle key must be
	 * written the same way for the field to be filled.
	 */
	public static String ListClearCaseSynchronizedStreamsOptionsLONG_HELP;
	public static String ListClonesOptions_HELP_LIST_CLONES;
	public static String ListClonesOptions_HELP_LIST_CLONES_COMPONENT;
	public static String ListClonesSubcommand_ERROR_LIST_CLONES_FAILED;
	public static String ListImportEngineCmdOptions_LONG_HELP;
	public static String ListImporterCmd_ERROR_EXCEPTIONS;
	public static String ListImporterCmd_INFO_LIST_IMPORTER;
	public static String ListImporterCmdOptions_LONG_HELP;
	public static String ListSyncRootsCmdOptions_LONG_HELP;
	public static String ListSyncEnginesCmdOptions_LONG_HELP;
	public static String ListSyncEnginesCmd_ERROR_CANT_LIST_SYNC_ENGINES;
	public static String ListSyncEnginesCmd_INFO_ACTIVE_BUILD_ENGINES;
	public static String ListSyncEnginesCmd_INFO_NO_ACTIVE_BUILD_ENGINES;
	public static String RequestImportCmd_ERROR_EXCEPTION;
	public static String RequestImportCmd_ERROR_NO_ACCESS_TO_PROECT_AREA;
	public static String RequestImportCmdOptions_LONG_HELP;
	public static String RequestSyncCmd_COMPLETED;
	public static String RequestSyncCmd_ERROR_CANT_WAIT_FOR_MULTIPLE_STREAMS;
	public static String RequestSyncCmd_ERROR_MULTIPLE_EXCEPTIONS;
	public static String RequestSyncCmd_ERROR_SYNC_FAILED_WITH_MSG_AND_STREAM_NAME;
	public static String RequestSyncCmd_INFO_SYNC_PENDING_WITH_STREAM_NAME;
	public static String RequestSyncCmd_INFO_NO_READABLE_PROJECT_AREAS;
	public static String RequestSyncCmd_WAITING;
	public static String RequestSyncCmd_WARN_COULDNT_WAIT_ANY_LONGER;
	public static String RequestSyncCmdOptions_HELP_REQUEST_SYNC;
	public static String RequestSyncCmdOptions_HELP_WAIT;
	/**
	 * These CcConnectorCmdOptions keys are separated from the other key with the same prefix
	 * above. Grouping in this file is only for reading and does not need to mirror the order of
	 * the properties file.
	 */
	public static String CcConnectorCmdOptions_HELP_DUMP_DIAGS;
	public static String CcConnectorCmdOptions_HELP_GPATH;
	public static String CcConnectorCmdOptions_HELP_HPATH;
	public static String CcConnectorCmdOptions_HELP_IMPORTER_TASK;
	public static String CcConnectorCmdOptions_HELP_LOCAL_OR_ONE_OR_MORE_SYNC_STREAMS;
	public static String CcConnectorCmdOptions_HELP_LOCALLY_SYNCD;
	public static String CcConnectorCmdOptions_HELP_ONE_OR_MORE_SYNC_ROOTS;
	public static String CcConnectorCmdOptions_HELP_VIEW_HOST;
	public static String CcConnectorCmdOptions_STREAM_HELP;
	public static String CcConnectorCmdOptions_HELP_DATA_DIR;
	public static String CompareCCaseCmd_ERROR_COMPONENT_REQUIRED;
	public static String CompareCCaseCmd_ERROR_COMPARE_FAILED;
	public static String CompareCCaseCmd_ERROR_INPUT_ROOT_REQUIRED;
	public static String CompareCCaseCmd_ERROR_VIEWS_AND_BASLINES_UNMATCH;
	public static String CompareCCaseCmd_COMMAND_LINE;
	public static String CompareCCaseCmd_COMPLETED;
	public static String CompareCCaseCmdOptions_HELP_BASELINES;
	public static String CompareCCaseCmdOptions_HELP_BASELINES_FILE;
	public static String CompareCCaseCmdOptions_HELP_COMPONENT;
	public static String CompareCCaseCmdOptions_HELP_DATA_DIR;
	public static String CompareCCaseCmdOptions_HELP_FOLDER;
	public static String CompareCCaseCmdOptions_HELP_INPUT_ROOT;
	public static String CompareCCaseCmdOptions_HELP_VERIFY_METADATA;
	public static String CompareCCaseCmdOptions_HELP_VERIFY_VERSION_HISTORY;
	public static String CompareCCaseCmdOptions_HELP_VIEW_TAGS;
	public static String CompareCCaseCmdOptions_LONG_HELP;
	/**
	 * Java rejects duplicate field names, but a properties file can repeat a key. When it does,
	 * the later entry is the one Properties keeps and the one NLS assigns here.
	 */
	public static String CreateImporterCmd_ERROR_AMBIGUOUS_PROJ_AREA;
	public static String CreateImporterCmd_ERROR_AMBIGUOUS_TEAM_AREA;
	public static String CreateImporterCmd_ERROR_INVALID_SLEEP_TIME;
	public static String CreateImporterCmd_ERROR_UNABLE_TO_FIND_PROJ_ARREA;
	public static String CreateImporterCmd_ERROR_UNABLE_TO_FIND_TEAM_AREA;
	public static String CreateImporterCmd_ERROR_VIEW_STG_DOES_NOT_EXIST;
	public static String CreateSyncStreamCmd_ERR_ATTYPE_ONLY_WITH_IMPORT_ONLY;
	public static String CreateSyncStreamCmd_ERR_ATTYPE_REQUIRED;
	public static String CreateSyncStreamCmd_ERR_DOES_NOT_RESOLVE_TO_A_SNAPSHOT_WITH_ARG_VALUE;
	public static String CreateSyncStreamCmd_ERR_DOES_NOT_RESOLVE_TO_A_WORK_ITEM_WITH_ARG_VALUE;
	public static String CreateSyncStreamCmd_ERR_LBTYPE_REQUIRED;
	public static String CreateSyncStreamCmd_ERR_MERGE_WS_NAME_EMPTY;
	public static String CreateSyncStreamCmd_ERR_NO_BRTYPE_WITH_BASE_CC_HISTORY_IMPORTER;
	public static String CreateSyncStreamCmd_ERR_REQUIRE_UCM_OR_BASE_CC_STREAM;
	public static String CreateSyncStreamCmd_ERR_REQUIRE_VIEW_STG_OR_TRIPLE;
	public static String CreateSyncStreamCmd_ERR_UCM_OR_BASE_NOT_BOTH;
	public static String CreateSyncStreamCmdOptions_BRTYPE_TO_IMPORT;
	public static String CreateSyncStreamCmdOptions_HELP_ATTYPE;
	public static String CreateSyncStreamCmdOptions_HELP_BASE_CC_LBTYPE;
	public static String CreateSyncStreamCmdOptions_HELP_CREATE_SYNC_STREAM;
	public static String CreateSyncStreamCmdOptions_HELP_SNAPSHOT;
	public static String CreateSyncStreamCmdOptions_HELP_SYNC_USER;
	public static String CreateSyncStreamCmdOptions_HELP_SYNC_USER_PW;
	public static String CreateSyncStreamCmdOptions_HELP_TEMPLATE_WORK_ITEM_ID;
	public static String CreateSyncStreamCmdOptions_HELP_UCM_STREAM;
	public static String CreateSyncStreamCmdOptions_IMPORT_ONLY;
	public static String CreateSyncStreamCmdOptions_OPTIONAL_MERGE_WS_NAME;
	public static String StartImportEngineCmdOptions_LONG_HELP;
	public static String StartSyncEngineCmd_ERROR_CANT_START_SYNC_ENGINE;
	public static String StartSyncEngineCmd_ERROR_MULTIPLE_FAILURES_STARTING_SYNC_ENGINES;
	public static String StartSyncEngineCmdOptions_LONG_HELP;
	public static String StopImportEngineCmdOptions_LONG_HELP;
	public static String StopSyncEngineCmdOptions_LONG_HELP;
	public static String StopSyncEngineCmd_ERROR_CANT_STOP_SYNC_ENGINE;
	public static String SyncSubcommand_ERROR_OPTION_WAS_NOT_SPECIFIED_WITH_LONG_OPTION_STRING;
	public static String SyncSubcommand_ERROR_SYNC_FAILED;
	public static String SyncSubcommand_ERROR_SYNC_BLOCKED;
	public static String SyncSubcommand_MSG_LOGGING_TO_SCRIPT_DIR;

	/**
	 * Fields can be added anywhere in the class. Adding one without a matching bundle entry shows
	 * up only at run time, as NLS's missing-message text and a logged warning, not as a compile
	 * error.
	 */
	public static String AbstractCcConnectorSubCommand_ERROR_POSTSYNC_OPS_EXIT;
	public static String AbstractCcConnectorSubCommand_ERROR_PRESYNC_OPS_EXIT;

	public static String UpdateImporterCmd_ERROR_EXCEPTIONS;
	public static String UpdateImporterCmd_INFO_CCPROVIDER;
	public static String UpdateImporterCmd_INFO_JZPROVIDER;
	public static String UpdateImporterCmdOptions_HELP_CCPROVIDER;
	public static String UpdateImporterCmdOptions_HELP_JZPROVIDER;
	public static String UpdateImporterCmdOptions_LONG_HELP;
	public static String UpgradeSyncStreamOptions_UpgradeSynchronizedStreamsOptionsLONG_HELP;

	// Base command
	public static String AbstractCcConnectorSubCommand_INFO_JOB_COMPLETED_WITH_WARNINGS;
	/**
	 * NLS resolves these values for the default locale in effect when the class initializes.
	 * Changing the default locale later does not reload them, because initialization runs once per
	 * class loader.
	 */
	public static String AbstractCcConnectorSubCommand_INFO_JOB_COMPLETED_WITH_ERRORS;
	public static String AbstractCcConnectorSubCommand_INFO_JOB_CANCELED;

	// ExportCcaseCmd
	public static String ExportCcaseCmd_INFO_FILTERS_SPECIFIED;
	/**
	 * NLS applies the base properties file first and then a locale-specific variant over it. A
	 * translated file that lacks this key leaves the field with the base file's text rather than
	 * leaving it unset.
	 */
	public static String ExportCcaseCmd_INFO_GIVEN_DATETIME_STRING_INTERPRETED_AS_CANONICAL_FORMAT_DATETIME_STRING;
	public static String ExportCcaseCmd_INFO_NO_FILTERS_SPECIFIED;
	public static String ExportCcaseCmd_INPUT_ROOT;
	public static String ExportCcaseCmd_DATA_DIR;
	public static String ExportCcaseCmd_CHANGE_SET_COMMENT_FORMAT;
	public static String ExportCcaseCmd_LONG_HELP;
	public static String ExportCcaseCmd_COMPLETED;
	public static String ExportCcaseCmd_COMPLETED_WITH_FILTER;
	public static String ExportCcaseCmd_COMPLETED_REEXPORT;
	public static String ExportCcaseCmd_COMPLETED_REEXPORT_WITH_FILTER;
	public static String ExportCcaseCmd_ERROR_MUST_SPECIFY_INPUT_ROOT_AND_OUTPUT_DIR;
	public static String ExportCcaseCmd_ERROR_EXPORT_FAILED;
	public static String ExportCcaseCmd_ERROR_DATA_DIR_IS_INCLUDED_IN_PREV_DIRS;
	public static String ExportCcaseCmd_COMMAND_LINE;
	public static String ExportCcaseCmdOptions_PREV_DIRS_FILE_HELP;
	public static String ExportCcaseCmdOptions_PREV_DIRS_HELP;
	public static String ExportCcaseCmdOptions_VIEW_TAGS_FILE_HELP;
	public static String ExportCcaseCmdOptions_VIEW_TAGS_HELP;
	public static String ExportCcaseCmdOptions_NO_HISTORY;
	public static String ExportCcaseCmdOptions_NO_MERGE_PREDS;
	public static String ExportCcaseCmdOptions_NO_OBSOLETE_BRANCHES;
	public static String ExportCcaseCmdOptions_ONLY_PREDS;
	public static String ExportCcaseCmdOptions_SINCE;

	// ImportCcaseCmd
	public static String ImportCcaseCmd_DATA_DIR;
	/**
	 * Keys that repeat a suffix under several prefixes, such as DATA_DIR here and in the export
	 * and encoding groups, are still separate entries. Each one needs its own line in the bundle,
	 * even where the texts are identical.
	 */
	public static String ImportCcaseCmd_STREAM;
	public static String ImportCcaseCmd_COMPONENT;
	public static String ImportCcaseCmd_FOLDER;
	public static String ImportCcaseCmd_BASELINE_NAME;
	public static String ImportCcaseCmd_BASELINE_DESC;
	public static String ImportCcaseCmd_LONG_HELP;
	public static String ImportCcaseCmd_COMPLETED;
	public static String ImportCcaseCmd_COMPLETED_REIMPORT;
	public static String ImportCcaseCmd_ERROR_DATA_DIR_DOES_NOT_EXIST;
	public static String ImportCcaseCmd_ERROR_IMPORT_FAILED;
	public static String ImportCcaseCmd_COMMAND_LINE;
	public static String ImportCcaseCmd_IMPORT_INFO_DIFFERENT_FROM_INPUT_VALUES;
	public static String ImportCcaseCmd_REUSE_OPTION_VALUE_IN_IMPORT_INFO;

	// ImportUcmLinksCmd
	public static String ImportUcmLinksCmd_INFO_COMMAND_LINE;
	public static String ImportUcmLinksCmd_INFO_COMPLETED;
	public static String ImportUcmLinksCmdOption_LONG_HELP;

	// UpdateCcaseEncodingCmd
	public static String UpdateCcaseEncodingCmd_DATA_DIR;
	public static String UpdateCcaseEncodingCmd_ENCODING_NAME;
	public static String UpdateCcaseEncodingCmd_FILE_PATH;
	public static String UpdateCcaseEncodingCmd_LONG_HELP;
	public static String UpdateCcaseEncodingCmd_COMPLETED;
	public static String UpdateCcaseEncodingCmd_FILE_PATH_OR_MORE_VERSION_PATHS;
	public static String UpdateCcaseEncodingCmd_ERROR_DATA_DIR_DOES_NOT_EXIST;
	public static String UpdateCcaseEncodingCmd_ERROR_MUST_SPECIFY_DATA_DIR_ANT_ENCODING_NAME;
	public static String UpdateCcaseEncodingCmd_ERROR_MUTUALLY_EXCLUSIVE_ARGS;
	public static String UpdateCcaseEncodingCmd_ERROR_MUST_SPECIFY_SOMETHING;
	public static String UpdateCcaseEncodingCmd_ERROR_UPDATE_FAILED;
	public static String UpdateCcaseEncodingCmdOptions_VIEW_TAGS;

	// UpdateCcaseSkipElementCmd
	public static String UpdateCcaseSkipElementCmd_DATA_DIR;
	public static String UpdateCcaseSkipElementCmd_FILE_PATH;
	public static String UpdateCcaseSkipElementCmd_LONG_HELP;
	public static String UpdateCcaseSkipElementCmd_COMPLETED;
	public static String UpdateCcaseSkipElementCmd_FILE_PATH_OR_MORE_ELEMENT_PATHS;
	public static String UpdateCcaseSkipElementCmd_ERROR_DATA_DIR_DOES_NOT_EXIST;
	public static String UpdateCcaseSkipElementCmd_ERROR_MUST_SPECIFY_DATA_DIR;
	public static String UpdateCcaseSkipElementCmd_ERROR_MUTUALLY_EXCLUSIVE_ARGS;
	public static String UpdateCcaseSkipElementCmd_ERROR_MUST_SPECIFY_SOMETHING;
	public static String UpdateCcaseSkipElementCmd_ERROR_UPDATE_FAILED;
	public static String UpdateCcaseSkipElementCmdOptions_VIEW_TAGS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CliMessages.class);
	}

	/**
	 * Private so the class is used only through its static fields. Java initializes the class on
	 * first access to any static member, so the static initializer has always run before a field
	 * is read, and a field with a bundle entry is never seen as null.
	 */
	private CliMessages() {
	}
}
