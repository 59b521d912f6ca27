/*
 * Copies non-personal build results changed since a given point from a data-mart query into the
 * BUILD table of the operational schema, inserting new rows or updating existing ones. execute
 * prepares four statements on the warehouse connection, reads source rows over the second
 * connection, resolves contributor, team area, project area and classification ids through
 * dimension helpers, and passes each row to processRecord. processRecord finds an existing
 * BUILD_ID by EXTERNAL_KEY2 and dispatches to insertRecord or updateRecord. Those methods use the
 * prepared statements held in fields, so execute must prepare them before any record is processed;
 * counters and timers accumulate in fields and are logged in execute's finally block.
 */
package com.ibm.team.datawarehouse.service.build.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.build.util.BuildDimension;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * ETL build warehouse object: loads BuildResult records into the BUILD table
 */
public class BuildResult {
	/**
	 * Row counts for the run: rows read from the source, rows updated and rows inserted. They are
	 * not reset at the start of execute, so a second call on the same instance adds to the earlier
	 * totals.
	 */
	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Elapsed milliseconds, summed step by step around each update, insert, id lookup and source
	 * fetch; totalTime is set once, in execute's finally block.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Passed as a constant to getBuildClassificationId, so every row resolves to the same
	 * classification id.
	 */
	private static String BUILD_CLASSIFICATION = "RTC Build";

