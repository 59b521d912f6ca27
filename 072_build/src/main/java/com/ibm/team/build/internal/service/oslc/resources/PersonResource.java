/*
 * Exposes a repository contributor as an OSLC "person" resource. The contributor is identified by
 * the UUID bound to the "contributorUUID" path variable. Each child request fetches the complete
 * contributor and maps the "name" attribute to its name and "nick" to its user id.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

public class PersonResource extends AbstractBuildResultContributionResource {

	/**
	 * Package-visible so that PersonResourceHandler binds its contributor UUID under the same
	 * variable name.
	 */
	static final String CONTRIBUTOR_UUID = "contributorUUID";
	private IRepositoryItemService fRepositoryItemService;

	public PersonResource(ResourceContext context, IRepositoryItemService repositoryItemService) {
		super(context, "person");
		fRepositoryItemService = repositoryItemService;
	}
	
	@Override
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException,
	BadRequestException {
		
		// The contributor is fetched again on every child request; nothing is cached between
		// calls.
		IContributor contributor = (IContributor) fRepositoryItemService.fetchItem(createItemHandle(), com.ibm.team.repository.service.IRepositoryItemService.COMPLETE);
		IAttributeDescriptor attributeDescriptor = attribute.getDescriptor();
		Object value = null;
		
		// Only "name" and "nick" are recognized. Any other identifier leaves value null.
		if(attributeDescriptor.getPublicIdentifier().equals("name"))
		{
			value = (Object) contributor.getName();
		}
		else if (attributeDescriptor.getPublicIdentifier().equals("nick"))
		{
			value = (Object) contributor.getUserId();
		}

		
		// A null value yields no resource rather than one with an empty value.
		if(value != null)
		{
			return getResource(attributeDescriptor.getPublicIdentifier(), attributeDescriptor.getAttributeType(), value);
		}
		return null;
	}
	
	/**
	 * Builds a handle from the UUID string in the context; only the id is set, no state id.
	 */
	private IItemHandle createItemHandle()
	{
		String id = getContext().getPathVariable(CONTRIBUTOR_UUID);
		return IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(id), null);
	}
	
	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return "Person";
	}


}
