/*
 * Fills the warehouse D_TIMESHEET_STATE dimension with each distinct TIMESHEET_STATE value found
 * in the ODS TIMESHEET table that the dimension does not yet name. The source carries no state id,
 * so execute reads the current maximum STATE_ID and numbers new states upward from it. It then
 * loads the existing names into a set and scans the distinct source states, queueing an insert for
 * each new one. The batch is sent after the scan, followed by a statistics refresh and logging of
 * counts and timings whatever the outcome.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

public final class TimeSheetStateDimension implements IStarETLBuild {

	/**
	 * Instance-level counters, so repeated execute calls on one object accumulate across runs.
	 */
	private long selected, updated, inserted;

	/**
	 * Per-phase elapsed milliseconds; lookup time here includes both the max-id and the
	 * existing-name queries.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;

	//SELECT STATE_ID, NAME FROM db.D_TIMESHEET_STATE
	private static String sql_selectExistingTimeSheetRecords = new StringBuilder()
		.append("SELECT STATE_ID, NAME FROM ")
		.append(ETLUtil.dwSchemaNameStub)
		.append(".D_TIMESHEET_STATE").toString();
			
	//SELECT DISTINCT TIMESHEET_STATE FROM db.TIMESHEET
	private static String sql_selectTimesheetStateRecords = new StringBuilder()
		.append("SELECT DISTINCT TIMESHEET_STATE FROM ")
		.append(ETLUtil.odsSchemaNameStub)
		.append(".TIMESHEET").toString();
	
	//SELECT MAX(STATE_ID) AS MAX_STATE_ID FROM db.D_TIMESHEET_STATE
	private static String sql_getMaxTimeCodeId = new StringBuilder()
		.append("SELECT MAX(STATE_ID) AS MAX_STATE_ID FROM ")
		.append(ETLUtil.dwSchemaNameStub)
		.append(".D_TIMESHEET_STATE").toString();
	
	@Override
	final public boolean execute(Connection dataWarehouseConnection, 
			String ODSSchemaName, 
			String CALMSchemaName, 
			String DWSchemaName,  
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime= System.currentTimeMillis();
		// Exits before any query with only the start logged.
		if (dataWarehouseConnection == null)
			return false;
		
		boolean succeeded = true;
		
		// Unlike the shared queries, this one is built per call with the DW schema name placed in
		// directly, not the dwSchemaNameStub placeholder.
		String sql_insertTimeSheetRecord = new StringBuilder()
			.append("INSERT INTO ")
			.append(DWSchemaName)
			.append(".D_TIMESHEET_STATE")
			.append("(STATE_ID, NAME) VALUES (?,?)").toString();
		
		Set<String> existingTimesheetStates = new HashSet<String>();
		PreparedStatement insertTimesheetStateRecords = null;
		Statement statement = null;
		
		try {
			// Starting value for id assignment. The aggregate query always returns one row, and on
			// an empty table MAX is SQL NULL, which getLong reads as 0, so the first new state
			// gets id 1.
			long maxid=-1;
			statement = dataWarehouseConnection.createStatement();
			
			long startLookupTimer= System.currentTimeMillis();
			ResultSet r =statement.executeQuery(ETLUtil.formatSQL(
					sql_getMaxTimeCodeId, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null));
			while (r.next()) {
				maxid= r.getLong("MAX_STATE_ID");//keep the max existing state id in the table
			}
			timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
			statement.close();
			statement = dataWarehouseConnection.createStatement();
			startLookupTimer= System.currentTimeMillis();
			r=statement.executeQuery(ETLUtil.formatSQL(
					sql_selectExistingTimeSheetRecords, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null));
			
			// Only names are kept; new states are recognised by name, and their ids come solely
			// from maxid.
			while (r.next()) {//get existing time sheet states from the dw time sheet state table
				String timeSheetStateName = r.getString("NAME");
				existingTimesheetStates.add(timeSheetStateName);
			}

			timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
			statement.close();
			statement = dataWarehouseConnection.createStatement();

			insertTimesheetStateRecords = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(
					sql_insertTimeSheetRecord, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null));
			String query = ETLUtil.formatSQL(
					sql_selectTimesheetStateRecords, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null);

			long startFetchTimer= System.currentTimeMillis();
			r = statement.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetchTimer);
			while (true) {

				startFetchTimer= System.currentTimeMillis();
				boolean resultNext = r.next();
				fetchTime += (System.currentTimeMillis() - startFetchTimer);
				
				if(!resultNext)
					break;

				// selected counts every distinct source value, including the NULL state that the
				// next check skips.
				selected++;

				String timeSheetStateName = r.getString("TIMESHEET_STATE");
				if(timeSheetStateName==null)
					continue;

				startLookupTimer= System.currentTimeMillis();
				// The source query uses DISTINCT, so each new name is seen once per scan.
				if(!existingTimesheetStates.contains(timeSheetStateName)){//have not encountered the state before
					timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
					// Pre-increment gives consecutive ids above the old maximum; for example, max
					// 3 with new states A and B gives A=4 and B=5.
					insertTimesheetStateRecords.setLong(1, ++maxid);//state id for dw
					insertTimesheetStateRecords.setString(2, timeSheetStateName);
					insertTimesheetStateRecords.addBatch();
					inserted++;
				}else
					timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
			}
			statement.close();

			long startInsertTimer= System.currentTimeMillis();
			// If the batch fails, the SQLException marks the run failed.
			insertTimesheetStateRecords.executeBatch();
			timeInserting += (System.currentTimeMillis() - startInsertTimer);
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		}finally{
			try {
				// Always attempted, even after a failed build; errors are logged without affecting
				// succeeded.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_TIMESHEET_STATE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (statement != null)
					statement.close();
				if (insertTimesheetStateRecords != null)
					insertTimesheetStateRecords.close();
			} catch (SQLException e) {
				// A close error turns an otherwise successful run into a failure.
				succeeded = false;
			}finally{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime= System.currentTimeMillis()- startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}

		}
		return succeeded;
	}
}
