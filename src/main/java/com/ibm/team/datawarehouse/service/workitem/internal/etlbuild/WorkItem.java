/*
 * Copies changed work item rows from a data mart view into the ODS REQUEST table, inserting rows
 * not seen before and updating rows that already exist. execute prepares four statements on the
 * warehouse connection and runs one query on the source connection. For each source row it turns
 * item ids and names into dimension keys through the lookup helpers, then hands the values to
 * processRecord. processRecord picks insertRecord or updateRecord by matching EXTERNAL_KEY2
 * against the row's item id. The prepared statements and the counters are instance fields shared
 * by all methods, so the record methods work only while execute runs, after it has prepared the
 * statements.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * One instance carries the statements and running totals for a load; none of the counters or
 * timers are reset in execute, so a second call on the same instance adds to the first call's
 * figures.
 */
public class WorkItem {

	/**
	 * Row counts reported at the end: source rows read, REQUEST rows updated, and REQUEST rows
	 * inserted.
	 */
	private long selected;
	private long updated;
	private long inserted;
	/**
	 * Elapsed milliseconds, each measured with System.currentTimeMillis around a single kind of
	 * work and summed over all rows.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Classification name passed to the request classification lookup; every row uses this same
	 * value.
	 */
	private static String WORK_ITEM_CLASSIFICATION_NAME = "RTC WorkItem";
	
