/*
 * Reads link type definitions through the link type REST service. Each call looks the service up
 * in the library context, sends a request object, and turns the returned DTOs into ILinkType
 * objects with their reverse converters. Instances come from LinkTypeRestClientFactory, and the
 * constructor asserts that the context is non-null.
 */
package com.ibm.team.linktypes.client;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.linktypes.common.internal.ILinkTypeRestService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IDtoReverseConverter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;

/**
 * The LinkTypeClientLibrary gets link type definitions from the link type REST service.
 */
public final class LinkTypeClientLibrary implements ILinkTypeClientLibrary {

	/**
	 * Looked up again on every call; the service itself is never cached.
	 */
	private final IClientLibraryContext libraryContext;

	LinkTypeClientLibrary(IClientLibraryContext libraryContext) {
		Assert.isNotNull(libraryContext, "The client library context must not be null.");
		this.libraryContext = libraryContext;
	}

	/**
	 * Returns the REST service obtained from the client library context.
	 */
	private ILinkTypeRestService getService() throws TeamRepositoryException  {
	    // A missing service becomes a TeamRepositoryException, so callers never get a null
	    // service.
	    Object service = libraryContext.getServiceInterface(ILinkTypeRestService.class);
	    if (service == null)
	    throw new TeamRepositoryException("Unable to get ILinkTypeRestService."); //$NON-NLS-1$
	    else
	    return (ILinkTypeRestService)service;
	}

	@Override
    public Collection<ILinkType> getLinkTypes() throws TeamRepositoryException {
		// Each DTO in the returned array is converted in order by toLinkTypeCollection.
		IDtoReverseConverter<ILinkType>[] dtoResult = getService().getLinkTypes();
		return toLinkTypeCollection(dtoResult);
	}

	@Override
    public Collection<ILinkType> getAvailableLinkTypes(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		ILinkTypeRestService.GetLinkTypesForProjectAreaParams params = new ILinkTypeRestService.GetLinkTypesForProjectAreaParams();
		// A null project area is sent without an item id.
		params.projectAreaItemId = (projectArea == null) ? null : projectArea.getItemId().getUuidValue();
		IDtoReverseConverter<ILinkType>[] dtoResult = getService().getLinkTypesForProjectArea(params);
		return toLinkTypeCollection(dtoResult);
	}

	@Override
    public ILinkType getLatestLinkTypeForLinkTypeId(String linkTypeId) throws TeamRepositoryException {
		if (linkTypeId == null) throw new IllegalArgumentException("linkTypeId is required"); //$NON-NLS-1$
		ILinkTypeRestService.GetLinkTypeParams params = new ILinkTypeRestService.GetLinkTypeParams();
		params.linkTypeId = linkTypeId;
		// A null DTO means no matching link type and maps to a null result.
		IDtoReverseConverter<ILinkType> dto = getService().getLinkType(params);
		if(dto == null) {
			return null;
		} else {
			return dto.toJavaObject();
		}
	}

	@Override
    public ILinkType getLinkTypeForSpecificVersion(String linkTypeId, String linkTypeInstanceId) throws TeamRepositoryException {
		if (linkTypeId == null) throw new IllegalArgumentException("linkTypeId is required"); //$NON-NLS-1$
		ILinkTypeRestService.GetLinkTypeParams params = new ILinkTypeRestService.GetLinkTypeParams();
		params.linkTypeId = linkTypeId;
		// A null linkTypeInstanceId is sent unchanged.
		params.linkTypeInstanceId = linkTypeInstanceId;
		IDtoReverseConverter<ILinkType> dto = getService().getLinkType(params);
		return (dto == null) ? null : dto.toJavaObject();
	}

	/**
	 * The array must be non-null. An empty array gives an empty list, and the list is presized to
	 * the array length.
	 */
	private Collection<ILinkType> toLinkTypeCollection(IDtoReverseConverter<ILinkType>[] dtoArray) {
		Collection<ILinkType> result = new ArrayList<ILinkType>(dtoArray.length);

		for(IDtoReverseConverter<ILinkType> dto:dtoArray) {
			result.add(dto.toJavaObject());
		}

		return result;
	}

}
