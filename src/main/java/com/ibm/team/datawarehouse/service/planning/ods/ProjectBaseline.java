/*
 * Copies plan snapshots from the resource-group source into the ODS PROJECT_BASELINE table,
 * inserting new baselines and updating stored ones matched on EXTERNAL_KEY2. execute first reads
 * the highest BASELINE_ID and an EXTERNAL_KEY2-to-PROJECT_ID map from ODS, then runs the snapshot
 * query on rds and leaves its cursor in the shared resultSet field. After prepareStatements,
 * fillTaskBaselineTable walks that cursor, choosing update or insert for each snapshot and queuing
 * each as a batch entry that is sent only when the loop ends. New IDs come from incrementing
 * maxProjectBaselineID in memory.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ProjectBaseline implements IODSETLBuild {
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;

	private final String insertProjectBaseline = "INSERT INTO \"%1$s\".\"PROJECT_BASELINE\" (BASELINE_ID, NAME, PROJECT_ID, BASELINE_DATE, EXTERNAL_KEY2, SOURCE_ID, REC_DATETIME) VALUES (?,?,?,?,?,?,?)";
	private final String updateTaskBaseline = "UPDATE \"%1$s\".\"PROJECT_BASELINE\" SET  NAME=?, PROJECT_ID=?, BASELINE_DATE=?, SOURCE_ID=?, REC_DATETIME=? WHERE EXTERNAL_KEY2=?";
	/**
	 * Run once per snapshot by getBaselineID; a hit means the snapshot is already stored and gets
	 * an UPDATE.
	 */
	private final String checkProjectBaselineRecordExists = "SELECT BASELINE_ID FROM \"%1$s\".\"PROJECT_BASELINE\" WHERE EXTERNAL_KEY2=?";
	private final String getMaxProjectBaselineId = "SELECT MAX(BASELINE_ID) AS MAX_BASELINE_ID FROM \"%s\".\"PROJECT_BASELINE\" ";
	private final String getProjectId = "SELECT EXTERNAL_KEY2,PROJECT_ID FROM \"%s\".\"PROJECT\" ";

	/**
	 * Keys are trimmed PROJECT.EXTERNAL_KEY2 values; for a duplicate key, the PROJECT_ID of the
	 * last row read is kept.
	 */
	Map<String, Long> projectIdMap = new HashMap<String, Long>();
	/**
	 * Seeded from MAX(BASELINE_ID) and pre-incremented per insert. Example: a stored maximum of 41
	 * gives the next two inserts IDs 42 and 43; an empty table yields a NULL maximum, which
	 * getLong reads as 0, so numbering starts at 1.
	 */
	long maxProjectBaselineID = -1;

	/**
	 * Reused for three queries in turn; fillTaskBaselineTable reads whichever cursor was assigned
	 * last, so the snapshot query must stay the final assignment before that call.
	 */
	private ResultSet resultSet;
	private Statement maxProjectBaselineStatement;
	private Statement projectBaselineStatement;
	private Statement getProjectIdStatement;
	private PreparedStatement insertProjectBaselineStatement;
	private PreparedStatement updateTaskBaselineStatement;
	private PreparedStatement getBaselineIDStatement;

	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName,
			String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId,
			String modifiedSince, Log logger, String dbVendor) {
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", getClass().getSimpleName()));

		try {

			// get max project baseline id
			maxProjectBaselineStatement = dataWarehouseConnection.createStatement();
			resultSet = maxProjectBaselineStatement
					.executeQuery(String.format(getMaxProjectBaselineId, ODSSchemaName));
			if (resultSet.next()) {
				maxProjectBaselineID = resultSet.getLong("MAX_BASELINE_ID");
			}
			// Closing the statement also closes its cursor before resultSet is reused; the second
			// close in finally has no effect on an already closed statement.
			maxProjectBaselineStatement.close();

			// get external id to project id mapping
			getProjectIdStatement = dataWarehouseConnection.createStatement();
			resultSet = getProjectIdStatement.executeQuery(String.format(getProjectId, ODSSchemaName));
			while (resultSet.next()) {
				// Counts PROJECT rows read into the map, not snapshot rows.
				selectedRecordsCount++;
				String externalKey = resultSet.getString("EXTERNAL_KEY2").trim();
				Long projectId = resultSet.getLong("PROJECT_ID");
				projectIdMap.put(externalKey, projectId);
			}

			// get plan snapshot values
			projectBaselineStatement = rds.createStatement();
			// Runs on rds rather than the warehouse connection, with resourceGroupName and
			// modifiedSince inserted into the query text as given.
			resultSet = projectBaselineStatement.executeQuery(
					String.format("SELECT itemId,creationDate, name, planProjectAreaItemId, DATASOURCE_ID "
							+ "FROM %s.PlanSnapshot where modifiedsince=%s #with PAGESIZE=10", resourceGroupName,
							modifiedSince));

			prepareStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
			fillTaskBaselineTable();
			closeAllStatements();

		} catch (SQLException e) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", getClass().getSimpleName()),
					e);
			return false;
		} finally {
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", getClass().getSimpleName()));
			logger.info(NLS.bind(
					"CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
					getClass().getSimpleName(), "", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount,
					failedRecordsCount));

			if (projectBaselineStatement != null) {
				try {
					projectBaselineStatement.close();
				} catch (SQLException e) {
				}
			}
			if (maxProjectBaselineStatement != null) {
				try {
					maxProjectBaselineStatement.close();
				} catch (SQLException e) {
				}
			}
			if (getProjectIdStatement != null) {
				try {
					getProjectIdStatement.close();
				} catch (SQLException e) {
				}
			}
		}
		// Reached only when no SQLException occurred; the catch returns false instead.
		return true;
	}

	private void closeAllStatements() {
		try {
			if (insertProjectBaselineStatement != null) {
				insertProjectBaselineStatement.close();
			}
			if (updateTaskBaselineStatement != null) {
				updateTaskBaselineStatement.close();
			}
			if (getBaselineIDStatement != null) {
				getBaselineIDStatement.close();
			}
		} catch (SQLException e) {
		}
	}

	private void prepareStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName) throws SQLException {

		getBaselineIDStatement = dataWarehouseConnection
				.prepareStatement(String.format(checkProjectBaselineRecordExists, ODSSchemaName));
		insertProjectBaselineStatement = dataWarehouseConnection
				.prepareStatement(String.format(insertProjectBaseline, ODSSchemaName));
		updateTaskBaselineStatement = dataWarehouseConnection
				.prepareStatement(String.format(updateTaskBaseline, ODSSchemaName));

	}

	private boolean fillTaskBaselineTable() throws SQLException {

		while (resultSet.next()) {

			String baselineID = resultSet.getString("itemId");

			// The lookup runs before the project check, so a snapshot skipped below still costs
			// one query.
			long baselineIdInt = getBaselineID(baselineID);
			Long projectId = projectIdMap.get(resultSet.getString("planProjectAreaItemId"));
			if (projectId == null) {// skip if the project for this baseline does not exist yet
				continue;
			}
			// -1 is getBaselineID's marker for no stored row with this EXTERNAL_KEY2.
			if (baselineIdInt != -1) {
				updateRecord(baselineIdInt, baselineID, resultSet.getDate("creationDate"), resultSet.getString("name"),
						projectId, resultSet.getString("DATASOURCE_ID"));
				updatedRecordsCount++;
			} else {
				insertRecord(++maxProjectBaselineID, baselineID, resultSet.getDate("creationDate"),
						resultSet.getString("name"), projectId, resultSet.getString("DATASOURCE_ID"));
				insertedRecordsCount++;
			}
		}
		// Rows are only queued until here, so lookups made during the loop do not see rows queued
		// earlier in the same run, and the counters count queued entries.
		insertProjectBaselineStatement.executeBatch();
		updateTaskBaselineStatement.executeBatch();
		return true;
	}

	/**
	 * Binds columns in the INSERT template's order: the snapshot itemId goes into EXTERNAL_KEY2 so
	 * later runs find it, the creation date becomes a Timestamp, and REC_DATETIME gets the current
	 * time.
	 */
	private void insertRecord(long baselineIdInt, String baselineID, Date date, String name, Long projectId,
			String sourceID) throws SQLException {
		insertProjectBaselineStatement.setLong(1, baselineIdInt);
		insertProjectBaselineStatement.setString(2, name);
		insertProjectBaselineStatement.setLong(3, projectId);
		insertProjectBaselineStatement.setTimestamp(4, new Timestamp((date).getTime()));
		insertProjectBaselineStatement.setString(5, baselineID);
		insertProjectBaselineStatement.setString(6, sourceID);
		insertProjectBaselineStatement.setTimestamp(7, new Timestamp(new java.util.Date().getTime()));
		insertProjectBaselineStatement.addBatch();
	}

	/**
	 * Leaves BASELINE_ID unchanged and finds the row through EXTERNAL_KEY2, bound last as
	 * parameter 6; REC_DATETIME is set to the current time.
	 */
	private void updateRecord(long baselineIdInt, String baselineID, Date date, String name, Long projectId,
			String sourceID) throws SQLException {
		updateTaskBaselineStatement.setString(1, name);
		updateTaskBaselineStatement.setLong(2, projectId);
		updateTaskBaselineStatement.setTimestamp(3, new Timestamp((date).getTime()));
		updateTaskBaselineStatement.setString(4, sourceID);
		updateTaskBaselineStatement.setTimestamp(5, new Timestamp(new java.util.Date().getTime()));
		updateTaskBaselineStatement.setString(6, baselineID);
		updateTaskBaselineStatement.addBatch();
	}

	/**
	 * Returns the BASELINE_ID of the first matching row, or -1 when no row has this EXTERNAL_KEY2.
	 */
	private long getBaselineID(String baselineID) throws SQLException {
		getBaselineIDStatement.setString(1, baselineID);
		ResultSet baseline = getBaselineIDStatement.executeQuery();
		if (baseline.next()) {
			return baseline.getLong("BASELINE_ID");
		} else {
			return -1;
		}
	}
}
