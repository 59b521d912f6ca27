/*
 * Copies unit-test event rows from the JUNIT_EVENTS snapshot table in the data mart into the ODS
 * BUILD_UNIT_EVENT table, one row at a time. execute prepares four statements on the warehouse
 * connection, keeps them in fields, and streams the snapshot query. For each row it resolves the
 * build and component dimension ids through BuildDimension, creating a missing component, and
 * passes the row to processRecord. processRecord looks for an existing event with the same build,
 * component and test, then calls updateRecord or insertRecord. Row counts and per-phase elapsed
 * times build up in fields and are logged when execute finishes.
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

/**
 * Moves junit_events facts from the data mart snapshot into the
 * BUILD_UNIT_EVENT table in bulk.
 *
 */
public class JUnitEventsBulkMove{
	/**
	 * selected counts snapshot rows read, and inserted and updated count ODS writes; none is ever
	 * reset, so a second execute on the same instance logs running totals.
	 */
	private long selected, updated, inserted;
	/**
	 * Elapsed milliseconds summed per phase: lookups cover dimension reads, the existence check
	 * and the MAX query, while inserting also covers creating missing components.
	 */
	private long timeUpdating, timeInserting, timeLookingUp, fetchTime;
	private long totalTime;
	
	/**
	 * Prepared in execute and used by processRecord, insertRecord and updateRecord; execute's
	 * finally block closes them, so those helpers only work during an execute call.
	 */
	private PreparedStatement insertStatement, updateStatement, processStatement, maxIdStatement;
	
