/*
 * Builds a requirement-metrics fact snapshot. One aggregate query over the ODS requirement and
 * revision-history tables groups requirements by their dimension values under the current date id.
 * Each grouped row then has six names resolved to dimension ids and is inserted into two fact
 * tables. execute drives the sequence: date id, query, statement preparation, the row loop through
 * transformRecord, loadRecordIntoDW and insertRecord, then statistics refresh, closing and
 * logging. Counters and timers are instance fields summed across these calls, and the prepared
 * statements must exist before the first row is transformed.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Formatter;

import org.apache.commons.logging.Log;

public class RequirementMetricsFactETL implements IStarETLBuild {

	/**
	 * Both insert statements come from one SQL template that differs only in the target table
	 * name.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	/**
	 * Each lookup statement maps a name to its id in one dimension table and is reused for every
	 * row.
	 */
	private PreparedStatement lookupStateDimStmt;
	private PreparedStatement lookupStatusDimStmt;
	private PreparedStatement lookupStabilityDimStmt;
	private PreparedStatement lookupPriorityDimStmt;
	private PreparedStatement lookupDifficultyDimStmt;
	private PreparedStatement lookupReqTypeDimStmt;

	private String dwSchemaName;

	/**
	 * These totals are never reset in execute, so a second run on the same instance logs the
	 * running sum of both runs.
	 */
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
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		RequirementMetrics requMetrics;
		this.dwSchemaName = dwSchemaName;

		requMetrics = new RequirementMetrics();
		try {
			long lookupStart = System.currentTimeMillis();
			// The date id is appended to the select as a literal, so every row the query returns
			// carries this same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			// The inner query yields one row per live requirement: ids above -1 and not
			// soft-deleted. TOTAL_CHANGES counts its revision rows, and the LEFT JOIN gives 0 when
			// there are none. Names are upper-cased so case variants fall into one group. The
			// outer query then aggregates per dimension combination. For example, three
			// requirements in one group with 2, 0 and 5 revisions, two sharing a reference id,
			// give TOTAL_COUNT 3, TOTAL_DISTINCT_COUNT 2 and TOTAL_CHANGES 7.
			StringBuilder selectSQL = new StringBuilder(" SELECT  ")
					.append(" DATE_ID,REQUIREMENT_CLASS_ID,COUNT(REQUIREMENT_ID) AS TOTAL_COUNT,COMPONENT_ID,OWNER_ID, ")
					.append(" PROJECT_ID,PLANNED_ITERATION_ID,RELEASE_ID,STATUS, COUNT(DISTINCT REFERENCE_ID) AS TOTAL_DISTINCT_COUNT,")
					.append(" STABILITY,DIFFICULTY,REQUIREMENT_STATE, PRIORITY, REQUIREMENT_TYPE, SUM(TOTAL_CHANGES) AS TOTAL_CHANGES ")
					.append(" FROM ")
					.append(" (SELECT DISTINCT ")
					.append(dateId)
					.append(" AS DATE_ID,R.REQUIREMENT_CLASS_ID,R.REQUIREMENT_ID,R.COMPONENT_ID,R.OWNER_ID, R.REFERENCE_ID,")
					.append(" R.PROJECT_ID,R.PLANNED_ITERATION_ID,R.RELEASE_ID,UPPER(R.STATUS) AS STATUS, ")
					.append(" UPPER(R.STABILITY) AS STABILITY,UPPER(R.DIFFICULTY) AS DIFFICULTY, ")
					.append(" UPPER(R.REQUIREMENT_STATE) AS REQUIREMENT_STATE, ")
					.append(" UPPER(R.PRIORITY) AS PRIORITY, ")
					.append(" UPPER(R.REQUIREMENT_TYPE) AS REQUIREMENT_TYPE, ")
					.append(" COUNT(RR.REQUIREMENT_REVISION_ID) AS TOTAL_CHANGES ")
					.append(" FROM ")
					.append(odsSchemaName)
					.append(".REQUIREMENT R ")
					.append(" LEFT JOIN ")
					.append(odsSchemaName)
					.append(".REQUIREMENT_REVISION_HISTORY RR ON R.REQUIREMENT_ID=RR.REQUIREMENT_ID ")
					.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 GROUP BY R.REQUIREMENT_ID,R.REFERENCE_ID,R.REQUIREMENT_CLASS_ID,R.COMPONENT_ID,R.OWNER_ID, ")
					.append(" R.PROJECT_ID,R.PLANNED_ITERATION_ID,R.RELEASE_ID,R.STATUS,R.STABILITY,R.DIFFICULTY,R.REQUIREMENT_STATE,R.PRIORITY, R.REQUIREMENT_TYPE ")
					.append(" ) TEMP ")
					.append(" GROUP BY  REQUIREMENT_CLASS_ID,COMPONENT_ID,OWNER_ID,")
					.append(" PROJECT_ID,PLANNED_ITERATION_ID,DATE_ID,RELEASE_ID,STATUS,STABILITY,DIFFICULTY,REQUIREMENT_STATE,PRIORITY,REQUIREMENT_TYPE ");

			s = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(selectSQL.toString());
			fetchTime += (System.currentTimeMillis() - startFetch);

			/* Initialize prepared statements */
			initPrepareStatements(dataWarehouseConnection);
			// One holder is passed to generateId for every row of this run.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			// Each next() is timed on its own, so fetchTime covers streaming rows as well as
			// running the query.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if (notDone) {
					// The single RequirementMetrics object is overwritten per row. Under JDBC,
					// getInt turns a SQL NULL into 0, not the -1 field default, and getString
					// returns null.
					requMetrics.dateId = r.getInt("DATE_ID");
					requMetrics.reqClassId = r.getInt("REQUIREMENT_CLASS_ID");
					requMetrics.totalCount = r.getInt("TOTAL_COUNT");
					requMetrics.totalDistinctCount = r.getInt("TOTAL_DISTINCT_COUNT");
					requMetrics.componentId = r.getInt("COMPONENT_ID");
					requMetrics.ownerId = r.getInt("OWNER_ID");
					requMetrics.projectId = r.getInt("PROJECT_ID");
					requMetrics.iterationId = r.getInt("PLANNED_ITERATION_ID");
					requMetrics.releaseId = r.getInt("RELEASE_ID");
					requMetrics.status = r.getString("STATUS");
					requMetrics.stability = r.getString("STABILITY");
					requMetrics.difficulty = r.getString("DIFFICULTY");
					requMetrics.state = r.getString("REQUIREMENT_STATE");
					requMetrics.priority = r.getString("PRIORITY");
					requMetrics.totalChanges = r.getInt("TOTAL_CHANGES");
					requMetrics.reqType = r.getString("REQUIREMENT_TYPE");
					selected++;
					// An SQLException from lookup or insert ends the loop, and later rows are not
					// processed.
					transformRecord(dataWarehouseConnection,	requMetrics,idHolder);
				} else {
					break;
				}
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Statistics on both fact tables are refreshed even after a failed load. A
				// TeamRepositoryException here is only logged and leaves succeeded unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_REQUIREMENT_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_REQUIREMENT_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				closeStatements();
			} catch (SQLException e) {
				succeeded = false;
				// The inner finally below still runs before this return, so the counts and times
				// are logged with succeeded set to false.
				return false;
			} finally {
				// These logs run on every path, with whatever counts were reached before any
				// failure.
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
	 * The "%s" sits right after the schema name and is filled with ".F_REQUIREMENT_METRICS" or
	 * ".F_C_REQUIREMENT_METRICS". A schema DW therefore gives DW.F_REQUIREMENT_METRICS. The column
	 * order fixes the parameter indexes that insertRecord binds, 1 through 18.
	 */
	private void initPrepareStatements(Connection conn) throws SQLException {
		StringBuilder insertSQL = 
				new StringBuilder(" INSERT INTO ")
				.append(dwSchemaName)
				.append("%s")
				.append(" (TOTAL_REQUIREMENTS, ITERATION_ID, DATE_ID, RELEASE_ID,")
				.append(" PROJECT_ID, REQUIREMENT_CLASS_ID, COMPONENT_ID, RESOURCE_ID, ")
				.append(" TOTAL_CHANGES, PRIORITY_ID, STATUS_ID, STATE_ID, ")
				.append(" STABILITY_ID, DIFFICULTY_ID, REC_DATETIME, REQ_METRIC_ID, REQUIREMENT_TYPE_ID, TOTAL_REQUIREMENTS_BY_REFID) ")
				.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		  insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_REQUIREMENT_METRICS").toString());
		  insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_C_REQUIREMENT_METRICS").toString());


		// Each lookup SQL is built from the id column and dimension table named here, all under
		// the warehouse schema.
		lookupStateDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATE_ID", "D_REQUIREMENT_STATE"));
		lookupStatusDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATUS_ID", "D_STATUS"));
		lookupStabilityDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STABILITY_ID", "D_STABILITY"));
		lookupDifficultyDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "DIFFICULTY_ID", "D_DIFFICULTY"));
		lookupPriorityDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "PRIORITY_ID", "D_PRIORITY"));
		lookupReqTypeDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "REQUIREMENT_TYPE_ID", "D_REQUIREMENT_TYPE"));
 
	}

	/**
	 * The six lookups run one after another, each timed into timeLookingUp. The names arrive
	 * upper-cased from the select.
	 */
	private void transformRecord(Connection dw, RequirementMetrics requMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
		long lookupStart;

		lookupStart = System.currentTimeMillis();
		requMetrics.stateId = ETLLookups.lookupIdFromName(dw, requMetrics.state, lookupStateDimStmt);
		timeLookingUp += System.currentTimeMillis()-lookupStart;

		lookupStart = System.currentTimeMillis();
		requMetrics.statusId = ETLLookups.lookupIdFromName(dw, requMetrics.status, lookupStatusDimStmt);
		timeLookingUp += System.currentTimeMillis()-lookupStart;

		lookupStart = System.currentTimeMillis();
		requMetrics.stabilityId = ETLLookups.lookupIdFromName(dw, requMetrics.stability, lookupStabilityDimStmt);
		timeLookingUp += System.currentTimeMillis()-lookupStart;

		lookupStart = System.currentTimeMillis();
		requMetrics.difficultyId = ETLLookups.lookupIdFromName(dw, requMetrics.difficulty, lookupDifficultyDimStmt);
		timeLookingUp += System.currentTimeMillis()-lookupStart;

		lookupStart = System.currentTimeMillis();
		requMetrics.priorityId = ETLLookups.lookupIdFromName(dw, requMetrics.priority, lookupPriorityDimStmt);
		timeLookingUp += System.currentTimeMillis()-lookupStart;

		lookupStart = System.currentTimeMillis();
		requMetrics.reqTypeId = ETLLookups.lookupIdFromName(dw, requMetrics.reqType, lookupReqTypeDimStmt);
		timeLookingUp += System.currentTimeMillis()-lookupStart;

		/* Write to the Data Warehouse */
		loadRecordIntoDW(dw, requMetrics, idHolder);
	}

	private void loadRecordIntoDW(Connection dw, RequirementMetrics requMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
		int metricId = -1;
		// Generate id for the fact table first
		long lookupStart = System.currentTimeMillis();
		// A single id is generated against F_REQUIREMENT_METRICS and reused for both inserts, so
		// matching rows in the two tables share REQ_METRIC_ID.
		metricId = ETLUtil.generateId(dw, "REQ_METRIC_ID", "F_REQUIREMENT_METRICS", dwSchemaName, 0, idHolder);	
		timeLookingUp += System.currentTimeMillis()-lookupStart;
		requMetrics.reqMetricId=metricId;
		insertRecord(dw, insertRecordStmt, requMetrics);
		insertRecord(dw, insertRecordCSStmt, requMetrics);
	}

	/**
	 * Indexes follow the template's column list. For example, 1 TOTAL_REQUIREMENTS takes
	 * totalCount, 8 RESOURCE_ID takes ownerId, and 18 TOTAL_REQUIREMENTS_BY_REFID takes
	 * totalDistinctCount.
	 */
	private void insertRecord(Connection dw, PreparedStatement s, RequirementMetrics requMetrics) throws SQLException {
		s.setInt(1, requMetrics.totalCount);
		s.setInt(2, requMetrics.iterationId);
		s.setInt(3, requMetrics.dateId);
		s.setInt(4, requMetrics.releaseId);
		s.setInt(5, requMetrics.projectId);
		s.setInt(6, requMetrics.reqClassId);
		s.setInt(7, requMetrics.componentId);
		s.setInt(8, requMetrics.ownerId);
		s.setInt(9, requMetrics.totalChanges);
		s.setInt(10, requMetrics.priorityId);
		s.setInt(11, requMetrics.statusId);
		s.setInt(12, requMetrics.stateId);
		s.setInt(13, requMetrics.stabilityId);
		s.setInt(14, requMetrics.difficultyId);
		// REC_DATETIME is read fresh on each call, so the two rows written for one source row can
		// carry slightly different timestamps.
		s.setTimestamp(15, ETLUtil.getCurrentTime());
		s.setInt(16, requMetrics.reqMetricId);
		s.setInt(17, requMetrics.reqTypeId);
		s.setInt(18, requMetrics.totalDistinctCount);
		long insertStart = System.currentTimeMillis();
		s.execute();
		// Counted per table insert, so N selected rows normally log 2N inserted.
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	/**
	 * Closes all eight prepared statements through ETLUtil.closeStatement. execute calls it from
	 * its finally block.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupStateDimStmt);
		ETLUtil.closeStatement(lookupStatusDimStmt);
		ETLUtil.closeStatement(lookupStabilityDimStmt);
		ETLUtil.closeStatement(lookupPriorityDimStmt);
		ETLUtil.closeStatement(lookupDifficultyDimStmt);
		ETLUtil.closeStatement(lookupReqTypeDimStmt);
	}

	/**
	 * Holds one grouped row plus its resolved ids. The -1 and 0 values are only initial values,
	 * since each row overwrites every field it uses.
	 */
	private class RequirementMetrics {
		public int dateId = -1;
		public int releaseId = -1;
		public int ownerId = -1;
		public int projectId = -1;
		public int reqClassId = -1;
		public int componentId = -1;
		public int iterationId = -1;
		public int stabilityId = -1;
		public int difficultyId = -1;
		public int priorityId = -1;
		public int stateId = -1;
		public int statusId = -1;
		public int totalCount = 0;
		public int totalDistinctCount = 0;
		public int totalChanges = 0;
		public int reqMetricId = -1;
		public int reqTypeId = -1;



		String priority = null;
		String stability = null;
		String difficulty = null;
		String state = null;
		String status = null;		
		String reqType = null;
	}

}
