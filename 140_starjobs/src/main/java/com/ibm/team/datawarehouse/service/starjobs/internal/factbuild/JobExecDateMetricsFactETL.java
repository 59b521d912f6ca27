/*
 * Builds rows of the F_JOB_EXECUTION_DT_METRICS fact table from ODS job results. execute runs one
 * grouped query that counts job results started after the truncation date, per project, owner,
 * state, verdict, execution date, lab resource and job. Each result row is copied into one reused
 * JobExecDateMetrics holder. transformRecord then resolves the state, verdict and date dimension
 * ids, and loadRecordIntoDW and insertRecord give the row a new id and insert it.
 * initPrepareStatements must run before the first row is transformed, and closeStatements releases
 * those statements at the end. The counter and timer fields are never reset in this class and are
 * logged when execute finishes.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class JobExecDateMetricsFactETL implements IStarETLBuild {

    //Statements

    private PreparedStatement insertRecordStmt;
    /**
     * Lookup statements against the dimension tables in dwSchemaName; they are prepared once per
     * run and reused for every row.
     */
    private PreparedStatement lookupJRStateDimStmt;
    private PreparedStatement lookupVerdictDimStmt;
    private PreparedStatement lookupDateDimStmt;

    /**
     * Assigned at the start of execute; initPrepareStatements and the id generation in
     * loadRecordIntoDW read it, so it must be set before either runs.
     */
    private String dwSchemaName;

    //Counters

    private long selected;
    private long updated;
    private long inserted;
    private long ignored;

    //Timers

    private long timeInserting;
    private long timeUpdating;
    private long timeLookingUp;
    /**
     * fetchTime covers running the main query plus every resultSet.next call; the other timers are
     * summed the same way from System.currentTimeMillis differences, in milliseconds.
     */
    private long fetchTime;
    private long totalTime;

    @Override
    public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();

        // Set to false by either catch or by a failure to close; it is the value logged and
        // returned.
        boolean succeeded = true;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        this.dwSchemaName = dwSchemaName;
        // A single holder serves every row: each loop pass overwrites all eight columns read from
        // the result set, and transformRecord overwrites the three looked-up ids before any
        // insert.
        final JobExecDateMetrics jobExecDateMetrics = new JobExecDateMetrics();

        try{

            // The inner query keeps results with a non-null START_TIME later than the bound
            // parameter and left-joins JOB, so a result whose job row is absent still appears,
            // with a null PROJECT_ID. The outer query groups and counts: three results of one job
            // with the same owner, state, verdict, lab resource and execution date become one row
            // with TOTAL_JOB_RESULTS 3.
            StringBuilder selectSQL = new StringBuilder(" SELECT PROJECT_ID, OWNER_ID, STATE, VERDICT, ")
            .append( " EXECUTION_DATE, LAB_RESOURCE_ID, JOB_ID, count(JOB_RESULT_ID) AS TOTAL_JOB_RESULTS ")
            .append(" FROM ")
            .append( " ( SELECT JOB_RESULT_ID, J.PROJECT_ID, JR.OWNER_ID, STATE, VERDICT,");

            // The cast of the start time differs per db vendor
            switch(DBVendor.getDBEnum(dbVendor)){
                case DB2:
                    selectSQL.append( " CAST(START_TIME AS DATE) AS EXECUTION_DATE, ");
                    break;
                case ORACLE:
                    selectSQL.append( " CAST(START_TIME AS DATE) AS EXECUTION_DATE, ");
                    break;
                // On SQL Server the cast is to DATETIME, which keeps the time of day, so rows are
                // grouped by the full start time rather than by calendar day.
                case SQLSERVER:
                    selectSQL.append( " CAST(START_TIME AS DATETIME) AS EXECUTION_DATE, ");
                    break;
                case DERBY:
                    selectSQL.append( " CAST(START_TIME AS DATE) AS EXECUTION_DATE, ");
                    break;
                default:
                    selectSQL.append( " CAST(START_TIME AS DATE) AS EXECUTION_DATE, ");
                    break;
            }
            selectSQL.append( " LAB_RESOURCE_ID, JR.JOB_ID")
            .append( " FROM ").append(odsSchemaName).append(".JOB_RESULT JR")
            .append( " LEFT JOIN ").append(odsSchemaName).append(".JOB J ON J.JOB_ID=JR.JOB_ID")
            .append( " WHERE START_TIME is not null AND START_TIME> ? )" )
            .append( " TEMP " )
            .append( " GROUP BY PROJECT_ID, OWNER_ID, STATE, VERDICT, EXECUTION_DATE, LAB_RESOURCE_ID, JOB_ID ");

            statement = dataWarehouseConnection.prepareStatement(selectSQL.toString());

            long startLookupMark = System.currentTimeMillis();
            // The truncation date read from the config schema is the lower bound bound to the
            // query's single placeholder; the time spent reading it is charged to timeLookingUp.
            Timestamp truncationDate = DataWarehouseFunctions.getTruncationDate(dataWarehouseConnection, dwService.getConfigSchema());

            timeLookingUp += System.currentTimeMillis() - startLookupMark;

            statement.setObject(1, truncationDate);

            startLookupMark = System.currentTimeMillis();
            resultSet = statement.executeQuery();
            fetchTime += System.currentTimeMillis() - startLookupMark;

            // Create the prepared statements
            initPrepareStatements(dataWarehouseConnection);
            // One holder is passed to every generateId call in this run, so any id state it
            // carries is shared across all inserted rows.
            ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

            // The loop calls next by hand instead of in the while condition so that its time can
            // be added to fetchTime.
            while(true) {

                startLookupMark = System.currentTimeMillis();
                final boolean notDone = resultSet.next();
                fetchTime += System.currentTimeMillis() - startLookupMark;
                if (!notDone)
                    break;

                // getInt returns 0 for SQL NULL, so a null PROJECT_ID from the left join, or a
                // null owner or lab resource, is inserted as 0 and not as the holder's -1 default.
                jobExecDateMetrics.projectId = resultSet.getInt("PROJECT_ID");
                jobExecDateMetrics.ownerId = resultSet.getInt("OWNER_ID");
                jobExecDateMetrics.state = resultSet.getString("STATE");
                jobExecDateMetrics.verdict = resultSet.getString("VERDICT");
                jobExecDateMetrics.execDate = resultSet.getDate("EXECUTION_DATE");
                jobExecDateMetrics.labResourceId = resultSet.getInt("LAB_RESOURCE_ID");
                jobExecDateMetrics.jobId = resultSet.getInt("JOB_ID");
                jobExecDateMetrics.totalJobResults = resultSet.getInt("TOTAL_JOB_RESULTS");

                selected++;
                // An SQLException from a lookup or an insert ends the loop and goes to the catch
                // below; rows already inserted are not undone here.
                transformRecord(dataWarehouseConnection, jobExecDateMetrics, idHolder);
            }

        } catch(final TeamRepositoryException e){
            logger.error(e.getMessage(), e);
            succeeded = false;
        } catch(final SQLException e){
            logger.error(e.getMessage(),e);
            succeeded = false;
        } finally{
            // The statistics refresh sits in finally, so it runs after success and after failure
            // alike; its own error is logged without changing succeeded.
            try {
                // Refresh the table statistics
                dwService.updateStatistics(dataWarehouseConnection,dwSchemaName,"F_JOB_EXECUTION_DT_METRICS");
            } catch(final TeamRepositoryException e1) {
                logger.error(e1.getMessage(),e1);
            }
            try{
                if(resultSet!=null){
                    resultSet.close();
                }

                if (statement != null) {
                    statement.close();
                }

                closeStatements();

            } catch(final SQLException e){
                // A failure while closing returns false at once, but the inner finally still logs
                // the counts, the times and the finished state.
                succeeded = false;
                return false;
            } finally {
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
                totalTime =  System.currentTimeMillis() - startTime;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }

        return succeeded;
    }

    /**
     * Called once per execute, after the main query has run; the ten insert placeholders follow
     * the column order written here.
     */
    private void initPrepareStatements(final Connection conn) throws SQLException {

        final StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName)
                .append(".F_JOB_EXECUTION_DT_METRICS")
                .append(" (TOTAL_JOB_RESULTS, STATE_ID, VERDICT_ID, LAB_RESOURCE_ID, ")
                .append(" JOB_ID, DATE_ID, REC_DATETIME, PROJECT_ID, ")
                .append(" OWNER_ID, F_JOBRES_METRIC_ID ) ")
                .append(" VALUES (?,?,?,?,?,?,?,?,?,?)");

        // Insert Record
        insertRecordStmt = conn.prepareStatement(insertSQL.toString());

        // Lookups
        lookupJRStateDimStmt = conn.prepareStatement(ETLLookups.lookupIdWithNameSQL(dwSchemaName, "STATE_ID", "D_JOB_RESULT_STATE"));
        lookupVerdictDimStmt = conn.prepareStatement(ETLLookups.lookupVerdictIdSQL(dwSchemaName));
        lookupDateDimStmt = conn.prepareStatement(ETLLookups.lookupDateIdSQL(dwSchemaName));
    }

    /**
     * Only a date id of -1 skips the row. The state and verdict ids are inserted exactly as the
     * lookups return them.
     */
    private void transformRecord(final Connection dw, final JobExecDateMetrics jobExecDateMetrics, final ETLUtil.IdHolder idHolder) throws SQLException {

        // Get the id for the Job Result State Type dimension
        long startLookupMark = System.currentTimeMillis();
        jobExecDateMetrics.stateId =  ETLLookups.lookupIdFromName(dw, jobExecDateMetrics.state, lookupJRStateDimStmt);
        timeLookingUp += System.currentTimeMillis() - startLookupMark;

        //Get the id for the Job Result Verdict Type dimension:
        startLookupMark = System.currentTimeMillis();
        jobExecDateMetrics.verdictId = ETLLookups.lookupDimensionId(dw, jobExecDateMetrics.verdict, lookupVerdictDimStmt);
        timeLookingUp += System.currentTimeMillis() - startLookupMark;

        // Get the id for the Date normalized dimension
        startLookupMark = System.currentTimeMillis();
        jobExecDateMetrics.dateId = ETLLookups.lookupDateId(dw, jobExecDateMetrics.execDate, lookupDateDimStmt);
        timeLookingUp += System.currentTimeMillis() - startLookupMark;

        // Records without a matching date dimension entry are skipped
        if (jobExecDateMetrics.dateId == -1) { ignored++; return; }

        // Insert the record into the Data Warehouse
        loadRecordIntoDW(dw, jobExecDateMetrics, idHolder);
    }

    /**
     * Each inserted row gets a fresh F_JOBRES_METRIC_ID from ETLUtil.generateId; that time counts
     * as lookup time, and only the insert itself counts as insert time.
     */
    private void loadRecordIntoDW(final Connection dw, final JobExecDateMetrics jobExecDateMetrics, final ETLUtil.IdHolder idHolder) throws SQLException {

        int metricId = -1;

        final long startLookup = System.currentTimeMillis();
        metricId = ETLUtil.generateId(dw,"F_JOBRES_METRIC_ID", "F_JOB_EXECUTION_DT_METRICS"
                , dwSchemaName, 0, idHolder);
        timeLookingUp += System.currentTimeMillis() - startLookup;

        jobExecDateMetrics.jobResDateMetricsId = metricId;
        insertRecord(dw, insertRecordStmt, jobExecDateMetrics);

    }

    /**
     * The parameter indexes must match the column list in initPrepareStatements: index 1 is
     * TOTAL_JOB_RESULTS and index 10 is F_JOBRES_METRIC_ID. REC_DATETIME is stamped with the time
     * of each insert.
     */
    private void insertRecord(final Connection dw, final PreparedStatement insertStmt
            , final JobExecDateMetrics jobExecDateMetrics) throws SQLException {

        // Common columns of the insert statements
        insertStmt.setInt(1, jobExecDateMetrics.totalJobResults);
        insertStmt.setInt(2,jobExecDateMetrics.stateId);
        insertStmt.setInt(3,jobExecDateMetrics.verdictId);
        insertStmt.setInt(4, jobExecDateMetrics.labResourceId);
        insertStmt.setInt(5, jobExecDateMetrics.jobId);
        insertStmt.setInt(6, jobExecDateMetrics.dateId);
        insertStmt.setTimestamp(7, ETLUtil.getCurrentTime());
        insertStmt.setInt(8, jobExecDateMetrics.projectId);
        insertStmt.setInt(9, jobExecDateMetrics.ownerId);
        insertStmt.setInt(10, jobExecDateMetrics.jobResDateMetricsId);

        final long startTime = System.currentTimeMillis();
        // One statement is executed per row, with no batching, and inserted is counted only when
        // execute returns without throwing.
        insertStmt.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - startTime;
    }

    /**
     * Close all the open statements made in the initPrepareStatements method
     *
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {

        // Closes the four statements prepared in initPrepareStatements.
        ETLUtil.closeStatement(insertRecordStmt);
        ETLUtil.closeStatement(lookupJRStateDimStmt);
        ETLUtil.closeStatement(lookupDateDimStmt);
        ETLUtil.closeStatement(lookupVerdictDimStmt);
    }

    /**
     * Mutable holder for one grouped row. The ids default to -1 and the count to 0, while state,
     * verdict and execDate hold the raw values that transformRecord turns into dimension ids.
     */
    private class JobExecDateMetrics {

        public int projectId = -1;
        public int jobId = -1;
        public int labResourceId = -1;
        public int verdictId = -1;
        public int ownerId = -1;
        public int stateId = -1;
        public int totalJobResults = 0;
        public int dateId = -1;
        public int jobResDateMetricsId = -1;
        String state = null;
        String verdict	= null;
        Date execDate = null;

    }

}
