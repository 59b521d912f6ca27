/*
 * Counts non-deleted execution results from the ODS schema per combination of iteration, test
 * case, verdict, asset registry, result class, test plan and project, and writes one fact row per
 * combination into two warehouse tables. execute runs one grouped query, then prepareStatements
 * must run before the row loop, because each row goes through transformRecord (verdict lookup) and
 * loadRecordIntoDW (id generation plus two inserts). The prepared statements, schema name,
 * counters and timers are shared instance state across these methods. After the loop, statistics
 * are refreshed on both tables, resources are closed and counts and timings are logged.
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
 * Counters and timers are instance fields that execute adds to but never zeroes, so a second run
 * on the same instance reports cumulative totals.
 */
public class ExecutionResultIterMetricsFactETL implements IStarETLBuild {

    /**
     * Created by prepareStatements and closed by closeStatements; they stay null if the query
     * fails before preparation.
     */
    private PreparedStatement insertRecordStmt;
    private PreparedStatement insertRecordCSStmt;
    private PreparedStatement lookupVerdictStmt;

    /**
     * Must be set before prepareStatements and loadRecordIntoDW run, since both build
     * schema-qualified table names from it.
     */
    private String            dwSchemaName;
    /**
     * Incremented once per grouped row read from the query.
     */
    private long     selected;
    private long     updated;
    /**
     * Incremented once per executed insert, so each grouped row adds two.
     */
    private long     inserted;
    private long     ignored;
    /**
     * All timers hold elapsed milliseconds summed across calls.
     */
    private long     timeInserting;
    private long     timeUpdating;
    private long     timeLookingUp;
    private long     fetchTime;
    private long     totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
                           String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        Statement statement = null;
        ResultSet resultSet = null;

        this.dwSchemaName = dwSchemaName;
        // A single holder is reused for every row and cleared with resetAll before each fill, so
        // no value leaks from the previous row.
        ExecResIterMetrics record = new ExecResIterMetrics();

