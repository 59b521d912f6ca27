/*
 * Counts, for each upper requirement collection, the distinct upper requirements linked through
 * the requirement hierarchy to lower requirements held in other collections, grouped by owner,
 * requirement type and link type. Each group is written as one row to both a history fact table
 * and a current-state table. execute runs a single aggregate query against the ODS schema and
 * passes each result row to loadRecordIntoDW, which assigns an id and queues the row through
 * insertRecord into the two batches built by initPrepareStatements. The batches, schema name,
 * running id and statistics are shared instance state, so dwSchemaName must be set before
 * initPrepareStatements runs, and the statements must exist before the first row is loaded.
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
 * ETL build for requirement metrics, measuring the relationship of requirement collections
 * to one another.
 */
public class RequirementDownstreamCoverageByCollectionCoveredNoLow implements IStarETLBuild
{

	/* Requirements metrics downstream gap relationships table. */
	private static final String F_C_TABLE = "F_C_RQRMNT_DOWNGAP_BYCOLL";
	/**
	 * History fact table; each query row is written both here and to F_C_TABLE with the same
	 * REQ_METRIC_ID.
	 */
	private static final String F_TABLE = "F_RQRMNT_DOWNGAP_BYCOLL";

	/* Prepared statements for adding data into the core table and CS table. */
	private PreparedStatement insertRecordStmt, insertRecordCSStmt;
	/**
	 * Set at the start of execute and read later by initPrepareStatements to qualify both insert
	 * targets.
	 */
	private String dwSchemaName;
	/**
	 * Seeded in execute from ETLUtil.generateId over REQ_METRIC_ID, then incremented once per
	 * loaded row.
	 */
	private int baseMetricId = -1;

	// statistics
	private long insertedBatchCount;
	/**
	 * These counters are never reset, so they keep growing if one instance runs execute more than
	 * once; inserted grows by two per selected row because each row goes into both tables.
	 */
	private long selected, updated, inserted, ignored, timeInserting, timeUpdating, timeLookingUp,
			fetchTime, totalTime;

