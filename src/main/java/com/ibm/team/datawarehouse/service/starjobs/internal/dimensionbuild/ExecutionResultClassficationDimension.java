/*
 * Copies each execution result classification (id and name) from the ODS schema's
 * EXECRESULT_CLASSIFICATION table into the warehouse table D_EXECRESULT_CLASSIFICATION. execute
 * runs one select over the ODS table and prepares three statements, then hands each row to
 * loadRecordIntoDW, which looks the id up and calls insertRecord or updateRecord. These methods
 * share the prepared statements, the schema name and the counters and timers as instance fields,
 * so prepareStatements must run before the row loop and closeStatements after it. When the loop
 * ends or fails, table statistics are refreshed, resources are closed and counts and timings are
 * logged.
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
 * Counters and timers start at zero when the object is built and are only ever added to, so
 * calling execute again on the same instance reports totals summed over every run.
 */
public class ExecutionResultClassficationDimension implements IStarETLBuild {

	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
            String dwSchemaName, Log log, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(log, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean success = true;
		Statement odsStatement = null;
		ResultSet odsResultSet = null;
		// Must be stored before prepareStatements, which builds all three SQL strings from this
		// field.
		this.dwSchemaName = dwSchemaName;
		// One holder object serves every row; resetAll clears it before each row is read into it.
		ExecResClassification execResClass = new ExecResClassification();
		try {
			// Prepare ODS statement and result set
			odsStatement = dataWarehouseConnection.createStatement();
			//we need to get all execution result classifications from the ODS
			StringBuilder selectODSQueryBuilder = new StringBuilder();
			selectODSQueryBuilder.append("SELECT EXECRES_CLASS_ID, NAME ");
			selectODSQueryBuilder.append("FROM ");
			selectODSQueryBuilder.append(odsSchemaName);
			selectODSQueryBuilder.append(".EXECRESULT_CLASSIFICATION");
			
			long preTime = System.currentTimeMillis();
			odsResultSet = odsStatement.executeQuery(selectODSQueryBuilder.toString());
			fetchTime += (System.currentTimeMillis() - preTime);
			
			// Prepare needed statements
			this.prepareStatements(dataWarehouseConnection);
			
			// Each next() call is timed into fetchTime, including the final one that returns
			// false, so fetchTime covers the whole scan.
			while (true) {
				preTime = System.currentTimeMillis();
				if (!odsResultSet.next()) {
					fetchTime += (System.currentTimeMillis() - preTime);
					break;
				}
				fetchTime += (System.currentTimeMillis() - preTime);
				execResClass.resetAll();
				execResClass.execResClassId = odsResultSet.getInt("EXECRES_CLASS_ID");
				execResClass.name = odsResultSet.getString("NAME");
				selected++;
				// selected counts rows read; when every row succeeds, inserted plus updated equals
				// selected.
				this.loadRecordIntoDW(dataWarehouseConnection, execResClass);
			}
			
		} catch (SQLException s) {
			// An SQLException from the query or from any row ends the loop, so later rows are not
			// loaded and execute reports failure.
			log.error(s.getMessage(), s);
			success = false;
		}
		finally {
			//update statistics of the star table
			try {
				// Runs after both success and failure; a TeamRepositoryException here is only
				// logged and does not change the returned result.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_EXECRESULT_CLASSIFICATION");
			} catch (TeamRepositoryException e) {
				log.error(e.getMessage(), e);
			}
			// clean up
			try {
				if (odsResultSet != null) {
					odsResultSet.close();
				}
				if (odsStatement != null) {
					odsStatement.close();
				}
				closeStatements();
			} catch (SQLException s) {
				success = false;
				// The inner finally block still runs before this return, so the finish log records
				// the failure.
				return false;
			}
			finally{
				//now log result
				EtlLoggingUtil.logEtlRecords(log, this.inserted, this.selected, this.updated);
				// Measured after cleanup, so totalTime includes the statistics update and the
				// closing of resources.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(log, this.getClass().getSimpleName(), success);
			}
		}
		return success;
	}

