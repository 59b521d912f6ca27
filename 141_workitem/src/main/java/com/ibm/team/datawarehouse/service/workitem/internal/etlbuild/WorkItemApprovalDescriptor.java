/*
 * Copies changed approval-descriptor rows from a data-mart view into the
 * REQUEST_APPROVAL_DESCRIPTOR warehouse table, inserting or updating each one by the helper id
 * stored in EXTERNAL_KEY2. execute prepares four warehouse statements held in fields and streams
 * the data-mart query. For each row it resolves the work item, approval type and cumulative state
 * keys, then passes the row to processRecord, which chooses insertRecord or updateRecord. Counters
 * and timers in fields grow across the run and are logged in the finally block, which also
 * refreshes table statistics and closes the statements. The helpers rely on those fields, so they
 * work only when called from within execute.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * This class is used to move requestapprovaldescriptor data from the Data Mart
 * into the Data Warehouse
 * 
 */
public class WorkItemApprovalDescriptor {

	/*** STATISTICS ********************************************************/
	private long			selected		= 0;
	/**
	 * Row counters: updated and inserted count warehouse writes, and ignored counts data-mart rows
	 * skipped for an empty second column. Nothing resets them, so a reused instance adds onto
	 * totals from earlier runs.
	 */
	private long			updated			= 0;
	private long			inserted		= 0;
	private long			ignored			= 0;
	/**
	 * Elapsed milliseconds per phase, summed over all rows; timeLookingUp includes the three key
	 * lookups, the existence query and the max-id query.
	 */
	private long			timeUpdating    = 0;
	private long			timeInserting   = 0;
	private long			timeLookingUp   = 0;
	private long			fetchTime       = 0;
	private long			totalTime       = 0;	

	/*** PREPARED STATEMENTS ***********************************************/
	private PreparedStatement	insertStatement;
	/**
	 * Created at the start of execute and closed in its finally block; processRecord, insertRecord
	 * and updateRecord use them through these fields.
	 */
	private PreparedStatement	updateStatement;
	private PreparedStatement	processStatement;			
	private PreparedStatement	maxIdStatement;		

