/*
 * Copies complex custom attribute values, meaning attributes whose value points at another
 * repository item, from the ComplexCustomAttr source table into one warehouse extension table per
 * referenced item type. A static map links each item-type string to its destination table and
 * value column. execute prepares four statements per table, reads the changed source rows and
 * resolves each row's work item and referenced item to warehouse ids. processRecord then updates
 * or inserts the row and soft-deletes the same name and request in every other table. The helpers
 * read the statement maps that execute fills, and all counters and timers are instance fields that
 * execute logs at the end.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.common.ContributorDimension;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.common.TimelineDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemETLUtil;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class WorkItemComplexCustomAttr {

	/**
	 * Matched against the type column of the source rows; the other type keys are built the same
	 * way, as namespace URI, a dot, then the item type name.
	 */
	private static final String COMPONENT_TYPE = "com.ibm.team.scm.Component";
	private static final String CATEGORY_TYPE = 
			ICategory.ITEM_TYPE.getNamespaceURI() + "." + ICategory.ITEM_TYPE.getName();
	private static final String CONTRIBUTOR_TYPE = 
			IContributor.ITEM_TYPE.getNamespaceURI() + "." + IContributor.ITEM_TYPE.getName();
	private static final String DELIVERABLE_TYPE = 
			IDeliverable.ITEM_TYPE.getNamespaceURI() + "." + IDeliverable.ITEM_TYPE.getName();
	private static final String ITERATION_TYPE = 
			IIteration.ITEM_TYPE.getNamespaceURI() + "." + IIteration.ITEM_TYPE.getName();
	private static final String PROJECT_TYPE = 
			IProjectArea.ITEM_TYPE.getNamespaceURI() + "." + IProjectArea.ITEM_TYPE.getName();
	private static final String TEAM_TYPE = 
			ITeamArea.ITEM_TYPE.getNamespaceURI() + "." + ITeamArea.ITEM_TYPE.getName();
	private static final String TIMELINE_TYPE = 
			IDevelopmentLine.ITEM_TYPE.getNamespaceURI() + "." + IDevelopmentLine.ITEM_TYPE.getName();
	private static final String WORKITEM_TYPE = 
			IWorkItem.ITEM_TYPE.getNamespaceURI() + "." + IWorkItem.ITEM_TYPE.getName();
	
	/**
	 * Only source rows whose extensionType column equals this value are processed; any other row
	 * is skipped without touching a counter.
	 */
	private static final String ITEMVALUE_TYPE = "itemValue"; 

	/* Map, indexed by TYPE in the source table, containing table name and 
	 * value field name for each complex field. */
	private static class ComplexCustomTable {
		String table; 
		String field;
		ComplexCustomTable(String table, String field) {this.table = table; this.field = field;}
	}
	private static final Map<String, ComplexCustomTable> COMPLEX_CUSTOM_ATTRIBUTES_TABLES = 
			new HashMap<String, ComplexCustomTable>();
	static {
		// Each of the nine types gets its own table, so a table name identifies exactly one entry;
		// the statement maps and markDeletedRecords rely on that.
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			COMPONENT_TYPE,
			new ComplexCustomTable("REQUEST_COMPONENT_EXT", "VAL_COMPONENT_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			CATEGORY_TYPE,
			new ComplexCustomTable("REQUEST_CATEGORY_EXT", "VAL_REQUEST_CATEGORY_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			CONTRIBUTOR_TYPE,
			new ComplexCustomTable("REQUEST_RESOURCE_EXT", "VAL_RESOURCE_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			DELIVERABLE_TYPE,
			new ComplexCustomTable("REQUEST_RELEASE_EXT", "VAL_RELEASE_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			ITERATION_TYPE,
			new ComplexCustomTable("REQUEST_ITERATION_EXT", "VAL_ITERATION_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			PROJECT_TYPE,
			new ComplexCustomTable("REQUEST_PROJECT_EXT", "VAL_PROJECT_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			TEAM_TYPE,
			new ComplexCustomTable("REQUEST_TEAM_EXT", "VAL_TEAM_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			TIMELINE_TYPE, 
			new ComplexCustomTable("REQUEST_TIMELINE_EXT", "VAL_TIMELINE_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(
			WORKITEM_TYPE, 
			new ComplexCustomTable("REQUEST_REQUEST_EXT", "VAL_REQUEST_ID"));
	}
	
	/**
	 * Number of itemValue rows read; updated, inserted and ignored count the statements and skips
	 * that follow from them.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;
	/**
	 * The time fields hold elapsed milliseconds, summed over calls and logged by execute.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	/**
	 * The four statement maps are keyed by destination table name and filled by execute before any
	 * helper runs.
	 */
	private Map<String, PreparedStatement> insertStatement;
	private Map<String, PreparedStatement> updateStatement;
	private Map<String, PreparedStatement> markDeletedStatement;
	private Map<String, PreparedStatement> processStatement;

	/**
	 * Runs the etl build to move data from the ods to the dw.
	 * @param dataWarehouseConnection - the database connection to the data warehouse
	 * @param rds - the database connection to the rds (ods)
	 * @param odsSchema - The schema name for the ods.
	 * @param calmSchema - the schema name for the calm specific tables 
	 * @param dwSchema - the schema name for the dw.
	 * @param dataMartSchema - the schema name for the data mart.
	 * @param resourceGroupId - the resource group id as a string.
	 * @param etlStartTime - The time that the etl started
	 * @param modifiedSince - the time to search for items from
	 * @param excludedTypes - list of request type ids that should be excluded
	 * @param logger - the logger
	 */
	public boolean execute(
			Connection dataWarehouseConnection,
			Connection rds, String odsSchema, String calmSchema, String dwSchema,
			String dataMartSchema,
			String resourceGroupId, Timestamp etlStartTime, String modifiedSince, 
			Set<String> excludedTypes, Log logger, 
			String dbVendor, IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		
		// Returns before the finished-build log line is written.
		if (dataWarehouseConnection == null || rds == null) {
			return succeeded = false;
		}

		// Chooses the Oracle form of getItemId for item id columns below.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;
		Statement s = null;
		XdcResultSet r = null;
		// Maps are recreated on every call, so statements from an earlier run are never reused.
		insertStatement = new HashMap<String, PreparedStatement>();
		updateStatement = new HashMap<String, PreparedStatement>();
		processStatement = new HashMap<String, PreparedStatement>();
		markDeletedStatement = new HashMap<String, PreparedStatement>();
		try {
			// prepare the lookup, insert, update and soft-delete statements
			// for each destination table in the data warehouse
			for (ComplexCustomTable complexCustomTable 
					: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
				String destTable = complexCustomTable.table;
				String destField = complexCustomTable.field;
				processStatement.put(
					destTable,
					dataWarehouseConnection.prepareStatement(
						String.format(
							"SELECT \"REQUEST_ID\" FROM \"%s\".\"%s\" WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?", 
							calmSchema, destTable)));
				insertStatement.put(
					destTable,
					dataWarehouseConnection.prepareStatement(
						String.format("INSERT INTO \"%s\".\"%s\" (", calmSchema, destTable)
						+ "\"REQUEST_ID\", "
						+ String.format("\"%s\", ", destField) 
						+ "\"NAME\""
						+ ") VALUES (?, ?, ?)"));
				updateStatement.put(
					destTable,
					dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"%s\" ", calmSchema, destTable)
					+ String.format("SET \"%s\" = ?, ", destField)
					+ "\"ISSOFTDELETED\" = 0 "
					+ "WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?"));
				markDeletedStatement.put(
					destTable,
					dataWarehouseConnection.prepareStatement(
					String.format("UPDATE \"%s\".\"%s\" ", calmSchema, destTable)
					+ String.format("SET \"%s\" = -1, ", destField)
					+ "\"ISSOFTDELETED\" = 1 "
					+ "WHERE \"NAME\" = ? AND \"REQUEST_ID\" = ?"));
			}
			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// modifiedSince is pasted into the SQL text as given; a null etlStartTime leaves out
			// the upper bound on modified, and the excluded-types helper appends its own filter on
			// workItemTypeId.
			ResultSet r1 = s.executeQuery(
					String.format("SELECT name, itemId, type, workItemItemId, extensionType, DATASOURCE_ID " +
							"FROM %s.ComplexCustomAttr where modifiedsince=%s and projectAreaArchived=false%s%s", 
					dataMartSchema, modifiedSince, 
					etlStartTime == null ? "" : " and modified<=" + WorkItemETLUtil.dateToString(etlStartTime),
					WorkItemETLUtil.getExcludedTypeExpression("workItemTypeId", excludedTypes)));
			
			r = new XdcResultSet(r1);
			fetchTime = fetchTime + System.currentTimeMillis() - startFetch;

			// At this point we have the source records in a result set and 
			// 4 prepared statements per destination table. 
			while (true) {
				// Only the time spent in next() goes into fetchTime, not the per-row processing.
				startFetch = System.currentTimeMillis();
				boolean notDone = r.next();
				fetchTime = fetchTime + System.currentTimeMillis() - startFetch;
				if (!notDone) {
					break;
				}

				if (r1.getString(5).equals(ITEMVALUE_TYPE)) {
					selected++;
					String name = r.getString(1);
					String itemId = oracle ? r.getItemId(2, 40, ' ') : r.getItemId(2);
					String type = r.getString(3);
					String workItemItemId = oracle ? r.getItemId(4, 40, ' ') : r.getItemId(4);
					// The request id is resolved before the type is checked, so even rows that are
					// ignored still soft-delete their name under this request.
					int requestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, workItemItemId);
					String rawType = r1.getString(3);
					// An empty or null type means the attribute no longer points at an item.
					if (rawType != null && rawType.length() != 0) {
						ComplexCustomTable complexCustomTable = COMPLEX_CUSTOM_ATTRIBUTES_TABLES.get(type);
						// A type with no mapped table is counted as ignored, and its name is
						// soft-deleted in all nine tables because the table argument is null.
						if (complexCustomTable == null) {
							ignored++;
							markDeletedRecords(null, requestId, name);
							continue;
						}
						// Each branch looks up the warehouse id of the referenced item in the
						// dimension that matches its type; -1 stays only if no branch runs.
						long valId = -1;
						if (type.equals(COMPONENT_TYPE)) 
							valId = WorkItemDimension.getComponentId(dataWarehouseConnection, odsSchema, itemId);
						else if (type.equals(CATEGORY_TYPE)) 
							valId = WorkItemDimension.getRequestCategoryId(dataWarehouseConnection, odsSchema, itemId);
						else if (type.equals(CONTRIBUTOR_TYPE))
							valId = ContributorDimension.getResourceId(dataWarehouseConnection, odsSchema, itemId);
						else if (type.equals(DELIVERABLE_TYPE)) 
							valId = WorkItemDimension.getReleaseId(dataWarehouseConnection, odsSchema, itemId);
						else if (type.equals(ITERATION_TYPE)) 
							valId = WorkItemDimension.getIterationId(dataWarehouseConnection, odsSchema, itemId);
						else if (type.equals(PROJECT_TYPE)) 
							valId = ProjectAreaDimension.getProjectId(dataWarehouseConnection, itemId, odsSchema);
						else if (type.equals(TEAM_TYPE)) 
							valId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, odsSchema, itemId);
						else if (type.equals(TIMELINE_TYPE)) 
							valId = TimelineDimension.getTimelineId(dataWarehouseConnection, itemId, odsSchema);
						else if (type.equals(WORKITEM_TYPE)) 
							valId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, odsSchema, itemId);
						else {
							// Reached only for a type that has a table but no lookup branch; it is
							// counted but nothing is written.
							ignored++;
							continue;
						}
						String destTable = complexCustomTable.table;
						// Example: a category value resolves through getRequestCategoryId, is
						// upserted into REQUEST_CATEGORY_EXT, and the other eight tables get a
						// soft-delete update for the same name and request.
						processRecord(destTable, name, valId, requestId);
					} else {
						// null string value -> mark as soft-deleted
						ignored++;
						// Passing null soft-deletes the name in all nine tables, adding 9 to
						// updated.
						markDeletedRecords(null, requestId, name);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any exception stops the loop; rows written before it stay written, and the finally
			// block still runs.
			succeeded = false;
		} finally {
			try {
				// Statistics are refreshed for every table even after a failure; a
				// TeamRepositoryException here is logged but leaves succeeded unchanged.
				for (ComplexCustomTable complexCustomTable 
						: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
					String destTable = complexCustomTable.table;
					dwService.updateStatistics(dataWarehouseConnection, calmSchema, destTable);
				}
			} catch (TeamRepositoryException te) {
				logger.error(te.getMessage(), te);
			}
			
			try {
				if (r != null) r.close();
				if (s != null) s.close();
				// The statement sets are closed in the same table order in which they were
				// prepared.
				if (processStatement != null) {
					for (ComplexCustomTable complexCustomTable 
							: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
						String destTable = complexCustomTable.table;
						processStatement.get(destTable).close();
					}
				}
				if (updateStatement != null) {
					for (ComplexCustomTable complexCustomTable 
							: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
						String destTable = complexCustomTable.table;
						updateStatement.get(destTable).close();
					}
				}
				if (insertStatement != null) {
					for (ComplexCustomTable complexCustomTable 
							: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
						String destTable = complexCustomTable.table;
						insertStatement.get(destTable).close();
					}
				}
				if (markDeletedStatement != null) {
					for (ComplexCustomTable complexCustomTable 
							: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
						String destTable = complexCustomTable.table;
						markDeletedStatement.get(destTable).close();
					}
				}
			} catch (Exception e) { return false; }

			// The record counts and times logged here are the instance totals, which execute does
			// not reset.
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
		return succeeded;
	}

	/**
	 * Decides between update and insert by probing for a row with this NAME and REQUEST_ID, then
	 * clears the attribute from all other tables.
	 */
	private void processRecord(String destTable, String name, long valId, int requestId)
			throws SQLException {
		long lookupStart;
		ResultSet r = null;
		// work out if we need to insert or update
		lookupStart = System.currentTimeMillis();
		
		try {
			PreparedStatement statement = processStatement.get(destTable);
			statement.setString(1, name);
			statement.setInt(2, requestId);
			
			r = statement.executeQuery();
			if (r.next()) {
				// Lookup time is taken before the write in both branches, so write time is counted
				// separately in the insert and update timers.
				timeLookingUp = timeLookingUp + System.currentTimeMillis() - lookupStart;
				updateRecord(destTable, requestId, name, valId);
			} else {
				timeLookingUp = timeLookingUp + System.currentTimeMillis() - lookupStart;
				insertRecord(destTable, requestId, name, valId);
			}
			
			// Runs after the write and skips destTable, so the row just written keeps its value
			// while any copy of the same name in another type's table becomes -1 and ISSOFTDELETED
			// 1.
			markDeletedRecords(destTable, requestId, name);
		} finally {
			// The probe result set is closed even if a write fails; the SQLException still reaches
			// execute.
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Parameter order follows the column list REQUEST_ID, value field, NAME from the prepared
	 * INSERT.
	 */
	private void insertRecord(String destTable, int requestId, String name, long valId)
			throws SQLException {
		PreparedStatement statement = insertStatement.get(destTable);
		statement.setInt(1, requestId);
		statement.setLong(2, valId);
		// ISSOFTDELETED is not in the insert, so a new row takes whatever the table gives that
		// column when it is left out.
		statement.setString(3, name);
		long insertStart = System.currentTimeMillis();
		statement.execute();
		inserted ++;
		timeInserting = timeInserting + System.currentTimeMillis() - insertStart;
	}

	/**
	 * Sets the value and resets ISSOFTDELETED to 0, so a row soft-deleted by an earlier run is
	 * revived when the attribute points at this type again.
	 */
	private void updateRecord(String destTable, int requestId, String name, long valId)
			throws SQLException {
		PreparedStatement statement = updateStatement.get(destTable);
		// Parameters: 1 is the value column, 2 is NAME, 3 is REQUEST_ID, matching the WHERE
		// clause.
		statement.setLong(1, valId);
		statement.setString(2, name);
		statement.setInt(3, requestId);
		long updateStart = System.currentTimeMillis();
		statement.execute();
		updated ++;
		timeUpdating = timeUpdating + System.currentTimeMillis() - updateStart;
	}

	/**
	 * Soft-deletes the name for this request in every table except the one named; a null table
	 * matches no entry, so all nine are updated.
	 */
	private void markDeletedRecords(String table, int requestId, String name) throws SQLException {
		for (ComplexCustomTable complexCustomTable 
				: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()) {
			String destTable = complexCustomTable.table;
			if (!destTable.equals(table)) {
				PreparedStatement statement = markDeletedStatement.get(destTable);
				statement.setString(1, name);
				statement.setInt(2, requestId);
				long updateStart = System.currentTimeMillis();
				// The update runs whether or not a matching row exists, and updated is counted
				// even when it changes zero rows.
				statement.execute();
				updated ++;
				timeUpdating = timeUpdating + System.currentTimeMillis() - updateStart;
			}
		}
	}
}
