/*
 * Answers a work item request with one page of results, either from a fresh query or from a later
 * page of a query named by a token. render validates the request first. It then takes the token
 * path through getPagedData, or asks the subclass's getData for a fresh query bounded by the page
 * size and limit. The result goes to the subclass's convertPagedDataToResponse. Page size, limit
 * and start index come from request parameters through the overridable getters here. When a
 * requested page ends exactly on a multiple of the limit, getLastPage re-runs the query to learn
 * whether results continue past it.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.server.internal.Activator;
import com.ibm.team.qp.server.internal.DataServicesTracker;
import com.ibm.team.qp.server.internal.IRenderer;
import com.ibm.team.qp.server.internal.IRequest;
import com.ibm.team.qp.server.internal.IResponse;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Abstract request handler for rendering paged data.
 */
public abstract class PagedDataRenderer implements IRenderer {

    // The default limit for a work item request.
    public static final int DEFAULT_LIMIT = 200;
    // The maximum limit for a work item request.
    public static final int MAX_LIMIT = 1000;
    // The default page size for paged work item data requests.
    public static final int DEFAULT_PAGE_SIZE = 50;

    /*
     * (non-Javadoc) @see
     * com.ibm.team.qp.server.internal.IRenderer#render(com.ibm.team.qp.server.internal.IRequest,
     * com.ibm.team.qp.transport.IServiceProvider)
     */
    @Override
    public IResponse render(IRequest request, IServiceProvider provider) throws TeamRepositoryException {

        // Validation must come first: the getters below parse parameters that validateRequest
        // checks, and the token path relies on it having required a start index.
        validateRequest(request);

        PagedData<IWorkItemHandle> data;

        if (isPageRequest(request)) {
            data = getPagedData(request, provider);
        } else {
            // A fresh query starts from the beginning with the request's page size, capped by its
            // limit; the defaults give 50 items per page and at most 200.
            data = getData(
                request,
                new IDataProvider.DataProviderCriteria().pageSize(getPageSize(request)).limit(getLimit(request)),
                provider);
        }
        return convertPagedDataToResponse(data, request, provider);
    }

