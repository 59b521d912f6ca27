package com.ibm.team.qp.server;

import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Abstract class for resource renderers.
 * 
 * An example of the term "resource" may be an HTTP resource
 */
public abstract class Renderer {

	public Renderer(){
	}

	/**
	 * render the resource.
	 * @param request the request with its parameters
	 * @param context with context information
	 * @return The response for the resource
	 */
	public abstract IResponse render(IRequest request, IQPContext context) throws TeamRepositoryException;
}
