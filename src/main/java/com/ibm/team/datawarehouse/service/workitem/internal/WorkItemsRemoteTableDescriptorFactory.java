/*
 * Builds the warehouse schema description for work items as descriptor objects that map logical
 * table and field names to database tables and columns. Eight small lookup dimensions are built
 * first, then a work-item table and a change-history fact whose PREV field points back at the same
 * fact. A states fact and several SQL-backed views follow: one counts newly created items, two
 * flag which fields differed between consecutive history records, and eight typed
 * extension-attribute tables each get to, from and state views. createTableDescriptors drives the
 * whole run, handing each returned descriptor to later builders as arguments. The SQL strings read
 * column names from those descriptors, so a builder can only run after the tables it queries
 * exist.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Holds no fields of its own; every descriptor passes between the private builders only as
 * arguments and return values inside one createTableDescriptors call.
 */
public class WorkItemsRemoteTableDescriptorFactory extends AbstractTableDescriptorFactory
{
	/**
	 * Order matters: each builder receives descriptors returned by earlier calls, and the view
	 * builders call getFieldDescriptor and getQualifiedDbName on them to assemble SQL. Moving a
	 * call above the builder that produces one of its arguments will not compile. The eight
	 * extension tables must come before their to, from and state views, which read the ext table's
	 * KEY, VAL, NUM and WC_FACTID column names.
	 */
	protected void createTableDescriptors() throws TeamRepositoryException
	{
		// The eight dimension descriptors are kept in locals because the work-item table, the
		// change-history fact and all three change views attach their foreign-key fields to these
		// same objects.
		ITableDescriptor categoryDimensionTable = createCategoryDimension();
		ITableDescriptor stateDimensionTable = createStateDimension();
		ITableDescriptor statusDimensionTable = createStatusDimension();
		ITableDescriptor typeDimensionTable = createTypeDimension();
		ITableDescriptor priorityDimensionTable = createPriorityDimension();
		ITableDescriptor severityDimensionTable = createSeverityDimension();
		ITableDescriptor resolutionDimensionTable = createResolutionDimension();
		ITableDescriptor releaseDimensionTable = createReleaseDimension();
		// The descriptor returned here is not kept in a local; later builders take only the
		// dimensions and the change-history fact.
		createWorkItemDimension(categoryDimensionTable, stateDimensionTable, statusDimensionTable, 
				typeDimensionTable, priorityDimensionTable, severityDimensionTable, resolutionDimensionTable, 
				releaseDimensionTable);
		
		// The change-history fact is the hub for everything below: the states fact, the new-item
		// count, both change views and all extension tables reference it or select from it.
		ITableDescriptor workitemChangesFactTable = createWorkItemChangesFact(categoryDimensionTable, stateDimensionTable, 
				statusDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable, 
				resolutionDimensionTable, releaseDimensionTable);
		
		// Built from the change-history fact alone; its result is passed to every createWSExtFact
		// call further down.
		ITableDescriptor workitemStatesFactTable = createWorkItemStatesFact(workitemChangesFactTable);
		
		// The returned view is not kept; it needs the change-history fact for column names and the
		// dimensions for its foreign-key references.
		createNewWorkItemCountFact(workitemChangesFactTable, categoryDimensionTable, stateDimensionTable, 
				statusDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable, 
				resolutionDimensionTable, releaseDimensionTable);
		
		// Pairs each history record with its previous record. The date and dimension values come
		// from the newer record.
		createWorkItemChangesToFact(workitemChangesFactTable, categoryDimensionTable, stateDimensionTable, 
				statusDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable, 
				resolutionDimensionTable, releaseDimensionTable);
		
		// Mirror of the previous view, with the join reversed: dimension values come from the
		// older record and the date comes from the record that followed it.
		createWorkItemChangesFromFact(workitemChangesFactTable, categoryDimensionTable, stateDimensionTable, 
				statusDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable, 
				resolutionDimensionTable, releaseDimensionTable);
		
		// Arguments are logical name, database table name, qualified table name, value kind and
		// size. Non-string kinds pass -1 because createWCExtFact applies the size only when the
		// kind is STRING. For strings, a size above 250 also changes the VAL field's trailing
		// argument.
		ITableDescriptor wcExtIntFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_INT_EXT", "REQUEST_HISTORY_INT_EXT", "RICALM.REQUEST_HISTORY_INT_EXT", FieldKind.INTEGER, -1);
		ITableDescriptor wcExtBoolFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_BOOL_EXT", "REQUEST_HISTORY_BOOL_EXT", "RICALM.REQUEST_HISTORY_BOOL_EXT", FieldKind.BOOLEAN, -1);
		ITableDescriptor wcExtLongFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_LONG_EXT", "REQUEST_HISTORY_LONG_EXT", "RICALM.REQUEST_HISTORY_LONG_EXT", FieldKind.LONG, -1);
		ITableDescriptor wcExtTimestampFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_TIMESTAMP_EXT", "REQUEST_HISTORY_TIMESTAMP_EXT", "RICALM.REQUEST_HISTORY_TIMESTAMP_EXT", FieldKind.TIMESTAMP, -1);
		// STRING with size 250 is the largest size that keeps the ext table's VAL field at
		// trailing argument 1, because the test in createWCExtFact is size > 250.
		ITableDescriptor wcExtStringFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_STRING_EXT", "REQUEST_HISTORY_STRING_EXT", "RICALM.REQUEST_HISTORY_STRING_EXT", FieldKind.STRING, 250);
		ITableDescriptor wcExtBigDecimalFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_BIGDECIMAL_EXT", "REQUEST_HISTORY_DECIMAL_EXT", "RICALM.REQUEST_HISTORY_DECIMAL_EXT", FieldKind.BIGDECIMAL, -1);
		// Both this table and the next pass STRING with size 1000. Since 1000 > 250, both VAL
		// fields get trailing argument 4 instead of 1, and both get a NUM field.
		ITableDescriptor wcExtMediumStringFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_MEDIUM_STRING_EXT", "REQUEST_HISTORY_STRING_M_EXT", "RICALM.REQUEST_HISTORY_STRING_M_EXT", FieldKind.STRING, 1000);
		ITableDescriptor wcExtLargeStringFactTable = createWCExtFact(workitemChangesFactTable, 
				"WC_LARGE_STRING_EXT", "REQUEST_HISTORY_STRING_L_EXT", "RICALM.REQUEST_HISTORY_STRING_L_EXT", FieldKind.STRING, 1000);
		
		// Each to view must get the ext table built above with the same kind and size, because the
		// view re-declares VAL with that kind and, for strings, that size. The view reads column
		// names from the ext table passed in the second argument.
		createWCExtToFact(workitemChangesFactTable, wcExtIntFactTable, "WC_INT_EXT_TO", FieldKind.INTEGER, -1);
		createWCExtToFact(workitemChangesFactTable, wcExtBoolFactTable, "WC_BOOL_EXT_TO", FieldKind.BOOLEAN, -1);
		createWCExtToFact(workitemChangesFactTable, wcExtLongFactTable, "WC_LONG_EXT_TO", FieldKind.LONG, -1);
		createWCExtToFact(workitemChangesFactTable, wcExtTimestampFactTable, "WC_TIMESTAMP_EXT_TO", FieldKind.TIMESTAMP, -1);
		createWCExtToFact(workitemChangesFactTable, wcExtStringFactTable, "WC_STRING_EXT_TO", FieldKind.STRING, 250);
		createWCExtToFact(workitemChangesFactTable, wcExtBigDecimalFactTable, "WC_BIGDECIMAL_EXT_TO", FieldKind.BIGDECIMAL, -1);
		createWCExtToFact(workitemChangesFactTable, wcExtMediumStringFactTable, "WC_MEDIUM_STRING_EXT_TO", FieldKind.STRING, 1000);
		createWCExtToFact(workitemChangesFactTable, wcExtLargeStringFactTable, "WC_LARGE_STRING_EXT_TO", FieldKind.STRING, 1000);
		
		// Same pairing rule as the to views: kind and size must match the ext table in the second
		// argument, or the view's VAL field will disagree with the column it selects.
		createWCExtFromFact(workitemChangesFactTable, wcExtIntFactTable, "WC_INT_EXT_FROM", FieldKind.INTEGER, -1);
		createWCExtFromFact(workitemChangesFactTable, wcExtBoolFactTable, "WC_BOOL_EXT_FROM", FieldKind.BOOLEAN, -1);
		createWCExtFromFact(workitemChangesFactTable, wcExtLongFactTable, "WC_LONG_EXT_FROM", FieldKind.LONG, -1);
		createWCExtFromFact(workitemChangesFactTable, wcExtTimestampFactTable, "WC_TIMESTAMP_EXT_FROM", FieldKind.TIMESTAMP, -1);
		createWCExtFromFact(workitemChangesFactTable, wcExtStringFactTable, "WC_STRING_EXT_FROM", FieldKind.STRING, 250);
		createWCExtFromFact(workitemChangesFactTable, wcExtBigDecimalFactTable, "WC_BIGDECIMAL_EXT_FROM", FieldKind.BIGDECIMAL, -1);
		createWCExtFromFact(workitemChangesFactTable, wcExtMediumStringFactTable, "WC_MEDIUM_STRING_EXT_FROM", FieldKind.STRING, 1000);
		createWCExtFromFact(workitemChangesFactTable, wcExtLargeStringFactTable, "WC_LARGE_STRING_EXT_FROM", FieldKind.STRING, 1000);
		
		// Each call joins the states fact, the change-history fact and one ext table. The kind and
		// size decide whether the view carries a NUM column: only STRING kinds add one. For
		// strings above 250, they also set VAL's trailing argument.
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtIntFactTable,
				"WS_INT_EXT", FieldKind.INTEGER, -1);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtBoolFactTable, 
				"WS_BOOL_EXT", FieldKind.BOOLEAN, -1);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtLongFactTable, 
				"WS_LONG_EXT", FieldKind.LONG, -1);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtTimestampFactTable, 
				"WS_TIMESTAMP_EXT", FieldKind.TIMESTAMP, -1);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtStringFactTable, 
				"WS_STRING_EXT", FieldKind.STRING, 250);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtBigDecimalFactTable, 
				"WS_BIGDECIMAL_EXT", FieldKind.BIGDECIMAL, -1);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtMediumStringFactTable, 
				"WS_MEDIUM_STRING_EXT", FieldKind.STRING, 1000);
		createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtLargeStringFactTable, 
				"WS_LARGE_STRING_EXT", FieldKind.STRING, 1000);
	}
	
	/**
	 * Each dimension builder follows the same shape. A LONG surrogate key is created with trailing
	 * argument 0, then the descriptive fields, then one createTableDescriptor call that names the
	 * key as its last argument. Fact tables refer to the dimension through that key.
	 */
	private ITableDescriptor createCategoryDimension() throws TeamRepositoryException
	{
		// Logical and database names are both REQUEST_CATEGORY_ID, the same pair used by the
		// REQUEST_CATEGORY_ID foreign-key fields in the work-item and history tables.
		IFieldDescriptor categoryKey = createFieldDescriptor("REQUEST_CATEGORY_ID", "REQUEST_CATEGORY_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor categoryItemId = createFieldDescriptor("CATEGORY_ITEMID", 
				"EXTERNAL_KEY2", FieldKind.UUID, 1);
		IFieldDescriptor categoryName = createFieldDescriptor("CATEGORY_NAME", 
				"NAME", FieldKind.STRING, 75);
		// WI_ARCHIVED in the work-item, history and view builders uses the same ISSOFTDELETED
		// column, BOOLEAN kind and trailing argument 8193.
		IFieldDescriptor categoryArchived = createFieldDescriptor("CATEGORY_ARCHIVED", 
				"ISSOFTDELETED", FieldKind.BOOLEAN, 8193);
		// The logical name CATEGORY maps to RIODS.REQUEST_CATEGORY. The field array's order is the
		// order the descriptor receives, and categoryKey is passed again as the table's key.
		ITableDescriptor categoryDimensionTable = createTableDescriptor("CATEGORY", 
				"REQUEST_CATEGORY", "RIODS.REQUEST_CATEGORY", 
				new IFieldDescriptor[] {categoryKey, categoryItemId, categoryName, categoryArchived},
				categoryKey);
		return categoryDimensionTable;
	}

	/**
	 * Has only a key and one STATE_GROUP_ID field read from EXTERNAL_ID. The WI_STATUS_ID fields
	 * in the facts and views reference this dimension without a field list.
	 */
	private ITableDescriptor createStatusDimension() throws TeamRepositoryException
	{
		// Database column REQUEST_STATUS_ID matches the db name of every WI_STATUS_ID foreign-key
		// field in the later builders.
		IFieldDescriptor statusKey = createFieldDescriptor("REQUEST_STATUS_ID", "REQUEST_STATUS_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor stateGroup = createFieldDescriptor("STATE_GROUP_ID", 
				"EXTERNAL_ID", FieldKind.STRING, 3);
		ITableDescriptor statusDimensionTable = createTableDescriptor("REQUEST_STATUS", 
				"REQUEST_STATUS", "RIODS.REQUEST_STATUS", 
				new IFieldDescriptor[] {statusKey, stateGroup},
				statusKey);
		return statusDimensionTable;
	}

	/**
	 * The four logical names declared here (REQUEST_STATE_ID, STATE, STATE_NAME, STATE_GROUP) are
	 * repeated as a string array in every setReference call for WI_STATE_ID. Renaming one here
	 * means updating each of those arrays.
	 */
	private ITableDescriptor createStateDimension() throws TeamRepositoryException
	{
		IFieldDescriptor stateKey = createFieldDescriptor("REQUEST_STATE_ID", "REQUEST_STATE_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor stateId = createFieldDescriptor("STATE", 
				"EXTERNAL_ID", FieldKind.STRING, 1);
		IFieldDescriptor stateName = createFieldDescriptor("STATE_NAME", 
				"NAME", FieldKind.STRING, 3);
		// STATE_GROUP is read from REFERENCE_ID, while STATE is read from EXTERNAL_ID. Both are
		// STRING fields with trailing arguments that differ from the key's.
		IFieldDescriptor stateGroup = createFieldDescriptor("STATE_GROUP", 
				"REFERENCE_ID", FieldKind.STRING, 3);
		// Logical name STATE maps to RIODS.REQUEST_STATE, with stateKey as the key.
		ITableDescriptor stateDimensionTable = createTableDescriptor("STATE", 
				"REQUEST_STATE", "RIODS.REQUEST_STATE", 
				new IFieldDescriptor[] {stateKey, stateId, stateName, stateGroup},
				stateKey);
		return stateDimensionTable;
	}

	/**
	 * Same key/id/name shape as the priority, severity and resolution builders. The key column
	 * name is reused by the WI_TYPE_ID fields elsewhere.
	 */
	private ITableDescriptor createTypeDimension() throws TeamRepositoryException
	{
		IFieldDescriptor typeKey = createFieldDescriptor("REQUEST_TYPE_ID", "REQUEST_TYPE_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor typeId = createFieldDescriptor("TYPE_ID", 
				"EXTERNAL_ID", FieldKind.STRING, 1);
		// The name field's logical name is WI_TYPE, not TYPE_NAME. Queries against this dimension
		// see it under WI_TYPE.
		IFieldDescriptor typeName = createFieldDescriptor("WI_TYPE", 
				"NAME", FieldKind.STRING, 3);
		// Logical name TYPE maps to RIODS.REQUEST_TYPE.
		ITableDescriptor typeDimensionTable = createTableDescriptor("TYPE", 
				"REQUEST_TYPE", "RIODS.REQUEST_TYPE", 
				new IFieldDescriptor[] {typeKey, typeId, typeName},
				typeKey);
		return typeDimensionTable;
	}

	/**
	 * Key, EXTERNAL_ID and NAME columns, with the name exposed as WI_PRIORITY, over
	 * RIODS.REQUEST_PRIORITY.
	 */
	private ITableDescriptor createPriorityDimension() throws TeamRepositoryException
	{
		IFieldDescriptor priorityKey = createFieldDescriptor("REQUEST_PRIORITY_ID", "REQUEST_PRIORITY_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor priorityId = createFieldDescriptor("PRIORITY_ID", 
				"EXTERNAL_ID", FieldKind.STRING, 1);
		IFieldDescriptor priorityName = createFieldDescriptor("WI_PRIORITY", 
				"NAME", FieldKind.STRING, 3);
		ITableDescriptor priorityDimensionTable = createTableDescriptor("PRIORITY", 
				"REQUEST_PRIORITY", "RIODS.REQUEST_PRIORITY", 
				new IFieldDescriptor[] {priorityKey, priorityId, priorityName},
				priorityKey);
		return priorityDimensionTable;
	}

	/**
	 * Key, EXTERNAL_ID and NAME columns, with the name exposed as WI_SEVERITY, over
	 * RIODS.REQUEST_SEVERITY.
	 */
	private ITableDescriptor createSeverityDimension() throws TeamRepositoryException
	{
		IFieldDescriptor severityKey = createFieldDescriptor("REQUEST_SEVERITY_ID", "REQUEST_SEVERITY_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor severityId = createFieldDescriptor("SEVERITY_ID", 
				"EXTERNAL_ID", FieldKind.STRING, 1);
		IFieldDescriptor severityName = createFieldDescriptor("WI_SEVERITY", 
				"NAME", FieldKind.STRING, 3);
		ITableDescriptor severityDimensionTable = createTableDescriptor("SEVERITY", 
				"REQUEST_SEVERITY", "RIODS.REQUEST_SEVERITY", 
				new IFieldDescriptor[] {severityKey, severityId, severityName},
				severityKey);
		return severityDimensionTable;
	}

	/**
	 * Key, EXTERNAL_ID and NAME columns, with the name exposed as WI_RESOLUTION, over
	 * RIODS.REQUEST_RESOLUTION.
	 */
	private ITableDescriptor createResolutionDimension() throws TeamRepositoryException
	{
		IFieldDescriptor resolutionKey = createFieldDescriptor("REQUEST_RESOLUTION_ID", "REQUEST_RESOLUTION_ID", 
				FieldKind.LONG, 0);
		IFieldDescriptor resolutionId = createFieldDescriptor("RESOLUTION_ID", 
				"EXTERNAL_ID", FieldKind.STRING, 1);
		IFieldDescriptor resolutionName = createFieldDescriptor("WI_RESOLUTION", 
				"NAME", FieldKind.STRING, 3);
		ITableDescriptor resolutionDimensionTable = createTableDescriptor("RESOLUTION", 
				"REQUEST_RESOLUTION", "RIODS.REQUEST_RESOLUTION", 
				new IFieldDescriptor[] {resolutionKey, resolutionId, resolutionName},
				resolutionKey);
		return resolutionDimensionTable;
	}
	
	/**
	 * Logical names here use DELIVERABLE while the database uses RELEASE, so WI_DELIVERABLE_ID
	 * foreign keys in the facts carry the db name RELEASE_ID.
	 */
	private ITableDescriptor createReleaseDimension() throws TeamRepositoryException
	{
		IFieldDescriptor releaseKey = createFieldDescriptor("RELEASE_ID", 
				"RELEASE_ID", FieldKind.LONG, 0);
		// Like the category dimension, the external identifier here is a UUID read from
		// EXTERNAL_KEY2, not a string from EXTERNAL_ID.
		IFieldDescriptor releaseId = createFieldDescriptor("DELIVERABLE_ID", 
				"EXTERNAL_KEY2", FieldKind.UUID, 1);
		IFieldDescriptor releaseName = createFieldDescriptor("WI_DELIVERABLE", 
				"NAME", FieldKind.STRING, 3);
		// Logical table DELIVERABLE maps to RIODS.RELEASE, with releaseKey as the key.
		ITableDescriptor releaseDimensionTable = createTableDescriptor("DELIVERABLE", 
				"RELEASE", "RIODS.RELEASE", 
				new IFieldDescriptor[] {releaseKey, releaseId, releaseName},
				releaseKey);
		return releaseDimensionTable;
	}
	
	/**
	 * Receives all eight dimensions to attach as references and looks up four more descriptors by
	 * group and name. It then builds the work-item table over RIODS.REQUEST with FACT_ID (column
	 * REQUEST_ID) as its key.
	 */
	private ITableDescriptor createWorkItemDimension(
			ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, 
			ITableDescriptor statusDimensionTable, ITableDescriptor typeDimensionTable, 
			ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable,
			ITableDescriptor resolutionDimensionTable, 
			ITableDescriptor releaseDimensionTable) throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wiKey = createFieldDescriptor("FACT_ID", "REQUEST_ID", 
				FieldKind.LONG, 0);
		// The item's UUID comes from EXTERNAL_KEY2 and its numeric WI_ID from EXTERNAL_KEY1. The
		// history fact maps WI_ID to the same EXTERNAL_KEY1 column.
		IFieldDescriptor wiItemId = createFieldDescriptor("WI_ITEMID", "EXTERNAL_KEY2", 
				FieldKind.UUID, 1);
		// This TIMESTAMP field takes trailing argument 17, while the history fact's TIMESTAMP over
		// the same REC_DATETIME column takes 1.
		IFieldDescriptor wiTime = createFieldDescriptor("TIMESTAMP", "REC_DATETIME", 
				FieldKind.TIMESTAMP, 17);
		IFieldDescriptor wiWiId = createFieldDescriptor("WI_ID", "EXTERNAL_KEY1", 
				FieldKind.LONG, 1);
		IFieldDescriptor wiArchived = createFieldDescriptor("WI_ARCHIVED", "ISSOFTDELETED", 
				FieldKind.BOOLEAN, 8193);
		// The project, team, iteration and owner ids are resolved further down against
		// COMMON_SNAPSHOT descriptors, not against dimensions built in this class.
		IFieldDescriptor wiProjectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor wiTeamId = createFieldDescriptor("TEAM_ID", "TEAM_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wiCategoryId = createFieldDescriptor("REQUEST_CATEGORY_ID", "REQUEST_CATEGORY_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor wiIterationId = createFieldDescriptor("ITERATION_ID", "ITERATION_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor wiOwnerId = createFieldDescriptor("OWNER_ID", "OWNER_ID", 
				FieldKind.LONG, 1);
		// WI_TYPE_ID takes trailing argument 2097153, unlike the other foreign keys, which take 1.
		// Every builder in this class repeats that same value for WI_TYPE_ID, so keep them in step
		// if it changes.
		IFieldDescriptor wiWiTypeId = createFieldDescriptor("WI_TYPE_ID", "REQUEST_TYPE_ID",
				FieldKind.LONG, 2097153);
		IFieldDescriptor wiWiStateId = createFieldDescriptor("WI_STATE_ID", "REQUEST_STATE_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wiWiStatusId = createFieldDescriptor("WI_STATUS_ID", "REQUEST_STATUS_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wiWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", "REQUEST_PRIORITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wiWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", "REQUEST_SEVERITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wiWiResolutionId = createFieldDescriptor("WI_RESOLUTION_ID", "REQUEST_RESOLUTION_ID",
				FieldKind.LONG, 1);
		// Logical name WI_DELIVERABLE_ID, database column RELEASE_ID, resolved against the release
		// dimension.
		IFieldDescriptor wiWiReleaseId = createFieldDescriptor("WI_DELIVERABLE_ID", 
				"RELEASE_ID", FieldKind.LONG, 1);
		
		IFieldDescriptor wiSummary = createFieldDescriptor("SUMMARY", "SUMMARY", 
				FieldKind.STRING, 1);
		// The count and work fields (COMMENT_COUNT, SUBSCRIBER_COUNT, DURATION, TIME_SPENT) all
		// take trailing argument 4 and are given SUM aggregation below.
		IFieldDescriptor wiCommentCount = createFieldDescriptor("COMMENT_COUNT", "COMMENT_COUNT", 
				FieldKind.LONG, 4);
		IFieldDescriptor wiSubscriberCount = createFieldDescriptor("SUBSCRIBER_COUNT", "SUBSCRIBER_COUNT", 
				FieldKind.LONG, 4);
		IFieldDescriptor wiTags = createFieldDescriptor("TAGS", "TAGS",
				FieldKind.STRING, 33);
		// DURATION is read from PLANNED_WORK and TIME_SPENT from ACTUAL_WORK. The history fact
		// maps the same two logical names to the same columns.
		IFieldDescriptor wiDuration = createFieldDescriptor("DURATION", "PLANNED_WORK", 
				FieldKind.LONG, 4);
		IFieldDescriptor wiTimeSpent = createFieldDescriptor("TIME_SPENT", "ACTUAL_WORK", 
				FieldKind.LONG, 4);
		IFieldDescriptor wiUrl = createFieldDescriptor("URL", "URL", 
				FieldKind.STRING, 1);
		// MD5_URL reads EXTERNAL_ID, separate from the URL column just above.
		IFieldDescriptor wiMd5Url = createFieldDescriptor("MD5_URL", "EXTERNAL_ID", 
				FieldKind.STRING, 1);
		
		// References
		wiProjectId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		// Project, team, iteration and owner references are looked up with getTableDescriptor
		// using group COMMON_SNAPSHOT and the names PROJECT_AREA, TEAM_AREA, SMPL_ITER and
		// CONTRIBUTOR, each lookup repeated per field.
		wiTeamId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		wiCategoryId.setReference(categoryDimensionTable);
		wiIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
		wiOwnerId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "CONTRIBUTOR"));
		wiWiTypeId.setReference(typeDimensionTable);
		// Only the state reference passes an explicit list of target fields; the other dimension
		// references use the single-argument setReference.
		wiWiStateId.setReference(stateDimensionTable, 
				new String[] {"REQUEST_STATE_ID", "STATE", "STATE_NAME", "STATE_GROUP"});
		wiWiStatusId.setReference(statusDimensionTable);
		wiWiPriorityId.setReference(priorityDimensionTable);
		wiWiSeverityId.setReference(severityDimensionTable);
		wiWiResolutionId.setReference(resolutionDimensionTable);
		wiWiReleaseId.setReference(releaseDimensionTable);
		
		// aggregationKind
		wiDuration.setAggregationKind(AggregationKind.SUM);
		// The four SUM settings match the fields created with trailing argument 4 above. The
		// history fact repeats the same four settings on its own copies of these fields.
		wiTimeSpent.setAggregationKind(AggregationKind.SUM);
		wiCommentCount.setAggregationKind(AggregationKind.SUM);
		wiSubscriberCount.setAggregationKind(AggregationKind.SUM);
				
		// The array fixes field order for the descriptor. wiKey is passed again as the key, so the
		// REQUEST_ID column identifies rows of RIODS.REQUEST.
		ITableDescriptor workitemDimensiontTable = createTableDescriptor(
				"WORKITEMS", "REQUEST", "RIODS.REQUEST",
				new IFieldDescriptor[]{
					wiKey, wiItemId, wiTime, 
					wiWiId, wiArchived,
					wiProjectId, wiTeamId, wiCategoryId, wiIterationId, wiOwnerId, 
					wiWiTypeId, wiWiStateId, wiWiStatusId, wiWiPriorityId, wiWiSeverityId, wiWiResolutionId, wiWiReleaseId, 
					wiSummary, wiCommentCount, wiSubscriberCount, wiTags, wiDuration, wiTimeSpent, wiUrl, wiMd5Url
				}, wiKey);
		return workitemDimensiontTable;
	}
	
	/**
	 * Builds the history fact over RICALM.REQUEST_HISTORY, keyed by REQUEST_HISTORY_ID. It carries
	 * the same dimension and measure fields as the work-item table, plus DATE, REQUEST_ID and
	 * PREV. PREV is a self-reference to the previous history record, set after the table
	 * descriptor exists.
	 */
	private ITableDescriptor createWorkItemChangesFact(
			ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, 
			ITableDescriptor statusDimensionTable, ITableDescriptor typeDimensionTable, 
			ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable,
			ITableDescriptor resolutionDimensionTable, ITableDescriptor releaseDimensionTable) throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wcKey = createFieldDescriptor("FACT_ID", "REQUEST_HISTORY_ID", 
				FieldKind.LONG, 0);
		// TIMESTAMP reads REC_DATETIME and DATE reads REC_DATE. The new-item subquery takes MIN of
		// TIMESTAMP, while every view below exposes DATE as its own TIMESTAMP field.
		IFieldDescriptor wcTime = createFieldDescriptor("TIMESTAMP", "REC_DATETIME", 
				FieldKind.TIMESTAMP, 1);
		IFieldDescriptor wcDate = createFieldDescriptor("DATE", "REC_DATE", 
				FieldKind.TIMESTAMP, 1);
		// REQUEST_ID links each history row to its work item. The new-item count groups history
		// rows by this column to find each item's first record.
		IFieldDescriptor wcRequestKey = createFieldDescriptor("REQUEST_ID", "REQUEST_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiId = createFieldDescriptor("WI_ID", "EXTERNAL_KEY1", 
				FieldKind.LONG, 1);
		IFieldDescriptor wcArchived = createFieldDescriptor("WI_ARCHIVED", "ISSOFTDELETED", 
				FieldKind.BOOLEAN, 8193);
		IFieldDescriptor wcProjectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcTeamId = createFieldDescriptor("TEAM_ID", "TEAM_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcCategoryId = createFieldDescriptor("REQUEST_CATEGORY_ID", "REQUEST_CATEGORY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcIterationId = createFieldDescriptor("ITERATION_ID", "ITERATION_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcOwnerId = createFieldDescriptor("OWNER_ID", "OWNER_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiTypeId = createFieldDescriptor("WI_TYPE_ID", "REQUEST_TYPE_ID",
				FieldKind.LONG, 2097153);
		IFieldDescriptor wcWiStateId = createFieldDescriptor("WI_STATE_ID", "REQUEST_STATE_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiStatusId = createFieldDescriptor("WI_STATUS_ID", "REQUEST_STATUS_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", "REQUEST_PRIORITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", "REQUEST_SEVERITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiResolutionId = createFieldDescriptor("WI_RESOLUTION_ID", "REQUEST_RESOLUTION_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiReleaseId = createFieldDescriptor("WI_DELIVERABLE_ID", "RELEASE_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcSummary = createFieldDescriptor("SUMMARY", "SUMMARY", 
				FieldKind.STRING, 1);
		IFieldDescriptor wcCommentCount = createFieldDescriptor("COMMENT_COUNT", "COMMENT_COUNT", 
				FieldKind.LONG, 4);
		IFieldDescriptor wcSubscriberCount = createFieldDescriptor("SUBSCRIBER_COUNT", "SUBSCRIBER_COUNT", 
				FieldKind.LONG, 4);
		IFieldDescriptor wcTags = createFieldDescriptor("TAGS", "TAGS",
				FieldKind.STRING, 33);
		IFieldDescriptor wcDuration = createFieldDescriptor("DURATION", "PLANNED_WORK", 
				FieldKind.LONG, 4);
		IFieldDescriptor wcTimeSpent = createFieldDescriptor("TIME_SPENT", "ACTUAL_WORK", 
				FieldKind.LONG, 4);
		// The PREV_REQUEST_HISTORY_ID column is what the change views join on. Their SQL writes
		// the literal names PREV_REQUEST_HISTORY_ID and REQUEST_HISTORY_ID, so renaming either db
		// column here also means editing those strings.
		IFieldDescriptor wcPrevKey = createFieldDescriptor("PREV", "PREV_REQUEST_HISTORY_ID", 
				FieldKind.LONG, 1);
		
		// References
		wcProjectId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		// Same reference targets as in createWorkItemDimension, so the history fact and the
		// work-item table resolve project, team, iteration and owner through the same
		// COMMON_SNAPSHOT descriptors.
		wcTeamId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		wcCategoryId.setReference(categoryDimensionTable);
		wcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
		wcOwnerId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "CONTRIBUTOR"));
		wcWiTypeId.setReference(typeDimensionTable);
		// The state field list must name the fields declared in createStateDimension exactly, as
		// in the work-item table.
		wcWiStateId.setReference(stateDimensionTable, 
				new String[] {"REQUEST_STATE_ID", "STATE", "STATE_NAME", "STATE_GROUP"});
		wcWiStatusId.setReference(statusDimensionTable);
		wcWiPriorityId.setReference(priorityDimensionTable);
		wcWiSeverityId.setReference(severityDimensionTable);
		wcWiResolutionId.setReference(resolutionDimensionTable);
		wcWiReleaseId.setReference(releaseDimensionTable);
		
		// aggregationKind
		wcDuration.setAggregationKind(AggregationKind.SUM);
		wcTimeSpent.setAggregationKind(AggregationKind.SUM);
		wcCommentCount.setAggregationKind(AggregationKind.SUM);
		wcSubscriberCount.setAggregationKind(AggregationKind.SUM);
				
		// The table is created before wcPrevKey's reference is set because that reference targets
		// this very descriptor. PREV is then attached with the listed history fields and the
		// string "PREV_" as a further argument.
		ITableDescriptor workitemChangesFactTable = createTableDescriptor(
				"WORKITEM_CHNGS", "REQUEST_HISTORY", "RICALM.REQUEST_HISTORY",
				new IFieldDescriptor[]{
					wcKey, wcTime, wcDate, 
					wcRequestKey, wcWiId, wcArchived, 
					wcProjectId, wcTeamId, wcCategoryId, wcIterationId, wcOwnerId, 
					wcWiTypeId, wcWiStateId, wcWiStatusId, wcWiPriorityId, wcWiSeverityId, wcWiResolutionId, wcWiReleaseId, 
					wcSummary, wcCommentCount, wcSubscriberCount, wcTags, wcDuration, wcTimeSpent, 
					wcPrevKey
				}, wcKey);
		
		// self references
		wcPrevKey.setReference(workitemChangesFactTable, 
				new String[] {"FACT_ID", "TIMESTAMP", "DATE", "WI_ARCHIVED", 
					"PROJECT_ID", "TEAM_ID", "REQUEST_CATEGORY_ID", "ITERATION_ID", "OWNER_ID", 
					"WI_TYPE_ID", "WI_STATUS_ID", "WI_STATE_ID", "WI_PRIORITY_ID", 
					"WI_SEVERITY_ID", "WI_RESOLUTION_ID", "WI_DELIVERABLE_ID",
					"SUMMARY", "COMMENT_COUNT", "SUBSCRIBER_COUNT", "TAGS", "DURATION", "TIME_SPENT"},
				"PREV_");
		
		return workitemChangesFactTable;
	}
	
	/**
	 * Builds the states fact over RICALM.REQUEST_BASELINE with three fields and no key (null as
	 * the last argument). Its WC_FACTID field points into the history fact.
	 */
	private ITableDescriptor createWorkItemStatesFact(
			ITableDescriptor workitemChangesFactTable) throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wsTime = createFieldDescriptor("TIMESTAMP", "REC_DATETIME", 
				FieldKind.TIMESTAMP, 17);
		// WC_FACTID uses the db name REQUEST_HISTORY_ID, the same column name as the history
		// fact's key. createWSExtFact joins on these two columns.
		IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", "REQUEST_HISTORY_ID", 
				FieldKind.LONG, 1);
		// WI_COUNT uses the overload with no database column name, like the computed count and
		// change fields in the views. Its trailing argument is 1048580.
		IFieldDescriptor wsWiCount = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 
				1048580);
			
		// references
		wcFactId.setReference(workitemChangesFactTable, 
				new String[] {"FACT_ID", "WI_ID", "WI_ARCHIVED", "PROJECT_ID", "TEAM_ID", "REQUEST_CATEGORY_ID", 
					"ITERATION_ID", "WI_TYPE_ID", "WI_STATUS_ID", "WI_STATE_ID", 
					"WI_PRIORITY_ID", "WI_SEVERITY_ID", "WI_RESOLUTION_ID",
					"WI_DELIVERABLE_ID", "TAGS", "DURATION", "TIME_SPENT", "WI_COUNT"}); 
		// aggregationKind
		wsWiCount.setAggregationKind(AggregationKind.COUNT);
			
		// Passing null as the key leaves this table without a key field, unlike the dimension and
		// history tables.
		ITableDescriptor workitemCurrentsFactTable = createTableDescriptor(
				"WORKITEM_STATES", "REQUEST_BASELINE", "RICALM.REQUEST_BASELINE",
				new IFieldDescriptor[]{
						wsTime, wcFactId, wsWiCount
				}, null);
		
		return workitemCurrentsFactTable;
	}
	
	/**
	 * Defines a view that counts how many work items first appeared per date and per combination
	 * of dimension values. The count comes from grouping the history records that match each
	 * item's earliest TIMESTAMP.
	 */
	private IViewDescriptor createNewWorkItemCountFact(
			ITableDescriptor workitemChangesFactTable,
			ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, 
			ITableDescriptor statusDimensionTable, ITableDescriptor typeDimensionTable, 
			ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable,
			ITableDescriptor resolutionDimensionTable, ITableDescriptor releaseDimensionTable) throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor nwcDate = createFieldDescriptor("TIMESTAMP", "REC_DATE", 
				FieldKind.TIMESTAMP, 17);
		// Each view field repeats the db name of its history-fact source. The SQL aliases each
		// selected column to the view field's getDbName, so these names become the view's column
		// names.
		IFieldDescriptor nwcArchived = createFieldDescriptor("WI_ARCHIVED", "ISSOFTDELETED",
				FieldKind.BOOLEAN, 8193);
		IFieldDescriptor nwcProjectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcTeamId = createFieldDescriptor("TEAM_ID", "TEAM_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcCategoryId = createFieldDescriptor("REQUEST_CATEGORY_ID", "REQUEST_CATEGORY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcIterationId = createFieldDescriptor("ITERATION_ID", "ITERATION_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcWiTypeId = createFieldDescriptor("WI_TYPE_ID", "REQUEST_TYPE_ID",
				FieldKind.LONG, 2097153);
		IFieldDescriptor nwcWiStateId = createFieldDescriptor("WI_STATE_ID", "REQUEST_STATE_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcWiStatusId = createFieldDescriptor("WI_STATUS_ID", "REQUEST_STATUS_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", "REQUEST_PRIORITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", "REQUEST_SEVERITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcWiResolutionId = createFieldDescriptor("WI_RESOLUTION_ID", "REQUEST_RESOLUTION_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor nwcWiReleaseId = createFieldDescriptor("WI_DELIVERABLE_ID", "RELEASE_ID",
				FieldKind.LONG, 1);
		// TAGS is both selected and grouped on, so items with different tag strings land in
		// different count rows.
		IFieldDescriptor nwcTags = createFieldDescriptor("TAGS", "TAGS",
				FieldKind.STRING, 33);
		
		// WI_COUNT has no source column; the SQL fills it with COUNT(*), and SUM is set below so
		// the counts can be added across groups.
		IFieldDescriptor nwcWiCount = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 
				4);
			
		// references
		nwcProjectId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		nwcTeamId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		nwcCategoryId.setReference(categoryDimensionTable);
		nwcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
		nwcWiTypeId.setReference(typeDimensionTable);
		nwcWiStateId.setReference(stateDimensionTable, 
				new String[] {"REQUEST_STATE_ID", "STATE", "STATE_NAME", "STATE_GROUP"});
		nwcWiStatusId.setReference(statusDimensionTable);
		nwcWiPriorityId.setReference(priorityDimensionTable);
		nwcWiSeverityId.setReference(severityDimensionTable);
		nwcWiResolutionId.setReference(resolutionDimensionTable);
		nwcWiReleaseId.setReference(releaseDimensionTable);
				
		// aggregationKind
		nwcWiCount.setAggregationKind(AggregationKind.SUM);
			
		// The null last argument gives the view no key. The field order here matches the order of
		// the SELECT list built below.
		IViewDescriptor newWorkItemCountFactView = createViewDescriptor(
				"NEW_WI_COUNT", new IFieldDescriptor[]{
						nwcDate, nwcArchived, 
						nwcProjectId, nwcTeamId, nwcCategoryId, nwcIterationId, 
						nwcWiTypeId, nwcWiStateId, nwcWiStatusId, 
						nwcWiPriorityId, nwcWiSeverityId, nwcWiResolutionId, nwcWiReleaseId, nwcTags, 
						nwcWiCount
				}, null);
		
		// query
		String select = 
				"SELECT " +
					"C." + workitemChangesFactTable.getFieldDescriptor("DATE").getDbName() + " AS " + nwcDate.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_ARCHIVED").getDbName() + " AS " + nwcArchived.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("PROJECT_ID").getDbName() + " AS " + nwcProjectId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() + " AS " + nwcTeamId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() + " AS " + nwcCategoryId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() + " AS " + nwcIterationId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() + " AS " + nwcWiTypeId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() + " AS " + nwcWiStateId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() + " AS " + nwcWiStatusId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() + " AS " + nwcWiPriorityId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() + " AS " + nwcWiSeverityId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() + " AS " + nwcWiResolutionId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() + " AS " + nwcWiReleaseId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() + " AS " + nwcTags.getDbName() + ", " +
					"COUNT(*) AS " + nwcWiCount.getDbName() + " " +
				"FROM " + workitemChangesFactTable.getQualifiedDbName() + " C, " + 
					"(SELECT " +
						"MIN(" + workitemChangesFactTable.getFieldDescriptor("TIMESTAMP").getDbName() + ") AS F " +
					"FROM " + workitemChangesFactTable.getQualifiedDbName() +
					" GROUP BY " + 
						workitemChangesFactTable.getFieldDescriptor("REQUEST_ID").getDbName() + ") " +  
					"N WHERE C." + workitemChangesFactTable.getFieldDescriptor("TIMESTAMP").getDbName() + " = " +
						"N.F GROUP BY " + 
					"C." + workitemChangesFactTable.getFieldDescriptor("DATE").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_ARCHIVED").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("PROJECT_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() + ", " + 
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName(); 
					
		// The SELECT joins the history table C with subquery N, which holds MIN(REC_DATETIME) per
		// REQUEST_ID. It keeps C rows whose REC_DATETIME equals an N.F value, then groups by
		// REC_DATE and the dimension columns and counts. Example: item 7 has records at 09:00,
		// 10:00 and 11:00 on one date, so N holds 09:00 for it. Only the 09:00 record passes the
		// WHERE and adds 1 to its group's WI_COUNT.
		newWorkItemCountFactView.setSelect(select); 

		return newWorkItemCountFactView;
	}
	
	
	/**
	 * Defines a view that pairs every history record with the record it names in PREV. For each
	 * tracked field it emits a 0/1 flag for whether the value differs from that previous record,
	 * dated and dimensioned by the newer record.
	 */
	private IViewDescriptor createWorkItemChangesToFact(
			ITableDescriptor workitemChangesFactTable,
			ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, 
			ITableDescriptor statusDimensionTable, ITableDescriptor typeDimensionTable, 
			ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable,
			ITableDescriptor resolutionDimensionTable, ITableDescriptor releaseDimensionTable)
					throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wcTime = createFieldDescriptor("TIMESTAMP", "REC_DATE", 
				FieldKind.TIMESTAMP, 17);
		// Identity and dimension fields take the newer record's values, from alias C in the query.
		IFieldDescriptor wcArchived = createFieldDescriptor("WI_ARCHIVED", "ISSOFTDELETED",
				FieldKind.BOOLEAN, 8193);
		IFieldDescriptor wcProjectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcTeamId = createFieldDescriptor("TEAM_ID", "TEAM_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcCategoryId = createFieldDescriptor("REQUEST_CATEGORY_ID", "REQUEST_CATEGORY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcIterationId = createFieldDescriptor("ITERATION_ID", "ITERATION_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiTypeId = createFieldDescriptor("WI_TYPE_ID", "REQUEST_TYPE_ID",
				FieldKind.LONG, 2097153);
		IFieldDescriptor wcWiStateId = createFieldDescriptor("WI_STATE_ID", "REQUEST_STATE_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiStatusId = createFieldDescriptor("WI_STATUS_ID", "REQUEST_STATUS_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", "REQUEST_PRIORITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", "REQUEST_SEVERITY_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiResolutionId = createFieldDescriptor("WI_RESOLUTION_ID", "REQUEST_RESOLUTION_ID",
				FieldKind.LONG, 1);
		IFieldDescriptor wcWiReleaseId = createFieldDescriptor("WI_DELIVERABLE_ID", 
				"RELEASE_ID", FieldKind.LONG, 1);
		IFieldDescriptor wcSummary = createFieldDescriptor("SUMMARY", "SUMMARY",
				FieldKind.STRING, 1);
		IFieldDescriptor wcTags = createFieldDescriptor("TAGS", "TAGS",
				FieldKind.STRING, 33);
	
		// The change flags use the overload with no db column and trailing argument 0. Each is
		// filled by a CASE expression in the SQL and summed below, so summing over rows counts
		// changes.
		IFieldDescriptor wcTeamAreaChanges = createFieldDescriptor("TEAM_AREA_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcCategoryChanges = createFieldDescriptor("CATEGORY_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcIterationChanges = createFieldDescriptor("ITERATION_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcWiTypeChanges = createFieldDescriptor("WI_TYPE_CHANGES", FieldKind.LONG, 0);
		// The flag named STATE_GROUP_CHANGES is the one computed from WI_STATE_ID, and
		// WI_STATE_CHANGES is computed from WI_STATUS_ID, as the CASE expressions below show.
		IFieldDescriptor wcWiStateChanges = createFieldDescriptor("STATE_GROUP_CHANGES", FieldKind.LONG, 0); 
		IFieldDescriptor wcWiStatusChanges = createFieldDescriptor("WI_STATE_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcWiPriorityChanges = createFieldDescriptor("WI_PRIORITY_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcWiSeverityChanges = createFieldDescriptor("WI_SEVERITY_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcWiResolutionChanges = createFieldDescriptor("WI_RESOLUTION_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcWiReleaseChanges = createFieldDescriptor("WI_DELIVERABLE_CHANGES", FieldKind.LONG, 0);
		// SUMMARY_CHANGES is not given an aggregation kind below, unlike the other change flags.
		IFieldDescriptor wcSummaryChanges = createFieldDescriptor("SUMMARY_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcCommentCountChanges = createFieldDescriptor("COMMENT_COUNT_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcSubscriberCountChanges = createFieldDescriptor("SUBSCRIBER_COUNT_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcTagsChanges = createFieldDescriptor("TAGS_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcDurationChanges = createFieldDescriptor("DURATION_CHANGES", FieldKind.LONG, 0);
		IFieldDescriptor wcTimeSpentChanges = createFieldDescriptor("TIME_SPENT_CHANGES", FieldKind.LONG, 0);
		
		// references
		wcProjectId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		wcTeamId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		wcCategoryId.setReference(categoryDimensionTable);
		wcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
		wcWiTypeId.setReference(typeDimensionTable);
		wcWiStateId.setReference(stateDimensionTable, 
				new String[] {"REQUEST_STATE_ID", "STATE", "STATE_NAME", "STATE_GROUP"});
		wcWiStatusId.setReference(statusDimensionTable);
		wcWiPriorityId.setReference(priorityDimensionTable);
		wcWiSeverityId.setReference(severityDimensionTable);
		wcWiResolutionId.setReference(resolutionDimensionTable);
		wcWiReleaseId.setReference(releaseDimensionTable);
				
		// aggregationKind
		wcTeamAreaChanges.setAggregationKind(AggregationKind.SUM);
		wcCategoryChanges.setAggregationKind(AggregationKind.SUM);
		wcIterationChanges.setAggregationKind(AggregationKind.SUM);
		wcWiTypeChanges.setAggregationKind(AggregationKind.SUM);
		wcWiStateChanges.setAggregationKind(AggregationKind.SUM);
		wcWiStatusChanges.setAggregationKind(AggregationKind.SUM);
		wcWiPriorityChanges.setAggregationKind(AggregationKind.SUM);
		wcWiSeverityChanges.setAggregationKind(AggregationKind.SUM);
		wcWiResolutionChanges.setAggregationKind(AggregationKind.SUM);
		wcWiReleaseChanges.setAggregationKind(AggregationKind.SUM);
		wcCommentCountChanges.setAggregationKind(AggregationKind.SUM);
		wcSubscriberCountChanges.setAggregationKind(AggregationKind.SUM);
		wcTagsChanges.setAggregationKind(AggregationKind.SUM);
		wcDurationChanges.setAggregationKind(AggregationKind.SUM);
		wcTimeSpentChanges.setAggregationKind(AggregationKind.SUM);
						
		// Field order must match the SELECT list below: the dimension columns first, then SUMMARY
		// and TAGS, then the change flags in the same order as their CASE expressions.
		IViewDescriptor workItemChangesToFactView = createViewDescriptor(
				"WORKITEM_CHNGS_TO", new IFieldDescriptor[] {
						wcTime, wcArchived, 
						wcProjectId, wcTeamId, wcCategoryId, wcIterationId, 
						wcWiTypeId, wcWiStateId, wcWiStatusId, 
						wcWiPriorityId, wcWiSeverityId, wcWiResolutionId, wcWiReleaseId,
						wcSummary, wcTags,
						wcTeamAreaChanges, wcCategoryChanges, wcIterationChanges,
						wcWiTypeChanges, wcWiStateChanges, wcWiStatusChanges, wcWiPriorityChanges, wcWiSeverityChanges,
						wcWiResolutionChanges, wcWiReleaseChanges, 
						wcSummaryChanges,
						wcCommentCountChanges, wcSubscriberCountChanges,
						wcTagsChanges, wcDurationChanges, wcTimeSpentChanges 
				}, null);
	
		// query
		String select = 
				"SELECT " + 
					"C." + workitemChangesFactTable.getFieldDescriptor("DATE").getDbName() + " AS " + wcTime.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_ARCHIVED").getDbName() + " AS " + wcArchived.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("PROJECT_ID").getDbName() + " AS " + wcProjectId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() + " AS " + wcTeamId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() + " AS " + wcCategoryId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() + " AS " + wcIterationId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() + " AS " + wcWiTypeId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() + " AS " + wcWiStateId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() + " AS " + wcWiStatusId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() + " AS " + wcWiPriorityId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() + " AS " + wcWiSeverityId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() + " AS " + wcWiResolutionId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() + " AS " + wcWiReleaseId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName() + " AS " + wcSummary.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() + " AS " + wcTags.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() + " = D."
	 					+ workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() 
	 						+ ") THEN 0 ELSE 1 END) AS " + wcTeamAreaChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcCategoryChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcIterationChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcWiTypeChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcWiStateChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiStatusChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiPriorityChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiSeverityChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiResolutionChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiReleaseChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcSummaryChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("COMMENT_COUNT").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("COMMENT_COUNT").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcCommentCountChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("SUBSCRIBER_COUNT").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("SUBSCRIBER_COUNT").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcSubscriberCountChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcTagsChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("DURATION").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("DURATION").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcDurationChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("TIME_SPENT").getDbName() + " = D."
							+ workitemChangesFactTable.getFieldDescriptor("TIME_SPENT").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcTimeSpentChanges.getDbName() + " " +
				"FROM " + workitemChangesFactTable.getQualifiedDbName() + " C, " + 
					workitemChangesFactTable.getQualifiedDbName() + " D " +
				"WHERE C." + "PREV_REQUEST_HISTORY_ID" + " = D." 
					+ "REQUEST_HISTORY_ID";
		
		// C and D are two aliases of the history table, joined by C.PREV_REQUEST_HISTORY_ID =
		// D.REQUEST_HISTORY_ID, so D is C's predecessor. Records without a matching predecessor
		// drop out of this inner join. Each CASE yields 0 when C and D hold equal values and 1
		// otherwise. Under standard SQL, a NULL on either side makes the comparison unknown, so
		// the result is 1. The date column is C's REC_DATE.
		workItemChangesToFactView.setSelect(select); 
		
		return workItemChangesToFactView;
	}
	
	
	/**
	 * Same fields, flags and aggregation as the to view, but the history record is paired with the
	 * record that names it as PREV. Dimension values therefore describe the state being changed
	 * away from, and the date is when the next record arrived.
	 */
	private IViewDescriptor createWorkItemChangesFromFact(
			ITableDescriptor workitemChangesFactTable,
			ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, 
			ITableDescriptor statusDimensionTable, ITableDescriptor typeDimensionTable, 
			ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable,
			ITableDescriptor resolutionDimensionTable, ITableDescriptor releaseDimensionTable)
					throws TeamRepositoryException
	{
		// create fields
		final IFieldDescriptor wcTime = createFieldDescriptor("TIMESTAMP", "REC_DATE", 
				FieldKind.TIMESTAMP, 17);
		final IFieldDescriptor wcArchived = createFieldDescriptor("WI_ARCHIVED",
				"ISSOFTDELETED", FieldKind.BOOLEAN, 8193);
		final IFieldDescriptor wcProjectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcTeamId = createFieldDescriptor("TEAM_ID", "TEAM_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcCategoryId = createFieldDescriptor("REQUEST_CATEGORY_ID", "REQUEST_CATEGORY_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcIterationId = createFieldDescriptor("ITERATION_ID", "ITERATION_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcWiTypeId = createFieldDescriptor("WI_TYPE_ID", "REQUEST_TYPE_ID",
				FieldKind.LONG, 2097153);
		final IFieldDescriptor wcWiStateId = createFieldDescriptor("WI_STATE_ID", "REQUEST_STATE_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcWiStatusId = createFieldDescriptor("WI_STATUS_ID", "REQUEST_STATUS_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", "REQUEST_PRIORITY_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", "REQUEST_SEVERITY_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcWiResolutionId = createFieldDescriptor("WI_RESOLUTION_ID", "REQUEST_RESOLUTION_ID",
				FieldKind.LONG, 1);
		final IFieldDescriptor wcWiReleaseId = createFieldDescriptor("WI_DELIVERABLE_ID", 
				"RELEASE_ID", FieldKind.LONG, 1);
		final IFieldDescriptor wcSummary = createFieldDescriptor("SUMMARY", "SUMMARY",
				FieldKind.STRING, 1);
		final IFieldDescriptor wcTags = createFieldDescriptor("TAGS", "TAGS",
				FieldKind.STRING, 33);

		// Flag names, overloads and SUM settings match createWorkItemChangesToFact one for one,
		// including STATE_GROUP_CHANGES being computed from WI_STATE_ID.
		final IFieldDescriptor wcTeamAreaChanges = createFieldDescriptor("TEAM_AREA_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcCategoryChanges = createFieldDescriptor("CATEGORY_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcIterationChanges = createFieldDescriptor("ITERATION_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcWiTypeChanges = createFieldDescriptor("WI_TYPE_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcWiStateChanges = createFieldDescriptor("STATE_GROUP_CHANGES", FieldKind.LONG, 0); 
		final IFieldDescriptor wcWiStatusChanges = createFieldDescriptor("WI_STATE_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcWiPriorityChanges = createFieldDescriptor("WI_PRIORITY_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcWiSeverityChanges = createFieldDescriptor("WI_SEVERITY_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcWiResolutionChanges = createFieldDescriptor("WI_RESOLUTION_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcWiReleaseChanges = createFieldDescriptor("WI_DELIVERABLE_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcSummaryChanges = createFieldDescriptor("SUMMARY_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcCommentCountChanges = createFieldDescriptor("COMMENT_COUNT_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcSubscriberCountChanges = createFieldDescriptor("SUBSCRIBER_COUNT_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcTagsChanges = createFieldDescriptor("TAGS_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcDurationChanges = createFieldDescriptor("DURATION_CHANGES", FieldKind.LONG, 0);
		final IFieldDescriptor wcTimeSpentChanges = createFieldDescriptor("TIME_SPENT_CHANGES", FieldKind.LONG, 0);
		
		// references
		wcProjectId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
		wcTeamId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
		wcCategoryId.setReference(categoryDimensionTable);
		wcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
		wcWiTypeId.setReference(typeDimensionTable);
		wcWiStateId.setReference(stateDimensionTable, 
				new String[] {"REQUEST_STATE_ID", "STATE", "STATE_NAME", "STATE_GROUP"});
		wcWiStatusId.setReference(statusDimensionTable);
		wcWiPriorityId.setReference(priorityDimensionTable);
		wcWiSeverityId.setReference(severityDimensionTable);
		wcWiResolutionId.setReference(resolutionDimensionTable);
		wcWiReleaseId.setReference(releaseDimensionTable);
				
		// aggregationKind
		wcTeamAreaChanges.setAggregationKind(AggregationKind.SUM);
		wcCategoryChanges.setAggregationKind(AggregationKind.SUM);
		wcIterationChanges.setAggregationKind(AggregationKind.SUM);
		wcWiTypeChanges.setAggregationKind(AggregationKind.SUM);
		wcWiStateChanges.setAggregationKind(AggregationKind.SUM);
		wcWiStatusChanges.setAggregationKind(AggregationKind.SUM);
		wcWiPriorityChanges.setAggregationKind(AggregationKind.SUM);
		wcWiSeverityChanges.setAggregationKind(AggregationKind.SUM);
		wcWiResolutionChanges.setAggregationKind(AggregationKind.SUM);
		wcWiReleaseChanges.setAggregationKind(AggregationKind.SUM);
		wcCommentCountChanges.setAggregationKind(AggregationKind.SUM);
		wcSubscriberCountChanges.setAggregationKind(AggregationKind.SUM);
		wcTagsChanges.setAggregationKind(AggregationKind.SUM);
		wcDurationChanges.setAggregationKind(AggregationKind.SUM);
		wcTimeSpentChanges.setAggregationKind(AggregationKind.SUM);
						
		// The logical name WORKITEM_CHNGS_FROM is the only naming difference from the to view; the
		// field array and its order are identical.
		IViewDescriptor workItemChangesFromFactView = createViewDescriptor(
				"WORKITEM_CHNGS_FROM", new IFieldDescriptor[] {
						wcTime, wcArchived, 
						wcProjectId, wcTeamId, wcCategoryId, wcIterationId, 
						wcWiTypeId, wcWiStateId, wcWiStatusId, 
						wcWiPriorityId, wcWiSeverityId, wcWiResolutionId, wcWiReleaseId,
						wcSummary, wcTags,
						wcTeamAreaChanges, wcCategoryChanges, wcIterationChanges,
						wcWiTypeChanges, wcWiStateChanges, wcWiStatusChanges, wcWiPriorityChanges, wcWiSeverityChanges,
						wcWiResolutionChanges, wcWiReleaseChanges, 
						wcSummaryChanges,
						wcCommentCountChanges, wcSubscriberCountChanges,
						wcTagsChanges, wcDurationChanges, wcTimeSpentChanges 
				}, null);
	
		// query
		String select = 
				"SELECT " +  
					"D." + workitemChangesFactTable.getFieldDescriptor("DATE").getDbName() + " AS " + wcTime.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_ARCHIVED").getDbName() + " AS " + wcArchived.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("PROJECT_ID").getDbName() + " AS " + wcProjectId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() + " AS " + wcTeamId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() + " AS " + wcCategoryId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() + " AS " + wcIterationId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() + " AS " + wcWiTypeId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() + " AS " + wcWiStateId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() + " AS " + wcWiStatusId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() + " AS " + wcWiPriorityId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() + " AS " + wcWiSeverityId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() + " AS " + wcWiResolutionId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() + " AS " + wcWiReleaseId.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName() + " AS " + wcSummary.getDbName() + ", " +
					"C." + workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() + " AS " + wcTags.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() + " = D."
	 					+ workitemChangesFactTable.getFieldDescriptor("TEAM_ID").getDbName() 
	 						+ ") THEN 0 ELSE 1 END) AS " + wcTeamAreaChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("REQUEST_CATEGORY_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcCategoryChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcIterationChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcWiTypeChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcWiStateChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_STATUS_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiStatusChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiPriorityChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiSeverityChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_RESOLUTION_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiResolutionChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("WI_DELIVERABLE_ID").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcWiReleaseChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcSummaryChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("COMMENT_COUNT").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("COMMENT_COUNT").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcCommentCountChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("SUBSCRIBER_COUNT").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("SUBSCRIBER_COUNT").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcSubscriberCountChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcTagsChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("DURATION").getDbName() + " = D."
						+ workitemChangesFactTable.getFieldDescriptor("DURATION").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + wcDurationChanges.getDbName() + ", " +
					"(CASE WHEN (C." + workitemChangesFactTable.getFieldDescriptor("TIME_SPENT").getDbName() + " = D."
							+ workitemChangesFactTable.getFieldDescriptor("TIME_SPENT").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + wcTimeSpentChanges.getDbName() + "" +
				" FROM " + workitemChangesFactTable.getQualifiedDbName() + " C, " + 
					workitemChangesFactTable.getQualifiedDbName() + " D " +
				"WHERE C." + "REQUEST_HISTORY_ID" + " = D." 
					+ "PREV_REQUEST_HISTORY_ID";
			
		// The WHERE clause is C.REQUEST_HISTORY_ID = D.PREV_REQUEST_HISTORY_ID, so D is C's
		// successor. A record with no successor produces no row. Example: records 10 then 11 (PREV
		// of 11 is 10) yield one row with C = 10 and D = 11. It carries 10's team and category,
		// 11's REC_DATE, and a flag of 1 for each field whose value differs between them.
		workItemChangesFromFactView.setSelect(select); 
		
		return workItemChangesFromFactView;
	}

	/**
	 * Builds one typed extension-attribute table holding rows of history id, KEY (column NAME) and
	 * VAL, and a NUM column for strings. kind and size decide VAL's trailing argument, its size,
	 * its aggregation and whether NUM exists. The table has no key.
	 */
	private ITableDescriptor createWCExtFact(ITableDescriptor wcFactTable, 
			String tableName, String tableDbName,
			String tableQName, FieldKind kind, long size) 
					throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", "REQUEST_HISTORY_ID", 
				FieldKind.LONG, 1);
		// KEY takes trailing argument 2097153, the same value WI_TYPE_ID uses. The to, from and
		// state views declare KEY the same way.
		IFieldDescriptor name = createFieldDescriptor("KEY", "NAME", 
				FieldKind.STRING, 2097153);
		// Only STRING kinds longer than 250 turn this off. For example, STRING 250 keeps 1, STRING
		// 1000 switches to 4, and INTEGER with size -1 keeps 1 because the size test is never
		// reached.
		boolean queryable = true;
		if (isString(kind) && size > 250)
			queryable = false;
		IFieldDescriptor val = createFieldDescriptor("VAL", "VAL", 
				kind, queryable ? 1 : 4);
		IFieldDescriptor num = null;
		// NUM is created only for STRING kinds and reads the NUM_VAL column as a DOUBLE. Later
		// code tests num for null to decide the field list.
		if (isString(kind))
			num = createFieldDescriptor("NUM", "NUM_VAL", 
					FieldKind.DOUBLE, 5);  
		
		// references
		wcFactId.setReference(wcFactTable, 
				new String[] {"FACT_ID", "WI_ID", "WI_ARCHIVED", "TIMESTAMP", "DATE", "PROJECT_ID", "TEAM_ID", 
					"REQUEST_CATEGORY_ID", "ITERATION_ID", "WI_TYPE_ID", "WI_STATUS_ID", "WI_STATE_ID", 
					"WI_PRIORITY_ID", "WI_SEVERITY_ID", "WI_RESOLUTION_ID", "WI_DELIVERABLE_ID", "TAGS", "SUMMARY"});
		
		// The size reaches VAL only for strings, so the -1 passed for other kinds is never
		// applied.
		if (isString(kind))
			val.setSize(size);
		// SUM is set for INTEGER, LONG and BIGDECIMAL values among the kinds passed in. BOOLEAN
		// and TIMESTAMP values get no aggregation kind here.
		if (isNumeric(kind))
			val.setAggregationKind(AggregationKind.SUM);
		if (num != null)
			num.setAggregationKind(AggregationKind.SUM);
		ITableDescriptor table;
		// The two branches differ only in whether NUM is in the field array. The states view
		// repeats this check when choosing its SELECT columns.
		if (num == null)
		{
			table = createTableDescriptor(
					tableName, tableDbName, tableQName,
					new IFieldDescriptor[]{
							wcFactId, name, val
					}, 
					null);
		}
		else
		{	
			table = createTableDescriptor(
					tableName, tableDbName, tableQName,
					new IFieldDescriptor[]{
							wcFactId, name, val, num
					}, 
					null);
		}
		return table;
	}
	
	/**
	 * Builds a view that pairs each extension row of a history record with extension rows of that
	 * record's PREV record. VAL is emitted alongside a 0/1 CHANGES flag, and the result is
	 * returned through the ITableDescriptor return type.
	 */
	private ITableDescriptor createWCExtToFact(
			ITableDescriptor wcFactTable,
			ITableDescriptor wcExtFactTable,
			String tableName,
			FieldKind kind, long size) throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wcTime = createFieldDescriptor("TIMESTAMP", "REC_DATE", 
				FieldKind.TIMESTAMP, 17);
		IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", "REQUEST_HISTORY_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor name = createFieldDescriptor("KEY", "NAME", 
				FieldKind.STRING, 2097153);
		// Unlike the ext table, VAL here always takes trailing argument 1, whatever the kind or
		// size.
		IFieldDescriptor val = createFieldDescriptor("VAL", "VAL", 
				kind, 1);
		// CHANGES has no db column; the CASE expression in the SQL fills it, and SUM below turns
		// the 0/1 values into a count.
		IFieldDescriptor changes = createFieldDescriptor("CHANGES", FieldKind.LONG, 0);
		
		// references
		wcFactId.setReference(wcFactTable, 
				new String[] {"FACT_ID", "WI_ID", "WI_ARCHIVED", "PROJECT_ID", "TEAM_ID", 
					"REQUEST_CATEGORY_ID", "ITERATION_ID", "WI_TYPE_ID", "WI_STATUS_ID", "WI_STATE_ID", 
					"WI_PRIORITY_ID", "WI_SEVERITY_ID", "WI_RESOLUTION_ID", "WI_DELIVERABLE_ID", "TAGS", "SUMMARY"});
		
		// Only strings get the size, matching the rule in createWCExtFact for the same kind and
		// size.
		changes.setAggregationKind(AggregationKind.SUM);
		if (isString(kind))
			val.setSize(size);
		
		// The view has no key (null). The field order matches the SELECT list: time, history id,
		// key, value, change flag.
		IViewDescriptor table = createViewDescriptor(tableName, 
				new IFieldDescriptor[]{
						wcTime, wcFactId, name, val, changes
				}, null);
		
		// query
		String select = 
			"SELECT " + 
				" E." + wcFactTable.getFieldDescriptor("DATE").getDbName() + " AS " + wcTime.getDbName() + ", " +
				"C." + wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName() + " AS " + wcFactId.getDbName() + ", " +
				"C." + wcExtFactTable.getFieldDescriptor("KEY").getDbName() + " AS " + name.getDbName() + ", " +
				"C." + wcExtFactTable.getFieldDescriptor("VAL").getDbName() + " AS " + val.getDbName() + ", " +
				"(CASE WHEN (C." + wcExtFactTable.getFieldDescriptor("VAL").getDbName() + " = D."
					+ wcExtFactTable.getFieldDescriptor("VAL").getDbName() 
						+ ") THEN 0 ELSE 1 END) AS " + changes.getDbName() + " " +
			"FROM " + wcExtFactTable.getQualifiedDbName() + " C, " + 
				wcExtFactTable.getQualifiedDbName() + " D, " + 
				wcFactTable.getQualifiedDbName() + " E, " + 
				wcFactTable.getQualifiedDbName() + " F " + 
			"WHERE C." + "REQUEST_HISTORY_ID" + " = E." 
				+ "REQUEST_HISTORY_ID" + " AND " +
				"D." + "REQUEST_HISTORY_ID" + " = F." 
					+ "REQUEST_HISTORY_ID" + " AND " +
				"E." + "PREV_REQUEST_HISTORY_ID" + " = F." 
					+ "REQUEST_HISTORY_ID";
		// Ext aliases C and D sit on history aliases E and F. The join conditions are
		// C.REQUEST_HISTORY_ID = E.REQUEST_HISTORY_ID, D.REQUEST_HISTORY_ID = F.REQUEST_HISTORY_ID
		// and E.PREV_REQUEST_HISTORY_ID = F.REQUEST_HISTORY_ID. So F is E's predecessor and the
		// date is E's REC_DATE. CHANGES is 0 when C.VAL equals D.VAL and 1 otherwise, including
		// when either side is NULL.
		table.setSelect(select); 

		return table;
	}
	
	/**
	 * Same fields and flag as the to view, but the record's extension rows are compared with those
	 * of the record that follows it, and the row is dated by that following record.
	 */
	private ITableDescriptor createWCExtFromFact(
			ITableDescriptor wcFactTable,
			ITableDescriptor wcExtFactTable,
			String tableName,	
			FieldKind kind, long size) throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wcTime = createFieldDescriptor("TIMESTAMP", "REC_DATE", 
				FieldKind.TIMESTAMP, 17);
		IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", "REQUEST_HISTORY_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor name = createFieldDescriptor("KEY", "NAME", 
				FieldKind.STRING, 2097153);
		// VAL always takes trailing argument 1 here too, even for STRING sizes above 250.
		IFieldDescriptor val = createFieldDescriptor("VAL", "VAL", 
				kind, 1);
		IFieldDescriptor changes = createFieldDescriptor("CHANGES", FieldKind.LONG, 0);
		
		// references
		wcFactId.setReference(wcFactTable, 
				new String[] {"FACT_ID", "WI_ID", "WI_ARCHIVED", "PROJECT_ID", "TEAM_ID", 
					"REQUEST_CATEGORY_ID", "ITERATION_ID", "WI_TYPE_ID", "WI_STATUS_ID", "WI_STATE_ID", 
					"WI_PRIORITY_ID", "WI_SEVERITY_ID", "WI_RESOLUTION_ID", "WI_DELIVERABLE_ID", "TAGS", "SUMMARY"});
		
		// SUM on CHANGES lets grouped queries count how often values were replaced.
		changes.setAggregationKind(AggregationKind.SUM);
		if (isString(kind))
			val.setSize(size);
		
		IViewDescriptor table = createViewDescriptor(tableName, 
				new IFieldDescriptor[]{
						wcTime, wcFactId, name, val, changes
				}, null);
		
		// query
		String select = 
				"SELECT " + 
					" F." + wcFactTable.getFieldDescriptor("DATE").getDbName() + " AS " + wcTime.getDbName() + ", " +
					"C." + wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName() + " AS " + wcFactId.getDbName() + ", " +
					"C." + wcExtFactTable.getFieldDescriptor("KEY").getDbName() + " AS " + name.getDbName() + ", " +
					"C." + wcExtFactTable.getFieldDescriptor("VAL").getDbName() + " AS " + val.getDbName() + ", " +
					"(CASE WHEN (C." + wcExtFactTable.getFieldDescriptor("VAL").getDbName() + " = D."
						+ wcExtFactTable.getFieldDescriptor("VAL").getDbName() 
							+ ") THEN 0 ELSE 1 END) AS " + changes.getDbName() + " " +
				"FROM " + wcExtFactTable.getQualifiedDbName() + " C, " + 
					wcExtFactTable.getQualifiedDbName() + " D, " + 
					wcFactTable.getQualifiedDbName() + " E, " + 
					wcFactTable.getQualifiedDbName() + " F " + 
				"WHERE C." + "REQUEST_HISTORY_ID" + " = E." 
					+ "REQUEST_HISTORY_ID" + " AND " +
					"D." + "REQUEST_HISTORY_ID" + " = F." 
						+ "REQUEST_HISTORY_ID" + " AND " +
					"E." + "REQUEST_HISTORY_ID" + " = F." 
						+ "PREV_REQUEST_HISTORY_ID";
		// The last join condition is E.REQUEST_HISTORY_ID = F.PREV_REQUEST_HISTORY_ID, so F is E's
		// successor and the date is F's REC_DATE. For example, records 10 and 11 (with PREV of 11
		// being 10) give rows with E = 10 and F = 11, carrying 10's KEY and VAL from C. CHANGES is
		// 1 when D's VAL differs.
		table.setSelect(select); 

		return table;
	}
	
	/**
	 * Builds a view joining the states fact, the history fact and one extension table. It exposes
	 * each state row's timestamp and history id with the matching extension KEY and VAL, plus NUM
	 * for strings, and is returned through the ITableDescriptor type.
	 */
	private ITableDescriptor createWSExtFact(
			ITableDescriptor wcFactTable,
			ITableDescriptor wsFactTable,
			ITableDescriptor wcExtFactTable,
			String tableName, FieldKind kind, long size) 
					throws TeamRepositoryException
	{
		// create fields
		IFieldDescriptor wsTime = createFieldDescriptor("TIMESTAMP", "REC_DATETIME", 
				FieldKind.TIMESTAMP, 17);
		IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", "REQUEST_HISTORY_ID", 
				FieldKind.LONG, 1);
		IFieldDescriptor wsWiCount = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 
				1048580);
		IFieldDescriptor name = createFieldDescriptor("KEY", "NAME", 
				FieldKind.STRING, 2097153);
		// Same rule as in createWCExtFact: only STRING kinds with size above 250 move VAL from
		// trailing argument 1 to 4. Here the size itself is not applied to VAL.
		boolean queryable = true;
		if (isString(kind) && size > 250)
			queryable = false;
		IFieldDescriptor val = createFieldDescriptor("VAL", "VAL", 
				kind, queryable ? 1 : 4);
		IFieldDescriptor num = null;
		// NUM exists only for strings, and its presence later switches both the field array and
		// the SELECT list.
		if (isString(kind))
			num = createFieldDescriptor("NUM", "NUM_VAL", 
					FieldKind.DOUBLE, 5);  

		// references
		wcFactId.setReference(wcFactTable, 
				new String[] {"FACT_ID", "WI_ID", "WI_ARCHIVED", "PROJECT_ID", "TEAM_ID", "REQUEST_CATEGORY_ID", 
					"ITERATION_ID", "WI_TYPE_ID", "WI_STATUS_ID", "WI_STATE_ID", 
					"WI_PRIORITY_ID", "WI_SEVERITY_ID", "WI_RESOLUTION_ID",
					"WI_DELIVERABLE_ID", "TAGS", "DURATION", "TIME_SPENT", "WI_COUNT"}); 
		// aggregationKind
		wsWiCount.setAggregationKind(AggregationKind.COUNT);
		
		// The aggregation rules repeat those of the ext table: SUM on numeric VAL and on NUM.
		if (isNumeric(kind))
			val.setAggregationKind(AggregationKind.SUM);
		if (num != null)
			num.setAggregationKind(AggregationKind.SUM);
		
		wsWiCount.setAggregationKind(AggregationKind.COUNT);
		IViewDescriptor table;
		// Field arrays differ only by NUM. In the SELECT, the NUM column sits between VAL and the
		// end of the list in the same position as here.
		if (num == null)
		{ 
			table = createViewDescriptor(tableName, 
					new IFieldDescriptor[]{
							wsTime, wcFactId, name, val, wsWiCount
					}, null);
		}
		else
		{
			table = createViewDescriptor(tableName, 
					new IFieldDescriptor[]{
							wsTime, wcFactId, name, val, num, wsWiCount
					}, null);
		}
		// S is the states fact, C the history fact and E the ext table. Both WHERE conditions
		// compare against C's FACT_ID column, REQUEST_HISTORY_ID, so each state row is matched
		// with every ext row recorded for the same history record. The ternary appends ",
		// E.NUM_VAL AS NUM_VAL" only when num exists; otherwise an empty string is added and the
		// list ends at VAL.
		String select = 
			"SELECT " + 
				"S." + wsFactTable.getFieldDescriptor("TIMESTAMP").getDbName() + " AS " + wsTime.getDbName() + ", " +
				"S." + wsFactTable.getFieldDescriptor("WC_FACTID").getDbName() + " AS " + wcFactId.getDbName() + ", " +
				"E." + wcExtFactTable.getFieldDescriptor("KEY").getDbName() + " AS " + name.getDbName() + ", " +
				"E." + wcExtFactTable.getFieldDescriptor("VAL").getDbName() + " AS " + val.getDbName() +      
				(num == null ? "" : 
					", E." + wcExtFactTable.getFieldDescriptor("NUM").getDbName() + " AS " + num.getDbName()) + " " +
			"FROM " + wcFactTable.getQualifiedDbName() + " C, " +
				wsFactTable.getQualifiedDbName() + " S, " + 
				wcExtFactTable.getQualifiedDbName() + " E " +
			"WHERE S." + wsFactTable.getFieldDescriptor("WC_FACTID").getDbName() + " = C." 
				+ wcFactTable.getFieldDescriptor("FACT_ID").getDbName() + " AND " +
				"E." + wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName() + " = C." 
					+ wcFactTable.getFieldDescriptor("FACT_ID").getDbName(); 
		table.setSelect(select); 
		
		return table;
	}

	
	/**
	 * Uses equals on kind, so a null kind throws NullPointerException; every caller in this class
	 * passes a FieldKind constant.
	 */
	private boolean isString(FieldKind kind)
	{
		return kind.equals(FieldKind.STRING);
	}

	/**
	 * Returns true for INTEGER, LONG, DOUBLE, FLOAT and BIGDECIMAL and false for any other kind.
	 * Among the kinds passed in this class, BOOLEAN, TIMESTAMP and STRING give false, so those VAL
	 * fields get no SUM aggregation.
	 */
	private boolean isNumeric(FieldKind kind)
	{
		if (kind.equals(FieldKind.INTEGER) || kind.equals(FieldKind.LONG) ||
				kind.equals(FieldKind.DOUBLE) || kind.equals(FieldKind.FLOAT) ||
					kind.equals(FieldKind.BIGDECIMAL)) 
		{
			return true;
		}
		return false;
	}
}
