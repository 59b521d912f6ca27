/*
 * Copies timesheet entries and timesheet-to-work-item links from the source connection into ODS
 * staging tables, then builds TIMECODE and TIMESHEET rows from that staged data. execute runs five
 * steps in a fixed order on the warehouse connection: clear the staged entries for the data
 * source, stage the entries, stage the links, add timecodes not yet known for the source, then
 * insert weekly timesheet rows and fill their per-day columns. Each later step reads tables that
 * earlier steps filled, so the order matters. The four counter fields are shared by the staging
 * steps and are only read for logging. All SQL text is built with String.format from the schema
 * names and identifiers passed to execute.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * IODSETLBuild for Timesheet Entry and Link
 *
 */
public final class Timesheet implements IODSETLBuild {
	/**
	 * Entry counters: the selected count goes up per source row read, the inserted count after
	 * each insert runs. They are never reset, so counts on one instance add up across repeated
	 * execute calls.
	 */
	private long selectedEntriesCount = 0;
	private long inserteddEntriesCount = 0;
	/**
	 * Link counters, kept the same way as the entry counters by insertTimesheetLinkData.
	 */
	private long selecedLinksCount = 0;
	private long insertedLinksCount = 0;
	
				
	/**
	 * Load timesheet entries and links from source RDS into ODS tables, calling private methods to do actual work
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			Connection rds, String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName, String resourceGroupName,
			String resourceGroupId, String modifiedSince, Log logger, String dbVendor) {
		
		logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName())); //$NON-NLS-1$
		// "Started" is logged before this check, and a null connection returns false before any
		// table is touched.
		if (dataWarehouseConnection == null || rds == null) 
			return false;
		// Any SQLException from a step skips every later step. The timesheet step reads the
		// timecode IDs that the timecode step creates, and both read the staged rows.
		try {
			// The delete is keyed by resourceGroupId as DATASOURCE_ID, while the two source reads
			// below use resourceGroupName as the source schema.
			deleteTimesheetEntryData(dataWarehouseConnection, ODSSchemaName, resourceGroupId, logger);
			insertTimesheetEntryData(dataWarehouseConnection, rds, ODSSchemaName, resourceGroupName, modifiedSince, logger);
			insertTimesheetLinkData(dataWarehouseConnection, rds, ODSSchemaName, resourceGroupName, modifiedSince, logger);
			// Must run after entries are staged, because it reads TIMECODE values from
			// TEMP_TIMESHEET, and before insertTimesheetData, which looks up each timecode's ID.
			insertTimecodeData(dataWarehouseConnection,ODSSchemaName, resourceGroupId, logger);
			insertTimesheetData(dataWarehouseConnection,ODSSchemaName, DWSchemaName, resourceGroupId, logger, dbVendor);
		} catch (SQLException e) {
			logger.error(com.ibm.team.repository.common.util.NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), e); //$NON-NLS-1$
			// A failed step ends the run with false; rows written by earlier steps are not removed
			// here.
			return false;
		}finally {
			// The finally block runs on both the normal and the failure path, so these messages
			// and counts are logged either way. On failure the counts cover only rows handled
			// before the error.
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8023I: Java ETL (ODS): Passed Executing => {0}", this.getClass().getSimpleName())); //$NON-NLS-1$
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName(), "TimeSheetEntry", this.selectedEntriesCount , this.inserteddEntriesCount)); //$NON-NLS-1$ //$NON-NLS-2$
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName(), "TimeSheetWorkItemLink", this.selecedLinksCount , this.insertedLinksCount)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}
	
	/*SQL Statements*/
	public static String SELECT_TIMESHEET_ENTRY_FROM_PLANNING = "SELECT startDate, timeSpentInHrs, itemId, timeCode, DATASOURCE_ID FROM \"%1$s\".\"TimesheetEntry\" WHERE modifiedsince=%2$s #with PAGESIZE=10"; //$NON-NLS-1$
	/**
	 * %1$s is the resource group name, used as the source schema, and %2$s is modifiedSince,
	 * placed into the text unquoted.
	 */
	public static String SELECT_TS_WI_LINKS_FROM_PLANNING = "SELECT TimesheetItemId, WorkitemItemId, DATASOURCE_ID FROM \"%1$s\".\"WorkitemTimesheetLink\" WHERE modifiedsince=%2$s #with PAGESIZE=10"; //$NON-NLS-1$
	/**
	 * Removes only staged entries whose DATASOURCE_ID equals the given identifier.
	 */
	public static String DELETE_TEMP_TIMESHEET = "DELETE FROM \"%1$s\".\"TEMP_TIMESHEET\" WHERE DATASOURCE_ID='%2$s'"; //$NON-NLS-1$
	/**
	 * This MAX and the TIMESHEET MAX below seed the new IDs, which Java then increments one per
	 * inserted row.
	 */
	public static String SELECT_MAX_TIMECODE = "SELECT MAX(TIMECODE_ID) FROM \"%1$s\".\"TIMECODE\""; //$NON-NLS-1$
	public static String SELECT_MAX_TIMESHEET = "SELECT MAX(TIMESHEET_ID) FROM \"%1$s\".\"TIMESHEET\""; //$NON-NLS-1$
	public static String SELECT_FROM_TIMECODE = "SELECT TIMECODE_ID, NAME FROM \"%1$s\".\"TIMECODE\" WHERE SOURCE_ID='%2$s'"; //$NON-NLS-1$
	/**
	 * Lists staged timecodes that have no TIMECODE row with that NAME for the given source, so
	 * only new codes get rows.
	 */
	public static String SELECT_DISTINCT_TIMECODE = "SELECT DISTINCT TIMECODE FROM \"%1$s\".\"TEMP_TIMESHEET\"" + //$NON-NLS-1$
													"WHERE TIMECODE NOT IN (SELECT NAME FROM \"%1$s\".\"TIMECODE\" WHERE SOURCE_ID='%2$s')"; //$NON-NLS-1$
	
