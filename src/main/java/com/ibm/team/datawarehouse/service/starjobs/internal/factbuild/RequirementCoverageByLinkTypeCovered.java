/*
 * Computes requirement coverage counts per project, requirement type and link type from
 * requirement hierarchy links in the ODS schema, and writes each count row into both the F_ fact
 * table and its C_ counterpart. execute runs one aggregate query. For each result row it fills a
 * single reused ReqRefMetrics holder, assigns the next metric id, and queues the same values on
 * both prepared insert statements, executing both batches every 100 rows. initPrepareStatements
 * must run before loadRecordIntoDW, because the insert statements are held in fields. Statement
 * cleanup, statistics updates and the count and timing logs sit in finally blocks, so they run
 * whether or not the query fails.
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
 * Populates the coverage metric F_RQRMNT_COVERAGE_BYCOLL.
 * <p>
 * The metric is calculated for requirement links (by LINK_TYPE_ID)
 */
public class RequirementCoverageByLinkTypeCovered implements IStarETLBuild {
	
	/**
	 * Receives the same rows as F_TABLE, and both tables get their statistics updated after the
	 * load.
	 */
	private static final String F_C_TABLE    = "F_C_RQRMNT_COVERAGE_BYCOLL";
	private static final String F_TABLE      = "F_RQRMNT_COVERAGE_BYCOLL";
	
	/**
	 * Set by initPrepareStatements; loadRecordIntoDW queues every row here and on
	 * insertRecordCSStmt.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt; // C_ STAR table
	private String dwSchemaName;
	/**
	 * Next REQ_METRIC_ID to hand out, post-incremented per row, so ids run baseMetricId,
	 * baseMetricId+1 and so on in result order.
	 */
	private int baseMetricId = -1;
	
	//Accounting Variables
	private long insertedBatchCount = 0;
	private long selected = 0;
	private long updated = 0;
	/**
	 * Incremented once per addBatch, so each result row adds 2, one per table: 250 selected rows
	 * give inserted = 500.
	 */
	private long inserted = 0;
	private long ignored = 0;
	private long timeInserting = 0;
	private long timeUpdating = 0;
	private long timeLookingUp = 0;
	/**
	 * Covers executeQuery plus every next() call, since rows may be fetched from the database
	 * while iterating.
	 */
	private long fetchTime = 0;
	private long totalTime = 0;

