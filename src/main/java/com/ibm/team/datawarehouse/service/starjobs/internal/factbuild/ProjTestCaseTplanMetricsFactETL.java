/*
 * Builds a snapshot of how many live test cases each project has per test plan, test case class
 * and state. execute runs one grouped query over the ODS test case data and reads each group row
 * into a single reused TestCaseMetrics holder. For each row, loadRecordIntoDW generates an id and
 * insertRecord writes the same values to a history fact table and a current-snapshot fact table.
 * The prepared statements are created only after the query has run and are closed in the finally
 * block. Counters and timers are shared fields that the helpers add to, and they are logged once
 * at the end.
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

public class ProjTestCaseTplanMetricsFactETL implements IStarETLBuild{

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement lookupTestCaseStateStmt;
    private String dwSchemaName;
	
	/**
	 * Run counters and millisecond timers, reported in execute's finally block; inserted goes up
	 * once per executed insert.
	 */
	private long selected = 0;
	private long updated = 0;
    private long inserted = 0;
    private long ignored = 0;
    private long timeInserting = 0;
    private long timeUpdating = 0;
    private long timeLookingUp = 0;
    private long fetchTime = 0;
    private long totalTime = 0;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		Statement statement = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		TestCaseMetrics testCaseMetrics = new TestCaseMetrics();
		
		try{
			statement = dataWarehouseConnection.createStatement();
			long start = System.currentTimeMillis();
			// One date id, taken from the current time, is stamped on every row, so a run adds one
			// dated snapshot.
			int etlDateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp+= (System.currentTimeMillis() - start);

			StringBuilder queryBldr = new StringBuilder();
			// The CASE uses the test case's own plan unless it is -1, then falls back to the
			// lookup table. For example, own plan -1 with a lookup row for plan 7 gives 7, and
			// with no lookup row it gives -1. A case with several lookup rows is counted once for
			// each plan. The -1 test case row and soft-deleted cases are left out.
			queryBldr.append("SELECT DATE_ID,PROJECT_ID, TESTPLAN_ID, TESTCASE_CLASS_ID, TESTCASE_STATE_ID, count(TESTCASE_ID) as TOTAL_TESTCASES")
				.append(" FROM (")
				.append(" SELECT ").append(etlDateId).append(" AS DATE_ID,TC.TESTCASE_ID,TC.PROJECT_ID, ")
				.append(" CASE WHEN (TC.TESTPLAN_ID=-1) THEN COALESCE(TTL.TESTPLAN_ID, -1) ELSE TC.TESTPLAN_ID END AS TESTPLAN_ID, ")
				.append(" TC.TESTCASE_CLASS_ID, ")
				.append(" TC.TESTCASE_STATE_ID ")
				.append(" FROM ").append(odsSchemaName).append(".TESTCASE TC ")
				.append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN_TESTCASE_LOOKUP TTL ON TC.TESTCASE_ID=TTL.TESTCASE_ID ")
				.append(" WHERE TC.TESTCASE_ID<>-1 AND TC.ISSOFTDELETED=0 ) TEMP group by PROJECT_ID, TESTPLAN_ID, DATE_ID,TESTCASE_CLASS_ID, TESTCASE_STATE_ID");

			start = System.currentTimeMillis();
			resultSet = statement.executeQuery(queryBldr.toString());
			fetchTime += (System.currentTimeMillis() - start);
			
			prepareStatements(dataWarehouseConnection);
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			
			// The call to next() is timed on its own so that row fetching is added to fetchTime.
			while (true) {
				start = System.currentTimeMillis();
				boolean hasNext = resultSet.next();
				fetchTime += (System.currentTimeMillis() - start);
				if(!hasNext) {
					break;
				}
				// The holder is shared across rows, so it is reset to its defaults before each row
				// is read in.
				testCaseMetrics.resetAll();
				testCaseMetrics.dateId = resultSet.getInt("DATE_ID");
				testCaseMetrics.projectId = resultSet.getInt("PROJECT_ID");
				testCaseMetrics.testPlanId = resultSet.getInt("TESTPLAN_ID");
				testCaseMetrics.testCaseClassId = resultSet.getInt("TESTCASE_CLASS_ID");
				testCaseMetrics.stateId = resultSet.getInt("TESTCASE_STATE_ID");
				testCaseMetrics.totalTestCases = resultSet.getInt("TOTAL_TESTCASES");
				selected ++;
				transformRecord(dataWarehouseConnection, testCaseMetrics, idHolder);
			}
		} catch(SQLException ex){
			logger.error(ex.getMessage(), ex);
			succeeded = false;
		} finally {
			// Statistics on both fact tables are refreshed even when the load failed; an error
			// here is only logged and leaves succeeded as it was.
			try {
				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, "F_PROJ_TESTCASE_TPLN_METRICS");
				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, "F_C_PROJ_TESTCASE_TPLN_METRICS");
			} catch (TeamRepositoryException ex) {
				logger.error(ex.getMessage(), ex);
			}
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
				closeStatements();
			} catch (SQLException ex) {
				// When a close fails, the method returns false, but the inner finally still runs
				// first, so the counts and times are logged with succeeded false.
				succeeded = false;
				return false;
			} finally{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis()-startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder queryBldr = new StringBuilder();
		// The column list is shared by both inserts, so both tables get the same column order.
		// Parameter positions 1 to 8 must match the setters in insertRecord.
		queryBldr.append("TSTCASE_METRIC_ID, TOTAL_TESTCASES, DATE_ID, TESTPLAN_ID,  ")
			.append("REC_DATETIME, TESTCASE_CLASS_ID, ")
			.append("STATE_ID, PROJECT_ID ")
			.append(") VALUES (?,?,?,?,?,?,?,?)");

		StringBuilder insDWSb = new StringBuilder();
		insDWSb.append("INSERT INTO ").append(dwSchemaName).append(".F_PROJ_TESTCASE_TPLN_METRICS (").append(queryBldr);

		insertRecordStmt = conn.prepareStatement(insDWSb.toString());

		StringBuilder insDWCurSnapSb = new StringBuilder();
		insDWCurSnapSb.append("INSERT INTO ").append(dwSchemaName).append(".F_C_PROJ_TESTCASE_TPLN_METRICS (").append(queryBldr);

		insertRecordCSStmt= conn.prepareStatement(insDWCurSnapSb.toString());
		
		lookupTestCaseStateStmt = conn.prepareStatement(ETLLookups.lookupTestCaseStateIdSQL(dwSchemaName));
	}
	
	private void closeStatements() throws SQLException{
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupTestCaseStateStmt);
	}
	
	private void transformRecord(
		Connection dw,
		TestCaseMetrics testCaseMetrics,
		ETLUtil.IdHolder idHolder) throws SQLException {

		loadRecordIntoDW(dw, testCaseMetrics, idHolder);
	}

	private void loadRecordIntoDW(
			Connection dw,
			TestCaseMetrics testCaseMetrics,
			ETLUtil.IdHolder idHolder) throws SQLException {

		int testCaseMetricId = -1;
		long start = 0;
		start = System.currentTimeMillis();
		// The id is drawn only from F_PROJ_TESTCASE_TPLN_METRICS, and idHolder carries id state
		// from one call to the next. The same id is then written to both tables.
		testCaseMetricId = ETLUtil.generateId(dw,
				"TSTCASE_METRIC_ID", "F_PROJ_TESTCASE_TPLN_METRICS",
				dwSchemaName, 0, idHolder);
		timeLookingUp+= (System.currentTimeMillis() - start);
		
		testCaseMetrics.testCaseMetricId = testCaseMetricId;
		insertRecord(dw, insertRecordStmt, testCaseMetrics);
		
		// The current-snapshot table gets the same values as the history row, so each group row
		// adds 2 to inserted.
		insertRecord(dw, insertRecordCSStmt, testCaseMetrics);

	}

	
	private void insertRecord(Connection dw, PreparedStatement statement, TestCaseMetrics testCaseMetrics) throws SQLException {

		statement.setInt(1, testCaseMetrics.testCaseMetricId);
		statement.setInt(2, testCaseMetrics.totalTestCases);
		statement.setInt(3, testCaseMetrics.dateId);
		statement.setInt(4, testCaseMetrics.testPlanId);
		// The time is read on each call, so the two rows for one group can have slightly different
		// REC_DATETIME values.
		statement.setTimestamp(5, ETLUtil.getCurrentTime());
		statement.setInt(6, testCaseMetrics.testCaseClassId);
		statement.setInt(7, testCaseMetrics.stateId);
		statement.setInt(8, testCaseMetrics.projectId);

		long start = System.currentTimeMillis();
		statement.execute();
		inserted ++;
		timeInserting += (System.currentTimeMillis() - start);
	}
	
	/**
	 * Holds one grouped result row. A value of -1 marks an id that has not been set, and the count
	 * starts at 0.
	 */
	private class TestCaseMetrics {
		public int dateId = -1;
		public int testPlanId = -1;
		public int testCaseMetricId = -1;
		public int projectId = -1;
		public int testCaseClassId = -1;
		public int stateId = -1;
		public int totalTestCases = 0;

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