	public static String SELECT_FROM_TIMESHEET = "SELECT TIMESHEET_ID, TIMESHEET_REPORTING_WEEK, ACTIVITY_ID, REFERENCE_ID, SOURCE_ID" + //$NON-NLS-1$
												 " FROM \"%1$s\".\"TIMESHEET\" WHERE SOURCE_ID='%2$s'"; //$NON-NLS-1$
	
	/**
	 * Joins each staged entry through the link lookup to its request, owning resource, matching
	 * task, activity, resource calendar and date dimension row. This gives one row per entry with
	 * the day's calendar worktimes. %3$s is the vendor-specific match of D.PERIOD_START_DATE to
	 * the entry date.
	 */
	public static String SELECT_FROM_JOINED_TIMESHEET = "SELECT DISTINCT TTE.TIMESHEET_DATE, A.ACTIVITY_ID, " + //$NON-NLS-1$
		"SUNDAY_WORKTIME,   MONDAY_WORKTIME, TUESDAY_WORKTIME, WEDNESDAY_WORKTIME, THURSDAY_WORKTIME, FRIDAY_WORKTIME, SATURDAY_WORKTIME, D.DAY_OF_WEEK, D.DAY_NAME, " + //$NON-NLS-1$
		" TTE.ACTUAL_WORK, TTE.TIMECODE FROM %1$s.TEMP_TIMESHEET TTE " + //$NON-NLS-1$
		"JOIN \"%1$s\".\"TEMP_TIMESHEET_REQUEST_LOOKUP\" TTW " +					
		"  \tON TTE.ITEM_ID=TTW.TIMESHEET_ID " + 
		"JOIN \"%1$s\".\"REQUEST\" RQ\t\t\t\t\t\t" + 
		"\tON RQ.EXTERNAL_KEY2=TTW.REQUEST_ID " + 
		"JOIN \"%1$s\".\"RESOURCE\" R \t\t\t\t\t\t" + 
		"\tON RQ.OWNER_ID=R.RESOURCE_ID " + 
		"JOIN \"%1$s\".\"TASK\" T \t\t\t\t\t\t\t" + 
		"\tON T.OWNER_ID=R.RESOURCE_ID  AND RQ.EXTERNAL_KEY2 = T.EXTERNAL_KEY2 " + 
		" JOIN \"%1$s\".\"ACTIVITY\" A \t\t\t\t\t\t" + 
		"\tON A.TASK_ID=T.TASK_ID" + 
		" JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR\" RC\t\t" + 
		"\tON R.RESOURCE_ID=RC.RESOURCE_ID " + 
		"JOIN \"%2$s\".\"D_DATE\" D \t\t\t\t\t\t" + 
		"\tON %3$s"; //$NON-NLS-1$
	
