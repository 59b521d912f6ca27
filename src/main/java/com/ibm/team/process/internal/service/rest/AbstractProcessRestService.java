package com.ibm.team.process.internal.service.rest;

import com.ibm.team.process.internal.authoring.service.ProcessAuthoringAbstractService;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class of the REST services of process. A subclass maps the URI of a request (the path below
 * the service) to an {@link AbstractResource} in {@link #mapUriToResource(String)}; GET, HEAD, POST,
 * PUT and DELETE are then handed to the resource's method of that verb, with this service as the
 * context. A URI that maps to no resource answers 404. A permission that the resource finds
 * missing answers 403; any other failure of the resource reaches
 * {@link TeamRawService#service(String, String, HttpServletRequest, HttpServletResponse)}, which
 * answers 500.
 */
public abstract class AbstractProcessRestService extends TeamRawService implements IRestServiceContext {

	/**
	 * @param uri the path of the request below the service
	 * @return the resource that serves the URI, or null when none does
	 */
	protected abstract AbstractResource mapUriToResource(String uri);

	@Override
	public void perform_GET(String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		dispatch("GET", uri, httpRequest, httpResponse); //$NON-NLS-1$
	}

	@Override
	public void perform_HEAD(String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		dispatch("HEAD", uri, httpRequest, httpResponse); //$NON-NLS-1$
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		dispatch("POST", uri, httpRequest, httpResponse); //$NON-NLS-1$
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		dispatch("PUT", uri, httpRequest, httpResponse); //$NON-NLS-1$
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		dispatch("DELETE", uri, httpRequest, httpResponse); //$NON-NLS-1$
	}

	/**
	 * Hands the request to the method of the given verb of the resource that serves the URI.
	 */
	private void dispatch(String method, String uri, HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		AbstractResource resource = mapUriToResource(uri);
		if (resource == null) {
			httpResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			if ("GET".equals(method)) { //$NON-NLS-1$
				resource.get(uri, httpRequest, httpResponse, this);
			} else if ("HEAD".equals(method)) { //$NON-NLS-1$
				resource.head(uri, httpRequest, httpResponse, this);
			} else if ("POST".equals(method)) { //$NON-NLS-1$
				resource.post(uri, httpRequest, httpResponse, this);
			} else if ("PUT".equals(method)) { //$NON-NLS-1$
				resource.put(uri, httpRequest, httpResponse, this);
			} else {
				resource.delete(uri, httpRequest, httpResponse, this);
			}
		} catch (PermissionDeniedException e) {
			httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
		} catch (TeamRepositoryException e) {
			throw new IOException(e);
		}
	}

	@Override
	public <T> T getPeerService(Class<T> clazz) {
		return getService(clazz);
	}

	@Override
	public String getTeamRepositoryURL() {
		return ProcessAuthoringAbstractService.getTeamRepositoryURL(this);
	}
}
