/*
 * Copies time codes from the ODS TIMECODE table into the warehouse D_TIMECODE dimension, adding
 * only names the dimension does not already hold. execute first loads every existing dimension
 * NAME into a set. It then scans the source table and queues an insert, with the source
 * TIMECODE_ID and NAME, for each name missing from that set. The queued inserts are sent as one
 * batch after the scan. Table statistics are refreshed, and counts and timings logged, whether or
 * not the build succeeded.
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

public final class TimeCodeDimension implements IStarETLBuild {

	/**
	 * The row counters are instance fields, so calling execute again on the same object adds to
	 * the earlier run's totals instead of starting from zero.
	 */
	private long selected, updated, inserted;

	/**
	 * Elapsed milliseconds for each phase, summed from System.currentTimeMillis differences and
	 * passed to the build-times log at the end.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;

	
	//INSERT INTO db.D_TIMECODE(TIMECODE_ID, NAME) VALUES (?,?)
	private static String sql_insertTimeCodeRecord = new StringBuilder()
		.append("INSERT INTO ")
		.append(ETLUtil.dwSchemaNameStub)
		.append(".D_TIMECODE")
		.append("(TIMECODE_ID, NAME) VALUES (?,?)").toString();
	
	//SELECT TIMECODE_ID, NAME FROM db.D_TIMECODE
	private static String sql_selectExistingTimeCodeRecords = new StringBuilder()
		.append("SELECT TIMECODE_ID, NAME FROM ")
		.append(ETLUtil.dwSchemaNameStub)
		.append(".D_TIMECODE").toString();
			
	//SELECT TIMECODE_ID,NAME FROM db.TIMECODE
	private static String sql_selectTimeCodeRecords = new StringBuilder()
		.append("SELECT TIMECODE_ID,NAME FROM ")
		.append(ETLUtil.odsSchemaNameStub)
		.append(".TIMECODE").toString();

	@Override
	final public boolean execute(Connection dataWarehouseConnection, 
			String ODSSchemaName, 
			String CALMSchemaName, 
			String DWSchemaName,  
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime= System.currentTimeMillis();
		// Returns before any query runs; the start has been logged, but no finished log is
		// written.
		if (dataWarehouseConnection == null)
			return false;

		boolean succeeded = true;
		Set<String> existingTimeCodes = new HashSet<String>();
		PreparedStatement insertTimeCodeRecords = null;
		Statement statement = null;
		
		try {
			statement = dataWarehouseConnection.createStatement();

			long startLookupTimer= System.currentTimeMillis();
			ResultSet r = statement.executeQuery(ETLUtil.formatSQL(
					sql_selectExistingTimeCodeRecords, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null));

			// Matching is by NAME only; the TIMECODE_ID column returned here is not kept.
			while (r.next()) {//Get the existing time code names from the dw time code table
				String timeCodeName = r.getString("NAME");
				existingTimeCodes.add(timeCodeName);
			}

			timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
			statement.close();
			statement = dataWarehouseConnection.createStatement();

			insertTimeCodeRecords = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(
					sql_insertTimeCodeRecord, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null));
			String query = ETLUtil.formatSQL(
					sql_selectTimeCodeRecords, 
					ODSSchemaName, 
					DWSchemaName, 
					CALMSchemaName, null);
			
			long startFetchTimer= System.currentTimeMillis();
			r = statement.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetchTimer);
			
			// Each r.next() is timed on its own, so fetchTime covers row retrieval from the source
			// as well as the initial query.
			while (true) {

				startFetchTimer= System.currentTimeMillis();
				boolean resultNext = r.next();
				fetchTime += (System.currentTimeMillis() - startFetchTimer);
				
				if(!resultNext)
					break;

				selected++;
				String timeCodeName = r.getString("NAME");

				// getLong gives 0 when the source TIMECODE_ID is SQL NULL, so such a row is queued
				// with id 0.
				Long timeCodeId = r.getLong("TIMECODE_ID");
				
				startLookupTimer= System.currentTimeMillis();
				// Source rows whose name is already in the dimension are counted in selected but
				// skipped; for example, 10 source rows with 7 known names give selected 10 and
				// inserted 3.
				if(!existingTimeCodes.contains(timeCodeName)){//We do not have this time code already
					timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
					insertTimeCodeRecords.setLong(1, timeCodeId);
					insertTimeCodeRecords.setString(2, timeCodeName);
					insertTimeCodeRecords.addBatch();
					inserted++;
				}else
					timeLookingUp += (System.currentTimeMillis() - startLookupTimer);
			}
			statement.close();

			long startInsertTimer= System.currentTimeMillis();
			// All inserts go out together only after the scan. An SQLException here reaches the
			// catch and marks the build failed, while inserted still counts the queued rows.
			insertTimeCodeRecords.executeBatch();
			timeInserting += (System.currentTimeMillis() - startInsertTimer);
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		}finally{

			try {
				// Runs on success and on failure alike; a failure here is only logged and does not
				// change the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_TIMECODE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (statement != null)
					statement.close();
				if (insertTimeCodeRecords != null)
					insertTimeCodeRecords.close();
			} catch (SQLException e) {
				// A failure while closing marks the run failed even when the copy itself finished.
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
