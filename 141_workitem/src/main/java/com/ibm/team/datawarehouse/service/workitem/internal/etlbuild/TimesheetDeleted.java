/*
 * Marks timesheet data as soft-deleted for timesheet-entry links that were deleted in the
 * repository. execute reads each deleted link's item id from the DeletedLink view over the rds
 * connection. processRecord looks up the owning timesheet through TIMESHEET_ENTRY.EXTERNAL_KEY3.
 * When it finds one, it sets ISSOFTDELETED and REC_DATETIME on the matching entries and on the
 * parent TIMESHEET row. The three prepared statements and the counters are fields, so the helpers
 * share them, and they are valid only while execute runs.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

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

public class TimesheetDeleted {
    /**
     * Counters and millisecond timers live in fields so the private helpers can add to them;
     * execute never resets them, so they add up across runs of one instance, and inserted and
     * timeInserting stay 0 because this class only updates.
     */
    private long selected = 0;
    private long updated = 0;
    private long inserted = 0;
    private long timeUpdating = 0;
    private long timeInserting = 0;
    private long timeLookingUp = 0;
    private long fetchTime = 0;
    private long totalTime = 0;
	
	private PreparedStatement processStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement updateTimesheetStatement;
    
	public boolean execute(Connection connection, Connection rds, String odsSchema, String calmSchema, String dwSchema, String dataMartSchema, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        // Returning here happens before the try block, so no statement is prepared, no statistics
        // are refreshed and no finish line follows the start line already logged.
        if (connection == null || rds == null) {
            return false;
        }  
        // dbVendor must not be null; the Oracle flag only changes how item ids are read from the
        // result set.
        boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
        Statement s = null;
        XdcResultSet r = null;
        try {
            processStatement = connection.prepareStatement(String.format(
                    "SELECT \"TIMESHEET_ID\" "
                    + "FROM \"%s\".\"TIMESHEET_ENTRY\" "
                    + "WHERE \"EXTERNAL_KEY3\" = ? ", calmSchema));
            
            // Every entry whose EXTERNAL_KEY3 equals the deleted link id is updated; EXTERNAL_KEY3
            // is the column TimesheetLink fills with the link's own item id.
            updateStatement = connection.prepareStatement(String.format(
                    "UPDATE \"%s\".\"TIMESHEET_ENTRY\" SET ", calmSchema)
                    + "\"ISSOFTDELETED\" = ?, "
                    + "\"REC_DATETIME\" = ? "
                    + "WHERE \"EXTERNAL_KEY3\" = ? ");
            
            updateTimesheetStatement = connection.prepareStatement(String.format(
                    "UPDATE \"%s\".\"TIMESHEET\" SET ", odsSchema)
                    + "\"ISSOFTDELETED\" = ?, "
                    + "\"REC_DATETIME\" = ? "
                    + "WHERE \"TIMESHEET_ID\" = ? ");
                    
            s = rds.createStatement();
            long startFetch = System.currentTimeMillis();
            // modifiedSince is placed into the query text as is, so the caller must supply it in a
            // form the source database accepts; only the first column is read below.
            r = new XdcResultSet(s.executeQuery(String.format("SELECT itemId, DATASOURCE_ID FROM %s.DeletedLink where modifiedsince=%s", dataMartSchema, modifiedSince)));
            fetchTime += System.currentTimeMillis() - startFetch;

            while (true) {
                // Each r.next() is timed as well, so fetchTime covers the query plus every row
                // pulled through the cursor.
                startFetch = System.currentTimeMillis();
                boolean nextRecord = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!nextRecord) {
                    break;
                }
                selected++;                
                String linkItemId = (oracle) ? r.getItemId(1, 40, ' '): r.getItemId(1);
                // An SQLException from processRecord leaves the loop, so the remaining deleted
                // links are not handled in this run.
                processRecord(linkItemId);
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;         
        } finally {
            // Statistics on both updated tables are refreshed on every exit after the null check,
            // including after a failure.
            try {
                dwService.updateStatistics(connection, calmSchema, "TIMESHEET_ENTRY");
                dwService.updateStatistics(connection, odsSchema, "TIMESHEET");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }        
            try {
                if (r != null) {
                    r.close();
                }
                closeStatements(processStatement, updateStatement, updateTimesheetStatement);
            } catch (Exception e) {
                // A return inside finally replaces the value returned from try or catch, and the
                // record and time logging below is skipped.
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
     * Uses only the first TIMESHEET_ID returned for the link id, with -1 meaning no entry was
     * found; for example, an unmatched link costs one lookup and no update.
     */
    private void processRecord(String linkItemId) throws SQLException {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            processStatement.setString(1, linkItemId);
            r = processStatement.executeQuery();

            long timesheetId = -1;
            if (r.next()) {
                timesheetId = r.getLong(1);
            }
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if (timesheetId != -1) {
                // One timestamp is shared so the entry rows and their timesheet carry the same
                // REC_DATETIME.
                Timestamp ts = new Timestamp(System.currentTimeMillis());
                updateRecord(linkItemId, ts);
                updateTimesheetRecord(timesheetId, ts);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }
    
    private void updateRecord(String linkItemId, Timestamp ts) throws SQLException {
        updateStatement.setBoolean(1, true);
        updateStatement.setTimestamp(2, ts);
        updateStatement.setString(3, linkItemId);
        long updateStart = System.currentTimeMillis();
        updateStatement.execute();
        // Counts executed statements, not changed rows: three deleted links with two matches give
        // selected 3 and updated 4, since each match runs this method and updateTimesheetRecord.
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }  
    
    private void updateTimesheetRecord(long timesheetId, Timestamp ts) throws SQLException {
        updateTimesheetStatement.setBoolean(1, true);
        updateTimesheetStatement.setTimestamp(2, ts);
        updateTimesheetStatement.setLong(3, timesheetId);
        long updateStart = System.currentTimeMillis();
        updateTimesheetStatement.execute();
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }     
    
    /**
     * Skips null statements, but the first close that throws stops the loop and leaves the later
     * statements open.
     */
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null) {
                s.close();
            }
        }        
    }

}
