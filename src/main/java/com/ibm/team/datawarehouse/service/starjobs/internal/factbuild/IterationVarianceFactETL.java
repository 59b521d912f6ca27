/*
 * Builds the iteration variance fact tables in the data warehouse from operational (ODS)
 * iteration, baseline and task data. execute looks up the next free fact id and today's date key,
 * then runs one aggregate query that yields a row per iteration/baseline/project group. For each
 * row it checks whether a fact already exists for that key and date, then calls updateRecord or
 * insertRecord, which queue batched statements on shared prepared-statement fields. Each row's
 * batches are flushed before the next row is read. Statistics refresh, resource closing and timing
 * and count logging always run afterwards, except when the connection is null.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Holds per-run state in fields: the statements shared by execute, insertRecord and updateRecord,
 * and timing and count totals that are never reset, so they add up across calls on the same
 * instance.
 */
public class IterationVarianceFactETL implements IStarETLBuild {

	/* Prepared Statements for the iteration Metrics fact table */
	private Statement iterationMetricsFactSelectStmt;

	/**
	 * Receives inserts into F_TASK_ITER_VARIANCE_METRICS only from insertRecord, and is flushed
	 * once per source row.
	 */
	private PreparedStatement iterationMetricsInsertStmt;

	/**
	 * Receives inserts into F_C_TASK_ITE_VARIANCE_METRICS from both insertRecord and updateRecord,
	 * so every source row adds one row to this table.
	 */
	private PreparedStatement iterationCMetricsInsertStmt;

	/**
	 * Filled only by updateRecord; the fact id is its last parameter because it sits in the WHERE
	 * clause.
	 */
	private PreparedStatement iterationMetricsUpdateStmt;

	/**
	 * Existence check keyed on iteration, baseline, project and date id, in that parameter order.
	 */
	private PreparedStatement iterationMetricsSelectStmt;

	/**
	 * Runs the max-id lookup; it is closed right after and again in closePrepareSqlStatements,
	 * where a second close has no effect under JDBC.
	 */
	private Statement statement;

	/**
	 * Runs the date-key lookup and, like statement, is closed both in execute and in
	 * closePrepareSqlStatements.
	 */
	private PreparedStatement prepStatement;

	/* For performance logging */
	private long selected;

	/**
	 * Counts rows sent to the update path.
	 */
	private long updated;

	/**
	 * Incremented once per source row on both paths, so it ends equal to selected even though the
	 * insert path queues two rows.
	 */
	private long inserted;

	private long timeUpdating;

	private long timeInserting;

	/**
	 * Covers the max-id query, the date-key query and each per-row existence check.
	 */
	private long timeLookingUp;

	/**
	 * Covers running the ODS fact query and every resultSet.next() call, so row streaming time is
	 * counted too.
	 */
	private long fetchTime;

	/**
	 * Set only in the innermost finally, from startTime to just before the time logging.
	 */
	private long totalTime;

	/* Get D_DATE.DATE_ID based on the current date */
	private final String getETLDateId = "SELECT DATE_ID FROM " + ETLUtil.dwSchemaNameStub + ".D_DATE WHERE PERIOD_START_DATE=?";

