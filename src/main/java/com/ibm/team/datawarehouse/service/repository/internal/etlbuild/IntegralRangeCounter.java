/*
 * Copies every row of the data mart's IntegralRangeCounter table into INTEGRAL_RANGE_COUNTER in
 * the reporting schema, and gives all rows of one run the same record time. execute prepares the
 * insert and max-id statements on the reporting connection and reads the data mart rows in a
 * single query. For each row, insertRecord resolves a facet id through GroupNameFacet and inserts
 * with id MAX plus one. The finally block refreshes statistics, closes the statements and logs
 * counts and timings. The counters are fields, so they keep growing if one instance runs more than
 * once.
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

/**
 * Copies the integral range counters of the data mart into the reporting schema.
 */
public class IntegralRangeCounter{
	
	/**
	 * Totals shared by execute and insertRecord and passed to EtlLoggingUtil at the end of
	 * execute.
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
	 * Both are prepared in execute before the loop, so insertRecord works only once execute has
	 * set them up.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement maxIdStatement;
	
	public boolean execute(Connection calmConn, Connection dataMartConn,
			String odsSchema, String calmSchema,
			String dwSchema, String dataMartSchema, String resourceGroupId, String pdtDateFormat, Log log,
			String dbVendor, IInternalDataWarehouseService dws) {
		
		EtlLoggingUtil.logEtlBuildStarted(log, getClass().getSimpleName());
		long start = System.currentTimeMillis();
		boolean outcome = true;

		// If either connection is null the method returns false at once, without the finally work
		// below.
		if (calmConn != null && dataMartConn != null) {	
			Statement stmt = null;
			XdcResultSet rs = null;
			GroupNameFacet groupFacet = null;
			try {
				// Compile the statements.
				String tableName = String.format("\"%s\".\"INTEGRAL_RANGE_COUNTER\"", calmSchema);				
				
				maxIdStatement = calmConn
						.prepareStatement(String
								.format("SELECT MAX(\"INTEGRAL_RANGE_COUNTER_ID\") FROM %s",
										tableName));
				insertStatement = calmConn.prepareStatement(String
						.format("INSERT INTO %s (", tableName)
						+ "\"INTEGRAL_RANGE_COUNTER_ID\", "
						+ "\"REC_DATETIME\", "
						+ "\"GROUP_NAME_FACET_ID\", "
						+ "\"COUNT_VALUE\", "
						+ "\"TOTAL_VALUE\", "
						+ "\"MIN_VALUE\", "
						+ "\"MAX_VALUE\", "
						+ "\"AVERAGE_VALUE\", "
						+ "\"STD_DEV_VALUE\", "						
						+ "\"SOURCE_ID\" "						
						+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				
				groupFacet = new GroupNameFacet(calmConn, calmSchema);
				
				stmt = dataMartConn.createStatement();
				
				long preFetchTime = System.currentTimeMillis();
				// The column order fixes the read indexes in the loop: 1 total, 2 facet, 3 stdDev,
				// 4 max, 5 group, 6 min, 7 count, 8 average, 9 name, 10 DATASOURCE_ID.
				rs = new XdcResultSet(stmt.executeQuery(String.format("SELECT total, facet, stdDev, max, group, min, count, average, name, DATASOURCE_ID FROM %s.IntegralRangeCounter", dataMartSchema)));				
				long postFetchTime = System.currentTimeMillis();
				this.fetchTime += (postFetchTime-preFetchTime);
				
				// Taken once, so every row copied in this run gets the same REC_DATETIME.
				Timestamp recDateTime = new Timestamp(System.currentTimeMillis());
				
				// Each rs.next call is timed and added to fetchTime, so row retrieval counts
				// toward fetch time along with the first query.
				while (true) {
					preFetchTime = System.currentTimeMillis();
					boolean hasNext = rs.next();
					postFetchTime = System.currentTimeMillis();
					fetchTime += (postFetchTime - preFetchTime);

					if (!hasNext) {
						break;
					}
					
					selected++;
					long Total = rs.getLong(1);
					String Facet = rs.getString(2);
					long StdDev = rs.getLong(3);
					long Max = rs.getLong(4);
					String groupName = rs.getString(5);
					long Min = rs.getLong(6);
					long Count = rs.getLong(7);
					long Average = rs.getLong(8);
					String name = rs.getString(9);
					String dataSourceID = rs.getString(10);
					insertRecord(recDateTime, Total, Facet, StdDev, Max, groupName, Min, Count, Average, name,
							dataSourceID, groupFacet);
				}
			}catch (Exception e) {
				// Any exception ends the loop at the failing row and sets the result to false; the
				// finally block still runs.
				log.error(e.getMessage(), e);
				outcome = false;
			} finally {
				try {
					// Statistics are refreshed even after a failure; an error here is only logged
					// and leaves the outcome unchanged.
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
					// The GroupNameFacet timings are merged in before it is closed, so facet
					// lookups and inserts appear in the logged totals.
					if (groupFacet != null){
						this.timeLookingUp += groupFacet.getTimeLookingUp();
						this.timeInserting += groupFacet.getTimeInserting();
						groupFacet.close();
					}					
					closeStatements(insertStatement, maxIdStatement);
				} catch (Exception e) {
					outcome = false;
					return false;
				}
				EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
				totalTime = System.currentTimeMillis() - start;
				EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating,timeLookingUp,  fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(log, getClass()
						.getSimpleName(), outcome);
			}
			return outcome;
		}

		return false;

	}
	
	/**
	 * The parameter order differs from the column order; the setters below map each value to its
	 * column position in the insert.
	 */
	private void insertRecord(Timestamp timestamp, long Total, String facet, long stdDev, long max, String groupName, long min, 
			long count, long average, String name, String dataSourceID,GroupNameFacet groupFacet) throws SQLException {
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
		
		// This may insert a GROUP_NAME_FACET row, but that is a separate table, so maxId read
		// above still holds for this insert.
		long groupFacetId = groupFacet.getID(new String[]{groupName, name, facet});
		
		// For example, a highest existing id of 41 gives 42, and an empty table, whose MAX NULL is
		// read as 0, gives 1.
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
	 * Null entries are skipped, so this still works when execute failed before preparing some
	 * statements.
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
