/*
 * Copies per-build unit-test totals (test, failure and error counts) from the JUNT_RSULTS snapshot
 * table in the data mart into the ODS BUILD_UNIT_RESULT table. execute prepares four statements on
 * the warehouse connection as fields and streams the snapshot rows. For each row it resolves the
 * build and component ids through BuildDimension, adding a component that is missing, and calls
 * processRecord. processRecord finds any existing result for that build and component and hands
 * the row to updateRecord or insertRecord. Counts and timings build up in fields and are logged
 * from execute's finally block.
 */
package com.ibm.team.datawarehouse.service.build.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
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

public class JUnitResultsBulkMove {
	/**
	 * Row counters for the summary log; none is ever reset, so reusing one instance across runs
	 * reports cumulative numbers.
	 */
	private long selected, updated, inserted;
	/**
	 * Millisecond totals per phase, added up across rows from paired currentTimeMillis readings.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime;
	private long totalTime;
	
	/**
	 * Set in execute and read by the private helpers, which only work between preparation and the
	 * close in execute's finally block.
	 */
	private PreparedStatement insertStatement, updateStatement, processStatement, maxIdStatement;
	
	/**
	 * Upserts junit_results facts into BUILD_UNIT_RESULT based on the JUNT_RSULTS snapshot table.
	 * 
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String odsSchema,
			String dwSchema, String dataMartSchema, String resourceGroupId, Log logger,
			ISnapshotDescriptor descriptor, Timestamp odsBuildStartDateTime, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long buildStartTime = System.currentTimeMillis();
		boolean succeeded = true;
		// In this class odsSchema is the third parameter and dwSchema the fourth; only odsSchema
		// is used. A null connection skips all work and returns false.
		if (dataWarehouseConnection != null && dataMart != null) {
			Statement s = null;
			ResultSet r = null;
			try {
				// Prepare the ODS statements.
				processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"BUILD_UNITRES_ID\" FROM \"%s\".\"BUILD_UNIT_RESULT\" WHERE \"BUILD_ID\" = ? AND \"COMPONENT_ID\" = ?", odsSchema)); //$NON-NLS-1$
				// Read by insertRecord so each new BUILD_UNITRES_ID is one above the current
				// maximum.
				maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"BUILD_UNITRES_ID\") FROM \"%s\".\"BUILD_UNIT_RESULT\"", odsSchema)); //$NON-NLS-1$
				
				// Placeholders follow the column list, so insertRecord binds errors at 4, failures
				// at 7, tests at 8, the fact id at 9 as EXTERNAL_KEY1 and the soft-delete flag at
				// 10.
				insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"BUILD_UNIT_RESULT\" (", odsSchema) + //$NON-NLS-1$
					"\"BUILD_ID\", " + //$NON-NLS-1$
					"\"COMPONENT_ID\", " + //$NON-NLS-1$
					"\"BUILD_UNITRES_ID\", " + //$NON-NLS-1$
					"\"UNIT_ERROR_COUNT\", " + //$NON-NLS-1$
					"\"REC_DATETIME\", " + //$NON-NLS-1$
					"\"SOURCE_ID\", " + //$NON-NLS-1$
					"\"UNIT_FAILURE_COUNT\", " + //$NON-NLS-1$
					"\"UNIT_TEST_COUNT\", " +
					"\"EXTERNAL_KEY1\", " +
					"\"ISSOFTDELETED\" " +
					") VALUES (" +
					"?, " + //$NON-NLS-1$  build_id
					"?, " + //$NON-NLS-1$  component_id
					"?, " + //$NON-NLS-1$  buildUnitResId
					"?, " + //$NON-NLS-1$  unitErrors
					"?, " + //$NON-NLS-1$  datetime
					"?, " + //$NON-NLS-1$  dataSourceId
					"?, " + //$NON-NLS-1$  unitFailures
					"?, " + //$NON-NLS-1$  unitTestCases
					"?, " +
					"?" + //$NON-NLS-1$  soft deleted
					")"); //$NON-NLS-1$
				
				// Nine SET placeholders come before the WHERE key, which updateRecord binds at
				// position 10.
				updateStatement = dataWarehouseConnection.prepareStatement(String.format("UPDATE \"%s\".\"BUILD_UNIT_RESULT\" ", odsSchema) + //$NON-NLS-1$
					"SET \"BUILD_ID\" = ?, " + //$NON-NLS-1$
					"\"COMPONENT_ID\" = ?, " + //$NON-NLS-1$
					"\"UNIT_ERROR_COUNT\" = ?, " + //$NON-NLS-1$
					"\"REC_DATETIME\" = ?, " + //$NON-NLS-1$
					"\"SOURCE_ID\" = ?, " + //$NON-NLS-1$
					"\"UNIT_FAILURE_COUNT\" = ?, " + //$NON-NLS-1$
					"\"UNIT_TEST_COUNT\" = ?, " +
					"\"EXTERNAL_KEY1\" = ?, " +
					"\"ISSOFTDELETED\" = ? " +
					"WHERE \"BUILD_UNITRES_ID\" = ?"); //$NON-NLS-1$
				
				// Open the data mart statement.
				s = dataMart.createStatement();
				// Get field descriptors to create query select list
				ITableDescriptor tableDesc = descriptor.getTableDescriptor("JUNT_RSULTS");
				// These fields build the select list, whose order fixes the indexes read below: 1
				// fact, 2 build result, 3 component, 4 tests, 5 failures, 6 errors.
				IFieldDescriptor factId = tableDesc.getFieldDescriptor("FACT_ID");
				IFieldDescriptor buildResultId = tableDesc.getFieldDescriptor("BUILD_RESULT_ID");
				IFieldDescriptor sComponent = tableDesc.getFieldDescriptor("COMPONENT");
				IFieldDescriptor unitTestCount = tableDesc.getFieldDescriptor("JUNIT_TEST_COUNT");
				IFieldDescriptor unitFailureCount = tableDesc.getFieldDescriptor("JUNIT_FAILURE_COUNT");
				IFieldDescriptor unitErrorCount = tableDesc.getFieldDescriptor("JUNIT_ERROR_COUNT");

				long currentTime = System.currentTimeMillis();
				r = s.executeQuery(String.format("SELECT %s, %s, %s, %s, %s, %s FROM %s",
						factId.getQualifiedDbName(), buildResultId.getQualifiedDbName(),
						sComponent.getQualifiedDbName(), unitTestCount.getQualifiedDbName(),
						unitFailureCount.getQualifiedDbName(), unitErrorCount.getQualifiedDbName(),
						tableDesc.getQualifiedDbName()));
				
				fetchTime += System.currentTimeMillis() - currentTime;
				// Loops until next returns false; that return true passes through finally, where a
				// close failure turns it into false.
				while (true) {
					currentTime = System.currentTimeMillis();
					boolean hasNext = r.next();
					fetchTime += System.currentTimeMillis() - currentTime;
					if (!hasNext) {
						return true;
					}
					selected++;
					// The fact id is read as int here and bound with setInt as EXTERNAL_KEY1.
					int id = r.getInt(1);
					int build_result_id = r.getInt(2);
					String component = r.getString(3);
					long unitTestCases = r.getLong(4);
					long unitFailures  = r.getLong(5); 
					long unitErrors    = r.getLong(6);
	
					// No deletion flag comes from the snapshot, so rows are always written as not
					// soft-deleted.
					boolean isSoftDeleted = false;
					currentTime = System.currentTimeMillis();
					// Translates the snapshot build result id into the ODS build id for this
					// resource group.
					int buildId = BuildDimension.getBuildIdByEK1(dataWarehouseConnection, odsSchema, build_result_id, resourceGroupId);
					timeLookingUp += System.currentTimeMillis() - currentTime;
					currentTime = System.currentTimeMillis();
					int componentId = BuildDimension.getComponentId(dataWarehouseConnection, odsSchema, resourceGroupId, component);
					timeLookingUp += System.currentTimeMillis() - currentTime;
					// A component name unknown to the ODS yields -1 and is inserted, and its new
					// id is used for this row.
					if(componentId == -1){
						currentTime = System.currentTimeMillis();
						componentId = BuildDimension.insertBuildComponent(dataWarehouseConnection, odsSchema, resourceGroupId, -1, component, false);
						timeInserting += System.currentTimeMillis() - currentTime;
					}
					// Process this record.
					this.processRecord(buildId, componentId, unitErrors,
							odsBuildStartDateTime, resourceGroupId, unitFailures, unitTestCases, id, isSoftDeleted);
				}
			}
			catch (Exception e) {
				// Any exception ends the run at the current row with false; statistics and summary
				// logging in finally still run.
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;
			} finally {
				// Refreshes statistics on BUILD_UNIT_RESULT and COMPONENT after the run, whatever
				// its outcome; a repository error here is logged but leaves the result unchanged.
				try {
					dwService.updateStatistics(dataWarehouseConnection, odsSchema, "BUILD_UNIT_RESULT");
					dwService.updateStatistics(dataWarehouseConnection, odsSchema, "COMPONENT");
				} catch (TeamRepositoryException exception) {
					logger.error(exception.getMessage(), exception);
					// Log and move on
				}
				// A close failure makes finally return false and skips the summary logging.
				try {
					if(r != null) {
						r.close();
					}
					if(s != null) {
						s.close();						
					}
					closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
				}
				catch (Exception e) {
					return false;
				}				
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - buildStartTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		succeeded = false;
		return false;
	}
	
	/**
	 * Checks to see if this id exists in the DW.  If so, update,
	 * if not, insert.
	 */
	private void processRecord(int buildId, int componentId, long unitErrors, Timestamp odsBuildStartDateTime,
			String dataSourceId, long unitFailures, long unitTestCases, int id, boolean isSoftDeleted) throws SQLException {
		// Result rows are matched on build and component only, so a second snapshot row for the
		// same pair updates the first one's row instead of adding a new row.
		ResultSet r = null;
		long currentTime = System.currentTimeMillis();
		try {
			processStatement.setInt(1, buildId);
			processStatement.setInt(2, componentId);
			r = processStatement.executeQuery();
			
			// -1 marks no match; only the first matching id is used.
			long buildUnitResId = -1;
			if (r.next()) {
				buildUnitResId = r.getLong(1);
			}
			// Only the existence query counts as lookup time; the write is timed in the helper it
			// calls.
			timeLookingUp += System.currentTimeMillis() - currentTime;
			if (buildUnitResId == -1) {
				// Insert
				this.insertRecord(buildId, componentId, unitErrors, odsBuildStartDateTime, dataSourceId,
						unitFailures, unitTestCases, id, isSoftDeleted);
			}
			else {
				// Update
				this.updateRecord(buildUnitResId, buildId, componentId, unitErrors, odsBuildStartDateTime, dataSourceId,
						unitFailures, unitTestCases, id, isSoftDeleted);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	/**
	 * Performs an insert
	 */
	private void insertRecord(int buildId, int componentId, long unitErrors, Timestamp odsBuildStartDateTime,
			String dataSourceId, long unitFailures, long unitTestCases, int id, boolean isSoftDeleted) throws SQLException {
		ResultSet r = null;
		// MAX returns one row; on an empty table it is SQL NULL, read by getLong as 0, so the
		// first result gets id 1, and a maximum of 7 gives 8.
		long buildUnitResId = -1;
		long currentTime = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				buildUnitResId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			// The MAX query time is added in finally, so it counts even when the query throws.
			timeLookingUp += System.currentTimeMillis() - currentTime;
		}
		
		// Set statement parameters; the new id is one past the current maximum.
		insertStatement.setInt(1, buildId);
		insertStatement.setInt(2, componentId);
		insertStatement.setLong(3, buildUnitResId+1);
		insertStatement.setLong(4, unitErrors);
		insertStatement.setTimestamp(5, odsBuildStartDateTime);
		insertStatement.setString(6, dataSourceId);
		insertStatement.setLong(7, unitFailures);
		insertStatement.setLong(8, unitTestCases);
		// The snapshot fact id lands in EXTERNAL_KEY1.
		insertStatement.setInt(9, id);
		insertStatement.setBoolean(10, isSoftDeleted);
		
		// Execute Insert.
		currentTime = System.currentTimeMillis();
		insertStatement.execute();
		// Incremented only once the insert has executed without throwing.
		inserted++;
		timeInserting += System.currentTimeMillis() - currentTime;
	}
	
	/**
	 * Performs an update
	 */
	private void updateRecord(long buildUnitResId, int buildId, int componentId, long unitErrors, Timestamp odsBuildStartDateTime,
			String dataSourceId, long unitFailures, long unitTestCases, int id, boolean isSoftDeleted) throws SQLException {
		// Set statement parameters.
		updateStatement.setInt(1, buildId);
		updateStatement.setInt(2, componentId);
		updateStatement.setLong(3, unitErrors);
		updateStatement.setTimestamp(4, odsBuildStartDateTime);
		updateStatement.setString(5, dataSourceId);
		updateStatement.setLong(6, unitFailures);
		updateStatement.setLong(7, unitTestCases);
		updateStatement.setInt(8, id);
		updateStatement.setBoolean(9, isSoftDeleted);
		// Binds the existing row's id as the WHERE key, after all the column values.
		updateStatement.setLong(10, buildUnitResId);
		// Execute update
		long currentTime = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - currentTime;
	}
	
	/**
	 * Closes each non-null statement in order; an exception from one close leaves the rest
	 * unclosed and propagates to execute.
	 */
	private void closeStatements(PreparedStatement...statements) throws SQLException{
		for (PreparedStatement s : statements) {
			if(s!=null){
				s.close();
			}
		}
	}
}