	/* Select Iteration Metrics facts from ODS */
	private final String getFacts = "SELECT COUNT(TB.TASK_ID) AS TOTAL_TASKS, ID.ITERATION_ID, IB.BASELINE_ID, I.PROJECT_ID, ID.PLANNED_WORK, ID.ACTUAL_WORK, "
			+ "IB.PLANNED_WORK AS BASELINE_WORK, ID.PLANNED_DURATION, ID.ACTUAL_DURATION, "
			+ "IB.PLANNED_DURATION AS BASELINE_DURATION, (ID.PLANNED_FINISH-IB.PLANNED_FINISH) AS PLANNED_FINISH_VARIANCE, "
			+ "(ID.ACTUAL_FINISH-ID.PLANNED_FINISH) AS ACTUAL_FINISH_VARIANCE, (ID.ACTUAL_FINISH-IB.PLANNED_FINISH) AS BASELINE_FINISH_VARIANCE, "
			+ "(ID.PLANNED_WORK-IB.PLANNED_WORK) AS PLANNED_WORK_VARIANCE, (ID.ACTUAL_WORK-ID.PLANNED_WORK) AS ACTUAL_WORK_VARIANCE, "
			+ "(ID.ACTUAL_WORK-IB.PLANNED_WORK) AS BASELINE_WORK_VARIANCE FROM " + ETLUtil.odsSchemaNameStub + ".ITERATION_DETAIL ID  "
			+ "JOIN "
			+ ETLUtil.odsSchemaNameStub
			+ ".ITERATION_BASELINE IB ON IB.ITERATION_ID=ID.ITERATION_ID "
			+ "JOIN "
			+ ETLUtil.odsSchemaNameStub
			+ ".ITERATION I ON I.ITERATION_ID=ID.ITERATION_ID "
			+ "JOIN "
			+ ETLUtil.odsSchemaNameStub
			+ ".TASK_BASELINE TB ON IB.BASELINE_ID=TB.BASELINE_ID "
			+ "GROUP BY ID.ITERATION_ID, IB.BASELINE_ID, I.PROJECT_ID, ID.PLANNED_DURATION, ID.ACTUAL_DURATION, IB.PLANNED_DURATION, "
			+ "ID.PLANNED_FINISH, ID.PLANNED_WORK,ID.ACTUAL_WORK,IB.PLANNED_WORK,  ID.ACTUAL_FINISH, IB.PLANNED_FINISH, ID.ACTUAL_DURATION";

	/* Select Iteration Metrics facts from ODS (Derby) */
	private final String derby_getFacts = "SELECT COUNT(TB.TASK_ID) AS TOTAL_TASKS, ID.ITERATION_ID, IB.BASELINE_ID, I.PROJECT_ID, ID.PLANNED_WORK, "
			+ "ID.ACTUAL_WORK, IB.PLANNED_WORK AS BASELINE_WORK, ID.PLANNED_DURATION, ID.ACTUAL_DURATION, IB.PLANNED_DURATION AS BASELINE_DURATION, "
			+ "{fn TIMESTAMPDIFF(SQL_TSI_DAY,IB.PLANNED_FINISH,ID.PLANNED_FINISH)} AS PLANNED_FINISH_VARIANCE, "
			+ "{fn TIMESTAMPDIFF(SQL_TSI_DAY,ID.PLANNED_FINISH,ID.ACTUAL_FINISH)} AS ACTUAL_FINISH_VARIANCE, "
			+ "{fn TIMESTAMPDIFF(SQL_TSI_DAY,IB.PLANNED_FINISH,ID.ACTUAL_FINISH)} AS BASELINE_FINISH_VARIANCE, "
			+ "ID.PLANNED_WORK-IB.PLANNED_WORK AS PLANNED_WORK_VARIANCE, "
			+ "ID.ACTUAL_WORK-ID.PLANNED_WORK AS ACTUAL_WORK_VARIANCE, "
			+ "ID.ACTUAL_WORK-IB.PLANNED_WORK AS BASELINE_WORK_VARIANCE  "
			+ "FROM \""
			+ ETLUtil.odsSchemaNameStub
			+ "\".\"ITERATION_DETAIL\" ID  "
			+ "JOIN \""
			+ ETLUtil.odsSchemaNameStub
			+ "\".\"ITERATION_BASELINE\" IB ON IB.ITERATION_ID=ID.ITERATION_ID "
			+ "JOIN \""
			+ ETLUtil.odsSchemaNameStub
			+ "\".\"ITERATION\" I ON I.ITERATION_ID=ID.ITERATION_ID "
			+ "JOIN \""
			+ ETLUtil.odsSchemaNameStub
			+ "\".\"TASK_BASELINE\" TB ON IB.BASELINE_ID=TB.BASELINE_ID "
			+ "GROUP BY ID.ITERATION_ID, IB.BASELINE_ID, I.PROJECT_ID, ID.PLANNED_DURATION, ID.ACTUAL_DURATION, "
			+ "IB.PLANNED_DURATION, ID.PLANNED_FINISH, ID.PLANNED_WORK,ID.ACTUAL_WORK,IB.PLANNED_WORK,  "
			+ "ID.ACTUAL_FINISH, IB.PLANNED_FINISH, ID.ACTUAL_DURATION";

