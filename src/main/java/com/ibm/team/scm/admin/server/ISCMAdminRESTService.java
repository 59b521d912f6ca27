/*
 * Declares a REST service interface, extending ITeamRestService, that adds one string constant.
 */
package com.ibm.team.scm.admin.server;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface ISCMAdminRESTService extends ITeamRestService {

	public static final String LIVE_PATCH_SEGMENT = "runDiagnostic";

}
