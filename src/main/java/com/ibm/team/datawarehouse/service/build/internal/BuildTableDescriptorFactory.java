/*
 * Declares the Build data warehouse schema as descriptors: two dimension tables, the BUILD_RESULTS
 * fact, three child fact tables keyed back to it, and the JUNIT_CNT view. createTableDescriptors
 * is the single entry point and builds them in dependency order, passing each returned descriptor
 * into the methods whose fields reference it. Time, project area, team area and contributor
 * dimensions are not built here but looked up by name under COMMON_SNAPSHOT. The view's SQL is
 * assembled from the database names of the descriptors built earlier, so it follows any renaming
 * done in those descriptors.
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
 * Factory for the tables that hold Build information.
 */
public class BuildTableDescriptorFactory extends AbstractTableDescriptorFactory {

    /*
     * (non-Javadoc)
     * @see com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory#createTableDescriptors()
     */
    protected void createTableDescriptors() throws TeamRepositoryException {

        // Dimensions come first because the BUILD_RESULTS fact needs their descriptors as
        // reference targets.
        ITableDescriptor definitionDimensionTable = createDefinitionDimension();
        ITableDescriptor buildEngineDimensionTable = createBuildEngineDimension();
        // BUILD_RESULTS must exist before the three child facts, since each one points its
        // BUILD_RESULT_ID at this descriptor.
        ITableDescriptor buildResultsFactTable = createBuildResultsFact(definitionDimensionTable, buildEngineDimensionTable);
        // The returned compilation and JUnit results descriptors are not kept, because nothing
        // later in this method refers to them.
        createCompilationResultsFact(buildResultsFactTable);
        createJunitResultsFact(buildResultsFactTable);
        // JUNIT_EVENTS is kept because the JUNIT_CNT view selects from it.
        ITableDescriptor junitEventsFactTable = createJunitEventsFact(buildResultsFactTable);

        // Built last, because its SQL reads field names from the definition dimension,
        // BUILD_RESULTS and JUNIT_EVENTS descriptors.
        createJunitCountFact(definitionDimensionTable, buildResultsFactTable, junitEventsFactTable);
        
    }

    /**
     * Create the table data descriptors for a many dimension table for Build "definitions".
     * 
     * @return the table descriptor.
     */
    private ITableDescriptor createDefinitionDimension() throws TeamRepositoryException {
        // The UUID item id is passed below as the table's key, which is what fact fields
        // referencing this table join against.
        IFieldDescriptor definitionItemId = createFieldDescriptor("BUILDTYPE_ITEMID", FieldKind.UUID,
                0);
                IFieldDescriptor definitionId = createFieldDescriptor("BUILDTYPE_ID", FieldKind.STRING, 3);

        // The key argument is the same descriptor object as the first array element, not a
        // separate field.
        ITableDescriptor definitionDimensionTable = createTableDescriptor("BUILDTYPE", new IFieldDescriptor[] { definitionItemId,
                definitionId }, definitionItemId);

        return definitionDimensionTable;
    }

    /**
     * Create the table data descriptors for a many dimension table for Build Engines.
     * 
     * @return the table descriptor.
     */
    private ITableDescriptor createBuildEngineDimension() throws TeamRepositoryException {

        // Same two-field layout as the definition dimension: a UUID key and a STRING id.
        IFieldDescriptor engineItemId = createFieldDescriptor("ENGINE_ITEMID", FieldKind.UUID, 0);
        IFieldDescriptor engineId = createFieldDescriptor("ENGINE_ID", FieldKind.STRING, 3);
        ITableDescriptor buildEngineDimensionTable = createTableDescriptor("BUILD_ENGINE", new IFieldDescriptor[] { engineItemId,
                engineId }, engineItemId);

        return buildEngineDimensionTable;
    }

