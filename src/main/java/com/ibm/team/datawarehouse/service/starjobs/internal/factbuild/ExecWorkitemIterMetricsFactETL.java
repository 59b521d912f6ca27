/*
 * Builds a metrics snapshot of execution work items. One aggregate query over the ODS tables
 * groups non-deleted execution work items by date, class, project, iteration, test plan,
 * configuration and verdict, and for each group counts the items and sums their weights. Each
 * grouped row is copied into one reused holder object. Its verdict text is then turned into a
 * verdict dimension id, a new metric id is generated, and the row is inserted into both the
 * history fact table and the current-snapshot fact table. The insert and lookup statements are
 * prepared once per run. Table statistics are refreshed, statements are closed, and the counters
 * and timings kept in fields are logged at the end.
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

public class ExecWorkitemIterMetricsFactETL implements IStarETLBuild {

    /**
     * Holds one grouped query row; every field is overwritten from the result set before the row
     * is transformed, except the two ids that the transform steps fill in afterwards.
     */
    private class ExecWorkitemItrMetrics {
        public int dateId = -1;
        public int testPlanId = -1;
        public int projectId = -1;
        public int execWorkitemClassId = -1;
        public int configurationId = -1;
        public int verdictId = -1;
        public int iterationId = -1;
        public int sumWeight = 0;
        public int numberExecWKItem = 0;
        public int execWorkitemItrMetricId = -1;
        String verdict = null;
    }


    // prepared statements
    private PreparedStatement insertRecordStmt;
    /**
     * Same insert as insertRecordStmt but aimed at the current-snapshot table
     * F_C_EXEC_WORKITEM_ITER_METRICS.
     */
    private PreparedStatement insertRecordCSStmt;
    /**
     * Verdict dimension lookup, handed to ETLLookups for every row.
     */
    private PreparedStatement lookupDimStmt;


    /*
     * database schema name
     */
    private String dwSchemaName;

    /*
     * used for statistics
     */
    private long selected;
    private long updated;
    private long inserted;
    private long ignored;
    /**
     * The time fields are sums of System.currentTimeMillis differences, in milliseconds.
     */
    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection, java.lang.String,
     * java.lang.String, java.lang.String, org.apache.commons.logging.Log, java.lang.String,
     * com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
     */
    @Override
    public boolean execute(final Connection dataWarehouseConnection, final String odsSchemaName,
            final String calmSchemaName, final String dwSchemaName, final Log logger, final String dbVendor,
            final IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean result = true;
        Statement selectSTMT = null;
        ResultSet resultSet = null;
        this.dwSchemaName = dwSchemaName;
        int dateId;
        // A single instance serves every row of the loop, so no state from one group is kept once
        // the next row is read.
        ExecWorkitemItrMetrics execWIItr = new ExecWorkitemItrMetrics();
        try {
            long lookupStart = System.currentTimeMillis();
            // The date id is resolved once for the current time and written into the query as a
            // literal, so every grouped row carries the same DATE_ID.
            dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);

            timeLookingUp += System.currentTimeMillis() - lookupStart;

            // The test plan comes from the work item when it is above -1, otherwise from its test
            // case, otherwise -1; for example C.TESTPLAN_ID=-1 with TC.TESTPLAN_ID=7 gives 7.
            // Verdicts are upper-cased so differently cased values fall into one group, and a null
            // weight counts as 0. DISTINCT removes repeated joined rows, but an item linked to
            // several iterations still appears once per iteration.
            StringBuilder SQL = new StringBuilder(" SELECT DATE_ID, EXECWORKIT_CLASS_ID, PROJECT_ID, ")
                    .append(" ITERATION_ID, TESTPLAN_ID, CONFIGURATION_ID, VERDICT, ")
                    .append(" count(EXECWORKITEM_ID) AS NUMBER_EXECWKITM, sum(WEIGHT) AS SUM_WEIGHT ").append(" FROM ( ")
                    .append(" SELECT  DISTINCT ").append(dateId).append(" AS DATE_ID, C.EXECWORKIT_CLASS_ID, ")
                    .append(" C.EXECWORKITEM_ID,").append(" C.PROJECT_ID,")
                    .append(" COALESCE(I.ITERATION_ID,-1) AS ITERATION_ID,")
                    .append(" CASE WHEN C.TESTPLAN_ID>-1 THEN  C.TESTPLAN_ID ELSE COALESCE(TC.TESTPLAN_ID,-1) END AS TESTPLAN_ID, ")
                    .append(" COALESCE(C.CONFIGURATION_ID,-1) AS CONFIGURATION_ID,UPPER(ER.VERDICT) AS VERDICT,")
                    .append(" COALESCE(C.WEIGHT,0) AS WEIGHT").append(" FROM ").append(odsSchemaName)
                    .append(".EXECUTION_WORKITEM C")
                    .append(" LEFT JOIN ").append(odsSchemaName).append(".EXECUTION_RESULT ER")
                    .append(" ON C.CURRENT_RESULT_ID=ER.EXECUTION_RESULT_ID").append(" LEFT JOIN ")
                    .append(odsSchemaName).append(".EXECWORKITEM_ITERATION_LOOKUP I")
                    .append(" ON I.EXECWORKITEM_ID=C.EXECWORKITEM_ID").append(" LEFT JOIN ").append(odsSchemaName)
                    .append(".TESTCASE TC").append(" ON TC.TESTCASE_ID=C.TESTCASE_ID")
                    .append(" WHERE C.EXECWORKITEM_ID <> -1 AND C.ISSOFTDELETED=0 ").append(" ) TEMP ")
                    .append(" GROUP BY DATE_ID, EXECWORKIT_CLASS_ID, PROJECT_ID, ITERATION_ID, TESTPLAN_ID, CONFIGURATION_ID, VERDICT ");

            // A plain Statement is enough because the query text holds only schema names and the
            // computed date id.
            selectSTMT = dataWarehouseConnection.createStatement();
            long startFetch = System.currentTimeMillis();
            resultSet = selectSTMT.executeQuery(SQL.toString());
            fetchTime += System.currentTimeMillis() - startFetch;
            // The statements are prepared only after the select has run, and they are reused for
            // every row below.
            initPrepareStatements(dataWarehouseConnection);
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
            while (true) {
                startFetch = System.currentTimeMillis();
                // Each call to next is timed on its own and added to fetchTime, so that figure
                // covers reading the rows as well as running the query.
                boolean hasMoreRecords = resultSet.next();
                fetchTime += System.currentTimeMillis() - startFetch;

                if (hasMoreRecords) {
                    execWIItr.dateId = resultSet.getInt("DATE_ID");
                    execWIItr.execWorkitemClassId = resultSet.getInt("EXECWORKIT_CLASS_ID");
                    execWIItr.projectId = resultSet.getInt("PROJECT_ID");
                    execWIItr.iterationId = resultSet.getInt("ITERATION_ID");
                    execWIItr.testPlanId = resultSet.getInt("TESTPLAN_ID");
                    execWIItr.configurationId = resultSet.getInt("CONFIGURATION_ID");
                    execWIItr.verdict = resultSet.getString("VERDICT");
                    execWIItr.sumWeight  = resultSet.getInt("SUM_WEIGHT");
                    execWIItr.numberExecWKItem = resultSet.getInt("NUMBER_EXECWKITM");
                    selected++;
                    // Each selected group yields two inserts, one per fact table; for example 10
                    // groups give selected=10 and inserted=20.
                    transformRecord(dataWarehouseConnection, execWIItr, idHolder);
                }
                else{
                    break;
                }
            }

        }
        catch (SQLException e) {
            // Any SQL failure in the query, a lookup or an insert ends the loop; the statistics
            // update, closing and logging in the finally blocks still run.
            logger.error(e.getMessage(), e);
            result = false;
        }
        finally {
            try {
                // Statistics are refreshed on both fact tables whether or not the build succeeded;
                // a failure here is only logged and does not change the result.
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_EXEC_WORKITEM_ITER_METRICS");
                dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "F_C_EXEC_WORKITEM_ITER_METRICS");
            }
            catch (TeamRepositoryException te) {
                logger.error(te.getMessage(), te);
            }
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (selectSTMT != null) {
                    selectSTMT.close();
                }
                closeStatements();
            }
            catch (SQLException e) {
                result = false;
                // A close failure returns false from inside the finally block, and the nested
                // finally still logs the counts and times first.
                return false;
            }
            finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                // The total is measured here, so it includes the statistics refresh and the
                // closing of statements.
                this.totalTime = System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,
                        this.totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), result);
            }
        }
        return result;
    }

    /*
     * Prepare the insert statements for the fact tables and the verdict lookup statement
     */
    private void initPrepareStatements(final Connection dataWarehouseConnection) throws SQLException {
        // The %s is replaced below with the table name, so both fact inserts share one column
        // list. dwSchemaName must already be set, which execute does before calling this. The
        // column order here must match the parameter order in insertRecord.
        StringBuilder SQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append("%s")
                .append(" (PROJECT_ID, TESTPLAN_ID, NUMBER_EXECWKITM, DATE_ID, ")
                .append(" ITERATION_ID, VERDICT_ID, EXECWORKIT_CLASS_ID, REC_DATETIME, ")
                .append(" CONFIGURATION_ID, SUM_WEIGHT, EXECWORKITEM_METRIC_ID) ")
                .append(" VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        insertRecordStmt = dataWarehouseConnection.prepareStatement(new Formatter().format(SQL.toString(),
                ".F_EXEC_WORKITEM_ITER_METRICS").toString());
        insertRecordCSStmt = dataWarehouseConnection.prepareStatement(new Formatter().format(SQL.toString(),
                ".F_C_EXEC_WORKITEM_ITER_METRICS").toString());
        // Lookup statement for the verdict dimension id in the warehouse schema.
        lookupDimStmt = dataWarehouseConnection.prepareStatement(ETLLookups.lookupVerdictIdSQL(dwSchemaName));
    }

    
    /**
     * Transform source ODS record and load into fact table
     *
     * @param dataWarehouseConnection
     * @param exeWorkitemItrMetrics
     * @param idHolder
     * @throws SQLException
     */
    private void transformRecord(final Connection dataWarehouseConnection,
            final ExecWorkitemItrMetrics exeWorkitemItrMetrics, ETLUtil.IdHolder idHolder) throws SQLException {

        long lookupStart = 0L;
        lookupStart = System.currentTimeMillis();
        // The verdict may be null when a work item has no current result, since the query joins
        // results with a LEFT JOIN.
        exeWorkitemItrMetrics.verdictId = ETLLookups.lookupDimensionId(dataWarehouseConnection, exeWorkitemItrMetrics.verdict, lookupDimStmt);
        timeLookingUp += System.currentTimeMillis() - lookupStart;

        loadRecordIntoDW(dataWarehouseConnection, exeWorkitemItrMetrics, idHolder);
    }
  
    
    
    /**
     * Insert record into fact table
     * 
     * @param dataRWarehouseConnection
     * @param exeWorkitemItrMetrics
     * @param idHolder
     * @throws SQLException
     */
    private void loadRecordIntoDW(final Connection dataRWarehouseConnection,
            final ExecWorkitemItrMetrics exeWorkitemItrMetrics, ETLUtil.IdHolder idHolder) throws SQLException {

        int metricId = -1;
        long lookupStart = 0L;

        lookupStart = System.currentTimeMillis();
        // The id is drawn for F_EXEC_WORKITEM_ITER_METRICS with the idHolder shared across the
        // whole run. The same id is then written to both tables, so each snapshot row matches its
        // history row.
        metricId = ETLUtil.generateId(dataRWarehouseConnection, "EXECWORKITEM_METRIC_ID", "F_EXEC_WORKITEM_ITER_METRICS", dwSchemaName, 0, idHolder);

        timeLookingUp += System.currentTimeMillis() - lookupStart;

        exeWorkitemItrMetrics.execWorkitemItrMetricId = metricId;
        
        // add record to fact table
        insertRecord(dataRWarehouseConnection, insertRecordStmt, exeWorkitemItrMetrics);
        // add record to FACT table current snapshot
        insertRecord(dataRWarehouseConnection, insertRecordCSStmt, exeWorkitemItrMetrics);
    }

  
    /*
     * Insert record into table
     */
    private void insertRecord(final Connection dataWarehouseConnection, PreparedStatement insertRecordStmt, final ExecWorkitemItrMetrics exeWorkitemItrMetrics)
            throws SQLException {
        // Eleven parameters are bound in the order of the insert column list, from PROJECT_ID
        // through EXECWORKITEM_METRIC_ID.
        int col = 1;
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.projectId);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.testPlanId);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.numberExecWKItem);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.dateId);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.iterationId);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.verdictId);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.execWorkitemClassId);
        // REC_DATETIME is read at each insert, so the history and snapshot rows of one group can
        // differ slightly.
        insertRecordStmt.setTimestamp(col++, ETLUtil.getCurrentTime());
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.configurationId);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.sumWeight);
        insertRecordStmt.setInt(col++, exeWorkitemItrMetrics.execWorkitemItrMetricId);
        
        long insertStart = 0L;
        insertStart = System.currentTimeMillis();
        insertRecordStmt.execute();
        // Counts every executed insert, covering both fact tables.
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }


    /**
     * Close opened prepared statements
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
        // Closes all three statements prepared in initPrepareStatements.
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(insertRecordCSStmt);
        ETLUtil.closeStatement(lookupDimStmt);
    }
}
