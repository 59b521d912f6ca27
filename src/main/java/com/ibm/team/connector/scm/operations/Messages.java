/*
 * Holds the localized strings used across the operations package. The static initializer loads the
 * properties bundle named below and assigns each public static String field the value of the key
 * with the same name, which is standard Eclipse NLS binding. Callers read the fields directly and
 * fill placeholders with NLS.bind, as BuildResultUpdater and TaskDetailedFeedback do.
 */
package com.ibm.team.connector.scm.operations;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the bundle, resolved on the class path as a properties file in this package.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.operations.messages"; //$NON-NLS-1$

    /**
     * Strings for connector operations such as argument setup, type lookup and dependency checks.
     */
    public static String ConnectorOps_LABEL_INIT_ARGS;
    public static String ConnectorOps_ERR_ATTYPE_NOT_FOUND;
    public static String ConnectorOps_UNKNOWN;
    public static String ConnectorOps_LOADED_CLASS;
    public static String ConnectorOps_ERR_UNEXPECTED_OBJ_SEL_KIND;
    public static String ConnectorOps_DEPS_OK;

    /**
     * Labels and counts reported around a sync, including the log labels and created or updated
     * file and folder totals.
     */
    public static String ConnectorOps_LABEL_PRESYNC_LOG;
    public static String ConnectorOps_LABEL_POSTSYNC_LOG;
    public static String ConnectorOps_LABEL_SYNC_STATS;
    public static String ConnectorOps_LABEL_NEW_FILES_FOLDERS_TO_SYNC;
    public static String ConnectorOps_LABEL_SYNCD_FILES_FOLDERS;
    public static String ConnectorOps_WARN_CANT_STORE_BUILD_RESULT_WITH_FILENAME_EXCEPTION_MSG;
    public static String ConnectorOps_WARN_CANT_STORE_COMPLETION_MSG_AND_STATUS_WITH_EXCEPTION_MSG;
    public static String ConnectorOps_NUM_FILES_CREATED;
    public static String ConnectorOps_NUM_FILES_UPDATED;
    public static String ConnectorOps_NUM_FOLDERS_CREATED;
    public static String ConnectorOps_NUM_FOLDERS_UPDATED;
    public static String ConnectorOps_NUM_SYMLINKS_CREATED;
    public static String ConnectorOps_SYNCHRONIZER_VERSION_NUMBER;
    public static String ConnectorOps_STATUS_SYNC_COMPLETE_NO_CONFLICTS;
    public static String ConnectorOps_UPDATING_BUILD_RESULT_ID_WITH_OLD_VALUE;
    public static String ConnectorOps_INFO_CREATED_MERGE_WS;
    public static String ConnectorOps_WARNING_MERGE_NEEDED;
    public static String ConnectorOps_STATUS_SYNC_COMPLETE_WITH_CONFLICTS;
    public static String ConnectorOps_ERROR_PATH_NOT_UNDER_CONFIG;
    public static String ConnectorOps_ERROR_PATH_DOES_NOT_EXIST;

    /**
     * Informational and error texts for streams, importers, links and pre- and post-sync commands.
     */
    public static String ConnectorOps_INFO_CREATED_SYNC_STREAM;
    public static String ConnectorOps_INFO_REFRESHING_INTEROPSTREAM;
    public static String ConnectorOps_INFO_UPDATE_EXISTING_IMPORTER;
    public static String ConnectorOps_INFO_CLONE_LINKS_FOUND_COUNT;
    public static String ConnectorOps_ERROR_REMOVE_LINKS_JAZZ_PERMISSIONS;
    public static String ConnectorOps_INFO_REMOVED_LINKS_WITH_COUNT;
    public static String ConnectorOps_INFO_NONE;
    public static String ConnectorOps_INFO_LIST_IMPORTED_LINKS;
    public static String ConnectorOps_INFO_LIST_DEPENDS_LINKS;
    public static String ConnectorOps_INFO_LIST_TRACKS_LINKS;
    public static String ConnectorOps_ERROR_IMPORTER_PROJECT_AREA;
    public static String ConnectorOps_ERROR_CANNOT_SELECT_SYMBOLIC_LINK;
    public static String ConnectorOps_INFO_RUN_PRESYNC;
    public static String ConnectorOps_ERROR_RUN_PRESYNC;
    /**
     * Names containing a dollar sign are bound the same way, to keys spelled with that dollar
     * sign.
     */
    public static String ConnectorOps_ERROR_RUN_PRESYNC$explanation;
    public static String ConnectorOps_ERROR_RUN_PRESYNC$useraction;
    public static String ConnectorOps_INFO_RUN_POSTSYNC;
    public static String ConnectorOps_ERROR_RUN_POSTSYNC;
    public static String ConnectorOps_ERROR_RUN_POSTSYNC$explanation;
    public static String ConnectorOps_ERROR_RUN_POSTSYNC$useraction;
    public static String ConnectorOps_ERROR_DELETION_FAILED;
    public static String ConnectorOps_INFO_JZ_PROPERTIES;
    public static String ConnectorOps_INFO_CT_PROPERTIES;
    public static String ConnectorOps_ERROR_CANT_RESOLVE_TO_SYNC_STREAM_WITH_NAME;
    public static String ConnectorOps_ERROR_CANT_RESOLVE_TO_WVCM_STREAM_WITH_NAME ;
    public static String ConnectorOps_INFO_SFF_AFTER_SYNC;
    public static String ConnectorOps_ERR_SRC_NOT_FOUND;
    public static String ConnectorOps_ERR_BRTYPE_NOT_FOUND;
    public static String ConnectorOps_ERR_LBTYPE_NOT_FOUND;
    public static String ConnectorOps_ERROR_COMMAND_FAILED;
    public static String ConnectorOps_SEARCHING_FOR_CCSS_IN_X_PROCESS_AREAS;

    /**
     * Used by BuildResultUpdater: the stack-trace label, the file-name pattern bound with the
     * trace counter, the abort message, and the not-found message bound with an item type name and
     * a UUID.
     */
    public static String BuildResultUpdater_SYNC_STACK_TRACE;
    public static String BuildResultUpdater_SYNC_STACK_TRACE_WITH_FILENAME;
    public static String BuildResultUpdater_BUILD_IS_NOT_ACTIVE_QUITTING;
    public static String BuildResultUpdater_ERROR_ITEM_WITH_ID_NOT_FOUND ;

    public static String SyncSubcommandOptions_HELP_SYNC;
    /**
     * Used by TaskDetailedFeedback for warnings, millisecond and second durations, and the
     * activity label built from the last message.
     */
    public static String TaskDetailedFeedback_WARNING;
    public static String TaskDetailedFeedback_ACTIVITY_DURATION_MILLI;
    public static String TaskDetailedFeedback_ACTIVITY_DURATION;
    public static String TaskDetailedFeedback_ACTIVE_TIME_MSG;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class serves only as a holder for its static fields.
     */
    private Messages() {
    }
}
