/*
 * Declares a remote snapshot service interface for work items that adds no methods of its own and
 * only holds string constants. The constants give a snapshot name plus the table and column names
 * for request records, their history rows, a baseline table, typed extension tables and several
 * lookup tables. Each lookup table gets a table constant, a key column and, mostly, an external
 * id, project id and name column. Code that builds or reads the snapshot can share these names
 * through this interface instead of repeating literals.
 */
package com.ibm.team.datawarehouse.service.workitem;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

/**
 * Every field here is implicitly public, static and final, and each is a compile-time constant, so
 * callers inline the value when they compile; changing a value means recompiling every class that
 * uses it.
 */
public interface IWorkItemsRemoteSnapshotService extends IRemoteSnapshotService {

    /**
     * Snapshot identifier string, kept apart from the table and column names below.
     */
    public final static String SNAPSHOT_NAME = "WORKITEMS_REMOTE_SNAPSHOT";

    /**
     * The category table exposes its outside identity through EXTERNAL_KEY2, while status, state,
     * type, priority, severity and resolution use EXTERNAL_ID.
     */
    public final static String REQUEST_CATEGORY_TABLE = "REQUEST_CATEGORY";
    public final static String REQUEST_CATEGORY_KEY_COLUMN = "REQUEST_CATEGORY_ID";
    /**
     * The next three names are spelled as they stand; renaming them would break every caller that
     * refers to them.
     */
    public final static String REQUEST_CATHEORY_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
    public final static String REQUEST_CATHEORY_NAME_COLUMN = "NAME";
    public final static String REQUEST_CATHEORY_ISSOFTDELETD_COLUMN = "ISSOFTDELETED";

    /**
     * Only two column names are given for the status table: its key and its external id.
     */
    public final static String REQUEST_STATUS_TABLE = "REQUEST_STATUS";
    public final static String REQUEST_STATUS_KEY_COLUMN = "REQUEST_STATUS_ID";
    public final static String REQUEST_STATUS_EXTERNAL_ID_COLUMN = "EXTERNAL_ID";

    /**
     * Of the lookup tables here, only the state table also lists a REFERENCE_ID column.
     */
    public final static String REQUEST_STATE_TABLE = "REQUEST_STATE";
    public final static String REQUEST_STATE_KEY_COLUMN = "REQUEST_STATE_ID";
    public final static String REQUEST_STATE_EXTERNAL_ID_COLUMN = "EXTERNAL_ID";
    public final static String REQUEST_STATE_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_STATE_NAME_COLUMN = "NAME";
    public final static String REQUEST_STATE_REFERENCE_ID_COLUMN = "REFERENCE_ID";

    /**
     * Type, priority, severity and resolution follow the same pattern: a table, a key column
     * ending in _ID, EXTERNAL_ID, PROJECT_ID and NAME.
     */
    public final static String REQUEST_TYPE_TABLE = "REQUEST_TYPE";
    public final static String REQUEST_TYPE_KEY_COLUMN = "REQUEST_TYPE_ID";
    public final static String REQUEST_TYPE_ID_COLUMN = "EXTERNAL_ID";
    public final static String REQUEST_TYPE_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_TYPE_NAME_COLUMN = "NAME";

    public final static String REQUEST_PRIORITY_TABLE = "REQUEST_PRIORITY";
    public final static String REQUEST_PRIORITY_KEY_COLUMN = "REQUEST_PRIORITY_ID";
    public final static String REQUEST_PRIORITY_ID_COLUMN = "EXTERNAL_ID";
    public final static String REQUEST_PRIORITY_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_PRIORITY_NAME_COLUMN = "NAME";

    public final static String REQUEST_SEVERITY_TABLE = "REQUEST_SEVERITY";
    public final static String REQUEST_SEVERITY_KEY_COLUMN = "REQUEST_SEVERITY_ID";
    public final static String REQUEST_SEVERITY_ID_COLUMN = "EXTERNAL_ID";
    public final static String REQUEST_SEVERITY_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_SEVERITY_NAME_COLUMN = "NAME";

    public final static String REQUEST_RESOLUTION_TABLE = "REQUEST_RESOLUTION";
    public final static String REQUEST_RESOLUTION_KEY_COLUMN = "REQUEST_RESOLUTION_ID";
    public final static String REQUEST_RESOLUTION_ID_COLUMN = "EXTERNAL_ID";
    public final static String REQUEST_RESOLUTION_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_RESOLUTION_NAME_COLUMN = "NAME";
    
