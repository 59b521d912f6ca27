/*
 * Finds work item handles by building item queries from the criteria's predicate, sort and limit
 * settings and running them on the auditable server. getRoots and getData share one private path
 * that differs only in the predicate builder. That path returns the first page together with a
 * separately computed total. getPagedData then fetches later pages using the token and start index
 * carried by that page. getAllData returns every match as one list. getAllDataWithFullText first
 * runs a full-text search, then feeds the hit ids back through getAllData in chunks as item-id
 * criteria.
 */
package com.ibm.team.qp.data.providers.internal;

import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.data.queries.internal.CategoriesManager;
import com.ibm.team.qp.data.queries.internal.IPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemDataQueryContext;
import com.ibm.team.qp.data.queries.internal.WorkItemItemQueryContext;
import com.ibm.team.qp.data.queries.internal.WorkItemPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemRootParentsPredicateBuilder;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.lucene.FulltextHelper;
import com.ibm.team.workitem.service.internal.urlrewriter.WorkItemURLRewriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataProvider implements IDataProvider {

    @Override
    public PagedData<IWorkItemHandle> getRoots(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException {
        return getData(dataProviderCriteria, true, serviceProvider);
    }

    @Override
    public PagedData<IWorkItemHandle> getData(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException {
        return getData(dataProviderCriteria, false, serviceProvider);
    }

    /**
     * When roots is true the predicate comes from WorkItemRootParentsPredicateBuilder; otherwise
     * it comes from WorkItemPredicateBuilder. The same choice is repeated in getTotalResults so
     * the count matches the page.
     */
    private PagedData<IWorkItemHandle> getData(DataProviderCriteria dataProviderCriteria, boolean roots,
            IServiceProvider serviceProvider) throws TeamRepositoryException {

        IAuditableServer auditableServer = serviceProvider.getService(IAuditableServer.class);

        WorkItemItemQueryContext queryContext = new WorkItemItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT,
                serviceProvider);
        // A team-area filter that no team can satisfy short-circuits to an empty page with total
        // 0, without querying. An empty team array also ends here, because hasCategoriesAssociated
        // returns false when there is nothing to loop over.
        if (dataProviderCriteria.criteria.teamArea != null && !hasCategoriesAssociated(dataProviderCriteria.criteria.teamArea, queryContext)) {
            // return empty data
            return new PagedData.PagedDataBuilder<IWorkItemHandle>()
                    .data(Collections.emptyList())
                    .totalResults(0)
                    .build();
        }

        // Sort keys are applied before the predicate, in the insertion order of the criteria's
        // sortBy map.
        WorkItemQueryBuilder workItemQueryBuilder = buildSortCriteria(
                new WorkItemQueryBuilder(queryContext, serviceProvider), dataProviderCriteria);

        IItemQuery query = workItemQueryBuilder
                .predicate(roots
                        ? new WorkItemRootParentsPredicateBuilder(dataProviderCriteria.criteria, queryContext)
                        : new WorkItemPredicateBuilder(queryContext).criteria(dataProviderCriteria.criteria))
                .limit(dataProviderCriteria.limit)
                .build();

        // A zero or negative page size falls back to 512; for example, 0 gives 512 and 50 gives
        // 50.
        int pageSize = dataProviderCriteria.pageSize > 0 ? dataProviderCriteria.pageSize : 512;
        IItemQueryPage queryPage = auditableServer.queryItems(query, queryContext.getParameters(), pageSize, null);

        // The total comes from a separate count query over the same criteria. The query limit is
        // not passed to it, so the total can exceed the number of rows this query returns.
        int totalResults = getTotalResults(dataProviderCriteria.criteria, roots, serviceProvider);
        
        // The first page always starts at index 0.
        return buildPagedData(queryPage, 0, false, serviceProvider, totalResults);
    }

    @Override
    public PagedData<IWorkItemHandle> getPagedData(PagedDataProviderParams criteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException {

        IAuditableServer auditableServer = serviceProvider.getService(IAuditableServer.class);

        // Same default as getData: a page size of 0 or less becomes 512.
        int pageSize = criteria.pageSize > 0 ? criteria.pageSize : 512;

        // The token and start index come from the nextPageToken and nextPageStartIndex of an
        // earlier PagedData. The returned page is cast to IItemQueryPage.
        IItemQueryPage queryPage = (IItemQueryPage) auditableServer.fetchPage(criteria.queryToken, criteria.startIndex,
                pageSize, null);

        // No count is run here, so the total is UNSET_VALUE; callers keep the total reported with
        // the first page.
        return buildPagedData(queryPage, criteria.startIndex, false, serviceProvider, PagedData.UNSET_VALUE);
    }

    @Override
    public List<IWorkItemHandle> getAllData(DataProviderCriteria criteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException {

        IAuditableServer auditableServer = serviceProvider.getService(IAuditableServer.class);

        WorkItemItemQueryContext queryContext = new WorkItemItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT,
                serviceProvider);
        WorkItemPredicateBuilder predicateBuilder = new WorkItemPredicateBuilder(queryContext)
                .criteria(criteria.criteria);
        IItemQuery query = buildSortCriteria(new WorkItemQueryBuilder(queryContext, serviceProvider), criteria)
                .predicate(predicateBuilder)
                .limit(criteria.limit)
                .build();

        // toList drains the whole iterator into memory, so the query limit is what bounds the size
        // of the returned list.
        QueryIterator<IItemHandle> queryIterator = auditableServer.getItemQueryIterator(query,
                queryContext.getParameters(), null, null);

        List<IWorkItemHandle> data = new ArrayList<>();
        for (IItemHandle handle : queryIterator.toList(null)) {
            data.add((IWorkItemHandle) handle);
        }

        return data;
    }

    @Override
    public List<IWorkItemHandle> getAllDataWithFullText(String fullText, DataProviderCriteria criteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException {
        // An empty search string is rejected with a localized message before any service call.
        if (fullText.isEmpty()) {
            throw new IllegalArgumentException(Messages.getString("DataProvider.FULL_TEXT_MANDATORY"));
        }
        List<IWorkItemHandle> results = new ArrayList<IWorkItemHandle>();

        IFullTextService fullTextService = serviceProvider.getService(IFullTextService.class);
        // The search text is passed through toJPI first, so mapped URLs in it are rewritten before
        // the full-text search.
        IScoredResult[] fullTextResults = fullTextService.find(toJPI(fullText, serviceProvider), new String[] { FulltextHelper.WORKITEM_TYPE }, FulltextHelper.WORKITEM_TYPE,
                null);

        // Hits are processed in chunks of criteria.limit, and the loop stops before the next chunk
        // once at least limit handles have been collected. For example, 250 hits with limit 100
        // give chunks 0–99, 100–199 and 200–249. A limit of 0 or less never enters the loop and
        // yields an empty list.
        for (int i = 0; results.size() < criteria.limit && i < fullTextResults.length; i = i + criteria.limit) { // iterate over the complete result handle set
            int len = Math.min(fullTextResults.length - i, criteria.limit);
            IScoredResult[] subSet = new IScoredResult[len];
            System.arraycopy(fullTextResults, i, subSet, 0, len);
            // retrieve the details
            results.addAll(getDataWithFullText(subSet, criteria, serviceProvider));
        }

        return results;
    }

    private List<IWorkItemHandle> getDataWithFullText(IScoredResult[] results, DataProviderCriteria criteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException {

        // Each full-text hit is turned into a handle to read its item id; these ids become the
        // filter for the structured query.
        UUID[] itemIds = new UUID[results.length];
        for (int i = 0; i < results.length; i++) {
            itemIds[i] = FulltextHelper.createItemHandle(results[i].getResult()).getItemId();
        }

        WorkItemCriteria workItemCriteria = criteria.criteria;

        // The ids are set on the caller's own criteria object, creating one if absent. The
        // DataProviderCriteria passed in is therefore changed, and the same object is reused by
        // every chunk.
        if (workItemCriteria == null) {
            workItemCriteria = new WorkItemCriteria();
            criteria.criteria = workItemCriteria;
        }

        workItemCriteria.itemId(itemIds);

        return getAllData(criteria, serviceProvider);
    }

    /**
     * Each sortBy entry maps an attribute name to its ascending flag. When a project area is set,
     * the project-scoped sort overload is used. An empty map returns the builder unchanged.
     */
    private WorkItemQueryBuilder buildSortCriteria(WorkItemQueryBuilder builder, DataProviderCriteria criteria)
            throws TeamRepositoryException {
        for (Map.Entry<String, Boolean> e : criteria.sortBy.entrySet()) {
            if (criteria.projectArea != null) {
                builder = builder.sort(criteria.projectArea, e.getValue(), new String[] { e.getKey() });
            } else {
                builder = builder.sort(e.getValue(), new String[] { e.getKey() });
            }
        }
        return builder;
    }
    
    /**
     * Returns true at the first team with a non-empty category list, and false if no team has
     * categories.
     */
    private boolean hasCategoriesAssociated(IProcessAreaHandle[] teams, WorkItemItemQueryContext queryContext) throws TeamRepositoryException {
        CategoriesManager categoriesManager = queryContext.getWorkItemServerContext().getCategoriesManager();
        for (IProcessAreaHandle team : teams) {
            if (!categoriesManager.getCategories(team).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a server page into PagedData, casting every handle to a work item handle. The limit
     * is set to the page's result size. Next-page fields are set only when the server reports a
     * further page, so the last page carries the builder's defaults for them.
     */
    private PagedData<IWorkItemHandle> buildPagedData(IItemQueryPage queryPage, int currentPageStartIndex,
            boolean isDataFetchedFromParent, IServiceProvider serviceProvider, int totalResults) throws TeamRepositoryException {

        List<IWorkItemHandle> workItems = new ArrayList<>();
        for (IItemHandle handle : queryPage.handlesAsArray()) {
            workItems.add((IWorkItemHandle) handle);
        }

        PagedData.PagedDataBuilder<IWorkItemHandle> builder = new PagedData.PagedDataBuilder<IWorkItemHandle>()
                .data(workItems)
                .limit(queryPage.getResultSize())
                .totalResults(totalResults)
                .currentPageStartIndex(currentPageStartIndex);

        if (queryPage.hasNext()) {
            builder.hasNextPage(queryPage.hasNext())
                    .nextPageStartIndex(queryPage.getNextStartPosition())
                    .nextPageToken(queryPage.getToken().getUuidValue());
        }
        return builder.build();
    }

    /**
     * Builds a count query with the same predicate choice as the item query, selecting a distinct
     * count. It reads the single result from the first call to the iterator.
     */
    private int getTotalResults(WorkItemCriteria criteria, boolean roots, IServiceProvider serviceProvider)
            throws TeamRepositoryException {

        WorkItemDataQueryContext queryContext = new WorkItemDataQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT,
                serviceProvider);

        IPredicateBuilder builder = roots ? new WorkItemRootParentsPredicateBuilder(criteria, queryContext)
                : new WorkItemPredicateBuilder(queryContext).criteria(criteria);

        IPredicate predicate = builder.build();

        IDataQuery dataQuery = (IDataQuery) queryContext.getQuery();
        dataQuery.select(dataQuery.count());
        dataQuery.filter(predicate);
        dataQuery.distinct();

        IAuditableServer auditableServer = serviceProvider.getService(IAuditableServer.class);
        QueryIterator<Integer> queryIterator = auditableServer.getDataQueryIterator(dataQuery,
                queryContext.getParameters(), null, null);

        return queryIterator.next(null);
    }

    /**
     * When JPI mappings exist, URLs in the text are translated; a null or empty translation falls
     * back to the original text, as does having no mappings.
     */
    private String toJPI(String text, IServiceProvider serviceProvider) throws TeamRepositoryException {
        IJPIMappingService jpiMappingService = serviceProvider.getService(IJPIMappingService.class);
        if (jpiMappingService.hasMappings()) {
            String convertedText = new WorkItemURLRewriter().translate(jpiMappingService, text, true);
            if (convertedText != null && !convertedText.isEmpty()) {
                return convertedText;
            }
        }
        return text;
    }
}
