/*
 * Copies task-like request rows from the ODS REQUEST table into the ODS TASK and TASK_DETAIL
 * tables. execute prepares six statements against the ODS schema, runs one select over REQUEST,
 * and hands each row whose request id is not -1 to loadRecord. loadRecord looks the task up by
 * EXTERNAL_KEY2. It then either updates the existing TASK and TASK_DETAIL rows or inserts new ones
 * under an id one above the current maximum. Counters shared by these methods feed the summary
 * logged when execute finishes, and the prepared statements must exist before loadRecord is
 * called.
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
 * Fill Task table in ODS layer
 */
public class Task implements IODSETLBuild {
	/**
	 * Set by prepareSqlStatements and closed by closePrepareSqlStatements; loadRecord and the
	 * private insert and update helpers use them in between, so they are null until preparation
	 * runs.
	 */
	public PreparedStatement taskSelectStmt;
	public PreparedStatement taskMaxStmt;
	public PreparedStatement taskInsertStmt;
	public PreparedStatement taskUpdateStmt;
	public PreparedStatement taskDetailInsertStmt;
	public PreparedStatement taskDetailUpdateStmt;

	/**
	 * The counters accumulate on the instance and execute does not reset them, so a second run on
	 * the same object logs totals that include the first. Inserted and updated counts cover TASK
	 * writes only, and the failed count grows only when a TASK insert or update throws.
	 */
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;

	/**
	 * %1$s is the schema and %2$s is spliced in as raw SQL, so the caller must pass a quoted
	 * literal; execute reads the columns by position, so their order here fixes indexes 1 to 10.
	 */
	public static final String SELECT_TASKS_STMT = "SELECT PROJECT_ID, OWNER_ID, ITERATION_ID, EXTERNAL_KEY2, SOURCE_ID , REQUEST_ID , PLANNED_WORK , ACTUAL_WORK , NAME , RESOLVED_DATE FROM \"%1$s\".\"REQUEST\" WHERE REQUEST_TYPE_ID IN (SELECT REQUEST_TYPE_ID FROM \"%1$s\".\"REQUEST_TYPE\" WHERE EXTERNAL_ID NOT LIKE %2$s )";
	public static final String TASK_SELECT_STMT = "SELECT TASK_ID FROM \"%s\".\"TASK\" WHERE EXTERNAL_KEY2 = ?";
	/**
	 * MAX over an empty table yields SQL NULL, which getLong reads as 0, so the first inserted
	 * task gets id 1.
	 */
	public static final String TASK_MAX_STMT = "SELECT MAX(TASK_ID) FROM \"%s\".\"TASK\"";
	public static final String TASK_INSERT_STMT = "INSERT INTO \"%s\".\"TASK\"( TASK_ID, PROJECT_ID,OWNER_ID, ITERATION_ID, EXTERNAL_KEY2 ,SOURCE_ID , NAME) VALUES (?, ?, ?, ?, ?, ? , ? )";
	public static final String TASK_UPDATE_STMT = "UPDATE \"%s\".\"TASK\" SET PROJECT_ID = ? , OWNER_ID = ? , ITERATION_ID = ?, SOURCE_ID = ? , NAME= ?  WHERE TASK_ID = ?";
	public static final String TASK_DETAIL_INSERT_STMT = "INSERT INTO \"%s\".\"TASK_DETAIL\" ( TASK_ID, PLANNED_WORK , ACTUAL_WORK , ACTUAL_FINISH ) VALUES (?, ? ,? , ?)";
	/**
	 * The first parameter sets TASK_ID to the same value used in the WHERE clause, so
	 * updateTaskDetailRecord binds taskId twice.
	 */
	public static final String TASK_DETAIL_UPDATE_STMT = "UPDATE \"%s\".\"TASK_DETAIL\" SET TASK_ID = ? , PLANNED_WORK = ? , ACTUAL_WORK = ? , ACTUAL_FINISH = ? WHERE TASK_ID = ?";