	/**
	 * implements the abstract execute metod defined in {@link IStarETLBuild} interface
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		// Start up
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean success = true;
		Statement detailMetricStatement = null;
		ResultSet detailMetricRs = null;
		this.dwSchemaName = dwSchemaName;
		long tempTime = 0; //used to compute time
		
		// One holder is reused for all rows; setInt reads each field when called, before the next
		// row overwrites it.
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
		
		try {
			//get the surrogate key for the metric id.
			tempTime = System.currentTimeMillis();
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp += System.currentTimeMillis() - tempTime;

			tempTime = System.currentTimeMillis();
    		// Looked up once, so every row of this load carries the same DATE_ID.
    		int currentTimeId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
    		timeLookingUp += System.currentTimeMillis() - tempTime;
			
			StringBuilder sb = new StringBuilder();
			// for upper requirements
			sb.append("SELECT U.PROJECT_ID, U.REQUIREMENT_TYPE_ID, U.LINK_TYPE_ID,")
			.append(" 1 AS COVERAGE_ID, U.TOTAL_UPPER_RQRMNTS, 0 AS TOTAL_LOWER_RQRMNTS FROM ")
			.append(" (SELECT COUNT(DISTINCT H.SUCC_REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS, UR.PROJECT_ID, ")
			.append(" UT.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID FROM ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H JOIN ")
			.append(odsSchemaName).append(".REQUIREMENT LR ON H.PRED_REQUIREMENT_ID = LR.REQUIREMENT_ID JOIN ")
			.append(odsSchemaName).append(".REQUIREMENT UR ON H.SUCC_REQUIREMENT_ID = UR.REQUIREMENT_ID JOIN ")
			.append(dwSchemaName).append(".D_REQUIREMENT_TYPE LT ON UPPER(LT.NAME) = UPPER(LR.REQUIREMENT_TYPE) JOIN ")
			.append(dwSchemaName).append(".D_REQUIREMENT_TYPE UT ON UPPER(UT.NAME) = UPPER(UR.REQUIREMENT_TYPE) ")
			.append(" WHERE UR.ISSOFTDELETED = 0 AND LR.ISSOFTDELETED = 0 ")
			.append(" GROUP BY UR.PROJECT_ID, UT.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID) U ");
			
			// Each output row carries one count and 0 for the other, so a combination appearing in
			// both halves yields two separate rows, not one merged row.
			sb.append(" UNION ");
			
			//for lower requirements
			sb.append(" SELECT L.PROJECT_ID, L.REQUIREMENT_TYPE_ID, L.LINK_TYPE_ID, 1 AS COVERAGE_ID, ")
			.append(" 0 AS TOTAL_UPPER_RQRMNTS, L.TOTAL_LOWER_RQRMNTS FROM ")
			.append(" (SELECT COUNT(DISTINCT H.PRED_REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS, LR.PROJECT_ID, ")
			.append(" LT.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID FROM ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H JOIN ")
			.append(odsSchemaName).append(".REQUIREMENT LR ON H.PRED_REQUIREMENT_ID = LR.REQUIREMENT_ID JOIN ")
			.append(odsSchemaName).append(".REQUIREMENT UR ON H.SUCC_REQUIREMENT_ID = UR.REQUIREMENT_ID JOIN ")
			.append(dwSchemaName).append(".D_REQUIREMENT_TYPE LT ON UPPER(LT.NAME) = UPPER(LR.REQUIREMENT_TYPE) JOIN ")
			.append(dwSchemaName).append(".D_REQUIREMENT_TYPE UT ON UPPER(UT.NAME) = UPPER(UR.REQUIREMENT_TYPE) ")
			.append(" WHERE UR.ISSOFTDELETED = 0 AND LR.ISSOFTDELETED = 0 ")
			.append(" GROUP BY LR.PROJECT_ID, LT.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID) L");
			
			// run the query now.
			detailMetricStatement = dataWarehouseConnection.createStatement();
			tempTime = System.currentTimeMillis();
			detailMetricRs = detailMetricStatement.executeQuery(sb.toString());
			fetchTime+= System.currentTimeMillis() - tempTime;				
			
			// Prepared only after the query succeeds, so if the query throws, both insert fields
			// are still null when closeStatements runs.
			initPrepareStatements(dataWarehouseConnection);
			
			while (true) {				
				// next() is timed on its own, so fetchTime excludes the insert work done in
				// loadRecordIntoDW.
				tempTime = System.currentTimeMillis();
				boolean hasMore = detailMetricRs.next();
				fetchTime+= System.currentTimeMillis() - tempTime;				
				if (!hasMore) {
					break;
				}
				
				reqRefMetrics.dateId = currentTimeId;
				reqRefMetrics.requirementTypeId = detailMetricRs.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.linkTypeId = detailMetricRs.getInt("LINK_TYPE_ID");
				reqRefMetrics.totalUpperCount = detailMetricRs.getInt("TOTAL_UPPER_RQRMNTS");
				reqRefMetrics.totalLowerCount = detailMetricRs.getInt("TOTAL_LOWER_RQRMNTS");
				reqRefMetrics.projectId = detailMetricRs.getInt("PROJECT_ID");
				// Matches the constant 1 that the query selects as COVERAGE_ID.
				reqRefMetrics.coverageId= 1;
				
				selected++;
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			} // end of result set while				
		} catch (SQLException e) {
			logger.error(e.getMessage(),e);
			success = false;
		} finally {
			//flush and close the insert statements, then update statistics for the F_TABLE and corresponding C_ table
			try {
				// Runs even after a failure; any exception here or in the statistics updates is
				// only logged and leaves success unchanged.
				closeStatements();
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_TABLE);
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_C_TABLE);
			} catch (Exception e) {
				logger.error(e.getMessage(), e); //don't abort the etl
			}
			
			try {
				if (detailMetricRs != null) {
					detailMetricRs.close();
				}
				if (detailMetricStatement != null) {
					detailMetricStatement.close();
				}
			}catch (SQLException e) {
				success = false;
				// Returning from a finally block makes execute return false and discards any
				// exception still propagating from the try; the inner finally below still writes
				// the logs.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), success);
			}
		}

		/* Return true if it was successful */
		return success;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {
		// The %s placeholder is filled by Formatter with "." plus a table name, giving one SQL
		// text per target table: schema DW gives INSERT INTO DW.F_RQRMNT_COVERAGE_BYCOLL.
		StringBuilder insertRecord = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append( " (REQ_METRIC_ID, DATE_ID, PROJECT_ID, REQUIREMENT_TYPE_ID, LINK_TYPE_ID,")
				.append( " COVERAGE_ID, TOTAL_LOWER_RQRMNTS, TOTAL_UPPER_RQRMNTS, REC_DATETIME) ")
				.append( " VALUES (?,?,?,?,?,?,?,?,?)");
		
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertRecord.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertRecord.toString(), "." + F_C_TABLE).toString());
	}

	private void loadRecordIntoDW(Connection dataWarehouseConnection, ReqRefMetrics reqRefMetrics) throws SQLException {
		// Post-increment: the first row gets the generated id, and each later row gets one more.
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dataWarehouseConnection, insertRecordStmt, reqRefMetrics);	
		insertRecord(dataWarehouseConnection, insertRecordCSStmt, reqRefMetrics);	
		insertedBatchCount++;
		// Counts rows, not statements: at 100, 200 and so on, both batches execute together,
		// keeping the two tables in step. Rows after the last multiple of 100 stay queued when the
		// loop ends and are left to closeStatements.
		if (insertedBatchCount % 100 == 0) {
			long tempTime = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - tempTime;
		}
	}

	/**
	 * Parameters follow the column order of the INSERT text, where TOTAL_LOWER_RQRMNTS comes
	 * before TOTAL_UPPER_RQRMNTS, hence lower at 7 and upper at 8.
	 */
	private void insertRecord(Connection dataWarehouseConnection, PreparedStatement insertRecordStmt2, ReqRefMetrics reqRefMetrics) throws SQLException {
		insertRecordStmt2.setInt(1, reqRefMetrics.reqMetricId);
		insertRecordStmt2.setInt(2, reqRefMetrics.dateId);
		insertRecordStmt2.setInt(3, reqRefMetrics.projectId);
		insertRecordStmt2.setInt(4, reqRefMetrics.requirementTypeId);
		insertRecordStmt2.setInt(5, reqRefMetrics.linkTypeId);
		insertRecordStmt2.setInt(6, reqRefMetrics.coverageId);
		insertRecordStmt2.setInt(7, reqRefMetrics.totalLowerCount);
		insertRecordStmt2.setInt(8, reqRefMetrics.totalUpperCount);
		// Read afresh on each call, so REC_DATETIME can differ between the two tables and across
		// rows, unlike DATE_ID.
		insertRecordStmt2.setTimestamp(9, ETLUtil.getCurrentTime());
		insertRecordStmt2.addBatch();
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}
	
	/**
	 * The defaults of -1 and 0 are overwritten for every row before it is inserted.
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
