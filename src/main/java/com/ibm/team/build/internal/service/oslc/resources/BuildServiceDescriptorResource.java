package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.internal.service.oslc.representations.BuildXMLServiceDescriptorRepresentation;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.UnacceptableMediaTypeException;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;
import com.ibm.team.workitem.service.internal.oslc.resources.Resource;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A build service descriptor resource.
 */
public class BuildServiceDescriptorResource extends Resource {

    private static final String VAR_PROJECT_AREA_ID = "projectAreaId"; //$NON-NLS-1$
    private static final String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.serviceDescriptors"; //$NON-NLS-1$
    /**
     * Placeholders replaced in configured URLs by createURI. At most one kind is replaced per
     * value.
     */
    private static final String PLACEHOLDER_ID = "{projectAreaId}"; //$NON-NLS-1$
    private static final String PLACEHOLDER_NAME = "{projectAreaName}"; //$NON-NLS-1$
    
    private static final URI CONTRIBUTOR_ICON = URI.create("web/com.ibm.team.rtc.web/ui/graphics/UICustomizations/RationalTeamConcert.ico"); //$NON-NLS-1$
    
    private final IAuditableCommon fAuditableCommon;
    private final String fProjectAreaURL;
    private final String fConsumerRegistry;
    private final String fHomeURL;
    /**
     * Resolved lazily by getProjectArea.
     */
    private IProjectArea fProjectArea;

    /**
     * Create a new resource.
     *   
     * @param context The resource context
     * @param auditableCommon The {@link IAuditableCommon} that can be used to make server calls
     * @param pickerUrl URL of selection dialogs
     * @param creationDialogUrl URL of creation dialogs
     * @param projectAreaUrl URL of project area page
     * @param consumerRegistry URL of consumer registry
     * @param homeUrl URL of the home page
     */
    public BuildServiceDescriptorResource(ResourceContext context, IAuditableCommon auditableCommon, String pickerUrl, String creationDialogUrl, String projectAreaUrl, String consumerRegistry, String homeUrl) {
        super(context, "serviceDescriptor"); //$NON-NLS-1$
        fProjectAreaURL = projectAreaUrl;
        fConsumerRegistry = consumerRegistry;
        fHomeURL = homeUrl;
        fAuditableCommon = auditableCommon;
    }
    
    /**
     * Create a path for this resource
     * @param projectArea
     * @return path
     */
    public static IPath createPath(IProjectAreaHandle projectArea) {
        Map<String, String> bindings = new HashMap<String, String>();
        // Binds the UUID string of the project area, which getProjectAreaHandle reads back from
        // the same variable.
        bindings.put(VAR_PROJECT_AREA_ID, projectArea.getItemId().getUuidValue());
        VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(HANDLER_ID);
        return variablePath.bind(bindings);
    }
    
    /**
     * @return URI of the details page
     * @throws TeamRepositoryException
     * @throws BadRequestException 
     */
    public URI getDetailsURI() throws TeamRepositoryException, BadRequestException {
        // Project area page URL from the handler's configuration, with placeholders resolved.
        return createURI(fProjectAreaURL);
    }

    /**
     * @return URI of the consumer registry page
     * @throws TeamRepositoryException
     * @throws BadRequestException 
     */
    public URI getConsumerRegistryURI() throws TeamRepositoryException, BadRequestException {
        return createURI(fConsumerRegistry);
    }
    
    /**
     * @return The service descriptors located by this resource
     * @throws BadRequestException 
     * @throws TeamRepositoryException
     */
    public List<BuildOSLCServiceDescriptor> getServiceDescriptors() throws BadRequestException, TeamRepositoryException {
        List<BuildOSLCServiceDescriptor> descriptors = new ArrayList<BuildOSLCServiceDescriptor>();
        
        // Two query descriptors are listed, plans first and results second. For example,
        // "/contexts/{projectAreaId}/automation/plans" becomes "contexts/<uuid>/automation/plans".
        URI planQueryBase = createURI("/contexts/{projectAreaId}/automation/plans");
        URI planQueryShape = createURI("/automation/shapes/plansquery");
        BuildOSLCServiceDescriptor planQueryDescriptor = new BuildOSLCServiceDescriptor(BuildOSLCServiceDescriptor.Type.QUERY, Messages.getClientString("BuildServiceDescriptorResource.0"), "plansquery", planQueryBase, planQueryShape); //$NON-NLS-1$ //$NON-NLS-2$
        descriptors.add(planQueryDescriptor);
        
        URI resultQueryBase = createURI("/contexts/{projectAreaId}/automation/results");
        URI resultQueryShape = createURI("/automation/shapes/resultsquery");
        BuildOSLCServiceDescriptor resultQueryDescriptor = new BuildOSLCServiceDescriptor(BuildOSLCServiceDescriptor.Type.QUERY, Messages.getClientString("BuildServiceDescriptorResource.1"), "resultsquery", resultQueryBase, resultQueryShape); //$NON-NLS-1$ //$NON-NLS-2$
        descriptors.add(resultQueryDescriptor);
        
        return descriptors;
    }
    
