package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.TeamRawService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * Helpers that collect resources into a caller-supplied map keyed by uri, either named directly or
 * found under a collection.
 */
public abstract class AbstractTimeService extends TeamRawService {

	/**
	 * Looks up each resource by uri and adds the found ones to the map, keyed by uri.
	 * 
	 * @param uris
	 * @param resourceHandles
	 */
	protected void retrieveResourcesByUri(String[] uris, HashMap<String, IResourceHandle> resourceHandles) {
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);

		// Each uri is looked up on its own, and any exception skips just that uri. Keys are the
		// fixed-up uri, so a duplicate overwrites the earlier entry.
		for (String uri : uris) {
			// fix up the uri in case it starts with "/jazz/resources/"
			uri = fixupUri(uri);

			try {

				IResource resource = resourceService.getResourceByUri(uri);
				if (resource != null) {
					resourceHandles.put(uri, resource);

				}
			} catch (Exception e) {
				// Resource was not found or was deleted
			}

		}
	}

	/**
	 * Adds all resources contained in each collection to the map, keyed by resource uri.
	 * 
	 * @param uris
	 * @param resourceHandles
	 * @throws TeamRepositoryException
	 */
	protected void retrieveReourcesByCollection(String[] uris, HashMap<String, IResourceHandle> resourceHandles)
			throws TeamRepositoryException {
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		Log log = getLog();

		for (String uri : uris) {

			uri = fixupUri(uri);

			IItemQueryPage queryPage = Queries.queryForResourcesByParent(queryService, log, uri);

			// Follows query pages until the next start position is -1. Entries are keyed by each
			// resource's own uri, so a resource found under several collections is stored once.
			while (queryPage != null) {
				List<IResourceHandle> handles = queryPage.getItemHandles();
				for (IResourceHandle handle : handles) {
					Resource resource = null;
					try {
						resource = (Resource) resourceService.getResourceByHandle(handle);
					} catch (HttpNotFoundException e) {
						// Resource was not found or was deleted
					}
					if (resource != null) {
						resourceHandles.put(resource.getUri(), resource);
					}

				}

				// Advance to the next page of results, or get out of the loop
				if (queryPage.getNextStartPosition() != -1) {
					queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(),
							queryPage.getNextStartPosition(), queryPage.getResultSize());
				} else {
					queryPage = null;
				}
			}

		}

	}

	/**
	 * 
	 * @param request
	 * @return resource uris from the request
	 */
	protected String[] getResourceUris(HttpServletRequest request) {

		String[] ret = Http.getParameterArguments(JRSConstants.PROP_ABOUT, request);

		return ret;
	}

	/**
	 * 
	 * @param request
	 * @return resource collection uris from the request
	 */
	protected String[] getCollectionUris(HttpServletRequest request) {

		String[] ret = Http.getParameterArguments(JRSConstants.PROP_RESOURCE_COLLECTION, request);

		return ret;
	}

	/**
	 * Strips one leading "/jazz/resources/", so "/jazz/resources/foo/1" becomes "foo/1". Other
	 * uris pass unchanged.
	 */
	protected String fixupUri(String uri) {

		if (uri.startsWith("/jazz/resources/")) {
			uri = uri.substring("/jazz/resources/".length());
		}

		return uri;
	}

}