	/**
	 * Each statement is prepared once on the warehouse connection and reused for every row with
	 * new parameter values.
	 */
	private void prepareStatements(Connection dataWarehouseConnection) throws SQLException {
		// Statement for checking if a execution result classification exists already in
		// D_EXECRESULT_CLASSIFICATION
		StringBuilder recExistsQueryBuilder = new StringBuilder();
		recExistsQueryBuilder.append("SELECT ");
		recExistsQueryBuilder.append("EXECRES_CLASS_ID, NAME ");
		recExistsQueryBuilder.append(" FROM ");
		recExistsQueryBuilder.append(this.dwSchemaName);
		recExistsQueryBuilder.append(".D_EXECRESULT_CLASSIFICATION ");
		// The match is on the id alone, so NAME is the only column an update can change.
		recExistsQueryBuilder.append("WHERE EXECRES_CLASS_ID= ? ");
		// Statement to insert the execution result classification
		StringBuilder insertRecordQueryBuilder = new StringBuilder();
		insertRecordQueryBuilder.append("INSERT INTO ");
		insertRecordQueryBuilder.append(this.dwSchemaName);
		insertRecordQueryBuilder.append(".D_EXECRESULT_CLASSIFICATION (");
		insertRecordQueryBuilder.append("EXECRES_CLASS_ID, NAME "); 
		insertRecordQueryBuilder.append(") VALUES (?, ?)");
		// Statement to update the execution result classfication
		StringBuilder updateRecordQueryBuilder = new StringBuilder();
		updateRecordQueryBuilder.append("UPDATE ");
		updateRecordQueryBuilder.append(this.dwSchemaName);
		updateRecordQueryBuilder.append(".D_EXECRESULT_CLASSIFICATION ");
		updateRecordQueryBuilder.append("SET NAME = ? WHERE EXECRES_CLASS_ID=? ");
		
		recExistsStmt = dataWarehouseConnection.prepareStatement(recExistsQueryBuilder.toString());
		insertRecordStmt = dataWarehouseConnection.prepareStatement(insertRecordQueryBuilder.toString());
		updateRecordStmt = dataWarehouseConnection.prepareStatement(updateRecordQueryBuilder.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(updateRecordStmt);
	}

	/**
	 * Lookup time is added before the insert or update starts, so the two are timed apart: a query
	 * started at 100 ms that returns at 103 ms adds 3 ms to timeLookingUp, and the write is timed
	 * into its own counter.
	 */
	private void loadRecordIntoDW(Connection dataWarehouseConnection, ExecResClassification execResClass) throws SQLException {

		PreparedStatement exStmt = recExistsStmt;
		ResultSet exRestultSet = null;
		boolean recordExists = false;
		long preTimeLookingUp = System.currentTimeMillis();
		try {
			exStmt.setInt(1, execResClass.execResClassId);
			exRestultSet = exStmt.executeQuery();
			// Only whether some row exists matters; its columns are never read.
			recordExists = exRestultSet.next();
			if (!recordExists) {
				timeLookingUp += ((System.currentTimeMillis() - preTimeLookingUp));
				this.insertRecord(dataWarehouseConnection, execResClass);
			} else {
				timeLookingUp += ((System.currentTimeMillis() - preTimeLookingUp));
				this.updateRecord(dataWarehouseConnection, execResClass);
			}
		} finally {
			if (exRestultSet != null) {
				exRestultSet.close();
			}
		}
	}

	private void insertRecord(Connection dataWarehouseConnection, ExecResClassification execResClass) throws SQLException {
		PreparedStatement insStmt = insertRecordStmt;
		// Parameter order follows the column list in the insert: id first, then name.
		insStmt.setInt(1, execResClass.execResClassId);
		insStmt.setString(2, execResClass.name);
		long preTime = System.currentTimeMillis();
		insStmt.execute();
		// Incremented only after execute returns, so a failed insert is not counted.
		this.inserted++;
		timeInserting += (System.currentTimeMillis() - preTime);
	}

	private void updateRecord(Connection dataWarehouseConnection, ExecResClassification execResClass) throws SQLException {
		PreparedStatement upStmt = updateRecordStmt;
		// Order is reversed from the insert because the SET placeholder comes before the WHERE
		// placeholder.
		upStmt.setString(1, execResClass.name);
		upStmt.setInt(2, execResClass.execResClassId);
		long preTime = System.currentTimeMillis();
		upStmt.execute();
		this.updated++;
		timeUpdating += (System.currentTimeMillis() - preTime);
	}

	
	/**
	 * An id of -1 marks a holder that has not been filled from a row yet.
	 */
	private class ExecResClassification {
		/**
		 * The id for the execution result classification
		 */
		public int execResClassId = -1;
		/**
		 * The name for the execution result classification
		 */
		public String name;

		/**
		 * Restores the unset state so no value from the previous row carries over.
		 */
		public void resetAll() {
			this.execResClassId = -1;
			this.name = null;
		}
	}
}
