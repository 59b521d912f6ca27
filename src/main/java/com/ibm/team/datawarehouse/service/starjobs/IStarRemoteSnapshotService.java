/*
 * Holds the string names a snapshot service works with: the snapshot name and resource id,
 * dimension and fact names, remote table and view names, and column names grouped per table.
 * Column constants come in two sets, unprefixed and REMOTE_-prefixed, and paired constants differ
 * only by that prefix in their names while their string values may match or differ. The interface
 * declares no methods of its own, so any behavior comes from IRemoteSnapshotService. Interface
 * fields are implicitly public static final, and these are compile-time constants, so callers get
 * the values inlined and see a changed value only after they are recompiled.
 */
package com.ibm.team.datawarehouse.service.starjobs;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

public interface IStarRemoteSnapshotService extends IRemoteSnapshotService {

    /**
     * Dimension and fact names are kept apart from the table names below, so a dimension such as
     * REMOTE_DATE_DIMENSION and the table D_DATE are separate constants.
     */
    static final String SNAPSHOT_NAME = "STAR_REMOTE_SNAPSHOT";
    static final String STAR_RESOURCE_ID = "_0000000000000000000000";
    static final String REMOTE_PROJECT_AREA_DIMENSION = "REMOTE_PROJECT_AREA_DIMENSION";
    static final String REMOTE_TESTPLAN_DIMENSION = "REMOTE_TESTPLAN_DIMENSION";
    static final String REMOTE_DATE_DIMENSION = "REMOTE_DATE_DIMENSION";
    static final String REMOTE_WORKITEM_STATE_DIMENSION = "REMOTE_WORKITEM_STATE_DIMENSION";
    static final String REMOTE_WORKITEM_TYPE_DIMENSION = "REMOTE_WORKITEM_TYPE_DIMENSION";
    static final String REMOTE_ITERATION_DIMENSION = "REMOTE_ITERATION_DIMENSION";
    static final String REMOTE_TESTPLAN_WORKITEM_FACT = "REMOTE_TESTPLAN_AND_WORKITEM_METRIC_FACT";
    static final String REMOTE_EWI_FACT = "REMOTE_EWI_FACT";
    /**
     * Remote table and view names carry the table identity that the bare column names lack, since
     * values such as NAME, EXTERNAL_KEY2 and ISSOFTDELETED recur in several groups below.
     */
    static final String REMOTE_TESTPLAN_REQUEST_CREATION_DATE_TABLE = "F_REQUEST_TPLN_METRICS";
    static final String REMOTE_EXECUTION_RESULTS_ITER_METRIC_TABLE = "F_EXECRESPOINTS_ITER_METRICS";
    static final String REMOTE_DATE_TABLE = "D_DATE";
    static final String REMOTE_PLAN_TABLE = "TESTPLAN";
    static final String REMOTE_PROJECT_TABLE = "PROJECT";
    static final String REMOTE_ITERATION_TABLE = "ITERATION";
    static final String REMOTE_WORKITEM_STATE_VIEW_TABLE = "REQUEST_STATE";
    static final String REMOTE_WORKITEM_TYPE_VIEW_TABLE = "REQUEST_TYPE";
    