        try {
            statement = dataWarehouseConnection.createStatement();

            long lookupStart = System.currentTimeMillis();
            // The date id is computed once and inlined into the query as a literal, so every row
            // of this run carries the same DATE_ID.
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            // The inner DISTINCT collapses rows that the left joins repeat with identical values,
            // so a result linked twice through the same iteration and plan is counted once; the
            // outer GROUP BY then counts results per combination. ITERATION_ID example:
            // ER.ITERATION_ID 5 gives 5, while 1 with no lookup match gives -1. TESTPLAN_ID
            // example: TC.TESTPLAN_ID 7 gives 7, while -1 or a missing test case falls back to the
            // work item's plan, else -1.
            StringBuilder query = new StringBuilder("SELECT ITERATION_ID,TESTCASE_ID,DATE_ID,VERDICT,ASSETREGISTRY_ID,EXECRES_CLASS_ID,TESTPLAN_ID,PROJECT_ID,")
                    .append(" COUNT(EXECUTION_RESULT_ID) AS TOTAL_EXERES FROM (")
                    .append(" SELECT  DISTINCT ").append(dateId).append(" AS DATE_ID,ER.PROJECT_ID,")
                    .append(" ER.EXECUTION_RESULT_ID, ER.EXECRES_CLASS_ID, ER.TESTCASE_ID,")
                    .append(" CASE WHEN ER.ITERATION_ID>1 THEN ER.ITERATION_ID")
                    .append(" ELSE COALESCE(I.ITERATION_ID,-1) END AS ITERATION_ID,")
                    .append(" UPPER(ER.VERDICT) AS VERDICT, COALESCE(TP.ASSETREGISTRY_ID,-1) AS ASSETREGISTRY_ID,")
                    .append(" CASE WHEN TC.TESTPLAN_ID>-1 THEN TC.TESTPLAN_ID ELSE COALESCE(EWI.TESTPLAN_ID,-1) END AS TESTPLAN_ID ")
                    .append(" FROM ").append(odsSchemaName).append(".EXECUTION_RESULT ER")
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".TESTCASE TC ON ER.TESTCASE_ID=TC.TESTCASE_ID")
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".TESTPLAN TP ON TC.TESTPLAN_ID=TP.TESTPLAN_ID")
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECRES_EXECWKITEM_LOOKUP L ON ER.EXECUTION_RESULT_ID=L.EXECUTION_RESULT_ID")
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I ON I.EXECWORKITEM_ID=L.EXECWORKITEM_ID")
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_WORKITEM EWI ON EWI.EXECWORKITEM_ID=L.EXECWORKITEM_ID")
                    .append(" WHERE ER.EXECUTION_RESULT_ID>-1 AND ER.ISSOFTDELETED=0").append(") TEMP ")
                    .append(" GROUP BY ITERATION_ID,TESTCASE_ID,DATE_ID,VERDICT,ASSETREGISTRY_ID,EXECRES_CLASS_ID,TESTPLAN_ID,PROJECT_ID");

            long startFetch = System.currentTimeMillis();
            resultSet = statement.executeQuery(query.toString());
            fetchTime += System.currentTimeMillis() - startFetch;

            // Prepared only after the query has run, using the schema name stored above.
            prepareStatements(dataWarehouseConnection);

            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
            while (true) {
                startFetch = System.currentTimeMillis();
                // Only the cursor advance is timed here, so fetchTime covers both query execution
                // and row fetching.
                boolean notDone = resultSet.next();
                fetchTime += System.currentTimeMillis() - startFetch;

                if (!notDone)
                    break;

                record.resetAll();
                record.iterationId = resultSet.getInt("ITERATION_ID");
                record.testCaseId = resultSet.getInt("TESTCASE_ID");
                record.dateId = resultSet.getInt("DATE_ID");
                record.verdict = resultSet.getString("VERDICT");
                record.assertRegistryId = resultSet.getInt("ASSETREGISTRY_ID");
                record.execResClassId = resultSet.getInt("EXECRES_CLASS_ID");
                record.testPlanId = resultSet.getInt("TESTPLAN_ID");
                record.projectId=resultSet.getInt("PROJECT_ID");
                // Count of distinct execution results in this group, from the COUNT in the query.
                record.totalExecResults = resultSet.getInt("TOTAL_EXERES");

                ++selected;
                transformRecord(dataWarehouseConnection, record, idHolder);
            }
        } catch (SQLException e1) {
            logger.error(e1.getMessage(), e1);
            succeeded = false;
        } finally {
            // Statistics are refreshed even after a failure; an error here is only logged and does
            // not change succeeded.
            try{
            	dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_EXECUTION_RES_ITER_METRICS");
            	dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_EXEC_RESULT_ITER_METRICS");
            } catch ( TeamRepositoryException e2){
            	logger.error(e2.getMessage(), e2);
            }
            try {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
                closeStatements();
            } catch (SQLException e) {
                // Returning from inside finally ends execute with false, but the inner finally
                // still logs counts and times first.
                succeeded = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }

        return succeeded;
    }

    /**
     * Both insert statements share one column list whose eleven placeholders match the parameter
     * indices set in insertRecord; changing column order means changing both places.
     */
    private void prepareStatements(Connection conn)
                                                throws SQLException {

        StringBuilder insertSQL = new StringBuilder("EXERES_METRICS_ID, TOTAL_EXERES, ITERATION_ID, TESTCASE_ID,  ")
                .append("DATE_ID, VERDICT_ID,ASSETREGISTRY_ID, REC_DATETIME, EXECRES_CLASS_ID, TESTPLAN_ID, PROJECT_ID ")
                .append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)
                .append(".F_EXECUTION_RES_ITER_METRICS (").append(insertSQL);
        StringBuilder insDWCurSnapSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)
                .append(".F_C_EXEC_RESULT_ITER_METRICS (").append(insertSQL);
        insertRecordStmt = conn.prepareStatement(insDWSb.toString());
        insertRecordCSStmt = conn.prepareStatement(insDWCurSnapSb.toString());
        // Looks up a verdict id by name in D_VERDICT.
        lookupVerdictStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "VERDICT_ID", "D_VERDICT"));
    }

    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(insertRecordCSStmt);
        ETLUtil.closeStatement(lookupVerdictStmt);
    }

    private void transformRecord(Connection dw, ExecResIterMetrics record, ETLUtil.IdHolder idHolder) throws SQLException {

        long lookupStart = System.currentTimeMillis();
        // The verdict arrives upper-cased from the query, so the lookup matches on the upper-case
        // name.
        record.verdictId = ETLLookups.lookupIdFromName(dw, record.verdict, lookupVerdictStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;

        loadRecordIntoDW(dw, record, idHolder);
    }

    private void loadRecordIntoDW(Connection dw, ExecResIterMetrics record, ETLUtil.IdHolder idHolder)
                                                                                                       throws SQLException {
        int tableId = -1;
        long lookupStart = System.currentTimeMillis();
        // The id is generated against F_EXECUTION_RES_ITER_METRICS only and reused for the second
        // table, so both rows share the same EXERES_METRICS_ID; idHolder carries state between
        // rows.
        tableId = ETLUtil.generateId(dw, "EXERES_METRICS_ID", "F_EXECUTION_RES_ITER_METRICS",
                                                    dwSchemaName, 0, idHolder);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        record.execResMetricId = tableId;

        // Both tables receive identical values apart from the timestamp taken inside insertRecord.
        insertRecord(dw, insertRecordStmt, record);
        insertRecord(dw, insertRecordCSStmt, record);
    }

    private void insertRecord(Connection dw, PreparedStatement statement, ExecResIterMetrics record)
                                                   throws SQLException {
        statement.setInt(1, record.execResMetricId);
        statement.setInt(2, record.totalExecResults);
        statement.setInt(3, record.iterationId);
        statement.setInt(4, record.testCaseId);
        statement.setInt(5, record.dateId);
        statement.setInt(6, record.verdictId);
        statement.setInt(7, record.assertRegistryId);
        // The timestamp is taken per insert, so the two rows for one record may differ slightly.
        statement.setTimestamp(8, ETLUtil.getCurrentTime());
        statement.setInt(9, record.execResClassId);
        statement.setInt(10, record.testPlanId);
        statement.setInt(11, record.projectId);

        // Timing starts after parameter binding, so timeInserting measures only statement
        // execution.
        long insertStart = System.currentTimeMillis();

        statement.execute();

        ++inserted;
        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Mutable row holder whose -1 defaults mirror the -1 fallbacks the query uses for missing ids.
     */
    private class ExecResIterMetrics {
        public int    execResMetricId   = -1;
        public int    dateId            = -1;
        public int    testCaseId        = -1;
        public int    assertRegistryId  = -1;
        public int    testPlanId        = -1;
        public int    execResClassId    = -1;
        public int    projectId = -1;

        public String verdict;
        public int    verdictId         = -1;

        public int    iterationId       = -1;

        /**
         * Defaults to 0 rather than -1 because it is a count, not an id.
         */
        public int    totalExecResults;

        /**
         * Restores every field to its initial default so the reused holder starts each row clean.
         */
        public void resetAll() {
            execResMetricId = -1;
            dateId = -1;
            testCaseId = -1;
            assertRegistryId = -1;
            testPlanId = -1;
            execResClassId = -1;
            projectId = -1;
            verdict = null;
            verdictId = -1;
            iterationId = -1;
            totalExecResults = 0;
        }
    }
}
