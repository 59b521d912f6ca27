/*
 * Copies planning tasks from the ODS TASK and TASK_DETAIL tables into the ODS ACTIVITY and
 * ACTIVITY_DETAIL tables, with one activity per task, inserting new ones and updating existing
 * ones. execute runs the task query. For each row, processActivityRecord looks up an activity by
 * EXTERNAL_KEY2. It then either inserts an activity and its detail under MAX(ACTIVITY_ID)+1 or
 * updates both rows in place. The prepared statements are fields that prepareSqlStatements creates
 * at the start of execute and closeAllStatements closes in its finally block, so the helper
 * methods can only run inside execute.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Instances hold mutable statement and counter fields shared by all methods, so two execute calls
 * on one instance would share the same fields.
 */
public class Activity implements IODSETLBuild {

	/**
	 * Bound to the warehouse connection passed to execute; each is recreated by
	 * prepareSqlStatements at the start of every execute and closed at its end.
	 */
	private PreparedStatement selectTaskTaskDetailOds;
	private PreparedStatement selectActivityOds;
	private PreparedStatement SelectMaxActivityOds;
	private PreparedStatement InsertActivityOdsStmt;
	private PreparedStatement updateActivityOdsStmt;
	private PreparedStatement InsertActivityDetailOdsStmt;
	private PreparedStatement updateActivityDetailOdsStmt;
	
	/**
	 * Totals for ACTIVITY rows, logged when execute finishes; execute never resets them, so a
	 * reused instance reports sums over all of its runs. A row counts as failed when its insert or
	 * update threw.
	 */
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;
	
	/**
	 * The same totals for ACTIVITY_DETAIL rows; the detail log line reuses selectedRecordsCount,
	 * since each selected task yields at most one detail write.
	 */
	private long insertedADRecordsCount = 0;
	private long updatedADRecordsCount = 0;
	private long failedADRecordsCount = 0;
	
	/**
	 * Every %1$s takes the single schema argument. The exception join matches the owner's calendar
	 * exception dates that fall between planned start and finish. COUNT ignores the nulls of
	 * unmatched rows, so a task without exceptions gets 0. The WHERE test T.TASK_ID = TD.TASK_ID
	 * drops tasks that have no detail row, and OWNER_ID > -1 drops owner ids of -1 and below. This
	 * column order fixes the get indices 1 to 18 used in execute.
	 */
	public static final String SELECT_TASK_AND_TASK_DETAIL_ODS = "SELECT T.TASK_ID, NAME , T.OWNER_ID, PROJECT_ID, T.EXTERNAL_KEY1, T.EXTERNAL_KEY2, TD.PLANNED_START , TD.PLANNED_FINISH, "
			+ "TD.PLANNED_WORK , T.SOURCE_ID , ACTUAL_START , ACTUAL_FINISH , ACTUAL_WORK ,  ACTUAL_DURATION ,   PERCENT_COMPLETE , PERCENT_WORK_COMPLETE  ,  TD.PLANNED_DURATION " 
			+ " , COUNT(EX.EXCEPTION_DATE) AS EXCEPTION_DAYS "
			+ " FROM \"%1$s\".\"TASK\"  T  LEFT JOIN \"%1$s\".\"TASK_DETAIL\" TD ON T.TASK_ID  = TD.TASK_ID "
			+ "LEFT JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" EX ON EX.RESOURCE_ID = T.OWNER_ID "
			+ " AND TD.PLANNED_START <= EX.EXCEPTION_DATE AND TD.PLANNED_FINISH >= EX.EXCEPTION_DATE "
			+ " WHERE OWNER_ID > -1 AND T.TASK_ID = TD.TASK_ID "
			+ " GROUP BY T.TASK_ID, NAME , T.OWNER_ID, PROJECT_ID, T.EXTERNAL_KEY1, T.EXTERNAL_KEY2, TD.PLANNED_START , TD.PLANNED_FINISH, " 
			+ " TD.PLANNED_WORK , T.SOURCE_ID , ACTUAL_START , ACTUAL_FINISH , ACTUAL_WORK , ACTUAL_DURATION ,   PERCENT_COMPLETE , PERCENT_WORK_COMPLETE  , PLANNED_DURATION ";

	
	/**
	 * Finds an existing activity for a task by EXTERNAL_KEY2; processActivityRecord reads only the
	 * first row returned.
	 */
	public static final String SELECT_ACTIVITY_ODS = "SELECT ACTIVITY_ID "
			+ " FROM  \"%s\".\"ACTIVITY\"" 
			+ " WHERE EXTERNAL_KEY2 = ? ";
	
