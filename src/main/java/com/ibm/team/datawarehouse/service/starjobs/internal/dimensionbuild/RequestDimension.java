/*
 * Fills the warehouse D_REQUEST dimension from ODS change requests, storing each request's name
 * together with the name of its request type. execute prepares a lookup, an insert and an update
 * statement, then reads REQUEST joined to REQUEST_TYPE. Each row goes to processRecord, which
 * calls updateRecord when the REQUEST_ID already exists in D_REQUEST and insertRecord when it does
 * not. The statements, counters and timers are shared instance fields, so the helper methods need
 * execute to prepare the statements first. execute's finally block refreshes statistics, closes
 * the statements and logs counts and timings whether or not the run succeeded.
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
 * Core logic to add and update change request information
 *
 */
public class RequestDimension implements IStarETLBuild{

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
	 * These accumulate across every call on one instance; nothing in this class sets them back to
	 * zero.
	 */
	private long totalTime;

	@Override
	public boolean execute(Connection connection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long time = System.currentTimeMillis();
		// Fails immediately without a connection, before any statement is prepared or any result
		// is logged.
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
					"SELECT REQUEST_ID FROM %s.D_REQUEST " +
					"WHERE REQUEST_ID = ?", dwSchemaName);
			processStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"INSERT INTO %s.D_REQUEST (", dwSchemaName)
					+ "REQUEST_ID, "
					+ "NAME "
					+ ", TYPE_NAME "
					+ ") VALUES (?, ?, ?)";
			insertStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					" UPDATE %s.D_REQUEST ", dwSchemaName) +
					" SET NAME = ?," +
					" TYPE_NAME =? " +
					" WHERE REQUEST_ID = ?";
			updateStatement = connection.prepareStatement(sqlString);

			//---------------------------------------------------------
			// select data from ODS
			s = connection.createStatement();
			long ftime = System.currentTimeMillis();
			// The inner join drops every request whose REQUEST_TYPE_ID has no match in
			// REQUEST_TYPE, so those requests are never selected, counted or written. The
			// TYPE_NAME alias keeps the type name apart from the request NAME.
			r = s.executeQuery(String.format(
					"select R.REQUEST_ID, R.NAME, T.NAME AS TYPE_NAME, R.ISSOFTDELETED FROM %s.REQUEST R, %s.REQUEST_TYPE T where R.REQUEST_TYPE_ID = T.REQUEST_TYPE_ID",
					odsSchemaName, odsSchemaName));
			// Only the source query and the cursor advances count as fetch time.
			fetchTime += (System.currentTimeMillis() - ftime);


			while(true) {
				// insert / update
				ftime = System.currentTimeMillis();
				// An SQLException from the cursor, a column read or an upsert ends the loop and
				// reaches the catch below.
				boolean hasNext = r.next();
				fetchTime += (System.currentTimeMillis() - ftime);
				if(!hasNext)
					break;
				selected++;

				// update record if exists, else insert it
				int requestId = r.getInt("REQUEST_ID");
				String name = r.getString("NAME");
				String typeName = r.getString("TYPE_NAME");
				processRecord(requestId, name, typeName);
			}
			// If a statement fails to close in the finally block, that block's return false
			// replaces this true.
			return true;

		} catch (SQLException e1) {
			logger.error(e1.getMessage(), e1);
			succeeded = false;
			return false;
		} finally {
			try {
				// D_REQUEST statistics are refreshed after failed runs too; an error here is
				// logged and does not change the result.
				dwService.updateStatistics(connection, dwSchemaName, "D_REQUEST");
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
				// A close failure marks the run as failed for the finished message and the return
				// value, even after all rows were written.
				succeeded = false;
				return false;

			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				// Covers everything from just after the start message through statistics and
				// cleanup.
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
	private void processRecord(int requestId, String name, String typeName)
			throws SQLException {
		ResultSet r = null;
		long btime = System.currentTimeMillis();
		try {
			processStatement.setInt(1, requestId);

			//Process update and insert
			r = processStatement.executeQuery();
			// A found row means the request exists and both its name and type name are rewritten.
			// Example: a request renamed in ODS keeps its REQUEST_ID, is found here, and raises
			// updated, not inserted.
			if (r.next()) {
				timeLookingUp += System.currentTimeMillis() - btime;
				updateRecord(requestId, name, typeName);
			} else {
				timeLookingUp += System.currentTimeMillis() - btime;
				insertRecord(requestId, name, typeName);
			}
		} finally {
			// The per-record lookup result is closed on every path before processStatement runs
			// again.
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
	private void insertRecord(int requestId, String name, String typeName) throws SQLException {
		insertStatement.setInt(1, requestId);
		insertStatement.setString(2, name);
		insertStatement.setString(3, typeName);

		// Execution alone is timed, and inserted grows only when execute returns normally.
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
	private void updateRecord(int requestId, String name, String typeName) throws SQLException {
		// Indexes 1 and 2 set NAME and TYPE_NAME, and index 3 is the REQUEST_ID key in the WHERE
		// clause.
		updateStatement.setString(1, name);
		updateStatement.setString(2, typeName);
		updateStatement.setInt(3, requestId);

		long btime = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - btime;
	}

}
