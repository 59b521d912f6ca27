/*
 * Creates PersonResource instances, either for a given context or for a contributor handle.
 * getResourceFor turns a handle into a resource by binding its UUID into the path template
 * registered for this handler's id. It then builds a context from the bound path and the template,
 * and delegates to getResource.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.util.HashMap;
import java.util.Map;

public class PersonResourceHandler extends AbstractBuildResultContributionResourceHandler {
	/**
	 * The key under which this handler's path template is registered with ResourceHandlerRegistry.
	 */
	private static final String PERSON_RESOURCE_HANDLER_ID = "com.ibm.team.build.resourceHandler.person";

	public PersonResourceHandler()      {
	}

	@Override
	public IResource getResource(ResourceContext context) {
		return new PersonResource(context, (IRepositoryItemService) getService(IRepositoryItemService.class));
	}

	@Override
	public IResource getResourceFor(String namespace, Object object) {
		// Objects other than contributor handles yield null.
		if (object instanceof IContributorHandle) {
			String contributorUuid = ((IContributorHandle)object).getItemId().getUuidValue();
			Map<String, String> bindings = new HashMap<String, String>();
			bindings.put(PersonResource.CONTRIBUTOR_UUID, contributorUuid);
			// The template's variable must be named PersonResource.CONTRIBUTOR_UUID for this
			// binding to fill it.
			VariablePath variablePath = ResourceHandlerRegistry.getInstance().getPath(PERSON_RESOURCE_HANDLER_ID);
			IPath actualPath = variablePath.bind(bindings);
			// The context keeps both the concrete path and the template, so PersonResource can
			// later read the contributor UUID back out by variable name.
			ResourceContext context = new ResourceContext(actualPath, variablePath.getVariablePath());
			return getResource(context);
		}
		return null;
	}
}
