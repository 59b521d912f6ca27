/*
 * Builds coverage facts for requirements that lack hierarchy links. execute runs one aggregate
 * query over the ODS requirement and hierarchy tables, joined with the requirement type dimension.
 * For each result row it fills one reused holder and gives it a metric id. The same values are
 * queued as batched inserts into two fact tables. The prepared statements must be created before
 * the first row is loaded, and they are closed in the finally block. Row counts and timings build
 * up in instance fields and are logged when the build ends.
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

/**
 * Counts, per project and requirement type, the requirements that have no
 * hierarchy links, and stores the counts with a link type of -1.
 */
public class RequirementCoverageByLinkTypeNotCovered implements IStarETLBuild {
	/**
	 * Both tables receive identical rows from the same result row.
	 */
	private final static String F_C_TABLE = "F_C_RQRMNT_COVERAGE_BYCOLL"; //$NON-NLS-1$
	private final static String F_TABLE = "F_RQRMNT_COVERAGE_BYCOLL"; //$NON-NLS-1$
	

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;

	private String dwSchemaName;
	/**
	 * Next REQ_METRIC_ID to assign; loadRecordIntoDW post-increments it once per result row.
	 */
	private int baseMetricId = -1;
	/**
	 * Counts result rows queued so far; every 100th one triggers a batch execution.
	 */
	private long insertedBatchCount;
	
