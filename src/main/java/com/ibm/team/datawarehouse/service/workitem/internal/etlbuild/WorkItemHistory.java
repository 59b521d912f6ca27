/*
 * Copies work item history rows from a data mart query into the REQUEST_HISTORY table of the given
 * schema, inserting rows it has not seen and updating rows it has. execute prepares four
 * statements on the warehouse connection, streams source rows from the second connection, turns
 * each row's references into dimension ids through static lookup helpers, and passes the result to
 * processRecord. processRecord looks for an existing row whose EXTERNAL_KEY2 equals the row's
 * history id and routes it to insertRecord or updateRecord, which bind the prepared statements
 * held in fields. Counters and timers on the instance collect row counts and elapsed milliseconds,
 * which execute logs when it finishes.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.StatsTracker;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Holds per-run state in instance fields, so one instance should run one execute at a time; the
 * counters and timers are never reset, so a second execute on the same instance adds to the first
 * run's totals.
 */
public class WorkItemHistory {

	/**
	 * Rows read from the source query; updated and inserted count the rows written by each branch
	 * of processRecord.
	 */
	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Elapsed milliseconds per phase, built up by subtracting System.currentTimeMillis readings
	 * around each phase.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	private static String WORK_ITEM_CLASSIFICATION_NAME = "RTC WorkItem";
	
