/*
 * Renders every child of one parent work item as JSON. render checks projectArea and parent first,
 * builds handles from their UUIDs, asks the tree data provider for all children matching optional
 * filters and sort parameters, wraps the list in a PagedData and converts it with the requested or
 * default columns. No page size, start index or token is read.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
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
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Gets the children of a given work item
 *
 */
public class WorkItemChildrenData extends Renderer {

	/**
	 * Provides the tree data provider and data converter services
	 */
	private final ServiceProvider fServiceProvider;

	public WorkItemChildrenData() {
		this(Activator.INSTANCE.getServiceProvider());
	}

	public WorkItemChildrenData(ServiceProvider serviceProvider) {
		fServiceProvider = serviceProvider;
	}

	@Override
	public IResponse render(IRequest request, IQPContext context) throws TeamRepositoryException {
		// Checks run before any UUID is parsed or any service called.
		checkParams(request);
		
		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(request.getParameter(RequestParameters.PARAM_PROJECT_AREA)), null);

		
		List<WorkItemData> children = getChildren(request, projectArea, context);
		
		// The list is wrapped in a PagedData holding only the data, so the converter gets the same
		// input type as the paged renderers.
		PagedData<WorkItemData> pagedData = new PagedData.PagedDataBuilder().data(children).build();
		
		EObject result = convertDataToEObject(pagedData, projectArea, request, context);
		
		return new EObjectResponse(result, HttpUtil.MediaType.JSON);
	}

	/**
	 * Checks that the required parameters are set.
	 * @param request the request to check
	 * @throws TeamRepositoryException if a required parameter is missing
	 */
	private void checkParams(IRequest request) throws TeamRepositoryException {
		// projectArea is checked before parent, so with both missing the message names
		// projectArea.
		if (!request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
					RequestParameters.PARAM_PROJECT_AREA));
		}
		if (!request.isParameterSet(RequestParameters.PARAM_PARENT)){
			throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), //$NON-NLS-1$
					RequestParameters.PARAM_PARENT));
		}
	}

	private List<WorkItemData> getChildren(IRequest request, IProjectAreaHandle projectArea, IQPContext context) throws TeamRepositoryException {
		IWorkItemHandle parent = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(
				UUID.valueOf(request.getParameter(RequestParameters.PARAM_PARENT)), null);
		// Filters become additional criteria only when set; otherwise null is passed.
		WorkItemCriteria additionalCriteria = request.isParameterSet("filters") ? WorkItemFilters.getWorkItemCriteria(request) : null; //$NON-NLS-1$

		ITreeDataProvider.ChildrenCriteria criteria = new ITreeDataProvider.ChildrenCriteria()
			.parent(parent)
			.projectArea(projectArea)
			.additionalCriteria(additionalCriteria)
			.sortAscending(request.getParameterValues(RequestParameters.PARAM_SORT_ASC))
			.sortDescending(request.getParameterValues(RequestParameters.PARAM_SORT_DSC));
		// No page size goes into the criteria, and the whole list is returned.
		List<WorkItemData> children = fServiceProvider.getTreeDataProvider().getAllChildrenData(criteria, context);
		
		return children;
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
