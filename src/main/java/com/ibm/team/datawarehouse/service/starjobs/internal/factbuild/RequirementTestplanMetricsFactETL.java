/*
 * Builds a snapshot of requirement metrics for the current date from the ODS and writes each
 * snapshot row to two fact tables. execute runs one aggregate query and feeds each result row,
 * through one reused buffer object, to transformRecord. transformRecord turns six upper-cased text
 * attributes into dimension ids. loadRecordIntoDW then gives the row a new metric id and inserts
 * it into F_REQUIREMENT_TPLN_METRICS and F_C_REQUIREMENT_TPLN_METRICS. The prepared statements are
 * created only after the select succeeds and are closed in execute's finally block. Row counters
 * and timings are instance fields that only accumulate, so they start at zero only when the object
 * is created.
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

/**
 * This ETL job populates the requirement test plan metrics fact tables from the ODS. 
 */
public class RequirementTestplanMetricsFactETL implements IStarETLBuild{

	/**
	 * Both insert statements run the same column list and parameter order and differ only in the
	 * target table, so one insertRecord method can fill either.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	/**
	 * One name-to-id lookup per dimension, each built by ETLLookups.lookupIdWithNameSQL against a
	 * D_ table in the warehouse schema.
	 */
	private PreparedStatement lookupStateDimStmt;
	private PreparedStatement lookupStatusDimStmt;
	private PreparedStatement lookupStabilityDimStmt;
	private PreparedStatement lookupPriorityDimStmt;
	private PreparedStatement lookupDifficultyDimStmt;
	private PreparedStatement lookupReqTypeDimStmt;

	
	/**
	 * Set at the start of execute, because initPrepareStatements and loadRecordIntoDW read it
	 * rather than taking it as a parameter.
	 */
	private String dwSchemaName;

	/**
	 * Statistics summed over every call on this instance and reported by the EtlLoggingUtil calls
	 * at the end of execute; times are wall-clock milliseconds from System.currentTimeMillis.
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
 
	/**
	 * Inner class for data buffering
	 */
	private class RequirementTestplanMetrics
	{
		/**
		 * execute creates one instance and overwrites it for every result row. The id fields are
		 * filled from the query or from the dimension lookups, and reqMetricId comes from
		 * loadRecordIntoDW.
		 */
		public int dateId     = -1;
		public int releaseId  = -1;
		public int ownerId    = -1;
		public int projectId  = -1;
		public int reqClassId = -1;
		public int componentId = -1;
		public int iterationId = -1;
		public int stabilityId = -1;
		public int difficultyId = -1;
		public int priorityId = -1;
		public int stateId = -1;
		public int statusId = -1;
		public int totalCount = 0;
		public int totalChanges = 0;
		public int reqMetricId = -1;
		public int testplanId = -1;
		public int reqTypeId = -1;
		
		/**
		 * Raw upper-cased attribute text from the query; transformRecord converts each value to
		 * the matching *Id field before the insert.
		 */
		String priority = null;
		String stability = null;
		String difficulty = null;
		String state = null;
		String status = null;
		String reqType = null;
	};

