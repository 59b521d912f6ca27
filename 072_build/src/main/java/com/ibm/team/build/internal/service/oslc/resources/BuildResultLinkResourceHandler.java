/*
 * Turns link-type build result contributions, and build results, into OSLC resources by binding
 * ids into path templates taken from the ResourceHandlerRegistry. For a link contribution,
 * getResourceFor binds the owning build result's id and the contribution's internal id into this
 * handler's path. For a build result it binds only the result id into the link collection
 * handler's path. Either bound path, with its template, becomes a ResourceContext that getResource
 * wraps in a BuildResultLinkResource.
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
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class BuildResultLinkResourceHandler extends AbstractBuildResultContributionResourceHandler
{

    private static final String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLink";
    private static final String RESULT_ID_KEY = "resultId";
    private static final String LINK_ID_KEY = "linkId";
    private static final String LINK_ITEM_TYPE_ID = "com.ibm.team.build.common.model.IBuildResultContribution.link";
    private static final String LINK_RESOURCE_COLLECTION_HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLink.collection";

    public BuildResultLinkResourceHandler()
    {
    }

    @Override
    public IResource getResource(ResourceContext context)
    {
        // Every context, including one built from the collection path, yields a
        // BuildResultLinkResource; the IAuditableServer service is passed on as IAuditableCommon.
        return new BuildResultLinkResource(context, (IAuditableCommon)getService(IAuditableServer.class), (IRepositoryItemService)getService(IRepositoryItemService.class));
    }

    @Override
    public IResource getResourceFor(String type, Object value)
    {
        if (value instanceof IBuildResultContribution)
        {
            String itemType = ( (IBuildResultContribution)value).getExtendedContributionTypeId();
            // Contributions of any other extended type fall through to the final return of null,
            // so this handler answers only for links.
            if (itemType.equals(LINK_ITEM_TYPE_ID))
            {
                Map<String, String> bindings = new HashMap<String, String>();

                // Get links's result buildResultContributions.
                EObject container = ((BuildResultContributionImpl)value).eContainer();
                // The contribution must be a BuildResultContributionImpl held in a
                // BuildResultContributions container; the container's build result, not the
                // contribution, supplies the resultId binding.
                UUID resultId = ((BuildResultContributions)container).getBuildResult().getItemId();

                // Bind the result id and the link id
                bindings.put(RESULT_ID_KEY, resultId.getUuidValue());
                bindings.put(LINK_ID_KEY, ( (Helper)value).getInternalId()
                    .getUuidValue());

                ( (BuildResultContribution)value).getExtendedContributionProperties();

                VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(HANDLER_ID);
                // Example: resultId gets the result's UUID string and linkId the contribution's
                // internal UUID string; the context keeps both the bound path and the template.
                IPath actualPath = variablePath.bind(bindings);
                ResourceContext context = new ResourceContext(actualPath, variablePath.getVariablePath());
                return getResource(context);
            }
        }
        else if (value instanceof IBuildResult)
        {
            UUID resultId = ( (IBuildResult)value).getItemId();

            Map<String, String> bindings = new HashMap<String, String>();
            bindings.put(RESULT_ID_KEY, resultId.getUuidValue());

            VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(LINK_RESOURCE_COLLECTION_HANDLER_ID);
            IPath actualPath = variablePath.bind(bindings);
            ResourceContext context = new ResourceContext(actualPath, variablePath.getVariablePath());
            return getResource(context);
        }
        // Also reached for null and for values of any other type.
        return null;
    }
}
