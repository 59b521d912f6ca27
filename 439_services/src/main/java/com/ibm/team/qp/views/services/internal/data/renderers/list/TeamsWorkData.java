/*
 * Renders a list view of the request's project area excluding work items whose owner matches
 * "unassigned".
 */
package com.ibm.team.qp.views.services.internal.data.renderers.list;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.internal.data.renderers.ProjectDataRenderer;

public class TeamsWorkData extends ProjectDataRenderer {
    
    protected WorkItemCriteria getCriteria(IRequest request) {
        // not() wraps a second criteria that matches the owner literally named "unassigned", so
        // the result keeps every other item in the project area.
        return new WorkItemCriteria().scope(new IProjectAreaHandle[]{getProjectArea(request)}).not(new WorkItemCriteria().ownedBy(new String[]{"unassigned"}));
    }

    protected IDataConverter.ViewType getViewType() {
        return IDataConverter.ViewType.LIST_VIEW;
    }
    
}
