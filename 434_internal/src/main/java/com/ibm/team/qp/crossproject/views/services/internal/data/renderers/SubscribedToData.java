/*
 * Narrows the cross-project list criteria to the requesting user. After the inherited project and
 * CQL filters are built, subscribedBy is called with the servlet request's remote user name, and
 * the same criteria object is returned.
 */
package com.ibm.team.qp.crossproject.views.services.internal.data.renderers;

import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.repository.common.TeamRepositoryException;

public class SubscribedToData extends CrossProjectData {
    @Override
    protected WorkItemCriteria getCriteria(IRequest request, ISessionContext sessionContext) throws TeamRepositoryException {
        WorkItemCriteria workItemCriteria = super.getCriteria(request, sessionContext);
        workItemCriteria.subscribedBy(new String[]{request.getServletRequest().getRemoteUser()});
        return workItemCriteria;
    }

}
