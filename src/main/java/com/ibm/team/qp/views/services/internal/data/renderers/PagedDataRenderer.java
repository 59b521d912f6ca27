package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.views.services.internal.data.IRenderer;
import com.ibm.team.qp.views.services.internal.data.IRequest;
import com.ibm.team.qp.views.services.internal.data.IResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * This class provides the basic rendering/paged data retrieval.
 *
 */
public abstract class PagedDataRenderer extends AbstractService implements IRenderer {
	
	/**
	 * validateRequest requires the limit to be larger than the page size and a multiple of it. The
	 * defaults pass: 200 / 50 gives four pages.
	 */
	public static final int DEFAULT_LIMIT = 200;
	public static final int MAX_LIMIT = 1000;
	
	public static final int DEFAULT_PAGE_SIZE = 50;
	
	@Override
	public IResponse render(IRequest request, ISessionContext context) throws TeamRepositoryException {
		// Runs first, so the paging arithmetic below can rely on a valid limit to page size ratio
		// and a set project area.
		validateRequest(request);
		// A query token marks a request for a later page; without one, the query runs from the
		// start.
		PagedData<IWorkItemHandle> data = isPageRequest(request) ?
				getPagedData(request, context) :
					getData(request, new IDataProvider.DataProviderCriteria().pageSize(getPageSize(request)).limit(getLimit(request)), context);
		return convertPagedDataToResponse(data, request, context);
	}
	