	/* Select Max F_TASKVAR_MET_ID from the fact table */
	private final String getMaxMetricId = "SELECT MAX(F_TASKVAR_MET_ID) AS MAX_ID FROM " + ETLUtil.dwSchemaNameStub
			+ ".F_TASK_ITER_VARIANCE_METRICS";

	/* Try to find existing iteration fact record in DW */
	private final String getFact = "SELECT F_TASKVAR_MET_ID FROM " + ETLUtil.dwSchemaNameStub
			+ ".F_TASK_ITER_VARIANCE_METRICS WHERE ITERATION_ID=? AND BASELINE_ID=? AND PROJECT_ID=? AND DATE_ID=?";

	/* Insert a new iteration metrics record in DW */
	private final String insertFact = "INSERT INTO "
			+ ETLUtil.dwSchemaNameStub
			+ ".F_TASK_ITER_VARIANCE_METRICS(F_TASKVAR_MET_ID, DATE_ID, BASELINE_ID, ITERATION_ID, PROJECT_ID, ACTUAL_FINISH_VARIANCE, PLANNED_FINISH_VARIANCE, "
			+ "BASELINE_FINISH_VARIANCE, ACTUAL_COST_VARIANCE, PLANNED_COST_VARIANCE, BASELINE_COST_VARIANCE, "
			+ "TOTAL_ACTUAL_COST, TOTAL_PLANNED_COST, TOTAL_BASELINE_COST, "
			+ "ACTUAL_WORK_VARIANCE, PLANNED_WORK_VARIANCE, BASELINE_WORK_VARIANCE, TOTAL_ACTUAL_WORK, TOTAL_PLANNED_WORK, "
			+ "TOTAL_BASELINE_WORK, BASELINE_DURATION, ACTUAL_DURATION, PLANNED_DURATION, TOTAL_TASKS, REC_DATETIME) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/* Update an existing iteration metrics record in DW */
	private final String updateFact = "UPDATE "
			+ ETLUtil.dwSchemaNameStub
			+ ".F_TASK_ITER_VARIANCE_METRICS SET DATE_ID=?, BASELINE_ID=?, ITERATION_ID=?, PROJECT_ID=?, ACTUAL_FINISH_VARIANCE=?, PLANNED_FINISH_VARIANCE=?, "
			+ "BASELINE_FINISH_VARIANCE=?, ACTUAL_COST_VARIANCE=?, PLANNED_COST_VARIANCE=?, BASELINE_COST_VARIANCE=?, "
			+ "TOTAL_ACTUAL_COST=?, TOTAL_PLANNED_COST=?, TOTAL_BASELINE_COST=?,"
			+ " ACTUAL_WORK_VARIANCE=?, PLANNED_WORK_VARIANCE=?, BASELINE_WORK_VARIANCE=?, TOTAL_ACTUAL_WORK=?, TOTAL_PLANNED_WORK=?, "
			+ "TOTAL_BASELINE_WORK=?, BASELINE_DURATION=?, ACTUAL_DURATION=?, "
			+ "PLANNED_DURATION=?, TOTAL_TASKS=?, REC_DATETIME=? WHERE F_TASKVAR_MET_ID=?";
	/* Insert a new iteration metrics record in the F_C_ table in DW */
	private final String insertCFact = "INSERT INTO "
			+ ETLUtil.dwSchemaNameStub
			+ ".F_C_TASK_ITE_VARIANCE_METRICS(F_TASKVAR_MET_ID, DATE_ID, BASELINE_ID, ITERATION_ID, PROJECT_ID, ACTUAL_FINISH_VARIANCE, PLANNED_FINISH_VARIANCE, "
			+ "BASELINE_FINISH_VARIANCE, ACTUAL_COST_VARIANCE, PLANNED_COST_VARIANCE, BASELINE_COST_VARIANCE, "
			+ "TOTAL_ACTUAL_COST, TOTAL_PLANNED_COST, TOTAL_BASELINE_COST, "
			+ "ACTUAL_WORK_VARIANCE, PLANNED_WORK_VARIANCE, BASELINE_WORK_VARIANCE, TOTAL_ACTUAL_WORK, TOTAL_PLANNED_WORK, "
			+ "TOTAL_BASELINE_WORK, BASELINE_DURATION, ACTUAL_DURATION, PLANNED_DURATION, TOTAL_TASKS, REC_DATETIME) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/* Updates this fact table */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean flag = true;
		String sqlquery;
		ResultSet resultSet = null;
		ResultSet result = null;
		// This check sits before the try, so returning here skips the statistics refresh and the
		// closing time and finish logging.
		if (dataWarehouseConnection == null) {
			logger.info("The connection is null. Returning false and not continuing with the processing of " + this.getClass().getName());
			return false;
		}

