/*
 * Loads execution work item metric facts: it groups the ODS execution work items into counts and
 * weight sums by date, class, project, test plan, configuration and verdict. It then writes each
 * group to two fact tables. execute runs the aggregate query and prepares the insert and
 * verdict-lookup statements. For each row it calls transformRecord, which resolves the verdict id,
 * and then loadRecordIntoDW, which generates a metric id and inserts the row through insertRecord.
 * The counters, timers, statements and schema name are instance fields shared by these methods and
 * reported when execute finishes.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Formatter;

import org.apache.commons.logging.Log;

/**
 * Implements IStarETLBuild; execute is the only public entry point and drives the other methods.
 */
public class ExecutionWorkitemMetricsFactETL implements IStarETLBuild {											
	
	// Insert statement used to add execution work item metrics records
	private PreparedStatement insertRecordStmt;
	
	/**
	 * Same insert as insertRecordStmt, but aimed at F_C_EXECUTION_WORKITEM_METRICS.
	 */
	private PreparedStatement insertRecordCSStmt;
	
	/**
	 * Resolves an upper-cased verdict string to its dimension id in the warehouse schema.
	 */
	private PreparedStatement lookupDimStmt;
	
	/**
	 * Set by execute before initPrepareStatements runs, because both the insert SQL and id
	 * generation read it.
	 */
	private String dwSchemaName;
	
