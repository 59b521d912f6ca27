/*
 * Copies each row of the operational COMPONENT table into the warehouse D_COMPONENT dimension,
 * inserting ids not yet there and overwriting the ones that are. execute prepares three
 * statements, streams the source query, and hands each row to loadRecord, which probes by
 * COMPONENT_ID and dispatches to insertRecord or updateRecord through the shared
 * prepared-statement fields. Row counts and elapsed milliseconds accumulate in instance fields and
 * are logged once, when the run ends. prepareSqlStatements must run before loadRecord, which uses
 * those fields without checking them.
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

public class ComponentDimension implements IStarETLBuild{
	
	/**
	 * Null until prepareSqlStatements sets them and closed by closePrepareSqlStatements;
	 * loadRecord and the insert and update helpers all share them.
	 */
	public PreparedStatement componentDimensionSelectStmt; 
	public PreparedStatement componentDimensionInsertStmt;
	public PreparedStatement componentDimensionUpdateStmt;
	
	/**
	 * Counters and timers are never reset, so calling execute twice on one instance adds both runs
	 * together; only totalTime is assigned rather than added.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	// Source 
	public static final String COMPONENT_DIMENSIONS_SELECT_STMT =
			new StringBuilder()
			.append("SELECT COMPONENT_ID , NAME, PARENT_COMPONENT_ID, PRODUCT_ID, ISSOFTDELETED  FROM ")     
			.append(ETLUtil.odsSchemaNameStub).append(".COMPONENT ")
			.toString();

	// Target 
	public static final String COMPONENT_DIMENSION_INSERT_STMT = new StringBuilder()
	.append("INSERT INTO ").append(ETLUtil.dwSchemaNameStub).append(".D_COMPONENT (COMPONENT_ID, NAME, PARENT_COMPONENT_ID, PRODUCT_ID, ISSOFTDELETED ) VALUES (? ,?, ?, ?, ? )")
	.toString();

	/**
	 * The id is bound last, as parameter 5 for the WHERE clause, so updateRecord binds in a
	 * different order from insertRecord.
	 */
	public static final String COMPONENT_DIMENSION_UPDATE_STMT = new StringBuilder()
	.append("UPDATE ").append(ETLUtil.dwSchemaNameStub).append(".D_COMPONENT SET NAME = ? , PARENT_COMPONENT_ID = ?, PRODUCT_ID = ?, ISSOFTDELETED = ? ").append("WHERE COMPONENT_ID = ?")
	.toString();    

	/**
	 * Existence probe for loadRecord; it matches on COMPONENT_ID alone.
	 */
	public static final String COMPONENT_DIMENSION_SELECT_STMT = new StringBuilder()
	.append("SELECT COMPONENT_ID FROM  ").append(ETLUtil.dwSchemaNameStub).append(".D_COMPONENT WHERE COMPONENT_ID = ?")
	.toString();

	/**
	 * Returns true only if the source read, every row load and the final closes all finish without
	 * SQLException; a failed statistics refresh is logged but does not change the result.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor,IInternalDataWarehouseService dwService) {					
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		
		// A null connection returns false after the start log but skips the statistics refresh and
		// the finish logs.
		if ( dataWarehouseConnection == null ){
			return false;
		}
		
		/* Initialize a boolean variable with true */
		boolean succeeded = true;
		
		Statement s = null;
		ResultSet r = null;
								
		try {
			// Statements are prepared before the source query, so the finally block can close
			// whichever of them were created even if a later step throws.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			s = dataWarehouseConnection.createStatement();
						
			String query = ETLUtil.formatSQL(COMPONENT_DIMENSIONS_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
			long startFetch = System.currentTimeMillis();
			
			r = s.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetch);
			
			// Each next() is timed on its own, so fetchTime covers the cursor fetches across all
			// rows as well as the initial query.
			while( true ) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				
				if( !notDone ) break;
				selected++;
				long componentId     = r.getLong( 1 );
				String name        = r.getString( 2 );
				// JDBC getLong, getInt and getBoolean return 0 or false for SQL NULL, so a
				// component with no parent is written with parent 0.
				long parentComponentId       = r.getLong( 3 );				
				int productId     = r.getInt(4);
				boolean isSoftDeleted     = r.getBoolean(5);
				loadRecord(componentId, name, parentComponentId, productId, isSoftDeleted);
			}

		} catch (SQLException e) {
		  	// One failing row stops the whole loop; rows already written before it are not undone
		  	// here.
		  	logger.error(e.getMessage(), e);
		 	succeeded = false;
		}finally	{
			try {
				// Runs after success and failure alike so D_COMPONENT statistics are refreshed
				// whatever happened.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_COMPONENT");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if(r!=null) {
					r.close();
				}
				
				if(s!=null) {
					s.close();
				}
				closePrepareSqlStatements();
			} catch (SQLException e) {
			 	// A close failure marks the run failed without logging the exception.
			 	succeeded = false;
			}finally{
				
				// Counts and times are logged even when the run failed, showing how far it got.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				
				totalTime = (System.currentTimeMillis() - startTime);
				
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);	
			
			}
		}		
		return succeeded;
	}	
	
	/**
	 * Each SQL constant goes through ETLUtil.formatSQL with all three schema names before it is
	 * prepared.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException {

		componentDimensionSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(COMPONENT_DIMENSION_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		componentDimensionInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(COMPONENT_DIMENSION_INSERT_STMT, odsSchemaName,dwSchemaName, calmSchemaName, null));
		componentDimensionUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(COMPONENT_DIMENSION_UPDATE_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));		
	}
	
	/**
	 * The null checks let this run after a partial prepare, when only some fields were set.
	 */
	public void closePrepareSqlStatements() throws SQLException {
		if(componentDimensionSelectStmt != null) componentDimensionSelectStmt.close();
		if(componentDimensionInsertStmt != null) componentDimensionInsertStmt.close();
		if(componentDimensionUpdateStmt != null) componentDimensionUpdateStmt.close();
	}
	
	/**
	 * timeLookingUp covers only the probe; insert or update time is added by the helper that runs.
	 */
	public void loadRecord(long componentId, String name, long parentComponentId, int productId, boolean isSoftDeleted) throws SQLException{		
		
		boolean exists = false;
		ResultSet p = null;
		long lookupStart = System.currentTimeMillis();

		try{ 
			// Check if the records are in the DW or not
			componentDimensionSelectStmt.setLong(1, componentId);
			
			
			p = componentDimensionSelectStmt.executeQuery();
			// Any returned row counts as existing; for example, id 7 already in D_COMPONENT sends
			// the row to updateRecord.
			if ( p.next() ){
				exists = true;
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart ;
			if (!exists){
				insertRecord( componentId, name, parentComponentId, productId, isSoftDeleted );
				
			}
			else{
				updateRecord(componentId, name, parentComponentId, productId, isSoftDeleted );
			}
		}finally {
			if ( p!=null){
				p.close();
			}
		}
	}
	/**
	 * Binds in the insert's column order (id, name, parent, product, soft-delete); inserted rises
	 * only after execute returns, so a failed insert is not counted.
	 */
	private void insertRecord( long componentId, String name, long parentComponentId, int productId, boolean isSoftDeleted ) throws SQLException{
		
		componentDimensionInsertStmt.setLong( 1, componentId);
		componentDimensionInsertStmt.setString( 2, name);			
		componentDimensionInsertStmt.setLong( 3, parentComponentId);
		componentDimensionInsertStmt.setInt( 4, productId);
		componentDimensionInsertStmt.setBoolean( 5, isSoftDeleted);
		long insertStart = System.currentTimeMillis();
		componentDimensionInsertStmt.execute();
		inserted++;				
		timeInserting += System.currentTimeMillis() - insertStart ;

	}
	/**
	 * Binds name, parent, product and soft-delete first, then the id as parameter 5 for the WHERE
	 * clause.
	 */
	private void updateRecord( long componentId, String name, long parentComponentId, int productId, boolean isSoftDeleted ) throws SQLException{
	
		componentDimensionUpdateStmt.setString( 1, name );				
		componentDimensionUpdateStmt.setLong( 2, parentComponentId);
		componentDimensionUpdateStmt.setInt( 3, productId );
		componentDimensionUpdateStmt.setBoolean( 4, isSoftDeleted);
		componentDimensionUpdateStmt.setLong( 5, componentId);
		long updateStart = System.currentTimeMillis();
		componentDimensionUpdateStmt.execute();
		updated++;				
		timeUpdating += System.currentTimeMillis() - updateStart ;

	}

}
