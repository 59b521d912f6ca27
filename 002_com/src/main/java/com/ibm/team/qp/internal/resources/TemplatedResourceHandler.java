/*
 * Serves any uri claimed by a registered ITemplatedResource. The uri is normalized and the first
 * resource that accepts it is chosen. A caching uri is checked and given a long max age. The ETag
 * is then offered; unless that answers the request, headers, content type and the template output
 * are written. Returns false when no resource claims the uri.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.ITemplatedResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for any non-static files that have been templatized.
 */
public class TemplatedResourceHandler extends AbstractResourceHandler implements ITemplatedResourceHandler {
	/**
	 * 365 × 86400 seconds, applied only to caching uris whose cache id matches.
	 */
	private static final long MAX_AGE_SECONDS = 31536000;
	
	public boolean handle(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext)
			throws HttpException {
		uri = getResourceUrl(uri);
		ITemplatedResource template = getTemplate(uri);
		if (template != null) {
			if (CacheSupport.isCachingUrl(uri)) {
				// A caching uri whose id does not match gets a 404, so no long max age is ever set
				// on it.
				if (!CacheSupport.cacheIdMatches(uri)) {
					throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
				}
				RequestUtil.setCacheControlHeader(MAX_AGE_SECONDS, response);
			}
			if (handleETag(uri, template.getETag(uri, request, sessionContext), request, response)) {
				return true;
			}

			try {
				updateResponseHeaders(uri, request, response);
				response.setContentType(template.getContentType(uri, request, sessionContext));
				OutputStream stream = RequestUtil.negotiateOutputStream(request, response);
				template.write(uri, request, stream, sessionContext);
			} catch (IOException e) {
				throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			return true;
		}
		return false;
	}
	
	private ITemplatedResource getTemplate(String uri) {
		// The first resource in service order that accepts the uri wins.
		for (ITemplatedResource template : getServices(ITemplatedResource.class)) {
			if (template.handlesUri(uri)) {
				return template;
			}
		}
		return null;
	}
	
	private String getResourceUrl(String uri) throws HttpException {
		try {
			URI prefix = new URI(uri);
			// normalize drops "." and ".." segments, so "app/./x/../Messages.en.js" becomes
			// "app/Messages.en.js" before matching. A syntax error becomes a 400.
			uri = prefix.normalize().toString();
		} catch (URISyntaxException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST);
		}
		return uri;
	}
}
