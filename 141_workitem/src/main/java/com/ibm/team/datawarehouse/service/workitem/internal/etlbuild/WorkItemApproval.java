/*
 * Copies changed approval rows from a data-mart view into the REQUEST_APPROVAL warehouse table,
 * inserting or updating each one by the helper id stored in EXTERNAL_KEY2. execute prepares five
 * warehouse statements held in fields and streams the data-mart query. For each row it resolves
 * the descriptor, approval state and approver keys, then hands the row to processRecord, which
 * chooses insertRecord or updateRecord. Counters and timers in fields grow across the run and are
 * logged in the finally block, which also refreshes table statistics and closes every statement.
 * The prepared statements exist only while execute runs, so the private helpers work only when
 * called from its loop.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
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
 * This class is used to move requestapproval data from the Data Mart into the
 * Data Warehouse
 * 
 */
public class WorkItemApproval {

	/*** STATISTICS ********************************************************/
	private long			selected		= 0;
	/**
	 * Row counters: updated and inserted count warehouse writes, and ignored counts data-mart rows
	 * skipped for an empty second column. Nothing resets them, so a reused instance carries its
	 * totals into the next run's logs.
	 */
	private long			updated			= 0;
	private long			inserted		= 0;
	private long			ignored			= 0;
	/**
	 * Elapsed milliseconds per phase, summed over all rows; timeLookingUp covers the key
	 * resolution as well as the existence and max-id queries.
	 */
	private long			timeUpdating    = 0;
	private long			timeInserting   = 0;
	private long			timeLookingUp   = 0;
	private long			fetchTime       = 0;
	private long			totalTime       = 0;	

	/*** PREPARED STATEMENTS ***********************************************/
	private PreparedStatement	insertStatement;
	/**
	 * Created at the start of execute and closed in its finally; the helper methods read these
	 * fields instead of taking the statements as parameters.
	 */
	private PreparedStatement	updateStatement;
	private PreparedStatement	processStatement;			
	private PreparedStatement	maxIdStatement;		
	private PreparedStatement	approvalDescriptorStatement;		

