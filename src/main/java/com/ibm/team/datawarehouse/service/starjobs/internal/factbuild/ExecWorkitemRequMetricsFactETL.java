/*
 * Builds two warehouse fact tables from operational data by running one aggregate query over
 * execution work items that aren't soft-deleted. The query groups them by date, class, project,
 * release, requirement, test plan, configuration and verdict, then counts the items and sums their
 * weights. execute runs the query, then prepares the insert and verdict-lookup statements; each
 * grouped row passes through transformRecord (verdict id lookup) and loadRecordIntoDW (id
 * generation and two inserts). Row counters and timings accumulate in instance fields and are
 * logged once in the finally block, after table statistics are updated and all statements are
 * closed.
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
 * Executes Fact ETL for F_EXEC_WORKITEM_REQU_METRICS and F_C_EXEC_WORKITEM_REQU_METRICS
 *
 */
public class ExecWorkitemRequMetricsFactETL implements IStarETLBuild {
	/**
	 * Insert into F_EXEC_WORKITEM_REQU_METRICS; this and the next two statements stay null until
	 * initPrepareStatements runs after the select succeeds.
	 */
	private PreparedStatement insertRecordStmt;
	/**
	 * Same insert aimed at F_C_EXEC_WORKITEM_REQU_METRICS, fed identical values per row.
	 */
	private PreparedStatement insertRecordCSStmt;
	private PreparedStatement lookupDimStmt;

	/**
	 * Kept so initPrepareStatements and loadRecordIntoDW can build schema-qualified table names
	 * without extra parameters.
	 */
	private String dwSchemaName;
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeInserting;
	private long timeUpdating;
	/**
	 * Covers the date id lookup, every verdict lookup and every metric id generation.
	 */
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	public ExecWorkitemRequMetricsFactETL() {
	}