    /**
     * Fetches the page at startIndex of the query named by the token, diverting to getLastPage
     * when the page ends on a multiple of the limit. With limit 200 and page size 50, start index
     * 150 ends at 200 and diverts, while start index 100 ends at 150 and goes straight to the data
     * provider.
     */
    private PagedData<IWorkItemHandle> getPagedData(IRequest request, IServiceProvider provider)
        throws TeamRepositoryException {
        int startIndex = getStartIndex(request);
        int limit = getLimit(request);
        int pageSize = getPageSize(request);

        //is the last index is evenly divisble by limit
        if ((startIndex + pageSize) % limit == 0) {
            //this is the potentially last page for this query so we need to get 
            //the data again from the beginning to get the correct token.
            return getLastPage(request, startIndex, pageSize, limit, provider);
        }

        // The token parameter's raw text is handed to UUID.valueOf, so it must be in UUID form.
        IDataProvider.PagedDataProviderParams params =
            new IDataProvider.PagedDataProviderParams().projectArea(getProjectArea(request))
                .pageSize(pageSize)
                .startIndex(startIndex)
                .queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));

        return getServicesTracker().getDataProvider().getPagedData(params, provider);
    }

    /**
     * Fetches the page as usual. When the reported total is a multiple of the limit, it runs a
     * fresh query through getData to see whether more results exist. It then rebuilds the page
     * with that total and, if more exist, a next-page token taken from the fresh query.
     */
    private PagedData<IWorkItemHandle> getLastPage(
        IRequest request,
        int startIndex,
        int pageSize,
        int limit,
        IServiceProvider provider) throws TeamRepositoryException {

        IDataProvider.PagedDataProviderParams params =
            new IDataProvider.PagedDataProviderParams().projectArea(getProjectArea(request))
                .pageSize(pageSize)
                .startIndex(startIndex)
                .queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));

        PagedData<IWorkItemHandle> pagedData =
            getServicesTracker().getDataProvider().getPagedData(params, provider);

        // Example: start 150, page size 50, limit 200 and a total of 200 trigger a fresh query
        // with limit 150 + 50 + 200 = 400.
        if (pagedData.getTotalResults() % limit == 0) {
            //the results fill the limit exactly, so query again with a larger limit
            //to find out whether there are additional results beyond this page
            PagedData<IWorkItemHandle> tmpData =
                getData(
                    request,
                    new IDataProvider.DataProviderCriteria().pageSize(pageSize).limit(startIndex + pageSize + limit),
                    provider);

            PagedData.PagedDataBuilder<IWorkItemHandle> builder =
                new PagedData.PagedDataBuilder<IWorkItemHandle>().data(pagedData.getData())
                    .currentPageStartIndex(startIndex)
                    .totalResults(tmpData.getTotalResults());

            // If the fresh total is no larger, the page is built without a next page. Otherwise
            // the next start index is startIndex + pageSize (200 in the example) and the token
            // comes from the fresh query.
            pagedData = (tmpData.getTotalResults() <= pagedData.getTotalResults()) ? 
                builder.build() : builder.hasNextPage(true)
                    .nextPageStartIndex(startIndex + pageSize)
                    .nextPageToken(tmpData.getNextPageToken()).build();
        }
        return pagedData;
    }

    /**
     * Throws for a missing project area, and for a limit that is not both larger than and a
     * multiple of the page size. On token requests it also throws for a missing start index or one
     * that is not a multiple of the page size. Subclasses call this through super and add their
     * own checks.
     */
    protected void validateRequest(IRequest request) throws TeamRepositoryException {
        if (!request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA))
            throw new TeamRepositoryException(NLS.bind(
                Messages.getString("RequestParameters.MISSING_PARAM"),
                RequestParameters.PARAM_PROJECT_AREA));

        //The limit must be evenly divisible by the page size.
        int limit = getLimit(request);
        int pageSize = getPageSize(request);

        // The limit is already capped at MAX_LIMIT here, so a request for 5000 with page size 50
        // is checked as 1000 and passes.
        if (limit <= pageSize || limit % pageSize != 0)
            throw new TeamRepositoryException(NLS.bind(
                Messages.getString("RequestParameters.INVALID_PAGE_SIZE"),
                pageSize,
                limit));

        if (request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN)) {

            if (!request.isParameterSet(RequestParameters.PARAM_START_INDEX))
                throw new TeamRepositoryException(NLS.bind(
                    Messages.getString("RequestParameters.MISSING_PARAM"),
                    RequestParameters.PARAM_START_INDEX));

            int startIndex = getStartIndex(request);
            //the start index must be evenly divisible by the page size
            if (startIndex % pageSize != 0)
                throw new TeamRepositoryException(NLS.bind(
                    Messages.getString("RequestParameters.INVALID_START_INDEX"),
                    startIndex,
                    pageSize));
        }
    }

    /**
     * Values above MAX_LIMIT are cut to 1000; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected int getLimit(IRequest request) {
        return request.isParameterSet(RequestParameters.PARAM_LIMIT) ? Math.min(
            Integer.parseInt(request.getParameter(RequestParameters.PARAM_LIMIT)),
            MAX_LIMIT) : DEFAULT_LIMIT;
    }

    protected int getPageSize(IRequest request) {
        return request.isParameterSet(RequestParameters.PARAM_PAGE_SIZE) ? Integer.parseInt(request
            .getParameter(RequestParameters.PARAM_PAGE_SIZE)) : DEFAULT_PAGE_SIZE;
    }

    /**
     * There is no default here: render reaches this only on token requests, for which
     * validateRequest has required the start index.
     */
    protected int getStartIndex(IRequest request) {
        return Integer.parseInt(request.getParameter(RequestParameters.PARAM_START_INDEX));
    }

    protected IProjectAreaHandle getProjectArea(IRequest request) {
        return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
            UUID.valueOf(request.getParameter(RequestParameters.PARAM_PROJECT_AREA)),
            null);
    }

    /**
     * The presence of a query token alone decides between continuing a query and starting a new
     * one.
     */
    protected boolean isPageRequest(IRequest request) {
        return request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN);
    }

    protected DataServicesTracker getServicesTracker() {
        return Activator.INSTANCE.getDataServicesTracker();
    }

    /**
     * Runs a fresh query with the given page size and limit; getLastPage also calls it, with an
     * enlarged limit.
     */
    protected abstract PagedData<IWorkItemHandle> getData(
        IRequest request,
        IDataProvider.DataProviderCriteria criteria,
        IServiceProvider provider) throws TeamRepositoryException;

    /**
     * Turns the chosen page into the response that render returns.
     */
    protected abstract IResponse convertPagedDataToResponse(
        PagedData<IWorkItemHandle> data,
        IRequest request,
        IServiceProvider provider) throws TeamRepositoryException;
}