    /**
     * Create the table data descriptors for the fact table and return it.
     * 
     * @param definitionDimensionTable
     * @param buildEngineDimensionTable
     * 
     * @return the table descriptor.
     */
    private ITableDescriptor createBuildResultsFact(ITableDescriptor definitionDimensionTable, ITableDescriptor buildEngineDimensionTable)
            throws TeamRepositoryException {

        // LONG key of the fact; the child facts' BUILD_RESULT_ID fields are also LONG so they can
        // hold this value.
        IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0);
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        IFieldDescriptor projectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor teamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
        // A UUID here, matching the type of the dimension's BUILDTYPE_ITEMID key rather than the
        // STRING BUILDTYPE_ID of that dimension, even though the name is shared.
        IFieldDescriptor definitionId = createFieldDescriptor("BUILDTYPE_ID", FieldKind.UUID, 1);
        IFieldDescriptor buildStatus = createFieldDescriptor("BUILD_STATUS", FieldKind.STRING, 5);
        IFieldDescriptor buildState = createFieldDescriptor("BUILD_STATE", FieldKind.STRING, 7);
        IFieldDescriptor buildLabel = createFieldDescriptor("BUILD_LABEL", FieldKind.STRING, 1);
        IFieldDescriptor buildCreatorId = createFieldDescriptor("BUILD_CREATOR_ID", FieldKind.UUID, 1);
        IFieldDescriptor waitingTime = createFieldDescriptor("WAITING_TIME", FieldKind.LONG,
                4);
        IFieldDescriptor buildingTime = createFieldDescriptor("BUILDING_TIME", FieldKind.LONG,
                4);
        // UUID to match the BUILD_ENGINE dimension's ENGINE_ITEMID key.
        IFieldDescriptor buildEngineId = createFieldDescriptor("BUILD_ENGINE_ID", FieldKind.UUID, 1);

