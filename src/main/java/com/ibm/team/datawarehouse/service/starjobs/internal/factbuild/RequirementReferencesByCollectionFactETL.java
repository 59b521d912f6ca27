/*
 * Computes a nightly snapshot of how many requirements sit in each requirement collection, grouped
 * by owner, type and the state, status, stability, difficulty and priority dimensions. It reads
 * these counts from the operational schema with one grouped query stamped with today's date id. It
 * then writes each group as one row into both the F_RQRMNT_REF_METRICS_BYCOLL and the
 * F_C_RQRMNT_REF_METRICS_BYCOLL tables through two batched prepared statements. Row ids, counters
 * and timings live in instance fields shared by execute and its helpers, so each run starts from
 * the values a previous run left behind.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Formatter;

import org.apache.commons.logging.Log;

/**
 * Builds the F_RQRMNT_REF_METRICS_BYCOLL and F_C_RQRMNT_REF_METRICS_BYCOLL tables
 */
public class RequirementReferencesByCollectionFactETL implements IStarETLBuild {

	/**
	 * Batched insert into F_RQRMNT_REF_METRICS_BYCOLL; created by initPrepareStatements and reused
	 * for every row.
	 */
	private PreparedStatement insertRecordStmt;
	/**
	 * Same insert aimed at F_C_RQRMNT_REF_METRICS_BYCOLL, filled with identical values for each
	 * row.
	 */
	private PreparedStatement insertRecordCSStmt;
	
	private String dwSchemaName = null;
	
	/**
	 * Next REQ_METRIC_ID to hand out; loadRecordIntoDW post-increments it, so the two tables get
	 * the same id for a group.
	 */
	private int baseMetricId = -1;
	
	/**
	 * inserted grows by two per selected group, one for each target table: 10 groups give selected
	 * 10 and inserted 20.
	 */
	private long insertedBatchCount, selected, updated, inserted, ignored;
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		
		// Must be set before initPrepareStatements, which splices it into the INSERT text.
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row and overwritten field by field, because its values
		// are copied into statement parameters before the next fetch.
		ReqRefMetrics reqRefMetrics =  new ReqRefMetrics();
		
		try{
			long ops = System.currentTimeMillis();
			// The starting id comes from ETLUtil.generateId for REQ_METRIC_ID in
			// F_RQRMNT_REF_METRICS_BYCOLL, and the second table reuses the same ids.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, 
					"REQ_METRIC_ID", "F_RQRMNT_REF_METRICS_BYCOLL", dwSchemaName, 0);
			timeLookingUp += (System.currentTimeMillis()-ops);
			
			ops = System.currentTimeMillis();
			// Every group in this run shares one date id, which the query injects as a literal
			// DATE_ID column.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += (System.currentTimeMillis()-ops);
			
			// builds grouped Query
			StringBuilder selectSQL = new StringBuilder("SELECT DATE_ID, REQUIREMENT_COLLECTION_ID,"
					+ "OWNER_ID, ")
					.append(" STATE_ID, STATUS_ID, STABILITY_ID," 
							+ "DIFFICULTY_ID,PRIORITY_ID, ")
					.append(" REQUIREMENT_TYPE_ID, COUNT(REQUIREMENT_ID) AS TOTAL_RQRMENT_REFERENCES ")
					.append(" FROM ")
					.append(" (SELECT DISTINCT ").append(dateId).append(" AS DATE_ID, R.REQUIREMENT_ID, R.OWNER_ID,")
					.append(" COLL.REQUIREMENT_COLLECTION_ID, ")
					.append("COALESCE(S.STATUS_ID, -1) AS STATUS_ID,")
					.append(" COALESCE(STAB.STABILITY_ID, -1) AS STABILITY_ID, ")
					.append("COALESCE(DIF.DIFFICULTY_ID, -1) AS DIFFICULTY_ID,")
					.append(" COALESCE(STATE.STATE_ID, -1) AS STATE_ID, ")
					.append("COALESCE(P.PRIORITY_ID, -1) AS PRIORITY_ID,")
					.append(" COALESCE(T.REQUIREMENT_TYPE_ID, -1) AS REQUIREMENT_TYPE_ID FROM ")
					
