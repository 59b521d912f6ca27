/*
 * Abstract base for renderers that answer a request for one project area's work items with a paged
 * JSON page. Subclasses supply a starting WorkItemCriteria and a view type. getData adds any
 * filters, CQL filter, state group or category and team area given in the request to that
 * criteria, then attaches sorting and the project area. It then asks the IDataProvider for tree
 * roots or flat data. convertPagedDataToResponse converts the page with the same view type and
 * project area. getProjectArea relies on the projectArea parameter, which validateRequest
 * requires.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.data.renderers.Messages;
import com.ibm.team.qp.views.services.data.renderers.PagedDataRenderer;
import com.ibm.team.qp.views.services.internal.data.EObjectResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public abstract class ProjectDataRenderer extends PagedDataRenderer
{
    /**
     * Decides both which provider call getData makes and how convertPagedDataToResponse shapes the
     * output.
     */
    protected abstract IDataConverter.ViewType getViewType();
    /**
     * Called once per getData call; the returned criteria is then changed in place by the
     * request's filters.
     */
    protected abstract WorkItemCriteria getCriteria(IRequest request) throws TeamRepositoryException;
    
    @Override
    protected void validateRequest(IRequest request) throws TeamRepositoryException
    {
        super.validateRequest(request);
        if (!request.isParameterSet("projectArea"))
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), "projectArea")); //$NON-NLS-1$
        // stateGroup and stateCategory are mutually exclusive, because getData would otherwise
        // apply both to the same criteria.
        if (request.isParameterSet("stateGroup") && request.isParameterSet("stateCategory"))
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.INVALID_DUPLICATES"), "stateGroup", "stateCategory")); //$NON-NLS-1$
    }
    
    @Override
    protected PagedData<IWorkItemHandle> getData(IRequest request, IDataProvider.DataProviderCriteria criteria,
            ISessionContext context) throws TeamRepositoryException, HttpException
    {
        IProjectAreaHandle projectArea = getProjectArea(request);
        WorkItemCriteria criteriaDefaults = getCriteria(request);
        // Filters are added before the CQL filter, so any expression they set is already in place
        // when addCqlFilter combines expressions.
        if (request.isParameterSet("filters"))
            WorkItemFilters.addFilters(request, criteriaDefaults);
        if (request.isParameterSet("cqlFilter"))
            criteriaDefaults = addCqlFilter(request.getParameter("cqlFilter"), criteriaDefaults, projectArea, context);
        if (request.isParameterSet("stateGroup"))
            criteriaDefaults.stateGroup(request.getParameterValues("stateGroup"));
        if (request.isParameterSet("stateCategory"))
            criteriaDefaults.stateCategory(request.getParameterValues("stateCategory"));
        if (request.isParameterSet("teamArea"))
            criteriaDefaults.teamArea(new IProcessAreaHandle[]{(ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("teamArea")), null)});
        // The criteria returned by buildSortCriteria replaces the one passed in, and the work item
        // criteria and project area are set on that result.
        criteria = buildSortCriteria(request, criteria, context);
        criteria.criteria(criteriaDefaults).projectArea(projectArea);
        return getData(criteria, context);
    }
    
    protected PagedData<IWorkItemHandle> getData(IDataProvider.DataProviderCriteria criteria, ISessionContext context) throws TeamRepositoryException
    {
        IDataProvider provider = (IDataProvider)(getService(IDataProvider.class));
        // TREE_VIEW asks the provider for root items only; every other view type gets the flat
        // data.
        if (getViewType().equals(IDataConverter.ViewType.TREE_VIEW))
            return provider.getRoots(criteria, context.getServiceProvider());
        else
            return provider.getData(criteria, context.getServiceProvider());
    }
    
    protected IResponse convertPagedDataToResponse(PagedData<IWorkItemHandle> pagedData, IRequest request, ISessionContext context) throws TeamRepositoryException
    {
        // Without a columns parameter, the properties of the small work item profile are used.
        String[] columns = request.isParameterSet("columns") ? request.getParameterValues("columns") : IWorkItem.SMALL_PROFILE.getPropertiesArray(); //$NON-NLS-1$ 
        IDataConverter.WorkItemConverterParams params = new IDataConverter.WorkItemConverterParams(columns, getViewType(), getProjectArea(request));
        return new EObjectResponse(((IDataConverter)getService(IDataConverter.class)).convertWorkItemsToEObject(pagedData, params, context.getServiceProvider()), HttpUtil.MediaType.JSON);
    }
    
    protected WorkItemCriteria addCqlFilter(String cqlFilter, WorkItemCriteria criteria, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException
    {
        IQueryParserService parserService = (IQueryParserService)(getService(IQueryParserService.class));
        Expression queryExpression = parserService.parseCqlQuery(cqlFilter, projectArea, context);
        // The CQL filter narrows rather than replaces the existing expression. For example, an
        // existing expression E and a parsed query Q become AND(E, Q), and with no existing
        // expression Q is used alone. The criteria passed in is changed and returned.
        criteria.expression = criteria.expression != null ? new Term(Term.Operator.AND, new Expression[] { criteria.expression, queryExpression }) : queryExpression;
        return criteria;
    }
    
    protected IProjectAreaHandle getProjectArea(IRequest request)
    {
        // A new handle is built from the request's UUID on every call, so getData and
        // convertPagedDataToResponse each create their own.
        return (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("projectArea")), null); //$NON-NLS-1$
    }
}
