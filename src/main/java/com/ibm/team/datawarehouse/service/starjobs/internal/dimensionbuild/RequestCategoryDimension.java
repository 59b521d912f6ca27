/*
 * Brings change request categories from the ODS REQUEST_CATEGORY table into the warehouse
 * D_REQUEST_CATEGORY dimension as an upsert keyed on REQUEST_CATEGORY_ID. execute prepares three
 * statements on the given connection: a key lookup, an insert and an update. It streams the source
 * rows, and processRecord sends each one to updateRecord when the key lookup finds a row, or to
 * insertRecord when it does not. The statements, counters and timers are instance fields, so the
 * helper methods depend on execute preparing the statements first. A finally block always
 * refreshes statistics, closes resources and logs counts and timings.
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
 * Core logic to add and update change request category information
 *
 */
public class RequestCategoryDimension implements IStarETLBuild{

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
	 * Counters and timers are summed, never cleared, in this class, so calling execute twice on
	 * one instance logs the totals of both runs.
	 */
	private long totalTime;

	@Override
	public boolean execute(Connection connection, String odsSchemaName,
			String calmSchemaName, String dwSchemaName, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long time = System.currentTimeMillis();
		// Without a connection the build reports failure immediately; only the start message has
		// been logged.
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
					"SELECT REQUEST_CATEGORY_ID FROM %s.D_REQUEST_CATEGORY WHERE REQUEST_CATEGORY_ID = ?", dwSchemaName);
			processStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"INSERT INTO %s.D_REQUEST_CATEGORY (", dwSchemaName)
					+ "REQUEST_CATEGORY_ID, "
					+ "NAME, "
					+ "ISSOFTDELETED "
					+ ") VALUES (?, ?, ?)";
			insertStatement = connection.prepareStatement(sqlString);

			sqlString = String.format(
					"UPDATE %s.D_REQUEST_CATEGORY ", dwSchemaName) +
					"SET NAME = ?, " +
					"ISSOFTDELETED = ? " +
					"WHERE REQUEST_CATEGORY_ID = ?";
			updateStatement = connection.prepareStatement(sqlString);

			//---------------------------------------------------------
			// select data from ODS
			s = connection.createStatement();
			sqlString = String.format(
					"SELECT REQUEST_CATEGORY_ID, NAME, ISSOFTDELETED FROM %s.REQUEST_CATEGORY", odsSchemaName);
			long ftime = System.currentTimeMillis();
			r = s.executeQuery(sqlString);
			// Only the source query itself and each cursor advance are added to fetchTime.
			fetchTime += (System.currentTimeMillis() - ftime);


			// One iteration per source row. Any SQLException, whether from reading or from the
			// upsert, ends the loop and is handled by the catch below.
			while(true) {
				// insert / update
				ftime = System.currentTimeMillis();
				boolean hasNext = r.next();
				fetchTime += (System.currentTimeMillis() - ftime);
				if(!hasNext)
					break;
				selected++;

				int requestCategoryId = r.getInt(1);
				String name = r.getString(2);
				// A NULL ISSOFTDELETED comes back from getBoolean as false and is stored that way.
				boolean isSoftDeleted = r.getBoolean(3);

				// update/insert record
				processRecord(requestCategoryId, name, isSoftDeleted);
			}
			// This true can still become false, because a failed close in the finally block
			// returns false and that return replaces this one.
			return true;

		} catch (SQLException e1) {
			logger.error(e1.getMessage(), e1);
			succeeded = false;
			return false;
		} finally {
			try {
				// Statistics are refreshed on success and on failure alike. Errors from this call
				// are logged and do not affect the returned value.
				dwService.updateStatistics(connection, dwSchemaName, "D_REQUEST_CATEGORY");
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
				// Closing failures are not logged separately; they only set the failed flag used
				// by the finished message and the false result.
				succeeded = false;
				return false;

			} finally {
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected,
						updated);
				// Measured from just after the start message, so the total includes preparation,
				// fetching, upserts, statistics and cleanup.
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
	private void processRecord(int requestCategoryId, String name,
			boolean isSoftDeleted) throws SQLException {
		ResultSet r = null;
		long btime = System.currentTimeMillis();
		try {
			processStatement.setInt(1, requestCategoryId);

			//Process update and insert
			r = processStatement.executeQuery();
			// A result row means the category id already exists in the dimension. For example, ids
			// 3 and 5 in ODS with only 3 in D_REQUEST_CATEGORY give one update and one insert, so
			// updated and inserted each grow by one.
			if (r.next()) {
				timeLookingUp += System.currentTimeMillis() - btime;
				updateRecord(requestCategoryId, name, isSoftDeleted);
			} else {
				timeLookingUp += System.currentTimeMillis() - btime;
				insertRecord(requestCategoryId, name, isSoftDeleted);
			}
		} finally {
			// Closing the lookup result on every path keeps processStatement ready for the next
			// id.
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
	private void insertRecord(int requestCategoryId, String name, boolean isSoftDeleted) throws SQLException {
		insertStatement.setInt(1, requestCategoryId);
		insertStatement.setString(2, name);
		insertStatement.setBoolean(3, isSoftDeleted);

		// Timing starts after the parameters are bound, and inserted grows only when execute
		// returns normally.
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
	private void updateRecord(int requestCategoryId, String name, boolean isSoftDeleted) throws SQLException {
		// Binding order does not matter: index 3 is the key in the WHERE clause, and indexes 1 and
		// 2 are the SET columns NAME and ISSOFTDELETED.
		updateStatement.setInt(3, requestCategoryId);
		updateStatement.setString(1, name);
		updateStatement.setBoolean(2, isSoftDeleted);

		long btime = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis() - btime;
	}
}
