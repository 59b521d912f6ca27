/*
 * Declares a REST service type that is open to anonymous access, together with four string
 * constants kept with that type.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IProcessAuthoringPermissionService extends ITeamRestService {
	public static final String ROLES = "roles"; //$NON-NLS-1$
	public static final String ROLE = "role"; //$NON-NLS-1$
	public static final String CHECK_READ = "check-read"; //$NON-NLS-1$
	public static final String UID = "uid"; //$NON-NLS-1$
	
}
