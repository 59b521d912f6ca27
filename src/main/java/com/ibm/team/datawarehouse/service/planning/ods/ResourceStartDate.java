/*
 * Recomputes each ODS resource's effective start date and average daily work time, then writes
 * them back to the RESOURCE and TEMP_RESOURCE_CALENDAR tables. execute prepares two parameterized
 * update statements and picks a vendor-specific SELECT. For every row returned it calls
 * updateStartRecord and then updateWorkTimeRecord, which share those prepared statements through
 * instance fields. The statements must be prepared before any row is handled, and they are closed
 * in execute's finally block together with the query, so each run builds and discards its own set.
 * Row counters on the instance are logged when the run ends.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class ResourceStartDate implements IODSETLBuild{
	
	/**
	 * Prepared by prepareSqlStatements for each execute call and closed in its finally block; it
	 * is only valid between those two points.
	 */
	public PreparedStatement resourceStartUpdateStmt;
	
	public PreparedStatement resourceWorkTimeUpdateStmt;
	
	/**
	 * Totals reported in the final log line; only the selected and updated counts are changed in
	 * this class.
	 */
	private long 	selectedRecordsCount  	= 0L;
	private long	insertedRecordsCount 	= 0L;
	private long	updatedRecordsCount 	= 0L;
	private long	failedRecordsCount		= 0L;
	
	/**
	 * The average day is the sum of the seven weekday columns divided by 7: values of 480 on five
	 * days and 0 on two give 2400/7, about 342.9. The effective date is the earliest of each
	 * allocation's planned start and the resource's record date cut to a day. A resource with no
	 * allocation has a NULL planned start, so the comparison is unknown, the ELSE branch wins, and
	 * the record date is used.
	 */
	private static final String SELECT_RESOURCE_WORKING_STARTTIME_STMT_DB2 = "SELECT ST.EFFECTIVE_DATE, (TRC.SUNDAY_WORKTIME+TRC.MONDAY_WORKTIME+TRC.TUESDAY_WORKTIME+TRC.WEDNESDAY_WORKTIME+TRC.THURSDAY_WORKTIME+TRC.FRIDAY_WORKTIME+TRC.SATURDAY_WORKTIME)/7 AS WORKTIME,  R.RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" R LEFT JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR\" TRC ON TRC.RESOURCE_ID=R.RESOURCE_ID  LEFT JOIN ( SELECT MIN(CASE WHEN (PLANNED_START) < DATE(R.REC_DATETIME) THEN (PLANNED_START) ELSE DATE(R.REC_DATETIME) END) AS EFFECTIVE_DATE, R.RESOURCE_ID AS RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" R LEFT JOIN \"%1$s\".\"PROJECT_ALLOCATION\" PA ON PA.OWNER_ID=R.RESOURCE_ID GROUP BY R.RESOURCE_ID) ST ON ST.RESOURCE_ID = R.RESOURCE_ID";
	/**
	 * Same query for SQL Server, which compares whole days through DATEDIFF from day 0 and strips
	 * the time part by flooring the value cast to FLOAT.
	 */
	private static final String SELECT_RESOURCE_WORKING_STARTTIME_STMT_SQLSERVER = "SELECT ST.EFFECTIVE_DATE, (TRC.SUNDAY_WORKTIME+TRC.MONDAY_WORKTIME+TRC.TUESDAY_WORKTIME+TRC.WEDNESDAY_WORKTIME+TRC.THURSDAY_WORKTIME+TRC.FRIDAY_WORKTIME+TRC.SATURDAY_WORKTIME)/7 AS WORKTIME,  R.RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" R LEFT JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR\" TRC ON TRC.RESOURCE_ID=R.RESOURCE_ID  LEFT JOIN ( SELECT MIN(CASE WHEN DATEDIFF(DAY,0,PLANNED_START) < DATEDIFF(DAY,0,R.REC_DATETIME) THEN CAST(FLOOR(CAST(PLANNED_START AS FLOAT))AS DATETIME) ELSE CAST(FLOOR(CAST(R.REC_DATETIME AS FLOAT))AS DATETIME) END) AS EFFECTIVE_DATE, R.RESOURCE_ID AS RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" R LEFT JOIN \"%1$s\".\"PROJECT_ALLOCATION\" PA ON PA.OWNER_ID=R.RESOURCE_ID GROUP BY R.RESOURCE_ID) ST ON ST.RESOURCE_ID = R.RESOURCE_ID";     
	/**
	 * Oracle form of the same query, using TRUNC to drop the time of day.
	 */
	private static final String SELECT_RESOURCE_WORKING_STARTTIME_STMT_ORACLE = "SELECT ST.EFFECTIVE_DATE, (TRC.SUNDAY_WORKTIME+TRC.MONDAY_WORKTIME+TRC.TUESDAY_WORKTIME+TRC.WEDNESDAY_WORKTIME+TRC.THURSDAY_WORKTIME+TRC.FRIDAY_WORKTIME+TRC.SATURDAY_WORKTIME)/7 AS WORKTIME,  R.RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" R LEFT JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR\" TRC ON TRC.RESOURCE_ID=R.RESOURCE_ID  LEFT JOIN ( SELECT MIN(CASE WHEN (PLANNED_START) < TRUNC(R.REC_DATETIME) THEN (PLANNED_START) ELSE TRUNC(R.REC_DATETIME) END) AS EFFECTIVE_DATE, R.RESOURCE_ID AS RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" R LEFT JOIN \"%1$s\".\"PROJECT_ALLOCATION\" PA ON PA.OWNER_ID=R.RESOURCE_ID GROUP BY R.RESOURCE_ID) ST ON ST.RESOURCE_ID = R.RESOURCE_ID";
	/**
	 * Parameters in order are the effective date, the time per day and the resource id.
	 */
	private static final String RESOURCE_START_UPDATE_STMT = "UPDATE \"%1$s\".\"RESOURCE\"  SET EFFECTIVE_DATE = ?  , TIME_PER_DAY  = ?  WHERE RESOURCE_ID = ?";                     
	/**
	 * Parameters in order are the minutes per day and the resource id.
	 */
	private static final String RESOURCE_WORKING_TIME_UPDATE_STMT = "UPDATE \"%1$s\".\"TEMP_RESOURCE_CALENDAR\"  SET MINUTES_PER_DAY = ?   WHERE RESOURCE_ID = ? ";    
	/* (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.planning.ods.IODSETLBuild#prepareSqlStatements(java.sql.Connection, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException {
		try {
			resourceStartUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(RESOURCE_START_UPDATE_STMT, ODSSchemaName));
			resourceWorkTimeUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(RESOURCE_WORKING_TIME_UPDATE_STMT, ODSSchemaName));
		} catch (SQLException se) {
			throw se;
		}
	}
	
	
	/**
	 * Closes all the prepared Statements used for updates
	 */
	private void closePrepareSqlStatements() throws SQLException{
		try {
			if ( resourceStartUpdateStmt != null)
				resourceStartUpdateStmt.close();
			if ( resourceWorkTimeUpdateStmt != null)
				resourceWorkTimeUpdateStmt.close();
		} catch (SQLException se) { 
			throw se;
		}
	}
	
	
	
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor) {
		
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));
		// Returns before any statement is prepared, so there is nothing to close on this path.
		if(dataWarehouseConnection == null || rds == null){
			return false;
		}
		
		String SELECT_RESOURCE_WORKING_STARTTIME_STMT = "";
		Statement s = null;
		ResultSet r = null;
		
		try	{
			this.prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
			// The check only matches vendor strings that begin with the lowercase name, and any
			// other value falls through to the DB2 query.
			if(dbVendor.indexOf("oracle") == 0){
				SELECT_RESOURCE_WORKING_STARTTIME_STMT = SELECT_RESOURCE_WORKING_STARTTIME_STMT_ORACLE;
			}else if(dbVendor.indexOf("sqlserver") == 0){
				SELECT_RESOURCE_WORKING_STARTTIME_STMT = SELECT_RESOURCE_WORKING_STARTTIME_STMT_SQLSERVER;
			}else{
				SELECT_RESOURCE_WORKING_STARTTIME_STMT = SELECT_RESOURCE_WORKING_STARTTIME_STMT_DB2;
			}	
			s = dataWarehouseConnection.createStatement();
			r = s.executeQuery(String.format(SELECT_RESOURCE_WORKING_STARTTIME_STMT, ODSSchemaName));
			while(r.next()){
				selectedRecordsCount++;
				Timestamp effectiveDate  			= r.getTimestamp(1);
				// If a resource has no calendar row, WORKTIME is SQL NULL, and JDBC getLong then
				// returns 0.
				long workTime 		 				= r.getLong(2);
				long resourceId  					= r.getLong(3);
				// Both updates run for every row, and the first SQLException ends the loop and the
				// run with false.
				updateStartRecord(resourceId,workTime,effectiveDate);
				updateWorkTimeRecord(resourceId,workTime);
				
			}
			return true;
		} catch (SQLException se) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), se);
			return false;
		} finally{
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
			// The resource argument is logged as an empty string.
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName() ,"",selectedRecordsCount,insertedRecordsCount,updatedRecordsCount,failedRecordsCount));
			try{
				if(r != null ){
					r.close();
				}
				if(s != null ){
					s.close();
				}
				// Any SQLException from these closes is caught and ignored, so it never changes
				// the value already returned.
				closePrepareSqlStatements();
				
			} catch(SQLException se){
				
			}
		}
	}
	/**
	 * The same work time goes to RESOURCE.TIME_PER_DAY here and to MINUTES_PER_DAY in
	 * updateWorkTimeRecord.
	 */
	private void updateStartRecord(long resourceId,  long workTime, Timestamp effctiveDate) throws SQLException {
		try{
			resourceStartUpdateStmt.setTimestamp(1, effctiveDate);
			resourceStartUpdateStmt.setLong(2, workTime);
			resourceStartUpdateStmt.setLong(3, resourceId);
			resourceStartUpdateStmt.execute();
			// Counted once per executed update, even when no row matches the id.
			updatedRecordsCount++;
		} catch(SQLException se){
			throw se;
		}
	}
	private void updateWorkTimeRecord( long resourceId, long workTime) throws SQLException {
		try{
			resourceWorkTimeUpdateStmt.setLong(1, workTime);
			resourceWorkTimeUpdateStmt.setLong(2, resourceId);
			resourceWorkTimeUpdateStmt.execute();
		} catch(SQLException se){
			throw se;
		}
	}
	
	
	
}
