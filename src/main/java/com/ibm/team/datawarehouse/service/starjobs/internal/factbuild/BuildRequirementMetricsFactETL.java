/*
 * Loads per-requirement build metrics into the data warehouse. One aggregate query runs over the
 * ODS build, request and requirement-lookup tables, and every group is stamped with the date id
 * for the current time. For each grouped row, the build type name is resolved to a dimension id, a
 * metric id is generated, and the same row is inserted into two fact tables. Row counters and
 * millisecond timers are instance fields that execute and its helpers add to, and they are logged
 * when the run ends. initPrepareStatements must run before the row loop, because the lookup and
 * inserts use its statements, and closeStatements releases them in the finally block.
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

public class BuildRequirementMetricsFactETL implements IStarETLBuild {


    /**
     * Insert into F_BUILD_REQUI_METRICS; built from the same template as insertRecordCSStmt.
     */
    private PreparedStatement insertRecordStmt;
    private PreparedStatement insertRecordCSStmt;
    /**
     * Resolves a build type name to BUILD_TYPE_ID in D_BUILD_TYPE; shared by every row.
     */
    private PreparedStatement lookupDimStmt;
    /**
     * Assigned at the start of execute, so the statement templates and id generation see the
     * schema of the current run.
     */
    private String dwSchemaName;
    /**
     * selected counts grouped rows read; inserted counts successful executes, so a fully loaded
     * row adds one to selected and two to inserted.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;

    /**
     * Elapsed milliseconds, summed across every lookup, fetch and insert made by this instance.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;
    
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        Statement s = null;
        ResultSet r = null;
        this.dwSchemaName = dwSchemaName;
        BuildRequirementMetrics buildRequMetrics=new BuildRequirementMetrics(); 
        try {
            // lookup date id for current time
        	long lookupStart = System.currentTimeMillis();
        	// Computed once, so every row written in this run carries the same DATE_ID.
        	int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
        	timeLookingUp += System.currentTimeMillis() - lookupStart;

        	// The inner DISTINCT query gives one row per build and request/requirement
        	// combination, with missing release, iteration or requirement turned into -1 and
        	// builds with BUILD_ID -1 left out. A status counts as a pass, a fail, or (when null)
        	// neither; for example, builds passed, failed and null in one group give TOTAL_PASS 1,
        	// TOTAL_FAILED 1, NUMBER_ATTEMPTS 3.
        	StringBuilder selectSQL = new StringBuilder(" SELECT  ")
        		.append(" DATE_ID, PROJECT_ID, FIXEDINRELEASE_ID, ITERATION_ID, ")
        		.append(" sum(NUMBER_PASS) AS TOTAL_PASS, ")
        		.append(" sum(NUMBER_FAILED) AS TOTAL_FAILED,")
        	    .append(" count(DISTINCT BUILD_ID) AS NUMBER_ATTEMPTS,")
        		.append(" COMPONENT_ID, REQUIREMENT_ID, BUILD_TYPE, BUILD_CLASS_ID ")
        	    .append(" FROM ")
        	    .append(" (SELECT DISTINCT ")
        	    .append(dateId).append(" AS DATE_ID,COALESCE(RR.REQUIREMENT_ID,-1) AS REQUIREMENT_ID,B.BUILD_TYPE,B.PROJECT_ID, ")
        	    .append(" COALESCE(R.FIXEDINRELEASE_ID,-1) AS FIXEDINRELEASE_ID,B.BUILD_ID,B.BUILD_CLASS_ID, ")
        	    .append(" COALESCE(R.ITERATION_ID,-1) AS ITERATION_ID,B.COMPONENT_ID, ")
        	    .append(" CASE WHEN UPPER(B.STATUS) IN ('PASSED','PASS', 'OK', 'WARNING') THEN 1 ELSE 0 END AS NUMBER_PASS, ")
        	    .append(" CASE WHEN UPPER(B.STATUS) NOT IN ('PASSED','PASS', 'OK', 'WARNING') AND B.STATUS IS NOT NULL THEN 1 ELSE 0 END AS NUMBER_FAILED ")
        	    .append(" FROM ")
        	    .append(odsSchemaName).append(".BUILD B ")
    	    	.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUEST R ON R.BUILD_ID=B.BUILD_ID ")
    	    	.append(" LEFT JOIN ").append(odsSchemaName).append(".REQUIREMENT_REQUEST_LOOKUP RR ON R.REQUEST_ID=RR.REQUEST_ID ")
    	    	.append(" WHERE B.BUILD_ID<> -1) TEMP ")
        		.append(" GROUP BY  DATE_ID, PROJECT_ID, FIXEDINRELEASE_ID, ITERATION_ID, COMPONENT_ID, REQUIREMENT_ID, BUILD_TYPE, BUILD_CLASS_ID ");
        	
            s = dataWarehouseConnection.createStatement();
            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(selectSQL.toString());
            // Covers query execution only; time spent advancing rows is added in isNext.
            fetchTime += System.currentTimeMillis() - startFetch;

            initPrepareStatements(dataWarehouseConnection);
            // One holder is reused for the generateId call of every row.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
            while(isNext(r)){
            	// The same metrics object is reused for every row; each column here is
            	// overwritten, and buildTypeId and buildMetricId are set later in transformRecord
            	// and loadRecordIntoDW.
            	buildRequMetrics.dateId = r.getInt("DATE_ID");
            	buildRequMetrics.projectId = r.getInt("PROJECT_ID");
            	buildRequMetrics.releaseId = r.getInt("FIXEDINRELEASE_ID");
            	buildRequMetrics.iterationId = r.getInt("ITERATION_ID");
            	buildRequMetrics.numberPass = r.getInt("TOTAL_PASS");
            	buildRequMetrics.numberFail = r.getInt("TOTAL_FAILED");
            	buildRequMetrics.numberAttempts = r.getInt("NUMBER_ATTEMPTS");
            	buildRequMetrics.componentId = r.getInt("COMPONENT_ID");
            	buildRequMetrics.requirementId = r.getInt("REQUIREMENT_ID");
            	buildRequMetrics.buildType = r.getString("BUILD_TYPE");
            	buildRequMetrics.buildClassId = r.getInt("BUILD_CLASS_ID");

            	selected++;
            	transformRecord(dataWarehouseConnection, buildRequMetrics, idHolder );
            }
        } catch (SQLException e) {
        	// Any SQLException from the date lookup, query or a row insert ends the loop; rows
        	// inserted before it are not removed here.
        	logger.error(e.getMessage(), e);
        	succeeded = false;
        } finally{
            try {
            	// update table statistics
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_BUILD_REQUI_METRICS");
	        	dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_BUILD_REQUI_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
            try {
                if(r!=null){
                    r.close();
                }
                if(s!=null){
                    s.close();
                }
                closeStatements();
            } catch (SQLException e) {
            	// Returning from this finally makes execute answer false; the inner finally still
            	// writes the counts and times.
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

    /**
     * Formats one insert template twice, replacing %s with ".F_BUILD_REQUI_METRICS" and
     * ".F_C_BUILD_REQUI_METRICS" so both tables take the same thirteen parameters in the same
     * order. It needs dwSchemaName already set.
     */
    private void initPrepareStatements(Connection conn) throws SQLException {
    	// Insert statement template; %s is replaced by the fact table name
    	StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
    	  .append(" (NUMBER_PASS, NUMBER_FAIL, DATE_ID, RELEASE_ID,")
          .append(" PROJECT_ID, ITERATION_ID, NUMBER_ATTEMPTS, COMPONENT_ID, REQUIREMENT_ID, ")
          .append(" BUILD_TYPE_ID, BUILD_CLASS_ID, REC_DATETIME, BUILD_METRIC_ID) ")
          .append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
      insertRecordStmt = conn.prepareStatement (new Formatter().format(insertSQL.toString(), ".F_BUILD_REQUI_METRICS").toString());

      insertRecordCSStmt = conn.prepareStatement (new Formatter().format(insertSQL.toString(), ".F_C_BUILD_REQUI_METRICS").toString());

        lookupDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "BUILD_TYPE_ID", "D_BUILD_TYPE"));
    }	
	
	/**
	 * Wraps ResultSet.next so the time spent fetching each row is added to fetchTime.
	 */
	private boolean isNext(ResultSet r) throws SQLException {
        long startFetch = System.currentTimeMillis();
		boolean notDone = r.next();
        fetchTime += System.currentTimeMillis() - startFetch;
		return notDone;
	}

	/**
	 * Resolves the build type name to its dimension id through lookupDimStmt, times the lookup,
	 * then hands the filled record to loadRecordIntoDW.
	 */
	private void transformRecord(Connection dw, BuildRequirementMetrics buildRequMetrics, ETLUtil.IdHolder idHolder ) throws SQLException {
		long lookupStart = System.currentTimeMillis();
		buildRequMetrics.buildTypeId = ETLLookups.lookupIdFromName(
        			dw, buildRequMetrics.buildType, lookupDimStmt);
		timeLookingUp += System.currentTimeMillis() - lookupStart;

        loadRecordIntoDW(dw, buildRequMetrics, idHolder);
	}


    /**
     * Mutable holder for one grouped row; ids default to -1 and counts to 0.
     */
    private class BuildRequirementMetrics {
    	public int dateId =-1;
    	public int releaseId =-1;
    	public int projectId =-1;
    	public int buildClassId =-1;
    	public int buildTypeId =-1;
    	public int componentId =-1;
    	public int requirementId =-1;
    	public int iterationId =-1;
    	public int numberPass=0;
    	public int numberFail=0;
    	public int numberAttempts =0;
    	public int buildMetricId=-1;
    	// lookup String
    	String buildType=null;



    }


    /**
     * Generates one id against F_BUILD_REQUI_METRICS and writes it as BUILD_METRIC_ID in both fact
     * tables, so the two rows share a metric id. If the first insert throws, the second is not
     * attempted.
     */
    private void loadRecordIntoDW(Connection dw, BuildRequirementMetrics buildRequMetrics, ETLUtil.IdHolder idHolder) throws SQLException {
        // generate build metric id
        int metricId = -1;
        long lookupStart = System.currentTimeMillis();
        metricId = ETLUtil.generateId(dw, "BUILD_METRIC_ID", "F_BUILD_REQUI_METRICS", dwSchemaName, 0, idHolder);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        buildRequMetrics.buildMetricId = metricId;
        insertRecord(dw, insertRecordStmt, buildRequMetrics);
        insertRecord(dw, insertRecordCSStmt, buildRequMetrics);

    }

    /**
     * Binds the record in the column order declared in initPrepareStatements; a change to that
     * list must be mirrored here.
     */
    private void insertRecord(Connection dw, PreparedStatement s, BuildRequirementMetrics buildRequMetrics) throws SQLException {
    	//  NUMBER_PASS, NUMBER_FAIL, DATE_ID, RELEASE_ID,
    	//  PROJECT_ID, ITERATION_ID, NUMBER_ATTEMPTS, COMPONENT_ID, REQUIREMENT_ID,
    	//  BUILD_TYPE_ID, BUILD_CLASS_ID, REC_DATETIME, BUILD_METRIC_ID
        s.setInt(1, buildRequMetrics.numberPass);
        s.setInt(2, buildRequMetrics.numberFail);
        s.setInt(3, buildRequMetrics.dateId);
        s.setInt(4, buildRequMetrics.releaseId);
        s.setInt(5, buildRequMetrics.projectId);
        s.setInt(6, buildRequMetrics.iterationId);
        s.setInt(7, buildRequMetrics.numberAttempts);
        s.setInt(8, buildRequMetrics.componentId);
        s.setInt(9, buildRequMetrics.requirementId);
        s.setInt(10, buildRequMetrics.buildTypeId);
        s.setInt(11, buildRequMetrics.buildClassId);
        // Read on each call, so the two rows written for one record may carry slightly different
        // REC_DATETIME values.
        s.setTimestamp(12, ETLUtil.getCurrentTime());
        s.setInt(13, buildRequMetrics.buildMetricId);
        long insertStart = System.currentTimeMillis();
        s.execute();
        // Counted only after execute returns without throwing.
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }
    
    /**
     * Closes all three prepared statements; the first SQLException thrown stops the remaining
     * closes and propagates to execute.
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(insertRecordCSStmt);
        ETLUtil.closeStatement(lookupDimStmt);
    }
    
}
