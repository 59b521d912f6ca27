package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.internal.client.nls.MessagesResource;
import com.ibm.team.qp.internal.resources.templated.JazzHubIndex;
import com.ibm.team.qp.internal.resources.templated.RTCIndex;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplatedResourceHandler extends AbstractResourceHandler implements IResourceHandler {

	private final List<ITemplatedResource> fTemplates = new LinkedList<ITemplatedResource>();
	
    private static final long MAX_AGE_SECONDS= 365*24*60*60; // 365 days

	/**
	 * Order matters: getTemplate returns the first template whose handlesUri accepts the path.
	 */
	public TemplatedResourceHandler() {
		fTemplates.add(new RTCIndex());
		fTemplates.add(new JazzHubIndex());
		fTemplates.add(new MessagesResource());
	}

	@Override
	public boolean handle(String path, final HttpServletRequest req, final HttpServletResponse resp, final IServiceProvider clientServiceProvider) throws HttpException {
		// canonicalize the target URI
		path = getResourceUrl(path);

		// The path keeps any _c/<id>/ prefix. Templates strip it themselves, as MessagesResource
		// does.
		final ITemplatedResource template = getTemplate(path);
		if (template != null) {
			// This check runs only after a template has matched, so a caching path that no
			// template accepts returns false instead of 404.
			if (CacheSupport.isCachingUrl(path)){
				// ensure correctly cached url
				if (!CacheSupport.cacheIdMatches(path))
					throw new HttpException(HttpServletResponse.SC_NOT_FOUND); // cached url that is not the latest bundle
				
				// set the caching headers
				RequestUtil.setCacheControlHeader(MAX_AGE_SECONDS, resp);
			}
			
			// The ETag is compared before any header or body is written. On 304 or 412 the
			// response is already complete.
			if (handleETag(path, template.getETag(path, req), req, resp)) return true;

			try {
				// update headers needed for the successful execution of the following
				updateResponseHeaders(path, req, resp);
				
				// negotiate the output stream
				final OutputStream out = RequestUtil.negotiateOutputStream(req, resp);
				
				// render the template with request context and output
				template.write(path, req, out, clientServiceProvider);
			} catch (IOException e) {
				throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the template handling the provided path
	 * 
	 * @param path
	 *            The resource path
	 * @return The {@link ITemplatedResource} if available, <code>null</code>
	 *         otherwise
	 */
	private ITemplatedResource getTemplate(String path) {
		for (ITemplatedResource template : fTemplates)
			if (template.handlesUri(path))
				return template;
		return null;
	}

	@Override
	protected String getResourceUrl(final String path) throws HttpException {
		try {
			// Normalizes only, with no "public/" prefix or containment check.
			// "a/../Messages.en.js" becomes "Messages.en.js", and a leading "../x" stays as it is.
			return new URI(path).normalize().toString();
        } catch (URISyntaxException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST);
        }
	}
}
