/*
 * Copies every row of the data mart's ScalarCounter table into the repository's SCALAR_COUNTER
 * table, with no date filter and no prior deletion. execute prepares lookup, max-id and insert
 * statements into fields and reads the data mart through a plain Statement. It passes each row to
 * processRecord together with one run timestamp taken before the loop. processRecord resolves the
 * GroupNameFacet id, inserts the run-time row, then uses verifyRecordExists to decide on rows at
 * maxTime and minTime, and insertRecord assigns each id as MAX + 1. Counters and timings
 * accumulate across calls and are logged in execute's finally block.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Copies the records of the data mart ScalarCounter table to the SCALAR_COUNTER table. Besides the record at
 * the run time, records are added at the max and min times unless a record already exists at that time.
 */
public class ScalarCounter {

    /**
     * Row counts for the end-of-run log; selected counts data-mart rows, and inserted counts every
     * SCALAR_COUNTER row written, so one source row can add up to three.
     */
    private long selected;
    private long updated;
    private long inserted;
    /**
     * Elapsed milliseconds: timeLookingUp covers MAX id and existence queries plus GroupNameFacet
     * lookups, timeInserting covers inserts, and fetchTime covers the data-mart query and each
     * next() call.
     */
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Prepared on the repository connection at the start of execute and reused for every row;
     * closed in execute's finally block.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement maxIdStatement;
    private PreparedStatement processStatement;

    /**
     * Epoch reference: a maxTime or minTime at or before it produces no extra row, since after()
     * is false for equal times.
     */
    private static final Timestamp INIT_TIME = new Timestamp(0);

