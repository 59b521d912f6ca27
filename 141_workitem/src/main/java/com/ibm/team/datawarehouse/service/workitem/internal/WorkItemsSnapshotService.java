/*
 * Copies work item data from the repository into warehouse tables, and also answers on-demand
 * fetches for three tables. A snapshot run fills the category, work item, state, change and
 * daily-state tables in a fixed order. Change facts come from every historical state of each work
 * item modified since the last snapshot: states are grouped by modification time, and each gets
 * one change row plus per-type extension rows, all numbered from one shared set of fact-id
 * counters. Daily state rows are then derived by SQL from the change rows, and deleted work items
 * are processed last. fetchData instead routes by table name to readers that turn repository query
 * results into row arrays.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.workitem.IWorkItemsSnapshotService;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.NullProgressMonitor;

public class WorkItemsSnapshotService extends AbstractSnapshotService implements IWorkItemsSnapshotService {

    /**
     * Labels written into the STATE_GROUP column of STATE rows. insertStateDimensions also files
     * the synthetic "Unassigned" state under the open group.
     */
    private static final String STATE_GROUP_CLOSED_STATES = "CLOSED_STATES"; //$NON-NLS-1$
    private static final String STATE_GROUP_IN_PROGRESS_STATES = "IN_PROGRESS_STATES"; //$NON-NLS-1$
    private static final String STATE_GROUP_OPEN_STATES = "OPEN_STATES"; //$NON-NLS-1$

    /**
     * An owner or category whose item id equals one of these two ids is recorded as NULL_ID in
     * setupWorkItemChangeRecord. That puts such rows with the ones that have no owner or category
     * at all, and with the NULL_ID category row written by populateCategoryTable.
     */
    private static final UUID NULL_CONTRIBUTOR_ITEM_ID = UUID.valueOf("_YNh4MOlsEdq4xpiOKg5hvA"); //$NON-NLS-1$
    private static final UUID NULL_CATEGORY_ITEM_ID = UUID.valueOf("_EaVagOlsEdq72JYdIWx43Q"); //$NON-NLS-1$
    /**
     * 86,400,000 ms, held in an int. Expressions built on it stay within int range: 3 *
     * MILLIS_IN_ONE_DAY / 2 is 129,600,000.
     */
    private static final int MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Runs the steps in an order that later steps rely on. The project area list read here drives
     * both the state dimensions and the per-area change queries. populateWorkItemStatesTable
     * queries WORKITEM_CHNGS by SQL, so it runs after the change facts are produced.
     * deleteWorkItems maps item ids to WI_ID through the WORKITEMS table filled at the start.
     */
    protected void updateSnapshot() throws TeamRepositoryException {
        populateCategoryTable();
        populateWorkItemsTable();

        List<IProjectAreaHandle> projectAreas= new LinkedList<IProjectAreaHandle>();
        // Project areas modified after the inherited SINCE_FOREVER bound are copied into a list
        // and the iterator is closed before any per-area work starts. The finally block closes the
        // iterator even if reading fails.
        ResultIterator i= new ResultIterator(getQueryService(), getProjectAreaTableQuery(), new Object[] {SINCE_FOREVER});
        try {
            while (i.hasNext()) {
                IProjectAreaHandle handle= (IProjectAreaHandle)i.next();
                projectAreas.add(handle);
            }
        } finally {
            i.close();
        }

        // load state names
        populateStateTable(projectAreas);

        // Captured once so the change window in fillInNewStates and the daily snapshot times share
        // the same upper bound.
        long now= System.currentTimeMillis();
        populateWorkItemChangesTable(now, projectAreas);
        populateWorkItemStatesTable(now);
        // Deleted items are handled after the facts are written, so change rows for items deleted
        // in the meantime are also removed in this run.
        deleteWorkItems();
    }

    /**
     * Dispatches on the table name to the three on-demand readers. Any other table yields null.
     * The cursor, batch size and time range arguments are not passed on.
     */
    protected Object[][] fetchData(IDataDescriptor table, IFieldDescriptor[] selectedFields, IFieldDescriptor[] parameterFields, Object[][] parameters, int batchSize, IFieldDescriptor cursorField, Timestamp min, Timestamp max) throws TeamRepositoryException {
        if (table.getName().equals("WORKITEM_EXTRA_DATA")) return fetchWorkItemExtraData(selectedFields, parameterFields, parameters); //$NON-NLS-1$
        if (table.getName().equals("WORKITEM_QUERY_RESULTS")) return fetchWorkItemQueryResults(selectedFields, parameterFields, parameters); //$NON-NLS-1$
        if (table.getName().equals("ENUMERATIONS")) return fetchEnumerations(selectedFields, parameterFields, parameters); //$NON-NLS-1$
        return null;
    }

    /**
     * Builds an item query from the parameter columns, then fetches each matching work item with
     * only the properties the selected columns need. Each selected column keeps its position in
     * the output row, following selectedFields order. Large-string extensions fan one work item
     * out into one row per key/value entry.
     */
    private Object[][] fetchWorkItemExtraData(IFieldDescriptor[] selectedFields, IFieldDescriptor[] parameterFields, Object[][] parameters) throws TeamRepositoryException {
        Set<String> keys= new HashSet<String>();

        BaseWorkItemQueryModel.WorkItemQueryModel w= BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IPredicate predicate= null;
        // parameterFields[i] is paired with parameters[i]. Names other than WI_ITEMID, WI_ID and
        // LARGE_STRING_KEY add no filter.
        for (int i= 0; i < parameterFields.length; i++) {
            IFieldDescriptor parameter= parameterFields[i];
            Object[] values= parameters[i];

            IPredicate p= null;
            if (parameter.getName().equals("WI_ITEMID")) { //$NON-NLS-1$
                UUID[] uuids= new UUID[values.length];
                for (int j= 0; j < values.length; j++) {
                    uuids[j]= UUID.valueOf((String)values[j]);
                }
                p= w.itemId()._in(uuids);
            } else if (parameter.getName().equals("WI_ID")) { //$NON-NLS-1$
                Long[] longs= new Long[values.length];
                for (int j= 0; j < values.length; j++) {
                    longs[j]= ((Number)values[j]).longValue();
                }
                p= w.id()._in(longs);
            } else if (parameter.getName().equals("LARGE_STRING_KEY")) { //$NON-NLS-1$
                String[] strings= new String[values.length];
                for (int j= 0; j < values.length; j++) {
                    String value= (String)values[j];
                    // Requested keys are remembered so that extension entries can be filtered
                    // again per item below, since the query only ensures that some key matches.
                    keys.add(value);
                    strings[j]= value;
                }
                p= w.largeStringExtensions().key()._in(strings);
            }
            // Filters from several parameter columns are ANDed, so WI_ID {5,6} plus
            // LARGE_STRING_KEY {"k"} matches only items 5 or 6 that carry key "k".
            if (p != null) {
                if (predicate == null) {
                    predicate= p;
                } else {
                    predicate= predicate._and(p);
                }
            }
        }

        IItemQuery query= IItemQuery.FACTORY.newInstance(w);
        query.filter(predicate);

        // Maps output columns to the item properties to fetch. Both LARGE_STRING_KEY and
        // LARGE_STRING_VAL need the large string extensions property, so it can be added twice.
        List<String> properties= new ArrayList<String>(selectedFields.length);
        for (IFieldDescriptor field : selectedFields) {
            if (field.getName().equals("WI_ID")) { //$NON-NLS-1$
                properties.add(IWorkItem.ID_PROPERTY);
            } else if (field.getName().equals("DESCRIPTION")) { //$NON-NLS-1$
                properties.add(IWorkItem.DESCRIPTION_PROPERTY);
            } else if (field.getName().equals("LARGE_STRING_KEY") || field.getName().equals("LARGE_STRING_VAL")) { //$NON-NLS-1$ //$NON-NLS-2$
                properties.add(IExtensibleItem.LARGE_STRING_EXTENSIONS_QUERY_PROPERTY);
            }
        }

        List<Object[]> result= new LinkedList<Object[]>();
        ResultIterator i= new ResultIterator(getQueryService(), query, new Object[0]);
        try {
            while (i.hasNext()) {
                IWorkItemHandle h= (IWorkItemHandle)i.next();
                // A null fetch result skips the handle without producing a row.
                IWorkItem workItem= (IWorkItem)fetchItem(h, properties.toArray(new String[properties.size()]));
                if (workItem == null) continue;

                // The row is built in selectedFields order. The key and value positions are only
                // remembered here and filled per extension entry below.
                List<Object> row= new ArrayList<Object>(5);
                int keyIndex= -1;
                int valIndex= -1;
                for (IFieldDescriptor field : selectedFields) {
                    if (field.getName().equals("WI_ITEMID")) { //$NON-NLS-1$
                        row.add(workItem.getItemId().getUuidValue());
                    } else if (field.getName().equals("WI_ID")) { //$NON-NLS-1$
                        row.add(Integer.valueOf(workItem.getId()));
                    } else if (field.getName().equals("DESCRIPTION")) { //$NON-NLS-1$
                        // An item with no HTML description gets an empty string rather than null.
                        String description= ""; //$NON-NLS-1$
                        XMLString htmlDescription= workItem.getHTMLDescription();
                        if (htmlDescription != null) {
                            description= htmlDescription.getPlainText();
                        }
                        row.add(description);
                    } else if (field.getName().equals("LARGE_STRING_KEY")) { //$NON-NLS-1$
                        // Empty-string placeholder that remains in the output if the item has no
                        // extensions to spread over it.
                        row.add(""); //$NON-NLS-1$
                        keyIndex= row.size() - 1;
                    } else if (field.getName().equals("LARGE_STRING_VAL")) { //$NON-NLS-1$
                        row.add(""); //$NON-NLS-1$
                        valIndex= row.size() - 1;
                    }
                }

                Map<String, String> keyVals= ((Item)workItem).getLargeStringExtensions();
                // Fan-out only happens when the item has extensions and a key or value column was
                // selected. Otherwise one row with the placeholders is emitted.
                if (!keyVals.isEmpty() && (keyIndex != -1 || valIndex != -1)) {
                    for (Map.Entry<String, String> e : keyVals.entrySet()) {
                        String key= e.getKey();
                        // With no requested keys every entry passes. With keys {"a"} and
                        // extensions {a, b}, only the "a" entry produces a row.
                        if (!keys.isEmpty() && !keys.contains(key)) continue;

                        String val= e.getValue();
                        // Each entry works on a copy, so the shared base row keeps its
                        // placeholders for the next entry. A null key or value leaves the
                        // placeholder in place.
                        List<Object> subRow= new ArrayList<Object>(row);
                        if (keyIndex != -1 && key != null) subRow.set(keyIndex, key);
                        if (valIndex != -1 && val != null) subRow.set(valIndex, val);

                        result.add(subRow.toArray(new Object[subRow.size()]));
                    }
                } else {
                    result.add(row.toArray(new Object[row.size()]));
                }
            }
        } finally {
            i.close();
        }

        // Rows from all matched items, in iteration order, as a two-dimensional array.
        return result.toArray(new Object[result.size()][]);
    }

    /**
     * Collects the query descriptor ids from the QUERY_ITEMID parameter, deduplicated by the set,
     * and runs each query in turn, appending to one result list.
     */
    private Object[][] fetchWorkItemQueryResults(IFieldDescriptor[] selectedFields, IFieldDescriptor[] parameterFields, Object[][] parameters) throws TeamRepositoryException {
        Set<UUID> uuids= new HashSet<UUID>();
        for (int i= 0; i < parameterFields.length; i++) {
            IFieldDescriptor parameter= parameterFields[i];
            Object[] values= parameters[i];
            if (parameter.getName().equals("QUERY_ITEMID")) { //$NON-NLS-1$
                for (int j= 0; j < values.length; j++) {
                    uuids.add(UUID.valueOf((String)values[j]));
                }
            }
        }

        // Without any QUERY_ITEMID values there is nothing to run, so null is returned instead of
        // an empty array.
        if (uuids.isEmpty()) return null;

        List<Object[]> result= new LinkedList<Object[]>();
        IRepositoryItemService itemService= getItemService();
        for (UUID uuid : uuids) {
            // Each id is fetched as a complete query descriptor before it is executed.
            IQueryDescriptor query= (IQueryDescriptor)itemService.fetchItem(IQueryDescriptor.ITEM_TYPE.createItemHandle(uuid, null), IRepositoryItemService.COMPLETE);
            fetchWorkItemQueryResults(query, selectedFields, result);
        }

        return result.toArray(new Object[result.size()][]);
    }

    /**
     * Runs one stored work item query and appends its rows. Columns appear in a fixed order
     * (QUERY_ITEMID, WI_ITEMID, WI_ID, SUMMARY, WI_COUNT) limited to the selected ones, whatever
     * order selectedFields uses.
     */
    private void fetchWorkItemQueryResults(IQueryDescriptor query, IFieldDescriptor[] selectedFields, List<Object[]> result) throws TeamRepositoryException {
        boolean selectQueryItemId= false;
        boolean selectWiItemId= false;
        boolean selectWiId= false;
        boolean selectSummary= false;
        boolean selectCount= false;
        for (IFieldDescriptor field : selectedFields) {
            if (field.getName().equals("QUERY_ITEMID")) { //$NON-NLS-1$
                selectQueryItemId= true;
            } else if (field.getName().equals("WI_ITEMID")) { //$NON-NLS-1$
                selectWiItemId= true;
            } else if (field.getName().equals("WI_ID")) { //$NON-NLS-1$
                selectWiId= true;
            } else if (field.getName().equals("SUMMARY")) { //$NON-NLS-1$
                selectSummary= true;
            } else if (field.getName().equals("WI_COUNT")) { //$NON-NLS-1$
                selectCount= true;
            }
        }

        // Stays null when QUERY_ITEMID is not selected, and the null is what keeps the column out
        // of the rows below.
        String queryItemId= null;
        if (selectQueryItemId) {
            queryItemId= query.getItemId().getUuidValue();
        }

        IQueryServer workItemQueryServer= getWorkItemQueryService();
        // Acts as the "not requested" marker for the aggregate row; a real count is never
        // negative.
        int count= -1;
        if (selectCount) {
            count= workItemQueryServer.countQueryResults(query, new NullProgressMonitor());
        }

        // Per-item mode: one row per result item. When WI_COUNT is also selected, each row carries
        // 1, so summing the column gives the number of result items.
        if (selectWiItemId || selectWiId || selectSummary) {
            Collection<String> properties= new ArrayList<String>(3);
            if (selectWiItemId) {
                properties.add(IItem.ITEM_ID_PROPERTY);
            }
            if (selectWiId) {
                properties.add(IWorkItem.ID_PROPERTY);
            }
            if (selectSummary) {
                properties.add(IWorkItem.SUMMARY_PROPERTY);
            }

            // The profile limits the resolved items to the properties behind the selected columns.
            ItemProfile<IWorkItem> profile= ItemProfile.createProfile(IWorkItem.ITEM_TYPE, properties);
            IQueryResult<IResolvedResult<IWorkItem>> queryResult= workItemQueryServer.getResolvedQueryResults(query, profile);
            // Raises the result limit to Integer.MAX_VALUE so that every result of the query is
            // read.
            queryResult.setLimit(Integer.MAX_VALUE);
            while (queryResult.hasNext(new NullProgressMonitor())) {
                IResolvedResult<IWorkItem> iResolved= queryResult.next(new NullProgressMonitor());
                IWorkItem workItem= iResolved.getItem();
                List<Object> row= new ArrayList<Object>(4);
                if (queryItemId != null) row.add(queryItemId);
                if (selectWiItemId) {
                    row.add(workItem.getItemId().getUuidValue());
                }
                if (selectWiId) {
                    row.add(Long.valueOf(workItem.getId()));
                }
                if (selectSummary) {
                    // A missing or empty plain-text summary is reported as "Unassigned".
                    String summary= "Unassigned"; //$NON-NLS-1$
                    XMLString xml= workItem.getHTMLSummary();
                    if (xml != null) {
                        String text= xml.getPlainText();
                        if (text != null && text.length() > 0) {
                            summary= text;
                        }
                    }
                    row.add(summary);
                }
                if (selectCount) {
                    row.add(Long.valueOf(1));
                }
                result.add(row.toArray(new Object[row.size()]));
            }
        } else {
            // Aggregate mode: when no work item column is selected, a single row holds the query
            // id and/or the count from countQueryResults.
            List<Object> row= new ArrayList<Object>(2);
            if (queryItemId != null) row.add(queryItemId);
            if (count != -1) row.add(Integer.valueOf(count));
            result.add(row.toArray(new Object[row.size()]));
        }
    }

    /**
     * Reads project area ids and an optional set of enumeration ids from the parameters, then
     * lists the enumerations of each area. An empty ENUMERATION_ID set means every enumeration
     * type.
     */
    private Object[][] fetchEnumerations(IFieldDescriptor[] selectedFields, IFieldDescriptor[] parameterFields, Object[][] parameters) throws TeamRepositoryException {
        List<UUID> projectAreaItemIds = new ArrayList<UUID>(10);
        Set<String> enumerationIds= new HashSet<String>(10);
        for (int i= 0; i < parameterFields.length; i++) {
            IFieldDescriptor parameter= parameterFields[i];
            Object[] values= parameters[i];
            if (parameter.getName().equals("PROJECT_AREA_ITEMID")) { //$NON-NLS-1$
                for (int j= 0; j < values.length; j++) {
                    projectAreaItemIds.add(UUID.valueOf((String)values[j]));
                }
            } else if (parameter.getName().equals("ENUMERATION_ID")) { //$NON-NLS-1$
                for (int j= 0; j < values.length; j++) {
                    enumerationIds.add((String)values[j]);
                }
            }
        }

        // Without any project area there is nothing to scan, so null is returned.
        if (projectAreaItemIds.isEmpty()) return null;

        List<Object[]> result= new LinkedList<Object[]>();
        for (UUID uuid : projectAreaItemIds) {
            fetchEnumerations((IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(uuid, null), enumerationIds, selectedFields, result);
        }

        return result.toArray(new Object[result.size()][]);
    }

    /**
     * Walks the attributes of one project area and emits either one row per literal of each
     * enumeration type, or one row per enumeration when no literal column is selected. Columns
     * follow a fixed order, limited to the selected ones.
     */
    private void fetchEnumerations(IProjectAreaHandle projectArea, Set<String> enumerationIds, IFieldDescriptor[] selectedFields, List<Object[]> result) throws TeamRepositoryException {
        boolean selectProjectAreaItemId= false;
        boolean selectEnumerationId= false;
        boolean selectLiteralId= false;
        boolean selectLiteralName= false;
        for (IFieldDescriptor field : selectedFields) {
            if (field.getName().equals("PROJECT_AREA_ITEMID")) { //$NON-NLS-1$
                selectProjectAreaItemId= true;
            } else if (field.getName().equals("ENUMERATION_ID")) { //$NON-NLS-1$
                selectEnumerationId= true;
            } else if (field.getName().equals("LITERAL_ID")) { //$NON-NLS-1$
                selectLiteralId= true;
            } else if (field.getName().equals("LITERAL_NAME")) { //$NON-NLS-1$
                selectLiteralName= true;
            }
        }

        IWorkItemServer service= getWorkItemService();
        List<IAttribute> attributes= service.findAttributes(projectArea, new NullProgressMonitor());

        // Attribute types already seen in this area. Several attributes can share one enumeration
        // type, and that type should yield its rows only once.
        Set<String> done= new HashSet<String>(10);

        for (IAttribute attribute : attributes) {
            String attributeType= attribute.getAttributeType();
            // The type is marked done before the filters run, so a filtered-out or non-enumeration
            // type is not examined again for later attributes.
            if (done.contains(attributeType)) continue;
            done.add(attributeType);
            if (!enumerationIds.isEmpty() && !enumerationIds.contains(attributeType)) continue;
            if (!AttributeTypes.isEnumerationAttributeType(attributeType)) continue;

            IEnumeration<?> enumeration= service.resolveEnumeration(attribute, new NullProgressMonitor());
            // Literal mode: for an enumeration with literals L1 and L2, two rows of the form
            // [area, type, literal id, literal name] are written, keeping only the selected
            // columns.
            if (selectLiteralId || selectLiteralName) {
                for (ILiteral literal : enumeration.getEnumerationLiterals()) {
                    List<Object> row= new ArrayList<Object>(4);
                    if (selectProjectAreaItemId) row.add(projectArea.getItemId().getUuidValue());
                    if (selectEnumerationId) row.add(attributeType);
                    if (selectLiteralId) row.add(literal.getIdentifier2().getStringIdentifier());
                    if (selectLiteralName) row.add(literal.getName());
                    result.add(row.toArray(new Object[row.size()]));
                }
            } else {
                List<Object> row= new ArrayList<Object>(2);
                if (selectProjectAreaItemId) row.add(projectArea.getItemId().getUuidValue());
                if (selectEnumerationId) row.add(attributeType);
                result.add(row.toArray(new Object[row.size()]));
            }
        }
    }

    /**
     * Writes one CATEGORY row per category, with its name reduced by cleanupCategoryName, followed
     * by a row for NULL_ID named "Unassigned". Change rows point to that row when a work item has
     * no category.
     */
    private void populateCategoryTable() throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("CATEGORY"); //$NON-NLS-1$

        IDataQueryResult result= getQueryService().queryData(getCategoryTableQuery(), new Object[] {SINCE_FOREVER});
        try {
            while (result.hasNext()) {
                IDataRow dataRow= result.nextDataRow();

                IWritableDataRow writableDataRow= createTableRecord(table);
                // Indexes 0, 1 and 2 follow the select order in getCategoryTableQuery: item id,
                // internal category id, archived flag. The internal id serves as the category
                // name.
                writableDataRow.setUUID("CATEGORY_ITEMID", dataRow.getUUID(0)); //$NON-NLS-1$
                writableDataRow.setString("CATEGORY_NAME", dataRow.getString(1)); //$NON-NLS-1$
                writableDataRow.setBoolean("CATEGORY_ARCHIVED", dataRow.getBoolean(2)); //$NON-NLS-1$
                // Runs after CATEGORY_NAME is set, because the cleanup reads that column back from
                // the row.
                cleanupCategoryName(writableDataRow);

                storeTableRecord(table, writableDataRow);
            }
        } finally {
            result.close();
        }

        // fill in the null category
        IWritableDataRow nullCategoryRow= createTableRecord(table);
        // Referenced by the categoryId fallback in setupWorkItemChangeRecord.
        nullCategoryRow.setUUID("CATEGORY_ITEMID", NULL_ID); //$NON-NLS-1$
        nullCategoryRow.setString("CATEGORY_NAME", "Unassigned"); //$NON-NLS-1$ //$NON-NLS-2$
        nullCategoryRow.setBoolean("CATEGORY_ARCHIVED", false); //$NON-NLS-1$
        storeTableRecord(table, nullCategoryRow);
    }

    /**
     * Adds a WORKITEMS row for each work item modified after the last snapshot of this table, with
     * its item id, numeric id, modification time, URL and URL hash. A time dimension record is
     * also created for each modification time.
     */
    private void populateWorkItemsTable() throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("WORKITEMS"); //$NON-NLS-1$

        long lastTime= -1;
        try {
            lastTime= getLastSnapshotTime(table);
        } catch (TeamRepositoryException e) {
            getLog().error(e.getMessage(), e);
        }
        // If the last snapshot time cannot be read, the error is logged and the whole table is
        // skipped for this run rather than failing the snapshot.
        if (lastTime == -1) return;

        // Rows arrive in ascending modification order with columns item id, id and modified, as
        // declared in getWorkItemsTableQuery.
        IDataQueryResult result= getQueryService().queryData(getWorkItemsTableQuery(), new Object[] {new Timestamp(lastTime)});
        try {
            while (result.hasNext()) {
                IDataRow dataRow= result.nextDataRow();

                IWritableDataRow writableDataRow= createTableRecord(table);
                UUID itemId= dataRow.getUUID(0);
                writableDataRow.setUUID("WI_ITEMID", itemId); //$NON-NLS-1$
                int id= dataRow.getInt(1);
                writableDataRow.setLong("WI_ID", id); //$NON-NLS-1$

                // The raw modification time in milliseconds serves as the TIME_ID key.
                long time= dataRow.getTimestamp(2).getTime();
                writableDataRow.setLong("TIME_ID", time); //$NON-NLS-1$

                // An item built locally with just the item id and numeric id, used only as input
                // to Location.namedLocation for the public URL. It is not stored.
                WorkItem workItem= (WorkItem)IWorkItem.ITEM_TYPE.createItem();
                workItem.setItemId(itemId);
                workItem.setId(id);
                String url= Location.namedLocation(workItem, getPublicRepositoryURL()).toString();
                writableDataRow.setString("URL", url); //$NON-NLS-1$
                // The hash is a 32-character lowercase hex string from convertToMD5, or null if
                // hashing failed.
                writableDataRow.setString("MD5_URL", convertToMD5(url)); //$NON-NLS-1$

                getCommonSnapshotService().createOneTimeRecord(time);

                storeTableRecord(table, writableDataRow);
            }
        } finally {
            result.close();
        }
    }

    /**
     * Resolves state group membership once from the repository-wide workflow infos (null project
     * area). For each project area it writes state rows from those global ids, then again from the
     * area's own workflow infos.
     */
    private void populateStateTable(List<IProjectAreaHandle> projectAreas) throws TeamRepositoryException {
        IWorkItemServer service= getWorkItemService();
        ICombinedWorkflowInfos combinedWorkflowInfos= service.findCombinedWorkflowInfos(null, new NullProgressMonitor());
        // state groups: 1 = open, 4 = in progress, 2 = closed
        Identifier<IState>[] openStates= combinedWorkflowInfos.getStateIds(1);
        Identifier<IState>[] inprogressStates= combinedWorkflowInfos.getStateIds(4);
        Identifier<IState>[] closedStates= combinedWorkflowInfos.getStateIds(2);
        // Both passes use the same combined id scheme, so a state known globally and in the area
        // yields rows with the same STATE key.
        for (IProjectAreaHandle projectArea : projectAreas) {
            insertStateDimensions(projectArea, openStates, inprogressStates, closedStates, combinedWorkflowInfos);
            populateStateTable(projectArea);
        }
    }

    /**
     * Same as the loop body above, but with state ids and names taken from this project area's own
     * workflow infos.
     */
    private void populateStateTable(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        IWorkItemServer service= getWorkItemService();
        ICombinedWorkflowInfos combinedWorkflowInfos= service.findCombinedWorkflowInfos(projectArea, new NullProgressMonitor());
        Identifier<IState>[] openStates= combinedWorkflowInfos.getStateIds(1);
        Identifier<IState>[] inprogressStates= combinedWorkflowInfos.getStateIds(4);
        Identifier<IState>[] closedStates= combinedWorkflowInfos.getStateIds(2);

        insertStateDimensions(projectArea, openStates, inprogressStates, closedStates, combinedWorkflowInfos);
    }

    /**
     * Gathers, per project area, every work item state modified since that area's last change
     * snapshot and before now, keyed by modification time. They are then written together so that
     * fact ids follow time order.
     */
    private void populateWorkItemChangesTable(long now, List<IProjectAreaHandle> projectAreas) throws TeamRepositoryException {
        Map<Long, List<IWorkItemHandle>> newStates= new HashMap<Long, List<IWorkItemHandle>>();
        // Shared by every fact written in this run. insertWorkItemType, insertPriority and
        // insertSeverity use it as a cache of dimension rows already inserted.
        Map<Object, Object> context= new HashMap<Object, Object>();
        for (IProjectAreaHandle projectArea : projectAreas) {
            populateWorkitemChangesTable(now, projectArea, newStates);
        }
        // Nothing changed in any area, so no fact ids are read and no transaction runs.
        if (newStates.isEmpty()) return;

        populateWorkItemChangesTable(newStates, context);
    }

    /**
     * Collects the new states of one project area into newStates. The lower bound is the area's
     * own last snapshot time in WORKITEM_CHNGS, so each area is caught up independently.
     */
    private void populateWorkitemChangesTable(long now, IProjectAreaHandle projectArea, Map<Long, List<IWorkItemHandle>> newStates) throws TeamRepositoryException {
        long lastTime= getLastSnapshotTime(getTableDescriptor("WORKITEM_CHNGS"), new IItemHandle[] {projectArea}, true); //$NON-NLS-1$

        // Handles are gathered and the iterator closed before fillInNewStates makes further
        // repository calls for each item.
        List<IWorkItemHandle> modifiedItems= new LinkedList<IWorkItemHandle>();
        ResultIterator i= new ResultIterator(getQueryService(), getWorkItemChangesTableQuery(), new Object[] {projectArea, new Timestamp(lastTime)});
        try {
            while (i.hasNext()) {
                IWorkItemHandle handle= (IWorkItemHandle)i.next();
                modifiedItems.add(handle);
            }
        } finally {
            i.close();
        }

        for (IWorkItemHandle handle : modifiedItems) {
            fillInNewStates(handle, lastTime, now, newStates);
        }
    }

    /**
     * Reads the next free fact id of the change table and of each extension table once. The
     * counters then advance in memory across all transactions of this run, so ids stay unique
     * without asking the tables again.
     */
    private void populateWorkItemChangesTable(Map<Long, List<IWorkItemHandle>> newStates, final Map<Object, Object> context) throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("WORKITEM_CHNGS"); //$NON-NLS-1$
        ITableDescriptor intTable= getTableDescriptor("WC_INT_EXT"); //$NON-NLS-1$
        ITableDescriptor boolTable= getTableDescriptor("WC_BOOL_EXT"); //$NON-NLS-1$
        ITableDescriptor longTable= getTableDescriptor("WC_LONG_EXT"); //$NON-NLS-1$
        ITableDescriptor doubleTable= getTableDescriptor("WC_DOUBLE_EXT"); //$NON-NLS-1$
        ITableDescriptor floatTable= getTableDescriptor("WC_FLOAT_EXT"); //$NON-NLS-1$
        ITableDescriptor stringTable= getTableDescriptor("WC_STRING_EXT"); //$NON-NLS-1$
        ITableDescriptor timestampTable= getTableDescriptor("WC_TIMESTAMP_EXT"); //$NON-NLS-1$
        ITableDescriptor mediumStringTable= getTableDescriptor("WC_MEDIUM_STRING_EXT"); //$NON-NLS-1$
        ITableDescriptor largeStringTable= getTableDescriptor("WC_LARGE_STRING_EXT"); //$NON-NLS-1$
        ITableDescriptor bigDecimalTable= getTableDescriptor("WC_BIGDECIMAL_EXT"); //$NON-NLS-1$

        final FactIds factIds= new FactIds();
        factIds.nextFactId= getNextFactId(table);
        factIds.nextIntFactId= getNextFactId(intTable);
        factIds.nextBoolFactId= getNextFactId(boolTable);
        factIds.nextLongFactId= getNextFactId(longTable);
        factIds.nextDoubleFactId= getNextFactId(doubleTable);
        factIds.nextFloatFactId= getNextFactId(floatTable);
        factIds.nextStringFactId= getNextFactId(stringTable);
        factIds.nextTimestampFactId= getNextFactId(timestampTable);
        factIds.nextMediumStringFactId= getNextFactId(mediumStringTable);
        factIds.nextLargeStringFactId= getNextFactId(largeStringTable);
        factIds.nextBigDecimalFactId= getNextFactId(bigDecimalTable);

        // Sorting the modification times writes facts in chronological order, so fact ids increase
        // with time. For times {300, 100, 200}, the order is 100, 200, 300.
        Set<Long> keySet= newStates.keySet();
        Long[] keys= keySet.toArray(new Long[keySet.size()]);
        Arrays.sort(keys);
        // Records which day and time records were already requested in this run, so that several
        // states in one day create the day record once.
        Set<Long> times= new HashSet<Long>();
        for (Long time : keys) {
            long day= getDay(time.longValue());
            createTimeRecord(day, time.longValue(), times);
            populateWorkItemChangesTable(day, time.longValue(), newStates.get(time), factIds, context);
        }
    }
    
    /**
     * Writes the change facts for all states sharing one modification time in a single
     * transaction. A state that cannot be found is skipped, and a missing predecessor is treated
     * as no previous state.
     */
    private void populateWorkItemChangesTable(final long day, final long time, final List<IWorkItemHandle> newStates, final FactIds factIds, final Map<Object, Object> context) throws TeamRepositoryException {
        final IRepositoryItemService service= getItemService();
        runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                for (IWorkItemHandle stateHandle : newStates) {
                    try {
                        IWorkItem state= (IWorkItem)service.fetchState(stateHandle, IRepositoryItemService.COMPLETE);
                        IWorkItem prevState= null;
                        // The predecessor is the previous historical state of the same work item,
                        // which supplies the PREV_ columns. A null here, as for the first state,
                        // leaves the PREV_ columns at their defaults.
                        IWorkItemHandle prevStateHandle= (IWorkItemHandle)state.getPredecessorState();
                        if (prevStateHandle != null) {
                            try {
                                prevState= (IWorkItem)service.fetchState(prevStateHandle, IRepositoryItemService.COMPLETE);
                            } catch (ItemNotFoundException e) {
                                // ignore
                            }
                        }
                        // Runs inside the transaction, and advances the shared counters in factIds
                        // and the context cache.
                        insertWorkItemChangeFact(day, time, state, prevState, factIds, context);
                    } catch (ItemNotFoundException e) {
                        // ignore
                    }
                }
                return null;
            }
        });
    }

    /**
     * Delegates to the lower-case variant below.
     */
    private void populateWorkItemStatesTable(long now) throws TeamRepositoryException {
        populateWorkitemStatesTable(now);
    }

    /**
     * Writes daily snapshot rows that point each work item at its latest change fact. A gap of
     * less than a day and a half since the last run produces one snapshot at now. Longer gaps are
     * filled with one snapshot per day up to now.
     */
    private void populateWorkitemStatesTable(long now) throws TeamRepositoryException {
        // One-element array, so the anonymous runnables can advance the shared counter across
        // several transactions.
        final long[] nextFactId= new long[] {getNextFactId(getTableDescriptor("WORKITEM_STATES"))}; //$NON-NLS-1$

        long lastTime= getLastSnapshotTime(getTableDescriptor("WORKITEM_STATES")); //$NON-NLS-1$
        // less than a day and a half since the last snapshot
        if (now - lastTime < 3 * MILLIS_IN_ONE_DAY / 2) {
            // One snapshot at now. For example, with the last snapshot 30 hours ago (108,000,000
            // ms < 129,600,000) only this branch runs.
            populateWorkitemStatesTable(now, nextFactId);
            return;
        }

        // Whole days since the last run, with 730 used when no snapshot exists yet (lastTime 0).
        // Example: a gap of 3.2 days gives 3, so snapshots are taken at now−3d, now−2d, now−1d and
        // now, which is four passes. With 730, the loop makes 731 passes.
        long numOfDays= lastTime == 0 ? 730 : (now - lastTime) / MILLIS_IN_ONE_DAY;
        long onePastMidnightLastNight= now - (numOfDays*MILLIS_IN_ONE_DAY);
        for(long time = onePastMidnightLastNight; time <= now; time += MILLIS_IN_ONE_DAY) {
            populateWorkitemStatesTable(time, nextFactId);
        }
    }

    /**
     * Inside one write transaction, registers the time record and then inserts one WORKITEM_STATES
     * row for each work item that has a change fact strictly before time.
     */
    private void populateWorkitemStatesTable(final long time, final long[] nextFactId) throws TeamRepositoryException {
        write(new ITransactionRunner.IRunnable() {
            public Object run(Connection writeConnection) throws TeamRepositoryException {
                try {
                    getCommonSnapshotService().createOneTimeRecord(time);
                    PreparedStatement getWorkItemsStmt= null;
                    ResultSet resultSet= null;
                    try {
                        ITableDescriptor table= getTableDescriptor("WORKITEM_CHNGS"); //$NON-NLS-1$

                        // Greatest-per-group query. The inner select finds, for each WI_ID, the
                        // largest TIME_ID below the parameter, and the join returns the FACT_ID of
                        // the change row at that time. Example: item 7 with changes at 100 and 200
                        // gives the fact at 200 for parameter 250, the fact at 100 for parameter
                        // 150, and nothing for parameter 50. If two rows tie on the maximal
                        // TIME_ID, both facts are returned.
                        getWorkItemsStmt = writeConnection.prepareStatement("SELECT W." + //$NON-NLS-1$
                                table.getFieldDescriptor("FACT_ID").getDbName() + //$NON-NLS-1$
                                " FROM " + table.getQualifiedDbName() + //$NON-NLS-1$
                                " W, " + "(SELECT " + //$NON-NLS-1$ //$NON-NLS-2$
                                table.getFieldDescriptor("WI_ID").getDbName() + //$NON-NLS-1$
                                " AS I, MAX(" + table.getFieldDescriptor("TIME_ID").getDbName() + //$NON-NLS-1$ //$NON-NLS-2$
                                ") AS X FROM " + //$NON-NLS-1$
                                table.getQualifiedDbName() +
                                " WHERE " + //$NON-NLS-1$
                                "(" + table.getFieldDescriptor("TIME_ID").getDbName() + " < ?) GROUP BY " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                table.getFieldDescriptor("WI_ID").getDbName() + //$NON-NLS-1$
                                ") M" + //$NON-NLS-1$
                                " WHERE"  + //$NON-NLS-1$
                                " (W." + table.getFieldDescriptor("WI_ID").getDbName() + " = M.I)" + //$NON-NLS-1$ //$NON-NLS-2$
                                " AND" + //$NON-NLS-1$
                                " (W." + table.getFieldDescriptor("TIME_ID").getDbName() + " = M.X)"); //$NON-NLS-1$ //$NON-NLS-2$

                        // The snapshot time is the exclusive upper bound, so a change made exactly
                        // at time does not count yet.
                        getWorkItemsStmt.setLong(1, time);
                        resultSet= getWorkItemsStmt.executeQuery();
                        // Each returned fact id becomes a new WORKITEM_STATES row numbered from
                        // the shared counter.
                        while (resultSet.next()) {
                            Long factId = resultSet.getLong(1);
                            insertWorkItemCurrentFact(nextFactId, time, factId);
                        }
                    } finally {
                        // The result set is closed before its statement, and both are closed even
                        // when the query throws. SQL errors are rethrown as
                        // TeamRepositoryException.
                        if (resultSet != null)
                            resultSet.close();
                        if (getWorkItemsStmt != null)
                            getWorkItemsStmt.close();
                    }
                } catch (SQLException e) {
                    throw new TeamRepositoryException(e);
                }
                return null;
            }
        }, false);
    }

    /**
     * Two phases. A transaction first lists the item ids of every deleted work item the repository
     * reports since Timestamp(0). A write transaction then removes the WORKITEM_CHNGS rows of each
     * such item, looking up its numeric id in WORKITEMS.
     */
    private void deleteWorkItems() throws TeamRepositoryException {
        List<UUID> items= runInTransaction(true, new ITransactionRunnable<List<UUID>>() {
            public List<UUID> run() throws TeamRepositoryException {
                List<UUID> items= new LinkedList<UUID>();
                IItemQueryResult result= getInternalItemService().fetchDeletedItems(IWorkItem.ITEM_TYPE, new Timestamp(0), null);
                // A null result from fetchDeletedItems is treated as no deleted items.
                if (result == null) return items;
                try {
                    while (result.hasNext()) {
                        IItemHandle item= (IItemHandle)result.nextHandle();
                        // Null handles or handles without an item id are skipped.
                        if (item != null && item.getItemId() != null) items.add(item.getItemId());
                    }
                } finally {
                    result.close();
                }
                return items;
            }
        });
        
        final ITableDescriptor workItemTable= getTableDescriptor("WORKITEMS"); //$NON-NLS-1$
        final ITableDescriptor workItemChangesTable= getTableDescriptor("WORKITEM_CHNGS"); //$NON-NLS-1$
        
        write(new ITransactionRunner.IRunnable() {
            public Object run(Connection connection) throws TeamRepositoryException {
                PreparedStatement findIdStatement= null;
                PreparedStatement deleteItemStatement= null;
                try {
                    // Both statements are prepared once and reused for every deleted item. Only
                    // their parameters change per call.
                    findIdStatement= connection.prepareStatement("SELECT " + workItemTable.getFieldDescriptor("WI_ID").getDbName() + //$NON-NLS-1$ //$NON-NLS-2$
                                " FROM " + workItemTable.getQualifiedDbName() + //$NON-NLS-1$
                                " WHERE " + workItemTable.getFieldDescriptor("WI_ITEMID").getDbName() + " = ?"); //$NON-NLS-1$//$NON-NLS-2$
                    deleteItemStatement= connection.prepareStatement("DELETE FROM " + workItemChangesTable.getQualifiedDbName() + //$NON-NLS-1$
                                " WHERE " + workItemChangesTable.getFieldDescriptor("WI_ID").getDbName() + " = ?"); //$NON-NLS-1$ //$NON-NLS-2$
                    for (UUID item : items) {
                        deleteWorkItem(connection, findIdStatement, deleteItemStatement, item);
                    }
                } catch (SQLException e) {
                    throw new TeamRepositoryException(e.getMessage(), e);
                } finally {
                    // Close failures are swallowed so that one failure does not stop the other
                    // statement from being closed, or hide the original exception.
                    if (findIdStatement != null) try { findIdStatement.close(); } catch (SQLException e) {}
                    if (deleteItemStatement != null) try { deleteItemStatement.close(); } catch (SQLException e) {}
                }
                
                return null;
            }
        }, true);
    }
    
    /**
     * Looks up the numeric work item id stored in WORKITEMS for the given item id, then deletes
     * the change rows with that id. An item that was never written to WORKITEMS leaves id at -1,
     * and nothing is deleted.
     */
    private void deleteWorkItem(Connection connection, PreparedStatement findIdStatement, PreparedStatement deleteItemStatement, UUID item) throws TeamRepositoryException {
        long id= -1;
        ResultSet result= null;
        try {
            findIdStatement.setString(1, item.getUuidValue());
            result= findIdStatement.executeQuery(); // empty result means this item wasn't snapshot
            if (result.next()) {
                id= result.getLong(1);
            }
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        } finally {
            if (result != null) try { result.close(); } catch (SQLException e) {}
        }
        //remove its entry from the workitem change table
        if (id == -1) return;
        
        try {
            // Removes every change row of the item, across all of its snapshot times.
            deleteItemStatement.setLong(1, id);
            deleteItemStatement.execute();
        } catch (SQLException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Writes the open, in-progress and closed state rows of one project area. It also writes a
     * synthetic "Unassigned" open state under the same combined id that setupWorkItemChangeRecord
     * uses when a state has none.
     */
    private void insertStateDimensions(IProjectAreaHandle projectArea, Identifier<IState>[] openStates, Identifier<IState>[] inprogressStates, Identifier<IState>[] closedStates, ICombinedWorkflowInfos combinedWorkflowInfos) throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("STATE"); //$NON-NLS-1$
        insertStateDimensions(table, projectArea, openStates, STATE_GROUP_OPEN_STATES, combinedWorkflowInfos);
        insertStateDimensions(table, projectArea, inprogressStates, STATE_GROUP_IN_PROGRESS_STATES, combinedWorkflowInfos);
        insertStateDimensions(table, projectArea, closedStates, STATE_GROUP_CLOSED_STATES, combinedWorkflowInfos);

        IWritableDataRow tableRecord= createTableRecord(table);
        tableRecord.setString("STATE", getCombinedStateId(projectArea.getItemId(), "Unassigned")); //$NON-NLS-1$ //$NON-NLS-2$
        tableRecord.setString("STATE_GROUP", STATE_GROUP_OPEN_STATES); //$NON-NLS-1$
        tableRecord.setString("STATE_NAME", "Unassigned"); //$NON-NLS-1$ //$NON-NLS-2$
        storeTableRecord(table, tableRecord);
    }

    /**
     * One STATE row per state id that has a name. STATE is the combined id (project area uuid,
     * 's', state id), so equal state ids in different areas stay distinct.
     */
    private void insertStateDimensions(ITableDescriptor table, IProjectAreaHandle projectArea, Identifier<IState>[] states, String stateGroup, ICombinedWorkflowInfos combinedWorkflowInfos) throws TeamRepositoryException {
        for (Identifier<IState> stateId : states) {
            String stateName= combinedWorkflowInfos.getStateName(stateId);
            // Ids whose name cannot be resolved produce no row.
            if (stateName == null) continue;
            String combinedStateId= getCombinedStateId(projectArea.getItemId(), stateId.getStringIdentifier());
            IWritableDataRow tableRecord= createTableRecord(table);
            tableRecord.setString("STATE", combinedStateId); //$NON-NLS-1$
            tableRecord.setString("STATE_GROUP", stateGroup); //$NON-NLS-1$
            tableRecord.setString("STATE_NAME", stateName); //$NON-NLS-1$
            storeTableRecord(table, tableRecord);
        }
    }

    /**
     * Writes one WORKITEM_CHNGS row comparing a state with its predecessor, then the extension
     * rows of every supported type. All of them link back through WC_FACTID = factIds.nextFactId.
     * The counter is advanced only at the end, because the extension writers read it.
     */
    private void insertWorkItemChangeFact(long day, long time, IWorkItem state, IWorkItem prevState, FactIds factIds, Map<Object, Object> context) throws TeamRepositoryException {
        IProjectAreaHandle projectArea= state.getProjectArea();

        ITableDescriptor table= getTableDescriptor("WORKITEM_CHNGS"); //$NON-NLS-1$
        IWritableDataRow record= createTableRecord(table);
        record.setLong("FACT_ID", factIds.nextFactId); //$NON-NLS-1$
        record.setLong("DAY_ID", day); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setLong("WI_ID", state.getId()); //$NON-NLS-1$
        record.setUUID("PROJECT_AREA_ID", projectArea.getItemId()); //$NON-NLS-1$

        // The same helper fills the current columns from state and the PREV_ columns from
        // prevState. The fourteen column names must stay in the parameter order of
        // setupWorkItemChangeRecord.
        setupWorkItemChangeRecord(record, projectArea, state, context,
                                  "TEAM_AREA_ID", "CATEGORY_ID", "ITERATION_ID", "WI_TYPE_ID", "OWNER_ID", "WI_STATE_ID", "WI_PRIORITY_ID", "WI_SEVERITY_ID", "COMMENT_COUNT", "SUBSCRIBER_COUNT", "TAGS", "DURATION", "TIME_SPENT", "SUMMARY"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        // prevState may be null, and the helper then writes defaults: NULL_ID, "Unassigned", 0.
        setupWorkItemChangeRecord(record, projectArea, prevState, context,
                                  "PREV_TEAM_AREA_ID", "PREV_CATEGORY_ID", "PREV_ITERATION_ID", "PREV_WI_TYPE_ID", "PREV_OWNER_ID", "PREV_WI_STATE_ID", "PREV_WI_PRIORITY_ID", "PREV_WI_SEVERITY_ID", "PREV_COMMENT_COUNT", "PREV_SUBSCRIBER_COUNT", "PREV_TAGS", "PREV_DURATION", "PREV_TIME_SPENT", "PREV_SUMMARY"); //$NON-NLS-1$ //$NON-NLS-2$
        storeTableRecord(table, record);

        // Each writer advances its own counter in factIds by the number of rows it wrote.
        insertWorkItemChangeIntExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeBoolExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeLongExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeDoubleExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeFloatExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeStringExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeTimestampExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeMediumStringExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeLargeStringExtFact((Item)state, (Item)prevState, factIds);
        insertWorkItemChangeBigDecimalExtFact((Item)state, (Item)prevState, factIds);
        // Done after the extension rows, so they all carry this change row's fact id.
        factIds.nextFactId++;
    }

    /**
     * Derives the dimension keys and measures of one state and writes them into the given columns.
     * A null state writes only defaults: NULL_ID for ids, "Unassigned" for the state, type,
     * priority, severity, tags and summary, and 0 for the counts, duration and time spent. The
     * state, type, priority and severity keys are combined with the project area id.
     */
    private void setupWorkItemChangeRecord(IWritableDataRow record, IProjectAreaHandle projectArea, IWorkItem state, Map<Object, Object> context, String teamAreaColumn, String categoryColumn, String iterationColumn, String wiTypeColumn, String ownerColumn, String stateColumn, String priorityColumn, String severityColumn, String commentCountColumn, String subscriberCountColumn, String tagsColumn, String durationColumn, String timeSpentColumn, String summaryColumn) throws TeamRepositoryException {
        UUID categoryId= NULL_ID;
        // A null category, or one equal to NULL_CATEGORY_ITEM_ID, is stored as NULL_ID, which
        // matches the "Unassigned" row in CATEGORY.
        if (state != null && state.getCategory() != null) {
            categoryId= state.getCategory().getItemId();
            if (categoryId.equals(NULL_CATEGORY_ITEM_ID)) {
                categoryId= NULL_ID;
            }
        }
        UUID intervalId= NULL_ID;
        if (state != null && state.getTarget() != null) {
            intervalId= state.getTarget().getItemId();
        }
        UUID teamAreaId= NULL_ID;
        // getTeamAreaId gives NULL_ID when the process area is not a team area or the lookup
        // fails.
        if (state != null) {
            teamAreaId= getTeamAreaId(state);
        }
        UUID ownerId= NULL_ID;
        if (state != null && state.getOwner() != null) {
            ownerId= state.getOwner().getItemId();
            if (ownerId.equals(NULL_CONTRIBUTOR_ITEM_ID)) {
                ownerId= NULL_ID;
            }
        }
        String stateId= "Unassigned"; //$NON-NLS-1$
        if (state != null && state.getState2() != null) {
            stateId= state.getState2().getStringIdentifier();
        }
        // A missing state becomes the "Unassigned" id, which matches the extra row written by
        // insertStateDimensions.
        String combinedStateId= getCombinedStateId(projectArea.getItemId(), stateId);
        String workItemTypeId= "Unassigned"; //$NON-NLS-1$
        if (state != null && state.getWorkItemType() != null) {
            workItemTypeId= state.getWorkItemType();
        }
        // Besides returning the combined key, this inserts a TYPE row the first time the key is
        // seen in this run.
        String combinedWorkItemTypeId= insertWorkItemType(projectArea, workItemTypeId, context);
        String priorityId= "Unassigned"; //$NON-NLS-1$
        if (state != null && state.getPriority() != null) {
            priorityId= state.getPriority().getStringIdentifier();
        }
        // Same pattern for priority: the PRIORITY row is inserted the first time the key is seen.
        String combinedPriorityId= insertPriority(projectArea, priorityId, context);
        String severityId= "Unassigned"; //$NON-NLS-1$
        if (state != null && state.getSeverity() != null) {
            severityId= state.getSeverity().getStringIdentifier();
        }
        // Tags are normalised by cleanupTags. For example, [" b", "a", "b"] becomes "{a},{b}". An
        // empty or null list stays "Unassigned".
        String tags= "Unassigned"; //$NON-NLS-1$
        if (state != null) {
            List<String> tagList= state.getTags2();
            if (tagList != null && tagList.size() > 0) {
                tags= cleanupTags(tagList); 
            }
        }
        String summary= "Unassigned"; //$NON-NLS-1$
        if (state != null) {
            XMLString xml= state.getHTMLSummary();
            if (xml != null) {
                String text= xml.getPlainText();
                if (text != null && text.length() > 0) {
                    summary= text;
                }
            }
        }
        // Same pattern for severity: the SEVERITY row is inserted the first time the key is seen.
        String combinedSeverityId= insertSeverity(projectArea, severityId, context);
        // Counts are array lengths. A missing comments or subscriptions object, or a null content
        // array, counts as 0.
        long commentCount= 0;
        if (state != null) {
            IComments comments= state.getComments();
            if (comments != null) {
                IComment[] contents= comments.getContents();
                if (contents != null) {
                    commentCount= contents.length;
                }
            }
        }
        long subscriberCount= 0;
        if (state != null) {
            ISubscriptions subscriptions= state.getSubscriptions();
            if (subscriptions != null) {
                IContributorHandle[] contents= subscriptions.getContents();
                if (contents != null) {
                    subscriberCount= contents.length;
                }
            }
        }
        //prefer the corrected estimate over the plain duration, if set
        long duration=0;
        long timeSpent=0;    
        if(state!=null) {
            duration = state.getDuration();
            // An unset or negative duration counts as 0.
            if (!state.isPropertySet(IWorkItem.DURATION_PROPERTY) || duration < 0) {
                duration=0;
            }
            long correctedEstimate = ((WorkItem)state).getCorrectedEstimate();
            if (!state.isPropertySet(WorkItem.CORRECTED_ESTIMATE_PROPERTY) || correctedEstimate < 0) {
                correctedEstimate=0;
            }
            // A positive corrected estimate replaces the duration. For example, a duration of
            // 3,600,000 and a corrected estimate of 7,200,000 give 7,200,000.
            if(correctedEstimate!=0) {
                duration=correctedEstimate;
            }        
    
            timeSpent = ((WorkItem)state).getTimeSpent();
            if (!state.isPropertySet(WorkItem.TIME_SPENT_PROPERTY) || timeSpent < 0) {
                timeSpent=0;
            }  
            
            //divide by 1000 to go from ms to seconds
            duration= duration/1000;
            // Integer division truncates: 5,400,000 ms becomes 5400 s, and 999 ms becomes 0.
            timeSpent =timeSpent/1000;
        }
        
        // The setters receive whichever column names the caller passed, so this one method fills
        // both the current and the PREV_ columns.
        record.setUUID(teamAreaColumn, teamAreaId);
        record.setUUID(categoryColumn, categoryId);
        record.setUUID(iterationColumn, intervalId);
        record.setString(wiTypeColumn, combinedWorkItemTypeId);
        record.setUUID(ownerColumn, ownerId);
        record.setString(stateColumn, combinedStateId);
        record.setString(priorityColumn, combinedPriorityId);
        record.setString(severityColumn, combinedSeverityId);
        record.setString(summaryColumn, summary);
        record.setLong(commentCountColumn, commentCount);
        record.setLong(subscriberCountColumn, subscriberCount);
        record.setString(tagsColumn, tags);
        record.setLong(durationColumn, duration);
        record.setLong(timeSpentColumn, timeSpent);
    }

    /**
     * Integer extensions. An absent or null value is recorded as -1.
     */
    private void insertWorkItemChangeIntExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        factIds.nextIntFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_INT_EXT"), state == null ? null : state.getIntExtensions(), prevState == null ? null : prevState.getIntExtensions(), Integer.valueOf(-1), factIds.nextIntFactId, factIds.nextFactId, false); //$NON-NLS-1$
    }

    /**
     * Boolean extensions. An absent or null value is recorded as false.
     */
    private void insertWorkItemChangeBoolExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        factIds.nextBoolFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_BOOL_EXT"), state == null ? null : state.getBooleanExtensions(), prevState == null ? null : prevState.getBooleanExtensions(), Boolean.FALSE, factIds.nextBoolFactId, factIds.nextFactId, false); //$NON-NLS-1$
    }

    /**
     * Long extensions. An absent or null value is recorded as -1.
     */
    private void insertWorkItemChangeLongExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        factIds.nextLongFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_LONG_EXT"), state == null ? null : state.getLongExtensions(), prevState == null ? null : prevState.getLongExtensions(), Long.valueOf(-1), factIds.nextLongFactId, factIds.nextFactId, false); //$NON-NLS-1$
    }

    private void insertWorkItemChangeDoubleExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        // no support for doubles
    }

    private void insertWorkItemChangeFloatExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        // no support for floats
    }

    /**
     * String-valued extension kinds (string, medium string, large string) pass true, so their rows
     * also get numeric NUM and PREV_NUM columns parsed by stringToDouble. An absent or null value
     * is "Unassigned".
     */
    private void insertWorkItemChangeStringExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        factIds.nextStringFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_STRING_EXT"), state == null ? null : state.getStringExtensions(), prevState == null ? null : prevState.getStringExtensions(), "Unassigned", factIds.nextStringFactId, factIds.nextFactId, true); //$NON-NLS-1$
    }

    private void insertWorkItemChangeTimestampExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        // Timestamp extensions. An absent or null value is recorded as Timestamp(0).
        factIds.nextTimestampFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_TIMESTAMP_EXT"), state == null ? null : state.getTimestampExtensions(), prevState == null ? null : prevState.getTimestampExtensions(), new Timestamp(0), factIds.nextTimestampFactId, factIds.nextFactId, false); //$NON-NLS-1$
    }

    private void insertWorkItemChangeMediumStringExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        factIds.nextMediumStringFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_MEDIUM_STRING_EXT"), state == null ? null : state.getMediumStringExtensions(), prevState == null ? null : prevState.getMediumStringExtensions(), "Unassigned", factIds.nextMediumStringFactId, factIds.nextFactId, true); //$NON-NLS-1$
    }

    private void insertWorkItemChangeLargeStringExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        factIds.nextLargeStringFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_LARGE_STRING_EXT"), state == null ? null : state.getLargeStringExtensions(), prevState == null ? null : prevState.getLargeStringExtensions(), "Unassigned", factIds.nextLargeStringFactId, factIds.nextFactId, true); //$NON-NLS-1$
    }
    
    private void insertWorkItemChangeBigDecimalExtFact(Item state, Item prevState, FactIds factIds) throws TeamRepositoryException {
        // BigDecimal extensions. An absent or null value is recorded as -1.
        factIds.nextBigDecimalFactId= insertWorkItemChangeExtFact(getTableDescriptor("WC_BIGDECIMAL_EXT"), state == null ? null : state.getBigDecimalExtensions(), prevState == null ? null : prevState.getBigDecimalExtensions(), new BigDecimal(-1), factIds.nextBigDecimalFactId, factIds.nextFactId, false); //$NON-NLS-1$
    }

    /**
     * Writes one row per extension key: first for every key of the current map, then for keys
     * present only in the previous map. Fact ids are numbered from factId upward, and the next
     * free id is returned. Example, default -1 and factId 10: current {a=1, b=2} and previous
     * {b=3, c=4} give rows a 1/-1, b 2/3 and c -1/4, numbered 10 to 12 in map iteration order, and
     * 13 is returned.
     */
    private long insertWorkItemChangeExtFact(ITableDescriptor table, Map<String, Object> map, Map<String, Object> prevMap, Object defaultValue, long factId, long wcFactId, boolean string) throws TeamRepositoryException {
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key= entry.getKey();
                Object value= entry.getValue();
                // A null value in the current map is replaced by the default.
                if (value == null) value= defaultValue;
                Object prevValue= defaultValue;
                // A key missing from the previous map, or no previous state at all, gives the
                // default as PREV_VAL.
                if (prevMap != null && prevMap.containsKey(key)) {
                    prevValue= prevMap.get(key);
                }

                IWritableDataRow record= createTableRecord(table);
                record.setLong("FACT_ID", factId); //$NON-NLS-1$
                record.setLong("WC_FACTID", wcFactId); //$NON-NLS-1$
                record.setString("KEY", key); //$NON-NLS-1$
                record.setObject("VAL", value); //$NON-NLS-1$
                record.setObject("PREV_VAL", prevValue); //$NON-NLS-1$

                // For string kinds the leading number of each value is stored as well. For
                // example, "12.5 days" gives 12.5, while a non-string value gives 0.
                if (string) {
                    if (value instanceof String) {
                        record.setDouble("NUM", stringToDouble((String)value)); //$NON-NLS-1$
                    } else {
                        record.setDouble("NUM", 0); //$NON-NLS-1$
                    }
                    if (prevValue instanceof String) {
                        record.setDouble("PREV_NUM", stringToDouble((String)prevValue)); //$NON-NLS-1$
                    } else {
                        record.setDouble("PREV_NUM", 0); //$NON-NLS-1$
                    }
                }

                storeTableRecord(table, record);

                factId++;
            }
        }

        // Keys that disappeared since the previous state get a row with the default as VAL. That
        // keeps the removal visible as a change.
        if (prevMap != null) {
            for (Map.Entry<String, Object> entry : prevMap.entrySet()) {
                String key= entry.getKey();
                Object prevValue= entry.getValue();
                if (prevValue == null) prevValue= defaultValue;
                if (!map.containsKey(key)) {
                    IWritableDataRow record= createTableRecord(table);
                    record.setLong("FACT_ID", factId); //$NON-NLS-1$
                    record.setLong("WC_FACTID", wcFactId); //$NON-NLS-1$
                    record.setString("KEY", key); //$NON-NLS-1$
                    record.setObject("VAL", defaultValue); //$NON-NLS-1$
                    record.setObject("PREV_VAL", prevValue); //$NON-NLS-1$
                    storeTableRecord(table, record);
                    
                    factId++;
                }
            }
            return factId;
        }
        
        return factId;
    }

    /**
     * Writes one WORKITEM_STATES row linking snapshot time to a change fact, then advances the
     * shared counter held in nextFactId[0].
     */
    private void insertWorkItemCurrentFact(long[] nextFactId, long time, long factId) throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("WORKITEM_STATES"); //$NON-NLS-1$
        IWritableDataRow record= createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setLong("WC_FACTID", factId); //$NON-NLS-1$
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * Returns the combined type key (project area uuid, 't', type id) and inserts its TYPE row
     * only the first time the key appears in context. If the type cannot be found, the raw id
     * becomes the display name.
     */
    private String insertWorkItemType(IProjectAreaHandle projectArea, String workItemTypeId, Map<Object, Object> context) throws TeamRepositoryException {
        String combinedWorkItemTypeId= getCombinedWorkItemTypeId(projectArea.getItemId(), workItemTypeId);
        // containsKey rather than get, because a null lookup result is cached too and must also
        // count as already inserted.
        if (context.containsKey(combinedWorkItemTypeId)) return combinedWorkItemTypeId;

        IWorkItemType workItemType= getWorkItemType(projectArea, workItemTypeId);
        // Cached before the insert, so later states of the same area and type reuse the key
        // without another lookup.
        context.put(combinedWorkItemTypeId, workItemType);
        if (workItemType == null) {
            insertWorkItemType(combinedWorkItemTypeId, workItemTypeId);
        } else {
            insertWorkItemType(combinedWorkItemTypeId, workItemType);
        }
        return combinedWorkItemTypeId;
    }

    /**
     * Falls back to the type identifier when the display name is null or empty.
     */
    private void insertWorkItemType(String workItemTypeId, IWorkItemType workItemType) throws TeamRepositoryException {
        String workItemTypeName= workItemType.getDisplayName();
        if (workItemTypeName == null || workItemTypeName.length() == 0)
            workItemTypeName= workItemType.getIdentifier();
        insertWorkItemType(workItemTypeId, workItemTypeName);
    }

    private void insertWorkItemType(String workItemTypeId, String workItemTypeName) throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("TYPE"); //$NON-NLS-1$
        IWritableDataRow tableRecord= createTableRecord(table);
        tableRecord.setString("TYPE_ID", workItemTypeId); //$NON-NLS-1$
        tableRecord.setString("WI_TYPE", workItemTypeName); //$NON-NLS-1$
        storeTableRecord(table, tableRecord);
    }

    /**
     * Same caching scheme as insertWorkItemType, with combined key (project area uuid, 'p',
     * priority id) and the PRIORITY table.
     */
    private String insertPriority(IProjectAreaHandle projectArea, String priorityId, Map<Object, Object> context) throws TeamRepositoryException {
        String combinedPriorityId= getCombinedPriorityId(projectArea.getItemId(), priorityId);
        if (context.containsKey(combinedPriorityId)) return combinedPriorityId;

        IPriority priority= getPriority(projectArea, priorityId);
        context.put(combinedPriorityId, priority);
        if (priority == null) {
            insertPriority(combinedPriorityId, priorityId);
        } else {
            insertPriority(combinedPriorityId, priority);
        }
        return combinedPriorityId;
    }

    /**
     * Uses the literal's identifier when its name is null or empty.
     */
    private void insertPriority(String priorityId, IPriority priority) throws TeamRepositoryException {
        String priorityName= priority.getName();
        if (priorityName == null || priorityName.length() == 0)
            priorityName= priority.getIdentifier2().getStringIdentifier();
        insertPriority(priorityId, priorityName);
    }

    private void insertPriority(String priorityId, String priorityName) throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("PRIORITY"); //$NON-NLS-1$
        IWritableDataRow tableRecord= createTableRecord(table);
        tableRecord.setString("PRIORITY_ID", priorityId); //$NON-NLS-1$
        tableRecord.setString("WI_PRIORITY", priorityName); //$NON-NLS-1$
        storeTableRecord(table, tableRecord);
    }

    /**
     * Same caching scheme as insertWorkItemType, with combined key (project area uuid, 'v',
     * severity id) and the SEVERITY table.
     */
    private String insertSeverity(IProjectAreaHandle projectArea, String severityId, Map<Object, Object> context) throws TeamRepositoryException {
        String combinedSeverityId= getCombinedSeverityId(projectArea.getItemId(), severityId);
        if (context.containsKey(combinedSeverityId)) return combinedSeverityId;

        ISeverity severity= getSeverity(projectArea, severityId);
        context.put(combinedSeverityId, severity);
        if (severity == null) {
            insertSeverity(combinedSeverityId, severityId);
        } else {
            insertSeverity(combinedSeverityId, severity);
        }
        return combinedSeverityId;
    }

    /**
     * Uses the literal's identifier when its name is null or empty.
     */
    private void insertSeverity(String severityId, ISeverity severity) throws TeamRepositoryException {
        String severityName= severity.getName();
        if (severityName == null || severityName.length() == 0)
            severityName= severity.getIdentifier2().getStringIdentifier();
        insertSeverity(severityId, severityName);
    }

    private void insertSeverity(String severityId, String severityName) throws TeamRepositoryException {
        ITableDescriptor table= getTableDescriptor("SEVERITY"); //$NON-NLS-1$
        IWritableDataRow tableRecord= createTableRecord(table);
        tableRecord.setString("SEVERITY_ID", severityId); //$NON-NLS-1$
        tableRecord.setString("WI_SEVERITY", severityName); //$NON-NLS-1$
        storeTableRecord(table, tableRecord);
    }

    /**
     * Fetches every historical state of the item, reading only the modification time of each.
     * States modified strictly between lastTime and now are added to newStates under their
     * modification time, so states of different items changed at the same millisecond share one
     * list.
     */
    private void fillInNewStates(IWorkItemHandle itemHandle, long lastTime, long now, Map<Long, List<IWorkItemHandle>> newStates) throws TeamRepositoryException {
        IRepositoryItemService service= getItemService();
        IAuditableHandle[] stateHandles= service.fetchAllStates(itemHandle);
        for (IAuditableHandle stateHandle : stateHandles) {
            IWorkItem state= (IWorkItem)service.fetchState(stateHandle, new String[] { IItem.MODIFIED_PROPERTY });
            long modified= state.modified().getTime();
            // Both bounds are exclusive. A state modified exactly at lastTime or at now is not
            // included.
            if (modified > lastTime && modified < now) {
                List<IWorkItemHandle> states= newStates.get(modified);
                if (states == null) {
                    states= new LinkedList<IWorkItemHandle>();
                    newStates.put(modified, states);
                }
                states.add((IWorkItemHandle)stateHandle);
            }
        }
    }

    /**
     * Selects item id, internal category id and archived flag, in the column order
     * populateCategoryTable reads, for categories modified after the given time.
     */
    private IDataQuery getCategoryTableQuery() {
        BaseCategoryQueryModel.CategoryQueryModel c= BaseCategoryQueryModel.CategoryQueryModel.ROOT;
        IDataQuery query= IDataQuery.FACTORY.newInstance(c);
        query.select(c.itemId());
        query.select(c.internalCategoryId());
        query.select(c.archived());
        query.filter(c.modified()._gt(query.newDateTimeArg()));
        return query;
    }

    /**
     * Work item handles for one project area modified after a time. The two arguments are bound in
     * that order by populateWorkitemChangesTable.
     */
    private IItemQuery getWorkItemChangesTableQuery() {
        BaseWorkItemQueryModel.WorkItemQueryModel w= BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IItemQuery query= IItemQuery.FACTORY.newInstance(w);
        query.filter(w.projectArea()._eq(query.newItemHandleArg())._and(w.modified()._gt(query.newDateTimeArg())));
        return query;
    }

    /**
     * Project area handles modified after a time. updateSnapshot passes SINCE_FOREVER.
     */
    private IItemQuery getProjectAreaTableQuery() {
        BaseProjectAreaQueryModel.ProjectAreaQueryModel p= BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery query= IItemQuery.FACTORY.newInstance(p);
        query.filter(p.modified()._gt(query.newDateTimeArg()));
        return query;
    }

    /**
     * Selects item id, numeric id and modification time for work items modified after a time, in
     * ascending order of modification.
     */
    private IDataQuery getWorkItemsTableQuery() {
        BaseWorkItemQueryModel.WorkItemQueryModel w= BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IDataQuery query= IDataQuery.FACTORY.newInstance(w);
        query.select(w.itemId());
        query.select(w.id());
        query.select(w.modified());
        query.filter(w.modified()._gt(query.newDateTimeArg()));
        query.orderByAsc(w.modified());
        return query;
    }

    /**
     * Truncates to the start of the UTC day in milliseconds. For example, 90,000,000 becomes
     * 86,400,000.
     */
    private static long getDay(long time) {
        return (time / MILLIS_IN_ONE_DAY) * MILLIS_IN_ONE_DAY;
    }

    /**
     * Requests a time record for the day and for the exact time, each at most once per set of
     * times. When a state falls exactly on midnight, day equals time and only one record is
     * requested.
     */
    private void createTimeRecord(long day, long time, Set<Long> times) throws TeamRepositoryException {
        if (!times.contains(day)) {
            times.add(day);
            getCommonSnapshotService().createOneTimeRecord(day);
        }
        if (!times.contains(time)) {
            times.add(time);
            getCommonSnapshotService().createOneTimeRecord(time);
        }
    }

    /**
     * Drops the first path segment and trims each remaining segment. For example, "Root/ Web / UI"
     * becomes "Web/UI", and a name with only one segment becomes an empty string. A null or empty
     * name becomes "Unassigned".
     */
    private void cleanupCategoryName(IWritableDataRow dataRow) throws TeamRepositoryException {
        String categoryName= dataRow.getString("CATEGORY_NAME"); //$NON-NLS-1$
        if (categoryName == null || categoryName.length() == 0) {
            // Fill in the null category
            dataRow.setString("CATEGORY_NAME", "Unassigned"); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer newCategoryName= new StringBuffer();
        // StringTokenizer skips empty segments, so "/Root//A" yields the tokens Root and A.
        StringTokenizer token= new StringTokenizer(categoryName, "/"); //$NON-NLS-1$
        if (token.hasMoreTokens()) {
            token.nextToken(); // skip the root category
        }
        while (token.hasMoreTokens()) {
            if (newCategoryName.length() != 0) {
                newCategoryName.append('/');
            }
            newCategoryName.append(token.nextToken().trim());
        }

        dataRow.setString("CATEGORY_NAME", newCategoryName.toString()); //$NON-NLS-1$
    }

    /**
     * Returns the item id of the process area the work item belongs to, but only when it is a team
     * area. Otherwise, or if the lookup throws anything, NULL_ID is returned.
     */
    private UUID getTeamAreaId(IWorkItem workItem) {
        UUID teamAreaId=NULL_ID;
        
        try {
            IWorkItemServer service= getWorkItemService();
            IProcessAreaHandle processArea=service.findProcessArea(workItem,null);
            if(processArea!=null&&processArea instanceof ITeamAreaHandle) {
                teamAreaId=processArea.getItemId();
            }
        } catch (Exception e) {
            teamAreaId=NULL_ID;
        }
        return teamAreaId;
    }
    
    /**
     * Returns null when the type is not found, so the caller stores the raw id as the name.
     */
    private IWorkItemType getWorkItemType(IProjectAreaHandle projectArea, String workItemTypeId) throws TeamRepositoryException {
        try {
            IWorkItemServer service= getWorkItemService();
            return service.findWorkItemType(projectArea, workItemTypeId, new NullProgressMonitor());
        } catch (ItemNotFoundException e) {
            return null;
        }
    }

    /**
     * Resolves the priority attribute's enumeration in the project area and looks up the literal
     * by id. An ItemNotFoundException becomes null.
     */
    private IPriority getPriority(IProjectAreaHandle projectArea, String priorityId) throws TeamRepositoryException {
        try {
            IWorkItemServer service= getWorkItemService();
            IEnumeration enumeration= service.resolveEnumeration(service.findAttribute(projectArea, IWorkItem.PRIORITY_PROPERTY, new NullProgressMonitor()), new NullProgressMonitor());
            return (IPriority)(enumeration.findEnumerationLiteral(Identifier.create(IPriority.class, priorityId)));
        } catch (ItemNotFoundException e) {
            return null;
        }
    }

    /**
     * Same as getPriority, but for the severity attribute.
     */
    private ISeverity getSeverity(IProjectAreaHandle projectArea, String severityId) throws TeamRepositoryException {
        try {
            IWorkItemServer service= getWorkItemService();
            IEnumeration enumeration= service.resolveEnumeration(service.findAttribute(projectArea, IWorkItem.SEVERITY_PROPERTY, new NullProgressMonitor()), new NullProgressMonitor());
            return (ISeverity)(enumeration.findEnumerationLiteral(Identifier.create(ISeverity.class, severityId)));
        } catch (ItemNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds a project-scoped key: project area uuid, a kind letter, then the id. The letter keeps
     * state ('s'), type ('t'), priority ('p') and severity ('v') keys of one area apart.
     */
    private String getCombinedStateId(UUID projectAreaId, String stateId) {
        StringBuffer buffer= new StringBuffer();
        buffer.append(projectAreaId.getUuidValue()).append('s').append(stateId);
        return buffer.toString();
    }

    private String getCombinedWorkItemTypeId(UUID projectAreaId, String workItemTypeId) {
        StringBuffer buffer= new StringBuffer();
        buffer.append(projectAreaId.getUuidValue()).append('t').append(workItemTypeId);
        return buffer.toString();
    }

    private String getCombinedPriorityId(UUID projectAreaId, String priorityId) {
        StringBuffer buffer= new StringBuffer();
        buffer.append(projectAreaId.getUuidValue()).append('p').append(priorityId);
        return buffer.toString();
    }

    private String getCombinedSeverityId(UUID projectAreaId, String severityId) {
        StringBuffer buffer= new StringBuffer();
        buffer.append(projectAreaId.getUuidValue()).append('v').append(severityId);
        return buffer.toString();
    }
    
    /**
     * Trims, removes duplicates and sorts the tags, then wraps each in braces and joins them with
     * commas. For example, ["x", " a", "x "] becomes "{a},{x}".
     */
    private String cleanupTags(List<String> tags) {
        Set<String> s= new HashSet<String>(tags.size());
        for (String t : tags) {
            s.add(t.trim());
        }
        List<String> l= new ArrayList<String>(s);
        Collections.sort(l);
        StringBuffer b= new StringBuffer();
        for (String t : l) {
            if (b.length() > 0) {
                b.append(',');
            }
            b.append('{');
            b.append(t);
            b.append('}');
        }
        return b.toString();
    }

    /**
     * Looks up the work item service, the query service and the internal item service through the
     * inherited getService.
     */
    private IWorkItemServer getWorkItemService() {
        return (IWorkItemServer)getService(IWorkItemServer.class);
    }

    private IQueryServer getWorkItemQueryService() {
        return (IQueryServer)getService(IQueryServer.class);
    }
    
    private IInternalRepositoryItemService getInternalItemService() {
        return (IInternalRepositoryItemService)getService(IInternalRepositoryItemService.class);
    }

    /**
     * Next free fact id per target table, seeded from the tables before writing starts. They are
     * updated in place by the change fact writers, so one instance must be shared by all writes of
     * a run.
     */
    private static class FactIds {
        public long nextFactId= 0;
        public long nextIntFactId= 0;
        public long nextBoolFactId= 0;
        public long nextLongFactId= 0;
        public long nextDoubleFactId= 0;
        public long nextFloatFactId= 0;
        public long nextStringFactId= 0;
        public long nextTimestampFactId= 0;
        public long nextMediumStringFactId= 0;
        public long nextLargeStringFactId= 0;
        public long nextBigDecimalFactId= 0;
    }

    /**
     * Parses the leading run of digits, '.' and ',' after trimming. Otherwise it returns 0.0, or
     * when Double.parseDouble rejects the prefix. Examples: "12.5kg" gives 12.5, "abc" gives 0.0,
     * and "1,000" or "1.2.3" give 0.0 because the parse fails.
     */
    private Double stringToDouble(String s) {
        if (s != null) {
            s= s.trim();
            int index= -1;
            for (int i= 0; i < s.length(); i++) {
                char c= s.charAt(i);
                if (Character.isDigit(c)) {
                    // index ends as the length of the prefix minus one, since the loop stops at
                    // the first other character.
                    index++;
                } else if (c == '.') {
                    index++;
                } else if (c == ',') {
                    index++;
                } else {
                    break;
                }
            }
            if (index != -1) {
                try {
                    return Double.parseDouble(s.substring(0, index + 1));
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return Double.valueOf(0.0);
    }

    /**
     * Lowercase hex digits indexed by nibble value.
     */
    private static final char hexChars[] = {
                         '0', '1', '2', '3', '4', '5', '6', '7',
                         '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
                        };

    /**
     * One digest instance created when the class is loaded. It is null if the platform does not
     * provide MD5.
     */
    private static final MessageDigest MD5 = getMD5MessageDigest();

    private static MessageDigest getMD5MessageDigest()
    {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException nsae)
        {
        }
        return md5;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of url as 32 lowercase hex characters, two per byte. It
     * returns null when the digest is not 16 bytes or the encoding is unavailable.
     */
    private static String convertToMD5(String url)
    {
        String md5Url = null;
        try
        {
            byte[] digest = MD5.digest(url.getBytes("UTF-8"));
            if (digest != null && digest.length == 16 /*128 bits*/)
            {
                char result[] = new char[32 /*byte-hex, so double the number of bytes*/];
                int j = 0;
                for (int i = 0; i < 16 /*128 bits*/; i++)
                {
                    // The byte is sign-extended when promoted to int, so the shift is masked with
                    // 0x0F to keep only the high nibble. Byte 0xA7 (-89) gives 10 and then 7, so
                    // "a7" is appended.
                    result[j++] = hexChars [ (digest[i] >>> 4) & 0x0F];
                    result[j++] = hexChars [ digest[i] & 0x0F];
                }
                md5Url = new String(result);
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return md5Url;
    }
}
