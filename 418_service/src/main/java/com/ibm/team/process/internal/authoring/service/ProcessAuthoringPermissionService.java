/*
 * Answers permission requests over REST by sending each request to one
 * DelegatedPermissionResource.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.internal.authoring.service.resources.DelegatedPermissionResource;
import com.ibm.team.process.internal.service.rest.AbstractProcessRestService;
import com.ibm.team.process.internal.service.rest.AbstractResource;

public class ProcessAuthoringPermissionService extends AbstractProcessRestService implements IProcessAuthoringPermissionService {

	public static final String SERVICE_ALIAS = "process-authoring-permission"; //$NON-NLS-1$

	private static final AbstractResource permissionResource = new DelegatedPermissionResource();

	@Override
	protected AbstractResource mapUriToResource(String uri) {
		// The uri is never inspected, so no path can select another resource; the static field is
		// shared by all instances of the service.
		return permissionResource;
	}

}
