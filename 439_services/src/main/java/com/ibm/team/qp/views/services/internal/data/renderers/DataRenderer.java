package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.internal.data.EObjectResponse;
import com.ibm.team.qp.views.services.internal.data.IRequest;
import com.ibm.team.qp.views.services.internal.data.IResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Renders Paged Data using the specified workItemCriteria
 *
 */
public abstract class DataRenderer extends PagedDataRenderer {
	
	/**
	 * The view type that this renderer supports
	 * @return the supported view type
	 */
	protected abstract IDataConverter.ViewType getViewType();

	/**
	 * Retrieve the criteria built from the given request
	 * 
	 * @param request representing the views query request
	 * @return criteria that represents the request
	 */
	protected abstract WorkItemCriteria getCriteria(IRequest request) throws TeamRepositoryException;
	
	/**
	 * Fetches data based on the client's request
	 * 
	 * @param request used to fetch the data
	 * @param criteria to use for limiting data retrieval
	 * @param context of this request
	 * @return data modeled based on the request
	 * @throws TeamRepositoryException
	 */
	@Override
	protected PagedData<IWorkItemHandle> getData(IRequest request, IDataProvider.DataProviderCriteria criteria, ISessionContext context) throws TeamRepositoryException {
		IProjectAreaHandle projectArea = getProjectArea(request);
		WorkItemCriteria workItemCriteria = getCriteria(request);
		if (request.isParameterSet("filters")) { //$NON-NLS-1$
			WorkItemFilters.addFilters(request, workItemCriteria);
		}
		// Runs after the filters step, so any expression already on the criteria is ANDed with the
		// parsed CQL rather than replaced.
		if (request.isParameterSet(RequestParameters.PARAM_CQL_FILTER)) {
			workItemCriteria = addCqlFilter(request.getParameter(RequestParameters.PARAM_CQL_FILTER), workItemCriteria, projectArea, context);
		}
		// validateRequest rejects requests that set both state group and state category, so at
		// most one of these two blocks applies.
		if (request.isParameterSet(RequestParameters.PARAM_STATE_GROUP)) {
			workItemCriteria.stateGroup(request.getParameterValues(RequestParameters.PARAM_STATE_GROUP));
		}
		if (request.isParameterSet(RequestParameters.PARAM_STATE_CATEGORY)) {
			workItemCriteria.stateCategory(request.getParameterValues(RequestParameters.PARAM_STATE_CATEGORY));
		}
		if (request.isParameterSet(RequestParameters.PARAM_TEAM_AREA)) {
			// Only a handle is built from the id; the team area itself is not loaded here.
			UUID uuid = UUID.valueOf(request.getParameter(RequestParameters.PARAM_TEAM_AREA));
			ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(uuid, null);
			workItemCriteria.teamArea(new IProcessAreaHandle[] { handle });
		}
		// The caller's criteria already carries page size and limit; this adds the query, project
		// area and sort order.
		criteria.criteria(workItemCriteria).projectArea(projectArea)
		.sortAscending(request.getParameterValues(RequestParameters.PARAM_SORT_ASC))
		.sortDescending(request.getParameterValues(RequestParameters.PARAM_SORT_DSC));
		return getData(criteria, context);
	}
	
	protected PagedData<IWorkItemHandle> getData(IDataProvider.DataProviderCriteria criteria, ISessionContext context) throws TeamRepositoryException {
		IDataProvider dataProvider = getService(IDataProvider.class);
		// Tree views fetch only root items; every other view type fetches the flat result list.
		if(getViewType().equals(IDataConverter.ViewType.TREE_VIEW)) {
			return dataProvider.getRoots(criteria, context.getServiceProvider());
		}
		return dataProvider.getData(criteria, context.getServiceProvider());
	}
	
	
	/**
	 * Converts the given pagedData based on the request's query
	 * 
	 * @param data to convert
	 * @param request used to covert data
	 * @param context of this request
	 * @return converted data
	 * @throws TeamRepositoryException
	 */
	@Override
	protected IResponse convertPagedDataToResponse(PagedData<IWorkItemHandle> data, IRequest request, ISessionContext context) throws TeamRepositoryException {
		// Without explicit columns, the small work item profile decides which properties are
		// returned.
		String[] columns = request.isParameterSet(RequestParameters.PARAM_COLUMNS)
			? request.getParameterValues(RequestParameters.PARAM_COLUMNS)
			: IWorkItem.SMALL_PROFILE.getPropertiesArray();
		IDataConverter.WorkItemConverterParams converterParams = new IDataConverter.WorkItemConverterParams(columns, getViewType(), getProjectArea(request));
		return new EObjectResponse(getService(IDataConverter.class).convertWorkItemsToEObject(data, converterParams, context.getServiceProvider()), 
				HttpUtil.MediaType.JSON);
	}
	
	
	
	/**
	 * Parses the CQL against the project area and ANDs it with any existing expression. The
	 * criteria is changed in place and also returned.
	 */
	protected WorkItemCriteria addCqlFilter(String cql, WorkItemCriteria criteria, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException{
		IQueryParserService parserService = getService(IQueryParserService.class);
		Expression cqlExpression = parserService.parseCqlQuery(cql, projectArea, context);
		criteria.expression = (criteria.expression == null) ? cqlExpression :
			new Term(Term.Operator.AND, new Expression[] {criteria.expression, cqlExpression});
		return criteria;
	}
}
