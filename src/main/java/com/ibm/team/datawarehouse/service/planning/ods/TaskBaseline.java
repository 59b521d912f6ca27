/*
 * Copies baseline snapshots of tasks from the ODS TEMP_BASELINE staging table into TASK_BASELINE,
 * keyed by ODS baseline id and task id. execute reads every staged row joined to TASK and
 * PROJECT_BASELINE, then prepares an existence check plus insert and update statements.
 * fillTaskBaselineTable walks the rows, checks each pair against TASK_BASELINE and queues the row
 * on the insert or update batch; both batches run only after the last row. The read result set and
 * all statements live in fields shared between these steps, so execute must set them up before
 * filling.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class TaskBaseline implements IODSETLBuild{
	
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;

	/**
	 * The inner joins drop staged rows whose PARENT_ID matches no TASK.EXTERNAL_KEY2 or whose
	 * BASELINE_ID matches no PROJECT_BASELINE.EXTERNAL_KEY2, and they turn the staging keys into
	 * ODS ids.
	 */
	private final String getTaskBaselines = "SELECT" +
			"\tPB.BASELINE_ID," +
			"TB.NAME, TB.BASELINE_DATE," +
			"T.TASK_ID, TB.PLANNED_START, TB.PLANNED_FINISH, TB.PLANNED_WORK, TB.PLANNED_DURATION, TB.DATASOURCE_ID" +
	" FROM \"%1$s\".\"TEMP_BASELINE\" TB" +
	" JOIN \"%1$s\".\"TASK\" T ON TB.PARENT_ID=T.EXTERNAL_KEY2"+
	" JOIN \"%1$s\".\"PROJECT_BASELINE\" PB ON TB.BASELINE_ID=PB.EXTERNAL_KEY2";
	private final String insertTaskBaseline = "INSERT INTO " +
			"\t\t\t\"%1$s\".\"TASK_BASELINE\" (BASELINE_ID, TASK_ID, BASELINE_DATE, PLANNED_START, PLANNED_FINISH, PLANNED_WORK, PLANNED_COST, "
			+ "PLANNED_DURATION, EXTERNAL_KEY2, SOURCE_ID, REC_DATETIME , NAME ) VALUES (? , ?,?,?,?,?,?,?,?,?,?,?)";
	private final String updateTaskBaseline = "UPDATE \"%1$s\".\"TASK_BASELINE\" SET " +
			" BASELINE_DATE=?, PLANNED_START=?, PLANNED_FINISH=?, PLANNED_WORK=?, PLANNED_COST=?, PLANNED_DURATION=?, EXTERNAL_KEY2=?, "
			+ "SOURCE_ID=?, REC_DATETIME=? , NAME = ? WHERE BASELINE_ID=? "
			+ "AND TASK_ID=?";
	/**
	 * Binds the task id first and the baseline id second, and doesRecordExist binds them in that
	 * order.
	 */
	private final String checkTaskBaselineRecordExists = "SELECT * FROM \"%1$s\".\"TASK_BASELINE\" WHERE TASK_ID=? AND BASELINE_ID=?";
	
	/**
	 * Held in fields so fillTaskBaselineTable can use what execute created; resultSet holds the
	 * join over TEMP_BASELINE.
	 */
	private ResultSet resultSet;
	private Statement taskBaselineStatement;
	private PreparedStatement insertTaskBaselineStatement;
	private PreparedStatement updateTaskBaselineStatement;
	private PreparedStatement checkRecordExistsStatement;

	/**
	 * Executes the task baseline ETL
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
	 */
	public boolean execute(Connection dataWarehouseConnection,Connection rds, String ODSSchemaName,
			String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId,
			String modifiedSince, Log logger, String dbVendor) {

		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", getClass().getSimpleName()));

		try {
			// Create statement for reading data
			taskBaselineStatement = dataWarehouseConnection.createStatement();
			// Query Task Baseline table
			resultSet = taskBaselineStatement.executeQuery(String.format(getTaskBaselines, ODSSchemaName));
			// Prepared after the read query is open and before filling, since
			// fillTaskBaselineTable uses all three statements.
			prepareStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
			fillTaskBaselineTable();
			// Reached only when filling succeeds; the read statement is closed separately in the
			// finally block.
			closeAllStatements();
		} catch (SQLException e) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", getClass()
					.getSimpleName()), e);
			return false;
		} finally {
			logger.info(NLS
					.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", getClass().getSimpleName()));
			logger.info(NLS.bind(
					"CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
					getClass().getSimpleName(), "", selectedRecordsCount,
					insertedRecordsCount, updatedRecordsCount, failedRecordsCount));
			// Closing the read statement also closes its open resultSet under JDBC.
			if (taskBaselineStatement != null) {
				try {
					taskBaselineStatement.close();
				} catch (SQLException e) {
					// Do nothing
				}
			}
		}
		
		// Reached only without an SQLException, since the catch block has already returned false.
		return true;
	}
	
	/**
	 * The null checks allow this to run even if preparation did not finish; a failing close skips
	 * the closes after it and is ignored.
	 */
	private void closeAllStatements(){
		try {
			if(insertTaskBaselineStatement != null){
				insertTaskBaselineStatement.close();
			}
			if(updateTaskBaselineStatement != null){
				updateTaskBaselineStatement.close();
			}
			if(checkRecordExistsStatement != null){
				checkRecordExistsStatement.close();
			}
		} catch (SQLException e) {
			// Do nothing
		}
	}
	
	private void prepareStatements(Connection dataWarehouseConnection, String ODSSchemaName,
			String CALMSchemaName, String DWSchemaName) throws SQLException {
		checkRecordExistsStatement = dataWarehouseConnection.prepareStatement(String.format(checkTaskBaselineRecordExists,ODSSchemaName));
		insertTaskBaselineStatement = dataWarehouseConnection.prepareStatement(String.format( insertTaskBaseline,ODSSchemaName));
		updateTaskBaselineStatement = dataWarehouseConnection.prepareStatement(String.format( updateTaskBaseline,ODSSchemaName));
	}
	
	/**
	 * Counters move when a row is queued, not when its batch runs. Existence is checked against
	 * the table as it stands before either batch executes.
	 */
	private void fillTaskBaselineTable() throws SQLException{
		while(resultSet.next()){
			selectedRecordsCount++;
			// Check if record already exists or not
			long baselineID = resultSet.getLong("BASELINE_ID");
			long taskID = resultSet.getLong("TASK_ID");
			if(doesRecordExist(baselineID, taskID)){
				// Record exists so perform the update
				updateRecord(baselineID,taskID,resultSet.getDate("BASELINE_DATE"),resultSet.getString("NAME"),resultSet.getDate("PLANNED_START"),resultSet.getDate("PLANNED_FINISH"),resultSet.getLong("PLANNED_WORK"),resultSet.getLong("PLANNED_DURATION"),resultSet.getString("DATASOURCE_ID"));
				updatedRecordsCount++;
			}else{
				// Record doesn't exist so perform the insert
				insertRecord(baselineID,taskID,resultSet.getDate("BASELINE_DATE"),resultSet.getString("NAME"),resultSet.getDate("PLANNED_START"),resultSet.getDate("PLANNED_FINISH"),resultSet.getLong("PLANNED_WORK"),resultSet.getLong("PLANNED_DURATION"),resultSet.getString("DATASOURCE_ID"));
				insertedRecordsCount++;
			}
		}
		// Perform the batch insert/update
		insertTaskBaselineStatement.executeBatch();
		updateTaskBaselineStatement.executeBatch();
	}
	
	private void insertRecord(long baselineID, long taskID, Date baselineDate, String name, Date plannedStart, Date plannedFinish, long plannedWork, long plannedDuration, String datasourceID) throws SQLException{
		insertTaskBaselineStatement.setLong(1, baselineID);
		insertTaskBaselineStatement.setLong(2, taskID);
		insertTaskBaselineStatement.setDate(3, baselineDate);
		insertTaskBaselineStatement.setDate(4, plannedStart);
		insertTaskBaselineStatement.setDate(5, plannedFinish);
		insertTaskBaselineStatement.setLong(6,plannedWork);
		// PLANNED_COST is always written as 0, and EXTERNAL_KEY2 joins the two ids with $, so
		// baseline 7 and task 42 give 7$42.
		insertTaskBaselineStatement.setLong(7, 0);
		insertTaskBaselineStatement.setLong(8,plannedDuration);
		insertTaskBaselineStatement.setString(9,  baselineID + "$" + taskID);
		insertTaskBaselineStatement.setString(10, datasourceID);
		// REC_DATETIME records when the row was queued, not when the batch executes.
		insertTaskBaselineStatement.setTimestamp(11, new Timestamp(new java.util.Date().getTime()));
		insertTaskBaselineStatement.setString(12, name);
		insertTaskBaselineStatement.addBatch();
	}
	
	/**
	 * Mirrors insertRecord with the two key ids moved to WHERE parameters 11 and 12; the zero cost
	 * and composed EXTERNAL_KEY2 are rewritten on every update.
	 */
	private void updateRecord(long baselineID, long taskID, Date baselineDate, String name, Date plannedStart, Date plannedFinish, long plannedWork, long plannedDuration, String datasourceID) throws SQLException{
		updateTaskBaselineStatement.setDate(1, baselineDate);
		updateTaskBaselineStatement.setDate(2, plannedStart);
		updateTaskBaselineStatement.setDate(3, plannedFinish);
		updateTaskBaselineStatement.setLong(4,plannedWork);
		updateTaskBaselineStatement.setLong(5, 0);
		updateTaskBaselineStatement.setLong(6,plannedDuration);
		updateTaskBaselineStatement.setString(7,  baselineID + "$" + taskID);
		updateTaskBaselineStatement.setString(8, datasourceID);
		updateTaskBaselineStatement.setTimestamp(9, new Timestamp(new java.util.Date().getTime()));
		updateTaskBaselineStatement.setString(10, name);
		updateTaskBaselineStatement.setLong(11, baselineID);
		updateTaskBaselineStatement.setLong(12, taskID);
		updateTaskBaselineStatement.addBatch();
	}
	
	/**
	 * A matching row of any content counts as existing; no column values are read.
	 */
	private boolean doesRecordExist(long baselineID, long taskID) throws SQLException{
		checkRecordExistsStatement.setLong(1, taskID);
		checkRecordExistsStatement.setLong(2, baselineID);
		
		ResultSet result = checkRecordExistsStatement.executeQuery();
		if(result.next()){
			return true;
		}
		return false;
	}

}