		// MAX over an empty table is SQL NULL, which getLong reads as 0, so the first new fact
		// gets id 1; with an existing maximum of 41, new rows get 42, 43 and so on.
		long maxId = -1;
		try {
			long t1;
			/* Pick the fact query for the database vendor */
			if (dbVendor.indexOf("derby") == 0) {
				// indexOf(...) == 0 is a case-sensitive starts-with test. The Derby query uses the
				// JDBC TIMESTAMPDIFF escape to give finish variances in whole days (baseline
				// finish on day 10 and planned finish on day 13 gives 3) and quotes the names as
				// delimited identifiers; the other query subtracts the timestamps directly and
				// leaves the result type to the database.
				sqlquery = derby_getFacts;
			} else {
				sqlquery = getFacts;
			}

			/* Query the max task metrics id from fact table */
			statement = dataWarehouseConnection.createStatement();
			t1 = System.currentTimeMillis();
			// String.replace swaps every occurrence of the schema stub for the real DW schema
			// name.
			resultSet = statement.executeQuery(getMaxMetricId.replace(ETLUtil.dwSchemaNameStub, DWSchemaName));
			if (resultSet.next()) {
				maxId = resultSet.getLong("MAX_ID");
			}
			timeLookingUp += System.currentTimeMillis() - t1;

			statement.close();

			/* Query to get etlDateId */
			prepStatement = dataWarehouseConnection.prepareStatement(getETLDateId.replace(ETLUtil.dwSchemaNameStub, DWSchemaName));
			// The JVM's current date picks the D_DATE row whose PERIOD_START_DATE matches; that
			// one key is used for every fact in this run, so a rerun on the same day finds and
			// updates the same facts.
			prepStatement.setDate(1, new Date(new java.util.Date().getTime()));
			t1 = System.currentTimeMillis();
			resultSet = prepStatement.executeQuery();
			Long etlDateId;
			if (resultSet.next()) {
				etlDateId = resultSet.getLong("DATE_ID");
			} else {
				logger.info("DATE_ID returned is not valid. Verify that D_DATE table in the " + DWSchemaName
						+ " schema in DW contains valid values for the current date.");
				// Returning from inside the try still runs the finally blocks, so statistics are
				// refreshed and resources closed here too.
				return false;
			}
			timeLookingUp += System.currentTimeMillis() - t1;
			prepStatement.close();

			iterationMetricsFactSelectStmt = dataWarehouseConnection.createStatement();
			t1 = System.currentTimeMillis();
			// The inner join with TASK_BASELINE drops baselines that have no task rows; for the
			// rest, TOTAL_TASKS is the number of task rows in the group's baseline.
			resultSet = iterationMetricsFactSelectStmt.executeQuery(sqlquery.replace(ETLUtil.odsSchemaNameStub, ODSSchemaName));
			fetchTime += System.currentTimeMillis() - t1;

			// Must run before the loop, because insertRecord, updateRecord and the existence check
			// all use the statement fields it sets.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName);

			boolean next = true;
			while (true) {
				t1 = System.currentTimeMillis();
				// next() is timed on its own so that fetching rows counts toward fetchTime, not
				// toward lookup time.
				next = resultSet.next();
				fetchTime += System.currentTimeMillis() - t1;
				if (!next)
					break;

				// getLong returns 0 for SQL NULL, so a missing finish date, work or duration
				// becomes 0 in the fact rather than a null.
				Long iterationId = resultSet.getLong("ITERATION_ID");
				Long baselineId = resultSet.getLong("BASELINE_ID");
				Long projectId = resultSet.getLong("PROJECT_ID");
				Long plannedWork = resultSet.getLong("PLANNED_WORK");
				Long actualWork = resultSet.getLong("ACTUAL_WORK");
				Long baselineWork = resultSet.getLong("BASELINE_WORK");
				Long plannedDuration = resultSet.getLong("PLANNED_DURATION");
				Long actualDuration = resultSet.getLong("ACTUAL_DURATION");
				Long baselineDuration = resultSet.getLong("BASELINE_DURATION");
				Long plannedFinishVariance = resultSet.getLong("PLANNED_FINISH_VARIANCE");
				Long actualFinishVariance = resultSet.getLong("ACTUAL_FINISH_VARIANCE");
				Long baselineFinishVariance = resultSet.getLong("BASELINE_FINISH_VARIANCE");
				Long plannedWorkVariance = resultSet.getLong("PLANNED_WORK_VARIANCE");
				Long actualWorkVariance = resultSet.getLong("ACTUAL_WORK_VARIANCE");
				Long baselineWorkVariance = resultSet.getLong("BASELINE_WORK_VARIANCE");
				Long totalTasks = resultSet.getLong("TOTAL_TASKS");

				iterationMetricsSelectStmt.setLong(1, iterationId);
				iterationMetricsSelectStmt.setLong(2, baselineId);
				iterationMetricsSelectStmt.setLong(3, projectId);
				iterationMetricsSelectStmt.setLong(4, etlDateId);

				selected++;
				t1 = System.currentTimeMillis();
				// Re-executing the same PreparedStatement closes the ResultSet it returned for the
				// previous row, under JDBC rules.
				result = iterationMetricsSelectStmt.executeQuery();
				if (result.next()) {
					timeLookingUp += System.currentTimeMillis() - t1;
					// Existing fact for today: the main table row is updated in place under its
					// id, and a new F_C_ row with that same id is queued.
					updateRecord(result.getLong("F_TASKVAR_MET_ID"), etlDateId, baselineId, iterationId, projectId, actualFinishVariance,
							plannedFinishVariance, baselineFinishVariance, actualWorkVariance, plannedWorkVariance, baselineWorkVariance, actualWork,
							plannedWork, baselineWork, baselineDuration, actualDuration, plannedDuration, totalTasks, new java.util.Date());
				} else {
					timeLookingUp += System.currentTimeMillis() - t1;
					// Pre-increment gives each new fact an id one above the last used, starting
					// from the maximum read earlier.
					insertRecord(++maxId, etlDateId, baselineId, iterationId, projectId, actualFinishVariance, plannedFinishVariance,
							baselineFinishVariance, actualWorkVariance, plannedWorkVariance, baselineWorkVariance, actualWork, plannedWork, baselineWork,
							baselineDuration, actualDuration, plannedDuration, totalTasks, new java.util.Date());
				}

				t1 = System.currentTimeMillis();
				// Batches are flushed after every row, so each holds at most one statement; the
				// batch for the path not taken is empty, and executing it sends nothing.
				iterationMetricsInsertStmt.executeBatch();
				iterationCMetricsInsertStmt.executeBatch();
				timeInserting += System.currentTimeMillis() - t1;

				t1 = System.currentTimeMillis();
				// Updates are flushed after the inserts for the same row.
				iterationMetricsUpdateStmt.executeBatch();
				timeUpdating += System.currentTimeMillis() - t1;

			}

		} catch (SQLException e) {
			// Any SQL failure ends the loop; statements for earlier rows have already been
			// executed, and the run is reported as failed.
			logger.error(e.getMessage(), e);
			flag = false;
		} finally {
			try {
				// Statistics for both fact tables are refreshed even after a failure or an early
				// return; an error here is only logged and does not change flag.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_TASK_ITER_VARIANCE_METRICS");
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_C_TASK_ITE_VARIANCE_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			// Release resources regardless
			try {
				// resultSet points to the last query assigned to it, and result to the last
				// existence lookup; earlier result sets were closed with their statements.
				if (resultSet != null) {
					resultSet.close();
				}
				if (result != null) {
					result.close();
				}
				closePrepareSqlStatements();
			} catch (SQLException e) {
				// A close failure marks the run failed without logging the exception.
				flag = false;
			} finally {
				// The counts and times logged are totals kept since this instance was created.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), flag);
			}
		}
		return flag;
	}

