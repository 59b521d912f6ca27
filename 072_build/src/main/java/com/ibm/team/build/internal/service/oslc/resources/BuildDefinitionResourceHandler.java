/*
 * Builds BuildDefinitionResource instances for the OSLC layer, either from a request context or
 * from a build definition handle. Each call looks up the repository item service and the auditable
 * server from the service framework and hands them to a new resource.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

/**
 * OSLC {@link IResourceHandler} for an {@link IBuildDefinition}
 */
public class BuildDefinitionResourceHandler extends AbstractService implements IResourceHandler {

	/**
	 * Handler id placed into item contexts that are built from a handle in getResourceFor.
	 */
	private static final String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildDefinition"; //$NON-NLS-1$
	
	public IResource getResource(ResourceContext context) {
		// A new resource is created per call, and the services are fetched again each time.
		return new BuildDefinitionResource(context, (IRepositoryItemService) getService(IRepositoryItemService.class), 
				(IAuditableCommon) getService(IAuditableServer.class));
	}

	public IResource getResourceFor(String type, Object value) {
		// Only build definition handles are converted; any other value, including null, gives
		// null.
		if (value instanceof IBuildDefinitionHandle) {
			// The context is built from this handler's id and the handle, and the resulting
			// resource reads its definition through that context.
			ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, (IBuildDefinitionHandle) value);
			return getResource(context);
		}
		return null;
	}
}
