/*
 * Builds test case metric fact rows from the ODS tables. One aggregation query counts non-deleted
 * test cases per date, project, test plan, class and state. Each result row is copied into a
 * reused holder and given a generated id. It is then inserted under that same id into both the
 * history fact table and the current-snapshot fact table. Row counts and timings accumulate in
 * instance fields and are logged when the run ends.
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

public class TestCaseMetricsFactETL implements IStarETLBuild {
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement lookupTestCaseStateStmt;

	private String dwSchemaName;

	/**
	 * Tallies for the end-of-run log; inserted grows once per table write, so one selected row
	 * adds two.
	 */
	private long selected, updated, inserted, ignored;
	/**
	 * Elapsed milliseconds summed per activity across the run, measured with
	 * System.currentTimeMillis around each call.
	 */
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;

	/**
	 * Returns false if the query, an insert or closing a statement throws SQLException; statistics
	 * errors are only logged and leave the result unchanged.
	 */
	@Override
	public boolean execute(Connection con, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet rs = null;
		this.dwSchemaName = dwSchemaName;
		int dateId = -1;
		StringBuilder sb = null;
		TestCaseMetrics testCaseMetrics = new TestCaseMetrics();

		try {

			s = con.createStatement();

			long timeBegin = System.currentTimeMillis();
			// The date id is resolved once, so every row of this run carries the same DATE_ID,
			// embedded as a literal in the query.
			dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, con, dbVendor);
			timeLookingUp += System.currentTimeMillis() - timeBegin;

			// A test case's own plan wins when above -1, otherwise the lookup plan, otherwise -1;
			// e.g. TESTPLAN_ID -1 with no lookup row groups under plan -1, while two lookup rows
			// count that test case once under each plan.
			sb = new StringBuilder(
					"SELECT DATE_ID,PROJECT_ID, TESTPLAN_ID, TESTCASE_CLASS_ID, TESTCASE_STATE_ID, "
							+ "count(TESTCASE_ID) as TOTAL_TESTCASES")
							.append(" FROM (").append(" SELECT ").append(dateId)
							.append(" AS DATE_ID,TC.TESTCASE_ID,TC.PROJECT_ID,")
							.append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(TTL.TESTPLAN_ID,-1) END AS TESTPLAN_ID,")
							.append(" TC.TESTCASE_CLASS_ID, ")
							.append(" TC.TESTCASE_STATE_ID ").append(" FROM ")
							.append(odsSchemaName).append(".TESTCASE TC")
							.append(" LEFT JOIN ").append(odsSchemaName)
							.append(".TESTPLAN_TESTCASE_LOOKUP TTL ")
							.append("ON TC.TESTCASE_ID=TTL.TESTCASE_ID ")
							.append(" WHERE TC.TESTCASE_ID<>-1 AND TC.ISSOFTDELETED=0 ) TEMP ")
							.append("group by PROJECT_ID, TESTPLAN_ID, DATE_ID,TESTCASE_CLASS_ID, TESTCASE_STATE_ID");

			long timeBeforeFetch = System.currentTimeMillis();
			// run the aggregation query on the ODS tables
			rs = s.executeQuery(sb.toString());
			fetchTime += System.currentTimeMillis() - timeBeforeFetch;

			// Must run before the loop, since insertRecord reads the statement fields set here.
			prepareStatements(con);

			// One holder is passed to every generateId call of this run.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			while (true) {
				// check if there is another row
				timeBeforeFetch = System.currentTimeMillis();
				boolean hasMoreRows = rs.next();
				fetchTime += System.currentTimeMillis() - timeBeforeFetch;
				if (!hasMoreRows)
					break;

				// Clears the previous row's values, including the metric id that loadRecordIntoDW
				// fills in later.
				testCaseMetrics.resetAll();
				testCaseMetrics.dateId = rs.getInt("DATE_ID");
				testCaseMetrics.projectId = rs.getInt("PROJECT_ID");
				testCaseMetrics.testPlanId = rs.getInt("TESTPLAN_ID");
				testCaseMetrics.testCaseClassId = rs.getInt("TESTCASE_CLASS_ID");
				testCaseMetrics.stateId = rs.getInt("TESTCASE_STATE_ID");
				testCaseMetrics.totalTestCases = rs.getInt("TOTAL_TESTCASES");
				selected++;
				transformRecord(con, testCaseMetrics, idHolder);
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Runs in finally, so both tables get statistics refreshed even after a partial or
				// failed load.
				dwService.updateStatistics(con, dwSchemaName, "F_TESTCASE_METRICS");
				dwService.updateStatistics(con, dwSchemaName, "F_C_TESTCASE_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
				closeStatements();
			} catch (SQLException e) {
				succeeded = false;
				// The inner finally still logs counts and times before this return takes effect.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);

			}
		}
		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		// Shared column list and eight placeholders; the two INSERTs differ only by table name, so
		// insertRecord's parameter order fits both.
		StringBuilder insertSQL = new StringBuilder(
				"TSTCASE_METRIC_ID, "
						+ "TOTAL_TESTCASES, DATE_ID, TESTPLAN_ID, "
						+ "REC_DATETIME, TESTCASE_CLASS_ID, STATE_ID, "
						+ "PROJECT_ID ) VALUES (?, ?, ?, ?,"
						+ "?, ?,?,?)");

		StringBuilder insDWSb = new StringBuilder("INSERT INTO ")
		.append(dwSchemaName).append(".").append("F_TESTCASE_METRICS (")
		.append(insertSQL);
		StringBuilder insDWCurSnapSb = new StringBuilder("INSERT INTO ")
		.append(dwSchemaName).append(".").append("F_C_TESTCASE_METRICS (")
		.append(insertSQL);

		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString());
		lookupTestCaseStateStmt = conn.prepareStatement(ETLLookups.lookupTestCaseStateIdSQL(dwSchemaName));
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupTestCaseStateStmt);
	}

	private void transformRecord(Connection dw,
			TestCaseMetrics testCaseMetrics, ETLUtil.IdHolder idHolder)
					throws SQLException {


		loadRecordIntoDW(dw, testCaseMetrics, idHolder);
	}

	private void loadRecordIntoDW(Connection dw,
			TestCaseMetrics testCaseMetrics, ETLUtil.IdHolder idHolder)
					throws SQLException {

		int TSTCASE_METRIC_ID = -1;
		// Generate the id of the new fact row
		long timeBeforeLookup = System.currentTimeMillis();
		// The id comes from F_TESTCASE_METRICS and is reused for the snapshot row, so both rows of
		// a group share one key.
		TSTCASE_METRIC_ID = ETLUtil.generateId(dw, "TSTCASE_METRIC_ID",
				"F_TESTCASE_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp += System.currentTimeMillis() - timeBeforeLookup;
		testCaseMetrics.testCaseMetricId = TSTCASE_METRIC_ID;
		// History row first, then snapshot row, each from the same holder values.
		insertRecord(dw, insertRecordStmt, testCaseMetrics);
		insertRecord(dw, insertRecordCSStmt, testCaseMetrics);
	}

	private void insertRecord(Connection dw, PreparedStatement ps,
			TestCaseMetrics testCaseMetrics) throws SQLException {

		// Parameter indexes 1 to 8 follow the column order built in prepareStatements.
		ps.setInt(1, testCaseMetrics.testCaseMetricId);
		ps.setInt(2, testCaseMetrics.totalTestCases);
		ps.setInt(3, testCaseMetrics.dateId);
		ps.setInt(4, testCaseMetrics.testPlanId);

		// Taken per insert, so the history and snapshot rows of one group can get slightly
		// different timestamps.
		ps.setTimestamp(5, ETLUtil.getCurrentTime());
		ps.setInt(6, testCaseMetrics.testCaseClassId);
		ps.setInt(7, testCaseMetrics.stateId);
		ps.setInt(8, testCaseMetrics.projectId);

		// Insert the row.
		long timeBeforeInsert = System.currentTimeMillis();
		ps.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - timeBeforeInsert;
	}

	/**
	 * Mutable holder for one aggregated row; -1 marks an id not yet set and 0 an empty count.
	 */
	private class TestCaseMetrics {

		public int dateId = -1; // Foreign Key in the F_TESTCASE_METRICS
		public int testPlanId = -1; // Foreign key to the test plan in the F_TESTCASE_METRICS
		public int testCaseMetricId = -1; // Primary Key in the F_TESTCASE_METRICS

		// Maps to the F_TESTCASE_METRICS columns
		public int projectId = -1; 
		public int testCaseClassId = -1;
		public int stateId = -1;
		public int totalTestCases = 0; 


		/**
		 * Restores the same defaults as the field initializers.
		 */
		public void resetAll() {
			dateId = -1;
			testPlanId = -1;
			testCaseMetricId = -1;
			projectId = -1; 
			testCaseClassId = -1;
			stateId = -1;
			totalTestCases = 0; 

		}

	}

}
