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

/**
 * Seeds a fixed set of six cost range labels. The label text is the lookup key, so an edited label
 * is inserted as a new row and the old one stays.
 */
public class ProbabilityCostRankDimension implements IStarETLBuild {
	/** **************************************
	 * Build of a fixed set of probability cost
	 * ranges into the probability cost rank dimension.
	 * Only inserts missing records.
	 * Does not delete them.
		 *************************************** */	

	//Prepared SQL Statements for ETL processing
	public PreparedStatement riskProbabilityCostRankMaxStmt;
	public PreparedStatement riskProbabilityCostRankInsertStmt;
	public PreparedStatement riskProbabilityCostRankUpdateStmt;
	public PreparedStatement riskProbabilityCostRankSelectStmt;

	//Execute stmt and Status vars and indicators
	private long selected; //Count of records select from old table
	/**
	 * These counters and timers are never reset, so a reused instance reports totals across runs.
	 */
	private long updated;  //Count of records updated in new dimension table
	private long inserted; //Count of records inserted in to new dimension table
	
	private long timeUpdating; //Time spent in updating new dimension table
	private long timeInserting;//Time spent in inserting records into new dimension table
	private long timeLookingUp; //Time spent in looking up records in new dimension table
	
	private long fetchTime; //Total Fetch time
	private long totalTime; //Total Time

	//Insert D_PROBABILITY_COST_RANK row
	public static final String RISK_PROBABILITY_COST_RANK_INSERT_STMT =
		"INSERT INTO " + ETLUtil.dwSchemaNameStub + ".D_PROBABILITY_COST_RANK (PROBABILITY_COST_RANK_ID, NAME) " +
		"VALUES (? ," +
		"? " +
		") ";

	//Max ID for D_PROBABILITY_COST_RANK row
	public static final String RISK_PROBABILITY_COST_RANK_MAX_STMT =
		"SELECT MAX(PROBABILITY_COST_RANK_ID) FROM " + ETLUtil.dwSchemaNameStub + ".D_PROBABILITY_COST_RANK";
	
	//Select D_PROBABILITY_COST_RANK row
	public static final String RISK_PROBABILITY_COST_RANK_SELECT_STMT =
		"SELECT PROBABILITY_COST_RANK_ID FROM  " + ETLUtil.dwSchemaNameStub + ".D_PROBABILITY_COST_RANK " +
		"WHERE NAME = ?";

	

	/*

	///////////////////////////////////////////////////////////////////////////
	// ETL Methods
	///////////////////////////////////////////////////////////////////////////

	*/

	public boolean execute(Connection dataWarehouseConnection,  String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());

		// Start the total timer
		long startTime = System.currentTimeMillis();

		// A null connection returns false before the try block, so no statistics update or finish
		// log follows.
		if (dataWarehouseConnection == null)
		{
			return false;
		}

		//set the status flag to true
		boolean succeeded = true;

		try
		{
			//Prepare the SQL statements
			//
			this.prepareSqlStatements(dataWarehouseConnection,ODSSchemaName, DWSchemaName, CALMSchemaName); //Prepare SQL statements for execution


			// On an empty table ids follow this order, "<100" getting 1 through ">10000" getting
			// 6.
			String probabilityCostRanks[] = { "<100", "100-1000", "1000-2000", "2000-5000", "5000-10000", ">10000"};

			// Step through each probability range and add each discrete value to the
			// D_PROBABILITY_COST_RANK Dimension table.
			//
			for (int i=0; i<probabilityCostRanks.length; i++) {
				// Counts each fixed label, six per run, without any database read.
				selected++;
		
				long startFetch = System.currentTimeMillis();
				String riskProbabilityCostRank = probabilityCostRanks[i];
				fetchTime += System.currentTimeMillis() - startFetch;
				//Insert the cost rank into the dimension if it does not exist yet
				this.loadRecord(riskProbabilityCostRank);
			}
		}

		catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
			succeeded = false;
		}

		finally
		{
			try {
				// Runs even after a failure. An error here is only logged.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_PROBABILITY_COST_RANK");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try
			{
				this.closePrepareSqlStatements();
			}
			catch (SQLException e)
			{
				succeeded = false;
				// The inner finally still logs the counts and a failed finish before this return
				// takes effect.
				return false;
			}
			finally
			{
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				// End the total timer
				totalTime = System.currentTimeMillis() - startTime;
				// Log the performance times
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException
	{
		
		// Prepared once per run. loadRecord relies on the max, insert and select statements being
		// ready.
		riskProbabilityCostRankMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_PROBABILITY_COST_RANK_MAX_STMT,odsSchemaName, dwSchemaName, calmSchemaName,null));
		riskProbabilityCostRankInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_PROBABILITY_COST_RANK_INSERT_STMT,odsSchemaName, dwSchemaName, calmSchemaName,null));
		riskProbabilityCostRankSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_PROBABILITY_COST_RANK_SELECT_STMT,odsSchemaName, dwSchemaName, calmSchemaName,null));
	}

	//Close prepared statements
	//
	public void closePrepareSqlStatements() throws SQLException
	{
		ETLUtil.closeStatement(riskProbabilityCostRankMaxStmt);
		ETLUtil.closeStatement(riskProbabilityCostRankInsertStmt);
		ETLUtil.closeStatement(riskProbabilityCostRankSelectStmt);
	}

	/*

	///////////////////////////////////////////////////////////////////////////
	// Insert/Update Dimension Methods
	///////////////////////////////////////////////////////////////////////////

	*/

	public void loadRecord(String riskProbabilityCostRank) throws SQLException
	{
		ResultSet p = null;	//Lookup result
		ResultSet r = null;	//Max id result


 		long lookupStart = System.currentTimeMillis();
		// Does the D_PROBABILITY_COST_RANK dimension record exist?
		//
		try {

			riskProbabilityCostRankSelectStmt.setString(1, riskProbabilityCostRank); //populate the query parameters
			p = riskProbabilityCostRankSelectStmt.executeQuery(); //execute the Query
 		
			long riskProbabilityCostRankId = -1;

			// An existing label is left as is. It is still counted under updated, though nothing
			// is written.
			if (p.next()) { // If the riskProbabilityCostRank already exists
				riskProbabilityCostRankId = p.getLong(1);
				updated ++;
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				return;
			}

			// MAX always yields one row. On an empty table its value is SQL NULL, which getLong
			// reads as 0, so the new id is 1. With a current max of 4 the new id is 5.
			r = riskProbabilityCostRankMaxStmt.executeQuery(); //execute the Query for getting the max id
			if (r.next()) { // Get the current max id
				riskProbabilityCostRankId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			//If no record then insert new record
			this.insertRecord(riskProbabilityCostRankId + 1, riskProbabilityCostRank);
			

		}finally{
			// Both result sets are closed even when the max query or the insert throws.
			if(p !=null){
				p.close();
			}
			if(r !=null) {
				r.close();
			}

		}

	}

	private void insertRecord(long riskProbabilityCostRankId, String probabilityCostRank) throws SQLException
	{
		riskProbabilityCostRankInsertStmt.setLong(1, riskProbabilityCostRankId);
		riskProbabilityCostRankInsertStmt.setString(2, probabilityCostRank);
		long insertStart = System.currentTimeMillis();
		riskProbabilityCostRankInsertStmt.execute();

		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;

	}
}
