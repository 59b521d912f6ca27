/*
 * Renders a tree view of the work items that are children of the work item whose number is given
 * in the required "parentId" request parameter. validateRequest adds the check that the parameter
 * is present on top of the base checks. getCriteria scopes the query to the project area and to
 * that parent, and getData fetches the page through the IDataProvider service.
 */
package com.ibm.team.qp.views.services.internal.data.renderers.list;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.renderers.Messages;
import com.ibm.team.qp.views.services.internal.data.renderers.ProjectDataRenderer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class TaskBreakDownData extends ProjectDataRenderer {
    
    /**
     * Looks up the IDataProvider service and passes it the criteria together with the session's
     * service provider, returning its paged work item handles.
     */
    @Override
	protected PagedData<IWorkItemHandle> getData(IDataProvider.DataProviderCriteria criteria,
			ISessionContext context) throws TeamRepositoryException {
    	IDataProvider dataProvider = (IDataProvider) getService(IDataProvider.class);
    	return dataProvider.getData(criteria, context.getServiceProvider());
	}
    
    @Override
    protected IDataConverter.ViewType getViewType() {
        // The tree view, unlike the other renderers here, shows the parent's children as a
        // hierarchy.
        return IDataConverter.ViewType.TREE_VIEW;
    }
    
    @Override
    protected WorkItemCriteria getCriteria(IRequest request) throws TeamRepositoryException {
        // The value must be a decimal work item number; "abc" throws NumberFormatException, which
        // is not a TeamRepositoryException.
        int id = Integer.parseInt(request.getParameter("parentId"));
        return new WorkItemCriteria().scope(new IProjectAreaHandle[]{getProjectArea(request)}).parent(new Integer[]{Integer.valueOf(id)});
    }
    
    @Override
    protected void validateRequest(IRequest request)
    		throws TeamRepositoryException {
    	// The base checks run first, then the request is rejected with the localized
    	// missing-parameter message naming parentId.
    	super.validateRequest(request);
    	if (!request.isParameterSet("parentId")) {
    		throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), "parentId"));
    	}
    }
}
