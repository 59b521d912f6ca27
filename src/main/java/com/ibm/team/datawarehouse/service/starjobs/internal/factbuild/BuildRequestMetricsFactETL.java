/*
 * Builds build and request metric fact rows. One grouped query over the operational BUILD and
 * REQUEST tables sums passing and failing builds and counts distinct builds per date, project,
 * release, iteration, component, build type and build class. Each result row is copied into a
 * reused holder, its build type name is resolved to a dimension id, a metric id is generated, and
 * the row is inserted into both F_BUILD_REQU_METRICS and F_C_BUILD_REQU_METRICS. Prepared
 * statements are created after the query runs and are closed in the finally block, while counters
 * and timings build up across rows and are logged at the end.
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

@SuppressWarnings("nls")
public class BuildRequestMetricsFactETL implements IStarETLBuild {
	/**
	 * Both insert statements share one SQL text and differ only in the target table, so the same
	 * parameter order serves both.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	/**
	 * Resolves a build type name to its BUILD_TYPE_ID in D_BUILD_TYPE, and is reused for every
	 * row.
	 */
	private PreparedStatement lookupDimStmt;	

	private String dwSchemaName;

	/**
	 * Counters are never reset in execute, so calling it twice on one instance adds the second run
	 * to the first run's totals.
	 */
	private long selected;
	private long updated;
	/**
	 * Counts each executed insert, so one selected row adds two here, one per fact table.
	 */
	private long inserted;
	private long ignored;
	/**
	 * Timings are wall-clock milliseconds summed across all rows.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();

		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		// set current schema
		this.dwSchemaName = dwSchemaName;

		// One holder is reused for every row; every field is overwritten per row, with buildTypeId
		// and buildMetricId set later in transformRecord and loadRecordIntoDW.
		BuildRequMetrics buildRequMetrics = new BuildRequMetrics();

		try {
            long lookupStart = System.currentTimeMillis();
			// The date id is computed once and written into the query as a literal, so every row
			// of this run carries the same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp = timeLookingUp + (System.currentTimeMillis()-lookupStart);
			
			// Builds without a request get -1 for release and iteration. Statuses PASSED, PASS, OK
			// and WARNING, in any case, count as a pass, any other non-null status as a failure,
			// and a null status as neither. For example, a group with statuses ok, FAILED and null
			// yields TOTAL_PASS 1, TOTAL_FAILED 1 and NUMBER_ATTEMPTS 3.
			StringBuilder selectSQL = new StringBuilder(" SELECT  ").
			append(" DATE_ID, PROJECT_ID, FIXEDINRELEASE_ID, ITERATION_ID, ").
			append(" sum(NUMBER_PASS) AS TOTAL_PASS, ").
			append(" sum(NUMBER_FAILED) AS TOTAL_FAILED,").
			append(" count(DISTINCT BUILD_ID) AS NUMBER_ATTEMPTS,").
			append(" COMPONENT_ID, BUILD_TYPE, BUILD_CLASS_ID ").
			append(" FROM ").
			append(" (SELECT DISTINCT ").append(dateId).append(" AS DATE_ID, B.BUILD_TYPE, B.PROJECT_ID,COALESCE(R.FIXEDINRELEASE_ID,-1) AS FIXEDINRELEASE_ID,B.BUILD_ID, ").
			append(" COALESCE(R.ITERATION_ID,-1) AS ITERATION_ID,B.COMPONENT_ID,B.BUILD_CLASS_ID, ").
			append(" CASE WHEN UPPER(B.STATUS) IN ('PASSED','PASS', 'OK', 'WARNING') THEN 1 ELSE 0 END AS NUMBER_PASS, ").
			append(" CASE WHEN UPPER(B.STATUS) NOT IN ('PASSED','PASS', 'OK', 'WARNING') AND B.STATUS IS NOT NULL THEN 1 ELSE 0 END AS NUMBER_FAILED ").
			append(" FROM ").append(odsSchemaName).append(".BUILD B ").
			append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST R ON R.BUILD_ID=B.BUILD_ID ").
			append(" WHERE B.BUILD_ID<> -1) TEMP ").
			append(" GROUP BY  DATE_ID, PROJECT_ID, FIXEDINRELEASE_ID, ITERATION_ID, COMPONENT_ID, BUILD_TYPE, BUILD_CLASS_ID "); 

			statement = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime = fetchTime + (System.currentTimeMillis() - startFetch);
			
			// The statements are prepared only after the select succeeds, because they need
			// dwSchemaName, which is set above.
			initPrepareStatements(dataWarehouseConnection);

			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

			while(true) {
				startFetch = System.currentTimeMillis();
				// Each next() call is timed separately, so fetchTime includes fetching rows while
				// the loop runs, not only running the query.
				boolean notDone = resultSet.next();
				fetchTime = fetchTime + (System.currentTimeMillis() - startFetch);
				if (!notDone) {
					break;
				}

				buildRequMetrics.dateId = resultSet.getInt("DATE_ID");
				buildRequMetrics.projectId = resultSet.getInt("PROJECT_ID");
				buildRequMetrics.releaseId = resultSet.getInt("FIXEDINRELEASE_ID");
				buildRequMetrics.iterationId = resultSet.getInt("ITERATION_ID");				
				buildRequMetrics.numberPass = resultSet.getInt("TOTAL_PASS");
				buildRequMetrics.numberFail = resultSet.getInt("TOTAL_FAILED");
				buildRequMetrics.numberAttempts = resultSet.getInt("NUMBER_ATTEMPTS");
				buildRequMetrics.componentId = resultSet.getInt("COMPONENT_ID");	
				buildRequMetrics.buildType = resultSet.getString("BUILD_TYPE");
				buildRequMetrics.buildClassId = resultSet.getInt("BUILD_CLASS_ID");
				selected++;				
				transformRecord(dataWarehouseConnection, buildRequMetrics, idHolder);
			}

		} catch (SQLException e) {
			// Any SQL failure ends the loop at that row and marks the run as failed.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Statistics for both fact tables are refreshed even after a failure, and a
				// failure here is logged without changing succeeded.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_BUILD_REQU_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_BUILD_REQU_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (statement != null) {
					statement.close();
				}

				closeStatements();

			} catch (SQLException e1) {
				// A failure while closing marks the run as failed but is not logged.
				succeeded = false;
			} finally {
				// write final summary messages to the log file
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				// Measured here so the total includes statistics updates and cleanup.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {
		// The schema is appended before the %s placeholder, and Formatter later fills in the table
		// suffix, giving, for example, schema.F_BUILD_REQU_METRICS. The column order here fixes
		// the parameter indexes used in insertRecord.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s").
		append(" (NUMBER_PASS, NUMBER_FAIL, DATE_ID, RELEASE_ID,").
		append(" PROJECT_ID, ITERATION_ID, NUMBER_ATTEMPTS, COMPONENT_ID, ").
		append(" BUILD_TYPE_ID, BUILD_CLASS_ID, REC_DATETIME, BUILD_METRIC_ID) ").
		append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_BUILD_REQU_METRICS").toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_C_BUILD_REQU_METRICS").toString());
		lookupDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName,"BUILD_TYPE_ID", "D_BUILD_TYPE"));
	}

	/**
	 * Resolves the dimension id before loading, because insertRecord binds buildTypeId as
	 * parameter 9.
	 */
	private void transformRecord(Connection dw, BuildRequMetrics buildRequMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
		long lookupStart = System.currentTimeMillis();
		buildRequMetrics.buildTypeId = ETLLookups.lookupIdFromName(dw, buildRequMetrics.buildType, lookupDimStmt);
		timeLookingUp = timeLookingUp + (System.currentTimeMillis()-lookupStart);
		loadRecordIntoDW(dw, buildRequMetrics, idHolder);
	}

	private void loadRecordIntoDW(Connection dw, BuildRequMetrics buildRequMetrics, ETLUtil.IdHolder idHolder) throws SQLException {

		int metricId = -1;
		long lookupStart = System.currentTimeMillis();;
		// The id is generated against F_BUILD_REQU_METRICS only and reused for both inserts, so
		// matching rows in the two tables share one BUILD_METRIC_ID. The idHolder is passed along
		// from row to row.
		metricId = ETLUtil.generateId(dw, "BUILD_METRIC_ID", "F_BUILD_REQU_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp = timeLookingUp + (System.currentTimeMillis()-lookupStart);
		buildRequMetrics.buildMetricId = metricId;
		
		insertRecord(dw, insertRecordStmt, buildRequMetrics);
		insertRecord(dw, insertRecordCSStmt, buildRequMetrics);
	}

	/**
	 * Binds every column from the holder and runs the insert once; timing covers only execute.
	 */
	private void insertRecord(Connection dw, PreparedStatement statement, BuildRequMetrics buildRequMetrics) throws SQLException {
		// values in the order that the question marks appear in the insert statement
		statement.setInt(1, buildRequMetrics.numberPass);
		statement.setInt(2, buildRequMetrics.numberFail);
		statement.setInt(3, buildRequMetrics.dateId);
		statement.setInt(4, buildRequMetrics.releaseId);
		statement.setInt(5, buildRequMetrics.projectId);
		statement.setInt(6, buildRequMetrics.iterationId);
		statement.setInt(7, buildRequMetrics.numberAttempts);
		statement.setInt(8, buildRequMetrics.componentId);
		statement.setInt(9, buildRequMetrics.buildTypeId);
		statement.setInt(10, buildRequMetrics.buildClassId);		
		// The timestamp is read at each insert, so the two rows written for one source row may
		// differ slightly.
		statement.setTimestamp(11, ETLUtil.getCurrentTime());
		statement.setInt(12, buildRequMetrics.buildMetricId);
		
		long insertStart = System.currentTimeMillis();
		statement.execute();
		inserted++;
		timeInserting = timeInserting + (System.currentTimeMillis()-insertStart);	
	}

	/**
	 * Closes only the three prepared statements; execute closes the query's statement and result
	 * set itself.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupDimStmt);
	}

	/**
	 * Ids default to -1, matching the query's -1 for a missing release or iteration, and counts
	 * default to 0.
	 */
	private class BuildRequMetrics {

		public int dateId = -1;
		public int releaseId = -1;
		public int projectId = -1;
		public int buildClassId = -1;
		public int buildTypeId = -1;
		public int componentId= -1;
		public int iterationId= -1;
		
		public int numberPass = 0;
		public int numberFail = 0;
		public int numberAttempts = 0;
		public int buildMetricId = -1;
		
		String buildType = null;
	}
}
