/*
 * Copies timesheet entries changed since a given point from a data-mart table on one connection
 * into operational tables on another, one source row at a time. execute prepares every statement
 * up front and keeps it in a field, so the private helpers that look up, insert or update rows may
 * only run between that preparation and the finally block that closes them. Each source row is
 * matched to a task and an owner, then upserted as an activity, linked to a request, merged into a
 * weekly timesheet row under the columns of its weekday, recorded as a timesheet entry and
 * registered as a time code. New keys are the table's current MAX plus one, and the counters and
 * timers kept in fields feed the summary logging at the end.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;

/**
 * Statements, maps and counters live in fields that each execute call reassigns or adds to, so two
 * concurrent calls on one instance would replace each other's statements and mix their totals.
 */
public class ActivityTimesheet {
	
	/**
	 * Number of source rows whose task was found; rows skipped for a missing task are not counted.
	 */
	private long selected;
	/**
	 * Counts updates across all tables written here, not just activities.
	 */
	private long updated;
	/**
	 * Counts inserts across all tables written here, including request links and time codes.
	 */
	private long inserted;
	
	/**
	 * Elapsed milliseconds summed per kind of work; timeLookingUp also covers the MAX queries used
	 * to make new keys.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Prepared in execute and closed in its finally block; helpers assume these are already
	 * prepared.
	 */
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement taskStatement;
	private PreparedStatement ownerStatement;
	private PreparedStatement processTimesheetStatement;
	private PreparedStatement maxTimesheetIdStatement;
	
	private PreparedStatement processLookupStatement;
	private PreparedStatement maxLookupIdStatement;
	private PreparedStatement insertLookupStatement;
	private PreparedStatement updateLookupStatement;
	
	private PreparedStatement processTimecodeStatement;
	private PreparedStatement maxTimecodeIdStatement;
	private PreparedStatement insertTimecodeStatement;
	
	private PreparedStatement processRequestLookupStatement;
	private PreparedStatement processActivityLookupStatement;
	private PreparedStatement insertActivityLookupStatement;
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, used to step a date back to the first day of its week.
	 */
	private long ONE_DAY_MILLIS = 1000l * 60 * 60 * 24;
	
	/**
	 * Written into TIMESHEET_STATE on every timesheet insert and update, whatever the source row
	 * holds.
	 */
	private final String TIMESHEET_STATE = "Approved";
	/**
	 * Upper-case English day names; they serve both as map keys matched against the formatted day
	 * name and as the column prefixes such as MONDAY_DATE.
	 */
	private static final String[] WEEK_DAYS = { "MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY","SUNDAY"};
	/**
	 * Keyed by the WEEK_DAYS names; each statement writes only the date and time columns of its
	 * own day.
	 */
	private Map<String, PreparedStatement> insertTimesheetStatements;
	private Map<String, PreparedStatement> updateTimesheetStatements;
	
	/**
	 * Returns true only when the connections are present, every row was processed without an
	 * exception and all statements closed; table statistics are refreshed in the finally block
	 * even after a failure.
	 */
	public boolean execute(Connection connection, Connection rds, String odsSchema, String calmSchema, String dwSchema, String dataMartSchema, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		final long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		//Check connection
		if (connection == null || rds == null) {
			// Returning before the try means no statistics refresh, no closing and no finished log
			// for this call.
			return succeeded = false;
		}
		
		// Decides whether item ids are read with the three-argument getItemId form for every id
		// column below.
		boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);

		Statement s = null;
		XdcResultSet r = null;
		
