/*
 * Copies every row of the ODS REQUIREMENT_COLLECTION table into the warehouse
 * D_REQUIREMENT_COLLECTION table, updating rows whose id already exists and inserting the rest.
 * execute reads all source rows with one plain query, prepares three statements held in fields,
 * then fills one reused holder per row and passes it to loadRecordIntoDW. That method looks the id
 * up and hands off to updateRecord or insertRecord. All of these methods share the counter and
 * timer fields, which execute logs at the end. dwSchemaName must be set before prepareStatements
 * runs.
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
 * Loads Star ETL Requirement Collection Dimension table (from ODS's
 * REQUIREMENT_COLLECTION table). Loads: Id, Name, Is_SoftDeleted
 */
public class RequirementCollectionDimension implements IStarETLBuild {
	/**
	 * Mutable holder reused for every source row; resetAll restores the defaults so nothing from
	 * the previous row carries over.
	 */
	private class RequirementCollection {
		public int isSoftDeleted = 0;
		public int collectionId = -1;
		public String name;

		public void resetAll() {
			collectionId = -1;
			name = null;
			isSoftDeleted = 0;
		}
	}

	/**
	 * Prepared once per run by prepareStatements and reused for every row, with only the
	 * parameters rebound.
	 */
	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;

	/**
	 * Row counts and millisecond timers added to by the load methods and logged in the finally
	 * block of execute.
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
		// Kept in a field because prepareStatements receives only the connection but needs the
		// schema for its table names.
		this.dwSchemaName = dwSchemaName;
		RequirementCollection record = new RequirementCollection();

		try {
			statement = dataWarehouseConnection.createStatement();
			StringBuilder selectRecSB = new StringBuilder("SELECT ");
			selectRecSB.append("REQUIREMENT_COLLECTION_ID, NAME, ISSOFTDELETED ");
			selectRecSB.append("FROM ").append(odsSchemaName);
			selectRecSB.append(".REQUIREMENT_COLLECTION ");
			String selectTWISql = selectRecSB.toString();

			long fetchStart = System.currentTimeMillis();
			// The query has no WHERE clause, so every ODS row is reloaded on each run,
			// soft-deleted ones included.
			resultSet = statement.executeQuery(selectTWISql);
			fetchTime += (System.currentTimeMillis() - fetchStart);

			prepareStatements(dataWarehouseConnection);

			while (true) {

				fetchStart = System.currentTimeMillis();
				// Advancing the cursor is timed too, so fetchTime covers both the initial query
				// and every row fetch.
				boolean weHaveTheNext = resultSet.next();
				fetchTime += (System.currentTimeMillis() - fetchStart);

				if (!weHaveTheNext) {
					break;
				}

				record.resetAll();
				record.collectionId = resultSet.getInt("REQUIREMENT_COLLECTION_ID");
				// The name is converted to camel case before it is stored, so the warehouse value
				// can differ from the ODS value.
				record.name = ETLUtil.convertToCamelCase(resultSet.getString("NAME"));
				record.isSoftDeleted = resultSet.getInt("ISSOFTDELETED");

				selected++;

				loadRecordIntoDW(dataWarehouseConnection, record);

			}
		} catch (SQLException e) {
			// Any SQLException stops the loop at that row; rows already written are not rolled
			// back here.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} finally {
			try {
				// Runs whether or not the load failed; a TeamRepositoryException is only logged
				// and does not change succeeded.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_REQUIREMENT_COLLECTION");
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
				// A close failure marks the run failed but, unlike a load failure, is not logged.
				succeeded = false;
			} finally {
				// The inner finally makes the counts, times and finish message get logged even
				// when closing throws.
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
				"SELECT COLLECTION_ID  ");
		recExistsSb.append("FROM ").append(dwSchemaName)
				.append(".D_REQUIREMENT_COLLECTION ");
		recExistsSb.append("WHERE COLLECTION_ID= ? ");

		StringBuilder insDWSb = new StringBuilder("INSERT INTO ");
		insDWSb.append(dwSchemaName).append(
				".D_REQUIREMENT_COLLECTION (");
		insDWSb.append("COLLECTION_ID, NAME, ISSOFTDELETED ");
		insDWSb.append(") VALUES (?, ?, ?)");

		StringBuilder updateDWSb = new StringBuilder("UPDATE ");
		updateDWSb.append(dwSchemaName).append(
				".D_REQUIREMENT_COLLECTION ");
		updateDWSb.append("SET NAME = ?, ISSOFTDELETED=? ");
		updateDWSb.append("WHERE COLLECTION_ID=? ");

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
	 * The prepared statement is a field closed by closeStatements, not here, so the resource
	 * warning is suppressed.
	 */
	@SuppressWarnings("resource")
	private void loadRecordIntoDW(Connection conn,
			RequirementCollection record) throws SQLException {

		PreparedStatement statement = recExistsStmt;
		ResultSet resultSet = null;

		long startTime = System.currentTimeMillis();
		try {
			statement.setInt(1, record.collectionId);
			resultSet = statement.executeQuery();

			// Any matching row means update. For example, if id 7 is already present,
			// COLLECTION_ID 7 is updated; otherwise a new row with id 7 is inserted.
			if (resultSet.next()) {
				timeLookingUp += (System.currentTimeMillis() - startTime);

				updateRecord(conn, record);
			} else {
				timeLookingUp += (System.currentTimeMillis() - startTime);

				insertRecord(conn, record);
			}
		} finally {
			// Only the result set is closed; the lookup statement stays open for the next row.
			if (null != resultSet) {
				resultSet.close();
			}
		}
	}

	private void insertRecord(Connection dw, RequirementCollection record)
			throws SQLException {
		PreparedStatement statement = insertRecordStmt;
		statement.setInt(1, record.collectionId);
		statement.setString(2, record.name);
		statement.setInt(3, record.isSoftDeleted);
		// The timer starts after binding, so timeInserting covers only the execute call.
		long startTime = System.currentTimeMillis();
		statement.execute();
		inserted++;

		timeInserting += (System.currentTimeMillis() - startTime);
	}

	private void updateRecord(Connection dw, RequirementCollection record)
			throws SQLException {
		PreparedStatement statement = updateRecordStmt;
		// SET parameters are bound first and the id last, matching the placeholder order of the
		// UPDATE statement.
		statement.setString(1, record.name);
		statement.setInt(2, record.isSoftDeleted);
		statement.setInt(3, record.collectionId);
		long startTime = System.currentTimeMillis();
		statement.execute();
		updated++;

		timeUpdating += (System.currentTimeMillis() - startTime);
	}
}
