/*
 * Moves the last 30 days of range statistics from the data mart into the repository's
 * RANGE_COUNTER table. execute prepares four repository statements into fields and passes the
 * delete and select statements, with the abstraction layer, to Util.deleteMigratedRecords. It then
 * queries the data mart's RANGE table and hands each row to insertRecord, which takes the next id
 * from a MAX query and resolves group, name and facet through GroupNameFacet. insertRecord depends
 * on execute having prepared insertStatement and maxIdStatement first. Counters and timings are
 * never reset, so they add up across calls on one instance, and execute's finally block logs them.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.repository.internal.util.Util;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Copies the records of the last month from the data mart RANGE table to the RANGE_COUNTER table,
 * after deleting the records previously migrated for the same source.
 */
public class RangeCounterBulkMove {


    /**
     * Row counts for the end-of-run log; selected counts data-mart rows read and inserted counts
     * RANGE_COUNTER rows written.
     */
    private long selected;
    private long updated;
    private long inserted;
    /**
     * Elapsed milliseconds per phase: timeLookingUp covers the MAX id queries plus GroupNameFacet
     * lookup time, timeInserting covers inserts here and in GroupNameFacet, and fetchTime covers
     * executeQuery and each next() call.
     */
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;

    /**
     * Prepared on the repository connection at the start of execute and closed in its finally
     * block; insertRecord reuses insertStatement and maxIdStatement for every row.
     */
    private PreparedStatement insertStatement;
    private PreparedStatement maxIdStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement selectStatement;