	/**
	 * Prepared in execute, used by processRecord, insertRecord and updateRecord, and closed in
	 * execute's finally block.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;


	/**
	 * Returns false when either connection is null, when preparing, querying or processing a row
	 * throws, or when closing resources throws; otherwise it returns true.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String odsSchema, String calmSchema, String dwSchema, String dataMartSchema,
			String resourceGroupId, String modifiedSince, Log logger, 
			String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());

		long buildStartTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		// This check sits before the try block, so a null connection skips the statistics update
		// and the finish log.
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return succeeded;
		}
		
		boolean oracle = false;			
		// The vendor name is compared case-insensitively; a null dbVendor throws here, outside the
		// try block.
		if(dbVendor.compareToIgnoreCase("ORACLE")==0){
			oracle = true;
		}

		Statement statement = null;
		XdcResultSet results = null;

		try {
			// EXTERNAL_KEY2 holds the source itemId and is the key that matches a source build to
			// an existing BUILD row.
			processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"BUILD_ID\" FROM \"%s\".\"BUILD\" WHERE \"EXTERNAL_KEY2\" = ?", 
					odsSchema));

			// insertRecord uses this maximum to allocate the next BUILD_ID.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"BUILD_ID\") FROM \"%s\".\"BUILD\"", 
					odsSchema));

			// Parameters 1 to 16 are bound by position in insertRecord, with BUILD_ID last, so the
			// column order here and the setters there must change together.
			insertStatement = dataWarehouseConnection.prepareStatement(
					String.format("INSERT INTO \"%s\".\"BUILD\" (", odsSchema) +
					"\"BUILDING_TIME\", " +
					"\"BUILD_TYPE\", " +
					"\"WAITING_TIME\", " +
					"\"EXTERNAL_KEY2\", " +
					"\"REC_DATETIME\", " +
					"\"START_TIME\", " +
					"\"BUILD_STATE\", " +
					"\"ENGINE\", " +
					"\"NAME\", " +
					"\"STATUS\", " +
					"\"SOURCE_ID\", " +
					"\"TEAM_ID\", " +
					"\"PROJECT_ID\", " +
					"\"OWNER_ID\", " +
					"\"BUILD_CLASS_ID\", " +
					"\"BUILD_ID\"" +
					") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); 

			// The first 15 assignments use the same columns in the same order as the insert, so
			// both statements bind values identically; parameter 16 is the WHERE key.
			updateStatement = dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"BUILD\" ", odsSchema) +
					"SET \"BUILDING_TIME\" = ?, " +
					"\"BUILD_TYPE\" = ?, " +
					"\"WAITING_TIME\" = ?, " +
					"\"EXTERNAL_KEY2\" = ?, " +
					"\"REC_DATETIME\" = ?, " +
					"\"START_TIME\" = ?, " +
					"\"BUILD_STATE\" = ?, " +
					"\"ENGINE\" = ?, " +
					"\"NAME\" = ?, " +
					"\"STATUS\" = ?, " +
					"\"SOURCE_ID\" = ?, " +
					"\"TEAM_ID\" = ?, " +
					"\"PROJECT_ID\" = ?, " +
					"\"OWNER_ID\" = ?, " +
					"\"BUILD_CLASS_ID\" = ? " +
					"WHERE \"BUILD_ID\" = ?");
			

			statement = rds.createStatement();

			long startTime_fetch = System.currentTimeMillis();
			// The 20 selected columns are read by position below, so reordering this list means
			// changing the getters too. Personal builds are excluded by the query itself.
			results = new XdcResultSet(statement.executeQuery(
					"SELECT timeTaken, " +
					"teamAreaName, " +
					"projectAreaName, " +
					"creatorUserId, " +
					"buildDefinitionId, " +
					"buildEngineItemId, " +
					"timeWaiting, " +
					"creatorUniqueId, " +
					"itemId, " +
					"teamAreaItemId, " +
					"projectAreaItemId, " +
					"modified, " +
					"startTime, " +
					"creatorName, " +
					"buildState, " +
					"buildDefinitionItemId, " +
					"buildEngineId, " +
					"label, " +
					"buildStatus, " +
					"DATASOURCE_ID " +
					String.format("from %s.BuildResult ", dataMartSchema) +
					String.format("where modifiedsince=%s and personalBuild=false", modifiedSince)));
			
			startTime_fetch = System.currentTimeMillis() - startTime_fetch;
			fetchTime += startTime_fetch;

			// Each call to next() is timed on its own, so fetchTime covers the initial query and
			// every cursor advance, including the final one that returns false.
			while (true) {

				startTime_fetch = System.currentTimeMillis();
				boolean available = results.next();
				startTime_fetch = System.currentTimeMillis() - startTime_fetch;
				fetchTime += startTime_fetch;

				if (!available)
					break;

				selected++;

				long timeTaken = results.getLong(1);
				String teamAreaName = results.getString(2);
				String projectAreaName = results.getString(3);
				String creatorUserId = results.getString(4);
				String buildDefinitionId = results.getString(5);
				String buildEngineItemId = results.getString(6);
				long timeWaiting = results.getLong(7);
				String creatorUniqueId = results.getString(8);
				String itemId;
				String teamAreaItemId;
				String projectAreaItemId;
				
				// On Oracle, columns 9 to 11 are read with the three-argument getItemId (length
				// 40, space character); column 16 uses the one-argument form for every vendor.
				if (oracle) {
					itemId = results.getItemId(9, 40, ' ');
					teamAreaItemId = results.getItemId(10, 40, ' ');
					projectAreaItemId = results.getItemId(11, 40, ' ');
				} else {
					itemId = results.getItemId(9);
					teamAreaItemId = results.getItemId(10);
					projectAreaItemId = results.getItemId(11);
				}
				
				Timestamp modified = results.getTimestamp(12);
				Timestamp startTime = results.getTimestamp(13);
				String creatorName = results.getString(14);
				String buildState = results.getString(15);
				String buildDefinitionItemId = results.getItemId(16);
				String buildEngineId = results.getString(17);
				String label = results.getString(18);
				String buildStatus = results.getString(19);
				String dataSourceId = results.getString(20);

				// Each of the four dimension lookups is timed separately and added to
				// timeLookingUp.
				long startTime_lookingUp = System.currentTimeMillis();
				int creatorId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, odsSchema, creatorUniqueId);
				
				startTime_lookingUp = System.currentTimeMillis() - startTime_lookingUp;
				timeLookingUp += startTime_lookingUp;

				startTime_lookingUp = System.currentTimeMillis();
				int teamAreaId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, odsSchema, teamAreaItemId);
				
				startTime_lookingUp = System.currentTimeMillis() - startTime_lookingUp;
				timeLookingUp += startTime_lookingUp;

				startTime_lookingUp = System.currentTimeMillis();
				long projectAreaId = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, odsSchema);
				
				startTime_lookingUp = System.currentTimeMillis() - startTime_lookingUp;
				timeLookingUp += startTime_lookingUp;

				startTime_lookingUp = System.currentTimeMillis();
				int classId = BuildDimension.getBuildClassificationId(dataWarehouseConnection, odsSchema, BUILD_CLASSIFICATION);

				startTime_lookingUp = System.currentTimeMillis() - startTime_lookingUp;
				timeLookingUp += startTime_lookingUp;

				// A SQLException from processRecord reaches the catch below, so the rows after the
				// failing one are not processed.
				processRecord(timeTaken, teamAreaName, projectAreaName, creatorUserId,
						buildDefinitionId, buildEngineItemId, timeWaiting, creatorId,
						itemId, teamAreaId, projectAreaId, modified, startTime,
						creatorName, buildState, buildDefinitionItemId, buildEngineId,
						label, buildStatus, dataSourceId, classId);
			} 
		} catch (Exception e) {
			// The finally block still runs after this return, so statistics are refreshed,
			// resources closed and the finish is logged with succeeded already set to false.
			logger.error(e.getMessage(), e);	
			succeeded = false;
			return false;
		} finally {
			try {
				// The BUILD statistics are refreshed whether or not processing succeeded; a
				// TeamRepositoryException here is only logged.
				dwService.updateStatistics(dataWarehouseConnection, odsSchema, "BUILD"); 
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			
			try {
				if (results != null)
					results.close();
				if (statement != null)
					statement.close();
				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				// A return inside finally replaces the try or catch result and skips the record,
				// timing and finish logs below.
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - buildStartTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
		}
		return succeeded;
	}

	/**
	 * Queries BUILD_ID by itemId, with -1 meaning no match. For example, a match with BUILD_ID 42
	 * calls updateRecord with 42, and no match calls insertRecord.
	 */
	private void processRecord(long timeTaken, String teamAreaName, String projectAreaName, String creatorUserId, String buildDefinitionId, 
			String buildEngineItemId, long timeWaiting, int creatorId, String itemId, int teamAreaId, long projectAreaId, 
			Timestamp modified, Timestamp startTime, String creatorName, String buildState, String buildDefinitionItemId, 
			String buildEngineId, String label, String buildStatus, String dataSourceId, int classId	) throws SQLException {

		ResultSet results = null;

		long startTime_lookingUp = System.currentTimeMillis();

		try {
			processStatement.setString(1, itemId);
			results = processStatement.executeQuery();

			long buildResultId = -1;
			if (results.next())
				buildResultId = results.getLong(1);

			long clockTime = System.currentTimeMillis() - startTime_lookingUp;
			timeLookingUp += clockTime;

			if (buildResultId == -1) 
				insertRecord(timeTaken, teamAreaName, projectAreaName, creatorUserId, buildDefinitionId, buildEngineItemId, 
						timeWaiting, creatorId, itemId, teamAreaId, projectAreaId, modified, startTime, creatorName, 
						buildState, buildDefinitionItemId, buildEngineId, label, buildStatus, dataSourceId, classId);
			else
				updateRecord(buildResultId, timeTaken, teamAreaName, projectAreaName, creatorUserId, buildDefinitionId, buildEngineItemId, 
						timeWaiting, creatorId, itemId, teamAreaId, projectAreaId, modified, startTime, creatorName, 
						buildState, buildDefinitionItemId, buildEngineId, label, buildStatus, dataSourceId, classId);
		} finally {
			// The result set is closed even when the insert or update throws.
			if (results != null)
				results.close();
		}	
	}

