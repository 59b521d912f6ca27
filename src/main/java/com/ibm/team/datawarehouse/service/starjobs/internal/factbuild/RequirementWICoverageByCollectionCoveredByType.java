/*
 * Builds a daily snapshot of requirement counts, grouped by collection, owner, requirement type
 * and request type, and writes each group to two warehouse fact tables. execute runs one grouped
 * query against the ODS schema and copies each result row into a single reused ReqRefMetrics
 * holder. loadRecordIntoDW then gives that row the next metric id and queues identical values on
 * both insert statements, flushing them together every 100 rows. Counters and timers are instance
 * fields, so they keep adding up across calls to execute on the same instance.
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
 *
 * ETL build for F_MEMBER_RQRMNT_WI_BYCOLL and F_C_MEMBER_RQRMNT_WI_BYCOLL tables.
 *
 */
public class RequirementWICoverageByCollectionCoveredByType implements IStarETLBuild {
	

	/**
	 * The insert SQL is built with a "%s" slot, and each table name is put there with a leading
	 * dot.
	 */
	private static final String F_C_TABLE = "F_C_MEMBER_RQRMNT_WI_BYCOLL"; //$NON-NLS-1$
	private static final String F_TABLE = "F_MEMBER_RQRMNT_WI_BYCOLL"; //$NON-NLS-1$
	/**
	 * The two statements share one SQL text and differ only in the target table; both are created
	 * in initPrepareStatements and released in closeStatements.
	 */
	private PreparedStatement insertRecordStmt, insertRecordCSStmt;
	private String dwSchemaName;
	/**
	 * Set by generateId and then incremented once per row, so both tables receive the same
	 * REQ_METRIC_ID for a row; if generateId returns 500, rows get 500, 501, and so on.
	 */
	private int baseMetricId = -1;
	/**
	 * Counts rows, each one a pair of queued inserts, and drives the flush every 100 rows.
	 */
	private long insertedBatchCount;
	/* metrics: */
	private long selected, updated, inserted, ignored;
	/**
	 * Elapsed milliseconds, summed across the phases each timer wraps.
	 */
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		Statement statement = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

		try {
			long tempTime = System.currentTimeMillis();
			// Ids are generated from F_TABLE only, and the same value is reused for F_C_TABLE.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$
			timeLookingUp += System.currentTimeMillis() - tempTime;
			
			tempTime = System.currentTimeMillis();
			// The date id is written into the SELECT as a literal, so every result row carries the
			// same DATE_ID.
			int day_id = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection,
					dbVendor);
			timeLookingUp += System.currentTimeMillis() - tempTime;
			

			// Counts distinct requirements per group. The inner joins drop requirements that have
			// no request link or no collection link. The LEFT JOIN matches the type name without
			// regard to case and keeps unmatched requirements, whose null type id getInt reads as
			// 0. A requirement linked to requests of several types is counted once under each
			// type.
			StringBuilder selectSQL = new StringBuilder("SELECT ") //$NON-NLS-1$
					.append(day_id).append(" AS DATE_ID,") //$NON-NLS-1$
					.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, ") //$NON-NLS-1$
					.append(" R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, ") //$NON-NLS-1$
					.append(" WI.REQUEST_TYPE_ID, ") //$NON-NLS-1$
					.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS") //$NON-NLS-1$
					.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R ") //$NON-NLS-1$ //$NON-NLS-2$
					.append("JOIN ").append(odsSchemaName).append(".REQUIREMENT_REQUEST_LOOKUP RR ON R.REQUIREMENT_ID = RR.REQUIREMENT_ID ") //$NON-NLS-1$ //$NON-NLS-2$
					.append("JOIN ").append(odsSchemaName).append(".REQUEST WI ON RR.REQUEST_ID = WI.REQUEST_ID ")	 //$NON-NLS-1$ //$NON-NLS-2$
					.append("JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID ")	 //$NON-NLS-1$ //$NON-NLS-2$
					.append("LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ")  //$NON-NLS-1$ //$NON-NLS-2$
					.append("WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ") //$NON-NLS-1$
					.append("GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, WI.REQUEST_TYPE_ID"); //$NON-NLS-1$


