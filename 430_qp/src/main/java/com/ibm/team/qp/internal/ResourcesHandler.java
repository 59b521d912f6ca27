/*
 * Answers GET requests for resources by trying handlers in a fixed order: the templated-resource
 * service first, then each registered contextual handler, then a new default handler. The first
 * whose handle call returns true ends the request, and if none does a 404 HttpException is thrown.
 */
package com.ibm.team.qp.internal;

import com.ibm.team.qp.internal.resources.DefaultResourceHandler;
import com.ibm.team.qp.internal.resources.IContextualResourceHandler;
import com.ibm.team.qp.internal.resources.ITemplatedResourceHandler;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves up static JS and CSS files.  For other module-specific static
 * files, please see the generic resource handler framework.
 */
public class ResourcesHandler extends RequestHandler {

	public ResourcesHandler() {
	}

	@Override
	public void handleGet(String pathInfo, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws IOException, HttpException {
		if (getService(ITemplatedResourceHandler.class).handle(pathInfo, request, response, sessionContext))
			return;
		
		// Handlers are tried in the order getServices yields them, so one that claims a path hides
		// any later handler for it.
		for (IContextualResourceHandler handler : getServices(IContextualResourceHandler.class)) {
			if (handler.handle(pathInfo, request, response, sessionContext))
				return;
		}
		
		if (new DefaultResourceHandler().handle(pathInfo, request, response, sessionContext))
			return;
		throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
	}
}