	/**
	 * Placeholders: %1$s is the ODS schema, %2$s the DW schema, %3$s the data source ID, %4$s the
	 * date match, %5$s the week-equality test and %6$s the week-start expression. The LEFT OUTER
	 * JOIN with TS.ACTIVITY_ID IS NULL keeps only (week, activity, timecode) combinations that
	 * have no TIMESHEET row yet for this source.
	 */
	public static String SELECT_NEW_TIMESHEETS = "SELECT DISTINCT %6$s AS TIMESHEET_REPORTING_WEEK, A.ACTIVITY_ID, " +
			"TTE.TIMECODE, " +
			"TTE.DATASOURCE_ID " +
			"FROM %1$s.TEMP_TIMESHEET TTE " + 
			"JOIN \"%1$s\".\"TEMP_TIMESHEET_REQUEST_LOOKUP\" TTW " +
			"  \tON TTE.ITEM_ID=TTW.TIMESHEET_ID AND TTE.DATASOURCE_ID='%3$s' " + //$NON-NLS-1$
			"JOIN \"%1$s\".\"REQUEST\" RQ\t\t\t\t\t\t\t" +
			"\tON RQ.EXTERNAL_KEY2=TTW.REQUEST_ID " + 
			"JOIN \"%1$s\".\"RESOURCE\" R \t\t\t\t\t\t" +
			"\tON RQ.OWNER_ID=R.RESOURCE_ID " + 
			"JOIN \"%1$s\".\"TASK\" T \t\t\t\t\t\t\t" +
			"\tON T.OWNER_ID=R.RESOURCE_ID  AND RQ.EXTERNAL_KEY2 = T.EXTERNAL_KEY2 " + 
			"JOIN \"%1$s\".\"ACTIVITY\" A \t\t\t\t\t\t" +
			"\tON A.TASK_ID=T.TASK_ID " +
			"JOIN \"%2$s\".\"D_DATE\" D \t\t\t\t\t\t\t" +
			"\tON %4$s " + 
			"LEFT OUTER JOIN \"%1$s\".\"TIMESHEET\" TS\t\t\t" +
			"\tON TS.ACTIVITY_ID = A.ACTIVITY_ID AND %5$s AND TTE.TIMECODE = TS.REFERENCE_ID " +
			"AND TS.SOURCE_ID ='%3$s' " + //$NON-NLS-1$
			"WHERE TS.ACTIVITY_ID IS NULL "; //$NON-NLS-1$

	/**
	 * Staging row per source entry; ACTUAL_WORK receives the converted duration.
	 */
	public static String INSERT_INTO_TEMP_TIMESHEET = "INSERT INTO \"%1$s\".\"TEMP_TIMESHEET\" " + //$NON-NLS-1$ 
			"(TIMESHEET_DATE, ACTUAL_WORK, ITEM_ID, TIMECODE, DATASOURCE_ID) " + //$NON-NLS-1$
			"VALUES (?,?,?,?,?)"; //$NON-NLS-1$
	
	/**
	 * Maps a timesheet item ID to a work item ID; SELECT_FROM_JOINED_TIMESHEET and
	 * SELECT_NEW_TIMESHEETS join on it as TIMESHEET_ID and REQUEST_ID.
	 */
	public static String INSERT_INTO_TEMP_TIMESHEET_REQUEST_LOOKUP = "INSERT INTO \"%1$s\".\"TEMP_TIMESHEET_REQUEST_LOOKUP\"" + //$NON-NLS-1$ 
		"(TIMESHEET_ID, REQUEST_ID) VALUES (?,?)"; //$NON-NLS-1$
	
	/**
	 * insertTimecodeData writes the same timecode text to both NAME and EXTERNAL_KEY2.
	 */
	public static String INSERT_INTO_TIMECODE = "INSERT INTO \"%1$s\".\"TIMECODE\" " + //$NON-NLS-1$ 
			"(TIMECODE_ID, NAME, EXTERNAL_KEY2, SOURCE_ID, REC_DATETIME)" + //$NON-NLS-1$
			" VALUES (?,?,?,?,?)"; //$NON-NLS-1$
	
	/**
	 * REFERENCE_ID stores the timecode text, which is what later updates and the new-timesheet
	 * check match on.
	 */
	public static String INSERT_INTO_TIMESHEET = "INSERT INTO \"%1$s\".\"TIMESHEET\" " + //$NON-NLS-1$ 
			"(TIMESHEET_ID, TIMESHEET_REPORTING_WEEK, ACTIVITY_ID, SOURCE_ID, REC_DATETIME, REFERENCE_ID, TIMESHEET_STATE)" + //$NON-NLS-1$ 
			" VALUES (?,?,?,?,?,?,?)"; //$NON-NLS-1$
	