	/**
	 * Prepared in execute and used by the record methods; closed in execute's finally block, so
	 * they are invalid once execute returns.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	private IInternalDataWarehouseService dwService = null;
	private String ODSSchemaName = null; 
	private Log logger = null; 
	/**
	 * Inserted-row count at which insertRecord next refreshes REQUEST statistics; it is advanced
	 * with StatsTracker.getNextLimit after each refresh.
	 */
	private int statsLimit = StatsTracker.getNextLimit(0);
	
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor,  IInternalDataWarehouseService dwService)  {
		
		this.dwService = dwService;
		this.ODSSchemaName = ODSSchemaName;
		this.logger = logger;
		// The start is logged before the connection check, so a run rejected below logs a start
		// with no matching finish.
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		// This return comes before the try, so the finally block does not run: no statistics
		// refresh, no close, and no record or timing logs.
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return false;
		}
		// dbVendor is read outside the try, so a null value throws out of execute instead of
		// returning false.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;
	
		try {
			// Finds an existing REQUEST row whose EXTERNAL_KEY2 equals the source item id;
			// processRecord uses this to choose between update and insert.
			processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"REQUEST_ID\" FROM \"%s\".\"REQUEST\" WHERE \"EXTERNAL_KEY2\" = ?",ODSSchemaName));
			// Returns the highest REQUEST_ID, from which insertRecord derives the key for a new
			// row.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"REQUEST_ID\") FROM \"%s\".\"REQUEST\"",ODSSchemaName));

			// Lists 32 columns against 32 placeholders; the parameter indexes set in insertRecord
			// must follow this column order exactly.
			insertStatement = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format("INSERT INTO \"%s\".\"REQUEST\" (", ODSSchemaName))
			.append("\"REQUEST_ID\", ")
			.append("\"EXTERNAL_ID\", ")
			.append("\"EXTERNAL_KEY1\", ")
			.append("\"EXTERNAL_KEY2\", ")
			.append("\"URL\", ")
			.append("\"REQUEST_CLASS_ID\", ")
			.append("\"REQUEST_TYPE_ID\", ")
			.append("\"SUMMARY\", ")
			.append("\"NAME\", ")
			.append("\"TAGS\", ")
			.append("\"RELEASE_ID\", ")
			.append("\"PROJECT_ID\", ")
			.append("\"TEAM_ID\", ")
			.append("\"OWNER_ID\", ")
			.append("\"ITERATION_ID\", ")
			.append("\"CREATION_DATE\", ")
			.append("\"REC_DATETIME\", ")
			.append("\"RESOLVER_ID\", ")
			.append("\"RESOLVED_DATE\", ")
			.append("\"REQUEST_RESOLUTION_ID\", ")
			.append("\"PLANNED_WORK\", ")
			.append("\"ACTUAL_WORK\", ")
			.append("\"REQUEST_CATEGORY_ID\", ")
			.append("\"REQUEST_STATE_ID\", ")
			.append("\"REQUEST_STATUS_ID\", ")
			.append("\"REQUEST_SEVERITY_ID\", ")
			.append("\"REQUEST_PRIORITY_ID\", ")
			.append("\"COMMENT_COUNT\", ")
			.append("\"SUBSCRIBER_COUNT\", ")
			.append("\"REFERENCE_ID\", ")
			.append("\"STORY_POINTS\", ")
			.append("\"SOURCE_ID\"")
			.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
			.toString());

			// Sets 31 columns in the same order as the insert minus REQUEST_ID, then uses
			// REQUEST_ID in the WHERE clause as parameter 32.
			updateStatement = dataWarehouseConnection.prepareStatement(new StringBuilder(String.format("UPDATE \"%s\".\"REQUEST\" ", ODSSchemaName))
					.append("SET \"EXTERNAL_ID\" = ?, ")
					.append("\"EXTERNAL_KEY1\" = ?, ")
					.append("\"EXTERNAL_KEY2\" = ?, ")
					.append("\"URL\" = ?, ")
					.append("\"REQUEST_CLASS_ID\" = ?, ")
					.append("\"REQUEST_TYPE_ID\" = ?, ")
					.append("\"SUMMARY\" = ?, ")
					.append("\"NAME\" = ?, ")
					.append("\"TAGS\" = ?, ")
					.append("\"RELEASE_ID\" = ?, ")
					.append("\"PROJECT_ID\" = ?, ")
					.append("\"TEAM_ID\" = ?, ")
					.append("\"OWNER_ID\" = ?, ")
					.append("\"ITERATION_ID\" = ?, ")
					.append("\"CREATION_DATE\" = ?, ")
					.append("\"REC_DATETIME\" = ?, ")
					.append("\"RESOLVER_ID\" = ?, ")
					.append("\"RESOLVED_DATE\" = ?, ")
					.append("\"REQUEST_RESOLUTION_ID\" = ?, ")
					.append("\"PLANNED_WORK\" = ?, ")
					.append("\"ACTUAL_WORK\" = ?, ")
					.append("\"REQUEST_CATEGORY_ID\" = ?, ")
					.append("\"REQUEST_STATE_ID\" = ?, ")
					.append("\"REQUEST_STATUS_ID\" = ?, ")
					.append("\"REQUEST_SEVERITY_ID\" = ?, ")
					.append("\"REQUEST_PRIORITY_ID\" = ?, ")
					.append("\"COMMENT_COUNT\" = ?, ")
					.append("\"SUBSCRIBER_COUNT\" = ?, ")
					.append("\"REFERENCE_ID\" = ?, ")
					.append("\"STORY_POINTS\" = ?, ")
					.append("\"SOURCE_ID\" = ? ")
					.append("WHERE \"REQUEST_ID\" = ?")
					.toString());
			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// Both the schema name and modifiedSince are formatted straight into the SQL text, so
			// modifiedSince must already be a valid SQL value for the modifiedsince column. The 33
			// selected columns are read by position below, so reordering this list means
			// renumbering every getter.
			r = new XdcResultSet(s.executeQuery(String.format("SELECT id, itemId, uniqueId, href, contextId, typeId, summary, tags, foundInItemId, projectAreaItemId, teamAreaItemId, ownerUniqueId, targetItemId, creationDate, modified, resolverUniqueId, resolutionDate, resolutionId, dueDate, duration, correctedEstimate, timeSpent, categoryItemId, stateId, stateGroup, severityId, priorityId, creatorUniqueId, commentCount, subscriberCount, name, integerComplexity, DATASOURCE_ID FROM %s.WorkItem where modifiedsince=%s and projectAreaArchived=false", dataMartSchemaName, modifiedSince)));
			// fetchTime covers running the query here and each call to next in the loop, not the
			// lookups or writes.
			fetchTime += System.currentTimeMillis() - startFetch;
			// The loop has no condition; a run leaves it only through the return when the cursor
			// is exhausted or through an exception.
			while(true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				// Reaching the end of the cursor is the only successful exit; the finally block
				// still runs before true is returned.
				if (!notDone) return true;
				selected++;
				long id = r.getLong(1);
				// On Oracle every item id column is read through the three-argument form of
				// getItemId; other vendors use the one-argument form. The same choice repeats for
				// columns 9, 10, 11, 13 and 23.
				String itemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
				String uniqueId = r.getString(3);
				String href = r.getString(4);
				String contextId = r.getString(5);
				String typeId = r.getString(6);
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
				// Columns 20 to 22 feed calculatePlannedWork and calculateActualWork, which treat
				// -1 as no value.
				long duration = r.getLong(20);
				long correctedEstimate = r.getLong(21);
				long timeSpent = r.getLong(22);
				String categoryItemId = oracle ? r.getItemId(23, 40, ' ') : r.getItemId(23);
				String stateId = r.getString(24);
				String stateGroup = r.getString(25);
				String severityId = r.getString(26);
				String priorityId = r.getString(27);
				String creatorUniqueId = r.getString(28);
				int commentCount = r.getInt(29);
				int subscriberCount = r.getInt(30);
				String name = r.getString(31);
				int complexity = r.getInt(32);
				String DataSource_Id = r.getString(33);
				// Each of the 14 dimension lookups below is timed on its own and added to
				// timeLookingUp; the blocks are independent of one another, except that several
				// use projectAreaItemId to build the external id they look up.
				long lookupStart = System.currentTimeMillis();
				// The arguments do not depend on the row, so this same lookup is repeated for
				// every row read.
				int requestClassId = WorkItemDimension.getRequestClassificationId(dataWarehouseConnection, ODSSchemaName, WORK_ITEM_CLASSIFICATION_NAME);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				// The project key comes back from the helper and is narrowed to int to match the
				// other dimension keys.
				int projectId = (int) ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaItemId, ODSSchemaName);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int requestTypeId = WorkItemDimension.lookupRequestTypeId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateTypeExternalId(projectAreaItemId, typeId));
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int releaseId = WorkItemDimension.getReleaseId(dataWarehouseConnection, ODSSchemaName, foundInItemId);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int teamId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, ODSSchemaName, teamAreaItemId);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
	
				lookupStart = System.currentTimeMillis();
				// Owner and resolver share one contributor lookup, keyed by the unique ids from
				// columns 12 and 16.
				int ownerId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, ODSSchemaName, ownerUniqueId);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int iterationId = WorkItemDimension.getIterationId(dataWarehouseConnection, ODSSchemaName, targetItemId);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int resolverId = ContributorDimension.getResourceIdEID(dataWarehouseConnection, ODSSchemaName, resolverUniqueId);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int requestResolutionId = WorkItemDimension.lookupRequestResolutionId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateResolutionExternalId(projectAreaItemId, resolutionId));
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				// Example: duration 3,600,000 and correctedEstimate -1 give plannedWork 3600;
				// timeSpent -1 gives actualWork 0.
				int plannedWork = calculatePlannedWork(duration, correctedEstimate);
				int actualWork = calculateActualWork(timeSpent);
				
				lookupStart = System.currentTimeMillis();
				int requestCategoryId = WorkItemDimension.getRequestCategoryId(dataWarehouseConnection, ODSSchemaName, categoryItemId);
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int requestStateId = WorkItemDimension.lookupRequestStateId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateStateExternalId(projectAreaItemId, stateId));
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int requestStatusId = WorkItemDimension.lookupRequestStatusId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateStatusExternalId(projectAreaItemId, stateGroup));
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int requestSeverityId = WorkItemDimension.lookupRequestSeverityId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculateSeverityExternalId(projectAreaItemId, severityId));
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				lookupStart = System.currentTimeMillis();
				int requestPriorityId = WorkItemDimension.lookupRequestPriorityId(dataWarehouseConnection, ODSSchemaName, WorkItemDimension.calculatePriorityExternalId(projectAreaItemId, priorityId));
				timeLookingUp += (System.currentTimeMillis() - lookupStart);
				
				// Priority is passed before severity here and in the record methods' parameter
				// lists; insertRecord and updateRecord put each into its own column by index.
				processRecord(id, itemId, href, requestClassId,
						requestTypeId, summary, name, tags, releaseId,
						projectId, teamId, ownerId, iterationId,
						creationDate, modified, resolverId,
						resolutionDate, requestResolutionId,
						plannedWork, actualWork, requestCategoryId,
						requestStateId, requestStatusId,
						requestPriorityId, requestSeverityId, DataSource_Id,
						uniqueId, commentCount, subscriberCount, complexity);
			}
		} catch (Exception e) {
			// Any failure while preparing, fetching, looking up or writing ends the whole run. The
			// finally block then logs the finish with succeeded false.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			// The statistics refresh runs on success and on failure. Its errors are only logged
			// and do not change the returned result.
			try {
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			} 
			// A failure while closing returns false from the finally block, which replaces an
			// earlier return true. The record and timing logs below are then skipped.
			try {
				if (r != null) {
					r.close();
				}
				if (s != null) {
					s.close();
				}
				closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
			} catch (Exception e) {
				return false;
			}
			// The counts and times logged here are this instance's running totals, including any
			// earlier execute calls.
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
	}
	
	/**
	 * Looks up the REQUEST row for itemId and updates it if found, otherwise inserts a new one.
	 * Only the first matching row is used if several share the same EXTERNAL_KEY2.
	 */
	private void processRecord(long id, String itemId, String href, int requestClassId, int requestTypeId, String summary, String name, String tags, int releaseId, int projectId, int teamId, int ownerId, int iterationId, Timestamp creationDate, Timestamp modified, int resolverId, Timestamp resolutionDate, int requestResolutionId, int plannedWork, int actualWork, int requestCategoryId, int requestStateId, int requestStatusId, int requestPriorityId, int requestSeverityId, String DataSource_Id, String uniqueId, int commentCount, int subscriberCount, int complexity) throws SQLException {
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement.setString(1, itemId);
			r = processStatement.executeQuery();
			// -1 marks that no REQUEST row matched; an existing row with REQUEST_ID -1 would also
			// be treated as new.
			long requestId = -1;
			if (r.next()) {
				requestId = r.getLong(1);
			}
			// Only the lookup query counts toward timeLookingUp here; the write is timed inside
			// insertRecord or updateRecord.
			timeLookingUp += System.currentTimeMillis() - lookupStart;
			if (requestId == -1) {
				insertRecord(id, itemId, href, requestClassId,
						requestTypeId, summary, name, tags, releaseId,
						projectId, teamId, ownerId, iterationId,
						creationDate, modified, resolverId,
						resolutionDate, requestResolutionId,
						plannedWork, actualWork, requestCategoryId,
						requestStateId, requestStatusId,
						requestPriorityId, requestSeverityId, DataSource_Id,
						uniqueId, commentCount, subscriberCount, complexity);
			} else {
				updateRecord(requestId, id, itemId, href, requestClassId,
						requestTypeId, summary, name, tags, releaseId,
						projectId, teamId, ownerId, iterationId,
						creationDate, modified, resolverId,
						resolutionDate, requestResolutionId,
						plannedWork, actualWork, requestCategoryId,
						requestStateId, requestStatusId,
						requestPriorityId, requestSeverityId, DataSource_Id,
						uniqueId, commentCount, subscriberCount, complexity);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Builds a new REQUEST key from the current maximum and inserts the row, then refreshes table
	 * statistics each time the insert count passes statsLimit.
	 */
	private void insertRecord(long id, String itemId, String href, int requestClassId, int requestTypeId, String summary, String name, String tags, int releaseId, int projectId, int teamId, int ownerId, int iterationId, Timestamp creationDate, Timestamp modified, int resolverId, Timestamp resolutionDate, int requestResolutionId, int plannedWork, int actualWork, int requestCategoryId, int requestStateId, int requestStatusId, int requestPriorityId, int requestSeverityId, String DataSource_Id, String uniqueId, int commentCount, int subscriberCount, int complexity) throws SQLException {
		ResultSet r = null;
		long requestId = -1;
		long lookupStart = System.currentTimeMillis();
		try {
			// MAX always returns one row. On an empty table it is SQL NULL, which getLong reads as
			// 0, so the first inserted row gets REQUEST_ID 1; with a maximum of 41 the new key is
			// 42.
			r = maxIdStatement.executeQuery();
			if (r.next()) {
				requestId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			// Timing is added in the finally block, so the max-id query counts toward
			// timeLookingUp even when it throws.
			timeLookingUp += System.currentTimeMillis() - lookupStart;
		}
		insertStatement.setLong(1, requestId+1);
		// The source unique id is stored as EXTERNAL_ID, the numeric source id as EXTERNAL_KEY1,
		// and the item id as EXTERNAL_KEY2, which is the column processRecord matches on.
		insertStatement.setString(2, uniqueId);
		insertStatement.setLong(3, id);
		insertStatement.setString(4, itemId);
		insertStatement.setString(5, href);
		insertStatement.setLong(6, requestClassId);
		insertStatement.setLong(7, requestTypeId);
		insertStatement.setString(8, summary);
		insertStatement.setString(9, name);
		insertStatement.setString(10, tags);
		insertStatement.setLong(11, releaseId);
		insertStatement.setLong(12, projectId);
		insertStatement.setLong(13, teamId);
		insertStatement.setLong(14, ownerId);
		insertStatement.setLong(15, iterationId);
		insertStatement.setTimestamp(16, creationDate);
		insertStatement.setTimestamp(17, modified);
		insertStatement.setLong(18, resolverId);
		insertStatement.setTimestamp(19, resolutionDate);
		insertStatement.setLong(20, requestResolutionId);
		insertStatement.setLong(21, plannedWork);
		insertStatement.setLong(22, actualWork);
		insertStatement.setLong(23, requestCategoryId);
		insertStatement.setLong(24, requestStateId);
		insertStatement.setLong(25, requestStatusId);
		insertStatement.setLong(26, requestSeverityId);
		insertStatement.setLong(27, requestPriorityId);
		insertStatement.setInt(28, commentCount);
		insertStatement.setInt(29, subscriberCount);
		// The numeric source id is written a second time, as text, into REFERENCE_ID; complexity
		// goes into STORY_POINTS.
		insertStatement.setString(30, Long.toString(id));
		insertStatement.setInt(31, complexity);
		insertStatement.setString(32, DataSource_Id);
		// The timer starts after the parameters are bound, so timeInserting covers the execute and
		// any statistics refresh that follows it.
		long insertStart = System.currentTimeMillis();
		insertStatement.execute();
		inserted++;
		
		// Example: if getNextLimit(0) returned 1000, the refresh would run on insert 1001, then
		// the limit moves to getNextLimit(1000). Updates never trigger this refresh.
		if (inserted > statsLimit) {
			try {
				// Uses the insert statement's own connection, which is the warehouse connection
				// execute prepared it on.
				dwService.updateStatistics(insertStatement.getConnection(), ODSSchemaName, "REQUEST");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			} 
			statsLimit = StatsTracker.getNextLimit(statsLimit);
		}
		timeInserting += (System.currentTimeMillis() - insertStart);
	
	}
	
	/**
	 * Rewrites every column of an existing REQUEST row from the source values, keyed by the
	 * REQUEST_ID that processRecord found.
	 */
	private void updateRecord(long requestId, long id, String itemId, String href, int requestClassId, int requestTypeId, String summary, String name, String tags, int releaseId, int projectId, int teamId, int ownerId, int iterationId, Timestamp creationDate, Timestamp modified, int resolverId, Timestamp resolutionDate, int requestResolutionId, int plannedWork, int actualWork, int requestCategoryId, int requestStateId, int requestStatusId, int requestPriorityId, int requestSeverityId, String DataSource_Id, String uniqueId, int commentCount, int subscriberCount, int complexity) throws SQLException {
		// Indexes are the insert's minus one, because REQUEST_ID is not in the SET list.
		updateStatement.setString(1, uniqueId);
		updateStatement.setLong(2, id);
		updateStatement.setString(3, itemId);
		updateStatement.setString(4, href);
		updateStatement.setLong(5, requestClassId);
		updateStatement.setLong(6, requestTypeId);
		updateStatement.setString(7, summary);
		updateStatement.setString(8, name);
		updateStatement.setString(9, tags);
		updateStatement.setLong(10, releaseId);
		updateStatement.setLong(11, projectId);
		updateStatement.setLong(12, teamId);
		updateStatement.setLong(13, ownerId);
		updateStatement.setLong(14, iterationId);
		updateStatement.setTimestamp(15, creationDate);
		updateStatement.setTimestamp(16, modified);
		updateStatement.setLong(17, resolverId);
		updateStatement.setTimestamp(18, resolutionDate);
		updateStatement.setLong(19, requestResolutionId);
		updateStatement.setLong(20, plannedWork);
		updateStatement.setLong(21, actualWork);
		updateStatement.setLong(22, requestCategoryId);
		updateStatement.setLong(23, requestStateId);
		updateStatement.setLong(24, requestStatusId);
		updateStatement.setLong(25, requestSeverityId);
		updateStatement.setLong(26, requestPriorityId);
		updateStatement.setInt(27, commentCount);
		updateStatement.setInt(28, subscriberCount);
		updateStatement.setString(29, Long.toString(id));
		updateStatement.setInt(30, complexity);
		updateStatement.setString(31, DataSource_Id);
		// The key found by processRecord goes into the WHERE clause, so only that one row is
		// rewritten.
		updateStatement.setLong(32, requestId);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
	
	/**
	 * A correctedEstimate other than -1 always wins, even when duration is set. Both -1 gives 0;
	 * only correctedEstimate -1 uses duration. Example: duration 7,200,000 and correctedEstimate
	 * 5,400,000 give 5400. Division truncates toward zero, so 1999 becomes 1.
	 */
	private int calculatePlannedWork(long duration, long correctedEstimate) {
		if (duration == -1 && correctedEstimate == -1) {
			return 0;
		}
		if (correctedEstimate == -1) {
			return (int) (duration/1000);
		}
		return (int) (correctedEstimate/1000);
	}
	
	/**
	 * -1 gives 0; otherwise timeSpent is divided by 1000 and truncated, so 90,500 gives 90.
	 */
	private int calculateActualWork(long timeSpent) {
		if (timeSpent == -1) {
			return 0;
		}
		return (int) (timeSpent/1000);
	}
	
	/**
	 * Null entries are skipped, which covers statements never prepared because preparation failed
	 * part way through. The first close that throws stops the loop, so the remaining statements
	 * are left open.
	 */
	private void closeStatements(PreparedStatement ...statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if (s != null) {
				s.close();
			}
		}
	}

}
