/*
 * Serves the top-level work items planned for one iteration through the paging rules of
 * PagedDataRenderer. The results can be narrowed to a team area and to filters from the request.
 * getData builds work item criteria from the request, adds sort orders, and asks the data provider
 * for root items. convertPagedDataToResponse turns the page into a tree-view EObject sent as JSON.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.internal.EObjectResponse;
import com.ibm.team.qp.server.internal.IRequest;
import com.ibm.team.qp.server.internal.IResponse;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.emf.ecore.EObject;

/**
 * Responsible for generating data for the sprint plan view when the tree mode is enabled.
 */
public class SprintPlanRootsData extends PagedDataRenderer {

    /**
     * Builds the work item criteria for the iteration and optional team area of the request.
     */
    protected WorkItemCriteria getWorkItemCriteria(IRequest request, IServiceProvider provider) throws TeamRepositoryException {

        // validateRequest has already required the iteration parameter, and its value must be in
        // UUID form.
        IIterationHandle iteration =
            (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(
                UUID.valueOf(request.getParameter(RequestParameters.PARAM_ITERATION)),
                null);

        WorkItemCriteria workItemCriteria =
            new WorkItemCriteria().scope(getProjectArea(request)).plannedFor(
                new IIterationHandle[] { iteration });

        // Without a team area parameter the criteria cover the whole iteration within the project
        // area.
        if (request.isParameterSet(RequestParameters.PARAM_TEAM_AREA))
            workItemCriteria.teamArea(new IProcessAreaHandle[] { (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
                UUID.valueOf(request.getParameter(RequestParameters.PARAM_TEAM_AREA)),
                null) });

        return workItemCriteria;
    }
    
    @Override
    protected void validateRequest(IRequest request) throws TeamRepositoryException {
        // The base checks run first, so a missing project area or a bad page size is reported
        // before a missing iteration.
        super.validateRequest(request);
        
        if (!request.isParameterSet(RequestParameters.PARAM_ITERATION))
            throw new TeamRepositoryException(NLS.bind(
                Messages.getString("RequestParameters.MISSING_PARAM"),
                RequestParameters.PARAM_ITERATION));
    }

    /**
     * Receives criteria that already carry page size and limit, from render or from getLastPage,
     * and adds scope, work item criteria and sort orders to them.
     */
    @Override
    protected PagedData<IWorkItemHandle> getData(
        IRequest request,
        IDataProvider.DataProviderCriteria criteria,
        IServiceProvider provider) throws TeamRepositoryException {
        WorkItemCriteria workItemCriteria = getWorkItemCriteria(request, provider);

        // Filters only narrow the criteria; WorkItemFilters.addFilters parses their JSON and
        // applies it.
        if (request.isParameterSet(WorkItemFilters.PARAM_FILTER)) {
            WorkItemFilters.addFilters(request, workItemCriteria);
        }

        // The builder result is reassigned, so getRoots receives whatever the chain returns.
        criteria =
            criteria.projectArea(getProjectArea(request))
                .criteria(workItemCriteria)
                .sortAscending(request.getParameterValues(RequestParameters.PARAM_SORT_ASC))
                .sortDescending(request.getParameterValues(RequestParameters.PARAM_SORT_DSC));

        return getServicesTracker().getDataProvider().getRoots(criteria, provider);
    }

    @Override
    protected IResponse convertPagedDataToResponse(
        PagedData<IWorkItemHandle> data,
        IRequest request,
        IServiceProvider provider) throws TeamRepositoryException {
        // Uses the requested columns when given, otherwise the properties of
        // IWorkItem.SMALL_PROFILE.
        String[] columns =
            request.isParameterSet(RequestParameters.PARAM_COLUMNS) ? request.getParameterValues(RequestParameters.PARAM_COLUMNS)
                : IWorkItem.SMALL_PROFILE.getPropertiesArray();

        IDataConverter.WorkItemConverterParams params =
            new IDataConverter.WorkItemConverterParams(columns, IDataConverter.ViewType.TREE_VIEW, getProjectArea(request));

        EObject treeData =
            getServicesTracker().getDataConverter().convertWorkItemsToEObject(data, params, provider);

        return new EObjectResponse(treeData, HttpUtil.MediaType.JSON);
    }

}