	/**
	 * On an empty table this yields SQL NULL, which getLong reads as 0, so the first inserted
	 * activity gets id 1.
	 */
	public static final String SELECT_MAX_ACTIVITY_ODS = "SELECT MAX(ACTIVITY_ID) "
			+ " FROM  \"%s\".\"ACTIVITY\"";
	
	public static final String INSERT_ACTIVITY_ODS_STMT = "INSERT INTO \"%s\".\"ACTIVITY\" ( ACTIVITY_ID, NAME, OWNER_ID, PROJECT_ID, EXTERNAL_KEY1, EXTERNAL_KEY2,  SOURCE_ID , TASK_ID) " 
			+ "VALUES (?, ?, ?, ?, ?, ?, ? , ?)";

	/**
	 * TASK_ID is not in the SET list, so an activity keeps the task id it was inserted with;
	 * ACTIVITY_ID, the key, is bound last as parameter 7.
	 */
	public static final String UPDATE_ACTIVITY_ODS_STMT = "UPDATE \"%s\".\"ACTIVITY\" SET NAME = ?, OWNER_ID = ?, PROJECT_ID = ? , "
			+ "EXTERNAL_KEY1 = ?, EXTERNAL_KEY2 = ?,  SOURCE_ID = ? WHERE ACTIVITY_ID = ?";

	public static final String INSERT_ACTIVITY_DETAIL_ODS_STMT = "INSERT INTO \"%s\".\"ACTIVITY_DETAIL\" ( ACTIVITY_ID, PLANNED_START, PLANNED_FINISH, PLANNED_WORK , " 
			+ "ACTUAL_START , ACTUAL_FINISH , ACTUAL_WORK , ACTUAL_DURATION , "
			+ "PERCENT_COMPLETE , PERCENT_WORK_COMPLETE , PLANNED_DURATION ) " 
			+ "VALUES (?, ?, ?, ? , ? ,? ,? ,? ,? ,? , ? )";

