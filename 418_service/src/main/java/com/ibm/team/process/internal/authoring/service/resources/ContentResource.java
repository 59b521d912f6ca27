/*
 * Serves stored content by passing GET and HEAD through to content storage with a per-request
 * client, and answers PUT and DELETE with 405. The target URL is the client's content storage URL,
 * a slash, and the resource id.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ContentResource extends BaseResource {
	
	public ContentResource() {
		super(JfsClientFactory.INSTANCE);
	}

	@Override
	protected void doGet(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Before fetching, content owned by a library needs the shared-read license, and the
		// caller's read access to the URL is checked; both happen before any status is set.
		String contentURL = jfsClient.getContentStorageURL() + '/' + resourceId;
		if (QueryHelper.isLibraryOwned(contentURL, jfsClient)) {
			jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
		}
		jfsClient.checkReadAccess(contentURL);
		String accept = request.getHeader("Accept"); //$NON-NLS-1$
		HttpResponse internalResponse = jfsClient.getResponse(contentURL, accept);
		// When isResponseOK returns false the method stops, and that call deals with the failed
		// storage response.
		if (!isResponseOK(internalResponse, jfsClient, response)) return;
		response.setStatus(HttpServletResponse.SC_OK);
		preventCache(request, response);
		// finalizeResponse runs in finally, so the storage response is released even when copying
		// the body fails.
		try {
			writeResponse(response, internalResponse);
		} finally {
			jfsClient.finalizeResponse(internalResponse);
		}
	}
	
	@Override
	protected void doHead(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String contentURL = jfsClient.getContentStorageURL() + '/' + resourceId;
		String accept = request.getHeader("Accept"); //$NON-NLS-1$
		HttpResponse internalResponse = jfsClient.getResponse(contentURL, accept);
		if (!isResponseOK(internalResponse, jfsClient, response)) return;
		response.setStatus(HttpServletResponse.SC_OK);
		// Only the Last-Modified header, if present, is copied from the storage response; no body
		// is written.
		Header header = internalResponse.getFirstHeader("Last-Modified"); //$NON-NLS-1$
		if (header != null) {
			response.setHeader("Last-Modified", header.getValue()); //$NON-NLS-1$
		}
		jfsClient.finalizeResponse(internalResponse);
	}

	@Override
	public void doDelete(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// delete not allowed
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	@Override
	public void doPut(String relativePath, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// update not allowed
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

}