	/**
	 * Only the DW schema stub is replaced, because all four statements target warehouse tables;
	 * each call assigns new statements to the shared fields.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName) throws SQLException {

		iterationMetricsSelectStmt = dataWarehouseConnection.prepareStatement(getFact.replace(ETLUtil.dwSchemaNameStub, dwSchemaName));
		iterationCMetricsInsertStmt = dataWarehouseConnection.prepareStatement(insertCFact.replace(ETLUtil.dwSchemaNameStub, dwSchemaName));
		iterationMetricsInsertStmt = dataWarehouseConnection.prepareStatement(insertFact.replace(ETLUtil.dwSchemaNameStub, dwSchemaName));
		iterationMetricsUpdateStmt = dataWarehouseConnection.prepareStatement(updateFact.replace(ETLUtil.dwSchemaNameStub, dwSchemaName));
	}

	/**
	 * Closes each statement field that was ever set; if one close throws, the exception passes to
	 * execute and the statements after it in this order are not closed.
	 */
	private void closePrepareSqlStatements() throws SQLException {
		if (iterationMetricsFactSelectStmt != null) {
			iterationMetricsFactSelectStmt.close();
		}
		if (iterationCMetricsInsertStmt != null) {
			iterationCMetricsInsertStmt.close();
		}
		if (iterationMetricsInsertStmt != null) {
			iterationMetricsInsertStmt.close();
		}
		if (iterationMetricsUpdateStmt != null) {
			iterationMetricsUpdateStmt.close();
		}
		if (iterationMetricsSelectStmt != null) {
			iterationMetricsSelectStmt.close();
		}
		if (statement != null) {
			statement.close();
		}
		if (prepStatement != null) {
			prepStatement.close();
		}
	}

