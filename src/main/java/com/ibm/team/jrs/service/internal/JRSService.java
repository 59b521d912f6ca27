/*
 * Routes raw HTTP requests on resource URIs either to the Atom collection service or to the opaque
 * resource service. Each verb first encodes the uri and then looks it up: collections, entries and
 * resources owned by an entry go to the collection service, and everything else goes to the
 * resource service. GET also routes by an Accept header for Atom entries, and PUT by a collection
 * Content-Type. HEAD, DELETE and POST route by the uri alone, and a second HEAD variant makes the
 * same decision for a resource that is already loaded.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IAtomCollectionHandle;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IAtomCollectionService;
import com.ibm.team.jrs.service.IJRSService;
import com.ibm.team.jrs.service.IOpaqueResourceService;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class JRSService extends TeamRawService implements IJRSService {

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// If encoding fails, the error is logged and the raw uri is used unchanged; every verb
		// below does the same.
		try {
			uri = Http.encodeSafeUri(uri);
		} catch (URISyntaxException e) {
			getLog().error("Error creating a safe URI encoding", e); //$NON-NLS-1$
		}
		boolean isCollectionURI = isCollectionURI(uri);
		String accept = request.getHeader("Accept"); //$NON-NLS-1$
		// An Accept header starting with the entry content type sends the request to the
		// collection service even when the uri is not a collection.
		boolean isEntryRequest = (accept != null && accept.startsWith(AtomCollectionService.CONTENT_TYPE_ENTRY));
		if (isCollectionURI || isEntryRequest) {
			getCollectionService().perform_GET(uri, request, response);
		} else {
			getResourceService().perform_GET(uri, request, response);
		}
	}

	@Override
	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			uri = Http.encodeSafeUri(uri);
		} catch (URISyntaxException e) {
			getLog().error("Error creating a safe URI encoding", e); //$NON-NLS-1$
		}
		
		boolean isCollectionURI = isCollectionURI(uri);
		if (isCollectionURI) {
			getCollectionService().perform_HEAD(uri, request, response);
		} else {
			getResourceService().perform_HEAD(uri, request, response);
		}
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			uri = Http.encodeSafeUri(uri);
		} catch (URISyntaxException e) {
			getLog().error("Error creating a safe URI encoding", e); //$NON-NLS-1$
		}
		boolean isCollectionURI = isCollectionURI(uri);
		if (isCollectionURI) {
			getCollectionService().perform_DELETE(uri, request, response);
		} else {
			getResourceService().perform_DELETE(uri, request, response);
		}
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			uri = Http.encodeSafeUri(uri);
		} catch (URISyntaxException e) {
			getLog().error("Error creating a safe URI encoding", e); //$NON-NLS-1$
		}
		boolean isCollectionURI = isCollectionURI(uri);
		boolean isCollectionRequest = isCollectionRequest(request);
		// A Content-Type starting with the collection type sends the PUT to the collection service
		// even when the uri does not resolve to one.
		if (isCollectionURI || isCollectionRequest) {
			getCollectionService().perform_PUT(uri, request, response);
		} else {
			getResourceService().perform_PUT(uri, request, response);
		}

	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			uri = Http.encodeSafeUri(uri);
		} catch (URISyntaxException e) {
			getLog().error("Error creating a safe URI encoding", e); //$NON-NLS-1$
		}
		boolean isCollectionURI = isCollectionURI(uri);
		
		if (isCollectionURI) {
			getCollectionService().perform_POST(uri, request, response);
		} else {
			getResourceService().perform_POST(uri, request, response);
		}
	}

	private IAtomCollectionService getCollectionService() {
		return getService(IAtomCollectionService.class);
	}

	private IOpaqueResourceService getResourceService() {
		return getService(IOpaqueResourceService.class);
	}

	/**
	 * Each call runs a query by resource URI; a uri that matches nothing gives a null handle and
	 * so false.
	 */
	private boolean isCollectionURI(String uri) {
		IQueryService queryService = getService(IQueryService.class);
		IResourceHandle handle = (IResourceHandle)Queries.queryForResourceByURI(queryService, getLog(), uri);
		return isCollectionResource(handle);
	}

	/**
	 * Collection and entry handles return true at once. Any other resource needs a second query
	 * for an owning entry, and null gives false.
	 */
	private boolean isCollectionResource(IResourceHandle resource) {
		// If the handle is a collection or entry type, we know for sure.
		// Else, search for the entry that contains the resource.
		IQueryService queryService = getService(IQueryService.class);
		Log log = getLog();
		if (resource != null) {
			if (resource instanceof IAtomCollectionHandle || resource instanceof IAtomEntryHandle) {
				return true;
			} else {
				// This is an opaque resource; determine whether it is owned
				// by an entry
				IAtomEntryHandle entryHandle = Queries.queryForOwningEntry(queryService, log, resource);
				if (entryHandle != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A missing Content-Type is logged and treated as not a collection request.
	 */
	private boolean isCollectionRequest(HttpServletRequest request) {
		String contentType = request.getContentType();
		if (contentType == null) {
			getLog().warn("request did not specify a content-type"); //$NON-NLS-1$
			return false;
		}
		return contentType.startsWith(AtomCollectionService.CONTENT_TYPE_COLLECTION);
	}
	
	/**
	 * Makes the same collection decision for an already loaded resource, with no URI lookup, and
	 * hands it to the internal head method of the chosen service.
	 */
	public void perform_HEAD(Resource resource,HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean isCollectionURI = isCollectionResource(resource);
		if (isCollectionURI) {
			getCollectionService().perform_internal_head(resource, request, response);
		} else {
			getResourceService().perform_internal_head(resource, request, response);
		}
	}
}