	/**
	 * ACTIVITY_ID is the last parameter, number 11, after the ten detail values.
	 */
	public static final String UPDATE_ACTIVITY_DETAIL_ODS_STMT = "UPDATE \"%s\".\"ACTIVITY_DETAIL\" SET PLANNED_START = ? , PLANNED_FINISH = ? , PLANNED_WORK = ? , ACTUAL_START = ? , ACTUAL_FINISH = ?, ACTUAL_WORK = ?, ACTUAL_DURATION = ? "
			+ " , PERCENT_COMPLETE =? , PERCENT_WORK_COMPLETE = ? , PLANNED_DURATION = ? WHERE ACTIVITY_ID = ?";
	
	
	/**
	 * Formats each template with the ODS schema name only and prepares it on the given connection;
	 * a failure propagates to the catch in execute.
	 */
	private void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName)
			throws SQLException {
		try {
			selectTaskTaskDetailOds = dataWarehouseConnection.prepareStatement(String.format(SELECT_TASK_AND_TASK_DETAIL_ODS, ODSSchemaName));
			selectActivityOds = dataWarehouseConnection.prepareStatement(String.format(SELECT_ACTIVITY_ODS, ODSSchemaName));
			SelectMaxActivityOds = dataWarehouseConnection.prepareStatement(String.format(SELECT_MAX_ACTIVITY_ODS, ODSSchemaName));
			InsertActivityOdsStmt = dataWarehouseConnection.prepareStatement(String.format(INSERT_ACTIVITY_ODS_STMT, ODSSchemaName));
			updateActivityOdsStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_ACTIVITY_ODS_STMT, ODSSchemaName));
			InsertActivityDetailOdsStmt = dataWarehouseConnection.prepareStatement(String.format(INSERT_ACTIVITY_DETAIL_ODS_STMT, ODSSchemaName));
			updateActivityDetailOdsStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_ACTIVITY_DETAIL_ODS_STMT, ODSSchemaName));

		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * The null checks cover statements that were never prepared because prepareSqlStatements threw
	 * partway through.
	 */
	private void closeAllStatements() {
		try {
			if (selectTaskTaskDetailOds != null) selectTaskTaskDetailOds.close();
			if (selectActivityOds != null) selectActivityOds.close();
			if (SelectMaxActivityOds != null) SelectMaxActivityOds.close();
			if (InsertActivityOdsStmt != null) InsertActivityOdsStmt.close();
			if (updateActivityOdsStmt != null) updateActivityOdsStmt.close();
			if (InsertActivityDetailOdsStmt != null) InsertActivityDetailOdsStmt.close();
			if (updateActivityDetailOdsStmt != null) updateActivityDetailOdsStmt.close();
		} catch (SQLException e) {
			// do nothing
		}
	}
	

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			Connection rds, String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName, String resourceGroupName,
			String resourceGroupId, String modifiedSince, Log logger, String dbVendor) {
		boolean isSuccessful = true;
		// Returns false at once, before any logging, when either connection is missing.
		if (dataWarehouseConnection == null || rds == null)
			return false;
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}",getClass().getSimpleName()));
		Statement r = null;
		ResultSet s = null;
		try {
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName,
					CALMSchemaName, DWSchemaName);
			r = dataWarehouseConnection.createStatement();
			// Runs the task query through a plain Statement; each row is written right away while
			// this cursor is still open, using the prepared statements on the same connection.
			s = r.executeQuery(String.format(SELECT_TASK_AND_TASK_DETAIL_ODS, ODSSchemaName));
			while (s.next()) {
				long taskId = s.getLong(1);
				String name = s.getString(2);
				long ownerId = s.getLong(3);
				long projectId = s.getLong(4);
				long externalId1 = s.getLong(5);
				String externalId2 = s.getString(6);
				java.sql.Timestamp planned_start = s.getTimestamp(7);
				java.sql.Timestamp planned_finish = s.getTimestamp(8);
				long planned_work = s.getLong(9);
				String DATASOURCE_ID = s.getString(10);
				java.sql.Timestamp actual_start = s.getTimestamp(11);
				java.sql.Timestamp actual_finish = s.getTimestamp(12);
				long actual_work = s.getLong(13);
				long actualDuration  = s.getLong(14);
				long percentageComplete  = s.getLong(15);
				long percentageWorkComplete  = s.getLong(16);
				// Planned duration excludes the owner's resource exception days.
				long plannedDuration  = s.getLong(17);
				long exceptionDays  = s.getLong(18);
				// For example, a planned duration of 10 with 2 exception days in range gives 8;
				// with none in range, EXCEPTION_DAYS is 0 and the value is unchanged.
				long correctedPlannedDuration = plannedDuration - exceptionDays;
				
				selectedRecordsCount  = selectedRecordsCount + 1;
				processActivityRecord(taskId, name, ownerId, projectId, externalId1, externalId2, planned_start, planned_finish, planned_work,
						DATASOURCE_ID, actual_start, actual_finish, actual_work, actualDuration, percentageComplete, percentageWorkComplete, correctedPlannedDuration);
			}
		} catch (SQLException e) {
			// Any SQLException from preparing, from the query or from a row write lands here, so
			// one failing row stops every later row from being processed.
			isSuccessful = false;
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}",getClass().getSimpleName()), e);
		} finally {
			try {
				// Closing the Statement also closes its ResultSet s under JDBC rules.
				if (r != null) r.close();
			} catch (Exception e0) {
				// do nothing
			}
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}",getClass().getSimpleName()));
			// Two summary lines, one per target table; both report the same selected count.
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
							   getClass().getSimpleName(), "Activity", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount, failedRecordsCount));
			
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
					   getClass().getSimpleName(), "ActivityDetails", selectedRecordsCount, insertedADRecordsCount, updatedADRecordsCount, failedADRecordsCount));
			// Runs last, so it also covers an early failure in prepareSqlStatements.
			closeAllStatements();
		}
		return isSuccessful;
	}

	/**
	 * Handles one task: the lookup by EXTERNAL_KEY2 decides between insert and update, and the
	 * activity row and its detail row always take the same path with the same id.
	 */
	private void processActivityRecord(long taskId, String name, long ownerId,
			long projectId, long externalId1, String externalId2,
			Timestamp plannedStart, Timestamp plannedFinish, long plannedWork,
			String DATASOURCE_ID, Timestamp actual_start,
			Timestamp actual_finish, long actual_work, long actualDuration,
			long percentageComplete, long percentageWorkComplete, long correctedPlannedDuration) throws SQLException {
		ResultSet r = null;
		ResultSet q = null;
		try {
			selectActivityOds.setString(1, externalId2);
			q = selectActivityOds.executeQuery();
			// -1 marks "not found"; a stored ACTIVITY_ID of -1 would therefore also take the
			// insert path.
			long activityId = -1;
			if (q.next()) {
				activityId = q.getLong(1);
			}
			if (activityId == -1){
				r = SelectMaxActivityOds.executeQuery();
				if (r.next()) {
					// The next id is the current maximum plus one; for example, a maximum of 41
					// gives 42.
					activityId = r.getLong(1)+1;
				}
				// The activity row goes in before its detail row; if this insert throws, the
				// detail insert is skipped and the exception reaches execute.
				insertActivityRecord(activityId, name, ownerId, projectId, externalId1, externalId2, DATASOURCE_ID, taskId);
				insertActivityDetailRecord(activityId, plannedStart, plannedFinish, plannedWork, actual_start, actual_finish, 
						actual_work, actualDuration, percentageComplete, percentageWorkComplete, correctedPlannedDuration);
			} else {
				updateActivityRecord(activityId, name, ownerId, projectId, externalId1, externalId2, DATASOURCE_ID);
				updateActivityDetailRecord(activityId, plannedStart, plannedFinish, plannedWork, actual_start, actual_finish, 
						actual_work, actualDuration, percentageComplete, percentageWorkComplete, correctedPlannedDuration);
			}

		} catch (SQLException e) {
			// Rethrown unchanged so that execute marks the run failed; the finally block still
			// closes both result sets.
			throw e;
		} finally {
			if (r != null) r.close();
			if (q != null) q.close();
		}
	}

	/**
	 * Binds the eight values in the column order of INSERT_ACTIVITY_ODS_STMT. A success adds to
	 * insertedRecordsCount, and a failure adds to failedRecordsCount before the exception is
	 * rethrown.
	 */
	private void insertActivityRecord(long activityId, String name,
			long ownerId, long projectId, long externalId1, String externalId2,
			String DATASOURCE_ID, long taskId) throws SQLException {
		try {
			InsertActivityOdsStmt.setLong(1, activityId);
			InsertActivityOdsStmt.setString(2, name);
			InsertActivityOdsStmt.setLong(3, ownerId);
			InsertActivityOdsStmt.setLong(4, projectId);
			InsertActivityOdsStmt.setLong(5, externalId1);
			InsertActivityOdsStmt.setString(6, externalId2);
			InsertActivityOdsStmt.setString(7, DATASOURCE_ID);
			InsertActivityOdsStmt.setLong(8, taskId);
			InsertActivityOdsStmt.execute();
			insertedRecordsCount  = insertedRecordsCount+1;
		} catch (SQLException e) {
			failedRecordsCount = failedRecordsCount+1;
			throw e;
		}
	}

	/**
	 * Binds the six SET values, then activityId for the WHERE clause. The count of affected rows
	 * is not checked, so updatedRecordsCount grows on every execute call that does not throw.
	 */
	private void updateActivityRecord(long activityId, String name,
			long ownerId, long projectId, long externalId1, String externalId2,
			String dATASOURCE_ID) throws SQLException {
		try {
			updateActivityOdsStmt.setString(1, name);
			updateActivityOdsStmt.setLong(2, ownerId);
			updateActivityOdsStmt.setLong(3, projectId);
			updateActivityOdsStmt.setLong(4, externalId1);
			updateActivityOdsStmt.setString(5, externalId2);
			updateActivityOdsStmt.setString(6, dATASOURCE_ID);
			updateActivityOdsStmt.setLong(7, activityId);
			updateActivityOdsStmt.execute();
			updatedRecordsCount  = updatedRecordsCount+1;
		} catch (SQLException e) {
			failedRecordsCount = failedRecordsCount+1;
			throw e;
		}
	}

	/**
	 * Numeric columns that were SQL NULL in the task query arrive here as 0, because execute read
	 * them with getLong.
	 */
	private void insertActivityDetailRecord(long activityId, Timestamp plannedStart,
			Timestamp plannedFinish, long plannedWork,
			Timestamp actual_start, Timestamp actual_finish,
			long actual_work, long actualDuration,
			long percentageComplete, long percentageWorkComplete, long correctedPlannedDuration)  throws SQLException {
		try {
			InsertActivityDetailOdsStmt.setLong(1, activityId);
			InsertActivityDetailOdsStmt.setTimestamp(2, plannedStart);
			InsertActivityDetailOdsStmt.setTimestamp(3, plannedFinish);
			InsertActivityDetailOdsStmt.setLong(4, plannedWork);
			
			InsertActivityDetailOdsStmt.setTimestamp(5, actual_start);
			InsertActivityDetailOdsStmt.setTimestamp(6, actual_finish);
			InsertActivityDetailOdsStmt.setLong(7, actual_work);	
			
			InsertActivityDetailOdsStmt.setLong(8, actualDuration);
			InsertActivityDetailOdsStmt.setLong(9, percentageComplete);
			InsertActivityDetailOdsStmt.setLong(10, percentageWorkComplete);
			InsertActivityDetailOdsStmt.setLong(11, correctedPlannedDuration);
			
			InsertActivityDetailOdsStmt.execute();
			insertedADRecordsCount  = insertedADRecordsCount+1;
		} catch (SQLException e) {
			failedADRecordsCount = failedADRecordsCount+1;
			throw e;
		}
		
	}
	/**
	 * Parameter order follows UPDATE_ACTIVITY_DETAIL_ODS_STMT: the ten detail values first, then
	 * activityId; results go to the detail counters.
	 */
	private void updateActivityDetailRecord(long activityId, Timestamp plannedStart,
			Timestamp plannedFinish, long plannedWork,
			Timestamp actual_start, Timestamp actual_finish,
			long actual_work, long actualDuration,
			long percentageComplete, long percentageWorkComplete, long correctedPlannedDuration)  throws SQLException {
		try {
			
			updateActivityDetailOdsStmt.setTimestamp(1, plannedStart);
			updateActivityDetailOdsStmt.setTimestamp(2, plannedFinish);
			updateActivityDetailOdsStmt.setLong(3, plannedWork);
			
			updateActivityDetailOdsStmt.setTimestamp(4, actual_start);
			updateActivityDetailOdsStmt.setTimestamp(5, actual_finish);
			updateActivityDetailOdsStmt.setLong(6, actual_work);
			
			updateActivityDetailOdsStmt.setLong(7, actualDuration);
			updateActivityDetailOdsStmt.setLong(8, percentageComplete);
			updateActivityDetailOdsStmt.setLong(9, percentageWorkComplete);
			updateActivityDetailOdsStmt.setLong(10, correctedPlannedDuration);
			
			updateActivityDetailOdsStmt.setLong(11, activityId);
			
			updateActivityDetailOdsStmt.execute();
			updatedADRecordsCount  = updatedADRecordsCount+1;
		} catch (SQLException e) {
			failedADRecordsCount = failedADRecordsCount+1;
			throw e;
		}
		
	}

}
