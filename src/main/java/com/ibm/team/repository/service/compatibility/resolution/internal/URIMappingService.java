/*
 * Keeps URI-to-item mappings as repository items of the compatibility-pack URI mapping type, each
 * holding a uri, an item handle and an etag. Every public method except deleteAllMappings first
 * refuses to run on a server that provides core integration services and then rejects null
 * arguments. Lookups go through a server query on either the uri or the item field, then fetch the
 * complete mapping item. The query helpers throw when more than one mapping matches, so callers
 * rely on at most one mapping per uri and per item handle. Writes edit a working copy and save it
 * through the repository item service.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.compatibility.resolution.IURIMappingService;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.query.BaseURIMappingQueryModel;

public class URIMappingService extends AbstractService implements
		IURIMappingService {

	/**
	 * Resolved once, when the class loads, from the URI mapping EClass name and the namespace that
	 * matches CompatibilitypackPackage.eNS_URI; createItem on it yields the new URIMapping items
	 * saved by registerOrUpdateMapping.
	 */
	private static final IItemType MAPPING_ITEM_TYPE = IItemType.IRegistry.INSTANCE
			.getItemType(CompatibilitypackPackage.eINSTANCE
					.getURIMapping().getName(),
					"com.ibm.team.compatibilitypack");

	private final static String ILLEGAL_API_ON_JTS = "This API may not be used on the JTS."; //$NON-NLS-1$

	public URIMappingService() {
	}

	public String getETagForURI(String uri) throws TeamRepositoryException {
		// The server check comes before argument validation, so a null uri on such a server gets
		// IllegalStateException rather than IllegalArgumentException; the other public methods
		// follow the same order.
		if (isThisJazzTeamServer()) {
			throw new IllegalStateException(ILLEGAL_API_ON_JTS);
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		URIMapping mapping = getURIMappingForURI(uri);
		if (mapping == null) {
			return null;
		}
		return mapping.getETag();
	}

	public IItemHandle getItemHandleForURI(String uri) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			throw new IllegalStateException(ILLEGAL_API_ON_JTS);
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		URIMapping mapping = getURIMappingForURI(uri);
		if (mapping == null) {
			return null;
		}
		return mapping.getItem();
	}

	public void registerOrUpdateMapping(String uri, IItemHandle itemHandle,
			String etag) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			throw new IllegalStateException(ILLEGAL_API_ON_JTS);
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		if (itemHandle == null) {
			throw new IllegalArgumentException("itemHandle must not be null"); //$NON-NLS-1$
		}
		// Create path: when no mapping exists, a new item is filled and saved. If that save fails
		// with InternalRepositoryException, the uri is queried again; if a mapping now exists,
		// control falls through to the update loop, otherwise the original exception is rethrown.
		URIMapping mapping = getURIMappingForURI(uri);
		if (mapping == null) {
			mapping = (URIMapping) MAPPING_ITEM_TYPE.createItem();
			populateMappingItem(mapping, uri, itemHandle, etag);
			try {
				getRepositoryItemService().saveItem(mapping);
				return;
			} catch (InternalRepositoryException e) {
				// another mapping for the uri may have been created concurrently; update it instead
				mapping = getURIMappingForURI(uri);
				if (mapping == null) {
					throw e;
				}
			}
		}
		// Update loop: each pass takes a working copy of the latest fetched mapping, overwrites
		// all three fields and saves. A StaleDataException means another save landed in between,
		// so the mapping is fetched again and the pass repeats; there is no limit on the number of
		// passes.
		while (true) {
			mapping = (URIMapping) mapping.getWorkingCopy();
			populateMappingItem(mapping, uri, itemHandle, etag);
			try {
				getRepositoryItemService().saveItem(mapping);
				return;
			} catch (StaleDataException e) {
				mapping = getURIMappingForURI(uri);
				if (mapping == null) {
					// The mapping was deleted between the failed save and the re-query, so the
					// whole method restarts and takes the create path.
					this.registerOrUpdateMapping(uri, itemHandle, etag);
					return;
				} else {
					continue;
				}
			}
		}
	}

	/**
	 * Sets all three fields unconditionally, so passing a null etag clears any etag stored before.
	 */
	private void populateMappingItem(URIMapping mapping, String uri,
			IItemHandle itemHandle, String etag) {
		mapping.setUri(uri);
		mapping.setItem(itemHandle);
		mapping.setETag(etag);
	}

	public void unregisterMappingForItemHandle(IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			throw new IllegalStateException(ILLEGAL_API_ON_JTS);
		}
		if (itemHandle == null) {
			throw new IllegalArgumentException("itemHandle must not be null"); //$NON-NLS-1$
		}
		// The lookup throws TeamRepositoryException itself when two mappings reference the same
		// item, before the unknown-handle check here.
		URIMapping mapping = getURIMappingForItemHandle(itemHandle);
		if (mapping == null) {
			throw new TeamRepositoryException("Unknown itemHandle:  " //$NON-NLS-1$
					+ itemHandle.getItemId().getUuidValue());
		}
		getRepositoryItemService().deleteItem(mapping);
	}

	public void updateETag(String uri, String etag)
			throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			throw new IllegalStateException(ILLEGAL_API_ON_JTS);
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		URIMapping mapping = getURIMappingForURI(uri);
		if (mapping == null) {
			throw new TeamRepositoryException("Unknown URI:  " + uri); //$NON-NLS-1$
		}

		// Edits only the etag on a working copy; unlike registerOrUpdateMapping, a
		// StaleDataException from a concurrent save is not retried and propagates to the caller.
		mapping = (URIMapping) mapping.getWorkingCopy();
		mapping.setETag(etag);
		getRepositoryItemService().saveItem(mapping);
	}

	public String getURIForItemHandle(IItemHandle itemHandle)
			throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			throw new IllegalStateException(ILLEGAL_API_ON_JTS);
		}
		if (itemHandle == null) {
			throw new IllegalArgumentException("itemHandle must not be null"); //$NON-NLS-1$
		}
		URIMapping mapping = getURIMappingForItemHandle(itemHandle);
		if (mapping == null) {
			return null;
		}
		return mapping.getUri();
	}

	/**
	 * Runs an unfiltered query over the root model, so every mapping item is deleted one handle at
	 * a time; this method does not perform the server check. If a delete throws, the remaining
	 * mappings stay and the result is still closed.
	 */
	public void deleteAllMappings() throws TeamRepositoryException {
		BaseURIMappingQueryModel.URIMappingQueryModel model = BaseURIMappingQueryModel.URIMappingQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IItemQueryResult result = getServerQueryService().queryItems(query,
				IQueryService.EMPTY_PARAMETERS);
		try {
			while (result.hasNext()) {
				IItemHandle handleToDelete = result.nextHandle();
				getRepositoryItemService().deleteItem(handleToDelete);
			}
		} finally {
			result.close();
		}
	}

	private URIMapping getURIMappingForURI(String uri)
			throws TeamRepositoryException {
		URIMappingHandle handle = getURIMappingHandleForURI(uri);
		if (handle == null) {
			return null;
		}
		// COMPLETE fetches all properties, so the uri, etag and item fields are available to the
		// callers.
		return (URIMapping) getRepositoryItemService().fetchItem(handle,
				IRepositoryItemService.COMPLETE);
	}

	private URIMappingHandle getURIMappingHandleForURI(String uri)
			throws TeamRepositoryException {
		BaseURIMappingQueryModel.URIMappingQueryModel model = BaseURIMappingQueryModel.URIMappingQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IStringInputArg uriArg = query.newStringArg();
		// The filter compares the uri field to a string argument, which is bound positionally to
		// the single element of the parameter array passed below.
		query.filter(model.uri()._eq(uriArg));
		IItemQueryResult result = getServerQueryService().queryItems(query,
				new String[] { uri });
		try {
			if (!result.hasNext()) {
				return null;
			}
			URIMappingHandle handle = (URIMappingHandle) result.nextHandle();
			// A second hit means duplicate mappings for one uri; the method throws instead of
			// choosing one, and that error reaches every public method that looks up by uri.
			if (result.hasNext()) {
				throw new TeamRepositoryException(
						"more than one mapping with uri " + uri); //$NON-NLS-1$
			}
			return handle;
		} finally {
			// Closing in finally releases the query result on every return and throw path.
			result.close();
		}
	}

	private URIMapping getURIMappingForItemHandle(IItemHandle itemHandle)
			throws TeamRepositoryException {
		URIMappingHandle handle = getURIMappingHandleForItemHandle(itemHandle);
		if (handle == null) {
			return null;
		}
		return (URIMapping) getRepositoryItemService().fetchItem(handle,
				IRepositoryItemService.COMPLETE);
	}

	private URIMappingHandle getURIMappingHandleForItemHandle(
			IItemHandle itemHandle) throws TeamRepositoryException {
		BaseURIMappingQueryModel.URIMappingQueryModel model = BaseURIMappingQueryModel.URIMappingQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IItemHandleInputArg itemHandleArg = query.newItemHandleArg();
		// Same shape as the uri lookup, but the filter compares the item reference to a handle
		// argument bound from the one-element handle array.
		query.filter(model.item()._eq(itemHandleArg));
		IItemQueryResult result = getServerQueryService().queryItems(query,
				new IItemHandle[] { itemHandle });
		try {
			if (!result.hasNext()) {
				return null;
			}
			URIMappingHandle handle = (URIMappingHandle) result.nextHandle();
			if (result.hasNext()) {
				throw new TeamRepositoryException(
						"more than one mapping for item with id " //$NON-NLS-1$
								+ itemHandle.getItemId().getUuidValue());
			}
			return handle;
		} finally {
			result.close();
		}
	}

	private IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	/**
	 * Looked up through getService on each call; a true result is what makes the public methods
	 * throw IllegalStateException.
	 */
	private boolean isThisJazzTeamServer(){
        return getServerDescriptionService().providesCoreIntegrationServices();
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
}
