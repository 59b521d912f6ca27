/*
 * Builds request test-plan metric facts: one query reads every live request from the operational
 * schema, joins each to the iteration and test plan it reaches through execution results, and
 * groups the rows into per-dimension counts. execute drives the whole job: it resolves today's
 * date id, prepares two identical inserts, runs the query, and writes each grouped row into both
 * fact tables via transformRecord, loadRecordIntoDW and insertRecord. Counters and timers are
 * instance fields shared by those helpers and logged at the end. The platform lookup statement is
 * assigned only by prepareSqlStatements, which reads the dwSchemaName field that execute sets.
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
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.logging.Log;

public class RequestTestPlanMetricsNew implements IStarETLBuild {

	/**
	 * Insert into F_REQUEST_TPLN_METRICS; its 22 placeholders are bound positionally by
	 * insertRecord.
	 */
	private PreparedStatement insertTestPlanStatement;


	/**
	 * Insert into F_C_REQUEST_TPLN_METRICS with the same column list and order, so one
	 * insertRecord call fills either statement.
	 */
	private PreparedStatement insertCTestPlanStatement;
	/**
	 * Maps an upper-cased platform name to PLATFORM_ID in D_PLATFORM; prepared in
	 * prepareSqlStatements and closed by execute.
	 */
	private PreparedStatement lookupRequestPlatformStmt;


	private String dwSchemaName;
	/**
	 * One timestamp taken before the query runs and written to REC_DATETIME of every row inserted
	 * in that run.
	 */
	Timestamp recDateTime;

	/**
	 * selected counts grouped result rows; inserted counts statement executions, so each grouped
	 * row adds two.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;

	@Override
	public boolean execute(Connection connection, String ODSSchemaName, String CALMSchemaName,
			String dwSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {

		boolean succeeded = true;

		EtlLoggingUtil.logEtlBuildStarted(logger,
				this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();

		// With no connection the method returns false before any query or statistics update.
		if (connection == null)
			return false;
		this.dwSchemaName = dwSchemaName;
		PreparedStatement s = null;
		ResultSet r = null;
		try {						
			long lookupStart = System.currentTimeMillis();
			// The date id is resolved once and spliced into the query as a literal, so every row
			// of this run carries the same DATE_ID.
			int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),dwSchemaName,connection,dbVendor);
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			insertTestPlanStatement = connection.prepareStatement(new StringBuilder(String.format("INSERT INTO \"%s\".\"F_REQUEST_TPLN_METRICS\" (",dwSchemaName))
						.append("\"STATE_ID\", ")
						.append("\"PRIORITY_ID\", ")
						.append("\"PLATFORM_ID\", ")
						.append("\"REQUEST_METRIC_ID\", ")
						.append("\"SEVERITY_ID\", ")
						.append("\"DATE_ID\", ")
						.append("\"TOTAL_REQUESTS\", ")
						.append("\"REQUEST_CLASS_ID\", ")
						.append("\"PROJECT_ID\", ")
						.append("\"COMPONENT_ID\", ")
						.append("\"ITERATION_ID\", ")
						.append("\"RELEASE_ID\", ")
						.append("\"TEAM_ID\", ")
						.append("\"FIXEDINRELEASE_ID\", ")
						.append("\"RESOURCE_ID\", ")
						.append("\"TOTAL_BLOCKING\", ")
						.append("\"STATUS_ID\", ")
						.append("\"REC_DATETIME\", ")
						.append("\"REQUEST_TYPE_ID\", ")
						.append("\"REQUEST_CATEGORY_ID\", ")
						.append("\"TESTPLAN_ID\",")
						.append("\"CREATOR_ID\"")
						.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
						.toString());
			insertCTestPlanStatement = connection.prepareStatement(new StringBuilder(String.format("INSERT INTO \"%s\".\"F_C_REQUEST_TPLN_METRICS\" (",dwSchemaName))
						.append("\"STATE_ID\", ")
						.append("\"PRIORITY_ID\", ")
						.append("\"PLATFORM_ID\", ")
						.append("\"REQUEST_METRIC_ID\", ")
						.append("\"SEVERITY_ID\", ")
						.append("\"DATE_ID\", ")
						.append("\"TOTAL_REQUESTS\", ")
						.append("\"REQUEST_CLASS_ID\", ")
						.append("\"PROJECT_ID\", ")
						.append("\"COMPONENT_ID\", ")
						.append("\"ITERATION_ID\", ")
						.append("\"RELEASE_ID\", ")
						.append("\"TEAM_ID\", ")
						.append("\"FIXEDINRELEASE_ID\", ")
						.append("\"RESOURCE_ID\", ")
						.append("\"TOTAL_BLOCKING\", ")
						.append("\"STATUS_ID\", ")
						.append("\"REC_DATETIME\", ")
						.append("\"REQUEST_TYPE_ID\", ")
						.append("\"REQUEST_CATEGORY_ID\", ")
						.append("\"TESTPLAN_ID\",")
						.append("\"CREATOR_ID\"")
						.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )")
						.toString());

			// The format string has nine %s placeholders, each filled with the ODS schema name.
			// Each live request (id not -1, not soft-deleted) is left-joined to derived iteration
			// and test-plan ids. The iteration comes from the execution result when above -1,
			// otherwise from the execution work item's iteration lookup, else -1; for example ER 5
			// gives 5, ER -1 with lookup 7 gives 7. The test plan prefers REQUEST_TESTPLAN_LOOKUP
			// over the work item the same way. A request linked to several iteration or test-plan
			// pairs yields one row per pair.
			String innerQuery = String.format(
					new StringBuilder("SELECT  DISTINCT a.\"REQUEST_ID\", a.\"REQUEST_CLASS_ID\",a.\"REQUEST_CATEGORY_ID\", a.\"PROJECT_ID\", a.\"COMPONENT_ID\", a.\"TEAM_ID\", ")
						.append("a.\"REQUEST_SEVERITY_ID\" AS \"SEVERITY_ID\", ")
						.append(dateId).append(" AS \"DATE_ID\",")
						.append("a.\"REQUEST_STATE_ID\" AS \"STATE_ID\", ")
						.append("a.\"REQUEST_STATUS_ID\" AS \"STATUS_ID\", ")
						.append("a.\"REQUEST_PRIORITY_ID\" AS \"PRIORITY_ID\", ")
						.append("UPPER(a.\"PLATFORM\") AS \"PLATFORM\", ")
						.append("COALESCE(D.\"ITERATION_ID\",-1) AS \"ITERATION_ID\", ")
						.append(" a.\"RELEASE_ID\", ")
						.append("a.\"FIXEDINRELEASE_ID\", ")
						.append("a.\"IS_BLOCKING\", ")
						.append("a.\"OWNER_ID\" AS RESOURCE_ID , ")
						.append("a.\"CREATOR_ID\",")
						.append("a.\"REQUEST_TYPE_ID\", ")
						.append("COALESCE(D.\"TESTPLAN_ID\",-1) AS \"TESTPLAN_ID\" ")
						.append("FROM \"%s\".\"REQUEST\" a ")
						.append("LEFT JOIN \"%s\".\"COMPONENT\" C ON C.\"COMPONENT_ID\"=a.\"COMPONENT_ID\" ")
						.append("LEFT JOIN (")
						.append("SELECT DISTINCT REQUEST_ID, ITERATION_ID, TESTPLAN_ID FROM(")
						.append("SELECT L.\"REQUEST_ID\", ")
						.append("CASE WHEN ER.\"ITERATION_ID\">-1 THEN ER.\"ITERATION_ID\" ")
						.append("ELSE COALESCE(I.\"ITERATION_ID\",-1) END AS \"ITERATION_ID\", ")
						.append("CASE WHEN RTL.\"TESTPLAN_ID\">-1 THEN RTL.\"TESTPLAN_ID\" ")
						.append("ELSE COALESCE(EWI.\"TESTPLAN_ID\",-1) END AS \"TESTPLAN_ID\" ")
						.append("FROM \"%s\".\"EXECRES_REQUEST_LOOKUP\" L ")
						.append("LEFT JOIN \"%s\".\"EXECUTION_RESULT\" ER ON ER.\"EXECUTION_RESULT_ID\"=L.\"EXECUTION_RESULT_ID\" ")
						.append("LEFT JOIN \"%s\".\"EXECRES_EXECWKITEM_LOOKUP\" EWIL ON EWIL.\"EXECUTION_RESULT_ID\"=ER.\"EXECUTION_RESULT_ID\" ")
						.append("LEFT JOIN \"%s\".\"EXECWORKITEM_ITERATION_LOOKUP\" I ON I.\"EXECWORKITEM_ID\"=EWIL.\"EXECWORKITEM_ID\" ")
						.append("LEFT JOIN \"%s\".\"EXECUTION_WORKITEM\" EWI ON EWI.\"EXECWORKITEM_ID\"=EWIL.\"EXECWORKITEM_ID\" ")
						.append("LEFT JOIN \"%s\".\"REQUEST\" R ON R.\"REQUEST_ID\"=L.\"REQUEST_ID\" ")
						.append("LEFT JOIN \"%s\".\"REQUEST_TESTPLAN_LOOKUP\" RTL ON RTL.\"REQUEST_ID\"=R.\"REQUEST_ID\") C ")
						.append(") D ON a.\"REQUEST_ID\"=D.\"REQUEST_ID\" ")
						.append("WHERE a.\"REQUEST_ID\"<>-1 AND a.\"ISSOFTDELETED\"=0")
						.toString(), ODSSchemaName, ODSSchemaName, ODSSchemaName,
						ODSSchemaName, ODSSchemaName, ODSSchemaName,
						ODSSchemaName, ODSSchemaName, ODSSchemaName,
						ODSSchemaName, ODSSchemaName);

			// Aggregate the per-request rows into counts per dimension combination
			StringBuffer outerQuery = new StringBuffer("SELECT ").append(
					" COUNT(REQUEST_ID) AS TOTAL_REQUESTS , SUM (IS_BLOCKING) AS TOTAL_BLOCKING ,")
					.append(" STATE_ID,PRIORITY_ID,PLATFORM,SEVERITY_ID,DATE_ID,REQUEST_CLASS_ID, ")
					.append(" PROJECT_ID,COMPONENT_ID,ITERATION_ID,RELEASE_ID,TEAM_ID,")
					.append(" FIXEDINRELEASE_ID,RESOURCE_ID,STATUS_ID,REQUEST_TYPE_ID,REQUEST_CATEGORY_ID,")
					.append(" TESTPLAN_ID,CREATOR_ID FROM (");
			// The GROUP BY list must match the selected dimension columns. Three requests sharing
			// every dimension, two of them blocking, collapse into one row with TOTAL_REQUESTS 3
			// and TOTAL_BLOCKING 2.
			StringBuffer query = outerQuery.append(innerQuery)
					.append(" ) TEMP GROUP BY ")
					.append(" STATE_ID,PRIORITY_ID,PLATFORM,SEVERITY_ID,DATE_ID,REQUEST_CLASS_ID, ")
					.append(" PROJECT_ID,COMPONENT_ID,ITERATION_ID,RELEASE_ID,TEAM_ID,")
					.append(" FIXEDINRELEASE_ID,RESOURCE_ID,STATUS_ID,REQUEST_TYPE_ID,REQUEST_CATEGORY_ID,")
					.append(" TESTPLAN_ID,CREATOR_ID");


			recDateTime = new Timestamp((Calendar.getInstance()).getTimeInMillis());
			s = connection.prepareStatement(query.toString());

			long startFetch = System.currentTimeMillis();
            		r = s.executeQuery();
           		fetchTime += System.currentTimeMillis() - startFetch;

           		RequestTPMetrics oRequestTPMetrics = new RequestTPMetrics();
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

            		// Time spent in next() is added to fetchTime separately from lookup and insert
            		// time.
            		while (true) {

                		startFetch = System.currentTimeMillis();
                		boolean notDone = r.next();
                		fetchTime += System.currentTimeMillis() - startFetch;
                		if (!notDone) {
                   			break;
                		}
               			
                		// One holder object is reused for all rows, so it is reset before the
                		// columns of the next row are read.
                		oRequestTPMetrics.resetAll();

               			oRequestTPMetrics.totalRequests	= r.getInt("TOTAL_REQUESTS"); 
				oRequestTPMetrics.totalBlocking = r.getInt("TOTAL_BLOCKING"); 
				oRequestTPMetrics.stateId		=	r.getInt("STATE_ID");
				oRequestTPMetrics.priorityId		=	r.getInt("PRIORITY_ID");
				// A null platform becomes the empty string, which transformRecord treats as having
				// no platform.
				oRequestTPMetrics.platform		=	r.getObject("PLATFORM") != null ? r.getString("PLATFORM") : ""; 
				oRequestTPMetrics.severityId		=	r.getInt("SEVERITY_ID");
				oRequestTPMetrics.dateId			=	r.getInt("DATE_ID");
				oRequestTPMetrics.requestClassId	=	r.getInt("REQUEST_CLASS_ID"); 
				oRequestTPMetrics.projectId		=	r.getInt("PROJECT_ID");
				oRequestTPMetrics.componentId	=	r.getInt("COMPONENT_ID"); 
				oRequestTPMetrics.iterationId	=	r.getInt("ITERATION_ID");
				oRequestTPMetrics.releaseId		=	r.getInt("RELEASE_ID");
				oRequestTPMetrics.teamId			=	r.getInt("TEAM_ID");
				oRequestTPMetrics.fixedInReleaseId	=	r.getInt("FIXEDINRELEASE_ID");
				oRequestTPMetrics.resourceId		=	r.getInt("RESOURCE_ID");
				oRequestTPMetrics.statusId		=	r.getInt("STATUS_ID");
				oRequestTPMetrics.requestTypeId	=	r.getInt("REQUEST_TYPE_ID");
				oRequestTPMetrics.requestCategoryId	=	r.getInt("REQUEST_CATEGORY_ID");
				oRequestTPMetrics.testPlanId		=	r.getInt("TESTPLAN_ID");
				// A null creator maps to -1; checking getObject first matters because getInt
				// returns 0 for SQL NULL.
				oRequestTPMetrics.creatorId		=	r.getObject("CREATOR_ID") != null ? r.getInt("CREATOR_ID") : -1;

				selected += 1;
				// Processing is row by row: each grouped row is looked up and inserted before the
				// next one is fetched.
				transformRecord(connection, oRequestTPMetrics, idHolder);

            		}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			// The assignment runs before the finally block, so the finish log below reports false.
			return succeeded = false;
		} finally {
			// Statistics are refreshed on both fact tables whether the build succeeded or failed;
			// a refresh error is logged but does not change the result.
			try {
				dwService.updateStatistics(connection, dwSchemaName, "F_REQUEST_TPLN_METRICS");
				dwService.updateStatistics(connection, dwSchemaName, "F_C_REQUEST_TPLN_METRICS");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);				
			}
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				if (insertTestPlanStatement != null) {
                    			insertTestPlanStatement.close();
                		}
				if (insertCTestPlanStatement != null) {
                    			insertCTestPlanStatement.close();
                		}				
				ETLUtil.closeStatement(lookupRequestPlatformStmt);				

			} catch (SQLException e) {
				// A close failure returns false from the finally block, which overrides any value
				// the try or catch was returning.
				return succeeded = false;
			} finally {                		
				// The counts and timings are logged on every path that reaches the finally block,
				// including failures.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass()
						.getSimpleName(), succeeded);

			}
		}
		// Reached only when the query and every insert completed without an SQLException.
		return succeeded = true;
	}

	/**
	 * Resolves the platform id, then hands the row to loadRecordIntoDW; lookup time covers only
	 * the platform lookup.
	 */
	private void transformRecord(Connection connection, RequestTPMetrics oRequestTPMetrics,ETLUtil.IdHolder idHolder) throws SQLException {
		//Look up the platform id for a non-empty platform name
		long lookupStart = System.currentTimeMillis();
		// An empty platform skips the lookup and leaves platformId at the -1 set by resetAll.
		if (oRequestTPMetrics.platform != null && !oRequestTPMetrics.platform.isEmpty()){
			oRequestTPMetrics.platformId = ETLLookups.lookupIdFromName(connection,oRequestTPMetrics.platform,lookupRequestPlatformStmt);	
		}
		timeLookingUp += System.currentTimeMillis() - lookupStart;	
		loadRecordIntoDW(connection,oRequestTPMetrics,idHolder);
	}

	/**
	 * Prepares SQL statements for database access
	 * 
	 * @param dataWarehouseConnection
	 * @throws SQLException
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection)
			throws SQLException {
		try {
			// Uses the dwSchemaName field as it stands when this is called; execute assigns that
			// field.
			lookupRequestPlatformStmt = dataWarehouseConnection.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "PLATFORM_ID", "D_PLATFORM"));
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Takes a new id for each grouped row and writes the same row, with that same id, into both
	 * fact tables.
	 */
	private void loadRecordIntoDW(Connection connection, RequestTPMetrics oRequestTPMetrics,ETLUtil.IdHolder idHolder) throws SQLException { 
		// Generate metric ID 
		int metricId = -1; 
	
		long lookupStart = System.currentTimeMillis(); 
	
		// The id is generated against REQUEST_METRIC_ID of F_REQUEST_TPLN_METRICS only, with the
		// idHolder that execute shares across all rows, and it is reused for the second table.
		metricId = ETLUtil.generateId(connection, "REQUEST_METRIC_ID", "F_REQUEST_TPLN_METRICS", dwSchemaName, 0,idHolder); 
	
		timeLookingUp += System.currentTimeMillis() - lookupStart; 
	
		oRequestTPMetrics.requestMetricId = metricId;

		insertRecord(connection, insertTestPlanStatement, oRequestTPMetrics);

		insertRecord(connection, insertCTestPlanStatement, oRequestTPMetrics); 
	}

	/**
	 * Binds the holder's fields in the column order of the two insert statements and executes
	 * immediately, one row per call with no batching.
	 */
	private void insertRecord(Connection dw, PreparedStatement insertStatement, RequestTPMetrics oRequestTPMetrics) throws SQLException{
		insertStatement.setInt(1, oRequestTPMetrics.stateId);
		insertStatement.setInt(2, oRequestTPMetrics.priorityId);
		insertStatement.setInt(3, oRequestTPMetrics.platformId);
		// REQUEST_METRIC_ID is the only parameter bound as a long; the holder stores it as an int.
		insertStatement.setLong(4, oRequestTPMetrics.requestMetricId);
		insertStatement.setInt(5, oRequestTPMetrics.severityId);
		insertStatement.setInt(6, oRequestTPMetrics.dateId);
		insertStatement.setInt(7, oRequestTPMetrics.totalRequests);
		insertStatement.setInt(8, oRequestTPMetrics.requestClassId);
		insertStatement.setInt(9, oRequestTPMetrics.projectId);
		insertStatement.setInt(10, oRequestTPMetrics.componentId);
		insertStatement.setInt(11, oRequestTPMetrics.iterationId);
		insertStatement.setInt(12, oRequestTPMetrics.releaseId);
		insertStatement.setInt(13, oRequestTPMetrics.teamId);
		insertStatement.setInt(14, oRequestTPMetrics.fixedInReleaseId);
		insertStatement.setInt(15, oRequestTPMetrics.resourceId);
		insertStatement.setInt(16, oRequestTPMetrics.totalBlocking);
		insertStatement.setInt(17, oRequestTPMetrics.statusId);
		// Every row of a run shares the single recDateTime set in execute.
		insertStatement.setTimestamp(18, recDateTime);
		insertStatement.setInt(19, oRequestTPMetrics.requestTypeId);
		insertStatement.setInt(20, oRequestTPMetrics.requestCategoryId);
		insertStatement.setInt(21, oRequestTPMetrics.testPlanId);
		insertStatement.setInt(22, oRequestTPMetrics.creatorId);
		
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		// Incremented once per executed statement, so the total reaches twice the number of
		// grouped rows when all succeed.
		inserted +=1;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	/**
	 * Mutable holder for one grouped row; -1 marks an unknown dimension, and 0 is the starting
	 * value for the two totals.
	 */
	private class RequestTPMetrics {
			int projectId = -1,componentId = -1,teamId = -1,
				severityId = -1,stateId = -1,statusId = -1,
				priorityId = -1,platformId = -1,iterationId = -1,
				releaseId = -1,fixedInReleaseId = -1, 
				totalBlocking = 0, totalRequests = 0, dateId = -1,
				 requestTypeId = -1, testPlanId = -1, requestClassId = -1, 
				 requestCategoryId = -1, resourceId = -1, creatorId = -1;
			String platform = "";
			int requestMetricId = -1;
		
			/**
			 * Restores the initial values except creatorId, which execute assigns from every row,
			 * null included.
			 */
			public void resetAll(){
				projectId = -1;
				componentId = -1;
				teamId = -1;
				severityId = -1;
				stateId = -1;
				statusId = -1;
				priorityId = -1;
				platformId = -1;
				iterationId = -1;
				releaseId = -1;
				fixedInReleaseId = -1;
				totalBlocking = 0;
				totalRequests = 0;
				dateId = -1;
			 	requestTypeId = -1;
			 	testPlanId = -1;
			 	requestClassId = -1;
			 	requestCategoryId = -1;
			 	resourceId = -1;
				platform = "";
				requestMetricId = -1;
			}
	}
}
