/*
 * Serves the revision history of one stored resource as an Atom feed over GET and HEAD. A request
 * is accepted only at the service root, and the resource is named by the url query parameter. That
 * URL is resolved to a resource by cutting the repository context root off its path, and then
 * getRevisions writes the feed. If the resource's storage area keeps history, the feed holds one
 * entry per revision, walking back from the current one. Otherwise it holds only the current
 * revision. Failures are turned into HTTP error statuses through sendError, DELETE and POST get
 * 405, and PUT is left to the superclass.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.StorageAreaDescription;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.Atom;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.storage.service.IHistoryService;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service responsible for review of the JFS history for a given
 * resource (identified by its URI).
 *
 */
public class HistoryService extends TeamRawService implements IHistoryService {

	/**
	 * When doGet is false (HEAD), the same checks and lookup run, but no feed body is written.
	 */
	private void doGetOrHead(boolean doGet, String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService) getService(IServerDescriptionService.class));
			// Any identifier below the service root is refused with 405.
			if (!"".equals(uri)) {
				throw new HttpMethodNotAllowedException();
			}
			String urlParm = req.getParameter("url");
			// A missing or empty url parameter gives 400.
			if (urlParm == null || "".equals(urlParm)) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryService.RequestMustSpecifyURLQueryParameter")); //$NON-NLS-1$
			}
			IResource resource = getResource(urlParm);
			getRevisions(doGet, resource, urlParm, req, resp);
		} catch (PermissionDeniedException e) {
			handle(new HttpForbiddenException(Messages.getClientString("HistoryService.UserNotAuthorizedToGetResource")), resp); //$NON-NLS-1$
		} catch (JfsHttpException e) {
			handle(e, resp);
		} catch (RuntimeException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(), e), resp);
		}
	}

	private IResource getResource(String path) throws JfsHttpException, PermissionDeniedException {
		try {
			URI uri = new URI(path);
			String prefix = getRepositoryContextRoot();
			String jfsURI = uri.getPath();
			// A path outside the context root is reported as 404, not as a bad request.
			if (!jfsURI.startsWith(prefix)) {
				throw new HttpNotFoundException();
			}
			jfsURI = jfsURI.substring(prefix.length());
			IResourceService resourceService = (IResourceService) getService(IResourceService.class);
			IResource resource = resourceService.getResourceByUri(jfsURI);
			if (resource == null) {
				throw new HttpNotFoundException();
			}
			return resource;
		} catch (URISyntaxException e) {
			getLog().error(Messages.getServerString("HistoryService.ErrorDuringGET1"), //$NON-NLS-1$
				e);
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (PermissionDeniedException e) {
			throw e;
		} catch (LicenseNotGrantedException e) {
			// A missing license is reported as 403 with the exception's own message; any other
			// repository failure is logged and answered with 500.
			throw new HttpForbiddenException(e.getMessage());
		} catch (TeamRepositoryException e) {
			getLog().error(Messages.getServerString("HistoryService.ErrorDuringGET2"), e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(Messages.getServerString("HistoryService.ErrorDuringGET2"), //$NON-NLS-1$
				e);
		}
	}

	private boolean historyEnabled(IResource resource) {
		// find the storage area for the resource, by trimming the filename off
		// the uri
		int i = resource.getUri().lastIndexOf("/");
		// For example, "storage/area/file" gives the area "storage/area". A URI without any "/"
		// gives -1 here, substring throws, and the request ends as a 500.
		String storageAreaUri = resource.getUri().substring(0, i);
		return historyEnabled(storageAreaUri);
	}

	private boolean historyEnabled(String storageAreaUri) {
		// For example, a bare "storage" contains no slash.
		if (storageAreaUri.indexOf("/") < 0) {
			// reference for the repository
			return true;
		} else {
			IIndexingService indexingService = (IIndexingService) getService(IIndexingService.class);
			StorageAreaDescription storageAreaDescription = indexingService.getIndexingContext()
			.getStorageAreaDescription(storageAreaUri);
			// A history mode that is unset or "single" counts as history enabled; any other mode
			// limits the feed to the current revision.
			if (storageAreaDescription.getHistoryMode() == null || "single".equals(storageAreaDescription.getHistoryMode())) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected void getRevisions(boolean doGet, IResource resource, String resourceUri,
		HttpServletRequest req, HttpServletResponse resp) throws IOException, JfsHttpException {
		try {
			// The content type is set for HEAD as well, so both methods report the same type.
			resp.setContentType(ContentTypes.CT_APP_ATOM);
			if (doGet) {
				ServletOutputStream os = resp.getOutputStream();
				// The request URL serves as both the feed title and its link. The feed id is a new
				// UUID on every request, and the timestamp comes from the time service.
				Atom.buildFeedHeader(os, req.getRequestURL().toString(), UUID.generate().getUuidValue(),
					DateFormatterUtil.formatTimeXSD(new Date(getService(ITimeService.class).getCurrentTimeMillis())),
					req.getRequestURL().toString());
				boolean historyEnabled = historyEnabled(resource);
				IRepositoryItemService repo = getService(IRepositoryItemService.class);
				IContributorService contributor = getService(IContributorService.class);
				// cache this rather than calling it a lot!
				String repositoryContextRoot = getRepositoryContextRoot();
				if (historyEnabled) {
					IResource previousResource = 
						Atom.buildEntry(os, repo, contributor, resource, null, repositoryContextRoot);
					IResource olderResource = resource;
					IResource newerResource;
					// Each buildEntry call writes one entry and returns the resource treated as
					// the next older one, and null ends the walk. Trace for revisions R3
					// (current), R2, R1: (R3, null) returns R2, then (R2, R3) returns R1, then
					// (R1, R2) returns null.
					while (previousResource != null) {
						newerResource = olderResource;
						olderResource = previousResource;
						previousResource =
							Atom.buildEntry(os, repo, contributor, olderResource, newerResource, repositoryContextRoot);
					}
				} else {
					// Without history, an archived resource has no current revision to show, so
					// the request gets 404.
					if (resource.isArchived()) {
						throw new HttpNotFoundException();
					} else {
						Atom.buildEntry(os, repo, contributor, resource, null, repositoryContextRoot);						
					}
				}
				Atom.buildFeedFooter(os);
			}
			// The flush runs for HEAD too, which commits the headers without a body.
			resp.getOutputStream().flush();
		} catch (TeamRepositoryException e) {
			getLog().error(Messages.getServerString("HistoryService.ErrorDuringGET3"), e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(Messages.getServerString("HistoryService.ErrorDuringGET3"), //$NON-NLS-1$
				e);
		}
	}
    
    /**
     * Sends the exception's status code and message as the error response.
     */
    private void handle(JfsHttpException e, HttpServletResponse result) throws IOException {
        result.sendError(e.getStatusCode(), e.getMessage());
    }

	public void perform_DELETE(String identifier, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Deleting history is not supported.
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void perform_GET(String identifier, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
			doGetOrHead(true, identifier, request, response);
	}

	public void perform_HEAD(String identifier, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		doGetOrHead(false, identifier, request, response);
	}

	public void perform_POST(String identifier, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Posting to history is not supported.
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	@Override
	public void perform_PUT(String identifier, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		super.perform_PUT(identifier, request, response);
	}

}
