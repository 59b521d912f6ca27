/*
 * Builds the execution result metrics fact rows for the current date. One grouped query over the
 * operational tables counts execution results per test case, verdict, asset registry, result
 * class, test plan and project. Each group then gets a verdict id from D_VERDICT and a newly
 * generated fact id, and is inserted into both F_EXECUTION_RESULT_METRICS and
 * F_C_EXECUTION_RESULT_METRICS. Counters and timers are instance fields shared by the helper
 * methods, and execute does not reset them, so repeated runs on one instance add to the earlier
 * totals.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil.IdHolder;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class ExecutionResultMetricsFactETL implements IStarETLBuild {
	
	/**
	 * Prepared statements are created once by prepareStatements, reused for every group, and
	 * released by closeStatements in the finally block.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement lookupVerdictStmt;
	
	/**
	 * Assigned in execute before prepareStatements runs, because the insert SQL and verdict lookup
	 * are built from this field.
	 */
	private String dwSchemaName = null;
	
	/**
	 * Row counters reported through EtlLoggingUtil when the build finishes.
	 */
	private long selected = 0;
	private long updated = 0;
	private long inserted = 0;
	private long ignored = 0;
	
	/**
	 * Elapsed milliseconds, summed per phase across all rows and logged together at the end.
	 */
	private long timeInserting = 0;
	private long timeUpdating = 0;
	private long timeLookingUp = 0;
	private long fetchTime = 0;
	private long totalTime = 0;
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		
		this.dwSchemaName=dwSchemaName;	
		
		ExecResMetrics metrics = new ExecResMetrics();
		
		try {
			statement = dataWarehouseConnection.createStatement();

			long lookupStart = System.currentTimeMillis();
			// One date id for the current time is computed up front and placed into the SELECT as
			// a literal, so every group carries the same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,
					dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			// The inner join to EXECRES_EXECWKITEM_LOOKUP keeps only results linked to an
			// execution work item; the other joins are left joins. The test plan comes from the
			// test case when its id is above -1, else from the work item, else -1. For example, a
			// test case plan of -1 with a work item plan of 42 gives 42. Verdicts are upper-cased
			// so spellings differing only in case fall into one group.
			StringBuilder query = new StringBuilder()
			.append("SELECT COUNT(EXECUTION_RESULT_ID) AS TOTAL_EXERES ,")
			.append("EXECRES_CLASS_ID,DATE_ID,")
			.append("ASSETREGISTRY_ID,")
			.append("TESTCASE_ID,")
			.append("VERDICT,")
			.append("TESTPLAN_ID,")
			.append("PROJECT_ID")
			.append(" FROM (")
			.append(" SELECT ").append(dateId).append(" AS DATE_ID,")
			.append("ER.PROJECT_ID,")
			.append(" ER.EXECUTION_RESULT_ID, ER.EXECRES_CLASS_ID, ER.TESTCASE_ID, ")
			.append(" UPPER(ER.VERDICT) AS VERDICT, COALESCE(TP.ASSETREGISTRY_ID,-1) AS ASSETREGISTRY_ID, ")
			.append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(EWI.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
			.append(" FROM ").append(odsSchemaName).append(".EXECUTION_RESULT ER ")
			.append(" JOIN ").append(odsSchemaName).append(".EXECRES_EXECWKITEM_LOOKUP  EL ON ER.EXECUTION_RESULT_ID=EL.EXECUTION_RESULT_ID ")
			.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EWI ON EWI.EXECWORKITEM_ID=EL.EXECWORKITEM_ID ")
			.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON ER.TESTCASE_ID=TC.TESTCASE_ID ")
			.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN TP ON TC.TESTPLAN_ID=TP.TESTPLAN_ID ")
			.append(" WHERE ER.EXECUTION_RESULT_ID>-1 AND ER.ISSOFTDELETED=0")
			.append(") TEMP ")
			.append("GROUP BY TESTCASE_ID,DATE_ID,VERDICT,ASSETREGISTRY_ID,EXECRES_CLASS_ID,TESTPLAN_ID,PROJECT_ID");
			
			{
				long startFetch = System.currentTimeMillis();
				// Only the query execution is timed here; fetching each row is timed separately in
				// the loop.
				resultSet = statement.executeQuery(query.toString());
				fetchTime += (System.currentTimeMillis() - startFetch);
			}
			
			// Must run before the loop, since transformRecord and insertRecord use these
			// statements.
			prepareStatements(dataWarehouseConnection);
			
			boolean notDone = true;
			// A single holder is passed to every generateId call in this run.
			IdHolder idHolder = new IdHolder();
			while(notDone) {
				{
					long startFetch = System.currentTimeMillis();
					// next() is timed into fetchTime because advancing the cursor can also read
					// from the database.
					notDone = resultSet.next();
					fetchTime += (System.currentTimeMillis() - startFetch);
				}
				
				if(!notDone) {
					break;
				}
				// One metrics object is reused for all groups, so it is reset first to keep values
				// from the previous group out.
				metrics.resetAll();
				//Set data for each dimension
				metrics.totalExecResults=resultSet.getInt("TOTAL_EXERES");
				metrics.execResClassId=resultSet.getInt("EXECRES_CLASS_ID");
				metrics.dateId=resultSet.getInt("DATE_ID");
				metrics.assertRegistryId=resultSet.getInt("ASSETREGISTRY_ID");
				metrics.testCaseId=resultSet.getInt("TESTCASE_ID");
				metrics.verdict=resultSet.getString("VERDICT");
				metrics.testPlanId=resultSet.getInt("TESTPLAN_ID");
				metrics.projectId=resultSet.getInt("PROJECT_ID");
				
				// Counts groups, not individual execution results; TOTAL_EXERES holds the
				// per-group count.
				selected++;
				transformRecord(dataWarehouseConnection, metrics, idHolder);
			}
		
		} catch (SQLException exception) {
			logger.error(exception.getMessage(), exception);
			succeeded = false;
		} finally {
			// Statistics for both fact tables are refreshed even after a query failure; a
			// TeamRepositoryException here is only logged and does not change the result.
			try{
				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, "F_EXECUTION_RESULT_METRICS");
				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, "F_C_EXECUTION_RESULT_METRICS");
			}
			catch(TeamRepositoryException exception){
				logger.error(exception.getMessage(),exception);
			}
			try {
				if(resultSet != null) {
					resultSet.close();
				}
				if(statement != null) {
					statement.close();
				}
				closeStatements();
			} catch (SQLException exception) {
				succeeded = false;
				// Returning here still runs the inner finally, so the summary and finish lines are
				// logged with a failed status.
				return succeeded;
			}finally{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);		
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,
						totalTime);
				
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	private void prepareStatements(Connection conn) throws SQLException {

		// Shared column list for both fact tables; its order must match the parameter order set in
		// insertRecord.
		StringBuilder insertSQL = new StringBuilder()
				.append("EXERES_METRICS_ID, TOTAL_EXERES, TESTCASE_ID,  ")
				.append("DATE_ID, VERDICT_ID,ASSETREGISTRY_ID, REC_DATETIME, EXECRES_CLASS_ID, TESTPLAN_ID, PROJECT_ID")
				.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		StringBuilder insDWSb = new StringBuilder()
			.append("INSERT INTO ").append(dwSchemaName).append(".F_EXECUTION_RESULT_METRICS (")
			.append(insertSQL);
		StringBuilder insDWCurSnapSb = new StringBuilder()
			.append("INSERT INTO ").append(dwSchemaName).append(".F_C_EXECUTION_RESULT_METRICS (")
			.append(insertSQL);

		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString());
		// Lookup statement that maps a verdict name to its VERDICT_ID in D_VERDICT.
		lookupVerdictStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName,
				"VERDICT_ID", "D_VERDICT"));
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupVerdictStmt);
	}
	
	// Look up the verdict id and load the record into the warehouse
	private void transformRecord(Connection dw, ExecResMetrics record,IdHolder idHolder)
	throws SQLException {
		
		// The verdict passed in is the upper-cased value from the query, and the lookup time is
		// added to timeLookingUp.
		long lookupStart = System.currentTimeMillis();
		record.verdictId = ETLLookups.lookupIdFromName(dw, record.verdict,lookupVerdictStmt);
		timeLookingUp +=(System.currentTimeMillis() - lookupStart);
		
		loadRecordIntoDW(dw, record, idHolder);
	}
	
	
	/**
	 * One id is generated against F_EXECUTION_RESULT_METRICS and used for both inserts, so the
	 * history row and the current snapshot row share the same EXERES_METRICS_ID.
	 */
	private void loadRecordIntoDW(Connection dw, ExecResMetrics record,IdHolder idHolder)
	throws SQLException {
		int tableId = -1;
		//generate new id
		long lookupStart = System.currentTimeMillis();
		tableId =  ETLUtil.generateId(dw, "EXERES_METRICS_ID", "F_EXECUTION_RESULT_METRICS", dwSchemaName,0,idHolder);
		timeLookingUp +=(System.currentTimeMillis() - lookupStart);
		
		record.execResMetricId = tableId;		
		insertRecord(dw, insertRecordStmt, record);
		insertRecord(dw, insertRecordCSStmt, record);
	}
	
	
	/**
	 * Binds all ten parameters in column order; REC_DATETIME is read separately for each call, so
	 * the two tables receive separate timestamps.
	 */
	private void insertRecord(Connection dw, PreparedStatement statement, ExecResMetrics record)
	throws SQLException {
		int index = 1;
		statement.setInt(index++, record.execResMetricId);
		statement.setInt(index++, record.totalExecResults);
		statement.setInt(index++, record.testCaseId);
		statement.setInt(index++, record.dateId);
		statement.setInt(index++, record.verdictId);
		statement.setInt(index++, record.assertRegistryId);
		statement.setTimestamp(index++, ETLUtil.getCurrentTime());
		statement.setInt(index++, record.execResClassId);
		statement.setInt(index++, record.testPlanId);
		statement.setInt(index++, record.projectId);

		long insertStart = System.currentTimeMillis();
		statement.execute();	
		// Incremented once per table, so each group adds two; five groups give selected 5 and
		// inserted 10.
		inserted ++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}
	
	/**
	 * Internal class used to hold information about a executionresult metric being processed.
	 */
	private class ExecResMetrics{
		/** The metricExecutionResult Fact id (unique)*/
		public int execResMetricId = -1;
		/** The date id for this metric*/
		public int dateId = -1;
		  
		/** TestCase id*/
		public int testCaseId = -1;;
		/** AssertRegistry id*/
		public int assertRegistryId = -1;
		/** TestPlan id*/
		public int testPlanId = -1;
		/** ExecutionResult Class ID*/
		public int execResClassId = -1;
		/** Project ID*/
		public int projectId = -1;
		/** Verdict */
		public String verdict;
		/**
		 * Filled by transformRecord from the D_VERDICT lookup.
		 */
		public int verdictId = -1;
		/** Number of execution results in this group */ 
		public int totalExecResults;
	
		/**
		 * Restores the -1 defaults, clears the verdict, and sets the group count back to 0.
		 */
		public void resetAll(){
			execResMetricId = -1;
			dateId = -1;			  
			testCaseId = -1;
			assertRegistryId = -1;
			testPlanId = -1;
			execResClassId = -1;
			projectId = -1;
			verdict = null;
			verdictId = -1;
			totalExecResults = 0;
		}
	}

}
