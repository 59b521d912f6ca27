/*
 * Counts live top-level requirements per owner, requirement type and requirement collection, and
 * writes each group as a no-link coverage row into two fact tables. execute looks up a starting
 * metric id and a date id, then runs one grouped query. It streams the result rows through
 * loadRecordIntoDW, which queues an identical insert on each of two prepared statements and
 * flushes both together. Counters and timers kept in fields are written to the log when the build
 * ends.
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
 * This class collects, for every requirement collection, the amount of requirements
 * recorded without downstream links. The metrics for requirements count is by {owner, requirement type}
 * and only count requirements that are not a successor in the requirement hierarchy.
 *
 */
public class RequirementDownstreamCoverageByCollectionNoLinks implements IStarETLBuild {

	/**
	 * Second target table; every row written to F_TABLE is also queued for this table with the
	 * same values.
	 */
	private static final String F_C_TABLE = "F_C_RQRMNT_DOWNGAP_BYCOLL"; //$NON-NLS-1$
	private static final String F_TABLE = "F_RQRMNT_DOWNGAP_BYCOLL"; //$NON-NLS-1$

	/**
	 * Both insert statements are created by initPrepareStatements and must exist before the first
	 * call to loadRecordIntoDW.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private String dwSchemaName;

	/**
	 * Next REQ_METRIC_ID to hand out; it is seeded from F_TABLE only and then incremented once per
	 * result row.
	 */
	private int baseMetricId = -1;
	/**
	 * Counts result rows queued, not single inserts, and drives the flush every 100 rows.
	 */
	private long insertedBatchCount;
	private long selected;

	private long updated;
	/**
	 * Raised once per queued insert, so each result row adds 2.
	 */
	private long inserted;
	private long ignored;

	// timing information
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;

		this.dwSchemaName = dwSchemaName;

		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

		try {

			long lookupStart = System.currentTimeMillis();
			// The id lookup and the date lookup are timed separately, and both are added to
			// timeLookingUp.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection,
					"REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			lookupStart = System.currentTimeMillis();
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			// count the requirements that are not a successor in the requirement hierarchy,
			// grouped by owner, requirement type and requirement collection
			StringBuilder selectSQL = new StringBuilder();

			// The LEFT JOIN with SUCC_REQUIREMENT_ID IS NULL keeps only requirements that never
			// appear as a successor, and COUNT(DISTINCT) stops a requirement from being counted
			// more than once within the same group.
			selectSQL.append("SELECT DISTINCT ") //$NON-NLS-1$
			.append(dateId).append(" AS DATE_ID,") //$NON-NLS-1$
			.append(" UP.OWNER_ID, T.REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
			.append(" UPC.REQUIREMENT_COLLECTION_ID AS UPPER_COLLECTION_ID,") //$NON-NLS-1$
			.append(" COUNT(DISTINCT UP.REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS FROM ")  //$NON-NLS-1$
			.append(odsSchemaName)
			.append(".REQUIREMENT UP JOIN ") //$NON-NLS-1$
			.append(dwSchemaName)
			.append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE)") //$NON-NLS-1$
			.append(" JOIN ") //$NON-NLS-1$
			.append(odsSchemaName)
			.append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID") //$NON-NLS-1$
			.append(" LEFT JOIN ") //$NON-NLS-1$
			.append(odsSchemaName)
			.append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ") //$NON-NLS-1$
			.append(" WHERE UP.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 ") //$NON-NLS-1$
			.append(" AND H.SUCC_REQUIREMENT_ID IS NULL ") //$NON-NLS-1$
			.append(" GROUP BY UP.OWNER_ID, T.REQUIREMENT_TYPE_ID, UPC.REQUIREMENT_COLLECTION_ID"); //$NON-NLS-1$

			statement = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - startFetch;
			// The statements are prepared only after the query has run, but always before the loop
			// that uses them.
			initPrepareStatements(dataWarehouseConnection);

			// Fetch time is measured around each next() call, so it covers both the initial query
			// and the row streaming.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean hasNext = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!hasNext) {
					break;
				}
				// One ReqRefMetrics instance is reused for every row; each field written below is
				// overwritten per row, so no values carry over.
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID"); //$NON-NLS-1$
				reqRefMetrics.upperCollectionId = resultSet
						.getInt("UPPER_COLLECTION_ID"); //$NON-NLS-1$
				reqRefMetrics.upperOwnerId = resultSet.getInt("OWNER_ID"); //$NON-NLS-1$
				reqRefMetrics.upperTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
				reqRefMetrics.totalUpperCount = resultSet.getInt("TOTAL_UPPER_RQRMNTS"); //$NON-NLS-1$

