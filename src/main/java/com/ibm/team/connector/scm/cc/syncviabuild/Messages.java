/*
 * Holds localized message strings as public static fields that Eclipse NLS fills from a properties
 * bundle when the class initializes. Each field name is its lookup key in the bundle. The JVM runs
 * the static block before any field can be read, so callers always see loaded values. The fields
 * fall into three groups by prefix: importer messages, sync-client messages and interop status
 * messages. The private constructor keeps the class a holder of statics only.
 */
package com.ibm.team.connector.scm.cc.syncviabuild;

import org.eclipse.osgi.util.NLS;

/**
 * Provides translated message strings.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {
	/**
	 * Base name of the bundle. NLS resolves it to messages.properties in this package and to its
	 * locale-specific variants, so moving the bundle file or renaming the package means this
	 * string must change too.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.syncviabuild.messages"; //$NON-NLS-1$

	// Translatable messages for the connector
	public static String BuildClientForCcImport_ERROR_COMPUTE_NEW_BUILDID;
	/**
	 * Importer group, copied into the message table of BuildClientForCcImport. NLS binds by exact
	 * field name, so renaming a field means renaming its key in the bundle. A field with no
	 * matching key gets an NLS "missing message" placeholder rather than causing a failure.
	 */
	public static String BuildClientForCcImport_ERROR_LOOKUP_BUILDDEF;
	public static String BuildClientForCcImport_INFO_CREATE_BUILDDEF;
	public static String BuildClientForCcImport_INFO_ENSURE_BUILDDEF_EXISTS;
	public static String BuildClientForCcImport_INFO_ENSURE_BUILDENGINE_SUPPORTS_BUILDDEF;
	public static String BuildClientForCcImport_INFO_REQUEST_BUILD;
	public static String BuildClientForCcImport_MSG_IMPORTER_ENGINE;
	/**
	 * Used as the importer's build-definition name format; the _UNIQUE variant below fills the
	 * entry that adds a suffix so the name is unique.
	 */
	public static String BuildClientForCcImport_NAME_BUILDDEF;
	public static String BuildClientForCcImport_NAME_BUILDDEF_UNIQUE;
	public static String BuildClientForCcImport_WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS;
	public static String BuildClientForCcImport_WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS;

	/**
	 * Sync-client group. These fields must stay public, static and non-final, because NLS assigns
	 * them reflectively when the class loads, and a final field could not be set that way.
	 */
	public static String BuildClientForCcSync_BUILDDEF_NAME_FORMAT;
	public static String BuildClientForCcSync_BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS;
	public static String BuildClientForCcSync_VALUE_BUILDDEF_DESCRIPTION;
	public static String BuildClientForCcSync_DIAG_BUILD_ENG_SUBPROC_OUTPUT;
	public static String BuildClientForCcSync_ERROR_CANT_COMPUTE_CPATH_TO_JBE;
	public static String BuildClientForCcSync_ERROR_CANT_COMPUTE_CPATH_TO_JVM;
	public static String BuildClientForCcSync_ERROR_CANT_COPY_CQ_ADMIN_PW_FILE_WITH_FROM_AND_TO;
    public static String BuildClientForCcSync_ERROR_CANT_COPY_PW_FILE_WITH_FROM_AND_TO_PATHNAMES;
    public static String BuildClientForCcSync_ERROR_CANT_CREATE_CQ_PW_FILE_WITH_PATHNAME;
    public static String BuildClientForCcSync_ERROR_CANT_DELETE_CCSYNC_WORKSPACES;
    public static String BuildClientForCcSync_ERROR_CANT_FETCH_BUILD_DEF_WITH_STREAM_NAME;
    /**
     * Has the same meaning as the importer's ERROR_COMPUTE_NEW_BUILDID; the two are kept as
     * separate keys so each client can be worded apart in the bundle.
     */
    public static String BuildClientForCcSync_ERROR_COMPUTE_NEW_BUILDID_FAILED;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_CREATE_PW_FILE;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_CREATE_SCRIPT_DIR;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_CREATE_SCRIPT_DIR_UNKNOWN;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_CREATE_SCRIPT_WITH_PATHNAME;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_CREATE_VALID_BUILD_DEF;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_DELETE_BUILD_DEF_AND_RESULTS;
    public static String BuildClientForCcSync_ERROR_COULD_NOT_DELETE_ENGINE_WITH_NAME;
    public static String BuildClientForCcSync_ERROR_COULD_NOT_GET_ENGINE;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_OPEN_SOURCE_FOR_COPY;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_OPEN_TARGET_FOR_COPY;
	public static String BuildClientForCcSync_ERROR_COULD_NOT_SCHEDULE_SYNC_BUILD;
    public static String BuildClientForCcSync_ERROR_COULD_NOT_SET_PENDING_STATUS;
    public static String BuildClientForCcSync_ERROR_COULD_NOT_VALIDATE_SYNC_USER;
    public static String BuildClientForCcSync_ERROR_COULD_NOT_WAIT_FOR_BUILD_RESULT;
    public static String BuildClientForCcSync_ERROR_CURRENT_BUILD_RESULT_NOT_FOUND;
	public static String BuildClientForCcSync_ERROR_ENGINE_CHECK_FAILED;
    public static String BuildClientForCcSync_ERROR_FETCH_ENGINE_FAILED;
    public static String BuildClientForCcSync_ERROR_GET_RESULT_FAILED;
    public static String BuildClientForCcSync_ERROR_GET_RESULT_NOT_FOUND;
    public static String BuildClientForCcSync_ERROR_INVALID_BUILDKIND_STRING;
    public static String BuildClientForCcSync_ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED;
    public static String BuildClientForCcSync_ERROR_NO_SYNC_ENGINES_CREATED;
    public static String BuildClientForCcSync_ERROR_PASSWORD_INVALID;
	public static String BuildClientForCcSync_ERROR_PROPERTY_VALUE_INVALID;
    public static String BuildClientForCcSync_ERROR_PW_FILE_NOENT;
    public static String BuildClientForCcSync_ERROR_SAVE_BUILDDEF_FAILED;
    public static String BuildClientForCcSync_ERROR_SAVE_ENGINE_FAILED;
    public static String BuildClientForCcSync_ERROR_SYNC_USER_NOT_IN_SYNC_STREAMS_PROJECT_AREA;
    public static String BuildClientForCcSync_ERROR_SYNC_USER_NOT_IN_SYNC_STREAMS_TEAM_AREA;
    public static String BuildClientForCcSync_ERROR_WRONG_HOST_WITH_EXPECTED_AND_ACTUAL;
    public static String BuildClientForCcSync_ERROR_HOST_TYPE_PLATFORM_CHANGE_PROHIBITED;
    public static String BuildClientForCcSync_ERROR_DELETING_BUILD_DEFINITION;
    public static String BuildClientForCcSync_ERROR_DELETING_SCRIPTS;
    public static String BuildClientForCcSync_INFO_DELETING_SYNC_ENGINE;
	public static String BuildClientForCcSync_INFO_DELETING_BUILD_DEF_AND_ITS_RESULTS;
	public static String BuildClientForCcSync_INFO_JOB_STARTED;
	public static String BuildClientForCcSync_INFO_NO_SCRIPT_DIR;
	public static String BuildClientForCcSync_INFO_NO_SCRIPT_FILE;
	public static String BuildClientForCcSync_STATUS_ENSURE_BUILDDEF_EXISTS;
	public static String BuildClientForCcSync_STATUS_CREATING_BUILDDEF;
	public static String BuildClientForCcSync_STATUS_ENSURE_ENGINE_SUPPORTS_THIS_BUILDDEF;
	public static String BuildClientForCcSync_STATUS_REQUESTING_SYNC;
	public static String BuildClientForCcSync_UPGRADE_STREAM_INSTRUCTIONS;
	public static String BuildClientForCcSync_STATUS_SYNC_IN_PROGRESS_WITH_ACTIVITY;
	public static String BuildClientForCcSync_STATUS_SYNC_STATE;
	public static String BuildClientForCcSync_WARN_FAILED_TO_STORE_BUILD_RESULT_ID;
	/**
	 * The Windows-only warnings exist in both groups, matching the importer's WARN_LIST_ENGINE and
	 * WARN_STOP_ENGINE entries above.
	 */
	public static String BuildClientForCcSync_WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS;
	public static String BuildClientForCcSync_WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS;
	public static String BuildClientForCcSync_WINDOWS_SYNC_ENGINE_WINDOW_TITLE;
    public static String BuildClientForCcSync_9;

    /**
     * Interop status group; these fields are bound from the same bundle and follow the same naming
     * rule as the fields above.
     */
    public static String InteropStatus_UNKNOWN_SYNC_ENGINE_NAME;
    public static String InteropStatus_SYNC_ENGINE_NOT_ACTIVE_MSG;

    static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}
}