	/**
	 * Upserts junit_event facts into BUILD_UNIT_EVENT based on the JUNIT_EVENTS snapshot table.
	 * 
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String dwSchema,
			String odsSchema, String dataMartSchema, String resourceGroupId, Log logger,
			ISnapshotDescriptor descriptor, Timestamp odsBuildStartDateTime, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long buildStartTime = System.currentTimeMillis();
		boolean succeeded = true;
		// With either connection null, nothing is prepared and no summary is logged; the method
		// falls through to return false after only the start line.
		if (dataWarehouseConnection != null && dataMart != null) {
			Statement s = null;
			ResultSet r = null;
			try {
				// Prepare the ODS statements.
				processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"BUILD_UNIT_EVENT_ID\" FROM \"%s\".\"BUILD_UNIT_EVENT\" WHERE \"BUILD_ID\" = ? AND \"COMPONENT_ID\" = ? AND \"UNIT_TEST\" = ?", odsSchema)); //$NON-NLS-1$
				// insertRecord runs this to derive the next BUILD_UNIT_EVENT_ID as the current
				// maximum plus one.
				maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"BUILD_UNIT_EVENT_ID\") FROM \"%s\".\"BUILD_UNIT_EVENT\"", odsSchema)); //$NON-NLS-1$
				insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"BUILD_UNIT_EVENT\" (", odsSchema) + //$NON-NLS-1$
					"\"BUILD_ID\", " + //$NON-NLS-1$
					"\"COMPONENT_ID\", " + //$NON-NLS-1$
					"\"BUILD_UNIT_EVENT_ID\", " + //$NON-NLS-1$
					"\"UNIT_TEST\", " + //$NON-NLS-1$
					"\"UNIT_EVENT\", " + //$NON-NLS-1$
					"\"REC_DATETIME\", " + //$NON-NLS-1$
					"\"SOURCE_ID\", " + //$NON-NLS-1$
					"\"EXTERNAL_KEY1\", " + //$NON-NLS-1$
					"\"ISSOFTDELETED\" " + //$NON-NLS-1$
					") VALUES (" +
					"?, " + //$NON-NLS-1$  build_id
					"?, " + //$NON-NLS-1$  component_id
					"?, " + //$NON-NLS-1$  buildUnitEventId
					"?, " + //$NON-NLS-1$  unitTest
					"?, " + //$NON-NLS-1$  event
					"?, " + //$NON-NLS-1$  buildStartDateTime
					"?, " + //$NON-NLS-1$  dataSourceId
					"?, " + //$NON-NLS-1$  fact id
					"?" + //$NON-NLS-1$  soft deleted
					")"); //$NON-NLS-1$
				// The row key BUILD_UNIT_EVENT_ID is the ninth and last placeholder, after the
				// eight data columns.
				updateStatement = dataWarehouseConnection.prepareStatement(String.format("UPDATE \"%s\".\"BUILD_UNIT_EVENT\" ", odsSchema) + //$NON-NLS-1$
					"SET \"BUILD_ID\" = ?, " + //$NON-NLS-1$
					"\"COMPONENT_ID\" = ?, " + //$NON-NLS-1$
					"\"UNIT_TEST\" = ?, " + //$NON-NLS-1$
					"\"UNIT_EVENT\" = ?, " + //$NON-NLS-1$
					"\"REC_DATETIME\" = ?, " + //$NON-NLS-1$
					"\"SOURCE_ID\" = ?, " + //$NON-NLS-1$
					"\"EXTERNAL_KEY1\" = ?, " +
					"\"ISSOFTDELETED\" = ? " +
					"WHERE \"BUILD_UNIT_EVENT_ID\" = ?"); //$NON-NLS-1$
				
				// Open the data mart statement.
				s = dataMart.createStatement();
				// Get field descriptors to create query select list
				ITableDescriptor tableDesc = descriptor.getTableDescriptor("JUNIT_EVENTS");
				// The qualified names of these fields form the select list, so its order (fact,
				// build result, component, test, event) fixes the column indexes 1 to 5 read in
				// the loop.
				IFieldDescriptor factId = tableDesc.getFieldDescriptor("FACT_ID");
				IFieldDescriptor buildResultId = tableDesc.getFieldDescriptor("BUILD_RESULT_ID");
				IFieldDescriptor sComponent = tableDesc.getFieldDescriptor("COMPONENT");
				IFieldDescriptor unitTest = tableDesc.getFieldDescriptor("JUNIT_TEST");
				IFieldDescriptor unitEvent = tableDesc.getFieldDescriptor("JUNIT_EVENT");

				long currentTime = System.currentTimeMillis();
				r = s.executeQuery(String.format("SELECT\t%s, %s, %s, %s, %s FROM %s",
						factId.getQualifiedDbName(), buildResultId.getQualifiedDbName(),
						sComponent.getQualifiedDbName(), unitTest.getQualifiedDbName(),	unitEvent.getQualifiedDbName(),
						tableDesc.getQualifiedDbName()));				
				fetchTime += System.currentTimeMillis() - currentTime;
				// Reads until the cursor is exhausted; the return true still runs the finally
				// block, which replaces it with false if closing a statement fails.
				while (true) {
					currentTime = System.currentTimeMillis();
					boolean hasNext = r.next();
					fetchTime += System.currentTimeMillis() - currentTime;
					if (!hasNext) {
						return true;
					}
					
					selected++;
					long id = r.getLong(1);
					int build_result_id = r.getInt(2);
					String component = r.getString(3);
					String unitTst = r.getString(4);
					String event = r.getString(5);

					// No soft-delete flag is read from the snapshot, so every row is written as
					// not deleted.
					boolean isSoftDeleted = false;
					currentTime = System.currentTimeMillis();
					// Maps the snapshot build result id to the ODS build id within this resource
					// group.
					int buildId = BuildDimension.getBuildIdByEK1(dataWarehouseConnection, odsSchema, build_result_id, resourceGroupId);
					timeLookingUp += System.currentTimeMillis() - currentTime;
					currentTime = System.currentTimeMillis();
					int componentId = BuildDimension.getComponentId(dataWarehouseConnection, odsSchema, resourceGroupId, component);
					timeLookingUp += System.currentTimeMillis() - currentTime;
					// -1 means the component name has no ODS row yet, so one is inserted and its
					// returned id is used for this record.
					if(componentId == -1){
						currentTime = System.currentTimeMillis();
						componentId = BuildDimension.insertBuildComponent(dataWarehouseConnection, odsSchema, resourceGroupId, -1, component, false);
						timeInserting += System.currentTimeMillis() - currentTime;
					}
					// Process this record.
					this.processRecord(buildId,
							componentId,
							unitTst, event,
							odsBuildStartDateTime,
							resourceGroupId,
							id,
							isSoftDeleted);
				}
			}
			catch (Exception e) {
				// Any exception stops processing at the current row and makes execute return
				// false; the finally block still refreshes statistics and logs the totals.
				logger.error(e.getMessage(),e);
				succeeded = false;
				return false;
			} finally {
				// Runs on success and on failure: refreshes statistics on BUILD_UNIT_EVENT and
				// COMPONENT, the two tables this job writes; a failure here is only logged and
				// leaves the result unchanged.
				try {
					dwService.updateStatistics(dataWarehouseConnection, odsSchema, "BUILD_UNIT_EVENT");
					dwService.updateStatistics(dataWarehouseConnection, odsSchema, "COMPONENT");
				} catch (TeamRepositoryException exception) {
					logger.error(exception.getMessage(), exception);
					// log and move on
				}
				// If any close throws, finally returns false, overriding a pending true and
				// skipping the summary logs below.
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
	private void processRecord(int buildId, int componentId, String unitTest, String event, Timestamp modified,
			String dataSourceId, long id, boolean isSoftDeleted) throws SQLException {
		// Existence check keyed on build, component and test name. Only the first matching row's
		// id is used, and -1 means no row matched.
		ResultSet r = null;
		long currentTime = System.currentTimeMillis();
		try {
			processStatement.setInt(1, buildId);
			processStatement.setInt(2, componentId);
			processStatement.setString(3, unitTest);
			r = processStatement.executeQuery();
			
			long buildUnitEventId = -1;
			if (r.next()) {
				buildUnitEventId = r.getLong(1);
			}
			// Only the existence query counts here; the write that follows is timed by
			// insertRecord or updateRecord.
			timeLookingUp += System.currentTimeMillis() - currentTime;
			
			// An existing row keeps its id and has every column overwritten; otherwise
			// insertRecord allocates a new id.
			if (buildUnitEventId == -1) {
				// Insert
				this.insertRecord(buildId, componentId,	unitTest, event, modified, dataSourceId, id, isSoftDeleted);
			} else {
				// Update
				this.updateRecord(buildUnitEventId, buildId, componentId,
						unitTest, event, modified, dataSourceId, id, isSoftDeleted);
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
	private void insertRecord(int buildId, int componentId, String unitTest, String event, 
			Timestamp modified, String dataSourceId, long id, boolean isSoftDeleted) throws SQLException {
		ResultSet r = null;
		long buildUnitEventId = -1;
		long currentTime = System.currentTimeMillis();
		try {
			// MAX returns a single row. On an empty table its value is SQL NULL, which getLong
			// reads as 0, so the first event gets id 1; a current maximum of 41 gives 42.
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				buildUnitEventId = r.getLong(1);
			}
			timeLookingUp += System.currentTimeMillis() - currentTime;
		} finally {
			if (r != null) {
				r.close();
			}
		}
		
		// Set statement parameters; the new id is one past the current maximum.
		insertStatement.setInt(1, buildId);
		insertStatement.setInt(2, componentId);
		insertStatement.setLong(3, buildUnitEventId+1);
		insertStatement.setString(4, unitTest);
		insertStatement.setString(5, event);
		insertStatement.setTimestamp(6, modified);
		insertStatement.setString(7, dataSourceId);
		// The snapshot fact id is stored as EXTERNAL_KEY1.
		insertStatement.setLong(8, id);
		insertStatement.setBoolean(9, isSoftDeleted);
		// Execute Insert.
		currentTime = System.currentTimeMillis();
		insertStatement.execute();
		// Counted only after execute returns without throwing.
		inserted++;
		timeInserting += System.currentTimeMillis() - currentTime;
	}

	/**
	 * Performs an update
	 */
	private void updateRecord(long buildUnitEventId, int buildId, int componentId,
			String unitTest, String event, Timestamp modified,
			String dataSourceId, long id, boolean isSoftDeleted) throws SQLException {
		// Set statement parameters.
		updateStatement.setInt(1, buildId);
		updateStatement.setInt(2, componentId);
		updateStatement.setString(3, unitTest);
		updateStatement.setString(4, event);
		updateStatement.setTimestamp(5, modified);
		updateStatement.setString(6, dataSourceId);
		updateStatement.setLong(7, id);
		updateStatement.setBoolean(8, isSoftDeleted);
		// The key is bound last, matching the WHERE placeholder that follows the SET list.
		updateStatement.setLong(9, buildUnitEventId);
		// Execute update
		long currentTime = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - currentTime;
	}
	
	/**
	 * Closes each non-null statement in order; a close that throws stops the loop and leaves the
	 * later statements open.
	 */
	private void closeStatements(PreparedStatement...statements) throws SQLException{
		for (PreparedStatement s : statements) {
			if(s!=null){
				s.close();
			}
		}
	}

}
