/*
 * Routes GET and POST requests to a request handler chosen from the request's path info, using a
 * service context that each instance builds once in its constructor. Both perform methods follow
 * the same path: look up the handler, set status 404 and return if none matches, and otherwise
 * pass on the full request URL with its query string, run through HTTPUtil.MassageURI, plus the
 * HTTP method, request and response.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.IRequestHandler;
import com.ibm.team.git.common.internal.IGitResourceRestService;
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * 
 * 
 * Handler to service requests bound for the REST API for processing
 *
 */
public class GitResourcesRestService extends TeamRawService implements IGitResourceRestService {
	/**
	 * Debug messages below are only built when debug logging is enabled, which keeps the string
	 * work off the request path.
	 */
	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	
	// Defines the service context
	private IServiceContext  context = null;

	public GitResourcesRestService() {
		// The context is given this service and is then shared by every request this instance
		// serves.
		if (context == null) context = new ServiceContext(this);
	}
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (_trace.isDebugEnabled()) _trace.debug("GitResourcesRestService.perform_GET(): uri = "+uri); //$NON-NLS-1$
		// The handler is chosen by path info, not by the uri argument, which is only logged.
		IRequestHandler handler = this.getContext().getHandler(request.getPathInfo());
		if (handler == null) {
			_trace.error("GitResourcesRestService.perform_GET(): No handler found; returning HTTP status SC_NOT_FOUND"); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The handler receives the rebuilt full URL rather than the uri argument.
		handler.handleRequest(HTTPUtil.MassageURI(this.getURL(request)), request.getMethod(), request, response);
	}

	
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (_trace.isDebugEnabled()) _trace.debug(String.format("GitResourcesRestService.perform_POST(): uri = %s", uri)); //$NON-NLS-1$
		IRequestHandler handler = this.getContext().getHandler(request.getPathInfo());
		if (handler == null) {
			_trace.error("GitResourcesRestService.perform_POST(): No handler found; returning HTTP status SC_NOT_FOUND"); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		handler.handleRequest(HTTPUtil.MassageURI(this.getURL(request)), request.getMethod(), request, response);
	}
	
	private String getURL(HttpServletRequest request) {
		StringBuffer uri = request.getRequestURL();
		if (_trace.isDebugEnabled()) _trace.debug(String.format("GitResourcesRestService.getURL(): uri = %s", uri)); //$NON-NLS-1$

		// Add any query string present
		if (request.getQueryString() != null) {
			uri.append("?"); //$NON-NLS-1$
			uri.append(request.getQueryString());
		}
		String url = uri.toString();
		if (_trace.isDebugEnabled()) _trace.debug(String.format("GitResourcesRestService.getURL(): final URL = %s", url)); //$NON-NLS-1$
		return(url);
	}

	private IServiceContext getContext() {
		return context;
	}
}
