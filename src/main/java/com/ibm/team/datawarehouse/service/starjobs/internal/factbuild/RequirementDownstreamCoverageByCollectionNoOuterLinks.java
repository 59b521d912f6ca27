/*
 * Builds by-collection downstream coverage facts for requirements. One aggregate query over the
 * ODS requirement, collection and hierarchy tables returns a row per owner, requirement type and
 * upper collection, and each row is written to both F_RQRMNT_DOWNGAP_BYCOLL and
 * F_C_RQRMNT_DOWNGAP_BYCOLL. execute takes a starting metric id and a date id, runs the query,
 * opens the two batched inserts through initPrepareStatements and then walks the result set.
 * loadRecordIntoDW assigns ids and flushes both batches together, while insertRecord binds one row
 * into a given statement. The instance fields hold the prepared statements, the running metric id,
 * and the counters and timings logged when the run ends.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RequirementDownstreamCoverageByCollectionNoOuterLinks implements IStarETLBuild {

    /**
     * Second target table; it gets a copy of every row written to F_TABLE, with the same
     * REQ_METRIC_ID.
     */
    private static final String F_C_TABLE = "F_C_RQRMNT_DOWNGAP_BYCOLL"; //$NON-NLS-1$

    private static final String F_TABLE = "F_RQRMNT_DOWNGAP_BYCOLL"; //$NON-NLS-1$

    /**
     * One prepared insert per target table, created by initPrepareStatements only after the query
     * has run, and closed in closeStatements.
     */
    private PreparedStatement insertRecordStmt;

    private PreparedStatement insertRecordCSStmt;

    private String dwSchemaName;

    /**
     * Next REQ_METRIC_ID to hand out. It is -1 until execute sets it from ETLUtil.generateId, then
     * it is post-incremented once per selected row.
     */
    private int baseMetricId = -1;

    /**
     * Counts rows across both tables as one per selected row; each multiple of 100 triggers
     * executeBatch on both statements.
     */
    private long insertedBatchCount;

    /**
     * Mutable holder for one output row. execute reuses a single instance and overwrites it for
     * each result row, which works because JDBC addBatch captures the bound values before the next
     * row is read.
     */
    private class ReqRefMetrics {

        public int dateId = -1;

        public int upperCollectionId = -1;

        public int upperOwnerId = -1;

        public int upperTypeId = -1;

        public int coverageId = -1;

        public int linkTypeId = -1;

        public int lowCollId = -1;

        public int reqMetricId = -1;

        public int totalUpperCount = 0;

    }

    /**
     * Counters reported by EtlLoggingUtil when the run ends; inserted rises once per table, so a
     * full run leaves it at twice selected.
     */
    private long selected;

    private long updated;

    private long inserted;

    private long ignored;

    /**
     * Elapsed milliseconds per phase, summed over the run and logged with totalTime.
     */
    private long timeInserting;

    private long timeUpdating;

    private long timeLookingUp;

    private long fetchTime;

    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        Statement stmt = null;
        ResultSet rs = null;
        this.dwSchemaName = dwSchemaName;

        ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

        try {
            long lookupStart = System.currentTimeMillis();
            // The id sequence is read from REQ_METRIC_ID in F_TABLE only; rows in F_C_TABLE reuse
            // the same ids.
            baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            // Generate current datetime to use for all inserted/updated rows
            // during the current ETL run.
            lookupStart = System.currentTimeMillis();
            // Computed once, so every row of this run shares it; it is spliced into the SELECT as
            // a literal DATE_ID column.
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            // Counts, per owner, requirement type and upper collection, the distinct non-deleted
            // requirements (id above -1) that have a hierarchy predecessor LOW in the same
            // collection and no other predecessor in a different collection. For example, a
            // requirement in collection A with predecessors in A and in B fails the NOT EXISTS
            // test and is left out, one whose predecessors all sit in A is counted, and one with
            // no predecessor is dropped by the inner joins. Inside the subquery, the alias H
            // refers to the subquery's own hierarchy join.
            StringBuilder selectInsertUN = new StringBuilder(
                    "SELECT " + "DISTINCT " + dateId + " AS DATE_ID,").append(" UP.OWNER_ID, T.REQUIREMENT_TYPE_ID,") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            .append(" UPC.REQUIREMENT_COLLECTION_ID AS UPPER_COLLECTION_ID,") //$NON-NLS-1$
                            .append(" COUNT(DISTINCT UP.REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS FROM ") //$NON-NLS-1$
                            .append(odsSchemaName).append(".").append("REQUIREMENT UP JOIN ").append(dwSchemaName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            .append(".")
                            .append("D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE) JOIN ") //$NON-NLS-1$ //$NON-NLS-2$
                            .append(odsSchemaName).append(".")
                            .append("REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID JOIN ") //$NON-NLS-1$ //$NON-NLS-2$
                            .append(odsSchemaName).append(".") //$NON-NLS-1$
                            .append("REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID JOIN ") //$NON-NLS-1$
                            .append(odsSchemaName).append(".") //$NON-NLS-1$
                            .append("REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOWC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID JOIN ") //$NON-NLS-1$
                            .append(odsSchemaName).append(".") //$NON-NLS-1$
                            .append("REQUIREMENT LOW ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID ") //$NON-NLS-1$
                            .append(" WHERE UP.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 ") //$NON-NLS-1$
                            .append(" AND UPC.REQUIREMENT_COLLECTION_ID = LOWC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                            .append(" AND NOT EXISTS ( ") //$NON-NLS-1$
                            .append(" SELECT 1 FROM ").append(odsSchemaName).append(".") //$NON-NLS-1$ //$NON-NLS-2$
                            .append("REQUICOL_REQUIREMENT_LOOKUP UC JOIN ").append(odsSchemaName).append("." + //$NON-NLS-1$ //$NON-NLS-2$
                                    "REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID JOIN ") //$NON-NLS-1$
                            .append(odsSchemaName).append(".") //$NON-NLS-1$
                            .append("REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ") //$NON-NLS-1$
                            .append(" WHERE UC.REQUIREMENT_COLLECTION_ID = UPC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                            .append(" AND LC.REQUIREMENT_COLLECTION_ID <> LOWC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                            .append(" AND H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ") //$NON-NLS-1$
                            .append(" AND H.PRED_REQUIREMENT_ID <> LOW.REQUIREMENT_ID ) ") //$NON-NLS-1$
                            .append(" GROUP BY UP.OWNER_ID, T.REQUIREMENT_TYPE_ID, UPC.REQUIREMENT_COLLECTION_ID"); //$NON-NLS-1$

            stmt = dataWarehouseConnection.createStatement();
            long startFetch = System.currentTimeMillis();
            rs = stmt.executeQuery(selectInsertUN.toString());
            fetchTime += System.currentTimeMillis() - startFetch;

            initPrepareStatements(dataWarehouseConnection);
            startFetch = System.currentTimeMillis();
            // fetchTime measures only time spent inside next(): the clock restarts after each
            // load, and the addition after the loop covers the final call that returned false.
            while (rs.next()) {
                fetchTime += System.currentTimeMillis() - startFetch;

                reqRefMetrics.dateId = rs.getInt("DATE_ID"); //$NON-NLS-1$
                reqRefMetrics.upperCollectionId = rs.getInt("UPPER_COLLECTION_ID"); //$NON-NLS-1$
                reqRefMetrics.upperOwnerId = rs.getInt("OWNER_ID"); //$NON-NLS-1$
                reqRefMetrics.upperTypeId = rs.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
                reqRefMetrics.totalUpperCount = rs.getInt("TOTAL_UPPER_RQRMNTS"); //$NON-NLS-1$
                // Lower collection and link type are not taken from the query; every row stores -1
                // for both and 0 for coverage.
                reqRefMetrics.lowCollId = -1;
                reqRefMetrics.linkTypeId = -1;
                reqRefMetrics.coverageId = 0;

                selected++;

                loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
                startFetch = System.currentTimeMillis();
            }
            fetchTime += System.currentTimeMillis() - startFetch;

        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            // Statement cleanup and the statistics refresh for both tables run whether or not the
            // build failed; their errors are logged but do not change the result.
            try {
                closeStatements();
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_TABLE);
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_C_TABLE);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            // If closing the result set or statement throws, the run is logged as failed, and the
            // return inside finally makes execute return false.
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();

                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);

                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);

            } catch (SQLException e) {
                succeeded = false;
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
                return false;
            }
        }
        return succeeded;
    }

    private void initPrepareStatements(Connection conn) throws SQLException {

        // The template is formatted twice, once per table, so both inserts share one column list
        // and ten parameters.
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO "). //$NON-NLS-1$
                append(dwSchemaName).append("%s"). // %s is replaced by the fact table name //$NON-NLS-1$
                append(" (REQ_METRIC_ID, DATE_ID, UPPER_OWNER_ID, REQUIREMENT_TYPE_ID,"). //$NON-NLS-1$
                append(" COVERAGE_ID, UPPER_COLLECTION_ID, LOWER_COLL_ID, LINK_TYPE_ID,"). //$NON-NLS-1$
                append(" TOTAL_UPPER_RQRMNTS, REC_DATETIME) ") //$NON-NLS-1$
                .append(" VALUES (?,?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$

        insertRecordStmt = conn.prepareStatement(String.format(insertSQL.toString(), "." + F_TABLE)); //$NON-NLS-1$

        insertRecordCSStmt = conn.prepareStatement(String.format(insertSQL.toString(), "." + F_C_TABLE)); //$NON-NLS-1$

    }

    private void loadRecordIntoDW(Connection dw, ReqRefMetrics requMetrics) throws SQLException {
        // Post-increment: with baseMetricId at 500, the first row gets 500 and the next gets 501.
        requMetrics.reqMetricId = baseMetricId++;
        insertRecord(dw, insertRecordStmt, requMetrics);
        insertRecord(dw, insertRecordCSStmt, requMetrics);
        insertedBatchCount++;
        // Both batches are executed together at 100, 200 and so on, keeping the two tables in
        // step. A remainder (250 rows leaves 50) stays queued until closeStatements passes the
        // statements to ETLUtil.closeBatchStatement.
        if (insertedBatchCount % 100 == 0) {
            long insertStart = System.currentTimeMillis();
            insertRecordStmt.executeBatch();
            insertRecordCSStmt.executeBatch();
            timeInserting += System.currentTimeMillis() - insertStart;
        }

    }

    /**
     * Binds the ten values in the order of the INSERT column list and queues them. REC_DATETIME
     * comes from a separate ETLUtil.getCurrentTime() call for each row in each table.
     */
    private void insertRecord(Connection dw, PreparedStatement statement, ReqRefMetrics requMetrics) throws SQLException {
        statement.setInt(1, requMetrics.reqMetricId);
        statement.setInt(2, requMetrics.dateId);
        statement.setInt(3, requMetrics.upperOwnerId);
        statement.setInt(4, requMetrics.upperTypeId);
        statement.setInt(5, requMetrics.coverageId);
        statement.setInt(6, requMetrics.upperCollectionId);
        statement.setInt(7, requMetrics.lowCollId);
        statement.setInt(8, requMetrics.linkTypeId);
        statement.setInt(9, requMetrics.totalUpperCount);
        statement.setTimestamp(10, ETLUtil.getCurrentTime());

        statement.addBatch();
        // Counts queued rows, not executed ones.
        inserted++;
    }

    /**
     * Called from the finally block in execute, including runs where the query failed before
     * initPrepareStatements ran.
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeBatchStatement(insertRecordStmt);
        ETLUtil.closeBatchStatement(insertRecordCSStmt);
    }

}
