/*
 * Copies story points, creator and the due, activation and resolution dates from data mart
 * WorkItemHistory rows into matching REQUEST_HISTORY rows in calmSchema, while creator ids are
 * resolved against odsSchema. execute prepares a lookup and an update on the warehouse connection,
 * streams the non-archived history rows from the rds connection and passes each to processRecord,
 * which finds the REQUEST_HISTORY_ID by EXTERNAL_KEY2 and calls updateRecord only when one exists.
 * Rows with no match are skipped; nothing is inserted. Statements, counters and timers are
 * instance fields shared by the methods and never reset.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemETLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.logging.Log;

public class MigrateWorkItemHistory {

	/**
	 * selected counts history rows read and updated counts UPDATE executions; both are logged when
	 * execute ends.
	 */
	private long selected;
	private long updated;
	private long inserted;

	/**
	 * Millisecond totals over all rows; timeLookingUp sums the contributor lookup and the
	 * REQUEST_HISTORY_ID query.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Both are prepared in execute before the loop and closed in its finally block; processRecord
	 * and updateRecord depend on them being set.
	 */
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;

	/**
	 * Returns false on a null connection, on any exception during preparing, fetching or updating
	 * (logged first), or on a failed close; otherwise true after all rows are handled.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds,
			String odsSchema, String calmSchema, String dwSchema,
			String dataMartSchema, String resourceGroupId,
			Set<String> excludedTypes, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		// Returning here, ahead of the try block, skips the record, time and finished logs.
		if ((dataWarehouseConnection == null) || (rds == null))
			return succeeded = false;

		// dbVendor must not be null, since this line is outside the try block.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;

		try {
			String query ="SELECT \"REQUEST_HISTORY_ID\" FROM \"{0}\".\"REQUEST_HISTORY\" WHERE \"EXTERNAL_KEY2\" = ?";
			// The history tables live in calmSchema, unlike the contributor lookup below, which
			// uses odsSchema.
			processStatement = dataWarehouseConnection.prepareStatement(MessageFormat.format(query, new Object[] { calmSchema }));
			query = "UPDATE \"{0}\".\"REQUEST_HISTORY\" "
					+ "SET \"STORY_POINTS\" = ?, "
					+ "\"CREATOR_ID\" = ?, "
					+ "\"DUE_DATE\" = ?, "
					+ "\"ACTIVATE_DATE\" = ?, "
					+ "\"RESOLVED_DATE\" = ? "
					+ "WHERE \"REQUEST_HISTORY_ID\" = ?";
			updateStatement = dataWarehouseConnection.prepareStatement(MessageFormat.format(query, new Object[] { calmSchema }));
			

			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// {1} takes the exclusion expression for workItemTypeId, appended right after
			// projectAreaArchived=false; the query time is added to fetchTime.
			r = new XdcResultSet(
					s.executeQuery(MessageFormat.format("SELECT historyId, dueDate, creatorUniqueId, integerComplexity, activationDate, resolutionDate, DATASOURCE_ID"
									+ " FROM {0}.WorkItemHistory where projectAreaArchived=false{1}",
									new Object[] {
											dataMartSchema,
											WorkItemETLUtil.getExcludedTypeExpression(
													"workItemTypeId", excludedTypes) })));
			fetchTime += System.currentTimeMillis() - startFetch;
			String historyId;
			Timestamp dueDate;
			String creatorUniqueId;
			int integerComplexity;
			Timestamp activationDate;
			Timestamp resolutionDate;
			int creatorId;

			// Timing each next() separately lets fetchTime include streaming, not just executing
			// the query.
			while (true) {
				startFetch = System.currentTimeMillis();		
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone) break;

				selected++;
				// On Oracle the id is read through the getItemId overload with 40 and ' '; other
				// vendors use getItemId(1).
				historyId = oracle ? r.getItemId(1, 40, ' ') : r.getItemId(1);
				dueDate = r.getTimestamp(2);
				creatorUniqueId = r.getString(3);
				integerComplexity = r.getInt(4);
				activationDate = r.getTimestamp(5);
				resolutionDate = r.getTimestamp(6);
				
				long lookupStart = System.currentTimeMillis();
				// One contributor query per history row, timed into timeLookingUp.
				creatorId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, odsSchema, creatorUniqueId);
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				processRecord(historyId, integerComplexity, creatorId, dueDate, activationDate, resolutionDate);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return succeeded = false;
		} finally {
			// Closes the result set, the statement and both prepared statements in turn; a
			// throwing close makes execute return false before any logging.
			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				closeStatements(updateStatement, processStatement);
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
	 * Only the first row matching EXTERNAL_KEY2 is used, and -1 means none was found. With 20 rows
	 * read and 5 unmatched, selected ends at 20 and updated at 15.
	 */
	private void processRecord(String historyId, int integerComplexity, int creatorId, Timestamp dueDate, Timestamp activationDate, Timestamp resolutionDate)
			throws SQLException {

		ResultSet r = null;

		long lookupStart = System.currentTimeMillis();
		try {

			processStatement.setString(1, historyId);

			r = processStatement.executeQuery();

			long requestHistoryId = -1;
			if (r.next())
				requestHistoryId = r.getLong(1);
			timeLookingUp += System.currentTimeMillis() - lookupStart;

			if (requestHistoryId != -1) {
				updateRecord(requestHistoryId, integerComplexity, creatorId, dueDate, activationDate, resolutionDate);
			}

		} finally {

			// Closed even if the query or update throws, since processStatement is reused for the
			// next row.
			if (r != null)
				r.close();
		}

	}

	/**
	 * The bind order follows the SET list prepared in execute: story points, creator, due,
	 * activation, resolved, then the REQUEST_HISTORY_ID key.
	 */
	private void updateRecord(long requestHistoryId, int integerComplexity, int creatorId, Timestamp dueDate, Timestamp activationDate, Timestamp resolutionDate) throws SQLException {

		updateStatement.setInt(1, integerComplexity);
		updateStatement.setInt(2, creatorId);
		updateStatement.setTimestamp(3, dueDate);
		updateStatement.setTimestamp(4, activationDate);
		updateStatement.setTimestamp(5, resolutionDate);
		updateStatement.setLong(6, requestHistoryId);

		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		// Incremented once execute returns, regardless of how many rows were changed.
		updated++;
		timeUpdating += System.currentTimeMillis() - updateStart;
	}

	/**
	 * Skips null entries left when prepareStatement threw; closing stops at the first statement
	 * that throws.
	 */
	private void closeStatements(PreparedStatement... statements)
			throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null)
				s.close();
		}
	}
}
