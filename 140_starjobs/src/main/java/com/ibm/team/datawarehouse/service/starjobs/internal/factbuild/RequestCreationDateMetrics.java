/*
 * Counts requests from the operational schema and appends one row per group to
 * F_REQUEST_CREATION_DT_METRICS, grouped by creation day and the request's dimension columns such
 * as class, state, team, category and priority. execute prepares the max-id and insert statements
 * into fields, runs the grouping query bounded by the warehouse truncation date, and resolves the
 * date and customer priority keys for each group. It then passes each group to insertRecord, which
 * takes the highest id plus one and inserts. Counters and timings are fields logged in execute's
 * finally block after table statistics are refreshed.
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

public class RequestCreationDateMetrics implements IStarETLBuild {

    /**
     * Prepared in execute and reused by insertRecord for every group, so insertRecord depends on
     * execute having prepared it; it is closed in execute's finally block.
     */
    private PreparedStatement insertStatement;

    /**
     * Prepared alongside the insert statement; insertRecord runs it before each insert to find the
     * highest existing id.
     */
    private PreparedStatement maxIdStatement;

    /**
     * Counts groups read from the query, not individual requests; each group's request count goes
     * into TOTAL_COUNT.
     */
    private long selected;

    private long updated;

    /**
     * Incremented only after an insert executes without throwing.
     */
    private long inserted;

    private long ignored;

    private long timeInserting;

    private long timeUpdating;

    /**
     * Milliseconds in the truncation-date lookup, the per-group date and priority lookups, and
     * every max-id query.
     */
    private long timeLookingUp;
    /**
     * Milliseconds in executeQuery plus every resultSet.next call, including the final one that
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

        if (connection == null) {
            succeeded = false;
            return false;
        }

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {

            maxIdStatement = connection.prepareStatement(String.format(
                "SELECT MAX(REQDT_METRIC_ID) FROM %s.F_REQUEST_CREATION_DT_METRICS", dwSchemaName));

            // The eighteen placeholders follow this column order, and insertRecord binds by these
            // positions, so adding or moving a column means changing both lists.
            insertStatement = connection.prepareStatement(
                    String.format("INSERT INTO %s.F_REQUEST_CREATION_DT_METRICS (", dwSchemaName) + 
                    ("REQDT_METRIC_ID, ") +
                    ("TOTAL_COUNT, ") +
                    ("REQUEST_CLASS_ID, ") +
                    ("PROJECT_ID, ") +
                    ("COMPONENT_ID, ") +
                    ("RELEASE_ID, ") +
                    ("CUSTOMER_PRIORITY_ID, ") +
                    ("STATUS_ID, ") +
                    ("CREATION_DATE_ID, ") +
                    ("SEVERITY_ID, ") +
                    ("REC_DATETIME, ") +
                    ("REQUEST_TYPE_ID, ") +
                    ("TEAM_ID, ") +
                    ("REQUEST_CATEGORY_ID, ") +
                    ("STATE_ID, ") +
                    ("PRIORITY_ID, ") +
                    ("ITERATION_ID,") +
                    ("CREATOR_ID ") + 
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)");

            // Both expressions reduce a datetime to its day: SQL Server floors the float form,
            // which leaves midnight, and other vendors cast to DATE. Creation times of 08:15 and
            // 17:40 on the same day therefore share one group.
            String castRCreationDate = null;
            String castRHCreationDate = null;
            if (DBVendor.getDBEnum(dbVendor) == DBVendor.SQLSERVER) {
                castRCreationDate = ("CAST(FLOOR(CAST(R.CREATION_DATE AS FLOAT))AS DATETIME)");
                castRHCreationDate = ("CAST(FLOOR(CAST(RH.CREATION_DATE AS FLOAT))AS DATETIME)");
            } else {
                castRCreationDate = ("CAST(R.CREATION_DATE AS DATE)");
                castRHCreationDate = ("CAST(RH.CREATION_DATE AS DATE)");
            }

            
            // The RH subquery reduces each request's history to its earliest change after the
            // bound date; requests with no newer history drop out of the inner join. History
            // changes on days 3 and 5 after the bound give creation day 3. For REQUEST_CLASS_ID 6
            // the request's own CREATION_DATE is used instead, yet such a request still needs a
            // qualifying history row to appear. Customer priority is trimmed of trailing spaces
            // and upper-cased before grouping. The operational schema name fills both %s slots.
            String query = String
                    .format(
                    ("SELECT COUNT(*), O.REQUEST_CLASS_ID, O.REQUEST_STATE_ID, O.RELEASE_ID, O.PROJECT_ID, O.COMPONENT_ID, " + 
                    "O.CREATOR_ID, O.REQUEST_CATEGORY_ID, O.CREATION_DATE, O.ITERATION_ID, O.CUSTOMER_PRIORITY, O.REQUEST_PRIORITY_ID, " + 
                    "O.REQUEST_STATUS_ID, O.REQUEST_SEVERITY_ID, O.REQUEST_TYPE_ID, O.TEAM_ID FROM " +
                    "(SELECT R.REQUEST_ID AS REQUEST_ID, R.REQUEST_CLASS_ID AS REQUEST_CLASS_ID, R.REQUEST_STATE_ID AS REQUEST_STATE_ID, " + 
                    "R.RELEASE_ID AS RELEASE_ID, R.PROJECT_ID AS PROJECT_ID, R.COMPONENT_ID AS COMPONENT_ID, R.CREATOR_ID AS CREATOR_ID, " + 
                    "R.REQUEST_CATEGORY_ID AS REQUEST_CATEGORY_ID, " +
                    "(CASE WHEN R.REQUEST_CLASS_ID = 6 THEN ") + 
                    castRCreationDate + (" ELSE ") +
                    castRHCreationDate + (" END) AS CREATION_DATE, ") +
                    ("R.ITERATION_ID, RTRIM(UPPER(R.CUSTOMER_PRIORITY)) AS CUSTOMER_PRIORITY, R.REQUEST_PRIORITY_ID AS REQUEST_PRIORITY_ID, " + 
                    "R.REQUEST_STATUS_ID AS REQUEST_STATUS_ID, ") + 
                    ("R.REQUEST_SEVERITY_ID AS REQUEST_SEVERITY_ID, R.REQUEST_TYPE_ID AS REQUEST_TYPE_ID, R.TEAM_ID AS TEAM_ID "+
                    "FROM %s.REQUEST R ") +
                    ("JOIN ") + 
                    ("(SELECT REQUEST_ID, MIN(CHANGE_DATE) AS CREATION_DATE FROM %s.REQUEST_STATE_HISTORY ") + 
                    ("WHERE CHANGE_DATE > ? ") +
                    ("GROUP BY REQUEST_ID) RH ") +
                    ("ON RH.REQUEST_ID = R.REQUEST_ID WHERE R.REQUEST_ID >-1 AND R.ISSOFTDELETED=0") +
                    (") O GROUP BY O.REQUEST_CLASS_ID, O.REQUEST_STATE_ID, O.RELEASE_ID, O.PROJECT_ID, O.COMPONENT_ID, O.CREATOR_ID, O.REQUEST_CATEGORY_ID, ") + 
                    ("O.CREATION_DATE, O.ITERATION_ID, O.CUSTOMER_PRIORITY, O.REQUEST_PRIORITY_ID, O.REQUEST_STATUS_ID, O.REQUEST_SEVERITY_ID, O.REQUEST_TYPE_ID, O.TEAM_ID"),
                    ODSSchemaName, ODSSchemaName);

            statement = connection.prepareStatement(query);

            long lookupStart = System.currentTimeMillis();
            // The truncation date is the query's only parameter and limits which history changes
            // can count as a creation date.
            Timestamp truncationDate = DataWarehouseFunctions.getTruncationDate(connection, dwService_.getConfigSchema());
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
            statement.setObject(1, truncationDate);

            long startFetch = System.currentTimeMillis();
            resultSet = statement.executeQuery();
            fetchTime += (System.currentTimeMillis() - startFetch);
            // Taken once, so every row written in this run shares one REC_DATETIME.
            Timestamp recDateTime = new Timestamp(Calendar.getInstance().getTimeInMillis());

            // The loop ends only through the return when next() reports no rows left, or through
            // an exception; the finally block runs either way.
            while (true) {
                startFetch = System.currentTimeMillis();
                boolean notDone = resultSet.next();
                fetchTime += (System.currentTimeMillis() - startFetch);
                if (!notDone)
                    return true;
                //get data from result set
                int totalCount = resultSet.getInt(1);
                int requestClassId = resultSet.getInt(2);
                int stateId = resultSet.getInt(3);
                int releaseId = resultSet.getInt(4);
                int projectId = resultSet.getInt(5);
                int componentId = resultSet.getInt(6);
                // Read by name and checked with getObject because getInt gives 0 for SQL NULL; a
                // null creator becomes -1, while other NULL int columns are stored as 0.
                int creatorId = (resultSet.getObject("CREATOR_ID") != null ? resultSet.getInt("CREATOR_ID") : -1);
                int categoryId = resultSet.getInt(8);
                Timestamp creationDate = resultSet.getTimestamp(9);
                lookupStart = System.currentTimeMillis();
                // Converts the creation day into the warehouse date key written as
                // CREATION_DATE_ID.
                int creationDateId = ETLLookups.getDateId(connection, dwSchemaName, creationDate);
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                int iterationId = resultSet.getInt(10);
                String customerPriority = resultSet.getString(11);
                lookupStart = System.currentTimeMillis();
                // Maps the trimmed, upper-cased priority text to its warehouse key.
                int customerPriorityId = ETLLookups.lookupCustomerPriorityId(connection, dwSchemaName, customerPriority);
                timeLookingUp += (System.currentTimeMillis() - lookupStart);
                int priorityId = resultSet.getInt(12);
                int statusId = resultSet.getInt(13);
                int severityId = resultSet.getInt(14);
                int typeId = resultSet.getInt(15);
                int teamId = resultSet.getInt(16);

                selected++;
                // Arguments follow insertRecord's own parameter order, not the query's column
                // order.
                insertRecord(totalCount, requestClassId, projectId, componentId, creatorId, releaseId, customerPriorityId, statusId, creationDateId, severityId,
                        recDateTime, typeId, teamId, categoryId, stateId, priorityId, iterationId);
            }

        } catch (TeamRepositoryException e) {
            // Logs and returns false; statistics are still refreshed and the statements closed in
            // the finally block.
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // Runs whether the load succeeded or failed; an error here is only logged and
                // leaves the result unchanged.
                dwService_.updateStatistics(connection, dwSchemaName, "F_REQUEST_CREATION_DT_METRICS");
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
                // This return replaces any earlier one, so a close failure makes the method report
                // false even after all groups were inserted.
                succeeded = false;
                return false;
            } finally {
                // The counters are never reset in this class, so a reused instance logs running
                // totals across calls.
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);

                // Measured from the start of execute, covering preparation, queries, lookups and
                // inserts.
                totalTime = (System.currentTimeMillis() - startTime);
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
            }
        }
    }

    /**
     * Inserts one fact row for a group and needs both shared statements already prepared by
     * execute.
     */
    private void insertRecord(int totalCount, int requestClassId, int projectId, int componentId, int creatorId, int releaseId, int customerPriorityId, int statusId,
            int creationDateId, int severityId, Timestamp recDateTime, int typeId, int teamId, int categoryId, int stateId, int priorityId, int iterationId)
            throws SQLException {
        ResultSet resultSet = null;
        // MAX returns NULL on an empty table and getLong turns that into 0, so the first id is 1;
        // with a highest id of 99 the next is 100.
        long reqdtMetricId = -1;
        long lookupStart = System.currentTimeMillis();
        try {
            resultSet = maxIdStatement.executeQuery();
            if (resultSet.next())
                reqdtMetricId = resultSet.getLong(1);
        } finally {
            if (resultSet != null)
                resultSet.close();
            // The max-id query time is charged to lookup time, not insert time.
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
        }
        // The positions below must match the column list in the insert statement: id first, then
        // count, and CREATOR_ID last at 18.
        insertStatement.setLong(1, (reqdtMetricId + 1));
        insertStatement.setInt(2, totalCount);
        insertStatement.setInt(3, requestClassId);
        insertStatement.setInt(4, projectId);
        insertStatement.setInt(5, componentId);
        insertStatement.setInt(6, releaseId);
        insertStatement.setInt(7, customerPriorityId);
        insertStatement.setInt(8, statusId);
        insertStatement.setInt(9, creationDateId);
        insertStatement.setInt(10, severityId);
        insertStatement.setTimestamp(11, recDateTime);
        insertStatement.setInt(12, typeId);
        insertStatement.setInt(13, teamId);
        insertStatement.setInt(14, categoryId);
        insertStatement.setInt(15, stateId);
        insertStatement.setInt(16, priorityId);
        insertStatement.setInt(17, iterationId);
        // creatorId is the fifth argument but binds last, because CREATOR_ID is the final column.
        insertStatement.setInt(18, creatorId);

        long insertStart = System.currentTimeMillis();
        insertStatement.execute();
        // Reached only when the insert did not throw, so the count reflects rows actually written.
        inserted++;
        timeInserting += (System.currentTimeMillis() - insertStart);
    }

}