    /**
     * Point columns use EWI_RESULT_ in the unprefixed values and SUM_POINTS_ in the remote ones,
     * so a mapping must pair them by constant name, for example EWIFACT_RESULT_POINTSPASSED_COLUMN
     * with REMOTE_EWIFACT_RESULT_POINTSPASSED_COLUMN, not by value.
     */
    static final String EWIFACT_PLAN_ITEM_ID_COLUMN = "EWI_PLAN_ITEMID";
    static final String EWIFACT_PHASE_ID_COLUMN = "EWI_PHASE_ID";
    static final String EWIFACT_RESULT_POINTSATTEMPTED_COLUMN = "EWI_RESULT_POINTSATTEMPTED";
    static final String EWIFACT_RESULT_POINTSPASSED_COLUMN = "EWI_RESULT_POINTSPASSED";
    static final String EWIFACT_RESULT_POINTSFAILED_COLUMN = "EWI_RESULT_POINTSFAILED";
    static final String EWIFACT_RESULT_POINTSINCONCLUSIVE_COLUMN = "EWI_RESULT_POINTSINCONCLUSIVE";
    static final String EWIFACT_RESULT_POINTSBLOCKED_COLUMN = "EWI_RESULT_POINTSBLOCKED";
    static final String EWIFACT_RESULT_POINTSPERMFAILED_COLUMN = "EWI_RESULT_POINTSPERMFAILED";
    /**
     * Five constants hold the value DATE_ID (both here, both TPWI date columns and
     * REMOTE_DATE_ID_COLUMN); editing one leaves the others unchanged.
     */
    static final String EWIFACT_DATE_ID_COLUMN = "DATE_ID";
    static final String EWIFACT_SNAPSHOTDATE_COLUMN = "SNAPSHOT_DATE";
    static final String REMOTE_EWIFACT_PLAN_ID_COLUMN = "TESTPLAN_ID";
    static final String REMOTE_EWIFACT_PHASE_ID_COLUMN = "ITERATION_ID";
    static final String REMOTE_EWIFACT_RESULT_POINTSATTEMPTED_COLUMN = "SUM_POINTS_ATTEMPTED";
    static final String REMOTE_EWIFACT_RESULT_POINTSPASSED_COLUMN = "SUM_POINTS_PASSED";
    static final String REMOTE_EWIFACT_RESULT_POINTSFAILED_COLUMN = "SUM_POINTS_FAILED";
    static final String REMOTE_EWIFACT_RESULT_POINTSBLOCKED_COLUMN = "SUM_POINTS_BLOCKED";
    static final String REMOTE_EWIFACT_RESULT_POINTSINCONCLUSIVE_COLUMN = "SUM_POINTS_INCONCLUSIVE";
    static final String REMOTE_EWIFACT_RESULT_POINTSPERMFAILED_COLUMN = "SUM_POINTS_PERMFAILED";
    /**
     * The remote key and item id columns have no unprefixed partner, and the snapshot time maps
     * from SNAPSHOT_DATE to REC_DATETIME, the same pairing the TPWI group uses.
     */
    static final String REMOTE_EWIFACT_KEY_COLUMN = "EWIFACT_KEY";
    static final String REMOTE_EWIFACT_ITEM_ID_COLUMN = "EXECRES_METRIC_ID";
    static final String REMOTE_EWIFACT_DATE_ID_COLUMN = "DATE_ID";
    static final String REMOTE_EWIFACT_SNAPSHOTDATE_COLUMN = "REC_DATETIME";
    
    
    /**
     * The TPWI group repeats the EWI layout: an unprefixed set, then a REMOTE_ set that adds its
     * own key and item id columns.
     */
    static final String REMOTE_TPWI_KEY_COLUMN = "TESTPLAN_WORKITEM_METRIC_ID";
    static final String TPWI_PROJECT_ITEM_ID_COLUMN = "PROJECT_ID";
    static final String TPWI_PLAN_ITEM_ID_COLUMN = "TESTPLAN_ID";
    static final String TPWI_DATE_ID_COLUMN = "DATE_ID";
    static final String TPWI_STATE_ID_COLUMN = "WORKITEM_STATE_ID";
    static final String TPWI_TYPE_ID_COLUMN = "WORKITEM_TYPE_ID";
    static final String TPWI_ITERATION_ID_COLUMN = "ITERATION_ID";
    /**
     * COUNT on the unprefixed side pairs by name with TOTAL_REQUESTS on the remote side; it is the
     * only measure column this group names.
     */
    static final String TPWI_COUNT_COLUMN = "COUNT";
    static final String TPWI_SNAPSHOTDATE_COLUMN = "SNAPSHOT_DATE";
    static final String REMOTE_TPWI_ITEM_ID_COLUMN = "REQUEST_METRIC_ID";
    static final String REMOTE_TPWI_PROJECT_ID_COLUMN = "PROJECT_ID";
    static final String REMOTE_TPWI_PLAN_ID_COLUMN = "TESTPLAN_ID";
    static final String REMOTE_TPWI_DATE_ID_COLUMN = "DATE_ID";
    /**
     * State and type ids differ between the sets (WORKITEM_STATE_ID against STATE_ID,
     * WORKITEM_TYPE_ID against REQUEST_TYPE_ID), while project, plan, date and iteration ids use
     * identical strings in both.
     */
    static final String REMOTE_TPWI_STATE_ID_COLUMN = "STATE_ID";
    static final String REMOTE_TPWI_TYPE_ID_COLUMN = "REQUEST_TYPE_ID";
    static final String REMOTE_TPWI_ITERATION_ID_COLUMN = "ITERATION_ID";
    static final String REMOTE_TPWI_COUNT_COLUMN = "TOTAL_REQUESTS";
    static final String REMOTE_TPWI_SNAPSHOTDATE_COLUMN = "REC_DATETIME";
    