	/**
	 * Returns true only if no exception left the row loop and every handle closed. Null
	 * connections return false before anything is prepared, logged as finished or given new
	 * statistics.
	 */
	public boolean execute(
			Connection dataWarehouseConnection,
			Connection rds, 
			String odsSchema,
			String calmSchema, 
			String dwSchema,
			String dataMartSchema,
			String resourceGroupId,
			Timestamp etlStartTime, 
			String modifiedSince, 
			Set<String> excludedTypes,
			Log logger,
			String dbVendor,
			IInternalDataWarehouseService dwService) {			

		// Initialize statistics
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		// Validate parameters
		if (dataWarehouseConnection == null || rds == null) {
			return (succeeded = false);
		}
		
		// Now do the real work...
		boolean isOracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);	
		Statement dataMartStatement = null;			
		XdcResultSet rsDataMart = null;
		try {

			// Create the prepared statements used by this task
			processStatement = dataWarehouseConnection.prepareStatement(String.format(
				"SELECT \"REQUEST_APPROVAL_DESCRIPTOR_ID\" FROM \"%s\".\"REQUEST_APPROVAL_DESCRIPTOR\" WHERE \"EXTERNAL_KEY2\" = ?", 
				calmSchema));
			// The insert sets REQUEST_APPROVAL_DESCRIPTOR_ID explicitly, so insertRecord takes
			// each new key from this maximum.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format(
				"SELECT MAX(\"REQUEST_APPROVAL_DESCRIPTOR_ID\") FROM \"%s\".\"REQUEST_APPROVAL_DESCRIPTOR\"", 
				calmSchema));
			// Ten placeholders, bound by insertRecord in this column order; EXTERNAL_KEY1 receives
			// the data mart's numeric id and EXTERNAL_KEY2 the helperId.
			insertStatement = dataWarehouseConnection.prepareStatement(
				String.format("INSERT INTO \"%s\".\"REQUEST_APPROVAL_DESCRIPTOR\" (", calmSchema) + 
				"\"REQUEST_APPROVAL_DESCRIPTOR_ID\", " +
				"\"REQUEST_ID\", " +
				"\"REQUEST_APPROVAL_TYPE_ID\", " +
				"\"CUMULATIVE_STATE_ID\", " +
				"\"NAME\", " +
				"\"DUE_DATE\", " +
				"\"CUMULATIVE_STATE_DATE\", " +
				"\"EXTERNAL_KEY1\", " +
				"\"EXTERNAL_KEY2\", " +
				"\"SOURCE_ID\" " +		
				") " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// The nine SET placeholders come before the WHERE key, and updateRecord binds the key
			// last, as parameter 10.
			updateStatement = dataWarehouseConnection.prepareStatement(
				String.format("UPDATE \"%s\".\"REQUEST_APPROVAL_DESCRIPTOR\" ", calmSchema) + 
				"SET \"REQUEST_ID\"= ?, " +
				"\"REQUEST_APPROVAL_TYPE_ID\"= ?, " +
				"\"CUMULATIVE_STATE_ID\"= ?, " +
				"\"NAME\"= ?, " +			
				"\"DUE_DATE\"= ?, " +
				"\"CUMULATIVE_STATE_DATE\"= ?, " +
				"\"EXTERNAL_KEY1\"= ?, " +
				"\"EXTERNAL_KEY2\"= ?, " +
				"\"SOURCE_ID\"= ? " +																	
				"WHERE \"REQUEST_APPROVAL_DESCRIPTOR_ID\" = ?");

			// Execute the Data Mart query
			dataMartStatement = rds.createStatement();			
			long qStart = System.currentTimeMillis();
			// modifiedSince and the excluded-type clause are pasted into the query text, so
			// modifiedSince must already be a valid SQL fragment for the data mart.
			ResultSet rs = dataMartStatement.executeQuery(String.format(
				"SELECT workItemItemId, typeId, cumulativeStateId, name, dueDate, cumulativeStateDate, id, helperId, " +
				"projectAreaItemId, DATASOURCE_ID FROM %s.WorkItemApprovalDescriptor " +
				"where modifiedsince=%s and projectAreaArchived=false%s",				
	 			dataMartSchema, modifiedSince, WorkItemETLUtil.getExcludedTypeExpression("workItemTypeId", excludedTypes)));	
			rsDataMart = new XdcResultSet(rs);
			this.fetchTime += System.currentTimeMillis() - qStart;

			// Process all the rows in the result set
			while (true) {
				qStart = System.currentTimeMillis();
				boolean rowExists = rsDataMart.next();
				this.fetchTime += System.currentTimeMillis() - qStart;				
				if (!rowExists) break;				
				this.selected++;
				
				// Extract approval descriptor data from the data mart
				String id = rs.getString(2);				
				// Column 2 is typeId; a row where it is null or empty is counted as ignored and
				// skipped before any lookup.
				if (id == null || id.length() == 0) {
					this.ignored++;
					continue;					
				}
				// On Oracle, item-id columns are read with getItemId(column, 40, ' '); other
				// vendors use the one-argument form.
				String workItemItemId = (isOracle) ? rsDataMart.getItemId(1, 40, ' ') : rsDataMart.getItemId(1);
				String typeId = rsDataMart.getString(2);
				String cumulativeStateId = rsDataMart.getString(3);
				String name = rsDataMart.getString(4);
				Timestamp dueDate = rsDataMart.getTimestamp(5);
				Timestamp cumulativeStateDate = rsDataMart.getTimestamp(6);
				// This numeric data-mart id is stored in EXTERNAL_KEY1, while the match for an
				// existing row uses helperId in EXTERNAL_KEY2.
				long descriptorId = rsDataMart.getLong(7);
				String helperId = (isOracle) ? rsDataMart.getItemId(8, 40, ' ') : rsDataMart.getItemId(8);
				String projectAreaItemId = (isOracle) ? rsDataMart.getItemId(9, 40, ' ') : rsDataMart.getItemId(9);											
				String dataSourceId = rsDataMart.getString(10);

				// Resolve any foreign keys to establish cross-references
				qStart = System.currentTimeMillis();
				// The work item is resolved against odsSchema, while the type and state lookups
				// use calmSchema.
				long requestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, workItemItemId);
				this.timeLookingUp += System.currentTimeMillis() - qStart;
				qStart = System.currentTimeMillis();
				// The type and the state are each resolved through an external id built from the
				// project area together with the type id or the state id.
				long approvalTypeId = WorkItemDimension.lookupRequestApprovalTypeId(
					dataWarehouseConnection, 
					calmSchema, 
					WorkItemDimension.calculateApprovalTypeExternalId(projectAreaItemId, typeId));				
				this.timeLookingUp += System.currentTimeMillis() - qStart;				
				qStart = System.currentTimeMillis();
				long approvalStateId = WorkItemDimension.lookupRequestApprovalStateId(
						dataWarehouseConnection,
						calmSchema,
						WorkItemDimension.calculateApprovalStateExternalId(projectAreaItemId, cumulativeStateId));					
				this.timeLookingUp += System.currentTimeMillis() - qStart;

				// Process this copy of the record							
				processRecord(requestId, approvalTypeId, approvalStateId, name, dueDate, 
						      cumulativeStateDate, descriptorId, helperId, dataSourceId);				
			}
		} catch (Exception exception) {			
			// An exception from any row ends the loop, so the rows after it are left unprocessed
			// for this run.
			logger.error(exception.getMessage(), exception);			
			succeeded = false;
		} finally {		
			
			// Always update the statistics for this table before exiting
			try {
				// Runs after a failure too, so the statistics reflect whatever rows were written
				// before it.
				dwService.updateStatistics(
					dataWarehouseConnection, 
					calmSchema, 
					"REQUEST_APPROVAL_DESCRIPTOR");					
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			
			// Close any open handles			
			try {
				// If any close throws, the method returns false at once and the count and timing
				// logs below are skipped.
				if (rsDataMart != null) rsDataMart.close();				
				if (dataMartStatement != null) dataMartStatement.close();
				closeStatements(insertStatement, updateStatement, processStatement,	maxIdStatement);								
			} catch (Exception e) {
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded); 		
		}		
		return succeeded;
	}	
	
	/**
	 * Upserts one descriptor keyed on helperId. The EXTERNAL_KEY2 lookup gives the existing
	 * REQUEST_APPROVAL_DESCRIPTOR_ID or -1, and -1 leads to insertRecord. When several rows share
	 * the key, only the first one returned is updated.
	 */
	private void processRecord(
			long requestId, 
			long approvalTypeId, 
			long approvalStateId, 
			String name, 
			Timestamp dueDate, 
			Timestamp cumulativeStateDate, 
			long id, 
			String helperId,
			String dataSourceId) throws SQLException {

		// Query to see if the record is already in the Data Warehouse
		ResultSet rsDataWarehouse = null;
		long qStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, helperId);
			rsDataWarehouse = processStatement.executeQuery();
			// -1 means not found, which relies on stored keys never being -1.
			long descriptorId = -1;
			if (rsDataWarehouse.next()) {
				descriptorId = rsDataWarehouse.getLong(1);
			}
			this.timeLookingUp += System.currentTimeMillis() - qStart;

			// If the record was not found then we need to insert it otherwise update it
			if (descriptorId == -1) {
				insertRecord(
					requestId, 
					approvalTypeId, 
					approvalStateId, 
					name, 
					dueDate, 
					cumulativeStateDate, 
					id, 
					helperId,
					dataSourceId);				
			} else {
				updateRecord(
					descriptorId,
					requestId, 
					approvalTypeId, 
					approvalStateId, 
					name, 
					dueDate, 
					cumulativeStateDate, 
					id, 
					helperId,
					dataSourceId);					
			}
		} finally {
			if (rsDataWarehouse != null) rsDataWarehouse.close();
		}			
	}
	
	/**
	 * The new key is MAX(REQUEST_APPROVAL_DESCRIPTOR_ID)+1: a max of 7 gives 8, and on an empty
	 * table MAX is SQL NULL, which getLong reads as 0, so the first row gets 1.
	 */
	private void insertRecord(			
			long requestId, 
			long approvalTypeId, 
			long approvalStateId, 
			String name, 
			Timestamp dueDate, 
			Timestamp cumulativeStateDate, 
			long id, 
			String helperId,
			String dataSourceId) throws SQLException {	
		
		// We need to fetch the maximum descriptorId from the database to determine what it should be for this new record
		ResultSet rsDataWarehouse = null;		
		long maxId = -1;
		long qStart = System.currentTimeMillis();
		try {			
			rsDataWarehouse = maxIdStatement.executeQuery();
			if (rsDataWarehouse.next()) {
				maxId = rsDataWarehouse.getLong(1);
			}
		} finally {
			if (rsDataWarehouse != null) rsDataWarehouse.close();
			// Sits in finally, so the time of the max-id query is counted even if it throws.
			this.timeLookingUp += System.currentTimeMillis() - qStart;
		}	
		
		// Now we can go ahead and insert the record
		insertStatement.setLong(1, maxId + 1);
		insertStatement.setLong(2, requestId);
		insertStatement.setLong(3, approvalTypeId);
		insertStatement.setLong(4, approvalStateId);
		insertStatement.setString(5, name);
		insertStatement.setTimestamp(6, dueDate);
		insertStatement.setTimestamp(7, cumulativeStateDate);
		// The data mart's id goes to EXTERNAL_KEY1, separate from the warehouse key that was set
		// from the max-id query.
		insertStatement.setLong(8, id);		
		insertStatement.setString(9, helperId);
		insertStatement.setString(10, dataSourceId);
		long itStart = System.currentTimeMillis();
		insertStatement.execute();
		this.inserted++;		
		this.timeInserting += System.currentTimeMillis() - itStart;
	}	
	
	/**
	 * Overwrites every column except the key, including EXTERNAL_KEY2, which is set to the same
	 * helperId the row was found by.
	 */
	private void updateRecord(
			long descriptorId,
			long requestId, 
			long approvalTypeId, 
			long approvalStateId, 
			String name, 
			Timestamp dueDate, 
			Timestamp cumulativeStateDate, 
			long id, 
			String helperId,
			String dataSourceId) throws SQLException {		
		
		updateStatement.setLong(1, requestId);
		updateStatement.setLong(2, approvalTypeId);
		updateStatement.setLong(3, approvalStateId);
		updateStatement.setString(4, name);
		updateStatement.setTimestamp(5, dueDate);
		updateStatement.setTimestamp(6, cumulativeStateDate);
		updateStatement.setLong(7, id);
		updateStatement.setString(8, helperId);
		updateStatement.setString(9, dataSourceId);
		// descriptorId is the warehouse key found in processRecord, not the data-mart id that was
		// bound as parameter 7.
		updateStatement.setLong(10, descriptorId);
		
		long it1 = System.currentTimeMillis();
		updateStatement.execute();
		this.updated++;
		this.timeUpdating += System.currentTimeMillis() - it1;		
	}
	
	/**
	 * Closes each non-null statement in the order given; the first exception stops the loop and is
	 * caught by the cleanup in execute, which returns false.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
	
}
