/*
 * Copies capacity rows from a data-mart table (team-level or project-level) into the TEAM_CAPACITY
 * table of the rds schema, turning project, timeline and optionally team item ids into dimension
 * ids through ODS lookups. execute prepares a max-id query and an insert statement into fields,
 * then streams the source rows and calls insertRecord for each, so insertRecord only works after
 * execute has prepared them. Each insert takes its key as the current maximum plus one. Counters
 * and timers build up in fields and are logged in the finally block, which also refreshes table
 * statistics and closes statements.
 */
package com.ibm.team.datawarehouse.service.apt.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.common.TeamAreaDimension;
import com.ibm.team.datawarehouse.service.common.TimelineDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class TeamCapacity {

	/**
	 * Counters and timers are instance fields that execute never resets, so running the same
	 * instance again adds to the earlier totals.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * 365-day years in milliseconds: 31,536,000 seconds times 1000L times 100 gives
	 * 3,153,600,000,000; the long literal makes the product long before it can exceed int range.
	 */
	private long MAX_YEARS = 100 * ((60 * 60 * 24 * 365) * 1000L); // 100
																	// years
	private PreparedStatement insertStatement, maxIdStatement;

	/**
	 * Returns false at once, with no completion logging, when either connection is null; otherwise
	 * returns true once every source row is inserted, or false on the first exception, which stops
	 * the remaining rows.
	 */
	public boolean execute(Connection ods, Connection dataMart, String wit2Schema, String rdsSchema,
			String dataMartSchema, boolean includeTeamAreas, long lastSnapshot, String componentItemId,
			String previousSnapshot, Log logger, String dbType, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long beginTime = System.currentTimeMillis();
		boolean success = true;

		if ((ods == null) || (dataMart == null)) {
			return false;
		}

		// On Oracle the item-id columns are read through the three-argument getItemId overload
		// with width 40 and a space character; other databases use the one-argument form.
		boolean emptyAsNull = dbType.compareToIgnoreCase("ORACLE") == 0; //$NON-NLS-1$
		String baseSql = "SELECT modified, projectAreaItemId, devLineItemId, capacity, archived"; //$NON-NLS-1$
		String sql;
		String tableName;

		// The team query puts teamAreaItemId before DATASOURCE_ID, so the data source moves from
		// column 6 to column 7; the positions read in the loop depend on this order.
		if (includeTeamAreas) {
			sql = baseSql + ", teamAreaItemId, DATASOURCE_ID "; //$NON-NLS-1$
			tableName = "TeamAreaCapacity"; //$NON-NLS-1$
		} else {
			sql = baseSql + ", DATASOURCE_ID "; //$NON-NLS-1$
			tableName = "ProjectAreaCapacity"; //$NON-NLS-1$
		}

		// Filled with dataMartSchema and the table name, e.g. schema MART without team areas reads
		// FROM MART.ProjectAreaCapacity.
		sql += " FROM %s.%s"; //$NON-NLS-1$

		Statement s = null;
		XdcResultSet r = null;

		try {
			// query to get the next max id to be inserted
			String maxIdSql = "SELECT MAX(\"TEAM_CAPACITY_ID\") FROM \"%s\".\"TEAM_CAPACITY\""; //$NON-NLS-1$
			maxIdSql = String.format(maxIdSql, rdsSchema);
			maxIdStatement = ods.prepareStatement(maxIdSql);

			// query to insert the values needed for calm
			String insertSql = "INSERT INTO \"%s\".\"TEAM_CAPACITY\" ("; //$NON-NLS-1$
			insertSql = String.format(insertSql, rdsSchema);
			insertSql += "\"TEAM_CAPACITY_ID\", "; //$NON-NLS-1$
			insertSql += "\"TEAM_ID\", "; //$NON-NLS-1$
			insertSql += "\"PROJECT_ID\", "; //$NON-NLS-1$
			insertSql += "\"TIMELINE_ID\", "; //$NON-NLS-1$
			insertSql += "\"CAPACITY\", "; //$NON-NLS-1$
			insertSql += "\"REC_DATETIME\", "; //$NON-NLS-1$
			insertSql += "\"SOURCE_ID\", "; //$NON-NLS-1$
			insertSql += "\"ISSOFTDELETED\" "; //$NON-NLS-1$
			insertSql += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

			insertStatement = ods.prepareStatement(insertSql);
			s = dataMart.createStatement();

			long start = System.currentTimeMillis();
			r = new XdcResultSet(s.executeQuery(String.format(sql, dataMartSchema, tableName)));
			fetchTime += System.currentTimeMillis() - start;

			// done is true while a row is present; the first false ends the run with true, though
			// the finally block still runs and can turn it into false.
			while (true) {
				start = System.currentTimeMillis();
				boolean done = r.next();
				fetchTime += System.currentTimeMillis() - start;
				if (!done) {
					return true;
				}
				++selected;

				Timestamp modified = r.getTimestamp(1);
				String projectAreaItemId = emptyAsNull ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				long projectId = ProjectAreaDimension.getProjectId(ods, projectAreaItemId, wit2Schema);

				String devLineItemId = emptyAsNull ? r.getItemId(3, 40, ' ') : r.getItemId(3);
				long timelineId = TimelineDimension.getTimelineId(ods, devLineItemId, wit2Schema);
				// Integer division truncates: a stored 7,200,500 becomes 7,200.
				long capacity = r.getLong(4) / 1000;
				boolean archived = r.getBoolean(5);
				String dataSourceId = r.getString(6);
				// Without team areas every row keeps this fixed item id and team id -1.
				String teamAreaItemId = "_0000000000000000000000"; //$NON-NLS-1$
				long teamAreaId = -1;

				if (includeTeamAreas) {
					teamAreaItemId = emptyAsNull ? r.getItemId(6, 40, ' ') : r.getItemId(6);
					teamAreaId = TeamAreaDimension.getTeamId(ods, teamAreaItemId, wit2Schema);
					// Column 6 held the team item id in this query, so the data source is re-read
					// from column 7.
					dataSourceId = r.getString(7);
				}

				insertRecord(lastSnapshot, modified, teamAreaId, teamAreaItemId, projectId, projectAreaItemId,
						timelineId, devLineItemId, capacity, archived, dataSourceId);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			success = false;
			return false;
		} finally {
			// Statistics are refreshed in finally, so this runs after failures too; an error here
			// is only logged and does not change the result.
			try {
				dwService.updateStatistics(ods, rdsSchema, "TEAM_CAPACITY"); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				// A close failure returns false and skips the summary logging below.
				closeStatements(insertStatement, maxIdStatement);
			} catch (Exception e) {
				success = false;
				return false;
			}

			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - beginTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), success);
		}
	}

	/**
	 * Each row costs a max-id query plus an insert, both timed into separate totals.
	 */
	private void insertRecord(long snapshot, Timestamp recDateTime, long teamAreaId, String teamAreaItemId,
			long projectId, String projectItemId, long devLineId, String devLineItemId, long capacity, boolean isDeleted,
			String dataSourceId) throws SQLException {
		ResultSet r = null;

		// get the id of the next row to insert
		long id = -1L;
		long start = System.currentTimeMillis();
		try {
			r = maxIdStatement.executeQuery();
			// With no result row id stays -1 and the key is 0; on an empty table MAX yields NULL,
			// which getLong reads as 0, so the first key is 1.
			if (r.next()) {
				id = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			timeLookingUp += System.currentTimeMillis() - start;
		}

		insertStatement.setLong(1, id + 1);
		insertStatement.setLong(2, teamAreaId);
		insertStatement.setLong(3, projectId);
		insertStatement.setLong(4, devLineId);
		insertStatement.setLong(5, capacity);
		// REC_DATETIME is the snapshot time clamped by getTimestamp, the same value for every row
		// of one run.
		insertStatement.setTimestamp(6, getTimestamp(snapshot));
		insertStatement.setString(7, dataSourceId);
		// ISSOFTDELETED takes the source row's archived flag.
		insertStatement.setBoolean(8, isDeleted);

		start = System.currentTimeMillis();
		insertStatement.execute();
		++inserted;
		timeInserting += System.currentTimeMillis() - start;
	}

	/**
	 * Clamps to the range from the epoch to 100 years after now: -5 becomes 0, and anything beyond
	 * now plus 3,153,600,000,000 ms becomes that bound.
	 */
	private Timestamp getTimestamp(long millis) throws SQLException {
		if (millis < 0) {
			millis = 0;
		} else {
			long max = System.currentTimeMillis() + MAX_YEARS;
			if (millis > max) {
				millis = max;
			}
		}

		return new Timestamp(millis);
	}

	/**
	 * Skips nulls, since statements not yet prepared when an exception hit are still null.
	 */
	private void closeStatements(PreparedStatement... stmts) throws SQLException {
		for (PreparedStatement s : stmts) {
			if (s != null) {
				s.close();
			}
		}
	}
}
