package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.StatsTracker;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * This class captures all times that a work item appears in a project area that is being processed.
 */
public class WorkItemBaseline {
		
	/**
	 * Counters and elapsed milliseconds that are only reported in the summary logs at the end of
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

	private static final int MAX_DAYS = 730;  // Don't look back any further than this many days

	private static final long MILLIS_IN_ONE_DAY = 24L * 3600L * 1000L;

	private PreparedStatement insertStatement;
	private PreparedStatement countStatement;
	private PreparedStatement maxStatement;
	
	private IInternalDataWarehouseService dwService = null;
	private String CALMSchemaName = null;
	private Log logger = null;
	/**
	 * Inserted-row count that triggers a statistics refresh; after each refresh it moves on via
	 * StatsTracker.getNextLimit.
	 */
	private int statsLimit =StatsTracker.getNextLimit(0);

	/**
	 * For each snapshot time, records the latest REQUEST_HISTORY row per REQUEST_ID of this source
	 * that is older than that time. Returns false if the connection is null or any step throws.
	 */
	public boolean execute(Connection dataWarehouseConnection, 
		   String ODSSchemaName, String CALMSchemaName, String DWSchemaName,			   	
		   String resourceGroupId, Timestamp etlStartTime, String modifiedSince, final Log logger, 
		   IInternalDataWarehouseService dwService) {
		
		this.dwService = dwService;
		this.CALMSchemaName = CALMSchemaName;
		this.logger = logger;
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
			
		long startTime = System.currentTimeMillis();
	
		boolean succeeded = true;
	
		if (dataWarehouseConnection == null)
		{
			succeeded = false;
			return false;
		}
		
		PreparedStatement s = null;
	
		try {
		
			// Used to skip pairs of history id and time that are already stored, so reruns over
			// the same times add nothing twice.
			countStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT COUNT (*) FROM \"%s\".\"REQUEST_BASELINE\" " +
					"WHERE \"REQUEST_HISTORY_ID\" = ? AND \"REC_DATETIME\" = ?", CALMSchemaName));
		
			// Latest snapshot time already stored for this source, which becomes the point to
			// resume from.
			maxStatement = dataWarehouseConnection.prepareStatement(String.format(
					"SELECT MAX (B.REC_DATETIME) FROM \"%s\".\"REQUEST_BASELINE\" B, \"%s\".\"REQUEST_HISTORY\" W " +
					"WHERE B.\"REQUEST_HISTORY_ID\" = W.\"REQUEST_HISTORY_ID\" AND W.\"SOURCE_ID\" = ?", CALMSchemaName, CALMSchemaName));
		
			insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"REQUEST_BASELINE\" (", CALMSchemaName) +
			        "\"REQUEST_HISTORY_ID\", " +
			        "\"REC_DATETIME\"" +
						") VALUES (?, ?)");	
		
			// The subquery takes the newest REC_DATETIME strictly before parameter 1 for each
			// REQUEST_ID. The outer query keeps only rows of the source in parameter 2 that carry
			// that time.
			s = dataWarehouseConnection.prepareStatement(String.format(
				"SELECT \"REQUEST_HISTORY_ID\" FROM \"%s\".\"REQUEST_HISTORY\" \"W\", (SELECT \"REQUEST_ID\" AS \"I\", MAX(\"REC_DATETIME\") AS \"X\" FROM \"%s\".\"REQUEST_HISTORY\" WHERE (\"REC_DATETIME\" < ?) GROUP BY \"REQUEST_ID\") \"M\" "
				+ "WHERE W.\"SOURCE_ID\" = ? AND (\"W\".\"REQUEST_ID\" = \"M\".\"I\") AND (\"W\".\"REC_DATETIME\" = \"M\".\"X\")", CALMSchemaName, CALMSchemaName));
		    	
			Timestamp maxTime = getMaxTime(resourceGroupId);
			
			long toTime = etlStartTime.getTime();
			long fromTime;
			
			// If there is no max time in the baseline table then use the modified since as the from timestamp
			// Otherwise use the max time.
			if (maxTime == null)
			{
				// modifiedSince must be in Timestamp.valueOf form; otherwise the exception is
				// caught below and the run returns false.
				fromTime = Timestamp.valueOf(modifiedSince).getTime();
			}
			else
			{
				fromTime = maxTime.getTime();
				
				// If we are working off a maxtime and the difference between it and now is at most 36 hours, 
				// get the results and proceed forward in the run.
				if (toTime-fromTime <= (6L * 3600L * 1000L * 6L))
				{
					execute(s, new Timestamp (fromTime), resourceGroupId);
				}
			}

			// If there is more than 36 hours from now to work from, build up the baseline step by step,
			// using wider steps the further back in time we are.
			if (toTime-fromTime > (6L * 3600L * 1000L * 6L))
			{
				long time;
				
				if (maxTime == null)
				{
					long days = (toTime-fromTime)/MILLIS_IN_ONE_DAY;
					if (days > MAX_DAYS) days = MAX_DAYS;
					// getDay truncates to a multiple of a day since the epoch. Example: a 1000-day
					// gap is capped at 730, so the first snapshot is the day boundary 729 days
					// before toTime.
					time = getDay(toTime - MILLIS_IN_ONE_DAY * days) + MILLIS_IN_ONE_DAY;
				}
				else
				{
					// The first loop pass re-runs the maxTime snapshot; rows already there are
					// skipped by processRecord.
					time = fromTime;
				}
				
				// Stops once 36 hours or less remain; the etlStartTime snapshot below covers the
				// rest. Example: from 730 days back, steps are 5 days until under 400 remain, then
				// 4, 3, 2, and daily for the last 100.
				while (toTime-time > (6L * 3600L * 1000L * 6L)) 
				{
					execute(s, new Timestamp (time), resourceGroupId);
				
					if ((toTime-time) < (MILLIS_IN_ONE_DAY * 100)) time = time + MILLIS_IN_ONE_DAY;
					else if ((toTime-time) < (MILLIS_IN_ONE_DAY * 200)) time = time + MILLIS_IN_ONE_DAY * 2;
					else if ((toTime-time) < (MILLIS_IN_ONE_DAY * 300)) time = time + MILLIS_IN_ONE_DAY * 3;
					else if ((toTime-time) < (MILLIS_IN_ONE_DAY * 400)) time = time + MILLIS_IN_ONE_DAY * 4;					
					else time = time + MILLIS_IN_ONE_DAY * 5;
				}
			}
			
			// Build today, regardless of how many hours we have
			execute(s, etlStartTime, resourceGroupId);
		
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			try {
				// Statistics are refreshed even when the build failed.
				dwService.updateStatistics(dataWarehouseConnection, CALMSchemaName, "REQUEST_BASELINE");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			try {
				if (s != null)
					s.close();
				closeStatements(insertStatement, countStatement, maxStatement);
			} catch (Exception e) {
				// A return inside finally replaces the result of the try block and skips the
				// summary logging below.
				return false;
			}
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
	
		return true;
	}

	/**
	 * Using the statement, process all work items
	 * @param s
	 * @throws SQLException
	 */
	private void execute(PreparedStatement s, Timestamp time, String resourceGroupId) throws SQLException {

		ResultSet r = null;
		
		try {
			s.setObject(1, time);
			s.setString(2, resourceGroupId);
			
			long startFetch = System.currentTimeMillis();
		
			r = s.executeQuery();
			
			fetchTime += System.currentTimeMillis() - startFetch;
			
			while (true)
			{
				startFetch = System.currentTimeMillis();
				
				boolean notDone = r.next();
				
				fetchTime += System.currentTimeMillis() - startFetch;
				
				if (!notDone) break;
				
				selected++;
				int historyId = r.getInt(1);
				
				processRecord (historyId, time);
			}
		} finally {
			// Guard against null if statement failed.
			if (r != null) r.close();
		}
		
		return;
	}
	
	
	/**
	 * Process a single record
	 * 
	 * @param historyId
	 * @param etlStartTime
	 * @throws SQLException
	 */
	private void processRecord (int historyId, Timestamp etlStartTime) throws SQLException
	{
		ResultSet r = null;
		
		long lookupStart = System.currentTimeMillis();
		
		try {
			countStatement.setInt(1, historyId);
			countStatement.setTimestamp(2, etlStartTime);
			
			r = countStatement.executeQuery();
			
			long count = 0;
			if (r.next()) count = r.getLong(1);
			
			// Measured before the insert, which tracks its own time.
			timeLookingUp += System.currentTimeMillis() - lookupStart;	
			
			if (count == 0) insertRecord(historyId, etlStartTime);		
						
		} finally {
			if (r != null) r.close();
		}				
	}
	
	/**
	 * Insert a single record into the baseline table
	 * 
	 * @param historyId
	 * @param etlStartTime
	 * @throws SQLException
	 */
	private void insertRecord(int historyId, Timestamp etlStartTime) throws SQLException {

		insertStatement.setInt(1, historyId);
		insertStatement.setTimestamp(2, etlStartTime);
		
		long insertStart = System.currentTimeMillis();
		
		insertStatement.execute();
		
		inserted++;
		
		// A refresh failure is only logged, so the build continues; the refresh time counts toward
		// timeInserting.
		if (inserted > statsLimit) {
			try {
				dwService.updateStatistics(insertStatement.getConnection(), CALMSchemaName, "REQUEST_BASELINE");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			statsLimit = StatsTracker.getNextLimit(statsLimit);
		}	
		
		timeInserting += System.currentTimeMillis() - insertStart;			
	}
	
	/**
	 * Get the maximum time for a baseline record in this resource group
	 * @param resourceGroupId
	 * @return timestamp
	 */
	private Timestamp getMaxTime(String resourceGroupId) throws SQLException {
		ResultSet r = null;
		
		long lookupStart = System.currentTimeMillis();
		
		try {
			maxStatement.setString(1, resourceGroupId);
			
			r = maxStatement.executeQuery();
			
			Timestamp maxTime = null;
			if (r.next()) maxTime = r.getTimestamp(1);			
		
			timeLookingUp += System.currentTimeMillis() - lookupStart;				
			
			return maxTime;		
		} finally {
			if (r != null) r.close();
		}	
	}

	
	/**
	 * Get the millisecond time stamp for midnight at the start of the day
	 * 
	 * @param time
	 * @return long time in millisecond
	 */
	private static long getDay (long time) {
		// Integer division truncates. Example: 1.5 days of millis gives exactly 1 day. This is a
		// UTC boundary, not local midnight.
		return ((time/MILLIS_IN_ONE_DAY) * MILLIS_IN_ONE_DAY);
	}
	
	
	/**
	 * Iterate over a list of prepared statements and close them.
	 * 
	 * @param statements
	 * @throws SQLException
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}
}
