/*
 * Extends the team REST service interface with two string segment constants and declares no
 * methods.
 */
package com.ibm.team.repository.service.debugutils.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IExecuteJarRestService extends ITeamRestService {

	public static final String LIVE_PATCH_SEGMENT = "executeJar";

	public static final String CALLBACK_SEGMENT = "callback";
	
}
