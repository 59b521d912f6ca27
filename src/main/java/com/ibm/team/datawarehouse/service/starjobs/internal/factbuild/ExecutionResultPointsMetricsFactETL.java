/*
 * Builds execution-result points fact rows for the current date. One grouped query reads the ODS
 * execution work items, left-joined to each item's current result, and sums the point columns per
 * date, class, project, test case, test plan and upper-cased verdict. Each grouped row gets its
 * verdict dimension ID looked up and a generated metric ID, and is then inserted into both the
 * history fact table and the current-snapshot fact table. execute drives the run.
 * prepareStatements must run before the row loop, because transformRecord and insertRecord use the
 * statements held in fields.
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

import org.apache.commons.logging.Log;

/**
 *	Fact table metric for generating execution result points values aggregated per project, test case, test plan and verdict
 *
 *	The source tables used in lowest level ODS:
 *	EXECUTION_RESULT
 *	EXECUTION_WORKITEM
 *
 */
public class ExecutionResultPointsMetricsFactETL
	implements IStarETLBuild
{
	/**
	 * The two insert statements share one column list, and every record is written through both of
	 * them.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement lookupVerdictStmt;

	private String dwSchemaName;
	/**
	 * These counters and timers are not reset by execute, so they keep adding up across calls on
	 * the same instance.
	 */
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
	public boolean execute(Connection dataWarehouseConnection,String odsSchemaName,
		String calmSchemaName,String dwSchemaName, Log logger, String dbVendor,
		IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());

		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;

		// Kept in a field because prepareStatements and loadRecordIntoDW build qualified table
		// names from it.
		this.dwSchemaName = dwSchemaName;
		// One holder object is reused for every grouped row and cleared by resetAll before each
		// row is filled.
		ExecResPointsMetrics metrics = new ExecResPointsMetrics();

		try
		{
			s = dataWarehouseConnection.createStatement();

			// Find the date ID of the current time
			long lookupStart = System.currentTimeMillis();
			// The same date ID goes into every selected row as a constant DATE_ID, so all rows
			// written by one run share one date.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += (System.currentTimeMillis() - lookupStart);

			// The LEFT JOIN from work items keeps items that have no current result. For those,
			// COALESCE turns the point sums to 0 and the plan and case to -1, VERDICT stays null,
			// and COUNT adds 0 for them. For example, two items with verdicts "passed" and
			// "Passed" and 3 passed points each form one group, with SUM_POINTS_PASSED 6 and
			// TOTAL_EXECRECS 2.
			StringBuilder query = new StringBuilder()
				.append("SELECT DATE_ID, EXECRES_CLASS_ID,PROJECT_ID, ")
				.append(" SUM(POINTS_PASSED) AS SUM_POINTS_PASSED,SUM(POINTS_BLOCKED) AS SUM_POINTS_BLOCKED,")
				.append("SUM(POINTS_INCONCLUSIVE) AS SUM_POINTS_INCONCLUSIVE,SUM(POINTS_ATTEMPTED) AS SUM_POINTS_ATTEMPTED,SUM(POINTS_FAILED) AS SUM_POINTS_FAILED,")
				.append("SUM(POINTS_PERMFAILED) AS SUM_POINTS_PERMFAILED,")
				.append("SUM(POINTS_DEFERRED) AS SUM_POINTS_DEFERRED,")
				.append("SUM(POINTS_TOTAL) AS SUM_POINTS_TOTAL,")
				.append("TESTPLAN_ID, TESTCASE_ID, VERDICT, COUNT(EXECUTION_RESULT_ID) AS TOTAL_EXECRECS FROM ")
				.append("(")
				.append("SELECT ").append(dateId).append(" AS DATE_ID,ER.EXECRES_CLASS_ID,")
				.append("EW.PROJECT_ID, COALESCE(ER.POINTS_PASSED,0) AS POINTS_PASSED,COALESCE(ER.POINTS_BLOCKED,0) AS POINTS_BLOCKED,")
				.append(" COALESCE(ER.POINTS_INCONCLUSIVE,0) AS POINTS_INCONCLUSIVE,COALESCE(ER.POINTS_ATTEMPTED,0) AS POINTS_ATTEMPTED,COALESCE(ER.POINTS_FAILED,0) AS POINTS_FAILED,")
				.append(" COALESCE(ER.POINTS_PERMFAILED,0) AS POINTS_PERMFAILED,")
				.append(" COALESCE(ER.POINTS_DEFERRED,0) AS POINTS_DEFERRED,COALESCE(ER.POINTS_TOTAL,0) AS POINTS_TOTAL,")
				.append("COALESCE(EW.TESTPLAN_ID,-1) AS TESTPLAN_ID,COALESCE(EW.TESTCASE_ID,-1) AS TESTCASE_ID, UPPER(ER.VERDICT) AS VERDICT, ER.EXECUTION_RESULT_ID")
				.append(" FROM ").append(odsSchemaName).append(".EXECUTION_WORKITEM EW")
				.append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON EW.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID")
				.append(" WHERE EW.EXECWORKITEM_ID>-1  AND EW.ISSOFTDELETED=0 ")
				.append(") TEMP ")
				.append("GROUP BY DATE_ID,  EXECRES_CLASS_ID,PROJECT_ID, TESTCASE_ID, TESTPLAN_ID,VERDICT");

			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query.toString());
			fetchTime += (System.currentTimeMillis() - startFetch);

			// Prepared only after the source query has run successfully.
			prepareStatements(dataWarehouseConnection);

			// A single IdHolder is shared by every generateId call in this run.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

			startFetch = System.currentTimeMillis();
			// startFetch is reset after each row is processed, so fetchTime measures only the time
			// spent in next() and not in lookups or inserts.
			while(r.next()){
				fetchTime += (System.currentTimeMillis() - startFetch);
				metrics.resetAll();

				metrics.dateId = r.getInt("DATE_ID");
				metrics.execResClassId = r.getInt("EXECRES_CLASS_ID");
				// PROJECT_ID is not coalesced in the query, and JDBC getInt returns 0 for SQL
				// NULL.
				metrics.projectId = r.getInt("PROJECT_ID");
				metrics.testPlanId = r.getInt("TESTPLAN_ID");
				metrics.testCaseId = r.getInt("TESTCASE_ID");
				// Null when the work item has no current result.
				final String verdict = r.getString("VERDICT");
				metrics.verdict = verdict;
				metrics.sumPointsPassed = r.getInt("SUM_POINTS_PASSED");
				metrics.sumPointsBlocked = r.getInt("SUM_POINTS_BLOCKED");
				metrics.sumPointsInconclusive = r.getInt("SUM_POINTS_INCONCLUSIVE");
				metrics.sumPointsAttempted = r.getInt("SUM_POINTS_ATTEMPTED");
				metrics.sumPointsFailed = r.getInt("SUM_POINTS_FAILED");
				metrics.sumPointsPermFailed = r.getInt("SUM_POINTS_PERMFAILED");
				metrics.totalCurExecResults = r.getInt("TOTAL_EXECRECS");
				metrics.sumPointsDeferred = r.getInt("SUM_POINTS_DEFERRED");
				metrics.sumPointsTotal = r.getInt("SUM_POINTS_TOTAL");

				// Counts grouped rows, not source work items.
				selected++;
				transformRecord(dataWarehouseConnection, metrics, idHolder);

				startFetch = System.currentTimeMillis();
			}
			fetchTime += (System.currentTimeMillis() - startFetch);

		}
		catch (SQLException e)
		{
			// The first failing row stops the loop, and the run is reported as failed.
			logger.error(e.getMessage(), e);
			succeeded = false;
		}
		finally
		{
			try
			{
				// Statistics are refreshed for both fact tables even when the load failed.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_EXECRESPOINTS_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_EXECRESPOINTS_METRICS");
			}
			catch (TeamRepositoryException e)
			{
				// A statistics failure is only logged and leaves succeeded unchanged.
				logger.error(e.getMessage(), e);
			}
			try
			{
				if(r != null) r.close();
				if(s != null) s.close();
				closeStatements();
			}
			catch (SQLException e)
			{
				succeeded = false;
				// The inner finally still logs counts and times before this return, so a close
				// failure reports failure even after a successful load.
				return false;
			}
			finally
			{
				// inserted grows by two for each selected row, because each row goes into both
				// tables.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		// This column list has 17 placeholders, and their order must match the parameter indexes
		// set in insertRecord.
		StringBuilder insertSQL =
				new StringBuilder()
					.append("EXECRES_METRIC_ID, SUM_POINTS_PASSED, SUM_POINTS_BLOCKED, SUM_POINTS_ATTEMPTED,  ")
					.append("SUM_POINTS_FAILED, SUM_POINTS_INCONCLUSIVE, REC_DATETIME, TESTCASE_ID, TESTPLAN_ID, DATE_ID, ")
					.append("EXECRES_CLASS_ID, VERDICT_ID, TOTAL_CURRENT_EXECRES, SUM_POINTS_PERMFAILED, PROJECT_ID, ")
					.append("SUM_POINTS_DEFERRED, SUM_POINTS_TOTAL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		StringBuilder insDWSb = new StringBuilder()
			.append("INSERT INTO ").append(dwSchemaName).append(".F_EXECRESPOINTS_METRICS (")
					.append(insertSQL);

		StringBuilder insDWCurSnapSb = new StringBuilder()
			.append("INSERT INTO ").append(dwSchemaName).append(".F_C_EXECRESPOINTS_METRICS (")
					.append(insertSQL);

		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString());

		// Looks up a verdict ID by its name in the D_VERDICT dimension.
		lookupVerdictStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "VERDICT_ID", "D_VERDICT"));
	}

	private void closeStatements() throws SQLException {

		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupVerdictStmt);
	}

	private void transformRecord(Connection dw, ExecResPointsMetrics record, ETLUtil.IdHolder idHolder) throws SQLException
	{
		//Using lookups find IDs in DW for the values returned in the result set
		long lookupStart = System.currentTimeMillis();
		// The verdict name arrives already upper-cased by the source query.
		record.verdictId = ETLLookups.lookupIdFromName(dw, record.verdict, lookupVerdictStmt);
		timeLookingUp += (System.currentTimeMillis() - lookupStart);

		loadRecordIntoDW(dw, record, idHolder);
	}

	private void loadRecordIntoDW(Connection dw, ExecResPointsMetrics record, ETLUtil.IdHolder idHolder) throws SQLException
	{
		int tableId = -1;

		long lookupStart = System.currentTimeMillis();
		// The ID is generated against the history table only and reused for the snapshot row, so
		// each pair of rows shares one EXECRES_METRIC_ID.
		tableId = ETLUtil.generateId(dw, "EXECRES_METRIC_ID", "F_EXECRESPOINTS_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp += (System.currentTimeMillis() - lookupStart);

		record.execResMetricId = tableId;
		insertRecord(dw, insertRecordStmt, record);
		insertRecord(dw, insertRecordCSStmt, record);
	}

	private void insertRecord(Connection dw, PreparedStatement s, ExecResPointsMetrics record) throws SQLException
	{
		s.setInt(1, record.execResMetricId);
		s.setInt(2, record.sumPointsPassed);
		s.setInt(3, record.sumPointsBlocked);
		s.setInt(4, record.sumPointsAttempted);
		s.setInt(5, record.sumPointsFailed);
		s.setInt(6, record.sumPointsInconclusive);
		// The timestamp is read on each call, so the history row and the snapshot row can carry
		// slightly different REC_DATETIME values.
		s.setTimestamp(7, ETLUtil.getCurrentTime());
		s.setInt(8, record.testCaseId);
		s.setInt(9, record.testPlanId);
		s.setInt(10, record.dateId);
		s.setInt(11, record.execResClassId);
		s.setInt(12, record.verdictId);
		s.setInt(13, record.totalCurExecResults);
		s.setInt(14, record.sumPointsPermFailed);
		s.setInt(15, record.projectId);
		s.setInt(16, record.sumPointsDeferred);
		s.setInt(17, record.sumPointsTotal);

		long insertStart = System.currentTimeMillis();
		s.execute();
		// Counted only after execute returns, so an insert that throws is not counted.
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);

	}

	/**
	 * Holds one grouped row between fetching and inserting. A value of -1 marks an ID that has not
	 * been set, and the sums default to 0.
	 */
	private class ExecResPointsMetrics {
		public int execResMetricId = -1;
		public int dateId = -1;
		public int testCaseId = -1;
		public int testPlanId = -1;
		public int execResClassId = -1;
		public int projectId = -1;
		public String verdict;
		public int verdictId = -1;
		public int sumPointsBlocked;
		public int sumPointsPassed;
		public int sumPointsAttempted;
		public int sumPointsFailed;
		public int sumPointsInconclusive;
		public int sumPointsPermFailed;
		public int totalCurExecResults;
		public int sumPointsDeferred;
		public int sumPointsTotal;

		/**
		 * Called once per row so that no value, such as a verdict ID, carries over from the
		 * previous row.
		 */
		public void resetAll()
		{
			execResMetricId = -1;
			dateId = -1;
			testCaseId = -1;
			testPlanId = -1;
			execResClassId = -1;
			projectId = -1;
			verdict = null;
			verdictId = -1;
			sumPointsBlocked = 0;
			sumPointsPassed = 0;
			sumPointsAttempted = 0;
			sumPointsFailed = 0;
			sumPointsInconclusive = 0;
			sumPointsPermFailed = 0;
			totalCurExecResults = 0;
			sumPointsDeferred = 0;
			sumPointsTotal = 0;
		}
	}

}
