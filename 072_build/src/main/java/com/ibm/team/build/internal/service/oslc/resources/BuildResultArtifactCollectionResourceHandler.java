/*
 * Creates BuildResultArtifactCollectionResource instances in two ways. A request context yields a
 * query-mode collection backed by the query and item services. A "buildResultArtifact" request
 * carrying a collection yields a prefetched collection with no context.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

import java.util.Collection;

/**
 * OSLC {@link IResourceHandler} for a {@link ICollectionResource}.
 * <p>
 * Handles the creation of a collection resource for {@link IBuildResultContribution}.
 * 
 * 
 */
public class BuildResultArtifactCollectionResourceHandler extends AbstractService implements IResourceHandler {

	/**
	 * The two services are looked up per call and passed to the query-mode constructor along with
	 * message key .0 as the title.
	 */
	public IResource getResource(ResourceContext context) {
		IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
		IRepositoryItemService itemService =	(IRepositoryItemService) getService(IRepositoryItemService.class);
		return new BuildResultArtifactCollectionResource(context,
				Messages.getClientString("BuildResultArtifactCollectionResourceHandler.0"), queryService, itemService); //$NON-NLS-1$
	}

	public IResource getResourceFor(String type, Object value) {
		// Both the type string and a Collection value must match, so a single contribution or any
		// other type gives null here.
		if ("buildResultArtifact".equals(type) && value instanceof Collection<?>) { //$NON-NLS-1$
			// The context is null and no services are given, so the result can only serve the
			// items it was handed, titled with message key .1.
			return new BuildResultArtifactCollectionResource(null,
					Messages.getClientString("BuildResultArtifactCollectionResourceHandler.1"), (Collection) value); //$NON-NLS-1$
		}
		return null;
	}
}
