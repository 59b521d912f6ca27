/*
 * Builds integration-service hrefs for lab resource attribute types and resolves an href, an
 * internal id or an external id to a Family catalog type. getType first resolves the href against
 * a base URI, then prefers that URI's internal id: it is parsed as a UUID to give an unfetched
 * handle, otherwise as an integer looked up through the catalog update service. If the URI has no
 * internal id, its id is used as an external id, and with no URI the externalId argument is used.
 * The Family-returning overload fetches complete state through the repository item service only
 * when the handle lacks it.
 */
package com.ibm.rational.test.lm.service.integration.jaxb;

import com.ibm.rational.test.lm.common.model.Family;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.service.ICatalogUpdateService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

public final class CatalogTypeHandlerUtils {

	public static final String RESOURCE_TYPE = "labresourceattribute";  //$NON-NLS-1$
	/**
	 * URN prefix passed as the id to resolve, so identifier 7 becomes
	 * "urn:com.ibm.rqm:labresourceattribute:7".
	 */
	public static final String PREFIX = "urn:com.ibm.rqm" + ":" + RESOURCE_TYPE + ":"; //$NON-NLS-1$ //$NON-NLS-2$

	public static String getHref(UUID identifier, IIntegrationServiceURI uri) throws TeamRepositoryException {
		return getHref(identifier.getUuidValue(), uri);
	}

	public static String getHref(int identifier, IIntegrationServiceURI uri) throws TeamRepositoryException {
		return getHref(String.valueOf(identifier), uri);
	}
	
	/**
	 * Both public overloads end here, so UUIDs and numeric ids get the same URN form under
	 * RESOURCE_TYPE.
	 */
	private static String getHref(String identifier, IIntegrationServiceURI uri) throws TeamRepositoryException {
		final IIntegrationServiceURI returnURI = uri.resolve(RESOURCE_TYPE,
				PREFIX + identifier);
		return returnURI.toString();
	}

	public static Family getType(final IProjectAreaHandle projectArea, IIntegrationServiceURI iuri, final String href, final String externalId,
			final IRepositoryItemService rSvc, final ICatalogUpdateService catSvc) throws TeamRepositoryException {
		return getType(projectArea, iuri, href, externalId, null, rSvc, catSvc);
	}
	public static Family getType(final IProjectAreaHandle projectArea, IIntegrationServiceURI iuri, final String href, final String externalId, Integer[]optInternalIdValue,
			final IRepositoryItemService rSvc, final ICatalogUpdateService catSvc) throws TeamRepositoryException {

		// A null href leaves newUri null, which makes the lookup below fall back to externalId.
		IIntegrationServiceURI newUri = href == null ? null : iuri.resolveHref(href);
		IItemHandle type = getType(projectArea, newUri, externalId, optInternalIdValue, catSvc);
		if (type == null) {
			return null;
		}
		// The cast assumes the handle is a Family item, and the repository fetch happens only when
		// the handle has no full state.
		return (Family) (type.hasFullState() ? type.getFullState() : rSvc.fetchItem(type, IRepositoryItemService.COMPLETE));
	}

	public static IItemHandle getType(final IProjectAreaHandle projectArea, IIntegrationServiceURI uri ,final String externalId,
			final ICatalogUpdateService catSvc) throws TeamRepositoryException {
		return getType(projectArea, uri, externalId, null, catSvc);
	}
	public static IItemHandle getType(final IProjectAreaHandle projectArea, IIntegrationServiceURI uri ,final String externalId,
			Integer []optInternalIdValue, final ICatalogUpdateService catSvc) throws TeamRepositoryException {
		if (uri != null) {
			if (uri.hasInternalId()) {
				// use the uri first
				String internalId = uri.getInternalId();
				try {
					// A UUID-shaped internal id yields a handle built locally, without asking the
					// catalog service whether the type exists.
					UUID uuid = UUID.valueOf(internalId);
					return ModeledItemTypes.FAMILY_ITEM_TYPE.createItemHandle(uuid , null);

				} catch (final IllegalArgumentException e) {
					// not a UUID, treat the internal id as a numeric id
				}
				// An id that is neither a UUID nor an integer throws NumberFormatException out of
				// this method.
				int id = Integer.valueOf(internalId);
				// With an array, a negative id such as "-3" is written to slot 0 and null is
				// returned, so the array needs at least one element; without an array, negative
				// ids still go to getTypeById.
				if (optInternalIdValue != null && id < 0) {
					optInternalIdValue[0] = id;
					return null;
				}
				return catSvc.getTypeById(projectArea, Integer.valueOf(internalId));
			}
			// When the URI carries no internal id, its own id is treated as the external id and
			// the externalId argument is ignored.
			return catSvc.getTypeByExternalId(projectArea, uri.getId());
		}
		return catSvc.getTypeByExternalId(projectArea, externalId);
	}

	private CatalogTypeHandlerUtils() {
		// don't allow utility class to be instantiated.
	}

}