    /**
     * Date parts carry the same strings in both sets except the date itself, which is DATE
     * unprefixed and PERIOD_START_DATE remote.
     */
    static final String DATE_DATE_COLUMN = "DATE";
    static final String DATE_DAY_OF_WEEK_COLUMN = "DAY_OF_WEEK";
    static final String DATE_DAY_OF_MONTH_COLUMN = "DAY_OF_MONTH";
    static final String DATE_DAY_OF_YEAR_COLUMN = "DAY_OF_YEAR";
    static final String DATE_WEEK_OF_YEAR_COLUMN = "WEEK_OF_YEAR";
    static final String DATE_WEEK_OF_MONTH_COLUMN = "WEEK_OF_MONTH";
    static final String DATE_MONTH_OF_YEAR_COLUMN= "MONTH_OF_YEAR";
    /**
     * The remote date key and id are separate columns, and the id's value matches the date columns
     * of both fact groups.
     */
    static final String REMOTE_DATE_KEY_COLUMN = "DATE_KEY";
    static final String REMOTE_DATE_ID_COLUMN = "DATE_ID";
    static final String REMOTE_DATE_DATE_COLUMN = "PERIOD_START_DATE";
    static final String REMOTE_DATE_DAY_OF_WEEK_COLUMN = "DAY_OF_WEEK";
    static final String REMOTE_DATE_DAY_OF_MONTH_COLUMN = "DAY_OF_MONTH";
    static final String REMOTE_DATE_DAY_OF_YEAR_COLUMN = "DAY_OF_YEAR";
    static final String REMOTE_DATE_WEEK_OF_YEAR_COLUMN = "WEEK_OF_YEAR";
    static final String REMOTE_DATE_WEEK_OF_MONTH_COLUMN = "WEEK_OF_MONTH";
    static final String REMOTE_DATE_MONTH_OF_YEAR_COLUMN= "MONTH_OF_YEAR";
    
    /**
     * The unprefixed PLAN_ID has no equal string remotely, where the id is TESTPLAN_ID, the value
     * the fact groups also use for their plan column; the archived flag is PLAN_IS_ARCHIVED
     * unprefixed against ISSOFTDELETED remote.
     */
    static final String PLAN_ITEMID_COLUMN = "PLAN_ITEMID";
    static final String PLAN_ID_COLUMN = "PLAN_ID";
    static final String PLAN_IS_ARCHIVED_COLUMN = "PLAN_IS_ARCHIVED";
    static final String PLAN_NAME_COLUMN = "PLAN_NAME";
    static final String PLAN_URL_COLUMN = "PLAN_URL";
    static final String PLAN_REFERENCE_ID_COLUMN = "REFERENCE_ID";
    static final String REMOTE_PLAN_KEY_COLUMN = "PLAN_KEY";
    static final String REMOTE_PLAN_ID_COLUMN = "TESTPLAN_ID";
    static final String REMOTE_PLAN_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
    static final String REMOTE_PLAN_NAME_COLUMN = "NAME";
    static final String REMOTE_PLAN_ISSOFTDELETED_COLUMN = "ISSOFTDELETED";
    static final String REMOTE_PLAN_PROJECT_ID_COLUMN = "PROJECT_ID";
    static final String REMOTE_PLAN_URL_COLUMN = "URL";
    static final String REMOTE_PLAN_REFERENCE_ID_COLUMN = "REFERENCE_ID";
    
    /**
     * The remote project id value PROJECT_ID is also used by the TPWI, plan and iteration groups,
     * so these columns match by string across those tables.
     */
    static final String PROJECT_AREA_ITEMID_COLUMN = "PROJECT_AREA_ITEMID";
    static final String PROJECT_AREA_NAME_COLUMN = "PROJECT_AREA_NAME";
    static final String PROJECT_AREA_ARCHIVED_COLUMN = "PROJECT_AREA_ARCHIVED";
    static final String REMOTE_PROJECT_KEY_COLUMN = "PROJECT_KEY";
    static final String REMOTE_PROJECT_ID_COLUMN = "PROJECT_ID";
    static final String REMOTE_PROJECT_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
    static final String REMOTE_PROJECT_NAME_COLUMN = "NAME";
    static final String REMOTE_PROJECT_ISSOFTDELETED_COLUMN = "ISSOFTDELETED";
    