	/**
	 * %2$s is the upper-cased day name, so "MONDAY" sets MONDAY_DATE, MONDAY_REGULAR_TIME and
	 * MONDAY_OVT. The row is found by week, activity, timecode and source.
	 */
	public static String UPDATE_TIMESHEET = "UPDATE \"%1$s\".\"TIMESHEET\" " + //$NON-NLS-1$ 
			"SET %2$s_DATE=?, %2$s_REGULAR_TIME=?, %2$s_OVT=?, TIMESHEET_STATE=?" + //$NON-NLS-1$ 
			" WHERE TIMESHEET_REPORTING_WEEK=? AND ACTIVITY_ID=? AND REFERENCE_ID=? AND SOURCE_ID=?"; //$NON-NLS-1$ 

	/**
	 * Links each new TIMESHEET row to the ID of its timecode.
	 */
	public static String INSERT_INTO_TIMESHEET_TIMECODE_LOOKUP = "INSERT INTO \"%1$s\".\"TIMESHEET_TIMECODE_LOOKUP\" " + //$NON-NLS-1$
			"(TIMESHEET_ID, TIMECODE_ID) VALUES (?,?)"; //$NON-NLS-1$
	/*SQL Statements ends*/
		
	
	/**
	 * Insert values in TIMESHEET database table
	 * 
	 * Logic: Create new timesheet entry, if parameters are not equal to timesheet entry, 
	 * which is represented by combined key (ACTIVITY_ID, TIMESHEET_REPORTING_WEEK) but different reference
	 * 
	 * if reference is same as fields, fill with data 
	 * @param dataWarehouseConnection
	 * @param odsSchemaName
	 * @param dwSchemaName
	 * @param resourceGroupID
	 * @param logger
	 * @param dbVendor
	 * @throws SQLException
	 */
	private void insertTimesheetData(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName,
			String resourceGroupID, Log logger, String dbVendor) throws SQLException{
		// Seeded from the current maximum ID. getLong returns 0 for SQL NULL, so on an empty table
		// the first new ID is 1.
		long maxTimesheetId = 0;
		Statement st1 = null;
		Statement st2 = null;
		Statement st3 = null;
		Statement st4 = null;
		PreparedStatement st5 = null;
		PreparedStatement st6 = null;
		PreparedStatement st7 = null;
		logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", "InsertTimesheetData")); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			//iterate TT.CODE, join as necessary, insert and fill structures for TKLookup
			st1 = dataWarehouseConnection.createStatement();
			ResultSet rsTS = st1.executeQuery(String.format(SELECT_MAX_TIMESHEET, odsSchemaName));
			if (rsTS.next()) {
				maxTimesheetId = rsTS.getLong(1);
			}
			
			//(timecode, timecodeId)
			Map<String, Long> currentTimecodes = new HashMap<String, Long>();
			// Name-to-ID map for this source's timecodes. It is read after insertTimecodeData has
			// run, so it includes codes added in this run; on a repeated name the last row read
			// wins.
			st2 = dataWarehouseConnection.createStatement();
			rsTS = st2.executeQuery(String.format(SELECT_FROM_TIMECODE, odsSchemaName, resourceGroupID));			
			while (rsTS.next()) {
				currentTimecodes.put(rsTS.getString("NAME"), rsTS.getLong("TIMECODE_ID")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			//(timesheetId, activityID, timecodeName, timesheetEntryData)
			st5 = dataWarehouseConnection.prepareStatement(String.format(INSERT_INTO_TIMESHEET, odsSchemaName));
			st6 = dataWarehouseConnection.prepareStatement(String.format(INSERT_INTO_TIMESHEET_TIMECODE_LOOKUP, odsSchemaName));
			String DBSPECIFIC_SELECT_NEW_TIMESHEETS = null;
			// indexOf(...) == 0 means the vendor string starts with that prefix. Any vendor not
			// matched falls to the last branch and its DATE(... DAYS) syntax.
			if (dbVendor.indexOf("sqlserver") == 0) { //$NON-NLS-1$
				// FLOOR on the float form drops the time of day, and DATEDIFF(DAY, 0, x) turns
				// dates into day counts, so the week start is computed and compared as a whole-day
				// number.
				DBSPECIFIC_SELECT_NEW_TIMESHEETS = String.format(SELECT_NEW_TIMESHEETS, odsSchemaName, 
						dwSchemaName, resourceGroupID, "CAST(FLOOR(CAST(D.PERIOD_START_DATE AS FLOAT))AS DATETIME)=CAST(FLOOR(CAST(TTE.TIMESHEET_DATE AS FLOAT))AS DATETIME)", 
								"DATEDIFF(DAY, 0, TS.TIMESHEET_REPORTING_WEEK) = DATEDIFF(DAY, 0, TTE.TIMESHEET_DATE) - (D.DAY_OF_WEEK - 1)", 
								"CAST((DATEDIFF(DAY, 0, TTE.TIMESHEET_DATE) - (D.DAY_OF_WEEK - 1)) AS DATETIME)"); //$NON-NLS-1$
			} else if (dbVendor.indexOf("derby") == 0){ //$NON-NLS-1$
				// Builds the week start with the TIMESTAMPADD escape, moving the entry date back
				// DAY_OF_WEEK - 1 days.
				DBSPECIFIC_SELECT_NEW_TIMESHEETS = String.format(SELECT_NEW_TIMESHEETS, odsSchemaName, 
						dwSchemaName, resourceGroupID, "D.PERIOD_START_DATE=CAST(TTE.TIMESHEET_DATE AS DATE)", //$NON-NLS-1$ 
						"TS.TIMESHEET_REPORTING_WEEK = DATE({fn TIMESTAMPADD(SQL_TSI_DAY,-(D.DAY_OF_WEEK - 1),TTE.TIMESHEET_DATE)})", //$NON-NLS-1$
						"DATE({fn TIMESTAMPADD(SQL_TSI_DAY,-(D.DAY_OF_WEEK - 1),TTE.TIMESHEET_DATE)})"); //$NON-NLS-1$
			} else if (dbVendor.indexOf("oracle") == 0){ //$NON-NLS-1$
				DBSPECIFIC_SELECT_NEW_TIMESHEETS = String.format(SELECT_NEW_TIMESHEETS, odsSchemaName, 
						dwSchemaName, resourceGroupID, "D.PERIOD_START_DATE=CAST(TTE.TIMESHEET_DATE AS DATE)", //$NON-NLS-1$ 
						"TS.TIMESHEET_REPORTING_WEEK = TO_DATE(TTE.TIMESHEET_DATE - (D.DAY_OF_WEEK - 1) )", //$NON-NLS-1$
						"TO_DATE(TTE.TIMESHEET_DATE - (D.DAY_OF_WEEK - 1) )"); //$NON-NLS-1$

			} else {
				DBSPECIFIC_SELECT_NEW_TIMESHEETS = String.format(SELECT_NEW_TIMESHEETS, odsSchemaName, 
						dwSchemaName, resourceGroupID, "D.PERIOD_START_DATE=CAST(TTE.TIMESHEET_DATE AS DATE)", //$NON-NLS-1$ 
						"TS.TIMESHEET_REPORTING_WEEK = DATE(TTE.TIMESHEET_DATE - (D.DAY_OF_WEEK - 1) DAYS)", //$NON-NLS-1$
						"DATE(TTE.TIMESHEET_DATE - (D.DAY_OF_WEEK - 1) DAYS)"); //$NON-NLS-1$
			}

			st3 = dataWarehouseConnection.createStatement();
			// One row per missing (week, activity, timecode) combination; for each, a TIMESHEET
			// row and its timecode link are inserted.
			rsTS = st3.executeQuery(DBSPECIFIC_SELECT_NEW_TIMESHEETS);
			String sourceId;
			
			//otherwise - NEW timesheet, we should set all parameters
			while (rsTS.next()) {
				Date reportingWeek = rsTS.getDate("TIMESHEET_REPORTING_WEEK"); //$NON-NLS-1$
				sourceId = rsTS.getString("DATASOURCE_ID"); //$NON-NLS-1$
				Long activityId = rsTS.getLong("ACTIVITY_ID"); //$NON-NLS-1$
				String timeCode = rsTS.getString("TIMECODE"); //$NON-NLS-1$
				
				//insert new Timesheet for a new combined key
				st5.setLong(1, ++maxTimesheetId);
				st5.setDate(2, reportingWeek);
				st5.setLong(3, activityId);
				st5.setString(4, sourceId);
				// REC_DATETIME is the insert time on the JVM clock.
				st5.setTimestamp(5, new Timestamp(new java.util.Date().getTime()));
				st5.setString(6, timeCode); //timecode goes to reference_id field
				st5.setString(7, "Approved"); //$NON-NLS-1$ 
				st5.execute();

				//add to MQT look up reference
				st6.setLong(1, maxTimesheetId);
				// Needs the timecode to be present in currentTimecodes; insertTimecodeData added
				// any missing ones for this source earlier in the run.
				st6.setLong(2, currentTimecodes.get(timeCode));
				st6.execute();
			}
			
			//update the ones which already exist. At this moment all are created
			//(timesheetId, activityID, timecodeName, timesheetEntryData)
			String DBSPECIFIC_SELECT_FROM_JOINED_TIMESHEET = null;
			if (dbVendor.indexOf("sqlserver") == 0) { //$NON-NLS-1$
				DBSPECIFIC_SELECT_FROM_JOINED_TIMESHEET = String.format(SELECT_FROM_JOINED_TIMESHEET, odsSchemaName, 
						dwSchemaName, "CAST(FLOOR(CAST(D.PERIOD_START_DATE AS FLOAT))AS DATETIME)=CAST(FLOOR(CAST(TTE.TIMESHEET_DATE AS FLOAT))AS DATETIME)"); //$NON-NLS-1$ 
			} else {
				DBSPECIFIC_SELECT_FROM_JOINED_TIMESHEET = String.format(SELECT_FROM_JOINED_TIMESHEET, odsSchemaName, 
						dwSchemaName, "D.PERIOD_START_DATE=CAST(TTE.TIMESHEET_DATE AS DATE)");  //$NON-NLS-1$
			}
			st4 = dataWarehouseConnection.createStatement();
			// This pass covers every staged entry, including ones whose TIMESHEET row was just
			// inserted, and fills that day's columns on the matching row.
			rsTS = st4.executeQuery(DBSPECIFIC_SELECT_FROM_JOINED_TIMESHEET);
			while (rsTS.next()) {
				long activityID = rsTS.getLong("ACTIVITY_ID"); //$NON-NLS-1$
				String timecode = rsTS.getString("TIMECODE"); //$NON-NLS-1$
				
				//we need to create Calendar to decrement 'sunday' date to correct reporting week (first day of the week)
				java.util.Date timesheetEntryDate = rsTS.getDate("TIMESHEET_DATE"); //$NON-NLS-1$
				// The Java week start must equal the one the SQL wrote into
				// TIMESHEET_REPORTING_WEEK, or the update finds no row. Example: DAY_OF_WEEK 4
				// moves the date back 3 days, to the day whose DAY_OF_WEEK is 1.
				Calendar timesheetentryDateCal = Calendar.getInstance();
				timesheetentryDateCal.setTime(timesheetEntryDate);
				timesheetentryDateCal.add(Calendar.DATE,(-rsTS.getInt("DAY_OF_WEEK")+1)); //$NON-NLS-1$
				
				//get current day, which we want to update
				String dayName = rsTS.getString("DAY_NAME").toUpperCase(); //$NON-NLS-1$
				Date timesheetDate = new Date(timesheetEntryDate.getTime());
				
				//calculate OVT and regular time
				long supposeToWork = rsTS.getLong(String.format("%s_WORKTIME", dayName)); //$NON-NLS-1$ 
				long actualyWorked = rsTS.getLong("ACTUAL_WORK"); //$NON-NLS-1$ 
				long regularTime=actualyWorked; 
				long overTime = 0;
				if (actualyWorked > supposeToWork) {
					regularTime = supposeToWork;
					overTime = actualyWorked - supposeToWork;
				}
				String state = "Approved"; //$NON-NLS-1$
				
				//now update for a certain day existing timesheet entry
				if(st7 != null){
					st7.close();
				}
				st7 = dataWarehouseConnection.prepareStatement(String.format(UPDATE_TIMESHEET, odsSchemaName, dayName));

				st7.setDate(1, timesheetDate);
				st7.setLong(2, regularTime);
				st7.setLong(3, overTime);
				st7.setString(4, state);
				
				st7.setDate(5, new Date(timesheetentryDateCal.getTime().getTime()));
				st7.setLong(6, activityID);
				st7.setString(7, timecode);
				// SOURCE_ID is matched against resourceGroupID, the same value the insert query
				// used as TTE.DATASOURCE_ID.
				st7.setString(8, resourceGroupID);
				st7.execute();					
			}
		} catch (SQLException e) {
			// Logged and rethrown, so execute still gets the exception and returns false.
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", "InsertTimesheetData"), e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		} finally {
			// Closing each statement also closes the result set it produced.
			if(st7 != null){
				st7.close();
			}
			if(st1 != null){
				st1.close();
			}
			if(st3 != null){
				st3.close();
			}
			if(st2 != null){
				st2.close();
			}
			if(st4 != null){
				st4.close();
			}
			if(st5 != null){
				st5.close();
			}
			if(st6 != null){
				st6.close();
			}
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", "InsertTimesheetData")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Insert new TimeCode values in TIMECODE database table
	 * 
	 * @param dataWarehouseConnection
	 * @param odsSchemaName
	 * @param resourceGroupID
	 * @param logger
	 * @throws SQLException
	 */
	private void insertTimecodeData(Connection dataWarehouseConnection, String odsSchemaName,
			String resourceGroupID, Log logger) throws SQLException{
		// Seeded from MAX(TIMECODE_ID), so it is 0 on an empty table and new IDs start at 1.
		long maxTimeCodeId = 0;
		Statement timeCodeSelectStatement = null;
		Statement timeCodeMaxSelectStatement = null;
		PreparedStatement timeCodeInsertStatement = null;
		logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", "InsertTimecodeData")); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			timeCodeMaxSelectStatement = dataWarehouseConnection.createStatement();
			ResultSet rsTS = timeCodeMaxSelectStatement.executeQuery(String.format(SELECT_MAX_TIMECODE, odsSchemaName));
			if (rsTS.next()) {
				maxTimeCodeId = rsTS.getLong(1);
			}

			timeCodeSelectStatement = dataWarehouseConnection.createStatement();
			// Reads the staged timecodes not yet known for this source; each one gets the next ID.
			rsTS = timeCodeSelectStatement.executeQuery(String.format(SELECT_DISTINCT_TIMECODE, odsSchemaName, resourceGroupID));
			String timeCode;
			timeCodeInsertStatement = dataWarehouseConnection.prepareStatement(String.format(INSERT_INTO_TIMECODE, odsSchemaName));
			while (rsTS.next()){
				timeCode = rsTS.getString("TIMECODE"); //$NON-NLS-1$
				// IDs rise by one per new timecode, so a run adding three codes after a maximum of
				// 10 uses 11, 12 and 13.
				timeCodeInsertStatement.setLong(1, ++maxTimeCodeId); 
				timeCodeInsertStatement.setString(2, timeCode);
				timeCodeInsertStatement.setString(3, timeCode);
				timeCodeInsertStatement.setString(4, resourceGroupID);
				// REC_DATETIME is the insert time on the JVM clock.
				timeCodeInsertStatement.setTimestamp(5, new Timestamp(new java.util.Date().getTime()));
				timeCodeInsertStatement.execute();
			}
		} catch (SQLException e) {
			// Logged and rethrown so that execute stops before insertTimesheetData runs.
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", "InsertTimecodeData"), e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		} finally {
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", "InsertTimecodeData")); //$NON-NLS-1$ //$NON-NLS-2$
			if(timeCodeMaxSelectStatement != null){
				timeCodeMaxSelectStatement.close();
			}
			if(timeCodeSelectStatement != null){
				timeCodeSelectStatement.close();
			}
			if(timeCodeInsertStatement != null){
				timeCodeInsertStatement.close();
			}
		}
		
	}

	/**
	 * Select timesheet to work item links from source and insert into TEMP_TIMESHEET_REQUEST_LOOKUP ODS table
	 * 
	 * @param dataWarehouseConnection
	 * @param rds
	 * @param odsSchemaName
	 * @param resourceGroupName
	 * @param modifiedSince
	 * @param logger
	 * @throws SQLException
	 */
	private void insertTimesheetLinkData(Connection dataWarehouseConnection, Connection rds,
			String odsSchemaName, String resourceGroupName, String modifiedSince, Log logger) throws SQLException{
		logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", "InsertTimesheetLinkData")); //$NON-NLS-1$ //$NON-NLS-2$
		Statement st = null;
		PreparedStatement st2 = null;
		try {
			st = rds.createStatement();
			// Reads the links through the source connection, with the resource group name as
			// schema and modifiedSince inserted unquoted.
			ResultSet rsTS = st.executeQuery(String.format(SELECT_TS_WI_LINKS_FROM_PLANNING, resourceGroupName, modifiedSince));
			st2 = dataWarehouseConnection.prepareStatement(String.format(INSERT_INTO_TEMP_TIMESHEET_REQUEST_LOOKUP, odsSchemaName));
			while (rsTS.next()) {
				// The selected count goes up before the insert and the inserted count after it, so
				// a failed insert leaves them differing by one.
				selecedLinksCount++;
				// Both IDs are copied as strings, unchanged.
				st2.setString(1, rsTS.getString("TimesheetItemId")); //$NON-NLS-1$
				st2.setString(2, rsTS.getString("WorkitemItemId")); //$NON-NLS-1$
				st2.execute();
				insertedLinksCount++;
			}
		} catch (SQLException e) {
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", "InsertTimesheetLinkData"), e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		} finally {
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", "InsertTimesheetLinkData")); //$NON-NLS-1$ //$NON-NLS-2$
			if(st != null){
				st.close();
			}
			if(st2 != null){
				st2.close();
			}
		}
		
	}

	/**
	 * Select timesheet entry data from source and insert into ODS tables
	 * 
	 * @param dataWarehouseConnection
	 * @param rds
	 * @param odsSchemaName
	 * @param resourceGroupName
	 * @param modifiedSince
	 * @param logger
	 * @throws SQLException
	 */
	private void insertTimesheetEntryData(Connection dataWarehouseConnection, Connection rds, 
			String odsSchemaName, String resourceGroupName, String modifiedSince, Log logger) throws SQLException{
		Statement st = null;
		PreparedStatement st2 = null;
		logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", "InsertTimesheetEntryData")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			st = rds.createStatement();
			// Reads the entries through the source connection, with the same schema and
			// modifiedSince use as the link query.
			ResultSet rsTS = st.executeQuery(String.format(SELECT_TIMESHEET_ENTRY_FROM_PLANNING, resourceGroupName, modifiedSince));
			st2 = dataWarehouseConnection.prepareStatement(String.format(INSERT_INTO_TEMP_TIMESHEET, odsSchemaName));
			while (rsTS.next()){
				selectedEntriesCount++;
				// startDate becomes TIMESHEET_DATE, which the later queries reduce to a date and
				// use to find the reporting week.
				st2.setTimestamp(1, rsTS.getTimestamp("startDate")); //$NON-NLS-1$
				// Integer division by 60000 truncates: 5,400,000 becomes 90, and 59,999 becomes 0.
				st2.setLong(2, rsTS.getLong("timeSpentInHrs")/60000); //source value is in milliseconds, stored as minutes //$NON-NLS-1$
				st2.setString(3, rsTS.getString("itemId")); //$NON-NLS-1$
				st2.setString(4, rsTS.getString("timeCode")); //$NON-NLS-1$
				// DATASOURCE_ID is copied from the source row; the delete step and the
				// new-timesheet query filter staged rows by it.
				st2.setString(5, rsTS.getString("DATASOURCE_ID")); //$NON-NLS-1$
				st2.execute();
				inserteddEntriesCount++;
			}
		} catch (SQLException e) {
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", "InsertTimesheetEntryData"), e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		} finally {
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", "InsertTimesheetEntryData")); //$NON-NLS-1$ //$NON-NLS-2$
			if(st != null){
				st.close();
			};
			if(st2 != null){
				st2.close();
			};
		}
	}

	/**
	 * Delete the temporary timesheet entries of the given data source
	 * 
	 * @param dataWarehouseConnection
	 * @param odsSchemaName
	 * @param resourceGroupID
	 * @param logger
	 * @throws SQLException
	 */
	private void deleteTimesheetEntryData(Connection dataWarehouseConnection,
			String odsSchemaName, String resourceGroupID, Log logger) throws SQLException{

		Statement st = null;
		try {
			st = dataWarehouseConnection.createStatement();
			// Clears this source's staged entries before they are restaged, so the same source
			// rows are not staged twice across runs.
			st.execute(String.format(DELETE_TEMP_TIMESHEET, odsSchemaName, resourceGroupID));
			logger.info(com.ibm.team.repository.common.util.NLS.bind("CRRTC8023I: Java ETL (ODS): Passed Executing => {0}", "DeleteTimesheetEntryData")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			// Logs at error level without the exception, then rethrows it so execute stops before
			// staging.
			logger.error(com.ibm.team.repository.common.util.NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", "DeleteTimesheetEntryData")); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		} finally {
			if(st!= null){
				st.close();
			}
		}
	}
}
