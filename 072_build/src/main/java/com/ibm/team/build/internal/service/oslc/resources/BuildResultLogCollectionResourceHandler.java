/*
 * Supplies collection resources over build result log contributions, backed either by repository
 * lookups or by a ready-made list. getResource fetches the query and item services and builds a
 * collection for the given context with a localized title. getResourceFor wraps an in-memory
 * collection directly and turns a build result into a context first.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

import java.util.Collection;

/**
 * OSLC collection resource handler for build result log contributions. 
 */
public class BuildResultLogCollectionResourceHandler extends AbstractService
implements IResourceHandler
{
    private String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLog.collection";

    public BuildResultLogCollectionResourceHandler()
    {
    }

    public IResource getResource(ResourceContext context)
    {
        IServerQueryService queryService = (IServerQueryService)getService(IServerQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        return new BuildResultLogCollectionResource(context,
            Messages.getClientString("BuildResultLogCollectionResourceHandler.0"),queryService,itemService);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public IResource getResourceFor(String type, Object value)
    {
        if ("buildResultLog".equals(type) && value instanceof Collection)
        {
            // The null context and services mark this collection as list-backed: the resource
            // serves the given items instead of fetching contributions by result id.
            return new BuildResultLogCollectionResource(
                null, Messages.getClientString("BuildResultLogCollectionResourceHandler.0"), (Collection)value);
        }
        else if ("buildResultLogCollection".equals(type))
        {
            // Value must be an IBuildResult or the cast throws ClassCastException; the context is
            // built from this handler's id and that result.
            ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, (IBuildResult)value);
            return getResource(context);
        }
        // Any other type string, or a buildResultLog value that is not a Collection, yields null.
        return null;
    }
}
