/*
 * Counts lower requirements that have a link into another requirement collection and writes those
 * counts into two data warehouse fact tables. execute first gets a starting metric id and the
 * current ETL date id, then runs one grouped SELECT over the ODS requirement hierarchy. It must
 * prepare the insert statements only after dwSchemaName is stored, because the statement text is
 * built from that field. Each result row is copied into one reused ReqRefMetrics holder and then
 * added to both insert batches. Both batches run after every 100 rows, and the statements are
 * closed in the finally block.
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

public class RequirementUpstreamCoverageByCollectionCoveredNoUp implements IStarETLBuild {
	/**
	 * The same row is written to this table and to F_TABLE, and both inserts use the same column
	 * list.
	 */
	private static final String F_C_TABLE = "F_C_RQRMNT_UPCOVER_BYCOLL";
	private static final String F_TABLE = "F_RQRMNT_UPCOVER_BYCOLL";

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	/**
	 * Starts as the id returned by ETLUtil.generateId and is increased by one for each row, so the
	 * two rows written for one result row share one REQ_METRIC_ID.
	 */
	private int baseMetricId = -1;
	private String dwSchemaName;
	/**
	 * Counts result rows, not statement entries, so both batches always hold the same number of
	 * pending rows.
	 */
	private long insertedBatchCount;
	/**
	 * inserted counts batch entries across both statements, so three selected rows give selected 3
	 * and inserted 6.
	 */
	private long selected, updated, inserted, ignored;
	/**
	 * These timings are summed with += and are only reset when the object is created, so each
	 * covers every execute call on this instance.
	 */
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;
	
	@Override
	public boolean execute(Connection dataWarehouseConnection,	String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
		long millis;
		try {
			millis = System.currentTimeMillis();
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection,"REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
			timeLookingUp += (System.currentTimeMillis() - millis);
			millis = System.currentTimeMillis();
			// Looked up once per run, so every row in this load carries the same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,dataWarehouseConnection,dbVendor);
			timeLookingUp += (System.currentTimeMillis() - millis);
			// Keeps only hierarchy links whose upper and lower requirements are not soft-deleted
			// and sit in different collections. The NOT EXISTS drops any pair that also shares the
			// lower collection through a same-collection link. The lower requirement's type is
			// matched to the type dimension by case-insensitive name, and distinct lower
			// requirements are counted per owner, type, link type and lower collection.
			StringBuilder selectSQL = new StringBuilder("SELECT DISTINCT ")
				.append(dateId).append(" AS DATE_ID,")
				.append(" LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID,")
				.append(" LOWC.REQUIREMENT_COLLECTION_ID AS LOWER_COLLECTION_ID, H.LINK_TYPE_ID,")
				.append(" COUNT(DISTINCT LOW.REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS ")
				.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H")
				.append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT LOW ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID")
				.append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT UP ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID")
				.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID")
				.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID")
				.append(" JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(LOW.REQUIREMENT_TYPE) ")
				.append(" WHERE UP.REQUIREMENT_ID > -1 AND LOW.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 AND LOW.ISSOFTDELETED = 0 ")
				.append(" AND UPC.REQUIREMENT_COLLECTION_ID <> LOWC.REQUIREMENT_COLLECTION_ID ")
				.append(" AND NOT EXISTS ( ")
				.append("SELECT 1 FROM ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UC")
				.append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID")
				.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ")
				.append(" WHERE UC.REQUIREMENT_COLLECTION_ID = LC.REQUIREMENT_COLLECTION_ID ")
				.append(" AND LC.REQUIREMENT_COLLECTION_ID = LOWC.REQUIREMENT_COLLECTION_ID ")
				.append(" AND H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID")
				.append(" AND H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID ) ")
				.append(" GROUP BY LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID, LOWC.REQUIREMENT_COLLECTION_ID");
			
			statement = dataWarehouseConnection.createStatement();
			millis = System.currentTimeMillis();
			resultSet = statement.executeQuery(selectSQL.toString());
			fetchTime += (System.currentTimeMillis() - millis);
			// This must run after dwSchemaName is assigned, otherwise the INSERT text would
			// contain a null schema.
			initPrepareStatements(dataWarehouseConnection);
			// Now load the records into the DW
			while (true) {
				millis = System.currentTimeMillis();
				// The time spent in next() is added to fetchTime, because rows may still be
				// fetched from the database while the result set is read.
				boolean _continue = resultSet.next();
				fetchTime += (System.currentTimeMillis() - millis);
				if (!_continue)
					break;
				reqRefMetrics.dateId = resultSet.getInt("DATE_ID");
				reqRefMetrics.lowerCollectionId  = resultSet.getInt("LOWER_COLLECTION_ID");
				reqRefMetrics.lowerOwnerId = resultSet.getInt("OWNER_ID");
				reqRefMetrics.lowerTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalLowerCount = resultSet.getInt("TOTAL_LOWER_RQRMNTS");
				// Every row gets an upper collection of -1 and a coverage id of 1, because this
				// query groups by the lower collection only.
				reqRefMetrics.upCollId = -1;
				reqRefMetrics.linkTypeId = resultSet.getInt("LINK_TYPE_ID");
				reqRefMetrics.coverageId = 1;
				selected++;
				// The holder is reused for every row. Reuse is possible because addBatch records
				// the parameter values set at that moment.
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
			}
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
			succeeded = false;
		} finally {
			try {
				closeStatements();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			try {
				if (resultSet != null) resultSet.close();
				if (statement != null) statement.close();
			} catch (SQLException e) {
				// If closing fails, the method returns false, but the inner finally still logs the
				// counts and timings before that return takes effect.
				succeeded = false;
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

	private void initPrepareStatements(Connection conn) throws SQLException {
		// The %s is filled in below with "." plus a table name, so a schema named DW gives INSERT
		// INTO DW.F_RQRMNT_UPCOVER_BYCOLL.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
			.append(" (REQ_METRIC_ID, DATE_ID, LOWER_OWNER_ID, REQUIREMENT_TYPE_ID,")
			.append(" COVERAGE_ID, LOWER_COLLECTION_ID, UPPER_COLL_ID, LINK_TYPE_ID,")
			.append(" TOTAL_COVERED_LOW_RQRMNTS, REC_DATETIME) ")
			.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");	
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString());
	}

	/**
	 * This method is used to load an record into the data warehouse. This
	 * method collects records into a batch, and only after 100 records are
	 * collected will a batch be executed against the data warehouse
	 * 
	 */
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {
		long millis;
		// Post-increment means the first row uses the generated id itself and the next row uses
		// that id plus one.
		reqRefMetrics.reqMetricId = baseMetricId++;
		// insert the record into the batch statement
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		// count the insertions into the batch
		insertedBatchCount++;
		// With the counter at 100, 200 and so on, both statements run their batches of 100 rows
		// each, in the order main table then F_C table.
		if (insertedBatchCount % 100 == 0) {
			// this is where the batch statement inserts the records into the
			// database
			millis = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - millis);
		}
	}

	/**
	 * This method is responsible for factoring out the common code between the
	 * inserting and loading records into the data warehouse
	 */
	private void insertRecord(Connection dw,	PreparedStatement statement, ReqRefMetrics requMetrics)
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
		// ETLUtil.getCurrentTime is called once for each statement, so the two rows written for
		// one result row get their REC_DATETIME from separate calls.
		statement.setTimestamp(10, ETLUtil.getCurrentTime());
		statement.addBatch();
		inserted++;
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}
	
	/**
	 * Holds the values of one result row between the SELECT and the two inserts, and its fields
	 * are overwritten for every row.
	 */
	private class ReqRefMetrics
	{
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
