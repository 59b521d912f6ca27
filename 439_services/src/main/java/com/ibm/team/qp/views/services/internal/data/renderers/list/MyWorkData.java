/*
 * Renders a list view of the request's project area limited to work items owned by the user making
 * the request.
 */
package com.ibm.team.qp.views.services.internal.data.renderers.list;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.internal.data.renderers.ProjectDataRenderer;

public class MyWorkData extends ProjectDataRenderer {
	    
    protected WorkItemCriteria getCriteria(IRequest request) {
        // The owner comes from the servlet request's getRemoteUser, the authenticated user name,
        // which is null when the request is not authenticated.
        return new WorkItemCriteria().scope(new IProjectAreaHandle[]{getProjectArea(request)}).ownedBy(new String[]{request.getServletRequest().getRemoteUser()});
    }

    protected IDataConverter.ViewType getViewType() {
        return IDataConverter.ViewType.LIST_VIEW;
    }
    
}
