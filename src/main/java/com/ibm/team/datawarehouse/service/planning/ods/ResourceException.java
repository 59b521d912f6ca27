/*
 * Rebuilds the ODS table TEMP_RESOURCE_CALENDAR_EXCEP from the calendar exception ranges in
 * TEMP_CAL_EXCEPTION_RANGE, with one row per date period a range covers. execute first empties the
 * target table, then prepares the shared select and insert statements. It then joins each range to
 * the D_DATE periods that fall inside it and hands every resulting row to loadRecord. loadRecord
 * counts the matching rows for that key, resource and date, and takes the update branch or inserts
 * a new row. Running totals are kept in instance fields and logged when execute finishes, whether
 * it succeeds or fails.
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

public class ResourceException implements IODSETLBuild 
{
	/**
	 * Shared by loadRecord and insertRecord; both stay null until prepareSqlStatements runs, so it
	 * must be called before any record is loaded.
	 */
	public PreparedStatement exceptionSelectStmt;
	public PreparedStatement exceptionInsertStmt;
	
	/**
	 * The counters are instance fields that execute never resets, so a reused instance reports
	 * totals summed across runs.
	 */
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;	
	private long updatedRecordsCount = 0;
	private long failedRecordsCount  = 0;
	
		
	/**
	 * No WHERE clause, so the whole table in the ODS schema (substituted for %1$s) is cleared.
	 */
	public static final String EXCEPTION_DELETE_STMT    = "DELETE  FROM  \"%1$s\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" ";	
	
	public static final String EXCEPTION_SELECT_STMT    = "SELECT COUNT(*) FROM \"%1$s\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" WHERE EXTERNAL_KEY2 = ? AND RESOURCE_ID = ? AND EXCEPTION_DATE = ?";	

	public static final String EXCEPTION_INSERT_STMT    = "INSERT INTO \"%1$s\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" (EXTERNAL_KEY2, RESOURCE_ID,   EXCEPTION_DATE, EXCEPTION_MINUTES) VALUES (?, ?, ?, ?)";	
	
	
	/**
	 * %1$s is the ODS schema and %2$s the DW schema; both range ends are inclusive, so a range
	 * whose FROMDATE and TODATE bracket three D_DATE periods yields three rows.
	 */
	public static final String SELECT_EXCEPTION_STMT = "SELECT	PERIOD_START_DATE,IDREF,CALENDAR_IDREF FROM   \"%1$s\".\"TEMP_CAL_EXCEPTION_RANGE\" R JOIN \"%2$s\".\"D_DATE\" D ON D.PERIOD_START_DATE <= R.TODATE  AND D.PERIOD_START_DATE >= R.FROMDATE";
	

	
	
	/**
	 * The catch rethrows unchanged, so a failure here reaches execute's SQLException handler
	 * before any row is read.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException
	{
		
		try {	
		
		this.exceptionSelectStmt = dataWarehouseConnection.prepareStatement(String.format(EXCEPTION_SELECT_STMT, ODSSchemaName));
		this.exceptionInsertStmt = dataWarehouseConnection.prepareStatement(String.format(EXCEPTION_INSERT_STMT, ODSSchemaName));
				
		} catch (SQLException e) {
			throw e;
		}
	}

	
	private void closePrepareSqlStatements() throws SQLException
	{
		
		try {
		if (this.exceptionSelectStmt != null)
	          this.exceptionSelectStmt.close();
	     
	    if (this.exceptionInsertStmt != null)
            this.exceptionInsertStmt.close();
	       
		} catch (SQLException e) {
		      throw e;
		}
	}
	
	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince, Log log, String vendorName)
	 {
		log.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));
        // Both connections must be non-null; the early return comes after the start message but
        // skips the finished and result messages.
        if (dataWarehouseConnection == null || rds == null)
        {
            return false;
        }
        Statement resultStmt = null;
        ResultSet resultSet = null;   
        
        Statement deleteStatement = null;
        
		 try {
			
			 deleteStatement = dataWarehouseConnection.createStatement();
		        // Clearing first makes each run rebuild the table from the current ranges, so the
		        // count in loadRecord sees only rows inserted earlier in this same run.
		        deleteStatement.execute(String.format(EXCEPTION_DELETE_STMT, ODSSchemaName));
			 
			 prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);

			 resultStmt = dataWarehouseConnection.createStatement();
			 resultSet = resultStmt.executeQuery(String.format(SELECT_EXCEPTION_STMT, ODSSchemaName, DWSchemaName));

		     while (resultSet.next())
		     {
		    	 selectedRecordsCount ++;
		    	
		    	 Timestamp periodStartDate = resultSet.getTimestamp(1);
		         String resourceId = resultSet.getString(2);
		         // Column 2 is IDREF, the owner resource id stored as text, and column 3 is
		         // CALENDAR_IDREF, which becomes EXTERNAL_KEY2.
		         String externalKey = resultSet.getString(3);
		         	         
		         loadRecord(periodStartDate, externalKey, resourceId);
               
		     }
		     
		 }
		 
		 catch (SQLException sqlex) {
		    	// An SQL failure ends the loop partway and leaves rows already inserted in place;
		    	// the finally block still logs the totals and closes the statements before false
		    	// is returned.
		    	log.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), sqlex);
		    	return false;
		    		
		    } finally
		    {
		    	log.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
		        // The Resource placeholder always receives an empty string.
		        log.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName(), new Object [] { "", this.selectedRecordsCount, this.insertedRecordsCount, this.updatedRecordsCount, this.failedRecordsCount}));
		        				
				// Any exception from closing is caught here, so it cannot replace the method's
				// return value.
				try {
					if (deleteStatement != null)
	                    deleteStatement.close();
					this.closePrepareSqlStatements();
				} catch (SQLException e) {
					log.equals(e);
				}   
				
		    }
		        
		return true;

	}
	
	private void loadRecord(Timestamp periodStartDate, String externalKey, String resourceId) throws SQLException{
		
		ResultSet rs = null;
		
        try {
        	// Defaults to 1 in case the query returns no row, which would send the record down the
        	// update path.
        	long rowCount = 1;
        	
        	exceptionSelectStmt.setString(1, externalKey);
        	// The id text is trimmed and parsed; text that is not numeric throws
        	// NumberFormatException, which is not an SQLException and escapes execute's catch,
        	// though its finally block still runs.
        	exceptionSelectStmt.setLong(2, Long.parseLong(resourceId.trim()));
        	exceptionSelectStmt.setTimestamp(3, periodStartDate);
        	
        	rs = exceptionSelectStmt.executeQuery();
        	
        	if (rs.next())
               rowCount = rs.getLong(1);
            
        	// A count of exactly one takes the update path; zero, or two or more duplicates, leads
        	// to an insert.
        	if (rowCount == 1)
            {
        		updateRecord(externalKey, periodStartDate, resourceId);
                this.updatedRecordsCount ++;
                
            } else
            {
            	insertRecord(externalKey, periodStartDate, resourceId);
            	this.insertedRecordsCount ++;
            }
            
		}catch (SQLException sqlex) {
			throw sqlex;
		}finally
        {
            // The result set is closed on every path so the reused select statement can be run
            // again for the next row.
            if (rs != null)
                rs.close();
        }
		
	}
	
	
	
	private void insertRecord(String externalKey, Timestamp periodStartDate, String resourceId) throws SQLException {
	   
					
		try {
			exceptionInsertStmt.setString(1,externalKey);
			exceptionInsertStmt.setLong(2, Long.parseLong(resourceId.trim()));
			exceptionInsertStmt.setTimestamp(3, periodStartDate);
			// EXCEPTION_MINUTES is set to the fixed value 480 for every inserted row.
			exceptionInsertStmt.setLong(4, 480);
																																				
			exceptionInsertStmt.execute();
								
		} catch (SQLException sqlex) {	
			throw sqlex;
		}
		
	}
	
	private void updateRecord(String externalKey, Timestamp periodStartDate, String resourceId) throws SQLException{
		
	}
	
	
}
