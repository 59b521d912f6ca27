package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Folds per-day work times read from the rds connection into one TEMP_RESOURCE_CALENDAR row per
 * resource in the ODS schema, with one minutes column per weekday.
 */
public class ResourceWorkTime implements IODSETLBuild {

	public PreparedStatement OwnerLookUpQuery;
	public PreparedStatement resourceWorkTimeSelectStmt;
	public PreparedStatement resourceWorkTimeInsertStmt;
	public PreparedStatement resourceWorkTimeUpdateStmt;
	
	// Counters
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;

	// Select statement for ResourceIds
	public static final String OWNER_LOOKUP_SELECT_STMT = "SELECT RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" WHERE EXTERNAL_KEY2 = ?  "+ //$NON-NLS-1$
			"UNION SELECT TARGET_RESOURCE_ID AS RESOURCE_ID FROM \"%1$s\".\"M_RESOURCE\" WHERE EXTERNAL_KEY2 = ?"; //$NON-NLS-1$
	
	// Select statement for resource working time
	public static final String RESOURCE_WORKING_TIME_SELECT_STMT = "SELECT  "
			+ "SUNDAY_WORKTIME , "
			+ "MONDAY_WORKTIME  , "
			+ "TUESDAY_WORKTIME  ,"
			+ "WEDNESDAY_WORKTIME , "
			+ "THURSDAY_WORKTIME , "
			+ "FRIDAY_WORKTIME , "
			+ "SATURDAY_WORKTIME "
			+ "  FROM \"%s\".\"TEMP_RESOURCE_CALENDAR\" WHERE RESOURCE_ID = ?";
	
	// Insert statement for resource owner working time
	public static final String RESOURCE_WORKING_TIME_INSERT_STMT = "INSERT INTO \"%s\".\"TEMP_RESOURCE_CALENDAR\" (RESOURCE_ID," //$NON-NLS-1$
			+ "SUNDAY_WORKTIME , "
			+ "MONDAY_WORKTIME  , "
			+ "TUESDAY_WORKTIME  ,"
			+ "WEDNESDAY_WORKTIME , "
			+ "THURSDAY_WORKTIME , "
			+ "FRIDAY_WORKTIME , "
			+ "SATURDAY_WORKTIME, "
			+ "MINUTES_PER_DAY) VALUES (?, ?, ?, ?," 		   //$NON-NLS-1$
			+ "?, ?, ?, ?, ?)";                 //$NON-NLS-1$
	
