/*
 * Loads unit-test event rows from the data-mart UnitTestEvent view into the ODS BUILD_UNIT_EVENT
 * table, inserting new rows or updating ones that already exist. execute prepares four statements
 * into fields and streams the source query. For each row it resolves a build id and a component id
 * through BuildDimension, creating the component when none is found, and passes the row to
 * processRecord. processRecord chooses between insertRecord and updateRecord by looking for an
 * existing row with the same build, component and test name. Counters and timings build up in
 * fields during the run and are logged in the finally block, after table statistics are refreshed
 * and the statements are closed.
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
 * This table extract Unit Test events from Build Results in the Repository
 */
public class UnitTestEvent {
	// Statistic
	private long selected, updated, inserted, ignored;
	/**
	 * Millisecond totals for each phase; timeLookingUp also covers the existing-row and max-id
	 * queries. None of these fields is ever reset, so a second execute call on the same instance
	 * adds to the earlier totals.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime;
	private long totalTime;

	/**
	 * These statements are prepared on the warehouse connection at the start of execute and reused
	 * for every source row. processRecord, insertRecord and updateRecord need them set, so they
	 * only work while execute is running.
	 */
	private PreparedStatement insertStatement, updateStatement, processStatement, maxIdStatement;

	/**
	 * Returns true once every source row has been read. Returns false when either connection is
	 * null, when any exception is thrown during loading, or when closing the statements fails.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String OdsSchema, String calmSchema,
			String dwSchema, String dataMartSchema, String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long initTime = System.currentTimeMillis();
		
		boolean success = true;
		// This return happens before the try block, so neither the statistics refresh nor the
		// end-of-run logging runs for it.
		if (dataWarehouseConnection == null || rds == null) {
			success = false;
			return false;
		} 
		
		// The vendor check is case-insensitive, and for Oracle it selects the three-argument
		// getItemId call below.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;

		Statement s = null;
		XdcResultSet r = null;
		try {
			// Init statements
			processStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT \"BUILD_UNIT_EVENT_ID\" FROM \"%s\".\"BUILD_UNIT_EVENT\" WHERE \"BUILD_ID\" = ? AND \"COMPONENT_ID\" = ? AND \"UNIT_TEST\" = ?", OdsSchema));
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT MAX(\"BUILD_UNIT_EVENT_ID\") FROM \"%s\".\"BUILD_UNIT_EVENT\"", OdsSchema));
			insertStatement = dataWarehouseConnection.prepareStatement(String.format(
					"INSERT INTO \"%s\".\"BUILD_UNIT_EVENT\" (" + "\"BUILD_ID\", " + "\"COMPONENT_ID\", " + "\"BUILD_UNIT_EVENT_ID\", "
							+ "\"UNIT_TEST\", " + "\"UNIT_EVENT\", " + "\"REC_DATETIME\", " + "\"SOURCE_ID\"" + ") VALUES (?, ?, ?, ?, ?, ?, ?)",
							OdsSchema));
			updateStatement = dataWarehouseConnection.prepareStatement(String.format(
					"UPDATE \"%s\".\"BUILD_UNIT_EVENT\" " + "SET \"BUILD_ID\" = ?, " + "\"COMPONENT_ID\" = ?, " + "\"UNIT_TEST\" = ?, "
							+ "\"UNIT_EVENT\" = ?, " + "\"REC_DATETIME\" = ?, " + "\"SOURCE_ID\" = ? "
							+ "WHERE \"BUILD_UNIT_EVENT_ID\" = ?", OdsSchema));

			s = rds.createStatement();
			long t0 = System.currentTimeMillis();
			// dataMartSchema and modifiedSince are formatted straight into the SQL text rather
			// than bound as parameters, and rows for personal builds are filtered out in the
			// query.
			ResultSet r1 = s
					.executeQuery(String
							.format("SELECT\tbuildResultItemId, component, test, event, modified, DATASOURCE_ID FROM %s.UnitTestEvent where modifiedsince=%s and personalBuild=false",
									dataMartSchema, modifiedSince));
			r = new XdcResultSet(r1);
			fetchTime += System.currentTimeMillis() - t0;
			// The loop ends only through the return below, when next() reports no more rows, or
			// through an exception. Either way the finally block still runs.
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
				// The raw value is read from r1 rather than through the wrapper. On a complete
				// run, selected equals ignored plus inserted plus updated.
				if (rawComponent == null || rawComponent.length() == 0) {
					ignored++;
					continue;
				}
				String component = r.getString(2);
				String test = r.getString(3);
				String event = r.getString(4);
				Timestamp modified = r.getTimestamp(5);
				String dataSourceId = r.getString(6);

				long tt0 = System.currentTimeMillis();
				int buildId = BuildDimension.getBuildId(dataWarehouseConnection, OdsSchema, buildResultItemId);
				timeLookingUp += System.currentTimeMillis() - tt0;
				tt0 = System.currentTimeMillis();
				int componentId = BuildDimension.getComponentId(dataWarehouseConnection, OdsSchema, resourceGroupId, component);
				timeLookingUp += System.currentTimeMillis() - tt0;

				// A componentId of -1 causes the component to be created, and the id that
				// insertBuildComponent returns is then stored on the event row.
				if (componentId == -1) {
					tt0 = System.currentTimeMillis();
					componentId = BuildDimension.insertBuildComponent(dataWarehouseConnection, OdsSchema, dataSourceId, -1,	component, false);
					timeInserting += System.currentTimeMillis() - tt0;
					
				}

				// Process the Build result Item
				processRecord(buildId, componentId, test, event, modified, dataSourceId);
			} // while(true)

		} catch (Exception e) {
			// After the error is logged, the finally block still refreshes statistics and closes
			// everything before false is returned.
			logger.error(e.getMessage(), e);
			success = false;
			return false;
		} finally {
			try {
				// COMPONENT is refreshed as well, because the loop can insert components. A
				// TeamRepositoryException thrown here is only logged and does not change the
				// result.
				dwService.updateStatistics(dataWarehouseConnection, OdsSchema, "BUILD_UNIT_EVENT");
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
				// A close failure makes execute return false even after a complete run, and the
				// logging below is skipped.
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			totalTime = System.currentTimeMillis() - initTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), success);
		}
	}

	/**
	 * Looks up an existing row keyed by build id, component id and test name, and takes the id
	 * from the first match. For example, with build 7, component 3 and test "t1" already stored as
	 * id 42, the call becomes updateRecord(42, …). With no match the id stays -1 and a new row is
	 * inserted.
	 */
	private void processRecord(int buildId, int componentId, String test, String event, Timestamp modified, String dataSourceId)
			throws SQLException {
		ResultSet r = null;
		long t0 = System.currentTimeMillis();

		try {
			processStatement.setInt(1, buildId);
			processStatement.setInt(2, componentId);
			processStatement.setString(3, test);
			r = processStatement.executeQuery();
			long theBuildUnitEventId = -1;

			if (r.next()) {
				theBuildUnitEventId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - t0;

			if (theBuildUnitEventId == -1) {
				insertRecord(buildId, componentId, test, event, modified, dataSourceId);
			} else {
				updateRecord(theBuildUnitEventId, buildId, componentId, test, event, modified, dataSourceId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Computes the new key as the current MAX plus one. If the largest id is 41, the new row gets
	 * 42. On an empty table MAX returns SQL NULL, for which JDBC getLong returns 0, so the first
	 * id is 1.
	 */
	private void insertRecord(int buildId, int componentId, String test, String event, Timestamp modified, String dataSourceId)
			throws SQLException {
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
		insertStatement.setString(4, test);
		insertStatement.setString(5, event);
		insertStatement.setTimestamp(6, modified);		
		insertStatement.setString(7, dataSourceId);		
		
		long tt0 = System.currentTimeMillis();
		insertStatement.execute();
		// The counter is incremented only after execute returns, so a failed insert is not
		// counted.
		inserted++;
		timeInserting += System.currentTimeMillis() - tt0;
	}

	/**
	 * Overwrites every column of the row with the given id, including the build, component and
	 * test values that were used to find it.
	 */
	private void updateRecord(long buildUnitEventId, int buildId, int componentId, String test, String event, Timestamp modified,
			String dataSourceId) throws SQLException {
		updateStatement.setInt(1, buildId);
		updateStatement.setInt(2, componentId);
		updateStatement.setString(3, test);
		updateStatement.setString(4, event);
		updateStatement.setTimestamp(5, modified);		
		updateStatement.setString(6, dataSourceId);		
		updateStatement.setLong(7, buildUnitEventId);
		
		long tt0 = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - tt0;
	}

	/**
	 * Null entries are skipped, so the method also works when execute failed before preparing
	 * every statement. The first close that throws stops the remaining closes and propagates the
	 * exception.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
}
