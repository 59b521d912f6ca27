/*
 * QPWebServlet's service type; WEB_RESOURCES_HANDLER_ID supplies its path prefix.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IQPWebServlet extends ITeamRestService {

    final String WEB_RESOURCES_HANDLER_ID = "web"; //$NON-NLS-1$
    
}
