/*
 * Builds requirement coverage fact rows by counting, per project and requirement type, the
 * distinct upper and lower requirements joined through requirement hierarchy links. Each result
 * row is written to two fact tables with the same metric id, the current date id and fixed link
 * and coverage values. execute runs the steps in order: it fetches a starting metric id and the
 * date id, runs the query, prepares both insert statements, then passes each row to
 * loadRecordIntoDW, which numbers it and batches it through insertRecord. Counters and millisecond
 * timers held in fields are shared by these methods and logged when execute ends.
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
import java.util.Formatter;

import org.apache.commons.logging.Log;

public class RequirementCoverageUpDownCovered implements IStarETLBuild {

    private static final String F_C_TABLE = "F_C_RQRMNT_COVERAGE_BYCOLL";
    private static final String F_TABLE = "F_RQRMNT_COVERAGE_BYCOLL";
    /**
     * Stays -1 until execute reads the starting id; loadRecordIntoDW then advances it once per
     * selected row.
     */
    private int baseMetricId = -1;
    /**
     * One insert per target table, built from the same SQL template by initPrepareStatements and
     * used in pairs for every row.
     */
    private PreparedStatement insertRecordStmt, insertRecordCSStmt;
    /**
     * Row counters and elapsed times in milliseconds, summed by the methods below and reported in
     * execute's final block.
     */
    private long insertedBatchCount, selected, updated, inserted, ignored,
            timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;
    private String dwSchemaName;

    @Override
    public boolean execute(Connection dataWarehouseConnection,
            String odsSchemaName, String calmSchemaName, String dwSchemaName,
            Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass()
                .getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean success = true;

        Statement stmt = null;
        ResultSet result = null;
        this.dwSchemaName = dwSchemaName;
        ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
        try {
            long start = System.currentTimeMillis();
            // The starting id is read against F_TABLE only, yet the same numbers go into both
            // tables.
            baseMetricId = ETLUtil.generateId(dataWarehouseConnection,
                    "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
            timeLookingUp += System.currentTimeMillis() - start;

            // get current date id
            start = System.currentTimeMillis();
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
                    dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - start;

            // The first half groups links by the successor's project and type and counts distinct
            // successors as upper requirements. The second half groups by the predecessor's
            // project and type and counts distinct predecessors as lower ones. Each half puts 0 in
            // the other count. A link is kept only when neither requirement is soft-deleted and
            // both type names match a D_REQUIREMENT_TYPE name ignoring case. A project and type
            // found on both sides therefore yields two rows, e.g. (P, T, 3, 0) and (P, T, 0, 5).
            // UNION removes only rows that are identical in all four columns.
            StringBuilder selectSQL = new StringBuilder(
                    "SELECT U.PROJECT_ID, U.REQUIREMENT_TYPE_ID, ")
                    .append(" U.TOTAL_UPPER_RQRMNTS, 0 AS TOTAL_LOWER_RQRMNTS FROM ")
                    .append("(SELECT COUNT(DISTINCT H.SUCC_REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS, ")
                    .append(" UR.PROJECT_ID, UT.REQUIREMENT_TYPE_ID FROM ")
                    .append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ")
                    .append("JOIN ").append(odsSchemaName)
                    .append(".REQUIREMENT LR ON H.PRED_REQUIREMENT_ID = LR.REQUIREMENT_ID ")
                    .append("JOIN ").append(odsSchemaName)
                    .append(".REQUIREMENT UR ON H.SUCC_REQUIREMENT_ID = UR.REQUIREMENT_ID ")
                    .append("JOIN ").append(dwSchemaName)
                    .append(".D_REQUIREMENT_TYPE LT ON UPPER(LT.NAME) = UPPER(LR.REQUIREMENT_TYPE) ")
                    .append("JOIN ").append(dwSchemaName)
                    .append(".D_REQUIREMENT_TYPE UT ON UPPER(UT.NAME) = UPPER(UR.REQUIREMENT_TYPE) ")
                    .append(" WHERE UR.ISSOFTDELETED = 0 AND LR.ISSOFTDELETED = 0 ")
                    .append(" GROUP BY UR.PROJECT_ID, UT.REQUIREMENT_TYPE_ID) U ")
                    .append(" UNION ")
                    .append(" SELECT L.PROJECT_ID, L.REQUIREMENT_TYPE_ID, ")
                    .append(" 0 AS TOTAL_UPPER_RQRMNTS, L.TOTAL_LOWER_RQRMNTS FROM ")
                    .append(" (SELECT COUNT(DISTINCT H.PRED_REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS, ")
                    .append(" LR.PROJECT_ID, LT.REQUIREMENT_TYPE_ID FROM ")
                    .append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ")
                    .append("JOIN ").append(odsSchemaName)
                    .append(".REQUIREMENT LR ON H.PRED_REQUIREMENT_ID = LR.REQUIREMENT_ID ")
                    .append("JOIN ").append(odsSchemaName)
                    .append(".REQUIREMENT UR ON H.SUCC_REQUIREMENT_ID = UR.REQUIREMENT_ID ")
                    .append("JOIN ").append(dwSchemaName)
                    .append(".D_REQUIREMENT_TYPE LT ON UPPER(LT.NAME) = UPPER(LR.REQUIREMENT_TYPE) ")
                    .append("JOIN ").append(dwSchemaName)
                    .append(".D_REQUIREMENT_TYPE UT ON UPPER(UT.NAME) = UPPER(UR.REQUIREMENT_TYPE) ")
                    .append(" WHERE UR.ISSOFTDELETED = 0 AND LR.ISSOFTDELETED = 0 ")
                    .append(" GROUP BY LR.PROJECT_ID, LT.REQUIREMENT_TYPE_ID) L");

            stmt = dataWarehouseConnection.createStatement();
            start = System.currentTimeMillis();
            result = stmt.executeQuery(selectSQL.toString());
            fetchTime += System.currentTimeMillis() - start;
            // The inserts are prepared only after the query has succeeded, and loadRecordIntoDW
            // needs them before the first row.
            initPrepareStatements(dataWarehouseConnection);

            while (true) {
                // the final next() that ends the loop is timed as well
                start = System.currentTimeMillis();
                boolean notDone = result.next();
                fetchTime += System.currentTimeMillis() - start;
                if (!notDone) {
                    break;
                }
                // One ReqRefMetrics object is reused, so every field is overwritten for each row.
                // The date id is the same for the whole run.
                reqRefMetrics.dateId = dateId;

                reqRefMetrics.requirementTypeId = result
                        .getInt("REQUIREMENT_TYPE_ID");
                // Every row gets link type -1 and coverage 1, whatever the query returned.
                reqRefMetrics.linkTypeId = -1;
                reqRefMetrics.totalUpperCount = result
                        .getInt("TOTAL_UPPER_RQRMNTS");
                reqRefMetrics.totalLowerCount = result
                        .getInt("TOTAL_LOWER_RQRMNTS");
                reqRefMetrics.projectId = result.getInt("PROJECT_ID");
                reqRefMetrics.coverageId = 1;
                selected++;
                loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            success = false;
        } finally {

            try {
                // The insert statements are closed before the statistics updates on both tables.
                // Any exception here is only logged and leaves success unchanged.
                closeStatements();

                dwService.updateStatistics(dataWarehouseConnection,
                        dwSchemaName, F_TABLE);
                dwService.updateStatistics(dataWarehouseConnection,
                        dwSchemaName, F_C_TABLE);

            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }

            try {
                if (result != null)
                    result.close();
                if (stmt != null)
                    stmt.close();

            } catch (SQLException e) {
                // A failure while closing the query's result set or statement marks the build as
                // failed, even if every row loaded.
                success = false;
            } finally {
                // Logging runs on every path out of the try, including after a SQLException, so
                // partial counts and times are still reported.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
                        updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
                        timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass()
                        .getSimpleName(), success);

            }
        }
        return success;
    }

    private void initPrepareStatements(Connection conn) throws SQLException {
        // %s follows the schema name and is filled with ".F_RQRMNT_COVERAGE_BYCOLL" or
        // ".F_C_RQRMNT_COVERAGE_BYCOLL", giving "schema.table" for each statement. The nine
        // placeholders follow the column list, so lower comes before upper.
        StringBuilder sql = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
                .append("%s")
                .append(" (REQ_METRIC_ID, DATE_ID, PROJECT_ID, REQUIREMENT_TYPE_ID, LINK_TYPE_ID,")
                .append(" COVERAGE_ID, TOTAL_LOWER_RQRMNTS, TOTAL_UPPER_RQRMNTS, REC_DATETIME) ")
                .append(" VALUES (?,?,?,?,?,?,?,?,?)");
        insertRecordStmt = conn.prepareStatement(new Formatter().format(
                sql.toString(), "." + F_TABLE).toString());
        insertRecordCSStmt = conn.prepareStatement(new Formatter().format(
                sql.toString(), "." + F_C_TABLE).toString());
    }

    private void loadRecordIntoDW(Connection conn, ReqRefMetrics reqRefMetrics)
            throws SQLException {
        // Post-increment gives the current value to this row. With a starting id of 500, the rows
        // get 500, 501, 502, and so on.
        reqRefMetrics.reqMetricId = baseMetricId++;
        insertRecord(conn, insertRecordStmt, reqRefMetrics);
        // Both tables get an identical row apart from the timestamp, which insertRecord reads on
        // each call.
        insertRecord(conn, insertRecordCSStmt, reqRefMetrics);
        insertedBatchCount++;
        // The pair of batches is sent together after every 100th row, e.g. after rows 100 and 200,
        // so both tables hold the same number of sent rows at each flush.
        if (insertedBatchCount % 100 == 0) {
            long start = System.currentTimeMillis();
            insertRecordStmt.executeBatch();
            insertRecordCSStmt.executeBatch();
            timeInserting += System.currentTimeMillis() - start;
        }
    }

    private void insertRecord(Connection conn, PreparedStatement statement,
            ReqRefMetrics requMetrics) throws SQLException {
        statement.setInt(1, requMetrics.reqMetricId);
        statement.setInt(2, requMetrics.dateId);
        statement.setInt(3, requMetrics.projectId);
        statement.setInt(4, requMetrics.requirementTypeId);
        statement.setInt(5, requMetrics.linkTypeId);
        statement.setInt(6, requMetrics.coverageId);
        statement.setInt(7, requMetrics.totalLowerCount);
        statement.setInt(8, requMetrics.totalUpperCount);
        statement.setTimestamp(9, ETLUtil.getCurrentTime());
        statement.addBatch();
        // Counts batch entries rather than rows read, so each selected row adds 2, one per table.
        inserted++;
    }

    private void closeStatements() throws SQLException {
        ETLUtil.closeBatchStatement(insertRecordStmt);
        ETLUtil.closeBatchStatement(insertRecordCSStmt);
    }

    /**
     * Mutable holder for one result row. The constructor's -1 and 0 values are defaults that
     * execute overwrites before each insert.
     */
    private class ReqRefMetrics {
        public int dateId;
        public int projectId;
        public int requirementTypeId;
        public int coverageId;
        public int linkTypeId;
        public int reqMetricId;
        public int totalUpperCount, totalLowerCount;

        public ReqRefMetrics() {
            dateId = -1;
            projectId = -1;
            requirementTypeId = -1;
            coverageId = -1;
            linkTypeId = -1;
            reqMetricId = -1;
            totalUpperCount = totalLowerCount = 0;
        }
    }

}