	/**
	 *	Data warehouse ETL execution method
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, 
		String calmSchemaName, String dwSchemaName,
		Log logger, String dbVendor,
		IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		
		boolean succeeded = true;
		
		Statement s=null;
		ResultSet r=null;
		this.dwSchemaName = dwSchemaName;
		RequirementTestplanMetrics requMetrics = new RequirementTestplanMetrics();
		
		try
		{
			long lookupStart = System.currentTimeMillis();
			// The date id is placed in the SQL as a literal, so every row written in one run
			// carries the same snapshot date.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
			
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			// The inner query yields one row per requirement and test plan, with the count of its
			// revision rows; COUNT of a column skips nulls, so a requirement with no revisions
			// gives 0, and a missing test plan link becomes -1. The outer query then groups
			// identical attribute combinations. Example: two requirements with equal attributes
			// and test plan, with 3 and 1 revisions, give one row with TOTAL_COUNT 2 and
			// TOTAL_CHANGES 4. A requirement linked to two test plans is counted in both groups.
			StringBuilder selectSQL = new StringBuilder(" SELECT  ")
										.append(" DATE_ID,REQUIREMENT_CLASS_ID,COUNT(REQUIREMENT_ID) AS TOTAL_COUNT,COMPONENT_ID,OWNER_ID, ")
										.append(" PROJECT_ID,PLANNED_ITERATION_ID,RELEASE_ID,STATUS, ")
										.append(" STABILITY,DIFFICULTY,REQUIREMENT_STATE, PRIORITY, REQUIREMENT_TYPE,SUM(TOTAL_CHANGES) AS TOTAL_CHANGES, TESTPLAN_ID ")
										.append(" FROM ")
										.append(" (SELECT DISTINCT ")
										.append(dateId).append(" AS DATE_ID,R.REQUIREMENT_CLASS_ID,R.REQUIREMENT_ID,R.COMPONENT_ID,R.OWNER_ID, ")
										.append(" R.PROJECT_ID,R.PLANNED_ITERATION_ID,R.RELEASE_ID,UPPER(R.STATUS) AS STATUS, ")
										.append(" UPPER(R.STABILITY) AS STABILITY,UPPER(R.DIFFICULTY) AS DIFFICULTY, ")
										.append(" UPPER(R.REQUIREMENT_STATE) AS REQUIREMENT_STATE, ")
										.append(" UPPER(R.PRIORITY) AS PRIORITY, ")
										.append(" UPPER(R.REQUIREMENT_TYPE) AS REQUIREMENT_TYPE, ")
										.append(" COUNT(RR.REQUIREMENT_REVISION_ID) AS TOTAL_CHANGES, ")
										.append(" COALESCE(TP.TESTPLAN_ID,-1) AS TESTPLAN_ID ")
										.append(" FROM ")
										.append(odsSchemaName).append(".REQUIREMENT R ")
										.append(" LEFT JOIN ").append(dwSchemaName).append(".VW_REQUIREMENT_TESTPLAN_LOOKUP TP ON TP.REQUIREMENT_ID=R.REQUIREMENT_ID")
										.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_REVISION_HISTORY RR ON R.REQUIREMENT_ID=RR.REQUIREMENT_ID ")
										.append(" WHERE R.REQUIREMENT_ID <> -1  AND R.ISSOFTDELETED=0 GROUP BY R.REQUIREMENT_ID,R.REQUIREMENT_CLASS_ID,R.COMPONENT_ID,R.OWNER_ID, ")
										.append(" R.PROJECT_ID,R.PLANNED_ITERATION_ID,R.RELEASE_ID,R.STATUS,R.STABILITY,R.DIFFICULTY,R.REQUIREMENT_STATE,R.PRIORITY,TP.TESTPLAN_ID,R.REQUIREMENT_TYPE ) TEMP ")
										.append(" GROUP BY  REQUIREMENT_CLASS_ID,COMPONENT_ID,OWNER_ID,")
										.append(" PROJECT_ID,PLANNED_ITERATION_ID,DATE_ID,RELEASE_ID,STATUS,STABILITY,DIFFICULTY,REQUIREMENT_STATE,PRIORITY,TESTPLAN_ID,REQUIREMENT_TYPE ");
			s = dataWarehouseConnection.createStatement();

			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(selectSQL.toString());
			fetchTime += System.currentTimeMillis() - startFetch;
			// The statements are prepared only after the select has run, so a failing select
			// leaves them unprepared.
			initPrepareStatements(dataWarehouseConnection);
			
			// The same holder is passed to every generateId call in this run.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();  
			while (true) {
				startFetch = System.currentTimeMillis();
				// Time spent in next() is added to fetchTime, because rows may be fetched lazily
				// while the loop runs.
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if(notDone){
					requMetrics.dateId = r.getInt("DATE_ID");
					requMetrics.reqClassId = r.getInt("REQUIREMENT_CLASS_ID");
					requMetrics.totalCount = r.getInt("TOTAL_COUNT");
					requMetrics.componentId = r.getInt("COMPONENT_ID");
					requMetrics.ownerId = r.getInt("OWNER_ID");
					requMetrics.projectId = r.getInt("PROJECT_ID");
					requMetrics.iterationId = r.getInt("PLANNED_ITERATION_ID");
					requMetrics.releaseId = r.getInt("RELEASE_ID");
					requMetrics.status = r.getString("STATUS");
					requMetrics.stability = r.getString("STABILITY");
					requMetrics.difficulty =  r.getString("DIFFICULTY");
					requMetrics.state = r.getString("REQUIREMENT_STATE");
					requMetrics.priority = r.getString("PRIORITY");
					requMetrics.totalChanges = r.getInt("TOTAL_CHANGES");
					requMetrics.testplanId = r.getInt("TESTPLAN_ID");
					requMetrics.reqType=r.getString("REQUIREMENT_TYPE");
					selected++;
					// Any SQLException thrown while transforming or inserting ends the whole loop
					// and falls through to the catch below.
					transformRecord(dataWarehouseConnection, requMetrics, idHolder);
				}
				else{
					break;
				}
			}
			
		}
		catch (SQLException sqle) {
			// A failure is logged and recorded in succeeded; rows inserted before the failure are
			// not removed by this code.
			logger.error(sqle.getMessage(), sqle);
			succeeded = false;
		} finally {
			try {
				// Statistics for both fact tables are refreshed even after a failure. An error
				// here is only logged and does not change succeeded.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_REQUIREMENT_TPLN_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_REQUIREMENT_TPLN_METRICS");
			} catch (TeamRepositoryException tre) {
				logger.error(tre.getMessage(), tre);
			}
			
			try {
				if (r!=null) r.close();				
				if(s!=null) s.close();
				closeStatements();
			}
			catch (SQLException sqle) {
				succeeded = false;
				// The inner finally below still runs before this return, so counts and times are
				// logged on this path too.
				return false;
			}
			finally {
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
	 * Prepare all the data warehouse statements for execution
	 */
	private void initPrepareStatements(Connection conn) throws SQLException{
		
		// %s is filled by Formatter with a table name that includes its leading dot; for schema DW
		// it becomes DW.F_REQUIREMENT_TPLN_METRICS. The 18 placeholders follow the column list,
		// which insertRecord must match index by index.
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ")
									.append(dwSchemaName).append("%s")
									.append(" (TOTAL_REQUIREMENTS, ITERATION_ID, DATE_ID, RELEASE_ID,")
									.append(" PROJECT_ID, REQUIREMENT_CLASS_ID, COMPONENT_ID, RESOURCE_ID, ")
									.append(" TOTAL_CHANGES, PRIORITY_ID, STATUS_ID, STATE_ID, ")
									.append(" STABILITY_ID, DIFFICULTY_ID, TESTPLAN_ID, REC_DATETIME, REQ_METRIC_ID, REQUIREMENT_TYPE_ID) ")
									.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),".F_REQUIREMENT_TPLN_METRICS").toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),".F_C_REQUIREMENT_TPLN_METRICS").toString());
		
		lookupStateDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATE_ID", "D_REQUIREMENT_STATE"));
		lookupStatusDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATUS_ID", "D_STATUS"));
		lookupStabilityDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STABILITY_ID", "D_STABILITY"));
		lookupDifficultyDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "DIFFICULTY_ID", "D_DIFFICULTY"));
		lookupPriorityDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "PRIORITY_ID", "D_PRIORITY"));
		lookupReqTypeDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "REQUIREMENT_TYPE_ID", "D_REQUIREMENT_TYPE"));

	}
	
	/**
	 * Transform the single data warehouse record from the ODS data and load into the
	 * data warehouse.
	 */
	private void transformRecord(Connection dw, RequirementTestplanMetrics requMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
		
		// Each lookup is timed on its own, and all six durations add to timeLookingUp; the ids are
		// resolved before loadRecordIntoDW reads them.
		long lookupStart;
		
		lookupStart = System.currentTimeMillis();
		requMetrics.stateId = ETLLookups.lookupIdFromName(dw, requMetrics.state,  lookupStateDimStmt);
		
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		lookupStart = System.currentTimeMillis();
		requMetrics.statusId = ETLLookups.lookupIdFromName(dw, requMetrics.status,  lookupStatusDimStmt);
		
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		lookupStart = System.currentTimeMillis();
		requMetrics.stabilityId = ETLLookups.lookupIdFromName(dw, requMetrics.stability,  lookupStabilityDimStmt);
		

		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		lookupStart = System.currentTimeMillis();
		requMetrics.difficultyId = ETLLookups.lookupIdFromName(dw, requMetrics.difficulty,  lookupDifficultyDimStmt);
		
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		lookupStart = System.currentTimeMillis();
		requMetrics.priorityId = ETLLookups.lookupIdFromName(dw, requMetrics.priority,  lookupPriorityDimStmt);
		
		timeLookingUp += System.currentTimeMillis() - lookupStart;

		// Lookup requirement type
		lookupStart = System.currentTimeMillis();
		requMetrics.reqTypeId = ETLLookups.lookupIdFromName(dw, requMetrics.reqType, lookupReqTypeDimStmt);
		timeLookingUp += System.currentTimeMillis() - lookupStart;			
	
		loadRecordIntoDW(dw, requMetrics, idHolder);
	}

	/**
	 * Load the records into the data warehouse.
	 */
	private void loadRecordIntoDW(Connection dw, RequirementTestplanMetrics requMetrics, ETLUtil.IdHolder idHolder) throws SQLException {

		// Id generation is timed as lookup time, not insert time.
		int metricId = -1;
		
		long lookupStart = System.currentTimeMillis();
		
		// The id is generated against F_REQUIREMENT_TPLN_METRICS only, and the same value goes
		// into both tables, so the paired rows share REQ_METRIC_ID.
		metricId = ETLUtil.generateId(dw, "REQ_METRIC_ID", "F_REQUIREMENT_TPLN_METRICS", dwSchemaName, 0, idHolder);
		timeLookingUp += System.currentTimeMillis() - lookupStart;
		
		requMetrics.reqMetricId = metricId;
		
		// Both inserts use the same buffer, so the two tables receive identical values except
		// REC_DATETIME, which is read again for each insert.
		insertRecord(dw, insertRecordStmt, requMetrics);
		insertRecord(dw, insertRecordCSStmt, requMetrics);
	}

	/**
	 * Insert a record to the database.
	 */
	private void insertRecord(Connection dw, PreparedStatement s, RequirementTestplanMetrics requMetrics) throws SQLException {
		// Indexes follow the column order of the INSERT in initPrepareStatements; ownerId goes
		// into RESOURCE_ID at index 8.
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
		s.setInt(15, requMetrics.testplanId);
		s.setTimestamp(16, ETLUtil.getCurrentTime());
		s.setInt(17, requMetrics.reqMetricId);
		s.setInt(18, requMetrics.reqTypeId);
		
		long insertStart = System.currentTimeMillis();
		// inserted rises once per statement, so each result row adds 2: one for each fact table.
		s.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}
	
	/**
	 * Clean up prepared statements
	 */
	private void closeStatements() throws SQLException{

			// Called from execute's finally block on both the success and the failure path; any
			// SQLException from here makes execute return false.
			ETLUtil.closeStatement(insertRecordStmt);
			ETLUtil.closeStatement(insertRecordCSStmt);
			ETLUtil.closeStatement(lookupStateDimStmt);
			ETLUtil.closeStatement(lookupStatusDimStmt);
			ETLUtil.closeStatement(lookupStabilityDimStmt);
			ETLUtil.closeStatement(lookupPriorityDimStmt);
			ETLUtil.closeStatement(lookupDifficultyDimStmt);
			ETLUtil.closeStatement(lookupReqTypeDimStmt);
	}
}
