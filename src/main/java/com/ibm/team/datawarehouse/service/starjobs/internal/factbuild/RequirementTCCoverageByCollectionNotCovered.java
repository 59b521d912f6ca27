/*
 * Counts, per requirement collection, owner and requirement type, the live requirements that have
 * no linked test case, and writes each count as a row into both F_MEMBER_RQRMNT_TC_BYCOLL and
 * F_C_MEMBER_RQRMNT_TC_BYCOLL. execute runs one grouped SELECT over the ODS tables, copies each
 * result row into a single reused ReqRefMetrics holder and hands it to loadRecordIntoDW. That
 * method stamps a consecutive metric id and queues the row on both prepared INSERT batches through
 * insertRecord. The fields dwSchemaName and baseMetricId must be set before initPrepareStatements
 * and the row loop run; closeStatements is called in the finally block.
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

/**
 * build F_MEMBER_RQRMNT_TC_BYCOLL. Only deal with the case that requirement is not covered by test
 * case
 */
public class RequirementTCCoverageByCollectionNotCovered implements IStarETLBuild {
    /**
     * Both tables get identical rows: the same INSERT template is prepared twice, once with each
     * table name put in.
     */
    private static final String F_C_TABLE = "F_C_MEMBER_RQRMNT_TC_BYCOLL";
    private static final String F_TABLE = "F_MEMBER_RQRMNT_TC_BYCOLL";

    /**
     * Created by initPrepareStatements and used by every call to loadRecordIntoDW, so they must
     * exist before the first row is loaded.
     */
    private PreparedStatement insertRecordStmt;
    private PreparedStatement insertRecordCSStmt;
    private String dwSchemaName;

    /**
     * Holds the next REQ_METRIC_ID to hand out and is advanced once per selected row.
     */
    private int baseMetricId = -1;// base metric id.

