/*
 * Moves integral range records whose TIME_ID falls within the last 30 days from the data mart into
 * INTEGRAL_RANGE_COUNTER, with the resource group id written as SOURCE_ID. execute prepares four
 * statements on the reporting connection and passes the delete and range statements to
 * Util.deleteMigratedRecords for that source. It then builds the select from the INTEGRAL_RANGE
 * table and field names of the snapshot descriptor and inserts each row through insertRecord,
 * which assigns id MAX plus one and a GroupNameFacet id. getTimestamp clamps each time id before
 * it becomes a timestamp. The finally block refreshes statistics, merges timings, closes
 * everything and logs counts.
 */
package com.ibm.team.datawarehouse.service.repository.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.repository.internal.util.Util;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Moves the integral range records of the last month from the data mart into the reporting schema.
 */
public class IntegralRangeCounterBulkMove {

	/**
	 * Holds 100 years of 365 days in milliseconds; getTimestamp caps time ids at the current time
	 * plus this span.
	 */
	private long MAX_YEARS = 100l * 365l * 24l * 60l * 60l * 1000l;
	/**
	 * Holds 30 days in milliseconds, the look-back window of the data mart query: a run at time T
	 * selects TIME_ID values of at least T minus 2,592,000,000.
	 */
	private long MILLIS_IN_A_MONTH = 1000l * 60l * 60l * 24l * 30l;
	private long selected;
	private long updated;
	private long inserted;
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime; 
	private long totalTime; 

	/**
	 * All four are prepared in execute on the reporting connection and closed in its finally
	 * block.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement maxIdStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement selectStatement;

	public boolean execute(Connection calmConn, Connection dataMartConn,
			String calmSchema, String resourceGroupId, Log log,
			ISnapshotDescriptor snapshotDescriptor, IInternalDataWarehouseService dws) {
		
		EtlLoggingUtil.logEtlBuildStarted(log, getClass().getSimpleName());
		long start = System.currentTimeMillis();
		boolean outcome = true;

		// A null connection returns false before any statement is prepared, so the finally block
		// below does not run.
		if (calmConn == null || dataMartConn == null) {
			return false;
		}
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		GroupNameFacet groupFacet = null;
		try {
			// Compile the statements.
			String tableName = String.format(
					"\"%s\".\"INTEGRAL_RANGE_COUNTER\"", calmSchema);

			// The delete takes a SOURCE_ID and a REC_DATETIME range, and the select returns that
			// source's earliest and latest REC_DATETIME. Both are handed to
			// Util.deleteMigratedRecords together with resourceGroupId.
			deleteStatement = calmConn
					.prepareStatement(String
							.format("DELETE FROM %s WHERE \"SOURCE_ID\" = ? AND REC_DATETIME BETWEEN ? AND ? ",
									tableName));

			selectStatement = calmConn
					.prepareStatement(String
							.format("SELECT MIN(REC_DATETIME), MAX(REC_DATETIME) FROM %s WHERE \"SOURCE_ID\" = ?",
									tableName));

			maxIdStatement = calmConn
					.prepareStatement(String
							.format("SELECT MAX(\"INTEGRAL_RANGE_COUNTER_ID\") FROM %s",
									tableName));
			insertStatement = calmConn.prepareStatement(String.format(
					"INSERT INTO %s (", tableName)
					+ "\"INTEGRAL_RANGE_COUNTER_ID\", " + "\"REC_DATETIME\", "
					+ "\"GROUP_NAME_FACET_ID\", " + "\"COUNT_VALUE\", "
					+ "\"TOTAL_VALUE\", " + "\"MIN_VALUE\", "
					+ "\"MAX_VALUE\", " + "\"AVERAGE_VALUE\", "
					+ "\"STD_DEV_VALUE\", " + "\"SOURCE_ID\" " + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			

			groupFacet = new GroupNameFacet(calmConn, calmSchema);

			// Delete any previous builds.
			Util.deleteMigratedRecords(deleteStatement, selectStatement,
					resourceGroupId);

			// Table and column names come from the snapshot descriptor, so the query uses their
			// qualified database names, not fixed identifiers.
			ITableDescriptor td = snapshotDescriptor
					.getTableDescriptor("INTEGRAL_RANGE");

			IFieldDescriptor timeIdDesc = td.getFieldDescriptor("TIME_ID");
			IFieldDescriptor groupDesc = td.getFieldDescriptor("GROUP");
			IFieldDescriptor nameDesc = td.getFieldDescriptor("NAME");
			IFieldDescriptor facetDesc = td.getFieldDescriptor("FACET");
			IFieldDescriptor countDesc = td.getFieldDescriptor("COUNT");
			IFieldDescriptor totalDesc = td.getFieldDescriptor("TOTAL");

			IFieldDescriptor minDesc = td.getFieldDescriptor("MIN");
			IFieldDescriptor maxDesc = td.getFieldDescriptor("MAX");
			IFieldDescriptor averageDesc = td.getFieldDescriptor("AVERAGE");
			IFieldDescriptor stdDevDesc = td.getFieldDescriptor("STD_DEV");

			// The SELECT list order fixes the read indexes in the loop: 1 time id, 2 group, 3
			// name, 4 facet, 5 count, 6 total, 7 min, 8 max, 9 average, 10 std dev.
			String query = String
					.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s WHERE %s >= ? ",
							timeIdDesc.getQualifiedDbName(),
							groupDesc.getQualifiedDbName(),
							nameDesc.getQualifiedDbName(),
							facetDesc.getQualifiedDbName(),
							countDesc.getQualifiedDbName(),
							totalDesc.getQualifiedDbName(),
							minDesc.getQualifiedDbName(),
							maxDesc.getQualifiedDbName(),
							averageDesc.getQualifiedDbName(),
							stdDevDesc.getQualifiedDbName(),
							td.getQualifiedDbName(),
							timeIdDesc.getQualifiedDbName());

			stmt = dataMartConn.prepareStatement(query);
			// The bound is in milliseconds since the epoch, the same unit getTimestamp later
			// passes to Timestamp.
			stmt.setLong(1, System.currentTimeMillis() - MILLIS_IN_A_MONTH);
			long preFetchTime = System.currentTimeMillis();
			rs = stmt.executeQuery();
			long postFetchTime = System.currentTimeMillis();
			this.fetchTime += (postFetchTime - preFetchTime);
			
			while (true) {

				preFetchTime = System.currentTimeMillis();
				boolean hasNext = rs.next();
				postFetchTime = System.currentTimeMillis();
				fetchTime += (postFetchTime - preFetchTime);
				
				if (!hasNext) {
					break;
				}
				
				selected++;
				
				// Here each row keeps its own time from TIME_ID, where IntegralRangeCounter uses
				// one timestamp for the whole run.
				long timeId = rs.getLong(1);
				Timestamp recDateTime = getTimestamp(timeId);
				String groupName = rs.getString(2);
				String name = rs.getString(3);
				String facet = rs.getString(4);
				long count = rs.getLong(5);
				long total = rs.getLong(6);
				long min = rs.getLong(7);
				long max = rs.getLong(8);
				long average = rs.getLong(9);
				long stdDev = rs.getLong(10);

				// resourceGroupId is written as SOURCE_ID, the same key given to the delete step
				// above.
				insertRecord(recDateTime, total, facet, stdDev, max,
						groupName, min, count, average, name, resourceGroupId, groupFacet);

			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			outcome = false;
		} finally {
			try {
				// Refreshed whether or not the move succeeded; an error here is only logged.
				dws.updateStatistics(calmConn, calmSchema, "INTEGRAL_RANGE_COUNTER");
			} catch (TeamRepositoryException e1) {
				log.error(e1.getMessage(), e1);
			}
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null){
					stmt.close();
				}				
				if (groupFacet != null){
					this.timeLookingUp += groupFacet.getTimeLookingUp();
					this.timeInserting += groupFacet.getTimeInserting();
					groupFacet.close();
				}									
				closeStatements(insertStatement, maxIdStatement, deleteStatement, selectStatement);
			} catch (Exception e) {
				outcome = false;
				return false;
			}
			EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - start;
			EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating,
					timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(log, getClass()
					.getSimpleName(), outcome);
		}

		return outcome;
	}	
	
	/**
	 * Number of data mart rows read by execute on this instance; it grows across repeated runs.
	 */
	public long getSelected() {
		return selected;
	}	
	

