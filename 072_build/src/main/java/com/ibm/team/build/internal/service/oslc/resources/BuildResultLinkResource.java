/*
 * Exposes one link contribution of a build result as an OSLC resource with attributes. The
 * resultId and linkId path variables locate it: the build result is fetched, then its
 * contributions item, and the contribution whose internal UUID equals linkId is chosen. Attribute
 * definitions come from the attribute registry under buildResultLink and are cached after the
 * first request. getChildResource turns each attribute into a value resource, or for result into
 * the owning build result's resource.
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
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceAttributeType;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuildResultLinkResource extends AbstractBuildResultContributionResource {

    private static final String VAR_BUILD_RESULT_ID = "resultId"; //$NON-NLS-1$
    private static final String VAR_BUILD_RESULT_LINK_ID = "linkId"; //$NON-NLS-1$
    /**
     * Extended property key under which the link's target URL is stored on the contribution.
     */
    private static final String VAR_URL_KEY = "com.ibm.team.build.common.model.IBuildResultContribution.url"; //$NON-NLS-1$
    private final IRepositoryItemService fRepositoryItemService;
    /**
     * Filled on the first getAttributes call and then reused for the life of this instance.
     */
    private List<IAttributeResource> fAttributes;

    public BuildResultLinkResource(ResourceContext context, IAuditableCommon auditableCommon,
            IRepositoryItemService client) {
        super(context, "buildResultLink"); //$NON-NLS-1$
        // This item service does every repository fetch below.
        this.fRepositoryItemService = client;
    }

    @Override
    public List<IAttributeResource> getAttributes() throws TeamRepositoryException, BadRequestException {

        if (fAttributes == null) {
            ResourceAttributeType resourceType = getResourceAttributeType();
            fAttributes = resourceType.getAttributes();
        }
        return fAttributes;
    }

    /**
     * Resolves each descriptor registered for buildResultLink into an attribute resource through
     * the resource registry under type attribute, keeping descriptor order, and wraps the list
     * with this resource's type.
     */
    private ResourceAttributeType getResourceAttributeType() throws TeamRepositoryException, BadRequestException {

        List<IAttributeResource> attributes = new ArrayList<IAttributeResource>();

        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        AttributeRegistry attributeRegistry = AttributeRegistry.getInstance();

        Collection<IAttributeDescriptor> attributeDescriptors = attributeRegistry.getAttributeDescriptor("buildResultLink"); //$NON-NLS-1$

        for (IAttributeDescriptor attributeDescriptor : attributeDescriptors) {
            IAttributeResource resource = (IAttributeResource) registry.getResource("attribute", attributeDescriptor); //$NON-NLS-1$
            attributes.add(resource);
        }
        return new ResourceAttributeType(attributes, getType());
    }

    /**
     * Makes two complete fetches and a linear scan of the contributions on every call, and returns
     * null when no internal UUID string equals the linkId variable.
     */
    private BuildResultContribution createItemHandle() throws TeamRepositoryException {

        String buildId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
        IBuildResultHandle handle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
                UUID.valueOf(buildId), null);
        BuildResult buildResult = (BuildResult) fRepositoryItemService.fetchItem(handle,
                IRepositoryItemService.COMPLETE);
        IBuildResultContributionsHandle buildResultContributionsHandle = buildResult.getBuildResultContributions();
        BuildResultContributions buildResultContributions = (BuildResultContributions) fRepositoryItemService.fetchItem(
                buildResultContributionsHandle, IRepositoryItemService.COMPLETE);

        String contributionId = getContext().getPathVariable(VAR_BUILD_RESULT_LINK_ID);
        BuildResultContribution contribution;

        for (Object elem : buildResultContributions.getContributions()) {
            contribution = (BuildResultContribution) elem;
            String contributionUuid = contribution.getInternalId().getUuidValue();
            if (contributionUuid.equals(contributionId)) {
                return contribution;
            }
        }
        return null;
    }

    @Override
    public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
            throws TeamRepositoryException, BadRequestException {

        BuildResultContribution buildResultLink = null;
        IAttributeDescriptor attribute;
        // The contribution is fetched before the identifier is checked, so every call makes these
        // repository round trips, including for result and type, which do not read it.
        buildResultLink = createItemHandle();
        attribute = attributeResource.getDescriptor();

        Object value = null;
        // Dispatch is by the descriptor's public identifier; identifiers not listed here leave
        // value null and yield no child.
        if (attribute.getPublicIdentifier().equals("title")) { //$NON-NLS-1$
            value = buildResultLink.getLabel();
        } else if (attribute.getPublicIdentifier().equals("result")) { //$NON-NLS-1$
            // Returns the registry's buildResult resource directly instead of a value resource,
            // fetching the build result again.
            BuildResult buildResult = getBuildResult();
            return ResourceHandlerRegistry.getInstance().getResource("buildResult", //$NON-NLS-1$
                    buildResult);
        } else if (attribute.getPublicIdentifier().equals("type")) { //$NON-NLS-1$
            // A fixed type name is reported for every link; the stored contribution type is what
            // contributionType reports.
            value = "rtc_build:BuildResultContribution"; //$NON-NLS-1$
        } else if (attribute.getPublicIdentifier().equals("contributionType")) { //$NON-NLS-1$
            value = buildResultLink.getExtendedContributionTypeId();
        } else if (attribute.getPublicIdentifier().equals("url")) { //$NON-NLS-1$
            // A link without the url property gives null here, so that attribute has no child
            // resource.
            value = buildResultLink.getExtendedContributionProperty(VAR_URL_KEY);
        }
        if (value != null) {
            // Wraps the value with the attribute's public identifier and type; e.g. a link
            // labelled L gives a title resource with value L.
            return getResource(attribute.getPublicIdentifier(), attribute.getAttributeType(), value);
        }
        return null;
    }

    /**
     * Fetches the build result named by resultId completely, separately from the fetch in
     * createItemHandle.
     */
    private BuildResult getBuildResult() throws TeamRepositoryException {

        String buildId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
        IBuildResultHandle handle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
                UUID.valueOf(buildId), null);
        BuildResult buildResult = (BuildResult) fRepositoryItemService.fetchItem(handle,
                IRepositoryItemService.COMPLETE);
        return buildResult;
    }

    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        // The title is a fixed localized string, the same for every link.
        return Messages.getClientString("BuildResultLinkResource.0"); //$NON-NLS-1$
    }
}