	/**
	 * selected counts aggregated rows fetched; inserted counts executed inserts, which is two per
	 * row.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	
	/**
	 * Elapsed milliseconds per phase, summed across rows and logged at the end.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	@Override
	public boolean execute(Connection dataWarehouseConnection, 
			String odsSchemaName, 
			String calmSchemaName,
			String dwSchemaName, 
			Log logger, 
			String dbVendor,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass()
				.getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		// Must be assigned before initPrepareStatements, which builds table names from this field.
		this.dwSchemaName = dwSchemaName;
		// A single holder is reused for every row; each loop pass overwrites all its query-backed
		// fields.
		ExecWorkitemMetrics execWIMetrics = new ExecWorkitemMetrics();
		
		try {
			long startLookup = System.currentTimeMillis();
			// Every row is stamped with the id of the current date, so DATE_ID is the same
			// constant in every group.
			int idDate = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp = timeLookingUp + System.currentTimeMillis()
					- startLookup;
			// The inner select drops soft-deleted items and ids at or below -1. It falls back to
			// the test case's plan when the item has none and defaults missing values to -1, or 0
			// for weight. Upper-casing merges verdict spellings. Example: verdicts "passed" weight
			// 2, "PASSED" weight null, and "failed" weight 5 give two groups: PASSED (count 2, sum
			// 2) and FAILED (count 1, sum 5).
			StringBuilder selectSQL = new StringBuilder(
				    " SELECT  ")
					.append(" DATE_ID, EXECWORKIT_CLASS_ID, PROJECT_ID, TESTPLAN_ID, CONFIGURATION_ID, VERDICT, ")
				    .append(" count(EXECWORKITEM_ID) AS NUMBER_EXECWKITM,  sum(WEIGHT) AS SUM_WEIGHT")
				    .append(" FROM ")
				    .append(" (SELECT ")
					.append(idDate).append(" AS DATE_ID,  C.EXECWORKIT_CLASS_ID, C.EXECWORKITEM_ID, C.PROJECT_ID, ")
					.append(" CASE WHEN C.TESTPLAN_ID>-1 THEN C.TESTPLAN_ID ELSE COALESCE(TC.TESTPLAN_ID,-1) END AS TESTPLAN_ID, ") 
					.append(" COALESCE(C.CONFIGURATION_ID,-1) AS CONFIGURATION_ID, ")
					.append(" UPPER(ER.VERDICT) AS VERDICT, ")
					.append(" COALESCE(C.WEIGHT,0) AS WEIGHT ")
					.append(" FROM ")
					.append(odsSchemaName)
					.append(".EXECUTION_WORKITEM C ")
					.append(" LEFT JOIN ")
					.append(odsSchemaName)
					.append(".EXECUTION_RESULT ER ON C.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID ") 
					.append(" LEFT JOIN ")
					.append(odsSchemaName)
					.append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID ")
					.append(" WHERE C.EXECWORKITEM_ID > -1 AND C.ISSOFTDELETED=0) TEMP ")
					.append(" GROUP BY ")
				    .append(" DATE_ID, EXECWORKIT_CLASS_ID, PROJECT_ID, TESTPLAN_ID, CONFIGURATION_ID, VERDICT "); 
			statement = dataWarehouseConnection.createStatement();
            // Fetch the aggregated metrics and process them one by one
			long startTimeFetch = System.currentTimeMillis();
			// fetchTime here covers running the query; the loop below adds the time spent on each
			// next() call.
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime = fetchTime + System.currentTimeMillis() - startTimeFetch;
			// Prepared only after the query succeeds, and reused for every row.
			initPrepareStatements(dataWarehouseConnection);
			// Shared across all rows so ETLUtil.generateId can continue from the ids it has
			// already handed out.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			while (true){
				startTimeFetch = System.currentTimeMillis();
				boolean bResultFetched  = resultSet.next();
				fetchTime = fetchTime + System.currentTimeMillis() - startTimeFetch;
				if (!bResultFetched) break;
				execWIMetrics.dateId=resultSet.getInt("DATE_ID");
				execWIMetrics.execWorkitemClassId=resultSet.getInt("EXECWORKIT_CLASS_ID");
				execWIMetrics.projectId=resultSet.getInt("PROJECT_ID");
				execWIMetrics.testPlanId=resultSet.getInt("TESTPLAN_ID");
				execWIMetrics.configurationId=resultSet.getInt("CONFIGURATION_ID");
				execWIMetrics.verdict=resultSet.getString("VERDICT");
				execWIMetrics.sumWeight=resultSet.getInt("SUM_WEIGHT");
				execWIMetrics.numberExecWKItem=resultSet.getInt("NUMBER_EXECWKITM");
				selected++;
				// An SQLException here stops the loop and is caught below; rows inserted before it
				// remain issued.
				transformRecord(dataWarehouseConnection, execWIMetrics, idHolder);
			}
		} catch (SQLException e) {
			String message = e.getMessage();
			logger.error(message, e);
			succeeded = false;
		} finally {
		    // Update the statistics
	        try {
	            // Runs in finally, so statistics for both fact tables are refreshed even when the
	            // load failed.
	            dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_EXECUTION_WORKITEM_METRICS");
	            dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_EXECUTION_WORKITEM_METRICS");
	        } catch (TeamRepositoryException e1) {
	            logger.error(e1.getMessage(), e1);
	        }
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				closeStatements();
			} catch (SQLException e) {
				succeeded = false;
				// The nested finally still logs counts and times before this false is returned.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
						timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass()
						.getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	
	/**
	 * Initialize the prepared statements
	 * 
	 * @param conn
	 *            The database connection we are using
	 * @throws SQLException
	 *             Thrown if there is an error allocating the prepared
	 *             statements
	 */
	private void initPrepareStatements(Connection conn) throws SQLException {
		// %s stands after the schema name so one template serves both tables. Formatting with
		// ".F_EXECUTION_WORKITEM_METRICS" and schema DW yields "INSERT INTO
		// DW.F_EXECUTION_WORKITEM_METRICS (...)". Column order must match the parameter indexes in
		// insertRecord.
		StringBuilder insertSQL = new StringBuilder(
				" INSERT INTO ")
				.append(dwSchemaName)
				.append("%s")
				.append(" (PROJECT_ID, TESTPLAN_ID, NUMBER_EXECWKITM, DATE_ID, ")
				.append(" VERDICT_ID, EXECWORKIT_CLASS_ID, REC_DATETIME, ")
				.append(" CONFIGURATION_ID, SUM_WEIGHT, EXECWORKITEM_METRIC_ID) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");
		insertRecordStmt = conn.prepareStatement(new Formatter()
				.format(insertSQL.toString(),
						".F_EXECUTION_WORKITEM_METRICS").toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter()
			.format(insertSQL.toString(),
					".F_C_EXECUTION_WORKITEM_METRICS").toString());
		lookupDimStmt = conn.prepareStatement(ETLLookups.lookupVerdictIdSQL(dwSchemaName));
	}
	
