package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that passes requests on to a friend server, adding the user's credentials for it.
 */
public interface IAuthProxy extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
