/*
 * Renders work items for a request scoped to one or more project areas. render in
 * PagedDataRenderer calls validateRequest, which this class extends to require the project area
 * parameter, and then getData. getData turns the request parameters into WorkItemCriteria, adds
 * the sort order, and asks IDataProvider for either root items or a flat list, depending on the
 * subclass's view type. convertPagedDataToResponse then converts the page into a JSON EObject
 * response built from the requested columns.
 */
package com.ibm.team.qp.views.services.data.renderers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.converters.IDataConverter.ViewType;
import com.ibm.team.qp.data.converters.IDataConverter.WorkItemConverterParams;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.IDataProvider.DataProviderCriteria;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.internal.data.EObjectResponse;
import com.ibm.team.qp.views.services.internal.data.renderers.WorkItemFilters;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public abstract class DataRenderer extends PagedDataRenderer {

	/**
	 * Chooses the data provider call: TREE_VIEW fetches root items, and any other type fetches the
	 * plain list.
	 */
	protected abstract ViewType getViewType();

	@Override
	protected void validateRequest(IRequest request) throws TeamRepositoryException {
		super.validateRequest(request);
		if (!request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), RequestParameters.PARAM_PROJECT_AREA)); //$NON-NLS-1$
		}
	}

	@Override
	protected PagedData<IWorkItemHandle> getData(IRequest request, DataProviderCriteria criteria,
			ISessionContext sessionContext) throws TeamRepositoryException, HttpException {
		// Order matters: the filter criteria are first attached to the incoming page-size and
		// limit criteria, and the sort keys are then appended to that result.
		criteria = criteria.criteria(getCriteria(request, sessionContext));
		criteria = buildSortCriteria(request, criteria, sessionContext);
		return getData(criteria, sessionContext);
	}

	/**
	 * Each optional parameter adds one restriction: the project areas become the scope, the state
	 * categories are added, and the "filters" parameter is handed to WorkItemFilters. An absent
	 * parameter leaves that restriction off.
	 */
	protected WorkItemCriteria getCriteria(IRequest request, ISessionContext sessionContext)
			throws TeamRepositoryException {
		WorkItemCriteria workItemCriteria = new WorkItemCriteria();
		if (request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA)) {
			workItemCriteria.scope(getProjectAreas(request, sessionContext));
		}
		if (request.isParameterSet(RequestParameters.PARAM_STATE_CATEGORY)) {
			workItemCriteria.stateCategory(request.getParameterValues(RequestParameters.PARAM_STATE_CATEGORY));
		}
		if (request.isParameterSet("filters")) { //$NON-NLS-1$
			WorkItemFilters.addFilters(request, workItemCriteria);
		}

		return workItemCriteria;
	}

	protected PagedData<IWorkItemHandle> getData(DataProviderCriteria criteria, ISessionContext sessionContext)
			throws TeamRepositoryException {
		IDataProvider dataProvider = (IDataProvider) this.getService(IDataProvider.class);
		if (getViewType().equals(ViewType.TREE_VIEW)) {
			return dataProvider.getRoots(criteria, sessionContext.getServiceProvider());
		} else {
			return dataProvider.getData(criteria, sessionContext.getServiceProvider());
		}
	}

	/**
	 * Converts each UUID string into a project area handle, keeping request order, so the array
	 * has one entry per parameter value.
	 */
	protected IProjectAreaHandle[] getProjectAreas(IRequest request, ISessionContext sessionContext)
			throws TeamRepositoryException {
		String[] projectAreaUUIDs = request.getParameterValues(RequestParameters.PARAM_PROJECT_AREA);
		IProjectAreaHandle[] projectAreas = new IProjectAreaHandle[projectAreaUUIDs.length];
		for (int i=0; i<projectAreaUUIDs.length; i++) {
			projectAreas[i] = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUIDs[i]), null);
		}
		return projectAreas;
	}

	@Override
	protected IResponse convertPagedDataToResponse(PagedData<IWorkItemHandle> pagedData, IRequest request,
			ISessionContext sessionContext) throws TeamRepositoryException {
		// Without a columns parameter, the property names of the small work item profile are used.
		String[] columns = request.isParameterSet(RequestParameters.PARAM_COLUMNS)
				? request.getParameterValues(RequestParameters.PARAM_COLUMNS)
				: IWorkItem.SMALL_PROFILE.getPropertiesArray();

		// The first project area stands for the whole request; validateRequest has already
		// required the parameter.
		WorkItemConverterParams params = new WorkItemConverterParams(columns, ViewType.TREE_VIEW,
				getProjectAreas(request, sessionContext)[0]);
		return new EObjectResponse(((IDataConverter) this.getService(IDataConverter.class)).convertWorkItemsToEObject(pagedData, params,
				sessionContext.getServiceProvider()), MediaType.JSON);
	}
}
