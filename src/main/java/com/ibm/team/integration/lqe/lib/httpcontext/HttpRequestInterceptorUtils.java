package com.ibm.team.integration.lqe.lib.httpcontext;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;

/**
 * Helpers for the request interceptors of the HTTP context factories.
 */
public final class HttpRequestInterceptorUtils {

	private HttpRequestInterceptorUtils() {
	}

	/**
	 * The absolute URI of an outgoing request. A request line that holds only a path (and query)
	 * is resolved against the target host that the client put in the context.
	 * 
	 * @param request
	 *            the outgoing request
	 * @param context
	 *            the context the request is executed in
	 * @return the absolute URI the request goes to
	 * @throws URISyntaxException
	 *             if the request line holds no valid URI, or a relative one with no target host
	 *             in the context
	 */
	public static String getAbsoluteRequestUri(HttpRequest request, HttpContext context) throws URISyntaxException {
		String requestUri = request.getRequestLine().getUri();
		URI uri = new URI(requestUri);
		if (!uri.isAbsolute()) {
			HttpHost host = (HttpHost) context.getAttribute(HttpCoreContext.HTTP_TARGET_HOST);
			if (host == null) {
				throw new URISyntaxException(requestUri, "relative request URI and no target host in the context"); //$NON-NLS-1$
			}
			uri = URIUtils.rewriteURI(uri, host);
		}
		return uri.toString();
	}
}
