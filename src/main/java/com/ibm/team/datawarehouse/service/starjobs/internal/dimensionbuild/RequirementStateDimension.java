/*
 * Fills the D_REQUIREMENT_STATE dimension with the distinct, upper-cased REQUIREMENT_STATE values
 * of the ODS REQUIREMENT table. Each value is converted with ETLUtil.convertToCamelCase. A
 * non-blank result is looked up by NAME in loadRecordIntoDW and written by insertRecord with a
 * generated STATE_ID only when no row matches. The statements, schema name, counters and timers
 * live in instance fields, so execute sets dwSchemaName before prepareStatements builds SQL from
 * it. Statistics refresh, cleanup and logging sit in finally blocks and run whatever the outcome.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RequirementStateDimension implements IStarETLBuild {
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;

	private String dwSchemaName;

	/**
	 * These totals are never cleared, so a second execute on the same instance reports the sum of
	 * both runs; updated means the state already existed and nothing was written.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();

		boolean succeeded = true;
		Statement statement = null;
		ResultSet resultSet = null;

		this.dwSchemaName = dwSchemaName;
		// The same record instance is reused for each row and cleared by resetAll before the next
		// name is assigned.
		RequirementState record = new RequirementState();

		try {
			statement = dataWarehouseConnection.createStatement();
			StringBuilder query = new StringBuilder();
			// DISTINCT applies after UPPER, so states such as open and OPEN reach the loop once,
			// as OPEN.
			query.append("SELECT DISTINCT UPPER(REQUIREMENT_STATE) AS REQUIREMENT_STATE FROM ");
			query.append(odsSchemaName).append(".REQUIREMENT where REQUIREMENT_STATE is not null ");

			long startFetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(query.toString());
			fetchTime += System.currentTimeMillis() - startFetch;

			// Prepared only after the source query succeeds, and both statements embed
			// this.dwSchemaName assigned above.
			prepareStatements(dataWarehouseConnection);
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone)
					break;
				record.resetAll();
				record.name = ETLUtil.convertToCamelCase(resultSet.getString("REQUIREMENT_STATE"));
				this.selected += 1L;
				// Null or whitespace-only names are only counted in ignored and skip the dimension
				// table entirely.
				if ((record.name != null) && (record.name.trim().length() > 0))
					loadRecordIntoDW(dataWarehouseConnection, record, idHolder);
				else
					this.ignored += 1L;
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The outer finally still executes, so the finish log reports failure and statistics
			// are still refreshed.
			return false;
		} finally {
			try {
				// A TeamRepositoryException from the statistics refresh is logged but leaves
				// succeeded unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_REQUIREMENT_STATE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {

				if (resultSet != null) {
					resultSet.close();
				}

				if (statement != null) {
					statement.close();
				}
				closeStatements();
			} catch (SQLException e) {
				succeeded = false;
				// Returning from within finally overrides the earlier return value, so a close
				// failure turns a successful load into false.
				return false;
			} finally {

				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,
						totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder recExistsSb = new StringBuilder("SELECT STATE_ID ");
		recExistsSb.append(" FROM ").append(this.dwSchemaName).append(".D_REQUIREMENT_STATE ")
				.append("WHERE NAME= ? ");

		StringBuilder insDWSb = new StringBuilder();
		insDWSb.append("INSERT INTO ").append(this.dwSchemaName).append(".D_REQUIREMENT_STATE (");
		insDWSb.append("STATE_ID, NAME ").append(") VALUES (");
		insDWSb.append("?, ?").append(")");

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
	}

	/**
	 * Queries D_REQUIREMENT_STATE for an exact NAME match. With no match it inserts; with a match
	 * it only increments updated. The result set is closed in finally, even when the insert fails.
	 */
	private void loadRecordIntoDW(Connection conn, RequirementState record, ETLUtil.IdHolder idHolder)
			throws SQLException {

		PreparedStatement lookupStmt = recExistsStmt;

		ResultSet resultSet = null;

		long lookupStart = System.currentTimeMillis();

		try {

			lookupStmt.setString(1, record.name);

			resultSet = lookupStmt.executeQuery();

			// an existing record is left unchanged and only counted
			if (!resultSet.next()) {

				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				insertRecord(conn, record, idHolder);
			} else {

				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				this.updated += 1L;
			}

		} finally {

			if (resultSet != null) {
				resultSet.close();
			}
		}

	}

	private void insertRecord(Connection dw, RequirementState record, ETLUtil.IdHolder idHolder)
			throws SQLException {

		PreparedStatement insertStmt = insertRecordStmt;

		long lookupStart = System.currentTimeMillis();
		// Time spent generating the id counts toward timeLookingUp; one idHolder is shared by all
		// inserts of this run.
		int tableId = ETLUtil.generateId(dw, "STATE_ID", "D_REQUIREMENT_STATE", this.dwSchemaName, 1, idHolder);
		timeLookingUp += (System.currentTimeMillis() - lookupStart);

		insertStmt.setInt(1, tableId);

		insertStmt.setString(2, record.name);

		long insertStart = System.currentTimeMillis();
		insertStmt.execute();

		this.inserted += 1L;
		timeInserting += (System.currentTimeMillis() - insertStart);

	}

	private class RequirementState {
		public String name;

		public void resetAll() {
			name = null;

		}

	}
}
