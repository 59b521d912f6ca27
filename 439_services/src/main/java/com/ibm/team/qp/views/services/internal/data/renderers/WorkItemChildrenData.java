/*
 * Renderer that returns every child of one parent work item as a single tree-view JSON page.
 * render checks that projectArea and parent are present and builds the project area handle.
 * getChildren then fetches all children, applying any requested sorts. The list is wrapped as a
 * page that starts at index 0 and holds all results. convertDataToEObject turns that page into the
 * response using the requested or default columns.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.views.services.data.IRenderer;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.data.renderers.Messages;
import com.ibm.team.qp.views.services.internal.data.EObjectResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class WorkItemChildrenData extends AbstractService implements IRenderer
{
    public IResponse render(IRequest request, ISessionContext context) throws TeamRepositoryException, HttpException
    {
        checkParams(request);
        IProjectAreaHandle projectArea = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("projectArea")), null);
        List<IWorkItemHandle> children = getChildren(request, projectArea, context);
        // The whole list is one page: with 3 children the start index is 0 and the total is 3, so
        // no further page is implied.
        EObject response = convertDataToEObject(new PagedData.PagedDataBuilder().data(children).currentPageStartIndex(0).totalResults(children.size()).build(), projectArea, request, context);
        return new EObjectResponse(response, HttpUtil.MediaType.JSON);
    }
    
    private void checkParams(IRequest request) throws TeamRepositoryException
    {
        if (!request.isParameterSet("projectArea")) //$NON-NLS-1$
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), "projectArea")); //$NON-NLS-1$
        if (!request.isParameterSet("parent")) //$NON-NLS-1$
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), "parent")); //$NON-NLS-1$
    }
    
    private List<IWorkItemHandle> getChildren(IRequest request, IProjectAreaHandle projectArea, ISessionContext context) throws TeamRepositoryException, HttpException
    {
        IWorkItemHandle parent = (IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("parent")), null); //$NON-NLS-1$
        // Only the parent and project area limit the query; no state, team or CQL filters are
        // applied here.
        IDataProvider.DataProviderCriteria criteria = new IDataProvider.DataProviderCriteria().criteria(new WorkItemCriteria().parent(new IWorkItemHandle[] { parent })).projectArea(projectArea);
        if (request.isParameterSet("sortBy")) //$NON-NLS-1$
        {
            String[] sortBy = request.getParameterValues("sortBy"), sortDirections = request.getParameterValues("sortDirections");  //$NON-NLS-1$ //$NON-NLS-2$
            // Each sortBy entry needs its own direction. For example, sortBy=[a,b] with
            // sortDirections=[true] is rejected with status 400, and so is sortBy without any
            // sortDirections.
            if (sortDirections == null || sortBy.length != sortDirections.length)
                throw new HttpException(400, NLS.bind(Messages.getString("RequestParameters.INVALID_SORT_PARAMETERS"), "sortBy", "sortDirections")); //$NON-NLS-1$
            for (int i = 0; i < sortBy.length; i++)
                criteria = criteria.sort(Boolean.parseBoolean(sortDirections[i]), sortBy[i]);
        }
        // getAllData is used instead of a paged call, so the number of children returned is not
        // capped by a page size here.
        return ((IDataProvider)(getService(IDataProvider.class))).getAllData(criteria, context.getServiceProvider());
    }
    
    private EObject convertDataToEObject(PagedData<IWorkItemHandle> treeData, IProjectAreaHandle projectArea, IRequest request, ISessionContext context) throws TeamRepositoryException
    {
        // Same column default as the paged project renderers: the small work item profile when no
        // columns parameter is given.
        String[] columns = request.isParameterSet("columns") ? request.getParameterValues("columns") : IWorkItem.SMALL_PROFILE.getPropertiesArray(); //$NON-NLS-1$ 
        IDataConverter.WorkItemConverterParams params = new IDataConverter.WorkItemConverterParams(columns, IDataConverter.ViewType.TREE_VIEW, projectArea);
        return ((IDataConverter)getService(IDataConverter.class)).convertWorkItemsToEObject(treeData, params, context.getServiceProvider());
    }
}
