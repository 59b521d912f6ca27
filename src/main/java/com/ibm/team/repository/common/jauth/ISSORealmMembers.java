package com.ibm.team.repository.common.jauth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that lists the servers of this server's single sign-on realm.
 */
public interface ISSORealmMembers extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