    /**
     * The release table name has no REQUEST_ prefix, and its key column is RELEASE_ID rather than
     * REQUEST_RELEASE_ID. Its id constant points to EXTERNAL_KEY2, not EXTERNAL_ID.
     */
    public final static String REQUEST_RELEASE_TABLE = "RELEASE";
    public final static String REQUEST_RELEASE_KEY_COLUMN = "RELEASE_ID";
    public final static String REQUEST_RELEASE_ID_COLUMN = "EXTERNAL_KEY2";
    public final static String REQUEST_RELEASE_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_RELEASE_NAME_COLUMN = "NAME";
    
    /**
     * This soft-delete column name is not tied to any one table constant, and it has the same
     * value as the category and history soft-delete constants.
     */
    public final static String REQUEST_ISSOFTDELETD_COLUMN = "ISSOFTDELETED";

    /**
     * History rows repeat the request columns, adding a previous-history column and a soft-delete
     * flag.
     */
    public final static String REQUEST_HISTORY_TABLE = "REQUEST_HISTORY";
    public final static String REQUEST_HISTORY_KEY_COLUMN = "REQUEST_HISTORY_ID";
    public final static String REQUEST_HISTORY_REC_DATETIME_COLUMN = "REC_DATETIME";
    public final static String REQUEST_HISTORY_REC_DATE_COLUMN = "REC_DATE";
    public final static String REQUEST_HISTORY_EXTERNAL_KEY1_COLUMN = "EXTERNAL_KEY1";
    public final static String REQUEST_HISTORY_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_HISTORY_TEAM_ID_COLUMN = "TEAM_ID";
    /**
     * Each lookup reference in history uses the same string as that lookup table's key column. For
     * example, REQUEST_HISTORY_REQUEST_STATE_ID_COLUMN and REQUEST_STATE_KEY_COLUMN are both
     * REQUEST_STATE_ID, and the release reference matches RELEASE_ID.
     */
    public final static String REQUEST_HISTORY_REQUEST_CATEGORY_ID_COLUMN = "REQUEST_CATEGORY_ID";
    public final static String REQUEST_HISTORY_ITERATION_ID_COLUMN = "ITERATION_ID";
    public final static String REQUEST_HISTORY_REQUEST_TYPE_ID_COLUMN = "REQUEST_TYPE_ID";
    public final static String REQUEST_HISTORY_OWNER_ID_COLUMN = "OWNER_ID";
    public final static String REQUEST_HISTORY_REQUEST_STATE_ID_COLUMN = "REQUEST_STATE_ID";
    public final static String REQUEST_HISTORY_REQUEST_STATUS_ID_COLUMN = "REQUEST_STATUS_ID";
    public final static String REQUEST_HISTORY_REQUEST_PRIORITY_ID_COLUMN = "REQUEST_PRIORITY_ID";
    public final static String REQUEST_HISTORY_REQUEST_SEVERITY_ID_COLUMN = "REQUEST_SEVERITY_ID";
    public final static String REQUEST_HISTORY_REQUEST_RESOLUTION_ID_COLUMN = "REQUEST_RESOLUTION_ID";
    public final static String REQUEST_HISTORY_REQUEST_RELEASE_ID_COLUMN = "RELEASE_ID";
    public final static String REQUEST_HISTORY_SUMMARY_COLUMN = "SUMMARY";
    public final static String REQUEST_HISTORY_COMMENT_COUNT_COLUMN = "COMMENT_COUNT";
    public final static String REQUEST_HISTORY_SUBSCRIBER_COUNT_COLUMN = "SUBSCRIBER_COUNT";
    public final static String REQUEST_HISTORY_TAGS_COLUMN = "TAGS";
    public final static String REQUEST_HISTORY_PLANNED_WORK_COLUMN = "PLANNED_WORK";
    public final static String REQUEST_HISTORY_ACTUAL_WORK_COLUMN = "ACTUAL_WORK";
    /**
     * The value is the history key column name REQUEST_HISTORY_ID with a PREV_ prefix.
     */
    public final static String REQUEST_HISTORY_PREV_REQUEST_HISTORY_ID_COLUMN = "PREV_REQUEST_HISTORY_ID";
    public final static String REQUEST_HISTORY_ISSOFTDELETD_COLUMN = "ISSOFTDELETED";
    
    /**
     * Both baseline column values are the same strings as the history key and history
     * record-datetime columns.
     */
    public final static String REQUEST_BASELINE_TABLE = "REQUEST_BASELINE";
    public final static String REQUEST_BASELINE_REQUEST_HISTORY_ID_COLUMN = "REQUEST_HISTORY_ID";
    public final static String REQUEST_BASELINE_REC_DATETIME_COLUMN = "REC_DATETIME";