        // Shared dimensions are resolved by group and table name, so these names must match how
        // those tables were registered.
        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        projectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
        teamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
        // Dimensions built in this factory are passed in directly instead of being looked up by
        // name.
        definitionId.setReference(definitionDimensionTable);
        buildCreatorId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "CONTRIBUTOR"));
        buildEngineId.setReference(buildEngineDimensionTable);
        
        // The array order here is the column order of the table; the JUNIT_CNT SQL reads these
        // fields by name, so reordering does not affect it.
        ITableDescriptor buildResultsFactTable = createTableDescriptor("BUILD_RESULTS", new IFieldDescriptor[] { factId, timeId,
                projectAreaId, teamAreaId, definitionId, buildStatus, buildState, buildLabel, buildCreatorId, waitingTime, buildingTime, buildEngineId }, factId);
        // Marks TIME_ID as sorted in descending order for this table.
        buildResultsFactTable.setOrderKind(timeId, OrderKind.DESCENDING);

        return buildResultsFactTable;
    }

    /**
     * Create the table data descriptors for Compilation results.
     */
    private ITableDescriptor createCompilationResultsFact(ITableDescriptor buildResultsFactTable) throws TeamRepositoryException {
        
        // Each child fact declares its own FACT_ID; the name is only unique within its table.
        IFieldDescriptor cmpFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 524288);
        IFieldDescriptor cmpBuildResultId = createFieldDescriptor("BUILD_RESULT_ID", FieldKind.LONG, 1);
        IFieldDescriptor cmpComponent = createFieldDescriptor("COMPONENT", FieldKind.STRING, 3);
        IFieldDescriptor compileErrorCount = createFieldDescriptor("COMPILE_ERROR_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor compileWarningCount = createFieldDescriptor("COMPILE_WARNING_COUNT", FieldKind.LONG, 4);
        
        // Links each compilation row to one BUILD_RESULTS row by that table's FACT_ID.
        cmpBuildResultId.setReference(buildResultsFactTable);
        // SUM lets counts from many components or builds be added together when rows are rolled
        // up.
        compileErrorCount.setAggregationKind(AggregationKind.SUM);
        compileWarningCount.setAggregationKind(AggregationKind.SUM);

        // COMPONENT is a plain STRING with no reference, so component values are stored inline
        // rather than in a dimension.
        ITableDescriptor cmpResultsFactTable = createTableDescriptor("CMP_RESULTS", new IFieldDescriptor[] { cmpFactId,
                cmpBuildResultId, cmpComponent, compileErrorCount, compileWarningCount }, cmpFactId);
        
        return cmpResultsFactTable;
    }

    /**
     * Create the table data descriptors for JUnit results.
     */
    private ITableDescriptor createJunitResultsFact(ITableDescriptor buildResultsFactTable) throws TeamRepositoryException {
        
        // Same key, link and component layout as the compilation results table, followed by three
        // test counters instead of two.
        IFieldDescriptor junitFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 524288);
        IFieldDescriptor junitBuildResultId = createFieldDescriptor("BUILD_RESULT_ID", FieldKind.LONG, 1);
        IFieldDescriptor junitComponent = createFieldDescriptor("COMPONENT", FieldKind.STRING, 3);
        IFieldDescriptor junitTestCount = createFieldDescriptor("JUNIT_TEST_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor junitFailureCount = createFieldDescriptor("JUNIT_FAILURE_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor junitErrorCount = createFieldDescriptor("JUNIT_ERROR_COUNT", FieldKind.LONG, 4);
       
        junitBuildResultId.setReference(buildResultsFactTable);
        // All three counters are summed on roll-up, so totals across components or builds stay
        // additive.
        junitTestCount.setAggregationKind(AggregationKind.SUM);
        junitFailureCount.setAggregationKind(AggregationKind.SUM);
        junitErrorCount.setAggregationKind(AggregationKind.SUM);

        // The table name is used exactly as given; no other code in this factory refers to it.
        ITableDescriptor junitResultsFactTable = createTableDescriptor("JUNT_RSULTS", new IFieldDescriptor[] { junitFactId,
                junitBuildResultId, junitComponent, junitTestCount, junitFailureCount, junitErrorCount }, junitFactId);
        
        return junitResultsFactTable;
    }

    /**
     * Create the table data descriptors for JUnit Events.
     */
    private ITableDescriptor createJunitEventsFact(ITableDescriptor buildResultsFactTable) throws TeamRepositoryException {
        
        // Unlike the two results tables, this one stores one row per test event rather than
        // counts.
        IFieldDescriptor junitEventFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 524288);
        IFieldDescriptor junitEventBuildResultId = createFieldDescriptor("BUILD_RESULT_ID", FieldKind.LONG, 1);
        IFieldDescriptor junitEventComponent = createFieldDescriptor("COMPONENT", FieldKind.STRING, 3);
        // JUNIT_TEST and JUNIT_EVENT are the per-event values that the JUNIT_CNT view groups and
        // counts.
        IFieldDescriptor junitEventTest = createFieldDescriptor("JUNIT_TEST", FieldKind.STRING, 0);
        IFieldDescriptor junitEvent = createFieldDescriptor("JUNIT_EVENT", FieldKind.STRING, 3);
       
        // The view joins on this link, so any event whose BUILD_RESULT_ID matches no BUILD_RESULTS
        // row is dropped from the counts.
        junitEventBuildResultId.setReference(buildResultsFactTable);

        ITableDescriptor junitEventsFactTable = createTableDescriptor("JUNIT_EVENTS", new IFieldDescriptor[] { junitEventFactId,
                junitEventBuildResultId, junitEventComponent, junitEventTest, junitEvent }, junitEventFactId);
        
        return junitEventsFactTable;
    }

    /**
     * Create the view data descriptors for JUnit Counts.
     */
    private IViewDescriptor createJunitCountFact(ITableDescriptor definitionDimensionTable, ITableDescriptor buildResultsFactTable,  ITableDescriptor junitEventsFactTable) 
        throws TeamRepositoryException {

        // Junit count fact is a view, not a table so there is no FACT_ID key field.   
        IFieldDescriptor projectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
        // These fields describe the view's output columns only; they are new descriptors, not the
        // BUILD_RESULTS ones.
        IFieldDescriptor teamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor definitionId = createFieldDescriptor("BUILDTYPE_ID", FieldKind.UUID, 1);
        IFieldDescriptor component = createFieldDescriptor("COMPONENT", FieldKind.STRING, 3);
        IFieldDescriptor junitEvent = createFieldDescriptor("JUNIT_EVENT", FieldKind.STRING, 3);
        IFieldDescriptor junitTest = createFieldDescriptor("JUNIT_TEST", FieldKind.STRING, 4);
        // Filled by COUNT(*) in the SQL below, not stored per row.
        IFieldDescriptor junitCount = createFieldDescriptor("JUNIT_COUNT", FieldKind.LONG, 4);
        // Filled by MAX over the time dimension's TIMESTAMP in the SQL below.
        IFieldDescriptor lastRun = createFieldDescriptor("LAST_RUN", FieldKind.TIMESTAMP, 20);
       
        // References are set on the view's own fields so the view can be joined to the same
        // dimensions as BUILD_RESULTS.
        projectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
        teamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
        definitionId.setReference(definitionDimensionTable);
        // JUNIT_COUNT sums when groups are rolled up further, while LAST_RUN keeps the latest
        // time, so both stay correct on roll-up.
        junitCount.setAggregationKind(AggregationKind.SUM);
        lastRun.setAggregationKind(AggregationKind.MAX);
        
        // The null key matches the view having no FACT_ID; column order here must match the SELECT
        // list order below.
        IViewDescriptor junitCountFactTable = createViewDescriptor("JUNIT_CNT", new IFieldDescriptor[] { projectAreaId, teamAreaId, definitionId, component, junitEvent, junitTest, junitCount, lastRun }, null);
        
        // Needed to turn BUILD_RESULTS TIME_ID into a timestamp for LAST_RUN.
        ITableDescriptor timeDimensionTable = getTableDescriptor("COMMON_SNAPSHOT", "TIME");

        // Joins BUILD_RESULTS (R) to JUNIT_EVENTS (E) on FACT_ID = BUILD_RESULT_ID and to TIME (T)
        // on TIME_ID, then groups by the six non-aggregate columns so each row is one test, event
        // value and component per project area, team area and definition. For example, if one test
        // has the same event value in three builds of one definition, the group yields JUNIT_COUNT
        // 3 and LAST_RUN the largest of those three builds' timestamps. The GROUP BY list must
        // stay in step with the non-aggregate SELECT columns.
        String select = new StringBuilder("SELECT").append(" R.").append(buildResultsFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(" AS ").append(projectAreaId.getDbName())
            .append(", R.").append(buildResultsFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(" AS ").append(teamAreaId.getDbName())
            .append(", R.").append(buildResultsFactTable.getFieldDescriptor("BUILDTYPE_ID").getDbName()).append(" AS ").append(definitionId.getDbName())
            .append(", E.").append(junitEventsFactTable.getFieldDescriptor("COMPONENT").getDbName()).append(" AS ").append(component.getDbName())
            .append(", E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_EVENT").getDbName()).append(" AS ").append(junitEvent.getDbName())
            .append(", E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_TEST").getDbName()).append(" AS ").append(junitTest.getDbName())
            .append(", MAX(T.").append(timeDimensionTable.getFieldDescriptor("TIMESTAMP").getDbName()).append(") AS ").append(lastRun.getDbName())
            .append(", COUNT(*) AS ").append(junitCount.getDbName())
            .append(" FROM ").append(buildResultsFactTable.getQualifiedDbName()).append(" R, ").append(junitEventsFactTable.getQualifiedDbName()).append(" E, ").append(timeDimensionTable.getQualifiedDbName()).append(" T")
            .append(" WHERE R.").append(buildResultsFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(" = E.").append(junitEventsFactTable.getFieldDescriptor("BUILD_RESULT_ID").getDbName())
            .append(" AND R.").append(buildResultsFactTable.getFieldDescriptor("TIME_ID").getDbName()).append(" = T.").append(timeDimensionTable.getFieldDescriptor("TIME_ID").getDbName())
            .append(" GROUP BY R.").append(buildResultsFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName())
            .append(", R.").append(buildResultsFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName())
            .append(", R.").append(buildResultsFactTable.getFieldDescriptor("BUILDTYPE_ID").getDbName())
            .append(", E.").append(junitEventsFactTable.getFieldDescriptor("COMPONENT").getDbName())
            .append(", E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_EVENT").getDbName())
            .append(", E.").append(junitEventsFactTable.getFieldDescriptor("JUNIT_TEST").getDbName())
            .toString();

        // The view has no rows of its own; this SQL defines its contents.
        junitCountFactTable.setSelect(select);
        
        // Sorts the view by JUNIT_COUNT in descending order, so the highest counts come first.
        junitCountFactTable.setOrderKind(junitCount, OrderKind.DESCENDING);
        
        // The caller ignores this return value; the view is kept by the factory through
        // createViewDescriptor.
        return junitCountFactTable;
    }

  
}
