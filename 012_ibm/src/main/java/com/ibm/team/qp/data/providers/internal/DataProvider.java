/*
 * Runs work item queries through the IAuditableServer taken from the given service provider and
 * returns the matches either one page at a time or as a single list. getRoots and getData share a
 * private path: it returns an empty page when the criteria name teams but none of them has
 * categories, otherwise builds a query from the criteria, fetches its first page and wraps it with
 * buildPagedData. getPagedData continues an earlier query from the token and start index that an
 * earlier page reported. getAllData builds the same non-root query and reads every result through
 * a query iterator instead of paging.
 */
package com.ibm.team.qp.data.providers.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.internal.CategoriesManager;
import com.ibm.team.qp.data.queries.internal.IPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryContext;
import com.ibm.team.qp.data.queries.internal.WorkItemRootParentsPredicateBuilder;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataProvider implements IDataProvider {

	@Override
	public PagedData<IWorkItemHandle> getRoots(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider)
			throws TeamRepositoryException {
        return getData(dataProviderCriteria, true, serviceProvider);
	}

    @Override
    public PagedData<IWorkItemHandle> getData(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider) throws TeamRepositoryException {
        return getData(dataProviderCriteria, false, serviceProvider);
    }
	
    
	/**
	 * The roots flag picks the predicate: true filters with WorkItemRootParentsPredicateBuilder,
	 * false with WorkItemPredicateBuilder. Both dataProviderCriteria and its criteria field must
	 * be non-null, because criteria.teamArea is read before anything else.
	 */
	private PagedData<IWorkItemHandle> getData(DataProviderCriteria dataProviderCriteria, boolean roots,
			IServiceProvider serviceProvider) throws TeamRepositoryException {
		IAuditableServer auditableServer = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
		
		WorkItemQueryContext queryContext = new WorkItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, serviceProvider);
		
		// Teams without any associated categories yield an empty result.
	    if(dataProviderCriteria.criteria.teamArea != null && !hasCategoriesAssociated(dataProviderCriteria.criteria.teamArea, queryContext)) {
	            // Only data is set on this page. build() accepts it because an empty list may keep
	            // the -1 start index, and totalResults becomes 0 from the list size.
	            return new PagedData.PagedDataBuilder<IWorkItemHandle>().data(Collections.emptyList()).build();
	    }
		
        // The cast gives both predicate builders one common type in the conditional expression.
        // Ascending sort keys are added before descending ones, and the limit is passed through
        // unchanged.
        IItemQuery aQuery = new WorkItemQueryBuilder(queryContext, serviceProvider)
                .predicate(roots ? (IPredicateBuilder) new WorkItemRootParentsPredicateBuilder(dataProviderCriteria.criteria, queryContext) : new WorkItemPredicateBuilder(queryContext)
                        .criteria(dataProviderCriteria.criteria))
                .sortAscending(dataProviderCriteria.projectArea, dataProviderCriteria.sortAscending)
                .sortDescending(dataProviderCriteria.projectArea, dataProviderCriteria.sortDescending).limit(dataProviderCriteria.limit)
                .build();

		// A pageSize of zero or less, including the 0 of a field that was never set, falls back to
		// 512. For example, -5 gives 512 and 100 gives 100.
		int pageSize =  dataProviderCriteria.pageSize > 0 ? dataProviderCriteria.pageSize : 512;
		
		// The query and the parameters passed with it both come from the same queryContext.
		IItemQueryPage queryPage = auditableServer.queryItems(aQuery, queryContext.getParameters(), pageSize, null);
		
		// A freshly run query always reports its first page at start index 0.
		return buildPagedData(queryPage, 0, false, serviceProvider);
	}
	
	@Override
	public PagedData<IWorkItemHandle> getPagedData(PagedDataProviderParams criteria, IServiceProvider serviceProvider) throws TeamRepositoryException {
		IAuditableServer auditableServer = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
		
		// This uses the same fallback as getData, so a page size of 0 also gives 512.
		int pageSize = criteria.pageSize > 0 ? criteria.pageSize : 512;
		
		// The token and start index normally come from getNextPageToken and getNextPageStartIndex
		// of an earlier PagedData. PagedData holds the token as a String, while queryToken is a
		// UUID, so the caller must convert it.
		IItemQueryPage queryPage = (IItemQueryPage) auditableServer.fetchPage(criteria.queryToken, criteria.startIndex, pageSize, null);
		
		// The returned page reports the requested startIndex as its own start.
		return buildPagedData(queryPage, criteria.startIndex, false, serviceProvider);
	}
	
	@Override
	public List<IWorkItemHandle> getAllData(DataProviderCriteria criteria, IServiceProvider serviceProvider) throws TeamRepositoryException {
	    IAuditableServer auditableServer = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
        
        WorkItemQueryContext queryContext = new WorkItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, serviceProvider);

        WorkItemPredicateBuilder predicateBuilder = new WorkItemPredicateBuilder(queryContext).criteria(criteria.criteria);

        IItemQuery query = new WorkItemQueryBuilder(queryContext, serviceProvider)
                .predicate(predicateBuilder)
                .sortAscending(criteria.projectArea, criteria.sortAscending)
                .sortDescending(criteria.projectArea, criteria.sortDescending)
                .limit(criteria.limit)
                .build();

        // No page size applies here. toList(null) gathers all matching handles, up to the criteria
        // limit, into memory at once. The team-category check that getData makes is not done on
        // this path.
        QueryIterator<IItemHandle> queryIterator = auditableServer.getItemQueryIterator(query, queryContext.getParameters(), null, null);
        
        List<IWorkItemHandle> data = new ArrayList<IWorkItemHandle>();
        for(IItemHandle handle : queryIterator.toList(null)) {
            data.add((IWorkItemHandle) handle);
        }
        
        return data;
	}

	/**
	 * Returns true as soon as any one team has at least one category. An empty array returns
	 * false, so getData answers an empty team list with an empty page.
	 */
	private boolean hasCategoriesAssociated(IProcessAreaHandle[] teams, WorkItemQueryContext queryContext) throws TeamRepositoryException {
		CategoriesManager categoriesManager = queryContext.getWorkItemServerContext().getCategoriesManager();
		for(IProcessAreaHandle team : teams) {
			if(!categoriesManager.getCategories(team).isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Copies the page's handles into a list of work item handles, takes the total from
	 * getResultSize and records the given start index.
	 */
	private PagedData<IWorkItemHandle> buildPagedData(IItemQueryPage queryPage, int currentPageStartIndex, boolean isDataFetchedFromParent, IServiceProvider serviceProvider) throws TeamRepositoryException {
		// The query returns item handles; they are work item handles.
		List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();
		for(IItemHandle handle : queryPage.handlesAsArray()) {
			workItems.add((IWorkItemHandle)handle);
		}
        PagedData.PagedDataBuilder<IWorkItemHandle> builder = new PagedData.PagedDataBuilder<IWorkItemHandle>()
        .data(workItems).totalResults(queryPage.getResultSize())
        .currentPageStartIndex(currentPageStartIndex);

		// Next-page fields are set only when more results exist. Otherwise they stay at -1 and
		// null, which the no-next-page checks in PagedData.build() require. The value passed to
		// hasNextPage is always true inside this branch.
		if(queryPage.hasNext()) {
			builder.hasNextPage(queryPage.hasNext())
			.nextPageStartIndex(queryPage.getNextStartPosition())
			.nextPageToken(queryPage.getToken().getUuidValue());
		}
		
		return builder.build();
	}
}