	/**
	 * Initializes the needed SQL statements
	 * 
	 * @param dataWarehouseConnection
	 *            - Data warehouse connection.
	 * @param ODSSchemaName
	 *            - ODS schema name.
	 * @param CALMSchemaName
	 *            - CALM schema name.
	 * @param DWSchemaName
	 *            - Data warehouse schema name
	 * @throws SQLException
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException {
		// Each template has a single placeholder for the ODS schema, so that name alone fills
		// them; if one prepare fails, the statements prepared before it stay in their fields and
		// the exception is rethrown.
		try
		{
			taskSelectStmt = dataWarehouseConnection.prepareStatement(String.format(TASK_SELECT_STMT, ODSSchemaName));
			taskMaxStmt = dataWarehouseConnection.prepareStatement(String.format(TASK_MAX_STMT, ODSSchemaName));
			taskInsertStmt = dataWarehouseConnection.prepareStatement(String.format(TASK_INSERT_STMT, ODSSchemaName));
			taskUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(TASK_UPDATE_STMT, ODSSchemaName));
			taskDetailInsertStmt = dataWarehouseConnection.prepareStatement(String.format(TASK_DETAIL_INSERT_STMT, ODSSchemaName));
			taskDetailUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(TASK_DETAIL_UPDATE_STMT, ODSSchemaName));
		}catch(SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Closes the Prepared SQL Statements
	 * 
	 * @throws SQLException
	 */
	public void closePrepareSqlStatements() throws SQLException {
		// Closes in preparation order; an exception from one close leaves the statements after it
		// open and is rethrown.
		try
		{
			taskSelectStmt.close();
			taskMaxStmt.close();
			taskInsertStmt.close();
			taskUpdateStmt.close();
			taskDetailInsertStmt.close();
			taskDetailUpdateStmt.close();
		}catch(SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Executes the task ETL
	 * 
	 * @param dataWarehouseConnection
	 *            - Data warehouse connection.
	 * @param ODSSchemaName
	 *            - ODS schema name.
	 * @param CALMSchemaName
	 *            - Repository data schema name.
	 * @param DWSchemaName
	 *            - Data warehouse schema name.
	 * @param resourceGroupName
	 *            - Jazz repository resource group.
	 * @param resourceGroupId
	 *            - Resource group identity.
	 * @param modifiedSince
	 *            - For incremental mode, the start time after which new or updated records will be fetched from the Jazz repository.
	 * @param logger
	 *            - The logger to use.
	 * @param dbVendor
	 *            - The DW database vendor name.
	 * 
	 * @return true if all the data has been successfully written to the data warehouse otherwise return false.
	 * 
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName,
			String resourceGroupId, String modifiedSince, Log logger, String dbVendor) {

		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", getClass().getSimpleName()));
		// Both connections must be non-null, though only dataWarehouseConnection runs queries
		// here; on null this returns false before any finish or summary line is logged.
		if (dataWarehouseConnection == null || rds == null) {
			return false;
		} else {
			Statement statement = null;
			ResultSet resultSet = null;
			try {
				prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);

				// Run the ODS select statement
				statement = dataWarehouseConnection.createStatement();
				// The leading % in the LIKE pattern matches any prefix, so request types whose
				// EXTERNAL_ID ends with the given type id are excluded.
				resultSet = statement.executeQuery(String.format(SELECT_TASKS_STMT, ODSSchemaName, "'%com.ibm.team.workitem.workItemType.risk'"));

				while (resultSet.next()) {
					selectedRecordsCount++;

					long projectId = resultSet.getLong(1);
					long resourceId = resultSet.getLong(2);
					long iterationId = resultSet.getLong(3);
					String externalkey2 = resultSet.getString(4);
					String sourceId = resultSet.getString(5);
					long requestId = resultSet.getLong(6);
					long plannedWork = resultSet.getLong(7);
					long actualWork = resultSet.getLong(8);
					String name = resultSet.getString(9);
					Timestamp actualFinish = resultSet.getTimestamp(10);
					// Rows with REQUEST_ID -1 are still counted as selected but never reach TASK
					// or TASK_DETAIL.
					if (requestId != -1) {
						loadRecord(projectId, resourceId, iterationId, externalkey2, sourceId, plannedWork, actualWork, name, actualFinish);
					}
				}
				// Any SQLException from loadRecord leaves the loop, so rows after a failing one
				// are not loaded and execute returns false instead.
				return true;
			} catch (SQLException e) {
				logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", getClass().getSimpleName()), e);
				return false;
			} finally {
				logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", getClass().getSimpleName()));
				logger.info(NLS
						.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", getClass().getSimpleName(), "", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount,
								failedRecordsCount));

				// Runs after either return; close failures are swallowed so they cannot replace
				// the result already chosen.
				try {
					closePrepareSqlStatements();
				} catch (SQLException e) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * Manages the loading of data
	 * 
	 * @param projectId
	 *            - The project's Id.
	 * @param resourceId
	 *            - The resource's Id
	 * @param iterationId
	 *            - The iteration Id.
	 * @param externalkey2
	 *            - The task's external key.
	 * @param sourceId
	 *            - The source Id
	 * @throws SQLException
	 */
	public void loadRecord(long projectId, long resourceId, long iterationId, String externalkey2, String sourceId, long plannedWork, long actualWork, String name, Timestamp actualFinish)
			throws SQLException {
		ResultSet taskSelectResult = null;
		ResultSet taskMaxResult = null;
		try {
			taskSelectStmt.setString(1, externalkey2);
			taskSelectResult = taskSelectStmt.executeQuery();

			// -1 marks that no task exists under this key; nextTaskId stays -1 only if the MAX
			// query returns no row, which would make the new id 0.
			long taskId = -1;
			long nextTaskId = -1;
			if (taskSelectResult.next()) {
				taskId = taskSelectResult.getLong(1);
			} else {
				// New ids are MAX(TASK_ID)+1, recomputed for every new row: with a maximum of 41
				// the next insert uses 42, and the following new row reads 42 and uses 43.
				taskMaxResult = taskMaxStmt.executeQuery();
				if (taskMaxResult.next()) {
					nextTaskId = taskMaxResult.getLong(1);
				}
			}
			// When EXTERNAL_KEY2 already has a TASK row, it is updated in place; if the key
			// repeats, only the first returned TASK_ID is used.
			if (taskId == -1) {
				// Insert
				insertTaskRecord(nextTaskId + 1, projectId, resourceId, iterationId, externalkey2, sourceId, name);
				insertTaskDetailRecord((nextTaskId + 1), projectId, resourceId, iterationId, externalkey2, sourceId, plannedWork, actualWork, actualFinish);
			} else {
				// Update
				updateTaskRecord(taskId, projectId, resourceId, iterationId, externalkey2, sourceId, name);
				updateTaskDetailRecord(taskId,plannedWork,actualWork,actualFinish);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// Close the result set if it's not null
			if (taskSelectResult != null) {
				taskSelectResult.close();
			}
			// Close the result set if it's not null
			if (taskMaxResult != null) {
				taskMaxResult.close();
			}
		}
	}

	/**
	 * Binds values in the column order of TASK_INSERT_STMT; insertedRecordsCount moves only after
	 * the statement succeeds, while a failure bumps failedRecordsCount and is rethrown.
	 */
	private void insertTaskRecord(long taskId, long projectId, long resourceId, long iterationId, String externalkey2, String sourceId, String name) throws SQLException {

		try {
			taskInsertStmt.setLong(1, taskId);
			taskInsertStmt.setLong(2, projectId);
			taskInsertStmt.setLong(3, resourceId);
			taskInsertStmt.setLong(4, iterationId);
			taskInsertStmt.setString(5, externalkey2);
			taskInsertStmt.setString(6, sourceId);
			taskInsertStmt.setString(7, name);

			taskInsertStmt.execute();
			insertedRecordsCount++;
		} catch (SQLException e) {
			failedRecordsCount++;
			throw e;
		}
	}

	/**
	 * Parameter 6 is the WHERE key; externalkey2 is not bound because the row was found by that
	 * key, which stays unchanged.
	 */
	private void updateTaskRecord(long taskId, long projectId, long resourceId, long iterationId, String externalkey2, String sourceId, String name) throws SQLException {

		try {
			taskUpdateStmt.setLong(1, projectId);
			taskUpdateStmt.setLong(2, resourceId);
			taskUpdateStmt.setLong(3, iterationId);
			taskUpdateStmt.setString(4, sourceId);
			taskUpdateStmt.setString(5, name);
			taskUpdateStmt.setLong(6, taskId);

			taskUpdateStmt.execute();
			updatedRecordsCount++;
		} catch (SQLException e) {
			failedRecordsCount++;
			throw e;
		}
	}
	
	/**
	 * Work values are stored after integer division by 60, which truncates, so planned work of 150
	 * becomes 2 and 59 becomes 0. Only taskId, the two work values and actualFinish reach
	 * TASK_DETAIL, and neither success nor failure here changes a counter.
	 */
	private void insertTaskDetailRecord(long taskId, long projectId, long resourceId, long iterationId, String externalkey2, String sourceId, long plannedWork, long actualWork,
			Timestamp actualFinish) throws SQLException {
		try {
			taskDetailInsertStmt.setLong(1, taskId);
			taskDetailInsertStmt.setLong(2, plannedWork/60);
			taskDetailInsertStmt.setLong(3, actualWork/60);
			taskDetailInsertStmt.setTimestamp(4, actualFinish);

			taskDetailInsertStmt.execute();
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * If no TASK_DETAIL row has this TASK_ID, the update matches nothing and raises no error, so
	 * the task stays without a detail row.
	 */
	private void updateTaskDetailRecord(long taskId, long plannedWork, long actualWork, Timestamp actualFinish) throws SQLException {
		try {
			taskDetailUpdateStmt.setLong(1, taskId);
			taskDetailUpdateStmt.setLong(2, plannedWork/60);
			taskDetailUpdateStmt.setLong(3, actualWork/60);
			taskDetailUpdateStmt.setTimestamp(4, actualFinish);
			taskDetailUpdateStmt.setLong(5, taskId);

			taskDetailUpdateStmt.execute();
		} catch (SQLException e) {
			throw e;
		}
	}
}
