/*
 * Builds the warehouse D_BASELINE dimension from the ODS PROJECT_BASELINE table, updating rows
 * whose BASELINE_ID is already present and inserting the rest. The SQL is kept as static
 * templates, which go through ETLUtil.formatSQL with the schema names before they are prepared or
 * executed. execute prepares the lookup, insert and update statements, then streams the source
 * rows and hands each to loadRecord, which chooses updateRecord or insertRecord. The prepared
 * statements, counters and timers are instance fields shared across these methods, so
 * prepareSqlStatements must run before loadRecord.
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

/*
 * created from ods Baseline table
 */
public class BaselineDimension implements IStarETLBuild {

	/**
	 * Filled by prepareSqlStatements; they stay null until it succeeds, which
	 * closePrepareSqlStatements allows for.
	 */
	public PreparedStatement baselineDimensionSelectStmt;
	public PreparedStatement baselineDimensionInsertStmt;
	public PreparedStatement baselineDimensionUpdateStmt;
  
	// Define strings for SQL prepared statements 
	public static final String BASELINE_DIMENSIONS_SELECT_STMT = 
		new StringBuilder("SELECT BASELINE_ID, NAME , ISSOFTDELETED ").
		append(" FROM ").append(ETLUtil.odsSchemaNameStub).append(".PROJECT_BASELINE ").
		toString();
			   
	/**
	 * The column order here fixes the indexes insertRecord binds: 1 id, 2 name, 3 soft-delete
	 * flag.
	 */
	public static final String BASELINE_DIMENSION_INSERT_STMT = 
		new StringBuilder("INSERT INTO ").append(ETLUtil.dwSchemaNameStub)  
		.append(".D_BASELINE (BASELINE_ID, NAME , ISSOFTDELETED ) ").
		append("VALUES (? ,? , ? )").
		toString();

			  
	/**
	 * The id is the third parameter because it follows the two SET placeholders, which is how
	 * updateRecord binds it.
	 */
	public static final String BASELINE_DIMENSION_UPDATE_STMT = 
		new StringBuilder("UPDATE ").append(ETLUtil.dwSchemaNameStub)  
		.append(".D_BASELINE ").
		append("SET NAME = ? , ISSOFTDELETED  = ? ").
		append("WHERE BASELINE_ID = ?").
		toString();
		
	/**
	 * Looks up one id in D_BASELINE for loadRecord. Unlike the similarly named
	 * BASELINE_DIMENSIONS_SELECT_STMT, which reads every ODS source row, it matches at most the
	 * given id.
	 */
	public static final String BASELINE_DIMENSION_SELECT_STMT = 
		new StringBuilder("SELECT BASELINE_ID ").
		append("FROM  ").append(ETLUtil.dwSchemaNameStub)
		.append(".D_BASELINE ")
		.append("WHERE BASELINE_ID = ?").
		toString();

