package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that checks the credentials or token a request carries and answers who the user is.
 */
public interface ICheckAuth extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
