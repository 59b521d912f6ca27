package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that signs a user in (form, basic or unsecured) and issues a token.
 */
public interface IAuthSignin extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
