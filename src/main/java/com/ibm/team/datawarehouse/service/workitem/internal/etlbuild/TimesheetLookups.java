/*
 * Fills TIMESHEET_TIMECODE_LOOKUP with one time code per timesheet for entries changed since
 * modifiedSince. execute selects live TIMESHEET_ENTRY rows of one resource group from the main
 * connection; rds is only checked for null. For each entry, processRecord checks whether the
 * timesheet already has a lookup row. If it does not, getTimecodeId resolves the entry's
 * REFERENCE_ID against TIMECODE.EXTERNAL_KEY2, and insertTimecodeRecord stores the pair. All four
 * statements are fields prepared in execute, and the helpers rely on them being open.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class TimesheetLookups {
    private long selected = 0;
    private long updated = 0;
    private long inserted = 0;
    private long timeUpdating = 0;
    private long timeInserting = 0;
    private long timeLookingUp = 0;
    private long fetchTime = 0;
    private long totalTime = 0;

	private PreparedStatement selectEntryStatement;
	private PreparedStatement processTimecodeStatement;
	private PreparedStatement insertTimecodeStatement;
    private PreparedStatement timecodeStatement;
    
	public boolean execute(Connection connection, Connection rds, String odsSchema, String calmSchema, String dwSchema, String dataMartSchema, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        if (connection == null || rds == null) {
            return false;
        }  
        boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
        ResultSet r = null;
        try {
            // ISSOFTDELETED = 0 leaves out entries that TimesheetDeleted has flagged, and
            // resourceGroupId is matched against SOURCE_ID.
            selectEntryStatement = connection.prepareStatement(String.format(
                    "SELECT \"TIMESHEET_ID\", \"REFERENCE_ID\" "
                    + "FROM \"%s\".\"TIMESHEET_ENTRY\" "
                    + "WHERE \"ISSOFTDELETED\" = 0 "
                    + "AND \"REC_DATETIME\" >= ? "
                    + "AND \"SOURCE_ID\" = ? ", calmSchema));
            
            processTimecodeStatement = connection.prepareStatement(String.format(
                    "SELECT \"TIMESHEET_ID\""
                    + " FROM \"%s\".\"TIMESHEET_TIMECODE_LOOKUP\" "
                    + "WHERE \"TIMESHEET_ID\" = ? ", odsSchema));
            insertTimecodeStatement = connection.prepareStatement(String.format(
                    "INSERT INTO \"%s\".\"TIMESHEET_TIMECODE_LOOKUP\" (", odsSchema)
                    +"\"TIMESHEET_ID\", "
                    + "\"TIMECODE_ID\" "
                    + ") VALUES (?, ?)");
            
            timecodeStatement = connection.prepareStatement(String.format(
                    "SELECT \"TIMECODE_ID\""
                    + " FROM \"%s\".\"TIMECODE\" "
                    + "WHERE \"EXTERNAL_KEY2\" = ? "
                    + "AND \"SOURCE_ID\" = ? ", odsSchema));

            // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other text
            // throws IllegalArgumentException, which the catch below turns into a false result.
            selectEntryStatement.setObject(1, Timestamp.valueOf(modifiedSince));
            selectEntryStatement.setString(2, resourceGroupId);
            long startFetch = System.currentTimeMillis();
            r = selectEntryStatement.executeQuery();
            fetchTime += System.currentTimeMillis() - startFetch;

            while (true) {
                startFetch = System.currentTimeMillis();
                boolean nextRecord = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!nextRecord) {
                    break;
                }
                selected++;
                long timesheetId = r.getLong(1);
                String timecode = r.getString(2);
                // getLong returns 0 for a NULL column, so only a stored -1 is skipped by this
                // check.
                if (timesheetId != -1) {
                    // resourceGroupId is passed on as the data source id, so the time code must
                    // come from the same SOURCE_ID as the entry.
                    processRecord(timesheetId, timecode, resourceGroupId, oracle);
                }
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;
        } finally {
            try {
                // Only the lookup table receives inserts here, so it is the only table whose
                // statistics are refreshed.
                dwService.updateStatistics(connection, odsSchema, "TIMESHEET_TIMECODE_LOOKUP");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }
            try {
                if (r != null) {
                    r.close();
                }
                closeStatements(selectEntryStatement, processTimecodeStatement, insertTimecodeStatement, timecodeStatement);
            } catch (Exception e) {
                // A return in finally replaces any earlier return value and skips the logging
                // below.
                succeeded = false;
                return false;
            }
            EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
            totalTime = System.currentTimeMillis() - startTime;
            EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
            EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
        }
	}
    
    /**
     * Returns the first TIMECODE_ID whose EXTERNAL_KEY2 and SOURCE_ID match, or -1 when none does.
     */
    private long getTimecodeId(String timecode, String dataSourceId, boolean oracle) throws SQLException {
        long timecodeId = -1;
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            if (oracle) {
                // On Oracle the key is compared blank-padded to 40 characters
                int padding = 40;
                // Left-justified padding: "T1" becomes "T1" followed by 38 blanks, while a value
                // of 40 characters or more is passed unchanged.
                timecode = String.format("%1$-" + padding + "s", timecode);
            }
            timecodeStatement.setString(1, timecode);
            timecodeStatement.setString(2, dataSourceId);
            r = timecodeStatement.executeQuery();
            if (r.next()) {
                timecodeId = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return timecodeId;
    }    

    /**
     * Inserts a lookup row only when the timesheet has none yet. If two entries of timesheet 7
     * carry codes "A" then "B", the first inserts (7, id of A) and the second finds that row and
     * is skipped. Without an ORDER BY, which entry comes first is up to the database.
     */
    private void processRecord(long timesheetId, String timecode, String dataSourceId, boolean oracle) throws SQLException {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            processTimecodeStatement.setLong(1, timesheetId);
            r = processTimecodeStatement.executeQuery();

            long existingId = -1;
            if (r.next()) {
                existingId = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            // The query filters on this timesheet id, so existingId is either -1 or timesheetId;
            // the test therefore means that no lookup row exists.
            if (existingId != timesheetId) {
                long timecodeId = getTimecodeId(timecode, dataSourceId, oracle);
                // When no time code matches, the -1 from getTimecodeId is inserted unchanged as
                // the TIMECODE_ID.
                insertTimecodeRecord(timesheetId, timecodeId);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }
    
    private void insertTimecodeRecord(long timesheetId, long timecodeId) throws SQLException {
        insertTimecodeStatement.setLong(1, timesheetId);
        insertTimecodeStatement.setLong(2, timecodeId);
        long insertStart = System.currentTimeMillis();
        insertTimecodeStatement.execute();
        // inserted counts executed inserts, at most one per distinct timesheet in a run; updated
        // and timeUpdating stay 0 here.
        inserted++;
        timeInserting += System.currentTimeMillis() - insertStart;
    }
    
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null) {
                s.close();
            }
        }        
    }

}
