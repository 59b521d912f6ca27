/*
 * Renders the first registered ITemplatedResource that claims the normalized URL. A caching URL
 * must carry a matching id and gets a one-year Cache-Control header. The template's ETag may then
 * end the request. Otherwise headers are set and the template writes the body.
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
 * {@link ITemplatedResourceHandler} implementation. Checks caching identifiers, ETags, and outputstream encoding.
 */
public class TemplatedResourceHandler extends AbstractResourceHandler implements ITemplatedResourceHandler {

    /**
     * One year in seconds (31,536,000).
     */
    private static final long MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

	@Override
	public boolean handle(String resourceUrl, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException {
        resourceUrl = getResourceUrl(resourceUrl);
        ITemplatedResource template = getTemplate(resourceUrl);
		if (template != null) {
			// Non-caching URLs get no Cache-Control header from here.
			if (CacheSupport.isCachingUrl(resourceUrl)) {
				if (!CacheSupport.cacheIdMatches(resourceUrl)) {
					throw new HttpException(HttpServletResponse.SC_NOT_FOUND);
				}
				
				RequestUtil.setCacheControlHeader(MAX_AGE_SECONDS, response);
			}
			
			// The ETag comes from the template itself, unlike file resources, which use the bundle
			// ETag.
			if (handleETag(resourceUrl, template.getETag(resourceUrl, request, sessionContext), request, response)) {
				return true;
			}

			try {
				updateResponseHeaders(resourceUrl, request, response);
                OutputStream outputStream = RequestUtil.negotiateOutputStream(request, response);
				// Unlike file resources, the template receives the URL with its caching id still
				// in place.
				template.write(resourceUrl, request, outputStream, sessionContext);
			} catch (IOException e) {
				throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			
			return true;
		}
		
		// False when no template claims the URL, so other handlers can try.
		return false;
	}
	
	private ITemplatedResource getTemplate(String uri) {
		// The first match in the order returned by getServices wins when templates overlap.
		for (ITemplatedResource template : getServices(ITemplatedResource.class)) {
			if (template.handlesUri(uri))
				return template;
		}
		
		return null;
	}
	
	private String getResourceUrl(String url) throws HttpException{
		try {
	        return new URI(url).normalize().toString();
        } catch (URISyntaxException e) {
        	throw new HttpException(HttpServletResponse.SC_BAD_REQUEST);
        }
	}

}