	/**
	 * Binds the same 25 values to both insert statements and queues them with the same fact id, so
	 * the two tables get matching rows for a new fact.
	 */
	private void insertRecord(long taskVarMetID, Long etlDateId, Long baselineId, Long iterationId, Long projectId, Long actualFinishVariance,
			Long plannedFinishVariance, Long baselineFinishVariance, Long actualWorkVariance, Long plannedWorkVariance, Long baselineWorkVariance,
			Long actualWork, Long plannedWork, Long baselineWork, Long baselineDuration, Long actualDuration, Long plannedDuration, Long totalTasks,
			java.util.Date now) throws SQLException {
		iterationCMetricsInsertStmt.setLong(1, taskVarMetID);
		iterationCMetricsInsertStmt.setLong(2, etlDateId);
		iterationCMetricsInsertStmt.setLong(3, baselineId);
		iterationCMetricsInsertStmt.setLong(4, iterationId);
		iterationCMetricsInsertStmt.setLong(5, projectId);

		iterationCMetricsInsertStmt.setLong(6, actualFinishVariance);
		iterationCMetricsInsertStmt.setLong(7, plannedFinishVariance);
		iterationCMetricsInsertStmt.setLong(8, baselineFinishVariance);

		// Parameters 9 to 14 are the three cost variances and three cost totals, always written as
		// 0.
		iterationCMetricsInsertStmt.setLong(9, 0);
		iterationCMetricsInsertStmt.setLong(10, 0);
		iterationCMetricsInsertStmt.setLong(11, 0);

		iterationCMetricsInsertStmt.setLong(12, 0);
		iterationCMetricsInsertStmt.setLong(13, 0);
		iterationCMetricsInsertStmt.setLong(14, 0);

		iterationCMetricsInsertStmt.setLong(15, actualWorkVariance);
		iterationCMetricsInsertStmt.setLong(16, plannedWorkVariance);
		iterationCMetricsInsertStmt.setLong(17, baselineWorkVariance);

		iterationCMetricsInsertStmt.setLong(18, actualWork);
		iterationCMetricsInsertStmt.setLong(19, plannedWork);
		iterationCMetricsInsertStmt.setLong(20, baselineWork);

		iterationCMetricsInsertStmt.setLong(21, baselineDuration);
		iterationCMetricsInsertStmt.setLong(22, actualDuration);
		iterationCMetricsInsertStmt.setLong(23, plannedDuration);

		iterationCMetricsInsertStmt.setLong(24, totalTasks);
		// REC_DATETIME comes from the caller's now, so both tables get the same timestamp.
		iterationCMetricsInsertStmt.setTimestamp(25, new Timestamp(now.getTime()));
		iterationCMetricsInsertStmt.addBatch();

		// The main table row reuses the id given to the F_C_ row above.
		iterationMetricsInsertStmt.setLong(1, taskVarMetID);
		iterationMetricsInsertStmt.setLong(2, etlDateId);
		iterationMetricsInsertStmt.setLong(3, baselineId);
		iterationMetricsInsertStmt.setLong(4, iterationId);
		iterationMetricsInsertStmt.setLong(5, projectId);

		iterationMetricsInsertStmt.setLong(6, actualFinishVariance);
		iterationMetricsInsertStmt.setLong(7, plannedFinishVariance);
		iterationMetricsInsertStmt.setLong(8, baselineFinishVariance);

		iterationMetricsInsertStmt.setLong(9, 0);
		iterationMetricsInsertStmt.setLong(10, 0);
		iterationMetricsInsertStmt.setLong(11, 0);

		iterationMetricsInsertStmt.setLong(12, 0);
		iterationMetricsInsertStmt.setLong(13, 0);
		iterationMetricsInsertStmt.setLong(14, 0);

		iterationMetricsInsertStmt.setLong(15, actualWorkVariance);
		iterationMetricsInsertStmt.setLong(16, plannedWorkVariance);
		iterationMetricsInsertStmt.setLong(17, baselineWorkVariance);

		iterationMetricsInsertStmt.setLong(18, actualWork);
		iterationMetricsInsertStmt.setLong(19, plannedWork);
		iterationMetricsInsertStmt.setLong(20, baselineWork);

		iterationMetricsInsertStmt.setLong(21, baselineDuration);
		iterationMetricsInsertStmt.setLong(22, actualDuration);
		iterationMetricsInsertStmt.setLong(23, plannedDuration);

		iterationMetricsInsertStmt.setLong(24, totalTasks);

		iterationMetricsInsertStmt.setTimestamp(25, new Timestamp(now.getTime()));
		iterationMetricsInsertStmt.addBatch();
		// Counted once, although two rows were queued.
		inserted++;
	}

