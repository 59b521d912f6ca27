/*
 * Copies every row of the operational store's RESOURCE_GROUP table into the warehouse table
 * D_RESOURCE_GROUP. Rows whose RESOURCE_GROUP_ID already exists there are updated, and the rest
 * are inserted. execute reads the source rows with a plain statement and prepares three statements
 * once. For each row it fills one reused ResourceGroup holder and passes it to loadRecordIntoDW,
 * which looks up the id and then calls updateRecord or insertRecord. Row counts and elapsed
 * milliseconds build up in fields and are logged once the statements are closed.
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

public class ResourceGroupDimension implements IStarETLBuild {
	
    /**
     * These are prepared in prepareStatements before the row loop and shared by loadRecordIntoDW,
     * insertRecord and updateRecord, then closed together in closeStatements.
     */
    private PreparedStatement recExistsStmt;
    private PreparedStatement insertRecordStmt;
    private PreparedStatement updateRecordStmt;
    /**
     * Assigned at the start of execute, and prepareStatements reads it, so it must be set before
     * the statements are prepared.
     */
    private String dwSchemaName;

	private String odsSchemaName = null;

	// METRICS	
    private long selected;
	/**
	 * These counters and timings are only ever added to and never reset, so running execute twice
	 * on one instance reports totals across both runs.
	 */
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	
    @Override
    public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass()
				.getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
				
		this.odsSchemaName = odsSchemaName;
		this.dwSchemaName = dwSchemaName;
		
		ResourceGroup oResourceGroup = new ResourceGroup();

		try
		{
			s = dataWarehouseConnection.createStatement();
			String query = new StringBuilder("SELECT RESOURCE_GROUP_ID, NAME, ISSOFTDELETED FROM ").append(this.odsSchemaName).append(" .RESOURCE_GROUP ").toString();

			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			this.fetchTime += System.currentTimeMillis() - startFetch;
			
			// Prepared once, after the source query has run, and reused for every row rather than
			// rebuilt per record.
			prepareStatements(dataWarehouseConnection);
		
			// next is timed on its own so fetchTime covers the query plus every row fetch, e.g. a
			// 40 ms query and 100 fetches of 1 ms give 140 ms.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				this.fetchTime += System.currentTimeMillis() - startFetch;
				
				if(!notDone) break;
	
                // A single holder is reused for every row, so resetAll clears the previous row
                // before the new values are read.
                oResourceGroup.resetAll();
                oResourceGroup.Id = r.getInt("RESOURCE_GROUP_ID");
				oResourceGroup.name = r.getString("NAME");
				oResourceGroup.isSoftDeleted = r.getInt("ISSOFTDELETED");
	            
				this.selected++;
				loadRecordIntoDW( dataWarehouseConnection, oResourceGroup );		
			}
		} catch (SQLException e)
		{
			logger.error(e.getMessage(), e);

			succeeded = false;
		} finally {
			// ** Invoke service to update statistics
			try {
				// Runs whether or not the load succeeded; a TeamRepositoryException here is only
				// logged and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_RESOURCE_GROUP");
			} catch (TeamRepositoryException te) {
				logger.error( te.getMessage(), te );
			}
			
			try
			{
				if (r != null) { r.close(); }
				if (s != null) { s.close(); }
				
				closeStatements();
			} catch (SQLException e)
			{
				succeeded = false;
				// Returning here still runs the inner finally, so the counts and times are logged
				// with succeeded false before execute returns.
				return false;
			} finally 
			{
				EtlLoggingUtil.logEtlRecords(logger, this.inserted, this.selected, this.updated);
				this.totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, this.fetchTime, this.totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		

		return succeeded;	
	}
	
    private void prepareStatements(Connection conn) throws SQLException {
        // The id is bound as the only parameter, and only the presence of a returned row matters;
        // the selected column is never read.
        StringBuilder recExistsSb   = new StringBuilder(new StringBuilder("SELECT RESOURCE_GROUP_ID  FROM ").append(this.dwSchemaName).append(".D_RESOURCE_GROUP WHERE RESOURCE_GROUP_ID= ? ").toString());	
        StringBuilder insDWSb       = new StringBuilder("INSERT INTO " ).append( this.dwSchemaName ).append( ".D_RESOURCE_GROUP (" )
                .append( " RESOURCE_GROUP_ID, NAME, ISSOFTDELETED " )
                .append( ") VALUES (?, ?, ?)" );        
        StringBuilder updateDWSb    = new StringBuilder("UPDATE " ).append( this.dwSchemaName ).append( ".D_RESOURCE_GROUP " )
                .append( "SET NAME = ?, ISSOFTDELETED=? WHERE RESOURCE_GROUP_ID=? " );        
        
        recExistsStmt    = conn.prepareStatement( recExistsSb.toString() );
        insertRecordStmt = conn.prepareStatement( insDWSb.toString() );
        updateRecordStmt = conn.prepareStatement( updateDWSb.toString() );
    }

    private void closeStatements() throws SQLException {
        ETLUtil.closeStatement( recExistsStmt );
        ETLUtil.closeStatement( insertRecordStmt );
        ETLUtil.closeStatement( updateRecordStmt );
    }

    private void loadRecordIntoDW(Connection conn, ResourceGroup record) throws SQLException {
    		
        // Whether D_RESOURCE_GROUP already has a row with this id decides update versus insert.
        // timeLookingUp is taken before the write, so it measures only the lookup.
        PreparedStatement s = recExistsStmt;
        ResultSet r = null;
             
        long lookupStart = System.currentTimeMillis();
        try {
        	
	        s.setInt(1, record.Id);
	        r = s.executeQuery();
	        if (r.next()){
	      
	        	this.timeLookingUp += System.currentTimeMillis() - lookupStart;
	            updateRecord(conn, record);
	        } else{
	            this.timeLookingUp += System.currentTimeMillis() - lookupStart;
	            insertRecord(conn, record);
	        }
        } finally {
            // The result set is closed on every path, while recExistsStmt stays open for the next
            // record.
            if(r != null) r.close();
        }  
    }
        

	/**
	 * Mutable holder for one source row, with public fields so execute can fill them directly.
	 */
	private class ResourceGroup {
		public int isSoftDeleted = 0;
		public int Id;
		public String name;

		public void resetAll() {
			// -1 means no row has been loaded into the holder yet.
			Id = -1;
			name = null;
			isSoftDeleted = 0;
		}	
    }
	   
	
    private void insertRecord(Connection dw, ResourceGroup record) throws SQLException {
    	
    	PreparedStatement s = insertRecordStmt;
    	
    	// Parameter order follows the INSERT column list: id, name, then soft-delete flag.
    	s.setInt(1, record.Id);
		s.setString(2, record.name);
		s.setInt(3, record.isSoftDeleted);

        long insertStart = System.currentTimeMillis();
		s.execute();
		// The counter is only raised after execute returns without throwing.
		this.inserted++;        
		this.timeInserting += System.currentTimeMillis() - insertStart;   
		
    }

    private void updateRecord(Connection dw, ResourceGroup record) throws SQLException {
    	
    	PreparedStatement s = updateRecordStmt;

        // The id is bound last here because it belongs to the WHERE clause, after the two SET
        // columns.
        s.setString(1, record.name); 
        s.setInt(2, record.isSoftDeleted);
        s.setInt(3, record.Id);
        
        long updateStart = System.currentTimeMillis();       
        s.execute();              
		this.updated++; 
		this.timeUpdating += System.currentTimeMillis() - updateStart;       
        
    }
}
