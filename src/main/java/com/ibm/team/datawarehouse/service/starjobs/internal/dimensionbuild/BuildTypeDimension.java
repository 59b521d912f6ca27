/*
 * Copies each distinct non-null build type from the operational BUILD table into the warehouse
 * D_BUILD_TYPE dimension, adding only the names that are not yet present. execute runs the source
 * query and prepares the lookup and insert statements on the same connection. It then hands each
 * row to loadRecordIntoDW, which checks the name and calls insertRecord only for new ones. The
 * statements, schema name, counters and timers are fields shared by these methods, so
 * prepareStatements must run before any row is loaded, and closeStatements runs after.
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

/***************************
 * 
 * Build Type insert/updates
 * 
 *
 ***************************/

public class BuildTypeDimension implements IStarETLBuild {

	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;

	/**
	 * Counters and millisecond totals reported at the end of execute; fetchTime covers only the
	 * source query and the cursor advances, not the per-row lookup or insert work.
	 */
	private long selected, updated, inserted, timeUpdating, timeInserting, timeLookingUp, fetchTime, totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();

		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;

		// Kept in a field because prepareStatements and insertRecord build qualified table names
		// from it.
		this.dwSchemaName = dwSchemaName;

		// One holder is reused for every row; resetAll clears the previous name before the next
		// one is read.
		BuildType oBuildType = new BuildType();

		try {
			s = dataWarehouseConnection.createStatement();

			// DISTINCT here is case-sensitive, so source values "Nightly" and "nightly" come back
			// as two rows, and each gets its own dimension entry.
			String query = new StringBuilder().append("SELECT\t") //$NON-NLS-1$
					.append("DISTINCT BUILD_TYPE FROM ") //$NON-NLS-1$
					.append(odsSchemaName).append(".BUILD  ") //$NON-NLS-1$
					.append(" WHERE BUILD_TYPE is not null").toString(); //$NON-NLS-1$

			// execute the query, and get a java resultset
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime += System.currentTimeMillis() - startFetch;

			// Prepared only after the source query has run; if that query throws, the statement
			// fields are not set by this call.
			prepareStatements(dataWarehouseConnection);

			// One IdHolder is shared by every insert in this run and is passed to
			// ETLUtil.generateId each time.
			ETLUtil.IdHolder idHolder = new ETLUtil.IdHolder();

			// iterate through the java resultset
			long fetchStartTime = System.currentTimeMillis();
			while (r.next()) {
				fetchTime += System.currentTimeMillis() - fetchStartTime;
				oBuildType.resetAll();
				oBuildType.buildType = r.getString("BUILD_TYPE");

				selected++;

				loadRecordIntoDW(dataWarehouseConnection, oBuildType, idHolder);

				fetchStartTime = System.currentTimeMillis();
			}
			fetchTime += System.currentTimeMillis() - fetchStartTime;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try{
				// Runs even when the load failed; a failure here is only logged and does not
				// change the returned result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_BUILD_TYPE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {

				if (r != null)
					r.close();
				if (s != null)
					s.close();
				closeStatements();
			} catch (SQLException e) {
				// Returning here still runs the inner finally, so counts and times are logged with
				// succeeded set to false.
				succeeded = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime,
						totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder recExistsSb = new StringBuilder(new StringBuilder().append("SELECT ") //$NON-NLS-1$
				.append("BUILD_TYPE_ID  FROM ").append(dwSchemaName).append(".D_BUILD_TYPE").append(" WHERE NAME= ? ") //$NON-NLS-1$ //$NON-NLS-2$
				.toString());

		StringBuilder insDWSb = new StringBuilder(new StringBuilder().append("INSERT INTO ") //$NON-NLS-1$
				.append(dwSchemaName).append(".D_BUILD_TYPE").append(" (") //$NON-NLS-1$ //$NON-NLS-2$
				.append("BUILD_TYPE_ID, NAME ").append(") VALUES (?, ?)"));

		StringBuilder updateDWSb = new StringBuilder(new StringBuilder().append("UPDATE ").append(dwSchemaName) //$NON-NLS-1$
				.append(".D_BUILD_TYPE ").append("SET NAME = ? WHERE BUILD_TYPE_ID=? "));

		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(this.recExistsStmt);
		ETLUtil.closeStatement(this.insertRecordStmt);
		ETLUtil.closeStatement(this.updateRecordStmt);
	}

	/**
	 * A match by NAME leaves the dimension untouched and moves no counter; otherwise insertRecord
	 * adds the name. The result set is closed every time, while recExistsStmt stays open for the
	 * next row.
	 */
	private void loadRecordIntoDW(Connection conn, BuildType record, ETLUtil.IdHolder idHolder) throws SQLException {
		PreparedStatement s = recExistsStmt;
		ResultSet r = null;
		long lookupStartTime = System.currentTimeMillis();
		try {
			s.setString(1, record.buildType);

			r = s.executeQuery();
			if (r.next()) {
				timeLookingUp += System.currentTimeMillis() - lookupStartTime;
				// build type already present, nothing to do
			} else {
				// if the build type is not found, then insert it
				timeLookingUp += System.currentTimeMillis() - lookupStartTime;
				insertRecord(conn, record, idHolder);
			}
		} finally {
			if (r != null)
				r.close();
		}
	}

	/**
	 * Id generation time is added to timeLookingUp; inserted and timeInserting grow only after
	 * execute returns without throwing.
	 */
	private void insertRecord(Connection dw, BuildType record, ETLUtil.IdHolder idHolder) throws SQLException {
		PreparedStatement s = insertRecordStmt;

		// generate the id
		long lookupStartTime = System.currentTimeMillis();
		int buildTypeId = ETLUtil.generateId(dw, "BUILD_TYPE_ID", "D_BUILD_TYPE", dwSchemaName, 1, idHolder);
		timeLookingUp += System.currentTimeMillis() - lookupStartTime;

		s.setInt(1, buildTypeId);
		s.setString(2, record.buildType);

		long insertStartTime = System.currentTimeMillis();
		s.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStartTime;
	}

	private class BuildType {
		public String buildType;

		public void resetAll() {
			this.buildType = null;
		}
	}
}