	/**
	 * Prepared once in execute and shared by processRecord, insertRecord and updateRecord, so
	 * execute must assign them before any of those methods run.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;

	private IInternalDataWarehouseService dwService = null;
	private String CALMSchemaName = null;
	private Log logger = null;
	/**
	 * Row count above which insertRecord refreshes table statistics; each refresh moves it on to
	 * StatsTracker.getNextLimit of its current value.
	 */
	private int statsLimit = StatsTracker.getNextLimit(0);
	
	
	/**
	 * Returns true once every source row has been written. It returns false if either connection
	 * is null, if any exception stops the loop, or if closing resources fails. The finally block
	 * runs on every exit after the null check, including the normal one.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName,
			String resourceGroupId, String modifiedSince, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		this.dwService = dwService;
		this.CALMSchemaName = CALMSchemaName;
		this.logger = logger;
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		// This return comes before the try, so neither the statistics update nor the finish log
		// runs for a null connection, even though the start was already logged.
		if((dataWarehouseConnection == null)||(rds == null)) {
			return false;
		}
		
		boolean oracle = false;
		// The vendor comparison ignores case, so "oracle" or "Oracle" also selects the padded item
		// id reads below; a null dbVendor throws here, before the try.
		if(dbVendor.compareToIgnoreCase("ORACLE") == 0) {
			oracle = true;
		}
		
		Statement s = null;
		XdcResultSet r = null;
		try {
			// Finds an existing target row by the source history id, which insertRecord and
			// updateRecord store in EXTERNAL_KEY2.
			processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"REQUEST_HISTORY_ID\" FROM \"%s\".\"REQUEST_HISTORY\" WHERE \"EXTERNAL_KEY2\" = ?", CALMSchemaName));
			// insertRecord uses the current largest id plus one as the key for each new row.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"REQUEST_HISTORY_ID\") FROM \"%s\".\"REQUEST_HISTORY\"", CALMSchemaName));		

			// The 35 placeholders follow the column list in order; insertRecord binds them by
			// these positions, so a column added here needs a new placeholder and matching setter
			// indexes.
			insertStatement = dataWarehouseConnection.prepareStatement(String.format("INSERT INTO \"%s\".\"REQUEST_HISTORY\" (", CALMSchemaName)
					+ "\"REQUEST_HISTORY_ID\", " + "\"EXTERNAL_ID\", " + "\"EXTERNAL_KEY1\", " 
					+ "\"EXTERNAL_KEY2\", " + "\"URL\", " + "\"REQUEST_CLASS_ID\", " 
					+ "\"REQUEST_TYPE_ID\", " + "\"SUMMARY\", " + "\"NAME\", " 
					+ "\"TAGS\", " + "\"RELEASE_ID\", " + "\"PROJECT_ID\", "
					+ "\"TEAM_ID\", " + "\"OWNER_ID\", " + "\"ITERATION_ID\", " 
					+ "\"CREATION_DATE\", " + "\"REC_DATETIME\", " + "\"RESOLVER_ID\", " 
					+ "\"RESOLVED_DATE\", " + "\"REQUEST_RESOLUTION_ID\", " + "\"PLANNED_WORK\", " 
					+ "\"ACTUAL_WORK\", " + "\"REQUEST_CATEGORY_ID\", " + "\"REQUEST_STATE_ID\", "
					+ "\"REQUEST_STATUS_ID\", " + "\"REQUEST_SEVERITY_ID\", " + "\"REQUEST_PRIORITY_ID\", " 
					+ "\"REQUEST_ID\", " + "\"PREV_REQUEST_HISTORY_ID\", " + "\"REC_DATE\", "
					+ "\"COMMENT_COUNT\", " + "\"SUBSCRIBER_COUNT\", "
					+ "\"REFERENCE_ID\", " + "\"STORY_POINTS\", " + "\"SOURCE_ID\""
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			// Same columns as the insert minus the key, which moves to the WHERE clause as
			// parameter 35, so each SET index is one lower than the matching insert index.
			updateStatement = dataWarehouseConnection.prepareStatement(
					  String.format("UPDATE \"%s\".\"REQUEST_HISTORY\" ", CALMSchemaName)
					+ "SET \"EXTERNAL_ID\"= ?, " + "\"EXTERNAL_KEY1\"= ?, " + "\"EXTERNAL_KEY2\"= ?, " + "\"URL\"= ?, "
					+ "\"REQUEST_CLASS_ID\"= ?, " + "\"REQUEST_TYPE_ID\"= ?, " + "\"SUMMARY\"= ?, " + "\"NAME\"= ?, "
					+ "\"TAGS\"= ?, " + "\"RELEASE_ID\" = ?, " + "\"PROJECT_ID\" = ?, " + "\"TEAM_ID\" = ?, "
					+ "\"OWNER_ID\" = ?, " + "\"ITERATION_ID\" = ?, " + "\"CREATION_DATE\" = ?, "
					+ "\"REC_DATETIME\" = ?, " + "\"RESOLVER_ID\" = ?, " + "\"RESOLVED_DATE\" = ?, "
					+ "\"REQUEST_RESOLUTION_ID\" = ?, " + "\"PLANNED_WORK\" = ?, " + "\"ACTUAL_WORK\" = ?, "
					+ "\"REQUEST_CATEGORY_ID\" = ?, " + "\"REQUEST_STATE_ID\" = ?, " + "\"REQUEST_STATUS_ID\" = ?, "
					+ "\"REQUEST_SEVERITY_ID\" = ?, " + "\"REQUEST_PRIORITY_ID\" = ?, " + "\"REQUEST_ID\" = ?, "
					+ "\"PREV_REQUEST_HISTORY_ID\" = ?, " + "\"REC_DATE\" = ?, "
					+ "\"COMMENT_COUNT\" = ?, " + "\"SUBSCRIBER_COUNT\" = ?, "
					+ "\"REFERENCE_ID\" = ?, " + "\"STORY_POINTS\" = ?, "
					+ "\"SOURCE_ID\" = ? " + "WHERE \"REQUEST_HISTORY_ID\" = ?");
			
			s = rds.createStatement();
			
			long startFetch = System.currentTimeMillis();
			// modifiedSince is formatted into the query text as it stands rather than bound as a
			// parameter, so the caller must pass text that is valid SQL at that spot. Rows from
			// archived project areas are left out.
			r = new XdcResultSet(s.executeQuery(String.format("SELECT id, itemId, uniqueId, href, contextId, " +
					"typeId, summary, tags, foundInItemId, projectAreaItemId, teamAreaItemId, " +
					"ownerUniqueId, targetItemId, creationDate, modified, resolverUniqueId, " +
					"resolutionDate, resolutionId, dueDate, duration, correctedEstimate, " +
					"timeSpent, categoryItemId, stateId, stateGroup, severityId, priorityId, " +
					"creatorUniqueId, historyId, predecessor, dayModified, commentCount, " +
					"subscriberCount, name, integerComplexity, DATASOURCE_ID " +
					"FROM %s.WorkItemHistory " +
					"where modifiedsince=%s and " +
					"projectAreaArchived=false", dataMartSchemaName, modifiedSince)));
			// fetchTime covers running the query as well as each call to next below.
			fetchTime += System.currentTimeMillis()-startFetch;
	
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis()-startFetch;
				if (!notDone) {
					// The only normal exit; the finally block below still updates statistics,
					// closes resources and logs before this value reaches the caller.
					return true;
				}
				selected++;
				
				long id = r.getLong(1);
				// On Oracle the item id columns are read through the three-argument getItemId with
				// a width of 40 and a space character; other vendors use the one-argument form.
				// The same choice repeats for every item id column.
				String itemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				String uniqueId = r.getString(3);
				String href = r.getString(4);
				String contextId = r.getString(5);
				String typeId  = r.getString(6);
				String summary = r.getString(7);
				String tags = r.getString(8);
				String foundInItemId = oracle ? r.getItemId(9, 40, ' ') : r.getItemId(9);
				String projectAreaItemId = oracle ? r.getItemId(10, 40, ' ') : r.getItemId(10);
				String teamAreaItemId = oracle ? r.getItemId(11, 40, ' ') : r.getItemId(11);
				String ownerUniqueId = r.getString(12);
				String targetItemId = oracle ? r.getItemId(13, 40, ' ') : r.getItemId(13);
				Timestamp creationDate = r.getTimestamp(14);
				Timestamp modified = r.getTimestamp(15);
				String resolverUniqueId = r.getString(16);
				Timestamp resolutionDate = r.getTimestamp(17);
				String resolutionId = r.getString(18);
				Timestamp dueDate = r.getTimestamp(19);
				long duration = r.getLong(20); // Planned Work
				long correctedEstimate = r.getLong(21); // Planned Work second attempt for this
				long timeSpent = r.getLong(22); // actual work
				String categoryItemId = oracle ? r.getItemId(23, 40, ' ') : r.getItemId(23);
				String stateId = r.getString(24);
				String stateGroup = r.getString(25);
				String severityId = r.getString(26);
				String priorityId = r.getString(27);
				String creatorUniqueId = r.getString(28);
				String historyId = oracle ? r.getItemId(29, 40, ' ') : r.getItemId(29);
				String predecessor = oracle ? r.getItemId(30, 40, ' ') : r.getItemId(30);
				Date dayModified = r.getDate(31);
				int commentCount = r.getInt(32);
				int subscriberCount = r.getInt(33);
				String name = r.getString(34);
				int complexity = r.getInt(35);
				String DataSource_Id = r.getString(36);
					
				long lookupStart = System.currentTimeMillis();
				// Looked up again for every row even though the classification name is a constant;
				// the result goes into REQUEST_CLASS_ID.
				int requestClassId = WorkItemDimension.getRequestClassificationId(dataWarehouseConnection, ODSSchemaName, WORK_ITEM_CLASSIFICATION_NAME);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				// The project id from ProjectAreaDimension is narrowed to int with a cast.
				int projectId = (int) ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				// Type, resolution, state, status, severity and priority are all looked up by an
				// external id built from the project area item id together with the row's own
				// value, so the same value in two project areas resolves to different dimension
				// rows.
				int requestTypeId = WorkItemDimension.lookupRequestTypeId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateTypeExternalId(projectAreaItemId, typeId));
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int releaseId = WorkItemDimension.getReleaseId(dataWarehouseConnection, ODSSchemaName, foundInItemId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int teamId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, ODSSchemaName, teamAreaItemId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int ownerId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, ODSSchemaName, ownerUniqueId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int iterationId = WorkItemDimension.getIterationId(dataWarehouseConnection, ODSSchemaName, targetItemId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int resolverId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, ODSSchemaName, resolverUniqueId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int requestResolutionId = WorkItemDimension.lookupRequestResolutionId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateResolutionExternalId(projectAreaItemId, resolutionId));
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				// Both source values are in milliseconds and are stored as whole seconds; see the
				// two calculate methods for how the -1 marker is handled.
				int plannedWork = calculatePlannedWork(duration, correctedEstimate);
				int actualWork = calculateActualWork(timeSpent);
				
				lookupStart = System.currentTimeMillis();
				int requestCategoryId = WorkItemDimension.getRequestCategoryId(dataWarehouseConnection, ODSSchemaName, categoryItemId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int requestStateId = WorkItemDimension.lookupRequestStateId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateStateExternalId(projectAreaItemId, stateId));
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int requestStatusId = WorkItemDimension.lookupRequestStatusId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateStatusExternalId(projectAreaItemId, stateGroup));
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int requestSeverityId = WorkItemDimension.lookupRequestSeverityId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateSeverityExternalId(projectAreaItemId, severityId));
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				lookupStart = System.currentTimeMillis();
				int requestPriorityId = WorkItemDimension.lookupRequestPriorityId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculatePriorityExternalId(projectAreaItemId, priorityId));
				timeLookingUp += System.currentTimeMillis()-lookupStart;			
				
				lookupStart = System.currentTimeMillis();
				// Unlike the other lookups this one reads from the target schema, resolving the
				// predecessor against REQUEST_HISTORY rows written earlier; whether it finds a
				// match depends on the predecessor having been loaded first.
				int prevRequestHistoryId = WorkItemDimension.lookupPreviousRequestHistoryId(dataWarehouseConnection, CALMSchemaName, predecessor);
				timeLookingUp += System.currentTimeMillis()-lookupStart;	
				
				lookupStart = System.currentTimeMillis();
				int requestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, ODSSchemaName, itemId);
				timeLookingUp += System.currentTimeMillis()-lookupStart;
				
				// Positional arguments; processRecord takes requestPriorityId before
				// requestSeverityId, and both callees keep that order, so moving one argument
				// means checking every signature.
				processRecord(id, itemId, href, requestClassId, requestTypeId,
						summary, name, tags, releaseId, projectId, teamId,
						ownerId, iterationId, creationDate, modified, resolverId,
						resolutionDate, requestResolutionId, plannedWork, actualWork, 
						requestCategoryId, requestStateId, requestStatusId,
						requestPriorityId, requestSeverityId, requestId, prevRequestHistoryId,
						DataSource_Id, uniqueId, historyId, dayModified, commentCount, subscriberCount, complexity);
			}
			
		} catch (Exception e) {
			// Any failure while preparing, fetching, looking up or writing lands here and ends the
			// whole run; rows already written stay as they are.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			try {
				// Runs on every exit after the null check, whether the loop finished or failed, so
				// table statistics reflect whatever was written.
				dwService.updateStatistics(dataWarehouseConnection, CALMSchemaName, "REQUEST_HISTORY");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			try {
				if (r != null)
					r.close();
				if (s != null)
					s.close();
				// Closes the source result set and statement first, then all four prepared
				// statements.
				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				// A return in finally replaces any earlier return value, so a close failure turns
				// a finished run into false and skips the log lines below.
				return false;
			}			
			// succeeded is false only when the catch block ran, which makes the finish log report
			// the failure.
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
		}
	}


	/**
	 * Upserts one row keyed by historyId, matched against EXTERNAL_KEY2. Any SQLException goes to
	 * execute, which stops the run.
	 */
	private void processRecord(long id, String itemId, String href,
			int requestClassId, int requestTypeId, String summary, String name, String tags,
			int releaseId, int projectId, int teamId, int ownerId,
			int iterationId, Timestamp creationDate, Timestamp modified,
			int resolverId, Timestamp resolutionDate, int requestResolutionId,
			int plannedWork, int actualWork, int requestCategoryId, int requestStateId,
			int requestStatusId, int requestPriorityId, int requestSeverityId, long requestId, 
			int prevRequestHistoryId, String DataSource_Id, String uniqueId, String historyId, Date dayModified, 
			int commentCount, int subscriberCount, int complexity) throws SQLException {
		
		ResultSet r = null;

		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, historyId);
			r = processStatement.executeQuery();
			
