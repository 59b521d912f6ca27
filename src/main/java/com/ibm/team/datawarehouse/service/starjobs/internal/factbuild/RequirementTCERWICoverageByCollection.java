/*
 * Counts distinct non-deleted requirements per collection, owner, requirement type, test case
 * state and linked work-item type and status, taking only test cases that have a current execution
 * result, and writes each grouped row to two fact tables. execute builds and runs the grouped
 * query, prepares one insert per table, then copies each result row into one reused ReqRefMetrics
 * holder that loadRecordIntoDW numbers and batches into both inserts. The prepared inserts and the
 * starting metric id must be set before the row loop runs. Afterwards it closes the inserts,
 * refreshes statistics on both tables and logs counts and timings, even after a failure.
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
 * <p>
 * Class used to count the member requirements of each collection that are covered by test cases with execution results,
 * grouped by requirement type, test case state and the type and status of the related work items.
 * </p>
 * 
 */
public class RequirementTCERWICoverageByCollection implements IStarETLBuild {

	/**
	 * Target table for the second insert; it receives the same rows, with the same metric ids, as
	 * F_TABLE.
	 */
	private static final String F_C_TABLE = "F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL";
	/**
	 * Target table for the first insert, and the table whose REQ_METRIC_ID column seeds
	 * baseMetricId.
	 */
	private static final String F_TABLE = "F_MBR_RQRMNT_TC_ER_WI_BYCOLL";
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private String dwSchemaName;
	/**
	 * Holds -1 until execute sets it from ETLUtil.generateId; it is then incremented once per
	 * grouped row.
	 */
	private int baseMetricId = -1;
	/**
	 * Counts grouped rows, not inserts, so the flush check in loadRecordIntoDW fires once per 100
	 * source rows.
	 */
	private long insertedBatchCount;
	// Counters
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	/**
	 * These timers add up elapsed milliseconds from System.currentTimeMillis differences over the
	 * whole run.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection, java.lang.String, java.lang.String, java.lang.String,
	 * org.apache.commons.logging.Log, java.lang.String, com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		// Stored in a field because initPrepareStatements builds its table names from it.
		this.dwSchemaName = dwSchemaName;
		// A single holder is reused for every row; each loop pass overwrites all its fields before
		// the row is inserted.
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
		try {
			long lookupStart = System.currentTimeMillis();
			// The id returned here becomes the REQ_METRIC_ID of the first row; later rows take
			// consecutive values.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			lookupStart = System.currentTimeMillis();
			// The date id is put into the SELECT as a literal, so every row of this run carries
			// the same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			// The inner joins keep only requirements that belong to a collection, match a type by
			// case-insensitive name, and have a test case with a current execution result; the
			// work-item joins are LEFT joins, so results without a linked request still count,
			// under -1 for type and status.
			StringBuilder selectSQL = new StringBuilder("SELECT ").append(dateId).append(" AS DATE_ID,")
					// ---------------------------------------------------------------
					// collection / owner / requirement type
					// ---------------------------------------------------------------
					.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, R.OWNER_ID, T.REQUIREMENT_TYPE_ID, ")
					// ---------------------------------------------------------------
					// test case state
					// ---------------------------------------------------------------
					.append(" TS.TESTCASE_STATE_ID ")
					// ---------------------------------------------------------------               
	                // work item  
	                // ---------------------------------------------------------------
	                .append(" ,COALESCE(WIT.REQUEST_TYPE_ID , -1) AS REQUEST_TYPE_ID ")
	                .append(" ,COALESCE(S.REQUEST_STATUS_ID, -1) AS REQUEST_STATUS_ID ")
					.append(" ,COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS_W_TC_ER_WI ")
					.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R ")
					// collection information
					.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ")
					.append(" ON RC.REQUIREMENT_ID = R.REQUIREMENT_ID ")
					// requirement type
					.append(" JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ")
					.append(" ON UPPER(R.REQUIREMENT_TYPE) = UPPER(T.NAME) ")
					// test case
					.append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ")
					.append(" ON RT.REQUIREMENT_ID = R.REQUIREMENT_ID ")
					// test case state
					.append(" JOIN ")
					.append(odsSchemaName)
					.append(".TESTCASE TC ")
					.append(" ON RT.TESTCASE_ID = TC.TESTCASE_ID ")
					.append(" JOIN ")
					.append(odsSchemaName)
					.append(".TESTCASE_STATE TS ")
					.append(" ON TC.TESTCASE_STATE_ID = TS.TESTCASE_STATE_ID ")
					// execution result
					.append(" JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM ERWI ")					
					.append(" ON ERWI.TESTCASE_ID = TC.TESTCASE_ID ")					
					.append(" JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ")
					.append(" ON ERWI.CURRENT_RESULT_ID = ER.EXECUTION_RESULT_ID ")
					// work item lookup 		               
	                .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECRES_REQUEST_LOOKUP EQ ")
	                .append(" ON EQ.EXECUTION_RESULT_ID = ER.EXECUTION_RESULT_ID ")
	                .append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST WI ")
	                .append(" ON EQ.REQUEST_ID = WI.REQUEST_ID ")
	                // work item type name
	                .append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST_TYPE WIT ")
	                .append(" ON WIT.REQUEST_TYPE_ID = WI.REQUEST_TYPE_ID ")
	                // work item state 
	                .append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST_STATUS S ")
	                .append(" ON WI.REQUEST_STATUS_ID = S.REQUEST_STATUS_ID ")
					.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ")
					.append(" GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, T.REQUIREMENT_TYPE_ID, ")
					.append(" TS.TESTCASE_STATE_ID, WIT.REQUEST_TYPE_ID, S.REQUEST_STATUS_ID");
			statement = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			// The whole grouped query runs before the inserts are prepared; fetch time covers this
			// call and each later next().
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - startFetch;
			initPrepareStatements(dataWarehouseConnection);
			// Fetch time is measured around each next() call on its own, so that it does not
			// include the time spent inserting.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean hasRow = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!hasRow) {
					break;
				}
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.collectionId = resultSet.getInt("COLLECTION_ID");
				reqRefMetrics.ownerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.testCaseStateId = resultSet.getInt("TESTCASE_STATE_ID");
				reqRefMetrics.requestTypeId = resultSet.getInt("REQUEST_TYPE_ID");
				reqRefMetrics.requestStatusId = resultSet.getInt("REQUEST_STATUS_ID");
				reqRefMetrics.totalRefCount = resultSet.getInt("TOTAL_MBR_RQRMNTS_W_TC_ER_WI");
				selected++;
				// Assigns the metric id and adds the row to both insert batches.
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			}
		} catch (SQLException e) {
			// Any SQL failure ends the loop; rows already sent in flushed batches are not rolled
			// back here.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			//Make sure statistics are updated.
			try {
				// If closing the inserts throws, the statistics updates in this same block are
				// skipped; the error is logged but does not set succeeded to false.
				closeStatements();
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_MBR_RQRMNT_TC_ER_WI_BYCOLL");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL");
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
				// A failure to close the query result or statement marks the run as failed.
				succeeded = false;
			} finally {
				// inserted counts each table insert, so it is twice the number of selected rows,
				// e.g. 250 rows give inserted 500.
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
		// The %s placeholder receives "." plus a table name, giving schema.table in the INSERT
		// target.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
				.append(dwSchemaName).append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID, REQUIREMENT_TYPE_ID,")
				.append(" TESTCASE_STATE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS_W_TC_ER_WI, REC_DATETIME)")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");
		// prepare statement for non-CS records
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString());
		// prepare statement for CS records
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString());
	}

	/**
	 * Both inserts use the same metric id. Batches are executed only when insertedBatchCount is a
	 * multiple of 100: with 250 rows, the 100th and 200th rows trigger flushes, and the last 50
	 * rows stay in each batch for closeStatements.
	 */
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {
		// get metric id
		reqRefMetrics.reqMetricId = baseMetricId++;
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		insertedBatchCount++;
		if (insertedBatchCount % 100 == 0) {
			long insertStart = System.currentTimeMillis();
			// The first table's batch runs first, then the second's; if the first throws, the
			// second batch is not executed in this call.
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - insertStart;
		}
	}

	/**
	 * Parameter order matches the column list in initPrepareStatements; the dw argument is not
	 * used here.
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
		// The timestamp is fetched again for each insert rather than once per row.
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		inserted++;
	}

	private void closeStatements() throws SQLException {
		// Called from execute's finally block even when the statements were never prepared.
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Mutable row holder: -1 defaults mark ids not yet set, and reqMetricId is filled in by
	 * loadRecordIntoDW rather than from the query.
	 */
	private class ReqRefMetrics {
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
