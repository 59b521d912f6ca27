/*
 * Counts distinct non-deleted requirements per collection, owner and requirement type, keeping
 * only requirements linked through a test case to an execution work item with a current execution
 * result. Each count is written as one row into two fact tables. execute runs a single grouped
 * SELECT, then reuses one ReqRefMetrics for every result row and passes it to loadRecordIntoDW.
 * That method gives the row the next metric id and queues identical values on both prepared
 * inserts. initPrepareStatements must run before the loop; the finally block hands both statements
 * to ETLUtil.closeBatchStatement, refreshes statistics on both tables and logs counters and
 * timings.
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
 * ETL Builder to fill the F_MBR_RQRMNT_TC_ER_WI_BYCOLL and F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL facts tables
 *
 */
public class RequirementTCERWICoverageByCollectionCovered implements IStarETLBuild {

	private static final String F_C_TABLE = "F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL";
	private static final String F_TABLE = "F_MBR_RQRMNT_TC_ER_WI_BYCOLL";

	/**
	 * Set from ETLUtil.generateId at the start of execute, then incremented once per result row,
	 * so a row gets the same REQ_METRIC_ID in both tables.
	 */
	private int baseMetricId = -1;

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;

	/**
	 * Counts result rows, not statement entries, and decides when both batches are sent; it is not
	 * reset between execute calls.
	 */
	private long insertedBatchCount;

	// stats variables
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	private String dwSchemaName;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		Statement statement = null;
		ResultSet resultSet = null;
		// Kept in a field because initPrepareStatements reads the schema from it.
		this.dwSchemaName = dwSchemaName;
		// One instance is reused, and every field that is inserted is overwritten on each
		// iteration.
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

		try {
			// Initialize baseMetricId
			long lookupStart = System.currentTimeMillis();
			// The returned id becomes the REQ_METRIC_ID of the first row loaded.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp = timeLookingUp + (System.currentTimeMillis() - lookupStart);

			// Get ETL Date ID
			lookupStart = System.currentTimeMillis();
			// The date id is placed into the SELECT as a literal, so every result row carries the
			// same value.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp = timeLookingUp + (System.currentTimeMillis() - lookupStart);

			// Query building
			StringBuilder selectSQL = new StringBuilder()
				.append("SELECT ").append(dateId).append(" AS DATE_ID,")
				.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, ")
				.append("R.OWNER_ID, T.REQUIREMENT_TYPE_ID, ")
				.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS_W_TC_ER_WI")
				.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R")
					.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON RC.REQUIREMENT_ID = R.REQUIREMENT_ID")
					.append(" JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(R.REQUIREMENT_TYPE) = UPPER(T.NAME)")
					.append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON RT.REQUIREMENT_ID = R.REQUIREMENT_ID")
					.append(" JOIN ").append(odsSchemaName).append(".TESTCASE TC ON RT.TESTCASE_ID = TC.TESTCASE_ID")
					.append(" JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM ERWI ON ERWI.TESTCASE_ID = TC.TESTCASE_ID")
					.append(" JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON ERWI.CURRENT_RESULT_ID = ER.EXECUTION_RESULT_ID")
				.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0")
				.append(" GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, T.REQUIREMENT_TYPE_ID");

			// Query execution
			statement = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			// The inner joins drop requirements without a test case, work item or current result.
			// The join on UPPER names matches the requirement type regardless of case. COUNT
			// DISTINCT is needed because one requirement with 2 test cases, each having 3 work
			// items, yields 6 joined rows but must count as 1.
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - startFetch;

			initPrepareStatements(dataWarehouseConnection);

			// Iterate all the records
			while (true) {
				startFetch = System.currentTimeMillis();
				// The call to next is timed as fetch time because the driver can fetch rows as the
				// cursor advances.
				boolean notDone = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.collectionId = resultSet.getInt("COLLECTION_ID");
				reqRefMetrics.ownerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				// The query has no test case state or request dimensions, so these columns are
				// written as -1.
				reqRefMetrics.testCaseStateId = -1;
				reqRefMetrics.requestTypeId = -1;
				reqRefMetrics.requestStatusId = -1;
				reqRefMetrics.totalRefCount = resultSet.getInt("TOTAL_MBR_RQRMNTS_W_TC_ER_WI");

				selected++;
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			}

		} catch (SQLException e) {
			// Any SQLException from the query, the loop or a batch send stops processing and marks
			// the build failed; cleanup below still runs.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Close Statements
				closeStatements();
				// Statistics on both tables are refreshed even after a failure; errors here are
				// logged but do not change succeeded.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_TABLE);
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_C_TABLE);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			try {
				// Close ResultSet & Statement
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				succeeded = false;
				// The nested finally below still logs the counters and the finished message before
				// false is returned.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	/**
	 * Initialize the prepare statements
	 * 
	 * @throws SQLException
	 */
	private void initPrepareStatements(Connection conn) throws SQLException {
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID, REQUIREMENT_TYPE_ID,")
				.append(" TESTCASE_STATE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS_W_TC_ER_WI, REC_DATETIME)")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

		// The %s becomes ".TABLE", so both statements target dwSchemaName.TABLE with the same
		// column list.
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString());
	}

	/**
	 * Load records into DW
	 * 
	 * @throws SQLException
	 */
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {
		// Post-increment: if the generated id is 500, rows receive 500, 501, 502 in order.
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		insertedBatchCount++;

		// For example, with 250 rows both batches are sent after rows 100 and 200; the last 50
		// stay queued until closeStatements.
		if (insertedBatchCount % 100 == 0) {
			// Execute batch insert
			long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - insertStart);
		}
	}

	/**
	 * Insert a new record into the facts table in the DW
	 */
	private void insertRecord(Connection dw, PreparedStatement statement, ReqRefMetrics requMetrics) throws SQLException {
		statement.setInt(1, requMetrics.reqMetricId);
		statement.setInt(2, requMetrics.dateId);
		statement.setInt(3, requMetrics.collectionId);
		statement.setInt(4, requMetrics.ownerId);
		statement.setInt(5, requMetrics.requirementTypeId);
		statement.setInt(6, requMetrics.testCaseStateId);
		statement.setInt(7, requMetrics.requestTypeId);
		statement.setInt(8, requMetrics.requestStatusId);
		statement.setInt(9, requMetrics.totalRefCount);
		// The timestamp is read on each call, so the two tables' copies of a row may differ
		// slightly.
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		// Incremented once per statement, so it grows by two per result row.
		inserted++;
	}

	/*
	 * Close statements
	 */
	private void closeStatements() throws SQLException {
		// Both statements are passed along with any entries still queued since the last send.
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Internal class to hold the metrics information
	 */
	private class ReqRefMetrics {
		/**
		 * The -1 defaults only matter before the first row; execute sets every field except
		 * reqMetricId, which loadRecordIntoDW sets.
		 */
		public int dateId = -1;
		public int collectionId = -1;
		public int ownerId = -1;
		public int testCaseStateId = -1;
		public int requestTypeId = -1;
		public int requestStatusId = -1;
		public int requirementTypeId = -1;
		public int reqMetricId = -1;
		public int totalRefCount = 0;
	}
}
