/*
 * Serves one build definition, chosen by the "id" path variable, as a composite resource whose
 * child attributes are resolved on demand. Each child lookup fetches the complete definition and
 * matches the attribute's public identifier. The "title", "identifier" and "description"
 * identifiers become simple attribute resources through the inherited getResource, and "results"
 * becomes a build result collection built with the public repository URI. Any other identifier, or
 * a null value, gives null. The handler passes in both services, and the resource keeps them for
 * its lifetime.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

/**
 * Composite {@link IResource} for an individual {@link IBuildDefinition}.
 */
public class BuildDefinitionResource extends BuildCompositeResource {

	/**
	 * Name of the path variable that carries the definition's UUID as a string.
	 */
	private static final String VAR_BUILD_DEFINITION_ID = "id"; //$NON-NLS-1$
	
	private final IRepositoryItemService fRepositoryItemService;
	/**
	 * Used only to obtain the public repository URI for the "results" collection.
	 */
	private IAuditableCommon fAuditableCommon;
	
	public BuildDefinitionResource(ResourceContext context, IRepositoryItemService repositoryItemService,
			IAuditableCommon auditableCommon) {
		// "buildDefinition" is the resource type given to the superclass.
		super(context, "buildDefinition"); //$NON-NLS-1$
		fRepositoryItemService = repositoryItemService;
		fAuditableCommon = auditableCommon;
	}

	/**
	 * Creates an item handle based on the uuid found in the path variable.
	 * 
	 * @return the item handle for the build definition.
	 */
	private IItemHandle createItemHandle() {
		String id = getContext().getPathVariable(VAR_BUILD_DEFINITION_ID);
		// Only builds a handle from the parsed UUID; nothing is fetched until getChildResource
		// asks the item service.
		return IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(id), null);
	}
	
	@Override
	public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		// The definition is fetched with the COMPLETE profile on every call, so each attribute
		// request costs one repository read.
		IItem buildDefinition = fRepositoryItemService.fetchItem(createItemHandle(), IRepositoryItemService.COMPLETE);
		IAttributeDescriptor descriptor = attributeResource.getDescriptor();
		String value = null;
		// "title" maps to the definition's id string, while "identifier" below maps to its UUID
		// rendered as a string.
		if (descriptor.getPublicIdentifier().equals("title")) { //$NON-NLS-1$
			value = ((IBuildDefinition) buildDefinition).getId();
		} else if (descriptor.getPublicIdentifier().equals("identifier")) { //$NON-NLS-1$
			value = buildDefinition.getItemId().getUuidValue();
		} else if (descriptor.getPublicIdentifier().equals("description")) { //$NON-NLS-1$
			value = ((IBuildDefinition) buildDefinition).getDescription();
		} else if (descriptor.getPublicIdentifier().equals("results")) { //$NON-NLS-1$
			// Returns directly, so the null check below applies only to the three string
			// attributes.
			return BuildResultCollectionResourceHandler.createBuildResultCollectionResource(
					(IBuildDefinition) buildDefinition, fAuditableCommon.getPublicRepositoryURI());
		}
		// An unmatched identifier, or a definition with no description, leaves value null and the
		// method returns null.
		if (value != null) {
			return getResource(descriptor.getPublicIdentifier(), descriptor.getAttributeType(), value);
		}
		return null;
	}

	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return Messages.getClientString("BuildDefinitionResource.0"); //$NON-NLS-1$
	}
	
}
