/*
 * Builds two iteration-level fact tables of test execution result points from the operational
 * schema. execute runs one aggregate query over the current result of each non-deleted execution
 * work item. For each grouped row it resolves a verdict ID, generates a metric ID and inserts the
 * same values into both F_EXECRESPOINTS_ITER_METRICS and F_C_EXECRESPOINTS_ITER_METRICS.
 * prepareStatements must run before the row loop and closeStatements runs in execute's finally
 * block. A single ExecResPointsMetrics holder is reused for every row. Counters and timers live in
 * instance fields that are only ever added to, and are logged when the build ends.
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

import org.apache.commons.logging.Log;

/**
 * @see IStarETLBuild
 */
public class ExecutionResultPointsIterMetricsFactETL implements IStarETLBuild {
    // calls for DW
    private PreparedStatement insertRecordStmt;
    /**
     * Twin of insertRecordStmt for the F_C_ table; both are prepared from the same column list and
     * bound with identical values for each row.
     */
    private PreparedStatement insertRecordCSStmt;

    // Look up IDs
    private PreparedStatement lookupVerdictStmt;

    /**
     * Set by execute before prepareStatements reads it; prefixes every warehouse table name used
     * here.
     */
    private String dwSchemaName;

    // stats for this build
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;
    /**
     * Elapsed milliseconds from System.currentTimeMillis; timeLookingUp covers the date ID lookup,
     * every verdict lookup and every ID generation together.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    public ExecutionResultPointsIterMetricsFactETL() {
    }

    /**
     * Returns true unless an SQLException escapes the query, the row loop or the closing of
     * resources. Statistics refresh, resource cleanup and summary logging happen in finally
     * blocks, so they still run after a failure.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long starttime = System.currentTimeMillis();

        boolean success = true;
        Statement statement = null;
        ResultSet results = null;
        this.dwSchemaName = dwSchemaName;
        ExecResPointsMetrics execResPointMetrics = new ExecResPointsMetrics();
        try {
            statement=dataWarehouseConnection.createStatement();
            long startLookup = System.currentTimeMillis(); // Start timing DateId lookup
            // One date ID is taken for the whole run and written into the query as a literal, so
            // every row produced by this run carries the same DATE_ID.
            int etlDateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += (System.currentTimeMillis() - startLookup); // Stop timing lookup
            // The inner SELECT DISTINCT takes each work item's current result, with null point
            // counts as 0 and null iteration, plan and case IDs as -1, so sums are never null and
            // nulls do not form separate groups. VERDICT is upper-cased so that, for example,
            // "passed" with 3 points and "PASSED" with 2 points in the same project, iteration,
            // plan and case give one row: SUM_POINTS_PASSED 5, TOTAL_EXECRECS 2. Two work items
            // that share one current result make identical inner rows, so DISTINCT counts that
            // result only once.
            StringBuilder query = new StringBuilder("SELECT DATE_ID, EXECRES_CLASS_ID,PROJECT_ID, ITERATION_ID, ") //$NON-NLS-1$
                    .append(" SUM(POINTS_PASSED) AS SUM_POINTS_PASSED,SUM(POINTS_BLOCKED) AS SUM_POINTS_BLOCKED,") //$NON-NLS-1$
                    .append("SUM(POINTS_INCONCLUSIVE) AS SUM_POINTS_INCONCLUSIVE,SUM(POINTS_ATTEMPTED) AS SUM_POINTS_ATTEMPTED,") //$NON-NLS-1$ //$NON-NLS-2$
                    .append("SUM(POINTS_FAILED) AS SUM_POINTS_FAILED,") //$NON-NLS-1$
                    .append("SUM(POINTS_PERMFAILED) AS SUM_POINTS_PERMFAILED,") //$NON-NLS-1$
                    .append("SUM(POINTS_DEFERRED) AS SUM_POINTS_DEFERRED,") //$NON-NLS-1$
                    .append("SUM(POINTS_TOTAL) AS SUM_POINTS_TOTAL,") //$NON-NLS-1$
                    .append("TESTPLAN_ID, TESTCASE_ID, VERDICT, COUNT(EXECUTION_RESULT_ID) AS TOTAL_EXECRECS FROM ") //$NON-NLS-1$
                    .append("(") //$NON-NLS-1$
                    .append("SELECT  DISTINCT ").append(etlDateId).append(" AS DATE_ID,") //$NON-NLS-1$ //$NON-NLS-2$
                    .append("ER.EXECRES_CLASS_ID,") //$NON-NLS-1$
                    .append("COALESCE(ER.ITERATION_ID,-1) AS ITERATION_ID,") //$NON-NLS-1$
                    .append("EW.PROJECT_ID,") //$NON-NLS-1$
                    .append(" COALESCE(ER.POINTS_PASSED,0) AS POINTS_PASSED,") //$NON-NLS-1$
                    .append("COALESCE(ER.POINTS_BLOCKED,0) AS POINTS_BLOCKED,") //$NON-NLS-1$
                    .append(" COALESCE(ER.POINTS_INCONCLUSIVE,0) AS POINTS_INCONCLUSIVE,") //$NON-NLS-1$
                    .append("COALESCE(ER.POINTS_ATTEMPTED,0) AS POINTS_ATTEMPTED,") //$NON-NLS-1$
                    .append("COALESCE(ER.POINTS_FAILED,0) AS POINTS_FAILED,") //$NON-NLS-1$
                    .append(" COALESCE(ER.POINTS_PERMFAILED,0) AS POINTS_PERMFAILED,") //$NON-NLS-1$
                    .append("COALESCE(ER.POINTS_DEFERRED,0) AS POINTS_DEFERRED,") //$NON-NLS-1$
                    .append("COALESCE(ER.POINTS_TOTAL,0) AS POINTS_TOTAL,") //$NON-NLS-1$
                    .append("COALESCE(EW.TESTPLAN_ID,-1) AS TESTPLAN_ID,") //$NON-NLS-1$
                    .append("COALESCE(ER.TESTCASE_ID,-1) AS TESTCASE_ID,") //$NON-NLS-1$
                    .append(" UPPER(ER.VERDICT) AS VERDICT,") //$NON-NLS-1$
                    .append(" ER.EXECUTION_RESULT_ID") //$NON-NLS-1$
                    .append(" FROM ").append(odsSchemaName).append(".EXECUTION_WORKITEM EW") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER ON EW.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID")  //$NON-NLS-1$//$NON-NLS-2$
                    .append(" WHERE EW.EXECWORKITEM_ID>-1 AND EW.ISSOFTDELETED=0 ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" AND EW.CURRENT_RESULT_ID>-1 ") //$NON-NLS-1$
                    .append(") TEMP ") //$NON-NLS-1$
                    .append("GROUP BY DATE_ID, ") //$NON-NLS-1$
                    .append(" EXECRES_CLASS_ID,") //$NON-NLS-1$
                    .append("PROJECT_ID,") //$NON-NLS-1$
                    .append(" ITERATION_ID,") //$NON-NLS-1$
                    .append("TESTCASE_ID,") //$NON-NLS-1$
                    .append(" TESTPLAN_ID,") //$NON-NLS-1$
                    .append("VERDICT"); //$NON-NLS-1$

            startLookup = System.currentTimeMillis(); // Start timing ETL data fetch
            // Only the executeQuery call is timed here; rows read later through next() are added
            // to fetchTime inside the loop.
            results = statement.executeQuery(query.toString());
            this.fetchTime += (System.currentTimeMillis() - startLookup); // Stop timing ETL data fetch

            // Prepared only after the query succeeds, because transformRecord and insertRecord use
            // these statements for every row.
            prepareStatements(dataWarehouseConnection);

            // One holder is passed to every generateId call made during this run.
            ETLUtil.IdHolder reusedIdHolder = new ETLUtil.IdHolder();
            // next() is timed on its own so that reading rows counts toward fetch time and not
            // toward lookup or insert time.
            while (true) {
                startLookup = System.currentTimeMillis();
                boolean hasMoreResults = results.next();
                this.fetchTime += (System.currentTimeMillis() - startLookup); // Stop timing ETL data fetch
                if (!hasMoreResults) {
                    break;
                }
                // Clears the previous row's values, including verdictId and execResMetricId, which
                // are only filled in later by transformRecord and loadRecordIntoDW.
                execResPointMetrics.resetAll();
                // getInt gives 0 for SQL NULL. If the LEFT JOIN finds no result row, columns such
                // as EXECRES_CLASS_ID therefore arrive as 0, while ITERATION_ID and TESTCASE_ID
                // arrive as -1 through COALESCE.
                execResPointMetrics.dateId = results.getInt("DATE_ID"); //$NON-NLS-1$
                execResPointMetrics.execResClassId = results.getInt("EXECRES_CLASS_ID"); //$NON-NLS-1$
                execResPointMetrics.projectId = results.getInt("PROJECT_ID"); //$NON-NLS-1$
                execResPointMetrics.iterationId = results.getInt("ITERATION_ID"); //$NON-NLS-1$
                execResPointMetrics.sumPointsPassed = results.getInt("SUM_POINTS_PASSED"); //$NON-NLS-1$
                execResPointMetrics.sumPointsBlocked = results.getInt("SUM_POINTS_BLOCKED"); //$NON-NLS-1$
                execResPointMetrics.sumPointsInconclusive = results.getInt("SUM_POINTS_INCONCLUSIVE"); //$NON-NLS-1$
                execResPointMetrics.sumPointsAttempted = results.getInt("SUM_POINTS_ATTEMPTED"); //$NON-NLS-1$
                execResPointMetrics.sumPointsFailed = results.getInt("SUM_POINTS_FAILED"); //$NON-NLS-1$
                execResPointMetrics.sumPointsPermFailed = results.getInt("SUM_POINTS_PERMFAILED"); //$NON-NLS-1$
                execResPointMetrics.testPlanId = results.getInt("TESTPLAN_ID"); //$NON-NLS-1$
                execResPointMetrics.testCaseId = results.getInt("TESTCASE_ID"); //$NON-NLS-1$
                execResPointMetrics.verdict = results.getString("VERDICT"); //$NON-NLS-1$
                execResPointMetrics.totalCurExecResults = results.getInt("TOTAL_EXECRECS");
                execResPointMetrics.sumPointsDeferred = results.getInt("SUM_POINTS_DEFERRED"); //$NON-NLS-1$
                execResPointMetrics.sumPointsTotal = results.getInt("SUM_POINTS_TOTAL"); //$NON-NLS-1$
                // Counts grouped rows, not source execution results; the per-group source count is
                // TOTAL_EXECRECS.
                this.selected++;

                // An SQLException from any row stops the loop and skips all remaining rows, but
                // rows already inserted are not removed.
                transformRecord(dataWarehouseConnection, execResPointMetrics, reusedIdHolder);
            }
        } catch (SQLException e) {
            // Marks the build as failed; the finally blocks below still refresh statistics and log
            // totals.
            logger.error(e.getMessage(), e);
            success = false;
        } finally {
            try {
                // Updating tables statistics
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_EXECRESPOINTS_ITER_METRICS"); //$NON-NLS-1$
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_EXECRESPOINTS_ITER_METRICS"); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }

            // results and statement stay null if createStatement or executeQuery failed, so each
            // is checked before closing.
            try {
                // Close up all DB resources we may have opened
                if (results != null) {
                    results.close();
                }
                if (statement != null) {
                    statement.close();
                }
                closeStatements();
            } catch (SQLException e) {
                // success is set first so that the inner finally reports failure; its logging runs
                // before the return false takes effect.
                success = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, this.inserted, this.selected, this.updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, this.ignored);
                // Measured after cleanup, so totalTime includes statistics refresh and resource
                // closing.
                totalTime = System.currentTimeMillis() - starttime;
                EtlLoggingUtil.logEtlBuildTimes(logger, this.timeInserting, this.timeUpdating, this.timeLookingUp, this.fetchTime, this.totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), success);
            }
        }
        return success;
    }

    /**
     * One column list feeds both INSERT statements, so placeholders 1 to 18 line up with the
     * setter order in insertRecord for either table. Reordering a column here means reordering
     * insertRecord too. This method relies on execute having set dwSchemaName first.
     */
    private void prepareStatements(Connection dw) throws SQLException {

        StringBuilder insertSQL = new StringBuilder("EXECRES_METRIC_ID, SUM_POINTS_PASSED, SUM_POINTS_BLOCKED, SUM_POINTS_ATTEMPTED,  ") //$NON-NLS-1$
                .append("SUM_POINTS_FAILED, SUM_POINTS_INCONCLUSIVE, REC_DATETIME, TESTCASE_ID, TESTPLAN_ID, DATE_ID, ") //$NON-NLS-1$
                .append("EXECRES_CLASS_ID, VERDICT_ID, TOTAL_CURRENT_EXECRES, SUM_POINTS_PERMFAILED, PROJECT_ID, ITERATION_ID, ") //$NON-NLS-1$
                .append("SUM_POINTS_DEFERRED, SUM_POINTS_TOTAL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(this.dwSchemaName) //$NON-NLS-1$
                .append(".F_EXECRESPOINTS_ITER_METRICS (").append(insertSQL); //$NON-NLS-1$
        StringBuilder insDWCurSnapSb = new StringBuilder("INSERT INTO ").append(this.dwSchemaName) //$NON-NLS-1$
            .append(".F_C_EXECRESPOINTS_ITER_METRICS (").append(insertSQL); //$NON-NLS-1$
        this.insertRecordStmt = dw.prepareStatement(insDWSb.toString());
        this.insertRecordCSStmt = dw.prepareStatement(insDWCurSnapSb.toString());

        // Prepared Statements to look up Ids
        this.lookupVerdictStmt = dw.prepareStatement(ETLLookups.lookupIdWithNameSQL(this.dwSchemaName, "VERDICT_ID", "D_VERDICT")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Reached from execute's finally block even when the query failed before prepareStatements
     * ran, in which case these fields are still unassigned.
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(this.insertRecordStmt);
        ETLUtil.closeStatement(this.insertRecordCSStmt);
        ETLUtil.closeStatement(this.lookupVerdictStmt);
    }

    /**
     * Turns the upper-cased verdict text into a VERDICT_ID through the D_VERDICT name lookup, adds
     * the lookup time to timeLookingUp, then hands the record on for insertion.
     */
    private void transformRecord(Connection dw, ExecResPointsMetrics record, ETLUtil.IdHolder reusedIdHolder) throws SQLException {

        // Do lookups
        long startLookup = System.currentTimeMillis(); // Start timing lookups

        record.verdictId = ETLLookups.lookupIdFromName(dw, record.verdict, this.lookupVerdictStmt);
        this.timeLookingUp += (System.currentTimeMillis() - startLookup); // Stop timing lookups

        loadRecordIntoDW(dw, record, reusedIdHolder);
    }

    /**
     * Loads an ExecResPointsMetrics into the DW;
     *
     * Note that this ExecResPointsMetrics will be reused so each field must be either set or zero'ed
     */
    private void loadRecordIntoDW(Connection dw, ExecResPointsMetrics record, ETLUtil.IdHolder reusedIdHolder) throws SQLException {

        int tableId = -1;
        long startLookup = System.currentTimeMillis();
        // The ID is generated against F_EXECRESPOINTS_ITER_METRICS only and reused for the F_C_
        // insert, so each pair of rows shares one EXECRES_METRIC_ID.
        tableId = ETLUtil.generateId(dw, "EXECRES_METRIC_ID", "F_EXECRESPOINTS_ITER_METRICS", this.dwSchemaName, 0, reusedIdHolder);
        this.timeLookingUp += (System.currentTimeMillis() - startLookup); // Stop timing id generation

        record.execResMetricId = tableId;
        // The history table is written first; if the second insert throws, the first row has
        // already been executed.
        insertRecord(dw, this.insertRecordStmt, record);
        insertRecord(dw, this.insertRecordCSStmt, record);
    }

    /**
     * Inserts the measure into the DW;
     */
    private void insertRecord(Connection dw, PreparedStatement statement, ExecResPointsMetrics record) throws SQLException {

        // Parameter positions must match the column order built in prepareStatements.
        statement.setInt(1, record.execResMetricId);
        statement.setInt(2, record.sumPointsPassed);
        statement.setInt(3, record.sumPointsBlocked);
        statement.setInt(4, record.sumPointsAttempted);
        statement.setInt(5, record.sumPointsFailed);
        statement.setInt(6, record.sumPointsInconclusive);
        // REC_DATETIME comes from ETLUtil.getCurrentTime at each insert, not from the date ID
        // fixed at the start of execute.
        statement.setTimestamp(7, ETLUtil.getCurrentTime());
        statement.setInt(8, record.testCaseId);
        statement.setInt(9, record.testPlanId);
        statement.setInt(10, record.dateId);
        statement.setInt(11, record.execResClassId);
        statement.setInt(12, record.verdictId);
        statement.setInt(13, record.totalCurExecResults);
        statement.setInt(14, record.sumPointsPermFailed);
        statement.setInt(15, record.projectId);
        statement.setInt(16, record.iterationId);
        statement.setInt(17, record.sumPointsDeferred);
        statement.setInt(18, record.sumPointsTotal);

        // Do insert
        long startInsert = System.currentTimeMillis();
        statement.execute();
        // Counts executed statements, so each selected row adds two; for example, 10 selected rows
        // give 20 inserted.
        this.inserted++;
        this.timeInserting += (System.currentTimeMillis() - startInsert);
    }

    /**
     * A struct to hold the results of a transformRecord()
     */
    private class ExecResPointsMetrics {
        /**
         * ID fields start at -1 and sums at 0, the same defaults resetAll restores;
         * execResMetricId and verdictId are filled in after the row is read.
         */
        public int execResMetricId = -1;
        public int dateId = -1;
        public int testCaseId = -1;
        public int testPlanId = -1;
        public int execResClassId = -1;
        public int projectId = -1;
        public String verdict;
        public int verdictId = -1;
        public int iterationId = -1;
        //Sum of Points
        public int sumPointsBlocked;
        public int sumPointsPassed;
        public int sumPointsAttempted;
        public int sumPointsFailed;
        public int sumPointsInconclusive;
        public int sumPointsPermFailed;
        //Number of current execution records returned from query
        public int totalCurExecResults;
        //Deferred and total points
        public int sumPointsDeferred;
        public int sumPointsTotal;

        /**
         * Must restore every field to its initializer value, because the one instance is reused
         * for every row; a field added to the class needs a matching line here.
         */
        public void resetAll() {
            execResMetricId = -1;
            dateId = -1;
            testCaseId = -1;
            testPlanId = -1;
            execResClassId = -1;
            projectId = -1;
            verdict = null;
            verdictId = -1;
            iterationId = -1;
            sumPointsBlocked=0;
            sumPointsPassed=0;
            sumPointsAttempted=0;
            sumPointsFailed=0;
            sumPointsInconclusive=0;
            sumPointsPermFailed=0;
            totalCurExecResults=0;
            sumPointsDeferred=0;
            sumPointsTotal=0;
        }
    }
}
