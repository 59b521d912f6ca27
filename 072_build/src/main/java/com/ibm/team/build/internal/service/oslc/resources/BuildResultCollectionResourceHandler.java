/*
 * Registers the build result collection with the OSLC resource framework. getResource builds a
 * queryable BuildResultCollectionResource from the query and item services. The static factory
 * builds a collection for one build definition: it binds the definition's project area into the
 * collection path and records a where clause oslc_auto:plan="<definition URI>". That clause is the
 * form BuildResultCollectionResource parses, taking the UUID from the quoted URI's last path
 * segment. getResourceFor maps no values and always returns null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.service.oslc.OSLCIdentifiers;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.URLParameter;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Build result collection resource handler.
 */
public class BuildResultCollectionResourceHandler extends AbstractService implements IResourceHandler {
    
    /**
     * Registry key of the collection path template; the factory binds its projectAreaId variable.
     */
    private static final String RESULT_COLLECTION_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResult.collection";  //$NON-NLS-1$
    private static final String BUILD_DEFINITION_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildDefinition";  //$NON-NLS-1$
    private static final String VAR_PROJECT_AREA_ID = "projectAreaId";  //$NON-NLS-1$
    
    public IResource getResource(ResourceContext context) {
        // The title comes from the localized message "BuildResultCollectionResourceHandler.0"; the
        // factory uses a different message key for its title.
        return new BuildResultCollectionResource(context, Messages.getClientString("BuildResultCollectionResourceHandler.0"),  //$NON-NLS-1$
                getService(IServerQueryService.class),getService(IRepositoryItemService.class));
    }
    
    public IResource getResourceFor(String type, Object value) {
        // No direct mapping
        return null;
    }
    
    public static BuildResultCollectionResource createBuildResultCollectionResource(IBuildDefinition buildDefinition, String repositoryURL) {
        // Create the URI for the build definition
        ResourceContext definitionContext = ResourceUtils.createItemContext(BUILD_DEFINITION_RESOURCE_HANDLER_ID, buildDefinition);
        // The definition's item path is made absolute against the repository URL, so the where
        // clause names the definition by its full OSLC URI.
        URI definitionUri = ResourceUtils.getOSLCResourceURI(repositoryURL, URI.create(definitionContext.getPath().toString()));
        // The quotes around the URI are required, because the collection strips the first and last
        // characters of the value before splitting it on slashes.
        String queryParameter = new StringBuilder("oslc_auto:plan=\"") //$NON-NLS-1$
            .append(definitionUri.toString())
            .append("\"").toString(); //$NON-NLS-1$
        RequestParameters params = new RequestParameters();
        params.addParameter(OSLCIdentifiers.PARAM_WHERE, new URLParameter(queryParameter));
        
        // Bind the build definition's project area ID
        Map<String, String> bindings = new HashMap<String, String>();
        // The definition's context ID fills the project area variable, so the collection path sits
        // under the definition's project area.
        bindings.put(VAR_PROJECT_AREA_ID, buildDefinition.getContextId().getUuidValue());
        VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(RESULT_COLLECTION_HANDLER_ID);
        IPath actualPath = variablePath.bind(bindings);
        ResourceContext context = new ResourceContext(actualPath, variablePath.getVariablePath());
        
        // This constructor stores the where clause for getURI to append instead of taking query
        // services.
        return new BuildResultCollectionResource(context, Messages.getClientString("BuildResultResourceHandler.0"), params);  //$NON-NLS-1$
    }
}
