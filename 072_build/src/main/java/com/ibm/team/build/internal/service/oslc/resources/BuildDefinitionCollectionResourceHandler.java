/*
 * Supplies build definition collection resources to the resource framework: from a request context
 * it builds a query mode collection wired to the server query and item services, and for a raw
 * collection of handles it wraps them in a fixed-list collection.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

import java.util.Collection;

/**
 * 
 * This class represents the handler for all the resources describing a build definition.
 *
 */
public class BuildDefinitionCollectionResourceHandler extends AbstractService implements IResourceHandler {
    
    public IResource getResource(ResourceContext context) {
        IServerQueryService serverQueryService = (IServerQueryService) getService(IServerQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return new BuildDefinitionCollectionResource(context, Messages.getClientString("BuildDefinitionCollectionResourceHandler.0"), serverQueryService, itemService); //$NON-NLS-1$
    }

    /**
     * Only type "buildDefinition" with a Collection object gives a resource; the elements are cast
     * unchecked and the context is null, and every other input returns null.
     */
    public IResource getResourceFor(String type, Object object) {
        if ("buildDefinition".equals(type) && object instanceof Collection<?> ) { //$NON-NLS-1$
            return new BuildDefinitionCollectionResource(null, Messages.getClientString("BuildDefinitionCollectionResourceHandler.1"), (Collection<IBuildDefinitionHandle>) object); //$NON-NLS-1$
        }
        return null;
    }

}
