/*
 * Copies recent scalar rows from a data mart into the SCALAR_COUNTER table of a given schema,
 * tagging each row with the server id it was copied from. execute prepares four statements on the
 * target connection and deletes rows already migrated for that server id through
 * Util.deleteMigratedRecords. It then streams data mart rows whose time id is no earlier than now
 * minus thirty days. For each row, insertRecord turns the group, name and facet into an id through
 * GroupNameFacet and inserts the row under the next free SCALAR_COUNTER_ID. Counters and timings
 * sit in instance fields shared by both methods and are logged when execute ends.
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

public class ScalarCounterBulkMove {

    // 100 years
    private long MAX_YEARS = 100l * (365l * 24l * 60l * 60l * 1000l);
    
    /**
     * 30 days is 2,592,000,000 ms, above the int limit of 2,147,483,647; the leading long literal
     * makes the whole product long, so it cannot overflow.
     */
    private long MILLIS_IN_A_MONTH = 30l * 24 * 60 * 60 * 1000;
    
    /**
     * These counters and timers are never reset, so calling execute twice on one instance adds the
     * second run's numbers to the first.
     */
    private long selected;
    private long updated;
    private long inserted;
    private long timeUpdating;
    private long timeInserting;
    private long timeLookingUp;
    private long fetchTime;
    private long totalTime;
    
    /**
     * Prepared in execute on the target connection and read by insertRecord, so insertRecord only
     * works after execute has set them; all four are closed in execute's finally block.
     */
    private PreparedStatement insertStatement, maxIdStatement, deleteStatement, selectStatement;
    
    /**
     * Returns true only when every selected row was inserted and cleanup did not fail; any
     * exception is logged and yields false.
     */
    public boolean execute(Connection connection, Connection dataMart, String schema, String copiedFromJtsServerId, Log logger, ISnapshotDescriptor snapshotDescriptor, IInternalDataWarehouseService dwService) {

        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long start = System.currentTimeMillis();
        
        boolean success = true;
        // Both connections must be present; otherwise no statement is prepared and the result is
        // false.
        if (connection != null && dataMart != null) {
            PreparedStatement s = null;
            ResultSet r = null;
            GroupNameFacet groupNameFacet = null;
            try {
                deleteStatement = connection.prepareStatement(
                                String.format(
                                              "DELETE FROM \"%s\".\"SCALAR_COUNTER\" WHERE \"SOURCE_ID\" = ? AND REC_DATETIME BETWEEN ? AND ? ",
                                              schema)
                    );
                selectStatement = connection.prepareStatement(
                                String.format(
                                              "SELECT MIN(REC_DATETIME), MAX(REC_DATETIME) FROM \"%s\".\"SCALAR_COUNTER\" WHERE \"SOURCE_ID\" = ?",
                                              schema)
                    );
                maxIdStatement = connection.prepareStatement(
                                String.format(
                                              "SELECT MAX(\"SCALAR_COUNTER_ID\") FROM \"%s\".\"SCALAR_COUNTER\"",
                                              schema)
                    );
                insertStatement = connection.prepareStatement(
                        // If you add or remove any columns, make sure you update the number of ? parameters below
                        new StringBuilder(
                            String.format(
                                          "INSERT INTO \"%s\".\"SCALAR_COUNTER\" (",
                                          schema)
                        )
                        .append("\"SCALAR_COUNTER_ID\", ")
                        .append("\"REC_DATETIME\", ")
                        .append("\"GROUP_NAME_FACET_ID\", ")
                        .append("\"VAL\", ")
                        .append("\"MIN_VALUE\", ")
                        .append("\"MAX_VALUE\", ")
                        .append("\"SOURCE_ID\" ")
                        .append(") VALUES (?, ?, ?, ?, ?, ?, ?)")
                        .toString()
                );
                
                groupNameFacet = new GroupNameFacet(connection, schema);
    
                // Removing this server's earlier migrated rows before inserting keeps a rerun from
                // storing the same records twice.
                Util.deleteMigratedRecords(deleteStatement, selectStatement, copiedFromJtsServerId);
                
                ITableDescriptor scalar = snapshotDescriptor.getTableDescriptor("SCALAR");
                IFieldDescriptor time_id = scalar.getFieldDescriptor("TIME_ID");
                IFieldDescriptor group = scalar.getFieldDescriptor("GROUP");
                IFieldDescriptor name = scalar.getFieldDescriptor("NAME");
                IFieldDescriptor facet = scalar.getFieldDescriptor("FACET");
                IFieldDescriptor value = scalar.getFieldDescriptor("VALUE");
                IFieldDescriptor min = scalar.getFieldDescriptor("MIN");
                IFieldDescriptor max = scalar.getFieldDescriptor("MAX");
                
                // Column order in this SELECT fixes the result indexes 1 to 7 read in the loop
                // below; the WHERE clause compares the raw time id against a millisecond cutoff.
                s = dataMart.prepareStatement(
                                String.format("SELECT %s, %s, %s, %s, %s, %s, %s FROM %s WHERE %s >= ? ", 
                                              time_id.getQualifiedDbName(),
                                              group.getQualifiedDbName(),
                                              name.getQualifiedDbName(),
                                              facet.getQualifiedDbName(),
                                              value.getQualifiedDbName(),
                                              min.getQualifiedDbName(),
                                              max.getQualifiedDbName(),
                                              scalar.getQualifiedDbName(),
                                              time_id.getQualifiedDbName()
                                )
                    );
                // With a current time of 5,000,000,000 ms the cutoff is 5,000,000,000 -
                // 2,592,000,000 = 2,408,000,000, so only rows with a time id at or after that
                // value are read.
                s.setLong(1, System.currentTimeMillis() - MILLIS_IN_A_MONTH);
                long t = System.currentTimeMillis();
                r = s.executeQuery();
                // fetchTime counts the query itself plus every call to next, which is where a
                // driver may fetch further rows.
                fetchTime += System.currentTimeMillis() - t;
                while (true) {
                    t = System.currentTimeMillis();
                    boolean more = r.next();
                    fetchTime += System.currentTimeMillis() - t;
                    if (!more) break;
                    selected++;
                    long time_id_val = r.getLong(1);
                    Timestamp rec_datetime = getTimestamp(time_id_val);
                    String group_val = r.getString(2);
                    String name_val = r.getString(3);
                    String facet_val = r.getString(4);
                    long value_val = r.getLong(5);
                    long min_val = r.getLong(6);
                    long max_val = r.getLong(7);
                    // The arguments follow insertRecord's parameter order, not the column order,
                    // so min and max appear out of sequence here.
                    insertRecord(rec_datetime, group_val, max_val, name_val, min_val, facet_val, value_val, copiedFromJtsServerId, groupNameFacet);
                }
                
                return true;
            }
            catch (Exception e) {
                // One failing row ends the whole copy; the rows inserted before it are not removed
                // here.
                logger.error(e.getMessage(), e);
                success = false;
                return false;
            }
            finally {
                try {
                    // Statistics are refreshed even when the copy failed, and a failure here is
                    // only logged and does not change the result.
                    dwService.updateStatistics(connection, schema, "SCALAR_COUNTER");
                }
                catch (TeamRepositoryException ex) {
                    logger.error(ex.getMessage(), ex);
                }
                try {
                    if (r != null) r.close();
                    if (s != null) s.close();
                    if (groupNameFacet != null) {
                        // The facet helper's timings are taken before it is closed so they appear
                        // in the logged totals.
                        timeLookingUp += groupNameFacet.getTimeLookingUp();
                        timeInserting += groupNameFacet.getTimeInserting();
                        groupNameFacet.close();
                    }
                    closeStatements(insertStatement, maxIdStatement, deleteStatement, selectStatement);
                } catch (Exception e) {
                    // Returning from finally replaces the true returned by the try block and skips
                    // the summary logging below.
                    success = false;
                    return false;
                }
                EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
                // Measured from the start of execute, so it includes statement preparation, the
                // delete and the statistics update.
                totalTime = System.currentTimeMillis() - start;
                EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
                EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), success);
            }
        }
        else {
            success = false;
            return false;
        }
    }
    
    public long getSelected() {
        return selected;
    }
    
    private void insertRecord(
                              Timestamp rec_datetime,
                              String group_val,
                              long max_val,
                              String name_val,
                              long min_val,
                              String facet_val,
                              long value_val,
                              String copiedFromJtsServerId, GroupNameFacet groupNameFacet) throws SQLException {
        
        ResultSet r = null;
        // MAX over the table always yields one row; on an empty table the value is SQL NULL,
        // getLong gives 0, and the first id written is 1.
        long maxId = -1;
        long t = System.currentTimeMillis();
        try {
            // A fresh MAX lookup before each insert gives ids 1, 2, 3 and so on; they are unique
            // only while nothing else inserts into the table between this lookup and the insert.
            r = maxIdStatement.executeQuery();
            if (r.next()) {
                maxId = r.getLong(1);
            }
        }
        finally {
            if (r != null) r.close();
            timeLookingUp += System.currentTimeMillis() - t;
        }
        
        // The three strings together select one GroupNameFacet id, which is stored in place of the
        // separate text values.
        long groupNameFacetId = groupNameFacet.getID(new String[] { group_val, name_val, facet_val });
        
        // insert into SCALAR_COUNTER table
        insertStatement.setLong(1, maxId + 1);
        // The clamped timestamp from getTimestamp, so an out-of-range time id still yields a valid
        // value.
        insertStatement.setTimestamp(2, rec_datetime);
        insertStatement.setLong(3, groupNameFacetId);
        insertStatement.setLong(4, value_val);
        insertStatement.setLong(5, min_val);
        insertStatement.setLong(6, max_val);
        // The source id stored here is what Util.deleteMigratedRecords matches on the next run.
        insertStatement.setString(7, copiedFromJtsServerId);
        
        t = System.currentTimeMillis();
        insertStatement.execute();
        inserted++;
        // Only the execute call is timed as inserting; the id lookup above is counted as looking
        // up.
        timeInserting += System.currentTimeMillis() - t;
    }
    
    /**
     * Clamps a millisecond time to the range from the epoch to now plus MAX_YEARS: -5 becomes 0,
     * and a value past the bound becomes the bound itself.
     */
    private Timestamp getTimestamp(long time) throws SQLException {
        long time2;
        if (time < 0) {
            time2 = 0;
        }
        else {
            long max = System.currentTimeMillis() + MAX_YEARS;
            if (time > max) {
                time2 = max;
            }
            else {
                time2 = time;
            }
        }
        return new Timestamp(time2);
    }
    
    /**
     * Null entries are skipped, but the first close that throws stops the loop and leaves the
     * later statements open.
     */
    private void closeStatements(PreparedStatement ... statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null) s.close();
        }
    }
    
}
