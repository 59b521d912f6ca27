package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that issues authentication tokens to an authenticated user.
 */
public interface IIssueAuthToken extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
