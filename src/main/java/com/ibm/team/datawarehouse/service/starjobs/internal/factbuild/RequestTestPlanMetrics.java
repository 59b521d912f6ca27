/*
 * Builds the request test plan metrics fact table F_REQUEST_TPLN_METRICS and its
 * F_C_REQUEST_TPLN_METRICS counterpart from operational store data. execute prepares seven
 * statements into fields, then runs one query listing each request that is not soft-deleted and
 * whose id is not -1, with its dimension ids plus an iteration and test plan resolved through
 * execution-result joins. It passes each row to processRecord, which finds the fact row with the
 * same 18 dimension values and either inserts it with a count of 1 (id = current max + 1) or
 * raises TOTAL_REQUESTS by one and TOTAL_BLOCKING by the blocking flag. It then does the same for
 * the F_C_ row keyed by that metric id. The helpers only work after execute has prepared the
 * statements, and the first SQLException from any row ends the run; the finally block still
 * refreshes statistics, closes the statements and logs counts and timings.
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

/**
 * This class loads the request test plan metrics fact table.  It does
 * this by selecting data from the operational data store and it looks
 * up certain info from the data warehouse.
 *
 */
public class RequestTestPlanMetrics implements IStarETLBuild {


    /**
     * Nothing is set up here; every statement the helpers use is prepared inside execute, so the
     * helpers must not be called before it.
     */
    public RequestTestPlanMetrics() {
    }

