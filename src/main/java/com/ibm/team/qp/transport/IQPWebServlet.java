package com.ibm.team.qp.transport;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Servlet for handling web requests.
 */
public interface IQPWebServlet extends ITeamRestService {
	
	/**
	 * The context ID of the {@link IRequestHandler} for web resources.
	 */
	public static final String WEB_RESOURCES_HANDLER_ID = "webResources";  //$NON-NLS-1$

}
