package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that tells whether an authentication token is still valid.
 */
public interface ICheckToken extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