			statement = dataWarehouseConnection.createStatement();

			tempTime = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - tempTime;

			// Prepared only after the query succeeds; loadRecordIntoDW needs both statements to
			// exist.
			initPrepareStatements(dataWarehouseConnection);

			while (true) {
				tempTime = System.currentTimeMillis();
				// Time spent in next() counts as fetch time, because rows may be pulled from the
				// database lazily.
				boolean moreData = resultSet.next();
				fetchTime += System.currentTimeMillis() - tempTime;
				if ( !moreData ) {
					break;
				}
				/*
				 * Loading the data into different dimensional keys
				 */
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID"); //$NON-NLS-1$
				reqRefMetrics.collectionId = resultSet.getInt("COLLECTION_ID"); //$NON-NLS-1$
				reqRefMetrics.ownerId = resultSet.getInt("OWNER_ID"); //$NON-NLS-1$
				reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
				reqRefMetrics.totalRefCount = resultSet.getInt("TOTAL_MBR_RQRMNTS"); //$NON-NLS-1$
				// Coverage is fixed at 1 and the request status at -1 for every row; the holder is
				// reused, so each field is reassigned on every row.
				reqRefMetrics.coverageId = 1;
				reqRefMetrics.requestTypeId = resultSet.getInt("REQUEST_TYPE_ID"); //$NON-NLS-1$
				reqRefMetrics.requestStatusId = -1;  
				
				selected++;
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The finally block still runs and logs the metrics before this false is returned.
			return false;
		} finally {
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
				if (succeeded) {
					succeeded = false;
				}
				// A failure while closing makes the method return false, even after a successful
				// load.
				return false;
			} finally {
				// This logging runs on every outcome, including a failed query or a failed close.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s").append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,") //$NON-NLS-1$ //$NON-NLS-2$
				.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS,").append(" REC_DATETIME) ").append(" VALUES (?,?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// format gives schema + ".F_MEMBER_RQRMNT_WI_BYCOLL" as the target table.
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString()); //$NON-NLS-1$
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE)  //$NON-NLS-1$
				.toString());
	}
	
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {
		// Post-increment: the current id is used, and the next row gets one higher.
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		
		insertedBatchCount++;
		// Each time the count reaches a multiple of 100, both batches are executed; with 250 rows,
		// this happens at 100 and 200.
		if ((insertedBatchCount % 100) == 0) {
			long tempTime = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - tempTime;
		}
	}

	/**
	 * Parameter order follows the column list in initPrepareStatements. The timestamp is read on
	 * each call, and inserted grows by two per row, against one for selected.
	 */
	private void insertRecord(Connection dw, PreparedStatement statement, ReqRefMetrics requMetrics) throws SQLException {
		statement.setInt(1, requMetrics.reqMetricId);
		statement.setInt(2, requMetrics.dateId);
		statement.setInt(3, requMetrics.collectionId);
		statement.setInt(4, requMetrics.ownerId);
		statement.setInt(5, requMetrics.requirementTypeId);
		statement.setInt(6, requMetrics.coverageId);
		statement.setInt(7, requMetrics.requestTypeId);
		statement.setInt(8, requMetrics.requestStatusId);
		statement.setInt(9, requMetrics.totalRefCount);
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}


	/**
	 * A mutable holder that execute reuses for every row; -1 marks an unset key, and the count
	 * starts at 0.
	 */
	private class ReqRefMetrics {
		public ReqRefMetrics() {}
		
		public int dateId = -1;	
		public int collectionId = -1;	
		public int ownerId = -1;	
		public int coverageId = -1;	
		public int requestTypeId = -1;	
		public int requestStatusId = -1;	
		public int requirementTypeId = -1;	
		public int reqMetricId = -1;	
		public int totalRefCount = 0;	
	}
	
}
