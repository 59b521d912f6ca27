/*
 * Base for resource handlers, with shared helpers for ETag checks and for response headers chosen
 * by file extension.
 */
package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.services.AbstractService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractResourceHandler extends AbstractService implements IResourceHandler {

	protected boolean handleETag(String uri, String etag, HttpServletRequest request, HttpServletResponse response) {
		// In debug mode ETags are ignored, so every request gets a full body.
		if (RequestUtil.inDebugMode(request)) return false; //no cache for developers
        // True means RequestUtil.handleETag settled the request as 304 or 412, so the caller must
        // not write a body; any other status gives false.
        switch (RequestUtil.handleETag(etag, request, response)) {
		case HttpServletResponse.SC_NOT_MODIFIED:
		case HttpServletResponse.SC_PRECONDITION_FAILED:
			return true;
		}

		return false;
	}
	
	protected void updateResponseHeaders(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setStatus(HttpServletResponse.SC_OK);
		
		// Only .html, .js and .css set a content type; any other extension leaves it unset.
		if (uri.endsWith(".html"))
			response.setContentType("text/html"); //$NON-NLS-1$
		
		if (uri.endsWith(".js"))
			response.setContentType("application/javascript"); //$NON-NLS-1$
		
		if (uri.endsWith(".css"))
			response.setContentType("text/css"); //$NON-NLS-1$


	}

}
