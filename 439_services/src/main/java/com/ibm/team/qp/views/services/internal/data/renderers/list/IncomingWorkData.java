/*
 * Renders a list view of the request's project area restricted to unresolved work items with no
 * planned iteration.
 */
package com.ibm.team.qp.views.services.internal.data.renderers.list;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.internal.data.renderers.ProjectDataRenderer;

public class IncomingWorkData extends ProjectDataRenderer {

    protected WorkItemCriteria getCriteria(IRequest request) {
        // The one-element array holds a single null handle, the same shape the target filter
        // builds from an empty string; excludeResolved(true) further drops resolved items.
        return new WorkItemCriteria().scope(new IProjectAreaHandle[] { getProjectArea(request) })
                .excludeResolved(true).plannedFor(new IIterationHandle[1]);
    }

    protected IDataConverter.ViewType getViewType() {
        return IDataConverter.ViewType.LIST_VIEW;
    }
}