				// set default dimension values
				reqRefMetrics.lowCollId = -1;
				reqRefMetrics.linkTypeId = -1;
				reqRefMetrics.coverageId = 0;

				selected++;
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;

		} finally {
			// closeStatements runs even after a failure, and the result set and statement are
			// closed separately afterwards.
			try {
				closeStatements();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				// The inner finally still logs the totals and the finished status before this
				// false is returned.
				succeeded = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {
		StringBuilder insertSQL = new StringBuilder();
		insertSQL.append(" INSERT INTO ") //$NON-NLS-1$
		.append(dwSchemaName)
		.append("%s") //$NON-NLS-1$
		.append(" (REQ_METRIC_ID, DATE_ID, UPPER_OWNER_ID, REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
		.append(" COVERAGE_ID, UPPER_COLLECTION_ID, LOWER_COLL_ID, LINK_TYPE_ID,") //$NON-NLS-1$
		.append(" TOTAL_UPPER_RQRMNTS, REC_DATETIME) ") //$NON-NLS-1$
		.append(" VALUES (?,?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$

		// The %s placeholder becomes "." plus the table name. For a schema named DW this gives
		// INSERT INTO DW.F_RQRMNT_DOWNGAP_BYCOLL.
		this.insertRecordStmt = conn.prepareStatement(new Formatter()
				.format(insertSQL.toString(), "." + F_TABLE).toString()); //$NON-NLS-1$
		this.insertRecordCSStmt = conn.prepareStatement(new Formatter()
				.format(insertSQL.toString(), "." + F_C_TABLE).toString()); //$NON-NLS-1$
	}

	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics)
			throws SQLException {
		// The post-increment hands out sequential ids. With a base of 500, the first row gets 500
		// and the second gets 501, and each id is used in both tables.
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		insertedBatchCount++;
		// For 250 rows, both batches are executed at rows 100 and 200. The last 50 rows are still
		// queued when the loop ends.
		if (insertedBatchCount % 100 == 0) {
			long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - insertStart;
		}
	}

	private void insertRecord(Connection dw, PreparedStatement statement,
			ReqRefMetrics requMetrics) throws SQLException {

		// Parameter positions follow the column order in the INSERT built by
		// initPrepareStatements.
		statement.setInt(1, requMetrics.reqMetricId);
		statement.setInt(2, requMetrics.dateId);
		statement.setInt(3, requMetrics.upperOwnerId);
		statement.setInt(4, requMetrics.upperTypeId);
		statement.setInt(5, requMetrics.coverageId);
		statement.setInt(6, requMetrics.upperCollectionId);
		statement.setInt(7, requMetrics.lowCollId);
		statement.setInt(8, requMetrics.linkTypeId);
		statement.setInt(9, requMetrics.totalUpperCount);
		// The timestamp is fetched separately for each queued insert.
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		inserted++;
	}

	/**
	 * These defaults are only a starting point, because execute sets every field before a row is
	 * inserted.
	 */
	private class ReqRefMetrics {
		public int dateId = -1;
		public int upperCollectionId = -1;
		public int upperOwnerId = -1;
		public int upperTypeId = -1;
		public int coverageId = -1;
		public int linkTypeId = -1;
		public int lowCollId = -1;
		public int reqMetricId = -1;
		public int totalUpperCount = 0;
	}

	/**
	 * Releases both batch statements through ETLUtil. It is called from execute's finally block,
	 * so it also runs after a failed query.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}
}
