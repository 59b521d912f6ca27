/*
 * Dispatches a client request to the servlet through ServletDispatchingHandler while keeping the
 * caller's TeamServiceContext unchanged.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.jfs.app.http.client.handlers.ClientRequestHandler;
import com.ibm.team.jfs.internal.app.servlet.util.ServletDispatchingHandler;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class TeamServerServletDispatchingHandler extends
		ServletDispatchingHandler {
	
	public static final ClientRequestHandler INSTANCE = new TeamServerServletDispatchingHandler();

	@Override
	public HttpResponse handle(
			HttpHost target,
			HttpRequest request,
			HttpContext context) throws IOException
	{
		// A copy of the current context is taken before dispatch and restored in finally. Any
		// context the servlet sets while handling the request does not outlive the call, even when
		// handle throws.
		TeamServiceContext savedContext = TeamServiceContext.duplicateContext();
		HttpResponse response = null;
		try
		{
			response = super.handle(target, request, context);
		}
		finally
		{
			TeamServiceContext.setCurrent(savedContext);
		}
		return response;
	}
}
