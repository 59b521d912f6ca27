/*
 * Recomputes PLANNED_WORK for rows of the ODS PROJECT_ALLOCATION table from each owner's working
 * calendar. execute prepares the single UPDATE, runs the aggregation query built by
 * getProjectAllocationHoursSql, and passes each result row to updateRecord, which executes the
 * UPDATE at once rather than batching. prepareSqlStatements must run before any updateRecord call,
 * because updateRecord uses the shared projectAllocatedHoursUpdateStmt field. The counters are
 * instance fields that nothing resets, so reusing one instance adds to the totals logged by the
 * previous run.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * ODS ETL Class for Project Allocation Hours
 *
 */
public class ProjectAllocationHours implements IODSETLBuild {
	/**
	 * Null until prepareSqlStatements runs; execute closes it in its finally block.
	 */
	public PreparedStatement projectAllocatedHoursUpdateStmt;

	private long selectedRecordsCount = 0;
	private long insertedRecordsCount = 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;

	/**
	 * Returns a format template where %1$s is the ODS schema holding PROJECT_ALLOCATION, RESOURCE
	 * and both TEMP_RESOURCE_CALENDAR tables, and %2$s is the schema holding D_DATE. Result
	 * columns come in the order execute reads them: project, resource, sum, planned start, planned
	 * finish.
	 */
	public static String getProjectAllocationHoursSql() {
		StringBuilder PROJECT_ALLOCATION_HOURS_SQL = new StringBuilder();
		// sums the day-of-week units over every date in the planned span; exception days count as 0
		PROJECT_ALLOCATION_HOURS_SQL.append(" SELECT  RD.PROJECT_ID  , R.RESOURCE_ID, SUM(");
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN E.EXCEPTION_DATE IS NULL THEN");
		// DAY_OF_WEEK 1 maps to Sunday through 6 to Friday, and any other value falls through to
		// SATURDAY_UNITS. Example: a Monday-to-Friday span with 8 units per weekday and an
		// exception date on Wednesday sums to 8+8+0+8+8 = 32.
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN D.DAY_OF_WEEK = 1 THEN");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.SUNDAY_UNITS ELSE");
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN D.DAY_OF_WEEK = 2 THEN");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.MONDAY_UNITS ELSE");
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN D.DAY_OF_WEEK = 3 THEN");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.TUESDAY_UNITS ELSE");
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN D.DAY_OF_WEEK = 4 THEN");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.WEDNESDAY_UNITS ELSE");
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN D.DAY_OF_WEEK = 5 THEN");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.THURSDAY_UNITS ELSE");
		PROJECT_ALLOCATION_HOURS_SQL.append(" CASE WHEN D.DAY_OF_WEEK = 6 THEN");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.FRIDAY_UNITS");
		PROJECT_ALLOCATION_HOURS_SQL.append(" ELSE");
		PROJECT_ALLOCATION_HOURS_SQL.append(" RD.SATURDAY_UNITS");
		PROJECT_ALLOCATION_HOURS_SQL.append(" END");
		PROJECT_ALLOCATION_HOURS_SQL.append(" END");
		PROJECT_ALLOCATION_HOURS_SQL.append(" END");
		PROJECT_ALLOCATION_HOURS_SQL.append(" END");
		PROJECT_ALLOCATION_HOURS_SQL.append(" END");
		PROJECT_ALLOCATION_HOURS_SQL.append(" END");
		PROJECT_ALLOCATION_HOURS_SQL.append(" ELSE 0 END) AS ALLOCATION , RD.PLANNED_START , RD.PLANNED_FINISH ");
		PROJECT_ALLOCATION_HOURS_SQL.append(" FROM \"%1$s\".\"PROJECT_ALLOCATION\" RD");
		PROJECT_ALLOCATION_HOURS_SQL.append(
				" JOIN \"%2$s\".\"D_DATE\" D ON D.PERIOD_START_DATE >= RD.PLANNED_START AND D.PERIOD_START_DATE <= RD.PLANNED_FINISH");
		PROJECT_ALLOCATION_HOURS_SQL.append(" LEFT JOIN \"%1$s\".\"RESOURCE\" R  ON  RD.OWNER_ID = R.RESOURCE_ID");
		PROJECT_ALLOCATION_HOURS_SQL.append(
				" LEFT JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR\" C ON R.RESOURCE_ID = C.RESOURCE_ID");
		PROJECT_ALLOCATION_HOURS_SQL.append(
				" LEFT JOIN \"%1$s\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" E ON E.RESOURCE_ID =  R.RESOURCE_ID AND D.PERIOD_START_DATE = E.EXCEPTION_DATE");
		// Filtering on the calendar join drops allocations whose owner has no
		// TEMP_RESOURCE_CALENDAR row, and so also those whose owner is missing from RESOURCE.
		PROJECT_ALLOCATION_HOURS_SQL.append(" WHERE    C.RESOURCE_ID =  R.RESOURCE_ID ");
		// The grouping columns are exactly the UPDATE's WHERE keys, so each sum is written back to
		// the allocation rows it came from.
		PROJECT_ALLOCATION_HOURS_SQL.append(
				" GROUP BY R.RESOURCE_ID , RD.PROJECT_ID , RD.PLANNED_START , RD.PLANNED_FINISH  ");
		return PROJECT_ALLOCATION_HOURS_SQL.toString();
	}

	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,
			String DWSchemaName) throws SQLException {

		try {

			projectAllocatedHoursUpdateStmt = dataWarehouseConnection
					.prepareStatement(String.format(PROJ_ALLOCATION_HOURS_UPDATE_STMT, ODSSchemaName));

		} catch (SQLException e) {
			throw e;
		}

	}

	private void closePrepareSqlStatements() throws SQLException {

		try {

			if (projectAllocatedHoursUpdateStmt != null) {
				projectAllocatedHoursUpdateStmt.close();
			}

		} catch (SQLException e) {
			throw e;
		}

	}

	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName,
			String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId,
			String modifiedSince, Log logger, String dbVendor) {

		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", getClass().getSimpleName()));
		// Both connections must be non-null even though only dataWarehouseConnection is queried;
		// returning here skips the finished and count log lines.
		if (dataWarehouseConnection == null || rds == null) {
			return false;
		}
		Statement statement = null;
		ResultSet resultSet = null;

		try {

			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
			// Allocations
			statement = dataWarehouseConnection.createStatement();
			resultSet = statement.executeQuery(
					String.format(getProjectAllocationHoursSql(), ODSSchemaName, DWSchemaName));
			while (resultSet.next()) {
				selectedRecordsCount++;
				long projectId = resultSet.getLong(1);
				long resourceId = resultSet.getLong(2);
				long allocation = resultSet.getLong(3);
				java.sql.Timestamp startDate = resultSet.getTimestamp(4);
				java.sql.Timestamp endDate = resultSet.getTimestamp(5);
				// A SQLException from one update ends the loop and reaches the catch below, so
				// later rows are skipped and false is returned, while earlier updates have already
				// been executed.
				updateRecord(resourceId, projectId, allocation, startDate, endDate);
			}
			return true;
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
			// Close failures are ignored so they cannot change the result; this block also runs
			// after the return true above.
			try {

				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				closePrepareSqlStatements();

			} catch (SQLException e) {

			}
		}

	}

	/**
	 * Binds the sum to PLANNED_WORK and then the keys in the template's order: project, owner (the
	 * resource id), planned start, planned finish. The counter rises once per executed statement,
	 * whether the UPDATE matched zero rows or several.
	 */
	private void updateRecord(long resourceId, long projectId, long allocation, Timestamp startDate, Timestamp endDate)
			throws SQLException {

		try {
			projectAllocatedHoursUpdateStmt.setLong(1, allocation);
			projectAllocatedHoursUpdateStmt.setLong(2, projectId);
			projectAllocatedHoursUpdateStmt.setLong(3, resourceId);
			projectAllocatedHoursUpdateStmt.setTimestamp(4, startDate);
			projectAllocatedHoursUpdateStmt.setTimestamp(5, endDate);
			projectAllocatedHoursUpdateStmt.execute();
			updatedRecordsCount++;
		} catch (SQLException e) {
			throw e;
		}

	}

	public static final String PROJ_ALLOCATION_HOURS_UPDATE_STMT = "UPDATE \"%1$s\".\"PROJECT_ALLOCATION\" SET PLANNED_WORK = ?  WHERE PROJECT_ID = ? AND OWNER_ID = ? AND PLANNED_START = ? AND PLANNED_FINISH = ? ";

}
