/*
 * Copies resource rows (id, full name, soft-delete flag) from the ODS RESOURCE table into the
 * warehouse D_RESOURCE dimension. Each id already in the dimension is updated and each new id is
 * inserted. execute prepares three statements on the warehouse connection, streams the ODS query
 * and passes each row to loadRecord, which looks up the id and calls insertRecord or updateRecord.
 * The prepared statements, counters and timers are instance fields shared by these methods.
 * prepareSqlStatements must therefore run before loadRecord, and the counters are never reset, so
 * they add up across repeated execute calls on one instance.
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

import org.apache.commons.logging.Log;

public class ResourceDimension implements IStarETLBuild {
    /**
     * Created by prepareSqlStatements and closed by closePrepareSqlStatements; loadRecord and the
     * write helpers use them without a null check.
     */
    public PreparedStatement 		ResourceDimensionSelectStmt;
    public PreparedStatement 		ResourceDimensionInsertStmt;
    public PreparedStatement 		ResourceDimensionUpdateStmt;
    
    /**
     * SQL templates containing ETLUtil schema stubs; each is passed through ETLUtil.formatSQL with
     * the schema names before it is run or prepared.
     */
    public static final String 	RESOURCE_DIMENSIONS_SELECT_STMT;
    public static final String 	RESOURCE_DIMENSION_INSERT_STMT;
    public static final String 	RESOURCE_DIMENSION_UPDATE_STMT;
    public static final String 	RESOURCE_DIMENSION_SELECT_STMT;
 
    
 // Statistics
    private long recordsSelected;
    /**
     * Row counters, reported by execute once it finishes.
     */
    private long recordsUpdated;
    private long recordsInserted;
  
    /**
     * Elapsed times in milliseconds, summed from System.currentTimeMillis differences.
     */
    private long timeUpdating;
    private long timeInserting ;
    private long timeLookingUp;
    private long timeFetchingFromODS ;
    private long totalTime; 
    
    static {
        // Only the ODS query wraps the schema and table names in double quotes; the warehouse
        // statements do not.
        RESOURCE_DIMENSIONS_SELECT_STMT = "SELECT RESOURCE_ID, FULL_NAME, ISSOFTDELETED FROM \"".concat(ETLUtil.odsSchemaNameStub).concat("\".\"RESOURCE\"");
        RESOURCE_DIMENSION_INSERT_STMT = "INSERT INTO ".concat(ETLUtil.dwSchemaNameStub).concat(".D_RESOURCE (RESOURCE_ID, FULL_NAME , ISSOFTDELETED ) VALUES (? ,? ,?)");
        // The id is the last parameter here, so updateRecord binds full name at 1, flag at 2 and
        // id at 3.
        RESOURCE_DIMENSION_UPDATE_STMT = "UPDATE ".concat(ETLUtil.dwSchemaNameStub).concat(".D_RESOURCE SET FULL_NAME = ? , ISSOFTDELETED  = ?  ") 
                                                                .concat(" WHERE RESOURCE_ID = ?");
        RESOURCE_DIMENSION_SELECT_STMT = " SELECT RESOURCE_ID FROM  ".concat(ETLUtil.dwSchemaNameStub).concat(".D_RESOURCE WHERE RESOURCE_ID = ?");
    }
    
    /*
	 * Create the resultset of records from the ODS and execute loadRecord on each of them.
	 * (non-Javadoc)
	 * @see com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild#execute(java.sql.Connection, java.lang.String, java.lang.String, java.lang.String, org.apache.commons.logging.Log, java.lang.String, com.ibm.team.datawarehouse.service.IInternalDataWarehouseService)
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
    	
        EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
        long dbTransferStartTime = System.currentTimeMillis();
		
		// A null connection returns false after the start log, before the try, so no statistics
		// update or finish log happens.
		if(dataWarehouseConnection == null) return false;
		
		boolean succeeded = true;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			
			// The statements are prepared before the ODS query because loadRecord needs them for
			// every fetched row.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			
			stmt = dataWarehouseConnection.createStatement();
			String qStmt = ETLUtil.formatSQL(RESOURCE_DIMENSIONS_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
			
			long stopWatchStart = System.currentTimeMillis();
			rs = stmt.executeQuery(qStmt);
			timeFetchingFromODS += (System.currentTimeMillis() - stopWatchStart);

			// For each of the record, do a lookup in dw 
			while(true) {
				// Each next() call is timed, including the final one that returns false, so
				// timeFetchingFromODS covers the whole scan.
				stopWatchStart = System.currentTimeMillis();
				if(!rs.next()){
					timeFetchingFromODS += (System.currentTimeMillis() - stopWatchStart);
					break;
				}
				timeFetchingFromODS += (System.currentTimeMillis() - stopWatchStart);
				recordsSelected++;
				
				//Read the values from the result set
				long resource_id = rs.getLong(1);
				String fullname = rs.getString(2);
				int isSoftDeleted = rs.getInt(3);
				
				// An SQLException thrown for any row leaves the loop, is logged by the catch
				// below, and sets succeeded to false.
				loadRecord(resource_id,fullname,isSoftDeleted);
			}
		}catch(SQLException se) {
			logger.error(se.getMessage(),se);
			succeeded = false;			
		}
		finally {
			try {
				// Statistics are refreshed even after a failed load; a TeamRepositoryException
				// here is only logged and does not change succeeded.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_RESOURCE");
			} catch (TeamRepositoryException e) {
                logger.error(e.getMessage(), e);
			}
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
		        
				closePrepareSqlStatements();
			}
			catch(SQLException se) {
				succeeded = false;
				// A close failure returns false, and the inner finally still runs, so the counts,
				// times and a failed result are logged.
				return false;
			}
			finally {     
		        EtlLoggingUtil.logEtlRecords(logger, recordsInserted, recordsSelected, recordsUpdated);
		        
		        // The total runs from before the null check through the statistics update and the
		        // closing of resources.
		        totalTime = System.currentTimeMillis() - dbTransferStartTime;
		        EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, timeFetchingFromODS, totalTime);
		        
		        EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}     
			
		}

		return succeeded;
	}
	
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String DWSchemaName, String CALMSchemaName) throws SQLException {
        
        ResourceDimensionSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RESOURCE_DIMENSION_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null));
        ResourceDimensionInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RESOURCE_DIMENSION_INSERT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null));
        ResourceDimensionUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RESOURCE_DIMENSION_UPDATE_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null));
	}
	
	public void closePrepareSqlStatements() throws SQLException{
		if (ResourceDimensionSelectStmt != null)
			ResourceDimensionSelectStmt.close();
		if (ResourceDimensionInsertStmt != null)
			ResourceDimensionInsertStmt.close();
		if (ResourceDimensionUpdateStmt != null)
			ResourceDimensionUpdateStmt.close();
	}
	
	/**
	 * Only whether the select returns a row matters; the returned id is not read.
	 */
	public void loadRecord(long resource_id,String fullname,int isSoftDeleted) throws SQLException {
		
		ResultSet rs = null;
		long stopWatchStart = System.currentTimeMillis();
		try
		{
			ResourceDimensionSelectStmt.setLong(1, resource_id);		
			rs = ResourceDimensionSelectStmt.executeQuery();
			boolean record_exists = false;
			if (rs.next()) {
				record_exists = true;
			} 
			// Lookup time covers the select alone; write time goes to timeInserting or
			// timeUpdating.
			timeLookingUp += (System.currentTimeMillis() - stopWatchStart);
			
			if(!record_exists){
				insertRecord(resource_id,fullname,isSoftDeleted);
			} else {
				updateRecord(resource_id,fullname,isSoftDeleted);
			}
		}
		finally
		{
			// The lookup result set is closed even when the insert or update throws.
			if (rs != null)
				rs.close();
		}
	}
	
	private void insertRecord(long resource_id,String fullname,int isSoftDeleted) throws SQLException {
		
		ResourceDimensionInsertStmt.setLong(1,resource_id);
		ResourceDimensionInsertStmt.setString(2, fullname);
		ResourceDimensionInsertStmt.setInt(3, isSoftDeleted);
		long stopWatchStart = System.currentTimeMillis();
		// Only the execute call is timed; recordsInserted grows only if it does not throw.
		ResourceDimensionInsertStmt.execute();
		recordsInserted++;
		timeInserting += (System.currentTimeMillis() - stopWatchStart);
	}
	
	private void updateRecord(long resource_id,String fullname,int isSoftDeleted) throws SQLException {
		ResourceDimensionUpdateStmt.setString(1,fullname);
		ResourceDimensionUpdateStmt.setInt(2, isSoftDeleted);
		ResourceDimensionUpdateStmt.setLong(3, resource_id);
		long stopWatchStart = System.currentTimeMillis();
		// Same pattern as insertRecord: the counter is incremented only after a successful
		// execute.
		ResourceDimensionUpdateStmt.execute();
		recordsUpdated++;
		timeUpdating+= (System.currentTimeMillis() - stopWatchStart);
	}
	
}
