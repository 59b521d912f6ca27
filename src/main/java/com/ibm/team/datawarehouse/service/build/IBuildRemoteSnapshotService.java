package com.ibm.team.datawarehouse.service.build;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

/**
 * Names of the remote build tables and their columns. Several values repeat across tables
 * ("BUILD_ID", "COMPONENT_ID", "NAME"), so the table constant picks the table and the column
 * constant only names the column within it.
 */
public interface IBuildRemoteSnapshotService extends IRemoteSnapshotService {	
	/**
	 * The name of this snapshot/
	 */
	public static final String SNAPSHOT_NAME = "BUILD_REMOTE_SNAPSHOT";
	
	/**
	 * The RTC logical component table name.
	 */
	final static String COMPONENT_TABLE = "COMPONENT";
	
	/**
	 * The RTC logical component table key column.
	 */
	final static String COMPONENT_KEY_COLUMN = "COMPONENT_ID";

	/**
	 * The RTC logical component table name column.
	 */
	final static String COMPONENT_NAME_COLUMN = "NAME";

	/**
	 * The RTC build table name.
	 */
	final static String BUILD_TABLE = "BUILD";

	/**
	 * The RTC build table key column.
	 */
	final static String BUILD_ID_COLUMN = "BUILD_ID";

	/**
	 * The RTC build table name column.
	 */
	final static String BUILD_NAME_COLUMN = "NAME";

	/**
	 * The RTC build table itemId column.
	 */
	final static String BUILD_ITEMID_COLUMN = "BUILD_ITEMID";

	/**
	 * The RTC build table external key 2 column.
	 */
	final static String BUILD_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";

	/**
	 * The RTC build table component id column.
	 */
	final static String BUILD_COMPONENT_ID_COLUMN = "COMPONENT_ID";

	/**
	 * The RTC build table project id column.
	 */
	final static String BUILD_PROJECT_ID_COLUMN = "PROJECT_ID";

	/**
	 * The RTC build table team area id column.
	 */
	final static String BUILD_TEAM_ID_COLUMN = "TEAM_ID";

	/**
	 * The RTC build table owner id column.
	 */
	final static String BUILD_OWNER_ID_COLUMN = "OWNER_ID";

	/**
	 * The RTC build table state column.
	 */
	final static String BUILD_STATE_COLUMN = "BUILD_STATE";

	/**
	 * The RTC build table staus column.
	 */
	final static String BUILD_STATUS_COLUMN = "STATUS";

	/**
	 * The RTC build table type column.
	 */
	final static String BUILD_TYPE_COLUMN = "BUILD_TYPE";
	
	/**
	 * The RTC build table start time column.
	 */
	final static String BUILD_START_TIME_COLUMN = "START_TIME";
	
	/**
	 * The RTC build table waiting time column.
	 */
	final static String BUILD_WAITING_TIME_COLUMN = "WAITING_TIME";

	/**
	 * The RTC build table building time column.
	 */
	final static String BUILD_BUILDING_TIME_COLUMN = "BUILDING_TIME";
	
	/**
	 * The RTC build table engine column.
	 */
	final static String BUILD_ENGINE_COLUMN = "ENGINE";

	/**
	 * The RTC build compilation result table name.
	 */
	final static String BUILD_COMPILATION_RESULT_TABLE = "BUILD_COMPILATION_RESULT";

	/**
	 * The RTC build compilation result build id column.
	 */
	final static String BUILD_COMPILATION_RESULT_BUILD_ID_COUMN = "BUILD_ID";

	/**
	 * The RTC build compilation result component id column.
	 */
	final static String BUILD_COMPILATION_RESULT_COMPONENT_ID_COUMN = "COMPONENT_ID";

	/**
	 * The RTC build compilation result compile error count column.
	 */
	final static String BUILD_COMPILATION_RESULT_COMPILE_ERROR_COUNT_COUMN = "COMPILE_ERROR_COUNT";

	/**
	 * The RTC build compilation result compile warning count column.
	 */
	final static String BUILD_COMPILATION_RESULT_COMPILE_WARNING_COUNT_COUMN = "COMPILE_WARNING_COUNT";

	/**
	 * The RTC build unit result table name.
	 */
	final static String BUILD_UNIT_RESULT_TABLE = "BUILD_UNIT_RESULT";

	/**
	 * The RTC build unit result build id column.
	 */
	final static String BUILD_UNIT_RESULT_BUILD_ID_COUMN = "BUILD_ID";

	/**
	 * The RTC build unit result component id column.
	 */
	final static String BUILD_UNIT_RESULT_COMPONENT_ID_COUMN = "COMPONENT_ID";

	/**
	 * The RTC build unit result unit test count column.
	 */
	final static String BUILD_UNIT_RESULT_UNIT_TEST_COUNT_COUMN = "UNIT_TEST_COUNT";

	/**
	 * The RTC build unit result failure count column.
	 */
	final static String BUILD_UNIT_RESULT_UNIT_FAILURE_COUNT_COUMN = "UNIT_FAILURE_COUNT";

	/**
	 * The RTC build unit result error count column.
	 */
	final static String BUILD_UNIT_RESULT_UNIT_ERROR_COUNT_COUMN = "UNIT_ERROR_COUNT";

	/**
	 * The RTC build unit event table name.
	 */
	final static String BUILD_UNIT_EVENT_TABLE = "BUILD_UNIT_EVENT";

	/**
	 * The RTC build unit event build id column.
	 */
	final static String BUILD_UNIT_EVENT_BUILD_ID_COUMN = "BUILD_ID";

	/**
	 * The RTC build unit event component id column.
	 */
	final static String BUILD_UNIT_EVENT_COMPONENT_ID_COUMN = "COMPONENT_ID";

	/**
	 * The RTC build unit event event column.
	 */
	final static String BUILD_UNIT_EVENT_UNIT_EVENT_COUMN = "UNIT_EVENT";

	/**
	 * The RTC build unit event test column.
	 */
	final static String BUILD_UNIT_EVENT_UNIT_TEST_COUMN = "UNIT_TEST";
}
