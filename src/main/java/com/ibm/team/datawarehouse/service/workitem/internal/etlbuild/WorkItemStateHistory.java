/*
 * Rebuilds the ODS REQUEST_STATE_HISTORY table from the CALM REQUEST_HISTORY table, keeping one
 * row per history entry whose state or status differs from the entry before it. execute prepares
 * the four statements held in fields and runs one source query. For each row it works out the days
 * spent in the previous state and hands the row to processRecord. processRecord finds an existing
 * target row by EXTERNAL_KEY2 and calls updateRecord or insertRecord. The counters and timers are
 * fields that are never reset, so they add up over every run on the same instance.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class WorkItemStateHistory {
	
	/**
	 * Equals 86,400,000, which fits in an int. It floors the since-timestamp to a day boundary and
	 * turns a millisecond span into whole days.
	 */
	private final static int MILLIS_IN_ONE_DAY = 1000*60*60*24;

	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Lookup time covers both the EXTERNAL_KEY2 query and the MAX id query. Fetch time covers
	 * executeQuery and every next call.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * These are prepared in each execute call and closed in its finally block, so the helper
	 * methods only work while execute is running.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName,
			String CALMSchemaName,
			String DWSchemaName,
			String modifiedSince,
			Log logger,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		
		// This check comes before the try, so a null connection skips the statistics update, the
		// closing and the finish log, even though the start was already logged.
		if (dataWarehouseConnection == null) {
			succeeded = false;
			return false;
		}

		PreparedStatement s = null;
		ResultSet r = null;

		try {
			// The target row is matched on EXTERNAL_KEY2 alone; if several rows share that key,
			// processRecord uses the first one returned.
			processStatement  =  dataWarehouseConnection.prepareStatement(String.format("SELECT \"REQUEST_STATE_HISTORY_ID\" FROM \"%s\".\"REQUEST_STATE_HISTORY\" WHERE \"EXTERNAL_KEY2\" = ?", ODSSchemaName));;
			// MAX over an empty table gives SQL NULL, which getLong reads as 0, so the first
			// inserted id is 1.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"REQUEST_STATE_HISTORY_ID\") FROM \"%s\".\"REQUEST_STATE_HISTORY\"", ODSSchemaName));
			
			insertStatement = dataWarehouseConnection.prepareStatement(
					String.format("INSERT INTO \"%s\".\"REQUEST_STATE_HISTORY\" (", ODSSchemaName)
					+ "\"REQUEST_STATE_HISTORY_ID\", "
					+ "\"REQUEST_ID\", "
					+ "\"REQUEST_STATE_ID\", "
					+ "\"REQUEST_STATUS_ID\", "
					+ "\"REC_DATETIME\", "
					+ "\"PREV_REQUEST_STATE_ID\", "
					+ "\"PREV_REQUEST_STATUS_ID\", "
					+ "\"DAYS_IN_STATE\", "
					+ "\"EXTERNAL_KEY1\", "
					+ "\"EXTERNAL_KEY2\", "
					+ "\"SOURCE_ID\"" + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
					);

			updateStatement = dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"REQUEST_STATE_HISTORY\" ", ODSSchemaName)
					+ "SET \"REQUEST_ID\" = ?, "
					+ "\"REQUEST_STATE_ID\" = ?, "
					+ "\"REQUEST_STATUS_ID\" = ?, "
					+ "\"REC_DATETIME\" = ?, "
					+ "\"PREV_REQUEST_STATE_ID\" = ?, "
					+ "\"PREV_REQUEST_STATUS_ID\" = ?, "
					+ "\"DAYS_IN_STATE\" = ?, "
					+ "\"EXTERNAL_KEY1\" = ?, "
					+ "\"EXTERNAL_KEY2\" = ?, "
					+ "\"SOURCE_ID\" = ? "
					+ "WHERE \"REQUEST_STATE_HISTORY_ID\" = ?");  
			
			long startFetch = System.currentTimeMillis();			
			
			// Pairs each history row H with its previous row HP only when the state or status
			// changed. It joins HM, the earliest REC_DATETIME for HP's request, state and status,
			// so MIN_DATE marks when the previous state began. Rows whose REQUEST_ID is -1 or less
			// are dropped, and the outer join leaves MIN_DATE null when no group matches.
			s = dataWarehouseConnection.prepareStatement(
					String.format("  SELECT H.\"REQUEST_HISTORY_ID\", H.\"REQUEST_ID\", H.\"REQUEST_STATE_ID\",  HP.\"REQUEST_STATE_ID\", H.\"REQUEST_STATUS_ID\",  HP.\"REQUEST_STATUS_ID\", H.\"REC_DATETIME\",  HM.\"MIN_DATE\",  HP.\"REQUEST_HISTORY_ID\",  H.\"EXTERNAL_KEY1\", H.\"EXTERNAL_KEY2\", H.\"SOURCE_ID\"  FROM \"%s\".REQUEST_HISTORY H JOIN \"%s\".\"REQUEST_HISTORY\" HP ON HP.\"REQUEST_HISTORY_ID\" = H.\"PREV_REQUEST_HISTORY_ID\"    AND (HP.\"REQUEST_STATE_ID\" <> H.\"REQUEST_STATE_ID\"    OR HP.\"REQUEST_STATUS_ID\" <> H.\"REQUEST_STATUS_ID\") LEFT OUTER JOIN (        SELECT \"REQUEST_ID\", \"REQUEST_STATE_ID\", \"REQUEST_STATUS_ID\",          MIN(\"REC_DATETIME\") AS MIN_DATE          FROM \"%s\".\"REQUEST_HISTORY\"          WHERE \"REQUEST_ID\" > -1          GROUP BY \"REQUEST_ID\", \"REQUEST_STATE_ID\", \"REQUEST_STATUS_ID\") HM ON HM.\"REQUEST_ID\" = HP.\"REQUEST_ID\" AND HM.\"REQUEST_STATE_ID\" = HP.\"REQUEST_STATE_ID\"    AND HM.\"REQUEST_STATUS_ID\" = HP.\"REQUEST_STATUS_ID\"  WHERE H.\"REQUEST_ID\" >-1 and H.\"REC_DATE\" >= ?",
							CALMSchemaName, CALMSchemaName, CALMSchemaName));
			// modifiedSince must be in the format Timestamp.valueOf parses. Its epoch milliseconds
			// are floored to a whole day: 129,600,000 / 86,400,000 = 1, and 1 × 86,400,000 =
			// 86,400,000. As a result, every row from that day on is read again.
			s.setObject(1, new Timestamp((Timestamp.valueOf(modifiedSince).getTime()/MILLIS_IN_ONE_DAY)*MILLIS_IN_ONE_DAY));
			r = s.executeQuery();
			fetchTime += System.currentTimeMillis() - startFetch;
			
			// Each next call is timed on its own, so fetchTime leaves out the time spent in
			// processRecord.
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone)
					break;

				selected += 1;

				long requestId = r.getInt(2);
				long requestStateId = r.getInt(3);
				long prevRequestStateId = r.getInt(4);
				long requestStatusId = r.getInt(5);
				long prevRequestStatusId = r.getInt(6);
				
				Timestamp changeDate = r.getTimestamp(7);
				Timestamp firstDate = r.getTimestamp(8);
				long prevRequestHistoryId = r.getLong(9);

				long millisInState = 0;
				// Falls back to 0 days when the previous history id is -1 or either date is null.
				// Otherwise the span runs from the first time the previous state and status were
				// recorded up to this change.
				if (prevRequestHistoryId == -1 || changeDate == null || firstDate == null) {
					millisInState = 0;
				} else {
					millisInState = changeDate.getTime() - firstDate.getTime();
				}
				// Integer division drops any partial day: 250,560,000 ms (2.9 days) gives 2.
				long daysInState = millisInState/MILLIS_IN_ONE_DAY;
				
				long externalKey1 = r.getInt(10);
				String externalKey2 = r.getString(11);
				String sourceId = r.getString(12);
				
				processRecord(requestId, requestStateId, requestStatusId, changeDate, prevRequestStateId, prevRequestStatusId, daysInState, externalKey1, externalKey2, sourceId);
			}
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			// Statistics are refreshed after success and after failure alike; a
			// TeamRepositoryException here is only logged.
			try {
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_STATE_HISTORY");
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
				// A return inside finally replaces the value from the try or catch, so a failure
				// while closing makes execute return false and skips the logging below.
				return false;
			}			
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = (System.currentTimeMillis() - startTime);
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}

	}
	
	/**
	 * A -1 sentinel marks a missing row, which leads to an insert; a found row has all its columns
	 * updated. Any SQLException ends the whole run in execute.
	 */
	private void processRecord(long requestId, long requestStateId, long requestStatusId, Timestamp changeDate, long prevRequestStateId, long prevRequestStatusId, long daysInState, long externalKey1, String externalKey2, String sourceId) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, externalKey2);
			r = processStatement.executeQuery();
			
			long requestStateHistoryId = -1;
			
			if (r.next()) {
				requestStateHistoryId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			if (requestStateHistoryId == -1) {
				insertRecord(requestId, requestStateId, requestStatusId, changeDate, prevRequestStateId, prevRequestStatusId, daysInState, externalKey1, externalKey2, sourceId);
			} else {
				updateRecord(requestStateHistoryId, requestId, requestStateId, requestStatusId, changeDate, prevRequestStateId, prevRequestStatusId, daysInState, externalKey1, externalKey2, sourceId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * The id is MAX plus one, read again before every insert, so rows inserted earlier in this run
	 * are included.
	 */
	private void insertRecord(long requestId, long requestStateId, long requestStatusId, Timestamp changeDate, long prevRequestStateId, long prevRequestStatusId, long daysInState, long externalKey1, String externalKey2, String sourceId) throws SQLException {
		ResultSet r = null;
		long requestStateHistoryId = -1;
		long lookupStart = System.currentTimeMillis();
		try {	
			r = maxIdStatement.executeQuery();
			
			if (r.next()) {
				requestStateHistoryId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
		}
		insertStatement.setLong(1, requestStateHistoryId+1);
		insertStatement.setLong(2, requestId);
		insertStatement.setLong(3, requestStateId);
		insertStatement.setLong(4, requestStatusId);
		insertStatement.setTimestamp(5, changeDate);
		insertStatement.setLong(6, prevRequestStateId);
		insertStatement.setLong(7, prevRequestStatusId);
		insertStatement.setLong(8, daysInState);
		insertStatement.setLong(9, externalKey1);
		insertStatement.setString(10, externalKey2);
		insertStatement.setString(11, sourceId);

		long insertStart = System.currentTimeMillis();
		insertStatement.execute();

		// The counter and timer only advance after execute returns, so a failed insert is not
		// counted.
		inserted += 1;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	/**
	 * Parameters follow the SET list, with the matched REQUEST_STATE_HISTORY_ID last for the WHERE
	 * clause.
	 */
	private void updateRecord(long requestStateHistoryId, long requestId, long requestStateId, long requestStatusId, Timestamp changeDate, long prevRequestStateId, long prevRequestStatusId, long daysInState, long externalKey1, String externalKey2, String sourceId) throws SQLException {
		updateStatement.setLong(1, requestId);
		updateStatement.setLong(2, requestStateId);
		updateStatement.setLong(3, requestStatusId);
		updateStatement.setTimestamp(4, changeDate);
		updateStatement.setLong(5, prevRequestStateId);
		updateStatement.setLong(6, prevRequestStatusId);
		updateStatement.setLong(7, daysInState);
		updateStatement.setLong(8, externalKey1);
		updateStatement.setString(9, externalKey2);
		updateStatement.setString(10, sourceId);
		updateStatement.setLong(11, requestStateHistoryId);

		long updateStart = System.currentTimeMillis();
		updateStatement.execute();

		updated += 1;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
	
	/**
	 * Null entries are skipped, so this works even when execute failed before preparing every
	 * statement.
	 */
	private void closeStatements(PreparedStatement ... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
}
