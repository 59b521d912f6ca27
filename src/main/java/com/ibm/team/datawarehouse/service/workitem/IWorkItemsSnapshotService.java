/*
 * Declares, as interface constants, the string names of the work item snapshot, its fact and
 * dimension tables, and their columns, so every class implementing or importing the interface
 * shares one spelling of each name. Interface fields are implicitly public, static and final. Each
 * value here is a compile-time constant that the compiler inlines into callers, so changing one
 * means recompiling the classes that use it. The names fall into families built by fixed patterns:
 * a PREV_ prefix for earlier values, a _CHANGES suffix for change names, and _TO/_FROM variants of
 * the WC_ extension facts. No methods are added to those inherited from ISnapshotService.
 */
package com.ibm.team.datawarehouse.service.workitem;

import com.ibm.team.datawarehouse.service.ISnapshotService;

public interface IWorkItemsSnapshotService extends ISnapshotService {

    /**
     * Snapshot identifier; no other constant in this interface has this value.
     */
    public static final String SNAPSHOT_NAME = "WORKITEMS_SNAPSHOT";

    /**
     * The value is the abbreviated WORKITEM_CHNGS, not the constant's own name, so a name typed
     * out from the long form would not match the table.
     */
    public static final String WORKITEM_CHANGES_FACT = "WORKITEM_CHNGS";
    public static final String WORKITEM_STATES_FACT = "WORKITEM_STATES";
    public static final String NEW_WORKITEM_COUNT_FACT = "NEW_WI_COUNT";

    /**
     * The _FROM and _TO names append a suffix to the WORKITEM_CHNGS value. LIVE_WORKITEM_CNT is
     * likewise shorter than the name of its constant.
     */
    public static final String WORKITEM_CHANGES_FROM_FACT = "WORKITEM_CHNGS_FROM";
    public static final String WORKITEM_CHANGES_TO_FACT = "WORKITEM_CHNGS_TO";
    public static final String LIVE_WORKITEM_STATES_FACT = "LIVE_WORKITEM_CNT";

    public static final String WORKITEM_QUERY_RESULTS_FACT = "WORKITEM_QUERY_RESULTS";

    public static final String ENUMERATIONS_FACT = "ENUMERATIONS";

    /**
     * The columns that follow are grouped only by their position; nothing in this interface ties a
     * column to a table.
     */
    public static final String WORKITEMS_DIMENSION = "WORKITEMS";
    public static final String DAY_ID_COLUMN = "DAY_ID";
    public static final String DATE_COLUMN = "DATE";
    public static final String WI_ITEMID_COLUMN = "WI_ITEMID";
    public static final String WI_ID_COLUMN = "WI_ID";
    public static final String PROJECT_AREA_ID_COLUMN = "PROJECT_AREA_ID";
    public static final String TEAM_AREA_ID_COLUMN = "TEAM_AREA_ID";
    public static final String CATEGORY_ID_COLUMN = "CATEGORY_ID";
    public static final String ITERATION_ID_COLUMN = "ITERATION_ID";
    public static final String WI_TYPE_ID_COLUMN = "WI_TYPE_ID";
    public static final String OWNER_ID_COLUMN = "OWNER_ID";
    public static final String WI_STATE_ID_COLUMN = "WI_STATE_ID";
    /**
     * Among the columns from TEAM_AREA_ID to TIME_SPENT, WI_STATUS_ID is the only one with no
     * PREV_ or _CHANGES counterpart below. PROJECT_AREA_ID and CORRECTED_ESTIMATE have none
     * either.
     */
    public static final String WI_STATUS_ID_COLUMN = "WI_STATUS_ID";
    public static final String WI_PRIORITY_ID_COLUMN = "WI_PRIORITY_ID";
    public static final String WI_SEVERITY_ID_COLUMN = "WI_SEVERITY_ID";
    public static final String WI_RESOLUTION_ID_COLUMN = "WI_RESOLUTION_ID";
    public static final String WI_DELIVERABLE_ID_COLUMN = "WI_DELIVERABLE_ID";
    public static final String COMMENT_COUNT_COLUMN = "COMMENT_COUNT";
    public static final String SUBSCRIBER_COUNT_COLUMN = "SUBSCRIBER_COUNT";
    public static final String TAGS_COLUMN = "TAGS";
    public static final String DURATION_COLUMN = "DURATION";
    public static final String TIME_SPENT_COLUMN = "TIME_SPENT";
    public static final String CORRECTED_ESTIMATE_COLUMN = "CORRECTED_ESTIMATE";

