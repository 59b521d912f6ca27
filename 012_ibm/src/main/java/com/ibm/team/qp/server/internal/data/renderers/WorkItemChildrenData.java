/*
 * Returns the direct children of one parent work item as a tree-view JSON response, without
 * paging. render checks that the project area and parent parameters are present. It fetches the
 * children through the data provider's getAllData with the request's sort orders and wraps the
 * list in one PagedData starting at index 0. It then converts that page with the requested or
 * default columns. It skips PagedDataRenderer's limit and page size checks.
 */
package com.ibm.team.qp.server.internal.data.renderers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.internal.Activator;
import com.ibm.team.qp.server.internal.DataServicesTracker;
import com.ibm.team.qp.server.internal.EObjectResponse;
import com.ibm.team.qp.server.internal.IRenderer;
import com.ibm.team.qp.server.internal.IRequest;
import com.ibm.team.qp.server.internal.IResponse;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A renderer which provides data about a work item's children
 */
public class WorkItemChildrenData implements IRenderer {

    /*
     * (non-Javadoc) @see
     * com.ibm.team.qp.server.internal.IRenderer#render(com.ibm.team.qp.server.internal.IRequest,
     * com.ibm.team.qp.transport.IServiceProvider)
     */
    @Override
    public IResponse render(IRequest request, IServiceProvider provider) throws TeamRepositoryException {

        // Runs before any parameter is parsed below, so a missing one is reported with the
        // MISSING_PARAM message.
        checkParams(request);

        IProjectAreaHandle projectArea =
            (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                UUID.valueOf(request.getParameter(RequestParameters.PARAM_PROJECT_AREA)),
                null);

        List<IWorkItemHandle> childWorkItems = getChildren(request, projectArea, provider);

        // All children go into one page at start index 0; no next page is set on the builder.
        EObject treeData = convertDataToEObject(
            new PagedData.PagedDataBuilder<IWorkItemHandle>().data(childWorkItems).currentPageStartIndex(0).build(),
            projectArea,
            request,
            provider);

        return new EObjectResponse(treeData, HttpUtil.MediaType.JSON);
    }

    /**
     * Checks presence only; whether the values are in UUID form is found out when they are parsed
     * later.
     */
    private void checkParams(IRequest request) throws TeamRepositoryException {

        if (!request.isParameterSet(RequestParameters.PARAM_PROJECT_AREA))
            throw new TeamRepositoryException(NLS.bind(
                Messages.getString("RequestParameters.MISSING_PARAM"),
                RequestParameters.PARAM_PROJECT_AREA));

        if (!request.isParameterSet(RequestParameters.PARAM_PARENT))
            throw new TeamRepositoryException(NLS.bind(
                Messages.getString("RequestParameters.MISSING_PARAM"),
                RequestParameters.PARAM_PARENT));
    }

    /**
     * The criteria hold just this one parent, and the children come back sorted by the sortAsc and
     * sortDsc values.
     */
    private List<IWorkItemHandle> getChildren(IRequest request, IProjectAreaHandle projectArea, IServiceProvider provider) throws TeamRepositoryException {

        IWorkItemHandle parent =
            (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(
                UUID.valueOf(request.getParameter(RequestParameters.PARAM_PARENT)),
                null);

        IDataProvider.DataProviderCriteria criteria =
            new IDataProvider.DataProviderCriteria().criteria(new WorkItemCriteria().parent(new IWorkItemHandle[] { parent }))
                .projectArea(projectArea)
                .sortAscending(request.getParameterValues(RequestParameters.PARAM_SORT_ASC))
                .sortDescending(request.getParameterValues(RequestParameters.PARAM_SORT_DSC));
        // getAllData is used instead of a paged call, so no limit bounds the number of children at
        // this point.
        return getServicesTracker().getDataProvider().getAllData(criteria, provider);
    }

    private EObject convertDataToEObject(PagedData<IWorkItemHandle> treeData, IProjectAreaHandle projectArea, IRequest request, IServiceProvider provider) throws TeamRepositoryException {

        // Columns default to IWorkItem.SMALL_PROFILE when the request names none, the same choice
        // SprintPlanRootsData makes.
        String[] columns =
            request.isParameterSet(RequestParameters.PARAM_COLUMNS) ? request.getParameterValues(RequestParameters.PARAM_COLUMNS)
                : IWorkItem.SMALL_PROFILE.getPropertiesArray();

        IDataConverter.WorkItemConverterParams params =
            new IDataConverter.WorkItemConverterParams(columns, IDataConverter.ViewType.TREE_VIEW, projectArea);

        return getServicesTracker().getDataConverter().convertWorkItemsToEObject(treeData, params, provider);
    }

    /**
     * Resolves the shared data services through the Activator on each call.
     */
    protected DataServicesTracker getServicesTracker() {
        return Activator.INSTANCE.getDataServicesTracker();
    }
}
