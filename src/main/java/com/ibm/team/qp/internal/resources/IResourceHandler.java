package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returning false means the path is not for this handler. Failures are reported as HttpException
 * carrying an HTTP status code.
 */
public interface IResourceHandler {

	/**
	 * Attempts to resolve and write the target resource, if this handler supports it.
	 * 
	 * @param path
	 *            The URL path - where the path conventions are handler depended
	 * @param req
	 *            The HTTP request
	 * @param resp
	 *            The HTTP response
	 * @param clientServiceProvider
	 *            The service provider of the client
	 * @return <code>true</code> if this resource was resolved (and generated),
	 *         <code>false</code> otherwise
	 */
	boolean handle(final String path, final HttpServletRequest req, final HttpServletResponse resp, final IServiceProvider clientServiceProvider) throws HttpException;

}
