/*
 * Takes a dated snapshot of requirement coverage by work items. A single grouped query over the
 * ODS requirement, request and collection lookup tables counts distinct non-deleted requirements
 * per collection, owner, requirement type, work item type and work item status. Each result row is
 * copied into one reused holder, given the next metric id, and queued in batches for two fact
 * tables that have the same columns. The finally block then closes the statements, updates
 * statistics on both tables and logs counts and timings, whether or not the run failed.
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

public class RequirementWICoverageByCollectionCoveredByTypeAndStatus implements IStarETLBuild
{
	/**
	 * Both tables receive an identical row, with the same metric id, for every query result.
	 */
	private static final String F_C_TABLE = "F_C_MEMBER_RQRMNT_WI_BYCOLL";
	private static final String F_TABLE = "F_MEMBER_RQRMNT_WI_BYCOLL";
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private String dwSchemaName;
	/**
	 * Seeded once per run from the generated id and then post-incremented, so each loaded row
	 * takes the next value.
	 */
	private int baseMetricId = -1;
	
	/**
	 * One instance is reused for all rows; each iteration overwrites every field before the
	 * insert.
	 */
	private class ReqRefMetrics
	{
		public int dateId = -1;
		public int collectionId = -1;
		public int ownerId = -1;
		public int coverageId = -1;
		public int requestTypeId = -1;
		public int requestStatusId = -1;
		public int requirementTypeId = -1;
		public int reqMetricId = -1;
		public int totalRefCount = 0;
	}
	
	/**
	 * These counters and timers are instance fields that execute never resets, so a reused
	 * instance reports totals summed across runs.
	 */
	private long insertedBatchCount;
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		//start the total time
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		
		//  Save the dw schema
		this.dwSchemaName = dwSchemaName;
		
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
		
		try {
			// Requirement Coverage ID:
			// 1 - Covered by

			//  Generate the req_metric_id
			long timeForLookup = System.currentTimeMillis();
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", 
					"F_MEMBER_RQRMNT_WI_BYCOLL", dwSchemaName, 0);
			timeLookingUp += (System.currentTimeMillis() - timeForLookup);

			// Set up the dates
			timeForLookup = System.currentTimeMillis();
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,
					dataWarehouseConnection, dbVendor);
			timeLookingUp += (System.currentTimeMillis() - timeForLookup);
				
		    // The date id is written into the SQL as a literal, so every row shares it. The LEFT
		    // JOIN matches requirement types by name, ignoring case; an unmatched type yields
		    // NULL, which getInt later reads as 0. COUNT(DISTINCT) counts a requirement once per
		    // group even when it links to several work items.
		    StringBuilder selectSQL = new StringBuilder("SELECT ").append(dateId).append(" AS DATE_ID,")
		    			.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, ")
		    			.append(" R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, ")
		    			.append(" WI.REQUEST_TYPE_ID, WI.REQUEST_STATUS_ID, ")
		    			.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS FROM ")
		    			.append(odsSchemaName).append(".REQUIREMENT R JOIN ").append(odsSchemaName).append(".REQUIREMENT_REQUEST_LOOKUP RR ")
		    			.append("ON R.REQUIREMENT_ID = RR.REQUIREMENT_ID JOIN ").append(odsSchemaName).append(".REQUEST WI ON RR.REQUEST_ID = WI.REQUEST_ID")
		    			.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID")
		    			.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ")
		    			.append("WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 GROUP BY RC.REQUIREMENT_COLLECTION_ID, ")
		    			.append("R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, WI.REQUEST_TYPE_ID, WI.REQUEST_STATUS_ID");

		    //  Get the metrics
		    statement = dataWarehouseConnection.createStatement();
		    long startFetch = System.currentTimeMillis();
		    resultSet = statement.executeQuery(selectSQL.toString());
		    fetchTime += System.currentTimeMillis() - startFetch;
		    // The inserts are prepared only after the query succeeds, so a failed query leaves
		    // both statements null.
		    initPrepareStatements(dataWarehouseConnection);
		    // Only resultSet.next() is timed here, so per-row fetch cost goes into fetchTime and
		    // not into the insert time.
		    while (true) {
		    	startFetch = System.currentTimeMillis();
		    	boolean notDone = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
		    	if (!notDone)
		    		break;
				
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.collectionId = resultSet.getInt("COLLECTION_ID");
				reqRefMetrics.ownerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalRefCount = resultSet.getInt("TOTAL_MBR_RQRMNTS");
				// Fixed for every row this build loads.
				reqRefMetrics.coverageId = 1;
				
				//  Work item type and status
				reqRefMetrics.requestTypeId = resultSet.getInt("REQUEST_TYPE_ID");
				reqRefMetrics.requestStatusId = resultSet.getInt("REQUEST_STATUS_ID");
				
				selected += 1;
				
		    	//  Load the record into the DW
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
		    }

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The finally block still runs, so closing, statistics and the logged failure all
			// happen before the return.
			return false;
		} finally {
			try {
				// If closing throws, the statistics updates are skipped; errors here are only
				// logged and leave succeeded unchanged.
				closeStatements();
				//  Run statistics once all records are loaded
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_TABLE);
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_C_TABLE);
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			//  Finally, close all open resources
			try {
				if (resultSet != null) resultSet.close();
				if (statement != null) statement.close();
			} catch (SQLException e) {
				// A failure to close is not logged, but it still marks the build as failed.
				succeeded = false;
				return false;
			} finally {
				//  Record the information about this ETL run
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

				//  Finish recording the time for the build
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating,
						timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	private void initPrepareStatements(Connection conn) throws SQLException 
	{
		// The %s receives "." plus a table name through Formatter, so one SQL text yields both
		// statements; dwSchemaName must already be set by execute.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,")
				.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS,")
				.append(" REC_DATETIME) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

		//  Prepare the statements once to reuse.
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString());
	}
	
	private void loadRecordIntoDW(Connection dwConnection, 
					RequirementWICoverageByCollectionCoveredByTypeAndStatus.ReqRefMetrics reqRefMetrics) throws SQLException
	{
		// With a base of 500, the first row gets 500 and the second gets 501, and the field moves
		// on to 502.
		reqRefMetrics.reqMetricId = baseMetricId++;
		
		insertRecord(dwConnection, insertRecordStmt, reqRefMetrics);
		insertRecord(dwConnection, insertRecordCSStmt, reqRefMetrics);
		
		insertedBatchCount += 1;
		
		//  Batch inserts
		if (insertedBatchCount % 100 == 0) {
			long timeForInsert = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - timeForInsert;
		}
	}
	
	/**
	 * Called once for each table per row, so inserted ends at twice the number of rows selected.
	 */
	private void insertRecord(Connection dwConnection, PreparedStatement statement, ReqRefMetrics requMetrics) throws SQLException
	{
		statement.setInt(1, requMetrics.reqMetricId);
		statement.setInt(2, requMetrics.dateId);
		statement.setInt(3, requMetrics.collectionId);
		statement.setInt(4, requMetrics.ownerId);
		statement.setInt(5, requMetrics.requirementTypeId);
		statement.setInt(6, requMetrics.coverageId);
		statement.setInt(7, requMetrics.requestTypeId);
		statement.setInt(8, requMetrics.requestStatusId);
		statement.setInt(9, requMetrics.totalRefCount);
		// The timestamp is read on each call, so the two tables' copies of a row can carry
		// slightly different times.
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		
		statement.addBatch();
		inserted += 1;
	}
	
	/**
	 * Both batch statements go through ETLUtil; a throw on the first skips the second.
	 */
	private void closeStatements() throws SQLException
	{
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

}
