/*
 * Mirrors every row of the ODS ITERATION table into the warehouse D_ITERATION dimension, updating
 * rows whose ITERATION_ID already exists and inserting the rest. execute stores the warehouse
 * schema name, runs the source query and prepares the lookup, insert and update statements. It
 * then fills one reused Iteration holder per row and passes it to loadRecordIntoDW. That method
 * chooses updateRecord or insertRecord from the lookup result, and all of them share the prepared
 * statements, counters and timers held in fields.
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

public class IterationDimension implements IStarETLBuild
{

	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	/**
	 * Read by prepareStatements to build the warehouse table names, so execute must set it first.
	 */
	private String dwSchemaName;
	/**
	 * Logged at the end of execute and never reset, so totals accumulate if the same instance runs
	 * again.
	 */
	private long selected;
	private long updated;
	private long inserted;
	
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	
	/**
	 * Holds one source row; execute creates a single instance and overwrites it for each row
	 * rather than allocating one per row.
	 */
	private class Iteration 
	{
		public int isSoftDeleted = 0;
		public int iterationId = -1;
		public String name;
		/**
		 * Restores the defaults so that no value from the previous row can carry over.
		 */
		public void resetAll()
		{
			iterationId = -1;
			name = null;
			isSoftDeleted = 0;
		}
	}

	public boolean execute(Connection dataWarehouseConnection,
            String odsSchemaName,
            String calmSchemaName,
            String dwSchemaName,
            Log logger,
            String dbVendor, 
            IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		final long startTime = System.currentTimeMillis();

		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		
		this.dwSchemaName = dwSchemaName;
		final Iteration iteration = new Iteration();
		try {
			s = dataWarehouseConnection.createStatement();
			// Reads every iteration, soft-deleted ones included, so the flag is copied into the
			// dimension rather than used as a filter.
			String query = 	new StringBuilder("SELECT ITERATION_ID, NAME, ISSOFTDELETED ")
								.append("FROM ")
								.append(odsSchemaName)
								.append(".ITERATION")
							.toString();
			
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime += System.currentTimeMillis() - startFetch;
			
			// Prepared only after the source query has run; if that query throws, these statements
			// are never created.
			prepareStatements(dataWarehouseConnection);
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				
				iteration.resetAll();
				iteration.iterationId = r.getInt("ITERATION_ID");
				iteration.name = r.getString("NAME");
				// getInt reads a SQL NULL as 0, so a missing flag is stored as 0.
				iteration.isSoftDeleted = r.getInt("ISSOFTDELETED");
			
				selected++;
						
				loadRecordIntoDW(dataWarehouseConnection, iteration);
			}
		} 
		catch (SQLException e) 
		{
			logger.error(e.getMessage(),e);
			succeeded = false;
		} 
		finally 
		{
			try {
				// Refreshes D_ITERATION statistics on every path, even after a failed load; a
				// failure here is logged but leaves the result unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_ITERATION");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(),e);
			}
			try 
			{
				if (r != null) 
				{
					r.close();
				}
				if (s != null) 
				{
					s.close();
				}
				closeStatements();
			} catch (SQLException e) 
			{
			    // A close failure marks the build as failed even if all rows loaded.
			    succeeded = false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException 
	{
		StringBuilder recExistsSb = new StringBuilder(
											new StringBuilder("SELECT ITERATION_ID  ")
												.append("FROM ").append(dwSchemaName)
												.append(".D_ITERATION WHERE ITERATION_ID= ? ")
											.toString()
										);
		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)
				.append(".D_ITERATION (")
				.append("ITERATION_ID, NAME, ISSOFTDELETED ").append(") VALUES (?, ?, ?)");
		
		StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName)
				.append(".D_ITERATION ")
				.append("SET NAME = ?, ISSOFTDELETED = ? ")
				.append("WHERE ITERATION_ID=? ");
		
		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}
	
	private void closeStatements() throws SQLException 
	{
	    ETLUtil.closeStatement(recExistsStmt);
	    ETLUtil.closeStatement(insertRecordStmt);
	    ETLUtil.closeStatement(updateRecordStmt);
	}


	/**
	 * Existence depends only on ITERATION_ID; a matching row is always overwritten with the source
	 * name and flag, whether they differ or not.
	 */
	private void loadRecordIntoDW(Connection conn, Iteration record) throws SQLException 
	{	
		PreparedStatement s = recExistsStmt;
		ResultSet r = null;
		
		long lookupStart = System.currentTimeMillis();
		try 
		{
			s.setInt(1, record.iterationId);
			r = s.executeQuery();
			
			if (r.next())
			{
				// Lookup time is recorded before the write, so it excludes update and insert time,
				// which are timed separately.
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				updateRecord(conn, record);
			} else {
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				insertRecord(conn, record);
			}
		} 
		finally 
		{
			if (r != null)
			{
				r.close();
			}
		}
	}

	private void insertRecord(Connection dw, Iteration record) throws SQLException 
	{
		PreparedStatement s = insertRecordStmt;
		// Parameter order matches the column list ITERATION_ID, NAME, ISSOFTDELETED.
		s.setInt(1, record.iterationId);
		s.setString(2, record.name);
		s.setInt(3, record.isSoftDeleted);
		
		long insertStart = System.currentTimeMillis();
		
		s.execute();

		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}

	private void updateRecord(Connection dw, Iteration record) throws SQLException 
	{
		PreparedStatement s = updateRecordStmt;
			
		// Parameter order follows the SQL text: NAME and ISSOFTDELETED in SET, then ITERATION_ID
		// in WHERE; iteration 7 renamed in the source gets its new name here.
		s.setString(1, record.name);
		s.setInt(2, record.isSoftDeleted);
		s.setInt(3, record.iterationId);
		
		long updateStart = System.currentTimeMillis();
		
		s.execute();

		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}
}
