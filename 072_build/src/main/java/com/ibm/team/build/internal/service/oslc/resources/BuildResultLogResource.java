/*
 * Represents a single build result log as an OSLC resource whose path carries two variables: the
 * build result's UUID and the log contribution's internal UUID. Attributes come from the
 * descriptors registered for buildResultLog; each is turned into an attribute resource through the
 * ResourceHandlerRegistry and cached after the first request. To answer a child attribute, the
 * resource fetches the build result and its contributions from the repository and scans them for
 * the log. It maps title, result, type and contributionType itself and hands every other attribute
 * to FileContributionResource.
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

public class BuildResultLogResource extends FileContributionResource
{

    private static final String VAR_BUILD_RESULT_ID = "resultId";
    private static final String VAR_BUILD_RESULT_LOG_ID = "logId";
    private final IRepositoryItemService fRepositoryItemService;
	/**
	 * Filled by the first getAttributes call and reused for every later call on this instance.
	 */
	private List<IAttributeResource> fAttributes;

    public BuildResultLogResource(ResourceContext context, IAuditableServer service,
        IRepositoryItemService repositoryItemService, String repositoryUrl)
    {
        super(context, "buildResultLog", repositoryUrl);
        fRepositoryItemService = repositoryItemService;
    }

    @Override
    public List<IAttributeResource> getAttributes()
    throws TeamRepositoryException, BadRequestException
    {
    	if (fAttributes == null)
    	{
            ResourceAttributeType type = getResourceAttributeType();
	        fAttributes = type.getAttributes();
    	}
        return fAttributes; 
    }

    private ResourceAttributeType getResourceAttributeType()
    throws TeamRepositoryException, BadRequestException
    {
        List<IAttributeResource> attributeResources = new ArrayList<IAttributeResource>();
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        AttributeRegistry pluginRegistry = AttributeRegistry.getInstance();
        Collection<IAttributeDescriptor> descriptors = pluginRegistry.getAttributeDescriptor("buildResultLog");
        
        // One attribute resource is built per descriptor, in iteration order; an empty descriptor
        // collection gives an attribute type with no attributes.
        for (Iterator<IAttributeDescriptor> iterator = descriptors.iterator(); iterator.hasNext();)
        {
            IAttributeDescriptor attributeDescriptor = iterator.next();
            IAttributeResource attributeResource = 
                (IAttributeResource)registry.getResource("attribute", attributeDescriptor);
            attributeResources.add(attributeResource);
        }
        return new ResourceAttributeType(attributeResources, getType());
    }
    
    /**
     * Fetch the build result named in the context and return its contribution whose
     * internal id matches the log id of the context, or null if there is none.
     * @throws TeamRepositoryException
     */
    private BuildResultContribution createItemHandle()
        throws TeamRepositoryException
    {
        // Needs the resultId path variable, which the handler bound into the path.
        String resultId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
        
        // Fetch the BuildResult object
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
            UUID.valueOf(resultId), null);
        
        // Each lookup makes two repository reads: the complete build result first, then the
        // contributions item it references.
        BuildResult result = (BuildResult)fRepositoryItemService.fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);

        //Fetch the BuildResultContributions object of associated to the BuildResult
        IBuildResultContributionsHandle contributionsHandle = result.getBuildResultContributions();
        BuildResultContributions contributions= (BuildResultContributions)fRepositoryItemService.fetchItem(contributionsHandle, IRepositoryItemService.COMPLETE);

        // Matching compares UUID strings, so logId must be in the same string form that
        // getUuidValue produced when the handler bound it.
        String resultLogId = getContext().getPathVariable(VAR_BUILD_RESULT_LOG_ID);
        String id;
        for (Iterator it = contributions.getContributions().iterator(); it.hasNext();) 
        { 
        	Object object = it.next(); 
        	BuildResultContribution contribution = (BuildResultContribution) object; 
        	id = contribution.getInternalId().getUuidValue();
        	// The first contribution with a matching internal id is returned; its extended type is
        	// not checked here.
        	if (id.equals(resultLogId)){
        		return contribution;
        	}
        } 
        
        return null;
    }
    
    @Override
    public IResource getChildResource(IAttributeResource attributeResource,
            RequestParameters parameters)
        throws TeamRepositoryException, BadRequestException
    {
        // The fetch-and-scan runs on every child request, including attributes answered by the
        // result branch or the superclass.
        BuildResultContribution buildResultLog = createItemHandle();
        IAttributeDescriptor attribute = attributeResource.getDescriptor();
        Object value = null;

        if (attribute.getPublicIdentifier().equals("title")) 
        {
             value = buildResultLog.getLabel();
        }
        else if (attribute.getPublicIdentifier().equals("result")) 
        {
        	BuildResult result = getBuildResult();
            // The result attribute is answered with the parent build result's resource, resolved
            // by the buildResult handler, rather than with a literal value.
            return ResourceHandlerRegistry.getInstance().getResource("buildResult", result);
        }
        else if (attribute.getPublicIdentifier().equals("type")) 
        {
             // A fixed type name that does not depend on the stored contribution.
             value = "rtc_build:BuildResultContribution";
        }
        else if (attribute.getPublicIdentifier().equals("contributionType")) 
        {
            value = buildResultLog.getExtendedContributionTypeId();
        } 
        else
        {
            // Any other attribute identifier is delegated, passing the logId variable name and the
            // item service.
            return super.getChildResource(attributeResource, parameters, VAR_BUILD_RESULT_LOG_ID, fRepositoryItemService);
    	}
	    
	    // A null label or type id produces no child resource.
	    if (value != null)
        {
            return getResource(attribute.getPublicIdentifier(), attribute.getAttributeType(), value);
        }
        return null;
	}

    private BuildResult getBuildResult()
	throws TeamRepositoryException
	{
	    // Repeats the build result fetch from createItemHandle, so the result attribute costs its
	    // own repository read.
	    String resultId = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
	    
	    // Fetch the BuildResult object
	    IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
	        UUID.valueOf(resultId), null);
	    
	    BuildResult result = (BuildResult)fRepositoryItemService.fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
	    return result;
	}

	@Override
    public String getTitle() throws TeamRepositoryException, BadRequestException
    {
        // A fixed localized string, the same for every log.
        return Messages.getClientString("BuildResultLogResource.0");
    }
}
