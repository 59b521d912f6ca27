/*
 * Builds the warehouse descriptors for build data: a component dimension, a build results fact,
 * three facts linked to builds and components (compilation counts, unit test counts, unit test
 * events), and a view that counts unit test events. createTableDescriptors calls the private
 * builders in a fixed order and passes earlier descriptors into later ones, because each linking
 * field's setReference needs the target descriptor object. Build fields also point at
 * PROJECT_AREA, TEAM_AREA and CONTRIBUTOR descriptors that getTableDescriptor looks up in the
 * COMMON_SNAPSHOT group. The last builder turns the build and event descriptors into the SQL text
 * behind the view.
 */
package com.ibm.team.datawarehouse.service.build.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.common.OrderKind;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Descriptor factory for snapshot of build data.
 *
 */
public class BuildRemoteTableDescriptorFactory extends AbstractTableDescriptorFactory {
    /* (non-Javadoc)
     * @see com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory#createTableDescriptors()
     */
    protected void createTableDescriptors() throws TeamRepositoryException {
    	// The component dimension and build results fact come first because every later builder
    	// receives them; the events descriptor is kept only to feed the count view's SQL.
    	ITableDescriptor componentDimensionTable = createComponentDimension();
    	ITableDescriptor buildResultsFactTable = createBuildResultsFact();
    	createCompilationResultsFact(buildResultsFactTable, componentDimensionTable);
    	createJunitResultsFact(buildResultsFactTable, componentDimensionTable);
    	ITableDescriptor junitEventsFactTable = createJunitEventsFact(buildResultsFactTable, componentDimensionTable);
    	// Must run after createJunitEventsFact, since the view's SELECT reads column names from
    	// the events descriptor; its return value is dropped here, like those of the compilation
    	// and unit results builders.
    	createJunitCountFact(buildResultsFactTable, junitEventsFactTable, componentDimensionTable);
    }

    /**
     * COMPONENT_ID is the key of this dimension; the component fields of the three
     * component-linked facts reference the descriptor returned here.
     */
    private ITableDescriptor createComponentDimension() throws TeamRepositoryException {
    	
        IFieldDescriptor componentKey = createFieldDescriptor(
                "COMPONENT_ID", "COMPONENT_ID", FieldKind.LONG, 0); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor componentName = createFieldDescriptor(
                "COMPONENT", "NAME", FieldKind.STRING, 3); //$NON-NLS-1$ //$NON-NLS-2$
        // The qualified name joins getOdsSchema() and the table name with a dot, so a schema S
        // yields S.COMPONENT; every table below builds its name the same way.
        ITableDescriptor componentDimensionTable = createTableDescriptor(
                "COMPONENT", "COMPONENT", getOdsSchema() + '.' + "COMPONENT", //$NON-NLS-1$ //$NON-NLS-2$
                new IFieldDescriptor[] {componentKey, componentName}, componentKey);
        return componentDimensionTable;
    }
    
