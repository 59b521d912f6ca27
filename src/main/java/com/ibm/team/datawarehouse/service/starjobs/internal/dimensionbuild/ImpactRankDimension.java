/*
 * Copies each distinct non-empty impact rank found in the ODS RISK table into the warehouse
 * D_IMPACT_RANK dimension, giving each rank not yet there a new numeric id. execute prepares the
 * statements, streams the distinct ranks and passes each one to loadRecord. loadRecord looks the
 * name up and calls insertRecord only when it is absent. The prepared statements, counters and
 * timers are shared instance fields, so prepareSqlStatements must run before loadRecord, and
 * closePrepareSqlStatements after the last row.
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

public class ImpactRankDimension implements IStarETLBuild {
	/**
	 * Opened by prepareSqlStatements and kept open for the whole row loop, so every rank reuses
	 * the same statements.
	 */
	public PreparedStatement riskImapctRankMaxStmt;
	public PreparedStatement riskImapctRankInsertStmt;
	public PreparedStatement riskImapctRankUpdateStmt;
	public PreparedStatement riskImapctRankSelectStmt;
	/**
	 * Row counts logged at the end of execute; they are never reset, so they add up if execute
	 * runs again on the same instance.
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
	 * The empty-string test keeps blank ranks out of the dimension, and DISTINCT means each name
	 * reaches loadRecord once per run.
	 */
	public static final String RISK_IMPACT_RANKS_SELECT_STMT = new StringBuilder(
	        "SELECT DISTINCT IMPACT_RANK  ").append("FROM   ")
	        .append(ETLUtil.odsSchemaNameStub)
	        .append(".RISK WHERE IMPACT_RANK <> ''").toString();

	public static final String RISK_IMPACT_RANK_INSERT_STMT = new StringBuilder(
	        "INSERT INTO ").append(ETLUtil.dwSchemaNameStub)
	        .append(".D_IMPACT_RANK (IMPACT_RANK_ID, NAME) VALUES (? ,? ) ").toString();

	
	/**
	 * Re-run for every new rank, so several new ranks in one run see each other's inserts and get
	 * consecutive ids.
	 */
	public static final String RISK_IMPACT_RANK_MAX_STMT = new StringBuilder("SELECT MAX(IMPACT_RANK_ID) FROM ")
	.append(ETLUtil.dwSchemaNameStub).append(".D_IMPACT_RANK").toString();

	public static final String RISK_IMPACT_RANK_SELECT_STMT = new StringBuilder(
	        "SELECT IMPACT_RANK_ID FROM  ").append(ETLUtil.dwSchemaNameStub)
	        .append(".D_IMPACT_RANK WHERE NAME = ?").toString();

	public boolean execute(Connection dataWarehouseConnection,
            String ODSSchemaName,
            String CALMSchemaName,
            String DWSchemaName,
            Log logger,
            String dbVendor, 
            IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		final long startTime = System.currentTimeMillis();

		// A null connection ends the build with false before any statement is prepared or any
		// statistics are refreshed.
		if (dataWarehouseConnection == null) {
			return false;
		}
		
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;

		try {
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);

			s = dataWarehouseConnection.createStatement();
			String query = ETLUtil.formatSQL(RISK_IMPACT_RANKS_SELECT_STMT, ODSSchemaName, DWSchemaName, CALMSchemaName, null);
			
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			// fetchTime covers the initial query and each later r.next() call, so rows fetched
			// during iteration are counted too.
			fetchTime += System.currentTimeMillis() - startFetch;
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				selected++;
				String riskImapctRank = r.getString(1);
				loadRecord(riskImapctRank);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Runs in finally, so table statistics are refreshed whether or not the load
				// failed; a failure here is only logged and leaves the result unchanged.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_IMPACT_RANK");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(),e);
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
			    // A close failure marks the build as failed even if every rank loaded.
			    succeeded = false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger , inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
        return succeeded;
	}
	
	public void prepareSqlStatements(
            Connection dataWarehouseConnection,
            String odsSchemaName,
            String dwSchemaName,
            String calmSchemaName) throws SQLException {
		riskImapctRankMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_IMPACT_RANK_MAX_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		riskImapctRankInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_IMPACT_RANK_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		riskImapctRankSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(RISK_IMPACT_RANK_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
	}
	
	public void closePrepareSqlStatements() throws SQLException {
	    ETLUtil.closeStatement(riskImapctRankMaxStmt);
        ETLUtil.closeStatement(riskImapctRankInsertStmt);
        ETLUtil.closeStatement(riskImapctRankSelectStmt);
	}

	public void loadRecord(String riskImapctRank) throws SQLException {
		ResultSet p = null;
		ResultSet r = null;
		
		long lookupStart = System.currentTimeMillis();
		try {
			riskImapctRankSelectStmt.setString(1, riskImapctRank);
			p = riskImapctRankSelectStmt.executeQuery();
			long riskImapctRankId = -1;
			if (p.next()) {
				riskImapctRankId = p.getLong(1);
				// On the found path lookup time stops here; on the new-rank path it also includes
				// the MAX query.
				timeLookingUp += System.currentTimeMillis() - lookupStart;
			} else {
				// New rank: its id is one past the current maximum
				r = riskImapctRankMaxStmt.executeQuery();

				// MAX over an empty table returns SQL NULL, which getLong reads as 0, so the first
				// rank gets id 1; with ids 1 to 3 present, a new rank gets 4.
				if (r.next()) {
					riskImapctRankId = r.getLong(1);
				}
				timeLookingUp += System.currentTimeMillis() - lookupStart;

				insertRecord(riskImapctRankId + 1, riskImapctRank);
			}
		} finally { 
			if (p != null) p.close();
			if (r != null) r.close();
		}
	}

	/**
	 * Writes one dimension row; the caller has already added one to the current maximum.
	 */
	private void insertRecord(long riskImapctRankId, String name) throws SQLException {
		riskImapctRankInsertStmt.setLong(1, riskImapctRankId);
		riskImapctRankInsertStmt.setString(2, name);

		long insertStart = System.currentTimeMillis();
		
		riskImapctRankInsertStmt.execute();
		
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}
    
}
