/*
 * Serves one item type over HTTP. GET streams the stored content of an item. POST stores the
 * request body as a new item. PUT replaces the content of an existing item, and DELETE removes
 * one. Every handler except POST turns the request URI into a handle through getHandle. getHandle
 * first reads the URI as a repository item location, with and without a leading slash, and then
 * looks for an item whose stored location string equals it. POST saves that same relative string,
 * which is what lets the lookup find the item again. ItemNotFoundException becomes a 404 response,
 * and any other TeamRepositoryException that is caught becomes a 500.
 */
package com.ibm.team.opaque.service.internal;

import com.ibm.team.opaque.common.internal.Opaque;
import com.ibm.team.opaque.common.internal.OpaqueFactory;
import com.ibm.team.opaque.common.internal.OpaqueHandle;
import com.ibm.team.opaque.common.internal.query.BaseOpaqueQueryModel;
import com.ibm.team.opaque.service.IOpaqueRestService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpaqueRestService extends TeamRawService implements IOpaqueRestService {
	
	private IRepositoryItemService itemService() {
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}

	/**
	 * Splits on the path prefix built from the runtime class name and returns the tail only when
	 * the split gives exactly two pieces. For example, ".../service/<class name>/docs/a.txt" gives
	 * "docs/a.txt". Any other shape returns the URI unchanged.
	 */
	private String relativeUri(String uri) {
		String serviceString = "/service/" + getClass().getName() + "/";
		String[] parts = uri.split(serviceString);
		if (parts.length == 2) {
			return parts[1];
		}
		return uri;
	}
	/**
	 * Copies only the item id and state id into a new handle of the concrete type, so a generic
	 * handle from a Location or a query can be used where an OpaqueHandle is expected.
	 */
	private OpaqueHandle opaqueHandle(IItemHandle itemHandle) {
		OpaqueHandle opaqueHandle = OpaqueFactory.eINSTANCE.createOpaqueHandle();
		opaqueHandle.setItemId(itemHandle.getItemId());
		opaqueHandle.setStateId(itemHandle.getStateId());
		return opaqueHandle;
	}
	private OpaqueHandle getHandle(String uri) throws ItemNotFoundException, TeamRepositoryException {
		uri = relativeUri(uri);
		Location loc = Location.location(URI.create(uri));
		IItemHandle itemHandle = loc.getItemHandle();
		if (itemHandle != null) {
			return opaqueHandle(itemHandle);
		}
		// relativeUri removes the leading slash along with the prefix, so this second attempt
		// restores it before parsing the URI as a location again.
		loc = Location.location(URI.create("/" + uri));
		itemHandle = loc.getItemHandle();
		if (itemHandle != null) {
			return opaqueHandle(itemHandle);
		}
		// Not an item location: look the item up by its stored location string
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		// This is the fallback path. It builds a query over the item type's root and filters on
		// the location attribute equal to one string argument, which is bound to the relative URI
		// below, asking for a page of up to 512 results.
		BaseOpaqueQueryModel.OpaqueQueryModel uriArg = BaseOpaqueQueryModel.OpaqueQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(uriArg);
		query.filter(uriArg.location()._eq(query.newStringArg()));
		IItemQueryPage page = queryService.queryItems(query, new Object[] {uri}, 512);
		// A location string must identify exactly one item. No match raises ItemNotFoundException,
		// and more than one match raises InternalRepositoryException.
		if (page.getResultSize() == 0) {
			throw new ItemNotFoundException("URI not found");
		} else if (page.getResultSize() > 1) {
			throw new InternalRepositoryException("Multiple items with same URI");
		}
		page.getSize();
		itemHandle = (IItemHandle)page.getItemHandles().get(0);
		return opaqueHandle(itemHandle);
	}
	private Opaque getItem(String uri) throws ItemNotFoundException, TeamRepositoryException { 
		// Fetches the complete item because callers need its content reference.
		return (Opaque)itemService().fetchItem(getHandle(uri), IRepositoryItemService.COMPLETE);
	}
	/**
	 * Cuts the request URL at the interface's service path and appends relUri with exactly one
	 * slash between them. For example, "<base>/service/<interface name>/x" with relUri "docs/a"
	 * becomes "<base>/service/<interface name>/docs/a". The result is then passed through
	 * encodeURL.
	 */
	private void addLocationHeader(HttpServletRequest request, HttpServletResponse response, String header, String relUri) {
		String url = request.getRequestURL().toString();
		String service = "/service/" + IOpaqueRestService.class.getName();
		url = url.split(service)[0] + service;
		url += relUri.startsWith("/") ? "" : "/";
		url += relUri;
		url = response.encodeURL(url);
		response.addHeader(header, url);
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			// When the security check fails, a warning page is written instead, and the handler
			// returns before any item is looked up.
			if (!SecurityHelper.isSafeToAllowDirectContentFetch(request)) {
				SecurityHelper.showContentWarningDialog(request, response);
				return;
			}
			Opaque item = getItem(uri);
			IContentService contentService = (IContentService)getService(IContentService.class);
						
			IContent content = item.getContent();
			// Content type, encoding, length and the attachment disposition are all set before the
			// body is streamed, because headers can no longer change once the output stream has
			// been written.
			response.setContentType(content.getContentType());
			response.setCharacterEncoding(content.getCharacterEncoding());
			response.setContentLength((int)content.getRawLength());
			response.setHeader("Content-Disposition", "attachment");

			contentService.retrieveContent(item.getContent(), response.getOutputStream());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (ItemNotFoundException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			IContentService contentService = (IContentService)getService(IContentService.class);
			// The request body is stored as content first, and only then is the new item built to
			// reference it.
			IContent content = contentService.storeContent(request.getContentType(), request.getCharacterEncoding(), request.getInputStream(), request.getContentLength());
			String relUri = relativeUri(uri);
			Opaque newItem = (Opaque)OpaqueCrudService.ITEM_TYPE.createItem();
			// The relative URI is saved as the item's location, so later requests can find the
			// item through the query fallback in getHandle.
			newItem.setLocation(relUri);
			newItem.setContent(content);
			Opaque saved = (Opaque)itemService().saveItem(newItem);
			// Three headers are returned: the location as requested, plus item and state locations
			// that address the new item by its ids.
			addLocationHeader(request, response, "Location", relUri);
			addLocationHeader(request, response, "X-com-ibm-team-Item-Location", Location.itemLocation(saved, null).toRelativeUri().toString());
			addLocationHeader(request, response, "X-com-ibm-team-State-Location", Location.stateLocation(saved, null).toRelativeUri().toString());
			response.setStatus(HttpServletResponse.SC_CREATED);
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			// The item is resolved before the body is stored, so a missing item gets a 404 without
			// storing any content.
			Opaque item = getItem(uri);
			IContentService contentService = (IContentService)getService(IContentService.class);
			IContent content = contentService.storeContent(request.getContentType(), request.getCharacterEncoding(), request.getInputStream(), request.getContentLength());
			Opaque workingCopy = (Opaque)item.getWorkingCopy();
			workingCopy.setContent(content);
			Opaque saved = (Opaque)itemService().saveItem(workingCopy);
			// Only the new state location is returned, because the item keeps its id.
			addLocationHeader(request, response, "X-com-ibm-team-State-Location", Location.stateLocation(saved, null).toRelativeUri().toString());
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (ItemNotFoundException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			OpaqueHandle handle = getHandle(uri);
			// A lookup is made before deleting, so a handle that resolves to no stored item fails
			// here rather than in deleteItem.
			itemService().fetchItem(handle, null);
			itemService().deleteItem(handle);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (ItemNotFoundException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

}