	/**
	 * Reads MAX(id) first, then resolves the facet id, then inserts. A table whose highest id is
	 * 41 gets 42, and an empty one, whose MAX NULL is read as 0, gets 1.
	 */
	private void insertRecord(Timestamp timestamp, long Total, String facet,
			long stdDev, long max, String groupName, long min, long count,
			long average, String name, String dataSourceID, GroupNameFacet groupFacet) throws SQLException {
		ResultSet rs = null;

		long maxId = -1;
		long start = System.currentTimeMillis();

		try {
			rs = maxIdStatement.executeQuery();
			if (rs.next()) {
				maxId = rs.getLong(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			long end = System.currentTimeMillis();
			timeLookingUp += (end - start);
		}

		long groupFacetId = groupFacet.getID(new String[] {groupName, name, facet});
		
		long id = maxId + 1;

		insertStatement.setLong(1, id);
		insertStatement.setTimestamp(2, timestamp);
		insertStatement.setLong(3, groupFacetId);
		insertStatement.setLong(4, count);
		insertStatement.setLong(5, Total);
		insertStatement.setLong(6, min);
		insertStatement.setLong(7, max);
		insertStatement.setLong(8, average);
		insertStatement.setLong(9, stdDev);
		insertStatement.setString(10, dataSourceID);

		start = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		long end = System.currentTimeMillis();
		timeInserting += (end - start);
	}

	/**
	 * Clamps a time id into the range from 0 to the current time plus MAX_YEARS before wrapping
	 * it. A value of -5 becomes 0, the epoch, and anything beyond a hundred years ahead becomes
	 * exactly that limit.
	 */
	private Timestamp getTimestamp(long ts) throws SQLException {
		if (ts < 0) {
			ts = 0l;
		} else {
			long max = System.currentTimeMillis() + MAX_YEARS;
			if (ts > max) {
				ts = max;
			}
		}
		return new Timestamp(ts);
	}

	/**
	 * Null entries are skipped, so this still works when execute failed before preparing some of
	 * the four statements.
	 */
	private void closeStatements(PreparedStatement... stats)
			throws SQLException {
		for (PreparedStatement stat : stats) {
			if (stat != null) {
				stat.close();
			}
		}
	}
}
