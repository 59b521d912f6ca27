/*
 * Reads requirement hierarchy links whose upper and lower requirements sit in different
 * collections, counts the distinct lower requirements per group, and writes each group as one row
 * into two fact tables. execute builds and runs the grouping query, prepares both insert
 * statements, then walks the result set and passes each row to loadRecordIntoDW, which gives it
 * the next metric id and queues it in both batches. The id counter, batch counter, record counters
 * and timers are instance fields shared by these methods and logged in the finally block.
 * initPrepareStatements must run before any row is loaded, because loading uses the prepared
 * statements it creates.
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
 * Loads data into the collection fact tables for upstream requirement coverage.
 */
public class RequirementUpstreamCoverageByCollectionCovered implements IStarETLBuild {

    private static final String F_C_TABLE = "F_C_RQRMNT_UPCOVER_BYCOLL"; //$NON-NLS-1$
    /**
     * Table whose REQ_METRIC_ID column is passed to ETLUtil.generateId to seed the metric id
     * counter.
     */
    private static final String F_TABLE = "F_RQRMNT_UPCOVER_BYCOLL"; //$NON-NLS-1$

    private PreparedStatement insertRecordStmt;
    private PreparedStatement insertRecordCSStmt;
    private String dwSchemaName;
    /**
     * Next metric id to hand out; it stays -1 until execute sets it and then grows by one per
     * selected row, so a row gets the same id in both tables.
     */
    private int baseMetricId = -1;
    /**
     * Rows queued since the build started; each hundredth row triggers a batch flush on both
     * statements.
     */
    private long insertedBatchCount;
    
