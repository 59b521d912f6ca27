/*
 * Serves work item results in pages, either starting a query or continuing one through a query
 * token. render validates the request, then sends a request without a token to the subclass's
 * getData with page size and limit, and a request with a token to the data provider for the page
 * at the given start index. Results are counted in windows of limit items; on the last page of a
 * window the query is run again with a wider limit to learn whether another window follows. The
 * subclass turns the final PagedData into the response.
 */
package com.ibm.team.qp.views.services.data.renderers;

import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.IDataProvider.DataProviderCriteria;
import com.ibm.team.qp.data.providers.IDataProvider.PagedDataProviderParams;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.providers.PagedData.PagedDataBuilder;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.views.services.data.IRenderer;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import javax.servlet.http.HttpServletResponse;

public abstract class PagedDataRenderer extends AbstractService implements IRenderer {
	
	/**
	 * Upper bound for the limit parameter, and its value when the parameter is absent.
	 */
	public static final int MAX_LIMIT = 1000;
	public static final int DEFAULT_PAGE_SIZE = 50;

	@Override
	public IResponse render(IRequest request, ISessionContext sessionContext)
			throws TeamRepositoryException, HttpException {
		validateRequest(request);
		PagedData<IWorkItemHandle> pagedData = isPageRequest(request)
			? getPagedData(request, sessionContext)
			: getData(request, new DataProviderCriteria().pageSize(getPageSize(request)).limit(getLimit(request)), sessionContext);
		return convertPagedDataToResponse(pagedData, request, sessionContext);
	}

	private PagedData<IWorkItemHandle> getPagedData(IRequest request, ISessionContext sessionContext)
			throws TeamRepositoryException, HttpException {
		int startIndex = getStartIndex(request);
		int limit = getLimit(request);
		int pageSize = getPageSize(request);

		// True when the requested page ends a window: with limit 200 and page size 50, start index
		// 150 gives 200 and 350 gives 400, both multiples of 200.
		if ((startIndex + pageSize) % limit == 0) {
			return getLastPage(request, startIndex, pageSize, limit, sessionContext);
		}
		PagedDataProviderParams params = new PagedDataProviderParams().pageSize(pageSize).startIndex(startIndex)
				.queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));
		return ((IDataProvider) this.getService(IDataProvider.class)).getPagedData(params, sessionContext.getServiceProvider());
	}

	private PagedData<IWorkItemHandle> getLastPage(IRequest request, int startIndex, int pageSize, int limit,
			ISessionContext sessionContext) throws TeamRepositoryException, HttpException {
		PagedDataProviderParams params = new PagedDataProviderParams().pageSize(pageSize).startIndex(startIndex)
				.queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));

		PagedData<IWorkItemHandle> lastPageData = ((IDataProvider) this.getService(IDataProvider.class)).getPagedData(params,
				sessionContext.getServiceProvider());

		// When the limit reported by the fetched page is a multiple of the window, more items may
		// follow, so the query is rerun with a limit one window past this page, e.g. 150 + 50 +
		// 200 = 400. The page keeps its data and start index but takes the new limit; if that
		// limit did not grow, no next page is offered, otherwise the next page starts at
		// startIndex + pageSize with the rerun's token.
		if (lastPageData.getLimit() % limit == 0) {
			PagedData<IWorkItemHandle> nextPageData = getData(request,
					new DataProviderCriteria().pageSize(pageSize).limit(startIndex + pageSize + limit), sessionContext);
			PagedDataBuilder<IWorkItemHandle> builder = new PagedDataBuilder<IWorkItemHandle>()
					.data(lastPageData.getData()).currentPageStartIndex(startIndex).limit(nextPageData.getLimit());
			lastPageData = nextPageData.getLimit() <= lastPageData.getLimit() ? builder.build()
					: builder.hasNextPage(true).nextPageStartIndex(startIndex + pageSize)
							.nextPageToken(nextPageData.getNextPageToken()).build();
		}
		return lastPageData;
	}

	protected void validateRequest(IRequest request) throws TeamRepositoryException {
		int limit = getLimit(request);
		int pageSize = getPageSize(request);

		// Limit must exceed page size and be a whole number of pages, so window ends fall on page
		// boundaries: limit 1000 with page size 50 passes, page size 1000 with the default limit
		// fails, and limit 120 with page size 50 fails.
		if (limit <= pageSize || limit % pageSize != 0) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.getString("RequestParameters.INVALID_PAGE_SIZE"), pageSize, limit)); //$NON-NLS-1$
		}

		// A continuation must name a start index on a page boundary, such as 100 with page size
		// 50, so that the window test in getPagedData lines up.
		if (request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN)) {
			if (!request.isParameterSet(RequestParameters.PARAM_START_INDEX)) {
				throw new TeamRepositoryException(
						NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), RequestParameters.PARAM_START_INDEX)); //$NON-NLS-1$
			}
			int startIndex = getStartIndex(request);

			if (startIndex % pageSize != 0) {
				throw new TeamRepositoryException(
						NLS.bind(Messages.getString("RequestParameters.INVALID_START_INDEX"), startIndex, pageSize)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A larger requested limit is cut to MAX_LIMIT; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	protected int getLimit(IRequest request) {
		return request.isParameterSet(RequestParameters.PARAM_LIMIT)
				? Math.min(Integer.parseInt(request.getParameter(RequestParameters.PARAM_LIMIT)), MAX_LIMIT)
				: MAX_LIMIT;
	}

	protected int getPageSize(IRequest request) {
		return request.isParameterSet(RequestParameters.PARAM_PAGE_SIZE)
				? Integer.parseInt(request.getParameter(RequestParameters.PARAM_PAGE_SIZE))
				: DEFAULT_PAGE_SIZE;
	}

	protected int getStartIndex(IRequest request) {
		return Integer.parseInt(request.getParameter(RequestParameters.PARAM_START_INDEX));
	}

	protected boolean isPageRequest(IRequest request) {
		return request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN) ? true : false;
	}

	/**
	 * Sort keys and directions are parallel arrays applied in order, and a missing or
	 * different-length direction list gives a 400 error. Each direction is read with
	 * Boolean.parseBoolean, so anything but "true", in any case, counts as false.
	 */
	protected DataProviderCriteria buildSortCriteria(IRequest request, DataProviderCriteria criteria,
			ISessionContext sessionContext) throws HttpException {
		if (request.isParameterSet(RequestParameters.PARAM_SORT_BY)) {
			String[] sortBy = request.getParameterValues(RequestParameters.PARAM_SORT_BY);
			String[] sortDirections = request.getParameterValues(RequestParameters.PARAM_SORT_DIRECTIONS);
			if (sortDirections == null || sortBy.length != sortDirections.length) {
				throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestParameters.INVALID_SORT_PARAMETERS"), //$NON-NLS-1$
						RequestParameters.PARAM_SORT_BY, RequestParameters.PARAM_SORT_DIRECTIONS));
			}
			for (int i = 0; i < sortBy.length; i++) {
				criteria = criteria.sort(Boolean.parseBoolean(sortDirections[i]), sortBy[i]);
			}
		}
		return criteria;
	}

	/**
	 * Runs the query from scratch with the given criteria; render uses it for the first page and
	 * getLastPage uses it to look past the current window.
	 */
	protected abstract PagedData<IWorkItemHandle> getData(IRequest request, DataProviderCriteria criteria,
			ISessionContext sessionContext) throws TeamRepositoryException, HttpException;

	protected abstract IResponse convertPagedDataToResponse(PagedData<IWorkItemHandle> pagedData, IRequest request,
			ISessionContext sessionContext) throws TeamRepositoryException, HttpException;

}
