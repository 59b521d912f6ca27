package com.ibm.team.datawarehouse.service.build;

/**
 * Fact, dimension and column names of the local build snapshot. BuildRemoteSnapshotService looks
 * this snapshot up by SNAPSHOT_NAME, and its bulk move fails when no local descriptor is found
 * under that name. The column names here differ from the remote ones, for example BUILD_STATUS
 * here against STATUS there.
 */
public interface IBuildSnapshotService extends IExtendedBuildSnapshotService {
	/**
	 * The name of this snapshot/
	 */
	public static final String SNAPSHOT_NAME = "BUILD_SNAPSHOT";
	
	/**
	 * The build fact
	 */
	public static final String BUILD_RESULTS_FACT = "BUILD_RESULTS";
	
	 /**
     * The project area id column.
     */
    public final static String PROJECT_AREA_ID_COLUMN = "PROJECT_AREA_ID";
    
    /**
     * The team area id column.
     */
    public final static String TEAM_AREA_ID_COLUMN = "TEAM_AREA_ID";

	/**
	 * The build staus column.
	 */
	public static final String BUILD_STATUS_COLUMN = "BUILD_STATUS";

	/**
	 * The build progress state column.
	 */
	public static final String BUILD_STATE_COLUMN = "BUILD_STATE";

	/**
	 * The build label column.
	 */
	public static final String BUILD_LABEL_COLUMN = "BUILD_LABEL";

	/**
	 * The build creator id column.
	 */
	public static final String BUILD_CREATOR_ID_COLUMN = "BUILD_CREATOR_ID";

	/**
	 * The waiting time column.
	 */
	public static final String WAITING_TIME_COLUMN = "WAITING_TIME";

	/**
	 * The building time column.
	 */
	public static final String BUILDING_TIME_COLUMN = "BUILDING_TIME";

	/**
	 * The build engine id column.
	 */
	public static final String BUILD_ENGINE_ID_COLUMN = "BUILD_ENGINE_ID";

	/**
	 * The compilation result fact.
	 */
	public static final String COMPILATION_RESULTS_FACT = "CMP_RESULTS";

	/**
	 * The build result id column.
	 */
	public static final String BUILD_RESULT_ID_COLUMN = "BUILD_RESULT_ID";
	
	/**
	 * The component column.
	 */
	public static final String COMPONENT_COLUMN = "COMPONENT";
	
	/**
	 * The compilation error count column.
	 */
	public static final String COMPILE_ERROR_COUNT_COLUMN = "COMPILE_ERROR_COUNT";
	
	/**
	 * The compilation warning count column.
	 */
	public static final String COMPILE_WARNING_COUNT_COLUMN = "COMPILE_WARNING_COUNT";
	
	/**
	 * The junit results fact.
	 */
	public static final String JUNIT_RESULTS_FACT = "JUNT_RSULTS";
	
	/**
	 * The junit test count column.
	 */
	public static final String JUNIT_TEST_COUNT_COLUMN = "JUNIT_TEST_COUNT";
	
	/**
	 * The junit failure count column.
	 */
	public static final String JUNIT_FAILURE_COUNT_COLUMN = "JUNIT_FAILURE_COUNT";
	
	/**
	 * The junit error count column.
	 */
	public static final String JUNIT_ERROR_COUNT_COLUMN = "JUNIT_ERROR_COUNT";
	
	/**
	 * The junit events fact.
	 */
	public static final String JUNIT_EVENTS_FACT = "JUNIT_EVENTS";
	
	/**
	 * The junit test column.
	 */
	public static final String JUNIT_TEST_COLUMN = "JUNIT_TEST";
	
	/**
	 * The junit event column.
	 */
	public static final String JUNIT_EVENT_COLUMN = "JUNIT_EVENT";
	
	/**
	 * The junit count fact.
	 */
	public static final String JUNIT_COUNT_FACT = "JUNIT_CNT";
	
	/**
	 * The last run column.
	 */
	public static final String LAST_RUN_COLUMN = "LAST_RUN";
		
	/**
	 * The junit count column.
	 */
	public static final String JUNIT_COUNT_COLUMN = "JUNIT_COUNT";

	/**
	 * The build engine dimension.
	 */
	public static final String BUILD_ENGINE_DIMENSION = "BUILD_ENGINE";

	/**
	 * The build engine itemId column.
	 */
	public static final String ENGINE_ITEMID_COLUMN = "ENGINE_ITEMID";

	/**
	 * The build engine id column.
	 */
	public static final String ENGINE_ID_COLUMN = "ENGINE_ID";

	/**
	 * The build definition dimension.
	 */
	public static final String DEFINITION_DIMENSION = "BUILDTYPE";

	/**
	 * The build definition itemId column.
	 */
	public static final String DEFINITION_ITEMID_COLUMN = "BUILDTYPE_ITEMID";

	/**
	 * The build definition id column.
	 */
	public static final String DEFINITION_ID_COLUMN = "BUILDTYPE_ID";
	
	/**
	 * Description of error events.
	 */
	public static final String ERROR_EVENT = "ERROR";
	
	/**
	 * Description of failure events.
	 */
	public static final String FAILURE_EVENT = "FAILURE";
	
	/**
	 * Description of regression failure events.
	 */
	public static final String REGRESSION_FAILURE_EVENT = "REGRESSION_FAILURE";
	
	/**
	 * Description of regression error events.
	 */
	public static final String REGRESSION_ERROR_EVENT = "REGRESSION_ERROR";

}