    /**
     * Each value is PREV_PREFIX followed by a base column value, e.g. "PREV_" + "TEAM_AREA_ID"
     * gives "PREV_TEAM_AREA_ID". These 16 names cover every base column from TEAM_AREA_ID to
     * TIME_SPENT except WI_STATUS_ID, plus SUMMARY, whose base constant is declared further down.
     */
    public static final String PREV_TEAM_AREA_ID_COLUMN = "PREV_TEAM_AREA_ID";
    public static final String PREV_CATEGORY_ID_COLUMN = "PREV_CATEGORY_ID";
    public static final String PREV_ITERATION_ID_COLUMN = "PREV_ITERATION_ID";
    public static final String PREV_WI_TYPE_ID_COLUMN = "PREV_WI_TYPE_ID";
    public static final String PREV_OWNER_ID_COLUMN = "PREV_OWNER_ID";
    public static final String PREV_WI_STATE_ID_COLUMN = "PREV_WI_STATE_ID";
    public static final String PREV_WI_PRIORITY_ID_COLUMN = "PREV_WI_PRIORITY_ID";
    public static final String PREV_WI_SEVERITY_ID_COLUMN = "PREV_WI_SEVERITY_ID";
    public static final String PREV_WI_RESOLUTION_ID_COLUMN = "PREV_WI_RESOLUTION_ID";
    public static final String PREV_WI_DELIVERABLE_ID_COLUMN = "PREV_WI_DELIVERABLE_ID";
    public static final String PREV_SUMMARY_COLUMN = "PREV_SUMMARY";
    public static final String PREV_COMMENT_COUNT_COLUMN = "PREV_COMMENT_COUNT";
    public static final String PREV_SUBSCRIBER_COUNT_COLUMN = "PREV_SUBSCRIBER_COUNT";
    public static final String PREV_TAGS_COLUMN = "PREV_TAGS";
    public static final String PREV_DURATION_COLUMN = "PREV_DURATION";
    public static final String PREV_TIME_SPENT_COLUMN = "PREV_TIME_SPENT";

    /**
     * PREV has no trailing underscore, so it is not the same string as PREV_PREFIX. Joining it to
     * a base name such as TAGS gives PREVTAGS, which matches no constant here.
     */
    public static final String PREV_COLUMN = "PREV";
    /**
     * Change names add a _CHANGES suffix to the base name and drop any trailing _ID, e.g.
     * TEAM_AREA_ID becomes TEAM_AREA_CHANGES. Because of that, they cannot be built by appending a
     * suffix to the base column value. Names without _ID, such as COMMENT_COUNT, simply gain the
     * suffix.
     */
    public static final String TEAM_AREA_CHANGES_COLUMN = "TEAM_AREA_CHANGES";
    public static final String CATEGORY_CHANGES_COLUMN = "CATEGORY_CHANGES";
    public static final String ITERATION_CHANGES_COLUMN = "ITERATION_CHANGES";
    public static final String WI_TYPE_CHANGES_COLUMN = "WI_TYPE_CHANGES";
    public static final String OWNER_CHANGES_COLUMN = "OWNER_CHANGES";
    public static final String WI_STATE_CHANGES_COLUMN = "WI_STATE_CHANGES";
    public static final String WI_PRIORITY_CHANGES_COLUMN = "WI_PRIORITY_CHANGES";
    public static final String WI_SEVERITY_CHANGES_COLUMN = "WI_SEVERITY_CHANGES";
    public static final String WI_RESOLUTION_CHANGES_COLUMN = "WI_RESOLUTION_CHANGES";
    public static final String WI_DELIVERABLE_CHANGES_COLUMN = "WI_DELIVERABLE_CHANGES";
    public static final String SUMMARY_CHANGES_COLUMN = "SUMMARY_CHANGES";
    public static final String COMMENT_COUNT_CHANGES_COLUMN = "COMMENT_COUNT_CHANGES";
    public static final String SUBSCRIBER_COUNT_CHANGES_COLUMN = "SUBSCRIBER_COUNT_CHANGES";
    public static final String TAGS_CHANGES_COLUMN = "TAGS_CHANGES";
    public static final String DURATION_CHANGES_COLUMN = "DURATION_CHANGES";
    public static final String TIME_SPENT_CHANGES_COLUMN = "TIME_SPENT_CHANGES";
    /**
     * STATE_GROUP_CHANGES is the only change name without a PREV_ counterpart. Its base name,
     * STATE_GROUP, is declared with the STATE dimension.
     */
    public static final String STATE_GROUP_CHANGES_COLUMN = "STATE_GROUP_CHANGES";
    public static final String WI_COUNT_COLUMN = "WI_COUNT";