    /**
     * selected counts result rows read; inserted counts addBatch calls, so it grows by two for
     * each selected row.
     */
    private long selected, updated, inserted;
    private long ignored;
    /**
     * Timers in milliseconds: timeLookingUp covers the id and date lookups, fetchTime covers the
     * query and every next() call, and timeInserting covers only the batch flushes, not addBatch.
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
        Statement statement = null;
        ResultSet resultSet = null;
        this.dwSchemaName = dwSchemaName;
        ReqRefMetrics reqRefMetrics = new ReqRefMetrics();

        try {
            long s1 = System.currentTimeMillis();
            baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0);
            timeLookingUp += System.currentTimeMillis() - s1;

            s1 = System.currentTimeMillis();
            // The date id is looked up once and written into the SELECT as a literal, so every row
            // of a run carries the same DATE_ID.
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
                    dwSchemaName, dataWarehouseConnection, dbVendor);
            timeLookingUp += System.currentTimeMillis() - s1;

            // UP is the successor and LOW the predecessor of each link, and the type comes from
            // the upper requirement's type, matched by name ignoring case. Each group of lower
            // owner, type, link type and collection pair gives one row; COUNT(DISTINCT) means that
            // lower requirements 10 and 11 in collection 5, linked to upper requirements in
            // collection 7 with the same owner, type and link type, give one row with
            // TOTAL_LOWER_RQRMNTS 2, even if 10 has several such links.
            StringBuilder selectSQL = new StringBuilder("SELECT DISTINCT ") //$NON-NLS-1$
                    .append(dateId).append(" AS DATE_ID,") //$NON-NLS-1$
                    .append(" LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
                    .append(" LOWC.REQUIREMENT_COLLECTION_ID AS LOWER_COLLECTION_ID,") //$NON-NLS-1$
                    .append(" UPC.REQUIREMENT_COLLECTION_ID AS UPPER_COLL_ID, H.LINK_TYPE_ID,") //$NON-NLS-1$
                    .append(" COUNT(DISTINCT LOW.REQUIREMENT_ID) AS TOTAL_LOWER_RQRMNTS") //$NON-NLS-1$
                    .append(" FROM ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT UP ON H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT LOW ON H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UPC ON UP.REQUIREMENT_ID = UPC.REQUIREMENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LOWC ON LOW.REQUIREMENT_ID = LOWC.REQUIREMENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(T.NAME) = UPPER(UP.REQUIREMENT_TYPE) ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" WHERE UP.REQUIREMENT_ID > -1 AND LOW.REQUIREMENT_ID > -1 AND UP.ISSOFTDELETED = 0 AND LOW.ISSOFTDELETED = 0 ") //$NON-NLS-1$
                    //exclude coverage within the same collection
                    .append(" AND UPC.REQUIREMENT_COLLECTION_ID <> LOWC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                    //exclude pairs whose upper requirement also belongs to the lower requirement's collection
                    .append(" AND NOT EXISTS ( ") //$NON-NLS-1$
                    .append("SELECT 1 FROM ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP UC") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT_HIERARCHY H ON H.SUCC_REQUIREMENT_ID = UC.REQUIREMENT_ID") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP LC ON LC.REQUIREMENT_ID = H.PRED_REQUIREMENT_ID ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(" WHERE UC.REQUIREMENT_COLLECTION_ID = LC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                    .append(" AND LC.REQUIREMENT_COLLECTION_ID = LOWC.REQUIREMENT_COLLECTION_ID ") //$NON-NLS-1$
                    .append(" AND H.SUCC_REQUIREMENT_ID = UP.REQUIREMENT_ID ") //$NON-NLS-1$
                    .append(" AND H.PRED_REQUIREMENT_ID = LOW.REQUIREMENT_ID )") //$NON-NLS-1$
                    .append(" GROUP BY LOW.OWNER_ID, T.REQUIREMENT_TYPE_ID, H.LINK_TYPE_ID, LOWC.REQUIREMENT_COLLECTION_ID, UPC.REQUIREMENT_COLLECTION_ID"); //$NON-NLS-1$
            statement = dataWarehouseConnection.createStatement();

            // Times only the execution of the query; reading the rows is timed in the loop.
            long t = System.currentTimeMillis();
            resultSet = statement.executeQuery(selectSQL.toString());
            fetchTime += System.currentTimeMillis() - t;
            // create statements to insert into the fact tables
            initPrepareStatements(dataWarehouseConnection);

            // next() is timed on each pass so that fetching rows adds to fetchTime, apart from the
            // insert work.
            do {
                t = System.currentTimeMillis();
                boolean hasNext = resultSet.next();
                fetchTime += System.currentTimeMillis() - t;
                if (!hasNext)
                    break;
                // The same holder object is reused for every row; its values are bound into the
                // batch before the next row overwrites them.
                reqRefMetrics.dateId = resultSet.getInt("DATE_ID"); //$NON-NLS-1$
                reqRefMetrics.lowerCollectionId = resultSet.getInt("LOWER_COLLECTION_ID"); //$NON-NLS-1$
                reqRefMetrics.lowerOwnerId = resultSet.getInt("OWNER_ID"); //$NON-NLS-1$
                reqRefMetrics.lowerTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
                reqRefMetrics.totalLowerCount = resultSet.getInt("TOTAL_LOWER_RQRMNTS"); //$NON-NLS-1$
                reqRefMetrics.upCollId = resultSet.getInt("UPPER_COLL_ID"); //$NON-NLS-1$
                reqRefMetrics.linkTypeId = resultSet.getInt("LINK_TYPE_ID"); //$NON-NLS-1$
                // always set coverage id to 1
                reqRefMetrics.coverageId = 1;
                selected++;
                loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
            } while (true);
        } catch (SQLException e) {
            // Any SQLException from the lookups, the query or a batch flush ends the loop and
            // marks the build failed; the finally block still closes the statements and logs
            // statistics.
            logger.error(e.getMessage(), e);
            succeeded = false;
        } finally {
            try {
                // Errors from closing the insert statements are only logged and do not change the
                // result.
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
                // Returning here from inside finally still runs the inner finally first, so
                // statistics are logged with succeeded already false.
                succeeded = false;
                return false;
            } finally { // always log the build statistics
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
            }

        }
        return succeeded;
    }

    /**
     * The template keeps a %s right after the schema name; Formatter fills it with each table
     * suffix, so for schema DW one statement becomes INSERT INTO DW.F_RQRMNT_UPCOVER_BYCOLL (...).
     * Both statements share the same column list and parameter order.
     */
    private void initPrepareStatements(Connection conn) throws SQLException {
        StringBuilder insertSQL = new StringBuilder(" INSERT INTO ") //$NON-NLS-1$
                .append(dwSchemaName)
                .append("%s") //$NON-NLS-1$
		.append(" (REQ_METRIC_ID, DATE_ID, LOWER_OWNER_ID, REQUIREMENT_TYPE_ID,") //$NON-NLS-1$
		.append(" COVERAGE_ID, LOWER_COLLECTION_ID, UPPER_COLL_ID, LINK_TYPE_ID,") //$NON-NLS-1$
		.append(" TOTAL_COVERED_LOW_RQRMNTS, REC_DATETIME) ") //$NON-NLS-1$
                .append(" VALUES (?,?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$
	insertRecordStmt = conn
		.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_RQRMNT_UPCOVER_BYCOLL") //$NON-NLS-1$
			.toString());
	insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertSQL.toString(), ".F_C_RQRMNT_UPCOVER_BYCOLL") //$NON-NLS-1$
    		.toString());
    }

    private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics)
            throws SQLException {
        // Uses the current id, then advances it: with a seed of 500, the first row gets 500 and
        // the second 501.
        reqRefMetrics.reqMetricId = baseMetricId++;

        insertRecord(dw, insertRecordStmt, reqRefMetrics);
        insertRecord(dw, insertRecordCSStmt, reqRefMetrics);

        insertedBatchCount++;

        // A run of 250 rows flushes after rows 100 and 200; the last 50 stay queued when the loop
        // ends, and the statements then go to closeStatements.
        if((insertedBatchCount%100) == 0) {
			long s1 = System.currentTimeMillis();
            insertRecordStmt.executeBatch();
            insertRecordCSStmt.executeBatch();
			timeInserting += System.currentTimeMillis() - s1;
        }

    }
    
    /**
     * The parameter order must match the column list built in initPrepareStatements. REC_DATETIME
     * is read again on each call, so the two tables' copies of a row can get slightly different
     * timestamps.
     */
    private void insertRecord(Connection dw,
            PreparedStatement statement, ReqRefMetrics requMetrics)
            throws SQLException {

        statement.setInt(1, requMetrics.reqMetricId);
        statement.setInt(2, requMetrics.dateId);
        statement.setInt(3, requMetrics.lowerOwnerId);
        statement.setInt(4, requMetrics.lowerTypeId);
        statement.setInt(5, requMetrics.coverageId);
        statement.setInt(6, requMetrics.lowerCollectionId);
		statement.setInt(7, requMetrics.upCollId);	
		statement.setInt(8, requMetrics.linkTypeId);		
        statement.setInt(9, requMetrics.totalLowerCount);
        statement.setTimestamp(10, ETLUtil.getCurrentTime());
        statement.addBatch();
        inserted++;
    }

    private void closeStatements() throws SQLException {
        ETLUtil.closeBatchStatement(insertRecordStmt);
        ETLUtil.closeBatchStatement(insertRecordCSStmt);
    }

    /**
     * A mutable holder for one result row. Ids default to -1 and the count to 0 until the loop
     * sets them.
     */
    private class ReqRefMetrics {

        public int dateId = -1;
        public int lowerCollectionId = -1;
        public int lowerOwnerId = -1;
        public int lowerTypeId = -1;
        public int coverageId = -1;
        public int linkTypeId = -1;
        public int upCollId = -1;
        public int reqMetricId = -1;

        public int totalLowerCount = 0;
    }
}
