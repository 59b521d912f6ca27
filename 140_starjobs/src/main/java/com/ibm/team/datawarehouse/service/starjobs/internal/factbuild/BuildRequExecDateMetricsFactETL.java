/*
 * Turns finished builds from the ODS BUILD table, left-joined to REQUEST, into one
 * F_BUILD_REQU_EXEC_DT_METRICS row per group of project, release, iteration, component, end date,
 * status, build type and build class. execute runs the aggregating query, then prepares the insert
 * and lookup statements before walking the result set. For each row, transformRecord resolves the
 * dimension ids and loadRecordIntoDW assigns a new metric id and inserts the row. One
 * BuildRequExecDtMetrics object is reused for every row. Counters and millisecond timings live in
 * instance fields and are logged when execute finishes.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Fact build extracting needed information from ODS to update the fact table F_BUILD_REQU_EXEC_DT_METRICS on dw
 */
public class BuildRequExecDateMetricsFactETL implements IStarETLBuild {
	/**
	 * Insert with 14 parameters, prepared in initPrepareStatements; its parameter order is fixed
	 * by the column list there.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	/**
	 * Lookup statements for the status, date and build type dimensions; transformRecord needs them
	 * prepared first.
	 */
	private PreparedStatement lookupStatusDimStmt;
	private PreparedStatement lookupDateDimStmt;
	private PreparedStatement lookupBuildTypeDimStmt;
	private String dwSchemaName;
	/**
	 * Row counters: selected counts result rows, inserted counts executed inserts, ignored counts
	 * rows skipped for a missing date id.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	/**
	 * Elapsed milliseconds per phase; id generation is counted under timeLookingUp.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long start = System.currentTimeMillis();
		boolean done = true;
		PreparedStatement selectStmt = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		BuildRequExecDtMetrics buildRequMetrics = new BuildRequExecDtMetrics();
		try{
			// The inner query yields one row per build with 0/1 pass and fail flags, and the outer
			// query sums them per group; because STATUS is a grouping key, a group of three 'OK'
			// builds gives NUMBER_PASS 3, NUMBER_FAILED 0, TOTAL_BUILDS 3, while a NULL status
			// counts toward TOTAL_BUILDS only.
			StringBuilder sqlBuilder = new StringBuilder(" SELECT  ")
			.append(" BUILD_TYPE, END_DATE, STATUS, PROJECT_ID, RELEASE_ID, ITERATION_ID, ")
			.append(" sum(NUMBER_PASS) AS NUMBER_PASS, ").append(" sum(NUMBER_FAILED) AS NUMBER_FAILED,")
			.append(" count(BUILD_ID) AS TOTAL_BUILDS,").append(" COMPONENT_ID, BUILD_CLASS_ID ")
			.append(" FROM ").append(" (SELECT DISTINCT B.BUILD_ID,B.BUILD_TYPE,");
			// Only the type END_TIME is cast to changes by vendor, and unrecognised vendors use
			// the DATE form.
			switch(DBVendor.getDBEnum(dbVendor)){
			case DB2:
				sqlBuilder.append(" CAST(B.END_TIME AS DATE) AS END_DATE, ");
				break;
			case ORACLE:
				sqlBuilder.append(" CAST(B.END_TIME AS DATE) AS END_DATE, ");
				break;
			case SQLSERVER:
				// Unlike DATE, a DATETIME cast keeps the time of day, so on SQL Server builds
				// ending at different times are not merged into one day's group.
				sqlBuilder.append(" CAST(B.END_TIME AS DATETIME) AS END_DATE, ");
				break;
			case DERBY:
				sqlBuilder.append(" CAST(B.END_TIME AS DATE) AS END_DATE, ");
				break;
			default:
				sqlBuilder.append(" CAST(B.END_TIME AS DATE) AS END_DATE, ");
				break;
			}
			// Builds with no matching request get -1 for release, iteration and component through
			// COALESCE. DISTINCT removes only identical rows, so a build whose requests differ in
			// those ids is counted once in each group.
			sqlBuilder.append(" UPPER(B.STATUS) AS STATUS, ")
			.append(" COALESCE(B.PROJECT_ID,-1) AS PROJECT_ID,COALESCE(R.FIXEDINRELEASE_ID,-1) AS RELEASE_ID, ")
			.append(" COALESCE(R.ITERATION_ID,-1) AS ITERATION_ID,COALESCE(R.COMPONENT_ID,-1) AS COMPONENT_ID,B.BUILD_CLASS_ID, ")
			.append(" CASE WHEN UPPER(B.STATUS) IN ('PASSED','PASS', 'OK', 'WARNING') THEN 1 ELSE 0 END AS NUMBER_PASS, ")
			.append(" CASE WHEN UPPER(B.STATUS) NOT IN ('PASSED','PASS', 'OK', 'WARNING') AND B.STATUS IS NOT NULL THEN 1 ELSE 0 END AS NUMBER_FAILED ")
			.append(" FROM ").append(odsSchemaName).append(".BUILD B ").append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST R ON R.BUILD_ID=B.BUILD_ID ")
			.append(" WHERE B.BUILD_ID<> -1 AND B.END_TIME is not null AND B.END_TIME > ?) TEMP ")
			.append(" GROUP BY  PROJECT_ID, RELEASE_ID, ITERATION_ID, COMPONENT_ID, END_DATE, STATUS, BUILD_TYPE, BUILD_CLASS_ID ");
			selectStmt = dataWarehouseConnection.prepareStatement(sqlBuilder.toString());
			long initTime = System.currentTimeMillis();
			// The truncation date from the config schema is the lower bound bound to the single
			// parameter of the query.
			Timestamp begin = DataWarehouseFunctions.getTruncationDate(
					dataWarehouseConnection, dwService.getConfigSchema());
			timeLookingUp+=(System.currentTimeMillis() - initTime);
			selectStmt.setObject(1, begin);
			initTime = System.currentTimeMillis();
			resultSet = selectStmt.executeQuery();
			fetchTime += System.currentTimeMillis() - initTime;
			// The insert and lookup statements are prepared only after the select has run, and
			// before any row reaches transformRecord.
			initPrepareStatements(dataWarehouseConnection);
			// One id holder serves every row so that ETLUtil.generateId can continue from the ids
			// it has already issued.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			// next() is called in an explicit loop so that its cost is added to fetchTime.
			while(true){
				initTime = System.currentTimeMillis();
				boolean hasNext = resultSet.next();
				fetchTime += System.currentTimeMillis() - initTime;
				if (!(hasNext))
					break;
				// Every field is overwritten on each row; the dimension ids and metric id are
				// filled in later by transformRecord and loadRecordIntoDW.
				buildRequMetrics.endDate = resultSet.getDate("END_DATE");
				buildRequMetrics.status = resultSet.getString("STATUS");
				buildRequMetrics.projectId = resultSet.getInt("PROJECT_ID");
				buildRequMetrics.releaseId = resultSet.getInt("RELEASE_ID");
				buildRequMetrics.iterationId = resultSet.getInt("ITERATION_ID");
				buildRequMetrics.numberPass = resultSet.getInt("NUMBER_PASS");
				buildRequMetrics.numberFail = resultSet.getInt("NUMBER_FAILED");
				buildRequMetrics.totalBuilds = resultSet.getInt("TOTAL_BUILDS");
				// Attempts are recorded as equal to the group's build count.
				buildRequMetrics.numberAttempts = buildRequMetrics.totalBuilds;
				buildRequMetrics.componentId = resultSet.getInt("COMPONENT_ID");
				buildRequMetrics.buildType = resultSet.getString("BUILD_TYPE");
				// BUILD_CLASS_ID has no COALESCE, so a SQL NULL reaches the insert as 0, since
				// getInt returns 0 for NULL.
				buildRequMetrics.buildClassId = resultSet.getInt("BUILD_CLASS_ID");
				this.selected++;		
				transformRecord(dataWarehouseConnection, buildRequMetrics, idHolder);
			}
		}catch (TeamRepositoryException e) {
			logger.error(e.getMessage(), e);
			done =	false;
		}catch (SQLException e){
			logger.error(e.getMessage(), e);
			done =	false;
		}
		finally{
			try {
				// Statistics are refreshed even when the load failed; an error here is logged but
				// leaves done unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_BUILD_REQU_EXEC_DT_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try{
				if(resultSet!=null){
					resultSet.close();
				}
				if(selectStmt!=null){
					selectStmt.close();
				}
				// This may run with statement fields still null when the failure happened before
				// initPrepareStatements.
				closeStatements();
			}catch(SQLException e){
				// done is cleared before returning so that the inner finally logs the run as
				// failed.
				done =	false;
				return false;
			}finally{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				this.totalTime = System.currentTimeMillis() - start;
				EtlLoggingUtil.logEtlBuildTimes(logger, this.timeInserting, this.timeUpdating, this.timeLookingUp, this.fetchTime, this.totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), done);
			}
		}
		return done;
	}

	/**
	 * Uses dwSchemaName, so execute must assign it before this is called.
	 */
	private void initPrepareStatements(Connection conn)throws SQLException{
		StringBuilder sqlBuilder = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".F_BUILD_REQU_EXEC_DT_METRICS")
		.append(" (NUMBER_PASS, NUMBER_FAIL, END_DATE_ID, RELEASE_ID,")
		.append(" PROJECT_ID, ITERATION_ID, NUMBER_ATTEMPTS, COMPONENT_ID, ")
		.append(" BUILD_TYPE_ID, BUILD_CLASS_ID, TOTAL_BUILDS, STATUS_ID, REC_DATETIME, BUILD_EXEC_METRIC_ID) ")
		.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		insertRecordStmt = conn.prepareStatement(sqlBuilder.toString());
		lookupStatusDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATUS_ID", "D_STATUS"));
		lookupDateDimStmt = conn.prepareStatement(ETLLookups.lookupDateIdSQL(dwSchemaName));
		lookupBuildTypeDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "BUILD_TYPE_ID", "D_BUILD_TYPE"));

	}

	/**
	 * Resolves the three dimension ids. Only a date id of -1 drops the row; the status and build
	 * type ids are inserted as the lookups return them.
	 */
	private void transformRecord(Connection dw, 
			BuildRequExecDtMetrics buildRequMetrics, ETLUtil.IdHolder idHolder) throws SQLException {

		//lookUp dimensions status, date, build type
		long initTime = System.currentTimeMillis();
		buildRequMetrics.statusId = ETLLookups.lookupIdFromName(dw, buildRequMetrics.status, lookupStatusDimStmt);
		timeLookingUp += System.currentTimeMillis() - initTime;
		initTime = System.currentTimeMillis();
		buildRequMetrics.endDateId = ETLLookups.lookupDateId(dw, buildRequMetrics.endDate, lookupDateDimStmt);
		timeLookingUp += System.currentTimeMillis() - initTime;
		initTime = System.currentTimeMillis();
		buildRequMetrics.buildTypeId = ETLLookups.lookupIdFromName(dw, buildRequMetrics.buildType, lookupBuildTypeDimStmt);
		timeLookingUp += System.currentTimeMillis() - initTime;

		// A row with end date id -1 is counted in ignored and no metric id is generated for it.
		if (buildRequMetrics.endDateId == -1){
			ignored++;
			return;
		}
		loadRecordIntoDW(dw, buildRequMetrics, idHolder);
	}

	private void loadRecordIntoDW(Connection dw,
			BuildRequExecDtMetrics buildRequMetrics, ETLUtil.IdHolder idHolder) throws SQLException {

		int metricId = -1;
		long initTime = System.currentTimeMillis();
		// Draws the next BUILD_EXEC_METRIC_ID through the shared holder; its time is counted as
		// lookup time.
		metricId = ETLUtil.generateId(dw, "BUILD_EXEC_METRIC_ID", "F_BUILD_REQU_EXEC_DT_METRICS", dwSchemaName, 0, idHolder);
		buildRequMetrics.buildExecMetricId = metricId;
		timeLookingUp += System.currentTimeMillis() - initTime;
		insertRecord(dw, insertRecordStmt, buildRequMetrics);
	}

	/**
	 * Inserts the ODS information into the data warehouse
	 * @param dw DW connection
	 * @param insertStmt prepared insert statement
	 * @param buildRequMetrics record to insert
	 * @throws SQLException
	 */
	private void insertRecord(Connection dw, PreparedStatement insertStmt, BuildRequExecDtMetrics buildRequMetrics)
	throws SQLException{

		// Parameters 1 to 14 must follow the column order of the INSERT built in
		// initPrepareStatements.
		insertStmt.setInt(1, buildRequMetrics.numberPass);
		insertStmt.setInt(2, buildRequMetrics.numberFail);
		insertStmt.setInt(3, buildRequMetrics.endDateId);
		insertStmt.setInt(4, buildRequMetrics.releaseId);
		insertStmt.setInt(5, buildRequMetrics.projectId);
		insertStmt.setInt(6, buildRequMetrics.iterationId);
		insertStmt.setInt(7, buildRequMetrics.numberAttempts);
		insertStmt.setInt(8, buildRequMetrics.componentId);
		insertStmt.setInt(9, buildRequMetrics.buildTypeId);
		insertStmt.setInt(10, buildRequMetrics.buildClassId);
		insertStmt.setInt(11, buildRequMetrics.totalBuilds);
		insertStmt.setInt(12, buildRequMetrics.statusId);
		// REC_DATETIME takes the current time, not the build's end time.
		insertStmt.setTimestamp(13, ETLUtil.getCurrentTime());
		insertStmt.setInt(14, buildRequMetrics.buildExecMetricId);
		long initTime = System.currentTimeMillis();
		// Each row is executed on its own, with no batching.
		insertStmt.execute();
		this.inserted++;
		this.timeInserting+= System.currentTimeMillis() - initTime;
	}

	/**
	 * A mutable holder for one aggregated row. Ids default to -1 and counts to 0, and execute
	 * overwrites them for each row.
	 */
	private class BuildRequExecDtMetrics {
		public int endDateId = -1;
		public int releaseId = -1;
		public int projectId = -1;
		public int statusId = -1;
		public int buildClassId = -1;
		public int buildTypeId = -1;
		public int componentId = -1;
		public int iterationId = -1;
		public int numberPass = 0;
		public int numberFail = 0;
		public int totalBuilds = 0;
		public int numberAttempts = 0;
		public int buildExecMetricId = -1;
		/**
		 * These source values feed the dimension lookups and are not written to the fact table
		 * themselves.
		 */
		String buildType=null;
		String status=null;
		Date endDate=null;
	}

	/**
	 * Close all the prepare statements.
	 * @throws SQLException
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(insertRecordCSStmt);
		ETLUtil.closeStatement(lookupBuildTypeDimStmt);
		ETLUtil.closeStatement(lookupDateDimStmt);
		ETLUtil.closeStatement(lookupStatusDimStmt);
	}
}
