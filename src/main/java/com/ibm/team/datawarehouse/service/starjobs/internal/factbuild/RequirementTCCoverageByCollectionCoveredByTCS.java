/*
 * Aggregates requirement-to-test-case coverage from the operational schema into two warehouse fact
 * tables that receive identical rows. execute runs one grouped SELECT that counts distinct
 * requirements per collection, owner, requirement type and test case state. Each result row is
 * copied into a single reused ReqRefMetrics holder, given the next id from a counter seeded by
 * ETLUtil.generateId, and added to the batches of two prepared INSERT statements built from one
 * SQL template. initPrepareStatements must run before the loop, and closeStatements runs in the
 * finally block. Counters and timers are instance fields that are never reset, so repeated execute
 * calls on one instance accumulate them.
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

public class RequirementTCCoverageByCollectionCoveredByTCS implements IStarETLBuild {

	private static final String	F_C_TABLE 			= "F_C_MEMBER_RQRMNT_TC_BYCOLL";
	/**
	 * Also the table passed to ETLUtil.generateId when seeding REQ_METRIC_ID.
	 */
	private static final String	F_TABLE				= "F_MEMBER_RQRMNT_TC_BYCOLL";

	private PreparedStatement	insertRecordStmt;
	private PreparedStatement	insertRecordCSStmt;

	private String				dwSchemaName;

	/**
	 * Holds -1 until execute seeds it, then is incremented once per selected row.
	 */
	private int					baseMetricId		= -1;

	/* Used for managing PreparedStatement executeBatch() */
	private long				insertedBatchCount;

	/* Record counts of the ETL process */
	private long				selected;
	private long				updated;
	/**
	 * Counts rows added to a batch, not rows confirmed by executeBatch; each selected row adds
	 * two, one per table.
	 */
	private long				inserted;
	private long				ignored;
	
	/* ETL Times */
	private long				timeInserting;
	private long				timeUpdating;
	private long				timeLookingUp;
	private long				fetchTime;
	private long				totalTime;

	/**
	 * Build the Requirement Test Case Coverage  ETL.
	 */
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		long startTime = System.currentTimeMillis();

		Statement stmt = null;
		ResultSet results = null;

		/* Selection query */
		StringBuilder selectSQL;

		ReqRefMetrics reqRefMetrics;

		this.dwSchemaName = dwSchemaName;

		boolean success = true;

		// Fetch the desired details
		try {
			reqRefMetrics = new ReqRefMetrics();

			/*
			 * Get the base value for Id for all reqRefMetrics - this needs to
			 * be a unique value
			 */
			long lookupStart = 0L;
			
			lookupStart = System.currentTimeMillis();
			// Ids are handed out by incrementing from this base, so one source row gets the same
			// REQ_METRIC_ID in both tables.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			lookupStart = System.currentTimeMillis();
			// Embedded as a literal in the SELECT, so every row of this run carries the same
			// DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			
			// A buffer string used to make the required SQL queries
			selectSQL = new StringBuilder("SELECT ").append(dateId).append(" AS DATE_ID,")
				.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, R.OWNER_ID, ")
				.append(" DT.REQUIREMENT_TYPE_ID, TC.TESTCASE_STATE_ID, ")
				.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS ")
				.append(" FROM ")
				.append(odsSchemaName).append(".REQUIREMENT R JOIN ") 
					.append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON R.REQUIREMENT_ID = RT.REQUIREMENT_ID ") 
				.append("JOIN ")
					.append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID ")
				.append("JOIN ")
					.append(odsSchemaName).append(".TESTCASE TC ON RT.TESTCASE_ID = TC.TESTCASE_ID ")
				.append("LEFT JOIN ")
					.append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ")
				.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ")
				.append(" GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, TC.TESTCASE_STATE_ID"); 

			// Inner joins drop requirements with no test case or no collection. The LEFT JOIN
			// keeps requirements whose type matches no D_REQUIREMENT_TYPE name, giving a null type
			// id that getInt reads as 0. A requirement linked to test cases in two states is
			// counted once in each state's group.
			stmt = dataWarehouseConnection.createStatement();

			// Execute the SQL string and return the query results.
			long startFetch = System.currentTimeMillis();
			results = stmt.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - startFetch;

			// Prepared only after the query succeeds, so a failed query leaves both statements
			// null when closeStatements runs.
			initPrepareStatements(dataWarehouseConnection);

			long t = 0L;
			while (true) {
				// Check if there is another row of results to move to.
				t = System.currentTimeMillis();
				boolean hasNext = results.next();
				fetchTime += System.currentTimeMillis() - t;
				if (!hasNext) {
					break;
				}

				// One holder is reused for all rows; this works because insertRecord copies every
				// value into statement parameters before the next row overwrites them.
				reqRefMetrics.dateId = results.getInt("DATE_ID");
				reqRefMetrics.collectionId = results.getInt("COLLECTION_ID");
				reqRefMetrics.ownerId = results.getInt("OWNER_ID");
				reqRefMetrics.requirementTypeId = results.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalRefCount = results.getInt("TOTAL_MBR_RQRMNTS");
				// Every row is written with coverage id 1.
				reqRefMetrics.coverageId = 1;
				reqRefMetrics.testStateId = results.getInt("TESTCASE_STATE_ID");

				selected++;

				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);

			}

		} catch (SQLException e) {
			// Batches already executed stay as they are; this method issues no rollback.
			logger.error(e.getMessage(), e);
			success = false;
		} finally {
			try {
				// Runs before results and stmt are closed; its failures are only logged and leave
				// success unchanged.
				closeStatements();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (null != results) {
					results.close();
				}
				if (null != stmt) {
					stmt.close();
				}
			} catch (SQLException e) {
				success = false;
				// The inner finally still logs counts and times before this false is returned.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), success);
			}
		}

		return success;
	}

	/**
	 * The %s slot receives "." plus a table name; with dwSchemaName "DW" the first statement
	 * inserts into DW.F_MEMBER_RQRMNT_TC_BYCOLL. The schema name is part of the format string, so
	 * it must not contain a percent sign.
	 */
	private void initPrepareStatements(Connection dw) throws SQLException {

		//Insert SQL
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,")
				.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, TESTCASE_STATE_ID, TOTAL_MBR_RQRMNTS,")
				.append(" REC_DATETIME) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?)");
		
		insertRecordStmt = dw.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = dw.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString());

	}

	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {

		/* This is a new record, we will need to create a new record Id */
		reqRefMetrics.reqMetricId = baseMetricId++;

		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);

		insertedBatchCount++;

		// Execute the job changes in batches of 100
		if ((insertedBatchCount % 100) == 0) {
			long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - insertStart;
		}

	}

	/**
	 * Parameter positions follow the column list in initPrepareStatements.
	 */
	private void insertRecord(Connection dw, PreparedStatement stmt, ReqRefMetrics requMetrics) throws SQLException {
		stmt.setInt(1, requMetrics.reqMetricId);
		stmt.setInt(2, requMetrics.dateId);
		stmt.setInt(3, requMetrics.collectionId);
		stmt.setInt(4, requMetrics.ownerId);
		stmt.setInt(5, requMetrics.requirementTypeId);
		stmt.setInt(6, requMetrics.coverageId);
		stmt.setInt(7, requMetrics.testStateId);
		stmt.setInt(8, requMetrics.totalRefCount);
		// The timestamp is read on each call, so the two tables may get slightly different
		// REC_DATETIME values for one row.
		stmt.setTimestamp(9, ETLUtil.getCurrentTime());

		stmt.addBatch();
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Every id defaults to -1 and the count to 0; execute overwrites all of them except
	 * reqMetricId, which loadRecordIntoDW sets.
	 */
	private class ReqRefMetrics {
		public int dateId = -1;
		public int collectionId = -1;
		public int ownerId = -1;
		public int coverageId = -1;
		public int testStateId = -1;
		public int requirementTypeId = -1;
		public int reqMetricId = -1;
		public int totalRefCount = 0;
	}

}
