/*
 * Base for the HTTP resource handlers. Every verb method answers 405 Method Not Allowed until a
 * subclass overrides it, and subclasses get a client for each request from the factory held here.
 * preventCache lets a handler turn off client caching when the request asks for it.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.StringUtils;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceAdapter {

	/**
	 * Set once by the constructor and used for every createJfsClient call.
	 */
	private IJfsClientFactory jfsClientFactory;

	protected ResourceAdapter(IJfsClientFactory jfsClientFactory) {
		this.jfsClientFactory = jfsClientFactory;
	}

	protected AbstractProcessAuthoringJfsClient createJfsClient(
			HttpServletRequest request, HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		// Asks the factory on every call, passing the request, response and context; nothing is
		// cached in this class.
		return jfsClientFactory.createJfsClient(request,
				response, context);
	}

	public void delete(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		// Default for all five verbs: set 405 and write no body. Subclasses override only the
		// verbs they support.
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void get(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void head(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void post(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void put(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	protected boolean preventCache(HttpServletRequest request,
			HttpServletResponse response) {
		String preventCache = request.getParameter("dojo.preventCache"); //$NON-NLS-1$
		// Sets Cache-Control to no-cache and returns true only when the dojo.preventCache
		// parameter is non-empty according to StringUtils.isEmpty. Otherwise it leaves the headers
		// unchanged and returns false.
		if (!StringUtils.isEmpty(preventCache)) {
			response.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}
}
