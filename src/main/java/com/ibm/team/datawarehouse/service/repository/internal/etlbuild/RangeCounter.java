/*
 * Copies range statistics (count, total, minimum, maximum, average and standard deviation) from
 * the data-mart RangeCounter view into RANGE_COUNTER, one new row per source row. execute prepares
 * the ID and insert statements and a GroupNameFacet on the target connection. It then reads each
 * source row over rds and passes it to insertRecord, which turns the row's group, name and facet
 * strings into one ID through GroupNameFacet before inserting. No row is skipped. The finally
 * block refreshes statistics, adds the GroupNameFacet timings to this run's totals, closes
 * everything and logs counts and times.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class RangeCounter {

	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Prepared in execute and shared with insertRecord, which depends on them existing.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement maxIdStatement;


	/**
	 * Returns true only if every source row was inserted and all resources closed. A null
	 * connection, any exception, or a close failure gives false.
	 */
	public boolean execute(Connection connection,
						   Connection rds,
						   String odsSchema,
						   String calmSchema,
						   String dwSchema,
						   String dataMartSchema,
						   String resourceGroupId,
						   String modifiedSince,
						   Log logger,
						   String dbVendor,
						   IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		if (connection != null && rds != null) {
			Statement s = null;
			XdcResultSet r = null;
			GroupNameFacet groupNameFacet = null;

			try {
				maxIdStatement = connection.prepareStatement(
						String.format("SELECT MAX(\"RANGE_COUNTER_ID\") FROM \"%s\".\"RANGE_COUNTER\"", calmSchema));
				insertStatement = connection.prepareStatement(
						new StringBuilder(
							String.format("INSERT INTO \"%s\".\"RANGE_COUNTER\" (", calmSchema))
							.append("\"RANGE_COUNTER_ID\", ")
							.append("\"REC_DATETIME\", ")
							.append("\"GROUP_NAME_FACET_ID\", ")
							.append("\"COUNT_VALUE\", ")
							.append("\"TOTAL_VALUE\", ")
							.append("\"MIN_VALUE\", ")
							.append("\"MAX_VALUE\", ")
							.append("\"AVERAGE_VALUE\", ")
							.append("\"STD_DEV_VALUE\", ")
							.append("\"SOURCE_ID\" ")
							.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
						.toString());

				// Created before the read, so insertRecord can resolve group, name and facet for
				// every row.
				groupNameFacet = new GroupNameFacet(connection, calmSchema);

				s = rds.createStatement();
				long startFetch = System.currentTimeMillis();
				// The SELECT order fixes the indexes read below: for example, index 5 is group, 9
				// is name and 10 is the data source ID.
				r = new XdcResultSet(s.executeQuery(String.format(
						"SELECT total, facet, stdDev, max, group, min, count, average, name, DATASOURCE_ID FROM %s.RangeCounter",
						dataMartSchema)));
				fetchTime += System.currentTimeMillis() - startFetch;
				// One timestamp per run, shared by every row inserted in it.
				Timestamp time = new Timestamp(System.currentTimeMillis());
				while (true) {
					startFetch = System.currentTimeMillis();
					final boolean notDone = r.next();
					fetchTime += System.currentTimeMillis() - startFetch;
					if (!notDone) {
						return true;
					}
					this.selected++;

					// Read as a long but passed to insertRecord as a double and stored with
					// setDouble.
					long total = r.getLong(1);
					String facet = r.getString(2);
					double stdDev = r.getDouble(3);
					double max = r.getDouble(4);
					String group = r.getString(5);
					double min = r.getDouble(6);
					long count = r.getLong(7);
					double average = r.getDouble(8);
					String name = r.getString(9);
					String dataSourceId = r.getString(10);

					insertRecord(time, total, facet, stdDev, max, group, min, count, average, name, dataSourceId, groupNameFacet);
				}

			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;

			} finally {
				try {
					dwService.updateStatistics(connection, calmSchema, "RANGE_COUNTER");
				} catch (TeamRepositoryException e1) {
					logger.error(e1.getMessage(), e1);
				}

				try {
					if (r != null) {
						r.close();
					}
					if (s != null) {
						s.close();
					}
					// Its lookup and insert times are collected before closing, so they appear in
					// the build-time log line below.
					if (groupNameFacet != null) {
						timeLookingUp += groupNameFacet.getTimeLookingUp();
						timeInserting += groupNameFacet.getTimeInserting();
						groupNameFacet.close();
					}
					closeStatements(insertStatement, maxIdStatement);
				} catch (Exception e) {
					succeeded = false;
					// A close failure returns false, even after the loop has already returned
					// true.
					return false;
				}

				EtlLoggingUtil.logEtlRecords(logger, this.inserted, this.selected, this.updated);
				this.totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		} else {
			succeeded = false;
			return false;
		}
	}


	/**
	 * Queries the current maximum ID before each insert and writes maximum plus one. An empty
	 * table yields NULL, read as 0, so the first ID is 1. Time for that query goes to
	 * timeLookingUp and time for the insert to timeInserting.
	 */
	private void insertRecord(Timestamp time, double total, String facet, double stdDev, double max, String group, double min, long count, double average, String name, String dataSourceId, GroupNameFacet groupNameFacet) throws SQLException {

		ResultSet r = null;
		long rangeCounterId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				rangeCounterId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}

		// Passed as one key in the order group, name, facet.
		long groupNameFacetId = groupNameFacet.getID(new String[]{ group, name, facet });

		// Binds the ten columns in INSERT order: count stays a long, while total, min, max,
		// average and standard deviation go in as doubles.
		insertStatement.setLong(1, rangeCounterId + 1);
		insertStatement.setTimestamp(2, time);
		insertStatement.setLong(3, groupNameFacetId);
		insertStatement.setLong(4, count);
		insertStatement.setDouble(5, total);
		insertStatement.setDouble(6, min);
		insertStatement.setDouble(7, max);
		insertStatement.setDouble(8, average);
		insertStatement.setDouble(9, stdDev);
		insertStatement.setString(10, dataSourceId);
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		timeInserting += System.currentTimeMillis() - insertStart;
	}


	/**
	 * Skips null entries, which occur when execute failed before preparing that statement.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}

}