	private PagedData<IWorkItemHandle> getPagedData(IRequest request, ISessionContext context) throws TeamRepositoryException {
		int startIndex = getStartIndex(request);
		int limit = getLimit(request);
		int pageSize = getPageSize(request);
		
		/* The last page of items within the limit needs to be determined. Its next page token is inaccurate
		 * and won't reflect any overage items outside the limit
		 */
		if((startIndex + pageSize) % limit == 0){
			// E.g. limit 200, page size 50: start index 150 gives 200 % 200 == 0, so this is the
			// last page within the limit. Start indexes 350, 550 and so on match as well.
			return getLastPage(request, startIndex, pageSize, limit, context);
		}
		
		IDataProvider.PagedDataProviderParams params = new IDataProvider.PagedDataProviderParams().projectArea(getProjectArea(request))
				.pageSize(pageSize).startIndex(startIndex)
				.queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));
		IDataProvider dataProvider = getService(IDataProvider.class);
		return dataProvider.getPagedData(params, context.getServiceProvider());
	}

	private PagedData<IWorkItemHandle> getLastPage(IRequest request, int startIndex, int pageSize, int limit, ISessionContext context) throws TeamRepositoryException {
		IDataProvider.PagedDataProviderParams params = new IDataProvider.PagedDataProviderParams().projectArea(getProjectArea(request))
				.pageSize(pageSize).startIndex(startIndex)
				.queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));
		IDataProvider dataProvider = getService(IDataProvider.class);
		PagedData<IWorkItemHandle> pageData = dataProvider.getPagedData(params, context.getServiceProvider());
		
		/* Only need to fetch one more page to determine if there are more overage items. This guarantees
		 * that only one extra page is queried at most
		 */
		if(pageData.getLimit() % limit == 0){
			// Reruns the query with the limit raised by one more limit past this page. E.g. start
			// 150, page size 50, limit 200 gives a new limit of 400.
			PagedData<IWorkItemHandle> nextPageData = getData(request, new IDataProvider.DataProviderCriteria()
					.pageSize(pageSize).limit(startIndex + pageSize + limit), context);
			PagedData.PagedDataBuilder<IWorkItemHandle> builder = new PagedData.PagedDataBuilder<IWorkItemHandle>()
					.data(pageData.getData()).currentPageStartIndex(startIndex).limit(nextPageData.getLimit());
			// If the extended query found no more items than this page's limit, this stays the
			// last page. Otherwise the next page starts right after it and uses the new query's
			// token.
			pageData = (nextPageData.getLimit() <= pageData.getLimit()) ? builder.build() : builder.hasNextPage(true)
					.nextPageStartIndex(startIndex + pageSize).nextPageToken(nextPageData.getNextPageToken()).build();
		}
		return pageData;
	}
	
	/**
	 * This checks to see that the given request matches the expected paging.
	 * 
	 * @param request  The request for data
	 * @throws TeamRepositoryException If the request fails to comply with the paging specified
	 */
	protected void validateRequest(IRequest request) throws TeamRepositoryException {
		/* Check for project area param */
		if(!request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA)){
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
					RequestParameters.PARAM_PROJECT_AREA));
		}
		
		/* Check for duplicate parameters */
		if(request.isParameterSet(RequestParameters.PARAM_STATE_GROUP) && request.isParameterSet(RequestParameters.PARAM_STATE_CATEGORY)){
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.INVALID_DUPLICATES"), //$NON-NLS-1$
					RequestParameters.PARAM_STATE_GROUP, RequestParameters.PARAM_STATE_CATEGORY));
		}
		
		/* Check for limit:pageSize ratio */
		int limit = getLimit(request);
		int pageSize = getPageSize(request);
		// E.g. limit 200 with page size 50 passes; 200 with 200, or 200 with 60, is rejected. A
		// page size of 0 with a positive limit throws ArithmeticException from the modulo instead.
		if(limit <= pageSize || limit % pageSize != 0){
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.INVALID_PAGE_SIZE"), //$NON-NLS-1$
					pageSize, limit));
		}
		
		/* Check for valid start index */
		if(request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN)){
			if(!request.isParameterSet(RequestParameters.PARAM_START_INDEX)){
				throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
						RequestParameters.PARAM_START_INDEX));
			}
			int startIndex = getStartIndex(request);
			// Start indexes must fall on page boundaries: with page size 50, 100 is accepted and
			// 75 is rejected.
			if(startIndex % pageSize != 0){
				throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.INVALID_START_INDEX"), //$NON-NLS-1$
						startIndex, pageSize));
			}
		}
	}
	
	/**
	 * Retrieve and parse the limit of the request
	 * 
	 * @param request  used to retrieve the limit
	 * @return limit of the request or <code>default_limit</code> if limit is not specified
	 */
	protected int getLimit(IRequest request){
		// Values above MAX_LIMIT are capped before validation, so a limit of 5000 is checked as
		// 1000. Non-numeric input throws NumberFormatException.
		return request.isParameterSet(RequestParameters.PARAM_LIMIT) ?
				Math.min(Integer.parseInt(request.getParameter(RequestParameters.PARAM_LIMIT)), MAX_LIMIT) :
					DEFAULT_LIMIT;
	}
	
	/**
	 * Retrieve and parse the pagesize of the request
	 * 
	 * @param request  used to retrieve the pagesize
	 * @return pagesize of the request or <code>default_pagesize</code> if pagesize is not specified
	 */
	protected int getPageSize(IRequest request){
		return request.isParameterSet(RequestParameters.PARAM_PAGE_SIZE) ?
				Integer.parseInt(request.getParameter(RequestParameters.PARAM_PAGE_SIZE)) :
					DEFAULT_PAGE_SIZE;
	}
	
	/**
	 * Retrieve and parse the startIndex of the request.
	 * 
	 * @param request  used to retrieve the startIndex
	 * @return the startIndex specified in the request parameters
	 */
	protected int getStartIndex(IRequest request){
		// Only called on the token path, after validateRequest has confirmed the parameter is set.
		return Integer.parseInt(request.getParameter(RequestParameters.PARAM_START_INDEX));
	}
	
	protected IProjectAreaHandle getProjectArea(IRequest request) {
		UUID uuid = UUID.valueOf(request.getParameter(RequestParameters.PARAM_PROJECT_AREA));
		// Only a handle is built from the id; the project area is not fetched.
		return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(uuid, null);
	}
	
	/**
	 * This checks to see if this is a request for a subsequent page of data.
	 * 
	 * @param request  The request indicating that we want to fetch data
	 * @return true if this request asks for a page further than the first page of data
	 */
	protected boolean isPageRequest(IRequest request){
		return request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN);
	}
	
	/**
	 * Fetches data based on the client's request
	 * 
	 * @param request  used to fetch the data
	 * @param criteria to use for limiting data retrieval
	 * @param context  for the request
	 * @return data modeled based on the request
	 * @throws TeamRepositoryException
	 */
	protected abstract PagedData<IWorkItemHandle> getData(IRequest request, IDataProvider.DataProviderCriteria criteria, ISessionContext context) throws TeamRepositoryException;
	
	/**
	 * Converts the given pagedData based on the request's query
	 * 
	 * @param data to convert
	 * @param request used to covert data
	 * @param context of this request
	 * @return converted data
	 * @throws TeamRepositoryException
	 */
	protected abstract IResponse convertPagedDataToResponse(PagedData<IWorkItemHandle> data, IRequest request, ISessionContext context) throws TeamRepositoryException;
}
