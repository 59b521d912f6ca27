package com.ibm.team.qp.views.services.internal.data;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This interface provides the entry point for rendering data into a format understood by clients.
 *
 */
public interface IRenderer {
	public static final String ID = "id"; //$NON-NLS-1$
	
	/**
	 * Turns a client request into a response for this session; invalid requests fail with
	 * TeamRepositoryException.
	 */
	public IResponse render(IRequest request, ISessionContext context) throws TeamRepositoryException;
}
