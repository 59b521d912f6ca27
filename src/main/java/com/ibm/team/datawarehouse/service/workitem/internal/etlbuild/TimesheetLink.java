/*
 * Copies the item id of each timesheet-entry link into the matching TIMESHEET_ENTRY row. execute
 * reads links of one link type, changed since modifiedSince, from the Link view over the rds
 * connection. processRecord finds the entry whose EXTERNAL_KEY2 equals the link's target id, and
 * updateRecord stores the link's own id in EXTERNAL_KEY3. The two prepared statements and the
 * counters are fields shared with the helpers. They are prepared at the start of execute and
 * closed in its finally block.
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

import org.apache.commons.logging.Log;

public class TimesheetLink {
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
    
	public boolean execute(Connection connection, Connection rds, String odsSchema, String calmSchema, String dwSchema, String dataMartSchema, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        boolean succeeded = true;
        // Returning here skips the try block entirely, so the finish log and statistics refresh do
        // not happen for this case.
        if (connection == null || rds == null) {
            return false;
        }  
        boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
        Statement s = null;
        XdcResultSet r = null;
        try {
            processStatement = connection.prepareStatement(String.format(
                    "SELECT \"TIMESHEET_ENTRY_ID\" "
                    + "FROM \"%s\".\"TIMESHEET_ENTRY\" "
                    + "WHERE \"EXTERNAL_KEY2\" = ? ", calmSchema));
            
            // The EXTERNAL_KEY3 written here is the key TimesheetDeleted later matches against
            // deleted link ids.
            updateStatement = connection.prepareStatement(String.format(
                    "UPDATE \"%s\".\"TIMESHEET_ENTRY\" SET ", calmSchema)
                    + "\"EXTERNAL_KEY3\" = ? "
                    + "WHERE \"TIMESHEET_ENTRY_ID\" = ? ");
                    
            s = rds.createStatement();
            long startFetch = System.currentTimeMillis();
            // The name filter keeps only timesheet-entry links; modifiedSince is placed into the
            // query text unchanged, and the name read from column 1 is passed along but not used
            // in the lookup.
            r = new XdcResultSet(s.executeQuery(String.format("SELECT name, itemId, targetItemId FROM %s.Link where modifiedsince=%s and name = 'com.ibm.team.workitem.linktype.timeSheetEntry'", dataMartSchema, modifiedSince)));
            fetchTime += System.currentTimeMillis() - startFetch;

            while (true) {
                startFetch = System.currentTimeMillis();
                boolean nextRecord = r.next();
                fetchTime += System.currentTimeMillis() - startFetch;
                if (!nextRecord) {
                    break;
                }
                selected++;
                String name = r.getString(1);
                // On Oracle the ids are read through the three-argument getItemId with width 40
                // and a blank pad character; other vendors use the one-argument form.
                String linkItemId = (oracle) ? r.getItemId(2, 40, ' '): r.getItemId(2);
                String targetItemId = (oracle)? r.getItemId(3, 40, ' '): r.getItemId(3);
                // Any SQLException from here ends the loop and is reported by the catch below as a
                // failed run.
                processRecord(name, linkItemId, targetItemId);
            }
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            succeeded = false;
            return false;         
        } finally {
            try {
                // Only TIMESHEET_ENTRY is changed by this class, so only its statistics are
                // refreshed, even after a failure.
                dwService.updateStatistics(connection, calmSchema, "TIMESHEET_ENTRY");
            } catch (TeamRepositoryException e1) {
                logger.error(e1.getMessage(), e1);
            }        
            try {
                if (r != null) {
                    r.close();
                }
                closeStatements(processStatement, updateStatement);
            } catch (Exception e) {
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
     * Matches the target item id against EXTERNAL_KEY2 and keeps only the first TIMESHEET_ENTRY_ID
     * found; -1 stands for no match, so a link whose target has no entry yet is counted as
     * selected but not updated.
     */
    private void processRecord(String name, String linkItemId, String targetItemId) throws SQLException {
        ResultSet r = null;
        long lookupStart = System.currentTimeMillis();
        try {
            processStatement.setString(1, targetItemId);
            r = processStatement.executeQuery();

            long timesheetEntryId = -1;
            if (r.next()) {
                timesheetEntryId = r.getLong(1);
            }
            // Lookup time is measured from before binding the parameter up to here, so it includes
            // executing the query and reading the first row.
            timeLookingUp += System.currentTimeMillis() - lookupStart;
            if (timesheetEntryId != -1) {
                updateRecord(timesheetEntryId, linkItemId);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }
    
    private void updateRecord(long timesheetEntryId, String linkItemId) throws SQLException {
        updateStatement.setString(1, linkItemId);
        updateStatement.setLong(2, timesheetEntryId);
        long updateStart = System.currentTimeMillis();
        updateStatement.execute();
        // Incremented once per executed UPDATE regardless of how many rows it touched, so selected
        // minus updated is the number of links without a matching entry.
        updated++;
        timeUpdating += System.currentTimeMillis() - updateStart;
    }    
    
    private void closeStatements(PreparedStatement... statements) throws SQLException {
        for (PreparedStatement s : statements) {
            if (s != null) {
                s.close();
            }
        }        
    }

}
