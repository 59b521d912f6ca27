/*
 * Copies plan snapshot baseline members from the rds connection into the TEMP_BASELINE table of
 * the ODS schema on the data warehouse connection, then sets each baseline's type. execute
 * prepares the statements held in the public fields and streams source rows into loadRecord.
 * loadRecord may swap in work values from request history, then inserts or updates one row keyed
 * by baseline id and parent id. A second source query then feeds updateRecordType. The counters
 * are instance state shared by these methods and reported in execute's closing log line, and
 * prepareSqlStatements must run before loadRecord or updateRecordType.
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
 * The statement fields and counters are shared by every method, so overlapping calls on one
 * instance would mix their bound parameters and their counts.
 */
public class Snapshot implements IODSETLBuild {

	/**
	 * Counts TEMP_BASELINE rows for one baseline id and parent id; loadRecord uses the count to
	 * choose between insert and update.
	 */
	public PreparedStatement baselineSelectStmt;

	/**
	 * Takes twelve parameters, bound in insertSnapshotRecord in the column order of
	 * INSERT_SNAPSHOT_STMT.
	 */
	public PreparedStatement baselineInsertStmt;

	/**
	 * Parameters 1 to 9 are the new values; 10 and 11 match BASELINE_ID and PARENT_ID.
	 */
	public PreparedStatement baselineUpdateStmt;

	/**
	 * Sets BASELINE_TYPE on every row with the given BASELINE_ID, whatever its PARENT_ID.
	 */
	public PreparedStatement baselineUpdateTypeStmt;

	public PreparedStatement baselineUpdateDateStmt;

	/**
	 * Prepared against the CALM schema, while the other statements use the ODS schema.
	 */
	public PreparedStatement requestHistorySelectStmt;

	public PreparedStatement requestSelectStmt;
	
	/**
	 * Incremented for every source row read, whether or not it later loads. The counters start at
	 * zero only when the instance is created, and execute does not reset them, so a second run on
	 * the same instance adds to the first run's totals.
	 */
	private long selectedRecordsCount = 0L;

	private long insertedRecordsCount = 0L;

	private long updatedRecordsCount = 0L;

	/**
	 * Incremented when an insert or update fails; the exception is rethrown and ends the run, so
	 * one execute call counts at most one failure.
	 */
	private long failedRecordsCount = 0L;

	/**
	 * Each %s becomes a schema name through String.format in prepareSqlStatements, and each ? is
	 * bound per row.
	 */
	public static final String SELECT_SNAPSHOT_STMT = "SELECT COUNT(*) FROM \"%s\".\"TEMP_BASELINE\"  WHERE BASELINE_ID = ?  AND PARENT_ID = ? "; //$NON-NLS-1$

	public static final String INSERT_SNAPSHOT_STMT = "INSERT INTO \"%s\".\"TEMP_BASELINE\"( BASELINE_ID,   PLANNED_WORK, PLANNED_START, PLANNED_FINISH , PARENT_ID ,   DATASOURCE_ID , PLANNED_DURATION , BASELINE_DATE , NAME, ACTUAL_WORK , ACTUAL_START , ACTUAl_FINISH) VALUES ( ? , ? , ? , ? , ? , ? ,? , ? ,? , ? ,? , ? )"; //$NON-NLS-1$

	public static final String UPDATE_SNAPSHOT_STMT = "UPDATE \"%s\".\"TEMP_BASELINE\" SET  PLANNED_WORK = ? , PLANNED_START = ? , PLANNED_FINISH = ? , PLANNED_DURATION = ? , BASELINE_DATE = ?  , NAME = ? , ACTUAL_WORK = ?  , ACTUAL_START = ?  , ACTUAl_FINISH = ? WHERE  BASELINE_ID = ? AND PARENT_ID = ? "; //$NON-NLS-1$

	public static final String SELECT_SNAPSHOTSTYPE_STMT = "SELECT\tsnapshotItemId,\ttype, itemId ,  DATASOURCE_ID FROM   PLANNING.PlanSnapshotType  where ModifiedSince = %s "; //$NON-NLS-1$

