/*
 * Serves the rows of a work item tree for a project area, one level at a time.
 * getRootsForTeamSprint runs a fresh root query for a sprint and returns its first page,
 * getPageTreeData fetches later pages of that query by its token, and getAllChildrenData loads
 * every child of given parents in one pass. All three pass their item handles through
 * toTreeNodeData. It issues one link query over all handles at once and marks, for each item, the
 * two flags that ParentChildResolver reports. The criteria object a caller supplies is changed in
 * place, because its setters return the same instance.
 */
package com.ibm.team.qp.data.providers.internal;

import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel.AuditableLinkQueryModel;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.providers.ITreeDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.providers.WorkItemData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.data.queries.internal.ArchivedLinkAdapter;
import com.ibm.team.qp.data.queries.internal.WorkItemPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryContext;
import com.ibm.team.qp.data.queries.internal.WorkItemRootParentsPredicateBuilder;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreeDataProvider implements ITreeDataProvider {

    @Override
    public PagedData<WorkItemData> getRootsForTeamSprint(TeamSprintRootsCriteria teamSprintRootsCriteria, IQPContext qpContext) throws TeamRepositoryException {
        IAuditableServer auditableServer = qpContext.getAuditableServer();

        // When the caller gave extra criteria, scope and plannedFor below are written into that
        // same object.
        WorkItemCriteria workItemCriteria = teamSprintRootsCriteria.additionalCriteria != null ? teamSprintRootsCriteria.additionalCriteria : new WorkItemCriteria();

        workItemCriteria = workItemCriteria.scope(teamSprintRootsCriteria.projectArea).plannedFor(teamSprintRootsCriteria.iteration);

        // A process area narrows the roots to work items filed against its categories. A process
        // area with no categories yields an empty page at once, with no total and no next page
        // token.
        if (teamSprintRootsCriteria.processArea != null) {
            List<ICategory> categories = qpContext.getWorkItemServer().findCategoriesOfProcessArea(teamSprintRootsCriteria.processArea,
                ICategory.SMALL_PROFILE, null);
            if (categories.isEmpty()) {
                return new PagedData.PagedDataBuilder<WorkItemData>().data(Collections.<WorkItemData> emptyList()).build();
            } else {
                workItemCriteria = workItemCriteria.filedAgainst(categories.toArray(new ICategoryHandle[categories.size()]));
            }
        }

        // The root predicate builder and the query builder share this context, so the parameters
        // the builder registers are the ones read back through getParameters below.
        WorkItemQueryContext hierarchyQueryContext = new WorkItemQueryContext(WorkItemQueryModel.ROOT, qpContext);
        IItemQuery byIdQuery = new WorkItemQueryBuilder(hierarchyQueryContext, qpContext)
            .predicate(new WorkItemRootParentsPredicateBuilder(workItemCriteria, hierarchyQueryContext))
            .sortAscending(teamSprintRootsCriteria.projectArea, teamSprintRootsCriteria.sortAscending)
            .sortDescending(teamSprintRootsCriteria.projectArea, teamSprintRootsCriteria.sortDescending).build();

        // Zero or a negative page size falls back to 512 items per page.
        int pageSize = teamSprintRootsCriteria.pageSize > 0 ? teamSprintRootsCriteria.pageSize : 512;

        IItemQueryPage queryPage = auditableServer.queryItems(byIdQuery, hierarchyQueryContext.getParameters(), pageSize, null);
        return buildPagedData(queryPage, false, teamSprintRootsCriteria.projectArea, qpContext);
    }

    @Override
    public PagedData<WorkItemData> getPageTreeData(PageTreeDataProviderParams pageTreeDataProviderParams, IQPContext qpContext) throws TeamRepositoryException {
        IAuditableServer auditableServer = qpContext.getAuditableServer();
        // The token and start index come from the nextPageToken and nextPageStartIndex of an
        // earlier page. The same 512 default applies when no positive page size is given.
        int pageSize = pageTreeDataProviderParams.pageSize > 0 ? pageTreeDataProviderParams.pageSize : 512;
        IItemQueryPage queryPage = (IItemQueryPage) auditableServer.fetchPage(pageTreeDataProviderParams.queryToken, pageTreeDataProviderParams.startIndex,
            pageSize, null);
        return buildPagedData(queryPage, false, pageTreeDataProviderParams.projectArea, qpContext);
    }

    /**
     * Returns every matching child of the given parents in one list, with no paging. The query
     * iterator is read to the end with toList.
     */
    @Override
    public List<WorkItemData> getAllChildrenData(ChildrenCriteria childrenCriteria, IQPContext qpContext) throws TeamRepositoryException {
        IAuditableServer auditableServer = qpContext.getAuditableServer();
        WorkItemQueryContext queryContext = new WorkItemQueryContext(WorkItemQueryModel.ROOT, qpContext);
        WorkItemCriteria workItemCriteria = childrenCriteria.additionalCriteria != null ? childrenCriteria.additionalCriteria : new WorkItemCriteria();
        workItemCriteria = workItemCriteria.scope(childrenCriteria.projectArea).parent(childrenCriteria.parent);

        WorkItemPredicateBuilder childrenPredicateBuilder = new WorkItemPredicateBuilder(queryContext).criteria(workItemCriteria);

        IItemQuery byParentQuery = new WorkItemQueryBuilder(queryContext, qpContext).predicate(childrenPredicateBuilder)
                .sortAscending(childrenCriteria.projectArea, childrenCriteria.sortAscending)
                .sortDescending(childrenCriteria.projectArea, childrenCriteria.sortDescending).build();

        QueryIterator<IItemHandle> queryIterator = auditableServer.getItemQueryIterator(byParentQuery, queryContext.getParameters(), null, null);
        List<IItemHandle> children = queryIterator.toList(null);
        // Passing true skips the child lookup in toTreeNodeData and sets the second flag for every
        // child.
        return toTreeNodeData(children, true, childrenCriteria.projectArea, qpContext);
    }

    /**
     * The next page fields are filled only while the server reports more results. A last page
     * therefore carries the total but no token or start index.
     */
    private PagedData<WorkItemData> buildPagedData(IItemQueryPage queryPage, boolean isDataFetchedFromParent, IProjectAreaHandle scope, IQPContext qpContext)
            throws TeamRepositoryException {
        List<IItemHandle> roots = queryPage.getItemHandles();
        ArrayList<WorkItemData> data = toTreeNodeData(roots, isDataFetchedFromParent, scope, qpContext);
        PagedData.PagedDataBuilder<WorkItemData> builder = new PagedData.PagedDataBuilder<WorkItemData>().data(data).totalResults(queryPage.getResultSize());
        if (queryPage.hasNext()) {
            builder.hasNextPage(queryPage.hasNext()).nextPageStartIndex(queryPage.getNextStartPosition()).nextPageToken(queryPage.getToken().getUuidValue());
        }
        return builder.build();
    }

    /**
     * Builds one WorkItemData per handle, in the order of the handles. An empty handle list
     * returns an empty list without querying, which also avoids an IN clause with no arguments.
     */
    private ArrayList<WorkItemData> toTreeNodeData(List<IItemHandle> handles, boolean isDataFetchedFromParent, IProjectAreaHandle scope, IQPContext qpContext)
            throws TeamRepositoryException {
        ArrayList<WorkItemData> data = new ArrayList<WorkItemData>();
        if (!handles.isEmpty()) {
            HashSet<UUID> itemIds = new HashSet<UUID>();
            for (IItemHandle handle : handles) {
                itemIds.add(handle.getItemId());
            }

            AuditableLinkQueryModel linkModel = AuditableLinkQueryModel.ROOT;
            IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(linkModel);
            // The values in params must follow the order in which the query arguments are created.
            // Here that order is the link name string, then one handle per item and the scope for
            // the first predicate, then the same again for the second.
            List<Object> params = new ArrayList<Object>();
            IPredicate predicate = linkModel.name()._eq(dataQuery.newStringArg());
            params.add("com.ibm.team.workitem.linktype.parentworkitem");
            predicate = ArchivedLinkAdapter.archivedLink(predicate, linkModel);

            // Matches links whose target is one of the handles, and, unless the items came from a
            // parent, also links whose source is one of them. With 3 handles and both predicates,
            // params holds 1 + (3 + 1) + (3 + 1) = 9 values.
            IPredicate p = buildParentsPredicate(handles, scope, linkModel, dataQuery, params);
            if (!isDataFetchedFromParent) {
                p = p._or(buildChildrenPredicate(handles, scope, linkModel, dataQuery, params));
            }
            predicate = predicate._and(p);
            // Column 0 of each row is the target item id and column 1 is the source item id. The
            // order of these two select calls fixes the order that resolver.add receives.
            dataQuery.select(linkModel.targetRef().referencedItem().itemId());
            dataQuery.select(linkModel.sourceRef().referencedItem().itemId());
            dataQuery.filter(predicate);
            // Distinct drops repeated target and source pairs, for example when the same link
            // matches both predicates.
            dataQuery.distinct();
            ParentChildResolver parentChildResolver = new ParentChildResolver(itemIds, qpContext);
            QueryIterator<IDataRow> queryIterator = qpContext.getAuditableServer().getDataRowQueryIterator(dataQuery, params.toArray(), null, null);
            while (queryIterator.hasNext(null)) {
                IDataRow next = queryIterator.next(null);
                parentChildResolver.add(next.getUUID(0), next.getUUID(1));
            }
            Set<UUID> parents = parentChildResolver.getParents();
            Set<UUID> children = parentChildResolver.getChildren();

            // The first flag is set when the resolver lists the item among its parents. The second
            // is forced true when the items were fetched from a parent, since no child lookup ran
            // in that case.
            for (IItemHandle handle : handles) {
                data.add(new WorkItemData((IWorkItemHandle) handle, parents.contains(handle.getItemId()), isDataFetchedFromParent
                        || children.contains(handle.getItemId())));
            }
            return data;
        }
        return data;
    }

    /**
     * Appends one item handle argument per handle, plus a final one for the scope, to both the
     * query and params in matching order. The predicate keeps links that point to one of the
     * handles and whose source work item belongs to the scope project area.
     */
    private IPredicate buildParentsPredicate(List<IItemHandle> handles, IProjectAreaHandle scope, AuditableLinkQueryModel linkModel, IDataQuery dataQuery,
            List<Object> params) {
        IItemHandleInputArg itemHandleArgs[] = new IItemHandleInputArg[handles.size()];
        for (int i = 0; i < itemHandleArgs.length; i++) {
            params.add(handles.get(i));
            itemHandleArgs[i] = dataQuery.newItemHandleArg();
        }
        IPredicate predicate = linkModel.targetRef().referencedItem()._in(itemHandleArgs);
        predicate = predicate._and(((WorkItemQueryModel) linkModel.sourceRef().referencedItem()._target(WorkItemQueryModel.ROOT)).projectArea()._eq(dataQuery.newItemHandleArg()));
        params.add(scope);
        return predicate;
    }

    /**
     * Mirrors buildParentsPredicate with the roles swapped: a handle must be the link source, and
     * the target work item must belong to the scope project area.
     */
    private IPredicate buildChildrenPredicate(List<IItemHandle> handles, IProjectAreaHandle scope, AuditableLinkQueryModel linkModel, IDataQuery dataQuery,
            List<Object> params) {
        IItemHandleInputArg itemHandleArgs[] = new IItemHandleInputArg[handles.size()];
        for (int i = 0; i < itemHandleArgs.length; i++) {
            params.add(handles.get(i));
            itemHandleArgs[i] = dataQuery.newItemHandleArg();
        }
        IPredicate predicate = linkModel.sourceRef().referencedItem()._in(itemHandleArgs);
        predicate = predicate._and(((WorkItemQueryModel) linkModel.targetRef().referencedItem()._target(WorkItemQueryModel.ROOT)).projectArea()._eq(dataQuery.newItemHandleArg()));
        params.add(scope);
        return predicate;
    }
}
