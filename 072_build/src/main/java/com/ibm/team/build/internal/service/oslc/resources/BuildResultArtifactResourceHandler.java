/*
 * Turns a build result contribution of the artifact type, or a whole build result, into an OSLC
 * resource. getResourceFor binds the matching UUIDs into a path template taken from the shared
 * ResourceHandlerRegistry and wraps the bound path in a ResourceContext. It then hands that
 * context to getResource, which builds a BuildResultArtifactResource with the auditable and item
 * services and the public repository URL. A contribution maps to one artifact and a build result
 * maps to the collection of its artifacts.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.impl.BuildResultContributionImpl;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class BuildResultArtifactResourceHandler extends AbstractBuildResultContributionResourceHandler {
    
    /**
     * Registry key of the path template for a single artifact; its template uses both resultId and
     * artifactId.
     */
    private static final String ARTIFACT_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultArtifact";  //$NON-NLS-1$
    
    /**
     * Registry key of the path template for the artifact collection of one build result; only
     * resultId is bound for it.
     */
    private static final String ARTIFACT_RESOURCE_COLLECTION_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultArtifact.collection";  //$NON-NLS-1$
    
    /**
     * Variable names that must match the placeholders in the registered path templates, or bind
     * cannot fill them.
     */
    private static final String RESULT_ID_KEY = "resultId";  //$NON-NLS-1$
    private static final String ARTIFACT_ID_KEY = "artifactId";  //$NON-NLS-1$
    
    /**
     * Only contributions whose extended type ID equals this value are treated as artifacts; any
     * other contribution type falls through to the null result.
     */
    private static final String ARTIFACT_ITEM_TYPE_ID = "com.ibm.team.build.common.model.IBuildResultContribution.artifact";  //$NON-NLS-1$
    
    /**
     * Builds a new resource on every call, so no state is shared between requests made through
     * this handler.
     */
    public IResource getResource(ResourceContext context) {
        return new BuildResultArtifactResource(
                context,
                getService(IAuditableServer.class),
                getService(IRepositoryItemService.class),
                getPublicRepositoryURL());
    }

    public IResource getResourceFor(String type, Object value) {
        if (value instanceof IBuildResultContribution) {
            String itemType = ((IBuildResultContribution)value).getExtendedContributionTypeId();
            if (itemType.equals(ARTIFACT_ITEM_TYPE_ID)) {
                Map<String, String> bindings = new HashMap<String, String>();
                // The contribution's EMF container is cast to BuildResultContributions to reach
                // the owning build result, so this path relies on the contribution sitting inside
                // such a container.
                EObject container = ((BuildResultContributionImpl)value).eContainer();
                UUID resultId = ((BuildResultContributions)container).getBuildResult().getItemId();
                // The artifact path is keyed by the owning result's item ID plus the
                // contribution's internal ID, the ID kept by its Helper model object.
                bindings.put(RESULT_ID_KEY, resultId.getUuidValue());
                bindings.put(ARTIFACT_ID_KEY, ((Helper)value).getInternalId().getUuidValue());
                ((BuildResultContribution)value).getExtendedContributionProperties();
                // The template is looked up by handler ID and bound with the two IDs; the context
                // keeps both the concrete path and the unbound template.
                VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(ARTIFACT_RESOURCE_HANDLER_ID);
                IPath actualPath = variablePath.bind(bindings);
                ResourceContext context = new ResourceContext(actualPath, variablePath.getVariablePath());
                return getResource(context);           
            }
        } else if (value instanceof IBuildResult) {
            // A build result needs only its own item ID, which fills the collection template's
            // resultId variable.
            UUID resultId = ((IBuildResult)value).getItemId();
            Map<String, String> bindings = new HashMap<String, String>();
            bindings.put(RESULT_ID_KEY, resultId.getUuidValue());
            VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(ARTIFACT_RESOURCE_COLLECTION_HANDLER_ID);
            IPath actualPath = variablePath.bind(bindings);
            ResourceContext context = new ResourceContext(actualPath, variablePath.getVariablePath());
            return getResource(context);
            
        }
        
        // Any other value yields null, and so does a contribution of another type.
        return null;
    }

}
