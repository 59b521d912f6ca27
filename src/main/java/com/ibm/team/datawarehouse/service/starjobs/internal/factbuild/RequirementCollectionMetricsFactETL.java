/*
 * Computes a snapshot of requirement collection counts and writes it to two warehouse fact tables.
 * execute reserves a starting metric id and resolves the date id for the current time. It then
 * runs one grouped query that counts non-deleted requirement collections per project and
 * collection type. Each result row is copied into one reused CollectionMetrics holder and passed
 * to loadRecordIntoDW. That method adds the same row to the F_COLLECTION_METRICS and
 * F_C_COLLECTION_METRICS batches prepared by initPrepareStatements. Counters and timers in the
 * instance fields build up over the run and are logged in the finally block.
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
 * This class generates REQUIREMENT COLLECTION METRICS needed to populate the
 * DataWarehouse
 *
 */
public class RequirementCollectionMetricsFactETL implements IStarETLBuild {

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private String dwSchemaName;
	/**
	 * Next id to assign. It is set from ETLUtil.generateId at the start of execute and goes up by
	 * one for each selected row.
	 */
	private int baseMetricId = -1;
	/**
	 * Counts rows handed to loadRecordIntoDW, not statements, and drives the flush every 100 rows.
	 */
	private long insertedBatchCount;
	private long selected;
	private long updated;
	/**
	 * Incremented by insertRecord once per statement, so it reaches twice the selected count when
	 * every row is loaded; for example, 3 rows give 6.
	 */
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
		EtlLoggingUtil.logEtlBuildStarted(logger,getClass().getSimpleName());
		// Start Time for the load
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		Statement statement = null;
		ResultSet resultSet = null;

		this.dwSchemaName = dwSchemaName;

		// One holder is reused for every row. Each read below overwrites the previous row's value,
		// while ownerId is never assigned and stays -1.
		CollectionMetrics requMetrics = new CollectionMetrics();

		long start;
		long fetch;
		try {

			start = System.currentTimeMillis();
			this.baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID",
					"F_COLLECTION_METRICS", dwSchemaName, 0);
			timeLookingUp += System.currentTimeMillis() - start;

			start = System.currentTimeMillis();
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - start;

			// The date id is written into the select list as a literal, so every row carries the
			// same value. A collection whose type name matches no D_COLLECTION_TYPE name, compared
			// case-insensitively, gets type id -1 through the LEFT JOIN and COALESCE.
			StringBuilder selectSQL = new StringBuilder(" SELECT  ")
				.append(dateId).append(" AS DATE_ID, RC.PROJECT_ID, COALESCE(CT.COLLECTION_TYPE_ID, -1) AS COLLECTION_TYPE_ID, COUNT(RC.REQUIREMENT_COLLECTION_ID) AS TOTAL_COUNT")
				.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT_COLLECTION RC LEFT JOIN ")
				.append(dwSchemaName).append(".D_COLLECTION_TYPE CT ON UPPER(RC.COLLECTION_TYPE) = UPPER(CT.NAME)")
				.append(" WHERE RC.REQUIREMENT_COLLECTION_ID > -1 AND RC.ISSOFTDELETED = 0 ")
				.append(" GROUP BY RC.PROJECT_ID, COLLECTION_TYPE_ID");

			statement = dataWarehouseConnection.createStatement();
			fetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - fetch;

			// Must run after dwSchemaName is assigned above, because the insert SQL is built from
			// it.
			initPrepareStatements(dataWarehouseConnection);

