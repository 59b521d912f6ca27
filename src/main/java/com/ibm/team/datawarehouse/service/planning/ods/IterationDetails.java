/*
 * Copies iteration baseline data from a TEMP_BASELINE table into ITERATION_DETAIL in the ODS
 * schema, inserting a row when the iteration has none and updating it otherwise. execute is the
 * only entry point: it prepares every statement first, then runs two passes over the same
 * connection. The first pass writes planned columns from the newest planned snapshot; the second
 * writes baseline and actual columns from the newest snapshot of any type. The prepared statements
 * and the record counters are instance state shared by all helper methods, and closeAllStatements
 * releases the statements at the end.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.datawarehouse.service.planning.util.Constants;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class IterationDetails implements IODSETLBuild {

	/**
	 * Created by prepareSqlStatements at the start of each execute call and reused for every row,
	 * so the load helpers only work after that call.
	 */
	private PreparedStatement  iterationSelectOdsStmt, iterationInsertOdsStmt, iterationUpdateOdsStmt;
	private PreparedStatement iterationBaselineInsertOdsStmt , iterationBaselineUpdateOdsStmt;
	/**
	 * Summed over both passes and logged when execute finishes; execute does not reset them, so a
	 * second call on the same instance adds to the earlier totals.
	 */
	private long  selectedRecordsCount = 0, insertedRecordsCount = 0, updatedRecordsCount = 0,  failedRecordsCount = 0;
	
	/**
	 * For each parent, keeps only the rows whose date equals that parent's latest planned-snapshot
	 * date. If two planned rows share that latest date, both come back and the later one written
	 * wins.
	 */
	private static final String SELECT_ITERAION_BASELINE1_STMT =  "SELECT ITERATION_ID,PLANNED_START, PLANNED_FINISH, PLANNED_WORK , PLANNED_DURATION "
			+ " FROM  \"%1$s\".\"TEMP_BASELINE\" TB JOIN  \"%1$s\".\"ITERATION\"  I ON I.EXTERNAL_KEY2 = TB.PARENT_ID "
			+ " WHERE TB.BASELINE_TYPE = 'com.ibm.team.apt.plansnapshot.planned' AND TB.BASELINE_DATE = ( SELECT MAX(BASELINE_DATE) "
			+ "FROM \"%1$s\".\"TEMP_BASELINE\" ITB  WHERE ITB.BASELINE_TYPE = 'com.ibm.team.apt.plansnapshot.planned' "
			+ "AND TB.PARENT_ID = ITB.PARENT_ID)"; 
	
	/**
	 * Unlike the planned query this has no type filter, so it takes the latest snapshot of any
	 * type. It also returns the iteration's own start and end dates (columns 6 and 8) beside the
	 * snapshot's actual dates (7 and 9), which execute uses as fallbacks.
	 */
	private static final String SELECT_ITERAION_BASELINE2_STMT =  "SELECT ITERATION_ID,PLANNED_START, PLANNED_FINISH, PLANNED_WORK , PLANNED_DURATION "
			+ " , I.START_DATE ,  TB.ACTUAL_START , I.END_DATE ,  TB.ACTUAL_FINISH  , ACTUAL_WORK "
			+ " FROM  \"%1$s\".\"TEMP_BASELINE\" TB JOIN \"%1$s\".\"ITERATION\"  I ON I.EXTERNAL_KEY2 = TB.PARENT_ID "
			+ " WHERE  TB.BASELINE_DATE = ( SELECT MAX(BASELINE_DATE) FROM \"%1$s\".\"TEMP_BASELINE\" ITB  "
			+ " WHERE  TB.PARENT_ID = ITB.PARENT_ID)"; 
	
	/**
	 * True existence test only; it decides between insert and update for both passes.
	 */
	private static final String SELECT_ITERATION_DETAIL_STMT= 	"SELECT ITERATION_ID  FROM \"%1$s\".\"ITERATION_DETAIL\" WHERE ITERATION_ID = ?";
	
	/**
	 * Sets only the planned columns, so the other columns of a newly inserted row stay unset until
	 * the second pass updates them.
	 */
	private static final String INSERT_ITERAION_ODS_STMT= 	"INSERT INTO \"%1$s\".\"ITERATION_DETAIL\" ( ITERATION_ID,  PLANNED_START, PLANNED_FINISH, PLANNED_WORK , PLANNED_DURATION  ) VALUES "
															+ "( ? ,? ,?, ?, ?)";
	
	private static final String UPDATE_ITERAION_ODS_STMT= 	"UPDATE \"%1$s\".\"ITERATION_DETAIL\" SET PLANNED_START = ? , PLANNED_FINISH = ? , PLANNED_WORK = ? , "
															+ "PLANNED_DURATION = ?  WHERE ITERATION_ID = ? ";
	
	
	/**
	 * Sets the baseline and actual columns, but not the planned ones, for iterations that had no
	 * planned snapshot in the first pass.
	 */
	private static final String INSERT_ITERAION_BASELINE_ODS_STMT= 	"INSERT INTO \"%1$s\".\"ITERATION_DETAIL\" ( ITERATION_ID,  BASELINE_START, BASELINE_FINISH, "
					+ "BASELINE_WORK , BASELINE_DURATION , ACTUAL_START , ACTUAL_FINISH , ACTUAL_WORK , ACTUAL_DURATION ) VALUES "
					+ "(? , ? , ? , ? , ? ,? ,?, ?, ?)";
	
	private static final String UPDATE_ITERAION_BASELINE_ODS_STMT= 	"UPDATE \"%1$s\".\"ITERATION_DETAIL\" SET BASELINE_START = ? , BASELINE_FINISH = ? , BASELINE_WORK = ? "
			+ ", BASELINE_DURATION = ? , ACTUAL_START = ? , ACTUAL_FINISH = ?  , "
			+ "ACTUAL_WORK = ? , ACTUAL_DURATION =  ? WHERE ITERATION_ID = ? ";

	
	/**
	 * Each template's %1$s placeholder is filled with the ODS schema name before the statement is
	 * prepared.
	 */
	private void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException {
		try {
			iterationSelectOdsStmt = dataWarehouseConnection.prepareStatement(String.format(SELECT_ITERATION_DETAIL_STMT, ODSSchemaName)); 
			iterationInsertOdsStmt = dataWarehouseConnection.prepareStatement(String.format(INSERT_ITERAION_ODS_STMT, ODSSchemaName));		
			iterationUpdateOdsStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_ITERAION_ODS_STMT, ODSSchemaName));
			iterationBaselineInsertOdsStmt = dataWarehouseConnection.prepareStatement(String.format(INSERT_ITERAION_BASELINE_ODS_STMT, ODSSchemaName));		
			iterationBaselineUpdateOdsStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_ITERAION_BASELINE_ODS_STMT, ODSSchemaName));
			
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * The null checks let this run even when prepareSqlStatements failed partway; close errors are
	 * ignored.
	 */
	private void closeAllStatements() {
		try {
			if (iterationSelectOdsStmt != null) {
				iterationSelectOdsStmt.close();
			}
			if (iterationInsertOdsStmt != null) {
				iterationInsertOdsStmt.close();
			}
			if (iterationUpdateOdsStmt != null) {
				iterationUpdateOdsStmt.close();
			}
			if (iterationBaselineInsertOdsStmt != null) {
				iterationBaselineInsertOdsStmt.close();
			}
			if (iterationBaselineUpdateOdsStmt != null) {
				iterationBaselineUpdateOdsStmt.close();
			}
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Returns true only when both passes complete. It returns false when either connection is null
	 * or any SQLException occurs, and in that case rows written before the failure are not undone
	 * here.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, 
			String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor) {
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));
		if (dataWarehouseConnection != null && rds != null) {
			Statement plannedStmt = null, baselineStmt = null;
			ResultSet  plannedRs = null , baselineRs = null;
			try {
				prepareSqlStatements(dataWarehouseConnection,  ODSSchemaName,  CALMSchemaName,  DWSchemaName);
				plannedStmt = dataWarehouseConnection.createStatement();
				plannedRs = plannedStmt.executeQuery(String.format(SELECT_ITERAION_BASELINE1_STMT, ODSSchemaName));
				while (plannedRs.next()) {
					selectedRecordsCount++;
					long iterationId = plannedRs.getLong(1);
					Timestamp plannedStart = plannedRs.getTimestamp(2);
					Timestamp plannedFinish = plannedRs.getTimestamp(3);
					// Timestamps earlier than Constants.DEFAULT_DATE are treated as unset and
					// stored as SQL NULL.
					if(plannedStart != null && plannedStart.before(Constants.DEFAULT_DATE)){
						plannedStart = null;
					}
					if(plannedFinish != null && plannedFinish.before(Constants.DEFAULT_DATE)){
						plannedFinish = null;
					}
					// JDBC getLong returns 0 for a SQL NULL, so missing work or duration values
					// are stored as 0.
					long plannedWork = plannedRs.getLong(4);
					long duration = plannedRs.getLong(5);	
					loadIterationRecord(iterationId,   plannedStart,  plannedFinish,  plannedWork, duration) ; 
				}
				
				// Runs after the planned pass, so an iteration found by both passes already has a
				// row. It is then updated here without touching its planned columns, and it counts
				// once as inserted and once as updated.
				baselineStmt = dataWarehouseConnection.createStatement();
				baselineRs = baselineStmt.executeQuery(String.format(SELECT_ITERAION_BASELINE2_STMT, ODSSchemaName));
				while (baselineRs.next()) {
					selectedRecordsCount++;
					long iterationId = baselineRs.getLong(1);
					Timestamp baselineStart = baselineRs.getTimestamp(2);
					Timestamp baselineFinish = baselineRs.getTimestamp(3);
					long baselineWork = baselineRs.getLong(4);
					long duration = baselineRs.getLong(5);	
					Timestamp actualStartTime = baselineRs.getTimestamp(6);
					Timestamp actualStart = baselineRs.getTimestamp(7);
					Timestamp actualEndTime = baselineRs.getTimestamp(8);
					Timestamp actualFinish = baselineRs.getTimestamp(9);
					long actualdWork = baselineRs.getLong(10);
					if(baselineStart != null && baselineStart.before(Constants.DEFAULT_DATE)){
						baselineStart = null;
					}
					if( baselineFinish != null && baselineFinish.before(Constants.DEFAULT_DATE)){
						baselineFinish = null;
					}
					if( actualStartTime != null && actualStartTime.before(Constants.DEFAULT_DATE)){
						actualStartTime = null;
					}
					if( actualEndTime != null && actualEndTime.before(Constants.DEFAULT_DATE)){
						actualEndTime = null;
					}
					// The iteration's own dates take precedence. The snapshot's actual start and
					// finish are used only when the iteration date is missing or earlier than
					// DEFAULT_DATE, and only if the snapshot value itself is not earlier than
					// DEFAULT_DATE.
					if( actualStartTime == null && actualStart != null && ! actualStart.before(Constants.DEFAULT_DATE)){
						actualStartTime = actualStart;
					}
					if( actualEndTime == null && actualFinish != null && ! actualFinish.before(Constants.DEFAULT_DATE)){
						actualEndTime = actualFinish;
					}
					
					// Stays 0 unless both ends are known. Worked examples: an end 172,800,000 ms
					// after the start gives 2 + 1 = 3, and 129,600,000 ms gives 1 + 1 = 2 because
					// integer division drops the partial day. An end one day before the start
					// gives -1 + 1 = 0.
					long actulDuration = 0;
					if(actualStartTime != null && actualEndTime != null){
						// whole days between start and end, both inclusive
						actulDuration = ((actualEndTime.getTime() - actualStartTime.getTime())/86400000L) + 1; 
					}
					loadBaselineRecord(iterationId, baselineStart, baselineFinish, baselineWork, duration, actualStartTime, actualEndTime, actualdWork, actulDuration) ; 
				}
				return true;
			} catch (SQLException e) {
				logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), e);
				return false;
			} finally {
				// Runs on success and on failure, so the counters show how far the load got before
				// any error.
				logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
				logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
						this.getClass().getSimpleName(), "", selectedRecordsCount,
						insertedRecordsCount, updatedRecordsCount, failedRecordsCount));
				// Result sets are closed before the prepared statements; close errors here are
				// ignored so closeAllStatements still runs.
				try {
					if (plannedRs != null) {
						plannedRs.close();
					}
					if (baselineRs != null) {
						baselineRs.close();
					}
				} catch (Exception e) {
				}
				closeAllStatements();
			}
		}
		return false;
	}
	
	
	/**
	 * Reuses the single prepared select for every row of both passes; a row exists when the query
	 * returns at least one result.
	 */
	private boolean checkRecordExists(long iterationId) throws SQLException {
		iterationSelectOdsStmt.setLong(1, iterationId);
		return iterationSelectOdsStmt.executeQuery().next();

	}
	
	/**
	 * Chooses between insert and update by checking for an existing row, then bumps the matching
	 * counter only after the write succeeds.
	 */
	private void loadIterationRecord(long iterationId, Timestamp plannedStart, Timestamp plannedFinish, long plannedWork, long duration) throws SQLException {
		
			if (!checkRecordExists(iterationId)) {
				insertRecord(iterationId,   plannedStart,  plannedFinish,  plannedWork, duration);
				insertedRecordsCount++;
			} else {
				updateRecord(iterationId,   plannedStart,  plannedFinish,  plannedWork, duration);
				updatedRecordsCount++;
			}
	}
	
	private void insertRecord(long iterationId, Timestamp plannedStart, Timestamp plannedFinish, long plannedWork, long duration) throws SQLException {
		try {
			iterationInsertOdsStmt.setLong(1, iterationId);
			iterationInsertOdsStmt.setTimestamp(2, plannedStart);
			iterationInsertOdsStmt.setTimestamp(3, plannedFinish);
			iterationInsertOdsStmt.setLong(4, plannedWork);
			iterationInsertOdsStmt.setLong(5, duration);
			iterationInsertOdsStmt.execute();
		} catch (SQLException e) {
			// Rethrown so execute stops both passes, logs the error and returns false.
			throw e;
		}
		
	}
	
	/**
	 * Parameter order differs from the insert: the id is bound last because it feeds the WHERE
	 * clause.
	 */
	private void updateRecord(long iterationId,  Timestamp plannedStart, Timestamp plannedFinish, long plannedWork, long duration) throws SQLException {
		try {
			iterationUpdateOdsStmt.setTimestamp(1, plannedStart);
			iterationUpdateOdsStmt.setTimestamp(2, plannedFinish);
			iterationUpdateOdsStmt.setLong(3, plannedWork);
			
			iterationUpdateOdsStmt.setLong(4, duration);
			iterationUpdateOdsStmt.setLong(5, iterationId);
			iterationUpdateOdsStmt.execute();
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * Same upsert choice as loadIterationRecord, but it writes the baseline and actual column set.
	 */
	private void loadBaselineRecord(long iterationId, Timestamp baselineStart, Timestamp baselineFinish, long baselineWork,
			long duration, Timestamp actualStart, Timestamp actualFinish, long actualdWork, long actulDuration) throws SQLException {
		
			if (!checkRecordExists(iterationId)) {
				insertBaselineRecord(iterationId, baselineStart, baselineFinish, baselineWork,
						 duration, actualStart,  actualFinish,  actualdWork,  actulDuration);
				insertedRecordsCount++;
			} else {
				updateBaselineRecord(iterationId, baselineStart, baselineFinish, baselineWork,
						 duration, actualStart,  actualFinish,  actualdWork,  actulDuration);
				updatedRecordsCount++;
			}
	}
	
	/**
	 * The nine bindings follow the column order of INSERT_ITERAION_BASELINE_ODS_STMT, with the id
	 * first.
	 */
	private void insertBaselineRecord(long iterationId, Timestamp baselineStart, Timestamp baselineFinish, long baselineWork,
			long duration, Timestamp actualStart, Timestamp actualFinish, long actualdWork, long actulDuration) throws SQLException {
		try {
			iterationBaselineInsertOdsStmt.setLong(1, iterationId);
			iterationBaselineInsertOdsStmt.setTimestamp(2, baselineStart);
			iterationBaselineInsertOdsStmt.setTimestamp(3, baselineFinish);
			iterationBaselineInsertOdsStmt.setLong(4, baselineWork);
			iterationBaselineInsertOdsStmt.setLong(5, duration);			
			iterationBaselineInsertOdsStmt.setTimestamp(6, actualStart);
			iterationBaselineInsertOdsStmt.setTimestamp(7, actualFinish);
			iterationBaselineInsertOdsStmt.setLong(8, actualdWork);
			iterationBaselineInsertOdsStmt.setLong(9, actulDuration);
			iterationBaselineInsertOdsStmt.execute();
		} catch (SQLException e) {
			throw e;
		}
		
	}
	
	/**
	 * The id is bound at index 9 for the WHERE clause, after the eight SET values.
	 */
	private void updateBaselineRecord(long iterationId,  Timestamp baselineStart, Timestamp baselineFinish, long baselineWork,
			long duration, Timestamp actualStart, Timestamp actualFinish, long actualdWork, long actulDuration) throws SQLException {
		try {
			iterationBaselineUpdateOdsStmt.setTimestamp(1, baselineStart);
			iterationBaselineUpdateOdsStmt.setTimestamp(2, baselineFinish);
			iterationBaselineUpdateOdsStmt.setLong(3, baselineWork);
			
			iterationBaselineUpdateOdsStmt.setLong(4, duration);		
			iterationBaselineUpdateOdsStmt.setTimestamp(5, actualStart);
			iterationBaselineUpdateOdsStmt.setTimestamp(6, actualFinish);
			iterationBaselineUpdateOdsStmt.setLong(7, actualdWork);
			iterationBaselineUpdateOdsStmt.setLong(8, actulDuration);
			
			iterationBaselineUpdateOdsStmt.setLong(9, iterationId);
			iterationBaselineUpdateOdsStmt.execute();
		} catch (SQLException e) {
			throw e;
		}
	}

}
