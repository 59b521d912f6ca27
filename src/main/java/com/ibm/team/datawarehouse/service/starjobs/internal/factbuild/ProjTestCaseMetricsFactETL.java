/*
 * Builds today's project test case metrics fact. One aggregate query over the ODS TESTCASE table
 * counts non-deleted test cases per project, class and state. Each resulting group is written as a
 * row to both F_PROJ_TESTCASE_METRICS and F_C_PROJ_TESTCASE_METRICS under the same generated
 * metric id. execute drives the run: it resolves today's date id, runs the query, prepares the
 * inserts, then streams each row through transformRecord, loadRecordIntoDW and insertRecord using
 * one reused TestCaseMetrics holder. Counters and timings build up across these calls and are
 * logged once at the end.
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

public class ProjTestCaseMetricsFactETL implements IStarETLBuild {

    /**
     * Insert into the history fact table; it is null until prepareStatements runs, so
     * prepareStatements must come before any insert.
     */
    private PreparedStatement insertRecordStmt;
    /**
     * Same insert aimed at the current-snapshot fact table, with identical columns and parameter
     * order.
     */
    private PreparedStatement insertRecordCSStmt;
    private PreparedStatement lookupTestCaseStateStmt;
    /**
     * Assigned at the start of execute because prepareStatements and loadRecordIntoDW both build
     * table names from it.
     */
    private String dwSchemaName;

    /**
     * selected counts result groups and inserted counts executed inserts, so a complete run gives
     * inserted equal to twice selected.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;

    /**
     * Millisecond totals that are only ever added to in this class, so they accumulate over every
     * execute call on the same instance.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * This method do the ETL for Project TestCaseMetric Fact.
     *
     * @return true if the build succeeded
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long starttime = System.currentTimeMillis();
        boolean success = true;

        ResultSet rs = null;
        Statement getInCompleteStatesStmt = null;

        // Must be set before prepareStatements and ETLUtil.generateId read it.
        this.dwSchemaName = dwSchemaName;
        TestCaseMetrics testCaseMetrics = new TestCaseMetrics();

        try {
            getInCompleteStatesStmt = dataWarehouseConnection.createStatement();
            long starttimeDate = System.currentTimeMillis();
            // The date id is resolved once, so every group in this run carries the same DATE_ID;
            // the lookup counts toward lookup time.
            int todayDateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - starttimeDate;

            StringBuilder sb = new StringBuilder();
            // The inner query stamps each non-deleted test case, excluding TESTCASE_ID -1, with
            // today's date id as a literal, and the outer query counts them per group. For
            // example, three test cases in project 5, class 2, state 7 yield one row with
            // TOTAL_TESTCASES 3.
            sb.append("SELECT DATE_ID,PROJECT_ID, TESTCASE_CLASS_ID, TESTCASE_STATE_ID, ")
                    .append("count(TESTCASE_ID) as TOTAL_TESTCASES")
                    .append(" FROM (")
                    .append(" SELECT ")
                    .append(todayDateId).append(" AS DATE_ID,TC.TESTCASE_ID,TC.PROJECT_ID, ")
                    .append(" TC.TESTCASE_CLASS_ID, ")
                    .append(" TC.TESTCASE_STATE_ID ")
                    .append(" FROM ")
                    .append(odsSchemaName).append(".TESTCASE TC ")
                    .append(" WHERE TC.TESTCASE_ID<>-1 AND TC.ISSOFTDELETED=0 ) TEMP")
                    .append(" group by PROJECT_ID, DATE_ID,")
                    .append("TESTCASE_CLASS_ID, TESTCASE_STATE_ID");
            long startTimePRS = System.currentTimeMillis();
            rs = getInCompleteStatesStmt.executeQuery(sb.toString());
            fetchTime += System.currentTimeMillis() - startTimePRS;

            // prepare Statements
            prepareStatements(dataWarehouseConnection);

            // cache of ids
            ETLUtil.IdHolder ids = new ETLUtil.IdHolder();

            // rs.next is timed separately so that fetch time includes the cursor advancing through
            // rows, not just the initial query.
            while (true) {
                startTimePRS = System.currentTimeMillis();
                boolean doesMoveToNext = rs.next();
                fetchTime += System.currentTimeMillis() - startTimePRS;
                if (!doesMoveToNext) {
                    break;
                }

                // The holder is shared across rows, so it is reset to keep values from the
                // previous group out of this one.
                testCaseMetrics.resetAll();
                testCaseMetrics.dateId = rs.getInt("DATE_ID");
                testCaseMetrics.projectId = rs.getInt("PROJECT_ID");
                testCaseMetrics.testCaseClassId = rs.getInt("TESTCASE_CLASS_ID");
                testCaseMetrics.stateId = rs.getInt("TESTCASE_STATE_ID");
                testCaseMetrics.totalTestCases = rs.getInt("TOTAL_TESTCASES");
                // selected is incremented before the inserts, so after a mid-row failure it can
                // exceed half of inserted.
                selected++;
                transformRecord(dataWarehouseConnection, testCaseMetrics, ids);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            success = false;
        } finally {
            // Statistics are refreshed on both fact tables even after a failure, and an error here
            // is logged without changing success.
            try {
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_PROJ_TESTCASE_METRICS"); //$NON-NLS-1$
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_PROJ_TESTCASE_METRICS"); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (rs != null) {
                    rs.close();
                }
                if (getInCompleteStatesStmt != null) {
                    getInCompleteStatesStmt.close();
                }
                // prepared Statements.
                closeStatements();
            } catch (SQLException e) {
                // A close failure returns false, but the inner finally still logs the counts and
                // times before the method leaves.
                success = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                // capture the time taken
                totalTime = System.currentTimeMillis() - starttime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating,
                        timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), success);
            }
        }
        return success;
    }

    /**
     * This method will prepare the statements for TestCaseMetrics Fact.
     */
    private void prepareStatements(Connection dataWarehouseConnection) throws SQLException {

        // One column list with seven placeholders serves both tables, and its order must match the
        // parameter indices set in insertRecord.
        StringBuilder commonColumns = new StringBuilder()
                .append("TSTCASE_METRIC_ID, TOTAL_TESTCASES, DATE_ID, ")
                .append("REC_DATETIME, TESTCASE_CLASS_ID, ")
                .append("STATE_ID, PROJECT_ID ")
                .append(") VALUES (?,?,?,?,?,?,?)");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ")
                .append(dwSchemaName).append(".F_PROJ_TESTCASE_METRICS ")
                .append("(").append(commonColumns);

        StringBuilder insDWCurSnapSb = new StringBuilder("INSERT INTO ")
                .append(dwSchemaName).append(".F_C_PROJ_TESTCASE_METRICS ")
                .append("(").append(commonColumns);

        insertRecordStmt = dataWarehouseConnection.prepareStatement(insDWSb.toString());
        insertRecordCSStmt = dataWarehouseConnection.prepareStatement(insDWCurSnapSb.toString());
        lookupTestCaseStateStmt = dataWarehouseConnection.prepareStatement(ETLLookups.lookupTestCaseStateIdSQL(dwSchemaName));
    }

    /**
     * This method will close the statements for TestCaseMetrics Fact.
     */
    private void closeStatements() throws SQLException {

        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(insertRecordCSStmt);
        ETLUtil.closeStatement(lookupTestCaseStateStmt);
    }

    /**
     * Passes every group straight through, so nothing is filtered and ignored is never
     * incremented.
     */
    private void transformRecord(Connection dataWarehouseConnection, TestCaseMetrics testCaseMetrics, ETLUtil.IdHolder ids) throws SQLException {
        // TODO: what to do with "ignored records"
        loadRecordIntoDW(dataWarehouseConnection, testCaseMetrics, ids);
    }

    private void loadRecordIntoDW(Connection dataWarehouseConnection, TestCaseMetrics testCaseMetrics, ETLUtil.IdHolder ids)
            throws SQLException {
        int testCaseMetricId = -1;
        long starttimeDate = System.currentTimeMillis();
        // The id comes from F_PROJ_TESTCASE_METRICS with the run-wide ids cache. The same id is
        // reused for the snapshot row, so the two tables can be matched on TSTCASE_METRIC_ID.
        testCaseMetricId = ETLUtil.generateId(dataWarehouseConnection, "TSTCASE_METRIC_ID", "F_PROJ_TESTCASE_METRICS", //$NON-NLS-1$
                dwSchemaName, 0, ids);
        timeLookingUp += System.currentTimeMillis() - starttimeDate;
        testCaseMetrics.testCaseMetricId = testCaseMetricId;
        // The history row is written first; if the snapshot insert then throws, the history row is
        // already executed without its pair.
        insertRecord(dataWarehouseConnection, insertRecordStmt, testCaseMetrics);
        insertRecord(dataWarehouseConnection, insertRecordCSStmt, testCaseMetrics);
    }

    /**
     * This method calls the insertion of a TestCaseMetric Fact Record in the database
     */
    private void insertRecord(Connection dataWarehouseConnection, PreparedStatement statement,
            TestCaseMetrics testCaseMetrics) throws SQLException {
        statement.setInt(1, testCaseMetrics.testCaseMetricId);
        statement.setInt(2, testCaseMetrics.totalTestCases);
        statement.setInt(3, testCaseMetrics.dateId);
        // REC_DATETIME is fetched on each call rather than once per run.
        statement.setTimestamp(4, ETLUtil.getCurrentTime());
        statement.setInt(5, testCaseMetrics.testCaseClassId);
        statement.setInt(6, testCaseMetrics.stateId);
        statement.setInt(7, testCaseMetrics.projectId);

        // execute the insert
        long startTimeInsert = System.currentTimeMillis();
        statement.execute();
        // inserted is counted only after execute returns normally.
        inserted++;
        timeInserting += System.currentTimeMillis() - startTimeInsert;
    }

    /**
     * Mutable holder for one grouped row, where -1 marks an unset id and 0 an unset count.
     */
    private class TestCaseMetrics {
        public int dateId = -1;
        public int testCaseMetricId = -1;
        public int projectId = -1;
        public int testCaseClassId = -1;
        public int stateId = -1;
        public int totalTestCases = 0;

        /**
         * Restores the same defaults as the field initializers.
         */
        public void resetAll() {
            dateId = -1;
            testCaseMetricId = -1;
            projectId = -1;
            testCaseClassId = -1;
            stateId = -1;
            totalTestCases = 0;
        }
    }
}
