/*
 * Builds a warehouse fact table of requirement counts: one row for each combination of creation
 * date, test plan, iteration, priority, state and other request attributes, read from
 * operational-store tables. execute runs one aggregating query filtered by the truncation date.
 * For each result row, transformRecord resolves the customer-priority and date dimension ids, and
 * loadRecordIntoDW generates a metric id and inserts the row. The insert and lookup statements are
 * prepared once per run by initPrepareStatements, after the query has executed, and released by
 * closeStatements. Counters and timing totals are instance fields shared by all these methods and
 * logged when execute finishes.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Formatter;

import org.apache.commons.logging.Log;

public class RequCreatiTplanDateMetricsFactETL implements IStarETLBuild {

	/**
	 * Prepared in initPrepareStatements and reused for every result row, so each row costs only
	 * parameter binding and execution.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement lookupCustPriorityDimStmt;
	private PreparedStatement lookupDateDimStmt;
	private String dwSchemaName;

	/**
	 * Row counters and millisecond timing totals that are never reset, so they accumulate for the
	 * life of the instance and are reported by the logging calls in execute.
	 */
	private long selected;
	private long updated, inserted, ignored;
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass()
				.getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		PreparedStatement selectStmt = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row; each column field is overwritten before
		// transformRecord, while teamId is never assigned here and so is always inserted as -1.
		RequirementMetrics requMetrics = new RequirementMetrics();
		try {
			// The inner query yields one distinct row per request, and the outer query counts
			// requests per dimension combination; for example, three requests with identical
			// attribute values produce one row with TOTAL_COUNT 3.
			StringBuilder selectSQL = new StringBuilder(
					" SELECT  ")
					.append(" COUNT(REQUEST_ID) AS TOTAL_COUNT,REQUEST_CLASS_ID,REQUEST_STATE_ID, ")
					.append(" RELEASE_ID,PROJECT_ID,COMPONENT_ID,REQUEST_CATEGORY_ID,CREATION_DATE, ITERATION_ID, ")
					.append(" CUSTOMER_PRIORITY, REQUEST_PRIORITY_ID,REQUEST_STATUS_ID,REQUEST_SEVERITY_ID,  ")
					.append(" TESTPLAN_ID, REQUEST_TYPE_ID, CREATOR_ID ") 
					.append(" FROM ")
					.append(" ( SELECT DISTINCT R.REQUEST_ID,R.REQUEST_CLASS_ID,R.REQUEST_STATE_ID, ")
					.append(" R.RELEASE_ID,R.PROJECT_ID,R.COMPONENT_ID,R.REQUEST_CATEGORY_ID, ");
			// SQL Server casts the earliest change date to DATETIME and other vendors to DATE;
			// either way it is read back with getDate.
			switch (DBVendor.getDBEnum(dbVendor)) {
			case SQLSERVER:
				selectSQL.append(" CAST(MIN(RH.CHANGE_DATE) AS DATETIME) AS CREATION_DATE, ");
				break;
			default:
				selectSQL
						.append(" CAST(MIN(RH.CHANGE_DATE) AS DATE) AS CREATION_DATE, ");
				break;
			}
			// Iteration prefers the execution result's iteration when it is above -1, otherwise
			// the execution work item's iteration, otherwise -1; test plan likewise prefers the
			// request's own lookup. Because the WHERE filter on RH.CHANGE_DATE runs before
			// grouping, MIN only sees changes after the truncation date, and requests without such
			// history rows are dropped.
			selectSQL.append(
					" CASE WHEN ER.ITERATION_ID>-1 THEN ER.ITERATION_ID ")
					.append("  ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID, ")
					.append(" RTRIM(UPPER(R.CUSTOMER_PRIORITY)) AS CUSTOMER_PRIORITY, ")
					.append(" R.REQUEST_PRIORITY_ID, R.REQUEST_STATUS_ID, R.REQUEST_SEVERITY_ID, ")
					.append(" R.OWNER_ID AS REQUEST_SOURCE,R.REQUEST_TYPE_ID,R.CREATOR_ID, ")
					.append(" CASE WHEN RTL.TESTPLAN_ID>-1 THEN RTL.TESTPLAN_ID ")
					.append(" ELSE COALESCE(EWI.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
					.append(" FROM ").append(odsSchemaName)
					.append(".REQUEST R ")
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".REQUEST_STATE_HISTORY RH ON RH.REQUEST_ID=R.REQUEST_ID ")//get the creation date
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".EXECRES_REQUEST_LOOKUP L ON L.REQUEST_ID=R.REQUEST_ID ") 
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".EXECUTION_RESULT ER ON ER.EXECUTION_RESULT_ID=L.EXECUTION_RESULT_ID ")
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".EXECRES_EXECWKITEM_LOOKUP EWIL ON EWIL.EXECUTION_RESULT_ID=ER.EXECUTION_RESULT_ID ") 
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ")
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".EXECUTION_WORKITEM EWI ON EWI.EXECWORKITEM_ID=EWIL.EXECWORKITEM_ID ")
					.append(" LEFT JOIN ").append(odsSchemaName)
					.append(".REQUEST_TESTPLAN_LOOKUP RTL ON RTL.REQUEST_ID=R.REQUEST_ID ")
					.append(" WHERE R.REQUEST_ID>-1 AND R.ISSOFTDELETED=0 AND RH.CHANGE_DATE > ?") 
					.append(" GROUP BY R.REQUEST_ID,RTL.TESTPLAN_ID,EWI.TESTPLAN_ID,R.REQUEST_TYPE_ID,R.OWNER_ID,R.CREATOR_ID,R.REQUEST_SEVERITY_ID,R.REQUEST_STATUS_ID,R.REQUEST_PRIORITY_ID,R.CUSTOMER_PRIORITY, ")
					.append(" R.ITERATION_ID,ER.ITERATION_ID,R.REQUEST_CLASS_ID,R.CREATION_DATE,R.RELEASE_ID,R.PROJECT_ID,R.COMPONENT_ID,R.REQUEST_CATEGORY_ID,R.REQUEST_STATE_ID,I.ITERATION_ID ) TEMP ")
					.append(" GROUP BY REQUEST_CLASS_ID,REQUEST_STATE_ID,RELEASE_ID,PROJECT_ID,COMPONENT_ID,REQUEST_CATEGORY_ID,CREATION_DATE, ITERATION_ID, ")
					.append(" CUSTOMER_PRIORITY, REQUEST_PRIORITY_ID,REQUEST_STATUS_ID,REQUEST_SEVERITY_ID, TESTPLAN_ID, REQUEST_TYPE_ID,CREATOR_ID ");

			selectStmt = dataWarehouseConnection
					.prepareStatement(selectSQL.toString());
			long lookupStart = System.currentTimeMillis();
			// The truncation date fills the query's single parameter; time spent fetching it
			// counts as lookup time.
			Timestamp truncationDate = DataWarehouseFunctions
					.getTruncationDate(dataWarehouseConnection,
							dwService.getConfigSchema());
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			selectStmt.setObject(1, truncationDate);
			long startFetch = System.currentTimeMillis();
			resultSet = selectStmt.executeQuery();
			fetchTime += (System.currentTimeMillis() - startFetch);
			// The insert and lookup statements are prepared only after the select has run; a
			// failure before this point leaves them null when closeStatements runs.
			initPrepareStatements(dataWarehouseConnection);
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			// Each next() call is timed separately so that the time spent streaming rows is added
			// to fetchTime rather than to the insert or lookup totals.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean hasRecord = resultSet.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if (!hasRecord) {
					break;
				}
				requMetrics.totalCount = resultSet.getInt("TOTAL_COUNT");
				requMetrics.reqClassId = resultSet.getInt("REQUEST_CLASS_ID");
				requMetrics.reqStateId = resultSet.getInt("REQUEST_STATE_ID");

				requMetrics.releaseId = resultSet.getInt("RELEASE_ID");
				requMetrics.projectId = resultSet.getInt("PROJECT_ID");
				requMetrics.componentId = resultSet.getInt("COMPONENT_ID");
				requMetrics.reqCatId = resultSet
						.getInt("REQUEST_CATEGORY_ID");

				// getDate yields null when the column is SQL NULL, and that null is passed on to
				// the date dimension lookup.
				requMetrics.creationDate = resultSet.getDate("CREATION_DATE");

				requMetrics.iterationId = resultSet.getInt("ITERATION_ID");
				requMetrics.custPriority = resultSet
						.getString("CUSTOMER_PRIORITY");
				requMetrics.reqPriorityId = resultSet
						.getInt("REQUEST_PRIORITY_ID");
				requMetrics.reqStatusId = resultSet
						.getInt("REQUEST_STATUS_ID");
				requMetrics.reqSeverityId = resultSet
						.getInt("REQUEST_SEVERITY_ID");
				requMetrics.testplanId = resultSet.getInt("TESTPLAN_ID");
				requMetrics.reqTypeId = resultSet
						.getInt("REQUEST_TYPE_ID");
				// getInt returns 0 for SQL NULL, so the creator column is null-checked to store -1
				// instead; the other integer columns are read directly and would become 0.
				requMetrics.creatorId = resultSet.getObject("CREATOR_ID") != null ? 
						                    resultSet.getInt("CREATOR_ID")
										: -1;

				selected++;
				transformRecord(dataWarehouseConnection, requMetrics, idHolder);
			}
		} catch (TeamRepositoryException e) {
			// Failures are logged and recorded in the return value rather than rethrown, so
			// callers learn of them only through the false result.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} catch (SQLException sqle) {
			logger.error(sqle.getMessage(), sqle);
			succeeded = false;
		} finally {
			try {
				// Statistics for the fact table are refreshed even when the load failed, and a
				// failure here is logged without changing the result.
				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, "F_REQU_CREATI_TPLN_DT_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (resultSet != null)
					resultSet.close();
				if (selectStmt != null)
					selectStmt.close();
				closeStatements();
			} catch (SQLException sqle) {
				// A close failure makes execute return false; the inner finally still logs counts
				// and times before the return takes effect.
				return succeeded = false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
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

	private void initPrepareStatements(Connection conn) throws SQLException {

		// The %s placeholder is later replaced by the table suffix through Formatter; the 19
		// listed columns match the 19 placeholders and the parameter indexes bound in
		// insertRecord.
		StringBuilder insertSQL = new StringBuilder(
				" INSERT INTO ")
				.append(dwSchemaName)
				.append("%s")
				.append(" (REQDT_METRIC_ID, TOTAL_COUNT, REQUEST_CLASS_ID, PROJECT_ID, COMPONENT_ID,")
				.append(" RELEASE_ID, CUSTOMER_PRIORITY_ID, TESTPLAN_ID, STATUS_ID, ")
				.append(" CREATION_DATE_ID, SEVERITY_ID, REC_DATETIME, REQUEST_TYPE_ID, ") 
				.append(" TEAM_ID, REQUEST_CATEGORY_ID, STATE_ID, PRIORITY_ID, ITERATION_ID,CREATOR_ID ) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		insertRecordStmt = conn.prepareStatement(new Formatter().format(
				insertSQL.toString(), ".F_REQU_CREATI_TPLN_DT_METRICS")
				.toString());
		lookupCustPriorityDimStmt = conn.prepareStatement(ETLLookups
				.lookupIdWithNameSQL(dwSchemaName, "CUSTOMER_PRIORITY_ID",
						"D_CUSTOMER_PRIORITY"));
		lookupDateDimStmt = conn.prepareStatement(ETLLookups
				.lookupDateIdSQL(dwSchemaName));
	}

	private void transformRecord(Connection dw,
			RequirementMetrics requMetrics, ETLUtil.IdHolder idHolder)
			throws SQLException {

		long lookupStart = System.currentTimeMillis();
		// Customer priority is resolved by name, using the trimmed upper-cased text produced by
		// the query.
		requMetrics.custPriorityId = ETLLookups.lookupIdFromName(dw,
				requMetrics.custPriority, lookupCustPriorityDimStmt);
		timeLookingUp += (System.currentTimeMillis() - lookupStart);

		lookupStart = System.currentTimeMillis();
		// Maps the creation date to its date-dimension id, which is inserted as CREATION_DATE_ID.
		requMetrics.dateId = ETLLookups.lookupDateId(dw,
				requMetrics.creationDate, lookupDateDimStmt);
		timeLookingUp += (System.currentTimeMillis() - lookupStart);
		loadRecordIntoDW(dw, requMetrics, idHolder);
	}

	private void loadRecordIntoDW(Connection dw,
			RequirementMetrics requMetrics, ETLUtil.IdHolder idHolder)
			throws SQLException {

		int metricId = -1;
		long lookupStart = System.currentTimeMillis();
		// The same IdHolder is passed for every row of one run, so id generation can carry its
		// state from row to row.
		metricId = ETLUtil.generateId(dw, "REQDT_METRIC_ID",
				"F_REQU_CREATI_TPLN_DT_METRICS", dwSchemaName, 0, idHolder);
		requMetrics.reqMetricId = metricId;
		timeLookingUp += (System.currentTimeMillis() - lookupStart);
		insertRecord(dw, insertRecordStmt, requMetrics);
	}

	private void insertRecord(Connection dw, PreparedStatement stmt,
			RequirementMetrics requMetrics) throws SQLException {

		// Parameter indexes must follow the column order of the INSERT; for example, index 7 is
		// CUSTOMER_PRIORITY_ID and index 10 is CREATION_DATE_ID.
		stmt.setInt(1, requMetrics.reqMetricId);
		stmt.setInt(2, requMetrics.totalCount);
		stmt.setInt(3, requMetrics.reqClassId);
		stmt.setInt(4, requMetrics.projectId);
		stmt.setInt(5, requMetrics.componentId);
		stmt.setInt(6, requMetrics.releaseId);
		stmt.setInt(7, requMetrics.custPriorityId);
		stmt.setInt(8, requMetrics.testplanId);
		stmt.setInt(9, requMetrics.reqStatusId);
		stmt.setInt(10, requMetrics.dateId);
		stmt.setInt(11, requMetrics.reqSeverityId);
		// REC_DATETIME is taken fresh for each row at bind time, not once per run.
		stmt.setTimestamp(12, ETLUtil.getCurrentTime());
		stmt.setInt(13, requMetrics.reqTypeId);
		stmt.setInt(14, requMetrics.teamId);
		stmt.setInt(15, requMetrics.reqCatId);
		stmt.setInt(16, requMetrics.reqStateId);
		stmt.setInt(17, requMetrics.reqPriorityId);
		stmt.setInt(18, requMetrics.iterationId);
		stmt.setInt(19, requMetrics.creatorId);
		long insertStart = System.currentTimeMillis();
		// Rows are executed one at a time without batching; inserted is incremented only after
		// execute returns without an exception.
		stmt.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}
	
	/**
	 * Releases the three statements prepared by initPrepareStatements; a SQLException from any of
	 * them propagates to execute's close handling.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(lookupCustPriorityDimStmt);
		ETLUtil.closeStatement(lookupDateDimStmt);
	}

	/**
	 * Mutable per-row holder whose fields mostly default to -1; transformRecord and
	 * loadRecordIntoDW fill in the derived dimension ids and the metric id before the insert.
	 */
	private class RequirementMetrics {
		public int reqPriorityId = -1;
		public int custPriorityId = -1;
		public int testplanId = -1;
		public int reqSeverityId = -1;
		public int reqStatusId = -1;
		public int teamId = -1;
		public int reqCatId;
		public int reqStateId = -1;
		public int dateId = -1;
		public int releaseId = -1;
		public int projectId = -1;
		public int reqClassId = -1;
		public int componentId = -1;
		public int iterationId = -1;
		public int totalCount = 0;
		public int reqMetricId = -1;
		public int reqTypeId = -1;
		public int creatorId = -1;
		public String custPriority = null;
		public Date creationDate = null;
	}
}