    /**
     * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection, java.lang.String, java.lang.String, java.lang.String, org.apache.commons.logging.Log, java.lang.String, com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
     */
    @Override
    public boolean execute(Connection connection, String ODSSchemaName, String CALMSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        // A null connection returns false right after the start entry is logged, before the try,
        // so no statistics update, counts or finished entry are logged for that run.
        if (connection == null)  {
            succeeded = false;
            return succeeded;
        }

        //Local var init
        PreparedStatement s = null;
        // Declared outside the try so the finally block can close the ODS query and its results
        // whatever path ends the method.
        ResultSet r = null;


        // Any SQLException from preparing, from the ODS query or from processRecord lands in the
        // catch below; processRecord rethrows, so one failing row stops the loop and later rows
        // are never processed.
        try {
            //Prepare statements
            //TEST PLAN
            processTestPlanStatement = connection.prepareStatement(String.format(
                    "SELECT \"REQUEST_METRIC_ID\", " +
                    "\"TOTAL_REQUESTS\", " +
                    "\"TOTAL_BLOCKING\" " +
                    "FROM \"%s\".\"F_REQUEST_TPLN_METRICS\" " +
                    "WHERE " +
                    "\"STATE_ID\" = ? AND " +
                    "\"PRIORITY_ID\" = ? AND " +
                    "\"PLATFORM_ID\" = ? AND " +
                    "\"SEVERITY_ID\" = ? AND " +
                    "\"DATE_ID\" = ? AND " +
                    "\"REQUEST_CLASS_ID\" = ? AND " +
                    "\"PROJECT_ID\" = ? AND " +
                    "\"COMPONENT_ID\" = ? AND " +
                    "\"ITERATION_ID\" = ? AND " +
                    "\"RELEASE_ID\" = ? AND " +
                    "\"TEAM_ID\" = ? AND " +
                    "\"FIXEDINRELEASE_ID\" = ? AND " +
                    "\"RESOURCE_ID\" = ? AND " +
                    "\"STATUS_ID\" = ? AND " +
                    "\"REQUEST_TYPE_ID\" = ? AND " +
                    "\"REQUEST_CATEGORY_ID\" = ? AND " +
                    "\"TESTPLAN_ID\" =  ? AND " +
                    "\"CREATOR_ID\" = ?", dwSchemaName));

            //Get max id of test plan fact table
            maxIdStatement = connection.prepareStatement(String.format("SELECT MAX(\"REQUEST_METRIC_ID\") FROM \"%s\".\"F_REQUEST_TPLN_METRICS\"", dwSchemaName)); //$NON-NLS-1$

            //Prepared statement to insert
            insertTestPlanStatement = connection.prepareStatement(String.format("INSERT INTO \"%s\".\"F_REQUEST_TPLN_METRICS\" (", dwSchemaName)+
                    "\"STATE_ID\", " +
                    "\"PRIORITY_ID\", " +
                    "\"PLATFORM_ID\", " +
                    "\"REQUEST_METRIC_ID\", " +
                    "\"SEVERITY_ID\", " +
                    "\"DATE_ID\", " +
                    "\"TOTAL_REQUESTS\", " +
                    "\"REQUEST_CLASS_ID\", " +
                    "\"PROJECT_ID\", " +
                    "\"COMPONENT_ID\", " +
                    "\"ITERATION_ID\", " +
                    "\"RELEASE_ID\", " +
                    "\"TEAM_ID\", " +
                    "\"FIXEDINRELEASE_ID\", " +
                    "\"RESOURCE_ID\", " +
                    "\"TOTAL_BLOCKING\", " +
                    "\"STATUS_ID\", " +
                    "\"REC_DATETIME\", " +
                    "\"REQUEST_TYPE_ID\", " +
                    "\"REQUEST_CATEGORY_ID\", " +
                    "\"TESTPLAN_ID\", " +
                    "\"CREATOR_ID\" " +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            //Prepared statement to update
            updateTestPlanStatement = connection.prepareStatement(
                    String.format("UPDATE \"%s\".\"F_REQUEST_TPLN_METRICS\" ", dwSchemaName) +
                    "SET \"STATE_ID\" = ?, " +
                    "\"PRIORITY_ID\" = ?, " +
                    "\"PLATFORM_ID\" = ?, " +
                    "\"SEVERITY_ID\" = ?, " +
                    "\"DATE_ID\" = ?, " +
                    "\"TOTAL_REQUESTS\" = ?, " +
                    "\"REQUEST_CLASS_ID\" = ?, " +
                    "\"PROJECT_ID\" = ?, " +
                    "\"COMPONENT_ID\" = ?, " +
                    "\"ITERATION_ID\" = ?, " +
                    "\"RELEASE_ID\" = ?, " +
                    "\"TEAM_ID\" = ?, " +
                    "\"FIXEDINRELEASE_ID\" = ?, " +
                    "\"RESOURCE_ID\" = ?, " +
                    "\"TOTAL_BLOCKING\" = ?, " +
                    "\"STATUS_ID\" = ?, " +
                    "\"REC_DATETIME\" = ?, " +
                    "\"REQUEST_TYPE_ID\" = ?, " +
                    "\"REQUEST_CATEGORY_ID\" = ?, " +
                    "\"TESTPLAN_ID\" = ?, " +
                    "\"CREATOR_ID\" = ?    " +
                    "WHERE \"REQUEST_METRIC_ID\" = ?");
 
                   //CONTEXT
                   processCTestPlanStatement = connection.prepareStatement(
                           String.format("SELECT \"REQUEST_METRIC_ID\", " +
                    "\"TOTAL_REQUESTS\", " +
                    "\"TOTAL_BLOCKING\" " +
                    "FROM \"%s\".\"F_C_REQUEST_TPLN_METRICS\" " +
                    "WHERE ", dwSchemaName) +
                    "\"REQUEST_METRIC_ID\" = ? ");

                   //Prepared statement to insert
                   insertCTestPlanStatement = connection.prepareStatement(String.format("INSERT INTO \"%s\".\"F_C_REQUEST_TPLN_METRICS\" (", dwSchemaName)+
                    "\"STATE_ID\", " +
                    "\"PRIORITY_ID\", " +
                    "\"PLATFORM_ID\", " +
                    "\"REQUEST_METRIC_ID\", " +
                    "\"SEVERITY_ID\", " +
                    "\"DATE_ID\", " +
                    "\"TOTAL_REQUESTS\", " +
                    "\"REQUEST_CLASS_ID\", " +
                    "\"PROJECT_ID\", " +
                    "\"COMPONENT_ID\", " +
                    "\"ITERATION_ID\", " +
                    "\"RELEASE_ID\", " +
                    "\"TEAM_ID\", " +
                    "\"FIXEDINRELEASE_ID\", " +
                    "\"RESOURCE_ID\", " +
                    "\"TOTAL_BLOCKING\", " +
                    "\"STATUS_ID\", " +
                    "\"REC_DATETIME\", " +
                    "\"REQUEST_TYPE_ID\", " +
                    "\"REQUEST_CATEGORY_ID\", " +
                    "\"TESTPLAN_ID\", " +
                    "\"CREATOR_ID\"" +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

                   //Prepared statement to update
                   updateCTestPlanStatement = connection.prepareStatement(
                           String.format("UPDATE \"%s\".\"F_C_REQUEST_TPLN_METRICS\" ", dwSchemaName) +
                    "SET \"STATE_ID\" = ?, " +
                    "\"PRIORITY_ID\" = ?, " +
                    "\"PLATFORM_ID\" = ?, " +
                    "\"SEVERITY_ID\" = ?, " +
                    "\"DATE_ID\" = ?, " +
                    "\"TOTAL_REQUESTS\" = ?, " +
                    "\"REQUEST_CLASS_ID\" = ?, " +
                    "\"PROJECT_ID\" = ?, " +
                    "\"COMPONENT_ID\" = ?, " +
                    "\"ITERATION_ID\" = ?, " +
                    "\"RELEASE_ID\" = ?, " +
                    "\"TEAM_ID\" = ?, " +
                    "\"FIXEDINRELEASE_ID\" = ?, " +
                    "\"RESOURCE_ID\" = ?, " +
                    "\"TOTAL_BLOCKING\" = ?, " +
                    "\"STATUS_ID\" = ?, " +
                    "\"REC_DATETIME\" = ?, " +
                    "\"REQUEST_TYPE_ID\" = ?, " +
                    "\"REQUEST_CATEGORY_ID\" = ?, " +
                    "\"TESTPLAN_ID\" = ? ," +
                    "\"CREATOR_ID\" = ? " +
                    "WHERE  \"REQUEST_METRIC_ID\" = ?");


            //Create request statement
            String str = String.format(
                    "SELECT  DISTINCT a.\"REQUEST_ID\", " +
                    "a.\"REQUEST_CLASS_ID\"," +
                    "a.\"REQUEST_CATEGORY_ID\", " +
                    "a.\"PROJECT_ID\", " +
                    "a.\"COMPONENT_ID\", " +
                    "a.\"TEAM_ID\", " +
                    "a.\"REQUEST_SEVERITY_ID\", " + //Severity
                    " a.\"REQUEST_STATE_ID\", " + //State id
                    "a.\"REQUEST_STATUS_ID\", " +  //Status id
                    "a.\"REQUEST_PRIORITY_ID\", " + //priority id
                    "UPPER(a.\"PLATFORM\") AS \"PLATFORM\", " +  //Platform
                    "COALESCE(D.\"ITERATION_ID\",-1) AS \"ITERATION_ID\", " +
                    " a.\"RELEASE_ID\", " +
                    "a.\"FIXEDINRELEASE_ID\", " +
                    "a.\"IS_BLOCKING\", " +
                    "a.\"OWNER_ID\", " +
                    "a.\"CREATOR_ID\"," +
                    "a.\"REQUEST_TYPE_ID\", " +
                    "COALESCE(D.\"TESTPLAN_ID\",-1) AS \"TESTPLAN_ID\" " +
                    "FROM \"%s\".\"REQUEST\" a " +
                    "LEFT JOIN \"%s\".\"COMPONENT\" C ON C.\"COMPONENT_ID\"=a.\"COMPONENT_ID\" " +
                    "LEFT JOIN (SELECT DISTINCT REQUEST_ID, " +
                    "ITERATION_ID, TESTPLAN_ID FROM(" +
                    "SELECT L.\"REQUEST_ID\", " +
                    "CASE WHEN ER.\"ITERATION_ID\">-1 THEN ER.\"ITERATION_ID\" ELSE COALESCE(I.\"ITERATION_ID\",-1) END " +
                    "AS \"ITERATION_ID\", " +
                    "CASE WHEN EWI.\"TESTPLAN_ID\">-1 THEN EWI.\"TESTPLAN_ID\" " +
                    "WHEN TC.\"TESTPLAN_ID\">-1 THEN TC.\"TESTPLAN_ID\" ELSE " +
                    "COALESCE(TL.\"TESTPLAN_ID\",-1) " +
                    "END AS \"TESTPLAN_ID\" " +
                    "FROM \"%s\".\"EXECRES_REQUEST_LOOKUP\" L " +
                    "LEFT JOIN \"%s\".\"EXECUTION_RESULT\" ER ON ER.\"EXECUTION_RESULT_ID\"=L.\"EXECUTION_RESULT_ID\" " +
                    "LEFT JOIN \"%s\".\"TESTCASE\" TC ON TC.\"TESTCASE_ID\"=ER.\"TESTCASE_ID\" " +
                    "LEFT JOIN \"%s\".\"TESTPLAN_TESTCASE_LOOKUP\" TL ON TL.\"TESTCASE_ID\"=TC.\"TESTCASE_ID\" " +
                    "LEFT JOIN \"%s\".\"EXECRES_EXECWKITEM_LOOKUP\" EWIL ON EWIL.\"EXECUTION_RESULT_ID\"=ER.\"EXECUTION_RESULT_ID\" " +
                    "LEFT JOIN \"%s\".\"EXECWORKITEM_ITERATION_LOOKUP\" I ON I.\"EXECWORKITEM_ID\"=EWIL.\"EXECWORKITEM_ID\" " +
                    "LEFT JOIN \"%s\".\"EXECUTION_WORKITEM\" EWI ON EWI.\"EXECWORKITEM_ID\"=EWIL.\"EXECWORKITEM_ID\" " +
                    "LEFT JOIN \"%s\".\"REQUEST\" R ON R.\"REQUEST_ID\"=L.\"REQUEST_ID\") C " +
                    ") D " +
                    "ON a.\"REQUEST_ID\"=D.\"REQUEST_ID\" " +
                    "WHERE a.\"REQUEST_ID\"<>-1 AND a.\"ISSOFTDELETED\"=0",
                    ODSSchemaName, ODSSchemaName, ODSSchemaName,  ODSSchemaName,  ODSSchemaName,  ODSSchemaName,
                    ODSSchemaName,  ODSSchemaName,  ODSSchemaName,  ODSSchemaName
                    );

            //Create the statement and run
            s = connection.prepareStatement(str);
            // fetchTime covers executing the ODS query and, in the loop, each call to next(),
            // including the last call that returns false.
            long startFetch = System.currentTimeMillis();
            // The query returns one row per distinct request, iteration and test plan combination.
            // Iteration prefers the execution result's own value when above -1, then the execution
            // work item lookup. Test plan prefers the execution work item, then the test case,
            // then the test plan/test case lookup. A request with no execution result link gets -1
            // for both through COALESCE. A request linked to results in two test plans yields two
            // rows, and each is counted.
            r = s.executeQuery();
            // Taken once after the query runs, so every fact row inserted or updated in this run
            // carries the same REC_DATETIME.
            Timestamp recDateTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
            fetchTime += (System.currentTimeMillis() - startFetch);

            //Loop and grab records from database
            while ( true )  {
                // Restarted on each pass so only the time spent inside next() is added to
                // fetchTime below.
                startFetch = System.currentTimeMillis();

                // Stop if no more data
                boolean readMore = r.next();

                // The final next() that returns false is timed too, before the loop exits.
                fetchTime += (System.currentTimeMillis() - startFetch);
                if (!readMore) break;
                selected++;

                //Request id
                int reqId = r.getInt(1);
                //Capture request class, project, component, and team
                int requestClassId = r.getInt(2);
                // Column indexes follow the SELECT list order of the ODS query; adding or moving a
                // selected column requires renumbering these reads.
                int requestCategoryId = r.getInt(3);
                int projectId = r.getInt(4);
                int componentId = r.getInt(5);
                int teamId = r.getInt(6);
                int severityId = r.getInt(7);
                int stateId = r.getInt(8);
                int statusId = r.getInt(9);
                int priorityId = r.getInt(10);

                //Capture platform id
                String platform = r.getString(11);
                // The platform text arrives already uppercased by the query and is resolved to a
                // warehouse id once per row; this lookup is not added to timeLookingUp.
                int platformId = ETLLookups.lookupPlatformId(connection, dwSchemaName , platform);
                int iterationId = r.getInt(12);
                int releaseId = r.getInt(13);
                int fixedInReleaseId = r.getInt(14);
                boolean isBlocking = r.getBoolean(15);
                int ownerId = r.getInt(16);
                // CREATOR_ID is read by name, not as column 17. JDBC getInt returns 0 for SQL
                // NULL, so the getObject check maps a missing creator to -1 instead; the other int
                // columns read with getInt would become 0 on NULL.
                int creatorId = (r.getObject("CREATOR_ID")!=null ? r.getInt("CREATOR_ID"): -1); 
                    
                //Get date id
                long lookupStart = System.currentTimeMillis();
                // The date id comes from ETLUtil.getCurrentTime(), not from any column of the
                // request row, and is looked up again for every row; its time is added to
                // timeLookingUp.
                int dateId = ETLLookups.getDateId(connection, dwSchemaName , ETLUtil.getCurrentTime());
                timeLookingUp += System.currentTimeMillis() - lookupStart;

                // TESTPLAN_ID is never NULL here because the query already COALESCEs it to -1.
                int requestTypeId = r.getInt(18);
                int testPlanId = r.getInt(19);
                
                // ownerId is what ends up in the RESOURCE_ID column of both fact tables.
                processRecord(projectId, componentId, teamId, severityId, stateId,
                        statusId, priorityId, platformId, iterationId, releaseId,
                        fixedInReleaseId, isBlocking, ownerId, creatorId, dateId, requestTypeId, testPlanId, requestClassId, 
                        requestCategoryId, recDateTime);
            } // end while
        }
        catch (SQLException e) {
            // Rows processed before the failure are not revisited; the run is reported as failed
            // through succeeded.
            logger.error(e.getMessage(), e);
            succeeded = false;
        }
        finally {
            try {
                // Statistics are refreshed for both fact tables on success and on failure alike; a
                // TeamRepositoryException here is only logged and does not change succeeded.
                dwService.updateStatistics(connection, dwSchemaName, "F_REQUEST_TPLN_METRICS");
                dwService.updateStatistics(connection, dwSchemaName, "F_C_REQUEST_TPLN_METRICS");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }
            try {
                // Closes the ODS results first, then every prepared statement field; the field
                // checks against null cover a failure partway through preparation.
                if (r != null)       r.close();
                if (s != null)       s.close();
                if (processTestPlanStatement != null) processTestPlanStatement.close();
                if (updateTestPlanStatement != null) updateTestPlanStatement.close();
                if (insertTestPlanStatement != null) insertTestPlanStatement.close();
                if (maxIdStatement != null)  maxIdStatement.close();
                if (processCTestPlanStatement != null) processCTestPlanStatement.close();
                if (updateCTestPlanStatement != null) updateCTestPlanStatement.close();
                if (insertCTestPlanStatement != null) insertCTestPlanStatement.close();
            }
            catch (SQLException e) {
                // If any close throws, the remaining statements are left unclosed and false is
                // returned, but the nested finally still logs counts, times and a finished entry
                // with succeeded already false.
                succeeded = false;
                return false;
            }
            finally {
                // inserted and updated count writes to both tables, so one source row new to both
                // adds 2 to inserted, while selected counts source rows only.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated); 
                EtlLoggingUtil.logEtlRecordsFailed(logger, failed); 
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime); 
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }
        // Reached only when closing succeeded; true unless the main block caught an SQLException.
        return succeeded;
    }

    /**
     * Process this record.
     * @throws SQLException
     */
    private void processRecord(int projectId, int componentId, int teamId, int severityId, int stateId, int statusId,
            int priorityId, int platformId, int iterationId, int releaseId, int fixedInReleaseId, boolean isBlocking, 
            int ownerId, int creatorId, int dateId, int requestTypeId, int testPlanId, int requestClassId,
            int requestCategoryId, Timestamp recDateTime) throws SQLException {
        // Both result sets are closed in the finally below whether the lookups, inserts or updates
        // succeed or throw.
        ResultSet r = null;
        ResultSet rC = null;
        try {
            //Get test plan levelid
            processTestPlanStatement.setInt(1, stateId);
            // Parameters follow the WHERE clause order of processTestPlanStatement: ownerId is
            // matched against RESOURCE_ID (13), test plan is 17 and creator 18. Because DATE_ID is
            // part of the match, the same combination on a different date id gets a separate row.
            processTestPlanStatement.setInt(2, priorityId);
            processTestPlanStatement.setInt(3, platformId);
            processTestPlanStatement.setInt(4, severityId);
            processTestPlanStatement.setInt(5, dateId);
            processTestPlanStatement.setInt(6, requestClassId);
            processTestPlanStatement.setInt(7, projectId);
            processTestPlanStatement.setInt(8, componentId);
            processTestPlanStatement.setInt(9, iterationId);
            processTestPlanStatement.setInt(10, releaseId);
            processTestPlanStatement.setInt(11, teamId);
            processTestPlanStatement.setInt(12, fixedInReleaseId);
            processTestPlanStatement.setInt(13, ownerId);
            processTestPlanStatement.setInt(14, statusId);
            processTestPlanStatement.setInt(15, requestTypeId);
            processTestPlanStatement.setInt(16, requestCategoryId);
            processTestPlanStatement.setInt(17, testPlanId);
            processTestPlanStatement.setInt(18, creatorId);

            long lookupStart = System.currentTimeMillis();
            r = processTestPlanStatement.executeQuery();
            // -1 marks "no matching row"; if several rows match, only the first one returned is
            // used.
            long reqTplnId = -1;
            int totalRequests = 0;
            int totalBlocking = 0;
            if (r.next()) {
                reqTplnId = r.getLong(1);
                totalRequests = r.getInt(2);
                totalBlocking = r.getInt(3);
            }

            timeLookingUp += (System.currentTimeMillis() - lookupStart);

            //If no testPlan was found, then do insert
            if (reqTplnId == -1) {
                // The new metric id is returned so the F_C_ row below can be keyed by it.
                reqTplnId = insertTestPlanRecord(projectId, componentId, teamId, severityId, stateId,
                        statusId, priorityId, platformId, iterationId, releaseId,
                        fixedInReleaseId, isBlocking, ownerId, creatorId, dateId, requestTypeId, testPlanId, requestClassId,
                        requestCategoryId, recDateTime);
            } else {
                // The request count is incremented here, while the blocking increment is added
                // inside the update. Example: a row with 5 requests and 2 blocking, hit by a
                // blocking request, becomes 6 and 3.
                updateTestPlanRecord(reqTplnId, totalRequests + 1, totalBlocking, projectId, componentId, teamId,
                        severityId, stateId, statusId, priorityId, platformId,
                        iterationId, releaseId, fixedInReleaseId, isBlocking, ownerId,
                        creatorId, dateId, requestTypeId, testPlanId, requestClassId, requestCategoryId, recDateTime);
            }
            

            //c fact table
            processCTestPlanStatement.setLong(1, reqTplnId);

            //Get test plan levelid
            lookupStart = System.currentTimeMillis();
            // The F_C_ row is looked up only by the metric id just found or created, not by its
            // dimensions.
            rC = processCTestPlanStatement.executeQuery();
            // totalRequests and totalBlocking are overwritten only if an F_C_ row exists;
            // otherwise they keep the base table values, which the insert below does not use.
            long reqCTplnId = -1;
            if (rC.next()) {
                reqCTplnId = rC.getLong(1);
                totalRequests = rC.getInt(2);
                totalBlocking = rC.getInt(3);
            }

            // Both fact lookups in this method add to the same timeLookingUp counter as the date
            // lookups in execute.
            timeLookingUp += (System.currentTimeMillis() - lookupStart);

            //If no testPlan was found, then do insert
            if (reqCTplnId == -1) {
                // The F_C_ row reuses reqTplnId as its REQUEST_METRIC_ID and starts at 1 request.
                // Example: a base row already at 6 with no F_C_ row gives an F_C_ row at 1, so the
                // two tables can diverge.
                insertCTestPlanRecord(projectId, componentId, teamId, severityId, stateId,
                        statusId, priorityId, platformId, iterationId, releaseId,
                        fixedInReleaseId, isBlocking, ownerId, creatorId, dateId, requestTypeId, testPlanId, requestClassId, 
                        requestCategoryId, recDateTime, reqTplnId);
            } else {
                // Totals come from the F_C_ row, not from the base row, so each table keeps its
                // own running count.
                updateCTestPlanRecord(reqTplnId, totalRequests+1, totalBlocking, projectId, componentId, teamId, severityId, stateId, statusId, priorityId, platformId,
                        iterationId, releaseId, fixedInReleaseId, isBlocking, ownerId, creatorId,
                        dateId, requestTypeId, testPlanId, requestClassId, requestCategoryId, recDateTime);
            }
            

        } //try {}
        catch (SQLException e) {
            // Counts the failing record, then rethrows so execute's catch ends the loop; failures
            // outside this method, such as a platform lookup error, are not counted here.
            failed++;
            throw e;
        } //catch (SQLException e) {}
        finally {
            // Closing here keeps the shared prepared statements reusable for the next record.
            if (r != null) r.close();
            if (rC != null) rC.close();
        }//finally {}
    }

    /**
     * Insert the record into the test plan table.
     * @param stateId
     * @param priorityId
     * @param platformId
     * @param severityId
     * @param dateId
     * @throws SQLException
     */
    private long insertTestPlanRecord(int projectId, int componentId, int teamId, int severityId, int stateId,
            int statusId, int priorityId, int platformId, int iterationId, int releaseId,
            int fixedInReleaseId, boolean isBlocking, int ownerId, int creatorId, int dateId, int requestTypeId, int testPlanId, int requestClassId,
            int requestCategoryId, Timestamp recDateTime) throws SQLException {

        //Calculate id
        ResultSet r = null;
        // Stays -1 only if the MAX query returns no row; the increment below would then yield 0.
        long reqTplnId = -1;
        long lookupStart = System.currentTimeMillis();
        // The new id is derived from MAX on the base table on each insert, running after earlier
        // inserts on the same connection, so successive new rows get consecutive ids.
        try {
            r = maxIdStatement.executeQuery();
            if (r.next())   {
                // On an empty table MAX yields SQL NULL, which getLong reads as 0, so the first id
                // becomes 1.
                reqTplnId = r.getLong(1);
            }
        }
        finally {
            if (r != null) r.close();
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
        }
        // Example: a current maximum of 41 gives this row the id 42.
        reqTplnId++;
        insertTestPlanStatement.setInt(1, stateId);
        insertTestPlanStatement.setInt(2, priorityId);
        insertTestPlanStatement.setInt(3, platformId);
        insertTestPlanStatement.setLong(4, reqTplnId);
        insertTestPlanStatement.setInt(5, severityId);
        insertTestPlanStatement.setInt(6, dateId);
        // A new combination starts with TOTAL_REQUESTS of 1 for the current request.
        insertTestPlanStatement.setInt(7, 1);
        insertTestPlanStatement.setInt(8, requestClassId);
        insertTestPlanStatement.setInt(9, projectId);
        insertTestPlanStatement.setInt(10, componentId);
        insertTestPlanStatement.setInt(11, iterationId);
        insertTestPlanStatement.setInt(12, releaseId);
        insertTestPlanStatement.setInt(13, teamId);
        insertTestPlanStatement.setInt(14, fixedInReleaseId);
        // ownerId fills RESOURCE_ID, matching the lookup in processRecord.
        insertTestPlanStatement.setInt(15, ownerId);
        // Stored as 1 or 0 so later updates can add to it numerically.
        insertTestPlanStatement.setInt(16, isBlocking ? 1 : 0);
        insertTestPlanStatement.setInt(17, statusId);
        insertTestPlanStatement.setTimestamp(18, recDateTime);
        insertTestPlanStatement.setInt(19, requestTypeId);
        insertTestPlanStatement.setInt(20,requestCategoryId);
        insertTestPlanStatement.setInt(21,testPlanId);
        insertTestPlanStatement.setInt(22, creatorId);

        //Execute the insert statement
        long insertStart = System.currentTimeMillis();
        // Parameter positions 1 to 22 follow the column list in the INSERT text, not the method's
        // parameter order; both must change together.
        insertTestPlanStatement.execute();
        // Counted only after execute() returns; a throwing insert leaves inserted unchanged and
        // surfaces through processRecord's failed count.
        inserted++;
        timeInserting +=  (System.currentTimeMillis() - insertStart);
        return reqTplnId;
    }

    /**
     * Updates the existing tst plan record with a new total test plan.
     * @param stateId
     * @param priorityId
     * @param platformId
     * @param severityId
     * @param dateId
     * @param totalRequests New total value of requests.
     * @throws SQLException
     */
    private void updateTestPlanRecord(long reqTplnId, int totalRequests, int totalBlocking,
            int projectId, int componentId, int teamId, int severityId, int stateId,
            int statusId, int priorityId, int platformId, int iterationId, int releaseId,
            int fixedInReleaseId, boolean isBlocking, int ownerId, int creatorId, int dateId,  int requestTypeId, int testPlanId, 
            int requestClassId, int requestCategoryId, Timestamp recDateTime) throws SQLException {
        //Update the test plan totals for the current test plan

        updateTestPlanStatement.setInt(1, stateId);
        // Parameters follow the SET list order, with the key last. The base row was matched on all
        // 18 dimensions, so rewriting them with the same values leaves only the totals and
        // REC_DATETIME actually changed.
        updateTestPlanStatement.setInt(2, priorityId);
        updateTestPlanStatement.setInt(3, platformId);
        updateTestPlanStatement.setInt(4, severityId);
        updateTestPlanStatement.setInt(5, dateId);
        // Already incremented by processRecord; this method does not add to it.
        updateTestPlanStatement.setInt(6, totalRequests);
        updateTestPlanStatement.setInt(7, requestClassId);
        updateTestPlanStatement.setInt(8, projectId);
        updateTestPlanStatement.setInt(9, componentId);
        updateTestPlanStatement.setInt(10, iterationId);
        updateTestPlanStatement.setInt(11, releaseId);
        updateTestPlanStatement.setInt(12, teamId);
        updateTestPlanStatement.setInt(13, fixedInReleaseId);
        updateTestPlanStatement.setInt(14, ownerId);
        // The blocking increment happens here rather than in the caller. Example: 2 existing
        // blocking with isBlocking true stores 3; with false it stores 2.
        updateTestPlanStatement.setInt(15,totalBlocking + (isBlocking ? 1 : 0) );
        updateTestPlanStatement.setInt(16, statusId);
        updateTestPlanStatement.setTimestamp(17, recDateTime);
        updateTestPlanStatement.setInt(18, requestTypeId);
        updateTestPlanStatement.setInt(19,requestCategoryId);
        updateTestPlanStatement.setInt(20, testPlanId);
        updateTestPlanStatement.setInt(21, creatorId);
        // The metric id found by processRecord's lookup selects exactly which row is updated.
        updateTestPlanStatement.setLong(22, reqTplnId);
        //Execute the update statement
        long updateStart = System.currentTimeMillis();
        // Its time goes to timeUpdating and the row to updated, shared with the F_C_ update.
        updateTestPlanStatement.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - updateStart);
    }
  //Insert the record into the context test plan table.

    private void insertCTestPlanRecord(int projectId, int componentId, int teamId, int severityId, int stateId,
            int statusId, int priorityId, int platformId, int iterationId, int releaseId,
            int fixedInReleaseId, boolean isBlocking, int ownerId, int creatorId, int dateId, int requestTypeId, int testPlanId, int requestClassId,
            int requestCategoryId, Timestamp recDateTime, long reqFactId) throws SQLException {

        // Same column order and placeholders as the base insert, so the positions line up one for
        // one.
        insertCTestPlanStatement.setInt(1, stateId);
        insertCTestPlanStatement.setInt(2, priorityId);
        insertCTestPlanStatement.setInt(3, platformId);
        // reqFactId is the base table's metric id, which ties the F_C_ row to its base row and is
        // what processRecord later searches on.
        insertCTestPlanStatement.setLong(4, reqFactId);
        insertCTestPlanStatement.setInt(5, severityId);
        insertCTestPlanStatement.setInt(6, dateId);
        // The F_C_ count always starts at 1, regardless of the base row's total.
        insertCTestPlanStatement.setInt(7, 1);
        insertCTestPlanStatement.setInt(8, requestClassId);
        insertCTestPlanStatement.setInt(9, projectId);
        insertCTestPlanStatement.setInt(10, componentId);
        insertCTestPlanStatement.setInt(11, iterationId);
        insertCTestPlanStatement.setInt(12, releaseId);
        insertCTestPlanStatement.setInt(13, teamId);
        insertCTestPlanStatement.setInt(14, fixedInReleaseId);
        insertCTestPlanStatement.setInt(15, ownerId);
        insertCTestPlanStatement.setInt(16, isBlocking ? 1 : 0);
        insertCTestPlanStatement.setInt(17, statusId);
        insertCTestPlanStatement.setTimestamp(18, recDateTime);
        insertCTestPlanStatement.setInt(19, requestTypeId);
        insertCTestPlanStatement.setInt(20,requestCategoryId);
        insertCTestPlanStatement.setInt(21, testPlanId);
        insertCTestPlanStatement.setInt(22, creatorId);

        //Execute the insert statement
        long insertStart = System.currentTimeMillis();
        // Adds to the same inserted and timeInserting counters as the base insert.
        insertCTestPlanStatement.execute();
        inserted++;
        timeInserting +=  (System.currentTimeMillis() - insertStart);
    }

    /**
     * Updates the existing tst plan record with a new total test plan.
     * @param stateId
     * @param priorityId
     * @param platformId
     * @param severityId
     * @param dateId
     * @param totalRequests New total value of requests.
     * @throws SQLException
     */
    private void updateCTestPlanRecord(long reqFactId, int totalRequests, int totalBlocking, int projectId, int componentId, int teamId, int severityId, int stateId,
            int statusId, int priorityId, int platformId, int iterationId, int releaseId,
            int fixedInReleaseId, boolean isBlocking, int ownerId, int creatorId,
            int dateId, int requestTypeId, int testPlanId, int requestClassId, int requestCategoryId, Timestamp recDateTime) throws SQLException {
        //Update the test plan totals for the current test plan

        updateCTestPlanStatement.setInt(1, stateId);
        // Unlike the base update, the F_C_ row was matched only by metric id, so this does
        // overwrite its dimension columns with the current request's values.
        updateCTestPlanStatement.setInt(2, priorityId);
        updateCTestPlanStatement.setInt(3, platformId);
        updateCTestPlanStatement.setInt(4, severityId);
        updateCTestPlanStatement.setInt(5, dateId);
        // The F_C_ row's own total plus one, as computed by processRecord.
        updateCTestPlanStatement.setInt(6, totalRequests);
        updateCTestPlanStatement.setInt(7, requestClassId);
        updateCTestPlanStatement.setInt(8, projectId);
        updateCTestPlanStatement.setInt(9, componentId);
        updateCTestPlanStatement.setInt(10, iterationId);
        updateCTestPlanStatement.setInt(11, releaseId);
        updateCTestPlanStatement.setInt(12, teamId);
        updateCTestPlanStatement.setInt(13,fixedInReleaseId);
        updateCTestPlanStatement.setInt(14, ownerId);
        // Adds the current request's blocking flag to the F_C_ row's stored blocking total.
        updateCTestPlanStatement.setInt(15,totalBlocking + (isBlocking ? 1 : 0) );
        updateCTestPlanStatement.setInt(16, statusId);
        updateCTestPlanStatement.setTimestamp(17, recDateTime);
        updateCTestPlanStatement.setInt(18, requestTypeId);
        updateCTestPlanStatement.setInt(19, requestCategoryId);
        updateCTestPlanStatement.setInt(20, testPlanId);
        updateCTestPlanStatement.setInt(21, creatorId);
        // reqFactId is the key in the WHERE clause; the same id was used to find the row.
        updateCTestPlanStatement.setLong(22 , reqFactId);

        //Execute the update statement
        long updateStart = System.currentTimeMillis();
        // Its time goes to timeUpdating and the row to updated, shared with the base update.
        updateCTestPlanStatement.execute();
        updated++;
        timeUpdating += (System.currentTimeMillis() - updateStart);
   }    

    
    
    //Lookup fields
    private PreparedStatement insertTestPlanStatement;
    /**
     * Statement fields are prepared in execute, used by the record helpers while its loop runs and
     * closed in its finally block; they are open only during execute.
     */
    private PreparedStatement insertCTestPlanStatement;
    private PreparedStatement updateTestPlanStatement;
    private PreparedStatement updateCTestPlanStatement;
    private PreparedStatement processTestPlanStatement;
    private PreparedStatement processCTestPlanStatement;
    /**
     * Re-run before every base insert to compute the next metric id.
     */
    private PreparedStatement maxIdStatement;

    /**
     * The counters are never reset in this class, so a second execute on the same instance adds to
     * the earlier totals.
     */
    private long selected;
    private long updated;
    private long inserted;
    /**
     * Within one execute run this can reach at most 1, since the first failing record stops the
     * loop.
     */
    private long failed;
    private long timeInserting;
    private long timeUpdating;
    /**
     * Sums the date lookups, both fact table lookups and the MAX id queries.
     */
    private long timeLookingUp;
    private long fetchTime;
    /**
     * Set once at the end of execute, from startTime to the final log step.
     */
    private long totalTime;

}//end class
