/*
 * Builds one snapshot of requirement downstream-coverage facts. A single aggregate query over the
 * ODS requirement hierarchy and collection lookups returns one row per owner, requirement type,
 * link type and pair of collections, with a count of upper requirements. execute streams each row
 * through loadRecordIntoDW, which assigns the next metric id and adds the same values to insert
 * batches for two fact tables. initPrepareStatements must run before the first row is loaded,
 * because loadRecordIntoDW and insertRecord use the statements it stores in fields. Counters and
 * timers accumulate in instance fields and are logged when execute finishes.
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
 * Counters and timers are never reset inside execute, so a second call on the same instance keeps
 * adding to the totals of the first.
 */
public class RequirementDownstreamCoverageByCollectionCovered implements IStarETLBuild
{

    /**
     * Companion fact table that receives every row also written to F_TABLE, with the same metric
     * id.
     */
    private static final String F_C_TABLE =  "F_C_RQRMNT_DOWNGAP_BYCOLL";
    private static final String F_TABLE =  "F_RQRMNT_DOWNGAP_BYCOLL"; //$NON-NLS-1$
    
    /**
     * Both are set by initPrepareStatements; if the query fails before that call, they are still
     * null when closeStatements runs.
     */
    private PreparedStatement insertRecordStmt, insertRecordCSStmt;    
    private String dwSchemaName;
    /**
     * Next metric id to hand out; it stays -1 until generateId assigns it at the start of execute.
     */
    private int baseMetricId = -1;
    /**
     * Counts loaded rows rather than insert calls, and drives the flush every 100 rows.
     */
    private long insertedBatchCount;
    private long selected;  //Number of records selected from ODS
    private long updated;  //Number of records updated in Fact table
    /**
     * Incremented once per table in insertRecord, so it ends at twice the value of selected.
     */
    private long inserted;  //Number of records inserted into Fact table
    private long ignored;   //Number of records ignored
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    /**
     * Covers both the executeQuery call and every resultSet.next call.
     */
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection,
            String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        
        boolean succeeded = true;
        Statement statement = null;
        ResultSet resultSet = null;
        this.dwSchemaName = dwSchemaName;