    /**
     * Iteration dates pair by constant name, STARTDATE and ENDDATE with their EXPECTED_ variants
     * against START_DATE and END_DATE, and the project reference differs too, PROJECT_AREA_ID
     * against PROJECT_ID.
     */
    static final String ITERATION_ITEMID_COLUMN = "ITERATION_ITEMID";
    static final String ITERATION_ID_COLUMN = "ITERATION_ID";
    static final String ITERATION_NAME_COLUMN = "ITERATION_NAME";
    static final String ITERATION_ARCHIVED_COLUMN = "ITERATION_ARCHIVED";
    static final String ITERATION_PROJECT_AREA_ID_COLUMN = "PROJECT_AREA_ID";
    static final String ITERATION_STARTDATE_COLUMN="STARTDATE";
    static final String ITERATION_ENDDATE_COLUMN="ENDDATE";
    static final String ITERATION_EXPECTED_STARTDATE_COLUMN="EXPECTED_STARTDATE";
    static final String ITERATION_EXPECTED_ENDDATE_COLUMN="EXPECTED_ENDDATE";
    static final String ITERATION_URL_COLUMN="ITERATION_URL";
    /**
     * The remote iteration group is the only one here naming both EXTERNAL_KEY2 and EXTERNAL_ID.
     */
    static final String REMOTE_ITERATION_KEY_COLUMN = "ITERATION_KEY";
    static final String REMOTE_ITERATION_ID_COLUMN = "ITERATION_ID";
    static final String REMOTE_ITERATION_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
    static final String REMOTE_ITERATION_EXTERNAL_ID_COLUMN = "EXTERNAL_ID";
    static final String REMOTE_ITERATION_NAME_COLUMN = "NAME";
    static final String REMOTE_ITERATION_ISSOFTDELETED_COLUMN = "ISSOFTDELETED";
    static final String REMOTE_ITERATION_PROJECT_ID_COLUMN = "PROJECT_ID";
    static final String REMOTE_ITERATION_START_DATE_COLUMN="START_DATE";
    static final String REMOTE_ITERATION_END_DATE_COLUMN="END_DATE";
    static final String REMOTE_ITERATION_EXPECTED_START_DATE_COLUMN="EXPECTED_START_DATE";
    static final String REMOTE_ITERATION_EXPECTED_END_DATE_COLUMN="EXPECTED_END_DATE";
    static final String REMOTE_ITERATION_URL_COLUMN="URL";
    
    /**
     * Neither the state nor the type group names an archived flag, and the remote state group ends
     * with REFERENCE_ID where the remote type group ends with EXTERNAL_ID, so the two groups do
     * not line up column for column.
     */
    static final String WORKITEMSTATE_NAME_COLUMN = "WORKITEMSTATE_NAME";
    static final String WORKITEMSTATE_EXTERNAL_ID_COLUMN = "WORKITEMSTATE_EXTERNAL_ID";
    static final String REMOTE_WORKITEMSTATE_KEY_COLUMN = "WORKITEMSTATE_ID";
    static final String REMOTE_WORKITEMSTATE_ITEM_ID_COLUMN = "REQUEST_STATE_ID";
    static final String REMOTE_WORKITEMSTATE_NAME_COLUMN = "NAME";
    static final String REMOTE_WORKITEMSTATE_REFERENCEID_COLUMN = "REFERENCE_ID";
    
    static final String WORKITEMTYPE_NAME_COLUMN = "WORKITEMTYPE_NAME";
    static final String WORKITEMTYPE_EXTERNAL_ID_COLUMN = "WORKITEMTYPE_EXTERNAL_ID";
    static final String REMOTE_WORKITEMTYPE_KEY_COLUMN = "WORKITEMTYPE_ID";
    static final String REMOTE_WORKITEMTYPE_ITEM_ID_COLUMN = "REQUEST_TYPE_ID";
    static final String REMOTE_WORKITEMTYPE_NAME_COLUMN = "NAME";
    static final String REMOTE_WORKITEMTYPE_EXTERNALID_COLUMN = "EXTERNAL_ID";
}