	/**
	 * Allocates the new key as the current MAX(BUILD_ID) plus one. On an empty table MAX yields
	 * SQL NULL, which getLong reads as 0, so the first row gets 1; a maximum of 57 gives 58.
	 */
	private void insertRecord(long timeTaken, String teamAreaName, String projectAreaName, String creatorUserId, String buildDefinitionId, 
			String buildEngineItemId, long timeWaiting, int creatorId, String itemId, int teamAreaId, long projectAreaId, 
			Timestamp modified, Timestamp startTime, String creatorName, String buildState, String buildDefinitionItemId, 
			String buildEngineId, String label, String buildStatus, String dataSourceId, int classId) throws SQLException {

		ResultSet results = null;
		long buildResultId = -1;

		long startTime_lookingUp = System.currentTimeMillis();
		try {
			results = maxIdStatement.executeQuery();
			if (results.next())
				buildResultId = results.getLong(1);
		} finally {
			if (results != null)
				results.close();

			// Placed in finally so the lookup time is counted even when the query fails.
			long clockTime = System.currentTimeMillis() - startTime_lookingUp;
			timeLookingUp += clockTime;
		}
		
		insertStatement.setLong(1, timeTaken);
		insertStatement.setString(2, buildDefinitionId);
		insertStatement.setLong(3, timeWaiting);
		insertStatement.setString(4, itemId);
		insertStatement.setTimestamp(5, modified);
		insertStatement.setTimestamp(6, startTime);
		insertStatement.setString(7, buildState);
		insertStatement.setString(8, buildEngineId);
		insertStatement.setString(9, label);
		insertStatement.setString(10, buildStatus);
		insertStatement.setString(11, dataSourceId);
		insertStatement.setInt(12, teamAreaId);
		insertStatement.setLong(13, projectAreaId);
		insertStatement.setInt(14, creatorId);
		insertStatement.setInt(15, classId);
		insertStatement.setLong(16, buildResultId + 1);

		long startTime_inserting = System.currentTimeMillis();

		insertStatement.execute();

		// The counter increments only after execute returns without throwing.
		inserted++;

		long clockTime = System.currentTimeMillis() - startTime_inserting;
		timeInserting += clockTime;

	}
	