    /** 100 years into the future in milliseconds. */
    private long MAX_YEARS = 100L * 365L * 24L * 60L * 60L * 1000L;
    /** The number of milliseconds in a month (30 days). */
    private long MILLIS_IN_A_MONTH = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Returns true only when every selected row was inserted and all resources closed; returns
     * false for a null connection, any exception during the copy, or any failure while closing.
     */
    public boolean execute(Connection repositoryConnection, Connection dataMartConnection, String calmSchema,
            String abstractionLayer, Log log, ISnapshotDescriptor descriptor, IInternalDataWarehouseService dw) {

        EtlLoggingUtil.logEtlBuildStarted(log, getClass().getSimpleName());
        long start = System.currentTimeMillis();
        boolean completed = true;

        // This exit happens before the try, so there is no statistics update, closing or finished
        // log, although the start was already logged.
        if (repositoryConnection == null || dataMartConnection == null) {
            return false;
        }

        PreparedStatement ps = null;
        ResultSet dataRs = null;
        GroupNameFacet groupNameFacet = null;
        try {
            // Removes one source's rows within a REC_DATETIME range; none of its three parameters
            // are bound here, only inside Util.deleteMigratedRecords.
            String deleteStatementString = String.format("DELETE FROM \"%s\".\"RANGE_COUNTER\" " + "WHERE \"SOURCE_ID\" = ? " + "AND REC_DATETIME BETWEEN ? AND ? ", //$NON-NLS-1$ //$NON-NLS-2$
                    calmSchema);
            deleteStatement = repositoryConnection.prepareStatement(deleteStatementString);

            // Finds the REC_DATETIME span already stored for one source; like the delete, it is
            // only passed to Util.deleteMigratedRecords.
            String selectStatementString = String.format(
                    "SELECT MIN(REC_DATETIME), MAX(REC_DATETIME) FROM \"%s\".\"RANGE_COUNTER\" " + "WHERE \"SOURCE_ID\" = ?",
                    calmSchema); //$NON-NLS-1$ //$NON-NLS-2$
            selectStatement = repositoryConnection.prepareStatement(selectStatementString);

            String maxIdStatementString = String.format("SELECT MAX(\"RANGE_COUNTER_ID\") FROM \"%s\".\"RANGE_COUNTER\"", //$NON-NLS-1$
                    calmSchema);
            maxIdStatement = repositoryConnection.prepareStatement(maxIdStatementString);

            // The ten placeholders follow this column list, and insertRecord binds indices 1 to 10
            // in the same order.
            String insertStatementString = String.format("INSERT INTO \"%s\".\"RANGE_COUNTER\" (", //$NON-NLS-1$
                    calmSchema)
                    + "\"RANGE_COUNTER_ID\", " + "\"REC_DATETIME\", " + "\"GROUP_NAME_FACET_ID\", " + "\"COUNT_VALUE\", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "\"TOTAL_VALUE\", " + "\"MIN_VALUE\", " + "\"MAX_VALUE\", " + "\"AVERAGE_VALUE\", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "\"STD_DEV_VALUE\", " + "\"SOURCE_ID\" " + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$ //$NON-NLS-2$
            insertStatement = repositoryConnection.prepareStatement(insertStatementString);

            /*
             * Resolves the (group, name, facet) strings to their GROUP_NAME_FACET ids.
             */
            groupNameFacet = new GroupNameFacet(repositoryConnection, calmSchema);

            // Runs before the data-mart query, so the deletion only sees rows that were in
            // RANGE_COUNTER before this run's inserts.
            Util.deleteMigratedRecords(deleteStatement, selectStatement, abstractionLayer);

            // Column and table names come from the snapshot's RANGE descriptor, so the query below
            // uses whatever qualified database names it reports.
            ITableDescriptor rangeCounterTableDesc = descriptor.getTableDescriptor("RANGE");

            // note: "TIME_ID" actually holds the record's timestamp (rec_datetime)
            IFieldDescriptor timestampField = rangeCounterTableDesc.getFieldDescriptor("TIME_ID");
            IFieldDescriptor groupField = rangeCounterTableDesc.getFieldDescriptor("GROUP");
            IFieldDescriptor nameField = rangeCounterTableDesc.getFieldDescriptor("NAME");
            IFieldDescriptor facetField = rangeCounterTableDesc.getFieldDescriptor("FACET");
            IFieldDescriptor countField = rangeCounterTableDesc.getFieldDescriptor("COUNT");
            IFieldDescriptor totalField = rangeCounterTableDesc.getFieldDescriptor("TOTAL");
            IFieldDescriptor minField = rangeCounterTableDesc.getFieldDescriptor("MIN");
            IFieldDescriptor maxField = rangeCounterTableDesc.getFieldDescriptor("MAX");
            IFieldDescriptor averageField = rangeCounterTableDesc.getFieldDescriptor("AVERAGE");
            IFieldDescriptor stdDevField = rangeCounterTableDesc.getFieldDescriptor("STD_DEV");
            // The column order here fixes the result indices 1 to 10 read in the loop; the single
            // parameter is a lower bound on the timestamp column, compared as milliseconds.
            String selectStr = String
                    .format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s WHERE %s >= ? ",
                            timestampField.getQualifiedDbName(), groupField.getQualifiedDbName(),
                            nameField.getQualifiedDbName(), facetField.getQualifiedDbName(),
                            countField.getQualifiedDbName(), totalField.getQualifiedDbName(),
                            minField.getQualifiedDbName(), maxField.getQualifiedDbName(),
                            averageField.getQualifiedDbName(), stdDevField.getQualifiedDbName(),
                            rangeCounterTableDesc.getQualifiedDbName(), timestampField.getQualifiedDbName());

            // The bound is now minus MILLIS_IN_A_MONTH (2,592,000,000 ms); for a clock reading of
            // 10,000,000,000 ms, only rows at 7,408,000,000 ms or later are returned.
            ps = dataMartConnection.prepareStatement(selectStr);

            // find records newer than one month ago
            ps.setLong(1, System.currentTimeMillis() - MILLIS_IN_A_MONTH);
            long stopWatch = System.currentTimeMillis();
            dataRs = ps.executeQuery();
            fetchTime += System.currentTimeMillis() - stopWatch;
            // The loop leaves only through return true after the last row or through an exception;
            // either way the finally block runs next and can still force false.
            while (true) {
                stopWatch = System.currentTimeMillis();
                boolean hasNext = dataRs.next();
                fetchTime += System.currentTimeMillis() - stopWatch;
                if (!hasNext)
                    return true;

                selected++;

                // getTimestamp clamps out-of-range millisecond values before they are bound to
                // REC_DATETIME.
                long timeId = dataRs.getLong(1);
                Timestamp time = getTimestamp(timeId); // the timestamps are stored as milliseconds in the db

                String group = dataRs.getString(2);
                String name = dataRs.getString(3);
                String facet = dataRs.getString(4);
                long count = dataRs.getLong(5);
                long total = dataRs.getLong(6);
                double min = dataRs.getDouble(7);
                double max = dataRs.getDouble(8);
                // Reading stdDev before average is harmless because each value is fetched by its
                // own index, matching the SELECT order.
                double stdDev = dataRs.getDouble(10);
                double average = dataRs.getDouble(9);
                // Arguments follow insertRecord's parameter order, not the column order; total is
                // widened from long to double, and abstractionLayer becomes SOURCE_ID.
                insertRecord(time, total, facet, stdDev, max, group, min, count, average, name, abstractionLayer,
                        groupNameFacet);
            }
        } catch (Exception e) {
            // Any failure, whether SQL or descriptor lookup, ends the copy with false; rows
            // already inserted are not removed here.
            log.error(e.getMessage(), e);
            completed = false;
            return false;
        } finally {
            try {
                // Statistics are refreshed on every path that entered the try, including after a
                // failure; an error here is logged but does not change the result.
                dw.updateStatistics(repositoryConnection, calmSchema, "RANGE_COUNTER");
            } catch (TeamRepositoryException e) {
                log.error(e.getMessage(), e);
            }
            // A return inside finally overrides the earlier return, so a failure while closing
            // turns a successful run into false, without logging the exception and skipping the
            // summary logs below.
            try {
                if (dataRs != null) {
                    dataRs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (groupNameFacet != null) {
                    // GroupNameFacet times its own lookups and inserts, so those times are added
                    // to this class's totals before it is closed.
                    timeLookingUp += groupNameFacet.getTimeLookingUp();
                    timeInserting += groupNameFacet.getTimeInserting();
                    groupNameFacet.close();
                }
                closeStatements(insertStatement, maxIdStatement, deleteStatement, selectStatement);
            } catch (Exception e) {
                completed = false;
                return false;
            }

            // And log what has been done....
            EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
            // totalTime spans from the start of execute, covering preparation, deletion, fetching
            // and inserting.
            totalTime = System.currentTimeMillis() - start;
            EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(log, getClass().getSimpleName(), completed);

        }
    }

