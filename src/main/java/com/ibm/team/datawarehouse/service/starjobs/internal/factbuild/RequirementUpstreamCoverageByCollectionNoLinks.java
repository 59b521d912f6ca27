/*
 * Builds one dated snapshot of requirement counts for requirements that never appear as a
 * predecessor in the requirement hierarchy, grouped by owner, requirement type and collection.
 * execute looks up a starting metric id and the current date id, runs a single aggregate query
 * over the ODS schema, and passes each result row to loadRecordIntoDW. loadRecordIntoDW queues the
 * same row into both F_RQRMNT_UPCOVER_BYCOLL and F_C_RQRMNT_UPCOVER_BYCOLL through two prepared
 * statements. initPrepareStatements must run before the first row is loaded. The counters and
 * timings are instance fields updated by every step and logged once at the end of execute.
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

public class RequirementUpstreamCoverageByCollectionNoLinks implements
		IStarETLBuild {
	private static final String F_C_TABLE = "F_C_RQRMNT_UPCOVER_BYCOLL";
	private static final String F_TABLE = "F_RQRMNT_UPCOVER_BYCOLL";

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;

	private String dwSchemaName;

	/**
	 * Next id to assign. It is -1 until execute seeds it from ETLUtil.generateId, and it is then
	 * post-incremented once per selected row.
	 */
	private int baseMetricId = -1;

	/**
	 * Counts selected rows, not statements. Both insert statements are executed together each time
	 * this reaches a multiple of 100.
	 */
	private long insertedBatchCount;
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
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		Statement statement = null;
		ResultSet resultSet = null;

		this.dwSchemaName = dwSchemaName;
		int dateId;
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

		try {

			// compute the current maximum base id
			long timeStamp = System.currentTimeMillis();
			// Ids come from the REQ_METRIC_ID column of F_TABLE only, and the F_C table copy of
			// each row reuses the same id.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection,
					"REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp += (System.currentTimeMillis() - timeStamp);
			timeStamp = System.currentTimeMillis();
			dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += (System.currentTimeMillis() - timeStamp);

			// The date id is written into the SQL text as a literal, so every row carries the same
			// DATE_ID. The LEFT JOIN on PRED_REQUIREMENT_ID, combined with IS NULL, keeps only
			// requirements that have no hierarchy row as predecessor. Type is matched by
			// case-insensitive name. The inner join on the collection lookup drops requirements
			// with no collection and counts a requirement once in each collection it belongs to.
			StringBuilder selectSQL = new StringBuilder(
					"SELECT DISTINCT ").append(dateId)
					.append(" AS DATE_ID,").append(
							" LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID,").append(
							" LOWC.REQUIREMENT_COLLECTION_ID AS LOWER_COLLECTION_ID,").append(
							" COUNT(DISTINCT LOW.REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS").append(
							"\tFROM ").append(odsSchemaName).append(
							".REQUIREMENT LOW JOIN ").append(dwSchemaName).append(
							".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(LOW.REQUIREMENT_TYPE) JOIN ").append(
							odsSchemaName).append(
							".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID LEFT JOIN ").append(
							odsSchemaName).append(
							".REQUIREMENT_HIERARCHY H ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID ").append(
							" WHERE LOW.REQUIREMENT_ID > -1 AND LOW.ISSOFTDELETED = 0 ").append(
							" AND H.PRED_REQUIREMENT_ID IS NULL ").append(
							" GROUP BY LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID, LOWC.REQUIREMENT_COLLECTION_ID");
			statement = dataWarehouseConnection.createStatement();
			timeStamp = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += (System.currentTimeMillis() - timeStamp);

			initPrepareStatements(dataWarehouseConnection);

			// Each next() call is timed separately so that row fetching is included in fetchTime
			// alongside the query itself.
			while (true) {
				timeStamp = System.currentTimeMillis();
				boolean valid = resultSet.next();
				fetchTime += (System.currentTimeMillis() - timeStamp);
				if (!valid) {
					break;
				}

				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.lowerCollectionId = resultSet.getInt("LOWER_COLLECTION_ID");
				reqRefMetrics.lowerOwnerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.lowerTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalLowerCount = resultSet.getInt("TOTAL_LOWER_RQRMNTS");
				// With no links there is no upper collection or link type, so these are fixed at
				// -1 and coverage at 0. One ReqRefMetrics instance is reused and overwritten for
				// every row.
				reqRefMetrics.upCollId = -1;
				reqRefMetrics.linkTypeId = -1;
				reqRefMetrics.coverageId = 0;

				selected++;

				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);

			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			// Rows queued after the last multiple of 100 are not executed in loadRecordIntoDW, so
			// any remainder is handed to ETLUtil.closeBatchStatement here.
			try {
				closeStatements();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (resultSet != null) {
					resultSet.close();
				}

				// Close the original statement from which the result set was
				// generated
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				// The nested finally still runs before this return, so the logged outcome reports
				// failure.
				succeeded = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = (System.currentTimeMillis() - startTime);
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
						timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass()
						.getSimpleName(), succeeded);
			}
		}

		return succeeded;

	}

	/**
	 * The %s after the schema name is filled with "." plus a table name, so both statements share
	 * identical column lists and parameter order.
	 */
	private void initPrepareStatements(Connection conn) throws SQLException {
		// prepare insert statement
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
				.append(dwSchemaName)
				.append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, LOWER_OWNER_ID, REQUIREMENT_TYPE_ID,")
				.append(" COVERAGE_ID, LOWER_COLLECTION_ID, UPPER_COLL_ID, LINK_TYPE_ID,")
				.append(" TOTAL_COVERED_LOW_RQRMNTS, REC_DATETIME) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

		insertRecordStmt = conn.prepareStatement(new Formatter().format(
				insertSQL.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(
				insertSQL.toString(), "." + F_C_TABLE).toString());

	}

	private void loadRecordIntoDW(Connection dwConnection,
			ReqRefMetrics reqRefMetrics) throws SQLException {
		// Post-increment: if generateId returned 500, the first row gets 500 and the second gets
		// 501.
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dwConnection, insertRecordStmt, reqRefMetrics);
		insertRecord(dwConnection, insertRecordCSStmt, reqRefMetrics);

		insertedBatchCount++;

		// Example: on the 100th row, each statement executes its 100 queued inserts, and rows 101
		// to 199 stay queued until the 200th row.
		if (insertedBatchCount % 100 == 0) {
			long timeStamp = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - timeStamp);
		}
	}

	/**
	 * inserted rises once per addBatch, so each selected row adds two, and 10 rows give inserted =
	 * 20. REC_DATETIME is read on each call, so the two copies of a row may carry slightly
	 * different times.
	 */
	private void insertRecord(Connection dwConnection,
			PreparedStatement statement, ReqRefMetrics requMetrics)
			throws SQLException {
		statement.setInt(1, requMetrics.reqMetricId);
		statement.setInt(2, requMetrics.dateId);
		statement.setInt(3, requMetrics.lowerOwnerId);
		statement.setInt(4, requMetrics.lowerTypeId);
		statement.setInt(5, requMetrics.coverageId);
		statement.setInt(6, requMetrics.lowerCollectionId);
		statement.setInt(7, requMetrics.upCollId);
		statement.setInt(8, requMetrics.linkTypeId);
		statement.setInt(9, requMetrics.totalLowerCount);
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Mutable per-row holder. execute sets every field except reqMetricId, which loadRecordIntoDW
	 * sets before the inserts, so the -1 defaults are never written.
	 */
	private class ReqRefMetrics {

		public int dateId = -1;
		public int lowerCollectionId = -1;
		public int lowerOwnerId = -1;
		public int lowerTypeId = -1;
		public int coverageId = -1;
		public int linkTypeId = -1;
		public int upCollId = -1;
		public int reqMetricId = -1;
		public int totalLowerCount = 0;

	} // end ReqRefMetrics


}