	/**
	 * Returns true only if no exception left the row loop and every handle closed. Null
	 * connections return false at once, before any statement is prepared, statistics are updated
	 * or counts are logged.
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
				"SELECT \"REQUEST_APPROVAL_ID\" FROM \"%s\".\"REQUEST_APPROVAL\" WHERE \"EXTERNAL_KEY2\" = ?", 
				calmSchema));
			// The insert sets REQUEST_APPROVAL_ID explicitly, so this query supplies the base for
			// each new key in insertRecord.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format(
				"SELECT MAX(\"REQUEST_APPROVAL_ID\") FROM \"%s\".\"REQUEST_APPROVAL\"", 
				calmSchema));
			// The seven placeholders are bound by insertRecord in this column order.
			insertStatement = dataWarehouseConnection.prepareStatement(
				String.format("INSERT INTO \"%s\".\"REQUEST_APPROVAL\" (", calmSchema) + 
				"\"REQUEST_APPROVAL_ID\", " +
				"\"REQUEST_APPROVAL_DESCRIPTOR_ID\", " +
				"\"REQUEST_APPROVAL_STATE_ID\", " +
				"\"APPROVER_ID\", " +
				"\"STATE_DATE\", " +
				"\"EXTERNAL_KEY2\", " +
				"\"SOURCE_ID\" " +				
				") " +
				"VALUES (?, ?, ?, ?, ?, ?, ?)");
			// The placeholder order here (descriptor, state, approver, date, key, source, then the
			// row id) must match the setters in updateRecord.
			updateStatement = dataWarehouseConnection.prepareStatement(
				String.format("UPDATE \"%s\".\"REQUEST_APPROVAL\" ", calmSchema) + 
				"SET \"REQUEST_APPROVAL_DESCRIPTOR_ID\"= ?, " +
				"\"REQUEST_APPROVAL_STATE_ID\"= ?, " +
				"\"APPROVER_ID\"= ?, " +
				"\"STATE_DATE\"= ?, " +
				"\"EXTERNAL_KEY2\"= ?, " +
				"\"SOURCE_ID\"= ? " +								
				"WHERE \"REQUEST_APPROVAL_ID\" = ?");
			// Serves getApprovalDescriptorId; a descriptor that is not yet in
			// REQUEST_APPROVAL_DESCRIPTOR resolves to -1.
			approvalDescriptorStatement = dataWarehouseConnection.prepareStatement(
					String.format("SELECT \"REQUEST_APPROVAL_DESCRIPTOR_ID\" FROM \"%s\".\"REQUEST_APPROVAL_DESCRIPTOR\" WHERE \"EXTERNAL_KEY2\" = ?",
					calmSchema));			

			// Execute the Data Mart query
			dataMartStatement = rds.createStatement();			
			long qStart = System.currentTimeMillis();
			// modifiedSince and the excluded-type clause are pasted into the SQL text, so
			// modifiedSince must already be valid SQL for the data mart, and the clause is
			// appended straight after the archived filter.
			ResultSet rs = dataMartStatement.executeQuery(String.format(
				"SELECT approvalDescriptorHelperId, stateId, approverItemId, " +
				"stateDate, helperId, projectAreaItemId, DATASOURCE_ID FROM %s.WorkItemApproval " +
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
				
				// Extract approval data from the data mart
				String id = rs.getString(2);				
				// Column 2 is stateId; a row where it is null or empty is counted as ignored and
				// never written.
				if (id == null || id.length() == 0) {
					this.ignored++;
					continue;					
				}
				// On Oracle, item-id columns are read with getItemId(column, 40, ' '); other
				// vendors use the one-argument form.
				String approvalDescriptorHelperId = (isOracle) ? rsDataMart.getItemId(1, 40, ' ') : rsDataMart.getItemId(1);
				String stateId = rsDataMart.getString(2);
				String approverItemId = (isOracle) ? rsDataMart.getItemId(3, 40, ' ') : rsDataMart.getItemId(3);
				Timestamp stateDate = rsDataMart.getTimestamp(4);
				String helperId = (isOracle) ? rsDataMart.getItemId(5, 40, ' ') : rsDataMart.getItemId(5);
				String projectAreaItemId = (isOracle) ? rsDataMart.getItemId(6, 40, ' ') : rsDataMart.getItemId(6);		
				String dataSourceId = rsDataMart.getString(7);

				// Resolve any foreign keys to establish cross-references
				qStart = System.currentTimeMillis();
				// Gives -1 when no descriptor matches, and that -1 is then written as the
				// descriptor reference.
				long approvalDescriptorId = getApprovalDescriptorId(approvalDescriptorHelperId);
				this.timeLookingUp += System.currentTimeMillis() - qStart;
				qStart = System.currentTimeMillis();				
				// The state is resolved through an external id built from both the project area
				// and the state id, not from the state id alone.
				long approvalStateId = WorkItemDimension.lookupRequestApprovalStateId(
						dataWarehouseConnection,
						calmSchema,
						WorkItemDimension.calculateApprovalStateExternalId(projectAreaItemId, stateId));					
				this.timeLookingUp += System.currentTimeMillis() - qStart;
				qStart = System.currentTimeMillis();
				// The approver is resolved against odsSchema, unlike the other lookups, which use
				// calmSchema.
				long approverId = ContributorDimension.getResourceId(dataWarehouseConnection, odsSchema, approverItemId);
				this.timeLookingUp += System.currentTimeMillis() - qStart;

				// Process this copy of the record								
				processRecord(approvalDescriptorId, approvalStateId, approverId, stateDate, helperId, dataSourceId);				
			}
		} catch (Exception exception) {			
			// An exception from any row ends the whole loop, so the rows after it are not
			// processed in this run.
			logger.error(exception.getMessage(), exception);			
			succeeded = false;
		} finally {		
			
			// Always update the statistics for this table before exiting
			try {
				// Runs after a failure as well, so the statistics reflect whatever rows were
				// written.
				dwService.updateStatistics(
					dataWarehouseConnection, 
					calmSchema, 
					"REQUEST_APPROVAL");					
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			
			// Close any open handles			
			try {
				// If any close throws, the method returns false at once and skips the count and
				// timing logs below.
				if (rsDataMart != null) rsDataMart.close();				
				if (dataMartStatement != null) dataMartStatement.close();
				closeStatements(
					insertStatement, 
					updateStatement, 	
					processStatement,					
					maxIdStatement,					
					approvalDescriptorStatement);								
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
	 * Upserts one approval keyed on helperId: the EXTERNAL_KEY2 lookup gives the existing
	 * REQUEST_APPROVAL_ID or -1, which picks insert or update. If several rows share the key, only
	 * the first one returned is updated.
	 */
	private void processRecord(
			long approvalDescriptorId, 
			long approvalStateId, 
			long approverId, 
			Timestamp stateDate, 
			String helperId, 
			String dataSourceId) throws SQLException {		

		// Query to see if the record is already in the Data Warehouse
		ResultSet rsDataWarehouse = null;
		long qStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, helperId);
			rsDataWarehouse = processStatement.executeQuery();
			// -1 means not found, which relies on stored ids never being -1.
			long id = -1;
			if (rsDataWarehouse.next()) {
				id = rsDataWarehouse.getLong(1);
			}
			this.timeLookingUp += System.currentTimeMillis() - qStart;

