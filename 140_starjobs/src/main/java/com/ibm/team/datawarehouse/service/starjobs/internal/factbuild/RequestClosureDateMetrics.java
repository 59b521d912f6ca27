/*
 * Counts closed requests in the operational schema and appends one row per group to
 * F_REQUEST_CLOSURE_DATE_METRICS in the warehouse schema, grouped by day of closure and the
 * request's dimension columns. execute prepares the max-id and insert statements into fields, runs
 * the grouping query bounded by the warehouse truncation date, and resolves the date and customer
 * priority keys for each group. It then hands each group to insertRecord, which draws the next id
 * and inserts. Counters and timings live in fields and are logged in execute's finally block after
 * table statistics are refreshed.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.DBVendor;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLLookups;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.logging.Log;

public class RequestClosureDateMetrics implements IStarETLBuild {

    /**
     * Prepared in execute and reused by insertRecord for every group, so it must exist before
     * insertRecord runs; execute's finally block closes it.
     */
    private PreparedStatement insertStatement;

    /**
     * Also prepared in execute; insertRecord runs it once per insert to read the current highest
     * id.
     */
    private PreparedStatement maxIdStatement;

    /**
     * Counts grouped rows read from the query, one per group, not one per request.
     */
    private long selected;

    private long updated;

    /**
     * Incremented only after an insert executes without throwing.
     */
    private long inserted;

    private long ignored;

    /**
     * Milliseconds spent in insertStatement.execute, summed over all groups.
     */
    private long timeInserting;

    private long timeUpdating;

    /**
     * Milliseconds in the truncation-date lookup, the per-group date and priority lookups, and the
     * per-insert max-id queries.
     */
    private long timeLookingUp;
    /**
     * Milliseconds in executeQuery and every resultSet.next call, including the last call that
     * returns false.
     */
    private long fetchTime;

    private long totalTime;

    @Override
    public boolean execute(Connection connection, String ODSSchemaName, String CALMSchemaName, String dwSchemaName,
            Log logger, String dbVendor, IInternalDataWarehouseService dwService_) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;

        // Returns before any record counts or times are logged, so only the start message is
        // written.
        if (connection == null) {
            succeeded = false;
            return false;
        }

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {

            maxIdStatement = connection.prepareStatement(String.format(
                "SELECT MAX(REQCDT_METRIC_ID) FROM %s.F_REQUEST_CLOSURE_DATE_METRICS", dwSchemaName));

            // The fourteen placeholders follow the column order listed here, and insertRecord
            // binds them by these positions, so adding or moving a column means changing both
            // places.
            insertStatement = connection.prepareStatement(
                    String.format("INSERT INTO %s.F_REQUEST_CLOSURE_DATE_METRICS (", dwSchemaName) + 
                    ("REQCDT_METRIC_ID, ") +
                    ("TOTAL_COUNT, ") +
                    ("REQUEST_CLASS_ID, ") +
                    ("PROJECT_ID, ") +
                    ("COMPONENT_ID, ") +    
                    ("RELEASE_ID, ") +
                    ("CUSTOMER_PRIORITY_ID, ") +
                    ("STATUS_ID, ") +
                    ("CLOSED_DATE_ID, ") +
                    ("SEVERITY_ID, ") +
                    ("REC_DATETIME, ") +
                    ("REQUEST_TYPE_ID, ")+
                    ("ITERATION_ID, ")+
                    ("CREATOR_ID") + 
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)");

            // On SQL Server the datetime is cast to float and floored, which drops the time of day
            // and leaves midnight; other vendors cast to DATE. Either way CLOSED_DATE holds only
            // the day, so changes at 09:00 and 14:30 on the same day fall into one group.
            String castRHChangeDate = null;
            if (DBVendor.getDBEnum(dbVendor) == DBVendor.SQLSERVER) {
                castRHChangeDate = ("CAST(FLOOR(CAST(RH.CHANGE_DATE AS FLOAT)) AS DATETIME)");
            } else {
                castRHChangeDate = ("CAST(RH.CHANGE_DATE AS DATE)");
            }

            // The inner query yields one row per state history entry whose status is named
            // 'Closed', whose change date is after the bound parameter, and whose request has an
            // id above -1 and is not soft-deleted. A request with two such entries therefore
            // counts twice. Customer priority is upper-cased, so values differing only in case
            // share a group. The operational schema name fills all three %s slots.
            String query = String
                    .format(("SELECT COUNT(*), O.REQUEST_CLASS_ID, O.RELEASE_ID, O.PROJECT_ID, O.COMPONENT_ID, O.CREATOR_ID, O.CLOSED_DATE, O.CUSTOMER_PRIORITY, ") +
                            ("O.REQUEST_STATUS_ID, O.REQUEST_SEVERITY_ID, O.REQUEST_TYPE_ID, O.ITERATION_ID ") +     
                            ("FROM (SELECT R.REQUEST_ID, R.REQUEST_CLASS_ID, R.RELEASE_ID, R.PROJECT_ID, R.COMPONENT_ID, R.CREATOR_ID, ") + 
                            castRHChangeDate + (" AS CLOSED_DATE, ") + 
                            ("UPPER(R.CUSTOMER_PRIORITY) AS CUSTOMER_PRIORITY, ") + 
                            ("R.REQUEST_STATUS_ID, R.REQUEST_SEVERITY_ID, R.REQUEST_TYPE_ID, R.ITERATION_ID ") + 
                            ("FROM %s.REQUEST R ") +
                            ("JOIN %s.REQUEST_STATE_HISTORY RH ON R.REQUEST_ID=RH.REQUEST_ID ") +
                            ("LEFT JOIN %s.REQUEST_STATUS ST ON RH.REQUEST_STATUS_ID=ST.REQUEST_STATUS_ID ") +
                            ("WHERE R.REQUEST_ID>-1 AND ST.NAME = 'Closed' AND R.ISSOFTDELETED=0 AND RH.CHANGE_DATE > ?) O ") +
                            ("GROUP BY O.REQUEST_CLASS_ID, O.RELEASE_ID, O.PROJECT_ID, O.COMPONENT_ID, O.CREATOR_ID, ") +
                            ("O.CLOSED_DATE, O.CUSTOMER_PRIORITY, O.REQUEST_STATUS_ID, O.REQUEST_SEVERITY_ID, O.REQUEST_TYPE_ID, O.ITERATION_ID"), 
                    ODSSchemaName, ODSSchemaName, ODSSchemaName);
            
            statement = connection.prepareStatement(query);

            long lookupStart = System.currentTimeMillis();
            // The truncation date bounds RH.CHANGE_DATE, so only history entries newer than it are
            // counted; it is the query's only parameter.
            Timestamp truncationDate = DataWarehouseFunctions.getTruncationDate(connection, dwService_.getConfigSchema());
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
            statement.setObject(1, truncationDate);

            long startFetch = System.currentTimeMillis();
            resultSet = statement.executeQuery();
            fetchTime += (System.currentTimeMillis() - startFetch);
            
            // Taken once, so every row written by this run carries the same REC_DATETIME.
            Timestamp recDateTime = new Timestamp(Calendar.getInstance().getTimeInMillis());

            // The loop leaves only through the return when next() finds no more rows, or through
            // an exception; the finally block runs in both cases.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = resultSet.next();
                fetchTime += (System.currentTimeMillis() - startFetch);
                if (!notDone)
                    return true;
                //get data from result set
                int totalCount = resultSet.getInt(1);
                int requestClassId = resultSet.getInt(2);
                int releaseId = resultSet.getInt(3);
                int projectId = resultSet.getInt(4);
                int componentId = resultSet.getInt(5);
                // Read by name and checked with getObject because getInt returns 0 for SQL NULL; a
                // null creator is stored as -1. The other int columns use getInt directly and so
                // store 0 for NULL.
                int creatorId = (resultSet.getObject("CREATOR_ID") != null ? resultSet.getInt("CREATOR_ID") : -1);
                Timestamp closedDate = resultSet.getTimestamp(7);
                lookupStart = System.currentTimeMillis();
                // Turns the day timestamp into the warehouse date key written as CLOSED_DATE_ID.
                int closedDateId = ETLLookups.getDateId(connection, dwSchemaName, closedDate);
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                String customerPriority = resultSet.getString(8);
                lookupStart = System.currentTimeMillis();
                int customerPriorityId = ETLLookups.lookupCustomerPriorityId(connection, dwSchemaName, customerPriority);
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                int statusId = resultSet.getInt(9);
                int severityId = resultSet.getInt(10);
                int typeId = resultSet.getInt(11);
                int iterationId = resultSet.getInt(12);

                selected++;
                // The argument order differs from the column order; insertRecord's parameter names
                // decide which placeholder each value fills.
                insertRecord(totalCount, requestClassId, projectId, componentId, creatorId, releaseId, customerPriorityId, statusId, closedDateId, severityId,
                        recDateTime, typeId,iterationId);
            }

        } catch (TeamRepositoryException e) {
            // Logs the failure and returns false; the finally block still refreshes statistics and
            // closes the statements.
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // Statistics are refreshed whether the load succeeded or failed; an error here is
                // only logged and does not change the result.
                dwService_.updateStatistics(connection, dwSchemaName, "F_REQUEST_CLOSURE_DATE_METRICS");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }
            try {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
                if (insertStatement != null)
                    insertStatement.close();
                if (maxIdStatement != null)
                    maxIdStatement.close();
            } catch (SQLException e) {
                // A return inside finally replaces any earlier return, so a failure while closing
                // yields false even after every group was inserted.
                succeeded = false;
                return false;
            } finally {
                // The counters are instance fields and are not reset here, so a reused instance
                // reports running totals across calls.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

                // Measured from the start of execute, so it covers statement preparation, queries,
                // lookups and inserts.
                totalTime = (System.currentTimeMillis() - startTime);
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }
    }

    /**
     * Writes one fact row for a group and must run only after execute has prepared both shared
     * statements.
     */
    private void insertRecord(int totalCount, int requestClassId, int projectId, int componentId, int creatorId, int releaseId, int customerPriorityId, 
            int statusId, int closedDateId, int severityId, Timestamp recDateTime, int typeId,int iterationId) throws SQLException {
        ResultSet resultSet = null;
        // MAX returns NULL on an empty table and getLong turns that into 0, so the first row gets
        // id 1; with a highest id of 41 the new row gets 42.
        long reqcdtMetricId = -1;
        long lookupStart = System.currentTimeMillis();
        try {
            resultSet = maxIdStatement.executeQuery();
            if (resultSet.next())
                reqcdtMetricId = resultSet.getLong(1);
        } finally {
            if (resultSet != null)
                resultSet.close();
            // The max-id query time is counted as lookup time, not insert time.
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
        }
        insertStatement.setLong(1, (reqcdtMetricId + 1));
        insertStatement.setInt(2, totalCount);
        insertStatement.setInt(3, requestClassId);
        insertStatement.setInt(4, projectId);
        insertStatement.setInt(5, componentId);        
        insertStatement.setInt(6, releaseId);
        insertStatement.setInt(7, customerPriorityId);
        insertStatement.setInt(8, statusId);
        insertStatement.setInt(9, closedDateId);
        insertStatement.setInt(10, severityId);
        insertStatement.setTimestamp(11, recDateTime);
        insertStatement.setInt(12, typeId);
        insertStatement.setInt(13, iterationId);
        // CREATOR_ID is the last column, so creatorId binds at position 14 even though it is the
        // fifth argument.
        insertStatement.setInt(14, creatorId);
 
        long insertStart = System.currentTimeMillis();
        insertStatement.execute();
        // Reached only when execute did not throw.
        inserted++;
        timeInserting += (System.currentTimeMillis() - insertStart);
    }

}
