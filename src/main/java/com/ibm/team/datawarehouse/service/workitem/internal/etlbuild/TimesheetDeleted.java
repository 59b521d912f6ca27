/*
 * Soft-deletes timesheet entries whose item ids appear in a data mart's deleted-link table for a
 * given modified-since value, and clears the matching day on each parent timesheet. execute
 * prepares an entry lookup, an entry update and one timesheet update per weekday on the target
 * connection, then streams ids from the rds connection through processRecord, which calls
 * updateRecord and updateTimesheetRecord. The prepared statements and counters are instance fields
 * shared by these methods, so execute must prepare them first, and counters accumulate across
 * calls on one instance. Statistics refresh, cleanup and logging run in finally whatever the
 * loop's outcome.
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
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TimesheetDeleted {
	/**
	 * selected counts ids read from the deleted-link query; updated counts both entry and
	 * timesheet updates, so one matched id with a known day adds two.
	 */
	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Elapsed milliseconds summed per phase and handed to logEtlBuildTimes.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Used both as column prefixes and as keys matched exactly against DAY_NAME, so a day name
	 * stored in another case finds no statement and that timesheet is left untouched.
	 */
	private static final String[] WEEK_DAYS = new String[] { 
		"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
	
	private PreparedStatement processStatement;
	private PreparedStatement updateStatement;
	private Map<String, PreparedStatement> updateTimesheetStatements;

	public boolean execute(final Connection connection, final Connection rds, final String odsSchema, String calmSchema, final String dwSchema,
			final String dataMartSchema, String resourceGroupId, String modifiedSince, final Log logger, final String dbVendor, final IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean status = true;
		
		// Missing connections end the run with false after the start log but before any finish or
		// timing log.
		if(connection == null || rds == null) {
			return false;
		}

		final boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0 ;
		PreparedStatement selectStatement = null;
		XdcResultSet result = null;
		try {
			
			// prepare the statements
			processStatement = connection.prepareStatement(String.format(
					"SELECT \"TIMESHEET_ID\", \"DAY_NAME\" FROM \"%s\".\"TIMESHEET_ENTRY\" WHERE \"EXTERNAL_KEY3\" = ? ", calmSchema));
			updateStatement = connection.prepareStatement(String.format(
					"UPDATE \"%s\".\"TIMESHEET_ENTRY\" SET ", calmSchema)
					+ "\"ISSOFTDELETED\" = ?, "
					+ "\"REC_DATETIME\" = ? "
					+ "WHERE \"EXTERNAL_KEY3\" = ? ");
			
			updateTimesheetStatements = new HashMap<String, PreparedStatement>();
			for (String weekDay: WEEK_DAYS) {
				
				// Column names are built per day, e.g. MONDAY gives MONDAY_DATE and
				// MONDAY_REGULAR_TIME, so SQL is prepared seven times rather than per record.
				PreparedStatement pStatement = connection.prepareStatement(String.format(
						"UPDATE \"%s\".\"TIMESHEET\" SET ", odsSchema)
						+ String.format("\"%s_DATE\" = ? , \"%s_REGULAR_TIME\" = ? , ", weekDay, weekDay)
						+ "\"ISSOFTDELETED\" = ?, "
						+ "\"REC_DATETIME\" = ? "
						+ "WHERE \"TIMESHEET_ID\" = ? ");
				updateTimesheetStatements.put(weekDay, pStatement);
			}
			
			String query = String.format("SELECT itemId, DATASOURCE_ID FROM %s.DeletedLink where modifiedsince=?",dataMartSchema);
			selectStatement = rds.prepareStatement(query);
			selectStatement.setString(1, modifiedSince);
			
			// fetchTime covers only executeQuery and each next call, keeping fetch cost apart from
			// lookup and update cost.
			long fetchStart = System.currentTimeMillis();
			result = new XdcResultSet(selectStatement.executeQuery());
			fetchTime += System.currentTimeMillis() - fetchStart;
			
			while (true) {
				fetchStart = System.currentTimeMillis();
				boolean next = result.next();
				fetchTime += System.currentTimeMillis() - fetchStart;
				
				if (!next) {
					break;
				}
				selected++;
				
				String id = oracle ? result.getItemId(1, 40, ' ') : result.getItemId(1);
				processRecord(id);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			status = false;
		} finally {
			
			// update statistics
			try {
				dwService.updateStatistics(connection, calmSchema, "TIMESHEET_ENTRY");
				dwService.updateStatistics(connection, odsSchema, "TIMESHEET");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			
			// clean up
			try {
				if (result != null) {
					result.close();
				}
				closeStatements(processStatement, updateStatement);
				
				if (updateTimesheetStatements != null) {
					for (String weekDay : WEEK_DAYS) {
						updateTimesheetStatements.get(weekDay).close();
					}
				}
	            
			} catch (Exception e) {
				status = false;
				// A cleanup failure returns false at once, skipping the record and timing logs.
				return false;
			}
			
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), status);
		}

		return status;
	}

	/**
	 * Uses only the first matching entry; with no match timesheetId stays -1 and nothing is
	 * updated. Lookup time includes query execution, and both updates share one timestamp.
	 */
	private void processRecord(String id) throws SQLException {

		ResultSet rs = null;
		long timeLookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, id);
			rs = processStatement.executeQuery();
			long timesheetId = -1;
			String dayName = null;
			if (rs.next()) { 
				timesheetId = rs.getLong(1);
				dayName = rs.getString(2);
			}
			timeLookingUp += (System.currentTimeMillis() - timeLookupStart);

			if(timesheetId != -1) {
				Timestamp recDateTime = new Timestamp(System.currentTimeMillis());
				updateRecord(id, recDateTime);
				updateTimesheetRecord(timesheetId, dayName, recDateTime);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Marks every entry row with that external key soft-deleted, yet adds one to updated however
	 * many rows change.
	 */
	private void updateRecord(String id, Timestamp recDateTime) throws SQLException {
		
		updateStatement.setBoolean(1, true);
		updateStatement.setTimestamp(2, recDateTime);
		updateStatement.setString(3, id);
		
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}

	/**
	 * A null or unmatched dayName yields no statement from the map, so the timesheet is skipped.
	 * Otherwise the day's date is set to null and its regular time to 0.
	 */
	private void updateTimesheetRecord(long timesheetId, String dayName, Timestamp recDateTime) throws SQLException {
		PreparedStatement updateTimesheetStatement = updateTimesheetStatements.get(dayName);
		if(updateTimesheetStatement!=null) {
			updateTimesheetStatement.setObject(1, null);
			updateTimesheetStatement.setLong(2, 0);
			updateTimesheetStatement.setBoolean(3, true);
			updateTimesheetStatement.setTimestamp(4, recDateTime);
			updateTimesheetStatement.setLong(5, timesheetId);
			
			long updateStart = System.currentTimeMillis();
			updateTimesheetStatement.execute();
			updated++;
			timeUpdating += (System.currentTimeMillis() - updateStart);
		}
	}

	/**
	 * Skips null statements; the first close that throws stops the remaining closes.
	 */
	private void closeStatements(PreparedStatement... stmts) throws SQLException {
		for (PreparedStatement s : stmts) {
			if (s != null)
				s.close();
		}
	}
}
