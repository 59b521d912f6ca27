/*
 * Builds one snapshot of requirement and testcase metrics in the warehouse. A single aggregate
 * query over the ODS requirement, testcase link and revision history tables yields one row per
 * combination of attributes. transformRecord resolves each row's text attributes to dimension ids.
 * loadRecordIntoDW then writes the row to two fact tables under one generated metric id.
 * initPrepareStatements must run before the row loop, closeStatements runs once at the end, and
 * the counters and timers are instance fields that execute adds to without resetting.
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

public class RequirementTestcaseMetricsFactETL implements IStarETLBuild {

    /**
     * Holder for one grouped row; execute creates a single instance and overwrites its fields for
     * every row, so ids looked up for one row stay in place until the next row replaces them.
     */
    private class RequirementTestcaseMetrics {

        public int dateId = -1;
        public int releaseId = -1;
        public int ownerId = -1;
        public int projectId = -1;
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
        public int testcaseId = -1;
        public int reqTypeId = -1;

        /* Temp values from OLTP */
        String priority = null;
        /**
         * Each of these upper-cased names is passed to its own dimension lookup in
         * transformRecord, and the result goes into the matching id field above.
         */
        String stability = null;
        String difficulty = null;
        String state = null;
        String status = null;
        String reqType = null;
    }

    /**
     * Both use the same column list and bind order and differ only in target table, so every row
     * is written to both tables.
     */
    private PreparedStatement insertRecordStmt;
    private PreparedStatement insertRecordCSStmt;

    /**
     * Prepared once per run in initPrepareStatements and reused for every row's lookup.
     */
    private PreparedStatement lookupStateDimStmt;
    private PreparedStatement lookupStatusDimStmt;
    private PreparedStatement lookupStabilityDimStmt;
    private PreparedStatement lookupPriorityDimStmt;
    private PreparedStatement lookupDifficultyDimStmt;
    private PreparedStatement lookupReqTypeDimStmt;

    /**
     * Set at the start of execute because initPrepareStatements and loadRecordIntoDW read it; both
     * would build wrong SQL if it were still unset.
     */
    private String dwSchemaName;

    /**
     * selected counts rows read and inserted counts executed inserts; each row is inserted twice,
     * so a run with 10 rows and no failures ends with selected 10 and inserted 20.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;
    /**
     * Elapsed milliseconds summed from System.currentTimeMillis differences around each phase.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Runs the whole build and returns false if any SQLException occurs while querying, looking up
     * or inserting, or while closing statements.
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        Statement stmt = null;
        ResultSet rs = null;

        this.dwSchemaName = dwSchemaName;
        RequirementTestcaseMetrics requMetrics = new RequirementTestcaseMetrics();

        try {
            long lookupStart = System.currentTimeMillis();
            // Computed once from the current time, so every row written in this run carries the
            // same snapshot date.
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            // The inner SELECT DISTINCT groups per requirement and linked testcase, counting its
            // revisions (0 when the LEFT JOIN finds none) and using -1 for a requirement with no
            // testcase. The outer query groups by the upper-cased attributes, counting
            // requirements and summing changes. Example: two requirements with equal attributes
            // and no testcase, with 3 and 0 revisions, give one row with TOTAL_COUNT 2 and
            // TOTAL_CHANGES 3. A requirement linked to two testcases is counted once under each
            // testcase.
            StringBuilder selectSQL = new StringBuilder(" SELECT  ").append(
                    " DATE_ID,REQUIREMENT_CLASS_ID,COUNT(REQUIREMENT_ID) AS TOTAL_COUNT,COMPONENT_ID,OWNER_ID, ")
                    .append(" PROJECT_ID,PLANNED_ITERATION_ID,RELEASE_ID,STATUS, ")
                    .append(" STABILITY,DIFFICULTY,REQUIREMENT_STATE, PRIORITY, REQUIREMENT_TYPE, SUM(TOTAL_CHANGES) AS TOTAL_CHANGES, TESTCASE_ID ")
                    .append(" FROM ")
                    .append(" (SELECT DISTINCT ").append(dateId).append(
                            " AS DATE_ID,R.REQUIREMENT_CLASS_ID,R.REQUIREMENT_ID,R.COMPONENT_ID,R.OWNER_ID, ").append(
                            " R.PROJECT_ID,R.PLANNED_ITERATION_ID,R.RELEASE_ID,UPPER(R.STATUS) AS STATUS, ").append(
                            " UPPER(R.STABILITY) AS STABILITY,UPPER(R.DIFFICULTY) AS DIFFICULTY, ").append(
                            " UPPER(R.REQUIREMENT_STATE) AS REQUIREMENT_STATE, ").append(
                            " UPPER(R.PRIORITY) AS PRIORITY, ").append(" UPPER(R.REQUIREMENT_TYPE) AS REQUIREMENT_TYPE, ").append(
                            " COUNT(RR.REQUIREMENT_REVISION_ID) AS TOTAL_CHANGES, ").append(
                            " COALESCE(TC.TESTCASE_ID,-1) AS TESTCASE_ID ").append(" FROM ").append(odsSchemaName).append(
                            ".REQUIREMENT R ").append(" LEFT JOIN ").append(odsSchemaName).append(
                            ".REQUIREMENT_TESTCASE_LOOKUP TC ON TC.REQUIREMENT_ID=R.REQUIREMENT_ID ").append(
                            " LEFT JOIN ").append(odsSchemaName).append(
                            ".REQUIREMENT_REVISION_HISTORY RR ON R.REQUIREMENT_ID=RR.REQUIREMENT_ID ")
                    .
                    // We only care about real requirements, ignore the record with id=-1
                    append(" WHERE R.REQUIREMENT_ID <> -1 GROUP BY R.REQUIREMENT_ID," +
                            "R.REQUIREMENT_CLASS_ID,R.COMPONENT_ID,R.OWNER_ID, ")
                    .append(
                            " R.PROJECT_ID,R.PLANNED_ITERATION_ID,R.RELEASE_ID,R.STATUS,R.STABILITY,R.DIFFICULTY,R.REQUIREMENT_STATE,R.PRIORITY,TC.TESTCASE_ID,R.REQUIREMENT_TYPE ) TEMP ")
                    .append(" GROUP BY  REQUIREMENT_CLASS_ID,COMPONENT_ID,OWNER_ID,").append(
                            " PROJECT_ID,PLANNED_ITERATION_ID,DATE_ID,RELEASE_ID,STATUS,STABILITY,DIFFICULTY,REQUIREMENT_STATE,PRIORITY,TESTCASE_ID,REQUIREMENT_TYPE");

            // A plain Statement suffices because only the schema name and the numeric date id are
            // concatenated into the query.
            stmt = dataWarehouseConnection.createStatement();
            long startFetch = System.currentTimeMillis();
            rs = stmt.executeQuery(selectSQL.toString());
            fetchTime += System.currentTimeMillis() - startFetch;
            // Must come before the loop, since transformRecord and insertRecord use these
            // statements.
            initPrepareStatements(dataWarehouseConnection);
            // One holder is passed to every generateId call in this run.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
            startFetch = System.currentTimeMillis();
            // startFetch is reset after each transform, so fetchTime counts only time spent in
            // rs.next() and not lookups or inserts.
            while (rs.next()) {
                fetchTime += System.currentTimeMillis() - startFetch;

                requMetrics.dateId = rs.getInt("DATE_ID");
                requMetrics.reqClassId = rs.getInt("REQUIREMENT_CLASS_ID");
                requMetrics.totalCount = rs.getInt("TOTAL_COUNT");
                requMetrics.componentId = rs.getInt("COMPONENT_ID");
                requMetrics.ownerId = rs.getInt("OWNER_ID");
                requMetrics.projectId = rs.getInt("PROJECT_ID");
                requMetrics.iterationId = rs.getInt("PLANNED_ITERATION_ID");
                requMetrics.releaseId = rs.getInt("RELEASE_ID");
                requMetrics.status = rs.getString("STATUS");
                requMetrics.stability = rs.getString("STABILITY");
                requMetrics.difficulty = rs.getString("DIFFICULTY");
                requMetrics.state = rs.getString("REQUIREMENT_STATE");
                requMetrics.priority = rs.getString("PRIORITY");
                requMetrics.totalChanges = rs.getInt("TOTAL_CHANGES");
                requMetrics.testcaseId = rs.getInt("TESTCASE_ID");
                requMetrics.reqType = rs.getString("REQUIREMENT_TYPE");
                selected++;

                transformRecord(dataWarehouseConnection, requMetrics, idHolder);
                startFetch = System.currentTimeMillis();
            }
            fetchTime += System.currentTimeMillis() - startFetch;
        }
        catch (SQLException ex) {
            logger.error(ex.getMessage(), ex);
            succeeded = false;
        }
        finally {
            try {
                // Runs in finally, so statistics on both fact tables are refreshed even after a
                // failed run.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_REQUI_TCASE_METRICS");
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_REQUI_TCASE_METRICS");
            }
            catch (TeamRepositoryException ex) {
                logger.error(ex.getMessage(), ex);
                /* Swallowing exception - No side effects to continue */
            }

            try {
                // Either object may still be null if the query failed before it was created.
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                closeStatements();
            }
            catch (SQLException ex) {
                succeeded = false;
                return false;
            }
            finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                // Measured after statistics and closing, so totalTime includes both.
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }

        return succeeded;
    }

    /**
     * The SQL keeps a %s after the schema name; Formatter fills it with ".F_REQUI_TCASE_METRICS"
     * or ".F_C_REQUI_TCASE_METRICS" to give the two qualified table names. The order of the 18
     * columns must match the parameter indexes bound in insertRecord.
     */
    private void initPrepareStatements(Connection conn) throws SQLException {
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s").append(
                " (TOTAL_REQUIREMENTS, ITERATION_ID, DATE_ID, RELEASE_ID,").append(
                " PROJECT_ID, REQUIREMENT_CLASS_ID, COMPONENT_ID, RESOURCE_ID, ").append(
                " TOTAL_CHANGES, PRIORITY_ID, STATUS_ID, STATE_ID, ").append(
                " STABILITY_ID, DIFFICULTY_ID, TESTCASE_ID, REC_DATETIME, REQ_METRIC_ID, REQUIREMENT_TYPE_ID) ").append(
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        /* INSERT */
        insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),
                ".F_REQUI_TCASE_METRICS").toString());
        insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),
                ".F_C_REQUI_TCASE_METRICS").toString());

        /* Dimension Lookups */
        lookupStateDimStmt = conn.prepareStatement(ETLLookups
                .lookupIdWithNameSQL(dwSchemaName, "STATE_ID", "D_REQUIREMENT_STATE"));
        // Each lookup SQL is built by ETLLookups from an id column and a dimension table name in
        // the warehouse schema.
        lookupStatusDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATUS_ID",
                "D_STATUS"));
        lookupStabilityDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STABILITY_ID",
                "D_STABILITY"));
        lookupDifficultyDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "DIFFICULTY_ID",
                "D_DIFFICULTY"));
        lookupPriorityDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "PRIORITY_ID",
                "D_PRIORITY"));
        lookupReqTypeDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName,
                "REQUIREMENT_TYPE_ID", "D_REQUIREMENT_TYPE"));
    }

    /**
     * Resolves the six text attributes to dimension ids through lookupIdFromName, timing each
     * lookup separately into timeLookingUp, then hands the row on for insertion.
     */
    private void transformRecord(Connection dw, RequirementTestcaseMetrics requMetrics, ETLUtil.IdHolder idHolder)
            throws SQLException {
        long lookupStart = System.currentTimeMillis();
        requMetrics.stateId = ETLLookups.lookupIdFromName(dw, requMetrics.state, lookupStateDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        lookupStart = System.currentTimeMillis();
        requMetrics.statusId = ETLLookups.lookupIdFromName(dw, requMetrics.status, lookupStatusDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        lookupStart = System.currentTimeMillis();
        requMetrics.stabilityId = ETLLookups.lookupIdFromName(dw, requMetrics.stability, lookupStabilityDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        lookupStart = System.currentTimeMillis();
        requMetrics.difficultyId = ETLLookups.lookupIdFromName(dw, requMetrics.difficulty, lookupDifficultyDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        lookupStart = System.currentTimeMillis();
        requMetrics.priorityId = ETLLookups.lookupIdFromName(dw, requMetrics.priority, lookupPriorityDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;
        lookupStart = System.currentTimeMillis();

        /* Look up REQ_TYPE dimension identifier value to match the name of the requirement type */
        requMetrics.reqTypeId = ETLLookups.lookupIdFromName(dw, requMetrics.reqType, lookupReqTypeDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;

        loadRecordIntoDW(dw, requMetrics, idHolder);
    }

    /**
     * Generates one REQ_METRIC_ID from F_REQUI_TCASE_METRICS and writes it to both tables, so the
     * two tables' rows pair up by that id. Id generation time is counted as lookup time.
     */
    private void loadRecordIntoDW(Connection dw, RequirementTestcaseMetrics requMetrics, ETLUtil.IdHolder idHolder)
            throws SQLException {

        int metricId = -1;
        long lookupStart = System.currentTimeMillis();

        metricId = ETLUtil.generateId(dw, "REQ_METRIC_ID", "F_REQUI_TCASE_METRICS", dwSchemaName, 0, idHolder);

        requMetrics.reqMetricId = metricId;

        timeLookingUp += System.currentTimeMillis() - lookupStart;

        insertRecord(dw, insertRecordStmt, requMetrics);
        insertRecord(dw, insertRecordCSStmt, requMetrics);
    }

    /**
     * Binds the 18 parameters in the column order declared in initPrepareStatements and runs a
     * single insert; only the execute call is timed as inserting.
     */
    private void insertRecord(Connection dw, PreparedStatement insertStmt, RequirementTestcaseMetrics requMetrics)
            throws SQLException {
        insertStmt.setInt(1, requMetrics.totalCount);
        insertStmt.setInt(2, requMetrics.iterationId);
        insertStmt.setInt(3, requMetrics.dateId);
        insertStmt.setInt(4, requMetrics.releaseId);
        insertStmt.setInt(5, requMetrics.projectId);
        insertStmt.setInt(6, requMetrics.reqClassId);
        insertStmt.setInt(7, requMetrics.componentId);
        insertStmt.setInt(8, requMetrics.ownerId);
        insertStmt.setInt(9, requMetrics.totalChanges);
        insertStmt.setInt(10, requMetrics.priorityId);
        insertStmt.setInt(11, requMetrics.statusId);
        insertStmt.setInt(12, requMetrics.stateId);
        insertStmt.setInt(13, requMetrics.stabilityId);
        insertStmt.setInt(14, requMetrics.difficultyId);
        insertStmt.setInt(15, requMetrics.testcaseId);
        // Taken per insert, so the two tables' REC_DATETIME for the same row can differ slightly.
        insertStmt.setTimestamp(16, ETLUtil.getCurrentTime());
        insertStmt.setInt(17, requMetrics.reqMetricId);
        insertStmt.setInt(18, requMetrics.reqTypeId);
        
        long insertStart = System.currentTimeMillis();

        insertStmt.execute();

        // Only reached when execute returns, so a failed insert is not counted.
        inserted++;

        timeInserting += System.currentTimeMillis() - insertStart;
    }

    /**
     * Closes the two insert statements and all six lookup statements prepared in
     * initPrepareStatements.
     */
    private void closeStatements() throws SQLException {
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
