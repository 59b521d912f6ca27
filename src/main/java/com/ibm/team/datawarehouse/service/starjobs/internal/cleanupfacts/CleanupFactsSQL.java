/*
 * Empties a fixed set of fact tables in the data-warehouse schema, then removes only the current
 * ETL date's rows from a second set of tables. execute queues one DELETE per table name on a JDBC
 * Statement and runs each group as one batch. The unconditional deletes run first, then the
 * DATE_ID-filtered ones, whose date id comes from ETLUtil. Each table name starts with a dot, so
 * appending it to the schema name gives a qualified name. Statements, counters and batch results
 * live in fields, so the nested finally blocks can close and report them on every path; any
 * SQLException makes the method return false.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.cleanupfacts;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * Keeps per-run statements, counters and batch results in fields rather than locals, so the
 * finally blocks in execute can reach whatever was assigned before a failure.
 */
public class CleanupFactsSQL implements IStarETLBuild {

    /**
     * Runs the unconditional deletes. It is closed right after its batch and closed again in
     * finally; under JDBC, closing an already closed Statement has no effect.
     */
    private Statement deleteFactStmt;

    /**
     * Runs the date-filtered deletes. It is created only after the first batch has run, so if that
     * batch throws, it is never assigned here and finally skips it while it is null.
     */
    private Statement deleteDateIdFactStmt;

    /**
     * Holds the SQL text of a single DELETE; reset replaces it before each table so one command's
     * text never carries into the next.
     */
    private StringBuilder deleteFactSb;

    /**
     * Counts DELETE commands queued in the first batch, not rows removed. It is incremented before
     * executeBatch, so it reports the queued number even when the batch fails.
     */
    private long deletedFactTablesCount = 0;

    /**
     * Counts DELETE commands queued in the date-filtered batch; like the first counter, it counts
     * commands, not rows, and is raised before the batch runs.
     */
    private long deletedFactTablesWithDateIdCount = 0;

    /**
     * One update count per command of the first batch, as returned by executeBatch; it stays null
     * if the batch throws, and the debug log then shows 0.
     */
    private int[] batchUpdateCount;

    /**
     * Update counts of the date-filtered batch; null when that batch never completed, which the
     * debug log also reports as 0.
     */
    private int[] batchUpdateCountDateId;

    /**
     * Taken from the log argument at the start of execute and used by the catch and finally
     * blocks.
     */
    private Log logger = null;

