/*
 * Renders the root work items of a sprint plan as JSON. render requires projectArea, then takes
 * one of two paths: without a token it builds a first-page query from iteration, optional team
 * area, filters, page size and sort parameters; with a token it fetches a further page from
 * startIndex. Either result is converted with the requested or default columns and wrapped in an
 * EObjectResponse with JSON media type. The tree data provider and converter both come from the
 * ServiceProvider, by default the one held by the Activator.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.ITreeDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.providers.WorkItemData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.IRequest;
import com.ibm.team.qp.server.IResponse;
import com.ibm.team.qp.server.Renderer;
import com.ibm.team.qp.server.internal.Activator;
import com.ibm.team.qp.server.internal.EObjectResponse;
import com.ibm.team.qp.server.internal.ServiceProvider;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.emf.ecore.EObject;

/**
 * Renders roots for a team sprint
 *
 */
public class SprintPlanRootsData extends Renderer {

	/**
	 * Provides the tree data provider and data converter services
	 */
	private final ServiceProvider fServiceProvider;

	public SprintPlanRootsData() {
		this(Activator.INSTANCE.getServiceProvider());
	}

	/**
	 * Lets a caller supply its own ServiceProvider instead of the Activator's.
	 */
	public SprintPlanRootsData(ServiceProvider serviceProvider) {
		fServiceProvider = serviceProvider;
	}

	@Override
	public IResponse render(IRequest request, IQPContext context) throws TeamRepositoryException {
		// A missing project area stops the request before any query; the exception reaches the
		// handler, which wraps it in an IOException.
		if (!request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
					RequestParameters.PARAM_PROJECT_AREA));
		}

		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(request.getParameter(RequestParameters.PARAM_PROJECT_AREA)), null);
		
		// A query token means a further page of an earlier query is requested
		PagedData<WorkItemData> data;
		// Only the token picks the path; on the token path iteration, team area, filters and sort
		// parameters are not read.
		if (request.isParameterSet(RequestParameters.PARAM_QUERY_TOKEN)) {
			data = getMoreRootParents(request, projectArea, context);
		} else {
			data = getRootParents(request, projectArea, context);
		}
		
		EObject result = convertDataToEObject(data, projectArea, request, context);
		
		return new EObjectResponse(result, HttpUtil.MediaType.JSON);
	}

	private PagedData<WorkItemData> getRootParents(IRequest request, IProjectAreaHandle projectArea, IQPContext context) throws TeamRepositoryException {
		if (!request.isParameterSet(RequestParameters.PARAM_ITERATION)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
					RequestParameters.PARAM_ITERATION));
		}
		IIterationHandle iteration = (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(
				UUID.valueOf(request.getParameter(RequestParameters.PARAM_ITERATION)),
						null);

		// Get the team area from the query parameters
		// Note that team can be undefined
		ITeamAreaHandle team = null;
		// Without teamArea the null handle is passed to processArea.
		if (request.isParameterSet(RequestParameters.PARAM_TEAM_AREA)) {
			team = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(request.getParameter(RequestParameters.PARAM_TEAM_AREA)), null);
		}

		// Filters are parsed by WorkItemFilters only when the filters parameter is set; otherwise
		// null is passed as additional criteria.
		WorkItemCriteria additionalCriteria = request.isParameterSet("filters") ? WorkItemFilters.getWorkItemCriteria(request) : null; //$NON-NLS-1$

		// These parameters are all optional
		int pageSize = RequestParameters.DEFAULT_PAGE_SIZE;
		// Default is 50; pageSize=20 gives 20, and a non-numeric value throws
		// NumberFormatException from parseInt rather than a TeamRepositoryException.
		if (request.isParameterSet(RequestParameters.PARAM_PAGE_SIZE)) {
			pageSize = Integer.parseInt(request.getParameter(RequestParameters.PARAM_PAGE_SIZE));
		}

		// Sort arrays are passed as the servlet gives them, so an absent sortAsc or sortDsc passes
		// null.
		ITreeDataProvider.TeamSprintRootsCriteria criteria = new ITreeDataProvider.TeamSprintRootsCriteria().iteration(iteration)
			.processArea(team)
			.additionalCriteria(additionalCriteria)
			.pageSize(pageSize)
			.projectArea(projectArea)
			.sortAscending(request.getParameterValues(RequestParameters.PARAM_SORT_ASC))
			.sortDescending(request.getParameterValues(RequestParameters.PARAM_SORT_DSC));

		return fServiceProvider.getTreeDataProvider().getRootsForTeamSprint(criteria, context);
	}
	
	private PagedData<WorkItemData> getMoreRootParents(IRequest request, IProjectAreaHandle projectArea, IQPContext context) throws TeamRepositoryException {
		// Only startIndex is checked here, since the caller has already found the token set.
		if (!request.isParameterSet(RequestParameters.PARAM_START_INDEX)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
					RequestParameters.PARAM_START_INDEX));
		}
		int pageSize = RequestParameters.DEFAULT_PAGE_SIZE;
		if (request.isParameterSet(RequestParameters.PARAM_PAGE_SIZE)) {
			pageSize = Integer.parseInt(request.getParameter(RequestParameters.PARAM_PAGE_SIZE));
		}
		// For startIndex=50 with no pageSize, a page of up to 50 rows starting at index 50 is
		// asked for under the given token.
		ITreeDataProvider.PageTreeDataProviderParams params = new ITreeDataProvider.PageTreeDataProviderParams()
			.projectArea(projectArea)
			.pageSize(pageSize)
			.startIndex(Integer.parseInt(request.getParameter(RequestParameters.PARAM_START_INDEX)))
			.queryToken(UUID.valueOf(request.getParameter(RequestParameters.PARAM_QUERY_TOKEN)));
		return fServiceProvider.getTreeDataProvider().getPageTreeData(params, context);
	}

	private EObject convertDataToEObject(PagedData<WorkItemData> treeData, IProjectAreaHandle projectArea, IRequest request, IQPContext context) throws TeamRepositoryException {
		// Default if there are no columns
		String[] columns = request.isParameterSet(RequestParameters.PARAM_COLUMNS) ? request.getParameterValues(RequestParameters.PARAM_COLUMNS) : IWorkItem.SMALL_PROFILE.getPropertiesArray();
		IDataConverter.WorkItemConverterParams params = new IDataConverter.WorkItemConverterParams()
				.columns(columns)
				.projectArea(projectArea);
		return fServiceProvider.getDataConverter().convertTreeDataDataToEObject(treeData, params, context);
	}
}
