/*
 * Loads text-file change metrics from a data mart's Changes view into the warehouse fact table
 * F_TEXT_FILE_CHANGE_METRICS. execute first runs the component, project and team dimension builds.
 * It then prepares four statements on the warehouse connection and reads source rows over the
 * second connection. Each row's item ids are resolved to warehouse keys, and processRecord either
 * updates the fact row matched on record id and project or calls insertRecord, which takes the
 * next key from the table's maximum. The prepared statements, counters and timers are instance
 * fields shared by these methods, so the helpers only work inside execute after the statements are
 * prepared; cleanup, statistics refresh and summary logging happen in execute's finally block.
 */
package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.scm.util.ScmDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.ComponentDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.ProjectDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.TeamDimension;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class WorkspaceChanges {

	/**
	 * Row counters reported at the end of execute: selected counts every source row read, ignored
	 * counts rows skipped because their record id could not be read. None of these fields is
	 * reset, so a second execute on the same instance adds to the earlier totals.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	/**
	 * Elapsed milliseconds per phase; timeLookingUp covers the dimension key lookups, the
	 * existing-row probe in processRecord and the max-id query in insertRecord.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * The same file class name is looked up for every row and its key stored in FILE_CLASS_ID.
	 */
	private static String FILE_CLASS = "RTC File";
	
	/**
	 * Prepared once per execute on the warehouse connection, reused for every row by the helpers,
	 * and closed in execute's finally block.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	/**
	 * Returns true only when every source row was processed and cleanup succeeded; returns false
	 * for a null connection, any exception while processing, or a failure while closing.
	 * Exceptions are logged here, not rethrown.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName,
			String dataMartSchemaName, String resourceGroupId, String modifiedSince,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		// This check sits before the try, so the finally block does not run and no finish message
		// is logged for this early return.
		if (dataWarehouseConnection == null || rds == null) {
			return false;
		}
		
		// Decides which getItemId form is used for every item-id column below.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		
		Statement s = null;
		XdcResultSet r = null;
		
		try {
			// The three dimension builds run in this order before any fact row is read; an
			// exception from any of them skips the fact load and goes to the catch below.
			new ComponentDimension().execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, dbVendor, dwService);
			new ProjectDimension().execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, dbVendor, dwService);
			new TeamDimension().execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, dbVendor, dwService);
			
			// Finds an existing fact row by source record id (EXTERNAL_KEY1) and project key;
			// processRecord binds them as parameters 1 and 2.
			String processQueryString = String.format(
					"SELECT \"FTEXTCHNG_METRICS_ID\" FROM \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\" " +
					"WHERE \"EXTERNAL_KEY1\" = ? AND \"PROJECT_ID\" = ?",
					DWSchemaName);
			processStatement = dataWarehouseConnection.prepareStatement(processQueryString);
			
			String maxIdQueryString = String.format(
					"SELECT MAX(\"FTEXTCHNG_METRICS_ID\") FROM \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\"",
					DWSchemaName);
			maxIdStatement = dataWarehouseConnection.prepareStatement(maxIdQueryString);
			
			// The column order here fixes the parameter indexes used in insertRecord; the key
			// column FTEXTCHNG_METRICS_ID is last, parameter 20.
			String insertString = String.format(
					"INSERT INTO \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\" (", DWSchemaName) +
					"\"DATE_ID\", "+
					"\"PROJECT_ID\", "+ 
					"\"TEAM_ID\", "+
					"\"FILE_STREAM_ID\", "+
					"\"COMPONENT_ID\", "+
					"\"FILE_MODIFICATION_COUNT\", "+
					"\"FILE_DELETION_COUNT\", "+ 
					"\"FOLDER_ADDITION_COUNT\", "+
					"\"CHANGE_SET_DELETION_COUNT\", "+
					"\"SIZE_INCREASE\", "+
					"\"FILE_ADDITION_COUNT\", "+
					"\"FOLDER_DELETION_COUNT\", "+
					"\"FOLDER_MODIFICATION_COUNT\", "+
					"\"SIZE_DECREASE\", "+
					"\"EXTERNAL_KEY1\", "+
					"\"CHANGE_SET_ADDITION_COUNT\", "+
					"\"SOURCE_ID\", "+
					"\"FILE_CLASS_ID\", "+
					"\"REC_DATETIME\", "+
					"\"FTEXTCHNG_METRICS_ID\"" +
					") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			insertStatement = dataWarehouseConnection.prepareStatement(insertString);
			
			// Sets the same 19 columns in the same order as the insert, so updateRecord binds
			// identical indexes 1 to 19 and uses 20 for the WHERE key.
			String updateString = String.format(
					"UPDATE \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\" ", DWSchemaName) +
					"SET \"DATE_ID\" = ?, "+
					"\"PROJECT_ID\" = ?, "+ 
					"\"TEAM_ID\" = ?, "+
					"\"FILE_STREAM_ID\" = ?, "+
					"\"COMPONENT_ID\" = ?, "+
					"\"FILE_MODIFICATION_COUNT\" = ?, "+
					"\"FILE_DELETION_COUNT\" = ?, "+ 
					"\"FOLDER_ADDITION_COUNT\" = ?, "+
					"\"CHANGE_SET_DELETION_COUNT\" = ?, "+
					"\"SIZE_INCREASE\" = ?, "+
					"\"FILE_ADDITION_COUNT\" = ?, "+
					"\"FOLDER_DELETION_COUNT\" = ?, "+
					"\"FOLDER_MODIFICATION_COUNT\" = ?, "+
					"\"SIZE_DECREASE\" = ?, "+
					"\"EXTERNAL_KEY1\" = ?, "+
					"\"CHANGE_SET_ADDITION_COUNT\" = ?, "+
					"\"SOURCE_ID\" = ?, "+
					"\"FILE_CLASS_ID\" = ?, "+
					"\"REC_DATETIME\" = ? "+
					"WHERE \"FTEXTCHNG_METRICS_ID\" = ?";
			updateStatement = dataWarehouseConnection.prepareStatement(updateString);
					
			s = rds.createStatement();
			
			long startFetch = System.currentTimeMillis();
			// The getters below read these columns by position 1 to 18, so changing the select
			// list means changing those indexes too.
			r = new XdcResultSet(s.executeQuery(String.format(
					"SELECT" +
					"	fileModifications, " +
					"	streamItemId, " +
					"	fileDeletions, " +
					"	folderAdditions, " +
					"	changeSetDeletions, " +
					"	sizeIncrease, " +
					"	fileAdditions, " +
					"	folderDeletions, " +
					"	recordTime, " +
					"	componentItemId, " +
					"	folderModifications, " +
					"	sizeDecrease, " +
					"	recordId, " +
					"	changeSetAdditions, " +
					"	teamAreaItemId, " +
					"	contributorItemId, " +
					"	projectAreaItemId, " +
					"	DATASOURCE_ID " +
					"FROM %s.Changes WHERE modifiedsince=%s",
					dataMartSchemaName,
					modifiedSince)));
			fetchTime += System.currentTimeMillis() - startFetch;
			
			while (true) {
				startFetch = System.currentTimeMillis();
				// Time spent in next() is added to fetchTime as well as the initial query time.
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				
				if (!notDone) {
					// Normal exit once the source rows run out; the finally block still runs, and
					// a close failure there returns false instead of this true.
					return true;
				}
				selected += 1;
				
				long fileModifications = r.getLong(1);
				String streamItemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				long fileDeletions = r.getLong(3);
				long folderAdditions = r.getLong(4);
				long changeSetDeletions = r.getLong(5);
				long sizeIncrease = r.getLong(6);
				long fileAdditions = r.getLong(7);
				long folderDeletions = r.getLong(8);
				Timestamp recordTime = r.getTimestamp(9);
				String componentItemId = oracle ? r.getItemId(10, 40, ' ') : r.getItemId(10);
				long folderModifications = r.getLong(11);
				long sizeDecrease = r.getLong(12);
				long recordId = -1;
				
				// A row whose record id cannot be read is counted as ignored and skipped before
				// any lookup or write; failures in the other getters are not caught here and end
				// the whole run through the outer catch.
				try {
					recordId = r.getLong(13);
				}
				catch (Exception e) {
					ignored += 1;
					continue;
				}
				
				long changeSetAdditions = r.getLong(14);
				String teamAreaItemId = oracle ? r.getItemId(15, 40, ' ') : r.getItemId(15);
				@SuppressWarnings("unused")
				String contributorItemId = oracle ? r.getItemId(16, 40, ' ') : r.getItemId(16);
				String projectAreaItemId = oracle ? r.getItemId(17, 40, ' ') : r.getItemId(17);
				String dataSourceId = r.getString(18);
				
				long lookupStart = System.currentTimeMillis();
				// Each of the six lookups queries the warehouse connection once per row and is
				// timed separately into timeLookingUp.
				int dateId = ScmDimension.getDateId(dataWarehouseConnection, DWSchemaName, recordTime);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				lookupStart = System.currentTimeMillis();
				long projectId = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int teamId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, ODSSchemaName, teamAreaItemId);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int streamId = ScmDimension.getFileStreamId(dataWarehouseConnection, ODSSchemaName, streamItemId);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int componentId = ScmDimension.getComponentId(dataWarehouseConnection, ODSSchemaName, componentItemId);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int fileClassId = ScmDimension.getFileClassId(dataWarehouseConnection, ODSSchemaName, FILE_CLASS);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				// The looked-up keys are passed on as returned, without any check here.
				processRecord(dateId, projectId, teamId, streamId, componentId,
						fileModifications, fileDeletions, folderAdditions, changeSetDeletions, sizeIncrease, fileAdditions,
						folderDeletions, folderModifications, sizeDecrease, recordId, changeSetAdditions, dataSourceId,
						fileClassId, recordTime);
			}
		} catch (Exception e) {
			// Processing stops at the row that failed; the finally block still refreshes
			// statistics, closes resources and logs.
			logger.error(e.getMessage(), e);
			
			succeeded = false;
			
			return false;
		} 
		finally {
			try {
				// Runs on both success and failure; a failure here is only logged and does not
				// change the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_TEXT_FILE_CHANGE_METRICS");
			}
			catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			
			try {
				if (r != null) { r.close(); }
				if (s != null) { s.close(); }
				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			}
			catch (Exception e) {
				// A close failure returns false and skips all the summary logging below.
				return false;
			}
			
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			
			// totalTime is measured from the start of execute, so it includes the dimension
			// builds.
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
	}
	
	/**
	 * Upserts one fact row: probes for an existing row with the same record id and project and
	 * routes to updateRecord with its key, or to insertRecord when none is found.
	 */
	private void processRecord(int dateId, long projectId, int teamId, int streamId, int componentId,
			long fileModifications, long fileDeletions, long folderAdditions, long changeSetDeletions,
			long sizeIncrease, long fileAdditions, long folderDeletions, long folderModifications,
			long sizeDecrease, long recordId, long changeSetAdditions, String dataSourceId, int fileClassId,
			Timestamp recordTime) throws SQLException {
		
		ResultSet r = null;
		
		long lookupStart  = System.currentTimeMillis();
		
		try {
			processStatement.setLong(1, recordId);
			processStatement.setLong(2, projectId);
			r = processStatement.executeQuery();
			long id = -1;
			
			// Only the first matching row is used; with no match id stays -1, which selects the
			// insert path.
			if (r.next()) {
				id = r.getLong(1);
			}
			
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			
			if (id == -1) {
				insertRecord(dateId, projectId, teamId, streamId, componentId,
						fileModifications, fileDeletions, folderAdditions, changeSetDeletions, sizeIncrease, fileAdditions,
						folderDeletions, folderModifications, sizeDecrease, recordId, changeSetAdditions, dataSourceId,
						fileClassId, recordTime);
			}
			else {
				updateRecord(id, dateId, projectId, teamId, streamId, componentId,
						fileModifications, fileDeletions, folderAdditions, changeSetDeletions, sizeIncrease, fileAdditions,
						folderDeletions, folderModifications, sizeDecrease, recordId, changeSetAdditions, dataSourceId,
						fileClassId, recordTime);
			}
		}
		finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	private void insertRecord(int dateId, long projectId, int teamId, int streamId, int componentId,
			long fileModifications, long fileDeletions, long folderAdditions, long changeSetDeletions,
			long sizeIncrease, long fileAdditions, long folderDeletions, long folderModifications,
			long sizeDecrease, long recordId, long changeSetAdditions, String dataSourceId, int fileClassId,
			Timestamp recordTime) throws SQLException {
		
		ResultSet r = null;
		long id = -1;
		long lookupStart = System.currentTimeMillis();
		
		try {
			// MAX over an empty table returns SQL NULL, which getLong reads as 0, so the first row
			// gets key 1; with a current maximum of 41 the new row gets 42.
			r = maxIdStatement.executeQuery();
			
			if (r.next()) {
				id = r.getLong(1);
			}
		}
		finally {
			if (r != null) {
				r.close();
			}
			
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}
			
		insertStatement.setInt(1, dateId);
		insertStatement.setLong(2, projectId);
		insertStatement.setInt(3, teamId);
		insertStatement.setInt(4, streamId);
		insertStatement.setInt(5, componentId);
		insertStatement.setLong(6, fileModifications);
		insertStatement.setLong(7, fileDeletions);
		insertStatement.setLong(8, folderAdditions);
		insertStatement.setLong(9, changeSetDeletions);
		insertStatement.setLong(10, sizeIncrease);
		insertStatement.setLong(11, fileAdditions);
		insertStatement.setLong(12, folderDeletions);
		insertStatement.setLong(13, folderModifications);
		insertStatement.setLong(14, sizeDecrease);
		insertStatement.setLong(15, recordId);
		insertStatement.setLong(16, changeSetAdditions);
		insertStatement.setString(17, dataSourceId);
		insertStatement.setInt(18, fileClassId);
		insertStatement.setTimestamp(19, recordTime);
		// The new key is one above the maximum read just before, so the max query and this insert
		// must stay in this order for each row.
		insertStatement.setLong(20, id + 1);
		
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted += 1;
		timeInserting += System.currentTimeMillis() - insertStart;
	}
	
	/**
	 * Overwrites all 19 data columns of the row with key id, including EXTERNAL_KEY1 and
	 * PROJECT_ID, which receive the same values the probe matched on.
	 */
	private void updateRecord(long id, int dateId, long projectId, int teamId, int streamId, int componentId,
			long fileModifications, long fileDeletions, long folderAdditions, long changeSetDeletions,
			long sizeIncrease, long fileAdditions, long folderDeletions, long folderModifications,
			long sizeDecrease, long recordId, long changeSetAdditions, String dataSourceId, int fileClassId,
			Timestamp recordTime) throws SQLException {
		
		updateStatement.setInt(1, dateId);
		updateStatement.setLong(2, projectId);
		updateStatement.setInt(3, teamId);
		updateStatement.setInt(4, streamId);
		updateStatement.setInt(5, componentId);
		updateStatement.setLong(6, fileModifications);
		updateStatement.setLong(7, fileDeletions);
		updateStatement.setLong(8, folderAdditions);
		updateStatement.setLong(9, changeSetDeletions);
		updateStatement.setLong(10, sizeIncrease);
		updateStatement.setLong(11, fileAdditions);
		updateStatement.setLong(12, folderDeletions);
		updateStatement.setLong(13, folderModifications);
		updateStatement.setLong(14, sizeDecrease);
		updateStatement.setLong(15, recordId);
		updateStatement.setLong(16, changeSetAdditions);
		updateStatement.setString(17, dataSourceId);
		updateStatement.setInt(18, fileClassId);
		updateStatement.setTimestamp(19, recordTime);
		// Binds the key found by processRecord to the WHERE clause, so only that one row changes.
		updateStatement.setLong(20, id);
		
		
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated += 1;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}
	
	/**
	 * Null entries are skipped because a failure can occur before every statement was prepared;
	 * the first close that throws stops the loop and leaves the remaining statements open.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement statement : statements) {
			if (statement != null) {
				statement.close();
			}
		}
	}
}
