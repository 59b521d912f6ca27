/*
 * Syncs the ODS REQUEST_TYPE table with work item types read from a data mart table over the
 * second connection, rds. execute prepares the four target statements held in fields and reads the
 * changed types. For each type it resolves an ODS project id and a derived external id, then calls
 * processRecord. processRecord matches on external id, source id and project id, then calls
 * insertRecord or updateRecord. Counters and timers keep growing across runs on the same instance.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class WorkItemType implements IDimensionBuild {

	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	
	private long totalTime;

	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String ODSSchemaName,
			String CALMSchemaName,
			String DWSchemaName,
			String dataMartSchemaName,
			String resourceGroupId,
			String modifiedSince,
			Log logger,
			String dbVendor,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		
		// Both connections are checked before the try, so a null one returns false without the
		// statistics update, closing or finish log. dbVendor must also be non-null, because it too
		// is used before the try.
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return false;
		}
		
		// The match ignores case, so "ORACLE" and "oracle" both select the three-argument
		// getItemId call.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;

		Statement s = null;
		XdcResultSet r = null;

		try {
			// A type is identified by external id, source id and project id together, so one
			// external id can appear once for each source and project pair.
			processStatement  =  dataWarehouseConnection.prepareStatement(String.format("SELECT \"REQUEST_TYPE_ID\" FROM \"%s\".\"REQUEST_TYPE\" WHERE \"EXTERNAL_ID\" = ? and SOURCE_ID = ? and PROJECT_ID = ?", ODSSchemaName));;
			// An empty table gives SQL NULL, which getLong reads as 0, so the first id is 1.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"REQUEST_TYPE_ID\") FROM \"%s\".\"REQUEST_TYPE\"", ODSSchemaName));
			
			insertStatement = dataWarehouseConnection.prepareStatement(
					String.format("INSERT INTO \"%s\".\"REQUEST_TYPE\" (", ODSSchemaName)
					+ "\"REQUEST_TYPE_ID\", "
					+ "\"EXTERNAL_ID\", "
					+ "\"PROJECT_ID\", "
					+ "\"NAME\", "
					+ "\"SOURCE_ID\"" + ") VALUES (?, ?, ?, ?, ?)");
			
			updateStatement = dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"REQUEST_TYPE\" ", ODSSchemaName)
					+ "SET \"EXTERNAL_ID\" = ?, "
					+ "\"PROJECT_ID\" = ?, "
					+ "\"NAME\" = ?, "
					+ "\"SOURCE_ID\" = ? "
					+ "WHERE \"REQUEST_TYPE_ID\" = ?");

			s = rds.createStatement();
			
			long startFetch = System.currentTimeMillis();
			// modifiedSince is inserted into the query text as is rather than bound as a
			// parameter, so it must already be a literal the rds database accepts.
			r = new XdcResultSet(s.executeQuery(String.format("SELECT\tid, projectAreaItemId, name, DATASOURCE_ID FROM %s.WorkItemType where modifiedsince=%s", dataMartSchemaName, modifiedSince)));
			fetchTime += (System.currentTimeMillis() - startFetch);
			
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if (!notDone)
					break;

				selected += 1;

				String id = r.getString(1);
				long lookupStart = System.currentTimeMillis();
				// Only this read is timed as lookup; the project id query below falls outside
				// every timer.
				String projectAreaItemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				String name = r.getString(3);
				String dataSourceId = r.getString(4);
				
				// The long result is narrowed to int to match the int parameter bound in the
				// lookup, insert and update statements.
				int projectId = (int)ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
				// EXTERNAL_ID is computed from both the project area item id and the type id, not
				// from the type id alone.
				String typeExternalId = WorkItemDimension.calculateTypeExternalId(projectAreaItemId, id);
				processRecord(typeExternalId, projectId, name, dataSourceId);
			}
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			try {
				// Statistics are refreshed after success and after failure alike; a
				// TeamRepositoryException here is only logged.
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_TYPE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {	
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				// A return inside finally replaces the earlier result, so a failure while closing
				// gives false and skips the logging below.
				return false;
			}		
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = (System.currentTimeMillis() - startTime);
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}

	}
	
	/**
	 * A -1 sentinel marks no match and leads to an insert; otherwise every column of the matched
	 * row is overwritten.
	 */
	private void processRecord(String id, int projectId, String name, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, id);
			processStatement.setString(2, dataSourceId);
			processStatement.setInt(3, projectId);
			r = processStatement.executeQuery();
			
			long requestTypeId = -1;
			
			if (r.next()) {
				requestTypeId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			if (requestTypeId == -1) {
				insertRecord(id, projectId, name, dataSourceId);
			} else {
				updateRecord(requestTypeId, id, projectId, name, dataSourceId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * The new id is MAX plus one, queried again before each insert so that rows added earlier in
	 * this run are included.
	 */
	private void insertRecord(String id, int projectId, String name, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long requestTypeId = -1;
		long lookupStart = System.currentTimeMillis();
		try {	
			r = maxIdStatement.executeQuery();
			
			if (r.next()) {
				requestTypeId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		insertStatement.setLong(1, requestTypeId+1);
		insertStatement.setString(2, id);
		insertStatement.setInt(3, projectId);
		insertStatement.setString(4, name);
		insertStatement.setString(5, dataSourceId);

		long insertStart = System.currentTimeMillis();
		insertStatement.execute();

		inserted += 1;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	/**
	 * Parameters follow the SET list, with the matched REQUEST_TYPE_ID last for the WHERE clause.
	 */
	private void updateRecord(long requestTypeId, String id, int projectId, String name, String dataSourceId) throws SQLException {
		updateStatement.setString(1, id);
		updateStatement.setInt(2, projectId);
		updateStatement.setString(3, name);
		updateStatement.setString(4, dataSourceId);
		updateStatement.setLong(5, requestTypeId);

		long updateStart = System.currentTimeMillis();
		updateStatement.execute();

		updated += 1;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
	
	/**
	 * Null entries are skipped, so this also works when preparing stopped partway.
	 */
	private void closeStatements(PreparedStatement ... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
}