        StringBuilder selectSQL;
        ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
        try {
            long time = System.currentTimeMillis();

            // Generate first metric id for the fact table
            baseMetricId = ETLUtil.generateId(dataWarehouseConnection,
                    "REQ_METRIC_ID", //$NON-NLS-1$
                    "F_RQRMNT_DOWNGAP_BYCOLL", dwSchemaName, 0); //$NON-NLS-1$

            // timeLookingUp collects both the id generation and the date lookup below.
            timeLookingUp += System.currentTimeMillis() - time;
            time = System.currentTimeMillis();

            // Get current date ID
            int date = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
                    dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - time;


            //Query for determining total number of upper level requirements for which none of the downstream requirements
            //belong to the same collection to which its upper level requirements belong to
             selectSQL = new StringBuilder("SELECT DISTINCT ").append(date)  //$NON-NLS-1$
                .append(" AS DATE_ID,") //$NON-NLS-1$
                .append(" UP.OWNER_ID, T.REQUIREMENT_TYPE_ID, ") //$NON-NLS-1$
                .append(" UPC.REQUIREMENT_COLLECTION_ID AS UPPER_COLLECTION_ID, ") //$NON-NLS-1$
                .append(" LOWC.REQUIREMENT_COLLECTION_ID AS LOWER_COLL_ID, H.LINK_TYPE_ID, ") //$NON-NLS-1$
                .append(" COUNT(DISTINCT UP.REQUIREMENT_ID) AS TOTAL_UPPER_RQRMNTS FROM ").append(odsSchemaName) //$NON-NLS-1$
                .append(".REQUIREMENT_HIERARCHY H JOIN ").append(odsSchemaName).append(".REQUIREMENT UP ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID JOIN ") //$NON-NLS-1$ //$NON-NLS-2$
                .append(odsSchemaName).append(".REQUIREMENT LOW ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID JOIN ") //$NON-NLS-1$
                .append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID JOIN ") //$NON-NLS-1$
                .append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID JOIN ") //$NON-NLS-1$
                .append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE) ") //$NON-NLS-1$
                .append(" WHERE UP.REQUIREMENT_ID > -1 AND LOW.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 AND LOW.ISSOFTDELETED = 0 ") //$NON-NLS-1$
                .append(" AND UPC.REQUIREMENT_COLLECTION_ID <> LOWC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                .append(" AND NOT EXISTS ( ") //$NON-NLS-1$
                .append("SELECT 1 FROM ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UC JOIN ").append(odsSchemaName) //$NON-NLS-1$ //$NON-NLS-2$
                .append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID JOIN ").append(odsSchemaName) //$NON-NLS-1$
                .append(".REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ") //$NON-NLS-1$
                .append(" WHERE UC.REQUIREMENT_COLLECTION_ID = LC.REQUIREMENT_COLLECTION_ID ")  //$NON-NLS-1$
                .append(" AND LC.REQUIREMENT_COLLECTION_ID = UPC.REQUIREMENT_COLLECTION_ID ")  //$NON-NLS-1$
                .append(" AND H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ")  //$NON-NLS-1$
                .append(" AND H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID ) ")  //$NON-NLS-1$
                .append(" GROUP BY UP.OWNER_ID, T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID, UPC.REQUIREMENT_COLLECTION_ID, LOWC.REQUIREMENT_COLLECTION_ID");  //$NON-NLS-1$

            // The query keeps hierarchy links whose upper and lower requirements are live (id
            // above -1, not soft-deleted) and sit in different collections, and it drops any pair
            // that also shares the upper requirement's collection. It matches requirement type by
            // name, ignoring case, and embeds the date id as a literal, so every row carries
            // today's id.
            statement = dataWarehouseConnection.createStatement();

            time = System.currentTimeMillis();
            // The whole aggregate comes back in one result set that is read row by row below.
            resultSet = statement.executeQuery(selectSQL.toString());
            fetchTime += System.currentTimeMillis() - time;

            // Prepared only after the query succeeds, so a query failure leaves both statements
            // null.
            initPrepareStatements(dataWarehouseConnection);
            while (true) {
                time = System.currentTimeMillis();
                boolean resultAvailable = resultSet.next();
                fetchTime += System.currentTimeMillis() - time;

                if (!resultAvailable)
                    break;
                // One ReqRefMetrics instance is reused; every field is overwritten for each row,
                // so no value carries over between rows.
                reqRefMetrics.dateId = resultSet.getInt("DATE_ID");               //$NON-NLS-1$
                reqRefMetrics.upperCollectionId = resultSet.getInt("UPPER_COLLECTION_ID");//$NON-NLS-1$
                reqRefMetrics.upperOwnerId = resultSet.getInt("OWNER_ID");        //$NON-NLS-1$
                reqRefMetrics.upperTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID");//$NON-NLS-1$
                reqRefMetrics.totalUpperCount = resultSet.getInt("TOTAL_UPPER_RQRMNTS");//$NON-NLS-1$
                reqRefMetrics.lowCollId = resultSet.getInt("LOWER_COLL_ID"); //$NON-NLS-1$
                reqRefMetrics.linkTypeId = resultSet.getInt("LINK_TYPE_ID"); //$NON-NLS-1$
                // Every row of this build is recorded with coverage id 1.
                reqRefMetrics.coverageId = 1;
                selected += 1;
                loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
            }
        }
        catch (SQLException e) {
            // A failure in the query, in next or in a batch flush ends the loop and marks the
            // build as failed.
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            {
                try {
                    // A failure here is only logged and does not change succeeded.
                    closeStatements();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
                try {
                    if (resultSet != null)
                        resultSet.close();
                    if (statement != null)
                        statement.close();
                } catch (SQLException e) {
                    // Returning from within finally makes execute return false even if the loop
                    // succeeded; the inner finally still logs the counts and times first.
                    succeeded = false;
                    return false;
                } 
                finally
                {
                   EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                   EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                   // Measured from the start of execute, so it includes the time spent closing
                   // statements.
                   totalTime = System.currentTimeMillis() - startTime;
                   EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                   EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
                }
             }
        }
        return succeeded;
    }

    private void initPrepareStatements(Connection conn) throws SQLException
    {
        // The "%s" is later filled with '.' plus a table name, giving for example "INSERT INTO
        // <dwSchema>.F_RQRMNT_DOWNGAP_BYCOLL (...)".
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" (REQ_METRIC_ID, DATE_ID, UPPER_OWNER_ID, REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
            .append(" COVERAGE_ID, UPPER_COLLECTION_ID, LOWER_COLL_ID, LINK_TYPE_ID,") //$NON-NLS-1$
            .append(" TOTAL_UPPER_RQRMNTS, REC_DATETIME) ") //$NON-NLS-1$
            .append(" VALUES (?,?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$
        insertRecordStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),
                        '.' + F_TABLE).toString());
        insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(),
                        '.' + F_C_TABLE).toString());
    }

    private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics)
                    throws SQLException {
        // Postfix increment: the first row gets the generated id N and the next row gets N+1; both
        // tables receive the same id for a row.
        reqRefMetrics.reqMetricId = baseMetricId++;
        insertRecord(dw, insertRecordStmt, reqRefMetrics);
        insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
        insertedBatchCount++;
        // With 250 rows, the batches are executed after rows 100 and 200, and the last 50 rows are
        // still pending in both statements when closeStatements is called.
        if (insertedBatchCount % 100 == 0) {
            long time = System.currentTimeMillis();
            insertRecordStmt.executeBatch();
            insertRecordCSStmt.executeBatch();
            timeInserting += System.currentTimeMillis() - time;
        }
       
    }
    
    private void insertRecord(Connection dw, PreparedStatement statement, ReqRefMetrics requMetrics) throws SQLException 
    {
        // Parameter order follows the column list in initPrepareStatements, from REQ_METRIC_ID to
        // REC_DATETIME.
        statement.setInt( 1, requMetrics.reqMetricId );
        statement.setInt( 2, requMetrics.dateId );
        statement.setInt( 3, requMetrics.upperOwnerId );
        statement.setInt( 4, requMetrics.upperTypeId );
        statement.setInt( 5, requMetrics.coverageId );
        statement.setInt( 6, requMetrics.upperCollectionId );
        statement.setInt( 7, requMetrics.lowCollId );
        statement.setInt( 8, requMetrics.linkTypeId );
        statement.setInt( 9, requMetrics.totalUpperCount );
        // The timestamp is taken anew for each insert rather than once per run.
        statement.setTimestamp( 10, ETLUtil.getCurrentTime() );
        statement.addBatch();
        inserted++;
    }

    private void closeStatements() throws SQLException
    {
        ETLUtil.closeBatchStatement(insertRecordStmt);
        ETLUtil.closeBatchStatement(insertRecordCSStmt);
    }

    /**
     * Mutable holder for one query row while it is copied into both insert batches.
     */
    private class ReqRefMetrics 
    {
        public int dateId = -1;
        public int upperCollectionId = -1;
        public int upperOwnerId = -1;
        public int upperTypeId = -1;
        public int coverageId = -1;
        public int linkTypeId = -1;
        public int lowCollId = -1;
        public int reqMetricId = -1;
        /**
         * Unlike the id fields, which default to -1, the count defaults to 0.
         */
        public int totalUpperCount = 0;
       
    }
}
