/*
 * Creates the contribution collection resource in its two modes. A request context leads to query
 * mode, with the build and repository services looked up from the handler. A type of
 * `buildResultContribution` paired with any `Collection` value leads to wrapping mode. Every other
 * type or value yields null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

import java.util.Collection;

public class BuildResultContributionCollectionResourceHandler
        extends AbstractBuildResultContributionResourceHandler {

    @Override
    public IResource getResource(ResourceContext context) {
        ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return new BuildResultContributionCollectionResource(context,
                Messages
                        .getClientString("BuildResultContributionCollectionResourceHandler.0"), service, repoService); //$NON-NLS-1$
    }
    
    @Override
    public IResource getResourceFor(String type, Object value) {
        // The string type must match the one the collection resource passes to its superclass, and
        // both checks must pass; otherwise null lets the registry treat the value as unhandled
        // here.
        if ("buildResultContribution".equals(type) && //$NON-NLS-1$
                value instanceof Collection) {
            return new BuildResultContributionCollectionResource(null,
                    Messages
                    .getClientString("BuildResultContributionCollectionResourceHandler.1"), (Collection) value); //$NON-NLS-1$
        }
        return null;
    }
}