    /**
     * @see IStarETLBuild#execute(Connection, String, String, String, org.apache.commons.logging.Log,
     *      String, com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log log, String dbVendor, IInternalDataWarehouseService dwService) {

        // Must be assigned before anything else, because the catch and finally blocks log through
        // it even when the first SQL call fails.
        logger = log;
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        // Taken before any SQL work, so the reported total covers statement creation, the date
        // lookup and both batches.
        final long startTime = System.currentTimeMillis();
        // Starts true and is set false only on error paths; it feeds both the finished log and the
        // return value.
        boolean succeeded = true;

        try {
            // Tables in this list lose every row; each entry becomes one unconditional DELETE in
            // the first batch.
            ArrayList<String> factTableNamesList = new ArrayList<String>();
            factTableNamesList.add(".F_ACT_ITER_CREATION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_ACT_REQU_CREATION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_ACT_COM_CREATION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_BUILD_REQU_EXEC_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_ACTIVITY_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_ACTIVITY_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_ACTIVITY_COMP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_ACTIVITY_REQ_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_BUILD_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_BUILD_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_BUILD_REQUI_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_CHILDREQUIREMENT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXEC_RESULT_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXEC_WORKITEM_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXEC_WORKITEM_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXECRESPOINTS_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXECRESPOINTS_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXECUTION_RESULT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_EXECUTION_WORKITEM_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_FILE_STREAM_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_LAB_RESUTILIZATION_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_PROJECT_PERFORM_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REL_REQUEST_TURN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_RELEASE_REQUEST_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_AGING"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_CUST_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_FAILURE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_REQUI_FAIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_REQUI_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_TPLN_AGING"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_TPLN_FAIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_TPLN_TURNAROUND"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_TURNAROUND"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUI_TCASE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUIREMENT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUIREMENT_TPLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TASK_COMP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TASK_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TESTCASE_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TESTCASE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TESTCASE_REQUI_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_PROJ_TESTCASE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_PROJ_TESTCASE_TPLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TEXT_FILE_VER_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TEXT_FILE_VERSION_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TEXT_FILE_VERBSLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_JOB_EXECUTION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQU_CREATI_REQUI_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQU_CREATI_TPLN_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUE_CLOSE_REQUI_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUE_CLOSE_TPLN_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_RES_REQUI_DT_METRICS");//$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_RES_TPLN_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_RESOLUTIO_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_CLOSE_COMP_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_CREATE_COMP_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TEXT_FILE_VERSION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TEXT_FILE_VERSREQ_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TIME_TO_MARKET_RELEA_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_ACTIVITY_CREATION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_BUILD_EXECUTION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXECRESULT_DATE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_CLOSURE_DATE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_CREATION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_CLOSURE_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_CREATION_DT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_LAB_RESUTILIZATION_METRICS"); //$NON-NLS-1$
            // F_C_PROJECT_PERFORM_METRICS and F_C_TEXT_FILE_VER_REQU_METRICS are already in the
            // list above; each repeat queues one more DELETE and adds one to
            // deletedFactTablesCount.
            factTableNamesList.add(".F_C_PROJECT_PERFORM_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TEXT_FILE_VER_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TIMESHEET_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TIMESHEET_TIMECODE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MISSING_TIMESHEET_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_RISK_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TASK_ITE_VARIANCE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_TASK_PRO_VARIANCE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_PROJ_RESDEMSUPP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_SCPROJ_RESDEMSUP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_SKPROJ_RESDEMSUP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_RESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_CORESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_SCRESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_MO_SKRESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_PROJ_RESDEMSUPP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_COPROJ_RESDEMSUP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_SCPROJ_RESDEMSUP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_SKPROJ_RESDEMSUP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_RESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_CORESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_SCRESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_WK_SKRESOURCE_UTIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_STORY_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_REQUEST_TPLN_METRICS"); //$NON-NLS-1$

            // Many names in the second list match names here without the C_ part, for example
            // F_C_COLLECTION_METRICS here and F_COLLECTION_METRICS there.
            factTableNamesList.add(".F_C_COLLECTION_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_RQRMNT_REF_METRICS_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_MEMBER_RQRMNT_WI_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_MEMBER_RQRMNT_TC_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_MBR_RQRMNT_TC_ER_WI_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_RQRMNT_UPCOVER_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_RQRMNT_DOWNGAP_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_C_RQRMNT_COVERAGE_BYCOLL"); //$NON-NLS-1$

            // One Statement collects the whole first batch; none of the queued commands reach the
            // database until executeBatch.
            deleteFactStmt = dataWarehouseConnection.createStatement();
            Iterator<String> iter = factTableNamesList.iterator();
            // Deleting all the rows from all the Fact Tables
            while (iter.hasNext()) {
                // A fresh builder for every table, so the batch gets exactly one DELETE per name.
                reset();
                // With dwSchemaName "DW" and ".F_C_TASK_METRICS" this builds "DELETE FROM
                // DW.F_C_TASK_METRICS"; there is no WHERE clause, so every row goes.
                deleteFactSb.append("DELETE FROM ").append(dwSchemaName).append(iter.next());
                deleteFactStmt.addBatch(deleteFactSb.toString());
                
                // Increase the Fact table delete count.
                deletedFactTablesCount++;
            }
            // Sends all queued deletes together and returns one count per command. A failure
            // throws a SQLException (BatchUpdateException is a subclass), which skips the whole
            // date-filtered phase and lands in the catch.
            batchUpdateCount = deleteFactStmt.executeBatch();
            // Closed before the second statement is opened; the later close in finally then has
            // nothing left to do.
            deleteFactStmt.close();

            // Deleting all the rows for the ETL Current Date from all the Fact Tables
            factTableNamesList = new ArrayList<String>();
            // Created before the date lookup, so if getETLDateId throws a SQLException, finally
            // still closes this statement.
            deleteDateIdFactStmt = dataWarehouseConnection.createStatement();

            factTableNamesList.add(".F_ACTIVITY_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_ACTIVITY_REQ_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_ACTIVITY_COMP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_BUILD_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_BUILD_REQUI_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TESTCASE_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TESTCASE_REQUI_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_PROJ_TESTCASE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_PROJ_TESTCASE_TPLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TEXT_FILE_VER_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TEXT_FILE_VERSION_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TEXT_FILE_VER_BSLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_COMP_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_TPLN_AGING"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_TPLN_FAIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_TPLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_TPLN_TURNAROUND"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUI_TCASE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUIREMENT_TPLN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_CUST_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_REQUI_FAIL_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_REQUI_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REL_REQUEST_TURN_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_RELEASE_REQUEST_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXEC_WORKITEM_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXEC_WORKITEM_REQU_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXECRESPOINTS_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXECUTION_RES_ITER_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_ACTIVITY_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_BUILD_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_CHILDREQUIREMENT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXECRESPOINTS_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXECUTION_RESULT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_EXECUTION_WORKITEM_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_PROJECT_PERFORMANCE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_AGING"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_FAILURE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUEST_TURNAROUND"); //$NON-NLS-1$
            factTableNamesList.add(".F_REQUIREMENT_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TESTCASE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_PROJ_VARIANCE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_TASK_ITER_VARIANCE_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_RISK_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_STORY_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_COLLECTION_METRICS"); //$NON-NLS-1$
            factTableNamesList.add(".F_RQRMNT_REF_METRICS_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_MEMBER_RQRMNT_WI_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_MEMBER_RQRMNT_TC_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_MBR_RQRMNT_TC_ER_WI_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_RQRMNT_UPCOVER_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_RQRMNT_DOWNGAP_BYCOLL"); //$NON-NLS-1$
            factTableNamesList.add(".F_RQRMNT_COVERAGE_BYCOLL"); //$NON-NLS-1$
            // The date id is looked up once for the current time, so every filtered delete uses
            // the same value. It is an int appended as digits, not a bound parameter.
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection,
                    dbVendor);
            Iterator<String> dateIdIter = factTableNamesList.iterator();

            while (dateIdIter.hasNext()) {
                // Clears the builder so the WHERE clause of the previous table does not carry
                // over.
                reset();

                // With "DW", ".F_TASK_METRICS" and an example dateId of 5, this builds "DELETE
                // FROM DW.F_TASK_METRICS WHERE DATE_ID= 5", which removes only that date's rows.
                deleteFactSb.append("DELETE FROM ").append(dwSchemaName).append(dateIdIter.next()) //$NON-NLS-1$
                        .append(" WHERE DATE_ID= ").append(dateId); //$NON-NLS-1$

                // Only queued here; this method runs all queued date-filtered deletes together in
                // one executeBatch call.
                deleteDateIdFactStmt.addBatch(deleteFactSb.toString());

                // Increase the Fact table delete count.
                deletedFactTablesWithDateIdCount++;
            }

            // Runs the date-filtered batch. The statement is not closed here; finally closes it on
            // both the success and the error path.
            batchUpdateCountDateId = deleteDateIdFactStmt.executeBatch();

        } catch (SQLException e) {
            // Reached from statement creation, the date lookup or either batch. The error is
            // logged and the step reports failure. This method neither commits nor rolls back, so
            // what happens to deletes already run depends on the connection.
            succeeded = false;
            logger.error(e);
        } finally {
            try {
                // The null checks cover statements that were never created because an earlier step
                // threw.
                if (deleteDateIdFactStmt != null) {
                    deleteDateIdFactStmt.close();
                }
                if (deleteFactStmt != null) {
                    deleteFactStmt.close();
                }
            } catch (SQLException ex) {
                // A close failure is logged and forces false. The return in this catch still lets
                // the inner finally run first, so the summary and finished logs see succeeded as
                // false.
                logger.error(ex);
                succeeded = false;
                return false;
            } finally {
                // These logs run on every path, including after a failed batch or a failed close.
                logger.debug("ETL: Total Fact Tables Deleted = " + deletedFactTablesCount); //$NON-NLS-1$
                // Logs the length of the returned array, which is the number of commands in the
                // batch, not the number of rows deleted; it is 0 when the batch never completed.
                logger.debug("ETL: Batch update count = " + (batchUpdateCount == null ? 0 : batchUpdateCount.length)); //$NON-NLS-1$
                logger.debug("ETL: Total Fact Tables Deleted with the where clause of date id= " + deletedFactTablesWithDateIdCount); //$NON-NLS-1$
                logger.debug("ETL: Batch update count = " + (batchUpdateCountDateId == null ? 0 : batchUpdateCountDateId.length)); //$NON-NLS-1$

                // Elapsed milliseconds since startTime, measured after both statements are closed.
                long totalTime = System.currentTimeMillis() - startTime;
                // Passes log directly, which refers to the same object as logger.
                EtlLoggingUtil.logEtlBuildTotalTime(log, totalTime);
                // Reports succeeded as it stands after the catch and close handling.
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }
        }
        // Reached only when closing did not fail; it returns true unless a SQLException was caught
        // above.
        return succeeded;
    }

    /**
     * Starts a new, empty statement buffer.
     */
    private void reset() {
        // A new builder is required because each DELETE is built with append, which would
        // otherwise add to the previous table's text.
        deleteFactSb = new StringBuilder(""); //$NON-NLS-1$
    }

}
