/*
 * Copies requirement classifications from the ODS REQUIREMENT_CLASSIFICATION table into the
 * D_REQUIREMENT_CLASSIFICATION dimension, updating rows whose id already exists and inserting the
 * rest. execute runs the source query, then prepareStatements builds three statements kept in
 * fields that loadRecordIntoDW, insertRecord and updateRecord reuse for every row, so they must
 * exist before the loop starts and are closed in the finally block. Row counts and timings build
 * up in fields and are logged at the end, and table statistics are refreshed whether or not the
 * load succeeded.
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

public class RequirementClassificationDimension implements IStarETLBuild {

	private PreparedStatement recExistsStmt;
	private PreparedStatement insertRecordStmt;
	private PreparedStatement updateRecordStmt;
	private String dwSchemaName;

	// Metrics
	private long selected, updated, inserted;
	/**
	 * These counters are never reset inside execute, so they only reflect one run when the
	 * instance is used once.
	 */
	private long timeUpdating, timeInserting, timeLookingUp;
	private long totalTime, fetchTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName, String dwSchemaName, 
							Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());

		long startTime = System.currentTimeMillis();
		boolean success = true;
		Statement s = null;
		ResultSet r = null;
		// Stored in a field because prepareStatements reads the schema from here rather than from
		// a parameter, so this assignment must come before that call.
		this.dwSchemaName = dwSchemaName;
		// One holder is reused for every row; resetAll clears the previous row's values before the
		// next row's columns are read.
		RequirementClassification obj = new RequirementClassification();

		try {
			// Execute the main query from the ODS table
			s = dataWarehouseConnection.createStatement();
			String query = new StringBuilder("SELECT REQUIREMENT_CLASS_ID, NAME FROM ").append(odsSchemaName)
					.append(".REQUIREMENT_CLASSIFICATION").toString();

			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(query);
			fetchTime += (System.currentTimeMillis() - startFetch);

			// Prepared once and reused for all rows, which keeps each row to one lookup plus one
			// write.
			prepareStatements(dataWarehouseConnection);

			while (true) {

				// Only the time spent in r.next() goes into fetchTime, kept apart from lookup,
				// insert and update times.
				long startFrom = System.currentTimeMillis();
				boolean cont = r.next();
				fetchTime += (System.currentTimeMillis() - startFrom);
				if (!cont) {
					break;
				}

				obj.resetAll();

				// Get the data necessary for loading the record from the ResultSet
				obj.requirementClassId = r.getInt("REQUIREMENT_CLASS_ID");
				obj.name = r.getString("NAME");

				selected++;

				// Update or insert the record into the dimension table
				loadRecordIntoDW(dataWarehouseConnection, obj);

			}
		} catch (SQLException e) {
			// Any SQL error stops the load at the failing row; the finally block still refreshes
			// statistics, closes resources and logs the counts reached so far.
			logger.error(e.getMessage(), e);
			success = false;
			return false;
		} finally {
			try {
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, "D_REQUIREMENT_CLASSIFICATION");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				if (null != r) {
					r.close();
				}
				if (null != s) {
					s.close();
				}
				closeStatements();

			} catch (SQLException e) {
				// A return inside finally replaces any earlier return value, so a close failure
				// makes the result false even after a clean load.
				success = false;
				return false;
			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), success);
			}
		}
		return success;
	}
	
	/**
	 * Holds one source row; -1 marks an id that has not been read yet.
	 */
	private class RequirementClassification {
		public int requirementClassId = -1;
		public String name;
		
		public void resetAll() {
			requirementClassId  = -1;
			name = null;
		}
	}
	
	private void prepareStatements(Connection conn) throws SQLException {
		StringBuilder recExistsSb = new StringBuilder(new StringBuilder(
				"SELECT REQUIREMENT_CLASS_ID  FROM ").append(dwSchemaName)
				.append(".D_REQUIREMENT_CLASSIFICATION WHERE REQUIREMENT_CLASS_ID= ? ").toString());
		StringBuilder insDWSb = new StringBuilder("INSERT INTO ").append(dwSchemaName)
				.append(".D_REQUIREMENT_CLASSIFICATION (").append("REQUIREMENT_CLASS_ID, NAME ").append(") VALUES (?, ?)");
		
		StringBuilder updateDWSb = new StringBuilder("UPDATE ").append(dwSchemaName)
				.append(".D_REQUIREMENT_CLASSIFICATION ").append("SET NAME = ? WHERE REQUIREMENT_CLASS_ID=? "); 
		
		recExistsStmt = conn.prepareStatement(recExistsSb.toString());
		insertRecordStmt = conn.prepareStatement(insDWSb.toString());
		updateRecordStmt = conn.prepareStatement(updateDWSb.toString());
	}

	private void closeStatements() throws SQLException {
		ETLUtil.closeStatement(recExistsStmt);
		ETLUtil.closeStatement(insertRecordStmt);
		ETLUtil.closeStatement(updateRecordStmt);
	}
	
	/**
	 * Looks the id up in the dimension: a matching row leads to an update, no match to an insert.
	 * Lookup time is added before the write, so timeLookingUp excludes write time. The connection
	 * argument is not used; all statements come from the fields.
	 */
	private void loadRecordIntoDW(Connection conn, RequirementClassification reqClass)
			throws SQLException {

		PreparedStatement s = recExistsStmt;

		ResultSet r = null;
		
		long lookupStart = System.currentTimeMillis();
		try {
			s.setInt(1, reqClass.requirementClassId);
					
			r = s.executeQuery();
			if (r.next()) {
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				updateRecord(conn, reqClass);
			} else {
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				insertRecord(conn, reqClass);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	private void insertRecord(Connection dw, RequirementClassification reqClass) throws SQLException {
		PreparedStatement s = insertRecordStmt;

		// Set the parameters for the prepared statement
		s.setInt(1, reqClass.requirementClassId);
		s.setString(2, reqClass.name);

		long insertStart = System.currentTimeMillis();
		s.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}

	private void updateRecord(Connection dw, RequirementClassification reqClass) throws SQLException {

		PreparedStatement s = updateRecordStmt;

		// Set the parameters for the prepared statement 
		int i = 1;
		// Parameter positions follow the SQL text: NAME is first and the id for the WHERE clause
		// second, so for id 7 named "Func" this sets 1 to "Func" and 2 to 7.
		s.setString(i++, reqClass.name);
		
		// REQUIREMENT CLASS ID    
		s.setInt(i, reqClass.requirementClassId);

		long updateStart = System.currentTimeMillis();
		s.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}

}