					.append(odsSchemaName).append(".REQUIREMENT R JOIN ").append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP COLL ON R.REQUIREMENT_ID = COLL.REQUIREMENT_ID LEFT JOIN ")
					
					.append(" (SELECT MAX(STATUS_ID) AS STATUS_ID, NAME FROM ")
					.append(dwSchemaName).append(".D_STATUS GROUP BY NAME) S ON UPPER(R.STATUS) = UPPER(S.NAME) LEFT JOIN ")
					
					.append(" (SELECT MAX(STABILITY_ID) AS STABILITY_ID, NAME FROM ")
					.append(dwSchemaName).append(".D_STABILITY GROUP BY NAME) STAB ON UPPER(R.STABILITY) = UPPER(STAB.NAME) LEFT JOIN ")
					
					.append(" (SELECT MAX(DIFFICULTY_ID) AS DIFFICULTY_ID, NAME FROM ")
					.append(dwSchemaName).append(".D_DIFFICULTY GROUP BY NAME) DIF ON UPPER(R.DIFFICULTY) = UPPER(DIF.NAME) LEFT JOIN ")
					
					.append(" (SELECT MAX(STATE_ID) AS STATE_ID, NAME FROM ")
					.append(dwSchemaName).append(".D_REQUIREMENT_STATE GROUP BY NAME) STATE ON UPPER(R.REQUIREMENT_STATE) = UPPER(STATE.NAME) LEFT JOIN ")
					
					.append(" (SELECT MAX(PRIORITY_ID) AS PRIORITY_ID, NAME FROM ")
					.append(dwSchemaName).append(".D_PRIORITY GROUP BY NAME) P ON UPPER(R.PRIORITY) = UPPER(P.NAME) LEFT JOIN ")
					
					.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(R.REQUIREMENT_TYPE) = UPPER(T.NAME) ")
					
