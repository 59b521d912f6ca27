/*
 * Copies task data from the ODS REQUEST table into the TASK, TASK_DETAIL and TASK_REQUEST_LOOKUP
 * tables of the same schema. execute prepares every statement into fields, selects REQUEST rows
 * for one source changed since a given timestamp, and passes each row to processRecord.
 * processRecord finds an existing task by EXTERNAL_KEY2 and either inserts a task and detail row
 * (new id is MAX+1) or updates both. It then adds a task-to-request link if none exists. The
 * helpers rely on the statement fields that execute prepares and closes, and all of them add to
 * shared counters and timers that execute logs at the end.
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

// Move Task data into task table from request

public class Task {

	/**
	 * Number of REQUEST rows read. These counters are instance fields that are never reset, so
	 * they keep adding up across execute calls on the same object.
	 */
	private long selected;
	/**
	 * Adds one for each task update and one for each detail update, so an existing task adds 2.
	 */
	private long updated;
	/**
	 * Adds one for each insert into any of the three tables, so a new task with a new link adds 3.
	 */
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	/**
	 * Timers in milliseconds. timeLookingUp covers the existence checks and the MAX query, and
	 * fetchTime covers executeQuery plus each call to next.
	 */
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * Each statement is prepared once per execute and reused for every row by the helper methods.
	 * All of them are closed in execute's finally block.
	 */
	private PreparedStatement selectStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement insertStatementDtl;
	private PreparedStatement updateStatementDtl;
	private PreparedStatement processLookupStatement;
	private PreparedStatement insertLookupStatement;

	public boolean execute(Connection connection, Connection rds, String odsSchema, String calmSchema, String dwSchema,
			String dataMartSchema, String resourceGroupId, String modifiedSince, Log log, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(log, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean success = true;
		// Returns false after the start has been logged but before any statement exists, so no
		// finish or statistics logging happens.
		if (connection == null || rds == null) {
			return false;
		}
		ResultSet r = null;
		try {
			// The schema is placed with String.format inside double quotes, so the database treats
			// it as a quoted, case-sensitive identifier. Only the timestamp and the source id are
			// bound as parameters.
			selectStatement = connection.prepareStatement(String.format("SELECT \"PROJECT_ID\", \"OWNER_ID\", \"ITERATION_ID\", \"EXTERNAL_KEY2\", \"SOURCE_ID\", \"NAME\", \"REFERENCE_ID\", \"EXTERNAL_ID\", \"URL\", \"EXTERNAL_KEY1\", \"ACTUAL_WORK\", \"PLANNED_WORK\", \"RESOLVED_DATE\", \"REC_DATETIME\", \"REQUEST_ID\" FROM \"%s\".\"REQUEST\" WHERE \"REC_DATETIME\" >= ? AND \"SOURCE_ID\" = ? ", odsSchema));
			processStatement = connection.prepareStatement(String.format("SELECT \"TASK_ID\" FROM \"%s\".\"TASK\" WHERE \"EXTERNAL_KEY2\" = ? ", odsSchema));
			maxIdStatement = connection.prepareStatement(String.format("SELECT MAX(\"TASK_ID\") FROM \"%s\".\"TASK\"", odsSchema));
			insertStatement = connection.prepareStatement(String.format("INSERT INTO \"%s\".\"TASK\" (", odsSchema)
					+ "\"TASK_ID\", "
					+ "\"PROJECT_ID\", "
					+ "\"OWNER_ID\", "
					+ "\"ITERATION_ID\", "
					+ "\"EXTERNAL_KEY2\", "
					+ "\"SOURCE_ID\", "
					+ "\"NAME\", "
					+ "\"REFERENCE_ID\", "
					+ "\"EXTERNAL_ID\", "
					+ "\"URL\", "
					+ "\"EXTERNAL_KEY1\", "
					+ "\"REC_DATETIME\" "
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			insertStatementDtl = connection.prepareStatement(String.format("INSERT INTO \"%s\".\"TASK_DETAIL\" (", odsSchema)
					+ "\"TASK_ID\", "
					+ "\"ACTUAL_WORK\", "
					+ "\"PLANNED_WORK\", "
					+ "\"ACTUAL_FINISH\" "
					+ ") VALUES (?, ?, ?, ?)");
			updateStatement = connection.prepareStatement(String.format("UPDATE \"%s\".\"TASK\" SET ", odsSchema)
					+ "\"PROJECT_ID\" = ? , "
					+ "\"OWNER_ID\" = ? , "
					+ "\"ITERATION_ID\" = ? , "
					+ "\"EXTERNAL_KEY2\" = ? , "
					+ "\"SOURCE_ID\" = ? , "
					+ "\"NAME\" = ? , "
					+ "\"REFERENCE_ID\" = ? , "
					+ "\"EXTERNAL_ID\" = ? , "
					+ "\"URL\" = ? , "
					+ "\"EXTERNAL_KEY1\" = ? , "
					+ "\"REC_DATETIME\" = ? "
					+ "WHERE \"TASK_ID\" = ? ");
			updateStatementDtl = connection.prepareStatement(String.format("UPDATE \"%s\".\"TASK_DETAIL\" SET ", odsSchema) 
					+ "\"ACTUAL_WORK\" = ? , "
					+ "\"PLANNED_WORK\" = ? , "
					+ "\"ACTUAL_FINISH\" = ? "
					+ "WHERE \"TASK_ID\" = ? ");
			processLookupStatement = connection.prepareStatement(String.format("SELECT \"TASK_ID\" FROM \"%s\".\"TASK_REQUEST_LOOKUP\" WHERE \"TASK_ID\" = ? AND \"REQUEST_ID\" = ? ", odsSchema));
			insertLookupStatement = connection.prepareStatement(String.format("INSERT INTO \"%s\".\"TASK_REQUEST_LOOKUP\" (", odsSchema)
					+ "\"TASK_ID\", "
					+ "\"REQUEST_ID\" "
					+ ") VALUES (?, ?)");
			// Timestamp.valueOf accepts only the form yyyy-[m]m-[d]d hh:mm:ss[.f...]. Any other
			// string, or null, throws IllegalArgumentException, which the catch below turns into a
			// false result.
			selectStatement.setObject(1, Timestamp.valueOf(modifiedSince));
			selectStatement.setString(2, resourceGroupId);
			long fetchStart = System.currentTimeMillis();
			r = selectStatement.executeQuery();
			fetchTime+=(System.currentTimeMillis() - fetchStart);
			// Each call to next is timed separately, so fetchTime also includes the driver's row
			// fetching and not just the initial query.
			while (true) {
				fetchStart = System.currentTimeMillis();
				boolean b = r.next();
				fetchTime+=(System.currentTimeMillis() - fetchStart);
				if (!b) {
					break;
				}
				selected++;
				long projectId = r.getLong(1);
				long ownerId = r.getLong(2);
				long iterationId = r.getLong(3);
				String externalKey2 = r.getString(4);
				String dataSourceId = r.getString(5);
				String name = r.getString(6);
				String referenceId = r.getString(7);
				String externalId = r.getString(8);
				String url = r.getString(9);
				long externalKey1 = r.getLong(10);
				// Integer division truncates: 150 becomes 2 and 59 becomes 0. getLong returns 0
				// for SQL NULL, so a missing value is stored as 0.
				long actualWork = r.getLong(11) / 60;
				long plannedWork = r.getLong(12) / 60;
				Timestamp actualFinish = r.getTimestamp(13);
				Timestamp recDateTime = r.getTimestamp(14);
				long requestId = r.getLong(15);
				processRecord(projectId, ownerId, iterationId, externalKey2, dataSourceId, name, referenceId, externalId, url, externalKey1, 
						recDateTime, actualWork, plannedWork, actualFinish, requestId);
			}
		} catch (Exception e) {
			// A failure in any row stops the loop. The finally block still refreshes statistics,
			// closes resources and logs the finish with success false.
			log.error(e.getMessage(), e);
			success = false;
			return false;
		} finally {
			try {
				// Statistics are refreshed on both the success and failure paths. A
				// TeamRepositoryException here is only logged and does not change the result.
				dwService.updateStatistics(connection, odsSchema, "TASK");
				dwService.updateStatistics(connection, odsSchema, "TASK_DETAIL");
				dwService.updateStatistics(connection, odsSchema, "TASK_REQUEST_LOOKUP");
			} catch (TeamRepositoryException e1) {
				log.error(e1.getMessage(), e1);
			}
			try {
				if (r != null) {
					r.close();
				}
				// If closing throws, the finally block returns false and skips the record and time
				// logging below.
				closeStatements(selectStatement, processStatement, maxIdStatement, insertStatement, updateStatement, 
						insertStatementDtl, updateStatementDtl, processLookupStatement, insertLookupStatement);
			} catch (Exception e) {
				success = false;
				return false;
			}
			EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(log, this.getClass().getSimpleName(), success);
		}
		// Reached only when neither the catch nor the finally block has already returned.
		return true;
	}

	/**
	 * Finds a task by EXTERNAL_KEY2, then inserts or updates the task row and its detail row, then
	 * makes sure the task-to-request link exists. The result set is closed on every path, and SQL
	 * errors propagate to execute.
	 */
	private void processRecord(long projectId, long ownerId, long iterationId, String externalKey2, String dataSourceId, 
			String name, String referenceId, String externalId, String url, long externalKey1, 
			Timestamp recDateTime, long actualWork, long plannedWork,
			Timestamp actualFinish, long requestId) throws SQLException {
		ResultSet r = null;
		long taskId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, externalKey2);
			r = processStatement.executeQuery();
			// Only the first matching row is used. If several TASK rows share the key, which one
			// is chosen depends on the database's row order.
			while (r.next()) {
				taskId = r.getLong(1);
				break;
			}
			timeLookingUp+=(System.currentTimeMillis() - lookupStart);
			// insert or update
			if (taskId == -1) {
				taskId = insertRecord(projectId, ownerId, iterationId, externalKey2, dataSourceId, name, referenceId, externalId, url, externalKey1, recDateTime);
				insertRecordDtl(taskId, actualWork, plannedWork, actualFinish);
			} else {
				updateRecord(taskId, projectId, ownerId, iterationId, externalKey2, dataSourceId, name, referenceId, externalId, url, externalKey1, recDateTime);
				updateRecordDtl(taskId, actualWork, plannedWork, actualFinish);
			}
			// insert the lookup
			if (taskId != -1) {
				processLookupRecord(taskId, requestId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Builds the new id from MAX(TASK_ID) plus 1. On an empty table MAX yields NULL, which getLong
	 * reads as 0, so the first id is 1. With an existing maximum of 41 the new row gets 42.
	 */
	private long insertRecord(long projectId, long ownerId, long iterationId, String externalKey2, String dataSourceId, 
			String name, String referenceId, String externalId, String url, long externalKey1, Timestamp recDateTime) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		long taskId = -1;
		try {
			r = maxIdStatement.executeQuery();
			while (r.next()) {
				taskId = r.getLong(1);
				break;
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp+=(System.currentTimeMillis() - lookupStart);
		}
		taskId++;
		// The parameter indexes follow the column order in the INSERT text, with the generated id
		// first.
		insertStatement.setLong(1, taskId);
		insertStatement.setLong(2, projectId);
		insertStatement.setLong(3, ownerId);
		insertStatement.setLong(4, iterationId);
		insertStatement.setString(5, externalKey2);
		insertStatement.setString(6, dataSourceId);
		insertStatement.setString(7, name);
		insertStatement.setString(8, referenceId);
		insertStatement.setString(9, externalId);
		insertStatement.setString(10, url);
		insertStatement.setLong(11, externalKey1);
		insertStatement.setTimestamp(12, recDateTime);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting+=(System.currentTimeMillis() - insertStart);
		return taskId;
	}

	/**
	 * Writes the detail row under the id that insertRecord just produced, so it must run after
	 * that insert. ACTUAL_FINISH takes the request's RESOLVED_DATE.
	 */
	private void insertRecordDtl(long taskId, long actualWork, long plannedWork, Timestamp actualFinish) throws SQLException {
		insertStatementDtl.setLong(1, taskId);
		insertStatementDtl.setLong(2, actualWork);
		insertStatementDtl.setLong(3, plannedWork);
		insertStatementDtl.setObject(4, actualFinish);
		long insertStart = System.currentTimeMillis();
		insertStatementDtl.execute();
		inserted++;
		timeInserting+=(System.currentTimeMillis() - insertStart);
	}

	/**
	 * Overwrites every task column, including EXTERNAL_KEY2 with the value it was matched on.
	 * TASK_ID is bound last because it belongs to the WHERE clause.
	 */
	private void updateRecord(long taskId, long projectId, long ownerId, long iterationId, String externalKey2, String dataSourceId, 
			String name, String referenceId, String externalId, String url, long externalKey1, Timestamp recDateTime) throws SQLException {
		updateStatement.setLong(1, projectId);
		updateStatement.setLong(2, ownerId);
		updateStatement.setLong(3, iterationId);
		updateStatement.setString(4, externalKey2);
		updateStatement.setString(5, dataSourceId);
		updateStatement.setString(6, name);
		updateStatement.setString(7, referenceId);
		updateStatement.setString(8, externalId);
		updateStatement.setString(9, url);
		updateStatement.setLong(10, externalKey1);
		updateStatement.setTimestamp(11, recDateTime);
		updateStatement.setLong(12, taskId);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating+=(System.currentTimeMillis() - updateStart);
	}

	/**
	 * The update count is not read, so updated rises even when no TASK_DETAIL row exists for this
	 * task and nothing changes.
	 */
	private void updateRecordDtl(long taskId, long actualWork, long plannedWork, 
			Timestamp actualFinish) throws SQLException {
		updateStatementDtl.setLong(1, actualWork);
		updateStatementDtl.setLong(2, plannedWork);
		updateStatementDtl.setObject(3, actualFinish);
		updateStatementDtl.setLong(4, taskId);
		long updateStart = System.currentTimeMillis();
		updateStatementDtl.execute();
		updated++;
		timeUpdating+=(System.currentTimeMillis() - updateStart);
	}

	/**
	 * Keeps at most one link for each task and request pair from this code path. Re-running over
	 * the same time window therefore adds no second link for a pair already stored.
	 */
	private void processLookupRecord(long taskId, long requestId) throws SQLException {
		ResultSet r = null;
		long existingTaskId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			processLookupStatement.setLong(1, taskId);
			processLookupStatement.setLong(2, requestId);
			r = processLookupStatement.executeQuery();
			while (r.next()) {
				existingTaskId = r.getLong(1);
				break;
			}
			timeLookingUp+=(System.currentTimeMillis() - lookupStart);
			// insert if it doesn't already exist
			if (existingTaskId == -1) {
				insertLookupRecord(taskId, requestId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Called only after processLookupRecord finds no existing pair. The new link counts toward
	 * inserted.
	 */
	private void insertLookupRecord(long taskId, long requestId) throws SQLException {
		insertLookupStatement.setLong(1, taskId);
		insertLookupStatement.setLong(2, requestId);
		long insertStart = System.currentTimeMillis();
		insertLookupStatement.execute();
		inserted++;
		timeInserting+=(System.currentTimeMillis() - insertStart);
	}

	/**
	 * Null entries are skipped. The first close that throws stops the loop, and the exception
	 * reaches execute's finally block.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
}
