/*
 * Loads team rows from the ODS TEAM table into the warehouse D_TEAM dimension, updating rows whose
 * TEAM_ID exists and inserting the rest. execute prepares statements into fields and passes each
 * source row to processRecord, which times the lookup and then calls updateRecord or insertRecord.
 * Rows selected, inserted and updated, plus time spent fetching, looking up, inserting and
 * updating, accumulate in instance fields that are only ever added to, so a second execute on the
 * same instance adds to the earlier totals. The finishing log lines report these totals and a
 * success flag.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class TeamDimension implements IStarETLBuild {
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	/**
	 * Counters reported by logEtlRecords at the end of execute.
	 */
	private long selected, updated, inserted;
	/**
	 * Accumulated milliseconds, reported by logEtlBuildTimes.
	 */
	private long timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName, String calmSchemaName, String DWSchemaName,
			Log log, String dbVendor, IInternalDataWarehouseService service) {
		
		// The start is logged before the null check, so a null connection returns false without
		// the counts, times or finish being logged.
		EtlLoggingUtil.logEtlBuildStarted(log, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		
		if (dataWarehouseConnection == null) {
			return false;
		}
		
		boolean success = true;
		Statement stmt = null;
		ResultSet rs = null;
				
		try {
			processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT TEAM_ID FROM %s.D_TEAM WHERE TEAM_ID = ?", DWSchemaName));
			
			StringBuilder sb = new StringBuilder(String.format("INSERT INTO %s.D_TEAM (", DWSchemaName));
			sb.append("TEAM_ID, ");
			sb.append("NAME, ");
			sb.append("ISSOFTDELETED ");
			sb.append(") VALUES (?, ?, ?)");
			insertStatement = dataWarehouseConnection.prepareStatement(sb.toString());
			
			sb = new StringBuilder(String.format("UPDATE %s.D_TEAM ", DWSchemaName));
			sb.append("SET NAME = ?, ");
			sb.append("ISSOFTDELETED = ? ");
			sb.append("WHERE TEAM_ID = ?");
			updateStatement = dataWarehouseConnection.prepareStatement(sb.toString());
			
			stmt = dataWarehouseConnection.createStatement();
			
			long time = System.currentTimeMillis();
			rs = stmt.executeQuery(String.format("SELECT TEAM_ID, NAME, ISSOFTDELETED FROM %s.TEAM", ODSSchemaName));
			// fetchTime covers the initial query plus every rs.next() call below.
			fetchTime += System.currentTimeMillis()- time;
			
			// next() is called apart from the loop test so that it alone falls inside the
			// fetchTime measurement.
			while (true) {
				time = System.currentTimeMillis();
				boolean hasNextRecord = rs.next();
				fetchTime += System.currentTimeMillis()- time;
				if (!hasNextRecord)
					break;
				selected++;

				// The id is read as int here and bound with setInt in all three statements.
				int id = rs.getInt(1);
				String name = rs.getString(2);
				boolean isSoftDeleted = rs.getBoolean(3);
				
				processRecord(id, name, isSoftDeleted);

			}
			
			
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			// Set before returning so the finish log in the inner finally reports failure.
			success = false;
			return false;
		}
		finally {
			try {
				// Runs after both a successful and a failed load; a failure here is only logged.
				service.updateStatistics(dataWarehouseConnection, DWSchemaName, "D_TEAM");
			} catch (TeamRepositoryException e) {
				log.error(e.getMessage(), e);
			}
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (processStatement != null)
					processStatement.close();
				if (maxIdStatement != null)
					maxIdStatement.close();
				if (updateStatement != null)
					updateStatement.close();
				if (insertStatement != null)
					insertStatement.close();
			}
			catch (SQLException se) {
				// A return inside finally replaces the result, so a failing close yields false
				// even after a successful load.
				success = false;
				return false;
			} finally {
				// This inner finally runs on every path past the null check, so counts and times
				// are logged for failed runs too.
				EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
				// Measured from startTime, so it includes the statistics update and closing, not
				// just the row loop.
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(log, this.getClass().getSimpleName(), success);
			}
		} 
		
		return true;
	}
	
	private void processRecord(int id, String name, boolean isSoftDeleted) throws SQLException {
		ResultSet rs = null;
		// Lookup time runs from before binding to after rs.next(); each branch records it before
		// writing so write time is counted separately.
		long time = System.currentTimeMillis();
		try {
			processStatement.setInt(1, id);
			rs = processStatement.executeQuery();
			if (rs.next()) {
				timeLookingUp += System.currentTimeMillis()- time;
				updateRecord(id, name, isSoftDeleted);
			}
			else {
				timeLookingUp += System.currentTimeMillis()- time;
				insertRecord(id, name, isSoftDeleted);
			}
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	private void insertRecord(int id, String name, boolean isSoftDeleted) throws SQLException {
		insertStatement.setInt(1, (int) id);
		insertStatement.setString(2, name);
		insertStatement.setBoolean(3, isSoftDeleted);
		
		long time = System.currentTimeMillis();
		insertStatement.execute();
		// Counted only after execute returns, so a failing insert is not counted.
		inserted++;
		timeInserting += System.currentTimeMillis()- time;
	}
	
	private void updateRecord(int id, String name, boolean isSoftDeleted) throws SQLException {
		// Indexes follow the UPDATE text, name 1, soft-delete flag 2 and id 3 in WHERE; binding by
		// index makes the call order irrelevant.
		updateStatement.setInt(3, (int)id);
		updateStatement.setString(1, name);
		updateStatement.setBoolean(2, isSoftDeleted);
		
		long time = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis()- time;
	}
}
