/*
 * Copies item-valued custom attribute history into per-type extension tables of the warehouse
 * history schema. execute prepares a select, an insert and an update statement for each
 * destination table, then reads HistoryComplexCustomAttr rows. For each row it resolves the
 * history id and the referenced item to warehouse keys and passes them to processRecord, which
 * runs the select and calls updateRecord or insertRecord. The statement maps and counters are
 * instance fields shared by these methods, so processRecord only works after execute has filled
 * the maps.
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

public class WorkItemHisComplexCustomAttr {

	/**
	 * The Component type key is a literal, while every other key is built as the item type's
	 * namespace URI, a dot, and its name.
	 */
	private static final String COMPONENT_TYPE = "com.ibm.team.scm.Component";
	private static final String CATEGORY_TYPE = ICategory.ITEM_TYPE
			.getNamespaceURI() + '.' + ICategory.ITEM_TYPE.getName();
	private static final String CONTRIBUTOR_TYPE = IContributor.ITEM_TYPE
			.getNamespaceURI() + '.' + IContributor.ITEM_TYPE.getName();
	private static final String DELIVERABLE_TYPE = IDeliverable.ITEM_TYPE
			.getNamespaceURI() + '.' + IDeliverable.ITEM_TYPE.getName();
	private static final String ITERATION_TYPE = IIteration.ITEM_TYPE
			.getNamespaceURI() + '.' + IIteration.ITEM_TYPE.getName();
	private static final String PROJECT_TYPE = IProjectArea.ITEM_TYPE
			.getNamespaceURI() + '.' + IProjectArea.ITEM_TYPE.getName();
	private static final String TEAM_TYPE = ITeamArea.ITEM_TYPE
			.getNamespaceURI() + '.' + ITeamArea.ITEM_TYPE.getName();
	private static final String TIMELINE_TYPE = IDevelopmentLine.ITEM_TYPE
			.getNamespaceURI() + '.' + IDevelopmentLine.ITEM_TYPE.getName();
	private static final String WORKITEM_TYPE = IWorkItem.ITEM_TYPE
			.getNamespaceURI() + '.' + IWorkItem.ITEM_TYPE.getName();
	
	/**
	 * Only source rows whose extensionType column equals this value are processed; all others are
	 * skipped without being counted.
	 */
	private static final String ITEMVALUE_TYPE = "itemValue";

	/**
	 * Pairs a destination history extension table with the column that holds the resolved
	 * warehouse key of the referenced item.
	 */
	private static class ComplexCustomTable{
		String table;
		String field;
		ComplexCustomTable(String table, String id){
			this.table = table;
			this.field = id;
		}
	}

	/**
	 * Maps an item type string, as found in the source type column, to its destination table; a
	 * type with no entry is counted as ignored.
	 */
	private static final Map<String, ComplexCustomTable> COMPLEX_CUSTOM_ATTRIBUTES_TABLES = new HashMap<String, ComplexCustomTable>();
	static{
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(COMPONENT_TYPE, new ComplexCustomTable("REQUEST_HISTORY_COMPONENT_EXT", "VAL_COMPONENT_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(CATEGORY_TYPE, new ComplexCustomTable("REQUEST_HISTORY_CATEGORY_EXT", "VAL_REQUEST_CATEGORY_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(CONTRIBUTOR_TYPE, new ComplexCustomTable("REQUEST_HISTORY_RESOURCE_EXT", "VAL_RESOURCE_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(DELIVERABLE_TYPE, new ComplexCustomTable("REQUEST_HISTORY_RELEASE_EXT", "VAL_RELEASE_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(ITERATION_TYPE, new ComplexCustomTable("REQUEST_HISTORY_ITERATION_EXT", "VAL_ITERATION_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(PROJECT_TYPE, new ComplexCustomTable("REQUEST_HISTORY_PROJECT_EXT", "VAL_PROJECT_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(TEAM_TYPE, new ComplexCustomTable("REQUEST_HISTORY_TEAM_EXT", "VAL_TEAM_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(TIMELINE_TYPE, new ComplexCustomTable("REQUEST_HISTORY_TIMELINE_EXT", "VAL_TIMELINE_ID"));
		COMPLEX_CUSTOM_ATTRIBUTES_TABLES.put(WORKITEM_TYPE, new ComplexCustomTable("REQUEST_HISTORY_REQUEST_EXT", "VAL_REQUEST_ID"));
	}

	/**
	 * Counters and millisecond timings are only initialised here and never reset in execute, so
	 * repeated runs on one instance add to the previous totals before logging.
	 */
	private long selected = 0;
	private long updated = 0;
	private long inserted = 0;
	private long ignored = 0;
	private long timeUpdating = 0;
	private long timeInserting = 0;
	private long timeLookingUp = 0;
	private long fetchTime = 0;
	private long totalTime = 0;
	
	/**
	 * Keyed by destination table name, these maps are rebuilt at the start of each execute and
	 * read by insertRecord and updateRecord.
	 */
	private Map<String,PreparedStatement> insertStatement = null;
	private Map<String,PreparedStatement> updateStatement = null;
	
	
	
	/**
	 * Per-table existence check on (NAME, REQUEST_HISTORY_ID), used by processRecord to choose
	 * between update and insert.
	 */
	private Map<String, PreparedStatement> processStatement;

	/**
	 * Returns true when the source rows are exhausted without error and false on a null connection
	 * or any exception. Because the finally block can itself return false when closing fails, that
	 * result overrides an earlier true.
	 */
	public boolean execute(Connection dataWarehouseConnection,
			Connection rds,
			String requestSchema,
			String historySchema, String cubeSchema, String cdaSchema,
			String resourceGroupId, Timestamp serverTime,String modifiedSince, Set<String> excludedStrings ,Log logger, String datataseType,
			IInternalDataWarehouseService dwService) {
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;

		// This check runs before the try, so the finally block's statistics update, closing and
		// logging are skipped for a null connection.
		if (dataWarehouseConnection == null || rds == null) {
			succeeded = false;
			return false;
		}
		
		// The database type string must be non-null here; any casing of ORACLE selects the
		// three-argument getItemId reads below.
		boolean hasClobSupport = datataseType.compareToIgnoreCase("ORACLE")==0;
		
		Statement rdsStatement = null;
		XdcResultSet rs = null;
		// All maps are filled before any source row is read, so every table has its statements
		// ready when processRecord needs them.
		processStatement = new HashMap<String, PreparedStatement>();
		insertStatement = new HashMap<String, PreparedStatement>();
		updateStatement = new HashMap<String, PreparedStatement>();

		try {
			
			for(ComplexCustomTable v: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()){
				String destTableName = v.table;
				String destTableFieldId = v.field;
					processStatement
							.put(destTableName,
									dataWarehouseConnection
											.prepareStatement(String
													.format("SELECT \"REQUEST_HISTORY_ID\" FROM \"%s\".\"%s\" WHERE \"NAME\" = ? AND \"REQUEST_HISTORY_ID\" = ?",
															historySchema,
															destTableName)));
					
					// Builds an insert whose parameters are, in order, history id, resolved key
					// and name; insertRecord binds in exactly this order.
					String s = String.format("INSERT INTO \"%s\".\"%s\" (",
							historySchema, destTableName);
					s = s + "\"REQUEST_HISTORY_ID\", ";
					s = s + String.format("\"%s\", ",destTableFieldId);
					s = s + "\"NAME\"";
					s = s + ") VALUES (?, ?, ?)";
					insertStatement.put(destTableName,
							dataWarehouseConnection
									.prepareStatement(s));
					
					// Builds an update whose parameters are, in order, resolved key, name and
					// history id; updateRecord binds in this order.
					s = String.format("UPDATE \"%s\".\"%s\" ",
							historySchema, destTableName);
					s = s + String.format("SET \"%s\" = ? ",destTableFieldId);
					s = s + "WHERE \"NAME\" = ? AND \"REQUEST_HISTORY_ID\" = ?";
					updateStatement.put(destTableName,
							dataWarehouseConnection
									.prepareStatement(s));

			}

			rdsStatement = rds.createStatement();
			
			long before = System.currentTimeMillis();
			// modifiedSince is placed into the SQL text as given. A null serverTime drops the
			// workItemModified upper bound, and the excluded work item types add a further filter.
			ResultSet xrs = rdsStatement.executeQuery("SELECT name, itemId, type, historyId, extensionType, DATASOURCE_ID FROM "+cdaSchema+".HistoryComplexCustomAttr where modifiedsince="+modifiedSince+" and projectAreaArchived=false"+(serverTime == null?"":" and workItemModified<="+WorkItemETLUtil.dateToString(serverTime))+WorkItemETLUtil.getExcludedTypeExpression("workItemTypeId", excludedStrings));
			rs = new XdcResultSet(xrs);


			fetchTime += (System.currentTimeMillis() - before);

			// fetchTime adds the time of the query above plus each next() call, but not the
			// per-row processing.
			while(true){
				before = System.currentTimeMillis();
			    boolean next = rs.next();
			    fetchTime += (System.currentTimeMillis() - before);
			    // Running out of rows returns true from inside the try; the finally block still
			    // updates statistics, closes statements and logs.
			    if(!next)
			    	return true;
			    
				// Column 5 is read from the raw result set rather than the wrapper; a null
				// extensionType would throw here and end the run with false.
				if (!xrs.getString(5).equals(ITEMVALUE_TYPE))
					continue;
				selected++;

				String name = rs.getString(1);
				// On Oracle the ids are read through the three-argument overload; other databases
				// use the plain form.
				String itemId = hasClobSupport? rs.getItemId(2, 40, ' ') : rs.getItemId(2);
				String type  = rs.getString(3);
				String historyId =  hasClobSupport?rs.getItemId(4, 40, ' '): rs.getItemId(4);
				

				// The history id lookup runs before the type checks, so it also happens for rows
				// that are then counted as ignored.
				int requestId = WorkItemDimension.lookupHistoryId(
						dataWarehouseConnection, historySchema, historyId);
				
		
				
				String disptype = xrs.getString(3);
				// A null or empty type is counted as ignored before the table lookup.
				if(disptype == null || disptype.length()==0){
					ignored++;
					continue;
				}

				
				// Get dimension object & check whether ignorable
				long dimObjectId = -1;
				
				
				// A type without a mapped table is counted as ignored rather than failing the run.
				ComplexCustomTable v = COMPLEX_CUSTOM_ATTRIBUTES_TABLES.get(type);
				if(v == null){
					ignored++;
					continue;
				}
			
				
				
				// Each mapped type resolves the source item id through its own dimension lookup.
				// The project and timeline lookups take the schema and item id in the opposite
				// order from the rest.
				if (type.equals(COMPONENT_TYPE)) {
					dimObjectId = WorkItemDimension.getComponentId(
							dataWarehouseConnection, requestSchema, itemId);
				} else if (type.equals(CATEGORY_TYPE)) {
					dimObjectId = WorkItemDimension.getRequestCategoryId(
							dataWarehouseConnection, requestSchema, itemId);
				} else if (type.equals(CONTRIBUTOR_TYPE)) {
					dimObjectId = ContributorDimension.getResourceId(dataWarehouseConnection,
							requestSchema, itemId);
				} else if (type.equals(DELIVERABLE_TYPE)) {
					dimObjectId = WorkItemDimension.getReleaseId(dataWarehouseConnection,
							requestSchema, itemId);
				} else if (type.equals(ITERATION_TYPE)) {
					dimObjectId = WorkItemDimension.getIterationId(dataWarehouseConnection,
							requestSchema, itemId);
				} else if (type.equals(PROJECT_TYPE)) {
					dimObjectId = ProjectAreaDimension.getProjectId(dataWarehouseConnection,
							itemId, requestSchema);
				} else if (type.equals(TEAM_TYPE)) {
					dimObjectId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection,
							requestSchema, itemId);
				} else if (type.equals(TIMELINE_TYPE)) {
					dimObjectId = TimelineDimension.getTimelineId(dataWarehouseConnection,
							itemId, requestSchema);
				} else if (type.equals(WORKITEM_TYPE)) {
					dimObjectId = WorkItemDimension.lookupRequestId(dataWarehouseConnection,
							requestSchema, itemId);
				} else {
					ignored++;
					continue;
				}
				
				
				// Insert or update
				String destChildTableName = v.table;
				// The resolved key and history id are passed unchanged, so whatever value a lookup
				// returns is written.
				processRecord(destChildTableName,name, dimObjectId, requestId);
										
			}

		} catch (Exception e) {
			// Any SQL or lookup failure ends the whole run; rows already written stay in the
			// database.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			// Statistics are refreshed for every destination table even after a failure; a
			// repository error here is only logged.
			try {
				for(ComplexCustomTable v: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()){
					String destTableName = v.table;
					dwService.updateStatistics(dataWarehouseConnection, historySchema, destTableName);
				}
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);
			}
			// Closing goes through the maps by table name, which assumes each table's statement
			// was prepared. A failure while closing returns false and skips the logging below.
			try {
				if (rs != null)
					rs.close();
				if (rdsStatement != null)
					rdsStatement.close();
				
				if (processStatement != null)
					for(ComplexCustomTable v: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()){
						String destTableName = v.table;
						processStatement.get(destTableName).close();
					}
				if (updateStatement != null)
				for(ComplexCustomTable v: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()){
					String destTableName = v.table;
					updateStatement.get(destTableName).close();
				}

				if (insertStatement != null)
					for(ComplexCustomTable v: COMPLEX_CUSTOM_ATTRIBUTES_TABLES.values()){
						String destTableName = v.table;
						insertStatement.get(destTableName).close();
					}

			} catch (Exception e) {
				return false;
			}

			// Logging
			EtlLoggingUtil
					.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			// totalTime covers the whole call, including statistics update and closing, while the
			// other timings cover only their own steps.
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating,
					timeLookingUp, fetchTime, totalTime);

			EtlLoggingUtil.logEtlBuildFinished(logger, getClass()
					.getSimpleName(), succeeded);
		}

	}

	/**
	 * Upserts one row keyed by (NAME, REQUEST_HISTORY_ID) in the given table. Lookup time is
	 * recorded in both branches before the write, so it excludes the insert or update itself.
	 */
	private void processRecord(String destTableName,String name, long dimObjectId, int requestId)
			throws SQLException {
		
		ResultSet rs = null;
		long sP = System.currentTimeMillis();
		try {

			
			// Uses the statement prepared by execute for this table; it is reused across rows, so
			// both parameters are rebound on each call.
			PreparedStatement processPS = processStatement.get(destTableName);
			processPS.setString(1, name);
			processPS.setInt(2, requestId);


			rs = processPS.executeQuery();

			// Any returned row means the pair exists. For example, name "owner" with history id 12
			// already present leads to an update of that row's key column instead of a second
			// insert.
			if (rs.next()) {
				timeLookingUp += System.currentTimeMillis() - sP;
				updateRecord(destTableName,requestId, name, dimObjectId);
			} else {
				timeLookingUp += System.currentTimeMillis() - sP;
				insertRecord(destTableName, requestId, name, dimObjectId);
			}
			
			
		} finally {
			if (rs != null)
				rs.close();
		}
		

	}
	
	/**
	 * Adds a new row for this history id and name and increments inserted. Only the execute call
	 * itself is timed, not the parameter binding.
	 */
	private void insertRecord(String destTableName, int requestId,  String name, long dimObjectId) throws SQLException {
		
		PreparedStatement InsVal_StatementPS = insertStatement.get(destTableName);
		InsVal_StatementPS.setInt(1, requestId);
		InsVal_StatementPS.setLong(2, dimObjectId);
		InsVal_StatementPS.setString(3, name);

		long sP = System.currentTimeMillis();
		InsVal_StatementPS.execute();
		inserted++;

		timeInserting += System.currentTimeMillis()
				- sP;
	}

	/**
	 * Overwrites the key column of existing rows matching this name and history id and increments
	 * updated once per call, whatever the affected row count.
	 */
	private void updateRecord(String destTableName, int requestId, String name,  long dimObjectId) throws SQLException {
	
		PreparedStatement updValStatementPS = updateStatement.get(destTableName);

		updValStatementPS.setLong(1, dimObjectId);
		updValStatementPS.setString(2, name);
		updValStatementPS.setInt(3, requestId);


		long sP = System.currentTimeMillis();
		updValStatementPS.execute();
		updated++;
		
	

		timeUpdating += System.currentTimeMillis()
				- sP;
	}
	
	
	

	
}