    /**
     * CATEGORY uses the same ITEMID, NAME and ARCHIVED triple that appears below for the creator,
     * comment creator, subscriber, resolver and approval approver groups.
     */
    public static final String CATEGORY_DIMENSION = "CATEGORY";
    public static final String CATEGORY_ITEMID_COLUMN = "CATEGORY_ITEMID";
    public static final String CATEGORY_NAME_COLUMN = "CATEGORY_NAME";
    public static final String CATEGORY_ARCHIVED_COLUMN = "CATEGORY_ARCHIVED";

    public static final String STATE_DIMENSION = "STATE";
    /**
     * STATE_ID_COLUMN holds "STATE", the same string as STATE_DIMENSION. The type, priority,
     * severity, resolution and deliverable dimensions instead give their ID columns a distinct
     * value ending in _ID.
     */
    public static final String STATE_ID_COLUMN = "STATE";
    public static final String STATE_GROUP_COLUMN = "STATE_GROUP";
    public static final String STATE_NAME_COLUMN = "STATE_NAME";
    public static final String STATE_GROUP_ID_COLUMN = "STATE_GROUP_ID";

    public static final String TYPE_DIMENSION = "TYPE";
    /**
     * TYPE_ID and WI_TYPE_ID are different strings. The same split, with and without the WI_
     * prefix, repeats for priority, severity, resolution and deliverable. Each of those dimensions
     * also has a WI_-prefixed value column, such as WI_TYPE.
     */
    public static final String TYPE_ID_COLUMN = "TYPE_ID";
    public static final String WI_TYPE_COLUMN = "WI_TYPE";

    public static final String PRIORITY_DIMENSION = "PRIORITY";
    public static final String PRIORITY_ID_COLUMN = "PRIORITY_ID";
    public static final String WI_PRIORITY_COLUMN = "WI_PRIORITY";

    public static final String SEVERITY_DIMENSION = "SEVERITY";
    public static final String SEVERITY_ID_COLUMN = "SEVERITY_ID";
    public static final String WI_SEVERITY_COLUMN = "WI_SEVERITY";

    public static final String RESOLUTION_DIMENSION = "RESOLUTION";
    public static final String RESOLUTION_ID_COLUMN = "RESOLUTION_ID";
    public static final String WI_RESOLUTION_COLUMN = "WI_RESOLUTION";

    public static final String DELIVERABLE_DIMENSION = "DELIVERABLE";
    public static final String DELIVERABLE_ID_COLUMN = "DELIVERABLE_ID";
    public static final String WI_DELIVERABLE_COLUMN = "WI_DELIVERABLE";

    public static final String SUMMARY_COLUMN = "SUMMARY";
    public static final String CREATION_DATE_COLUMN = "CREATION_DATE";
    public static final String MODIFIED_DATE_COLUMN = "MODIFIED_DATE";

    /**
     * Creator is the only person group with a USERID column in addition to ITEMID, NAME and
     * ARCHIVED.
     */
    public static final String CREATOR_ITEMID_COLUMN = "CREATOR_ITEMID";
    public static final String CREATOR_USERID_COLUMN = "CREATOR_USERID";
    public static final String CREATOR_NAME_COLUMN = "CREATOR_NAME";
    public static final String CREATOR_ARCHIVED_COLUMN = "CREATOR_ARCHIVED";

