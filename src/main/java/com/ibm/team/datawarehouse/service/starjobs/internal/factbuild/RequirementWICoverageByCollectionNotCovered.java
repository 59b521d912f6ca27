/*
 * Builds a fact snapshot that counts, for each requirement collection, owner and requirement type,
 * the distinct live requirements that have no linked request. Each resulting group is written as
 * one row to two warehouse fact tables. execute runs one grouped query, fills a reused holder for
 * each result row and passes it to loadRecordIntoDW. That method gives the row a new metric id and
 * queues the same values on both prepared inserts, sending the batches every 100 rows. Counters
 * and timings build up in instance fields and are logged in the finally block.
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

public class RequirementWICoverageByCollectionNotCovered implements IStarETLBuild {

	private static final String F_C_TABLE = "F_C_MEMBER_RQRMNT_WI_BYCOLL";
	private static final String F_TABLE = "F_MEMBER_RQRMNT_WI_BYCOLL";
	/**
	 * Next REQ_METRIC_ID to hand out, seeded by ETLUtil.generateId for F_TABLE and then advanced
	 * once per group, so both tables receive the same id for a group.
	 */
	private int baseMetricId = -1;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	/**
	 * Counts groups queued, not batches sent; its multiples of 100 trigger the flush in
	 * loadRecordIntoDW.
	 */
	private long insertedBatchCount;
	private String dwSchemaName;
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
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName()); //$NON-NLS-1$
		long startExecTime = System.currentTimeMillis();
		boolean success = true;
		Statement select = null;
		ResultSet rs = null;
		this.dwSchemaName = dwSchemaName;

		// One holder is reused for every result row; each field is overwritten before binding, so
		// no values carry over between rows.
		ReqRefMetrics rd = new ReqRefMetrics();
		try {

			long startTime = System.currentTimeMillis();

			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$ //$NON-NLS-2$
			timeLookingUp += (System.currentTimeMillis() - startTime);
			startTime = System.currentTimeMillis();

			// The date id is looked up once and embedded as a literal, so every row of this run
			// shares one DATE_ID.
			int date_id = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection,
					dbVendor);
			timeLookingUp += (System.currentTimeMillis() - startTime);

			StringBuilder sb = new StringBuilder("SELECT ");
			sb.append(date_id).append(" AS DATE_ID,");

			// The LEFT JOIN to the request lookup plus RR.REQUEST_ID IS NULL keeps only
			// requirements with no request link. The inner join drops requirements that belong to
			// no collection, and a requirement in two collections is counted in each. An unmatched
			// type yields a NULL REQUIREMENT_TYPE_ID, which getInt reads as 0.
			sb.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, ")
					.append(" R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, ")
					.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS FROM ").append(odsSchemaName)
					.append(".REQUIREMENT R LEFT JOIN ").append(odsSchemaName)
					.append(".REQUIREMENT_REQUEST_LOOKUP RR ON R.REQUIREMENT_ID = RR.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID LEFT JOIN ")
					.append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ")
					.append("WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 AND RR.REQUEST_ID IS NULL ")
					.append("GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID");

			select = dataWarehouseConnection.createStatement();

			startTime = System.currentTimeMillis();
			rs = select.executeQuery(sb.toString());
			fetchTime += (System.currentTimeMillis() - startTime);

			// prepare batch inserts
			initPrepareStatements(dataWarehouseConnection);

			while (true) {
				startTime = System.currentTimeMillis();
				boolean next = rs.next();
				fetchTime += (System.currentTimeMillis() - startTime);
				if (!next)
					break;
				rd.dateId = rs.getInt("DATE_ID");
				rd.collectionId = rs.getInt("COLLECTION_ID");
				rd.ownerId = rs.getInt("OWNER_ID");
				rd.requirementTypeId = rs.getInt("REQUIREMENT_TYPE_ID");
				rd.totalRefCount = rs.getInt("TOTAL_MBR_RQRMNTS");

				// Coverage and request fields are fixed for every row, because the query returns
				// only requirements with no request.
				rd.coverageId = 0;
				rd.requestTypeId = -1;
				rd.requestStatusId = -1;

				selected++;
				loadRecordIntoDW(dataWarehouseConnection, rd);
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			success = false;
		} finally {
			try {
				closeStatements();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (rs != null) {
					rs.close();
				}
				if (select != null) {
					select.close();
				}
			} catch (SQLException e) {
				// A close failure makes execute return false, while the enclosing finally still
				// logs counts and times.
				success = false;
				return false;
			} finally {

				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				// log times
				this.totalTime = System.currentTimeMillis() - startExecTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, this.timeInserting, this.timeUpdating, this.timeLookingUp,
						this.fetchTime, this.totalTime);

				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), success);
			}
		}
		return success;
	}

	private void initPrepareStatements(Connection dwConnection) throws SQLException {
		// The "%s" is replaced with ".F_MEMBER_RQRMNT_WI_BYCOLL" or
		// ".F_C_MEMBER_RQRMNT_WI_BYCOLL", so one SQL text serves both tables; the ten parameters
		// are bound in insertRecord's order.
		StringBuilder sb = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,")
				.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS,")
				.append(" REC_DATETIME) ").append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

		insertRecordStmt = dwConnection.prepareStatement(new Formatter().format(sb.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = dwConnection.prepareStatement(new Formatter().format(sb.toString(), "." + F_C_TABLE).toString());

	}

	private void loadRecordIntoDW(Connection dwConnection, ReqRefMetrics rd) throws SQLException {
		// Post-increment: with a base of 500, the first group gets 500 and the next gets 501.
		rd.reqMetricId = baseMetricId++;
		insertRecord(dwConnection, insertRecordStmt, rd);
		insertRecord(dwConnection, insertRecordCSStmt, rd);

		insertedBatchCount++;

		// For example, on the 100th group both statements send their 100 queued rows;
		// timeInserting covers only these flushes.
		if (insertedBatchCount % 100 == 0) {
			long startTime = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - startTime);
		}
	}

	private void insertRecord(Connection dwConnection, PreparedStatement insertRecord, ReqRefMetrics rd)
			throws SQLException {

		insertRecord.setInt(1, rd.reqMetricId);
		insertRecord.setInt(2, rd.dateId);
		insertRecord.setInt(3, rd.collectionId);
		insertRecord.setInt(4, rd.ownerId);
		insertRecord.setInt(5, rd.requirementTypeId);
		insertRecord.setInt(6, rd.coverageId);
		insertRecord.setInt(7, rd.requestTypeId);
		insertRecord.setInt(8, rd.requestStatusId);
		insertRecord.setInt(9, rd.totalRefCount);
		insertRecord.setTimestamp(10, ETLUtil.getCurrentTime());

		insertRecord.addBatch();
		// Incremented once per table, so after a full run inserted is twice selected.
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Mutable row holder; the -1 and 0 defaults are replaced for each row in execute before use.
	 */
	private class ReqRefMetrics {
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
