/*
 * Loads per-component unit-test totals (errors, failures and test counts) from the data-mart
 * UnitTestResult view into the ODS BUILD_UNIT_RESULT table. execute prepares four statements into
 * fields, streams the source rows, resolves build and component ids through BuildDimension
 * (creating missing components), and passes each row to processRecord. processRecord updates the
 * row for the same build and component if one exists, and otherwise inserts a row with a new id.
 * Counters and timings build up in fields and are logged in the finally block, after statistics
 * are refreshed and the statements are closed.
 */
package com.ibm.team.datawarehouse.service.build.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.build.util.BuildDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * This table extracts Unit Test Results from Build Results in the Repository
 */
public class UnitTestResult {
	// Statistic
	private long selected, updated, inserted, ignored;

	/**
	 * Millisecond totals for each phase. They are never reset, so repeated execute calls on the
	 * same instance accumulate.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime;
	private long totalTime;

	/**
	 * Prepared at the start of execute and reused for each row. The helper methods depend on these
	 * fields being set.
	 */
	private PreparedStatement insertStatement, updateStatement, processStatement, maxIdStatement;

	/**
	 * Returns true after all source rows have been processed. Returns false on a null connection,
	 * on any exception during loading, or when closing the statements fails.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String OdsSchema, String calmSchema,
			String dwSchema, String dataMartSchema, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long initTime = System.currentTimeMillis();
		
		boolean success = true;
		// Returning here, outside the try block, skips the statistics refresh and all end-of-run
		// logging.
		if (dataWarehouseConnection == null || rds == null) {
			success = false;
			return false;
		} 
		
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;

		Statement s = null;
		XdcResultSet r = null;
		try {
			// Init statements
			processStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT \"BUILD_UNITRES_ID\" FROM \"%s\".\"BUILD_UNIT_RESULT\" WHERE \"BUILD_ID\" = ? AND \"COMPONENT_ID\" = ?", OdsSchema));
			// The MAX query is run again for every insert, so each new id is based on the rows
			// already written in this run.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT MAX(\"BUILD_UNITRES_ID\") FROM \"%s\".\"BUILD_UNIT_RESULT\"", OdsSchema));
			// The column list does not follow the parameter order of the arguments: errors bind to
			// 4, the timestamp to 5, the source to 6, failures to 7 and tests to 8. insertRecord
			// must keep this order.
			insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"BUILD_UNIT_RESULT\" ("
					+ "\"BUILD_ID\", " + "\"COMPONENT_ID\", " + "\"BUILD_UNITRES_ID\", " + "\"UNIT_ERROR_COUNT\", "
					+ "\"REC_DATETIME\", " + "\"SOURCE_ID\", " + "\"UNIT_FAILURE_COUNT\", " + "\"UNIT_TEST_COUNT\"" + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					OdsSchema));
			// The key BUILD_UNITRES_ID is the last parameter (8), after the seven value columns.
			updateStatement = dataWarehouseConnection.prepareStatement(String.format("UPDATE \"%s\".\"BUILD_UNIT_RESULT\" " + "SET \"BUILD_ID\" = ?, "
					+ "\"COMPONENT_ID\" = ?, " + "\"UNIT_ERROR_COUNT\" = ?, " + "\"REC_DATETIME\" = ?, " + "\"SOURCE_ID\" = ?, "
					+ "\"UNIT_FAILURE_COUNT\" = ?, " + "\"UNIT_TEST_COUNT\" = ? " + "WHERE \"BUILD_UNITRES_ID\" = ?", OdsSchema));

			s = rds.createStatement();
			long t0 = System.currentTimeMillis();
			// The schema and modifiedSince values are formatted directly into the query text, and
			// personal builds are excluded.
			ResultSet r1 = s
					.executeQuery(String
							.format("SELECT\tbuildResultItemId, component, errors, failures, tests, modified, DATASOURCE_ID FROM %s.UnitTestResult where modifiedsince=%s and personalBuild=false",
									dataMartSchema, modifiedSince));
			r = new XdcResultSet(r1);
			fetchTime += System.currentTimeMillis() - t0;
			// Leaves only through the return when next() is false, or through an exception. The
			// finally block runs in both cases.
			while (true) {
				t0 = System.currentTimeMillis();
				boolean hasNext = r.next();
				fetchTime += System.currentTimeMillis() - t0;
				if (!hasNext) {
					return true;
				}
				selected++;
				String buildResultItemId;
				if (oracle) {
					buildResultItemId = r.getItemId(1, 40, ' ');
				} else {
					buildResultItemId = r.getItemId(1);
				}
				// Records without a component are skipped
				String rawComponent = r1.getString(2);
				// The raw column is read from r1 rather than the wrapper. An empty or null
				// component counts as ignored, and the row was already counted as selected.
				if (rawComponent == null || rawComponent.length() == 0) {
					ignored++;
					continue;
				}
				String component = r.getString(2);
				long errors = r.getLong(3);
				long failures = r.getLong(4);
				long tests = r.getLong(5);
				Timestamp modified = r.getTimestamp(6);
				String dataSourceId = r.getString(7);

				long tt0 = System.currentTimeMillis();
				int buildId = BuildDimension.getBuildId(dataWarehouseConnection, OdsSchema, buildResultItemId);
				timeLookingUp += System.currentTimeMillis() - tt0;
				tt0 = System.currentTimeMillis();
				int componentId = BuildDimension.getComponentId(dataWarehouseConnection, OdsSchema, resourceGroupId, component);
				timeLookingUp += System.currentTimeMillis() - tt0;

				// A result of -1 means no component was found, so one is created and its returned
				// id is used.
				if (componentId == -1) {
					tt0 = System.currentTimeMillis();
					componentId = BuildDimension.insertBuildComponent(dataWarehouseConnection, OdsSchema, dataSourceId, -1, component, false);
					timeInserting += System.currentTimeMillis() - tt0;
				}

				// Process the Build result Item
				processRecord(buildId, componentId, errors, modified, dataSourceId, failures, tests);
			} // while(true)

		} catch (Exception e) {
			// After logging, the finally block still refreshes statistics and closes the
			// statements before false is returned.
			logger.error(e.getMessage(), e);
			success = false;
			return false;
		} finally {
			try {
				// COMPONENT is also refreshed because the loop may insert into it. A
				// TeamRepositoryException is only logged.
				dwService.updateStatistics(dataWarehouseConnection, OdsSchema, "BUILD_UNIT_RESULT");
				dwService.updateStatistics(dataWarehouseConnection, OdsSchema, "COMPONENT");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			// Close the result set
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}

				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				// A close failure overrides any earlier result with false and skips the logging
				// that follows.
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			totalTime = System.currentTimeMillis() - initTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating , timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), success);
		}
	}

	/**
	 * The lookup is keyed only by build and component, so each pair holds a single row. If two
	 * source rows in a run share build 7 and component 3, the first is inserted and the second
	 * updates it, leaving the later counts.
	 */
	private void processRecord(int buildId, int componentId, long errors, Timestamp modified, String dataSourceId, long failures, long tests)
			throws SQLException {
		ResultSet r = null;
		long t0 = System.currentTimeMillis();

		try {
			processStatement.setInt(1, buildId);
			processStatement.setInt(2, componentId);
			r = processStatement.executeQuery();
			long theBuildUnitResId = -1;

			if (r.next()) {
				theBuildUnitResId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - t0;

			if (theBuildUnitResId == -1) {
				insertRecord(buildId, componentId, errors, modified, dataSourceId, failures, tests);
			} else {
				updateRecord(theBuildUnitResId, buildId, componentId, errors, modified, dataSourceId, failures, tests);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}

	}

	/**
	 * Takes the new id as MAX plus one. A maximum of 99 gives 100. An empty table yields SQL NULL,
	 * which JDBC getLong reads as 0, so the first id is 1.
	 */
	private void insertRecord(int buildId, int componentId, long errors, Timestamp modified, String dataSourceId,
			long failures, long tests) throws SQLException {
		ResultSet r = null;
		long maxId = -1;
		long t0 = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				maxId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += System.currentTimeMillis() - t0;
		}

		// The new id is one past the current maximum
		insertStatement.setInt(1, buildId);
		insertStatement.setInt(2, componentId);
		insertStatement.setLong(3, maxId + 1);
		insertStatement.setLong(4, errors);
		insertStatement.setTimestamp(5, modified);
		insertStatement.setString(6, dataSourceId);
		insertStatement.setLong(7, failures);
		insertStatement.setLong(8, tests);

		long tt0 = System.currentTimeMillis();
		insertStatement.execute();
		// Counted only after the insert executes without throwing.
		inserted++;
		timeInserting += System.currentTimeMillis() - tt0;
	}

	/**
	 * Rewrites every column of the row with the given id, using the same parameter order as the
	 * UPDATE text: the values in 1 to 7 and the key in 8.
	 */
	private void updateRecord(long buildUnitResId, int buildId, int componentId, long errors, Timestamp modified, String dataSourceId,
			long failures, long tests) throws SQLException {
		updateStatement.setInt(1, buildId);
		updateStatement.setInt(2, componentId);
		updateStatement.setLong(3, errors);
		updateStatement.setTimestamp(4, modified);
		updateStatement.setString(5, dataSourceId);
		updateStatement.setLong(6, failures);
		updateStatement.setLong(7, tests);
		updateStatement.setLong(8, buildUnitResId);		

		long tt0 = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - tt0;
	}

	/**
	 * Null statements are skipped. The first exception stops the remaining closes and is passed to
	 * execute's finally block.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
}
