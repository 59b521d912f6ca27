/*
 * Copies every row of the ODS REQUIREMENT table into the warehouse D_REQUIREMENT table, updating
 * rows whose id already exists and inserting the rest. execute streams all source rows through one
 * reused holder into loadRecordIntoDW. That method runs an existence lookup and then calls
 * updateRecord or insertRecord. The three prepared statements live in fields: prepareStatements
 * creates them after the source query and closeStatements releases them in execute's finally
 * block. Counts and timings gathered along the way are logged when the run ends.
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

/**
 * Loads Star ETL Requirement Dimension table (Id, Name, Type, Is_SoftDeleted)
 */
public class RequirementDimension implements IStarETLBuild {
	/**
	 * One holder object serves every row; resetAll puts the fields back to their defaults before
	 * each row is read.
	 */
	private class Requirement {
		public int requirementId = -1;
		public String name;
		public String typeName;
		public int isSoftDeleted = 0;

		public void resetAll() {
			requirementId = -1;
			name = null;
			typeName = null;
			isSoftDeleted = 0;
		}
	}

	/**
	 * Created once per run and rebound per row, so each row needs no new SQL parsing.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;

	/**
	 * Totals built up by the load methods and reported by execute after the loop.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		Statement statement = null;
		ResultSet resultSet = null;
		this.dwSchemaName = dwSchemaName;
		Requirement record = new Requirement();

		try {
			statement = dataWarehouseConnection.createStatement();
			StringBuilder selectRecSB = new StringBuilder("SELECT ");
			// ODS REQUIREMENT_TYPE is read here and written to the warehouse TYPE_NAME column.
			selectRecSB.append("REQUIREMENT_ID, NAME, REQUIREMENT_TYPE, ISSOFTDELETED ");
			selectRecSB.append("FROM ").append(odsSchemaName);
			selectRecSB.append(".REQUIREMENT ");
			String selectTWISql = selectRecSB.toString();

			long fetchStart = System.currentTimeMillis();
			// Every ODS row is selected with no filter, so the whole table is reprocessed each
			// run.
			resultSet = statement.executeQuery(selectTWISql);
			fetchTime += (System.currentTimeMillis() - fetchStart);

			prepareStatements(dataWarehouseConnection);

			while (true) {

				fetchStart = System.currentTimeMillis();
				// Cursor advances are timed along with the initial query in fetchTime.
				boolean weHaveTheNext = resultSet.next();
				fetchTime += (System.currentTimeMillis() - fetchStart);

				if (!weHaveTheNext) {
					break;
				}

				record.resetAll();
				record.requirementId = resultSet.getInt("REQUIREMENT_ID");
				// Name and type are copied as they come, with no case conversion.
				record.name = resultSet.getString("NAME");
				record.typeName = resultSet.getString("REQUIREMENT_TYPE");
				record.isSoftDeleted = resultSet.getInt("ISSOFTDELETED");

				selected++;

				loadRecordIntoDW(dataWarehouseConnection, record);

			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			// An SQLException ends processing at the current row, and earlier writes are left in
			// place.
			succeeded = false;
		} finally {
			try {
				// Statistics are refreshed even after a failed load; their errors are logged
				// without affecting the result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_REQUIREMENT");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (null != resultSet) {
					resultSet.close();
				}
				if (null != statement) {
					statement.close();
				}
				closeStatements();
			} catch (SQLException e) {
				// Errors while closing set the result to failed without logging the exception.
				succeeded = false;
			} finally {
				// Reporting sits in the inner finally so it happens even when closing throws.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}

		return succeeded;
	}

	private void prepareStatements(Connection conn) throws SQLException {

		StringBuilder recExistsSb = new StringBuilder(
				"SELECT REQUIREMENT_ID  ");
		recExistsSb.append("FROM ").append(dwSchemaName)
				.append(".D_REQUIREMENT ");
		recExistsSb.append("WHERE REQUIREMENT_ID= ? ");

		StringBuilder insDWSb = new StringBuilder("INSERT INTO ");
		insDWSb.append(dwSchemaName).append(
				".D_REQUIREMENT (");
		insDWSb.append("REQUIREMENT_ID, NAME, TYPE_NAME, ISSOFTDELETED ");
		insDWSb.append(") VALUES (?, ?, ?, ?)");

		StringBuilder updateDWSb = new StringBuilder("UPDATE ");
		updateDWSb.append(dwSchemaName).append(
				".D_REQUIREMENT ");
		updateDWSb.append("SET NAME = ?, TYPE_NAME= ?, ISSOFTDELETED=? ");
		updateDWSb.append("WHERE REQUIREMENT_ID=? ");

		// record existence lookup
		recExistsStmt = conn.prepareStatement(recExistsSb.toString());

		// Insertion Statement
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());

		// Update Statement
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		// Always make sure the prepared statements are closed
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(updateRecordStmt);
	}

	/**
	 * The warning is suppressed because the lookup statement is a field that closeStatements
	 * closes.
	 */
	@SuppressWarnings("resource")
	private void loadRecordIntoDW(Connection conn, Requirement record)
			throws SQLException {

		PreparedStatement statement = recExistsStmt;
		ResultSet resultSet = null;

		// Lookup time covers executeQuery and next, and stops before the insert or update begins.
		long startTime = System.currentTimeMillis();
		try {
			statement.setInt(1, record.requirementId);
			resultSet = statement.executeQuery();

			// A found id leads to an update and a missing one to an insert. For example, id 12
			// absent inserts (12, name, type, flag).
			if (resultSet.next()) {
				timeLookingUp += (System.currentTimeMillis() - startTime);

				updateRecord(conn, record);
			} else {
				timeLookingUp += (System.currentTimeMillis() - startTime);

				insertRecord(conn, record);
			}
		} finally {
			if (null != resultSet) {
				resultSet.close();
			}
		}
	}

	private void insertRecord(Connection dw, Requirement record)
			throws SQLException {
		PreparedStatement statement = insertRecordStmt;
		// Bind order follows the INSERT column list: id, name, type, flag.
		statement.setInt(1, record.requirementId);
		statement.setString(2, record.name);
		statement.setString(3, record.typeName);
		statement.setInt(4, record.isSoftDeleted);
		// Binding is not timed; only execute counts toward timeInserting.
		long startTime = System.currentTimeMillis();
		statement.execute();
		inserted++;

		timeInserting += (System.currentTimeMillis() - startTime);
	}

	private void updateRecord(Connection dw, Requirement record)
			throws SQLException {
		PreparedStatement statement = updateRecordStmt;
		statement.setString(1, record.name);
		statement.setString(2, record.typeName);
		statement.setInt(3, record.isSoftDeleted);
		// The id is bound last because it fills the WHERE placeholder, after the three SET values.
		statement.setInt(4, record.requirementId);
		long startTime = System.currentTimeMillis();
		statement.execute();
		updated++;

		timeUpdating += (System.currentTimeMillis() - startTime);
	}
}