			// -1 marks that no row matched. If more than one row shares the history id, only the
			// first one returned is updated.
			long requestHistoryId = -1;
			if(r.next()) requestHistoryId = r.getLong(1);
			// Timed as lookup time, not as insert or update time.
			timeLookingUp += System.currentTimeMillis()-lookupStart;
			
			if(requestHistoryId == -1) {
				insertRecord(id, itemId, href, requestClassId, requestTypeId, summary, name, tags, releaseId, 
						projectId, teamId, ownerId, iterationId, creationDate, modified, resolverId, 
						resolutionDate, requestResolutionId, plannedWork, actualWork, requestCategoryId, requestStateId, 
						requestStatusId, requestPriorityId, requestSeverityId, requestId, prevRequestHistoryId,
						DataSource_Id, uniqueId, historyId, dayModified, commentCount, subscriberCount, complexity);
			} else {
				updateRecord(requestHistoryId, id, itemId, href, requestClassId, requestTypeId, summary, name, tags, releaseId, 
						projectId, teamId, ownerId, iterationId, creationDate, modified, resolverId, 
						resolutionDate, requestResolutionId, plannedWork, actualWork, requestCategoryId, requestStateId, 
						requestStatusId, requestPriorityId, requestSeverityId, requestId, prevRequestHistoryId,
						DataSource_Id, uniqueId, historyId, dayModified, commentCount, subscriberCount, complexity);
			}			
		} finally {
			// The result set is closed even when the query or the insert or update throws;
			// processStatement stays open for the next row.
			if (r != null)
				r.close();
		}
	}
	
	@SuppressWarnings("unused")
	private void insertRecord(long id, String itemId, String href,
			int requestClassId, int requestTypeId, String summary, String name, String tags,
			int releaseId, int projectId, int teamId, int ownerId,
			int iterationId, Timestamp creationDate, Timestamp modified,
			int resolverId, Timestamp resolutionDate, int requestResolutionId,
			int plannedWork, int actualWork, int requestCategoryId, int requestStateId,
			int requestStatusId, int requestPriorityId, int requestSeverityId, 
			long requestId, int prevRequestHistoryId, String DataSource_Id, String uniqueId, 
			String historyId, Date dayModified, int commentCount, int subscriberCount, int complexity) throws SQLException {
		ResultSet r = null;
		long requestHistoryId = -1;
		
		long lookupStart = System.currentTimeMillis();
		try {
			// MAX over an empty table gives one row holding SQL NULL, which getLong reads as 0, so
			// the first new row gets id 1; a table whose largest id is 41 gets 42.
			r = maxIdStatement.executeQuery();
			if(r.next()) requestHistoryId = r.getLong(1);
		} finally {
			if (r != null)
				r.close();
			timeLookingUp += System.currentTimeMillis()-lookupStart;
		}
		
		// The id comes from reading MAX and then inserting, so a new row is only unique while
		// nothing else writes REQUEST_HISTORY during the run.
		insertStatement.setLong(1, requestHistoryId + 1);
		insertStatement.setString(2, uniqueId);
		insertStatement.setLong(3, id);
		insertStatement.setString(4, historyId);
		insertStatement.setString(5, href);
		insertStatement.setLong(6, requestClassId);
		insertStatement.setLong(7, requestTypeId);
		insertStatement.setString(8, summary);
		insertStatement.setString(9, name);
		insertStatement.setString(10, tags);
		insertStatement.setLong(11, releaseId);
		insertStatement.setLong(12, projectId);
		insertStatement.setLong(13,	teamId);
		insertStatement.setLong(14,	ownerId);
		insertStatement.setLong(15,	iterationId);
		insertStatement.setTimestamp(16, creationDate);
		insertStatement.setTimestamp(17, modified);
		insertStatement.setLong(18, resolverId);
		insertStatement.setTimestamp(19, resolutionDate);
		insertStatement.setLong(20,	requestResolutionId);
		insertStatement.setLong(21,	plannedWork);
		insertStatement.setLong(22, actualWork);
		insertStatement.setLong(23, requestCategoryId);
		insertStatement.setLong(24, requestStateId);
		insertStatement.setLong(25, requestStatusId);
		insertStatement.setLong(26, requestSeverityId);
		insertStatement.setLong(27, requestPriorityId);
		insertStatement.setLong(28, requestId);
		insertStatement.setLong(29, prevRequestHistoryId);
		insertStatement.setDate(30, dayModified);
		insertStatement.setInt(31, commentCount);
		insertStatement.setInt(32, subscriberCount);
		insertStatement.setString(33, Long.toString(id)); //REFERENCE_ID
		// complexity is stored in STORY_POINTS and DataSource_Id in SOURCE_ID, matching the column
		// order of the insert.
		insertStatement.setInt(34, complexity);
		insertStatement.setString(35, DataSource_Id);
		
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		
		// With statsLimit at L, statistics are refreshed on the insert that brings the count to L
		// + 1, and the next refresh waits for StatsTracker.getNextLimit(L).
		if(inserted > statsLimit) {
			try {
				// Uses the insert statement's own connection, the warehouse connection passed to
				// execute. A failed refresh is only logged and the insert still counts.
				dwService.updateStatistics(insertStatement.getConnection(), CALMSchemaName, "REQUEST_HISTORY");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			statsLimit = StatsTracker.getNextLimit(statsLimit);
		}
		
		// Includes the time spent on any statistics refresh triggered above.
		timeInserting += System.currentTimeMillis()-insertStart;
	}
	
	/**
	 * Overwrites every column of the row found by processRecord, including EXTERNAL_KEY2 with the
	 * same history id it was found by.
	 */
	private void updateRecord(long requestHistoryId, long id, String itemId, String href,
			int requestClassId, int requestTypeId, String summary, String name, String tags,
			int releaseId, int projectId, int teamId, int ownerId,
			int iterationId, Timestamp creationDate, Timestamp modified,
			int resolverId, Timestamp resolutionDate, int requestResolutionId,
			int plannedWork, int actualWork, int requestCategoryId, int requestStateId,
			int requestStatusId, int requestPriorityId, int requestSeverityId, 
			long requestId, int prevRequestHistoryId, String DataSource_Id, String uniqueId, 
			String historyId, Date dayModified, int commentCount, int subscriberCount, int complexity) throws SQLException {
		
		updateStatement.setString(1, uniqueId);
		updateStatement.setLong(2, id);
		updateStatement.setString(3, historyId);
		updateStatement.setString(4, href);
		updateStatement.setLong(5, requestClassId);
		updateStatement.setLong(6, requestTypeId);
		updateStatement.setString(7, summary);
		updateStatement.setString(8, name);
		updateStatement.setString(9, tags);
		updateStatement.setLong(10, releaseId);
		updateStatement.setLong(11, projectId);
		updateStatement.setLong(12,	teamId);
		updateStatement.setLong(13,	ownerId);
		updateStatement.setLong(14,	iterationId);
		updateStatement.setTimestamp(15, creationDate);
		updateStatement.setTimestamp(16, modified);
		updateStatement.setLong(17, resolverId);
		updateStatement.setTimestamp(18, resolutionDate);
		updateStatement.setLong(19,	requestResolutionId);
		updateStatement.setLong(20,	plannedWork);
		updateStatement.setLong(21, actualWork);
		updateStatement.setLong(22, requestCategoryId);
		updateStatement.setLong(23, requestStateId);
		updateStatement.setLong(24, requestStatusId);
		updateStatement.setLong(25, requestSeverityId);
		updateStatement.setLong(26, requestPriorityId);
		updateStatement.setLong(27, requestId);
		updateStatement.setLong(28, prevRequestHistoryId);
		updateStatement.setDate(29, dayModified);
		updateStatement.setInt(30, commentCount);
		updateStatement.setInt(31, subscriberCount);
		updateStatement.setString(32, Long.toString(id)); //REFERENCE_ID
		updateStatement.setInt(33, complexity);
		updateStatement.setString(34, DataSource_Id);
		// The key bound last fills the WHERE clause placeholder, after the 34 SET values.
		updateStatement.setLong(35, requestHistoryId);
		
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += System.currentTimeMillis()-updateStart;
	}
	
	/**
	 * -1 in the source marks a value that is not set. The corrected estimate wins whenever it is
	 * set: duration 3600000 with correctedEstimate 7200000 gives 7200, duration 3600000 with
	 * correctedEstimate -1 gives 3600, and both -1 gives 0.
	 */
	private int calculatePlannedWork(long duration, long correctedEstimate) {
		
		if((duration == -1)&&(correctedEstimate == -1)) return 0;
		
		// When correctedEstimate is -1 and duration is also -1, the check above has already
		// returned 0, so this branch always has a set duration.
		if(correctedEstimate == -1) return (int) (duration/1000);
		else return (int) (correctedEstimate/1000L);
	}
	
	/**
	 * -1 marks unset time and gives 0; otherwise milliseconds become whole seconds, so 5400000
	 * gives 5400 and 999 gives 0.
	 */
	private int calculateActualWork(long timeSpent) {

		if(timeSpent == -1) return 0;
		else return (int) (timeSpent/1000L);
	}
	
	/**
	 * Skips null entries, so statements that were never prepared because an earlier prepare failed
	 * are passed over. A close that throws ends the loop and the exception goes to the caller.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null)
				s.close();
		}
	}

}
