/*
 * Creates a BuildServiceCatalogResource for each request context, giving it the auditable server
 * and the server query service. getResourceFor never maps a value to a catalog and always returns
 * null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

/**
 * Handler that creates service catalogs
 */
public class BuildServiceCatalogResourceHandler extends AbstractService implements IResourceHandler {
    public IResource getResource(ResourceContext context) {
        // The auditable server service is used through its IAuditableCommon interface, which the
        // catalog needs for resolving items and reading the public repository URI.
        return new BuildServiceCatalogResource(context,
                (IAuditableCommon) getService(IAuditableServer.class),
                (IServerQueryService) getService(IServerQueryService.class));
    }

    public IResource getResourceFor(String type, Object value) {
        // Catalogs are never created from a value.
        return null;
    }

}