	/**
	 * Counters and millisecond timings accumulate across the run and are passed to EtlLoggingUtil
	 * in the finally block.
	 */
	private long selected;
	private long	updated;
	private long	inserted;
	private long	ignored;
	private long	timeInserting;
	private long	timeUpdating;
	private long	timeLookingUp;
	private long	fetchTime;
	private long			totalTime;
		
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime= System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics(); 
		try {
			long lookupStart= System.currentTimeMillis();
			// The starting id comes from ETLUtil for REQ_METRIC_ID in F_TABLE; both tables then
			// share ids counted up from this value.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$
			timeLookingUp += System.currentTimeMillis() - lookupStart; 
			lookupStart = System.currentTimeMillis();
			// The date id is embedded as a literal in the SELECT, so every row carries the same
			// DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, 
					dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			
			// U counts requirements never appearing as a successor and L those never appearing as
			// a predecessor, per project and type, excluding soft-deleted ones. H.LINK_TYPE_ID is
			// null in these rows, so grouping gives one row per project and type. Example: project
			// 5, type 2 with 3 and 4 such requirements yields upper 3, lower 4. The inner join
			// drops pairs missing from either side.
			StringBuilder selectSQL = new StringBuilder("SELECT DISTINCT ") //$NON-NLS-1$
				.append(dateId).append(" AS DATE_ID,") //$NON-NLS-1$
				.append(" U.PROJECT_ID, U.REQUIREMENT_TYPE_ID, -1 AS LINK_TYPE_ID,") //$NON-NLS-1$
				.append(" U.TOTAL_UPPER_RQRMNTS, L.TOTAL_LOWER_RQRMNTS FROM ") //$NON-NLS-1$
				.append(" (SELECT UP.PROJECT_ID, T.REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
				.append(" COUNT(DISTINCT UP.REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS FROM ") //$NON-NLS-1$
				.append(odsSchemaName).append(".REQUIREMENT UP LEFT JOIN ").append(odsSchemaName) //$NON-NLS-1$
				.append(".REQUIREMENT_HIERARCHY H ON UP.REQUIREMENT_ID = H.SUCC_REQUIREMENT_ID JOIN ") //$NON-NLS-1$
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE)") //$NON-NLS-1$
				.append(" WHERE H.SUCC_REQUIREMENT_ID IS NULL  AND UP.ISSOFTDELETED = 0") //$NON-NLS-1$
				.append(" GROUP BY T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID, UP.PROJECT_ID) U ") //$NON-NLS-1$
				.append(" JOIN ") //$NON-NLS-1$
				.append(" (SELECT LOW.PROJECT_ID, T.REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
				.append(" COUNT(DISTINCT LOW.REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS FROM ") //$NON-NLS-1$
				.append(odsSchemaName).append(".REQUIREMENT LOW LEFT JOIN ").append(odsSchemaName) //$NON-NLS-1$
				.append(".REQUIREMENT_HIERARCHY H ON LOW.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID JOIN ") //$NON-NLS-1$
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(LOW.REQUIREMENT_TYPE) ") //$NON-NLS-1$
				.append(" WHERE H.PRED_REQUIREMENT_ID IS NULL  AND LOW.ISSOFTDELETED = 0 ") //$NON-NLS-1$
				.append(" GROUP BY T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID, LOW.PROJECT_ID) L") //$NON-NLS-1$
				.append(" ON U.REQUIREMENT_TYPE_ID = L.REQUIREMENT_TYPE_ID")  //$NON-NLS-1$
				.append(" AND U.PROJECT_ID = L.PROJECT_ID"); //$NON-NLS-1$
			statement = dataWarehouseConnection.createStatement();
			
			long startFetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += (System.currentTimeMillis() - startFetch);
			// Prepared only after the query succeeds; loadRecordIntoDW needs both statements.
			initPrepareStatements(dataWarehouseConnection);
			while(true) {
				startFetch = System.currentTimeMillis();
				// next() is timed separately so fetch time includes cursor movement, not only the
				// initial query.
				boolean notDone = resultSet.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if (!notDone) break;
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID"); //$NON-NLS-1$
				reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
				reqRefMetrics.linkTypeId = resultSet.getInt("LINK_TYPE_ID"); //$NON-NLS-1$
				reqRefMetrics.totalUpperCount = resultSet.getInt("TOTAL_UPPER_RQRMNTS"); //$NON-NLS-1$
				reqRefMetrics.totalLowerCount = resultSet.getInt("TOTAL_LOWER_RQRMNTS"); //$NON-NLS-1$
				reqRefMetrics.projectId = resultSet.getInt("PROJECT_ID"); //$NON-NLS-1$
				// The holder is reused, so every field is overwritten each iteration; coverage is
				// always 0 here.
				reqRefMetrics.coverageId = 0;
				selected++;
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			}
		} catch (SQLException e) {
			// Any SQL error ends the loop and marks the build failed; rows already queued are left
			// to closeStatements.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Failures while closing or refreshing statistics are logged but do not change
				// succeeded.
				closeStatements();
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_TABLE);
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_C_TABLE);
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
			} 
			try {
				if (resultSet != null) resultSet.close();
				if (statement != null) statement.close();
			} catch (SQLException e) {
				// A failure closing the query objects marks the build failed without logging it.
				succeeded  = false;
			} finally {
				// Logging runs whether or not earlier steps failed.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime= System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {

		// The %s placeholder takes "." plus a table name, so one template serves both tables, e.g.
		// schema DW gives INSERT INTO DW.F_RQRMNT_COVERAGE_BYCOLL.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName) //$NON-NLS-1$
			.append("%s") //$NON-NLS-1$
			.append(" (REQ_METRIC_ID, DATE_ID, PROJECT_ID, REQUIREMENT_TYPE_ID, LINK_TYPE_ID,") //$NON-NLS-1$
			.append(" COVERAGE_ID, TOTAL_LOWER_RQRMNTS, TOTAL_UPPER_RQRMNTS, REC_DATETIME) ") //$NON-NLS-1$
			.append(" VALUES (?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$
		
		insertRecordStmt = conn.prepareStatement(
				new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString()); //$NON-NLS-1$
		insertRecordCSStmt = conn.prepareStatement(
				new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString()); //$NON-NLS-1$
	}

	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {
		// Post-increment: with base 10, rows get 10, 11, 12, and each id is written to both
		// tables.
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		// With 250 rows, batches execute after rows 100 and 200; the last 50 stay queued when the
		// loop ends.
		if (++insertedBatchCount % 100 == 0) {
			long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - insertStart);
		}
	}

	private void insertRecord(Connection dw, 
			PreparedStatement preparedStatement, ReqRefMetrics reqRefMetrics) throws SQLException {
		// Parameter order follows the column list, where lower count precedes upper count.
		preparedStatement.setInt(1, reqRefMetrics.reqMetricId);
		preparedStatement.setInt(2, reqRefMetrics.dateId);
		preparedStatement.setInt(3, reqRefMetrics.projectId);
		preparedStatement.setInt(4, reqRefMetrics.requirementTypeId);
		preparedStatement.setInt(5, reqRefMetrics.linkTypeId);
		preparedStatement.setInt(6, reqRefMetrics.coverageId);
		preparedStatement.setInt(7, reqRefMetrics.totalLowerCount);
		preparedStatement.setInt(8, reqRefMetrics.totalUpperCount);
		preparedStatement.setTimestamp(9, ETLUtil.getCurrentTime());
		preparedStatement.addBatch();
		// Counts queued rows per table, so each result row adds 2.
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}
	
	/**
	 * Mutable holder for one result row; ids default to -1 and counts to 0 until the loop fills
	 * them.
	 */
	private class ReqRefMetrics {
		public int dateId = -1;
		public int projectId = -1;
		public int requirementTypeId = -1;
		public int coverageId = -1;
		public int linkTypeId = -1;
		public int reqMetricId = -1;
		public int totalUpperCount = 0;
		public int totalLowerCount = 0;
	}
}
