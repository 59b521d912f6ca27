/*
 * Serves one contribution of a build result, located by the "resultId" and "artifactId" path
 * variables. The attribute list is built on first request from the attribute registry's
 * descriptors for "buildResultArtifact", with each descriptor turned into an attribute resource
 * through the resource handler registry, and is then cached. Each child lookup fetches the build
 * result and its contributions container and scans for the contribution whose internal UUID string
 * equals "artifactId". Title, result, type and contribution type are answered here, and every
 * other attribute is handed to FileContributionResource together with the artifact variable name
 * and the item service.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceAttributeType;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Composite {@link IResource} for an individual {@link IBuildResultContribution}.
 * 
 * 
 */
public class BuildResultArtifactResource extends FileContributionResource {
	
	/**
	 * Path variable carrying the owning build result's UUID string.
	 */
	private static final String VAR_BUILD_RESULT_ID = "resultId"; //$NON-NLS-1$
	/**
	 * Path variable carrying the contribution's internal UUID string; it is also passed to the
	 * superclass for the attributes it resolves.
	 */
	private static final String VAR_BUILD_RESULT_ARTIFACT_ID = "artifactId"; //$NON-NLS-1$
	
	private final IRepositoryItemService fRepositoryItemService;
	
	/**
	 * Null until getAttributes first runs, then reused for the life of this resource.
	 */
	private List<IAttributeResource> fAttributes;
	
	/**
	 * Constructor.
	 * 
	 * @param context				The resource context.
	 * @param auditableCommon		The auditable common
	 * @param repositoryItemService	The repository item service
	 * @param repositoryUrl			The repository URL
	 */
	public BuildResultArtifactResource(ResourceContext context, IAuditableServer auditableCommon, IRepositoryItemService repositoryItemService,
			String repositoryUrl) {
		// repositoryUrl goes only to the superclass.
		super(context, "buildResultArtifact", repositoryUrl); //$NON-NLS-1$
		fRepositoryItemService = repositoryItemService;
	}
	
	@Override
	public List<IAttributeResource> getAttributes() throws TeamRepositoryException, BadRequestException {
		// The attribute type is built only on the first call; later calls return the same list.
		if (fAttributes == null) {
			ResourceAttributeType resourceType = getResourceAttributeType();
			fAttributes = resourceType.getAttributes();
		}
		return fAttributes;
	}
	
	private ResourceAttributeType getResourceAttributeType() throws TeamRepositoryException, BadRequestException {
		List<IAttributeResource> attributeResources = new ArrayList<IAttributeResource>();
		ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
		// Descriptors registered under "buildResultArtifact" decide which attributes this resource
		// exposes.
		Collection<IAttributeDescriptor> attributeDescriptors = AttributeRegistry.getInstance()
				.getAttributeDescriptor("buildResultArtifact"); //$NON-NLS-1$
		for (IAttributeDescriptor attributeDescriptor : attributeDescriptors) {
			// Each descriptor is wrapped through the "attribute" handler, and the result is cast
			// to an attribute resource.
			IAttributeResource result = (IAttributeResource) registry.getResource(
					"attribute", attributeDescriptor); //$NON-NLS-1$
			
			attributeResources.add(result);
		}
		// The list is paired with this resource's type, and getAttributes keeps only the list.
		return new ResourceAttributeType(attributeResources, getType()); 
	}

	/**
	 * Finds the build result contribution matching the uuids found in the path variables.
	 * 
	 * @return the matching build result contribution, or {@code null} if none matches.
	 * @throws TeamRepositoryException 
	 */
	private BuildResultContribution createItemHandle() throws TeamRepositoryException {
		String resultId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(resultId), null);
		// First fetch: the full build result, needed to reach its contributions container.
		BuildResult result = (BuildResult) fRepositoryItemService.fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
		IBuildResultContributionsHandle handle = result.getBuildResultContributions();
		// Second fetch: the container that holds every contribution of that result.
		BuildResultContributions resultAttachments = (BuildResultContributions) fRepositoryItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		
		String resultArtifactId = getContext().getPathVariable(VAR_BUILD_RESULT_ARTIFACT_ID);
		// The contributions are iterated untyped, so each element is cast below.
		Iterator iter = resultAttachments.getContributions().iterator();
		while (iter.hasNext()) {
			BuildResultContribution contribution = (BuildResultContribution) iter.next();
			//Looking for the BuildResultContribution with the matching artifactId in the path variable
			if (contribution.getInternalId().getUuidValue().equals(resultArtifactId)) {
				// Returns the first contribution whose UUID string equals the path value, since
				// internal ids are compared as strings.
				return contribution;
			}
		}
		// Reached when no contribution's UUID string matches "artifactId".
		return null;
	}
	
	@Override
	public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		// The contribution is located on every call, costing two repository fetches each time.
		BuildResultContribution buildResultArtifact = createItemHandle();
		IAttributeDescriptor descriptor = attributeResource.getDescriptor();
		Object value = null;
		if (descriptor.getPublicIdentifier().equals("title")) { //$NON-NLS-1$
			value = buildResultArtifact.getLabel();
		} else if (descriptor.getPublicIdentifier().equals("result")) { //$NON-NLS-1$
			// The "result" branch fetches the build result again through getBuildResult and passes
			// the item itself, not a handle, to the registry.
			BuildResult result = getBuildResult();
			return ResourceHandlerRegistry.getInstance().getResource("buildResult", result); //$NON-NLS-1$
		} else if (descriptor.getPublicIdentifier().equals("type")) { //$NON-NLS-1$
			// A fixed type name is returned regardless of the contribution's data.
			value = "rtc_build:BuildResultContribution"; //$NON-NLS-1$
		} else if (descriptor.getPublicIdentifier().equals("contributionType")) { //$NON-NLS-1$
			value = buildResultArtifact.getExtendedContributionTypeId();
		} else {
			// Every identifier not handled here is resolved by the superclass, and its answer is
			// returned as is.
			return super.getChildResource(attributeResource, parameters, VAR_BUILD_RESULT_ARTIFACT_ID, fRepositoryItemService);
		}
		// A contribution with no label or extended type id gives null here.
		if (value != null) {
			return getResource(descriptor.getPublicIdentifier(), descriptor.getAttributeType(), value);
		}
		return null;
	}

	/**
	 * Retrieves the {@link BuildResult} associated with the path variable.
	 * 
	 * @return BuildResult
	 * @throws TeamRepositoryException 
	 */
	private BuildResult getBuildResult() throws TeamRepositoryException {
		String resultId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(resultId), null);
		// Fetched with the COMPLETE profile, just as in createItemHandle.
		BuildResult result = (BuildResult) fRepositoryItemService.fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
		return result;
	}
	
	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return Messages.getClientString("BuildResultArtifactResource.0"); //$NON-NLS-1$
	}
	
}
