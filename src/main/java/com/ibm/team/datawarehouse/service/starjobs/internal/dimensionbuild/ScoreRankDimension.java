/*
 * Seeds the D_SCORE_RANK dimension table with five fixed percentage-band names and adds only the
 * names not already stored. execute prepares the statements through prepareSqlStatements, then
 * hands each name to loadRecord. loadRecord looks the name up and, when it is missing, reads the
 * current maximum id and has insertRecord write the name under that maximum plus one. Counters and
 * elapsed times build up in instance fields that are never reset, so a second execute on the same
 * instance adds to the earlier totals.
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

import org.apache.commons.logging.Log;

public class ScoreRankDimension implements IStarETLBuild {
	
	/**
	 * Set by prepareSqlStatements and closed by closePrepareSqlStatements; loadRecord and
	 * insertRecord use them, so prepareSqlStatements must run before either.
	 */
	public PreparedStatement riskScoreRankMaxStmt;
	public PreparedStatement riskScoreRankInsertStmt;
	public PreparedStatement riskScoreRankUpdateStmt;
	public PreparedStatement riskScoreRankSelectStmt;
	
	/* Keeps track of time required to extract, transform and load various types of data */
	private long selected;
	/**
	 * updated counts names found already present (nothing is written for them) and inserted counts
	 * new rows; both, with selected, are passed to logEtlRecords at the end.
	 */
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	public ScoreRankDimension() {
		super();
	}
	
	// Load the fixed set of score rank names
	// and insert any that are not yet in the dimension table
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, 
			               String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
	    
		// A null connection returns false right after the start message, with no statistics update
		// and no finish log.
		if (dataWarehouseConnection == null)
		{
			return false;
		}
		boolean succeeded = true;
		try
		{
			// prepare SQL statements.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			// The array order fixes the ids on an empty table, because each missing name takes the
			// current maximum plus one.
			String[] scoreRanks = { "0%-20%", "20%-40%", "40%-60%", "60%-80%", ">80%" };
			for (String riskScoreRank : scoreRanks)
			{
				// selected counts every fixed name handled, whether it ends up inserted or only
				// found.
				selected++;
				long curTime = System.currentTimeMillis();
				fetchTime += (System.currentTimeMillis() - curTime);
				
				// Perform (Extract) Transform and Load (ETL)
				loadRecord(riskScoreRank);
			}
		}		
		catch (SQLException e)
		{
			// An SQL error ends the loop, so names after the failing one are not loaded in this
			// run, while rows already inserted stay.
			logger.error(e.getMessage(), e);
			succeeded = false;
		}		
		finally
		{
			// The statistics refresh runs after failures too; its own error is only logged and
			// does not change succeeded.
			try {
				//run update statistics no matter what happened so that the query optimizer has correct
				//information about data in the table
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_SCORE_RANK");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				// If closing fails, execute returns false from inside this finally block, but the
				// inner finally still logs the counts and times first.
				closePrepareSqlStatements();
			}
			catch (SQLException e) {
				succeeded = false;
				return succeeded;
			}
			finally {		
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// totalTime spans everything from the start, including preparing, the statistics
				// refresh and closing.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	

	/**
	 * Each SQL constant goes through ETLUtil.formatSQL with the three schema names before it is
	 * prepared on the given connection.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException
	{
		riskScoreRankMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_SCORE_RANK_MAX_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
	    riskScoreRankInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_SCORE_RANK_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
	    riskScoreRankSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_SCORE_RANK_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
	}
	
	public void closePrepareSqlStatements() throws SQLException {
		// Close all prepared statements
		ETLUtil.closeStatement(riskScoreRankMaxStmt);
		ETLUtil.closeStatement(riskScoreRankInsertStmt);
		ETLUtil.closeStatement(riskScoreRankSelectStmt);
	}
	
	/**
	 * Finds a name by exact match; a name that is already present only increments updated and is
	 * never rewritten.
	 */
	public void loadRecord(String riskScoreRank) throws SQLException {
		ResultSet selectResultSet = null;
		ResultSet maxResultSet = null;
		long startTime = System.currentTimeMillis();
		try 
		{
				long riskScoreRankId;
				// if riskScoreRank exists already in database only count it,
				// otherwise insert this value.
				riskScoreRankSelectStmt.setString(1, riskScoreRank);
				selectResultSet = riskScoreRankSelectStmt.executeQuery();
				// Stays -1 only if the MAX query returns no row, in which case the insert uses id
				// 0.
				riskScoreRankId = -1;
				if (selectResultSet.next()) {
					// EXISTS, nothing to change.
					riskScoreRankId = selectResultSet.getLong(1);
					// increment update counter
					updated++;
		        	timeLookingUp += (System.currentTimeMillis() - startTime);
					
				}
				else {
					// DOES NOT EXIST, insert with the next id after the current maximum
					maxResultSet = riskScoreRankMaxStmt.executeQuery();
					if (maxResultSet.next()) {
						riskScoreRankId = maxResultSet.getLong(1);
					}
					// Lookup time here covers both the name query and the MAX query, and it is
					// taken before insertRecord times the write separately.
					timeLookingUp += (System.currentTimeMillis() - startTime);
					// Example: with ids 1 to 3 stored, MAX gives 3 and the new name gets 4; on an
					// empty table MAX is NULL, getLong reads it as 0, and "0%-20%" gets 1.
					insertRecord(riskScoreRankId + 1, riskScoreRank);
				}
		} finally {
			// Both result sets are closed even when a query throws, and maxResultSet stays null
			// when the name was found.
			if (selectResultSet != null) {
				selectResultSet.close();
			}
			if (maxResultSet != null) {
				maxResultSet.close();
			}
		}
	}
	// inserts current record as a score rank
	private void insertRecord(long riskScoreRankId, String name)
			throws SQLException {
		// Parameter order matches the INSERT column list: id first, then name.
		riskScoreRankInsertStmt.setLong(1, riskScoreRankId);
		riskScoreRankInsertStmt.setString(2, name);
		long startTime = System.currentTimeMillis();
		riskScoreRankInsertStmt.execute();
		// increment create counter
		inserted++;
		timeInserting += (System.currentTimeMillis() - startTime);
	}
	
	/**
	 * The ETLUtil.dwSchemaNameStub placeholder in these statements lets formatSQL insert the
	 * warehouse schema before they are prepared.
	 */
	public static final String RISK_SCORE_RANK_INSERT_STMT = "INSERT INTO " +
    	                                               ETLUtil.dwSchemaNameStub + 
                                                       ".D_SCORE_RANK (SCORE_RANK_ID, NAME) VALUES (? ,? )";
	
	public static final String RISK_SCORE_RANK_MAX_STMT = "SELECT MAX(SCORE_RANK_ID) FROM " +
    	                                               ETLUtil.dwSchemaNameStub + 
                                                       ".D_SCORE_RANK";
	
	public static final String RISK_SCORE_RANK_SELECT_STMT = "SELECT SCORE_RANK_ID FROM  " +
                                 					    ETLUtil.dwSchemaNameStub +
                                 					    ".D_SCORE_RANK WHERE NAME = ?";
}
