package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The common interface for a renderer.
 */
public interface IRenderer {

    /**
     * The renderer to request.
     */
    public static final String ID = "id"; //$NON-NLS-1$

    /**
     * IRequest is the HTTP Request to be processed
     * @param request the HTTPServlet request
     * @return a response
     * @throws TeamRepositoryException
     */
    public abstract IResponse render(IRequest request, IServiceProvider provider)
            throws TeamRepositoryException;

}
