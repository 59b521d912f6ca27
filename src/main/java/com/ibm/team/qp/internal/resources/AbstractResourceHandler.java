package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.server.internal.RequestUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shared ETag, header and path helpers. Static files are resolved under "public/".
 */
public abstract class AbstractResourceHandler implements IResourceHandler {

	private static final String RESOURCES_PATH = "public/";

	/**
	 * Handles the request according to the ETag request headers.
	 * @param path The target resource path
	 * @param etag The associated ETag.  May be derived directly from the request
	 * 				or needs to be pre-computed.
	 * @param req The associated HTTP request
	 * @param resp The associated HTTP response
	 * @return <code>true</code> if the response has been sent, <code>false</code> otherwise
	 */
	protected boolean handleETag(final String path, final String etag, final HttpServletRequest req, HttpServletResponse resp) {
		// disable caching if in debug mode
		if (!RequestUtil.inDebugMode(req)){
			// Only 304 and 412 count as already answered. Any other disposition leaves the caller
			// to write the body.
			final int eTagDisposition = RequestUtil.handleETag(etag, req, resp);
			switch(eTagDisposition) {
			case HttpServletResponse.SC_NOT_MODIFIED:
			case HttpServletResponse.SC_PRECONDITION_FAILED: return true;
			}
		}
		return false;
	}
	
	/**
	 * Updates default headers.
	 * Should be called before writing to {@link HttpServletResponse#getOutputStream()}.
	 */
	protected void updateResponseHeaders(final String path, final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("UTF-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		// Only .html, .js and .css get a content type. Any other extension leaves it unset.
		if (path.endsWith(".html"))
			resp.setContentType("text/html");
		if (path.endsWith(".js"))
			resp.setContentType("application/javascript");
		if (path.endsWith(".css"))
			resp.setContentType("text/css");
	}
	
	/**
	 * Returns the full path of the requested file 
	 * @param path The URL path
	 * @return The path name of the file requested
	 * @throws HttpException 
	 */
	protected String getResourceUrl(final String path) throws HttpException {
		final String filename = RESOURCES_PATH + path;
        try {
	        // Security check to make sure we are not trying to go above the resources path
			String uri = new URI(filename).normalize().toString();
			// normalize() resolves "..", so "public/../x" becomes "x", which lacks the prefix and
			// gives 403. The check uses the normalized form, but the filename returned is the one
			// before normalizing.
			if (uri.startsWith(RESOURCES_PATH)) 
				return filename;
			throw new HttpException(HttpServletResponse.SC_FORBIDDEN);
		} catch (URISyntaxException e) {
			// A path that is not valid URI syntax, such as one with a space, gives 400.
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

}