			// Only the resultSet.next() call is timed into fetchTime; time spent in
			// loadRecordIntoDW is not counted there.
			while (true) {
				fetch = System.currentTimeMillis();
				boolean notDone = resultSet.next();
				fetchTime += System.currentTimeMillis() - fetch;
				if (!notDone) {
					break;
				}
				requMetrics.dateId = resultSet.getInt("DATE_ID");
				requMetrics.totalCount = resultSet.getInt("TOTAL_COUNT");
				requMetrics.projectId = resultSet.getInt("PROJECT_ID");
				requMetrics.collectionTypeId = resultSet.getInt("COLLECTION_TYPE_ID");
				selected++;
				loadRecordIntoDW(dataWarehouseConnection, requMetrics);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			// Runs even after a failure partway through the loop, so the prepared statements are
			// still closed and statistics are updated for both fact tables. An error here is
			// logged but leaves succeeded unchanged.
			try {
				closeStatements();
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_COLLECTION_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_COLLECTION_METRICS");
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (null != resultSet) {
					resultSet.close();
				}

				if (null != statement) {
					statement.close();
				}
			} catch (SQLException e) {
				// A failure while closing the query resources marks the run failed, but the
				// exception is not logged.
				succeeded = false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger,inserted,selected,updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger,ignored);
				// Writing out operation times
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger,timeInserting,timeUpdating,timeLookingUp,fetchTime,totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger,getClass().getSimpleName(),succeeded);
			}
		}

		return succeeded;
	}

	/**
	 * This method initializes the prepare statements to be used for inserting
	 * new records into the DW
	 *
	 * @throws SQLException
	 */
	private void initPrepareStatements(Connection conn) throws SQLException {

		// The %s placeholder receives the table name with its leading dot, so one SQL text yields
		// inserts into both schema.F_COLLECTION_METRICS and schema.F_C_COLLECTION_METRICS.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s").append(
				" (REQ_METRIC_ID, DATE_ID, PROJECT_ID, OWNER_ID, ")
				.append(" COLLECTION_TYPE_ID, TOTAL_COLLECTIONS, REC_DATETIME) ")
				.append(" VALUES (?,?,?,?,?,?,?)");

		this.insertRecordStmt = conn
				.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_COLLECTION_METRICS").toString());
		this.insertRecordCSStmt = conn
				.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_C_COLLECTION_METRICS").toString());

	}

	/**
	 * Load a Requirement metrics record into the DW
	 *
	 * @param dw
	 * @param requMetrics
	 * @throws SQLException
	 */
	@SuppressWarnings("boxing")
	private void loadRecordIntoDW(Connection dw,  CollectionMetrics requMetrics) throws SQLException {
		// Post-increment gives this row the current id and leaves the next id for the following
		// row. Both tables receive the same id for this row.
		requMetrics.reqMetricId = baseMetricId++;
		insertRecord(dw, insertRecordStmt, requMetrics);
		insertRecord(dw, insertRecordCSStmt, requMetrics);

		this.insertedBatchCount++;

		// Flush both batches every 100 records
		if (this.insertedBatchCount % 100 == 0) {
			// At rows 100, 200 and so on, both batches are executed together. Rows added after the
			// last multiple of 100 are still in the batches when the loop ends.
			long start = System.currentTimeMillis();
			this.insertRecordStmt.executeBatch();
			this.insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - start;
		}

	}

	/**
	 * Insert a record into the DW
	 *
	 * @param dw
	 * @param statement
	 * @param requMetrics
	 * @throws SQLException
	 */
	@SuppressWarnings("boxing")
	private void insertRecord(Connection dw, PreparedStatement statement,  CollectionMetrics requMetrics) throws SQLException {

		// Parameter order must match the column list built in initPrepareStatements: id, date,
		// project, owner, type, count, timestamp.
		int index = 1;
		statement.setInt(index, requMetrics.reqMetricId);
		statement.setInt(++index, requMetrics.dateId);
		statement.setInt(++index, requMetrics.projectId);
		statement.setInt(++index, requMetrics.ownerId);
		statement.setInt(++index, requMetrics.collectionTypeId);
		statement.setInt(++index, requMetrics.totalCount);
		// REC_DATETIME comes from ETLUtil.getCurrentTime at the moment of insertion, not from the
		// query.
		statement.setTimestamp(++index, ETLUtil.getCurrentTime());

		statement.addBatch();

		this.inserted++;
	}

	/**
	 * Close the DB statements
	 *
	 * @throws SQLException
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(this.insertRecordStmt);
		ETLUtil.closeBatchStatement(this.insertRecordCSStmt);
	}

	private class CollectionMetrics {
		public int dateId;
		public int ownerId;
		public int projectId;
		public int reqMetricId;
		public int collectionTypeId;
		public int totalCount;

		/**
		 * Ids default to -1 and the count defaults to 0 until execute fills them in from a result
		 * row.
		 */
		public CollectionMetrics() {
			this.dateId = -1;
			this.ownerId = -1;
			this.projectId = -1;
			this.reqMetricId = -1;
			this.collectionTypeId = -1;
			this.totalCount = 0;
		}

	}
}