	/**
	 * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection,
	 *      java.lang.String, java.lang.String, java.lang.String,
	 *      org.apache.commons.logging.Log, java.lang.String,
	 *      com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, final String odsSchemaName,
			String calmSchemaName, final String dwSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row; this works because loadRecordIntoDW binds all of its
		// fields into the batches before the next row overwrites them.
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

		final String tableName = "F_RQRMNT_DOWNGAP_BYCOLL";
		final String idColumn = "REQ_METRIC_ID";

		try
		{
			long lookupStart = System.currentTimeMillis();
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, idColumn, tableName,
					dwSchemaName, 0);
			timeLookingUp += (System.currentTimeMillis() - lookupStart);

			lookupStart = System.currentTimeMillis();

			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,
					dataWarehouseConnection, dbVendor);

			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			// The date id is embedded as a literal, so every row of a run carries the same
			// DATE_ID. A requirement in several collections is counted under each of its
			// collections through the UPC join.
			StringBuilder selectSQL = new StringBuilder("SELECT DISTINCT ")
					.append(dateId)
					.append(" AS DATE_ID,")
					.append(" UP.OWNER_ID, T.REQUIREMENT_TYPE_ID,")
					.append(" UPC.REQUIREMENT_COLLECTION_ID AS UPPER_COLLECTION_ID,	H.LINK_TYPE_ID,")
					.append(" COUNT(DISTINCT UP.REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS FROM ")
					.append(odsSchemaName)
					.append(".REQUIREMENT_HIERARCHY H JOIN ")
					.append(odsSchemaName)
					.append(".REQUIREMENT UP ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUIREMENT LOW ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID JOIN ")
					.append(dwSchemaName)
					.append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE) ")
					.append(" WHERE UP.REQUIREMENT_ID > -1 AND LOW.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 AND LOW.ISSOFTDELETED = 0")
					.append(" AND UPC.REQUIREMENT_COLLECTION_ID <> LOWC.REQUIREMENT_COLLECTION_ID ")
					// and we check to see if there is no UC link that covers
					// this
					.append(" AND NOT EXISTS (").append(" SELECT 1 FROM ").append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP UC JOIN ").append(odsSchemaName)
					.append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID JOIN ")
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ")
					.append(" WHERE UC.REQUIREMENT_COLLECTION_ID = LC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND LC.REQUIREMENT_COLLECTION_ID = UPC.REQUIREMENT_COLLECTION_ID ")
					.append(" AND H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ")
					.append(" AND H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID ) ")
					.append(" GROUP BY UP.OWNER_ID, T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID, UPC.REQUIREMENT_COLLECTION_ID"); // group
																															// by
																															// all
																															// dimensions
																															// and
																															// count

			statement = dataWarehouseConnection.createStatement();
			// fetchTime includes the query itself and each later call to next.
			long startFetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString()); // fetch
																		// timing
			fetchTime += (System.currentTimeMillis() - startFetch);
			// The inserts are prepared only after the query succeeds; if the query throws, both
			// statements are still null when closeStatements runs.
			initPrepareStatements(dataWarehouseConnection);

			// The loop is written this way so that each call to next can be timed separately from
			// the insert work.
			while (true)
			{
				startFetch = System.currentTimeMillis();
				boolean notDone = resultSet.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if (!notDone)
				{
					break;
				}
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.upperCollectionId = resultSet.getInt("UPPER_COLLECTION_ID");
				reqRefMetrics.upperOwnerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.upperTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalUpperCount = resultSet.getInt("TOTAL_UPPER_RQRMNTS");
				// downstream we don't have a lower collection id.
				reqRefMetrics.lowCollId = -1;
				reqRefMetrics.linkTypeId = resultSet.getInt("LINK_TYPE_ID");
				// the coverage id is always 1 for these records.
				reqRefMetrics.coverageId = 1;

				selected++;
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);

			}
		}
		catch (SQLException ex)
		{
			// Any failure in lookup, query or batching ends the whole build; rows already sent by
			// an earlier executeBatch are not undone here.
			logger.error(ex.getMessage(), ex);
			succeeded = false;
		}
		finally
		{
			try
			{
				closeStatements();
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
			}

			try
			{
				if (resultSet != null)
				{
					resultSet.close();
				}
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (SQLException e)
			{
				succeeded = false;
				// This return in finally replaces the normal return, but the inner finally still
				// logs the statistics and the failure first.
				return false;
			}
			finally
			{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = (System.currentTimeMillis() - startTime);
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp,
						fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}

	/**
	 * Method to initialize the prepared statements for inserts.
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void initPrepareStatements(Connection conn) throws SQLException
	{
		// The %s placeholder receives "." plus the table name, giving schema.table for each of the
		// two statements.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
				.append(dwSchemaName)
				.append("%s")
				.append(" (REQ_METRIC_ID, DATE_ID, UPPER_OWNER_ID, REQUIREMENT_TYPE_ID,")
				.append(" COVERAGE_ID, UPPER_COLLECTION_ID, LOWER_COLL_ID, LINK_TYPE_ID,")
				.append(" TOTAL_UPPER_RQRMNTS, REC_DATETIME) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),
				"." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),
				"." + F_C_TABLE).toString());
	}

	/**
	 * Method to load data record into DW
	 * 
	 * @param dw
	 * @param reqRefMetrics
	 * @throws SQLException
	 */
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException
	{
		// With a base of 500, the rows get ids 500, 501, 502 and so on, and each id is shared by
		// the fact row and the current-state row.
		reqRefMetrics.reqMetricId = baseMetricId++;

		// insert records into the fact table and the current state table
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		insertedBatchCount++;

		// Batches are sent every 100 rows; after 250 rows they have been sent at rows 100 and 200,
		// and 50 rows per table are still queued when the loop ends.
		if ((insertedBatchCount % 100) == 0)
		{
			long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - insertStart);
		}
	}

	/**
	 * Method to create the statement for insert.
	 * 
	 * @param dw
	 * @param statement
	 * @param requMetrics
	 * @throws SQLException
	 */
	private void insertRecord(Connection dw, PreparedStatement statement,
			ReqRefMetrics requMetrics) throws SQLException
	{
		// Parameter positions follow the column list in initPrepareStatements, so a change to that
		// list needs a matching change here.
		statement.setInt(1, requMetrics.reqMetricId);
		statement.setInt(2, requMetrics.dateId);
		statement.setInt(3, requMetrics.upperOwnerId);
		statement.setInt(4, requMetrics.upperTypeId);
		statement.setInt(5, requMetrics.coverageId);
		statement.setInt(6, requMetrics.upperCollectionId);
		statement.setInt(7, requMetrics.lowCollId);
		statement.setInt(8, requMetrics.linkTypeId);
		statement.setInt(9, requMetrics.totalUpperCount);
		// The timestamp is read on each call, so the fact row and current-state row may get
		// slightly different REC_DATETIME values.
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		inserted++;

	}

	/**
	 * Close All Statements
	 * 
	 * @throws SQLException
	 */
	private void closeStatements() throws SQLException
	{
		// Called from the finally block of execute, whether or not the build succeeded.
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Inner class holding variables needed to compute metrics.
	 */
	private class ReqRefMetrics
	{
		/**
		 * All of these fields are overwritten for each row, reqMetricId in loadRecordIntoDW and
		 * the rest in execute, so these defaults only apply before the first row.
		 */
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

}