    /**
     * There are eight typed extension tables, and all of them share the one column set declared
     * just after.
     */
    public final static String REQUEST_HISTORY_INT_EXT_TABLE = "REQUEST_HISTORY_INT_EXT";
    public final static String REQUEST_HISTORY_BOOL_EXT_TABLE = "REQUEST_HISTORY_BOOL_EXT";
    public final static String REQUEST_HISTORY_LONG_EXT_TABLE = "REQUEST_HISTORY_LONG_EXT";
    public final static String REQUEST_HISTORY_TIMESTAMP_EXT_TABLE = "REQUEST_HISTORY_TIMESTAMP_EXT";
    public final static String REQUEST_HISTORY_STRING_EXT_TABLE = "REQUEST_HISTORY_STRING_EXT";
    public final static String REQUEST_HISTORY_DECIMAL_EXT_TABLE = "REQUEST_HISTORY_DECIMAL_EXT";
    public final static String REQUEST_HISTORY_STRING_M_EXT_TABLE = "REQUEST_HISTORY_STRING_M_EXT";
    public final static String REQUEST_HISTORY_STRING_L_EXT_TABLE = "REQUEST_HISTORY_STRING_L_EXT";

    /**
     * The extension columns are a history key, a NAME, a VAL and a NUM_VAL. No constant here says
     * which of the eight tables use NUM_VAL.
     */
    public final static String REQUEST_HISTORY_EXT_REQUEST_HISTORY_ID_COLUMN = "REQUEST_HISTORY_ID";
    public final static String REQUEST_HISTORY_EXT_NAME_COLUMN = "NAME";
    public final static String REQUEST_HISTORY_EXT_VAL_COLUMN = "VAL";
    public final static String REQUEST_HISTORY_EXT_NUM_VAL_COLUMN = "NUM_VAL";
    
    /**
     * The request table carries the same columns as history up to ACTUAL_WORK, plus EXTERNAL_KEY2.
     * It has no previous-history or soft-delete column.
     */
    public final static String REQUEST_TABLE = "REQUEST";
    public final static String REQUEST_KEY_COLUMN = "REQUEST_ID";
    public final static String REQUEST_REC_DATETIME_COLUMN = "REC_DATETIME";
    public final static String REQUEST_REC_DATE_COLUMN = "REC_DATE";
    public final static String REQUEST_EXTERNAL_KEY1_COLUMN = "EXTERNAL_KEY1";
    public final static String REQUEST_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
    public final static String REQUEST_PROJECT_ID_COLUMN = "PROJECT_ID";
    public final static String REQUEST_TEAM_ID_COLUMN = "TEAM_ID";
    public final static String REQUEST_REQUEST_CATEGORY_ID_COLUMN = "REQUEST_CATEGORY_ID";
    public final static String REQUEST_ITERATION_ID_COLUMN = "ITERATION_ID";
    public final static String REQUEST_REQUEST_TYPE_ID_COLUMN = "REQUEST_TYPE_ID";
    public final static String REQUEST_OWNER_ID_COLUMN = "OWNER_ID";
    public final static String REQUEST_REQUEST_STATE_ID_COLUMN = "REQUEST_STATE_ID";
    public final static String REQUEST_REQUEST_STATUS_ID_COLUMN = "REQUEST_STATUS_ID";
    public final static String REQUEST_REQUEST_PRIORITY_ID_COLUMN = "REQUEST_PRIORITY_ID";
    public final static String REQUEST_REQUEST_SEVERITY_ID_COLUMN = "REQUEST_SEVERITY_ID";
    public final static String REQUEST_REQUEST_RESOLUTION_ID_COLUMN = "REQUEST_RESOLUTION_ID";
    public final static String REQUEST_REQUEST_RELEASE_ID_COLUMN = "RELEASE_ID";
    public final static String REQUEST_SUMMARY_COLUMN = "SUMMARY";
    public final static String REQUEST_COMMENT_COUNT_COLUMN = "COMMENT_COUNT";
    public final static String REQUEST_SUBSCRIBER_COUNT_COLUMN = "SUBSCRIBER_COUNT";
    public final static String REQUEST_TAGS_COLUMN = "TAGS";
    public final static String REQUEST_PLANNED_WORK_COLUMN = "PLANNED_WORK";
    public final static String REQUEST_ACTUAL_WORK_COLUMN = "ACTUAL_WORK";
    /**
     * URL and EXTERNAL_ID appear only on the request table, not on history.
     */
    public final static String REQUEST_URL_COLUMN = "URL";
    public final static String REQUEST_EXTERNAL_ID_COLUMN = "EXTERNAL_ID";
}
