/*
 * Builds a daily snapshot of request metrics: one aggregate query over the operational REQUEST
 * table groups live requests by their dimension ids and yields counts and sums, and each grouped
 * row becomes a fact row for today's date. execute prepares all statements first, walks the
 * aggregate rows and hands each one to loadRecord. loadRecord resolves the date id, platform id
 * and next metric id, then either inserts into F_REQUEST_METRICS and F_C_REQUEST_METRICS or
 * updates the matching F_REQUEST_METRICS row. The prepared statements, counters and timers are
 * instance fields shared by these methods, so prepareSqlStatements must run before loadRecord and
 * closePrepareSqlStatements after it.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Star ETL build step for the request fact tables; the fields are plain and unsynchronized, and
 * execute does not reset the counters or timers, so they add up across calls made on the same
 * instance.
 */
public class RequestFactETL implements
        IStarETLBuild{

    /**
     * These statements are null until prepareSqlStatements assigns them and are closed by
     * closePrepareSqlStatements; loadRecord and the insert and update helpers use them without
     * null checks.
     */
    public PreparedStatement lookupRequestPlatformStmt;
    public PreparedStatement fRequestsMetricsInsertStmt;
    public PreparedStatement fCRequestsMetricsInsertStmt;
    public PreparedStatement maxRequestMetricsSelectStmt;
    public PreparedStatement fRequestsMetricsSelectStmt;
    public PreparedStatement fRequestsMetricsUpdateStmt;

    /**
     * Incremented once per aggregate row in execute before loadRecord runs, so it also counts rows
     * whose load later fails.
     */
    private long selected; // The number of records selected from the
    // resultset (ie: total records)
    private long updated; // The number of records updated
    /**
     * Bumped by each of the two insert helpers, so a new group written to both fact tables adds
     * two; if the second insert throws, the first one still counts.
     */
    private long inserted; // The number of records inserted
    /**
     * Counts groups whose insert or update threw inside loadRecord; lookup errors are not counted
     * here and propagate to execute instead.
     */
    private long failed; // The number of rows which failed

    private long timeInserting; // The amount of time spent inserting records
    private long timeUpdating; // The amount of time spent updating records
    /**
     * Covers the date id lookup, the platform and max-id queries, and the existing-row query for
     * each record.
     */
    private long timeLookingUp; // The amount of time spent looking up ids
    /**
     * Time spent running the aggregate query and in each ResultSet.next call, which can include
     * fetching further rows from the database.
     */
    private long fetchTime;
    private long totalTime; // The total amount of time for the rows to be
    // processed

    public static final String LOOKUP_REQUEST_PLATFORM_STMT = new StringBuilder(
            "SELECT PLATFORM_ID FROM ").append(ETLUtil.dwSchemaNameStub)
            .append(".D_PLATFORM WHERE NAME = ? ").toString();

    /**
     * An aggregate MAX always returns one row, holding NULL when the table is empty; loadRecord
     * reads that NULL through getLong as 0, so the first id used is 1.
     */
    public static final String MAX_REQUESTS_METRICS_SELECT_STMT = new StringBuilder(
            "SELECT MAX(REQUEST_METRIC_ID) FROM ").append(
                    ETLUtil.dwSchemaNameStub).append(".F_REQUEST_METRICS")
            .toString();

    /**
     * Finds the fact row for one snapshot date and one combination of 16 dimension ids; the
     * parameter order here must match the setLong calls in loadRecord, and it differs from the
     * insert column order.
     */
    public static final String F_REQUESTS_METRICS_SELECT_STMT = new StringBuilder(
            "SELECT REQUEST_METRIC_ID FROM ")
            .append(ETLUtil.dwSchemaNameStub)
            .append(
                    ".F_REQUEST_METRICS WHERE DATE_ID = ? AND REQUEST_CLASS_ID  = ? AND PROJECT_ID = ?")
            .append(
                    " AND COMPONENT_ID = ?  AND SEVERITY_ID = ?  ")
            .append(
                    " AND STATE_ID = ? AND PRIORITY_ID = ? AND PLATFORM_ID = ?  AND RESOURCE_ID = ? AND CREATOR_ID =? AND TEAM_ID = ?  ")
            .append(
                    " AND ITERATION_ID = ?  AND RELEASE_ID =  ?  AND FIXEDINRELEASE_ID = ?  AND STATUS_ID = ? ")
            .append("AND REQUEST_TYPE_ID = ? AND REQUEST_CATEGORY_ID = ?")
            .toString();
    

    /**
     * Replaces the four measures of an existing row in F_REQUEST_METRICS only; nothing in this
     * class changes F_C_REQUEST_METRICS after a row is inserted there.
     */
    public static final String F_REQUESTS_METRICS_UPDATE_STMT = new StringBuilder(
            "UPDATE  ")
            .append(ETLUtil.dwSchemaNameStub)
            .append(
                    ".F_REQUEST_METRICS  SET PLANNED_WORK  = ? , ACTUAL_WORK  = ? , TOTAL_REQUESTS = ? , ")
            .append(
                    "TOTAL_BLOCKING = ?  WHERE REQUEST_METRIC_ID = ? ")
            .toString();

    /**
     * Takes 22 parameters: the metric id chosen by loadRecord comes first, and the four measures
     * come last in the order planned work, actual work, total requests, total blocking.
     */
    public static final String F_REQUESTS_METRICS_INSERT_STMT = new StringBuilder(
            " INSERT INTO ")
            .append(ETLUtil.dwSchemaNameStub)
            .append(
                    ".F_REQUEST_METRICS( REQUEST_METRIC_ID, DATE_ID, REQUEST_CLASS_ID , PROJECT_ID, COMPONENT_ID , ")
            .append(
                    "SEVERITY_ID , STATE_ID, PRIORITY_ID, PLATFORM_ID , RESOURCE_ID, CREATOR_ID, TEAM_ID , ITERATION_ID , ")
            .append(
                    "RELEASE_ID, FIXEDINRELEASE_ID , STATUS_ID, REQUEST_TYPE_ID, REQUEST_CATEGORY_ID , PLANNED_WORK , ")
            .append(
                    "ACTUAL_WORK , TOTAL_REQUESTS ,  TOTAL_BLOCKING ) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? , ? ")
            .append(",? ,? ,? ,? ,? ,? ,? ,?,? ) ")
            .toString();

    /**
     * Has the same column list and parameter order as the F_REQUEST_METRICS insert, so
     * insertFCMetricsRecord binds identical values to the same positions.
     */
    public static final String F_C_REQUESTS_METRICS_INSERT_STMT = new StringBuilder(
            " INSERT INTO ")
            .append(ETLUtil.dwSchemaNameStub)
            .append(
                    ".F_C_REQUEST_METRICS(REQUEST_METRIC_ID, DATE_ID, REQUEST_CLASS_ID , PROJECT_ID, COMPONENT_ID , SEVERITY_ID , STATE_ID, PRIORITY_ID, PLATFORM_ID , RESOURCE_ID,CREATOR_ID , ")
            .append(
                    "TEAM_ID , ITERATION_ID , RELEASE_ID, FIXEDINRELEASE_ID , STATUS_ID, REQUEST_TYPE_ID, REQUEST_CATEGORY_ID , PLANNED_WORK , ACTUAL_WORK , TOTAL_REQUESTS , TOTAL_BLOCKING )")
            .append(
                    " VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? , ? ,? ,? ,? ,? ,? ,? ,? ,?,? ) ")
            .toString();

    /**
     * Builds the aggregate query whose 20 select columns execute reads by position, so adding or
     * moving a column here shifts every index used there. The request count and the blocking sum
     * are plain COUNT and SUM. Planned and actual work are coalesced to 0, cast to a 64-bit type
     * and summed, using NUMBER(19) for Oracle and BIGINT for every other vendor. For example,
     * three requests in one group with planned work 5, NULL and 7 give TOTAL_PLANNED_WORK 12.
     */
    public static String getF_REQUESTS_SQL(
            String dbVendor) {
        // The fact statement is generated dynamically so that we can tailor it
        // for the database in use.
        StringBuilder F_REQUESTS_SQL = new StringBuilder(
                " SELECT COUNT (R.REQUEST_ID ) AS TOTAL_REQUESTS , R.REQUEST_CLASS_ID , R.REQUEST_CATEGORY_ID , ");

        F_REQUESTS_SQL
        .append(" R.PROJECT_ID ,  R.COMPONENT_ID , R.TEAM_ID , R.REQUEST_SEVERITY_ID , ");
        F_REQUESTS_SQL
        .append(" R.REQUEST_STATE_ID , R.REQUEST_STATUS_ID , R.REQUEST_PRIORITY_ID , ");
        // The platform is returned as upper-cased text, and loadRecord looks that text up by name
        // in D_PLATFORM, so the match there is against the upper-cased value.
        F_REQUESTS_SQL
        .append("  UPPER(R.PLATFORM) AS PLATFORM , R.ITERATION_ID , R.RELEASE_ID , R.FIXEDINRELEASE_ID ,");

        // OWNER_ID sits at position 16 and becomes the resource id; CREATOR_ID at position 17 is
        // read by name in execute because it may be NULL.
        F_REQUESTS_SQL
        .append("  SUM (R.IS_BLOCKING) AS TOTAL_BLOCKING , R.OWNER_ID ,R.CREATOR_ID, R.REQUEST_TYPE_ID ,");
        
        switch (DBVendor.getDBEnum(dbVendor)) {
        case ORACLE:
            F_REQUESTS_SQL.append(" SUM(CAST(COALESCE(R.PLANNED_WORK,0) AS NUMBER(19))) AS TOTAL_PLANNED_WORK , ");
            F_REQUESTS_SQL.append(" SUM(CAST(COALESCE(R.ACTUAL_WORK,0) AS NUMBER(19))) AS TOTAL_ACTUAL_WORK ");
            
            break;
         default:
            F_REQUESTS_SQL.append(" SUM(CAST(COALESCE(R.PLANNED_WORK ,0) AS BIGINT)) AS TOTAL_PLANNED_WORK , ");
            F_REQUESTS_SQL.append(" SUM(CAST(COALESCE(R.ACTUAL_WORK,0) AS BIGINT)) AS TOTAL_ACTUAL_WORK "); 
            break;
        }    

        // The table names carry the ODS schema stub, and execute passes the finished text through
        // ETLUtil.formatSQL with the schema names before running it.
        F_REQUESTS_SQL.append(new StringBuilder(" FROM ").append(
                ETLUtil.odsSchemaNameStub).append(".REQUEST  R").toString());

        F_REQUESTS_SQL.append(new StringBuilder(" LEFT JOIN  ").append(
                ETLUtil.odsSchemaNameStub).append(".COMPONENT C ON C.COMPONENT_ID = R.COMPONENT_ID ").toString());

        // Requests with REQUEST_ID -1 and soft-deleted requests are left out of every count and
        // sum.
        F_REQUESTS_SQL
        .append("  WHERE R.REQUEST_ID <> -1 AND R.ISSOFTDELETED = 0 ");

        // Every non-aggregated select column is listed here, so each result row stands for one
        // distinct combination of dimension values.
        F_REQUESTS_SQL
        .append(" GROUP BY  R.REQUEST_CLASS_ID , R.REQUEST_CATEGORY_ID , R.PROJECT_ID , R.COMPONENT_ID , R.CREATOR_ID, R.TEAM_ID , R.REQUEST_SEVERITY_ID , R.REQUEST_STATE_ID , R.REQUEST_STATUS_ID , R.REQUEST_PRIORITY_ID , R.ITERATION_ID , R.RELEASE_ID ,  R.REQUEST_TYPE_ID , R.OWNER_ID , R.FIXEDINRELEASE_ID , PLATFORM");

        return F_REQUESTS_SQL.toString();

    }

    public RequestFactETL(){
    }

    /**
     * Returns false at once for a null connection; otherwise it returns true unless an
     * SQLException escapes from preparing, querying, loading rows or closing resources. An
     * SQLException from a single insert or update is caught in loadRecord and only bumps failed,
     * so the run can still report success. An exception from the lookups in loadRecord ends the
     * loop, and the remaining rows are skipped.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService){

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

        final long startTime = System.currentTimeMillis();

        // This return comes after the start log line but before the try, so no statistics update,
        // counters or finished line are logged on this path.
        if (dataWarehouseConnection == null) {
            return false;
        }

        boolean succeeded = true;
        
        Statement s = null;
        ResultSet r = null;

        try {
            // Must come before the loop, because loadRecord uses the statement fields that this
            // call fills.
            prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
            
            s = dataWarehouseConnection.createStatement();
            long startFetch = System.currentTimeMillis();
            // The vendor only picks the SUM cast in the generated text; formatSQL receives the
            // three schema names together with the SQL before the query runs.
            r = s.executeQuery(ETLUtil.formatSQL(getF_REQUESTS_SQL(dbVendor), ODSSchemaName, DWSchemaName, CALMSchemaName, null));
            fetchTime += System.currentTimeMillis() - startFetch;
            
            // next() is timed on its own, apart from the loading work, so that fetchTime reflects
            // only cursor movement.
            while (true) {

                startFetch = System.currentTimeMillis();
                boolean notDone = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;

                if (!notDone) {
                    break;
                }
               
                // record level variables; the date id is looked up in loadRecord

                final long dateId = 0;
                // Columns are read by position in the select order of getF_REQUESTS_SQL; getLong
                // turns a SQL NULL into 0, so a group whose COMPONENT_ID is NULL is loaded with
                // component id 0.
                final long totalRequests = r.getLong(1);
                final long requestClassId = r.getLong(2);
                final long requestCategoryId = r.getLong(3);
                final long projectId = r.getLong(4);
                final long componetId = r.getLong(5);
                final long teamId = r.getLong(6);
                final long requestSeverityId = r.getLong(7);
                final long requestStateId = r.getLong(8);
                final long requestStatusId = r.getLong(9);
                final long requestPriorityId = r.getLong(10);
                final String platform = r.getString(11);
                final long iterationId = r.getLong(12);
                final long releaseId = r.getLong(13);
                final long fixedinReleaseId = r.getLong(14);
                final long totalBlocking = r.getLong(15);
                // Position 16 is OWNER_ID, which fills the fact table's RESOURCE_ID column.
                final long resourceId = r.getLong(16);
                // The NULL check makes a missing creator -1 instead of the 0 that getInt would
                // return for NULL.
                final int creatorId = r.getObject("CREATOR_ID") != null ? r.getInt("CREATOR_ID") : -1;
                final long requestTypeId = r.getLong(18);
                final long totalPlannedWork = r.getLong(19);
                final long totalactualWork = r.getLong(20);                
                selected++;
                // Any SQLException from loadRecord's lookups leaves the loop through the catch
                // below, so the aggregate rows after it are not loaded.
                loadRecord(DWSchemaName, dataWarehouseConnection, dateId, totalRequests, requestClassId, requestCategoryId, projectId, componetId, teamId, requestSeverityId, requestStateId, requestStatusId,
                        requestPriorityId, platform, iterationId, releaseId, fixedinReleaseId, totalBlocking, resourceId, creatorId, requestTypeId,totalPlannedWork, totalactualWork, dbVendor);
            }

                      
        } catch (SQLException e) {
            // The result becomes false, but the finally blocks still refresh statistics, close
            // resources and log.
            logger.error(e.getMessage(), e);
            succeeded = false;

        } finally {
            
            try {
                // Runs after failures too, so the statistics reflect whatever rows were written; a
                // TeamRepositoryException here is only logged and does not change the result.
                dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_REQUEST_METRICS");
                dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_C_REQUEST_METRICS");
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            
            
            try {

                // r and s stay null if prepareSqlStatements or the query threw, which is why both
                // are checked.
                if (r != null) {
                    r.close();
                }
            
                if (s!=null) {
                    s.close();
                }
                
                // Runs after the cursor and plain statement are closed, and also when preparation
                // stopped partway.
                closePrepareSqlStatements();
                


            } catch (SQLException e) {
                succeeded = false;
                // Returning from this catch skips the final return below, but the inner finally
                // still runs and logs the build as not succeeded.
                return false;
            } finally {

                // These totals include any values left from earlier execute calls on this
                // instance, since they are never reset.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsFailed(logger, failed);

                // Measured from entry to execute, so it includes preparation, the statistics
                // refresh and closing.
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }
        
        

        return succeeded;
    }

    /**
     * Prepares all six statements on the given connection; if one of them throws, the ones before
     * it stay assigned and are closed later from execute's finally block.
     */
    public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName,
            String calmSchemaName) throws SQLException {

        lookupRequestPlatformStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(LOOKUP_REQUEST_PLATFORM_STMT,
                odsSchemaName, dwSchemaName, calmSchemaName, null));

        maxRequestMetricsSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(MAX_REQUESTS_METRICS_SELECT_STMT,
                odsSchemaName, dwSchemaName, calmSchemaName, null));
        
        fRequestsMetricsSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_REQUESTS_METRICS_SELECT_STMT,
                odsSchemaName, dwSchemaName, calmSchemaName, null));

        fRequestsMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_REQUESTS_METRICS_INSERT_STMT,
                odsSchemaName, dwSchemaName, calmSchemaName, null));

        fRequestsMetricsUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_REQUESTS_METRICS_UPDATE_STMT,
                odsSchemaName, dwSchemaName, calmSchemaName, null));
        
        fCRequestsMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_C_REQUESTS_METRICS_INSERT_STMT,
                odsSchemaName, dwSchemaName, calmSchemaName, null));  
            
    }

    /**
     * Closes each of the six statement fields through ETLUtil.closeStatement; the fields keep
     * their references afterwards, so prepareSqlStatements must run again before loadRecord is
     * used again.
     */
    public void closePrepareSqlStatements() throws SQLException {

        ETLUtil.closeStatement(lookupRequestPlatformStmt);
        ETLUtil.closeStatement(fRequestsMetricsInsertStmt);
        ETLUtil.closeStatement(fCRequestsMetricsInsertStmt);
        ETLUtil.closeStatement(maxRequestMetricsSelectStmt);
        ETLUtil.closeStatement(fRequestsMetricsSelectStmt);
        ETLUtil.closeStatement(fRequestsMetricsUpdateStmt);
    }

    /**
     * Turns one aggregate row into a fact row. It makes four lookups per call (date id, platform
     * id, current maximum metric id, existing fact row). It then inserts into both fact tables
     * with id max+1 when no row matches, or updates the measures of the matching row. Lookup
     * failures propagate to the caller, while insert or update failures are counted in failed and
     * swallowed. For example, with a maximum id of 41 the first new group gets 42, and because the
     * maximum is re-read on every call, the next new group gets 43.
     */
    public void loadRecord(String datawarehouseSchemeName, Connection dataWarehouseConnection, long dateId,
            long totalRequests, long requestClassId,
            long requestCategoryId, long projectId, long componetId,
            long teamId, long requestSeverityId, long requestStateId,
            long requestStatusId, long requestPriorityId, String platform,
            long iterationId, long releaseId, long fixedinReleaseId,
            long totalBlocking, long resourceId, int creatorId,
            long requestTypeId, long totalPlannedWork, long totalactualWork,
            String dbVendor) throws SQLException {
        ResultSet p = null;
        ResultSet q = null;
        ResultSet t = null;

        try {
            long lookupStart = System.currentTimeMillis();

            // Look up dateId based on today's date as this is a snapshot file.
            dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), datawarehouseSchemeName, dataWarehouseConnection, dbVendor);
            // The date lookup is timed separately from the platform and max-id queries that
            // follow.
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            // DB Hit #1
            lookupStart = System.currentTimeMillis();
            // When D_PLATFORM has no row with this name, or the platform is NULL and so matches
            // nothing under SQL comparison, requestPlatformId stays -1 and the fact row is matched
            // and stored with platform id -1.
            lookupRequestPlatformStmt.setString(1, platform);
            p = lookupRequestPlatformStmt.executeQuery();
            
            //DB Hit #2
            q = maxRequestMetricsSelectStmt.executeQuery();

            // Both queries have run at this point, but their rows are read below.
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            

            // -1 means not found, and an fRequestMetId of -1 after the lookup is what selects the
            // insert branch.
            long requestPlatformId = -1;
            long fRequestMetId = -1;
            long maxfRequestMetId = -1;

            // REQUEST PLATFORM ID
            if (p.next()) {
                requestPlatformId = p.getLong(1);
            } 

            // MAX REQUEST METRICS ID
            if (q.next()) {
                // MAX over an empty table returns NULL, which getLong reads as 0, so the first
                // inserted id is 1.
                maxfRequestMetId = q.getLong(1);
            }
            
            // The parameter order follows the WHERE clause of F_REQUESTS_METRICS_SELECT_STMT
            // (status, type and category come last), not the insert column order.
            fRequestsMetricsSelectStmt.setLong(1, dateId);
            fRequestsMetricsSelectStmt.setLong(2, requestClassId);
            fRequestsMetricsSelectStmt.setLong(3, projectId);
            fRequestsMetricsSelectStmt.setLong(4, componetId);
            fRequestsMetricsSelectStmt.setLong(5, requestSeverityId);
            fRequestsMetricsSelectStmt.setLong(6, requestStateId);
            fRequestsMetricsSelectStmt.setLong(7, requestPriorityId);
            fRequestsMetricsSelectStmt.setLong(8, requestPlatformId);
            fRequestsMetricsSelectStmt.setLong(9, resourceId);
            // The creator id is bound as an int, the same way execute read it, so -1 stands for a
            // NULL creator.
            fRequestsMetricsSelectStmt.setInt(10, creatorId);
            fRequestsMetricsSelectStmt.setLong(11, teamId);
            fRequestsMetricsSelectStmt.setLong(12, iterationId);
            fRequestsMetricsSelectStmt.setLong(13, releaseId);
            fRequestsMetricsSelectStmt.setLong(14, fixedinReleaseId);
            fRequestsMetricsSelectStmt.setLong(15, requestStatusId);
            fRequestsMetricsSelectStmt.setLong(16, requestTypeId);
            fRequestsMetricsSelectStmt.setLong(17, requestCategoryId);
            lookupStart = System.currentTimeMillis();
                     
            // Request Metrics Id
            t = fRequestsMetricsSelectStmt.executeQuery();
            // If more than one row matches, only the first one returned is used.
            if (t.next()) {
                fRequestMetId = t.getLong(1);
            }
            
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            try {

                if (fRequestMetId == -1) {
                    // Both tables receive the same new id and the same values.
                    insertFMetricsRecord((maxfRequestMetId + 1), dateId, totalRequests, requestClassId, requestCategoryId, projectId, componetId, teamId, requestSeverityId, requestStateId, requestStatusId,
                            requestPriorityId, requestPlatformId, iterationId, releaseId, fixedinReleaseId, totalBlocking, resourceId, creatorId, requestTypeId,totalPlannedWork, totalactualWork);
                    
                    
                    insertFCMetricsRecord((maxfRequestMetId + 1), dateId, totalRequests, requestClassId, requestCategoryId, projectId, componetId, teamId, requestSeverityId, requestStateId, requestStatusId,
                            requestPriorityId, requestPlatformId, iterationId, releaseId, fixedinReleaseId, totalBlocking, resourceId, creatorId, requestTypeId,totalPlannedWork, totalactualWork);
                    
                    
                } else {
                    // The update overwrites the measures with the current totals instead of adding
                    // to them, so a second run on the same day replaces that day's snapshot
                    // values.
                    updateFMetricsRecord(fRequestMetId, totalRequests, totalBlocking, totalPlannedWork, totalactualWork);                    
                }

            } catch (SQLException e) {
                // The failure is counted and not rethrown, so execute moves on to the next row and
                // may still return true.
                failed++;

            }

        } finally {

            // The result sets are closed here even when a lookup threw; the prepared statements
            // stay open for the next record.
            if (p != null) {
                p.close();
            }
            if (q != null){
                q.close();
            }
            if (t != null) {
                t.close();
            }
        }

    }

    /**
     * Binds the 22 parameters in the column order of F_REQUESTS_METRICS_INSERT_STMT and executes
     * the insert. Here platform is already the D_PLATFORM id looked up by loadRecord, not the
     * name. inserted is bumped only after execute returns, and only the execute call is timed.
     */
    private void insertFMetricsRecord(long fRequestMetId, long dateId,
            long totalRequests, long requestClassId, long requestCategoryId,
            long projectId, long componetId, long teamId,
            long requestSeverityId, long requestStateId, long requestStatusId,
            long requestPriorityId, long platform, long iterationId,
            long releaseId, long fixedinReleaseId, long totalBlocking,
            long resourceId, int creatorId, long requestTypeId,
            long totalPlannedWork, long totalactualWork)
            throws SQLException {

        //REQUEST_METRIC_ID, DATE_ID, REQUEST_CLASS_ID , PROJECT_ID, COMPONENT_ID , SEVERITY_ID , STATE_ID, PRIORITY_ID, PLATFORM_ID , RESOURCE_ID, CREATOR_ID, TEAM_ID , ITERATION_ID , RELEASE_ID, FIXEDINRELEASE_ID , 
        //STATUS_ID, REQUEST_TYPE_ID, REQUEST_CATEGORY_ID , PLANNED_WORK , ACTUAL_WORK , TOTAL_REQUESTS , TOTAL_BLOCKING
        
        fRequestsMetricsInsertStmt.setLong(1, fRequestMetId);
        fRequestsMetricsInsertStmt.setLong(2, dateId);
        fRequestsMetricsInsertStmt.setLong(3, requestClassId);
        fRequestsMetricsInsertStmt.setLong(4, projectId);
        fRequestsMetricsInsertStmt.setLong(5, componetId);
        fRequestsMetricsInsertStmt.setLong(6, requestSeverityId);
        fRequestsMetricsInsertStmt.setLong(7, requestStateId);
        fRequestsMetricsInsertStmt.setLong(8, requestPriorityId);
        fRequestsMetricsInsertStmt.setLong(9, platform);
        fRequestsMetricsInsertStmt.setLong(10, resourceId);
        fRequestsMetricsInsertStmt.setInt(11, creatorId);
        fRequestsMetricsInsertStmt.setLong(12, teamId);
        fRequestsMetricsInsertStmt.setLong(13, iterationId);
        fRequestsMetricsInsertStmt.setLong(14, releaseId);
        fRequestsMetricsInsertStmt.setLong(15, fixedinReleaseId);
        fRequestsMetricsInsertStmt.setLong(16, requestStatusId);
        fRequestsMetricsInsertStmt.setLong(17, requestTypeId);
        fRequestsMetricsInsertStmt.setLong(18, requestCategoryId);
        fRequestsMetricsInsertStmt.setLong(19, totalPlannedWork);
        fRequestsMetricsInsertStmt.setLong(20, totalactualWork);
        fRequestsMetricsInsertStmt.setLong(21, totalRequests);
        fRequestsMetricsInsertStmt.setLong(22, totalBlocking);

        long insertStart = System.currentTimeMillis();

        fRequestsMetricsInsertStmt.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }
    
    /**
     * Binds the same 22 values to the same positions as insertFMetricsRecord, but through the
     * F_C_REQUEST_METRICS statement; it shares the inserted counter and the insert timer.
     */
    private void insertFCMetricsRecord(long fRequestMetId, long dateId,
    		long totalRequests, long requestClassId, long requestCategoryId,
    		long projectId, long componetId, long teamId,
    		long requestSeverityId, long requestStateId, long requestStatusId,
    		long requestPriorityId, long platform, long iterationId,
    		long releaseId, long fixedinReleaseId, long totalBlocking,
    		long resourceId, int creatorId, long requestTypeId,
    		long totalPlannedWork, long totalactualWork)
    		throws SQLException {

		fCRequestsMetricsInsertStmt.setLong(1, fRequestMetId);
		fCRequestsMetricsInsertStmt.setLong(2, dateId);
		fCRequestsMetricsInsertStmt.setLong(3, requestClassId);
		fCRequestsMetricsInsertStmt.setLong(4, projectId);
		fCRequestsMetricsInsertStmt.setLong(5, componetId);
		fCRequestsMetricsInsertStmt.setLong(6, requestSeverityId);
		fCRequestsMetricsInsertStmt.setLong(7, requestStateId);
		fCRequestsMetricsInsertStmt.setLong(8, requestPriorityId);
		fCRequestsMetricsInsertStmt.setLong(9, platform);
		fCRequestsMetricsInsertStmt.setLong(10, resourceId);
		fCRequestsMetricsInsertStmt.setInt(11, creatorId);
		fCRequestsMetricsInsertStmt.setLong(12, teamId);
		fCRequestsMetricsInsertStmt.setLong(13, iterationId);
		fCRequestsMetricsInsertStmt.setLong(14, releaseId);
		fCRequestsMetricsInsertStmt.setLong(15, fixedinReleaseId);
		fCRequestsMetricsInsertStmt.setLong(16, requestStatusId);
		fCRequestsMetricsInsertStmt.setLong(17, requestTypeId);
		fCRequestsMetricsInsertStmt.setLong(18, requestCategoryId);
		fCRequestsMetricsInsertStmt.setLong(19, totalPlannedWork);
		fCRequestsMetricsInsertStmt.setLong(20, totalactualWork);
		fCRequestsMetricsInsertStmt.setLong(21, totalRequests);
		fCRequestsMetricsInsertStmt.setLong(22, totalBlocking);

		long insertStart = System.currentTimeMillis();

		fCRequestsMetricsInsertStmt.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}
    
    /**
     * Sets the four measures by metric id in the order planned work, actual work, total requests,
     * total blocking, with the id fifth for the WHERE clause. updated grows by one per call
     * without checking how many rows the statement changed.
     */
    private void updateFMetricsRecord(long fRequestMetId, long totalRequests,
            long totalBlocking, long totalPlannedWork, long totalactualWork) throws SQLException {

        fRequestsMetricsUpdateStmt.setLong(1, totalPlannedWork);
        fRequestsMetricsUpdateStmt.setLong(2, totalactualWork);
        fRequestsMetricsUpdateStmt.setLong(3, totalRequests);
        fRequestsMetricsUpdateStmt.setLong(4, totalBlocking);
        fRequestsMetricsUpdateStmt.setLong(5, fRequestMetId);

        long updateStart = System.currentTimeMillis();
        fRequestsMetricsUpdateStmt.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;

    }

   

}
