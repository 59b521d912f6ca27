/*
 * Answers the process-authoring-info REST service by sending each request to one InfoResource.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.internal.authoring.service.resources.InfoResource;
import com.ibm.team.process.internal.service.rest.AbstractProcessRestService;
import com.ibm.team.process.internal.service.rest.AbstractResource;

public class ProcessAuthoringInfoService extends AbstractProcessRestService implements IProcessAuthoringInfoService {
	
	public static final String SERVICE_ALIAS = "process-authoring-info"; //$NON-NLS-1$
	
	private static final AbstractResource queryResource = new InfoResource();
	
	@Override
	protected AbstractResource mapUriToResource(String uri) {
		// The uri argument is ignored, so every path reaches this same resource, which is static
		// and shared by all instances.
		return queryResource;
	}
	
}