    /**
     * FACT_ID is the key of this fact; the other build-linked facts and the count view join on it
     * through their BUILD_RESULT_ID fields.
     */
    private ITableDescriptor createBuildResultsFact() throws TeamRepositoryException {
    	
        IFieldDescriptor factId = createFieldDescriptor(
                "FACT_ID", "BUILD_ID", FieldKind.LONG, 0); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor timestamp = createFieldDescriptor(
        		"TIMESTAMP", "START_TIME", FieldKind.TIMESTAMP, 17); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor itemId = createFieldDescriptor(
                "BUILD_ITEMID", "EXTERNAL_KEY2", FieldKind.UUID, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor projectAreaId = createFieldDescriptor(
                "PROJECT_AREA_ID", "PROJECT_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor teamAreaId = createFieldDescriptor(
                "TEAM_AREA_ID", "TEAM_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor definitionId = createFieldDescriptor(
        		"BUILDTYPE_ID", "BUILD_TYPE", FieldKind.STRING, 3); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor buildStatus = createFieldDescriptor(
        		"BUILD_STATUS", "STATUS", FieldKind.STRING, 5); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor buildState = createFieldDescriptor(
        		"BUILD_STATE", "BUILD_STATE", FieldKind.STRING, 7); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor buildLabel = createFieldDescriptor(
        		"BUILD_LABEL", "NAME", FieldKind.STRING, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor buildCreatorId = createFieldDescriptor(
                "BUILD_CREATOR_ID", "OWNER_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor waitingTime = createFieldDescriptor(
        		"WAITING_TIME", "WAITING_TIME", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor buildingTime = createFieldDescriptor(
        		"BUILDING_TIME", "BUILDING_TIME", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor buildEngineId = createFieldDescriptor(
        		"ENGINE_ID", "ENGINE", FieldKind.STRING, 1); //$NON-NLS-1$ //$NON-NLS-2$
        
        // These three links go to descriptors held under COMMON_SNAPSHOT rather than built by this
        // factory; the count view repeats the project and team area links for its own fields.
        projectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));  //$NON-NLS-1$//$NON-NLS-2$
        teamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));  //$NON-NLS-1$//$NON-NLS-2$
        buildCreatorId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "CONTRIBUTOR"));  //$NON-NLS-1$//$NON-NLS-2$
        
        ITableDescriptor buildResultsFactTable = createTableDescriptor(
                "BUILD_RESULTS", "BUILD", getOdsSchema() + '.' + "BUILD", //$NON-NLS-1$ //$NON-NLS-2$
                new IFieldDescriptor[] {factId, timestamp, itemId, projectAreaId, teamAreaId, definitionId,
                						buildStatus, buildState, buildLabel, buildCreatorId, 
                						waitingTime, buildingTime, buildEngineId}, 
                						factId);
        // Rows are ordered by TIMESTAMP descending, newest first; the count view's LAST_RUN is the
        // MAX over this same column.
        buildResultsFactTable.setOrderKind(timestamp, OrderKind.DESCENDING);
        return buildResultsFactTable;
    }

    /**
     * Holds error and warning counts per build and component; null is passed where the component
     * and build tables pass their key field.
     */
    private ITableDescriptor createCompilationResultsFact(
    		ITableDescriptor buildResultsFactTable, ITableDescriptor componentDimensionTable) throws TeamRepositoryException {
    	
        IFieldDescriptor cmpBuildResultId = createFieldDescriptor(
                "BUILD_RESULT_ID", "BUILD_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor cmpComponentId = createFieldDescriptor(
                "COMPONENT_ID", "COMPONENT_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        
        IFieldDescriptor compileErrorCount = createFieldDescriptor(
                "COMPILE_ERROR_COUNT", "COMPILE_ERROR_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor compileWarningCount = createFieldDescriptor(
                "COMPILE_WARNING_COUNT", "COMPILE_WARNING_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$

        // The two links let the counts be rolled up by build attributes or by component; with SUM,
        // two component rows with 3 and 4 errors give 7 for their build.
        cmpBuildResultId.setReference(buildResultsFactTable);
        cmpComponentId.setReference(componentDimensionTable);
        compileErrorCount.setAggregationKind(AggregationKind.SUM);
        compileWarningCount.setAggregationKind(AggregationKind.SUM);
        
        ITableDescriptor cmpResultsFactTable = createTableDescriptor(
                "CMP_RESULTS", "BUILD_COMPILATION_RESULT", getOdsSchema() + '.' + "BUILD_COMPILATION_RESULT", //$NON-NLS-1$ //$NON-NLS-2$
                new IFieldDescriptor[] {cmpBuildResultId, cmpComponentId, compileErrorCount, compileWarningCount},
                null);
        return cmpResultsFactTable;
    }

    /**
     * Same shape as the compilation fact but with test, failure and error counts; its component
     * field's first name is COMPONENT rather than COMPONENT_ID, while both pass COMPONENT_ID as
     * the second name.
     */
    private ITableDescriptor createJunitResultsFact(
    		ITableDescriptor buildResultsFactTable, ITableDescriptor componentDimensionTable) throws TeamRepositoryException {
    	
        IFieldDescriptor junitBuildResultId = createFieldDescriptor(
                "BUILD_RESULT_ID", "BUILD_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor junitComponentId = createFieldDescriptor(
                "COMPONENT", "COMPONENT_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        
        IFieldDescriptor junitTestCount = createFieldDescriptor(
                "JUNIT_TEST_COUNT", "UNIT_TEST_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor junitFailureCount = createFieldDescriptor(
                "JUNIT_FAILURE_COUNT", "UNIT_FAILURE_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor junitErrorCount = createFieldDescriptor(
                "JUNIT_ERROR_COUNT", "UNIT_ERROR_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$ //$NON-NLS-2$

        junitBuildResultId.setReference(buildResultsFactTable);
        junitComponentId.setReference(componentDimensionTable);
        junitTestCount.setAggregationKind(AggregationKind.SUM);
        junitFailureCount.setAggregationKind(AggregationKind.SUM);
        junitErrorCount.setAggregationKind(AggregationKind.SUM);
        
        ITableDescriptor junitResultsFactTable = createTableDescriptor(
                "JUNT_RSULTS", "BUILD_UNIT_RESULT", getOdsSchema() + '.' + "BUILD_UNIT_RESULT", //$NON-NLS-1$ //$NON-NLS-2$
                new IFieldDescriptor[] {junitBuildResultId, junitComponentId, junitTestCount, junitFailureCount, junitErrorCount}, 
                null);
        return junitResultsFactTable;
    }
    
    /**
     * One row per event of a named test, with no numeric measure; the count view looks up
     * BUILD_RESULT_ID, COMPONENT, JUNIT_TEST and JUNIT_EVENT by these first names, so renaming one
     * here breaks that lookup.
     */
    private ITableDescriptor createJunitEventsFact(
    		ITableDescriptor buildResultsFactTable, ITableDescriptor componentDimensionTable) throws TeamRepositoryException {
    	
        IFieldDescriptor junitEventBuildResultId = createFieldDescriptor(
                "BUILD_RESULT_ID", "BUILD_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor junitEventComponentId = createFieldDescriptor(
                "COMPONENT", "COMPONENT_ID", FieldKind.LONG, 1); //$NON-NLS-1$ //$NON-NLS-2$
        
        IFieldDescriptor junitEventTest = createFieldDescriptor(
        		"JUNIT_TEST", "UNIT_TEST", FieldKind.STRING, 0); //$NON-NLS-1$ //$NON-NLS-2$
        IFieldDescriptor junitEvent = createFieldDescriptor(
        		"JUNIT_EVENT", "UNIT_EVENT", FieldKind.STRING, 3); //$NON-NLS-1$ //$NON-NLS-2$
        
        
        // Only the two link fields get references; test and event stay plain strings that become
        // grouping columns in the view.
        junitEventBuildResultId.setReference(buildResultsFactTable);
        junitEventComponentId.setReference(componentDimensionTable);
        
        ITableDescriptor junitEventsFactTable = createTableDescriptor(
                "JUNIT_EVENTS", "BUILD_UNIT_EVENT", getOdsSchema() + '.' + "BUILD_UNIT_EVENT", //$NON-NLS-1$ //$NON-NLS-2$
                new IFieldDescriptor[] {junitEventBuildResultId, junitEventComponentId, junitEventTest, junitEvent}, 
                null);
        
        return junitEventsFactTable;
    }

    /**
     * The view's fields take a single name, unlike the table fields; the SQL below uses each
     * field's getDbName as the alias of its matching select expression, so this field list and the
     * SELECT must stay in step.
     */
    private IViewDescriptor createJunitCountFact(ITableDescriptor buildResultsFactTable, 
    		ITableDescriptor junitEventsFactTable, ITableDescriptor componentDimensionTable) throws TeamRepositoryException {

        IFieldDescriptor projectAreaId = createFieldDescriptor(
                "PROJECT_AREA_ID", FieldKind.LONG, 1);//$NON-NLS-1$ 
        IFieldDescriptor teamAreaId = createFieldDescriptor(
                "TEAM_AREA_ID", FieldKind.LONG, 1);//$NON-NLS-1$ 
        IFieldDescriptor definitionId = createFieldDescriptor(
        		"BUILDTYPE_ID", FieldKind.STRING, 3); //$NON-NLS-1$ 
        IFieldDescriptor componentId = createFieldDescriptor(
                "COMPONENT", FieldKind.LONG, 1); //$NON-NLS-1$ 
        IFieldDescriptor junitEvent = createFieldDescriptor(
        		"JUNIT_EVENT", FieldKind.STRING, 3); //$NON-NLS-1$ 
        IFieldDescriptor junitTest = createFieldDescriptor(
        		"JUNIT_TEST", FieldKind.STRING, 4); //$NON-NLS-1$ 
        
        IFieldDescriptor junitCount = createFieldDescriptor(
        		"JUNIT_COUNT", FieldKind.LONG, 4); //$NON-NLS-1$ 
        IFieldDescriptor lastRun = createFieldDescriptor(
        		"LAST_RUN", FieldKind.TIMESTAMP, 20); //$NON-NLS-1$ 
        

        // Build type, event and test carry no reference, so only project area, team area and
        // component can be followed to other descriptors.
        projectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));  //$NON-NLS-1$//$NON-NLS-2$
        teamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));  //$NON-NLS-1$//$NON-NLS-2$
        componentId.setReference(componentDimensionTable);
        // SUM and MAX mirror the COUNT(*) and MAX(...) in the SQL, so rolling the view up further,
        // such as across team areas, adds the counts and keeps the latest run.
        junitCount.setAggregationKind(AggregationKind.SUM);
        lastRun.setAggregationKind(AggregationKind.MAX);
        
        // null stands where a key field would go, as for the other facts; the query text is
        // attached afterwards through setSelect.
        IViewDescriptor junitCountFactTable = createViewDescriptor(
                "JUNIT_CNT", new IFieldDescriptor[] {
                		projectAreaId, teamAreaId, definitionId, componentId, junitEvent, junitTest, junitCount, lastRun
                }, null);
        // The query selects six grouping columns plus MAX of the build TIMESTAMP and COUNT(*),
        // from builds R and events E joined on R's FACT_ID column and E's BUILD_RESULT_ID column,
        // grouped by those six columns. For one test with the same event value in three builds of
        // one definition, component, project and team area, it yields a single row with
        // JUNIT_COUNT 3 and LAST_RUN the largest of the three TIMESTAMP values.
        StringBuilder select = new StringBuilder();
        select.append("SELECT R.").append(buildResultsFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(" AS ").append(projectAreaId.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("R.").append(buildResultsFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(" AS ").append(teamAreaId.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("R.").append(buildResultsFactTable.getFieldDescriptor("BUILDTYPE_ID").getDbName()).append(" AS ").append(definitionId.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("COMPONENT").getDbName()).append(" AS ").append(componentId.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_EVENT").getDbName()).append(" AS ").append(junitEvent.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_TEST").getDbName()).append(" AS ").append(junitTest.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("MAX(R.").append(buildResultsFactTable.getFieldDescriptor("TIMESTAMP").getDbName()).append(") AS ").append(lastRun.getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        select.append("COUNT(*) AS ").append(junitCount.getDbName()); //$NON-NLS-1$
        // The comma join plus the WHERE equality acts as an inner join: builds with no events, and
        // events whose build id matches no build row, add no rows.
        select.append(" FROM ").append(buildResultsFactTable.getQualifiedDbName()).append(" R, "); //$NON-NLS-1$ //$NON-NLS-2$
        select.append(junitEventsFactTable.getQualifiedDbName()).append(" E WHERE "); //$NON-NLS-1$
        select.append("R.").append(buildResultsFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(" = "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("BUILD_RESULT_ID").getDbName());  //$NON-NLS-1$ //$NON-NLS-2$
        // The GROUP BY list has to name every non-aggregated SELECT column in the same form, or
        // the database rejects the query; a new grouping field needs adding in both places.
        select.append(" GROUP BY "); //$NON-NLS-1$
        select.append("R.").append(buildResultsFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(", ");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        select.append("R.").append(buildResultsFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        select.append("R.").append(buildResultsFactTable.getFieldDescriptor("BUILDTYPE_ID").getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("COMPONENT").getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_EVENT").getDbName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        select.append("E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_TEST").getDbName()); //$NON-NLS-1$ //$NON-NLS-2$

        // The view is ordered by JUNIT_COUNT descending, so the most frequent test and event
        // combinations come first.
        junitCountFactTable.setSelect(select.toString());
        junitCountFactTable.setOrderKind(junitCount, OrderKind.DESCENDING);
        return junitCountFactTable;
    }
    
}