	// counters for processing statistics
	private long selected;
	/**
	 * Nothing resets these, so calling execute again on the same instance adds to the earlier
	 * totals.
	 */
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,
						   String DWSchemaName, Log logger,String dbVendor, IInternalDataWarehouseService dwService) {

		// Log start of build
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		long startTime = System.currentTimeMillis();
		
		// Check that a data warehouse connection was provided
		if (dataWarehouseConnection == null) {
			// Returning here skips the statistics update and the finished and statistics logging,
			// so only the start message is logged for a missing connection.
			return false;
		}

		boolean succeeded = true;
		// prepare JDBC resources
		Statement s = null;
		ResultSet r = null;

		try 
		{
			// Prepared inside the try, so a failure here is logged and reported like any other
			// SQLException, and cleanup still runs.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName,
								 CALMSchemaName);
			s = dataWarehouseConnection.createStatement();

			// perform the SQL select statement through the cursor
			String query = ETLUtil.formatSQL(BASELINE_DIMENSIONS_SELECT_STMT, ODSSchemaName, DWSchemaName,
										  	 CALMSchemaName, null);

			long startFetch = System.currentTimeMillis();
			// Only the time to run the query is counted here; each next() call is timed inside the
			// loop.
			r = s.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetch);

			// iterate through all the looked up result set records
			boolean notDone = true;
			while (notDone) {                  	
		   		long baselineId;
		   		String name;
		   		int isSoftDeleted;

		   		startFetch = System.currentTimeMillis();
		   		// When next() returns false, the loop ends without reading columns.
		   		notDone = r.next();
		   		fetchTime += (System.currentTimeMillis() - startFetch);
		   		
		   		if (notDone)
		   		{
		   			// update the counter for number of records selected
			   		this.selected++;
		   			// Columns are read by position, matching the source select order BASELINE_ID,
		   			// NAME, ISSOFTDELETED.
		   			baselineId = r.getLong(1);
		   			name = r.getString(2);
	                isSoftDeleted = r.getInt(3);
		   			// An SQLException from loadRecord ends the loop, skipping the remaining rows,
		   			// and makes execute return false.
		   			loadRecord(baselineId, name, isSoftDeleted);

		   		}
			}
		} 
		catch (SQLException e) 
		{
			// process any errors
			logger.error(e.getMessage(), e);
			succeeded = false;
		}
		finally
		{
			// update data warehouse statistics
			try {
				// Runs after success or failure; a TeamRepositoryException is only logged and
				// leaves the result unchanged.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_BASELINE");
			} catch (TeamRepositoryException e1) {
				// process any errors
				logger.error(e1.getMessage(), e1);		
			}

			// clean up JDBC resources
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}

				// Each statement is null-checked, so this also copes with prepareSqlStatements
				// having failed partway.
				closePrepareSqlStatements();
			} 
			catch (SQLException ee) {
				// A cleanup failure turns the result false without logging the exception.
				succeeded = false;
			} finally {

				// Log statistical information for the build
				EtlLoggingUtil.logEtlRecords(logger,inserted,selected,updated);
				// Measured from before the null check, so the total includes preparation,
				// statistics update and cleanup.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating,
												timeLookingUp, fetchTime, totalTime);

				// Log the completion message
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(),
												   succeeded);
		    }
		}

		return succeeded;
	}
	
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName,  
										String dwSchemaName, String calmSchemaName) throws SQLException {
		baselineDimensionSelectStmt = dataWarehouseConnection.prepareStatement
							(ETLUtil.formatSQL(BASELINE_DIMENSION_SELECT_STMT, odsSchemaName, dwSchemaName,
									   		   calmSchemaName, null));
		baselineDimensionInsertStmt = dataWarehouseConnection.prepareStatement
							(ETLUtil.formatSQL(BASELINE_DIMENSION_INSERT_STMT, odsSchemaName, dwSchemaName,
												calmSchemaName, null));
		baselineDimensionUpdateStmt = dataWarehouseConnection.prepareStatement
							(ETLUtil.formatSQL(BASELINE_DIMENSION_UPDATE_STMT, odsSchemaName, dwSchemaName,
												calmSchemaName, null));				
	}
	
	public void closePrepareSqlStatements() throws SQLException {
		if (baselineDimensionSelectStmt != null) {
			baselineDimensionSelectStmt.close();
		}
		if (baselineDimensionInsertStmt != null) {
			baselineDimensionInsertStmt.close();
		}
		if (baselineDimensionUpdateStmt != null) {
			baselineDimensionUpdateStmt.close();
		}
		
	}
	
	/**
	 * Upserts one row and needs prepareSqlStatements to have run first. Any returned row means the
	 * id exists: for example, id 7 found in D_BASELINE is updated, while an unseen id is inserted.
	 */
	public void loadRecord(long baselineId, String name, int isSoftDeleted) throws SQLException{
		boolean exists;
		ResultSet resultSet = null;
		long lookupStart = System.currentTimeMillis();
		try
		{
			baselineDimensionSelectStmt.setLong(1, baselineId);
			resultSet = baselineDimensionSelectStmt.executeQuery();

			exists = false;
			if (resultSet.next())
			{
				exists = true;
			}

			// Recorded before the write, so lookup time excludes insert and update, which are
			// timed separately.
			timeLookingUp += (System.currentTimeMillis() - lookupStart);

			if (!exists) {
				insertRecord(baselineId, name, isSoftDeleted);
			}else {
				updateRecord(baselineId, name, isSoftDeleted);      
			}
		}
		finally 
		{
			// The lookup result set is closed for every row, including when the write throws.
			if (resultSet != null)
			{
				resultSet.close();
			}
		}
	}
	
	private void insertRecord( long baselineId,String name, int isSoftDeleted) throws SQLException
	{
		baselineDimensionInsertStmt.setLong(1, baselineId);
		baselineDimensionInsertStmt.setString(2, name);
		baselineDimensionInsertStmt.setInt(3, isSoftDeleted);
		
		// Only execute() is timed, not binding; inserted rises only if execute did not throw.
		long insertStart = System.currentTimeMillis();
		baselineDimensionInsertStmt.execute();
		inserted++; 
		timeInserting += (System.currentTimeMillis() - insertStart);
	}
	
	private void updateRecord(long baselineId, String name, int isSoftDeleted) throws SQLException {
		baselineDimensionUpdateStmt.setString(1, name);
		baselineDimensionUpdateStmt.setInt(2, isSoftDeleted);
		baselineDimensionUpdateStmt.setLong(3, baselineId);

		// As with inserts, only execute() is timed, and updated counts only updates that did not
		// throw.
		long updateStart = System.currentTimeMillis();
		baselineDimensionUpdateStmt.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
}
