/*
 * Loads change request classifications from the ODS REQUEST_CLASSIFICATION table into the
 * warehouse D_REQUEST_CLASSIFICATION dimension, carrying only the id and name. execute prepares a
 * lookup, an insert and an update statement, reads the source rows, and gives each one to
 * processRecord. processRecord updates the name when the id is already in the dimension and
 * inserts a new row otherwise. The statements, counters and timers are instance fields shared by
 * these methods, so the helpers rely on execute having prepared the statements. Statistics
 * refresh, closing and logging of counts and timings always happen in execute's finally block.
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

public class RequestClassificationDimension implements IStarETLBuild{

	private PreparedStatement insertStatement;

	private PreparedStatement updateStatement;

	private PreparedStatement processStatement;

	private PreparedStatement maxIdStatement;

	// counters of records selected from ODS
	// records updated in DW
	// records inserted in DW
	private long selected;
	private long updated;
	private long inserted;

	// logging times
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	/**
	 * Nothing in this class resets these values, so they keep growing across calls to execute on
	 * one instance.
	 */
	private long totalTime;

	@Override
	public boolean execute(Connection connection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long time = System.currentTimeMillis();
		// A missing connection fails the build at once; the finished message and statistics are
		// never reached.
		if(connection == null) {
			return false;
		}
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		try {
			//---------------------------------------------------------
			// prepare statements
			String sqlString = String.format(
					"SELECT REQUEST_CLASS_ID FROM %s.D_REQUEST_CLASSIFICATION " +
					"WHERE REQUEST_CLASS_ID = ?", dwSchemaName);
			processStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"INSERT INTO %s.D_REQUEST_CLASSIFICATION (", dwSchemaName)
					+ "REQUEST_CLASS_ID, "
					+ "NAME "
					+ ") VALUES (?, ?)";
			insertStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"UPDATE %s.D_REQUEST_CLASSIFICATION ", dwSchemaName) +
					"SET NAME = ? " +
					"WHERE REQUEST_CLASS_ID = ?";
			updateStatement = connection.prepareStatement(sqlString);

			//---------------------------------------------------------
			// select data from ODS
			s = connection.createStatement();
			long ftime = System.currentTimeMillis();
			r = s.executeQuery(String.format(
					"SELECT REQUEST_CLASS_ID, NAME FROM %s.REQUEST_CLASSIFICATION", odsSchemaName));
			// fetchTime includes the source query here and each cursor advance in the loop, but
			// not the lookups or writes.
			fetchTime += (System.currentTimeMillis() - ftime);


			while(true) {
				// insert / update
				ftime = System.currentTimeMillis();
				boolean hasNext = r.next();
				fetchTime += (System.currentTimeMillis() - ftime);
				// An SQLException while reading or upserting leaves the loop early, and the catch
				// below turns it into a false result.
				if(!hasNext)
					break;

				int requestClassId = r.getInt(1);
				String name = r.getString(2);
				// selected is raised only after both columns are read, so a row whose read throws
				// is not counted.
				selected++;

				// update or insert record
				processRecord(requestClassId, name);
			}
			// The finally block still runs. If a close there throws, the false it returns replaces
			// this result.
			return true;

		} catch (SQLException e1) {
			logger.error(e1.getMessage(), e1);
			succeeded = false;
			return false;
		} finally {
			try {
				// Runs after failures as well; a TeamRepositoryException is logged and leaves the
				// result unchanged.
				dwService.updateStatistics(connection, dwSchemaName, "D_REQUEST_CLASSIFICATION");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if(r != null) {
					r.close();
				}
				if(s != null) {
					s.close();
				}
				if(processStatement != null) {
					processStatement.close();
				}
				if(maxIdStatement != null) {
					maxIdStatement.close();
				}
				if(updateStatement != null) {
					updateStatement.close();
				}
				if(insertStatement != null) {
					insertStatement.close();
				}

			} catch (SQLException e2) {
				// Only closing errors reach this catch. They mark the run as failed for the
				// finished message and for the return value.
				succeeded = false;
				return false;

			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				// Total elapsed time since just after the start message, including cleanup and the
				// statistics refresh.
				this.totalTime = System.currentTimeMillis() - time;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
						timeUpdating, timeLookingUp, fetchTime, this.totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(),
						succeeded);
			}
		}
	}

	/**
	 * process the required record
	 * @throws SQLException
	 */
	private void processRecord(int requestClassId, String name)
			throws SQLException {
		ResultSet r = null;
		long btime = System.currentTimeMillis();
		try {
			processStatement.setInt(1, requestClassId);

			//Process update and insert
			r = processStatement.executeQuery();
			// Existence alone decides the branch. Example: source ids 1, 2 and 2 against an empty
			// dimension give an insert for 1, an insert for 2, then an update for the second 2,
			// because the first insert is visible to the later lookup on the same connection.
			if (r.next()) {
				timeLookingUp += System.currentTimeMillis() - btime;
				updateRecord(requestClassId, name); 
			} else {
				timeLookingUp += System.currentTimeMillis() - btime;
				insertRecord(requestClassId, name);
			}
		} finally {
			// Closed for every record, whichever branch ran or threw, so processStatement can be
			// run again.
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Insert record into database
	 * @param name
	 * @throws SQLException
	 */
	private void insertRecord(int requestClassId, String name) throws SQLException {
		insertStatement.setInt(1, requestClassId);		
		insertStatement.setString(2, name);

		// Only execute is timed, and inserted counts only statements that returned without an
		// exception.
		long btime = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - btime;
	}	

	/**
	 * Update record in database
	 * @param name
	 * @throws SQLException
	 */
	private void updateRecord(int requestClassId, String name) throws SQLException {
		// Index 2 is the WHERE key and index 1 is the new NAME, as in the update SQL prepared in
		// execute.
		updateStatement.setInt(2, requestClassId);
		updateStatement.setString(1, name);

		long btime = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - btime;
	}
}
