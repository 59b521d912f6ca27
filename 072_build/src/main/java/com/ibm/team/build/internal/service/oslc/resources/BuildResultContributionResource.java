/*
 * Presents a single contribution of a build result as an attribute-based resource, found through
 * the `resultId` and `contributionId` path variables. Attribute resources are built once from the
 * registry's descriptors for `buildResultContribution`, and then cached. Each child-resource
 * request fetches the build result and its contributions again and locates the contribution by
 * internal UUID. It then maps the attribute's public identifier to a value: `title`, `type`,
 * `result` and `contributionType` are recognized.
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

public class BuildResultContributionResource extends
        AbstractBuildResultContributionResource {

    private static final String VAR_BUILD_RESULT_ID = "resultId"; //$NON-NLS-1$

    private static final String RESULT_CONTRIBUTION_ID = "contributionId"; //$NON-NLS-1$
    
    private final IRepositoryItemService fRepositoryItemService;

    /**
     * Filled lazily on the first `getAttributes` call and reused afterwards, so later descriptor
     * registrations are not seen by this instance.
     */
    private List<IAttributeResource> fAttributes;

    public BuildResultContributionResource(ResourceContext context,
            IAuditableCommon auditableCommon, IRepositoryItemService repositoryItemService) {
        super(context, "buildResultContribution"); //$NON-NLS-1$
        fRepositoryItemService = repositoryItemService;
    }

    @Override
    public List<IAttributeResource> getAttributes()
            throws TeamRepositoryException, BadRequestException {
        if (fAttributes == null) {
            ResourceAttributeType type = getResourceAttributeType();
            fAttributes = type.getAttributes();
        }
        return fAttributes;
    }
    
    /**
     * Wraps every registered descriptor as an attribute resource from the registry under the
     * `attribute` type, keeping descriptor order.
     */
    private ResourceAttributeType getResourceAttributeType()
            throws TeamRepositoryException, BadRequestException {
        List<IAttributeResource> attributeResources = new ArrayList<IAttributeResource>();
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        Collection<IAttributeDescriptor> descriptors = AttributeRegistry.getInstance()
            .getAttributeDescriptor("buildResultContribution"); //$NON-NLS-1$
        for (IAttributeDescriptor attributeDescriptor : descriptors) {
            IAttributeResource attributeResource = (IAttributeResource) registry
                .getResource("attribute", attributeDescriptor); //$NON-NLS-1$
            attributeResources.add(attributeResource);
        }
        return new ResourceAttributeType(attributeResources, getType());
    }

    /**
     * Walks the fetched contributions and compares each one's internal UUID string with the
     * `contributionId` path variable; the first match is returned, and null if none matches.
     */
    private BuildResultContribution createItemHandle() throws TeamRepositoryException {
        
      BuildResult result = getBuildResult();
      
      IBuildResultContributionsHandle contributionsHandle = result.getBuildResultContributions();
      
      BuildResultContributions contributions = (BuildResultContributions) fRepositoryItemService
          .fetchItem(contributionsHandle, IRepositoryItemService.COMPLETE);
      
      String resultContributiontId = getContext().getPathVariable(
              RESULT_CONTRIBUTION_ID);
      for (Object object : contributions.getContributions()) {
          BuildResultContribution contribution = (BuildResultContribution) object;
          // match on the internal UUID
          if (contribution.getInternalId().getUuidValue().equals(resultContributiontId)) {
              return contribution;
          }
      }
      
      return null;
    }
    
    /**
     * Each call performs a full repository fetch, so one child request can fetch the same build
     * result twice.
     */
    private BuildResult getBuildResult() throws TeamRepositoryException {
      String resultId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
      IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
              .createItemHandle(UUID.valueOf(resultId), null);
      BuildResult result = (BuildResult) fRepositoryItemService.fetchItem(buildResultHandle,
              IRepositoryItemService.COMPLETE);
      return result;
    }

    /**
     * The contribution is looked up first for every attribute, including `type` and `result`,
     * which do not use it.
     */
    @Override
    public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
            throws TeamRepositoryException, BadRequestException {
        BuildResultContribution buildResultContribution = createItemHandle();
        IAttributeDescriptor attribute = attributeResource.getDescriptor();
        
        Object value = null;
        
        if (attribute.getPublicIdentifier().equals("title")) { //$NON-NLS-1$
            value = buildResultContribution.getLabel();
        } else if (attribute.getPublicIdentifier().equals("type") ) { //$NON-NLS-1$
            value = "rtc_build:BuildResultContribution"; //$NON-NLS-1$
        } else if (attribute.getPublicIdentifier().equals("result")) { //$NON-NLS-1$
            // Returns the build result's own registered resource directly, skipping the generic
            // value wrapping below.
            BuildResult result = getBuildResult();
            return  ResourceHandlerRegistry.getInstance().getResource("buildResult", result); //$NON-NLS-1$
        } else if (attribute.getPublicIdentifier().equals("contributionType")) { //$NON-NLS-1$
            value = buildResultContribution.getExtendedContributionTypeId();
        }
        
        // A null value, such as a missing label, or an unrecognized identifier gives null instead
        // of an attribute resource.
        if (value != null) {
            return getResource(attribute.getPublicIdentifier(), attribute.getAttributeType(), value);
        }
        return null;

    }

    /**
     * A fixed localized title, the same for every contribution; it is not the contribution's
     * label.
     */
    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        return Messages.getClientString("BuildResultContributionResource.0"); //$NON-NLS-1$
    }

}