	// Update statement for resource owner working time
	public static final String RESOURCE_WORKING_TIME_UPDATE_STMT = "UPDATE \"%s\".\"TEMP_RESOURCE_CALENDAR\" SET " //$NON-NLS-1$
			+ "SUNDAY_WORKTIME = ? , "
			+ "MONDAY_WORKTIME = ? , "
			+ "TUESDAY_WORKTIME = ?  ,"
			+ "WEDNESDAY_WORKTIME = ?, "
			+ "THURSDAY_WORKTIME = ?, "
			+ "FRIDAY_WORKTIME = ?, "
			+ "SATURDAY_WORKTIME = ? "
			+ "WHERE RESOURCE_ID = ?"; //$NON-NLS-1$

		
	/** 
	 * Prepare Sql Statements
	 */
	private void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException {
		// The lookup format uses %1$s twice, so the single ODSSchemaName argument names both
		// tables. The other three formats take ODSSchemaName as their only %s.
		try {
			// SQL Prepare statements for the select, insert, update operations
			OwnerLookUpQuery = dataWarehouseConnection.prepareStatement(String.format(OWNER_LOOKUP_SELECT_STMT, ODSSchemaName));
			resourceWorkTimeSelectStmt = dataWarehouseConnection.prepareStatement(String.format(RESOURCE_WORKING_TIME_SELECT_STMT,ODSSchemaName));
			resourceWorkTimeInsertStmt = dataWarehouseConnection.prepareStatement(String.format(RESOURCE_WORKING_TIME_INSERT_STMT,ODSSchemaName));
			resourceWorkTimeUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(RESOURCE_WORKING_TIME_UPDATE_STMT,ODSSchemaName));
		} 
		catch (Exception e) {
				
		}
	}
		
	/** 
	 * Close Prepared Sql Statements
	 */
	private void closePrepareSqlStatements() throws SQLException {
		try {
			// Each close is guarded because a statement may not have been prepared. The first
			// close that throws skips the ones after it.
			if(OwnerLookUpQuery != null) {
				OwnerLookUpQuery.close();
			}
			if(resourceWorkTimeSelectStmt != null) {
				resourceWorkTimeSelectStmt.close();
			}
			if(resourceWorkTimeInsertStmt != null) {
				resourceWorkTimeInsertStmt.close();
			}
			if(resourceWorkTimeUpdateStmt != null) {
				resourceWorkTimeUpdateStmt.close();
			}
		} 
		catch (SQLException e) {
			throw e;
		}
	}
		
	
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName,
			String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor ) {
		
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", getClass().getSimpleName())); //$NON-NLS-1$
		// When either connection is null, nothing is prepared or logged as finished, and the
		// method returns false.
		if(dataWarehouseConnection != null && rds != null) {
			Statement s = null;
			ResultSet r = null;
			try {
				
				prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
				
				s = rds.createStatement();
				// The getString and getLong indexes below depend on this column order: userItemId,
				// workTime, day, DATASOURCE_ID.
				r = s.executeQuery(String.format("SELECT userItemId,workTime,day,DATASOURCE_ID FROM  %s.WorkHours where modifiedsince=%s #with PAGESIZE=10", resourceGroupName, modifiedSince)); 
				
				// Each row is written as soon as it is read. The counters are fields that are
				// never reset, so a second call on the same instance adds to the earlier totals.
				while(r.next()) {
					
					selectedRecordsCount++;
					
					String resourceId = r.getString(1);
					long workTime = r.getLong(2);
					String day = r.getString(3);
					String sourceId = r.getString(4);
					loadRecord(resourceId, workTime, day, sourceId);
				}
				// True is returned only if every row loads. An SQLException from any row ends the
				// loop and returns false, and rows written before it stay written.
				return true;  // resource working time synced successfully
			}
			catch(SQLException e) {
				logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", getClass().getSimpleName()), e); //$NON-NLS-1$
			}
			finally {
				// Runs on both the success path and the failure path, so the summary and the
				// closing always happen once statements may exist.
				logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", getClass().getSimpleName())); //$NON-NLS-1$
				logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", getClass().getSimpleName(), new Object[] { "", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount, failedRecordsCount })); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					closePrepareSqlStatements(); 	// close the sql prepare statements

				}
				catch(SQLException e) {
						// No need to notify on this type of failures
				}
			}
		}
		return false; 	// Resource working time sync failed
	}
	
	
	/**
	 * Load the resource data warehouse owner resource working time
	 * @param rsourceId
	 * @throws SQLException 
	 */
	private void loadRecord(String rsourceId, long WorkTime, String day, String sourceId) throws SQLException {
		ResultSet r = null, s = null;
		try {
			// If neither table matches, ownerId stays -1, and the calendar row is read and written
			// under that id.
			long ownerId = -1;	
			long sunday = 8*60;
			long monday = 8*60;
			long tuesday = 8*60;
			long wednesday = 8*60;
			long thursday = 8*60;
			long friday = 8*60;
			long saturday = 8*60;
			boolean item = false;
			
			//lookup for owner id
			OwnerLookUpQuery.setString(1, rsourceId);
			// Both placeholders take the same key because the union matches EXTERNAL_KEY2 in
			// RESOURCE and in M_RESOURCE. Only the first returned id is used.
			OwnerLookUpQuery.setString(2, rsourceId);
			s = OwnerLookUpQuery.executeQuery();
			if(s.next()) {
				ownerId = s.getLong(1);
			}
			
			// Get the working time of the resource from the data warehouse using the owner Id
			resourceWorkTimeSelectStmt.setLong(1, ownerId);
			r = resourceWorkTimeSelectStmt.executeQuery();
			
			// convert milliseconds to minutes [ 1 minute = 60000 millis ]
			long WorkTimeMin = WorkTime / 60000;
			
			// Check if resource working time row exist and has been added to the table 
			if(r.next()) {
					item = true;
					sunday = r.getLong(1);
					monday = r.getLong(2);
					tuesday = r.getLong(3);
					wednesday = r.getLong(4);
					thursday = r.getLong(5);
					friday = r.getLong(6);
					saturday = r.getLong(7);
			} 
			
			// Check if resource working time doesn't exist then insert otherwise update
			if (!item) {
				insertRecord(ownerId, WorkTimeMin, day, sourceId);
				insertedRecordsCount++;
			} 
			else {
				// All seven current values are passed so the update rewrites every column
				// unchanged except the one named by day.
				updateRecord(ownerId, sunday, monday, tuesday, wednesday, thursday, friday, saturday, WorkTimeMin, day, sourceId);
				updatedRecordsCount++;
			}
		} 
		catch(SQLException e) {
			throw e;
		}
		finally {
			if( r != null) {
				r.close();
			}
			if(s != null) {
				s.close();
			}
		}
	}

	
	
	/**
	 * Insert resource working time record
	 * @param ownerId
	 * @param workTime
	 * @param day
	 * @param sourceId
	 * @throws SQLException 
	 */
	private void insertRecord(Long ownerId, long workTime, String day, String sourceId) throws SQLException {
		try {
			long defaultTime = 8*60;
			
			resourceWorkTimeInsertStmt.setLong(1, ownerId);
			resourceWorkTimeInsertStmt.setLong(2, defaultTime); 
			resourceWorkTimeInsertStmt.setLong(3, defaultTime);
			resourceWorkTimeInsertStmt.setLong(4, defaultTime);
			resourceWorkTimeInsertStmt.setLong(5, defaultTime);
			resourceWorkTimeInsertStmt.setLong(6, defaultTime);
			resourceWorkTimeInsertStmt.setLong(7, defaultTime);
			resourceWorkTimeInsertStmt.setLong(8, defaultTime);
			// MINUTES_PER_DAY is always written as 0 on insert, and the update statement never
			// sets it.
			resourceWorkTimeInsertStmt.setLong(9, 0);
			  
			// Checks the day of the week to update the resource working time 
			if(day.equals("SUNDAY")) {
				resourceWorkTimeInsertStmt.setLong(2, workTime); // set sunday
			}
			else if(day.equals("MONDAY")) {
				resourceWorkTimeInsertStmt.setLong(3, workTime); // set monday
			}
			else if(day.equals("TUESDAY")) {
				resourceWorkTimeInsertStmt.setLong(4, workTime); // set tuesday
			}
			else if(day.equals("WEDNESDAY")) {
				resourceWorkTimeInsertStmt.setLong(5, workTime); // set wednesday
			}
			else if(day.equals("THURSDAY")) {
				resourceWorkTimeInsertStmt.setLong(6, workTime); // set thursday
			}
			else if(day.equals("FRIDAY")) {
				resourceWorkTimeInsertStmt.setLong(7, workTime); // set friday
			}
			else if(day.equals("SATURDAY")) {
				resourceWorkTimeInsertStmt.setLong(8, workTime); // set saturday
			}
			resourceWorkTimeInsertStmt.execute();
		}
		catch(SQLException e) {
			throw e;
		}
	}
		
	
	/**
	 * Update resource working time record
	 * @param ownerId
	 * @param workTime
	 * @param day
	 * @param sourceId
	 * @throws SQLException 
	 **/
	
	private void updateRecord(Long ownerId, long sunday, long monday, long tuesday, long wednesday, long thursday, long friday, long saturday, long workTime, String day, String sourceId) throws SQLException {
		try {
			// Update the Resource working Time
			resourceWorkTimeUpdateStmt.setLong(1, sunday); 
			resourceWorkTimeUpdateStmt.setLong(2, monday);
			resourceWorkTimeUpdateStmt.setLong(3, tuesday);
			resourceWorkTimeUpdateStmt.setLong(4, wednesday);
			resourceWorkTimeUpdateStmt.setLong(5, thursday);
			resourceWorkTimeUpdateStmt.setLong(6, friday);
			resourceWorkTimeUpdateStmt.setLong(7, saturday);
			// Parameter 8 is the WHERE key. The day branches below only overwrite parameters 1 to
			// 7.
			resourceWorkTimeUpdateStmt.setLong(8, ownerId);
			
			// Checks the day of the week to update the resource working time 
			if(day.equals("SUNDAY")) {
				resourceWorkTimeUpdateStmt.setLong(1, workTime); // set sunday
			}
			else if(day.equals("MONDAY")) {
				resourceWorkTimeUpdateStmt.setLong(2, workTime); // set monday
			}
			else if(day.equals("TUESDAY")) {
				resourceWorkTimeUpdateStmt.setLong(3, workTime); // set tuesday
			}
			else if(day.equals("WEDNESDAY")) {
				resourceWorkTimeUpdateStmt.setLong(4, workTime); // set wednesday
			}
			else if(day.equals("THURSDAY")) {
				resourceWorkTimeUpdateStmt.setLong(5, workTime); // set thursday
			}
			else if(day.equals("FRIDAY")) {
				resourceWorkTimeUpdateStmt.setLong(6, workTime); // set friday
			}
			else if(day.equals("SATURDAY")) {
				resourceWorkTimeUpdateStmt.setLong(7, workTime); // set saturday
			} 
			resourceWorkTimeUpdateStmt.execute();
		}
		catch(SQLException e) {
			throw e;
		}
	}		
	
}
