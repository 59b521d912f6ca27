/*
 * Copies release rows from the ODS RELEASE table into the warehouse D_RELEASE dimension, updating
 * the row when its RELEASE_ID is already present and inserting it otherwise. execute prepares a
 * lookup, an insert and an update statement, then reads the source rows and passes each one to
 * processRecord. processRecord runs the lookup and picks updateRecord or insertRecord. The
 * prepared statements, counters and timers are instance fields shared by these methods, so
 * processRecord only works after execute has prepared the statements. Whatever happens, execute
 * then refreshes table statistics, closes the statements and logs counts and timings.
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

/**
 * Core logic to add and update release information
 *
 */
public class ReleaseDimension implements IStarETLBuild{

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
	 * All timers are milliseconds from System.currentTimeMillis. Like the counters, nothing here
	 * resets them, so a reused instance reports totals summed over all its runs.
	 */
	private long totalTime;

	@Override
	public boolean execute(Connection connection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long time = System.currentTimeMillis();
		// A null connection returns false at once, before any statement is prepared and without
		// the counts, timings or finished message being logged.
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
					"SELECT RELEASE_ID FROM %s.D_RELEASE WHERE RELEASE_ID = ?", dwSchemaName);
			processStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"INSERT INTO %s.D_RELEASE (", dwSchemaName)
					+ "RELEASE_ID, "
					+ "NAME, "
					+ "ISSOFTDELETED "
					+ ") VALUES (?, ?, ?)";
			insertStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"UPDATE %s.D_RELEASE ", dwSchemaName) +
					"SET NAME = ?, " +
					"ISSOFTDELETED = ? " +
					"WHERE RELEASE_ID = ?";
			updateStatement = connection.prepareStatement(sqlString);

			//---------------------------------------------------------
			// select data from ODS
			s = connection.createStatement();
			sqlString = String.format(
					"SELECT RELEASE_ID, NAME, ISSOFTDELETED FROM %s.RELEASE", odsSchemaName);
			long ftime = System.currentTimeMillis();
			r = s.executeQuery(sqlString);
			// Fetch time counts only running the source query and moving the cursor; the lookup
			// and the writes for each row are timed separately in the helper methods.
			fetchTime += (System.currentTimeMillis() - ftime);


			// The loop ends when next() returns false. An SQLException on any row skips all later
			// rows and goes to the catch below.
			while(true) {
				// insert / update
				ftime = System.currentTimeMillis();
				boolean hasNext = r.next();
				fetchTime += (System.currentTimeMillis() - ftime);
				if(!hasNext)
					break;
				selected++;

				int releaseId = r.getInt(1);
				String name = r.getString(2);
				// JDBC getBoolean returns false for SQL NULL, so a null ISSOFTDELETED is written
				// as false.
				boolean isSoftDeleted = r.getBoolean(3);

				// update/insert record
				processRecord(releaseId, name, isSoftDeleted);
			}
			// The finally block still runs after this return. If closing a statement there throws,
			// its return false replaces this true.
			return true;

		} catch (SQLException e1) {
			logger.error(e1.getMessage(), e1);
			succeeded = false;
			return false;
		} finally {
			try {
				// Statistics for D_RELEASE are refreshed after failed runs as well; a
				// TeamRepositoryException from this call is only logged and does not change the
				// result.
				dwService.updateStatistics(connection, dwSchemaName, "D_RELEASE");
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
				// A failure to close marks the run as failed in the finished log and makes execute
				// return false, even when every row was processed.
				succeeded = false;
				return false;

			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				// The total covers everything from just after the start message: preparing,
				// fetching, upserts, statistics and closing.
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
	private void processRecord(int releaseId, String name,
			boolean isSoftDeleted) throws SQLException {
		ResultSet r = null;
		long btime = System.currentTimeMillis();
		try {
			processStatement.setInt(1, releaseId);

			//Process update and insert
			r = processStatement.executeQuery();
			// Any returned row means the release already exists. Lookup time is added before the
			// branch, so it never includes the write. Example: ODS id 7 missing from D_RELEASE
			// goes to insertRecord and raises inserted by one; a present id 7 goes to updateRecord
			// instead.
			if (r.next()) {
				timeLookingUp += System.currentTimeMillis() - btime;
				updateRecord(releaseId, name, isSoftDeleted);
			} else {
				timeLookingUp += System.currentTimeMillis() - btime;
				insertRecord(releaseId, name, isSoftDeleted);
			}
		} finally {
			// The lookup result set is closed after each record, including on exceptions, before
			// processStatement is run again for the next id.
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
	private void insertRecord(int releaseId, String name,
			boolean isSoftDeleted) throws SQLException {
		insertStatement.setInt(1, releaseId);
		insertStatement.setString(2, name);
		insertStatement.setBoolean(3, isSoftDeleted);

		// The timer starts after binding, so only execution is timed. inserted is raised only if
		// execute returns without throwing.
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
	private void updateRecord(int releaseId, String name,
			boolean isSoftDeleted) throws SQLException {
		updateStatement.setString(1, name);
		updateStatement.setBoolean(2, isSoftDeleted);
		// The parameter indexes follow the SQL text: the SET columns NAME and ISSOFTDELETED, then
		// the RELEASE_ID key in the WHERE clause.
		updateStatement.setInt(3, releaseId);

		long btime = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - btime;
	}
}
