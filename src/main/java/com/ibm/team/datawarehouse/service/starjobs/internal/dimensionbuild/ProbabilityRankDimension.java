/*
 * Fills the D_PROBABILITY_RANK warehouse dimension with each distinct, non-empty probability rank
 * found in the ODS RISK table. execute prepares the name lookup, max-id and insert statements. It
 * then streams the distinct ranks and hands each one to loadRecord. loadRecord inserts a rank only
 * when its name is not already there, giving it an id one past the current maximum. The prepared
 * statements, counters and timers are instance state shared by these methods, so
 * prepareSqlStatements must run before loadRecord and closePrepareSqlStatements after the last
 * call.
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

public class ProbabilityRankDimension implements IStarETLBuild {
	
	


	
	/**
	 * prepareSqlStatements creates the max, insert and select statements and
	 * closePrepareSqlStatements releases them; loadRecord and insertRecord use them while they are
	 * open.
	 */
	public PreparedStatement riskProbabilityRankMaxStmt;
	public PreparedStatement riskProbabilityRankInsertStmt;
	public PreparedStatement riskProbabilityRankUpdateStmt;
	public PreparedStatement riskProbabilityRankSelectStmt;
	
	/**
	 * These counts and the millisecond timers below are not reset here, so they add up over every
	 * execute call on the same instance; execute logs them when it ends.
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
	 * DISTINCT yields each rank once, and the <> '' test drops empty names; under SQL rules it
	 * also drops NULL ranks, since NULL <> '' is not true.
	 */
	public static final String RISK_PROBABILITY_RANKS_SELECT_STMT = new StringBuilder().append("SELECT DISTINCT PROBABILITY_RANK FROM  ").append(ETLUtil.odsSchemaNameStub).append(".RISK WHERE PROBABILITY_RANK <> ''").toString();
	public static final String RISK_PROBABILITY_RANK_INSERT_STMT = new StringBuilder().append("INSERT INTO ").append(ETLUtil.dwSchemaNameStub).append(".D_PROBABILITY_RANK (PROBABILITY_RANK_ID, NAME) VALUES (? ,? )").toString();
	/**
	 * Returns a single row, and on an empty table its value is NULL, which getLong reads as 0.
	 */
	public static final String RISK_PROBABILITY_RANK_MAX_STMT = new StringBuilder().append("SELECT MAX(PROBABILITY_RANK_ID) FROM ").append(ETLUtil.dwSchemaNameStub).append(".D_PROBABILITY_RANK").toString();
	public static final String RISK_PROBABILITY_RANK_SELECT_STMT = new StringBuilder().append("SELECT PROBABILITY_RANK_ID FROM  ").append(ETLUtil.dwSchemaNameStub).append(".D_PROBABILITY_RANK WHERE NAME = ?").toString();

	/**
	 * Returns true only when reading the ranks and closing every statement succeed; the finally
	 * block updates D_PROBABILITY_RANK statistics whether or not the load failed.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName, 
			String CALMSchemaName, 			
			String DWSchemaName,
			Log logger, 
			String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		if (dataWarehouseConnection == null)
		{
			return false;
		}
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null ;
		try {
			this.prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			s = dataWarehouseConnection.createStatement();
			
			
			String query = ETLUtil.formatSQL(RISK_PROBABILITY_RANKS_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			// Only time spent inside executeQuery and next goes into fetchTime; per-row lookup and
			// insert time is kept in its own timers.
			fetchTime += System.currentTimeMillis() - startFetch;
			String riskProbabilityRank;

			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (notDone == false) break;
				selected++;
				riskProbabilityRank = r.getString(1);
				loadRecord(riskProbabilityRank );
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The finally block still runs after this return, refreshing statistics, closing
			// resources and logging the failed outcome.
			return false;
		} finally {
			try {
		    	dwService.updateStatistics(dataWarehouseConnection, DWSchemaName,"D_PROBABILITY_RANK");
		    	
			} catch (TeamRepositoryException e) {
				// A statistics error is only logged and leaves the result unchanged.
				logger.error(e.getMessage(), e);
			}
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closePrepareSqlStatements();
			} catch (SQLException e) {
				succeeded = false;
				// A close failure makes the result false even when every rank loaded, and this
				// return replaces the return in the try block.
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	public void prepareSqlStatements (Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName,    String calmSchemaName) throws SQLException {
		this.riskProbabilityRankMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_PROBABILITY_RANK_MAX_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.riskProbabilityRankInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_PROBABILITY_RANK_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.riskProbabilityRankSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_PROBABILITY_RANK_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
	}

	public void closePrepareSqlStatements() throws SQLException {
		ETLUtil.closeStatement(this.riskProbabilityRankMaxStmt);
		ETLUtil.closeStatement(this.riskProbabilityRankInsertStmt);
		ETLUtil.closeStatement(this.riskProbabilityRankSelectStmt);
	}

	/**
	 * Ensures one rank name has a dimension row. A row found by name counts as updated, though
	 * nothing is written. Otherwise the next id comes from MAX plus one and the row is inserted.
	 * Example: with ids 1 to 7 present, a new rank gets id 8, and on an empty table MAX reads as
	 * 0, so the first id is 1.
	 */
	public void loadRecord (String riskProbabilityRank) 	throws SQLException {	
		ResultSet p = null;
		ResultSet r = null;
		long localTotalTime = System.currentTimeMillis();
		try {
			riskProbabilityRankSelectStmt.setString(1, riskProbabilityRank);
			p = riskProbabilityRankSelectStmt.executeQuery();
			long riskProbabilityRankId  = -1;

			// if it exists log that we update and exit.
			if ( p.next() ){
				riskProbabilityRankId = p.getLong(1);
				updated++;
				timeLookingUp += System.currentTimeMillis() - localTotalTime;
				return;
			} 

			// Reached only when no row matched the name; if MAX returned no row the id would stay
			// -1 and the increment below would make it 0.
			r = riskProbabilityRankMaxStmt.executeQuery();
			if (r.next()) {
				riskProbabilityRankId = r.getLong(1);
			}
			// Lookup time covers both the name search and the MAX query; the insert is timed
			// separately in insertRecord.
			timeLookingUp += System.currentTimeMillis() - localTotalTime;
			insertRecord(++riskProbabilityRankId, riskProbabilityRank);
		} finally {
			if (p != null) {
				p.close();
			}
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Binds the id and name, executes the insert and counts it; only the execute call is charged
	 * to timeInserting.
	 */
	private void insertRecord(long riskProbabilityRankId, String name ) 	throws SQLException 	
	{
		riskProbabilityRankInsertStmt.setLong(1, riskProbabilityRankId);
		riskProbabilityRankInsertStmt.setString(2, name);
		long localTime = System.currentTimeMillis();
		riskProbabilityRankInsertStmt.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - localTime;
	}


}