	/**
	 * Binds the same 15 values as insertRecord and puts the existing BUILD_ID in the WHERE clause.
	 * updated is counted for each statement run, whatever row count it reports.
	 */
	private void updateRecord(long buildResultId, long timeTaken, String teamAreaName, String projectAreaName, String creatorUserId, String buildDefinitionId, 
			String buildEngineItemId, long timeWaiting, int creatorId, String itemId, int teamAreaId, long projectAreaId, 
			Timestamp modified, Timestamp startTime, String creatorName, String buildState, String buildDefinitionItemId, 
			String buildEngineId, String label, String buildStatus, String dataSourceId, int classId) throws SQLException {

		updateStatement.setLong(1, timeTaken);
		updateStatement.setString(2, buildDefinitionId);
		updateStatement.setLong(3, timeWaiting);
		updateStatement.setString(4, itemId);
		updateStatement.setTimestamp(5, modified);
		updateStatement.setTimestamp(6, startTime);
		updateStatement.setString(7, buildState);
		updateStatement.setString(8, buildEngineId);
		updateStatement.setString(9, label);
		updateStatement.setString(10, buildStatus);
		updateStatement.setString(11, dataSourceId);
		updateStatement.setInt(12, teamAreaId);
		updateStatement.setLong(13, projectAreaId);
		updateStatement.setInt(14, creatorId);
		updateStatement.setInt(15, classId);
		updateStatement.setLong(16, buildResultId);

		long startTime_updating = System.currentTimeMillis();

		updateStatement.execute();

		updated++;

		long clockTime = System.currentTimeMillis() - startTime_updating;
		timeUpdating += clockTime;
	}

	/**
	 * Null entries are skipped, for example the statements that were never prepared because an
	 * earlier prepareStatement threw; an exception from close propagates to execute's finally
	 * block.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for(PreparedStatement statement : statements) {
			if(statement != null) statement.close();
		}
	}
}
