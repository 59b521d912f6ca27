/*
 * Serves one build result as a resource whose attributes are computed on demand from the
 * repository. The build result's UUID comes from the context's "id" path variable. It is turned
 * into a handle and fetched in complete form by findItem, which keeps the item in fItem for later
 * calls on the same instance. getChildResource matches the requested attribute first by public
 * identifier and then by attribute type. It reads the value from the build result or its first
 * build request, and hands the creator, build definition and contribution values to other
 * registered handlers.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildRequest;
import com.ibm.team.build.internal.common.model.BuildRequestHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.Profile;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A build result resource
 */
public class BuildResultResource extends BuildCompositeResource {

    /**
     * The two possible values of the "reason" attribute, chosen by isScheduledRequest.
     */
    private static final String MANUAL = "MANUAL"; //$NON-NLS-1$
    private static final String SCHEDULED = "SCHEDULED"; //$NON-NLS-1$

    /**
     * Name of the path variable that getItemHandle reads the build result UUID from.
     */
    private static final String VAR_BUILD_RESULT_ID = "id"; //$NON-NLS-1$

    /**
     * The profile returned by getDefaultProfile: all properties, plus all properties of the nested
     * dc:creator resource.
     */
    public static final Profile DEFAULT_PROFILE = createProfile("*,dc:creator{*}"); //$NON-NLS-1$

    private IRepositoryItemService fRepositoryItemService;
    /**
     * Cached build result; stays null until findItem first runs.
     */
    private IBuildResult fItem;

    /**
     * Create a new build result resource
     * 
     * @param context
     * @param repositoryItemService
     */
    public BuildResultResource(ResourceContext context, IRepositoryItemService repositoryItemService) {
        super(context, "buildResult"); //$NON-NLS-1$
        fRepositoryItemService = repositoryItemService;
    }
    
    private IBuildResultHandle getItemHandle() {
        String id = getContext().getPathVariable(VAR_BUILD_RESULT_ID);
        // The handle is built with a null state id, so it names the item itself rather than one
        // stored state.
        return (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(id), null);
    }
    
    private IBuildResult findItem() throws TeamRepositoryException {
        // A fetch happens once per resource instance; a null result is not kept, so the next call
        // fetches again.
        if (fItem == null) {
            fItem = resolveItem();
        }
        return fItem;
    }
    
