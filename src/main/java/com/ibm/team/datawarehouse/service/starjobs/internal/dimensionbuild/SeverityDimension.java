/*
 * Copies every row of D_REQUEST_SEVERITY into D_SEVERITY, keyed by SEVERITY_ID. New ids are
 * inserted, and existing ones have their name and soft-delete flag overwritten. execute runs a
 * plain select over the source table and gives each row's id, name and flag to loadRecord, which
 * checks D_SEVERITY by id and passes the row to insertRecord or updateRecord. Rows missing from
 * the source are never deleted from D_SEVERITY. Counters and timings live in instance fields that
 * are never reset and are logged when execute ends, and statistics for D_SEVERITY are refreshed
 * whether or not loading succeeded.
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

public class SeverityDimension implements IStarETLBuild {
	/**
	 * Created by prepareSqlStatements and closed by closePrepareSqlStatements; the select
	 * statement only checks whether an id already exists in D_SEVERITY.
	 */
	public PreparedStatement severityDimensionSelectStmt;
	public PreparedStatement severityDimensionInsertStmt;
	public PreparedStatement severityDimensionUpdateStmt;
	
	/* Keeps track of time required to extract, transform and load various types of data */
	private long selected;
	/**
	 * selected counts source rows read, updated counts rows overwritten and inserted counts new
	 * rows; all three are passed to logEtlRecords.
	 */
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	public SeverityDimension() {
		super();
	}
	
	// Select the values from the table D_REQUEST_SEVERITY
	// and insert or update each of them in the severity dimension
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,
			               String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		
		// A null connection returns false right after the start message, with no statistics
		// refresh and no finish log.
		if (dataWarehouseConnection == null)
		{
			return false;
		}
		boolean succeeded = true;
		// A plain Statement is enough here because the source query takes no parameters; it and
		// its result set are closed in finally, before the prepared statements.
		Statement selectStmt = null;
		ResultSet severitiesResultSet = null;
		try
		{
			// prepare SQL statements.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			// select all request severities
			selectStmt = dataWarehouseConnection.createStatement();
			// SEVERITY_DIMENSIONS_SELECT_STMT, with the plural name, reads the source table, while
			// SEVERITY_DIMENSION_SELECT_STMT is the prepared existence check by id.
			String severitySelectStatement = ETLUtil.formatSQL(SEVERITY_DIMENSIONS_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
			
			long curTime = System.currentTimeMillis();
			severitiesResultSet = selectStmt.executeQuery(severitySelectStatement);
			
			fetchTime += (System.currentTimeMillis() - curTime);
			// Each next() call is timed into fetchTime, so fetchTime covers the initial query plus
			// every row fetch; the loop ends when no row is left.
			while (true) {
			  curTime = System.currentTimeMillis();
			  boolean notDone = severitiesResultSet.next();
			  fetchTime += (System.currentTimeMillis() - curTime);
			  if (!notDone) {break;}
			  // Execute this chunk of code for every record
				selected++;
				long severityId = severitiesResultSet.getLong(1);
				String name = severitiesResultSet.getString(2);
				// The soft-delete flag is read as an int and stored unchanged.
				int isSoftDeleted = severitiesResultSet.getInt(3);
				// Perform (Extract) Transform and Load (ETL)
				loadRecord(severityId, name, isSoftDeleted);
			}
			
		}
		catch (SQLException e)
		{
			// Any SQL error stops the loop; rows already written stay, and the remaining source
			// rows wait for a later run.
			logger.error(e.getMessage(), e);
			succeeded = false;
		}
		finally
		{
			// The statistics refresh runs even after a failure; its error is only logged and
			// leaves succeeded unchanged.
			try {
				//run update statistics no matter what happened so that the query optimizer has correct
				//information about data in the table
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_SEVERITY");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try
			{
				
				// If any close throws, execute returns false from this finally block, but the
				// inner finally still logs counts and times first.
				if (severitiesResultSet != null)
				{
					severitiesResultSet.close();
				}
				if (selectStmt != null)
				{
					selectStmt.close();
				}
				closePrepareSqlStatements();
			}	
			catch (SQLException e) {
				succeeded = false;
				return succeeded;
			}
			finally {		
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	

	/**
	 * Each constant is passed through ETLUtil.formatSQL with the three schema names, then prepared
	 * on the warehouse connection.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException
	{
		severityDimensionSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(SEVERITY_DIMENSION_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		severityDimensionInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(SEVERITY_DIMENSION_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		severityDimensionUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(SEVERITY_DIMENSION_UPDATE_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));	
	}
	
	/**
	 * The null checks let this run when prepareSqlStatements failed partway and left some fields
	 * unset.
	 */
	public void closePrepareSqlStatements() throws SQLException {
		// Close all prepared statements
		if (severityDimensionSelectStmt != null) {
			severityDimensionSelectStmt.close();
		}
		if (severityDimensionInsertStmt != null) {
			severityDimensionInsertStmt.close();
		}
		if (severityDimensionUpdateStmt != null) {
			severityDimensionUpdateStmt.close();
		}
	}
	
	/**
	 * Existence depends only on whether the id query returns a row; the stored name and flag are
	 * not compared, so an existing id is always rewritten.
	 */
	public void loadRecord(long severityId, String name, int isSoftDeleted) throws SQLException {
		ResultSet selectResultSet = null;
		long startTime = System.currentTimeMillis();
		try 
		{
				// if severity exist already in database then update.
				// otherwise insert this value.
				severityDimensionSelectStmt.setLong(1, severityId);
				selectResultSet = severityDimensionSelectStmt.executeQuery();
				boolean exists = false;
				if (selectResultSet.next()) {
					// EXISTS, update.
					exists = true;
				}
				// Lookup time is recorded before the write, so insert and update durations are
				// counted separately in their own methods.
				timeLookingUp += (System.currentTimeMillis() - startTime);
				
				if (!exists) {
					// DOES NOT EXIST, insert
			        insertRecord(severityId, name, isSoftDeleted);
			        
				}
				else {
					updateRecord(severityId, name, isSoftDeleted);
				}
		} finally {
			if (selectResultSet != null) {
				selectResultSet.close();
			}
		}
	}
	// inserts current record as a severity
		private void insertRecord(long severityId, String name, int isSoftDeleted)
				throws SQLException {
			// Parameter order follows the INSERT column list: id, name, flag.
			severityDimensionInsertStmt.setLong(1, severityId);
			severityDimensionInsertStmt.setString(2, name);
			severityDimensionInsertStmt.setInt(3, isSoftDeleted);
			long startTime = System.currentTimeMillis();
			severityDimensionInsertStmt.execute();
			// increment create counter
			inserted++;
			timeInserting += (System.currentTimeMillis() - startTime);
		}
	
	
	// update current SeverityId record from current values in resultset.
	private void updateRecord(long severityId, String name, int isSoftDeleted)
			throws SQLException {
		// The id goes last to match the WHERE clause; for example, source row (3, "Major", 0) with
		// id 3 present overwrites that row's name and flag and adds one to updated.
		severityDimensionUpdateStmt.setString(1, name);
		severityDimensionUpdateStmt.setInt(2, isSoftDeleted);
		severityDimensionUpdateStmt.setLong(3, severityId);
		long startTime = System.currentTimeMillis();
		severityDimensionUpdateStmt.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - startTime);
	}
	
	/**
	 * All these statements contain ETLUtil.dwSchemaNameStub, so they must pass through formatSQL
	 * before use.
	 */
	public static final String SEVERITY_DIMENSIONS_SELECT_STMT = "SELECT SEVERITY_ID, NAME, ISSOFTDELETED  FROM " +
                                                               ETLUtil.dwSchemaNameStub +
                                                               ".D_REQUEST_SEVERITY";
	
	public static final String SEVERITY_DIMENSION_INSERT_STMT = "INSERT INTO " +
	    	  ETLUtil.dwSchemaNameStub + 
	       ".D_SEVERITY (SEVERITY_ID, NAME , ISSOFTDELETED ) VALUES (? ,? , ? )";
	
	public static final String SEVERITY_DIMENSION_UPDATE_STMT = "UPDATE " + 
	                                                   ETLUtil.dwSchemaNameStub +
	                                                   ".D_SEVERITY SET NAME = ? "
	            + ", ISSOFTDELETED  = ? WHERE SEVERITY_ID = ?";	
    
	/**
	 * Used only to test whether an id is present; loadRecord never reads the value it returns.
	 */
	public static final String SEVERITY_DIMENSION_SELECT_STMT = "SELECT SEVERITY_ID FROM  " +
	                                 ETLUtil.dwSchemaNameStub +
	                                 ".D_SEVERITY WHERE SEVERITY_ID = ?";
	
}