	/**
	 * Returns false if the query, a lookup or an insert throws SQLException, or if closing fails;
	 * a statistics update failure is only logged and doesn't change the result.
	 */
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		this.dwSchemaName = dwSchemaName;
		// A single holder is reused for every row: each column is overwritten per row and
		// verdictId is refilled in transformRecord, so no value leaks from one row to the next.
		ExecWorkitemReqmntMetrics execWIReqmnt = new ExecWorkitemReqmntMetrics();
		try {
			long lookupStart = System.currentTimeMillis();
			// The date id is resolved once and embedded as a literal, so every row written in one
			// run carries the same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor); 
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			// Inner subquery A picks per work item a requirement from the test-case lookup when
			// above -1, else from the work-item lookup, else -1; the test plan is the work item's
			// own when above -1, else the test case's, else -1. DISTINCT collapses duplicate join
			// rows, but a test case linked to requirements 7 and 9 still yields two rows, so that
			// item is counted under both. Null releases, configurations and weights become -1, -1
			// and 0 so they group together.
			StringBuilder selectSQL = new StringBuilder(" SELECT ")
				.append(" DATE_ID, EXECWORKIT_CLASS_ID, PROJECT_ID, ")
				.append(" RELEASE_ID, REQUIREMENT_ID, TESTPLAN_ID, CONFIGURATION_ID, VERDICT, ")
				.append(" count(EXECWORKITEM_ID) AS NUMBER_EXECWKITM, sum(WEIGHT) AS SUM_WEIGHT FROM ")
				.append(" (SELECT ")
				.append(dateId).append(" AS DATE_ID, ")
				.append("C.EXECWORKIT_CLASS_ID, A.EXECWORKITEM_ID,C.PROJECT_ID, ")
				.append(" COALESCE(R.RELEASE_ID,-1) AS RELEASE_ID, A.REQUIREMENT_ID, A.TESTPLAN_ID,")
				.append(" COALESCE(C.CONFIGURATION_ID,-1) AS CONFIGURATION_ID,")
				.append("UPPER(ER.VERDICT) AS VERDICT, ")
				.append(" COALESCE(C.WEIGHT,0) AS WEIGHT") // In case weights are set to null in ODS
				.append(" FROM ( ")
				// Determine requirement and test plans associated
				.append(" SELECT  DISTINCT C.EXECWORKITEM_ID, ")
				.append(" CASE WHEN RT.REQUIREMENT_ID>-1 THEN RT.REQUIREMENT_ID ELSE COALESCE(RC.REQUIREMENT_ID,-1) END AS REQUIREMENT_ID, ")
				.append(" CASE WHEN C.TESTPLAN_ID>-1 THEN  C.TESTPLAN_ID ELSE COALESCE(TC.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
				.append(" FROM ").append(odsSchemaName)
				.append(".EXECUTION_WORKITEM C")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".REQUIREMENT_TESTCASE_LOOKUP RT ON RT.TESTCASE_ID=C.TESTCASE_ID")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".REQUIREMENT_EXECWRKITEM_LOOKUP RC ON RC.EXECWORKITEM_ID=C.EXECWORKITEM_ID")
				.append(" ) A ")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".EXECUTION_WORKITEM C ON A.EXECWORKITEM_ID=C.EXECWORKITEM_ID")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".EXECUTION_RESULT ER ON C.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".TESTCASE TC ON TC.TESTCASE_ID=C.TESTCASE_ID")
				.append(" LEFT JOIN ").append(odsSchemaName)
				.append(".REQUIREMENT R ON R.REQUIREMENT_ID=A.REQUIREMENT_ID")
				.append(" WHERE C.EXECWORKITEM_ID <> -1 AND C.ISSOFTDELETED=0 ) TEMP ")
				.append(" GROUP BY DATE_ID, EXECWORKIT_CLASS_ID, PROJECT_ID, RELEASE_ID, REQUIREMENT_ID, TESTPLAN_ID, CONFIGURATION_ID, VERDICT ");
			s = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - startFetch;
			// Prepared only after the select has run, so a failing query never creates the insert
			// statements.
			initPrepareStatements(dataWarehouseConnection);
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			// next() is timed separately, which is why the loop uses an explicit break rather than
			// while (r.next()).
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone)
					break;
				execWIReqmnt.dateId = r.getInt("DATE_ID");
				execWIReqmnt.execWorkitemClassId = r.getInt("EXECWORKIT_CLASS_ID");
				execWIReqmnt.projectId = r.getInt("PROJECT_ID");
				execWIReqmnt.requirementId = r.getInt("REQUIREMENT_ID");
				execWIReqmnt.releaseId = r.getInt("RELEASE_ID");
				execWIReqmnt.testPlanId = r.getInt("TESTPLAN_ID");
				execWIReqmnt.configurationId = r.getInt("CONFIGURATION_ID");
				execWIReqmnt.verdict = r.getString("VERDICT");
				// SUM_WEIGHT and NUMBER_EXECWKITM are aggregate results read as int.
				execWIReqmnt.sumWeight = r.getInt("SUM_WEIGHT");
				execWIReqmnt.numberExecWKItem = r.getInt("NUMBER_EXECWKITM");
				selected++;
				transformRecord(dataWarehouseConnection, execWIReqmnt, idHolder);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		}finally {
			// update table statistics
			try {
				// Statistics are refreshed for both tables even when the load failed partway.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName,
						"F_EXEC_WORKITEM_REQU_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName,
						"F_C_EXEC_WORKITEM_REQU_METRICS");
			} catch (TeamRepositoryException e){
				logger.error(e.getMessage(), e);
			}
			// A close failure returns false from inside finally, but the nested finally still logs
			// counts and times first.
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closeStatements();
			}catch (SQLException e){
				succeeded = false;
				return false;
			}finally{
				EtlLoggingUtil.logEtlRecords(logger, inserted,  selected,  updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,  timeUpdating, timeLookingUp,
						fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {
		// The %s placeholder is later filled by Formatter with a table suffix, turning one
		// template into the two table-specific inserts.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append(" (PROJECT_ID, RELEASE_ID, REQUIREMENT_ID, TESTPLAN_ID, NUMBER_EXECWKITM, ")
				.append(" DATE_ID, VERDICT_ID, EXECWORKIT_CLASS_ID, REC_DATETIME, ")
				.append(" CONFIGURATION_ID, SUM_WEIGHT, EXECWORKITEM_METRIC_ID) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
		// Yields schema + ".F_EXEC_WORKITEM_REQU_METRICS" followed by the column list and twelve
		// parameters.
		insertRecordStmt = conn.prepareStatement(
				new Formatter().format(insertSQL.toString(), ".F_EXEC_WORKITEM_REQU_METRICS").toString());
		insertRecordCSStmt = conn.prepareStatement(
				new Formatter().format(insertSQL.toString(), ".F_C_EXEC_WORKITEM_REQU_METRICS").toString());
		// Verdict lookup statement reused for every row via ETLLookups.lookupDimensionId.
		lookupDimStmt = conn.prepareStatement(ETLLookups.lookupVerdictIdSQL(dwSchemaName));
	}

	/**
	 * Resolves the verdict text to its dimension id, then hands the completed record to
	 * loadRecordIntoDW.
	 */
	private void transformRecord(Connection dw, ExecWorkitemReqmntMetrics exeWorkitemReqmntMetrics, ETLUtil.IdHolder idHolder)
			throws SQLException {
		long lookupStart = System.currentTimeMillis();
		// The verdict arrives upper-cased from the query, so lookups are case-insensitive with
		// respect to the ODS value.
		exeWorkitemReqmntMetrics.verdictId = ETLLookups.lookupDimensionId(dw, exeWorkitemReqmntMetrics.verdict, lookupDimStmt); 
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		loadRecordIntoDW(dw, exeWorkitemReqmntMetrics, idHolder);
	}

	private void loadRecordIntoDW(Connection dw, ExecWorkitemReqmntMetrics exeWorkitemReqmntMetrics, ETLUtil.IdHolder idHolder)
			throws SQLException {
		int metricId = -1;
		long lookupStart = System.currentTimeMillis();
		// One id is generated against F_EXEC_WORKITEM_REQU_METRICS and reused for both inserts, so
		// a grouped row has the same EXECWORKITEM_METRIC_ID in both tables; idHolder carries
		// generator state across rows.
		metricId = ETLUtil.generateId(dw, "EXECWORKITEM_METRIC_ID", "F_EXEC_WORKITEM_REQU_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		exeWorkitemReqmntMetrics.execWorkitemReqmntMetricId = metricId;
		// Both inserts run per row, so when every insert succeeds inserted ends at twice selected.
		insertRecord(dw, insertRecordStmt, exeWorkitemReqmntMetrics);
 		insertRecord(dw, insertRecordCSStmt, exeWorkitemReqmntMetrics);
	}

	/**
	 * Binds parameters in the column order of the INSERT template; positions 1 to 12 must stay
	 * aligned with that list.
	 */
	private void insertRecord(Connection dw, PreparedStatement s, ExecWorkitemReqmntMetrics exeWorkitemReqmntMetrics)
			throws SQLException {		
		s.setInt(1, exeWorkitemReqmntMetrics.projectId);
		s.setInt(2, exeWorkitemReqmntMetrics.releaseId);
		s.setInt(3, exeWorkitemReqmntMetrics.requirementId);
		s.setInt(4, exeWorkitemReqmntMetrics.testPlanId);
		s.setInt(5, exeWorkitemReqmntMetrics.numberExecWKItem);
		s.setInt(6, exeWorkitemReqmntMetrics.dateId);
		s.setInt(7, exeWorkitemReqmntMetrics.verdictId);
		s.setInt(8, exeWorkitemReqmntMetrics.execWorkitemClassId);
		// REC_DATETIME is taken at bind time, so the two tables' copies of a row can differ by the
		// gap between inserts.
		s.setTimestamp(9, ETLUtil.getCurrentTime());
		s.setInt(10, exeWorkitemReqmntMetrics.configurationId);
		s.setInt(11, exeWorkitemReqmntMetrics.sumWeight);
		s.setInt(12, exeWorkitemReqmntMetrics.execWorkitemReqmntMetricId);
		long insertStart = System.currentTimeMillis();
		s.execute();
		inserted ++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	/**
	 * Releases all three prepared statements.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupDimStmt);
	}

	/**
	 * Mutable per-row buffer: id fields default to -1 and the sums to 0, matching the query's
	 * placeholders for missing values, and verdict stays null until a row is read.
	 */
	private class ExecWorkitemReqmntMetrics {
		public int dateId;
		public int testPlanId;
		public int projectId;
		public int execWorkitemClassId;
		public int configurationId;
		public int verdictId;
		public int requirementId;
		public int releaseId;
		public int sumWeight;
		public int numberExecWKItem;
		public int execWorkitemReqmntMetricId;
		String verdict;

		public ExecWorkitemReqmntMetrics() {
			dateId = -1;
			testPlanId = -1;
			projectId = -1;
			execWorkitemClassId = -1;
			configurationId = -1;
			verdictId = -1;
			requirementId = -1;
			releaseId = -1;
			sumWeight = 0;
			numberExecWKItem = 0;
			execWorkitemReqmntMetricId = -1;
			verdict = null;
		}
	}

}