	/**
	 * Queues an F_C_ insert under the existing fact id, then an update of the main table row. The
	 * update binds the same values one position earlier than the insert, because its id moves from
	 * the first parameter to the WHERE clause at the end.
	 */
	private void updateRecord(long taskVarMetID, Long etlDateId, Long baselineId, Long iterationId, Long projectId, Long actualFinishVariance,
			Long plannedFinishVariance, Long baselineFinishVariance, Long actualWorkVariance, Long plannedWorkVariance, Long baselineWorkVariance,
			Long actualWork, Long plannedWork, Long baselineWork, Long baselineDuration, Long actualDuration, Long plannedDuration, Long totalTasks,
			java.util.Date now) throws SQLException {

		iterationCMetricsInsertStmt.setLong(1, taskVarMetID);
		iterationCMetricsInsertStmt.setLong(2, etlDateId);
		iterationCMetricsInsertStmt.setLong(3, baselineId);
		iterationCMetricsInsertStmt.setLong(4, iterationId);
		iterationCMetricsInsertStmt.setLong(5, projectId);

		iterationCMetricsInsertStmt.setLong(6, actualFinishVariance);
		iterationCMetricsInsertStmt.setLong(7, plannedFinishVariance);
		iterationCMetricsInsertStmt.setLong(8, baselineFinishVariance);

		iterationCMetricsInsertStmt.setLong(9, 0);
		iterationCMetricsInsertStmt.setLong(10, 0);
		iterationCMetricsInsertStmt.setLong(11, 0);

		iterationCMetricsInsertStmt.setLong(12, 0);
		iterationCMetricsInsertStmt.setLong(13, 0);
		iterationCMetricsInsertStmt.setLong(14, 0);

		iterationCMetricsInsertStmt.setLong(15, actualWorkVariance);
		iterationCMetricsInsertStmt.setLong(16, plannedWorkVariance);
		iterationCMetricsInsertStmt.setLong(17, baselineWorkVariance);

		iterationCMetricsInsertStmt.setLong(18, actualWork);
		iterationCMetricsInsertStmt.setLong(19, plannedWork);
		iterationCMetricsInsertStmt.setLong(20, baselineWork);

		iterationCMetricsInsertStmt.setLong(21, baselineDuration);
		iterationCMetricsInsertStmt.setLong(22, actualDuration);
		iterationCMetricsInsertStmt.setLong(23, plannedDuration);

		iterationCMetricsInsertStmt.setLong(24, totalTasks);
		iterationCMetricsInsertStmt.setTimestamp(25, new Timestamp(now.getTime()));
		iterationCMetricsInsertStmt.addBatch();
		// The F_C_ row counts as an insert even on the update path.
		inserted++;

		// Shifted by one from the insert: etlDateId binds at 1 here instead of 2, and totalTasks
		// at 23 instead of 24.
		iterationMetricsUpdateStmt.setLong(1, etlDateId);
		iterationMetricsUpdateStmt.setLong(2, baselineId);
		iterationMetricsUpdateStmt.setLong(3, iterationId);
		iterationMetricsUpdateStmt.setLong(4, projectId);

		iterationMetricsUpdateStmt.setLong(5, actualFinishVariance);
		iterationMetricsUpdateStmt.setLong(6, plannedFinishVariance);
		iterationMetricsUpdateStmt.setLong(7, baselineFinishVariance);

		// Parameters 8 to 13 are the cost columns, set to 0 as on insert.
		iterationMetricsUpdateStmt.setLong(8, 0);
		iterationMetricsUpdateStmt.setLong(9, 0);
		iterationMetricsUpdateStmt.setLong(10, 0);

		iterationMetricsUpdateStmt.setLong(11, 0);
		iterationMetricsUpdateStmt.setLong(12, 0);
		iterationMetricsUpdateStmt.setLong(13, 0);

		iterationMetricsUpdateStmt.setLong(14, actualWorkVariance);
		iterationMetricsUpdateStmt.setLong(15, plannedWorkVariance);
		iterationMetricsUpdateStmt.setLong(16, baselineWorkVariance);

		iterationMetricsUpdateStmt.setLong(17, actualWork);
		iterationMetricsUpdateStmt.setLong(18, plannedWork);
		iterationMetricsUpdateStmt.setLong(19, baselineWork);

		iterationMetricsUpdateStmt.setLong(20, baselineDuration);
		iterationMetricsUpdateStmt.setLong(21, actualDuration);
		iterationMetricsUpdateStmt.setLong(22, plannedDuration);

		iterationMetricsUpdateStmt.setLong(23, totalTasks);

		iterationMetricsUpdateStmt.setTimestamp(24, new Timestamp(now.getTime()));
		// Selects the row to update by the id found in the existence check.
		iterationMetricsUpdateStmt.setLong(25, taskVarMetID);
		iterationMetricsUpdateStmt.addBatch();
		updated++;
	}

}
