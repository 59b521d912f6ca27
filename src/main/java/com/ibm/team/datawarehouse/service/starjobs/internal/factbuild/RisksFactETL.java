/*
 * Builds the risk metrics fact tables of the data warehouse from the ODS RISK table. execute runs
 * one grouped query that counts risks per project, state, priority, owner, release, impact rank,
 * probability rank and two bucketed ranks, then passes each group to loadRecord. loadRecord turns
 * the text values into dimension IDs through prepared lookups and looks in F_RISK_METRICS for a
 * row with the same date and keys. It then either updates that row's total or inserts a new row
 * into both F_RISK_METRICS and F_C_RISK_METRICS. prepareSqlStatements must run before loadRecord
 * and closePrepareSqlStatements after it, because all statements are held in shared fields.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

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

public class RisksFactETL implements IStarETLBuild {

	/**
	 * Like the other counters and timers, this field is only ever added to, so calling execute
	 * twice on one instance reports the sum of both runs.
	 */
	private long selected;	// holds the number of metrics risk records selected in the ODS
	private long updated; 	// holds the number of metrics risk records updated in the DW
	/**
	 * A new group adds two here, one for the F_RISK_METRICS row and one for the F_C_RISK_METRICS
	 * row, so inserted can exceed selected.
	 */
	private long inserted; 	// holds the number of metrics risk records inserted in the DW
	// it is assumed that record is not inserted and not updated, then it failed
	private long failed;
	/**
	 * Elapsed milliseconds per phase, measured with System.currentTimeMillis around each database
	 * call and summed over all records for the final log line.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	/**
	 * Covers both the grouped ODS query and every ResultSet.next call made on it.
	 */
	private long fetchTime;
	private long totalTime;
	
	// Lookup statements are used to resolve surrogate keys
	// for look up tables in the DW
	public PreparedStatement lookupRiskStateStmt;
	public PreparedStatement lookupRiskImpactRankStmt;
	public PreparedStatement lookupRiskProbabilityRankStmt;
	public PreparedStatement lookupRiskPriorityStmt; 

	// Insert statements to persist fetched data to the DWH
	public PreparedStatement fRisksMetricsInsertStmt; 
	public PreparedStatement fCRisksMetricsInsertStmt;
	/**
	 * Its MAX result plus one becomes the ID of the next inserted fact row; the same ID is used in
	 * both fact tables.
	 */
	public PreparedStatement maxRiskMetricsSelectStmt;

	// Selection statements to fetch from the DW
	public PreparedStatement fRisksMetricsSelectStmt;
    // Update statements to update in the DW
	public PreparedStatement fRisksMetricsUpdateStmt;

	/**
	 * Each lookup maps a dimension NAME to its surrogate ID; the schema stub is resolved by
	 * ETLUtil.formatSQL before the statement is prepared.
	 */
	public static final String LOOKUP_RISK_PRIORITY_STMT =
		"SELECT PRIORITY_ID FROM " + ETLUtil.dwSchemaNameStub + ".D_PRIORITY WHERE NAME = ? ";

 	public static final String LOOKUP_RISK_STATE_STMT =
		"SELECT STATE_ID FROM " + ETLUtil.dwSchemaNameStub + ".D_RISK_STATE WHERE NAME = ? ";

 	public static final String LOOKUP_RISKS_IMPACT_RANK_STMT =
		" SELECT IMPACT_RANK_ID FROM " + ETLUtil.dwSchemaNameStub + ".D_IMPACT_RANK WHERE  NAME = ?  ";

	public static final String LOOKUP_RISKS_PROBABILITY_RANK_STMT =
		" SELECT PROBABILITY_RANK_ID FROM " + ETLUtil.dwSchemaNameStub + ".D_PROBABILITY_RANK WHERE NAME = ? ";
	
	/**
	 * On an empty table MAX returns SQL NULL, which getLong reads as 0, so the first row gets ID
	 * 1.
	 */
	public static final String MAX_RISK_METRICS_SELECT_STMT =
		"SELECT MAX(F_RISKMET_ID) FROM " + ETLUtil.dwSchemaNameStub + ".F_RISK_METRICS";
	
	/**
	 * Matches on the date and all nine dimension keys, so one fact row exists per day and key
	 * combination; binding order in loadRecord must follow these ten markers.
	 */
	public static final String F_RISKS_METRICS_SELECT_STMT =
		"SELECT F_RISKMET_ID FROM " + ETLUtil.dwSchemaNameStub + ".F_RISK_METRICS WHERE DATE_ID = ? " +
			"AND PROJECT_ID = ? AND  STATE_ID = ? AND  PRIORITY_ID = ? AND  OWNER_ID = ? AND  RELEASE_ID = ? " +
			"AND  IMPACT_RANK_ID = ? AND  PROBABILITY_RANK_ID = ? AND  PROBABILITY_COST_RANK_ID = ?" +
			" AND SCORE_RANK_ID = ? ";

	/**
	 * Only the count is refreshed for an existing row; F_C_RISK_METRICS is not touched on this
	 * path.
	 */
	public static final String F_RISKS_METRICS_UPDATE_STMT =
		"UPDATE  " + ETLUtil.dwSchemaNameStub + ".F_RISK_METRICS  SET TOTAL_RISKS = ?  WHERE F_RISKMET_ID = ? ";

	/**
	 * Twelve markers, bound in this column order by insertFMetricsRecord.
	 */
	public static final String F_RISKS_METRICS_INSERT_STMT =
		" INSERT INTO " + ETLUtil.dwSchemaNameStub + ".F_RISK_METRICS" +
				"( F_RISKMET_ID, DATE_ID, TOTAL_RISKS, PROJECT_ID, STATE_ID, PRIORITY_ID, " +
					"OWNER_ID, RELEASE_ID, IMPACT_RANK_ID, PROBABILITY_RANK_ID, PROBABILITY_COST_RANK_ID, SCORE_RANK_ID) " +
				"VALUES(?,?,?,?,?,?,?,?,?,?,?" + " , " + "?" + " ) ";
	

	/**
	 * Same twelve columns and order as F_RISK_METRICS, bound by insertFCMetricsRecord.
	 */
	public static final String F_C_RISKS_METRICS_INSERT_STMT =
		" INSERT INTO " + ETLUtil.dwSchemaNameStub + ".F_C_RISK_METRICS" +
			"(F_RISKMET_ID ,DATE_ID, TOTAL_RISKS, PROJECT_ID, STATE_ID, PRIORITY_ID, " +
				"OWNER_ID, RELEASE_ID, IMPACT_RANK_ID, PROBABILITY_RANK_ID, PROBABILITY_COST_RANK_ID, SCORE_RANK_ID ) " +
			"VALUES(?,?, ? ,?,?,?,?,?,?,?,?" + " , " + "?"+") ";

	
	/**
	 * Returns the ODS aggregation query whose ten columns are read by position in execute, so the
	 * select list order must stay in step with the getLong and getString indices there.
	 */
	public static String getF_RISKS_SQL() {

			StringBuilder F_RISKS_SQL = new StringBuilder(
					"SELECT  COUNT (*) AS TOTAL_RISKS, PROJECT_ID, RISK_STATE, PRIORITY, OWNER_ID, RELEASE_ID, IMPACT_RANK " +
							", PROBABILITY_RANK " +
							", PROBABILITY_COST_RANK_ID " +
							", SCORE_RANK_ID " +
									" FROM ");

			F_RISKS_SQL.append
			(
					" (SELECT PROJECT_ID, RISK_STATE, PRIORITY, OWNER_ID, RELEASE_ID,"
					);
			F_RISKS_SQL.append(" IMPACT_RANK, PROBABILITY_RANK,");
			// Buckets probability cost into ranks 0 to 5 using lower bounds inclusive; for example
			// 1500 falls in 1000 to 1999 and becomes 2, while null or 50 becomes 0 and 10000 or
			// more becomes 5.
			F_RISKS_SQL.append(" CASE WHEN (PROBABILITY_COST IS NULL OR PROBABILITY_COST<100) THEN 0");
			F_RISKS_SQL.append(" WHEN (PROBABILITY_COST>=100 AND PROBABILITY_COST<1000) THEN 1");
			F_RISKS_SQL.append(" WHEN (PROBABILITY_COST>=1000 AND PROBABILITY_COST<2000) THEN 2");
			F_RISKS_SQL.append(" WHEN (PROBABILITY_COST>=2000 AND PROBABILITY_COST<5000) THEN 3");
			F_RISKS_SQL.append(" WHEN (PROBABILITY_COST>=5000 AND PROBABILITY_COST<10000) THEN 4");
			F_RISKS_SQL.append(" ELSE 5 END AS PROBABILITY_COST_RANK_ID,");
			// Buckets risk score into ranks 0 to 4 using upper bounds inclusive; for example 45
			// becomes 2, null or exactly 20 becomes 0, and 81 becomes 4.
			F_RISKS_SQL.append(" CASE WHEN (RISK_SCORE IS NULL OR RISK_SCORE<=20) THEN 0");
			F_RISKS_SQL.append(" WHEN (RISK_SCORE>20 AND RISK_SCORE<=40) THEN 1");
			F_RISKS_SQL.append(" WHEN (RISK_SCORE>40 AND RISK_SCORE<=60) THEN 2");
			F_RISKS_SQL.append(" WHEN (RISK_SCORE>60 AND RISK_SCORE<=80) THEN 3");
			F_RISKS_SQL.append(" ELSE 4 END AS SCORE_RANK_ID");
			F_RISKS_SQL.append(" FROM " + ETLUtil.odsSchemaNameStub + ".RISK");

			// Rows whose RISK_ID is -1 or lower are left out of the count.
			F_RISKS_SQL.append(" WHERE RISK_ID > -1 ) TEMPTABLE");
			// Grouping on the same nine columns, including the two computed ranks, makes COUNT(*)
			// the number of risks sharing one combination.
			F_RISKS_SQL.append( " GROUP BY PROJECT_ID, RISK_STATE, PRIORITY, OWNER_ID, RELEASE_ID, IMPACT_RANK " +
					", PROBABILITY_RANK " +
					", PROBABILITY_COST_RANK_ID " +
					", SCORE_RANK_ID");

			return F_RISKS_SQL.toString();

		}

	
	/**
	 * Runs the whole load and returns true only when neither the ODS query, a lookup nor closing
	 * the statements threw an SQLException; failed inserts or updates are counted but do not
	 * change the result.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		final String buildName = getClass().getSimpleName();
		EtlLoggingUtil.logEtlBuildStarted(logger, buildName);
							
		long startTime = System.currentTimeMillis(); // get the time at the start of the etl load
		// just a sanity check
		if (dataWarehouseConnection == null) {
			// Returns before any logging of counts or times, and before statements are prepared.
			return false;
		}
		
		// boolean variable to indicate if the ETL succeded or not
		boolean succeeded = true;
		
		// result set holding the aggregated risk records fetched from the ODS
		ResultSet resultSet = null;
		Statement statement = null;
		
		try{
			// prepare the statements for running
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			statement = dataWarehouseConnection.createStatement();
					
			long startFetch = System.currentTimeMillis();
			// The formatted query runs on the warehouse connection, so the ODS schema must be
			// reachable from it.
			resultSet= statement.executeQuery(ETLUtil.formatSQL(getF_RISKS_SQL(), ODSSchemaName, DWSchemaName, CALMSchemaName, null));
			this.fetchTime += System.currentTimeMillis() - startFetch;

			while(shouldContinueFetching(resultSet)) {

				// the actual date id is resolved in loadRecord
				long dateId = 0;
				// Column positions follow the select list built by getF_RISKS_SQL.
				long totalRisks = resultSet.getLong(1);
				long projectId = resultSet.getLong(2);
				String riskState = resultSet.getString(3);
				String priorityId = resultSet.getString(4);
				long ownerId = resultSet.getLong(5);
				long releaseId = resultSet.getLong(6);
				String impactRank = resultSet.getString(7);
				String probabilityRank = resultSet.getString(8);
				long probabilityCostRankId = resultSet.getLong(9);
				long scoreRankId = resultSet.getLong(10);

				// increase the number of selected records counter
				this.selected++;
				
				// Load the records and update if it has changed
				loadRecord(DWSchemaName, dataWarehouseConnection, dateId, totalRisks, projectId, riskState,
						priorityId, ownerId, releaseId, impactRank, probabilityRank, probabilityCostRankId, scoreRankId, dbVendor);
			}
			
		} catch (SQLException e) {
			// set the success flag to false
			logger.error(e.getMessage(), e);
			// The loop stops at the first SQLException from a lookup or from reading the result
			// set, so later groups are not loaded in this run.
			succeeded = false;
			
		} finally {	
			
			try {
				// Runs on success and failure alike; a TeamRepositoryException here is logged
				// without changing the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_RISK_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_C_RISK_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
				
			}
			
			// close all the prepared statement needed for this session
			try{						
				if (resultSet != null) {
					resultSet.close();
				}						
				if (statement != null) {
					statement.close();
				}		
				// Closes every prepared statement field, so the instance must be prepared again
				// before loadRecord can be used once more.
				closePrepareSqlStatements();
			} catch (SQLException e) {
				// we failed
				succeeded = false;
				// Returning from inside finally replaces any earlier return value; the inner
				// finally still logs counts and times first.
				return false;
			} finally {
				// log the number of records inserted, updated and failed
				// with the elapsed time
				EtlLoggingUtil.logEtlRecords(logger, this.inserted, this.selected, this.updated);
				EtlLoggingUtil.logEtlRecordsFailed(logger, this.failed);
				// Measured from after the build-start log, and includes statistics updates and
				// closing.
				this.totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, this.timeInserting, this.timeUpdating, this.timeLookingUp, this.fetchTime, this.totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, buildName, succeeded);
				
			}	
		}
		
		return succeeded;
	}

	// advances the result set and adds the time spent to the fetch time
	private boolean shouldContinueFetching(ResultSet resultSet) throws SQLException {
		// Timing next separately lets fetchTime include rows streamed lazily by the driver, not
		// just the initial executeQuery.
		long startFetch = System.currentTimeMillis();
		boolean notDone = resultSet.next();
		this.fetchTime += System.currentTimeMillis() - startFetch;
		return notDone;
	}
	
	/**
	 * Prepares all nine statements on the warehouse connection and stores them in the public
	 * fields that loadRecord and the insert and update methods use.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName)
		throws SQLException{	
	
		this.lookupRiskPriorityStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(LOOKUP_RISK_PRIORITY_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.lookupRiskStateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(LOOKUP_RISK_STATE_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.lookupRiskImpactRankStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(LOOKUP_RISKS_IMPACT_RANK_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.lookupRiskProbabilityRankStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(LOOKUP_RISKS_PROBABILITY_RANK_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.maxRiskMetricsSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(MAX_RISK_METRICS_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.fRisksMetricsSelectStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_RISKS_METRICS_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.fRisksMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_RISKS_METRICS_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.fRisksMetricsUpdateStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_RISKS_METRICS_UPDATE_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		this.fCRisksMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_C_RISKS_METRICS_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));

	}
	
	/**
	 * Closes in a fixed order and stops at the first SQLException, leaving the remaining
	 * statements open.
	 */
	public void closePrepareSqlStatements() throws SQLException{
		
		lookupRiskStateStmt.close();
		lookupRiskImpactRankStmt.close();
		lookupRiskProbabilityRankStmt.close();
		lookupRiskPriorityStmt.close();
		fRisksMetricsInsertStmt.close();
		fCRisksMetricsInsertStmt.close();
		maxRiskMetricsSelectStmt.close();
		fRisksMetricsSelectStmt.close();
		fRisksMetricsUpdateStmt.close();
	}
	
	/**
	 * Writes one aggregated group into the fact tables. The dateId argument is ignored and
	 * recomputed from the current time, so each row found today either updates today's fact row or
	 * creates it.
	 */
	public void loadRecord(String datawarehouseSchemeName, Connection dataWarehouseConnection, long dateId,
			long totalRisks, long projectId, String riskState, String priorityId, long ownerId, long releaseId,
			String impactRank, String probabilityRank, long probabilityCostRankId, long scoreRankId, String dbVendor)
		throws SQLException{
		
		// result sets
		ResultSet riskStateRs = null; 
		ResultSet impactRankRs = null;
		ResultSet probabilityRankRs = null; 
		ResultSet priorityRs = null;
		ResultSet maxMetricsRs = null;
		ResultSet fRiskMetricsRs = null;
		
		// elapsed time counters for each state
		long lookupStart = System.currentTimeMillis();
		
		try {

			// get the corresponding date_id from D_DATE table

			dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),

					datawarehouseSchemeName, dataWarehouseConnection, dbVendor);
			
			// Date resolution time is counted as lookup time.
			this.timeLookingUp += System.currentTimeMillis() - lookupStart;
									
			// get the risk state id
			lookupRiskStateStmt.setString(1, riskState);
			
			// get the impact rank id
			lookupRiskImpactRankStmt.setString(1, impactRank);
			
			// get the probability rank id
			lookupRiskProbabilityRankStmt.setString(1, probabilityRank);
			
			// get the priority id
			lookupRiskPriorityStmt.setString(1, priorityId);
					
			// time lookups here
			lookupStart = System.currentTimeMillis();
				
			// execute all the statements for the lookups
			riskStateRs = lookupRiskStateStmt.executeQuery();
			impactRankRs = lookupRiskImpactRankStmt.executeQuery();
			probabilityRankRs = lookupRiskProbabilityRankStmt.executeQuery();
			priorityRs = lookupRiskPriorityStmt.executeQuery();
			// Read once per record, so the next ID reflects rows inserted by earlier records in
			// the same run.
			maxMetricsRs = maxRiskMetricsSelectStmt.executeQuery();

			// set risk state id to error value
			long riskStateId = -1;
			// set the remaining ids to error value
			long priorityRiskId = -1;
			long impactRankId = -1 ;
			long probabilityRankId = -1;
			long fRiskMetId = -1;
			long maxfRiskMetId = -1;
			
			// get the id's
			if(riskStateRs.next()) {
				riskStateId = riskStateRs.getLong(1);
			}

			if(impactRankRs.next()){
				impactRankId = impactRankRs.getLong(1);			
			}
		
			if(probabilityRankRs.next()){
				probabilityRankId = probabilityRankRs.getLong(1);
			}
			if(priorityRs.next()){
				priorityRiskId = priorityRs.getLong(1);
			}
			
			if(maxMetricsRs.next()){
				maxfRiskMetId = maxMetricsRs.getLong(1);
			}
			
			this.timeLookingUp += System.currentTimeMillis() - lookupStart;
			
			// set values in the f table select statement
			fRisksMetricsSelectStmt.setLong(1, dateId);
			fRisksMetricsSelectStmt.setLong(2, projectId);
			fRisksMetricsSelectStmt.setLong(3, riskStateId);
			fRisksMetricsSelectStmt.setLong(4, priorityRiskId);
			fRisksMetricsSelectStmt.setLong(5, ownerId);
			fRisksMetricsSelectStmt.setLong(6, releaseId);
			fRisksMetricsSelectStmt.setLong(7, impactRankId);
			fRisksMetricsSelectStmt.setLong(8, probabilityRankId);
			fRisksMetricsSelectStmt.setLong(9, probabilityCostRankId);
			fRisksMetricsSelectStmt.setLong(10, scoreRankId);

			lookupStart = System.currentTimeMillis();
			// execute
			fRiskMetricsRs = fRisksMetricsSelectStmt.executeQuery();
					
			// get the id
			if(fRiskMetricsRs.next()){
				// Only the first matching row is used if several exist.
				fRiskMetId = fRiskMetricsRs.getLong(1);	
			}
			
			this.timeLookingUp += System.currentTimeMillis() - lookupStart;
			
			// Errors from writing are swallowed here and counted in failed, so one bad group does
			// not stop the loop in execute.
			try{
				// insert this record into the table.
				if (fRiskMetId == -1){
					// Both tables get the same new ID; if the F_RISK_METRICS insert succeeds but
					// the F_C_RISK_METRICS insert throws, inserted grows by one and failed by one
					// for this group.
					insertFMetricsRecord(maxfRiskMetId + 1, dateId, totalRisks, projectId,
							riskStateId, priorityRiskId, ownerId,
							releaseId, impactRankId, probabilityRankId, 
							probabilityCostRankId, scoreRankId);
					insertFCMetricsRecord(maxfRiskMetId + 1, dateId, totalRisks, projectId,
							riskStateId, priorityRiskId, ownerId,
							releaseId, impactRankId, probabilityRankId,
							probabilityCostRankId, scoreRankId);
				} else {
					// update the metric value
					updateFMetricsRecord(fRiskMetId, totalRisks);
				}
				
			} catch (Exception e) {
				this.failed++;
				
			}
			
		} finally {
			// Each result set is closed if opened; an SQLException from one close skips the closes
			// after it.
			if(riskStateRs != null){
				riskStateRs.close();
			}
			if(impactRankRs != null){
				impactRankRs.close();
			}
			if(probabilityRankRs != null){
				probabilityRankRs.close();
			}
			
			if(maxMetricsRs != null){
				maxMetricsRs.close();
			}
			
			if(fRiskMetricsRs != null){
				fRiskMetricsRs.close();
			}
			
			if(priorityRs != null){
				priorityRs.close();
			}
		}
	}
	
	/**
	 * Binds all twelve columns in the insert's column order and counts one insert; the timer
	 * covers execution only, not binding.
	 */
	private void insertFMetricsRecord(long fRiskMetId, long dateId, long totalRisks, long projectId, long riskState,
			long priorityId, long ownerId, long releaseId, long impactRankId, long probabilityRankId,
			long probabilityCostRankId, long scoreRankId) throws SQLException{
		
		fRisksMetricsInsertStmt.setLong(1, fRiskMetId);
		fRisksMetricsInsertStmt.setLong(2, dateId);
		fRisksMetricsInsertStmt.setLong(3, totalRisks);
		fRisksMetricsInsertStmt.setLong(4,  projectId);
		fRisksMetricsInsertStmt.setLong(5, riskState);
		fRisksMetricsInsertStmt.setLong(6, priorityId);
		fRisksMetricsInsertStmt.setLong(7, ownerId);
		fRisksMetricsInsertStmt.setLong(8, releaseId);
		fRisksMetricsInsertStmt.setLong(9, impactRankId);
		fRisksMetricsInsertStmt.setLong(10, probabilityRankId);
		fRisksMetricsInsertStmt.setLong(11, probabilityCostRankId);
		fRisksMetricsInsertStmt.setLong(12, scoreRankId);

		long insertStart = System.currentTimeMillis();
		
		fRisksMetricsInsertStmt.execute();

		this.inserted++;
		this.timeInserting += System.currentTimeMillis() - insertStart;
		
	}
	
	/**
	 * Mirrors insertFMetricsRecord for F_C_RISK_METRICS and also adds one to inserted.
	 */
	private void insertFCMetricsRecord(long fRiskMetId, long dateId, long totalRisks, long projectId, long riskState,
			long priorityId, long ownerId, long releaseId, long impactRankId, long probabilityRankId,
			long probabilityCostRankId, long scoreRankId) throws SQLException{
		
		fCRisksMetricsInsertStmt.setLong(1, fRiskMetId);
		fCRisksMetricsInsertStmt.setLong(2, dateId);
		fCRisksMetricsInsertStmt.setLong(3, totalRisks);
		fCRisksMetricsInsertStmt.setLong(4, projectId);
		fCRisksMetricsInsertStmt.setLong(5, riskState);
		fCRisksMetricsInsertStmt.setLong(6, priorityId);
		fCRisksMetricsInsertStmt.setLong(7, ownerId);
		fCRisksMetricsInsertStmt.setLong(8, releaseId);
		fCRisksMetricsInsertStmt.setLong(9, impactRankId);
		fCRisksMetricsInsertStmt.setLong(10, probabilityRankId);
		fCRisksMetricsInsertStmt.setLong(11, probabilityCostRankId);
		fCRisksMetricsInsertStmt.setLong(12, scoreRankId);

		long insertStart = System.currentTimeMillis();
		
		fCRisksMetricsInsertStmt.execute();
		
		this.inserted++;
		
		this.timeInserting += System.currentTimeMillis() - insertStart;
		
	}
	
	/**
	 * Parameter order is count first, then ID, matching the SET and WHERE markers of the update.
	 */
	private void updateFMetricsRecord(long fRiskMetId, long totalRisks) throws SQLException{
		
		fRisksMetricsUpdateStmt.setLong(1, totalRisks);
		fRisksMetricsUpdateStmt.setLong(2, fRiskMetId);

		// execute it and increase the update count by one
		long updateStart = System.currentTimeMillis();
		
		fRisksMetricsUpdateStmt.execute();
		
		this.updated++;
		this.timeUpdating +=  System.currentTimeMillis() - updateStart;

	}
}