    /**
     * RESOLUTION_COLUMN holds "RESOLUTION", the same string as RESOLUTION_DIMENSION. It is
     * distinct from both WI_RESOLUTION and RESOLUTION_ID.
     */
    public static final String RESOLUTION_COLUMN = "RESOLUTION";
    public static final String RESOLUTION_DATE_COLUMN = "RESOLUTION_DATE";
    public static final String FOUND_IN_COLUMN = "FOUND_IN";
    public static final String FOUND_IN_ARCHIVED_COLUMN = "FOUND_IN_ARCHIVED";
    public static final String START_DATE_COLUMN = "START_DATE";
    public static final String DUE_DATE_COLUMN = "DUE_DATE";
    public static final String WI_ARCHIVED_COLUMN = "WI_ARCHIVED";

    public static final String COMMENT_CREATOR_NAME_COLUMN = "COMMENT_CREATOR_NAME";
    public static final String COMMENT_CREATOR_ITEMID_COLUMN = "COMMENT_CREATOR_ITEMID";
    public static final String COMMENT_CREATOR_ARCHIVED_COLUMN = "COMMENT_CREATOR_ARCHIVED";

    public static final String SUBSCRIBER_NAME_COLUMN = "SUBSCRIBER_NAME";
    public static final String SUBSCRIBER_ITEMID_COLUMN = "SUBSCRIBER_ITEMID";
    public static final String SUBSCRIBER_ARCHIVED_COLUMN = "SUBSCRIBER_ARCHIVED";

    public static final String RESOLVER_NAME_COLUMN = "RESOLVER_NAME";
    public static final String RESOLVER_ITEMID_COLUMN = "RESOLVER_ITEMID";
    public static final String RESOLVER_ARCHIVED_COLUMN = "RESOLVER_ARCHIVED";

    public static final String APPROVAL_STATE_COLUMN = "APPROVAL_STATE";
    public static final String APPROVAL_COUNT_COLUMN = "APPROVAL_COUNT";

    public static final String APPROVAL_APPROVER_NAME_COLUMN = "APPROVAL_APPROVER_NAME";
    public static final String APPROVAL_APPROVER_ITEMID_COLUMN = "APPROVAL_APPROVER_ITEMID";
    public static final String APPROVAL_APPROVER_ARCHIVED_COLUMN = "APPROVAL_APPROVER_ARCHIVED";

    /**
     * Each of the ten value types from INT to LARGE_STRING gets exactly four names: a WC_ base
     * fact, its _TO and _FROM variants, and one WS_ fact. The type sits between the prefix and
     * _EXT, e.g. WC_ + LONG + _EXT_TO gives WC_LONG_EXT_TO.
     */
    public static final String WC_INT_EXT_FACT = "WC_INT_EXT";
    public static final String WC_INT_EXT_TO_FACT = "WC_INT_EXT_TO";
    public static final String WC_INT_EXT_FROM_FACT = "WC_INT_EXT_FROM";
    public static final String WS_INT_EXT_FACT = "WS_INT_EXT";

    public static final String WC_BOOL_EXT_FACT = "WC_BOOL_EXT";
    public static final String WC_BOOL_EXT_TO_FACT = "WC_BOOL_EXT_TO";
    public static final String WC_BOOL_EXT_FROM_FACT = "WC_BOOL_EXT_FROM";
    public static final String WS_BOOL_EXT_FACT = "WS_BOOL_EXT";

    public static final String WC_LONG_EXT_FACT = "WC_LONG_EXT";
    public static final String WC_LONG_EXT_TO_FACT = "WC_LONG_EXT_TO";
    public static final String WC_LONG_EXT_FROM_FACT = "WC_LONG_EXT_FROM";
    public static final String WS_LONG_EXT_FACT = "WS_LONG_EXT";

    public static final String WC_TIMESTAMP_EXT_FACT = "WC_TIMESTAMP_EXT";
    public static final String WC_TIMESTAMP_EXT_TO_FACT = "WC_TIMESTAMP_EXT_TO";
    public static final String WC_TIMESTAMP_EXT_FROM_FACT = "WC_TIMESTAMP_EXT_FROM";
    public static final String WS_TIMESTAMP_EXT_FACT = "WS_TIMESTAMP_EXT";

    public static final String WC_STRING_EXT_FACT = "WC_STRING_EXT";
    public static final String WC_STRING_EXT_TO_FACT = "WC_STRING_EXT_TO";
    public static final String WC_STRING_EXT_FROM_FACT = "WC_STRING_EXT_FROM";
    public static final String WS_STRING_EXT_FACT = "WS_STRING_EXT";
    
