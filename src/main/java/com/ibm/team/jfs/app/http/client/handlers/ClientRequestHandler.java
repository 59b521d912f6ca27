package com.ibm.team.jfs.app.http.client.handlers;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * A handler that may serve an outgoing HTTP request itself (for example by dispatching it inside
 * the servlet container) instead of sending it over the network. Handlers are tried in turn.
 */
public interface ClientRequestHandler {

	/**
	 * @return the response if this handler served the request, or null so that the next handler
	 *         (or the network) is tried
	 */
	HttpResponse handle(HttpHost target, HttpRequest request, HttpContext context) throws IOException;
}
