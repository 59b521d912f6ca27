/*
 * Produces link collection resources for the OSLC layer. getResource builds a collection that
 * queries the repository, over a request context, with a localized title and the query and item
 * services. getResourceFor builds an item-backed collection with no context when given type
 * buildResultLink and a Collection; for type buildResultLinkCollection it derives an item context
 * from a build result and delegates to getResource.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

import java.util.Collection;

public class BuildResultLinkCollectionResourceHandler extends AbstractService implements IResourceHandler {

    private String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResultLink.collection"; //$NON-NLS-1$

    @Override
    public IResource getResource(ResourceContext context) {
        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return new BuildResultLinkCollectionResource(context, Messages.getClientString("BuildResultLinkCollectionResourceHandler.0"), queryService, itemService); //$NON-NLS-1$

    }

    @Override
    public IResource getResourceFor(String type, Object value) {
        // The first branch needs both the matching type and a Collection value; the second casts
        // value to IBuildResult without checking, so any other value type throws
        // ClassCastException.
        if ("buildResultLink".equals(type) && value instanceof Collection<?>) { //$NON-NLS-1$
            return new BuildResultLinkCollectionResource(null, Messages
                    .getClientString("BuildResultLinkCollectionResourceHandler.0"), (Collection<IBuildResultContribution>) value); //$NON-NLS-1$
        } else if ("buildResultLinkCollection".equals(type)) { //$NON-NLS-1$
            ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, (IBuildResult) value);
            return getResource(context);
        }

        return null;
    }
}
