/*
 * Upserts rows from the operational CONFIGURATION table into the warehouse D_CONFIGURATION
 * dimension using inline SQL built from the given schema names. execute runs the source query,
 * prepares the probe, insert and update statements, then fills one reused Configuration holder per
 * row and passes it to loadRecordIntoDW, which probes by id and calls insertRecord or
 * updateRecord. Counts and timings build up in instance fields and are logged when the run ends.
 * dwSchemaName has to be stored before prepareStatements runs, because the statement text reads
 * it.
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

public class ConfigurationDimension implements IStarETLBuild {


	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	/**
	 * Set by execute and read by prepareStatements when building the statement text.
	 */
	private String dwSchemaName;

	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, Log logger, String dbVendor,IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		
		/* Initialize a boolean variable with true */
		boolean succeeded = true;
		
		Statement s = null;
		ResultSet r = null;
		// Must come before prepareStatements, which reads this field.
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row instead of allocating one per row.
		Configuration obj = new Configuration();
		
		try {
			
			s = dataWarehouseConnection.createStatement();
			
			StringBuilder sb = new StringBuilder();			
			sb.append("SELECT " );
			sb.append("CONFIGURATION_ID, "  );
			sb.append("NAME, "  );			
			sb.append("ISSOFTDELETED "  );
			sb.append("FROM " );
			// The schema name is concatenated into the query text as given.
			sb.append(odsSchemaName).append(".CONFIGURATION") ;

			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(sb.toString());
			fetchTime += (System.currentTimeMillis() - startFetch);		
			
			// Prepared after the source query has run, so preparation time is not counted in
			// fetchTime.
			prepareStatements( dataWarehouseConnection );
			
			while( true ) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if( !notDone ) break;
				// resetAll clears the id and name but not isSoftdeleted; all three are reassigned
				// on the next lines anyway.
				obj.resetAll();	
		        obj.configurationId = r.getInt("CONFIGURATION_ID");
		        obj.name = r.getString("NAME");				
				// Soft-delete is carried as an int; getInt gives 0 for SQL NULL.
				obj.isSoftdeleted = r.getInt("ISSOFTDELETED");
				selected++;
				loadRecordIntoDW(dataWarehouseConnection, obj); 
				
			}
		
		

		} catch (SQLException e) {
		  	logger.error(e.getMessage(),e);
		 	succeeded = false;
		 	
		}finally	{
			
			try {
				// Refreshes statistics on both success and failure; its own error is only logged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_CONFIGURATION");
			} catch (TeamRepositoryException e) {
				logger.error( e.getMessage(), e );
			}
					
			try { 
				if (r!=null){
					r.close(); 
				}
				if (s!=null){
					s.close();
				}
				closeStatements();
			} catch ( SQLException e ) {
				// A close failure fails the run without logging the exception.
				succeeded = false;
			}finally {
				
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				
				totalTime = (System.currentTimeMillis() - startTime);
				
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);	
			
			}
		}		

		return succeeded;
	}

	
	/**
	 * Parameter order: probe takes the id; insert takes id, name, soft-delete; update takes name,
	 * soft-delete, then the id for WHERE.
	 */
	private void prepareStatements( Connection conn ) throws SQLException {
		
		StringBuilder recExistsSb = new StringBuilder(""); 
		recExistsSb.append("SELECT" );
		recExistsSb.append(" CONFIGURATION_ID ");
		recExistsSb.append(" FROM " );
		recExistsSb.append( this.dwSchemaName );
		recExistsSb.append( ".D_CONFIGURATION" );
		recExistsSb.append( " WHERE " );
		recExistsSb.append( "CONFIGURATION_ID = ? ");

		StringBuilder insDWSb = new StringBuilder();
		insDWSb.append("INSERT INTO " );
		insDWSb.append(this.dwSchemaName);
		insDWSb.append(".D_CONFIGURATION (" );
		insDWSb.append("CONFIGURATION_ID, ");
		insDWSb.append("NAME, ");
		insDWSb.append("ISSOFTDELETED ");

		insDWSb.append(") VALUES (?, ?, ?)");

		StringBuilder updateDWSb = new StringBuilder();
		updateDWSb.append("UPDATE ");
		updateDWSb.append(this.dwSchemaName);
		updateDWSb.append(".D_CONFIGURATION ");
		updateDWSb.append("SET " );
		updateDWSb.append( "NAME = ?, ");
		updateDWSb.append( "ISSOFTDELETED =? ");
		updateDWSb.append("WHERE CONFIGURATION_ID=? ");

		recExistsStmt = conn.prepareStatement( recExistsSb.toString() );
		insertRecordStmt = conn.prepareStatement( insDWSb.toString() );
		updateRecordStmt = conn.prepareStatement( updateDWSb.toString() );

	}

	
	private void closeStatements() throws SQLException {
		
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);	
		ETLUtil.closeStatement(updateRecordStmt);
		
	}

	
	
	/**
	 * Lookup time is added in each branch before dispatch, so insert or update time stays out of
	 * timeLookingUp.
	 */
	private void loadRecordIntoDW( Connection conn, Configuration record ) throws SQLException {
		
		PreparedStatement s = this.recExistsStmt;
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			s.setInt(1, record.configurationId );
			r = s.executeQuery();
			if ( r.next() ) {
				timeLookingUp += System.currentTimeMillis() - lookupStart ;
				updateRecord( conn, record);
				
			} else {
				timeLookingUp += System.currentTimeMillis() - lookupStart ;
				insertRecord(conn, record);
			
			}
			
		} finally {
			
			if ( r != null )
				r.close();
			
		}
		
	}

	/**
	 * inserted is incremented only after execute succeeds.
	 */
	private void insertRecord(Connection dw, Configuration record) throws SQLException {
		PreparedStatement s = this.insertRecordStmt;

		s.setInt(1,record.configurationId);
		s.setString(2,record.name );
		s.setInt(3,record.isSoftdeleted );
		long insertStart = System.currentTimeMillis();
		s.execute();
		inserted++;				
		timeInserting += System.currentTimeMillis() - insertStart ;
		

	}


	/**
	 * The id is bound third because it feeds the WHERE clause.
	 */
	private void updateRecord(Connection dw, Configuration record) throws SQLException {
		PreparedStatement s = updateRecordStmt;

		s.setString(1, record.name );
		s.setInt(2, record.isSoftdeleted );
		s.setInt(3, record.configurationId);
		long updateStart = System.currentTimeMillis();
		s.execute();
		updated++;				
		timeUpdating += System.currentTimeMillis() - updateStart ;

	}


	/**
	 * The inner class is non-static, so each instance belongs to a ConfigurationDimension; the id
	 * defaults to -1 and soft-delete to 0.
	 */
	private class Configuration{
			public int configurationId = -1;
			public String name ;
			public int isSoftdeleted = 0;

			
			public void resetAll(){
				configurationId = -1;
				name = null;
				
			}
	}


}