    /**
     * Counts loaded rows, not individual inserts, so a flush happens after every 100 rows, which
     * is 100 inserts per table.
     */
    private long insertedBatchCount;
    /**
     * In execute, selected counts result rows. The counter inserted counts addBatch calls, so it
     * grows by two per row.
     */
    private long selected, updated, inserted, ignored;
    private long timeInserting, timeUpdating, timeLookingUp, fetchTime;
    private long totalTime;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection,
     * java.lang.String, java.lang.String, java.lang.String, org.apache.commons.logging.Log,
     * java.lang.String,
     * com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
     */
    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName,
            String calmSchemaName, String dwSchemaName, Log logger, String dbVendor,
            IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());

        // start timer
        long startTime = System.currentTimeMillis();

        // Only SQLExceptions from the query or the loading, or a failure while closing the result
        // set or statement, turn this false; errors from closeStatements or updateStatistics are
        // just logged.
        boolean succeeded = true;

        Statement s = null;
        ResultSet r = null;

        // Stored in a field because initPrepareStatements reads it to build the INSERT text.
        this.dwSchemaName = dwSchemaName;

        ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
        try {

            long lookupStart = System.currentTimeMillis();

            // The returned value is the first metric id used; each row then takes the next
            // consecutive value.
            this.baseMetricId =
                    ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE,
                            dwSchemaName, 0);
            timeLookingUp += System.currentTimeMillis() - lookupStart;

            lookupStart = System.currentTimeMillis();
            // Computed once and written into the SELECT as a literal, so every row of this run
            // carries the same ETL date id.
            int dateId =
                    ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,
                            dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - lookupStart;


            // The LEFT JOIN to the test case lookup followed by TESTCASE_ID IS NULL keeps only
            // requirements with no test case link. The inner JOIN drops requirements that belong
            // to no collection. COUNT(DISTINCT) counts each requirement once per collection, owner
            // and type group.
            StringBuilder selectSQL = new StringBuilder();

            selectSQL.append("SELECT ").append(dateId).append(" AS DATE_ID,") // date_id is now
                                                                              // etl date

                    .append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID,")

                    .append(" R.OWNER_ID,")

                    .append(" DT.REQUIREMENT_TYPE_ID, ") // requirement type id
                    .append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS ")

                    .append(" FROM ")
                    .append(odsSchemaName)
                    .append(".REQUIREMENT R")

                    .append(" LEFT JOIN ")
                    .append(odsSchemaName)
                    .append(".REQUIREMENT_TESTCASE_LOOKUP RT ON R.REQUIREMENT_ID = RT.REQUIREMENT_ID")

                    // only join to the requirement belong to some requirement collection
                    .append(" JOIN ")
                    .append(odsSchemaName)
                    .append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID")

                    .append(" LEFT JOIN ").append(dwSchemaName)
                    .append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME)") // map the requirement type
                                                                                               // label to its id

                    .append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0") // requirements logically not deleted, #-1 label for unassigned dimension
                    .append(" AND RT.TESTCASE_ID IS NULL")
                    .append(" GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID");


            s = dataWarehouseConnection.createStatement();

            long startFetch = System.currentTimeMillis();
            r = s.executeQuery(selectSQL.toString());
            fetchTime += System.currentTimeMillis() - startFetch;

            // Has to come after dwSchemaName is set; it runs after the query, so the INSERTs are
            // only prepared if the SELECT succeeded.
            this.initPrepareStatements(dataWarehouseConnection);

            // result set will go from left to right accordingly to the select query order

            while (true) {
                startFetch = System.currentTimeMillis();
                // next() is timed as well, because drivers may fetch rows lazily, and that cost
                // goes into fetchTime.
                boolean notDone = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!notDone) {
                    break;
                }

                // populate requirement reference metrics
                // populate DATE_ID with ETL date id, not this day.
                reqRefMetrics.dateId = r.getInt("DATE_ID");
                // The same holder is reused for every row, and every field is overwritten here or
                // in loadRecordIntoDW, so no value carries over between rows.
                reqRefMetrics.collectionId = r.getInt("COLLECTION_ID");
                reqRefMetrics.ownerId = r.getInt("OWNER_ID");
                // If a requirement type has no matching D_REQUIREMENT_TYPE name, the LEFT JOIN
                // yields NULL, and JDBC getInt turns NULL into 0.
                reqRefMetrics.requirementTypeId = r.getInt("REQUIREMENT_TYPE_ID"); // mapped

                reqRefMetrics.totalRefCount = r.getInt("TOTAL_MBR_RQRMNTS");

                // by default, set coverage_id to NOT_YET_ASSIGNED(0). No need to read from
                // result set
                reqRefMetrics.coverageId = 0;
                // no test case yet, so set test state to -1. #-1 label for unassigned dimension
                reqRefMetrics.testStateId = -1;

                selected++;

                // load row into data warehouse
                loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);

            }

        } catch (SQLException e) {
            // Any SQLException stops the loop; rows already queued but not flushed stay in the
            // batches that closeStatements receives.
            logger.error(e.getMessage(), e);
            succeeded = false;
        }

        finally {
            // execute last remaining batch inserts and close any open statements
            try {
                closeStatements();
                // Statistics on both targets are refreshed even after a failed load.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_TABLE);
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, F_C_TABLE);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                // not blocking the following statement clean up.
            }


            try {
                if (r != null) {
                    r.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // A close failure sets the result to false but is not logged.
                succeeded = false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);

                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

                totalTime = System.currentTimeMillis() - startTime;

                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp,
                        fetchTime, totalTime);

                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(),
                        succeeded);
            }
        }

        return succeeded;
    }

    /**
     * The %s right after the schema name is filled with ".TABLE". For example, with schema DW and
     * F_TABLE, the text becomes INSERT INTO DW.F_MEMBER_RQRMNT_TC_BYCOLL (...).
     */
    private void initPrepareStatements(Connection conn) throws SQLException {
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
                .append("%s")
                .append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,")
                .append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, TESTCASE_STATE_ID, TOTAL_MBR_RQRMNTS,")
                .append(" REC_DATETIME) ").append(" VALUES (?,?,?,?,?,?,?,?,?)");
        insertRecordStmt =
                conn.prepareStatement(new Formatter()
                        .format(insertSQL.toString(), "." + F_TABLE).toString());

        insertRecordCSStmt =
                conn.prepareStatement(new Formatter().format(insertSQL.toString(), "." + F_C_TABLE)
                        .toString());
    }

    /**
     * Queues one row on both tables with the same metric id and flushes both batches together, so
     * the two tables stay in step.
     */
    private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {

        // increment metric_id
        reqRefMetrics.reqMetricId = baseMetricId++;

        insertRecord(dw, insertRecordStmt, reqRefMetrics);
        insertRecord(dw, insertRecordCSStmt, reqRefMetrics);

        insertedBatchCount++;
        // With 250 rows, batches run after rows 100 and 200, and rows 201 to 250 are still queued
        // when closeStatements is called.
        if (insertedBatchCount % 100 == 0) {
            long insertStart = System.currentTimeMillis();
            insertRecordStmt.executeBatch();
            insertRecordCSStmt.executeBatch();
            timeInserting += System.currentTimeMillis() - insertStart;
        }

    }

    private void insertRecord(Connection dw, PreparedStatement s, ReqRefMetrics requMetrics)
            throws SQLException {
        // Parameter order follows the column list in initPrepareStatements: metric id, date,
        // collection, owner, type, coverage, test state, count, timestamp.
        s.setInt(1, requMetrics.reqMetricId);

        s.setInt(2, requMetrics.dateId);
        s.setInt(3, requMetrics.collectionId);
        s.setInt(4, requMetrics.ownerId);

        s.setInt(5, requMetrics.requirementTypeId);
        s.setInt(6, requMetrics.coverageId);
        s.setInt(7, requMetrics.testStateId);
        s.setInt(8, requMetrics.totalRefCount);

        // The timestamp is fetched separately for every row and for each of the two tables.
        s.setTimestamp(9, ETLUtil.getCurrentTime());

        // use batch update for performance
        s.addBatch();
        inserted++;
    }

    /**
     * Gets called from execute's finally block even if initPrepareStatements never ran, in which
     * case both statements are still null.
     */
    private void closeStatements() throws SQLException {
        ETLUtil.closeBatchStatement(insertRecordStmt);
        ETLUtil.closeBatchStatement(insertRecordCSStmt);
    }

    /**
     * Holds the column values of one output row and is reused across rows; the -1 defaults are
     * overwritten for every selected row.
     */
    private class ReqRefMetrics {

        // -1 is default when no id available.
        public int dateId = -1;
        public int collectionId = -1;
        public int ownerId = -1;
        /**
         * execute always sets this to 0 and testStateId to -1, because these rows have no test
         * case.
         */
        public int coverageId = -1; // = 0 mapped to NOT_YET_ASSIGNED
        public int testStateId = -1;
        public int requirementTypeId = -1;

        // only for the data structure, not for DB record.
        public int reqMetricId = -1;

        // result count
        public int totalRefCount = 0;

    }



}
