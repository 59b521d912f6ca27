/*
 * Builds the warehouse schema description for work items. It declares dimension tables for
 * category, state, type, priority and severity, plus a WORKITEM_CHNGS fact that holds each tracked
 * attribute both after and before a change. A family of tables and SQL views is then derived from
 * that fact. createTableDescriptors is the only non-private method and it fixes the build order,
 * because each later descriptor either references an earlier one or embeds that descriptor's
 * column database names in view SQL. Each extension value kind gets a base fact table plus 'to',
 * 'from' and WORKITEM_STATES-joined views. A live work item descriptor fed by query model fields,
 * three keyless data descriptors and a WORKITEMS dimension complete the set.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IIndexDescriptor;
import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.service.AbstractTableDescriptorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

/**
 * Subclass of AbstractTableDescriptorFactory that supplies createTableDescriptors and private
 * builders only. Every descriptor is made through inherited helpers: createFieldDescriptor,
 * createTableDescriptor, createViewDescriptor, createItemDescriptor, createDataDescriptor and
 * getTableDescriptor. Naming, storage and lookup rules therefore come from the base class, not
 * from this code.
 */
public class WorkItemsTableDescriptorFactory extends AbstractTableDescriptorFactory {

    /**
     * Builds the descriptors in a fixed order. Dimensions come first, then the changes fact, the
     * states fact and the change views, then the per-kind extension tables and their views, and
     * finally the live, extra data, query result, enumeration and WORKITEMS descriptors.
     * Reordering is safe only where no later call takes an earlier result as an argument. Each
     * fact and view below reads field database names from descriptors passed in, so those
     * descriptors must already exist when it runs.
     */
    protected void createTableDescriptors() throws TeamRepositoryException {
        // dimensions ...
        ITableDescriptor categoryDimensionTable = createCategoryDimension();
        // The five dimension descriptors are kept in locals because the changes fact, the new
        // count view and both change views all reference them. The state dimension is also queried
        // directly inside the change views' SQL to compare state groups.
        ITableDescriptor stateDimensionTable = createStateDimension();
        // TYPE is built here and passed on; the live work item descriptor does not reference it,
        // but has its own WI_TYPE field.
        ITableDescriptor typeDimensionTable = createTypeDimension();
        ITableDescriptor priorityDimensionTable = createPriorityDimension();
        ITableDescriptor severityDimensionTable = createSeverityDimension();

        // facts ...
        ITableDescriptor workitemChangesFactTable = createWorkItemChangesFact(categoryDimensionTable, stateDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable);
        // WORKITEM_STATES needs only the changes fact, whose FACT_ID its WC_FACTID column points
        // at. The returned descriptor is later joined against each extension table by
        // createWSExtFact.
        ITableDescriptor workitemStatesFactTable = createWorkItemStatesFact(workitemChangesFactTable);

        // The NEW_WI_COUNT view is built here and its returned descriptor is dropped; no later
        // step in this method refers to it.
        createNewWorkItemCountFact(workitemChangesFactTable, categoryDimensionTable, stateDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable);
        // The 'to' view is kept because every extension 'to' view below uses it as the target of
        // its WC_FACTID reference, in place of the base changes table.
        ITableDescriptor workitemChangesToFactTable = createWorkItemChangesToFact(workitemChangesFactTable, categoryDimensionTable, stateDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable);
        // The 'from' view is kept for the same reason: every extension 'from' view below
        // references it through WC_FACTID.
        ITableDescriptor workitemChangesFromFactTable = createWorkItemChangesFromFact(workitemChangesFactTable, categoryDimensionTable, stateDimensionTable, typeDimensionTable, priorityDimensionTable, severityDimensionTable);

        // Extension facts ...
        // the current ext values ...
        ITableDescriptor wcExtIntFactTable = createWCExtFact(workitemChangesFactTable, "WC_INT_EXT", FieldKind.INTEGER, -1L);
        // One base extension table is built per value kind, each referencing the changes fact. The
        // size argument matters only for STRING kinds, because createWCExtFact calls setSize just
        // for strings; the -1 passed for every other kind never reaches a field. For example,
        // WC_INT_EXT gets VAL and PREV_VAL with SUM aggregation and no NUM columns.
        ITableDescriptor wcExtBoolFactTable = createWCExtFact(workitemChangesFactTable, "WC_BOOL_EXT", FieldKind.BOOLEAN, -1L);
        ITableDescriptor wcExtLongFactTable = createWCExtFact(workitemChangesFactTable, "WC_LONG_EXT", FieldKind.LONG, -1L);
        ITableDescriptor wcExtDoubleFactTable = createWCExtFact(workitemChangesFactTable, "WC_DOUBLE_EXT", FieldKind.DOUBLE, -1L);
        ITableDescriptor wcExtFloatFactTable = createWCExtFact(workitemChangesFactTable, "WC_FLOAT_EXT", FieldKind.FLOAT, -1L);
        ITableDescriptor wcExtTimestampFactTable = createWCExtFact(workitemChangesFactTable, "WC_TIMESTAMP_EXT", FieldKind.TIMESTAMP, -1L);
        // String extensions come in two sizes. At 250, VAL and PREV_VAL keep the queryable flag,
        // because the cutoff in createWCExtFact is strictly greater than 250. The 1000-sized
        // string tables below fall past the cutoff and get the other flag.
        ITableDescriptor wcExtStringFactTable = createWCExtFact(workitemChangesFactTable, "WC_STRING_EXT", FieldKind.STRING, 250L);
        // BIGDECIMAL is one of the kinds isNumeric accepts, so WC_BIGDECIMAL_EXT gets SUM on VAL
        // and PREV_VAL like the integer, long, double and float tables.
        ITableDescriptor wcExtBigDecimalFactTable = createWCExtFact(workitemChangesFactTable, "WC_BIGDECIMAL_EXT", FieldKind.BIGDECIMAL, -1L);
        ITableDescriptor wcExtMediumStringFactTable = createWCExtFact(workitemChangesFactTable, "WC_MEDIUM_STRING_EXT", FieldKind.STRING, 1000L);
        ITableDescriptor wcExtLargeStringFactTable = createWCExtFact(workitemChangesFactTable, "WC_LARGE_STRING_EXT", FieldKind.STRING, 1000L);

        // extensions ... values after changes ...
        createWCExtToFact(workitemChangesToFactTable, wcExtIntFactTable, "WC_INT_EXT_TO", FieldKind.INTEGER, -1L);
        // Each 'to' view pairs one base extension table with the WORKITEM_CHNGS_TO view. Its
        // SELECT reads the current VAL from the base table, and its WC_FACTID references the
        // changes 'to' view. The kind and size are passed again because the view creates its own
        // VAL field instead of taking the base table's.
        createWCExtToFact(workitemChangesToFactTable, wcExtBoolFactTable, "WC_BOOL_EXT_TO", FieldKind.BOOLEAN, -1L);
        createWCExtToFact(workitemChangesToFactTable, wcExtLongFactTable, "WC_LONG_EXT_TO", FieldKind.LONG, -1L);
        createWCExtToFact(workitemChangesToFactTable, wcExtDoubleFactTable, "WC_DOUBLE_EXT_TO", FieldKind.DOUBLE, -1L);
        createWCExtToFact(workitemChangesToFactTable, wcExtFloatFactTable, "WC_FLOAT_EXT_TO", FieldKind.DOUBLE, -1L);
        createWCExtToFact(workitemChangesToFactTable, wcExtTimestampFactTable, "WC_TIMESTAMP_EXT_TO", FieldKind.TIMESTAMP, -1L);
        createWCExtToFact(workitemChangesToFactTable, wcExtStringFactTable, "WC_STRING_EXT_TO", FieldKind.STRING, 250L);
        createWCExtToFact(workitemChangesToFactTable, wcExtBigDecimalFactTable, "WC_BIGDECIMAL_EXT_TO", FieldKind.BIGDECIMAL, -1L);
        createWCExtToFact(workitemChangesToFactTable, wcExtMediumStringFactTable, "WC_MEDIUM_STRING_EXT_TO", FieldKind.STRING, 1000L);
        createWCExtToFact(workitemChangesToFactTable, wcExtLargeStringFactTable, "WC_LARGE_STRING_EXT_TO", FieldKind.STRING, 1000L);

        // extensions ... values before changes ...
        createWCExtFromFact(workitemChangesFromFactTable, wcExtIntFactTable, "WC_INT_EXT_FROM", FieldKind.INTEGER, -1L);
        // The 'from' views mirror the 'to' views but expose PREV_VAL as VAL and reference
        // WORKITEM_CHNGS_FROM, so extension values can be grouped by what they were before a
        // change.
        createWCExtFromFact(workitemChangesFromFactTable, wcExtBoolFactTable, "WC_BOOL_EXT_FROM", FieldKind.BOOLEAN, -1L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtLongFactTable, "WC_LONG_EXT_FROM", FieldKind.LONG, -1L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtDoubleFactTable, "WC_DOUBLE_EXT_FROM", FieldKind.DOUBLE, -1L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtFloatFactTable, "WC_FLOAT_EXT_FROM", FieldKind.DOUBLE, -1L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtTimestampFactTable, "WC_TIMESTAMP_EXT_FROM", FieldKind.TIMESTAMP, -1L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtStringFactTable, "WC_STRING_EXT_FROM", FieldKind.STRING, 250L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtBigDecimalFactTable, "WC_BIGDECIMAL_EXT_FROM", FieldKind.BIGDECIMAL, -1L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtMediumStringFactTable, "WC_MEDIUM_STRING_EXT_FROM", FieldKind.STRING, 1000L);
        createWCExtFromFact(workitemChangesFromFactTable, wcExtLargeStringFactTable, "WC_LARGE_STRING_EXT_FROM", FieldKind.STRING, 1000L);

        // views holding current state of WI extended attributes
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtIntFactTable, "WS_INT_EXT", FieldKind.INTEGER, -1L);
        // Each WS_* view joins WORKITEM_STATES with one base extension table, yielding the
        // extension values attached to the change each state row points at. Both the changes fact
        // and the states fact are passed: the view references the first and selects from the
        // second.
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtBoolFactTable, "WS_BOOL_EXT", FieldKind.BOOLEAN, -1L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtLongFactTable, "WS_LONG_EXT", FieldKind.LONG, -1L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtDoubleFactTable, "WS_DOUBLE_EXT", FieldKind.DOUBLE, -1L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtFloatFactTable, "WS_FLOAT_EXT", FieldKind.FLOAT, -1L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtTimestampFactTable, "WS_TIMESTAMP_EXT", FieldKind.TIMESTAMP, -1L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtStringFactTable, "WS_STRING_EXT", FieldKind.STRING, 250L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtBigDecimalFactTable, "WS_BIGDECIMAL_EXT", FieldKind.BIGDECIMAL, -1L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtMediumStringFactTable, "WS_MEDIUM_STRING_EXT", FieldKind.STRING, 1000L);
        createWSExtFact(workitemChangesFactTable, workitemStatesFactTable, wcExtLargeStringFactTable, "WS_LARGE_STRING_EXT", FieldKind.STRING, 1000L);

        // live work item fact
        createLiveWorkItemFact();
        // work item extra data
        createWorkItemExtraDataFact();
        // work item query results
        createWorkItemQueryResultsFact();
        // enumerations
        createEnumerationsFact();

        // dimension table (snapshot of work items)
        createWorkItemsDimension();
    }

    /**
     * Declares the CATEGORY dimension, keyed on its item UUID. The changes fact, the new count
     * view and both change views point their CATEGORY_ID (and PREV_CATEGORY_ID) columns at this
     * descriptor. The integer third argument to createFieldDescriptor is a flag value passed
     * straight through, here and in every builder below.
     */
    private ITableDescriptor createCategoryDimension() throws TeamRepositoryException {

        // category ...
        IFieldDescriptor categoryItemid =
            createFieldDescriptor("CATEGORY_ITEMID", FieldKind.UUID, 0);
        // CATEGORY_NAME is a separate field from the CATEGORY_NAME declared in the live work item
        // descriptor; each builder makes its own field objects even when names repeat.
        IFieldDescriptor categoryName =
            createFieldDescriptor("CATEGORY_NAME", FieldKind.STRING, 75);
        IFieldDescriptor categoryArchived =
            createFieldDescriptor("CATEGORY_ARCHIVED", FieldKind.BOOLEAN, 8193);
        // The last argument names the key field: CATEGORY_ITEMID is both the key and the first
        // column, matching the UUID kind of the CATEGORY_ID columns that reference this table.
        ITableDescriptor categoryDimensionTable =
            createTableDescriptor("CATEGORY", new IFieldDescriptor[] { categoryItemid, categoryName, categoryArchived }, categoryItemid);

        return categoryDimensionTable;
    }

    /**
     * Declares the STATE dimension, keyed on the STATE string. Besides being referenced, it is
     * read by the change views, which look up STATE_GROUP by matching STATE against a fact's
     * WI_STATE_ID and PREV_WI_STATE_ID. Keeping STATE as the key keeps those scalar subqueries to
     * one row per state.
     */
    private ITableDescriptor createStateDimension() throws TeamRepositoryException {

        // state ...
        IFieldDescriptor stateId = createFieldDescriptor("STATE", FieldKind.STRING, 0);
        // STATE_GROUP is the column both change views compare for the current and previous state;
        // renaming it means updating the getFieldDescriptor("STATE_GROUP") lookups in their SQL.
        IFieldDescriptor stateGroup =
            createFieldDescriptor("STATE_GROUP", FieldKind.STRING, 3);
        IFieldDescriptor stateName = createFieldDescriptor("STATE_NAME", FieldKind.STRING, 1);
        ITableDescriptor stateDimensionTable =
            createTableDescriptor("STATE", new IFieldDescriptor[] { stateId, stateGroup, stateName }, stateId);

        return stateDimensionTable;
    }

    /**
     * Declares the TYPE dimension, keyed on TYPE_ID. WI_TYPE_ID and PREV_WI_TYPE_ID in the changes
     * fact, and the WI_TYPE_ID columns of the views, reference it.
     */
    private ITableDescriptor createTypeDimension() throws TeamRepositoryException {

        // type ...
        IFieldDescriptor typeId = createFieldDescriptor("TYPE_ID", FieldKind.STRING, 2097152);
        // WI_TYPE is the descriptive column next to the TYPE_ID key; both are STRING, matching the
        // STRING WI_TYPE_ID columns that point here.
        IFieldDescriptor workItemType = createFieldDescriptor("WI_TYPE", FieldKind.STRING, 2097155);
        ITableDescriptor typeDimensionTable =
            createTableDescriptor("TYPE", new IFieldDescriptor[] { typeId, workItemType }, typeId);

        return typeDimensionTable;
    }

    /**
     * Declares the PRIORITY dimension, keyed on PRIORITY_ID and built the same way as severity.
     * The WI_PRIORITY_ID and PREV_WI_PRIORITY_ID columns of the facts and views reference it.
     */
    private ITableDescriptor createPriorityDimension() throws TeamRepositoryException {

        // priority ...
        IFieldDescriptor priorityId = createFieldDescriptor("PRIORITY_ID", FieldKind.STRING, 0);
        IFieldDescriptor workItemPriority =
            createFieldDescriptor("WI_PRIORITY", FieldKind.STRING, 3);
        ITableDescriptor priorityDimensionTable =
            createTableDescriptor("PRIORITY", new IFieldDescriptor[] { priorityId, workItemPriority }, priorityId);

        return priorityDimensionTable;
    }

    /**
     * Declares the SEVERITY dimension, keyed on SEVERITY_ID. The WI_SEVERITY_ID and
     * PREV_WI_SEVERITY_ID columns of the facts and views reference it.
     */
    private ITableDescriptor createSeverityDimension() throws TeamRepositoryException {

        // severity ...
        IFieldDescriptor severityId = createFieldDescriptor("SEVERITY_ID", FieldKind.STRING, 0);
        IFieldDescriptor workItemSeverity =
            createFieldDescriptor("WI_SEVERITY", FieldKind.STRING, 3);
        ITableDescriptor severityDimensionTable =
            createTableDescriptor("SEVERITY", new IFieldDescriptor[] { severityId, workItemSeverity }, severityId);

        return severityDimensionTable;
    }

    /**
     * Declares WORKITEM_CHNGS, one row per recorded work item change, keyed on FACT_ID. Each
     * tracked attribute is stored twice: its value after the change, and its value before under a
     * PREV_ name. The views built afterwards store nothing themselves; they derive new counts,
     * change flags and before/after values from these columns by the exact names used here.
     * Renaming a field here therefore means updating every getFieldDescriptor string that reads
     * it.
     */
    private ITableDescriptor createWorkItemChangesFact(ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, ITableDescriptor typeDimensionTable, ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable) throws TeamRepositoryException {

        // current values ...
        IFieldDescriptor wcFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0);
        // TIME_ID is a LONG referencing the shared TIME table below, and it is the second column
        // of the secondary index.
        IFieldDescriptor wcTimeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        // DAY_ID is kept apart from TIME_ID and carries no reference of its own. The new count and
        // change views select DAY_ID and expose it under their own TIME_ID name, while this
        // table's TIME_ID is not used by their SQL.
        IFieldDescriptor wcDayId = createFieldDescriptor("DAY_ID", FieldKind.LONG, 524289);
        // WI_ID is the work item number. NEW_WI_COUNT groups by it to find each item's lowest
        // FACT_ID, and the secondary index starts with it.
        IFieldDescriptor wcWiId = createFieldDescriptor("WI_ID", FieldKind.LONG, 1);
        // The UUID columns hold item ids for project area, team area, category, iteration and
        // owner. Type, state, priority and severity are STRING ids, matching the string keys of
        // their dimensions.
        IFieldDescriptor wcProjectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcTeamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcCategoryId = createFieldDescriptor("CATEGORY_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcIterationId = createFieldDescriptor("ITERATION_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcWiTypeId = createFieldDescriptor("WI_TYPE_ID", FieldKind.STRING, 2097153);
        IFieldDescriptor wcOwnerId = createFieldDescriptor("OWNER_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcWiStateId = createFieldDescriptor("WI_STATE_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcSummary = createFieldDescriptor("SUMMARY", FieldKind.STRING, 1);
        // Counts, duration and time spent are LONG and get SUM aggregation below; identifiers,
        // summary and tags are not aggregated.
        IFieldDescriptor wcCommentCount = createFieldDescriptor("COMMENT_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor wcSubscriberCount = createFieldDescriptor("SUBSCRIBER_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor wcTags = createFieldDescriptor("TAGS", FieldKind.STRING, 33);
        IFieldDescriptor wcDuration = createFieldDescriptor("DURATION", FieldKind.LONG, 4);
        IFieldDescriptor wcTimeSpent = createFieldDescriptor("TIME_SPENT", FieldKind.LONG, 4);

        // previous values ...
        IFieldDescriptor wcPrevTeamAreaId = createFieldDescriptor("PREV_TEAM_AREA_ID", FieldKind.UUID,
            1);
        // The PREV_ columns repeat the current ones one for one. WORKITEM_CHNGS keeps no previous
        // fact, time, day, work item id or project area. The change views compare each current
        // column with its PREV_ partner.
        IFieldDescriptor wcPrevCategoryId = createFieldDescriptor("PREV_CATEGORY_ID", FieldKind.UUID,
            1);
        IFieldDescriptor wcPrevIterationId = createFieldDescriptor("PREV_ITERATION_ID", FieldKind.UUID,
            1);
        IFieldDescriptor wcPrevWiTypeId = createFieldDescriptor("PREV_WI_TYPE_ID", FieldKind.STRING, 2097153);
        IFieldDescriptor wcPrevOwnerId = createFieldDescriptor("PREV_OWNER_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcPrevWiStateId = createFieldDescriptor("PREV_WI_STATE_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcPrevWiPriorityId = createFieldDescriptor("PREV_WI_PRIORITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcPrevWiSeverityId = createFieldDescriptor("PREV_WI_SEVERITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcPrevSummary = createFieldDescriptor("PREV_SUMMARY", FieldKind.STRING, 1);
        IFieldDescriptor wcPrevCommentCount = createFieldDescriptor("PREV_COMMENT_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor wcPrevSubscriberCount = createFieldDescriptor("PREV_SUBSCRIBER_COUNT", FieldKind.LONG, 4);
        IFieldDescriptor wcPrevTags = createFieldDescriptor("PREV_TAGS", FieldKind.STRING, 33);
        IFieldDescriptor wcPrevDuration = createFieldDescriptor("PREV_DURATION", FieldKind.LONG, 4);
        IFieldDescriptor wcPrevTimeSpent = createFieldDescriptor("PREV_TIME_SPENT", FieldKind.LONG, 4);

        // references ...
        wcTimeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        // These references, like TIME's just above, point at tables fetched by getTableDescriptor
        // under the COMMON_SNAPSHOT name. Category, type, state, priority and severity instead
        // point at the dimensions built in this class.
        wcProjectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
        wcTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
        // CATEGORY_ID points at the CATEGORY dimension passed in, which is keyed on a UUID, so the
        // referencing and key columns share a kind.
        wcCategoryId.setReference(categoryDimensionTable);
        wcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
        wcWiTypeId.setReference(typeDimensionTable);
        wcOwnerId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "CONTRIBUTOR"));
        wcWiStateId.setReference(stateDimensionTable);
        wcWiPriorityId.setReference(priorityDimensionTable);
        wcWiSeverityId.setReference(severityDimensionTable);

        // Each PREV_ id references the same table as its current partner, with "PREV_" passed as
        // the second argument of setReference. The 'from' view later publishes these PREV_ values
        // under unprefixed names, with plain references to the same tables.
        wcPrevTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"), "PREV_");
        wcPrevCategoryId.setReference(categoryDimensionTable, "PREV_");
        wcPrevIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"), "PREV_");
        wcPrevWiTypeId.setReference(typeDimensionTable, "PREV_");
        wcPrevOwnerId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "CONTRIBUTOR"), "PREV_");
        wcPrevWiStateId.setReference(stateDimensionTable, "PREV_");
        wcPrevWiPriorityId.setReference(priorityDimensionTable, "PREV_");
        wcPrevWiSeverityId.setReference(severityDimensionTable, "PREV_");

        // aggregation types ...
        wcDuration.setAggregationKind(AggregationKind.SUM);
        // SUM is set on the numeric measures of both the current and previous sets. Summing over
        // change rows adds one copy per row: three change rows of one work item, each with
        // DURATION 4, total 12.
        wcTimeSpent.setAggregationKind(AggregationKind.SUM);
        wcCommentCount.setAggregationKind(AggregationKind.SUM);
        wcSubscriberCount.setAggregationKind(AggregationKind.SUM);
        wcPrevDuration.setAggregationKind(AggregationKind.SUM);
        wcPrevTimeSpent.setAggregationKind(AggregationKind.SUM);
        wcPrevCommentCount.setAggregationKind(AggregationKind.SUM);
        wcPrevSubscriberCount.setAggregationKind(AggregationKind.SUM);

        // text field sizes ...
        wcSummary.setSize(1000);
        // SUMMARY and PREV_SUMMARY are widened to 1000 with setSize; the change views compare
        // these two strings directly to set SUMMARY_CHANGES.
        wcPrevSummary.setSize(1000);

        // secondary index ...
        IIndexDescriptor index = createIndexDescriptor(new IFieldDescriptor[] { wcWiId, wcTimeId });
        // workitem changes

        ITableDescriptor workitemChangesFactTable =
            createTableDescriptor("WORKITEM_CHNGS", new IFieldDescriptor[] { wcFactId, wcTimeId, wcDayId, wcWiId, wcProjectAreaId, wcTeamAreaId,
                wcCategoryId, wcIterationId, wcWiTypeId, wcOwnerId, wcWiStateId, wcWiPriorityId, wcWiSeverityId, wcSummary, wcCommentCount,
                wcSubscriberCount, wcTags, wcDuration, wcTimeSpent, wcPrevTeamAreaId, wcPrevCategoryId, wcPrevIterationId, wcPrevWiTypeId,
                wcPrevOwnerId, wcPrevWiStateId, wcPrevWiPriorityId, wcPrevWiSeverityId, wcPrevSummary, wcPrevCommentCount, wcPrevSubscriberCount,
                wcPrevTags, wcPrevDuration, wcPrevTimeSpent }, wcFactId, new IIndexDescriptor[] { index });

        // The table is keyed on FACT_ID and carries one secondary index over WI_ID then TIME_ID,
        // which serves queries filtering on a work item and ranging over its times. The returned
        // descriptor is what every later changes-based builder receives.
        return workitemChangesFactTable;
    }

    /**
     * Declares WORKITEM_STATES, a real table keyed on FACT_ID. Each row points at a WORKITEM_CHNGS
     * row through WC_FACTID and at a time through TIME_ID. WI_COUNT carries COUNT aggregation, so
     * grouped queries count the state rows falling into each group.
     */
    private ITableDescriptor createWorkItemStatesFact(ITableDescriptor workitemChangesFactTable) throws TeamRepositoryException {

        // current values ...
        IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG,
            524288);
        // TIME_ID references TIME directly, so each state row carries its own time column
        // alongside the change it points at.
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        // WC_FACTID is the only link to a work item's attributes; the states table holds no
        // dimension columns itself.
        IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", FieldKind.LONG, 1);
        IFieldDescriptor wsWiCount = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 1048580);

        // references ...
        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        // This setReference overload takes the target table and a list of the target's column
        // names. The list includes WI_ID, TAGS, DURATION and TIME_SPENT, but not SUMMARY,
        // OWNER_ID, the comment or subscriber counts, or any PREV_ column.
        wcFactId.setReference(workitemChangesFactTable, new String [] {
            "FACT_ID",
            "WI_ID",
            "PROJECT_AREA_ID",
            "TEAM_AREA_ID",
            "CATEGORY_ID",
            "ITERATION_ID",
            "WI_TYPE_ID",
            "WI_STATE_ID",
            "WI_PRIORITY_ID",
            "WI_SEVERITY_ID",
            "TAGS",
            "DURATION",
            "TIME_SPENT",
            "WI_COUNT",
        } );

        // aggregation types ...
        wsWiCount.setAggregationKind(AggregationKind.COUNT);

        // workitem current values

        ITableDescriptor workitemCurrentsFactTable =
            createTableDescriptor("WORKITEM_STATES", new IFieldDescriptor[] { factId, timeId, wcFactId, wsWiCount }, factId);

        // This is the WORKITEM_STATES descriptor that createWSExtFact later selects from under the
        // alias S.
        return workitemCurrentsFactTable;
    }

    /**
     * Declares the NEW_WI_COUNT view, which counts work items by the day and attributes of their
     * first change row. It has no storage of its own: the fields declare its columns and
     * references, and the SELECT text produces its rows from WORKITEM_CHNGS. The key argument is
     * null, so the view has no key field.
     */
    private IViewDescriptor createNewWorkItemCountFact(ITableDescriptor workitemChangesFactTable, ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, ITableDescriptor typeDimensionTable, ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable) throws TeamRepositoryException {

        // new workitem count ...
        IFieldDescriptor nwcTimeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        // Each column keeps the name and reference of its WORKITEM_CHNGS counterpart so the view
        // joins the same dimensions. TIME_ID, declared just above, still references TIME, but the
        // SQL fills it from DAY_ID.
        IFieldDescriptor nwcProjectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor nwcTeamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor nwcCategoryId = createFieldDescriptor("CATEGORY_ID", FieldKind.UUID, 1);
        IFieldDescriptor nwcIterationId = createFieldDescriptor("ITERATION_ID", FieldKind.UUID, 1);
        IFieldDescriptor nwcWiTypeId = createFieldDescriptor("WI_TYPE_ID", FieldKind.STRING, 2097153);
        IFieldDescriptor nwcWiStateId = createFieldDescriptor("WI_STATE_ID", FieldKind.STRING, 1);
        IFieldDescriptor nwcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor nwcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", FieldKind.STRING, 1);
        // TAGS is grouped on as a whole string, so two items with the same tags in a different
        // order land in different groups.
        IFieldDescriptor nwcTags = createFieldDescriptor("TAGS", FieldKind.STRING, 33);
        // WI_COUNT is LONG with SUM aggregation here, because each view row already holds a
        // COUNT(*) that later totals add up.
        IFieldDescriptor nwcWiCount = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 4);

        // references ...
        nwcTimeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        nwcProjectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
        nwcTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
        nwcCategoryId.setReference(categoryDimensionTable);
        nwcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
        nwcWiTypeId.setReference(typeDimensionTable);
        nwcWiStateId.setReference(stateDimensionTable);
        nwcWiPriorityId.setReference(priorityDimensionTable);
        nwcWiSeverityId.setReference(severityDimensionTable);

        // aggregation types ...
        nwcWiCount.setAggregationKind(AggregationKind.SUM);

        // The field array lists the same eleven columns, in the same order, that the SELECT below
        // produces. The AS aliases in that SELECT are taken from these fields' database names.
        IViewDescriptor newWorkItemCountFactView =
            createViewDescriptor("NEW_WI_COUNT", new IFieldDescriptor[] { nwcTimeId, nwcProjectAreaId, nwcTeamAreaId, nwcCategoryId,
                nwcIterationId, nwcWiTypeId, nwcWiStateId, nwcWiPriorityId, nwcWiSeverityId, nwcTags, nwcWiCount }, null);
        // Inner query N takes MIN(FACT_ID) per WI_ID, so the join C.FACT_ID = N.F keeps exactly
        // one WORKITEM_CHNGS row per work item: the one with its lowest fact id. Those rows are
        // grouped by DAY_ID and the nine attribute columns, then counted. Example: item 7 has
        // facts 10, 15 and 20, and item 9 has fact 12. N yields 10 and 12, and if both rows share
        // day and attributes, that group's WI_COUNT is 2. Later change rows never add to the
        // count.
        String select =
            new StringBuilder().append(
                "SELECT C.").append(workitemChangesFactTable.getFieldDescriptor("DAY_ID").getDbName()).append(
                " AS ").append(nwcTimeId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(
                " AS ").append(nwcProjectAreaId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(
                " AS ").append(nwcTeamAreaId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("CATEGORY_ID").getDbName()).append(
                " AS ").append(nwcCategoryId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName()).append(
                " AS ").append(nwcIterationId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName()).append(
                " AS ").append(nwcWiTypeId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                " AS ").append(nwcWiStateId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName()).append(
                " AS ").append(nwcWiPriorityId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName()).append(
                " AS ").append(nwcWiSeverityId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName()).append(
                " AS ").append(nwcTags.getDbName()).append(
                ", COUNT(*) AS ").append(nwcWiCount.getDbName()).append(
                " FROM ").append(workitemChangesFactTable.getQualifiedDbName()).append(
                " C, (SELECT MIN(").append(workitemChangesFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                ") AS F FROM ").append(workitemChangesFactTable.getQualifiedDbName()).append(
                " GROUP BY ").append(workitemChangesFactTable.getFieldDescriptor("WI_ID").getDbName()).append(
                ") N WHERE C.").append(workitemChangesFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                " = N.F GROUP BY C.").append(workitemChangesFactTable.getFieldDescriptor("DAY_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("CATEGORY_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName())
                .toString();
        // Column and table names in the text come from getDbName and getQualifiedDbName rather
        // than being written literally, so the SQL matches whatever database names the descriptors
        // report.
        newWorkItemCountFactView.setSelect(select);

        return newWorkItemCountFactView;
    }

    /**
     * Declares WORKITEM_CHNGS_TO, a view over WORKITEM_CHNGS showing each change row with its
     * after-change attribute values. It adds one 0/1 flag per tracked attribute, telling whether
     * that attribute differs from its PREV_ value. Keyed on FACT_ID, it has one row per changes
     * fact row.
     */
    private IViewDescriptor createWorkItemChangesToFact(ITableDescriptor workitemChangesFactTable, ITableDescriptor categoryDimensionTable,
                                                        ITableDescriptor stateDimensionTable, ITableDescriptor typeDimensionTable,
                                                        ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable)
                                                                                                                                          throws TeamRepositoryException {

        // workitem current values ...
        IFieldDescriptor wcFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0);
        // TIME_ID references TIME but, as in NEW_WI_COUNT, the SELECT fills it from DAY_ID.
        IFieldDescriptor wcTimeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        // The attribute columns mirror WORKITEM_CHNGS's current columns; OWNER_ID and the counts
        // are not carried into this view.
        IFieldDescriptor wcProjectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcTeamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcCategoryId = createFieldDescriptor("CATEGORY_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcIterationId = createFieldDescriptor("ITERATION_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcWiTypeId = createFieldDescriptor("WI_TYPE_ID", FieldKind.STRING, 2097153);
        IFieldDescriptor wcWiStateId = createFieldDescriptor("WI_STATE_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcSummary = createFieldDescriptor("SUMMARY", FieldKind.STRING, 1);
        IFieldDescriptor wcTags = createFieldDescriptor("TAGS", FieldKind.STRING, 33);
        // The *_CHANGES columns are LONG with no reference; each receives 0 or 1 from a CASE in
        // the SELECT.
        IFieldDescriptor wcTeamAreaChanges = createFieldDescriptor("TEAM_AREA_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcCategoryChanges = createFieldDescriptor("CATEGORY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcIterationChanges = createFieldDescriptor("ITERATION_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiTypeChanges = createFieldDescriptor("WI_TYPE_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiStateChanges = createFieldDescriptor("WI_STATE_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiPriorityChanges = createFieldDescriptor("WI_PRIORITY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiSeverityChanges = createFieldDescriptor("WI_SEVERITY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcSummaryChanges = createFieldDescriptor("SUMMARY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcCommentCountChanges = createFieldDescriptor("COMMENT_COUNT_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcSubscriberCountChanges = createFieldDescriptor("SUBSCRIBER_COUNT_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcTagsChanges = createFieldDescriptor("TAGS_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcDurationChanges = createFieldDescriptor("DURATION_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcTimeSpentChanges = createFieldDescriptor("TIME_SPENT_CHANGES", FieldKind.LONG, 0);
        // STATE_GROUP_CHANGES has no column of its own in WORKITEM_CHNGS; it is derived entirely
        // by looking up both states in the STATE dimension.
        IFieldDescriptor wcStateGroupChanges = createFieldDescriptor("STATE_GROUP_CHANGES", FieldKind.LONG, 0);

        // references ...
        wcTimeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        wcProjectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
        wcTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
        wcCategoryId.setReference(categoryDimensionTable);
        wcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
        wcWiTypeId.setReference(typeDimensionTable);
        wcWiStateId.setReference(stateDimensionTable);
        wcWiPriorityId.setReference(priorityDimensionTable);
        wcWiSeverityId.setReference(severityDimensionTable);

        // aggregation types ...
        wcTeamAreaChanges.setAggregationKind(AggregationKind.SUM);
        // These flags, and the team area flag above, get SUM. Totalling WI_STATE_CHANGES over a
        // day's rows gives how many of that day's changes carried a different state from the
        // previous one.
        wcCategoryChanges.setAggregationKind(AggregationKind.SUM);
        wcIterationChanges.setAggregationKind(AggregationKind.SUM);
        wcWiTypeChanges.setAggregationKind(AggregationKind.SUM);
        wcWiStateChanges.setAggregationKind(AggregationKind.SUM);
        wcWiPriorityChanges.setAggregationKind(AggregationKind.SUM);
        wcWiSeverityChanges.setAggregationKind(AggregationKind.SUM);
        wcCommentCountChanges.setAggregationKind(AggregationKind.SUM);
        wcSubscriberCountChanges.setAggregationKind(AggregationKind.SUM);
        wcTagsChanges.setAggregationKind(AggregationKind.SUM);
        wcDurationChanges.setAggregationKind(AggregationKind.SUM);
        wcTimeSpentChanges.setAggregationKind(AggregationKind.SUM);
        wcStateGroupChanges.setAggregationKind(AggregationKind.SUM);

        // view ...
        IViewDescriptor workItemChangesToFactView =
            createViewDescriptor("WORKITEM_CHNGS_TO",
                                 new IFieldDescriptor[] {
                                     wcFactId, wcTimeId, wcProjectAreaId, wcTeamAreaId,
                                     wcCategoryId, wcIterationId, wcWiTypeId,
                                     wcWiStateId, wcWiPriorityId, wcWiSeverityId,
                                     wcSummary, wcTags,
                                     wcTeamAreaChanges, wcCategoryChanges, wcIterationChanges,
                                     wcWiTypeChanges, wcWiStateChanges, wcWiPriorityChanges, wcWiSeverityChanges,
                                     wcSummaryChanges, wcCommentCountChanges, wcSubscriberCountChanges,
                                     wcTagsChanges, wcDurationChanges, wcTimeSpentChanges, wcStateGroupChanges
                                 },
                                 wcFactId);
        // Each change flag is built as CASE WHEN current = previous THEN 0 ELSE 1. A row whose
        // TEAM_AREA_ID equals PREV_TEAM_AREA_ID yields 0, and one whose team area differs yields
        // 1. Under SQL comparison rules, a NULL on either side makes the equality unknown, so it
        // also yields 1. All other columns copy the current values, with DAY_ID exposed as
        // TIME_ID.
        String select =
            new StringBuilder().append(
                "SELECT C.").append(workitemChangesFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                " AS ").append(wcFactId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("DAY_ID").getDbName()).append(
                " AS ").append(wcTimeId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(
                " AS ").append(wcProjectAreaId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(
                " AS ").append(wcTeamAreaId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("CATEGORY_ID").getDbName()).append(
                " AS ").append(wcCategoryId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName()).append(
                " AS ").append(wcIterationId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName()).append(
                " AS ").append(wcWiTypeId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                " AS ").append(wcWiStateId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName()).append(
                " AS ").append(wcWiPriorityId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName()).append(
                " AS ").append(wcWiSeverityId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName()).append(
                " AS ").append(wcSummary.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName()).append(
                " AS ").append(wcTags.getDbName()).append(
                ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TEAM_AREA_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcTeamAreaChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("CATEGORY_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_CATEGORY_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcCategoryChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_ITERATION_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcIterationChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_TYPE_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiTypeChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_STATE_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiStateChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_PRIORITY_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiPriorityChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_SEVERITY_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiSeverityChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_SUMMARY").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcSummaryChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("COMMENT_COUNT").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_COMMENT_COUNT").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcCommentCountChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("SUBSCRIBER_COUNT").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_SUBSCRIBER_COUNT").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcSubscriberCountChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TAGS").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcTagsChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("DURATION").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_DURATION").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcDurationChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("TIME_SPENT").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TIME_SPENT").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcTimeSpentChanges.getDbName()).append(
                         ", (CASE WHEN ((SELECT S.").append(stateDimensionTable.getFieldDescriptor("STATE_GROUP").getDbName()).append(
                         " FROM ").append(stateDimensionTable.getQualifiedDbName()).append(
                         " S WHERE C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                         " = S.").append(stateDimensionTable.getFieldDescriptor("STATE").getDbName()).append(
                         ") = (SELECT S.").append(stateDimensionTable.getFieldDescriptor("STATE_GROUP").getDbName()).append(
                         " FROM ").append(stateDimensionTable.getQualifiedDbName()).append(
                         " S WHERE C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_STATE_ID").getDbName()).append(
                         " = S.").append(stateDimensionTable.getFieldDescriptor("STATE").getDbName()).append(
                         ")) THEN 0 ELSE 1 END) AS ").append(wcStateGroupChanges.getDbName()).append(
                         " FROM ").append(workitemChangesFactTable.getQualifiedDbName()).append(" C")
                .toString();
        // The last CASE in the text above, STATE_GROUP_CHANGES, looks up STATE_GROUP for
        // WI_STATE_ID and for PREV_WI_STATE_ID through two scalar subqueries on the STATE
        // dimension. A move between two states of the same group gives 0 there while
        // WI_STATE_CHANGES gives 1. A state id missing from STATE makes its subquery NULL, so the
        // flag is 1.
        workItemChangesToFactView.setSelect(select);

        return workItemChangesToFactView;
    }

    /**
     * Declares WORKITEM_CHNGS_FROM, the same shape as the 'to' view but describing each change row
     * by its before-change attribute values. Grouping it by category, state and the other
     * attributes sorts changes by what the work item held before them. It is keyed on FACT_ID, and
     * its references match those of the 'to' view.
     */
    private IViewDescriptor createWorkItemChangesFromFact(ITableDescriptor workitemChangesFactTable, ITableDescriptor categoryDimensionTable, ITableDescriptor stateDimensionTable, ITableDescriptor typeDimensionTable, ITableDescriptor priorityDimensionTable, ITableDescriptor severityDimensionTable) throws TeamRepositoryException {

        // workitem previous values ...
        IFieldDescriptor wcFactId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 0);
        // As in the 'to' view, TIME_ID references TIME while the SQL fills it from DAY_ID.
        IFieldDescriptor wcTimeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        IFieldDescriptor wcProjectAreaId = createFieldDescriptor("PROJECT_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcTeamAreaId = createFieldDescriptor("TEAM_AREA_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcCategoryId = createFieldDescriptor("CATEGORY_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcIterationId = createFieldDescriptor("ITERATION_ID", FieldKind.UUID, 1);
        IFieldDescriptor wcWiTypeId = createFieldDescriptor("WI_TYPE_ID", FieldKind.STRING, 2097153);
        IFieldDescriptor wcWiStateId = createFieldDescriptor("WI_STATE_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcWiPriorityId = createFieldDescriptor("WI_PRIORITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcWiSeverityId = createFieldDescriptor("WI_SEVERITY_ID", FieldKind.STRING, 1);
        IFieldDescriptor wcSummary = createFieldDescriptor("SUMMARY", FieldKind.STRING, 1);
        IFieldDescriptor wcTags = createFieldDescriptor("TAGS", FieldKind.STRING, 33);
        IFieldDescriptor wcTeamAreaChanges = createFieldDescriptor("TEAM_AREA_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcCategoryChanges = createFieldDescriptor("CATEGORY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcIterationChanges = createFieldDescriptor("ITERATION_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiTypeChanges = createFieldDescriptor("WI_TYPE_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiStateChanges = createFieldDescriptor("WI_STATE_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiPriorityChanges = createFieldDescriptor("WI_PRIORITY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcWiSeverityChanges = createFieldDescriptor("WI_SEVERITY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcSummaryChanges = createFieldDescriptor("SUMMARY_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcCommentCountChanges = createFieldDescriptor("COMMENT_COUNT_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcSubscriberCountChanges = createFieldDescriptor("SUBSCRIBER_COUNT_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcTagsChanges = createFieldDescriptor("TAGS_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcDurationChanges = createFieldDescriptor("DURATION_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcTimeSpentChanges = createFieldDescriptor("TIME_SPENT_CHANGES", FieldKind.LONG, 0);
        IFieldDescriptor wcStateGroupChanges = createFieldDescriptor("STATE_GROUP_CHANGES", FieldKind.LONG, 0);

        // references ...
        wcTimeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        // Project area references stay the same as in the 'to' view even though the other
        // attribute columns are filled from PREV_ values.
        wcProjectAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "PROJECT_AREA"));
        wcTeamAreaId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TEAM_AREA"));
        wcCategoryId.setReference(categoryDimensionTable);
        wcIterationId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "SMPL_ITER"));
        wcWiTypeId.setReference(typeDimensionTable);
        wcWiStateId.setReference(stateDimensionTable);
        wcWiPriorityId.setReference(priorityDimensionTable);
        wcWiSeverityId.setReference(severityDimensionTable);

        // aggregation types ...
        wcTeamAreaChanges.setAggregationKind(AggregationKind.SUM);
        // These flags, and the team area flag above, get SUM, the same set as in the 'to' view.
        wcCategoryChanges.setAggregationKind(AggregationKind.SUM);
        wcIterationChanges.setAggregationKind(AggregationKind.SUM);
        wcWiTypeChanges.setAggregationKind(AggregationKind.SUM);
        wcWiStateChanges.setAggregationKind(AggregationKind.SUM);
        wcWiPriorityChanges.setAggregationKind(AggregationKind.SUM);
        wcWiSeverityChanges.setAggregationKind(AggregationKind.SUM);
        wcCommentCountChanges.setAggregationKind(AggregationKind.SUM);
        wcSubscriberCountChanges.setAggregationKind(AggregationKind.SUM);
        wcTagsChanges.setAggregationKind(AggregationKind.SUM);
        wcDurationChanges.setAggregationKind(AggregationKind.SUM);
        wcTimeSpentChanges.setAggregationKind(AggregationKind.SUM);
        wcStateGroupChanges.setAggregationKind(AggregationKind.SUM);

        // view ...
        IViewDescriptor workItemChangesFromFactView =
            createViewDescriptor("WORKITEM_CHNGS_FROM",
                                 new IFieldDescriptor[] {
                                     wcFactId, wcTimeId, wcProjectAreaId, wcTeamAreaId,
                                     wcCategoryId, wcIterationId, wcWiTypeId,
                                     wcWiStateId, wcWiPriorityId, wcWiSeverityId,
                                     wcSummary, wcTags,
                                     wcTeamAreaChanges, wcCategoryChanges, wcIterationChanges,
                                     wcWiTypeChanges, wcWiStateChanges, wcWiPriorityChanges, wcWiSeverityChanges,
                                     wcSummaryChanges, wcCommentCountChanges, wcSubscriberCountChanges,
                                     wcTagsChanges, wcDurationChanges, wcTimeSpentChanges, wcStateGroupChanges
                                 },
                                 wcFactId);
        // The SELECT differs from the 'to' view only in its attribute columns. Team area,
        // category, iteration, type, state, priority, severity, summary and tags come from the
        // PREV_ columns. FACT_ID, DAY_ID (as TIME_ID) and PROJECT_AREA_ID stay current, since
        // WORKITEM_CHNGS keeps no previous project area. The change flags are computed exactly as
        // in the 'to' view.
        String select =
            new StringBuilder().append(
                "SELECT C.").append(workitemChangesFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                " AS ").append(wcFactId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("DAY_ID").getDbName()).append(
                " AS ").append(wcTimeId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PROJECT_AREA_ID").getDbName()).append(
                " AS ").append(wcProjectAreaId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TEAM_AREA_ID").getDbName()).append(
                " AS ").append(wcTeamAreaId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_CATEGORY_ID").getDbName()).append(
                " AS ").append(wcCategoryId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_ITERATION_ID").getDbName()).append(
                " AS ").append(wcIterationId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_TYPE_ID").getDbName()).append(
                " AS ").append(wcWiTypeId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_STATE_ID").getDbName()).append(
                " AS ").append(wcWiStateId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_PRIORITY_ID").getDbName()).append(
                " AS ").append(wcWiPriorityId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_SEVERITY_ID").getDbName()).append(
                " AS ").append(wcWiSeverityId.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_SUMMARY").getDbName()).append(
                " AS ").append(wcSummary.getDbName()).append(
                ", C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TAGS").getDbName()).append(
                " AS ").append(wcTags.getDbName()).append(
                ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("TEAM_AREA_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TEAM_AREA_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcTeamAreaChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("CATEGORY_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_CATEGORY_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcCategoryChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("ITERATION_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_ITERATION_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcIterationChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_TYPE_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_TYPE_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiTypeChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_STATE_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiStateChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_PRIORITY_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_PRIORITY_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiPriorityChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("WI_SEVERITY_ID").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_SEVERITY_ID").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcWiSeverityChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("SUMMARY").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_SUMMARY").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcSummaryChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("COMMENT_COUNT").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_COMMENT_COUNT").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcCommentCountChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("SUBSCRIBER_COUNT").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_SUBSCRIBER_COUNT").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcSubscriberCountChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("TAGS").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TAGS").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcTagsChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("DURATION").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_DURATION").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcDurationChanges.getDbName()).append(
                         ", (CASE WHEN (C.").append(workitemChangesFactTable.getFieldDescriptor("TIME_SPENT").getDbName()).append(
                         " = ").append("C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_TIME_SPENT").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(wcTimeSpentChanges.getDbName()).append(
                         ", (CASE WHEN ((SELECT S.").append(stateDimensionTable.getFieldDescriptor("STATE_GROUP").getDbName()).append(
                         " FROM ").append(stateDimensionTable.getQualifiedDbName()).append(
                         " S WHERE C.").append(workitemChangesFactTable.getFieldDescriptor("WI_STATE_ID").getDbName()).append(
                         " = S.").append(stateDimensionTable.getFieldDescriptor("STATE").getDbName()).append(
                         ") = (SELECT S.").append(stateDimensionTable.getFieldDescriptor("STATE_GROUP").getDbName()).append(
                         " FROM ").append(stateDimensionTable.getQualifiedDbName()).append(
                         " S WHERE C.").append(workitemChangesFactTable.getFieldDescriptor("PREV_WI_STATE_ID").getDbName()).append(
                         " = S.").append(stateDimensionTable.getFieldDescriptor("STATE").getDbName()).append(
                         ")) THEN 0 ELSE 1 END) AS ").append(wcStateGroupChanges.getDbName()).append(
                         " FROM ").append(workitemChangesFactTable.getQualifiedDbName()).append(" C")
                .toString();
        // Because only the attribute sources differ, a change row has the same flag values in this
        // view and in WORKITEM_CHNGS_TO, including the STATE_GROUP_CHANGES lookup.
        workItemChangesFromFactView.setSelect(select);

        return workItemChangesFromFactView;
    }

    /**
     * Declares one base extension table, named by tableName and keyed on FACT_ID. For a change
     * (WC_FACTID) and an extension KEY, it holds the value after the change (VAL) and before it
     * (PREV_VAL), both of the given kind. STRING kinds also get NUM and PREV_NUM doubles, take
     * size as their width, and may lose the queryable flag; numeric kinds get SUM on their values.
     * BOOLEAN and TIMESTAMP kinds get neither NUM columns nor aggregation.
     */
    private ITableDescriptor createWCExtFact(ITableDescriptor wcFactTable, String tableName, FieldKind kind, long size) throws TeamRepositoryException {

        // current values ...
        IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 524288);
        // WC_FACTID links each row to a WORKITEM_CHNGS row; the 'to', 'from' and WS_* views read
        // it by this exact name.
        IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", FieldKind.LONG, 1);
        // KEY is a STRING holding the extension's key; the views copy it unchanged.
        IFieldDescriptor key = createFieldDescriptor("KEY", FieldKind.STRING, 2097153);
        // strings longer than 250 are not queryable
        boolean queryable = true;
        // The cutoff is strictly greater than 250. Size 250 stays queryable, so VAL and PREV_VAL
        // get flag 1; size 1000 is not, so they get flag 4. Non-string kinds are always queryable,
        // whatever size is passed.
        if(isString(kind) && size > 250){
            queryable = false;
        }
        IFieldDescriptor val = createFieldDescriptor("VAL", kind, queryable ? 1 : 4);
        IFieldDescriptor prevVal = createFieldDescriptor("PREV_VAL", kind, queryable ? 1 : 4);
        IFieldDescriptor num = null;
        IFieldDescriptor prevNum = null;
        // Only STRING kinds get NUM and PREV_NUM, both created as DOUBLE. They are the only
        // columns of a string table given SUM aggregation.
        if(isString(kind)){
            num = createFieldDescriptor("NUM", FieldKind.DOUBLE, 5);
            prevNum = createFieldDescriptor("PREV_NUM", FieldKind.DOUBLE, 5);
        }

        // references ...
        wcFactId.setReference(wcFactTable);

        // user defined field size ...
        if(isString(kind)){
            // Width comes from size only for strings; for other kinds, the -1 passed by
            // createTableDescriptors is never applied.
            val.setSize(size);
            prevVal.setSize(size);
        }

        // aggregation ...
        if(isNumeric(kind)){
            // isNumeric covers INTEGER, LONG, DOUBLE, FLOAT and BIGDECIMAL, so those tables can be
            // totalled by VAL and PREV_VAL. STRING, BOOLEAN and TIMESTAMP values are not
            // aggregated.
            val.setAggregationKind(AggregationKind.SUM);
            prevVal.setAggregationKind(AggregationKind.SUM);
        }
        // num and prevNum are either both set (STRING) or both null, so these two checks and the
        // layout choice below always agree.
        if(num != null){
            num.setAggregationKind(AggregationKind.SUM);
        }
        if(prevNum != null){
            prevNum.setAggregationKind(AggregationKind.SUM);
        }

        ITableDescriptor table;
        // Non-string tables have five columns. String tables add NUM and PREV_NUM after PREV_VAL,
        // for seven.
        if(num == null && prevNum == null){
            table = createTableDescriptor(tableName, new IFieldDescriptor[] { factId, wcFactId, key, val, prevVal }, factId);
        }
        else{
            table = createTableDescriptor(tableName, new IFieldDescriptor[] { factId, wcFactId, key, val, prevVal, num, prevNum }, factId);
        }

        // The returned table is passed as wcExtFactTable to the matching 'to', 'from' and WS_*
        // builders, which read its FACT_ID, WC_FACTID, KEY, VAL, PREV_VAL and NUM by name.
        return table;
    }

    /**
     * Declares a view named tableName over one base extension table. For each base row it gives
     * the after-change VAL and a CHANGES flag: 0 when VAL equals PREV_VAL, 1 otherwise. The method
     * is declared to return ITableDescriptor but builds an IViewDescriptor, which the return
     * statement shows is accepted as a table descriptor. WC_FACTID references the
     * WORKITEM_CHNGS_TO view.
     */
    private ITableDescriptor createWCExtToFact(ITableDescriptor wcFactTable, ITableDescriptor wcExtFactTable, String tableName, FieldKind kind, long size) throws TeamRepositoryException {

        IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 524288);
        IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", FieldKind.LONG, 1);
        IFieldDescriptor key = createFieldDescriptor("KEY", FieldKind.STRING, 2097153);
        // VAL is created with flag 1 whatever the size, unlike the base table, where strings above
        // 250 get flag 4.
        IFieldDescriptor val = createFieldDescriptor("VAL", kind, 1);
        // CHANGES has no reference, and its SUM totals changed values per group. Example: three
        // rows for one KEY, with VAL 5 and PREV_VAL 5, VAL 7 and PREV_VAL 5, and VAL 7 and
        // PREV_VAL 7, give CHANGES 0, 1 and 0, which sum to 1.
        IFieldDescriptor changes = createFieldDescriptor("CHANGES", FieldKind.LONG, 0);

        wcFactId.setReference(wcFactTable);

        // aggregation ...
        changes.setAggregationKind(AggregationKind.SUM);
        if(isString(kind)){
            // Only strings take the size; for the other kinds here, VAL keeps the width
            // createFieldDescriptor gives it.
            val.setSize(size);
        }

        // The view is keyed on FACT_ID, one row per base extension row, and exposes five columns.
        IViewDescriptor table = createViewDescriptor(tableName, new IFieldDescriptor[] { factId, wcFactId, key, val, changes }, factId);
        // The SELECT copies FACT_ID, WC_FACTID, KEY and VAL from the base table and computes
        // CHANGES with the same CASE as the work item change views. A NULL VAL or PREV_VAL makes
        // the comparison unknown, so CHANGES is 1 in that case. NUM and PREV_NUM are not exposed
        // by this view.
        String select =
            new StringBuilder().append(
                "SELECT C.").append(wcExtFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                " AS ").append(factId.getDbName()).append(
                ", C.").append(wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName()).append(
                " AS ").append(wcFactId.getDbName()).append(
                ", C.").append(wcExtFactTable.getFieldDescriptor("KEY").getDbName()).append(
                " AS ").append(key.getDbName()).append(
                ", C.").append(wcExtFactTable.getFieldDescriptor("VAL").getDbName()).append(
                " AS ").append(val.getDbName()).append(
                ", (CASE WHEN (C.").append(wcExtFactTable.getFieldDescriptor("VAL").getDbName()).append(
                         " = ").append("C.").append(wcExtFactTable.getFieldDescriptor("PREV_VAL").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(changes.getDbName()).append(
                         " FROM ").append(wcExtFactTable.getQualifiedDbName()).append(" C")
                .toString();
        table.setSelect(select);

        return table;
    }

    /**
     * Declares the 'from' counterpart of createWCExtToFact. Fields and references are identical,
     * except that WC_FACTID references the WORKITEM_CHNGS_FROM view and VAL is filled from the
     * base table's PREV_VAL.
     */
    private ITableDescriptor createWCExtFromFact(ITableDescriptor wcFactTable, ITableDescriptor wcExtFactTable, String tableName, FieldKind kind, long size) throws TeamRepositoryException {

        // previous values ...
        IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, 524288);
        IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", FieldKind.LONG, 1);
        IFieldDescriptor key = createFieldDescriptor("KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor val = createFieldDescriptor("VAL", kind, 1);
        IFieldDescriptor changes = createFieldDescriptor("CHANGES", FieldKind.LONG, 0);

        // WC_FACTID references the 'from' view passed in, so grouping by its attributes uses
        // before-change work item values.
        wcFactId.setReference(wcFactTable);

        // aggregation ...
        changes.setAggregationKind(AggregationKind.SUM);
        if(isString(kind)){
            val.setSize(size);
        }

        IViewDescriptor table = createViewDescriptor(tableName, new IFieldDescriptor[] { factId, wcFactId, key, val, changes }, factId);
        // Only the VAL source differs from the 'to' view. CHANGES still compares VAL with
        // PREV_VAL, so a row's flag is the same in the 'to' and 'from' views.
        String select =
            new StringBuilder().append(
                "SELECT C.").append(wcExtFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                " AS ").append(factId.getDbName()).append(
                ", C.").append(wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName()).append(
                " AS ").append(wcFactId.getDbName()).append(
                ", C.").append(wcExtFactTable.getFieldDescriptor("KEY").getDbName()).append(
                " AS ").append(key.getDbName()).append(
                ", C.").append(wcExtFactTable.getFieldDescriptor("PREV_VAL").getDbName()).append(
                " AS ").append(val.getDbName()).append(
                ", (CASE WHEN (C.").append(wcExtFactTable.getFieldDescriptor("VAL").getDbName()).append(
                         " = ").append("C.").append(wcExtFactTable.getFieldDescriptor("PREV_VAL").getDbName()).append(
                         ") THEN 0 ELSE 1 END) AS ").append(changes.getDbName()).append(
                         " FROM ").append(wcExtFactTable.getQualifiedDbName()).append(" C")
                .toString();
        table.setSelect(select);

        return table;
    }

    /**
     * Declares a keyless WS_* view tying each WORKITEM_STATES row to the extension values of the
     * change it points at. TIME_ID and WS_FACTID come from the states table; WC_FACTID, KEY, VAL
     * and, for strings, NUM come from the base extension table. A WI_COUNT column with COUNT
     * aggregation is also declared. wcFactTable is used only as the reference target of WC_FACTID.
     */
    private ITableDescriptor createWSExtFact(ITableDescriptor wcFactTable, ITableDescriptor wsFactTable, ITableDescriptor wcExtFactTable, String tableName, FieldKind kind, long size) throws TeamRepositoryException {

        // current extended values ...
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        // WS_FACTID carries the states table's FACT_ID and is declared without a reference.
        IFieldDescriptor wsFactId = createFieldDescriptor("WS_FACTID", FieldKind.LONG, 1);
        // WC_FACTID is selected from the extension table E; through the join it equals the states
        // row's WC_FACTID.
        IFieldDescriptor wcFactId = createFieldDescriptor("WC_FACTID", FieldKind.LONG, 1);
        // KEY carries the same flag value as the KEY column of the base extension table.
        IFieldDescriptor key = createFieldDescriptor("KEY", FieldKind.STRING, 2097153);
        // strings longer than 250 are not queryable
        boolean queryable = true;
        // Same cutoff as createWCExtFact: only string views with size above 250 get flag 4 on VAL.
        if(isString(kind) && size > 250){
            queryable = false;
        }
        IFieldDescriptor val = createFieldDescriptor("VAL", kind, queryable ? 1 : 4);
        IFieldDescriptor num = null;
        // As in the base table, NUM exists only for STRING kinds. This view has no PREV_VAL or
        // PREV_NUM column.
        if(isString(kind)){
            num = createFieldDescriptor("NUM", FieldKind.DOUBLE, 5);
        }
        // WI_COUNT uses the same flag value and COUNT aggregation as WI_COUNT in WORKITEM_STATES.
        IFieldDescriptor wsWiCount = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 1048580);

        // references ...
        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));
        // WC_FACTID references WORKITEM_CHNGS with a column list like the one in
        // createWorkItemStatesFact, minus WI_ID.
        wcFactId.setReference(wcFactTable, new String [] {
            "FACT_ID",
            "PROJECT_AREA_ID",
            "TEAM_AREA_ID",
            "CATEGORY_ID",
            "ITERATION_ID",
            "WI_TYPE_ID",
            "WI_STATE_ID",
            "WI_PRIORITY_ID",
            "WI_SEVERITY_ID",
            "TAGS",
            "DURATION",
            "TIME_SPENT",
            "WI_COUNT"
        } );

        // aggregation ...
        if(isNumeric(kind)){
            // VAL is summed only for numeric kinds; for strings, NUM is the summed column.
            val.setAggregationKind(AggregationKind.SUM);
        }
        if(num != null){
            num.setAggregationKind(AggregationKind.SUM);
        }
        wsWiCount.setAggregationKind(AggregationKind.COUNT);

        IViewDescriptor table;
        // num decides both the field array here and the optional NUM column in the SELECT below,
        // keeping the two in step: six fields without NUM, seven with it.
        if(num == null){
            table = createViewDescriptor(tableName, new IFieldDescriptor[] { timeId, wsFactId, wcFactId, key, val, wsWiCount }, null);
        }
        else{
            table = createViewDescriptor(tableName, new IFieldDescriptor[] { timeId, wsFactId, wcFactId, key, val, num, wsWiCount }, null);
        }
        // The SELECT joins the states table S to the extension table E on WC_FACTID. Each state
        // row appears once per extension row of its change, and not at all when that change has
        // none. Example: a state row pointing at change 42, which has extension rows for keys a
        // and b, yields two view rows sharing TIME_ID and WS_FACTID. The NUM column is appended
        // only when num was created.
        String select =
            new StringBuilder().append(
                "SELECT S.").append(wsFactTable.getFieldDescriptor("TIME_ID").getDbName()).append(
                " AS ").append(timeId.getDbName()).append(
                ", S.").append(wsFactTable.getFieldDescriptor("FACT_ID").getDbName()).append(
                " AS ").append(wsFactId.getDbName()).append(
                ", E.").append(wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName()).append(
                " AS ").append(wcFactId.getDbName()).append(
                ", E.").append(wcExtFactTable.getFieldDescriptor("KEY").getDbName()).append(
                " AS ").append(key.getDbName()).append(
                ", E.").append(wcExtFactTable.getFieldDescriptor("VAL").getDbName()).append(
                " AS ").append(val.getDbName()).append(
                (num == null ? "" : new StringBuilder(", E.").append(wcExtFactTable.getFieldDescriptor("NUM").getDbName()).append(
                  " AS ").append(num.getDbName()).toString())).append(
                " FROM ").append(wsFactTable.getQualifiedDbName()).append(" S, ").append(wcExtFactTable.getQualifiedDbName()).append(
                                " E WHERE S.").append(wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName()).append(
                                                " = E.").append(wcExtFactTable.getFieldDescriptor("WC_FACTID").getDbName())
                .toString();
        table.setSelect(select);

        return table;
    }

    /**
     * Declares LIVE_WORKITEM_CNT as an item descriptor for IWorkItem items. Its rows are defined
     * by a selection of work item query model fields, not by SQL. The field array and the
     * selection entries added here follow the same order, with 72 of each, so inserting a field
     * means inserting its query model field at the same position. Counts use COUNT aggregation and
     * effort fields use SUM.
     */
    private IItemDescriptor createLiveWorkItemFact() throws TeamRepositoryException {

        IFieldDescriptor itemId = createFieldDescriptor("WI_ITEMID", FieldKind.UUID, 1);
        // WI_ID here is a field of this item descriptor only; it has no reference to
        // WORKITEM_CHNGS or WORKITEMS.
        IFieldDescriptor id = createFieldDescriptor("WI_ID", FieldKind.LONG, 1);
        IFieldDescriptor summary = createFieldDescriptor("SUMMARY", FieldKind.STRING, 1);
        // CREATION_DATE and MODIFIED_DATE are TIMESTAMP fields fed from model.creationDate() and
        // model.modified().
        IFieldDescriptor creationDate = createFieldDescriptor("CREATION_DATE", FieldKind.TIMESTAMP, 1);
        IFieldDescriptor modifiedDate = createFieldDescriptor("MODIFIED_DATE", FieldKind.TIMESTAMP, 1);
        IFieldDescriptor projectAreaName = createFieldDescriptor("PROJECT_AREA_NAME", FieldKind.STRING, 129);
        IFieldDescriptor projectAreaItemId = createFieldDescriptor("PROJECT_AREA_ITEMID", FieldKind.UUID, 16385);
        IFieldDescriptor projectAreaArchived = createFieldDescriptor("PROJECT_AREA_ARCHIVED", FieldKind.BOOLEAN, 8193);
        IFieldDescriptor teamAreaName = createFieldDescriptor("TEAM_AREA_NAME", FieldKind.STRING, 257);
        IFieldDescriptor teamAreaItemId = createFieldDescriptor("TEAM_AREA_ITEMID", FieldKind.UUID, 32769);
        IFieldDescriptor teamAreaArchived = createFieldDescriptor("TEAM_AREA_ARCHIVED", FieldKind.BOOLEAN, 8193);
        // The owner columns are named CONTRIBUTOR_*, and they are filled from model.owner().
        IFieldDescriptor ownerId = createFieldDescriptor("CONTRIBUTOR_USERID", FieldKind.STRING, 1);
        IFieldDescriptor ownerName = createFieldDescriptor("CONTRIBUTOR_NAME", FieldKind.STRING, 513);
        IFieldDescriptor ownerItemId = createFieldDescriptor("CONTRIBUTOR_ITEMID", FieldKind.UUID, 65537);
        IFieldDescriptor ownerArchived = createFieldDescriptor("CONTRIBUTOR_ARCHIVED", FieldKind.BOOLEAN, 1);
        // The creator columns repeat the contributor layout: user id, name, item id and archived
        // flag, fed from model.creator().
        IFieldDescriptor creatorId = createFieldDescriptor("CREATOR_USERID", FieldKind.STRING, 1);
        IFieldDescriptor creatorName = createFieldDescriptor("CREATOR_NAME", FieldKind.STRING, 513);
        IFieldDescriptor creatorItemId = createFieldDescriptor("CREATOR_ITEMID", FieldKind.UUID, 65537);
        IFieldDescriptor creatorArchived = createFieldDescriptor("CREATOR_ARCHIVED", FieldKind.BOOLEAN, 1);
        IFieldDescriptor categoryName = createFieldDescriptor("CATEGORY_NAME", FieldKind.STRING, 1);
        IFieldDescriptor categoryItemId = createFieldDescriptor("CATEGORY_ITEMID", FieldKind.UUID, 1);
        IFieldDescriptor categoryArchived = createFieldDescriptor("CATEGORY_ARCHIVED", FieldKind.BOOLEAN, 8193);
        // ITERATION_ID is a STRING here, unlike the UUID ITERATION_ID in the changes fact, and
        // holds model.target().id(). ITERATION_ITEMID is also a STRING and holds the iteration's
        // item id.
        IFieldDescriptor iterationId = createFieldDescriptor("ITERATION_ID", FieldKind.STRING, 4097);
        IFieldDescriptor iterationName = createFieldDescriptor("ITERATION_NAME", FieldKind.STRING, 2049);
        IFieldDescriptor iterationItemId = createFieldDescriptor("ITERATION_ITEMID", FieldKind.STRING, 1);
        IFieldDescriptor iterationArchived = createFieldDescriptor("ITERATION_ARCHIVED", FieldKind.BOOLEAN, 8193);
        // Type, state, priority and severity are plain STRING fields here, with no reference to
        // the dimension tables built above.
        IFieldDescriptor type = createFieldDescriptor("WI_TYPE", FieldKind.STRING, 2097153);
        IFieldDescriptor state =
            createFieldDescriptor("STATE_NAME", FieldKind.STRING, 1);
        IFieldDescriptor priority = createFieldDescriptor("WI_PRIORITY", FieldKind.STRING, 1);
        IFieldDescriptor severity = createFieldDescriptor("WI_SEVERITY", FieldKind.STRING, 1);
        IFieldDescriptor tags = createFieldDescriptor("TAGS", FieldKind.STRING, 33);
        // DURATION, TIME_SPENT and CORRECTED_ESTIMATE share a flag value and get SUM below.
        IFieldDescriptor duration = createFieldDescriptor("DURATION", FieldKind.LONG, 262145);
        IFieldDescriptor timeSpent = createFieldDescriptor("TIME_SPENT", FieldKind.LONG, 262145);
        IFieldDescriptor correctedEstimate = createFieldDescriptor("CORRECTED_ESTIMATE", FieldKind.LONG, 262145);
        // Each extension kind appears as a KEY and VAL pair fed from the matching extension query
        // fields below. The keys carry the same flag value as the KEY column of the extension
        // tables.
        IFieldDescriptor booleanKey = createFieldDescriptor("BOOLEAN_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor booleanVal = createFieldDescriptor("BOOLEAN_VAL", FieldKind.BOOLEAN, 1);
        IFieldDescriptor integerKey = createFieldDescriptor("INTEGER_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor integerVal = createFieldDescriptor("INTEGER_VAL", FieldKind.INTEGER, 1);
        IFieldDescriptor longKey = createFieldDescriptor("LONG_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor longVal = createFieldDescriptor("LONG_VAL", FieldKind.LONG, 1);
        IFieldDescriptor stringKey =
            createFieldDescriptor("STRING_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor stringVal = createFieldDescriptor("STRING_VAL", FieldKind.STRING, 1);
        IFieldDescriptor timestampKey = createFieldDescriptor("TIMESTAMP_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor timestampVal = createFieldDescriptor("TIMESTAMP_VAL", FieldKind.TIMESTAMP, 1);
        IFieldDescriptor mediumStringKey = createFieldDescriptor("MEDIUM_STRING_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor mediumStringVal = createFieldDescriptor("MEDIUM_STRING_VAL", FieldKind.STRING, 1);
        IFieldDescriptor bigDecimalKey = createFieldDescriptor("BIG_DECIMAL_KEY", FieldKind.STRING, 2097153);
        IFieldDescriptor bigDeciamlVal = createFieldDescriptor("BIG_DECIMAL_VAL", FieldKind.BIGDECIMAL, 1);
        // LARGE_STRING_KEY has no value column in this descriptor; a LARGE_STRING_VAL column is
        // declared in WORKITEM_EXTRA_DATA.
        IFieldDescriptor largeStringKey = createFieldDescriptor("LARGE_STRING_KEY", FieldKind.STRING, 2097153);
        // RESOLUTION and RESOLUTION_DATE are fed from model.internalResolution() and
        // model.resolutionDate().
        IFieldDescriptor resolution = createFieldDescriptor("RESOLUTION", FieldKind.STRING, 1);
        IFieldDescriptor resolutionDate =
            createFieldDescriptor("RESOLUTION_DATE", FieldKind.TIMESTAMP, 1);
        // FOUND_IN holds the found-in target's name, not its id, together with its archived flag.
        IFieldDescriptor foundIn = createFieldDescriptor("FOUND_IN", FieldKind.STRING, 1);
        IFieldDescriptor foundInArchived = createFieldDescriptor("FOUND_IN_ARCHIVED", FieldKind.BOOLEAN, 1);
        IFieldDescriptor startDate = createFieldDescriptor("START_DATE", FieldKind.TIMESTAMP, 1);
        IFieldDescriptor dueDate = createFieldDescriptor("DUE_DATE", FieldKind.TIMESTAMP, 1);
        IFieldDescriptor commentCreatorName = createFieldDescriptor("COMMENT_CREATOR_NAME", FieldKind.STRING, 1);
        IFieldDescriptor commentCreatorItemId = createFieldDescriptor("COMMENT_CREATOR_ITEMID", FieldKind.UUID, 1);
        IFieldDescriptor commentCreatorArchived = createFieldDescriptor("COMMENT_CREATOR_ARCHIVED", FieldKind.BOOLEAN, 1);
        IFieldDescriptor commentCount = createFieldDescriptor("COMMENT_COUNT", FieldKind.LONG, 1);
        IFieldDescriptor subscriberName = createFieldDescriptor("SUBSCRIBER_NAME", FieldKind.STRING, 1);
        IFieldDescriptor subscriberItemId = createFieldDescriptor("SUBSCRIBER_ITEMID", FieldKind.UUID, 1);
        IFieldDescriptor subscriberArchived = createFieldDescriptor("SUBSCRIBER_ARCHIVED", FieldKind.BOOLEAN, 1);
        IFieldDescriptor subscriberCount = createFieldDescriptor("SUBSCRIBER_COUNT", FieldKind.LONG, 1);
        IFieldDescriptor resolverName = createFieldDescriptor("RESOLVER_NAME", FieldKind.STRING, 1);
        IFieldDescriptor resolverItemId = createFieldDescriptor("RESOLVER_ITEMID", FieldKind.UUID, 1);
        IFieldDescriptor resolverArchived = createFieldDescriptor("RESOLVER_ARCHIVED", FieldKind.BOOLEAN, 1);
        IFieldDescriptor approvalState = createFieldDescriptor("APPROVAL_STATE", FieldKind.STRING, 1);
        IFieldDescriptor approvalCount = createFieldDescriptor("APPROVAL_COUNT", FieldKind.LONG, 1);
        IFieldDescriptor approvalApproverName = createFieldDescriptor("APPROVAL_APPROVER_NAME", FieldKind.STRING, 1);
        IFieldDescriptor approvalApproverItemId = createFieldDescriptor("APPROVAL_APPROVER_ITEMID", FieldKind.UUID, 1);
        IFieldDescriptor approvalApproverArchived = createFieldDescriptor("APPROVAL_APPROVER_ARCHIVED", FieldKind.BOOLEAN,
            1);
        // WI_COUNT is fed by model.itemId() at the end of the selection and has COUNT aggregation,
        // so grouped results count item ids.
        IFieldDescriptor count =
            createFieldDescriptor("WI_COUNT",
                FieldKind.LONG,
                0);

        // aggregation types ...
        duration.setAggregationKind(AggregationKind.SUM);
        // Time spent and corrected estimate join duration, just above, as SUM measures.
        timeSpent.setAggregationKind(AggregationKind.SUM);
        correctedEstimate.setAggregationKind(AggregationKind.SUM);
        // Comment, subscriber and approval counts use COUNT. They are fed from the comments'
        // internalId, the subscriptions' itemId and the approvals' internalId, so each counts
        // related entries rather than totalling a stored number.
        commentCount.setAggregationKind(AggregationKind.COUNT);
        subscriberCount.setAggregationKind(AggregationKind.COUNT);
        approvalCount.setAggregationKind(AggregationKind.COUNT);

        count.setAggregationKind(AggregationKind.COUNT);

        // live work items

        IItemDescriptor liveWorkItemFactTable =
            createItemDescriptor("LIVE_WORKITEM_CNT", new IFieldDescriptor[] { itemId, id, summary, creationDate,
                modifiedDate, projectAreaName, projectAreaItemId, projectAreaArchived, teamAreaName, teamAreaItemId, teamAreaArchived, ownerId,
                ownerName, ownerItemId, ownerArchived, creatorId, creatorName, creatorItemId, creatorArchived, categoryName, categoryItemId,
                categoryArchived, iterationName, iterationId, iterationItemId, iterationArchived, type, state, priority, severity, tags, duration,
                timeSpent, correctedEstimate, booleanKey, booleanVal, integerKey, integerVal, longKey, longVal, stringKey, stringVal,
                timestampKey, timestampVal, mediumStringKey, mediumStringVal, bigDecimalKey, bigDeciamlVal, largeStringKey, resolution,
                resolutionDate, foundIn, foundInArchived, startDate, dueDate, commentCreatorName, commentCreatorItemId, commentCreatorArchived,
                commentCount, subscriberName, subscriberItemId, subscriberArchived, subscriberCount, resolverName, resolverItemId,
                resolverArchived, approvalState, approvalCount, approvalApproverName, approvalApproverItemId, approvalApproverArchived, count });
        // setItemType ties the descriptor to work item items; the selection added below supplies
        // one query field for each declared field.
        liveWorkItemFactTable.setItemType(IWorkItem.ITEM_TYPE);

        // ROOT is the root of the work item query model. Every path below navigates from it, so a
        // joined field such as model.owner().name() belongs to the owner of the same work item.
        BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        // The selection list is taken from the descriptor and filled in place; nothing else is set
        // on the descriptor afterwards.
        List<IField> selection = liveWorkItemFactTable.getSelection();
        // WORK ITEM ...
        selection.add(model.itemId());
        // Work item number, summary, creation and modified dates follow the item id, in the same
        // order as the field array.
        selection.add(model.id());
        selection.add(model.summary());
        selection.add(model.creationDate());
        selection.add(model.modified());
        // PROJECT_AREA ...
        selection.add(model.projectArea().name());
        // Project area item id and archived flag complete the three project area fields.
        selection.add(model.projectArea().itemId());
        selection.add(model.projectArea().archived());
        // TEAM_AREA ...
        selection.add(model.category().defaultTeamArea().name());
        // Team area columns are read through the category's default team area, not from a team
        // area attribute of the work item.
        selection.add(model.category().defaultTeamArea().itemId());
        selection.add(model.category().defaultTeamArea().archived());
        // OWNER ...
        selection.add(model.owner().userId());
        selection.add(model.owner().name());
        selection.add(model.owner().itemId());
        selection.add(model.owner().archived());
        // CREATOR ...
        selection.add(model.creator().userId());
        // Creator fields follow the same four-step pattern as the owner fields above them.
        selection.add(model.creator().name());
        selection.add(model.creator().itemId());
        selection.add(model.creator().archived());
        // CATEGORY ...
        selection.add(model.category().name());
        // Category item id and archived flag are read from model.category(), the same category
        // whose default team area fed the team area columns.
        selection.add(model.category().itemId());
        selection.add(model.category().archived());
        // ITERATION ...
        selection.add(model.target().name());
        // The iteration comes from model.target(): its name feeds ITERATION_NAME and its id the
        // STRING ITERATION_ID, matching the order in the field array.
        selection.add(model.target().id());
        selection.add(model.target().itemId());
        selection.add(model.target().archived());
        // TYPE ...
        selection.add(model.workItemType());
        // STATE ...
        selection.add(model.internalState());
        // PRIORITY ...
        selection.add(model.internalPriority());
        // SEVERITY ...
        selection.add(model.internalSeverity());
        // TAGS ...
        selection.add(model.internalTags());
        // DURATION ...
        selection.add(model.duration());
        // TIME_SPENT ...
        selection.add(model.timeSpent());
        // CORRECTED ESTIMATE ...
        selection.add(model.correctedEstimate());
        // EXTENSIONS ... BOOLEAN ...
        selection.add(model.booleanExtensions().key());
        // Each extension value follows its key as a consecutive pair, matching BOOLEAN_KEY then
        // BOOLEAN_VAL in the field array; the same pattern holds for every kind except large
        // strings.
        selection.add(model.booleanExtensions().value());
        // EXTENSIONS ... INTEGER ...
        selection.add(model.intExtensions().key());
        selection.add(model.intExtensions().value());
        // EXTENSIONS ... LONG ...
        selection.add(model.longExtensions().key());
        selection.add(model.longExtensions().value());
        // EXTENSIONS ... STRING ...
        selection.add(model.stringExtensions().key());
        selection.add(model.stringExtensions().value());
        // EXTENSIONS ... TIMESTAMP ...
        selection.add(model.timestampExtensions().key());
        selection.add(model.timestampExtensions().value());
        // EXTENSIONS ... MEDIUM_STRING ...
        selection.add(model.mediumStringExtensions().key());
        selection.add(model.mediumStringExtensions().value());
        // EXTENSIONS ... BIG_DECIMAL ...
        selection.add(model.bigDecimalExtensions().key());
        selection.add(model.bigDecimalExtensions().value());
        // EXTENSIONS ... LARGE_STRING ...
        selection.add(model.largeStringExtensions().key());
        // RESOLUTION ...
        selection.add(model.internalResolution());
        // RESOLUTION DATE ...
        selection.add(model.resolutionDate());
        // FOUND_IN ...
        selection.add(model.foundIn().name());
        // FOUND_IN_ARCHIVED follows the found-in name, fed from the same model.foundIn() path.
        selection.add(model.foundIn().archived());
        // START DATE ...
        selection.add(model.startDate());
        // DUE DATE ...
        selection.add(model.dueDate());
        // COMMENTS ... CREATOR ...
        selection.add(model.internalComments().creator().name());
        // Comment creator item id and archived flag come from internalComments().creator().
        // COMMENT_COUNT is fed from internalComments().internalId() just after, counted by its
        // COUNT aggregation.
        selection.add(model.internalComments().creator().itemId());
        selection.add(model.internalComments().creator().archived());
        // COMMENTS ... COUNT ...
        selection.add(model.internalComments().internalId());
        // SUBSCRIBERS ... NAME ...
        selection.add(model.internalSubscriptions().name());
        // model.internalSubscriptions().itemId() is added twice: once here for SUBSCRIBER_ITEMID,
        // and once after the archived flag for SUBSCRIBER_COUNT. Removing either entry shifts
        // every later selection out of step with the field array.
        selection.add(model.internalSubscriptions().itemId());
        selection.add(model.internalSubscriptions().archived());
        // SUBSCRIBERS ... COUNT ...
        selection.add(model.internalSubscriptions().itemId());
        // RESOLVER ...
        selection.add(model.resolver().name());
        // Resolver item id and archived flag follow the resolver name, all from model.resolver().
        selection.add(model.resolver().itemId());
        selection.add(model.resolver().archived());
        // APPROVALS ... STATE ...
        selection.add(model.internalApprovals().stateIdentifier());
        // APPROVALS ... COUNT ...
        selection.add(model.internalApprovals().internalId());
        // APPROVALS ... APPROVER ...
        selection.add(model.internalApprovals().approver().name());
        // Approval state, approval count and approver columns all navigate internalApprovals();
        // the count is fed by internalId() and counted by COUNT aggregation.
        selection.add(model.internalApprovals().approver().itemId());
        selection.add(model.internalApprovals().approver().archived());
        // WI COUNT
        selection.add(model.itemId());

        // The final selection entry, model.itemId() again, feeds WI_COUNT and makes the 72nd entry
        // line up with the last field.
        return liveWorkItemFactTable;
    }

    /**
     * Declares WORKITEM_EXTRA_DATA, a plain data descriptor with no key and no reference. It holds
     * a work item's description and large string extension entries next to its item id and number.
     */
    private IDataDescriptor createWorkItemExtraDataFact() throws TeamRepositoryException {

        // current values ...
        IFieldDescriptor itemId = createFieldDescriptor("WI_ITEMID", FieldKind.UUID, 1);
        IFieldDescriptor id = createFieldDescriptor("WI_ID", FieldKind.LONG, 1);
        // DESCRIPTION and LARGE_STRING_VAL get flag 0 and no setSize call, so their width is
        // whatever createFieldDescriptor assigns.
        IFieldDescriptor description = createFieldDescriptor("DESCRIPTION", FieldKind.STRING, 0);
        IFieldDescriptor largeStringKey = createFieldDescriptor("LARGE_STRING_KEY", FieldKind.STRING, 1);
        IFieldDescriptor largeStringVal = createFieldDescriptor("LARGE_STRING_VAL", FieldKind.STRING, 0);

        // createDataDescriptor takes no key argument, unlike createTableDescriptor, so rows of
        // this descriptor have no declared key.
        IDataDescriptor table =
            createDataDescriptor("WORKITEM_EXTRA_DATA", new IFieldDescriptor[] { itemId, id, description, largeStringKey, largeStringVal });

        return table;
    }

    /**
     * Declares ENUMERATIONS, a keyless data descriptor listing enumeration literals (LITERAL_ID
     * and LITERAL_NAME) per enumeration and project area.
     */
    private IDataDescriptor createEnumerationsFact() throws TeamRepositoryException {

        // current values ...
        IFieldDescriptor projectAreaItemId = createFieldDescriptor("PROJECT_AREA_ITEMID", FieldKind.UUID, 16385);
        IFieldDescriptor enumerationId = createFieldDescriptor("ENUMERATION_ID", FieldKind.STRING, 1);
        IFieldDescriptor literalId = createFieldDescriptor("LITERAL_ID", FieldKind.STRING, 0);
        IFieldDescriptor literalName = createFieldDescriptor("LITERAL_NAME", FieldKind.STRING, 0);

        IDataDescriptor table =
            createDataDescriptor("ENUMERATIONS", new IFieldDescriptor[] { projectAreaItemId, enumerationId, literalId, literalName });

        return table;
    }

    /**
     * Declares WORKITEM_QUERY_RESULTS, a keyless data descriptor pairing a QUERY_ITEMID with work
     * item item ids, numbers and summaries, plus a WI_COUNT column. No aggregation is set on any
     * of its fields.
     */
    private IDataDescriptor createWorkItemQueryResultsFact() throws TeamRepositoryException {

        // current values ...
        IFieldDescriptor queryItemId = createFieldDescriptor("QUERY_ITEMID", FieldKind.UUID, 1);
        // Only QUERY_ITEMID carries flag 1; the work item columns and WI_COUNT use flag 0.
        IFieldDescriptor wiItemId = createFieldDescriptor("WI_ITEMID", FieldKind.UUID, 0);
        IFieldDescriptor id = createFieldDescriptor("WI_ID", FieldKind.LONG, 0);
        IFieldDescriptor summary = createFieldDescriptor("SUMMARY", FieldKind.STRING, 0);
        IFieldDescriptor count = createFieldDescriptor("WI_COUNT", FieldKind.LONG, 0);

        IDataDescriptor table =
            createDataDescriptor("WORKITEM_QUERY_RESULTS", new IFieldDescriptor[] { queryItemId, wiItemId, id, summary, count });

        return table;
    }

    /**
     * Declares the WORKITEMS dimension, keyed on the work item's UUID. It holds the work item
     * number, a TIME_ID reference to the shared TIME table, and two URL columns.
     */
    private ITableDescriptor createWorkItemsDimension() throws TeamRepositoryException {

        // WI_ITEMID is the key passed to createTableDescriptor below.
        IFieldDescriptor itemId = createFieldDescriptor("WI_ITEMID", FieldKind.UUID, 0);
        IFieldDescriptor id = createFieldDescriptor("WI_ID", FieldKind.LONG, 1);
        IFieldDescriptor timeId = createFieldDescriptor("TIME_ID", FieldKind.LONG, 1);
        IFieldDescriptor url = createFieldDescriptor("URL", FieldKind.STRING, 1);
        IFieldDescriptor md5Url = createFieldDescriptor("MD5_URL", FieldKind.STRING, 1);
        // URL and MD5_URL are widened to 1000 after creation, the same width used for SUMMARY in
        // the changes fact.
        url.setSize(1000);
        md5Url.setSize(1000);
        // Only TIME_ID carries a reference here, to the same COMMON_SNAPSHOT TIME table that the
        // facts use.
        timeId.setReference(getTableDescriptor("COMMON_SNAPSHOT", "TIME"));

        ITableDescriptor table =
            createTableDescriptor("WORKITEMS", new IFieldDescriptor[] { itemId, id, timeId, url, md5Url }, itemId);

        return table;
    }

    /**
     * Returns true only for FieldKind.STRING. kind must not be null, since equals is called on it
     * and a null kind throws NullPointerException.
     */
    private boolean isString(FieldKind kind){
        return kind.equals(FieldKind.STRING);
    }

    /**
     * Decides SUM aggregation in the extension builders: true for INTEGER, LONG, DOUBLE, FLOAT and
     * BIGDECIMAL, false for STRING, BOOLEAN, TIMESTAMP, UUID and any other kind. A null kind
     * throws NullPointerException at the first equals call.
     */
    private boolean isNumeric(FieldKind kind) {
        if (kind.equals(FieldKind.INTEGER) ||
            kind.equals(FieldKind.LONG) ||
            kind.equals(FieldKind.DOUBLE) ||
            kind.equals(FieldKind.FLOAT) ||
            kind.equals(FieldKind.BIGDECIMAL)) {
            return true;
        }
        return false;
    }

}
