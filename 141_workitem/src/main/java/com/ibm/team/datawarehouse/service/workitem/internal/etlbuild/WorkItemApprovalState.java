/*
 * Copies approval-state rows that changed since a given point from the data mart connection into
 * the REQUEST_APPROVAL_STATE table of the warehouse, updating rows it already has and inserting
 * the rest. execute prepares four statements on the warehouse connection, reads the source rows
 * one by one, resolves each row's project id and external id, and passes the row to processRecord.
 * processRecord then chooses between insertRecord and updateRecord. The prepared statements and
 * counters are instance fields shared by these methods, so the helpers only work inside a call to
 * execute, after the statements are prepared.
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
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class WorkItemApprovalState implements IDimensionBuild {

	/**
	 * Row counts reported at the end of execute; nothing resets them, so an instance that runs
	 * execute twice reports running totals.
	 */
	private long selected, updated, inserted;
	/**
	 * Elapsed milliseconds per phase, summed over all rows; timeLookingUp adds the item id reads
	 * in execute and the id lookups in processRecord and insertRecord.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime;
	private long totalTime;

	/**
	 * Prepared at the start of each execute call, used by the helper methods, and closed in
	 * execute's finally block.
	 */
	private PreparedStatement insertStatement, updateStatement, processStatement, maxIdStatement;

	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String odsSchema, String calmSchema, String dwSchema, String dataMartSchema,
			String resourceGroupId, Timestamp etlStartTime, String modifiedSince,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		// With a missing connection the method returns before the try block, so no statistics
		// refresh, cleanup or end-of-build logging happens.
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return false;
		}

		// The match ignores case, so "Oracle" also selects the three-argument getItemId form
		// below.
		final boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;
		try {
			processStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT \"REQUEST_APPROVAL_STATE_ID\" FROM \"%s\".\"REQUEST_APPROVAL_STATE\" WHERE \"EXTERNAL_ID\" = ? and SOURCE_ID = ? and PROJECT_ID = ?", calmSchema));
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT MAX(\"REQUEST_APPROVAL_STATE_ID\") FROM \"%s\".\"REQUEST_APPROVAL_STATE\"", calmSchema));
			insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"REQUEST_APPROVAL_STATE\" (", calmSchema) +
					"\"REQUEST_APPROVAL_STATE_ID\", " +
					"\"EXTERNAL_ID\", " +
					"\"PROJECT_ID\", " +
					"\"NAME\", " +
					"\"SOURCE_ID\"" +
					") VALUES (" +
					"?, ?, ?, ?, ?" +
					")");

			updateStatement = dataWarehouseConnection.prepareStatement(String.format(
					"UPDATE \"%s\".\"REQUEST_APPROVAL_STATE\" SET ", calmSchema) +
					"\"EXTERNAL_ID\" = ?, " +
					"\"PROJECT_ID\" = ?, " +
					"\"NAME\" = ?, " +
					"\"SOURCE_ID\" = ? " +
					"WHERE \"REQUEST_APPROVAL_STATE_ID\" = ?");
			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// modifiedSince goes into the query text unquoted, so the caller must pass it as a
			// ready SQL expression; rows of archived project areas are not read.
			r = new XdcResultSet(s.executeQuery(String.format(
				"SELECT id, projectAreaItemId, name, DATASOURCE_ID FROM %s.WorkItemApprovalState where modifiedsince=%s and projectAreaArchived=false",
				dataMartSchema, modifiedSince)));
			fetchTime += (System.currentTimeMillis()-startFetch);
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis()-startFetch);
				if (!notDone) {
					break;
				}
				selected++;
				final String id = r.getString(1);
				long lookupStart = System.currentTimeMillis();
				final String projectAreaItemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				final String name = r.getString(3);
				final String dataSourceId = r.getString(4);

				// The long project id is narrowed to int to fit the setInt bindings in the lookup,
				// insert and update statements.
				int projectId = (int) ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, odsSchema);

				// The stored EXTERNAL_ID is derived from both the project area and the source id,
				// not from the source id alone.
				processRecord(WorkItemDimension.calculateApprovalStateExternalId(projectAreaItemId, id), projectId, name, dataSourceId);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			// The statistics refresh runs on success and failure alike; if it fails, the error is
			// only logged.
			try {
				dwService.updateStatistics(dataWarehouseConnection, calmSchema, "REQUEST_APPROVAL_STATE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (r != null){
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
		return true;

	}

	/**
	 * Looks up the warehouse row by external id, source id and project id. -1 means no match and
	 * leads to an insert; a found id leads to an update. If several rows match, only the first id
	 * returned is used.
	 */
	private void processRecord(String id, int projectId, String name, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, id);
			processStatement.setString(2, dataSourceId);
			processStatement.setInt(3, projectId);
			r = processStatement.executeQuery();
			long requestApprovalStateId = -1;
			if (r.next()) {
				requestApprovalStateId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			if (requestApprovalStateId == -1) {
				insertRecord(id, projectId, name, dataSourceId);
			} else {
				updateRecord(requestApprovalStateId, id, projectId, name, dataSourceId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * The new id is the current maximum plus one: with 41 as the highest id, the row gets 42. On
	 * an empty table MAX yields SQL NULL, which getLong reads as 0, so the first row gets 1.
	 */
	private void insertRecord(String id, int projectId, String name, String dataSourceId) throws SQLException {
		ResultSet r = null;
		long requestApprovalStateId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				requestApprovalStateId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		insertStatement.setLong(1, requestApprovalStateId + 1);
		insertStatement.setString(2, id);
		insertStatement.setInt(3, projectId);
		insertStatement.setString(4, name);
		insertStatement.setString(5, dataSourceId);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	/**
	 * Rewrites every column of the row that processRecord found, including the columns it matched
	 * on, which receive the same values again.
	 */
	private void updateRecord(long requestApprovalStateId, String id, int projectId, String name, String dataSourceId) throws SQLException {
		updateStatement.setString(1, id);
		updateStatement.setInt(2, projectId);
		updateStatement.setString(3, name);
		updateStatement.setString(4, dataSourceId);
		updateStatement.setLong(5, requestApprovalStateId);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}

	/**
	 * Skips nulls, so cleanup works even when execute failed before preparing all four statements;
	 * the first close that throws stops the loop.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}


}
