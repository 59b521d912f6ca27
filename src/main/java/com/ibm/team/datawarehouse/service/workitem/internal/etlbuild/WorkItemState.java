/*
 * Loads work item state data from the source connection into the REQUEST_STATUS and REQUEST_STATE
 * tables of the ODS schema on the warehouse connection, inserting or updating each row. execute
 * prepares eight statements into fields, reads the changed State rows, resolves each row's project
 * id and hands the row to processRecord. processRecord finds the status row, then the state row,
 * by external id, source id and project id, and calls the insert or update helper for each. The
 * helpers use the prepared fields, so they only work while execute is running. Row counts and
 * millisecond timings build up in fields and are logged when execute finishes.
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

public class WorkItemState implements IDimensionBuild
{
	/**
	 * Number of source rows read, logged in the finally block of execute.
	 */
	private long selected;
	private long updatedState;
	private long updatedStatus;
	private long insertedStatus;
	private long insertedState;
	/**
	 * Elapsed times in milliseconds, summed over every row and logged through logEtlBuildTimes.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * Prepared at the start of execute and closed in its finally block; null until execute reaches
	 * that point.
	 */
	private PreparedStatement insertStatusStatement;
	private PreparedStatement insertStateStatement;
	private PreparedStatement updateStatusStatement;
	private PreparedStatement updateStateStatement;
	private PreparedStatement processStatusStatement;
	private PreparedStatement processStateStatement;
	private PreparedStatement maxIdStatusStatement;
	private PreparedStatement maxIdStateStatement;
	private static final String REQUEST_STATUS = "Request Status";
	private static final String REQUEST_STATE = "Request State";

	/**
	 * Returns true only when every source row was processed and all resources closed. Returns
	 * false on null connections, on any exception while processing, or when closing fails.
	 */
	@Override
	public boolean execute(java.sql.Connection dataWarehouseConnection, java.sql.Connection rds,
			String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName,
			String dataMartSchemaName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService)
	{
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		// This return comes before the try, so statistics updates, closing and finish logging are
		// all skipped.
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return false;
		}
		// dbVendor must not be null: this comparison runs outside the try. The match ignores case,
		// so "oracle" and "Oracle" both select the Oracle path.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;
		try
		{
			// Looks up an existing row by the same three columns that processRecord binds, in that
			// order.
			processStatusStatement = dataWarehouseConnection.prepareStatement(
					String.format("SELECT " + "\"REQUEST_STATUS_ID\"" + " FROM \"%s\".\"REQUEST_STATUS\" " + "WHERE " + "\"EXTERNAL_ID\"" + " = ? AND " + "\"SOURCE_ID\"" + " = ? AND " + "\"PROJECT_ID\"" + " = ?",
							ODSSchemaName));
			processStateStatement = dataWarehouseConnection.prepareStatement(
					String.format("SELECT " + "\"REQUEST_STATE_ID\"" + " FROM \"%s\".\"REQUEST_STATE\" " + "WHERE " + "\"EXTERNAL_ID\"" + " = ? AND " + "\"SOURCE_ID\"" + " = ? AND " + "\"PROJECT_ID\"" + " = ?",
							ODSSchemaName));
			// MAX returns SQL NULL on an empty table; the insert helpers rely on getLong turning
			// that into 0.
			maxIdStatusStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"REQUEST_STATUS_ID\") FROM \"%s\".\"REQUEST_STATUS\"", ODSSchemaName));
			maxIdStateStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"REQUEST_STATE_ID\") FROM \"%s\".\"REQUEST_STATE\"", ODSSchemaName));
			insertStatusStatement = dataWarehouseConnection.prepareStatement(
					String.format("INSERT INTO \"%s\".\"REQUEST_STATUS\" (", ODSSchemaName) +
							"\"REQUEST_STATUS_ID\"" + ", " +
							"\"EXTERNAL_ID\"" + ", " +
							"\"SOURCE_ID\"" + "," +
							"\"PROJECT_ID\"" + ", " +
							"\"NAME\"" +
					") VALUES (?, ?, ?, ?, ?)");
			insertStateStatement = dataWarehouseConnection.prepareStatement(
					String.format("INSERT INTO \"%s\".\"REQUEST_STATE\" (", ODSSchemaName) +
							"\"REQUEST_STATE_ID\"" + ", " +
							"\"EXTERNAL_ID\"" + ", " +
							"\"REFERENCE_ID\"" + ", " +
							"\"SOURCE_ID\"" + ", " +
							"\"PROJECT_ID\"" + ", " +
							"\"NAME\"" + " " +
					") VALUES (?, ?, ?, ?, ?, ?)");
			updateStatusStatement = dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"REQUEST_STATUS\" ", ODSSchemaName) +
							"SET " + "\"EXTERNAL_ID\"" + " = ?, " +
							"\"SOURCE_ID\"" + " = ?, " +
							"\"PROJECT_ID\"" + " = ?, " +
							"\"NAME\"" + " = ? " +
							"WHERE " + "\"REQUEST_STATUS_ID\"" + " = ?");
			updateStateStatement = dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"REQUEST_STATE\" ", ODSSchemaName) +
							"SET " + "\"EXTERNAL_ID\"" + " = ?, " +
							"\"REFERENCE_ID\"" + " = ?, " +
							"\"SOURCE_ID\"" + " = ?, " +
							"\"PROJECT_ID\"" + " = ?, " +
							"\"NAME\"" + " = ? " +
					"WHERE " + "\"REQUEST_STATE_ID\"" + " = ?");
			// The source query runs on the rds connection, while every write and lookup goes to
			// the warehouse connection.
			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// dataMartSchemaName and modifiedSince are pasted into the SQL text unquoted, so
			// modifiedSince must already be a valid SQL literal or expression.
			r = new XdcResultSet(s.executeQuery(String.format("SELECT group, id, projectAreaItemId, name, DATASOURCE_ID FROM %s.State where modifiedsince=%s",
					dataMartSchemaName, modifiedSince)));
			fetchTime += System.currentTimeMillis() - startFetch;
			// Each call to next is timed on its own so that fetch time excludes the per-row
			// database work.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}
				selected++;
				String group = r.getString(1);
				String id = r.getString(2);
				long lookupStart = System.currentTimeMillis();
				String projectAreaItemId = oracle ? r.getItemId(3, 40, ' ') : r.getItemId(3);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				String name = r.getString(4);
				String dataSourceId = r.getString(5);
				lookupStart = System.currentTimeMillis();
				// A project lookup runs for every row, and its time counts as lookup time.
				long projectId = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
				timeLookingUp += System.currentTimeMillis() - lookupStart;

				// Both external ids are built from the project area item id, so equal group or
				// state ids in different project areas give separate rows. The status id derived
				// from group becomes the state's REFERENCE_ID.
				processRecord(WorkItemDimension.calculateStatusExternalId(projectAreaItemId, group),
							WorkItemDimension.calculateStateExternalId(projectAreaItemId, id),
							dataSourceId, projectId,
							WorkItemDimension.calculateStatusName(group), name, WorkItemDimension.calculateStatusId(group));

			}
			// The finally block still runs after this return and can replace the result with
			// false.
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);

			succeeded = false;
			return false;
		}
		finally {
			// Statistics are refreshed whether or not processing succeeded. A failure here is only
			// logged and does not change the result.
			try {
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_STATUS");
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_STATE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			// If closing throws, the return false in this finally block overrides any earlier
			// return, and the logging below is skipped.
			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				// Null entries are skipped by closeStatements, which covers a failure partway
				// through statement preparation.
				closeStatements(new PreparedStatement[] { insertStatusStatement, insertStateStatement,
						updateStatusStatement, updateStateStatement,
						processStatusStatement, processStateStatement,
						maxIdStatusStatement, maxIdStateStatement });
			} catch (Exception e) {
				return false;
			}
			EtlLoggingUtil.logEtlRecordsSelected(logger, selected);
			EtlLoggingUtil.logEtlRecordsInsertedText(logger, insertedStatus, REQUEST_STATUS);
			EtlLoggingUtil.logEtlRecordsInsertedText(logger, insertedState, REQUEST_STATE);
			EtlLoggingUtil.logEtlRecordsUpdatedText(logger, updatedStatus, REQUEST_STATUS);
			EtlLoggingUtil.logEtlRecordsUpdatedText(logger, updatedState, REQUEST_STATE);
			// Measured from before the connection check, so it includes statement preparation and
			// the statistics updates.
			totalTime = (System.currentTimeMillis() - startTime);
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
	}

	/**
	 * Upserts one status row, then one state row. The status is always handled first, even when
	 * many states share the same status.
	 */
	private void processRecord(String statusExternalId, String stateExternalId, String dataSourceId, long projectId,
			String statusName, String stateName, String statusId)
			throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try
		{
			processStatusStatement.setString(1, statusExternalId);
			processStatusStatement.setString(2, dataSourceId);
			processStatusStatement.setLong(3, projectId);
			r = processStatusStatement.executeQuery();
			// -1 marks that no row was found. If several rows match, only the first id returned is
			// used.
			long requestStatusId = -1L;
			if (r.next())
				requestStatusId = r.getLong(1);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			// An existing row is updated even when nothing changed; the key columns are rewritten
			// with the same values, and NAME gets the new value.
			if (requestStatusId == -1L) {
				insertStatusRecord(statusExternalId, dataSourceId, projectId, statusName);
			} else {
				updateStatusRecord(requestStatusId, statusExternalId, dataSourceId, projectId, statusName);
			}
			// Parameters are bound before the timer starts, unlike the status lookup, so binding
			// time is not counted here.
			processStateStatement.setString(1, stateExternalId);
			processStateStatement.setString(2, dataSourceId);
			processStateStatement.setLong(3, projectId);
			lookupStart = System.currentTimeMillis();
			r = processStateStatement.executeQuery();
			long requestStateId = -1L;
			if (r.next())
				requestStateId = r.getLong(1);
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			if (requestStateId == -1L) {
				// statusId fills the REFERENCE_ID column of the new state row.
				insertStateRecord(stateExternalId, statusId, dataSourceId, projectId, stateName);
			} else
				updateStateRecord(requestStateId, stateExternalId, statusId, dataSourceId, projectId, stateName);
		}
		finally
		{
		    if (r != null)
		      r.close();
		}
	}

	/**
	 * Gives the new row the current maximum REQUEST_STATUS_ID plus one, then inserts it.
	 */
	private void insertStatusRecord(String id, String dataSourceId, long projectId, String name) throws SQLException {
		ResultSet r = null;
		long requestStatusId = -1L;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatusStatement.executeQuery();
			if (r.next())
				requestStatusId = r.getLong(1);
		}
		finally
		{
			if (r != null)
				r.close();
			// Time for the MAX query counts as lookup time, not insert time.
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}
		// Example: with REQUEST_STATUS empty, MAX is NULL, getLong gives 0, and the new id is 1;
		// with a maximum of 7 the new id is 8.
		insertStatusStatement.setLong(1, requestStatusId + 1L);
		insertStatusStatement.setString(2, id);
		insertStatusStatement.setString(3, dataSourceId);
		insertStatusStatement.setLong(4, projectId);
		insertStatusStatement.setString(5, name);
		long insertStart = System.currentTimeMillis();
		insertStatusStatement.execute();
		// The counter increases only after execute returns without an exception.
		insertedStatus++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	/**
	 * Same id scheme as insertStatusRecord, applied to REQUEST_STATE; statusId is stored as
	 * REFERENCE_ID.
	 */
	private void insertStateRecord(String id, String statusId, String dataSourceId, long projectId, String name) throws SQLException {
		ResultSet r = null;
		long requestStateId = -1L;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStateStatement.executeQuery();
			if (r.next())
				requestStateId = r.getLong(1);
		}
		finally
		{
			if (r != null)
				r.close();
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}
		// Example: with a current maximum REQUEST_STATE_ID of 41, the inserted row gets 42.
		insertStateStatement.setLong(1, requestStateId + 1L);
		insertStateStatement.setString(2, id);
		insertStateStatement.setString(3, statusId);
		insertStateStatement.setString(4, dataSourceId);
		insertStateStatement.setLong(5, projectId);
		insertStateStatement.setString(6, name);
		long insertStart = System.currentTimeMillis();
		insertStateStatement.execute();
		insertedState++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	/**
	 * The parameter order follows the SET list, with the row id last for the WHERE clause.
	 */
	private void updateStatusRecord(long requestStatusId, String id, String dataSourceId, long projectId, String name) throws SQLException {
		updateStatusStatement.setString(1, id);
		updateStatusStatement.setString(2, dataSourceId);
		updateStatusStatement.setLong(3, projectId);
		updateStatusStatement.setString(4, name);
		updateStatusStatement.setLong(5, requestStatusId);
		long updateStart = System.currentTimeMillis();
		updateStatusStatement.execute();
		updatedStatus++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}

	/**
	 * Rewrites every column of the state row named by requestStateId, including REFERENCE_ID, so a
	 * state moved to another group takes the new status id.
	 */
	private void updateStateRecord(long requestStateId, String id, String statusId, String dataSourceId, long projectId, String name) throws SQLException {
		updateStateStatement.setString(1, id);
		updateStateStatement.setString(2, statusId);
		updateStateStatement.setString(3, dataSourceId);
		updateStateStatement.setLong(4, projectId);
		updateStateStatement.setString(5, name);
		updateStateStatement.setLong(6, requestStateId);
		long updateStart = System.currentTimeMillis();
		updateStateStatement.execute();
		updatedState++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}

	/**
	 * Statements are closed in array order and null entries are skipped. An exception from any
	 * close propagates to the caller.
	 */
	private void closeStatements(PreparedStatement[] statements) throws SQLException {
		for (PreparedStatement s : statements)
			if (s != null)
				s.close();
	}
}