    private IBuildResult resolveItem() throws TeamRepositoryException {
        IBuildResultHandle handle = getItemHandle();
        // COMPLETE asks for every property, which getChildResource needs because any attribute may
        // be requested.
        return (IBuildResult) fRepositoryItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.service.oslc.resources.BuildCompositeResource#getChildResource(com.ibm.team.workitem.service.internal.oslc.IAttributeResource, com.ibm.team.workitem.service.internal.oslc.RequestParameters)
     */
    @Override
    public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        IBuildResult buildResult = findItem();
        IAttributeDescriptor attribute = attributeResource.getDescriptor();
        
        // Assumes the result has at least one build request; with an empty list, get(0) throws
        // IndexOutOfBoundsException. The request is fetched on every call, even for attributes
        // that do not use it.
        BuildRequestHandle requestHandle = (BuildRequestHandle)buildResult.getBuildRequests().get(0);
        BuildRequest request = (BuildRequest)fRepositoryItemService.fetchItem(requestHandle, IRepositoryItemService.COMPLETE);
        
        Object value = null;
        
        // Public identifiers are tested before attribute types, so an attribute whose identifier
        // matches one of these names never reaches the buildDefinition or buildResultContribution
        // branches.
        if (attribute.getPublicIdentifier().equals("name")) { //$NON-NLS-1$
            value = buildResult.getLabel();
        } else if (attribute.getPublicIdentifier().equals("identifier")) { //$NON-NLS-1$
            value = buildResult.getItemId();
        } else if (attribute.getPublicIdentifier().equals("started")) { //$NON-NLS-1$
            value = new Date(buildResult.getBuildStartTime());
        } else if (attribute.getPublicIdentifier().equals("ended")) { //$NON-NLS-1$
            // The end time is derived as start plus duration; for example, a start of 1000 ms and
            // a time taken of 250 ms give Date(1250).
            value = new Date(buildResult.getBuildStartTime() + buildResult.getBuildTimeTaken());
        } else if (attribute.getPublicIdentifier().equals("created")) { //$NON-NLS-1$
            value = new Date(request.getCreated().getTime());
        } else if (attribute.getPublicIdentifier().equals("creator")) { //$NON-NLS-1$
            // getCreator fetches the first build request again, separately from the fetch above.
            IContributorHandle creator = getCreator(buildResult);
            if(creator != null) {
                // The creator is returned as a "person" resource at once, bypassing the generic
                // getResource call at the end.
                return ResourceHandlerRegistry.getInstance().getResource("person", creator); //$NON-NLS-1$
            }
            else {
                // With no initiating contributor, value stays null, so the method falls through to
                // return null.
                value = null;
            }    
        } else if (attribute.getPublicIdentifier().equals("reason")) { //$NON-NLS-1$
            value = isScheduledRequest(buildResult);
        } else if (attribute.getPublicIdentifier().equals("state")) { //$NON-NLS-1$
            value = buildResult.getState().toString();
        } else if (attribute.getPublicIdentifier().equals("verdict")) { //$NON-NLS-1$
            value = buildResult.getStatus().toString();
        } else if (attribute.getPublicIdentifier().equals("subject")) { //$NON-NLS-1$
            value = buildResult.getTags();
        } else if (attribute.getAttributeType().equals("buildDefinition")) { //$NON-NLS-1$
            value = buildResult.getBuildDefinition();
            // The build definition handle is passed to the buildDefinition handler directly, even
            // when it is null.
            return ResourceHandlerRegistry.getInstance().getResource("buildDefinition", value); //$NON-NLS-1$
        } else if (attribute.getAttributeType().equals("buildResultContribution")) { //$NON-NLS-1$
            // The whole build result is passed on, letting the contribution handler pick what it
            // needs.
            return ResourceHandlerRegistry.getInstance().getResource("buildResultContribution", buildResult); //$NON-NLS-1$
        }
        
        // An unmatched attribute or a null value (for example, a result with no label) yields no
        // child resource.
        if (value != null) {
            return getResource(attribute.getPublicIdentifier(), attribute.getAttributeType(), value);
        }
        
        return null;
    }

    /**
     * Looks up the first build request by a batch fetch of one handle and returns its initiating
     * contributor, or null when no item comes back.
     */
    private IContributorHandle getCreator(IBuildResult buildResult) throws TeamRepositoryException {
        List<IBuildRequestHandle>requests = buildResult.getBuildRequests();
        IItem[] result = fRepositoryItemService.fetchItems(new IItemHandle[] {(IBuildRequestHandle)requests.get(0)}, IRepositoryItemService.COMPLETE);
        if(result.length > 0 && result[0] != null) {
            IBuildRequest request = (IBuildRequest)result[0];
            return request.getInitiatingContributor();
        }
        return null;
    }

    /**
     * Returns SCHEDULED only when the first request's build definition properties hold
     * "scheduledBuild" with exactly the string "true". A value of "TRUE", a missing key, a null
     * map or an unfetched request all give MANUAL.
     */
    private String isScheduledRequest(IBuildResult buildResult) throws TeamRepositoryException {
        List<IBuildRequestHandle>requests = buildResult.getBuildRequests();
        IItem[] result = fRepositoryItemService.fetchItems(new IItemHandle[] {(IBuildRequestHandle)requests.get(0)}, IRepositoryItemService.COMPLETE);
        if(result.length > 0 && result[0] != null) {
            IBuildRequest request = (IBuildRequest)result[0];
            Map items = request.getBuildDefinitionProperties();
            if(items != null) {
                String propertyValue = (String)items.get("scheduledBuild"); //$NON-NLS-1$
                if(propertyValue != null && propertyValue.equals("true")) { //$NON-NLS-1$
                    return SCHEDULED;
                }
                else {
                    return MANUAL;
                }
            }
            else {
                return MANUAL;
            }
        }
        else {
            return MANUAL;
        }
    }
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getTitle()
     */
    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        // A fixed title, the same for every build result, so it needs no fetch.
        return "AutomationResult"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getDefaultProfile()
     */
    @Override
    public Profile getDefaultProfile() {
        return DEFAULT_PROFILE;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getLocation()
     */
    @Override
    public Location getLocation() throws TeamRepositoryException, BadRequestException {
        // The location is built from the handle alone, so it works without fetching the item.
        return Location.itemLocation(getItemHandle(), null);
    }
    
}
