/*
 * Makes a BuildResultResource for each context, giving it the repository item service that this
 * service provides. getResourceFor turns a build result handle into a context registered under
 * HANDLER_ID, then builds the resource from it; any other value gives null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

/**
 * Handler to create build result resources
 */
public class BuildResultResourceHandler extends AbstractService implements IResourceHandler {

    /** ID of the resource handler */
    private static final String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildResult"; //$NON-NLS-1$
    
    public IResource getResource(ResourceContext context) {
        return new BuildResultResource(context, (IRepositoryItemService)getService(IRepositoryItemService.class));
    }

    public IResource getResourceFor(String type, Object value) {
        // The type argument is ignored; only the runtime class of value decides the outcome.
        if (value instanceof IBuildResultHandle) {
            // The context carries the handle's identity, which BuildResultResource later reads
            // back as its "id" path variable.
            ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, (IBuildResultHandle)value);
            return getResource(context);
        }
        
        return null;
    }

}