	 /**
     * Transform the data prior to loading it into the DW database.
     * 
     * @param dw
     *            The dw DB connection
     * @param exeWorkitemMetrics
     *            The aggregated metrics record from the ODS DB
     * @param idHolder
     *            a class wrapping IDs to be used in the DW
     * @throws SQLException
     */
	private void transformRecord(Connection dw,
    		ExecWorkitemMetrics exeWorkitemMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
		long startTime = System.currentTimeMillis();
		// Verdict text comes from the query already upper-cased; lookup time is added to
		// timeLookingUp.
		exeWorkitemMetrics.verdictId = ETLLookups.lookupDimensionId(dw, exeWorkitemMetrics.verdict, lookupDimStmt);
    	timeLookingUp = timeLookingUp + (System.currentTimeMillis() - startTime);
    	loadRecordIntoDW(dw, exeWorkitemMetrics, idHolder);
    }
	
	/**
     * Load the transformed data into the DW database
     * 
     * @param dw
     *            The DW DB connection
     * @param exeWorkitemMetrics
     *            Used to populate the metrics fact tables
     * @param idHolder
     *            a class wrapping IDs to be used in the DW
     * @throws SQLException
     */
	private void loadRecordIntoDW(Connection dw, 
			ExecWorkitemMetrics exeWorkitemMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
		
		int ExecWorkItemMetricId = -1;
		long startLookure = System.currentTimeMillis();
		// Get an id for the exec item metrics record
		ExecWorkItemMetricId = ETLUtil.generateId(dw, 
				"EXECWORKITEM_METRIC_ID",
				"F_EXECUTION_WORKITEM_METRICS", 
				dwSchemaName, 0, idHolder);
		timeLookingUp = timeLookingUp + (System.currentTimeMillis() - startLookure);
		
		exeWorkitemMetrics.execWorkitemMetricId = ExecWorkItemMetricId;
		
		// Both tables receive identical column values for the row, apart from the timestamp
		// fetched on each call.
		insertRecord(dw, insertRecordStmt, exeWorkitemMetrics);
		insertRecord(dw, insertRecordCSStmt, exeWorkitemMetrics);

	}
	
	/**
	 * Binds the row to the ten placeholders in the column order declared in initPrepareStatements,
	 * executes, and records the insert time.
	 */
	private void insertRecord(Connection dw, PreparedStatement stmt, ExecWorkitemMetrics exeWorkitemMetrics) throws SQLException {
		// Set the values in the statement
		stmt.setInt(1, exeWorkitemMetrics.projectId);			
		stmt.setInt(2, exeWorkitemMetrics.testPlanId);
		stmt.setInt(3, exeWorkitemMetrics.numberExecWKItem);
		stmt.setInt(4, exeWorkitemMetrics.dateId);
		stmt.setInt(5, exeWorkitemMetrics.verdictId);
		stmt.setInt(6, exeWorkitemMetrics.execWorkitemClassId);
		// REC_DATETIME is taken fresh for each insert rather than once per run.
		stmt.setTimestamp(7, ETLUtil.getCurrentTime());
		stmt.setInt(8, exeWorkitemMetrics.configurationId);
		stmt.setInt(9, exeWorkitemMetrics.sumWeight);
		stmt.setInt(10, exeWorkitemMetrics.execWorkitemMetricId);
		// Execute the operation
		long startInsert = System.currentTimeMillis();
		stmt.execute();
		// Incremented once per table, so N aggregated rows report 2N inserted.
		inserted++;
		timeInserting = timeInserting + (System.currentTimeMillis() - startInsert);
	}
	
	
	/**
     * Closes the prepared statements that are being used.
     * 
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
    	// Called from execute's finally after the result set and statement are closed.
    	ETLUtil.closeStatement(insertRecordStmt);
    	ETLUtil.closeStatement(insertRecordCSStmt);
    	ETLUtil.closeStatement(lookupDimStmt);
    	
    }
    
	
    /**
     * Mutable row holder; the -1 and 0 defaults match the fallbacks used by the aggregate query.
     */
    private class ExecWorkitemMetrics{
        public int dateId= -1;
        public int testPlanId= -1;
        public int projectId= -1;
        public int execWorkitemClassId= -1;
        public int configurationId= -1;
        public int verdictId= -1;
		public int sumWeight = 0;
		public int numberExecWKItem = 0;
		public int execWorkitemMetricId = -1;
		// Lookup information
		String verdict = null;
    }
	
	

}
