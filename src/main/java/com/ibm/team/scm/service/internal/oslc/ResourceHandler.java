/*
 * Serves OSLC requests whose path starts with the "scm" segment by passing them to
 * ResourceFactory, using this service's public repository URL and a getter bound to this service.
 * Any other path is answered as not found.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.rtc.service.oslc.util.ServiceUtils;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

public final class ResourceHandler extends AbstractService implements IOslcResourceHandler {

	public static final String PATH_PART = "scm"; //$NON-NLS-1$

	@Override
	public IOslcResource getResource(IPath resourcePath, HttpServletRequest request) throws OslcException {
		// Requires at least four segments with "scm" first; shorter or foreign paths get
		// OslcNotFoundException instead of a resource.
		if (resourcePath.segmentCount() >= 4 && PATH_PART.equals(resourcePath.segment(0))) {
			// Uses the public repository URL here, whereas the factory's URI entry point uses the
			// getter's repository URL.
			final IResourceContext context = ResourceContext.create(resourcePath, getPublicRepositoryURL());
			final IServiceGetter serviceGetter = ServiceUtils.getter(this);
			return ResourceFactory.createResource(context, serviceGetter);
		}

		throw new OslcNotFoundException();
	}
}