					.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ) TEMP ")
					.append(" GROUP BY  OWNER_ID, REQUIREMENT_COLLECTION_ID,DATE_ID,REQUIREMENT_TYPE_ID, ")
					.append( " STATUS_ID,STABILITY_ID,DIFFICULTY_ID,STATE_ID,PRIORITY_ID");
			
			statement = dataWarehouseConnection.createStatement();

			long fetchStartTime = System.currentTimeMillis();
			// In the inner DISTINCT select, a requirement counts once per collection. A failed
			// case-insensitive name match against a dimension becomes -1 through COALESCE. The
			// MAX(..._ID) grouped subqueries keep a dimension whose name appears twice from
			// multiplying rows.
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += (System.currentTimeMillis() - fetchStartTime);
			
			// Prepared after the select runs, so a failing query leaves both statements null for
			// closeStatements.
			initPrepareStatements(dataWarehouseConnection);
			
			while(true){
				fetchStartTime = System.currentTimeMillis();
				// Only the time spent in next() is added to fetchTime, so insert work inside the
				// loop does not inflate it.
				boolean hasResults = resultSet.next();
				fetchTime += (System.currentTimeMillis() - fetchStartTime);
				if ( !hasResults ) {
					break;
				}
				
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.collectionId = resultSet.getInt("REQUIREMENT_COLLECTION_ID");
				reqRefMetrics.ownerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.stateId = resultSet.getInt("STATE_ID");
				reqRefMetrics.statusId = resultSet.getInt("STATUS_ID");
				reqRefMetrics.stabilityId = resultSet.getInt("STABILITY_ID");
				reqRefMetrics.difficultyId = resultSet.getInt("DIFFICULTY_ID");
				reqRefMetrics.priorityId = resultSet.getInt("PRIORITY_ID");
				reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalRefCount = resultSet.getInt("TOTAL_RQRMENT_REFERENCES");
				selected++;
				// Loaded row by row while the cursor stays open, so the selected groups are never
				// held in memory all at once.
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
				
			}
				
		}catch(SQLException e){
			logger.error(e.getMessage(),e);
			// Any SQL failure ends the loop early; rows already flushed in earlier batches stay
			// written.
			succeeded = false;
		}finally{
			try {
				// Runs whether or not the load failed, before statistics are refreshed on both
				// fact tables. Any rows queued since the last flush are still pending on the
				// statements at this point.
				closeStatements();
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_RQRMNT_REF_METRICS_BYCOLL");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_RQRMNT_REF_METRICS_BYCOLL");
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				succeeded = false;
				// Returning from this nested catch overrides the normal return, though the inner
				// finally still logs counts and times first.
				return false;
			}finally{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			
				// Measured from the start of execute, so it includes the logging and cleanup
				// above.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
		
	}

	/**
	 * Mirrors one grouped result row. A -1 stands for an unmatched dimension, as the query's
	 * COALESCE defaults do.
	 */
	private class ReqRefMetrics{
		public int dateId = -1;
		public int collectionId = -1;
		public int ownerId = -1;
		public int stateId = -1;
		public int statusId = -1;
		public int stabilityId = -1;
		public int difficultyId = -1;
		public int priorityId = -1;
		public int requirementTypeId = -1;
		public int reqMetricId = -1;
		public int totalRefCount = 0;
	}
	
	private void initPrepareStatements(Connection conn) throws SQLException{
		
		// The %s placeholder receives the table name with its leading dot, so one template yields
		// both INSERT statements.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
		.append(dwSchemaName).append("%s")
		.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,")
		.append(" STATE_ID, STATUS_ID, STABILITY_ID, DIFFICULTY_ID,")
		.append(" PRIORITY_ID, REQUIREMENT_TYPE_ID, TOTAL_REQUIREMENT_REFERENCES,")
		.append(" REC_DATETIME) ")
		.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
		
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),".F_RQRMNT_REF_METRICS_BYCOLL").toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),".F_C_RQRMNT_REF_METRICS_BYCOLL").toString());
		
	}

	
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException{
		
		// With baseMetricId at 500, the first group gets id 500 in both tables and the next gets
		// 501.
		reqRefMetrics.reqMetricId =  baseMetricId++;
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		
		insertedBatchCount++;
		
		// The batches are flushed every 100 groups. After 250 groups, flushes happen at 100 and
		// 200, and 50 groups remain queued on each statement.
		if ( insertedBatchCount % 100 == 0 ) {
			long ops = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis()-ops);
		
		}
		
	}
	
	/**
	 * Parameters follow the column order of the INSERT template, from 1 for REQ_METRIC_ID to 12
	 * for REC_DATETIME.
	 */
	private void insertRecord(Connection dw, PreparedStatement insertStmt, ReqRefMetrics requMetrics) throws SQLException{
		insertStmt.setInt(1, requMetrics.reqMetricId );
		insertStmt.setInt(2, requMetrics.dateId);
		insertStmt.setInt(3, requMetrics.collectionId);
		insertStmt.setInt(4, requMetrics.ownerId);
		insertStmt.setInt(5, requMetrics.stateId);
		insertStmt.setInt(6, requMetrics.statusId);
		insertStmt.setInt(7, requMetrics.stabilityId);
		insertStmt.setInt(8, requMetrics.difficultyId);
		insertStmt.setInt(9, requMetrics.priorityId);
		insertStmt.setInt(10, requMetrics.requirementTypeId);
		insertStmt.setInt(11, requMetrics.totalRefCount);
		// The timestamp is taken for each row at batching time, not once per run like the date id.
		insertStmt.setTimestamp(12, ETLUtil.getCurrentTime());
		insertStmt.addBatch();
		// Counts a queued row rather than a committed one, since the batch may not have run yet.
		inserted++;
	}
	
	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}
}
