package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that revokes an authentication token.
 */
public interface IRevokeAuthToken extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
