/*
 * Builds BuildEngineResource instances for the OSLC layer, either from a request context or from a
 * build engine handle. Each new resource gets the team build service, which is looked up from the
 * service framework on every call.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

/**
 * OSLC {@link IResourceHandler} for an {@link IBuildEngine}
 */
public class BuildEngineResourceHandler extends AbstractService implements IResourceHandler {

	/**
	 * Handler id used when building an item context from a handle.
	 */
	private static final String HANDLER_ID = "com.ibm.team.build.resourceHandler.build.buildEngine"; //$NON-NLS-1$
	
	public IResource getResource(ResourceContext context) {
		// A new resource and a fresh service lookup happen on every call.
		return new BuildEngineResource(context, (ITeamBuildService) getService(ITeamBuildService.class));
	}

	public IResource getResourceFor(String type, Object value) {
		// Any value that is not a build engine handle, including null, gives null.
		if (value instanceof IBuildEngineHandle) {
			ResourceContext context = ResourceUtils.createItemContext(HANDLER_ID, (IBuildEngineHandle) value);
			return getResource(context);
		}
		return null;
	}
}