	public static final String UPDATE_SNAPSHOTTYPE_STMT = "UPDATE \"%s\".\"TEMP_BASELINE\" SET BASELINE_TYPE = ?  WHERE  BASELINE_ID = ?"; //$NON-NLS-1$

	public static final String SELECT_REQUEST_HISTORY_STMT = "SELECT PLANNED_WORK , ACTUAL_WORK FROM \"%s\".\"REQUEST_HISTORY\" WHERE REQUEST_ID = ?  AND  EXTERNAL_KEY2 = ?"; //$NON-NLS-1$
	
	public static final String SELECT_REQUEST_ID_STMT = "SELECT REQUEST_ID FROM \"%s\".\"REQUEST\" WHERE   EXTERNAL_KEY2 = ?"; //$NON-NLS-1$
	
	
	/**
	 * Formats each SQL constant with its schema name and stores the prepared statement in its
	 * field. If one prepare fails, the exception is rethrown and fields set earlier keep their
	 * statements, which closePrepareSqlStatements can still close because it skips null fields.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException {
		try {
			baselineSelectStmt = dataWarehouseConnection
					.prepareStatement(String.format(SELECT_SNAPSHOT_STMT,
							ODSSchemaName));
			baselineInsertStmt = dataWarehouseConnection
					.prepareStatement(String.format(INSERT_SNAPSHOT_STMT,
							ODSSchemaName));
			baselineUpdateStmt = dataWarehouseConnection
					.prepareStatement(String.format(UPDATE_SNAPSHOT_STMT,
							ODSSchemaName));

			baselineUpdateTypeStmt = dataWarehouseConnection
					.prepareStatement(String.format(UPDATE_SNAPSHOTTYPE_STMT,
							ODSSchemaName));

			requestHistorySelectStmt = dataWarehouseConnection
					.prepareStatement(String.format(SELECT_REQUEST_HISTORY_STMT,
							CALMSchemaName));

			requestSelectStmt = dataWarehouseConnection
					.prepareStatement(String.format(SELECT_REQUEST_ID_STMT,
							ODSSchemaName));

		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * The fields keep their references after closing, so prepareSqlStatements must run again
	 * before the next loadRecord.
	 */
	public void closePrepareSqlStatements() throws SQLException {
		try {
			if (baselineSelectStmt != null) baselineSelectStmt.close();
			if (baselineInsertStmt != null) baselineInsertStmt.close();
			if (baselineUpdateStmt != null) baselineUpdateStmt.close();
			if (baselineUpdateTypeStmt != null) baselineUpdateTypeStmt.close();
			if (requestHistorySelectStmt != null) requestHistorySelectStmt.close();
			if (requestSelectStmt != null) requestSelectStmt.close();
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Returns true only when both source queries finish with every row handled. It returns false
	 * on a null connection, before any closing log lines, or on any SQLException, which is logged.
	 * The finally block runs on both paths, logging totals and closing result sets and prepared
	 * statements. rds is only read; all writes go through dataWarehouseConnection.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName,String resourceGroupId, String modifiedSince, Log logger, String dbVendor) {

		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", //$NON-NLS-1$
				this.getClass().getSimpleName()));
		if (dataWarehouseConnection == null || rds == null) {
			return false;
		}

		Statement resourceStatement = null;
		ResultSet resourceResult = null;
		Statement typeStatement = null;
		ResultSet typeResult = null;

