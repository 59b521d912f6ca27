/*
 * Loads one coverage measure into the data warehouse. It reserves a starting metric id, looks up
 * the date id for the current time, runs one aggregate query over the ODS requirement tables, and
 * writes each result row to two fact tables through batched prepared inserts. execute drives the
 * whole flow and must call initPrepareStatements before any row reaches loadRecordIntoDW.
 * loadRecordIntoDW numbers rows, adds them to both batches via insertRecord and flushes both
 * batches together. Counters and timers are instance fields shared by all methods and are logged
 * at the end.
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
 * Counts, per owner, requirement type and requirement collection, the lower
 * requirements that have an upper requirement in their own collection and no
 * link to an upper requirement in another collection.
 * 
 * Each result row is written to both F_RQRMNT_UPCOVER_BYCOLL and
 * F_C_RQRMNT_UPCOVER_BYCOLL with UPPER_COLL_ID = -1, LINK_TYPE_ID = -1 and
 * COVERAGE_ID = 0.
 */
public class RequirementUpstreamCoverageByCollectionNoOuterLinks implements
		IStarETLBuild {

	/**
	 * Both table names are appended after a leading dot to the schema name to build the insert
	 * targets.
	 */
	private static final String F_C_TABLE = "F_C_RQRMNT_UPCOVER_BYCOLL";
	private static final String F_TABLE = "F_RQRMNT_UPCOVER_BYCOLL";

	/**
	 * Seeds the row ids; after each row it holds the id that the next row will use.
	 */
	private int baseMetricId = -1;
	private String dwSchemaName;
	/**
	 * Counts result rows, not statements, so the flush test in loadRecordIntoDW fires once per 100
	 * rows.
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

	/**
	 * Prepared once per run in initPrepareStatements and reused for every row; closed in
	 * closeStatements.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log log, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(log, this.getClass().getSimpleName());
		final long startTime = System.currentTimeMillis();

		boolean success = true;

		Statement s = null;
		ResultSet rs = null;

		// Must be set before initPrepareStatements, which reads the field to qualify the table
		// names.
		this.dwSchemaName = dwSchemaName;

		// One holder is reused for every result row; insertRecord copies its values into batch
		// parameters before the next row overwrites them.
		ReqRefMetrics reqRefMetrics = this.new ReqRefMetrics();

		try {
			long tStart = System.currentTimeMillis();
			// The returned id becomes the first REQ_METRIC_ID, shared by both tables. For example,
			// a return of 500 gives the first row 500 and the second 501.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection,
					"REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp += (System.currentTimeMillis() - tStart);

			// look up the date id for the current time
			tStart = System.currentTimeMillis();
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += (System.currentTimeMillis() - tStart);

			StringBuilder sb = new StringBuilder();

			// Count the lower requirements linked to an upper requirement in the
			// same collection, skipping those that also link to an upper
			// requirement in another collection
			sb.append("SELECT DISTINCT ").append(dateId).append(" AS DATE_ID,")
					.append(" LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID,")
					.append(" LOWC.REQUIREMENT_COLLECTION_ID AS LOWER_COLLECTION_ID,")
					.append(" COUNT(DISTINCT LOW.REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS FROM ")
					.append(odsSchemaName)
					.append(".REQUIREMENT LOW JOIN ")
					.append(dwSchemaName)
					.append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(LOW.REQUIREMENT_TYPE) JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUIREMENT_HIERARCHY H ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UPC.REQUIREMENT_ID = H.SUCC_REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUIREMENT UP ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ")
					.append(" WHERE LOW.REQUIREMENT_ID > -1 AND LOW.ISSOFTDELETED = 0 ")
					.append(" AND UPC.REQUIREMENT_COLLECTION_ID = LOWC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND NOT EXISTS ( ")
					.append("SELECT 1 FROM ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP UC JOIN ")
					.append(odsSchemaName)
					.append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ")
					.append(" WHERE UC.REQUIREMENT_COLLECTION_ID <> UPC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND LC.REQUIREMENT_COLLECTION_ID = LOWC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND H.SUCC_REQUIREMENT_ID <> UP.REQUIREMENT_ID ")
					.append(" AND H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID )")
					.append(" GROUP BY LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID, LOWC.REQUIREMENT_COLLECTION_ID");

			s = dataWarehouseConnection.createStatement();

			tStart = System.currentTimeMillis();
			rs = s.executeQuery(sb.toString());
			fetchTime += System.currentTimeMillis() - tStart;

			// Prepared only after the query succeeds, so a query failure jumps to the finally
			// block with both insert statements still unset.
			initPrepareStatements(dataWarehouseConnection);

			while (true) {
				tStart = System.currentTimeMillis();
				// Only cursor movement is added to fetchTime; insert work is timed separately in
				// loadRecordIntoDW.
				boolean isThereMore = rs.next();
				fetchTime += (System.currentTimeMillis() - tStart);

				if (isThereMore) {
					reqRefMetrics.dateId = rs.getInt("DATE_ID");

					reqRefMetrics.lowerCollectionId = rs
							.getInt("LOWER_COLLECTION_ID");
					reqRefMetrics.lowerOwnerId = rs.getInt("OWNER_ID");

					reqRefMetrics.lowerTypeId = rs
							.getInt("REQUIREMENT_TYPE_ID");

					reqRefMetrics.totalLowerCount = rs
							.getInt("TOTAL_LOWER_RQRMNTS");

					// These constants are reassigned on every row because the holder is shared
					// across iterations.
					reqRefMetrics.upCollId = -1;

					reqRefMetrics.linkTypeId = -1;

					reqRefMetrics.coverageId = 0;
					selected++;

					loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
				} else {
					break;
				}
			}
		} catch (SQLException sqle) {
			// An SQL failure ends the loop and marks the build failed, but the finally block still
			// closes statements and refreshes statistics.
			log.error(sqle.getMessage(), sqle);
			success = false;
		} finally {

			try {
				
		        // Errors from closing or from refreshing statistics are only logged and leave
		        // success unchanged.
		        closeStatements();
				
				// then update the DW STATS
				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, F_TABLE);

				dwService.updateStatistics(dataWarehouseConnection,
						dwSchemaName, F_C_TABLE);
				

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException sqle) {
				// Set before returning so the inner finally reports the build as failed.
				success = false;

				return false;
			} finally {

				// inserted counts batched statements, so it normally grows by two per selected
				// row. For example, 150 selected rows log 300 inserted.
				EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);

				EtlLoggingUtil.logEtlRecordsIgnored(log, ignored);

				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(log, timeInserting,
						timeUpdating, timeLookingUp, fetchTime, totalTime);

				EtlLoggingUtil.logEtlBuildFinished(log,
						this.getClass().getSimpleName(), success);
			}
		}

		// Reached only when closing the cursor and statement did not throw.
		return success;
	}

	/**
	 * Initialize the prepared statements for the inserts into both fact tables
	 * 
	 * @param connection
	 * @throws SQLException
	 */
	private void initPrepareStatements(Connection connection)
			throws SQLException {
		StringBuilder sb = new StringBuilder();
		// The %s is later filled with ".F_TABLE" or ".F_C_TABLE", so one column list serves both
		// tables. For example, schema DW gives INSERT INTO DW.F_RQRMNT_UPCOVER_BYCOLL.
		sb.append(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, LOWER_OWNER_ID, REQUIREMENT_TYPE_ID,")
				.append(" COVERAGE_ID, LOWER_COLLECTION_ID, UPPER_COLL_ID, LINK_TYPE_ID,")
				.append(" TOTAL_COVERED_LOW_RQRMNTS, REC_DATETIME) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

		insertRecordStmt = connection.prepareStatement(new Formatter().format(
				sb.toString(), "." + F_TABLE).toString());

		insertRecordCSStmt = connection.prepareStatement(new Formatter()
				.format(sb.toString(), "." + F_C_TABLE).toString());
	}

	/**
	 * This loads the record into both DW tables
	 * 
	 * @param dwConnection
	 * @param reqRefMetrics
	 * @throws SQLException
	 */
	private void loadRecordIntoDW(Connection dwConnection,
			ReqRefMetrics reqRefMetrics) throws SQLException {

		// Post-increment gives this row the current base id and advances it, so both copies of a
		// row share one id.
		reqRefMetrics.reqMetricId = baseMetricId++;

		insertRecord(dwConnection, insertRecordStmt, reqRefMetrics);

		insertRecord(dwConnection, insertRecordCSStmt, reqRefMetrics);

		insertedBatchCount++;

		// then execute the batch every hundred records
		if (insertedBatchCount % 100 == 0) {

			// A flush covers 100 rows per statement, or 200 rows in total across both tables. Only
			// flush time counts toward timeInserting, not the addBatch calls.
			long tStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();

			timeInserting += (System.currentTimeMillis() - tStart);
		}
	}

	/**
	 * Helper method to insert the record
	 * 
	 * @param dwConnection
	 * @param insertStmt
	 * @param reqRefMetrics
	 * @throws SQLException
	 */
	private void insertRecord(Connection dwConnection,
			PreparedStatement insertStmt, ReqRefMetrics reqRefMetrics)
			throws SQLException {

		// REQ_METRIC_ID, DATE_ID, LOWER_OWNER_ID, REQUIREMENT_TYPE_ID,
		// COVERAGE_ID, LOWER_COLLECTION_ID, UPPER_COLL_ID, LINK_TYPE_ID,
		// TOTAL_COVERED_LOW_RQRMNTS, REC_DATETIME)

		insertStmt.setInt(1, reqRefMetrics.reqMetricId);

		// The parameter positions must follow the column order written in initPrepareStatements.
		insertStmt.setInt(2, reqRefMetrics.dateId);

		insertStmt.setInt(3, reqRefMetrics.lowerOwnerId);

		insertStmt.setInt(4, reqRefMetrics.lowerTypeId);

		// coverage is always 0 (not covered) for this ETLs
		insertStmt.setInt(5, reqRefMetrics.coverageId);

		insertStmt.setInt(6, reqRefMetrics.lowerCollectionId);

		insertStmt.setInt(7, reqRefMetrics.upCollId);

		insertStmt.setInt(8, reqRefMetrics.linkTypeId);

		insertStmt.setInt(9, reqRefMetrics.totalLowerCount);

		// The timestamp is fetched on each call, once for each of the two table copies of a row.
		insertStmt.setTimestamp(10, ETLUtil.getCurrentTime());

		insertStmt.addBatch();

		// Incremented per statement, so each result row adds two.
		inserted++;
	}

	/**
	 * Helper method to close the statements
	 * 
	 * @throws SQLException
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * A mutable holder for one output row. The -1 defaults are overwritten from the query or by
	 * constants before each insert.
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

	}
}