    /**
     * Returns true only when every row was processed and all resources closed; returns false for a
     * null connection, any exception, or a failure while closing.
     */
    public boolean execute(Connection repositoryConnection, Connection dataMartConnection, String odsSchema,
            String calmSchema, String dwSchema, String dataMartSchema, String abstractionLayer, String modifiedSince, Log log,
            String dbVendor, IInternalDataWarehouseService internalService) {

        EtlLoggingUtil.logEtlBuildStarted(log, getClass().getSimpleName());
        long start = System.currentTimeMillis();
        boolean completed = true;

        if (repositoryConnection == null || dataMartConnection == null) {
            return false;
        }

        Statement statement = null;
        XdcResultSet dataRs = null;
        GroupNameFacet groupNameFacet = null;
        try {
            // Looks up an existing record by time and group-name-facet id
            String processStatementString = String.format("SELECT \"SCALAR_COUNTER_ID\" FROM \"%s\".\"SCALAR_COUNTER\" "
                    + "WHERE \"REC_DATETIME\" = ? AND \"GROUP_NAME_FACET_ID\" = ? ", calmSchema); //$NON-NLS-1$ //$NON-NLS-2$
            // Matches on exact REC_DATETIME equality, which verifyRecordExists relies on to detect
            // rows at maxTime and minTime.
            processStatement = repositoryConnection.prepareStatement(processStatementString);

            String maxIdStatementString = String.format("SELECT MAX(\"SCALAR_COUNTER_ID\") FROM \"%s\".\"SCALAR_COUNTER\"", //$NON-NLS-1$
                    calmSchema);
            maxIdStatement = repositoryConnection.prepareStatement(maxIdStatementString);

            // The seven placeholders follow this column list and are bound by index in
            // insertRecord.
            String insertStatementString = String.format("INSERT INTO \"%s\".\"SCALAR_COUNTER\" (", //$NON-NLS-1$
                    calmSchema)
                    + "\"SCALAR_COUNTER_ID\", " + "\"REC_DATETIME\", " + "\"GROUP_NAME_FACET_ID\", " + "\"VAL\", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "\"MIN_VALUE\", " + "\"MAX_VALUE\", " + "\"SOURCE_ID\" " + ") VALUES (?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$ //$NON-NLS-2$
            insertStatement = repositoryConnection.prepareStatement(insertStatementString);

            /*
             * Resolves the (group, name, facet) strings to their GROUP_NAME_FACET ids.
             */
            groupNameFacet = new GroupNameFacet(repositoryConnection, calmSchema);

            // A plain Statement is enough because the data-mart query takes no parameters; the
            // schema name is inserted unquoted, unlike the repository schema.
            statement = dataMartConnection.createStatement();

            long stopWatch = System.currentTimeMillis();
            // The result is read by position in the order listed in the loop, so changing this
            // column list means changing the indices below.
            String datamartQuery = String
                    .format("SELECT group, max, name, min, facet, value, maxTime, minTime, DATASOURCE_ID FROM %s.ScalarCounter", //$NON-NLS-1$
                            dataMartSchema);
            dataRs = new XdcResultSet(statement.executeQuery(datamartQuery));
            fetchTime += System.currentTimeMillis() - stopWatch;
            // Taken once, so every run-time row written by this call shares the same REC_DATETIME.
            Timestamp time = new Timestamp(System.currentTimeMillis());
            while (true) {
                stopWatch = System.currentTimeMillis();
                boolean hasNext = dataRs.next();
                fetchTime += System.currentTimeMillis() - stopWatch;
                if (!hasNext)
                    return true;

                selected++;

                // group, max, name, min, facet, value, maxTime, minTime, DATASOURCE_ID
                String group = dataRs.getString(1);
                // max and min are read as whole numbers, and maxTime and minTime as timestamps
                // that may be null.
                long max = dataRs.getLong(2);
                String name = dataRs.getString(3);
                long min = dataRs.getLong(4);
                String facet = dataRs.getString(5);
                long value = dataRs.getLong(6);
                Timestamp maxTime = dataRs.getTimestamp(7);
                Timestamp minTime = dataRs.getTimestamp(8);
                String dataSourceId = dataRs.getString(9);
                // A failure on any row ends the loop; rows already inserted stay in place.
                processRecord(time, group, max, name, min, facet, value, dataSourceId, groupNameFacet, maxTime, minTime);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            completed = false;
            return false;
        } finally {
            try {
                // Runs on every path that entered the try, including after a failure; its own
                // error is logged and does not change the result.
                internalService.updateStatistics(repositoryConnection, calmSchema, "SCALAR_COUNTER");
            } catch (TeamRepositoryException e) {
                log.error(e.getMessage(), e);
            }
            try {
                // A return in finally overrides the earlier return, so a close failure yields
                // false and skips the summary logs.
                if (dataRs != null) {
                    dataRs.close();
                }
                if (statement != null) {
                    statement.close();
                }
                if (groupNameFacet != null) {
                    timeLookingUp += groupNameFacet.getTimeLookingUp();
                    timeInserting += groupNameFacet.getTimeInserting();
                    groupNameFacet.close();
                }
                closeStatements(insertStatement, maxIdStatement, processStatement);
            } catch (Exception e) {
                completed = false;
                return false;
            }

            // And log what has been done....
            EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
            totalTime = System.currentTimeMillis() - start;
            EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(log, getClass().getSimpleName(), completed);

        }
    }

    /**
     * The run-time row is inserted before the checks, so if maxTime equals the run time, the check
     * finds that row and adds nothing. Likewise, when maxTime equals minTime, the min check finds
     * the row just written at maxTime. The extra rows store max or min as VAL.
     */
    private void processRecord(Timestamp time, String group, long max, String name, long min, String facet, long value,
            String dataSourceId, GroupNameFacet groupNameFacet, Timestamp maxTime, Timestamp minTime) throws SQLException {
        ResultSet dataRs = null;
        try {
            // Look up the id of the group, name and facet.
            long groupNameFacetId = groupNameFacet.getID(new String[] { group, name, facet });

            // Insert the record at the run time
            insertRecord(time, group, max, name, min, facet, value, dataSourceId, groupNameFacetId);

            // Make sure that records exist at the MAX and MIN times in the SCALAR_COUNTER table
            if (maxTime != null && maxTime.after(INIT_TIME) && !verifyRecordExists(maxTime, groupNameFacetId)) {
                insertRecord(maxTime, group, max, name, min, facet, max, dataSourceId, groupNameFacetId);
            }
            if (minTime != null && minTime.after(INIT_TIME) && !verifyRecordExists(minTime, groupNameFacetId)) {
                insertRecord(minTime, group, max, name, min, facet, min, dataSourceId, groupNameFacetId);
            }
        } finally {
            if (dataRs != null) {
                dataRs.close();
            }
        }
    }

    /**
     * Returns true as soon as one row matches the time and id; lookup time is added only when the
     * query completes.
     */
    private boolean verifyRecordExists(Timestamp time, long groupNameFacetId) throws SQLException {
        ResultSet dataRs = null;
        boolean exists = false;
        long stopWatch = System.currentTimeMillis();
        try {
            processStatement.setObject(1, time);
            processStatement.setLong(2, groupNameFacetId);
            dataRs = processStatement.executeQuery();
            while (dataRs.next()) {
                exists = true;
                break;
            }
            timeLookingUp += System.currentTimeMillis() - stopWatch;
            return exists;
        } finally {
            if (dataRs != null) {
                dataRs.close();
            }
        }
    }

    /**
     * The new id is the stored maximum plus one, so a maximum of 99 gives 100, and an empty table,
     * where MAX returns NULL read as 0, gives 1. VAL receives value, MIN_VALUE min and MAX_VALUE
     * max.
     */
    private void insertRecord(Timestamp recDatetime, String group, long max, String name, long min, String facet, long value,
            String dataSourceId, long groupNameFacetId) throws SQLException {
        ResultSet maxIdRs = null;
        long maxId = -1;
        long stopWatch = System.currentTimeMillis();
        try {
            // SCALAR_COUNTER_ID not an identity column....
            maxIdRs = maxIdStatement.executeQuery();
            if (maxIdRs.next()) {
                maxId = maxIdRs.getLong(1);
            }
        } finally {
            if (maxIdRs != null) {
                maxIdRs.close();
            }
            timeLookingUp += System.currentTimeMillis() - stopWatch;
        }

        insertStatement.setLong(1, maxId + 1);
        insertStatement.setTimestamp(2, recDatetime);
        insertStatement.setLong(3, groupNameFacetId);
        insertStatement.setLong(4, value);
        insertStatement.setLong(5, min);
        insertStatement.setLong(6, max);
        insertStatement.setString(7, dataSourceId);
        stopWatch = System.currentTimeMillis();
        insertStatement.execute();
        // Counted only after the insert executes without an exception.
        inserted++;
        timeInserting += System.currentTimeMillis() - stopWatch;
    }

    /**
     * Nulls are skipped so a partial setup can be closed; the first close that throws stops the
     * loop.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement preparedStatement : statements) {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }
}
