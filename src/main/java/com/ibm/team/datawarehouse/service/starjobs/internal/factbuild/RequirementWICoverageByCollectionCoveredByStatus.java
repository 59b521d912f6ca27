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
 * Populates the F_MEMBER_RQRMNT_WI_BYCOLL table which records, per
 * collection, owner, requirement type and work item status, how many
 * requirements linked to work items belong to each collection.
 * 
 * Records will be added with respect to the different work item statuses.
 * Also, this ETL will be responsible for populating
 * F_C_MEMBER_RQRMNT_WI_BYCOLL, which receives the same rows as
 * F_MEMBER_RQRMNT_WI_BYCOLL.
 * 
 * The rows are stamped with the date id of the time the ETL runs. This star
 * does not consider requirement structure.
 */
public class RequirementWICoverageByCollectionCoveredByStatus
		implements
		IStarETLBuild {

	private static final String F_C_TABLE = "F_C_MEMBER_RQRMNT_WI_BYCOLL"; //$NON-NLS-1$
	private static final String F_TABLE = "F_MEMBER_RQRMNT_WI_BYCOLL"; //$NON-NLS-1$

	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	private String dwSchemaName;

	private int baseMetricId = -1;
	private long insertedBatchCount;
	private long selected, updated, inserted, ignored;
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime,
			totalTime;

	public RequirementWICoverageByCollectionCoveredByStatus() {
	}

	/**
	 * Returns false when any SQLException reaches the outer catch or closing the result set or
	 * statement fails. Counts and times are logged in every case.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass()
				.getSimpleName());
		long startTime = System.currentTimeMillis();

		boolean succeeded = true;

		Statement s = null;
		ResultSet r = null;

		this.dwSchemaName = dwSchemaName;
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

		try {

			long lookupStart = System.currentTimeMillis();
			// Ids for new rows start from this value and increase by one per selected row.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection,
					"REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$
			timeLookingUp += (System.currentTimeMillis() - lookupStart);

			lookupStart = System.currentTimeMillis();
			// The date id is written into the SELECT as a literal, so every row carries the same
			// run date back as DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += (System.currentTimeMillis() - lookupStart);

			StringBuilder selectSQL = new StringBuilder();

			// SELECT DATE_ID
			selectSQL.append("SELECT ").append(dateId)
					.append(" AS DATE_ID,"); //$NON-NLS-1$ //$NON-NLS-2$

			// + COLLECTION_ID
			selectSQL.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID,"); //$NON-NLS-1$

			// + OWNER_ID, REQUIREMENT_TYPE_ID
			selectSQL.append(" R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, "); //$NON-NLS-1$

			// + REQUEST_STATUS_ID
			selectSQL.append(" WI.REQUEST_STATUS_ID, "); //$NON-NLS-1$

			// + COUNT OF REQUIREMENTS
			selectSQL
					.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS FROM "); //$NON-NLS-1$

			// FROM REQUIREMENT
			selectSQL.append(odsSchemaName).append(".REQUIREMENT R"); //$NON-NLS-1$

			// JOIN REQUIREMENT_REQUEST_LOOKUP
			selectSQL
					.append(" JOIN ") //$NON-NLS-1$
					.append(odsSchemaName)
					.append(".REQUIREMENT_REQUEST_LOOKUP RR ON R.REQUIREMENT_ID = RR.REQUIREMENT_ID"); //$NON-NLS-1$

			// JOIN REQUEST
			selectSQL
					.append(" JOIN ") //$NON-NLS-1$
					.append(odsSchemaName)
					.append(".REQUEST WI ON RR.REQUEST_ID = WI.REQUEST_ID"); //$NON-NLS-1$

			// JOIN REQUIREMENT_REQUIREMENT COLLECTION LOOKUP
			// this will affect the overall counts
			selectSQL
					.append(" JOIN ") //$NON-NLS-1$
					.append(odsSchemaName)
					.append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID"); //$NON-NLS-1$

			// LEFT JOIN on requirement type
			// - JOIN can be used to suppress any uncategorized requirements
			selectSQL
					.append(" LEFT JOIN ") //$NON-NLS-1$
					.append(dwSchemaName)
					.append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME)"); //$NON-NLS-1$

			// WHERE <condition - non-soft-deleted requirements>
			selectSQL
					.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 "); //$NON-NLS-1$

			// Because of COUNT(DISTINCT), a requirement linked to two work items with the same
			// status counts once in that group. If the work items have different statuses, it
			// counts once in each status group.
			selectSQL.append(" GROUP BY RC.REQUIREMENT_COLLECTION_ID, "); //$NON-NLS-1$
			// group on the requirement collection

			selectSQL.append(" R.OWNER_ID, DT.REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
			// group on requirement type and owner

			// work item status
			selectSQL.append(", WI.REQUEST_STATUS_ID"); //$NON-NLS-1$

			s = dataWarehouseConnection.createStatement();

			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(selectSQL.toString());
			fetchTime += (System.currentTimeMillis() - startFetch);

			// The insert statements are prepared only after the query succeeds, so a failed SELECT
			// leaves them null for closeStatements.
			initPrepareStatements(dataWarehouseConnection);

			// Each next() call is timed on its own so fetching is measured apart from inserting.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);

				if (!notDone)
					break;

				// One ReqRefMetrics instance is reused for every row. This works because
				// insertRecord copies all fields into the batch before the next row overwrites
				// them.
				reqRefMetrics.dateId = r.getInt("DATE_ID"); //$NON-NLS-1$
				reqRefMetrics.collectionId = r.getInt("COLLECTION_ID"); //$NON-NLS-1$
				reqRefMetrics.ownerId = r.getInt("OWNER_ID"); //$NON-NLS-1$
				// The type comes from a LEFT JOIN, so a requirement with no matching
				// D_REQUIREMENT_TYPE row yields SQL NULL, which getInt reads as 0 rather than -1.
				reqRefMetrics.requirementTypeId = r
						.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
				reqRefMetrics.totalRefCount = r.getInt("TOTAL_MBR_RQRMNTS"); //$NON-NLS-1$

				// coverageId 1 = covered
				reqRefMetrics.coverageId = 1;

				// request type is not tracked
				reqRefMetrics.requestTypeId = -1;

				reqRefMetrics.requestStatusId = r.getInt("REQUEST_STATUS_ID"); //$NON-NLS-1$

				selected++;

				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);

			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			// The batch statements are closed before the result set and query statement. The
			// logging sits in the innermost finally so it runs even when closing fails.
			try {
				closeStatements();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} finally {
				try {
					if (r != null) {
						r.close();
					}
					if (s != null) {
						s.close();
					}
				} catch (SQLException e) {
					succeeded = false;
				} finally {
					EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
							updated);
					EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

					totalTime = System.currentTimeMillis() - startTime;
					EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
							timeUpdating, timeLookingUp, fetchTime, totalTime);

					EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass()
							.getSimpleName(), succeeded);
				}
			}
		}
		return succeeded;
	}

	private void initPrepareStatements(Connection conn) throws SQLException {

		StringBuilder insertSQL = new StringBuilder();

		// The %s is filled in later with the table name. With schema DW this becomes " INSERT INTO
		// DW.F_MEMBER_RQRMNT_WI_BYCOLL (...)".
		insertSQL.append(" INSERT INTO ").append(dwSchemaName).append("%s"); //$NON-NLS-1$ //$NON-NLS-2$

		insertSQL
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,") //$NON-NLS-1$
				.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS,") //$NON-NLS-1$
				.append(" REC_DATETIME) ") //$NON-NLS-1$
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$

		// F_MEMBER_RQRMNT_WI_BYCOLL
		insertRecordStmt = conn.prepareStatement(new Formatter()
				.format(insertSQL.toString(), "." + F_TABLE).toString()); //$NON-NLS-1$

		// F_C_ << F_ table>>
		insertRecordCSStmt = conn.prepareStatement(new Formatter()
				.format(insertSQL.toString(), "." + F_C_TABLE).toString()); //$NON-NLS-1$

	}

	private void loadRecordIntoDW(Connection dw,
			ReqRefMetrics reqRefMetrics) throws SQLException {

		// Each result row takes the next id, and the same id goes into both tables, so a row in F_
		// and its copy in F_C_ share REQ_METRIC_ID.
		reqRefMetrics.reqMetricId = baseMetricId++;

		// Add to F_MEMBER_RQRMNT_WI_BYCOLL
		insertRecord(dw, insertRecordStmt, reqRefMetrics);

		// Add to F_C_
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);

		// Execute batch every 100 inserts
		insertedBatchCount++;
		// This counts rows, not statements, so each batch sends 100 rows to each table. With 250
		// rows, batches run at 100 and 200, and the last 50 stay queued for closeStatements.
		if ((insertedBatchCount % 100) == 0) {
			long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();
			timeInserting += (System.currentTimeMillis() - insertStart);

		}

	}

	/**
	 * Only queues the row; nothing reaches the database until executeBatch. The inserted count
	 * therefore includes rows still queued.
	 */
	private void insertRecord(Connection dw,
			PreparedStatement s,
			ReqRefMetrics requMetrics) throws SQLException {

		s.setInt(1, requMetrics.reqMetricId);
		s.setInt(2, requMetrics.dateId);
		s.setInt(3, requMetrics.collectionId);
		s.setInt(4, requMetrics.ownerId);
		s.setInt(5, requMetrics.requirementTypeId);
		s.setInt(6, requMetrics.coverageId);
		s.setInt(7, requMetrics.requestTypeId);
		s.setInt(8, requMetrics.requestStatusId);
		s.setInt(9, requMetrics.totalRefCount);
		s.setTimestamp(10, ETLUtil.getCurrentTime());
		s.addBatch();

		inserted++;

	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	/**
	 * Fields start at -1, except the count, which starts at 0.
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
