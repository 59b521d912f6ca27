/*
 * Copies every row of the operational JOB table into the warehouse D_JOB dimension, updating rows
 * whose JOB_ID already exists there and inserting the rest. execute runs the source query, then
 * calls prepareStatements before the row loop, because loadRecordIntoDW, insertRecord and
 * updateRecord reuse the three prepared statements held in fields. Row counters and millisecond
 * timers build up across rows. They are logged in execute's finally block after table statistics
 * are refreshed and statements closed.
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

public class JobDimension implements IStarETLBuild {



	private PreparedStatement recExistsStmt; 
	private PreparedStatement insertRecordStmt; 
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;
	private String odsSchemaName = null;
	/**
	 * These counters and timers start at zero only at construction, so calling execute twice on
	 * one instance adds to the earlier totals.
	 */
	private long selected = 0;
	private long updated = 0;
	private long inserted = 0;
	private long timeUpdating = 0;
	private long timeInserting = 0;
	private long timeLookingUp = 0;
	private long fetchTime = 0;
	private long totalTime = 0;


	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName,Log logger, String dbVendor,IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		Statement s = null ;  
		ResultSet r = null ;    
		String query = null;
		this.odsSchemaName = odsSchemaName;
		this.dwSchemaName = dwSchemaName;
		// One Job object is reused for every row, and resetAll clears it before each fill so no
		// value from the previous row carries over.
		Job oJob = new Job();
		try{
			s = dataWarehouseConnection.createStatement();
			//query source table for jobs
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT JOB_ID, NAME, ISSOFTDELETED FROM ")
			.append(this.odsSchemaName).append(".JOB ");
			query = queryBuilder.toString();
			long ts = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime +=  (System.currentTimeMillis() - ts);
			// Prepared only after the source query has run, so the lookup, insert and update
			// statements are ready before the first row is loaded.
			prepareStatements(dataWarehouseConnection);
			while(true) {
				ts = System.currentTimeMillis();
				// Only the cursor advance is timed here, so fetchTime covers the query and row
				// fetching but not the lookups or writes.
				boolean notDone = r.next();
				fetchTime +=  (System.currentTimeMillis() - ts);
				if(notDone){					
					oJob.resetAll();
					oJob.Id = r.getInt("JOB_ID");
					oJob.name = r.getString("NAME");
					oJob.isSoftDeleted = r.getInt("ISSOFTDELETED");
					selected ++ ;
					loadRecordIntoDW(dataWarehouseConnection,oJob);
				}
				else {
					break;
				}
			}
		}
		catch(SQLException e){
			logger.error(e.getMessage(), e);
			succeeded = false;
		} 
		finally {
			try {
				// Statistics on D_JOB are refreshed whether or not the load failed; a failure here
				// is only logged and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName,  "D_JOB");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (r !=null)
					r.close();
				if (s != null)
					s.close();
				closeStatements();
			} catch (SQLException e) {
				// The inner finally still runs before this return, so the summary logs report the
				// run as failed.
				succeeded = false;
				return succeeded;
			}
			finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}


	private void prepareStatements(Connection conn) throws SQLException {

		StringBuilder recExistsSb = 
				new StringBuilder("");
		recExistsSb.append("SELECT JOB_ID ").append(" FROM ").append(dwSchemaName)
		.append(".D_JOB WHERE JOB_ID= ? ");
		StringBuilder insDWSb = 
				new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".D_JOB (")
				.append(" JOB_ID, NAME, ISSOFTDELETED ")
				.append(") VALUES (?, ?, ?)");

		StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName).append(".D_JOB ")
				.append("SET NAME = ?, ISSOFTDELETED = ? WHERE JOB_ID=? ");
		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(updateRecordStmt);
	}

	private void loadRecordIntoDW(Connection conn, Job record) throws SQLException {
		PreparedStatement s = null;
		ResultSet r = null ;
		s = recExistsStmt;
		long ts = System.currentTimeMillis();	
		try{
			s.setInt (1, record.Id ) ;  
			r = s.executeQuery();
			// Any matching row routes the record to an update; otherwise it is inserted. For
			// example, JOB_ID 7 already in D_JOB is updated rather than duplicated.
			if (r.next()){
				timeLookingUp += (System.currentTimeMillis() - ts);
				updateRecord(conn,record);	
			}
			else {
				timeLookingUp += (System.currentTimeMillis() - ts);
				insertRecord(conn, record);
			}
		}
		finally{
			if (r!=null)
				r.close();
		}
	}

	private void insertRecord (Connection dw, Job record) throws SQLException {
		PreparedStatement s = insertRecordStmt;
		s.setInt (1, record.Id ) ; 
		s.setString (2, record.name ) ; 
		s.setInt (3, record.isSoftDeleted ) ; 
		long ts = System.currentTimeMillis();
		s.execute();
		inserted++;  
		timeInserting += (System.currentTimeMillis() - ts);
		return;  
	}

	private void updateRecord (Connection dw, Job record) throws SQLException  {
		PreparedStatement s = updateRecordStmt;
		s.setString (1, record.name ) ; 
		s.setInt (2, record.isSoftDeleted ) ; 
		// JOB_ID is bound last here because it sits in the WHERE clause, unlike the insert where
		// it is the first column.
		s.setInt (3, record.Id) ;
		long ts = System.currentTimeMillis();
		s.execute();
		updated++; 
		timeUpdating += (System.currentTimeMillis() - ts);
	}



	private class Job
	{
		public int Id;
		public String name;
		public int isSoftDeleted = 0;

		public void resetAll() 
		{   
			// -1 marks the object as not yet filled from a result row.
			Id = -1;
			name=null;
			isSoftDeleted = 0;
		}
	}  
}