		try {
			//prepare all the prepared statements
			prepareSqlStatements(dataWarehouseConnection,
					ODSSchemaName, CALMSchemaName, DWSchemaName);

			//select   records from RDS to be migrated to ODS

			resourceStatement = rds.createStatement();

			// resourceGroupName and modifiedSince are pasted into the text as they are, so both
			// must already be valid SQL for the source database. Columns are read by position
			// below, so their order here must match the getters.
			String selectStatement =String.format("SELECT itemId, snapshotItemId , estimateRollUpWork , scheduledStartDate , scheduledEndDate, wbsItemItemId , wbsitemStateId  , snapshotCreationDate , snapshotName , estimateRollUpWorkCompleted , estimateRollUpActualStartDate , estimateRollUpActualEndDate ,  DATASOURCE_ID FROM  %s.PlanshapshotBaselineMember where modifiedsince=%s #with PAGESIZE=10", resourceGroupName,modifiedSince);
			
			resourceResult = resourceStatement
						.executeQuery(selectStatement);
			

			String itemId;
			String snapShotItemId;
			long estimateRollUpWork;
			Timestamp scheduledStartDate;
			Timestamp scheduledEndDate;
			

			String wbsItemItemId;
			String sourceId;
			

			String wbsstateId;
			Timestamp snapshotcreationDate;

			String name;
			long estimateRollUpActualWork;
			Timestamp estimateRollUpActualStartDate;
			Timestamp estimateRollUpActualEndDate;
			
			// Rows load one at a time; an SQLException from loadRecord leaves this loop and skips
			// the type pass entirely.
			while (resourceResult.next()) {
				selectedRecordsCount++;
								
				itemId = resourceResult.getString(1);
				snapShotItemId = resourceResult.getString(2);
				estimateRollUpWork = resourceResult.getLong(3);
				scheduledStartDate = resourceResult.getTimestamp(4);
				scheduledEndDate = resourceResult.getTimestamp(5);

				
				wbsItemItemId = resourceResult.getString(6);
				// DATASOURCE_ID is the thirteenth column, read out of position order.
				sourceId= resourceResult.getString(13);

				
				wbsstateId = resourceResult.getString(7);
				snapshotcreationDate= resourceResult.getTimestamp(8);
				name = resourceResult.getString(9);
				estimateRollUpActualWork = resourceResult.getLong(10);
				estimateRollUpActualStartDate = resourceResult.getTimestamp(11);
				estimateRollUpActualEndDate = resourceResult.getTimestamp(12);

				
				loadRecord(itemId, snapShotItemId, estimateRollUpWork , scheduledStartDate ,scheduledEndDate, wbsItemItemId, sourceId, wbsstateId, snapshotcreationDate, name, estimateRollUpActualWork, estimateRollUpActualStartDate, estimateRollUpActualEndDate);
			}

			//for updating the baseline type 
			typeStatement = rds.createStatement();
			
			// Same text as SELECT_SNAPSHOTSTYPE_STMT, formatted here with modifiedSince; column 3
			// is not read.
			String selectTypeStatement =String.format("SELECT\tsnapshotItemId,\ttype, itemId ,  DATASOURCE_ID FROM   PLANNING.PlanSnapshotType  where ModifiedSince = %s ", modifiedSince);
			
			typeResult = typeStatement
						.executeQuery(selectTypeStatement);
			String type;
			String sourceIdTemp;
			while (typeResult.next()) {
				snapShotItemId = typeResult.getString(1);
				type = typeResult.getString(2);
				sourceIdTemp = typeResult.getString(4);

				// Runs only after all baseline rows are loaded, so a type can reach rows inserted
				// earlier in this same run.
				updateRecordType(snapShotItemId, type, sourceIdTemp);
			}


			// The finally block still runs before this value reaches the caller.
			return true;
		} catch (SQLException e) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", //$NON-NLS-1$
					this.getClass().getSimpleName()), e);
		} finally {
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", //$NON-NLS-1$
					this.getClass().getSimpleName()));

			// The resource placeholder is filled with an empty string.
			logger.info(NLS.bind(
					"CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", //$NON-NLS-1$
					this.getClass().getSimpleName(), new Object[] {
							"", selectedRecordsCount,
							insertedRecordsCount, updatedRecordsCount,
							failedRecordsCount }));

			// Close failures are swallowed so they cannot replace the method's result or skip the
			// later closes.
			if (resourceResult != null) {
				try {
					resourceResult.close();
				} catch (SQLException e) {
					// do nothing
				}
			}
			
			if (typeResult != null) {
				try {
					typeResult.close();
				} catch (SQLException e) {
					// do nothing
				}
			}
			

			try {
				// close prepared statements
				closePrepareSqlStatements();
			} catch (SQLException e) {
				// ignore
			}
		}

		// Reached only after a caught SQLException.
		return false;
	}

	

	/**
	 * Loads one source row. It counts existing baseline rows for the snapshot and parent, may
	 * replace both work values from request history, then calls insertSnapshotRecord when the
	 * count is zero and updateSnapshotRecord otherwise. Any SQLException is rethrown to execute
	 * after the result sets are closed.
	 */
	public void loadRecord(String itemId, String snapShotItemId, long estimateRollUpWork , Timestamp scheduledStartDate ,Timestamp scheduledEndDate, String wbsItemItemId, String sourceId, String stateId, Timestamp snapshotcreationDate, String name, long estimateRollUpActualWork, Timestamp estimateRollUpActualStartDate, Timestamp estimateRollUpActualEndDate) throws SQLException{

		ResultSet baselineResult = null;
		ResultSet requestResult = null;
		ResultSet requestHistoryResult = null;
		
		try {

			baselineSelectStmt.setString(1, snapShotItemId);
			baselineSelectStmt.setString(2, wbsItemItemId);
			baselineResult = baselineSelectStmt.executeQuery();

			requestSelectStmt.setString(1, wbsItemItemId);
			requestResult = requestSelectStmt.executeQuery();

			// Keeps -1 only when no request matches, and in that case it is never used.
			long requestId=-1;
			
			// work values from the request history override the RDS values when present
			if (requestResult.next()) {
				// Only the first matching request is used when several share the item id.
				requestId = requestResult.getLong(1);
			
				requestHistorySelectStmt.setLong(1, requestId);
				// The state id is matched against EXTERNAL_KEY2 of the history rows.
				requestHistorySelectStmt.setString(2, stateId);
				requestHistoryResult = requestHistorySelectStmt.executeQuery();
				if (requestHistoryResult.next()) {
					// Only the first history row is used; with no history row the source values
					// pass through unchanged.
					estimateRollUpWork = requestHistoryResult.getLong(1);
				    estimateRollUpActualWork = requestHistoryResult.getLong(2);
				}	
			}
	

			long snapshotCount = 0;

			// A COUNT(*) without grouping returns one row, so the count is read from it.
			if (baselineResult.next()) {
				snapshotCount = baselineResult.getLong(1);
			}

			// A count of 0 inserts; any positive count, such as 2 for duplicate rows, updates
			// every matching row.
			if (snapshotCount == 0) {
				insertSnapshotRecord(itemId, snapShotItemId, estimateRollUpWork, scheduledStartDate, scheduledEndDate, wbsItemItemId, sourceId, snapshotcreationDate, name, estimateRollUpActualWork, estimateRollUpActualStartDate, estimateRollUpActualEndDate);
			} else {
				updateSnapshotRecord(itemId, snapShotItemId, estimateRollUpWork, scheduledStartDate, scheduledEndDate, wbsItemItemId, sourceId, snapshotcreationDate, name, estimateRollUpActualWork, estimateRollUpActualStartDate, estimateRollUpActualEndDate);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// Exceptions from close are not caught here, so one could replace an exception already
			// thrown by the try block.
			if (baselineResult != null) {
				baselineResult.close();
			}
			if (requestResult != null) {
				requestResult.close();
			}
			if (requestHistoryResult != null) {
				requestHistoryResult.close();
			}
		}
	}

	private void insertSnapshotRecord(String itemId, String snapShotItemId,
			long estimateRollUpWork, Timestamp scheduledStartDate,
			Timestamp scheduledEndDate,
			String wbsItemItemId, String sourceId, Timestamp snapshotcreationDate, String name, long estimateRollUpActualWork, Timestamp estimateRollUpActualStartDate, Timestamp estimateRollUpActualEndDate) throws SQLException {

		try {

			// duration in days, counting both the start and the end day
			long duration = 0;
			if(scheduledEndDate != null && scheduledStartDate != null ){
				// Whole days between the timestamps, truncated, plus one. Start and end on the
				// same instant give 0 + 1 = 1; a 36 hour span gives 1 + 1 = 2; four days exactly
				// gives 4 + 1 = 5. With either date null the duration stays 0.
				duration = (scheduledEndDate.getTime() - scheduledStartDate
						.getTime()) / (1000 * 60 * 60 * 24) + 1;
			}
			
			baselineInsertStmt.setString(1, snapShotItemId);
			
			// Integer division truncates toward zero, so a work value of 150 is stored as 2 and 59
			// as 0.
			baselineInsertStmt.setLong(2, estimateRollUpWork/60);
			baselineInsertStmt.setTimestamp(3, scheduledStartDate);
			baselineInsertStmt.setTimestamp(4, scheduledEndDate);
			baselineInsertStmt.setString(5, wbsItemItemId);
			baselineInsertStmt.setString(6, sourceId);
			baselineInsertStmt.setLong(7, duration);
			baselineInsertStmt.setTimestamp(8, snapshotcreationDate);
			baselineInsertStmt.setString(9, name);
			baselineInsertStmt.setLong(10, estimateRollUpActualWork/60);
			baselineInsertStmt.setTimestamp(11, estimateRollUpActualStartDate);
			baselineInsertStmt.setTimestamp(12, estimateRollUpActualEndDate);
			
			baselineInsertStmt.execute();
			// Counted only after the statement runs without error.
			insertedRecordsCount++;
		} catch (SQLException e) {
			// The failure is counted before rethrowing, so it shows in execute's summary even
			// though the run stops.
			failedRecordsCount++;
			throw e;
		}
	}

	private void updateSnapshotRecord(String itemId, String snapShotItemId,
			long estimateRollUpWork, Timestamp scheduledStartDate,
			Timestamp scheduledEndDate,
			String wbsItemItemId, String sourceId, Timestamp snapshotcreationDate, String name, long estimateRollUpActualWork, Timestamp estimateRollUpActualStartDate, Timestamp estimateRollUpActualEndDate) throws SQLException {

		try {

			// duration in days, counting both the start and the end day
			long duration = 0;
			if(scheduledEndDate != null && scheduledStartDate != null ){
				duration = (scheduledEndDate.getTime() - scheduledStartDate
						.getTime()) / (1000 * 60 * 60 * 24) + 1;
			}
			// Both work values use the same truncating division by 60 as the insert.
			baselineUpdateStmt.setLong(1,estimateRollUpWork/60);
			baselineUpdateStmt.setTimestamp(2, scheduledStartDate);
			baselineUpdateStmt.setTimestamp(3, scheduledEndDate);
			baselineUpdateStmt.setLong(4, duration);
			baselineUpdateStmt.setTimestamp(5, snapshotcreationDate);
			baselineUpdateStmt.setString(6, name);
			baselineUpdateStmt.setLong(7, estimateRollUpActualWork/60);
			baselineUpdateStmt.setTimestamp(8, estimateRollUpActualStartDate);
			baselineUpdateStmt.setTimestamp(9, estimateRollUpActualEndDate);
		
			
			// The WHERE parameters use the same snapshot id and parent id pair that the count
			// query matched.
			baselineUpdateStmt.setString(10, snapShotItemId);
			baselineUpdateStmt.setString(11, wbsItemItemId);
			baselineUpdateStmt.execute();
			updatedRecordsCount++;
		} catch (SQLException e) {
			failedRecordsCount++;
			throw e;
		}
	}

	/**
	 * Rethrows any SQLException to execute, which stops the type pass; no counter is changed on
	 * success or failure.
	 */
	private void updateRecordType(String snapShotItemId, String type, String sourceId) throws SQLException {

		try {
			baselineUpdateTypeStmt.setString(1, type);
			baselineUpdateTypeStmt.setString(2, snapShotItemId);
			// Updates no rows, without error, when no baseline has this id.
			baselineUpdateTypeStmt.execute();

		} catch (SQLException e) {
			throw e;
		}
	}


}
