/*
 * Builds the D_PRIORITY dimension from the distinct, upper-cased PRIORITY values in the ODS
 * REQUIREMENT table. execute converts each value with ETLUtil.convertToCamelCase and passes each
 * non-blank one to loadRecordIntoDW. That method inserts the name through insertRecord only when
 * D_PRIORITY does not already hold it. The schema name, the prepared statements, the counters and
 * the timers are instance fields shared by these methods, so dwSchemaName must be set before
 * prepareStatements runs.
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

public class RequirementPriorityDimension implements IStarETLBuild {
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;

	private String dwSchemaName;

	/**
	 * These counters and timers are never reset, so they add up across execute calls on the same
	 * instance; updated counts names already in D_PRIORITY, which are left as they are.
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
		// One record object serves every row, and resetAll clears it first so no name carries over
		// from the previous row.
		RequirementPriority record = new RequirementPriority();

		try {
			statement = dataWarehouseConnection.createStatement();
			StringBuilder query = new StringBuilder();
			// UPPER runs before DISTINCT, so case variants fold together: source values high and
			// High both become HIGH and produce one row, hence one dimension entry.
			query.append("SELECT DISTINCT UPPER(PRIORITY) AS PRIORITY FROM ");
			query.append(odsSchemaName).append(".REQUIREMENT where PRIORITY is not null ");

			long startFetch = System.currentTimeMillis();
			resultSet = statement.executeQuery(query.toString());
			fetchTime += System.currentTimeMillis() - startFetch;

			prepareStatements(dataWarehouseConnection);
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = resultSet.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!notDone)
					break;
				record.resetAll();
				record.name = ETLUtil.convertToCamelCase(resultSet.getString("PRIORITY"));
				this.selected += 1L;
				// A name that comes back null or only whitespace is counted as ignored and is
				// never looked up or inserted.
				if ((record.name != null) && (record.name.trim().length() > 0))
					loadRecordIntoDW(dataWarehouseConnection, record, idHolder);
				else
					this.ignored += 1L;
			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			// The finally block still runs after this return, so statistics, cleanup and the
			// finish log all happen with succeeded already false.
			return false;
		} finally {
			try {
				// Runs on success and on failure; a TeamRepositoryException here is only logged
				// and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_PRIORITY");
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
				// A return inside finally replaces any earlier return, so an error while closing
				// makes execute return false even after a clean load.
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
		StringBuilder recExistsSb = new StringBuilder("SELECT PRIORITY_ID ");
		recExistsSb.append(" FROM ").append(this.dwSchemaName).append(".D_PRIORITY ").append("WHERE NAME= ? ");

		StringBuilder insDWSb = new StringBuilder();
		insDWSb.append("INSERT INTO ").append(this.dwSchemaName).append(".D_PRIORITY (");
		insDWSb.append("PRIORITY_ID, NAME ").append(") VALUES (");
		insDWSb.append("?, ?").append(")");

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
	}

	/**
	 * Matches record.name exactly against NAME; an absent name goes to insertRecord, a present one
	 * only increments updated. The lookup result set is closed even if the insert throws.
	 */
	private void loadRecordIntoDW(Connection conn, RequirementPriority record, ETLUtil.IdHolder idHolder)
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

	private void insertRecord(Connection dw, RequirementPriority record, ETLUtil.IdHolder idHolder)
			throws SQLException {

		PreparedStatement insertStmt = insertRecordStmt;

		long lookupStart = System.currentTimeMillis();
		// Id generation is timed as lookup time, not insert time, and every insert in one run
		// shares the same idHolder.
		int tableId = ETLUtil.generateId(dw, "PRIORITY_ID", "D_PRIORITY", this.dwSchemaName, 1, idHolder);
		timeLookingUp += (System.currentTimeMillis() - lookupStart);

		insertStmt.setInt(1, tableId);

		insertStmt.setString(2, record.name);

		long insertStart = System.currentTimeMillis();
		insertStmt.execute();

		this.inserted += 1L;
		timeInserting += (System.currentTimeMillis() - insertStart);

	}

	private class RequirementPriority {
		public String name;

		public void resetAll() {
			name = null;

		}

	}
}
