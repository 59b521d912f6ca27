package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

/**
 * 
 * This class represents the handler for this type of resource
 * 
 *
 */

public abstract class AbstractBuildResultContributionResourceHandler extends AbstractService implements IResourceHandler {
    
    /**
     * Always returns null. Resources of this kind cannot be built from a context alone.
     */
    public IResource getResource(ResourceContext context) {
        // This type of resource cannot be obtained by using an item from the repository.
        // Use getResourceFor()
        return null;
    }

    public IResource getResourceFor(String type, Object object) {
        // To be implemented
        return null;
    }
}
