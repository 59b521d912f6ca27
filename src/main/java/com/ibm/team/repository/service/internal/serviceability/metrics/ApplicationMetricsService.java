/*
 * Gathers repository usage metrics: contributor and project area counts split by archived flag,
 * per-project details, per-project work item counts by type with attachment totals, and
 * per-item-type storage figures read with raw SQL. Most methods build a grouped IDataQuery over an
 * item query model and read its rows through IQueryService. The per-project methods first collect
 * every project area UUID with getProjectUUIDs, then fetch each project area and run more queries
 * filtered by its item id. Services are looked up through getService on every accessor call, and
 * item types are resolved by namespace and simple name from the item type registry. activate and
 * deactivate register and deregister JVM beans for the lifetime of the service.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.serviceability.AbstractApplicationMetrics;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The private accessors resolve the query, item and primitive transaction services declared here;
 * the class is published under IApplicationMetricsService.
 */
@Service(
    requiredServices = {
        IInternalTransactionService.class,
        IRepositoryItemService.class,
        IQueryService.class,
        IInternalPrimitiveTransactionService.class
    },
    provides = @ProvidesService(service=IApplicationMetricsService.class)
)
public class ApplicationMetricsService extends AbstractService implements IApplicationMetricsService {

    /**
     * Return the sum of the count for each type
     * @param types the list of work item type metrics data
     * @return total count
     */
    private int sum(List<WorkItemTypeData> types) {
        // An empty list gives 0; counts of 3 and 5 give 8.
        int total = 0;
        for(WorkItemTypeData type: types) {
            total += type.getCount();
        }
        return total;
    }

    @Override
    protected void activate() {
        // Base activation runs before the bean registration, and any Exception from the
        // registration is swallowed, so it cannot make activation fail.
        super.activate();
        try {
			//Register the JVM beans
			AbstractApplicationMetrics.crossRegisterJVMBeans();
		} catch (Exception e) {
			//Registration failures are ignored
		}
    }

    @Override
    protected void deactivate() {
        // Base deactivation runs first; the deregistration below is not wrapped in a try, so an
        // exception from it leaves this method.
        super.deactivate();
        //Unregister the JVM beans for this bundle
		AbstractApplicationMetrics.deregisterJVMBeans();
    }

    /**
     * Gets the work item type instance counts
     * @param projectHandle the project area handle, or null for all project areas
     * @return the list of the work item type metrics data
     * @throws TeamRepositoryException
     */
    private List<WorkItemTypeData> getWorkItemTypes(IItemHandle projectHandle) throws TeamRepositoryException {

        // Stays empty and is returned as is when the WorkItem type is not in the registry, so sum
        // over it gives 0.
        List<WorkItemTypeData> byTypeList = new ArrayList<WorkItemTypeData>();

        IItemType type = getWorkItemType();
        if (type == null) {
            return byTypeList;
        }

        // With a null projectHandle no filter is added and every project area is counted;
        // otherwise the single UUID argument is bound from args by position.
        IDynamicItemQueryModel queryModel = (IDynamicItemQueryModel) type.getQueryModel();
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        List<Object> args = new ArrayList<Object>();
        if (projectHandle != null) {
            IUUIDField projectIdField = (IUUIDField)queryModel.getReference("projectArea").getField("itemId") ;
            query.filter(projectIdField._eq(query.newUUIDArg()));
            args.add(projectHandle.getItemId());
        }

        // Grouping by work item type makes each row one type: column 0 is the type string and
        // column 1 its count.
        IField typeField = queryModel.getField("workItemType");
        query.groupBy(typeField);
        query.select(typeField, query.count());

        // Pages are read 512 rows at a time; fetchPage continues from the page token and next
        // start position until hasNext is false, so for example 600 types arrive as 512 rows and
        // then 88.
        int pageSize = 512;
        IDataQueryPage page = getQueryService().queryData(query, args.toArray(), pageSize);
        while (true) {
            for (int i=0; i<page.getSize(); i++) {
                WorkItemTypeData byType = new WorkItemTypeData();
                byType.setType(page.getRow(i).getString(0));
                byType.setCount(page.getRow(i).getInt(1));
                byTypeList.add(byType);
            }
            if (page.hasNext() == false)
                break;
            page = (IDataQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
        }

        return byTypeList;
    }

    private AttachmentsData getAttachmentsMetrics(
            IItemHandle projectHandle
            ) throws TeamRepositoryException {

        // Returned with its default values when the Attachment type is not registered.
        AttachmentsData metrics = new AttachmentsData();

        IItemType type = getAttachmentType();
        if (type == null) {
            return metrics;
        }

        IDynamicItemQueryModel queryModel = (IDynamicItemQueryModel) type.getQueryModel();
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);

        List<Object> args = new ArrayList<Object>();
        if (projectHandle != null) {
            IUUIDField projectIdField = (IUUIDField)queryModel.getReference("projectArea").getField("itemId") ;
            query.filter(projectIdField._eq(query.newUUIDArg()));
            args.add(projectHandle.getItemId());
        }

        // No groupBy is set, so the query is one aggregate over all matching attachments: count in
        // column 0 and the summed content length in column 1; a page size of 1 holds that single
        // row.
        IField contentLengthField = queryModel.getReference("content").getField("contentLength");
        query.select(query.count(), query.sum(contentLengthField));

        IDataQueryPage page = getQueryService().queryData(query, args.toArray(), 1);

        // Row 0 is read without checking the page size, because the aggregate query yields exactly
        // one row; the total length is read as a long.
        metrics.setCount(page.getRow(0).getInt(0));
        metrics.setTotalLength(page.getRow(0).getLong(1));

        return metrics;
    }

