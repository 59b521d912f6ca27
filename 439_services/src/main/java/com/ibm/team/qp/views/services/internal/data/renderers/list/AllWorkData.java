/*
 * Renders a list view whose criteria only limit work items to the project area that
 * ProjectDataRenderer.getProjectArea resolves from the request, adding no other conditions.
 */
package com.ibm.team.qp.views.services.internal.data.renderers.list;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.internal.data.renderers.ProjectDataRenderer;

public class AllWorkData extends ProjectDataRenderer {
    
    protected WorkItemCriteria getCriteria(IRequest request) {
        return new WorkItemCriteria().scope(new IProjectAreaHandle[]{getProjectArea(request)});
    }

    protected IDataConverter.ViewType getViewType() {
        return IDataConverter.ViewType.LIST_VIEW;
    }
    
}