		try {
			//Prepare statements
			taskStatement = connection.prepareStatement(
				String.format(
					"SELECT \"TASK_ID\", \"PROJECT_ID\" FROM \"%s\".\"TASK\" WHERE \"EXTERNAL_KEY2\" = ? ", odsSchema));
	
			// Only the first matching resource is used; getOwnerId yields -1 when none matches.
			ownerStatement = connection.prepareStatement(
				String.format(
					"SELECT \"RESOURCE_ID\" FROM \"%s\".\"RESOURCE\" WHERE \"EXTERNAL_ID\" = ? ", odsSchema));

			// An activity is identified by its owner and task pair, not by the source's keys.
			processStatement = connection.prepareStatement(
				String.format(
					"SELECT \"ACTIVITY_ID\" FROM \"%s\".\"ACTIVITY\" WHERE \"OWNER_ID\" = ? AND \"TASK_ID\" = ? ", odsSchema));
			
			// MAX on an empty table gives NULL, which getLong reads as 0, so the first new id is
			// 1.
			maxIdStatement = connection.prepareStatement(
				String.format(
					"SELECT MAX(\"ACTIVITY_ID\") FROM \"%s\".\"ACTIVITY\"", odsSchema));
			
			// Column order fixes the parameter indexes 1 to 10 used by insertRecord.
			insertStatement = connection.prepareStatement(
				String.format(
					"INSERT INTO \"%s\".\"ACTIVITY\" (", odsSchema) + 
						"\"ACTIVITY_ID\", " +
						"\"OWNER_ID\", " +
						"\"TASK_ID\", " +
						"\"PROJECT_ID\", " + 
						"\"EXTERNAL_KEY1\", " +
						"\"EXTERNAL_KEY2\", " +
						"\"NAME\", " +
						"\"SOURCE_ID\", " +
						"\"REFERENCE_ID\", " +
						"\"REC_DATETIME\" " +
					") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			// ACTIVITY_ID is the tenth parameter, after the nine SET values bound by updateRecord.
			updateStatement = connection.prepareStatement( 
				String.format(
					"UPDATE \"%s\".\"ACTIVITY\" SET ", odsSchema) +
					"\"OWNER_ID\" = ? , " +
		            "\"TASK_ID\" = ? , " +
		            "\"PROJECT_ID\" = ? , " +
		            "\"EXTERNAL_KEY1\" = ? , " +
		            "\"EXTERNAL_KEY2\" = ? , " +	
		            "\"NAME\" = ? , " +
					"\"SOURCE_ID\" = ? , " +
					"\"REFERENCE_ID\" = ? , " +
					"\"REC_DATETIME\" = ? " +
					"WHERE \"ACTIVITY_ID\" = ? ");
			        
			// processTimesheetRecord binds the time code to REFERENCE_ID, so there is one
			// timesheet row per reporting week, activity and time code.
			processTimesheetStatement = connection.prepareStatement(
				String.format(
					"SELECT \"TIMESHEET_ID\" FROM \"%s\".\"TIMESHEET\" WHERE \"TIMESHEET_REPORTING_WEEK\" = ? AND \"ACTIVITY_ID\" = ? AND \"REFERENCE_ID\" = ? ", odsSchema));
			
			// Same MAX-plus-one scheme as activities, used by insertTimesheetRecord.
			maxTimesheetIdStatement = connection.prepareStatement(
				String.format(
					"SELECT MAX(\"TIMESHEET_ID\") FROM \"%s\".\"TIMESHEET\"", odsSchema));
			
			insertTimesheetStatements = new HashMap<String, PreparedStatement>();
			updateTimesheetStatements = new HashMap<String, PreparedStatement>();
			
			// Column names cannot be bound as parameters, so each weekday gets its own insert and
			// update with that day's columns in the SQL text: seven of each.
			for(String weekDay : WEEK_DAYS) {	
				PreparedStatement insertTimesheetStatement = connection.prepareStatement(
					String.format(
						"INSERT INTO \"%s\".\"TIMESHEET\" (", odsSchema) +
							"\"TIMESHEET_ID\", " +
							"\"TIMESHEET_REPORTING_WEEK\", " +
							"\"ACTIVITY_ID\", " +
							"\"REFERENCE_ID\", " +
							String.format("\"%s_DATE\", \"%s_REGULAR_TIME\", ", weekDay, weekDay) +
							"\"TIMESHEET_STATE\", " +
							"\"SOURCE_ID\", " +
							"\"REC_DATETIME\" " +
						") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
				insertTimesheetStatements.put(weekDay, insertTimesheetStatement);
				
				// Only this day's columns are set, so entries for different days of one week build
				// up in the same row; the update also clears ISSOFTDELETED.
				PreparedStatement updateTimesheetStatement = connection.prepareStatement(
					String.format(
						"UPDATE \"%s\".\"TIMESHEET\" SET ", odsSchema) +
					"\"TIMESHEET_REPORTING_WEEK\" = ? , " +
		            "\"ACTIVITY_ID\" = ? , " +
		            "\"REFERENCE_ID\" = ? , " +
		            String.format("\"%s_DATE\" = ? , \"%s_REGULAR_TIME\" = ? , ", weekDay, weekDay) +
		            "\"TIMESHEET_STATE\" = ? , " +
			        "\"SOURCE_ID\" = ? , " +
			        "\"ISSOFTDELETED\" = ? , " +
			        "\"REC_DATETIME\" = ? " +
			        "WHERE \"TIMESHEET_ID\" = ? ");
			    updateTimesheetStatements.put(weekDay, updateTimesheetStatement);
			}
			
			// Timesheet entries live in the calm schema and are matched only by their own item id
			// in EXTERNAL_KEY2.
			processLookupStatement = connection.prepareStatement(
				String.format(
					"SELECT \"TIMESHEET_ENTRY_ID\" FROM \"%s\".\"TIMESHEET_ENTRY\" WHERE \"EXTERNAL_KEY2\" = ? ", calmSchema));
			
			maxLookupIdStatement = connection.prepareStatement(
				String.format(
					"SELECT MAX(\"TIMESHEET_ENTRY_ID\") FROM \"%s\".\"TIMESHEET_ENTRY\"", calmSchema));
			
			insertLookupStatement = connection.prepareStatement(
				String.format(
					"INSERT INTO \"%s\".\"TIMESHEET_ENTRY\" (", calmSchema) +
						"\"TIMESHEET_ENTRY_ID\", " +
						"\"ACTIVITY_ID\", " +
						"\"TIMESHEET_REPORTING_WEEK\", " +
						"\"REFERENCE_ID\", " +
						"\"WORK_DATE\", " +
						"\"DAY_NAME\", " +
						"\"WORK_TIME\", " +
						"\"EXTERNAL_ID\", " +
						"\"EXTERNAL_KEY2\", " + 
						"\"SOURCE_ID\", " +
						"\"URL\", " +
						"\"REC_DATETIME\", " +
						"\"TIMESHEET_ID\" " +
					") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
			updateLookupStatement = connection.prepareStatement(
				String.format(
					"UPDATE \"%s\".\"TIMESHEET_ENTRY\" SET ", calmSchema) +
					"\"ACTIVITY_ID\" = ? , " +
		            "\"TIMESHEET_REPORTING_WEEK\" = ? , " +
		            "\"REFERENCE_ID\" = ? , " +
		            "\"WORK_DATE\" = ? , " +	
		            "\"DAY_NAME\" = ? , " +
		            "\"WORK_TIME\" = ? , " +
		            "\"EXTERNAL_ID\" = ? , " +
		            "\"EXTERNAL_KEY2\" = ? , " +
		            "\"SOURCE_ID\" = ? , " +
		            "\"URL\" = ? , " +
		            "\"REC_DATETIME\" = ?, " +
		            "\"TIMESHEET_ID\" = ? " +
		            "WHERE \"TIMESHEET_ENTRY_ID\" = ? ");
			
			// A time code is matched by both its key and its data source, so the same code from
			// two sources gives two rows.
			processTimecodeStatement = connection.prepareStatement(
				String.format(
					"SELECT \"TIMECODE_ID\" FROM \"%s\".\"TIMECODE\" WHERE \"EXTERNAL_KEY2\" = ? AND \"SOURCE_ID\" = ? ", odsSchema));
			
			maxTimecodeIdStatement = connection.prepareStatement(
				String.format(
					"SELECT MAX(\"TIMECODE_ID\") FROM \"%s\".\"TIMECODE\"", odsSchema));
			
			insertTimecodeStatement = connection.prepareStatement(
				String.format(
					"INSERT INTO \"%s\".\"TIMECODE\" (", odsSchema) +
						"\"TIMECODE_ID\", " +
						"\"NAME\", " +
						"\"EXTERNAL_KEY2\", " +
						"\"SOURCE_ID\", " +
						"\"REC_DATETIME\" " +
					") VALUES (?, ?, ?, ?, ?)");
			
			// Only the first request found for the task is used by getRequestId.
			processRequestLookupStatement = connection.prepareStatement(
				String.format(
					"SELECT \"REQUEST_ID\" FROM \"%s\".\"TASK_REQUEST_LOOKUP\" WHERE \"TASK_ID\" = ? ", odsSchema));
			
			processActivityLookupStatement = connection.prepareStatement(
				String.format(
					"SELECT \"ACTIVITY_ID\" FROM \"%s\".\"REQUEST_ACTIVITY_LOOKUP\" WHERE \"ACTIVITY_ID\" = ? AND \"REQUEST_ID\" = ? ", odsSchema));
			
			insertActivityLookupStatement = connection.prepareStatement(
				String.format(
					"INSERT INTO \"%s\".\"REQUEST_ACTIVITY_LOOKUP\" (", odsSchema) +
						"\"ACTIVITY_ID\", " +
						"\"REQUEST_ID\" " +
					") VALUES (?, ?)");
			
			//Get timesheet entries from Rds modified since the given time
			s = rds.createStatement();
			// fetchTime covers running the source query and each next call, not the processing of
			// rows.
			long startFetch = System.currentTimeMillis();
			// modifiedSince and the schema name go into the SQL text as given; the thirteen
			// selected columns are read by position below, so their order must stay in step with
			// the getters.
			r = new XdcResultSet(s.executeQuery(
				String.format("SELECT " +
					"workItemItemId, " +
					"creatorUniqueId, " +
					"creatorItemId, " +
					"workItemId, " +
					"workItemSummary, " +
					"modified, " +
					"itemId, " +
					"timeCode, " +
					"startDate, " +
					"timeSpentInHrs, " +
					"href, " +
					"uniqueId, " +
					"DATASOURCE_ID " +
					"FROM %s.TimeSheetEntry where modifiedsince=%s " +
					"and projectAreaArchived=false ", dataMartSchema, modifiedSince)));
			fetchTime += System.currentTimeMillis() - startFetch;
			
			// next is timed separately so that only fetching, not row processing, is added to
			// fetchTime.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				
				if (!notDone) {
					break;
				}
				
				// Column 1 is the work item's item id, which is the task's EXTERNAL_KEY2; rows
				// with no matching task are skipped below.
				String externalKey2 = oracle ? r.getItemId(1, 40, ' ') : r.getItemId(1);
				long[] values = getTaskId(externalKey2);
				long taskId = values[0];
				
				if (taskId == -1) {
					continue;
				}
				
				selected++;
				String creatorUniqueId = r.getString(2);
				// A missing resource gives -1 here, and the row is still processed with owner -1.
				long ownerId = getOwnerId(creatorUniqueId);
				String referenceId = oracle ? r.getItemId(3, 40, ' ') : r.getItemId(3);
				long externalKey1 = r.getLong(4);
				String name = r.getString(5);				
				Timestamp recDateTime = r.getTimestamp(6);
				
				//Timesheet and timesheet entries
				String externalKey2TS = oracle ? r.getItemId(7, 40, ' ') : r.getItemId(7);
				String timecode = oracle ? r.getItemId(8, 40, ' ') : r.getItemId(8);
				Timestamp startDate = r.getTimestamp(9);
				// Integer division truncates: 5,400,000 gives 90 and 59,999 gives 0.
				long timeSpent = r.getLong(10) / 60000l;
				String href = r.getString(11);
				String uniqueId = r.getString(12);
				String dataSourceId = r.getString(13);
				
				long projectId = values[1];
				// Column 7 (the entry's own item id) keys the timesheet entry, column 8 is the
				// time code and column 12 becomes the entry's EXTERNAL_ID.
				processRecord(ownerId, taskId, projectId, dataSourceId, name, externalKey1, recDateTime, externalKey2, referenceId,
						externalKey2TS, timecode, startDate, timeSpent, href, uniqueId, logger);
			}
			
		} catch (Exception e) {
			// One failing row stops the whole run; this method issues no commit or rollback, so
			// rows already written stay as the connection leaves them.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			
			// Update table statistics
			try {
				// Runs on both success and failure; a failure here is only logged and does not
				// change the result.
				dwService.updateStatistics(connection, odsSchema, "ACTIVITY");
				dwService.updateStatistics(connection, odsSchema, "TIMESHEET");
				dwService.updateStatistics(connection, odsSchema, "TIMECODE");
				dwService.updateStatistics(connection, calmSchema, "TIMESHEET_ENTRY");
				dwService.updateStatistics(connection, odsSchema, "REQUEST_ACTIVITY_LOOKUP");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			
			try {
				//Close resources
				if (r != null) {
					r.close();
				}
				// Null statements are skipped, which covers a failure partway through preparation.
				closeStatements(processStatement, maxIdStatement, insertStatement, updateStatement,
						taskStatement, ownerStatement, processTimesheetStatement, maxTimesheetIdStatement, 
						processLookupStatement, maxLookupIdStatement, insertLookupStatement, updateLookupStatement,
						processTimecodeStatement, maxTimecodeIdStatement, insertTimecodeStatement, 
						processRequestLookupStatement, processActivityLookupStatement, insertActivityLookupStatement);
				
				// Closes all seven insert statements, one per weekday.
				if (insertTimesheetStatements != null) {
					for (String weekDay : WEEK_DAYS) {
						insertTimesheetStatements.get(weekDay).close();
					}
				}
				
				if (updateTimesheetStatements != null) {
					for (String weekDay : WEEK_DAYS) {
						updateTimesheetStatements.get(weekDay).close();
					}
				}
				
			} catch (Exception e) {
				// Returning from finally replaces any earlier return value and skips the record
				// and time logging below.
				succeeded = false;
				return false;
			}
			
			//Print records processed
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			
			//Print times
			totalTime = (System.currentTimeMillis() - startTime);
			// totalTime includes the statistics refresh and closing done above.
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
		}
		return succeeded;
	}
	
	/**
	 * Returns the RESOURCE_ID of the first resource whose EXTERNAL_ID matches, or -1 when there is
	 * none.
	 */
	private long getOwnerId(String externalId) throws SQLException {
		long ownerId = -1l;
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			ownerStatement.setString(1, externalId);
			r = ownerStatement.executeQuery();
			if (r.next()) {
				ownerId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		} finally {
			if (r != null) r.close();
		}
		
		return ownerId;
	}
	
	/**
	 * Returns {taskId, projectId} from the first matching task, or {-1, -1} when none matches,
	 * which execute treats as a row to skip.
	 */
	private long[] getTaskId(String externalKey2) throws SQLException {
		long[] values = { -1l, -1l };
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			taskStatement.setString(1, externalKey2);
			r = taskStatement.executeQuery();
			if (r.next()) {
				values[0] = r.getLong(1);
				values[1] = r.getLong(2);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		} finally {
			if (r != null) r.close();
		}
		
		return values;
	}
	
	/**
	 * Order matters: the activity id is needed by the request link and the timesheet, the
	 * timesheet id is stored on the entry, and time codes are registered only once a timesheet row
	 * exists.
	 */
	private void processRecord(long ownerId, long taskId, long projectId, String dataSourceId, String name, long externalKey1, Timestamp recDateTime, String externalKey2,
			String referenceId, String externalKey2TS, String timecode, Timestamp startDate, long timeSpent, String href, String uniqueId, Log logger) throws SQLException {
		
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setLong(1, ownerId);
			processStatement.setLong(2, taskId);
			r = processStatement.executeQuery();
			
			long activityId = -1l;
			if (r.next()) {
				activityId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			
			// No activity for this owner and task yet, so one is created with a fresh id;
			// otherwise the existing row is overwritten.
			if (activityId == -1l) {
				activityId = insertRecord(ownerId, taskId, projectId, dataSourceId, name, externalKey1, recDateTime, externalKey2, referenceId);
			} else {
				updateRecord(activityId, ownerId, taskId, projectId, dataSourceId, name, externalKey1, recDateTime, externalKey2, referenceId);
			}
			
			// insertRecord returns MAX plus one, at least 1, and updateRecord keeps the found id,
			// so this holds in both branches shown here.
			if (activityId != -1l) {
				//Process line in activity lookup table
				processActivityLookupRecord(activityId, taskId);
				
				// A null result (parse failure or unknown day name) leaves the activity and
				// request link written but skips the timesheet, entry and time code.
				DateInfo dateInfo = getDateInfo(startDate, logger);				
				
				//If we have matched a relevant timesheet item
				if (dateInfo != null) {
					//Process line in timesheet table
					long timesheetId = processTimesheetRecord(dateInfo, activityId, externalKey2TS, timecode, timeSpent, recDateTime, dataSourceId);
					
					if (timesheetId != -1l) {
						//Process line in lookup table
						processLookupRecord(dateInfo, activityId, externalKey2TS, timecode, timeSpent, recDateTime, dataSourceId, href, uniqueId, timesheetId);
						
						//Process line in timecode table
						processTimecodeRecord(timecode, recDateTime, dataSourceId);
					}
				}
			}
		} finally {
			if (r != null) r.close();
		}
	}
	
	/**
	 * Returns the new ACTIVITY_ID: with a current MAX of 41 the row is inserted as 42; on an empty
	 * table MAX reads as 0, giving 1.
	 */
	private long insertRecord(long ownerId, long taskId, long projectId, String dataSourceId, String name, long externalKey1, Timestamp recDateTime, String externalKey2,
			String referenceId) throws SQLException {
		
		ResultSet r = null;
		long activityId = -1l;
		long lookupStart = System.currentTimeMillis();
		try {		
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				activityId = r.getLong(1);
			}
		} finally {
			if (r != null) r.close();
			// Adding the lookup time in finally counts it even when the MAX query throws.
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		
		// Pre-increment turns the current MAX into the new key before it is bound.
		insertStatement.setLong(1, ++activityId);
		insertStatement.setLong(2, ownerId);
		insertStatement.setLong(3, taskId);
		insertStatement.setLong(4, projectId);
		insertStatement.setLong(5, externalKey1);	
		insertStatement.setString(6, externalKey2);
		insertStatement.setString(7, name);
		insertStatement.setString(8, dataSourceId);
		insertStatement.setString(9, referenceId);
		insertStatement.setTimestamp(10, recDateTime);
		
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
		
		return activityId;
	}
	
	/**
	 * Overwrites every non-key column with the current source values; the activity's owner and
	 * task stay the same, since they were used to find it.
	 */
	private void updateRecord(long activityId, long ownerId, long taskId, long projectId, String dataSourceId, String name, long externalKey1, Timestamp recDateTime,
			String externalKey2, String referenceId) throws SQLException {
		
		updateStatement.setLong(1, ownerId);
		updateStatement.setLong(2, taskId);
		updateStatement.setLong(3, projectId);
		updateStatement.setLong(4, externalKey1);
		updateStatement.setString(5, externalKey2);
		updateStatement.setString(6, name);
		updateStatement.setString(7, dataSourceId);
		updateStatement.setString(8, referenceId);
		updateStatement.setTimestamp(9, recDateTime);
		updateStatement.setLong(10, activityId);
		
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);				
	}
	
	/**
	 * Returns the REQUEST_ID of the first lookup row for the task, or -1 when the task has none.
	 */
	private long getRequestId(long taskId) throws SQLException {
		long requestId = -1l;
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processRequestLookupStatement.setLong(1, taskId);
			r = processRequestLookupStatement.executeQuery();
			if (r.next()) {
				requestId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		} finally {
			if (r != null) r.close();
		}
		
		return requestId;
	}
	
	/**
	 * Adds a link between the activity and its task's request when the pair is not present; with
	 * no request the link is made with REQUEST_ID -1, and an existing pair is left as is.
	 */
	private void processActivityLookupRecord(long activityId, long taskId) throws SQLException {
		
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {			
			long requestId = getRequestId(taskId);
			
			processActivityLookupStatement.setLong(1, activityId);
			processActivityLookupStatement.setLong(2, requestId);
			r = processActivityLookupStatement.executeQuery();
			
			long existingActivityId = -1l;
			if (r.next()) {
				existingActivityId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			
			if (existingActivityId == -1l) {
				insertActivityLookupRecord(activityId, requestId);
			}
			
		} finally {
			if (r != null) r.close();
		}
	}
	
	/**
	 * Inserts one link row and counts it in inserted.
	 */
	private void insertActivityLookupRecord(long activityId, long requestId) throws SQLException {
		
		insertActivityLookupStatement.setLong(1, activityId);
		insertActivityLookupStatement.setLong(2, requestId);
		
		long insertStart = System.currentTimeMillis();
		insertActivityLookupStatement.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}
	
	/**
	 * Returns the start date as a local midnight date, the reporting week as the Sunday of that
	 * week and the upper-case English day name, or null when the date cannot be parsed or the day
	 * name has no statement.
	 */
	private DateInfo getDateInfo(Timestamp startDate, Log logger) throws SQLException {
		
		DateInfo dateInfo = null;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		SimpleDateFormat formatterDay = new SimpleDateFormat("EEEE", Locale.ENGLISH);
				
		Timestamp reportingWeek = startDate;
		String dayName = null;
		Date newStartDate = null;
		
		ResultSet r = null;
		try {							
			// The calendar date is taken in GMT and then parsed back as local midnight: an instant
			// at 23:00 in a zone five hours behind GMT is 04:00 GMT on the next day, so it counts
			// as that next day.
			TimeZone timeZone = formatter.getTimeZone();
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateStr = formatter.format(startDate.getTime());
			formatter.setTimeZone(timeZone);
			newStartDate = new Date(formatter.parse(dateStr).getTime());
		
			//Find the offset to the start of this week (first calendar day in this timesheet entry)
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(newStartDate.getTime());
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Wednesday (4) gives -3 and
			// the reporting week is set three days of 86,400,000 ms earlier, on Sunday; the day
			// name is formatted as, for example, WEDNESDAY.
			long dayOfWeek = 1 - c.get(Calendar.DAY_OF_WEEK);
				
			//Also find the day column name for this date
			dayName = formatterDay.format(newStartDate).toUpperCase(Locale.ENGLISH);
			
			//Reporting week is midnight on the first day of this week
			reportingWeek = new Timestamp(newStartDate.getTime() + (dayOfWeek * ONE_DAY_MILLIS));
			
			// Only names present in the weekday maps get a DateInfo, since the timesheet
			// statements are chosen by that name.
			if (insertTimesheetStatements.get(dayName) != null) {
				//Apply the start date, reporting week and week day to a new DateInfo info instance
				dateInfo = new DateInfo(reportingWeek, dayName, newStartDate);
			} else {
				logger.error("Date not found: " + newStartDate + " " + dayName);
			}
			
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (r != null) r.close();
		}
		
		return dateInfo;
	}
	
	/**
	 * Returns the id of the timesheet row for this reporting week, activity and time code,
	 * creating the row when missing and otherwise rewriting this day's columns.
	 */
	private long processTimesheetRecord(DateInfo dateInfo, long activityId, String externalKey2, String timecode, long timeSpent, Timestamp recDateTime, String dataSourceId) throws SQLException {
		
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {			
			processTimesheetStatement.setObject(1, dateInfo.reportingWeek);
			processTimesheetStatement.setLong(2, activityId);
			// The time code fills REFERENCE_ID here, matching what insertTimesheetRecord stores.
			processTimesheetStatement.setString(3, timecode);
			r = processTimesheetStatement.executeQuery();
			
			long timesheetId = -1l;
			if (r.next()) {
				timesheetId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			
			if (timesheetId == -1l) {
				timesheetId = insertTimesheetRecord(dateInfo, activityId, timecode, externalKey2, dataSourceId, recDateTime, timeSpent);
			} else {
				updateTimesheetRecord(dateInfo, timesheetId, activityId, timecode, externalKey2, dataSourceId, recDateTime, timeSpent);
			}
			
			return timesheetId;
		} finally {
			if (r != null) r.close();
		}
	}
	
	/**
	 * Picks the insert for the entry's weekday and stores MAX plus one as the key; with MAX 9 and
	 * a Tuesday entry it writes row 10 with only the TUESDAY date and time set.
	 */
	private long insertTimesheetRecord(DateInfo dateInfo, long activityId, String timecode, String externalKey2, String dataSourceId, Timestamp recDateTime,
			long timeSpent) throws SQLException {
		
		ResultSet r = null;
		long timesheetId = -1l;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxTimesheetIdStatement.executeQuery();
			if (r.next()) {
				timesheetId = r.getLong(1);
			}
		} finally {
			if (r != null) r.close();
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		
		PreparedStatement insertTimesheetStatement = insertTimesheetStatements.get(dateInfo.dayName);
		
		// The returned id is only incremented when a statement exists for the day name.
		if (insertTimesheetStatement != null) {
			insertTimesheetStatement.setLong(1, ++timesheetId);
			insertTimesheetStatement.setObject(2, dateInfo.reportingWeek);
			insertTimesheetStatement.setLong(3, activityId);
			insertTimesheetStatement.setString(4, timecode);
			insertTimesheetStatement.setObject(5, dateInfo.startDate);
			insertTimesheetStatement.setLong(6, timeSpent);
			insertTimesheetStatement.setString(7, TIMESHEET_STATE);
			insertTimesheetStatement.setString(8, dataSourceId);
			insertTimesheetStatement.setTimestamp(9, recDateTime);
			
			long insertStart = System.currentTimeMillis();
			insertTimesheetStatement.execute();
			inserted++;
			timeInserting += (System.currentTimeMillis() - insertStart);
		}
		
		return timesheetId;
	}
	
	private void updateTimesheetRecord(DateInfo dateInfo, long timesheetId, long activityId, String timecode, String externalKey2, String dataSourceId, Timestamp recDateTime,
			long timeSpent) throws SQLException {
		
		// Writes only this weekday's date and time, so other days already in the row keep their
		// values.
		PreparedStatement updateTimesheetStatement = updateTimesheetStatements.get(dateInfo.dayName);
		
		if (updateTimesheetStatement != null) {
			updateTimesheetStatement.setObject(1, dateInfo.reportingWeek);
			updateTimesheetStatement.setLong(2, activityId);
			updateTimesheetStatement.setString(3, timecode);
			updateTimesheetStatement.setObject(4, dateInfo.startDate);
			updateTimesheetStatement.setLong(5, timeSpent);
			updateTimesheetStatement.setString(6, TIMESHEET_STATE);
			updateTimesheetStatement.setString(7, dataSourceId);
			// Setting ISSOFTDELETED to false revives a soft-deleted row when its entry arrives
			// again.
			updateTimesheetStatement.setBoolean(8, false);
			updateTimesheetStatement.setTimestamp(9, recDateTime);
			updateTimesheetStatement.setLong(10, timesheetId);
			
			long updateStart = System.currentTimeMillis();				
			updateTimesheetStatement.execute();
			updated++;
			timeUpdating += (System.currentTimeMillis() - updateStart);
		}
		
	}
	
	/**
	 * An entry is matched by its own item id alone, so a changed date, time or activity in the
	 * source rewrites the same entry row.
	 */
	private void processLookupRecord(DateInfo dateInfo, long activityId, String externalKey2, String timecode, long timeSpent, Timestamp recDateTime, String dataSourceId,
			String href, String uniqueId, long timesheetId) throws SQLException {
		ResultSet r = null;
		
		long lookupStart = System.currentTimeMillis();
		try {			
			processLookupStatement.setString(1, externalKey2);
			r = processLookupStatement.executeQuery();
			
			long timesheetEntryId = -1l;
			if (r.next()) {
				timesheetEntryId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			
			if (timesheetEntryId == -1l) {
				insertLookupRecord(dateInfo, activityId, timecode, externalKey2, dataSourceId, recDateTime, timeSpent, href, uniqueId, timesheetId);
			} else {
				updateLookupRecord(dateInfo, timesheetEntryId, activityId, timecode, externalKey2, dataSourceId, recDateTime, timeSpent, href, uniqueId, timesheetId);
			}
		} finally {
			if (r != null) r.close();
		}
	}
	
	/**
	 * Keys the new entry as MAX plus one and stores the timesheet id it belongs to.
	 */
	private void insertLookupRecord(DateInfo dateInfo, long activityId, String timecode, String externalKey2, String dataSourceId, Timestamp recDateTime,
			long timeSpent, String href, String uniqueId, long timesheetId) throws SQLException {
						
		ResultSet r = null;
		long timesheetEntryId = -1l;
		long lookupStart = System.currentTimeMillis();
		try {			
			r = maxLookupIdStatement.executeQuery();
			
			if (r.next()) {
				timesheetEntryId = r.getLong(1);
			}
		} finally {
			if (r != null) r.close();
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		
		insertLookupStatement.setLong(1, timesheetEntryId + 1);
		insertLookupStatement.setLong(2, activityId);
		insertLookupStatement.setObject(3, dateInfo.reportingWeek);
		insertLookupStatement.setString(4, timecode);
		insertLookupStatement.setObject(5, dateInfo.startDate);
		insertLookupStatement.setString(6, dateInfo.dayName);
		insertLookupStatement.setLong(7, timeSpent);
		// The source's unique id goes into EXTERNAL_ID, the item id into EXTERNAL_KEY2.
		insertLookupStatement.setString(8, uniqueId);
		insertLookupStatement.setString(9, externalKey2);
		insertLookupStatement.setString(10, dataSourceId);
		insertLookupStatement.setString(11, href);
		insertLookupStatement.setTimestamp(12, recDateTime);
		insertLookupStatement.setLong(13, timesheetId);
		
		long insertStart = System.currentTimeMillis();
		insertLookupStatement.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}
	
	/**
	 * The entry's key is the last parameter; every other column is replaced with the current
	 * values.
	 */
	private void updateLookupRecord(DateInfo dateInfo, long timesheetEntryId, long activityId, String timecode, String externalKey2, String dataSourceId, Timestamp recDateTime,
			long timeSpent, String href, String uniqueId, long timesheetId) throws SQLException {
		

		updateLookupStatement.setLong(1, activityId);
		updateLookupStatement.setObject(2, dateInfo.reportingWeek);
		updateLookupStatement.setString(3, timecode);
		updateLookupStatement.setObject(4, dateInfo.startDate);
		updateLookupStatement.setString(5, dateInfo.dayName);
		updateLookupStatement.setLong(6, timeSpent);
		updateLookupStatement.setString(7, uniqueId);
		updateLookupStatement.setString(8, externalKey2);
		updateLookupStatement.setString(9, dataSourceId);
		updateLookupStatement.setString(10, href);
		updateLookupStatement.setTimestamp(11, recDateTime);
		updateLookupStatement.setLong(12, timesheetId);
		updateLookupStatement.setLong(13, timesheetEntryId);
		
		long updateStart = System.currentTimeMillis();
		updateLookupStatement.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
	
	/**
	 * Time codes are only ever added; an existing code for the same source is not updated.
	 */
	private void processTimecodeRecord(String timecode, Timestamp recDateTime, String dataSourceId) throws SQLException {
		
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {		
			processTimecodeStatement.setString(1, timecode);
			processTimecodeStatement.setString(2, dataSourceId);
			r = processTimecodeStatement.executeQuery();
			
			long timecodeId = -1l;
			if (r.next()) {
				timecodeId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			
			if (timecodeId == -1l) {
				insertTimecodeRecord(timecode, recDateTime, dataSourceId);
			}
		} finally {
			if (r != null) r.close();
		}
	}
	
	/**
	 * The time code serves as both NAME and EXTERNAL_KEY2 of the new row, keyed as MAX plus one.
	 */
	private void insertTimecodeRecord(String timecode, Timestamp recDateTime, String dataSourceId) throws SQLException {
		
		ResultSet r = null;
		long timecodeId = -1l;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxTimecodeIdStatement.executeQuery();
			
			if (r.next()) {
				timecodeId = r.getLong(1);
			}
		} finally {
			if (r != null) r.close();
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		
		insertTimecodeStatement.setLong(1, timecodeId + 1);
		insertTimecodeStatement.setString(2, timecode);
		insertTimecodeStatement.setString(3, timecode);
		insertTimecodeStatement.setString(4, dataSourceId);
		insertTimecodeStatement.setTimestamp(5, recDateTime);
		
		long insertStart = System.currentTimeMillis();
		insertTimecodeStatement.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}
	
	/**
	 * Nulls are skipped; the first close that throws stops the loop, leaving the later statements
	 * unclosed.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
	
	/**
	 * Holds the derived dates and day name of one entry, shared by the timesheet and entry
	 * helpers.
	 */
	private class DateInfo {
		
		Timestamp reportingWeek;
		String dayName;
		Date startDate;
		
		DateInfo(Timestamp reportingWeek, String dayName, Date startDate) {
			this.reportingWeek = reportingWeek;
			this.dayName = dayName;
			this.startDate = startDate;
		}
	}
}