    // Calls a public no-argument method by name through reflection; a missing method, access
    // failure or exception thrown by the target is wrapped in TeamRepositoryException.
    private Object invoke(Object rcv, String methodName) throws TeamRepositoryException {
        Object result = null;
        try {
            result = rcv.getClass().getMethod(methodName).invoke(rcv);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
        return result;
    }

    private IItemHandle getProjectHandle(String projectUUID) {
        // A null UUID string gives a null handle, which the query helpers treat as "all project
        // areas"; otherwise the string is parsed with UUID.valueOf.
        return projectUUID == null ? null : getProjectAreaType().createItemHandle(UUID.valueOf(projectUUID), null);
    }

    private IRepositoryItemService getItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }

    private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
        return getService(IInternalPrimitiveTransactionService.class);
    }

    private IItemType getProjectAreaType() {
        return getItemType("com.ibm.team.process", "ProjectArea");
    }

    private IItemType getWorkItemType() {
        return getItemType("com.ibm.team.workitem", "WorkItem");
    }

    private IItemType getAttachmentType() {
        return getItemType("com.ibm.team.workitem", "Attachment");
    }

    private IItemType getItemType(String namespace, String simpleName) {
        // The registry takes the simple name before the namespace; it can return null for an
        // unregistered type, which the work item and attachment paths check.
        IItemType itemType = (IItemType)IItemType.IRegistry.INSTANCE.getItemType(simpleName, namespace);
        return itemType;
    }

    /**
     * Fetches all contributors and does computation on archived
     * vs. unArchived contributors
     *
     * @return all contributors computation
     * @throws TeamRepositoryException
     */
    @Override
    public ContributorsData getContributorsMetrics() throws TeamRepositoryException {

        // Contributors are grouped by the archived flag, so at most two rows come back and a page
        // size of 2 holds them all. Rows (false, 40) and (true, 5) give unarchived 40, archived 5
        // and total 45; a missing group leaves its count at 0.
        BaseContributorQueryModel.ContributorQueryModel queryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.groupBy(queryModel.archived());
        query.select(queryModel.archived(), query.count());
        //Don't page into all of them, just get the total count for unarchived/archived

        int numUnarchived = 0, numArchived = 0;
        IDataQueryPage page = getQueryService().queryData(query, new Object[]{}, 2);
        for (int i=0; i<page.getSize(); i++) {
            int n = page.getRow(i).getInt(1);
            if (page.getRow(i).getBoolean(0)) {
                numArchived = n;
            } else {
                numUnarchived = n;
            }
        }

        ContributorsData contributorsData = new ContributorsData();
        contributorsData.setUnarchived(numUnarchived);
        contributorsData.setArchived(numArchived);
        contributorsData.setTotal(numUnarchived + numArchived);

        return contributorsData;
    }

    /**
     * Same computation as {@link #getContributorsMetrics()}
     */
    public ContributorsData getContributorsData() throws TeamRepositoryException {

    	// Repeats the query and mapping of getContributorsMetrics line for line, so a change to
    	// one must be copied to the other to keep both results equal.
    	BaseContributorQueryModel.ContributorQueryModel queryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.groupBy(queryModel.archived());
        query.select(queryModel.archived(), query.count());
        // Don't page into all of them, just get the total count for unarchived/archived

        int numUnarchived = 0, numArchived = 0;
        IDataQueryPage page = getQueryService().queryData(query, new Object[]{}, 2);
        for (int i=0; i<page.getSize(); i++) {
            int n = page.getRow(i).getInt(1);
            if (page.getRow(i).getBoolean(0)) {
                numArchived = n;
            } else {
                numUnarchived = n;
            }
        }

        ContributorsData contributorsData = new ContributorsData();
        contributorsData.setUnarchived(numUnarchived);
        contributorsData.setArchived(numArchived);
        contributorsData.setTotal(numUnarchived + numArchived);

    	return contributorsData;
    }

    @Override
    public ProjectSummaryData getProjectSummaryMetrics() throws TeamRepositoryException {

        // Same archived/unarchived split as for contributors, but on project areas, with the
        // archived field looked up by name in the dynamic query model.
        IDynamicItemQueryModel queryModel = (IDynamicItemQueryModel) getProjectAreaType().getQueryModel();
        IField archivedField = queryModel.getField("archived");
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.groupBy(archivedField);
        query.select(archivedField, query.count());

        int numUnarchived = 0,
            numArchived = 0;

        IDataQueryPage page = getQueryService().queryData(query, new Object[]{}, 2);
        // Holds only the count of the row being processed; each value is copied into the archived
        // or unarchived total straight away.
        int n = 0;
        for (int i=0; i<page.getSize(); i++) {
            n = page.getRow(i).getInt(1);
            if (page.getRow(i).getBoolean(0)) {
                numArchived = n;
            } else {
                numUnarchived = n;
            }
        }
        ProjectSummaryData metrics = new ProjectSummaryData();
        metrics.setUnarchived(numUnarchived);
        metrics.setArchived(numArchived);
        metrics.setTotal(numUnarchived + numArchived);

        return metrics;
    }

    private HashSet<String> getProjectUUIDs() throws TeamRepositoryException {
        // A set of UUID strings; grouping by itemId already makes each id unique, and HashSet
        // iteration order is not defined, so callers produce lists in no particular order.
        HashSet<String> projectAreaUUIDs = new HashSet<String>();

        IDynamicItemQueryModel queryModel = (IDynamicItemQueryModel) getProjectAreaType().getQueryModel();
        IField itemIdField = queryModel.getField("itemId");
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.groupBy(itemIdField);
        query.select(itemIdField);

        IDataQueryPage page = getQueryService().queryData(query, new Object[]{}, 512);
        // A result size of 0 skips reading and returns the empty set; otherwise the first page is
        // read, then fetchPage runs in 512-row steps while hasNext is true.
        if(page.getResultSize() > 0) {
            int size = page.getSize();
	        for (int i=0; i<size; i++) {
	            projectAreaUUIDs.add(page.getRow(i).getUUID(0).getUuidValue());
	        }
	        while (page.hasNext()) {
	            page = (IDataQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), 512);
	            size = page.getSize();
	            for (int i=0; i<size; i++) {
	                projectAreaUUIDs.add(page.getRow(i).getUUID(0).getUuidValue());
	            }
	        }
	        return projectAreaUUIDs;
        }
        return projectAreaUUIDs;
    }

	@Override
	public List<ProjectData> getProjectMetrics()
			throws TeamRepositoryException {
        // For each project UUID, the full project area item is fetched through the item service
        // and its archived flag and name are read by property name.
        HashSet<String> projectAreaUUIDs = getProjectUUIDs();
        Iterator<String> it = projectAreaUUIDs.iterator();
        List<ProjectData> projectDataList = new ArrayList<ProjectData>();
        while (it.hasNext()) {
            String projectUUID = it.next();
            IItemHandle projectHandle = getProjectHandle(projectUUID);
            Item projectArea = (Item) getItemService().fetchItem(projectHandle, null);
            ProjectData projectData = new ProjectData();
            projectData.setArchived((Boolean)projectArea.getPropertyValue("archived"));
            projectData.setName((String) projectArea.getPropertyValue("name"));
            projectData.setProjectUUID(projectUUID);
            // getContributors and getTeamAreas are expected to return a List and
            // getDevelopmentLines an array; a different return type makes the cast throw
            // ClassCastException, which is not wrapped.
            List<?> contributors = (List<?>)invoke(projectArea, "getContributors");
            projectData.setNumContributors(contributors.size());
            List<?> teamAreas = (List<?>)invoke(projectArea, "getTeamAreas");
            projectData.setNumTeams(teamAreas.size());
            Object[] devLines = (Object[]) invoke(projectArea, "getDevelopmentLines");
            projectData.setNumDevelopmentLines(devLines.length);
            projectDataList.add(projectData);
        }
        return projectDataList;
	}

    @Override
    public List<WorkItemsData> getWorkItemMetrics() throws TeamRepositoryException {

        // Each project area costs one item fetch, one grouped work item query and one attachment
        // aggregate query, so the work grows with the number of projects.
        HashSet<String> projectAreaUUIDs = getProjectUUIDs();

        Iterator<String> it = projectAreaUUIDs.iterator();
        List<WorkItemsData> workitemsDataList = new ArrayList<WorkItemsData>();
        while (it.hasNext()) {
            String projectUUID = it.next();

            IItemHandle projectHandle = getProjectHandle(projectUUID);
            Item projectArea = (Item) getItemService().fetchItem(projectHandle, null);

            List<WorkItemTypeData> types = getWorkItemTypes(projectHandle);

            WorkItemsData metrics = new WorkItemsData();
            metrics.setProjectUUID(projectUUID);
            metrics.setProjectName((String) projectArea.getPropertyValue("name"));
            // The type list is exposed read-only, and the count is the sum of per-type counts:
            // defect 10 and task 4 give 14.
            metrics.setTypes(Collections.unmodifiableList(types));
            metrics.setCount(sum(types));
            metrics.setAttachments(getAttachmentsMetrics(projectHandle));

            workitemsDataList.add(metrics);
        }
        return workitemsDataList;
    }

    @Override
    public List<ItemCountData> getItemCountData() throws TeamRepositoryException {

        // The work runs inside a transaction from the primitive transaction service; the mediator
        // it supplies is cast to the relational mediator to get the JDBC connection, query
        // rewriter and database provider.
        return getInternalPrimitiveTransactionService().runInTransaction(false,
            new IRepositoryRunnable<List<ItemCountData>>() {
                @Override
                public List<ItemCountData> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

                    IRdbRepositoryDataMediator rrdm = ((IRdbRepositoryDataMediator)txMediator);
                    RepositoryQueryRewriter qr = rrdm.getQueryRewriter();
                    Connection c = rrdm.getTxConnection();
                    PreparedStatement ps = null;
                    IDbProvider dbProvider = rrdm.getProvider();
                    // The length operator and bigint type name come from the database provider, so
                    // the same statement text fits each supported database.
                    String LENGTH = dbProvider.getLengthOperator();
                    String BIGINT = dbProvider.getBigIntType();
                    // Keyed by item type DBID: filled from the type table first, then completed by
                    // the state and content queries, which look records up by that key.
                    Map<Integer, ItemCountData> m = new HashMap<Integer, ItemCountData>();

                    try {
                        // Each statement text passes through rewriteQuery before prepareStatement
                        // to resolve its braced table and column references.
                        StringBuilder sql = new StringBuilder(
                              "select {A.DBID}, {A.ITEM_TYPE} from {REPOSITORY.ALL_TYPES A}"
                              );
                        sql = new StringBuilder(qr.rewriteQuery(sql.toString()));
                        ps = c.prepareStatement(sql.toString());
                        try {
                            // The result set is not closed directly; closing the statement in the
                            // finally block closes it as JDBC requires.
                            ResultSet rs = ps.executeQuery();
                            while (rs.next()) {
                                m.put(rs.getInt(1), new ItemCountData(rs.getInt(1), rs.getString(2)));
                            }
                        } finally {
                            ps.close();
                        }

                        // Counts stored states per item type and sums the byte length of each
                        // state value cast to bigint, so the sum is read as a long; rows whose
                        // type DBID is not in the map are ignored.
                        sql = new StringBuilder(
                            "select {A.ITEM_TYPE_DBID}, count(*), sum(cast(").append(LENGTH).append("({A.ITEM_VALUE}) as ").append(BIGINT).append(")) ")
                            .append("from {REPOSITORY.ITEM_STATES A} ")
                            .append("group by {A.ITEM_TYPE_DBID}");
                        sql = new StringBuilder(qr.rewriteQuery(sql.toString()));
                        ps = c.prepareStatement(sql.toString());
                        try {
                            ResultSet rs = ps.executeQuery();
                            while (rs.next()) {
                                int dbid = rs.getInt(1);
                                ItemCountData b = m.get(dbid);
                                if (b != null) {
                                    b.states = rs.getInt(2);
                                    b.statesSize = rs.getLong(3);
                                }
                            }
                        } finally {
                            ps.close();
                        }

                        // Counts content storage rows per owning item type and sums their stored
                        // length, again cast to bigint and read as a long.
                        sql = new StringBuilder(
                            "select {A.OWNER_ITEM_TYPE_DBID}, count(*), sum(cast({A.STORED_LENGTH} as ").append(BIGINT).append(")) ")
                            .append("from {REPOSITORY.CONTENT_STORAGE A} ")
                            .append("group by {A.OWNER_ITEM_TYPE_DBID}");
                        sql = new StringBuilder(qr.rewriteQuery(sql.toString()));
                        ps = c.prepareStatement(sql.toString());
                        try {
                            ResultSet rs = ps.executeQuery();
                            while (rs.next()) {
                                int dbid = rs.getInt(1);
                                ItemCountData b = m.get(dbid);
                                if (b != null) {
                                    b.contents = rs.getInt(2);
                                    b.contentsSize = rs.getLong(3);
                                }
                            }
                        } finally {
                            ps.close();
                        }

                        // The grand total is taken over every type before any filtering and copied
                        // into each record, so types with totalSize 100 and 300 both get
                        // totalAllSize 400.
                        long sum = 0;
                        for (ItemCountData b: m.values()) {
                            sum += b.totalSize();
                        }
                        for (ItemCountData b: m.values()) {
                            b.totalAllSize = sum;
                        }

                        // Types with no stored states are left out of the returned list, but their
                        // sizes already count toward totalAllSize above.
                        List<ItemCountData> l = new ArrayList<ItemCountData>();
                        for (ItemCountData b: m.values()) {
                            if (b.states != 0) {
                                l.add(b);
                            }
                        }

                        // Sorts by totalSize, largest first: 300 comes before 100. Ties compare as
                        // 0 and keep the HashMap iteration order, which is not defined.
                        Collections.sort(l, new Comparator<ItemCountData>() {
                            @Override
                            public int compare(ItemCountData b1, ItemCountData b2) {
                                return b2.totalSize() > b1.totalSize() ? 1 : (b2.totalSize() < b1.totalSize() ? -1 : 0); //descending order
                            }
                        });

                        return  l;
                    } catch (Exception e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            });
    }
}
