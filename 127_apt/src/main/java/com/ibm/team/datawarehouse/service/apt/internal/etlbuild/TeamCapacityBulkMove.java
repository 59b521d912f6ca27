/*
 * Replaces the TEAM_CAPACITY rows of one source in the rds schema with rows read from a snapshot
 * table whose table and column names come from an ISnapshotDescriptor. execute first deletes the
 * rows whose SOURCE_ID equals componentItemId, then reads each snapshot row, resolves project,
 * team and timeline item ids to dimension ids, and hands them to insertRecord. insertRecord uses
 * the statements execute prepared into fields and keys each row as the current maximum id plus
 * one. Counts and timings build up in fields, are logged in the finally block, and getSelected
 * exposes the number of rows read.
 */
package com.ibm.team.datawarehouse.service.apt.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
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

public class TeamCapacityBulkMove {

	private long MAX_YEARS = 100 * ((60 * 60 * 24 * 365) * 1000L); // 100
																	// years
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * Prepared in execute and shared with insertRecord; the finally block of execute closes all
	 * three.
	 */
	private PreparedStatement insertStatement, maxIdStatement, deleteStatement;

	/**
	 * Returns false at once when either connection is null; otherwise true after every row is
	 * inserted, or false on the first exception, which stops the remaining rows.
	 */
	public boolean execute(Connection ods, Connection dataMart, String wit2Schema, String rdsSchema,
			String componentItemId, Log logger, ISnapshotDescriptor instance,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long beginTime = System.currentTimeMillis();
		boolean success = true;

		if ((ods == null) || (dataMart == null)) {
			return false;
		}

		Statement s = null;
		ResultSet r = null;

		try {
			String queryDeleteStmt = "DELETE FROM \"%s\".\"TEAM_CAPACITY\" WHERE \"SOURCE_ID\" = ?"; //$NON-NLS-1$
			queryDeleteStmt = String.format(queryDeleteStmt, rdsSchema);
			deleteStatement = ods.prepareStatement(queryDeleteStmt);

			String maxIdSql = "SELECT MAX(\"TEAM_CAPACITY_ID\") FROM \"%s\".\"TEAM_CAPACITY\""; //$NON-NLS-1$
			maxIdSql = String.format(maxIdSql, rdsSchema);
			maxIdStatement = ods.prepareStatement(maxIdSql);

			String insertSql = "INSERT INTO \"%s\".\"TEAM_CAPACITY\" ("; //$NON-NLS-1$
			insertSql = String.format(insertSql, rdsSchema);
			insertSql += "\"TEAM_CAPACITY_ID\", "; //$NON-NLS-1$
			insertSql += "\"TEAM_ID\", "; //$NON-NLS-1$
			insertSql += "\"PROJECT_ID\", "; //$NON-NLS-1$
			insertSql += "\"TIMELINE_ID\", "; //$NON-NLS-1$
			insertSql += "\"CAPACITY\", "; //$NON-NLS-1$
			insertSql += "\"REC_DATETIME\", "; //$NON-NLS-1$
			insertSql += "\"SOURCE_ID\" "; //$NON-NLS-1$
			insertSql += ") VALUES (?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

			insertStatement = ods.prepareStatement(insertSql);
			// The delete runs before any snapshot row is read, so an empty snapshot table leaves
			// this source with no rows.
			deleteStatement.setString(1, componentItemId);
			deleteStatement.execute();

			s = dataMart.createStatement();

			// Table and column names come from the descriptor, so the SELECT is built from their
			// qualified database names; the loop reads the five columns by the position they are
			// listed in.
			ITableDescriptor tableDesc = instance.getTableDescriptor("TEAM_CAPACITY"); //$NON-NLS-1$
			IFieldDescriptor timeCol = tableDesc.getFieldDescriptor("TIME_ID"); //$NON-NLS-1$
			IFieldDescriptor projectCol = tableDesc.getFieldDescriptor("PROJECT_AREA_ID"); //$NON-NLS-1$
			IFieldDescriptor teamCol = tableDesc.getFieldDescriptor("TEAM_AREA_ID"); //$NON-NLS-1$
			IFieldDescriptor devLineIdCol = tableDesc.getFieldDescriptor("DEV_LINE_ID"); //$NON-NLS-1$
			IFieldDescriptor capacityCol = tableDesc.getFieldDescriptor("CAPACITY"); //$NON-NLS-1$

			long start = System.currentTimeMillis();
			r = s.executeQuery(String.format("SELECT %s, %s, %s, %s, %s FROM %s", //$NON-NLS-1$
					timeCol.getQualifiedDbName(), projectCol.getQualifiedDbName(), teamCol.getQualifiedDbName(),
					devLineIdCol.getQualifiedDbName(), capacityCol.getQualifiedDbName(), tableDesc.getQualifiedDbName()));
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

				// The time column is read as a long and clamped by getTimestamp, e.g. a negative
				// value becomes the epoch.
				long recTime = r.getLong(1);
				Timestamp recDateTime = getTimestamp(recTime);

				String projectAreaItemId = r.getString(2);
				long projectId = ProjectAreaDimension.getProjectId(ods, projectAreaItemId, wit2Schema);

				String teamAreaItemId = r.getString(3);
				long teamAreaId = TeamAreaDimension.getTeamId(ods, teamAreaItemId, wit2Schema);

				String devLineItemId = r.getString(4);
				long devLineId = TimelineDimension.getTimelineId(ods, devLineItemId, wit2Schema);

				// Capacity is stored as read, with no scaling.
				long capacity = r.getLong(5);

				// Every inserted row gets componentItemId as SOURCE_ID, which is what the delete
				// matches on a later run.
				insertRecord(recDateTime, teamAreaId, teamAreaItemId, projectId, projectAreaItemId, devLineId,
						devLineItemId, capacity, componentItemId);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			success = false;
			return false;
		} finally {
			try {
				// Runs in finally, after failures too; an error here is only logged and does not
				// change the result.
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
				closeStatements(insertStatement, maxIdStatement, deleteStatement);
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
	 * Running total of rows read by execute on this instance; it is not reset between runs.
	 */
	public long getSelected() {
		return selected;
	}

	/**
	 * Writes seven columns with no soft-delete flag, keying the row as the current maximum id plus
	 * one.
	 */
	private void insertRecord(Timestamp recDateTime, long teamAreaId, String teamAreaItemId, long projectId,
			String projectItemId, long devLineId, String devLineItemId, long capacity, String dataSourceId)
			throws SQLException {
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
		insertStatement.setTimestamp(6, recDateTime);
		insertStatement.setString(7, dataSourceId);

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
