/*
 * Declares the tables of a remote star schema to the base factory: six dimensions (date, project
 * area, iteration, test plan, work item state, work item type) and two fact tables.
 * createTableDescriptors calls one creator per table. Each creator builds field descriptors, sets
 * a size, a reference or an aggregation kind on some of them, then registers the table with its
 * qualified name, its field array and its key field. Fields that point at other tables look those
 * tables up under the "STAR_REMOTE_SNAPSHOT" group by the names given when they were created, so
 * the creators must run in the order shown. Date and fact tables are qualified with getDwSchema,
 * the other dimensions with getOdsSchema.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class RemoteStarTableDescriptorFactory extends AbstractTableDescriptorFactory {

	/**
	 * The order matters. The plan and iteration creators look up the project area dimension, and
	 * both fact creators look up the date, plan, iteration, state and type dimensions (the second
	 * also looks up project area), so every target table is created before any table that refers
	 * to it. The returned descriptors are not kept here; the later lookups depend on the tables
	 * already being known to the base class.
	 */
	@Override
	protected void createTableDescriptors() throws TeamRepositoryException {
		createDateDimension();
		createProjectAreaDimension();
		createIterationDimension();
		createPlanDimension();
		createWorkItemStateDimension();
		createWorkItemTypeDimension();
		createEWIFact();
		createTestPlanWorkItemFact();
	}

	
	/**
	 * DATE_KEY is both the first field and the table key. This table sets no references of its
	 * own, but both fact tables point their DATE_ID fields at it.
	 */
	private ITableDescriptor createDateDimension() throws TeamRepositoryException {
		IFieldDescriptor dateKey = createFieldDescriptor("DATE_KEY", "DATE_ID", FieldKind.LONG, 0);
		IFieldDescriptor date = createFieldDescriptor("DATE", "PERIOD_START_DATE", FieldKind.TIMESTAMP, 1);
		IFieldDescriptor dayOfWeek = createFieldDescriptor("DAY_OF_WEEK", "DAY_OF_WEEK", FieldKind.LONG, 1);
		IFieldDescriptor dayOfMonth = createFieldDescriptor("DAY_OF_MONTH", "DAY_OF_MONTH", FieldKind.LONG, 1);
		IFieldDescriptor dayOfYear = createFieldDescriptor("DAY_OF_YEAR", "DAY_OF_YEAR", FieldKind.LONG, 1);
		IFieldDescriptor weekOfMonth = createFieldDescriptor("WEEK_OF_MONTH", "WEEK_OF_MONTH", FieldKind.LONG, 1);
		IFieldDescriptor weekOfYear = createFieldDescriptor("WEEK_OF_YEAR", "WEEK_OF_YEAR", FieldKind.LONG, 1);
		IFieldDescriptor monthOfYear = createFieldDescriptor("MONTH_OF_YEAR", "MONTH_OF_YEAR", FieldKind.LONG, 1);
		
		// The qualified name is the schema, a dot, then the table, so a schema S gives "S.D_DATE";
		// the array fixes the order of the fields.
		ITableDescriptor dateDimensionTable = createTableDescriptor("REMOTE_DATE_DIMENSION", "D_DATE", getDwSchema() + "." + "D_DATE", 
				new IFieldDescriptor[]{dateKey, date, dayOfWeek, dayOfMonth, dayOfYear, weekOfMonth, weekOfYear, monthOfYear}, dateKey);
		
		return dateDimensionTable;
	}
	
	private ITableDescriptor createProjectAreaDimension() throws TeamRepositoryException{
		IFieldDescriptor remoteProjectKey = createFieldDescriptor("PROJECT_KEY", "PROJECT_ID", FieldKind.LONG, 0);
		
		// This is the only field in the factory that gets an explicit size, 40, set right after it
		// is created.
		IFieldDescriptor projectAreaItemId = createFieldDescriptor("PROJECT_AREA_ITEMID", "EXTERNAL_KEY2", FieldKind.STRING, 
        	8404993);
        projectAreaItemId.setSize(40);
        IFieldDescriptor projectAreaName = createFieldDescriptor("PROJECT_AREA_NAME", "NAME", FieldKind.STRING, 
        	131);
        IFieldDescriptor projectAreaArchived = createFieldDescriptor("PROJECT_AREA_ARCHIVED", "ISSOFTDELETED", 
        	FieldKind.BOOLEAN, 8193);
        
        // Unlike the date dimension, this table is qualified with getOdsSchema; remoteProjectKey
        // serves as both the first field and the key.
        ITableDescriptor projectAreaDimensionTable = createTableDescriptor("REMOTE_PROJECT_AREA_DIMENSION", "PROJECT", 
        		getOdsSchema() + "." + "PROJECT", 
        		new IFieldDescriptor[]{remoteProjectKey, projectAreaItemId, projectAreaName, projectAreaArchived}, remoteProjectKey);
        
        return projectAreaDimensionTable;
	}
	
	private ITableDescriptor createPlanDimension() throws TeamRepositoryException{
		IFieldDescriptor remotePlanKey = createFieldDescriptor("PLAN_KEY", "TESTPLAN_ID", FieldKind.LONG, 0);
		
		// The plan item id uses the UUID kind, while the iteration and project item ids use UUID
		// and STRING respectively.
		IFieldDescriptor uuid = createFieldDescriptor("PLAN_ITEMID", "EXTERNAL_KEY2", FieldKind.UUID, 1);
		IFieldDescriptor name = createFieldDescriptor("PLAN_NAME", "NAME", FieldKind.STRING, 11);
		IFieldDescriptor url = createFieldDescriptor("PLAN_URL", "URL", FieldKind.STRING, 1);
		IFieldDescriptor isArchived = createFieldDescriptor("PLAN_IS_ARCHIVED", "ISSOFTDELETED", FieldKind.BOOLEAN, 1);
		
		IFieldDescriptor projectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID", FieldKind.LONG, 1);
		// Links the plan's PROJECT_ID to the project area dimension registered earlier under
		// STAR_REMOTE_SNAPSHOT; if createProjectAreaDimension had not already run, this lookup
		// would not find that table.
		projectId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_PROJECT_AREA_DIMENSION"));
		
		IFieldDescriptor referenceId = createFieldDescriptor("REFERENCE_ID", "REFERENCE_ID", FieldKind.STRING, 1);
		
		// The array lists isArchived before url, so the table's field order differs from the order
		// in which the fields are created.
		ITableDescriptor planDimension = createTableDescriptor("REMOTE_TESTPLAN_DIMENSION", "TESTPLAN", 
				getOdsSchema() + "." + "TESTPLAN", 
				new IFieldDescriptor[]{remotePlanKey, uuid, name, isArchived, url, projectId, referenceId}, remotePlanKey);
		
		return planDimension;
	}
	
	/**
	 * Start, end and expected start and end dates are kept as TIMESTAMP fields next to the item
	 * id, external id and name.
	 */
	private ITableDescriptor createIterationDimension() throws TeamRepositoryException {
		IFieldDescriptor remoteIterationKey = createFieldDescriptor("ITERATION_KEY", "ITERATION_ID", FieldKind.LONG, 0);
		IFieldDescriptor iterationItemId = createFieldDescriptor("ITERATION_ITEMID", "EXTERNAL_KEY2", FieldKind.UUID, 131073);
		IFieldDescriptor iterationId = createFieldDescriptor("ITERATION_ID", "EXTERNAL_ID", FieldKind.STRING, 4103);
		IFieldDescriptor iterationName = createFieldDescriptor("ITERATION_NAME", "NAME", FieldKind.STRING, 2055);
		IFieldDescriptor iterationArchived = createFieldDescriptor("ITERATION_ARCHIVED", "ISSOFTDELETED", FieldKind.BOOLEAN, 8197);
		IFieldDescriptor projectId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID", FieldKind.LONG, 1);
		IFieldDescriptor iterationStartDate = createFieldDescriptor("STARTDATE", "START_DATE", FieldKind.TIMESTAMP, 5);
		IFieldDescriptor iterationEndDate = createFieldDescriptor("ENDDATE", "END_DATE", FieldKind.TIMESTAMP, 5);
		IFieldDescriptor iterationExpectedStartDate = createFieldDescriptor("EXPECTED_STARTDATE", "EXPECTED_START_DATE", FieldKind.TIMESTAMP, 5);
		IFieldDescriptor iterationExpectedEndDate = createFieldDescriptor("EXPECTED_ENDDATE", "EXPECTED_END_DATE", FieldKind.TIMESTAMP, 5);
		projectId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_PROJECT_AREA_DIMENSION"));
		IFieldDescriptor url = createFieldDescriptor("ITERATION_URL", "URL", FieldKind.STRING, 1);

		// The array holds ten fields, and remoteIterationKey is repeated as the key.
		ITableDescriptor iterationDimensionTable = createTableDescriptor("REMOTE_ITERATION_DIMENSION", "ITERATION", getOdsSchema() + "." + "ITERATION",
				new IFieldDescriptor[] {remoteIterationKey, iterationItemId, iterationId, iterationName, iterationArchived, iterationStartDate, iterationEndDate, iterationExpectedStartDate, iterationExpectedEndDate, url}, remoteIterationKey);

		return iterationDimensionTable;
	}
	
	/**
	 * The state dimension has three fields: a LONG key, a name and an external id, the last read
	 * from REFERENCE_ID.
	 */
	private ITableDescriptor createWorkItemStateDimension() throws TeamRepositoryException {
		IFieldDescriptor remoteStateKey = createFieldDescriptor("WORKITEMSTATE_ID", "REQUEST_STATE_ID", FieldKind.LONG, 0);
		IFieldDescriptor stateName = createFieldDescriptor("WORKITEMSTATE_NAME", "NAME", FieldKind.STRING,
			1);
		IFieldDescriptor stateExternalID = createFieldDescriptor("WORKITEMSTATE_EXTERNAL_ID", "REFERENCE_ID", FieldKind.STRING, 1);
		
		ITableDescriptor workItemStateDimension = createTableDescriptor("REMOTE_WORKITEM_STATE_DIMENSION", "REQUEST_STATE", getOdsSchema() + "." + "REQUEST_STATE",
			new IFieldDescriptor[] {remoteStateKey, stateName, stateExternalID}, remoteStateKey);
		
		return workItemStateDimension;
	}
	
	/**
	 * This follows the same three-field pattern as the state dimension, except that its external
	 * id comes from EXTERNAL_ID.
	 */
	private ITableDescriptor createWorkItemTypeDimension() throws TeamRepositoryException {
		IFieldDescriptor remoteTypeKey = createFieldDescriptor("WORKITEMTYPE_ID", "REQUEST_TYPE_ID", FieldKind.LONG, 0);
		IFieldDescriptor typeName = createFieldDescriptor("WORKITEMTYPE_NAME", "NAME", FieldKind.STRING,	1);
		IFieldDescriptor typeExternalID = createFieldDescriptor("WORKITEMTYPE_EXTERNAL_ID", "EXTERNAL_ID", FieldKind.STRING, 1);
	
		ITableDescriptor workItemTypeDimension = createTableDescriptor("REMOTE_WORKITEM_TYPE_DIMENSION", "REQUEST_TYPE", getOdsSchema() + "." + "REQUEST_TYPE",
			new IFieldDescriptor[] {remoteTypeKey, typeName, typeExternalID}, remoteTypeKey);
		
		return workItemTypeDimension;
	}
	
	/**
	 * Each fact row is keyed by EWIFACT_KEY and carries links to the date, plan and iteration
	 * dimensions, three point counts and a snapshot timestamp.
	 */
	private ITableDescriptor createEWIFact() throws TeamRepositoryException {
		IFieldDescriptor remoteEWIFactKey = createFieldDescriptor("EWIFACT_KEY", "EXECRES_METRIC_ID", FieldKind.LONG, 0);
		IFieldDescriptor dateId = createFieldDescriptor("DATE_ID", "DATE_ID", FieldKind.INTEGER, 1);
		// Every setReference in this method looks up a dimension created earlier in
		// createTableDescriptors, so this method must run after those creators.
		dateId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_DATE_DIMENSION"));
		IFieldDescriptor planItemId = createFieldDescriptor("EWI_PLAN_ITEMID", "TESTPLAN_ID", FieldKind.UUID, 1);
		planItemId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_TESTPLAN_DIMENSION"));
		IFieldDescriptor iterationId  = createFieldDescriptor("EWI_PHASE_ID", "ITERATION_ID", FieldKind.INTEGER, 1);
		iterationId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_ITERATION_DIMENSION"));
		IFieldDescriptor resultPointsAttempted = createFieldDescriptor("EWI_RESULT_POINTSATTEMPTED", "SUM_POINTS_ATTEMPTED", FieldKind.INTEGER, 4);
		IFieldDescriptor resultPointsPassed = createFieldDescriptor("EWI_RESULT_POINTSPASSED", "SUM_POINTS_PASSED", FieldKind.INTEGER, 4);
		IFieldDescriptor resultPointsFailed = createFieldDescriptor("EWI_RESULT_POINTSFAILED", "SUM_POINTS_FAILED", FieldKind.INTEGER, 4);
		IFieldDescriptor snapshotDate = createFieldDescriptor("SNAPSHOT_DATE", "REC_DATETIME", FieldKind.TIMESTAMP, 1);
				
		// The three point counts are marked SUM so that combined rows add up; for example, rows
		// with 3 and 5 points attempted give 8.
		resultPointsAttempted.setAggregationKind(AggregationKind.SUM);
		resultPointsPassed.setAggregationKind(AggregationKind.SUM);
		resultPointsFailed.setAggregationKind(AggregationKind.SUM);
		
		// The fact table is qualified with getDwSchema, like the date dimension, and its array
		// keeps the creation order.
		ITableDescriptor ewiFactTable = createTableDescriptor("REMOTE_EWI_FACT", "F_EXECRESPOINTS_ITER_METRICS", getDwSchema() + "." + "F_EXECRESPOINTS_ITER_METRICS",
			new IFieldDescriptor[] {remoteEWIFactKey, dateId, planItemId, iterationId, resultPointsAttempted, resultPointsPassed, resultPointsFailed, snapshotDate}, remoteEWIFactKey);
		
		return ewiFactTable;
	}
	
	/**
	 * This fact links to six dimensions (project, plan, date, state, type, iteration) and stores a
	 * summed request count plus a snapshot timestamp.
	 */
	private ITableDescriptor createTestPlanWorkItemFact() throws TeamRepositoryException {
		IFieldDescriptor remoteTPWIKey = createFieldDescriptor("TESTPLAN_WORKITEM_METRIC_ID", "REQUEST_METRIC_ID", FieldKind.LONG, 0);
		
		IFieldDescriptor projectItemId = createFieldDescriptor("PROJECT_ID", "PROJECT_ID", FieldKind.INTEGER, 1);
		// This is the only fact field that points at the project area dimension, so that table
		// must also exist before this method runs.
		projectItemId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_PROJECT_AREA_DIMENSION"));
		
		IFieldDescriptor planItemId = createFieldDescriptor("TESTPLAN_ID", "TESTPLAN_ID", FieldKind.INTEGER, 1);
		planItemId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_TESTPLAN_DIMENSION"));
		IFieldDescriptor dateId = createFieldDescriptor("DATE_ID", "DATE_ID", FieldKind.INTEGER, 1);
		dateId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_DATE_DIMENSION"));
		IFieldDescriptor stateId  = createFieldDescriptor("WORKITEM_STATE_ID", "STATE_ID", FieldKind.INTEGER, 1);
		stateId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_WORKITEM_STATE_DIMENSION"));
		IFieldDescriptor typeId  = createFieldDescriptor("WORKITEM_TYPE_ID", "REQUEST_TYPE_ID", FieldKind.INTEGER, 1);
		typeId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_WORKITEM_TYPE_DIMENSION"));
		IFieldDescriptor iterationId  = createFieldDescriptor("ITERATION_ID", "ITERATION_ID", FieldKind.INTEGER, 1);
		iterationId.setReference(getTableDescriptor("STAR_REMOTE_SNAPSHOT", "REMOTE_ITERATION_DIMENSION"));
		// COUNT reads TOTAL_REQUESTS and is summed when rows combine, in the same way as the point
		// fields of the EWI fact.
		IFieldDescriptor count = createFieldDescriptor("COUNT", "TOTAL_REQUESTS", FieldKind.INTEGER, 4);
		count.setAggregationKind(AggregationKind.SUM);
		IFieldDescriptor snapshotDate = createFieldDescriptor("SNAPSHOT_DATE", "REC_DATETIME", FieldKind.TIMESTAMP, 1);
		
		// projectItemId is created first but placed last in the array; remoteTPWIKey is repeated
		// as the key.
		ITableDescriptor testPlanWorkItemFact = createTableDescriptor("REMOTE_TESTPLAN_AND_WORKITEM_METRIC_FACT", "F_REQUEST_TPLN_METRICS", getDwSchema() + "." + "F_REQUEST_TPLN_METRICS",
			new IFieldDescriptor[] {remoteTPWIKey, planItemId, dateId, stateId, typeId, iterationId, count, snapshotDate, projectItemId}, remoteTPWIKey);
		
		return testPlanWorkItemFact;
	}

}
