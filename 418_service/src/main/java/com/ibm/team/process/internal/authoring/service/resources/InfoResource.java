/*
 * Answers GET requests for the single path segment "viewer" by asking another server where a
 * resource's viewer lives, then passing that answer back. Every other path goes to the inherited
 * handler. getViewer takes the target from the uri parameter, sends a GET to it through a JFS
 * client with redirects turned off, and expects a 307 reply. The reply's Location header is copied
 * onto a 200 response, so the caller reads the redirect target itself instead of being redirected.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.eclipse.osgi.util.NLS;

public class InfoResource extends AbstractResource {

	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {

		// String.split drops trailing empty strings, so "viewer/" still gives one segment, while
		// "/viewer" gives two and falls through to super.get.
		String[] segments = relativeUri.split("/"); // $NON-NLS-1$
		if (segments.length == 1) {
			String action = segments[0];
			if (action.equals("viewer")) { //$NON-NLS-1$
				getViewer(request, response, context);
				return;
			}
		}

		super.get(relativeUri, request, response, context);
	}


	private void getViewer(HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {

		String uri = request.getParameter("uri"); //$NON-NLS-1$
		// Both uri and uid must be present; a missing one ends the request with 400 through
		// ProxyResource.sendError before any outbound call is made.
		if (uri == null) {
			ProxyResource.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response); //$NON-NLS-1$
			return;
		}

		String userId = request.getParameter("uid"); //$NON-NLS-1$
		if (userId == null) {
			ProxyResource.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("PermissionResource.0"), response); //$NON-NLS-1$
			return;
		}

		try {
			AbstractProcessAuthoringJfsClient client = JfsClientFactory.INSTANCE.createJfsClient(context, true);

			HttpGet get = new HttpGet(uri);
			get.setHeader("Accept", "*/*"); //$NON-NLS-1$ //$NON-NLS-2$
			// Redirects are disabled so that the 307 reaches this code instead of being followed.
			HttpClientParams.setRedirecting(get.getParams(), false);
			HttpResponse getResponse = client.send(get);
			// Any status other than 307, including 200, is treated as failure: the response is
			// finalized and the exception names the requested uri.
			if (getResponse.getStatusLine().getStatusCode() != HttpServletResponse.SC_TEMPORARY_REDIRECT) {
				HttpResponseUtil.finalize(getResponse);
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("InfoResource.0"), uri)); //$NON-NLS-1$
			}

			Header header = getResponse.getFirstHeader("Location"); //$NON-NLS-1$
			HttpResponseUtil.finalize(getResponse);

			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Location", header.getValue()); //$NON-NLS-1$
			return;

		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

}