    /**
     * Creates a URI from the service configuration by replacing any placeholders in the configuration value with the corresponding values from this service.
     * 
     * @param configurationValue The configuration value from the service configuration
     * @return The URI with any placeholders resolved.
     * @throws TeamRepositoryException 
     * @throws BadRequestException 
     */
    private URI createURI(String configurationValue) throws TeamRepositoryException, BadRequestException {
        try {
            // If a value contains both placeholders, only the name is replaced and the
            // {projectAreaId} text stays as it is.
            if (configurationValue.contains(PLACEHOLDER_NAME)) {
                // name placeholders use the URL encoding scheme
                configurationValue = configurationValue.replace(PLACEHOLDER_NAME, HttpUtils.urlEncode(getProjectArea().getName()));
            } else if (configurationValue.contains(PLACEHOLDER_ID)) {
                // The UUID string is inserted without URL encoding, unlike the name.
                configurationValue = configurationValue.replace(PLACEHOLDER_ID, getProjectAreaHandle().getItemId().getUuidValue());
            }
            
            // strip off a leading slash if it's present
            if (configurationValue.length() > 0 && configurationValue.charAt(0) == '/') {
                configurationValue = configurationValue.substring(1);
            }
            return new URI(configurationValue);
        } catch (URISyntaxException e) {
            // Parse errors surface as TeamRepositoryException, which the callers already declare.
            throw new TeamRepositoryException(e);
        }
    }
    
    private IProjectAreaHandle getProjectAreaHandle() throws BadRequestException {
        // Reads the id bound into the path by createPath.
        return (IProjectAreaHandle) ResourceUtils.getHandle(IProjectArea.ITEM_TYPE, getContext().getPathVariable(
                VAR_PROJECT_AREA_ID));
    }
    
    private IProjectArea getProjectArea() throws TeamRepositoryException, BadRequestException {
        if (fProjectArea == null) {
            // Resolved once per resource instance. Title, description and the name placeholder all
            // share it.
            fProjectArea = (IProjectArea) fAuditableCommon.resolveAuditable(getProjectAreaHandle(), ItemProfile.PROJECT_AREA_DEFAULT, null);
        }
        return fProjectArea;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getRepresentation()
     */
    public IResourceRepresentation getRepresentation(IResourceRequest request) throws UnacceptableMediaTypeException {
        List<ContentType> contentTypes = request.getRequestedContentTypes();
        // Either XML content type is accepted. Anything else is rejected, with the requested types
        // in the message.
        if (contentTypes.contains(ContentType.XML) || contentTypes.contains(ContentType.OSLC_SERVICE_XML)) {
            return new BuildXMLServiceDescriptorRepresentation(this, request, fAuditableCommon.getPublicRepositoryURI());
        }
        throw new UnacceptableMediaTypeException(contentTypes.toString());
    }


    /* (non-Javadoc)
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getTitle()
     */
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        // The title is the project area name, so the first call costs a repository resolve.
        return getProjectArea().getName();
    }
    
    /**
     * @return Description of the resource
     * @throws TeamRepositoryException
     * @throws BadRequestException 
     */
    public String getDescription() throws TeamRepositoryException, BadRequestException {
        return NLS.bind(Messages.getClientString("BuildServiceDescriptorResource.2"), getProjectArea().getName()); //$NON-NLS-1$
    }
    
    /**
     * @return The contributor title
     */
    public String getContributorTitle() {
        return "IBM Rational Team Concert Build"; //$NON-NLS-1$
    }
    
    /**
     * @return The contributor identifier
     */
    public String getContributorIdentifier() {
        return "com.ibm.team.build"; //$NON-NLS-1$
    }

    /**
     * @return The contributor icon
     */
    public URI getContributorIcon() {
        return CONTRIBUTOR_ICON;
    }

    /**
     * @return The version
     */
    public String getVersion() {
        return "1.0";
    }
    
}