			// If the record was not found then we need to insert it otherwise update it
			if (id == -1) {
				insertRecord(
						approvalDescriptorId, 
						approvalStateId, 
						approverId, 
						stateDate, 
						helperId, 
						dataSourceId);				
			} else {
				updateRecord(					
						id,
						approvalDescriptorId, 
						approvalStateId, 
						approverId, 
						stateDate, 
						helperId, 
						dataSourceId);					
			}
		} finally {
			if (rsDataWarehouse != null) rsDataWarehouse.close();
		}			
	}
	
	/**
	 * The new key is MAX(REQUEST_APPROVAL_ID)+1: with a max of 41 the row gets 42, and on an empty
	 * table MAX is SQL NULL, which getLong returns as 0, so the first row gets 1.
	 */
	private void insertRecord(			
			long approvalDescriptorId, 
			long approvalStateId, 
			long approverId, 
			Timestamp stateDate, 
			String helperId, 
			String dataSourceId) throws SQLException {	
		
		// We need to fetch the maximum approvalId from the database to determine what it should be for this new record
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
			// Sits in finally, so the lookup time is counted even when the query fails.
			this.timeLookingUp += System.currentTimeMillis() - qStart;
		}	
		
		// Now we can go ahead and insert the record
		insertStatement.setLong(1, maxId + 1);
		insertStatement.setLong(2, approvalDescriptorId);
		insertStatement.setLong(3, approvalStateId);
		insertStatement.setLong(4, approverId);
		insertStatement.setTimestamp(5, stateDate);
		insertStatement.setString(6, helperId);
		insertStatement.setString(7, dataSourceId);
		long itStart = System.currentTimeMillis();
		insertStatement.execute();
		this.inserted++;		
		this.timeInserting += System.currentTimeMillis() - itStart;
	}	
	
	/**
	 * Overwrites every non-key column, including EXTERNAL_KEY2, which is set to the same helperId
	 * the row was found by.
	 */
	private void updateRecord(
			long id,
			long approvalDescriptorId, 
			long approvalStateId, 
			long approverId, 
			Timestamp stateDate, 
			String helperId,
			String dataSourceId) throws SQLException {		
		
		updateStatement.setLong(1, approvalDescriptorId);
		updateStatement.setLong(2, approvalStateId);
		updateStatement.setLong(3, approverId);
		updateStatement.setTimestamp(4, stateDate);
		updateStatement.setString(5, helperId);
		updateStatement.setString(6, dataSourceId);
		updateStatement.setLong(7, id);
		
		long it1 = System.currentTimeMillis();
		updateStatement.execute();
		this.updated++;
		this.timeUpdating += System.currentTimeMillis() - it1;		
	}
	
	/**
	 * Returns the first matching descriptor key, or -1 if there is none; the statement is shared
	 * across rows, so each call rebinds parameter 1 before it runs.
	 */
	private long getApprovalDescriptorId(String helperId) throws SQLException {
		
		long approvalDescriptorId = -1;
		
		ResultSet rsDataWarehouse = null;
		try {
			approvalDescriptorStatement.setString(1, helperId);
			rsDataWarehouse = approvalDescriptorStatement.executeQuery();
			if (rsDataWarehouse.next()) {
				approvalDescriptorId = rsDataWarehouse.getLong(1);
			}
		} finally {
			if (rsDataWarehouse != null) rsDataWarehouse.close();
		}				
		
		return approvalDescriptorId;
	}
	
	/**
	 * Closes each non-null statement in the order given; the first exception stops the loop and
	 * passes to the cleanup in execute.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
	
}
