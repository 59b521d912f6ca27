/*
 * Contract for handlers that the transport servlets dispatch to, with one method per HTTP verb.
 * Each method gets the uri with the handler's own id segment removed, the raw request and
 * response, and a service provider. Handlers register as services with the CONTEXT property set to
 * their id, which RequestHandlerTracker matches.
 */
package com.ibm.team.qp.transport;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRequestHandler {
	/**
	 * Service property name for registering the "context" of the service, i.e the 
	 * type of request being handled
	 */
	public static final String CONTEXT = "context"; //$NON-NLS-1$

	void handleGet(String uri, HttpServletRequest req, HttpServletResponse resp, IServiceProvider serviceProvider) throws IOException;

	void handlePost(String uri, HttpServletRequest req, HttpServletResponse resp, IServiceProvider serviceProvider) throws IOException;
	
	void handlePut(String uri, HttpServletRequest req, HttpServletResponse resp, IServiceProvider serviceProvider) throws IOException;

	void handleDelete(String uri, HttpServletRequest req, HttpServletResponse resp, IServiceProvider serviceProvider) throws IOException;
	
	void handleTrace(String uri, HttpServletRequest req, HttpServletResponse resp, IServiceProvider serviceProvider) throws IOException;
}