    /**
     * Number of data-mart rows read, summed over every execute call on this instance.
     */
    public long getSelected() {
        return selected;
    }

    /**
     * Each call runs the MAX query and uses MAX + 1 as the new id: with a stored maximum of 41 the
     * row gets 42, and on an empty table MAX yields SQL NULL, which getLong reads as 0, giving id
     * 1.
     */
    private void insertRecord(Timestamp recDatetime, double total, String facet, double stdDev, double max,
            String group, double min, long count, double average, String name, String dataSourceId,
            GroupNameFacet groupNameFacet) throws SQLException {
        ResultSet maxIdRs = null;
        long maxId = -1;
        long stopWatch = System.currentTimeMillis();
        try {
            // RANGE_COUNTER_ID not an identity column....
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
        // Resolves the (group, name, facet) triple to its GROUP_NAME_FACET id; GroupNameFacet's
        // own time is added to the totals in execute.
        long groupNameFacetId = groupNameFacet.getID(new String[] { group, name, facet });

        insertStatement.setLong(1, maxId + 1);
        insertStatement.setTimestamp(2, recDatetime);
        insertStatement.setLong(3, groupNameFacetId);
        insertStatement.setLong(4, count);
        insertStatement.setDouble(5, total);
        insertStatement.setDouble(6, min);
        insertStatement.setDouble(7, max);
        insertStatement.setDouble(8, average);
        insertStatement.setDouble(9, stdDev);
        insertStatement.setString(10, dataSourceId);
        stopWatch = System.currentTimeMillis();
        // inserted is incremented and the insert timed only when execute returns without an
        // exception.
        insertStatement.execute();
        inserted++;
        timeInserting += System.currentTimeMillis() - stopWatch;
    }

    /**
     * Get a valid timestamp object from the db value, which is stored in milliseconds.
     * Negative values are reset to the epoch and values too far in the future are capped.
     * 
     * @param dbValue the time in milliseconds
     * @return the timestamp
     * @throws SQLException
     */
    private Timestamp getTimestamp(long dbValue) throws SQLException {


        // if the value was "bad" - e.g. a negative value, just reset it to epoch
        if (dbValue < 0) {
            // Example: a stored value of -5 becomes 0, the epoch.
            dbValue = 0;
        } else {
            // compute the current time plus 100 years
            long currentTimePlus100Years = System.currentTimeMillis() + MAX_YEARS;

            // if the time is out of range, cap it
            if (dbValue > currentTimePlus100Years) {
                // MAX_YEARS is 3,153,600,000,000 ms, so with a clock reading of 1,000,000,000,000
                // any value above 4,153,600,000,000 is replaced by that limit.
                dbValue = currentTimePlus100Years;
            }
        }
        return new Timestamp(dbValue);
    }

    /**
     * Null entries are skipped so the finally block can call this after a partial setup; the first
     * close that throws stops the loop and leaves later statements open.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement preparedStatement : statements) {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }
}
