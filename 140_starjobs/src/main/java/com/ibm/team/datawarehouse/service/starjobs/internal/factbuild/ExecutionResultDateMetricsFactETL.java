/*
 * Builds daily execution-result fact rows. One grouped query over the ODS execution results,
 * limited to rows that start after the warehouse truncation date, is read row by row into a single
 * reused holder. Each row's start date is resolved to a day id. Rows with no day id are counted as
 * ignored; every other row gets a generated key and is inserted through one prepared insert.
 * prepareStatements must run before transformRecord, and the counters and timings summed across
 * the build are logged in the finally block of execute, after a statistics refresh on the target
 * table.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class ExecutionResultDateMetricsFactETL implements IStarETLBuild {
	
	//Statements
	private PreparedStatement insertRecordStmt;
	
	/**
	 * Set at the start of execute because prepareStatements, the day lookup and key generation
	 * read these fields rather than parameters.
	 */
	private String dwSchemaName;
	private String dbVendor;
	
	//Statistics
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Aggregates execution results per test plan, execution result class, test case, project, component and
	 * start day since the truncation date and inserts them into F_EXECRESULT_DATE_METRICS.
	 * 
	 * The <code>logger</code> is used to log record counts and timings of this build.
	 * 
	 * Returns <code>false</code> if a query, lookup or insert failed, or if closing the statements failed.
	 */	
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long start = System.currentTimeMillis();
		boolean result = true;

		PreparedStatement pStmt = null;
		ResultSet rs = null;
		this.dwSchemaName = dwSchemaName;
		this.dbVendor = dbVendor;
		
	
		// One holder serves every row; resetAll restores its defaults before each row is read into
		// it.
		ExecResDateMetrics record = new ExecResDateMetrics();

		try {

			StringBuilder querySB = new StringBuilder(" SELECT EXECRES_CLASS_ID,TESTCASE_ID,COUNT(EXECUTION_RESULT_ID) AS TOTAL_EXERES,PROJECT_ID, COMPONENT_ID, START_DATE, ")
			.append(" TESTPLAN_ID,SUM(POINTS_BLOCKED) AS SUM_POINTS_BLOCKED, SUM(POINTS_INCONCLUSIVE) AS SUM_POINTS_INCONCLUSIVE, ")
			.append(" SUM (POINTS_ATTEMPTED) AS SUM_POINTS_ATTEMPTED, SUM(POINTS_FAILED) AS SUM_POINTS_FAILED, SUM(POINTS_PASSED) AS SUM_POINTS_PASSED, ")
			.append(" SUM(POINTS_PERMFAILED) AS SUM_POINTS_PERMFAILED, ")
			.append("SUM(POINTS_DEFERRED) AS SUM_POINTS_DEFERRED,")
			.append("SUM(POINTS_TOTAL) AS SUM_POINTS_TOTAL ")
			.append(" FROM (")
			.append(" SELECT ER.EXECUTION_RESULT_ID, ER.EXECRES_CLASS_ID,ER.TESTCASE_ID,ER.PROJECT_ID,")
			.append(" COALESCE(TC.COMPONENT_ID,-1) AS COMPONENT_ID, ");
			// Only the SQL Server branch differs, casting to DATETIME instead of DATE; the cast
			// value is both returned as START_DATE and used as a grouping key.
			switch (DBVendor.getDBEnum(dbVendor)) {
			case DB2:
				querySB.append(" CAST(ER.START_DATE AS DATE) AS START_DATE, ");
				break;
			case ORACLE:
				querySB.append(" CAST(ER.START_DATE AS DATE) AS START_DATE, ");
				break;
			case SQLSERVER:
				querySB.append(" CAST(ER.START_DATE AS DATETIME) AS START_DATE, ");
				break;
			case DERBY:
				querySB.append(" CAST(ER.START_DATE AS DATE) AS START_DATE, ");
				break;
			default:
				querySB.append(" CAST(ER.START_DATE AS DATE) AS START_DATE, ");
			}
			// The test case's own plan wins when it is greater than -1; otherwise the lookup plan
			// is used, or -1. Example: TC.TESTPLAN_ID 7 gives 7; -1 with TTL.TESTPLAN_ID 3 gives
			// 3; with no TTL row, TC is not joined either, so the result is -1 and COMPONENT_ID is
			// also -1.
			querySB.append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(TTL.TESTPLAN_ID,-1) END AS TESTPLAN_ID,")
			.append(" ER.POINTS_BLOCKED,ER.POINTS_INCONCLUSIVE,ER.POINTS_ATTEMPTED,ER.POINTS_FAILED,ER.POINTS_PASSED,ER.POINTS_PERMFAILED,ER.POINTS_DEFERRED,ER.POINTS_TOTAL")
			.append(" FROM ")
			.append(odsSchemaName).append(".").append("EXECUTION_RESULT ER ")
			.append(" LEFT JOIN ").append(odsSchemaName).append(".").append("TESTPLAN_TESTCASE_LOOKUP TTL ON ")
			.append("ER.TESTCASE_ID=TTL.TESTCASE_ID").append(" LEFT JOIN ")
			.append(odsSchemaName).append(".").append("TESTCASE TC ON ").append("TC.TESTCASE_ID=TTL.TESTCASE_ID")
			.append(" WHERE ER.EXECUTION_RESULT_ID<>-1 AND ER.ISSOFTDELETED=0 AND ER.START_DATE > ?").append(" ) TEMP GROUP BY TESTPLAN_ID ,")
			.append(" EXECRES_CLASS_ID,TESTCASE_ID,PROJECT_ID,")
			.append(" COMPONENT_ID,START_DATE");

			pStmt = dataWarehouseConnection.prepareStatement(querySB.toString());
			long lookingUp = System.currentTimeMillis();
			// The truncation date is read after preparing but before binding, and its time is
			// charged to lookup time.
			Timestamp lastRunDate = DataWarehouseFunctions.getTruncationDate(dataWarehouseConnection, dwService.getConfigSchema());
			timeLookingUp += System.currentTimeMillis() - lookingUp;
			pStmt.setObject(1, lastRunDate);
			long fetching = System.currentTimeMillis();
			rs = pStmt.executeQuery();
			fetchTime += System.currentTimeMillis() - fetching;

			// Prepared after the select has run so it exists before the loop calls
			// transformRecord.
			prepareStatements(dataWarehouseConnection);

			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

			// Each rs.next call is timed, so fetch time covers streaming the rows and not only
			// executeQuery.
			while (true) {
				fetching = System.currentTimeMillis();
				boolean next = rs.next();
				fetchTime += System.currentTimeMillis() - fetching;
				if (!next) {
					break;
				}

				record.resetAll();

				// getInt returns 0 for SQL NULL; component and plan ids are coalesced to -1 in the
				// query, but a sum whose inputs are all NULL arrives here as 0.
				record.componentId = rs.getInt("COMPONENT_ID");
				record.testCaseId = rs.getInt("TESTCASE_ID");
				record.totalExecResults = rs.getInt("TOTAL_EXERES");
				record.execResClassId = rs.getInt("EXECRES_CLASS_ID");
				record.startDate = rs.getTimestamp("START_DATE");
				record.testPlanId = rs.getInt("TESTPLAN_ID");
				record.sumPointsBlocked = rs.getInt("SUM_POINTS_BLOCKED");
				record.sumPointsInconclusive = rs
						.getInt("SUM_POINTS_INCONCLUSIVE");
				record.sumPointsAttempted = rs.getInt("SUM_POINTS_ATTEMPTED");
				record.sumPointsFailed = rs.getInt("SUM_POINTS_FAILED");
				record.sumPointsPassed = rs.getInt("SUM_POINTS_PASSED");
				record.sumPointsPermFailed = rs.getInt("SUM_POINTS_PERMFAILED");
				record.projectId = rs.getInt("PROJECT_ID");
				record.sumPointsDeferred = rs.getInt("SUM_POINTS_DEFERRED");
				record.sumPointsTotal = rs.getInt("SUM_POINTS_TOTAL");

				// Counts grouped rows, not raw execution results.
				selected++;

				transformRecord(dataWarehouseConnection, record, idHolder);

			}
		} catch (TeamRepositoryException e) {
			logger.error(e.getMessage(), e);
			result = false;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			result = false;
		} finally {
			try {
				// Runs in finally, so statistics refresh even after a failure; its own failure is
				// only logged and does not change result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_EXECRESULT_DATE_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (rs != null) {
					rs.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				closeStatements();
			} catch (SQLException e) {
				// Setting result first lets the inner finally report the build as failed; the
				// method then returns false.
				result = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				// Measured here, so the total includes the statistics update and closing.
				totalTime = System.currentTimeMillis() - start;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), result);
			}
		}
		return result;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		// Columns and placeholders must stay in the same order as the parameter indexes in
		// insertRecord: 17 columns, 17 placeholders.
		StringBuilder insertSQL = new StringBuilder("COMPONENT_ID, TESTCASE_ID, TOTAL_EXERES,  ")
		.append("EXECRESDT_METRICS_ID, REC_DATETIME,EXECRES_CLASS_ID, DAY_OF_ID, TESTPLAN_ID, SUM_POINTS_BLOCKED, ")
		.append("SUM_POINTS_INCONCLUSIVE,SUM_POINTS_ATTEMPTED,SUM_POINTS_FAILED,SUM_POINTS_PASSED,SUM_POINTS_PERMFAILED,PROJECT_ID,")
		.append("SUM_POINTS_DEFERRED,SUM_POINTS_TOTAL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,? ,? , ?, ?, ?)");

		// The column list is joined after the opening parenthesis added here.
		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".")
		.append("F_EXECRESULT_DATE_METRICS").append(" (").append(insertSQL);
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());

	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);

	}

	private void transformRecord(Connection dw, ExecResDateMetrics record, ETLUtil.IdHolder idHolder) throws SQLException {

		long lookingUp = System.currentTimeMillis();
		// Resolves the start date to a day id; the time is charged to lookup time.
		record.dayOfId = ETLUtil.getETLDateId(record.startDate, dwSchemaName,dw,dbVendor);
		timeLookingUp += System.currentTimeMillis() - lookingUp;
		// A value of -1 means no day id was found: the row is counted as ignored and not inserted,
		// and no key is generated for it.
		if (record.dayOfId == -1) {
			ignored++;
		} else {
			loadRecordIntoDW(dw, record, idHolder);
		}
	}


	private void loadRecordIntoDW(Connection dw, ExecResDateMetrics record, ETLUtil.IdHolder idHolder) throws SQLException {
		
		int tableId = -1;
		
		long lookingUp = System.currentTimeMillis();
		// Produces the next EXECRESDT_METRICS_ID value; the same idHolder from execute is passed
		// for every row of one build.
		tableId = ETLUtil.generateId(dw, "EXECRESDT_METRICS_ID", "F_EXECRESULT_DATE_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp += System.currentTimeMillis() - lookingUp;
		
	
		
		record.execResDateMetricId = tableId;
		insertRecord(dw, insertRecordStmt, record);
	
	}

	private void insertRecord(
            Connection dw,
            PreparedStatement statement,
            ExecResDateMetrics record) throws SQLException {

        statement.setInt(1, record.componentId);
        statement.setInt(2, record.testCaseId);
        statement.setInt(3, record.totalExecResults);
        statement.setInt(4, record.execResDateMetricId);
        // REC_DATETIME receives the time of this insert, not the execution start date.
        statement.setTimestamp(5, ETLUtil.getCurrentTime());
        statement.setInt(6, record.execResClassId);
        statement.setInt(7, record.dayOfId);
        statement.setInt(8, record.testPlanId);
        statement.setInt(9, record.sumPointsBlocked);
        statement.setInt(10, record.sumPointsInconclusive);
        statement.setInt(11, record.sumPointsAttempted);
        statement.setInt(12, record.sumPointsFailed);
        statement.setInt(13, record.sumPointsPassed);
        statement.setInt(14, record.sumPointsPermFailed);
        statement.setInt(15, record.projectId);
        statement.setInt(16, record.sumPointsDeferred);
        statement.setInt(17, record.sumPointsTotal);

        // Only the execute call is timed, and inserted is incremented only when it returns without
        // throwing.
        long inserting = System.currentTimeMillis();
        statement.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - inserting;
    }


	/**
	 * Mutable per-row holder; -1 marks ids not yet set, and sums default to 0.
	 */
	private class ExecResDateMetrics {

		public Timestamp startDate;

		public int execResDateMetricId = -1;

		public int componentId = -1;

		public int testCaseId = -1;

		public int totalExecResults;

		public int execResClassId = -1;

		public int dayOfId = -1;

		public int testPlanId = -1;

		public int sumPointsBlocked;
		
		public int sumPointsInconclusive;
		
		public int sumPointsAttempted;
		
		public int sumPointsFailed;
		
		public int sumPointsPassed;
		
		public int sumPointsPermFailed;
		
		public int projectId = -1;
		
		public int sumPointsDeferred;
		
		public int sumPointsTotal;
		
		  /**
		   * Restores the same defaults as the field initializers, except startDate, which each row
		   * overwrites from START_DATE.
		   */
		  public void resetAll() {
			    this.execResDateMetricId = -1;
			    this.testCaseId = -1;
			    this.componentId = -1;
			    this.totalExecResults = 0;
			    this.execResClassId = -1;
			    this.dayOfId = -1;
			    this.testPlanId = -1;
			    this.sumPointsBlocked = 0;
			    this.sumPointsInconclusive = 0;
			    this.sumPointsAttempted = 0;
			    this.sumPointsFailed = 0;
			    this.sumPointsPassed = 0;
			    this.sumPointsPermFailed = 0;
			    this.projectId = -1;
			    this.sumPointsDeferred = 0;
			    this.sumPointsTotal = 0;
		  }
	}

}
