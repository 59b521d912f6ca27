/*
 * Loads contributor absences from the rds connection into TEMP_CAL_EXCEPTION_RANGE, the table
 * ResourceException expands into per-date rows. execute prepares four shared statements on the
 * warehouse connection and queries ContributorAbsence for the given group and modifiedSince value.
 * It then passes each absence to loadRecord. loadRecord counts the existing rows with the
 * absence's itemId as CALENDAR_IDREF. A count of one updates the stored dates; any other count
 * inserts a new row, whose owner resource id insertRecord looks up by the contributor's external
 * key. Counters live in instance fields and are logged in execute's finally block.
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

public class ResourceExceptionRange implements IODSETLBuild 
{
	/**
	 * Prepared together by prepareSqlStatements and shared by loadRecord, insertRecord and
	 * updateRecord, so that method must run before any of them.
	 */
	public PreparedStatement OwnerLookUpQuery;
	public PreparedStatement ExceptionRangeSelectStmt;
	public PreparedStatement ExceptionRangeInsertStmt;
	public PreparedStatement ExceptionRangeUpdateStmt;
	
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;	
	private long updatedRecordsCount = 0;
	private long failedRecordsCount  = 0;
	
		
	/**
	 * CALENDAR_IDREF holds the source absence's itemId, so this counts the rows already stored for
	 * one absence.
	 */
	public static final String EXCEPTION_RANGE_SELECT_STMT    = "SELECT COUNT(*) FROM \"%1$s\".\"TEMP_CAL_EXCEPTION_RANGE\" WHERE CALENDAR_IDREF = ?";	

	public static final String EXCEPTION_RANGE_INSERT_STMT    = "INSERT INTO \"%1$s\".\"TEMP_CAL_EXCEPTION_RANGE\" ( CALENDAR_IDREF,  FROMDATE, TODATE, IDREF, SOURCE_ID) VALUES (?, ?, ?, ?, ?)";	
	
	public static final String EXCEPTION_RANGE_UPDATE_STMT    = "UPDATE  \"%1$s\".\"TEMP_CAL_EXCEPTION_RANGE\" SET FROMDATE = ? , TODATE = ? WHERE CALENDAR_IDREF = ?";	
	
 	/**
 	 * The same external key is bound to both placeholders; the UNION returns the direct RESOURCE
 	 * id or the mapped TARGET_RESOURCE_ID from M_RESOURCE, with duplicate ids merged.
 	 */
 	public static final String OWNER_LOOKUP_SELECT_STMT = "SELECT RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" WHERE EXTERNAL_KEY2 = ? "+
														  " UNION SELECT TARGET_RESOURCE_ID AS RESOURCE_ID FROM \"%1$s\".\"M_RESOURCE\" WHERE EXTERNAL_KEY2 = ?";

	
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException
	{
		
		try {
		
		this.OwnerLookUpQuery = dataWarehouseConnection.prepareStatement(String.format(OWNER_LOOKUP_SELECT_STMT, ODSSchemaName));
		this.ExceptionRangeSelectStmt = dataWarehouseConnection.prepareStatement(String.format(EXCEPTION_RANGE_SELECT_STMT, ODSSchemaName));
		this.ExceptionRangeInsertStmt = dataWarehouseConnection.prepareStatement(String.format(EXCEPTION_RANGE_INSERT_STMT, ODSSchemaName));
		this.ExceptionRangeUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(EXCEPTION_RANGE_UPDATE_STMT, ODSSchemaName));
				
		} catch (SQLException e) {
			throw e;
		}
	}

	
	/**
	 * Closes the lookup and select statements; an SQLException from either is rethrown to the
	 * caller.
	 */
	private void closePrepareSqlStatements() throws SQLException
	{
		
		try {
		if (this.OwnerLookUpQuery != null)
	          this.OwnerLookUpQuery.close();
	     
	     if (this.ExceptionRangeSelectStmt != null)
            this.ExceptionRangeSelectStmt.close();
	       
		} catch (SQLException e) {
		      throw e;
		}
	}
	
	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince, Log log, String vendorName)
	 {
		log.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));
        // Both connections must be non-null; returning here skips the finished and result log
        // messages.
        if (dataWarehouseConnection == null ||  rds == null)
        {
            return false;
        }
        Statement resultStmt = null;
        ResultSet selectResult = null;   
        
		 try {
				 
			 prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
			 // Runs on the rds connection, with resourceGroupName and modifiedSince formatted
			 // straight into the query text and the trailing #with PAGESIZE=10 sent as part of
			 // that text.
			 String query = String.format("SELECT itemId, startDate, endDate, contributorItemId , DATASOURCE_ID FROM %s.ContributorAbsence where modifiedsince=%s #with PAGESIZE=10", resourceGroupName, modifiedSince);

		     resultStmt = rds.createStatement();

			 selectResult = resultStmt.executeQuery(query);

		     while (selectResult.next())
		     {
		    	 selectedRecordsCount ++;
		    	
		    	 // Columns are read by name, so a renamed column in the source query would fail on
		    	 // these reads.
		    	 String calendarExceptionId = selectResult.getString("itemId");
		    	 Timestamp startDate = selectResult.getTimestamp("startDate");
		    	 Timestamp endDate = selectResult.getTimestamp("endDate");
		         String easId = selectResult.getString("contributorItemId");
		         String sourceId = selectResult.getString("DATASOURCE_ID");
		         	         
		         loadRecord(calendarExceptionId, startDate, endDate, easId, sourceId);
		     }
		     
		 }
		 
		 catch (SQLException sqlex) {
		    	// A failure stops the loop partway; rows already written stay, and finally still
		    	// logs the totals before false is returned.
		    	log.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), sqlex);
		    	return false;
		    		
		    } finally
		    {
		    	log.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
		        log.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName(), new Object [] { "", this.selectedRecordsCount, this.insertedRecordsCount, this.updatedRecordsCount, this.failedRecordsCount}));
		        				
				// An exception from closing is swallowed, so it cannot change the value returned.
				try {
					this.closePrepareSqlStatements();
					
				} catch (SQLException e) {
				}   
				
		    }
		        
		return true;

	}
	
	private void loadRecord(String calendarExceptionId, Timestamp startDate, Timestamp endDate, String easId, String sourceId) throws SQLException{
		
		ResultSet rs = null;
		
        try {
        	// Used only if the COUNT query returns no row, in which case the record goes to
        	// updateRecord.
        	long rowCount = 1;
        	
        	ExceptionRangeSelectStmt.setString(1, calendarExceptionId);
        	
        	rs = ExceptionRangeSelectStmt.executeQuery();
        	
        	if (rs.next())
               rowCount = rs.getLong(1);
            
        	// Exactly one stored row for the itemId is updated in place; zero or several lead to
        	// an insert of another row.
        	if (rowCount == 1)
            {
        		updateRecord(calendarExceptionId, startDate, endDate, easId, sourceId);
                this.updatedRecordsCount ++;
                
            } else
            {
            	insertRecord(calendarExceptionId, startDate, endDate, easId, sourceId);
            	this.insertedRecordsCount ++;
            }
            
		}catch (SQLException sqlex) {
			throw sqlex;
		}finally
        {
            if (rs != null)
                rs.close();
        }
		
	}
	
	
	
	private void insertRecord(String calendarExceptionId, Timestamp startDate, Timestamp endDate, String easId, String sourceId) throws SQLException {
	   
		ResultSet rs = null;
		// Stays -1 when the lookup finds no match, and is then stored as the text "-1" in IDREF.
		long  ownerId = -1;
		
		try {
			OwnerLookUpQuery.setString(1, easId);
			OwnerLookUpQuery.setString(2, easId);
			rs = OwnerLookUpQuery.executeQuery();
			// Only the first returned id is used; if both tables give different ids, the one kept
			// depends on the database's row order.
			if (rs.next()) {
				ownerId = rs.getLong(1);
			}
			
			ExceptionRangeInsertStmt.setString(1,calendarExceptionId);
			ExceptionRangeInsertStmt.setTimestamp(2,startDate);
			ExceptionRangeInsertStmt.setTimestamp(3,endDate);
			// IDREF is written as text; ResourceException later reads it back and converts it with
			// Long.parseLong.
			ExceptionRangeInsertStmt.setString(4, Long.toString(ownerId));
			ExceptionRangeInsertStmt.setString(5, sourceId);
																
			ExceptionRangeInsertStmt.execute();
								
		} catch (SQLException sqlex) {	
			throw sqlex;
		}
	
	}
	
	/**
	 * Only FROMDATE and TODATE change; IDREF and SOURCE_ID keep the values from the original
	 * insert, and easId and sourceId go unused here.
	 */
	private void updateRecord(String calendarExceptionId, Timestamp startDate, Timestamp endDate, String easId, String sourceId) throws SQLException {
		
		 try {
			 ExceptionRangeUpdateStmt.setTimestamp(1, startDate);
			 ExceptionRangeUpdateStmt.setTimestamp(2, endDate);			
			 // The WHERE key is bound last because it is the third placeholder, after the two SET
			 // values.
			 ExceptionRangeUpdateStmt.setString(3, calendarExceptionId );			
			   
			 ExceptionRangeUpdateStmt.execute();
			 
		 } catch (SQLException e) {				
				throw e;
		}
	}

}