    public static final String WC_DOUBLE_EXT_FACT = "WC_DOUBLE_EXT";
    public static final String WC_DOUBLE_EXT_TO_FACT = "WC_DOUBLE_EXT_TO";
    public static final String WC_DOUBLE_EXT_FROM_FACT = "WC_DOUBLE_EXT_FROM";
    public static final String WS_DOUBLE_EXT_FACT = "WS_DOUBLE_EXT";
    
    public static final String WC_FLOAT_EXT_FACT = "WC_FLOAT_EXT";
    public static final String WC_FLOAT_EXT_TO_FACT = "WC_FLOAT_EXT_TO";
    public static final String WC_FLOAT_EXT_FROM_FACT = "WC_FLOAT_EXT_FROM";
    public static final String WS_FLOAT_EXT_FACT = "WS_FLOAT_EXT";
    
    public static final String WC_BIGDECIMAL_EXT_FACT = "WC_BIGDECIMAL_EXT";
    public static final String WC_BIGDECIMAL_EXT_TO_FACT = "WC_BIGDECIMAL_EXT_TO";
    public static final String WC_BIGDECIMAL_EXT_FROM_FACT = "WC_BIGDECIMAL_EXT_FROM";
    public static final String WS_BIGDECIMAL_EXT_FACT = "WS_BIGDECIMAL_EXT";
    
    /**
     * MEDIUM_STRING and LARGE_STRING form families separate from STRING, so each of the three
     * string kinds has its own WC_ and WS_ names.
     */
    public static final String WC_MEDIUM_STRING_EXT_FACT = "WC_MEDIUM_STRING_EXT";
    public static final String WC_MEDIUM_STRING_EXT_TO_FACT = "WC_MEDIUM_STRING_EXT_TO";
    public static final String WC_MEDIUM_STRING_EXT_FROM_FACT = "WC_MEDIUM_STRING_EXT_FROM";
    public static final String WS_MEDIUM_STRING_EXT_FACT = "WS_MEDIUM_STRING_EXT";
    
    public static final String WC_LARGE_STRING_EXT_FACT = "WC_LARGE_STRING_EXT";
    public static final String WC_LARGE_STRING_EXT_TO_FACT = "WC_LARGE_STRING_EXT_TO";
    public static final String WC_LARGE_STRING_EXT_FROM_FACT = "WC_LARGE_STRING_EXT_FROM";
    public static final String WS_LARGE_STRING_EXT_FACT = "WS_LARGE_STRING_EXT";

    /**
     * WC_FACTID and WS_FACTID split along the same WC_ and WS_ prefixes as the extension facts
     * above. VAL and NUM each have a partner built with PREV_PREFIX, e.g. "PREV_" + "NUM" gives
     * "PREV_NUM".
     */
    public static final String WC_FACTID_COLUMN = "WC_FACTID";
    public static final String WS_FACTID_COLUMN = "WS_FACTID";
    public static final String KEY_COLUMN = "KEY";
    public static final String VAL_COLUMN = "VAL";
    public static final String PREV_VAL_COLUMN = "PREV_VAL";
    public static final String NUM_COLUMN = "NUM";
    public static final String PREV_NUM_COLUMN = "PREV_NUM";
    public static final String CHANGES_COLUMN = "CHANGES";

    public static final String WORKITEM_EXTRA_DATA = "WORKITEM_EXTRA_DATA";

    public static final String DESCRIPTION_COLUMN = "DESCRIPTION";

    public static final String QUERY_ITEMID_COLUMN = "QUERY_ITEMID";

    public static final String ENUMERATION_ID_COLUMN = "ENUMERATION_ID";
    public static final String LITERAL_ID_COLUMN = "LITERAL_ID";
    public static final String LITERAL_NAME_COLUMN = "LITERAL_NAME";
    public static final String URL_COLUMN = "URL";
    public static final String MD5_URL_COLUMN = "MD5_URL";

    /**
     * Every PREV_..._COLUMN value except PREV_COLUMN starts with this prefix, including PREV_VAL
     * and PREV_NUM. Removing its five characters, e.g. "PREV_TAGS".substring(5), gives "TAGS", the
     * value of TAGS_COLUMN.
     */
    public static final String PREV_PREFIX = "PREV_";

}
