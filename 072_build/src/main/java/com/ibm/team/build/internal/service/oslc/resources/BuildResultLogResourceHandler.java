/*
 * Maps log contributions and build results onto OSLC resources for logs. For a contribution whose
 * extended type is the log type, getResourceFor binds the owning build result's UUID and the
 * contribution's internal UUID into this handler's registered path template. For a build result it
 * binds only the result UUID into the log collection handler's template. The bound path and its
 * template form a ResourceContext, which getResource turns into a BuildResultLogResource carrying
 * the auditable and item services and the public repository URL.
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

/**
 * OSLC resource handler for build result logs.
 */
public class BuildResultLogResourceHandler extends 
	AbstractBuildResultContributionResourceHandler
{

    /**
     * This resource handler's ID
     */
    private static final String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLog";

    /**
     * The resource handler's resource context variable for its parent resource
     * (a <code>BuildResult</code>).
     */
    private static final String RESULT_ID_KEY = "resultId";
    
    /**
     * The resource handler's resource context variable for its private resource
     * ID (a <code>UUID</code>)
     */
    private static final String LOG_ID_KEY = "logId";
    
    /**
     * The log extended contribution type id
     */
    private static final String LOG_ITEM_TYPE_ID = 	"com.ibm.team.build.common.model.IBuildResultContribution.log";
        
    /**
     * The resource handler ID for the log resource collection
     */
    private static final String LOG_RESOURCE_COLLECTION_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLog.collection";

    public BuildResultLogResourceHandler()
    {
    }

    @Override
    public IResource getResource(ResourceContext context)
    {
        // Every context yields a single-log resource, including the one built from the collection
        // path in the build result branch.
        return new BuildResultLogResource(context, (IAuditableServer)getService(IAuditableServer.class), 
            (IRepositoryItemService)getService(IRepositoryItemService.class), 
            getPublicRepositoryURL());
    }

    @Override
    public IResource getResourceFor(String type, Object value)
    {
    	if (value instanceof IBuildResultContribution){
    		String itemType = ((IBuildResultContribution) value).getExtendedContributionTypeId();
    		// Links and other contribution types get null from this handler.
    		if (itemType.equals(LOG_ITEM_TYPE_ID)) {
    			Map<String, String> bindings = new HashMap<String, String>();

    			// Get the build result contribution's BuildResult object.
    			EObject container = ((BuildResultContributionImpl) value).eContainer();
                // The contribution must sit in a BuildResultContributions container that refers
                // back to its build result; that result's item id, not the contribution's, fills
                // resultId.
                UUID resultId = ((BuildResultContributions)container).getBuildResult().getItemId();

                // Bind the result id
                bindings.put(RESULT_ID_KEY, resultId.getUuidValue());

                // Bind the result contribution id
                bindings.put(LOG_ID_KEY, ((Helper) value).getInternalId().getUuidValue());

                ((BuildResultContribution)value).getExtendedContributionProperties();
                
                VariablePath variablePath = ResourceHandlerRegistry.getInstance()
                    .getPath(HANDLER_ID);
                // Example: resultId gets the result's UUID string and logId the contribution's
                // internal UUID string; BuildResultLogResource later reads both back to fetch the
                // result and find the log by string comparison.
                IPath actualPath = variablePath.bind(bindings);
                // Both the bound path and the template are kept; the resource reads resultId and
                // logId from this context by name.
                ResourceContext context = new ResourceContext(actualPath, variablePath
                    .getVariablePath());
                return getResource(context);
    		}	
        } else if (value instanceof IBuildResult)
        {
            UUID resultId = ((IBuildResult)value).getItemId();

            Map<String, String> bindings = new HashMap<String, String>();
            bindings.put(RESULT_ID_KEY, resultId.getUuidValue());

            // A whole build result maps to the log collection path with only resultId bound.
            VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(
                LOG_RESOURCE_COLLECTION_HANDLER_ID);
            IPath actualPath = variablePath.bind(bindings);
            ResourceContext context = new ResourceContext(actualPath, variablePath
                .getVariablePath());
            return getResource(context);
        }
            // Also reached for null, for values of any other type, and for contributions that are
            // not logs.
            return null;
    }
}
