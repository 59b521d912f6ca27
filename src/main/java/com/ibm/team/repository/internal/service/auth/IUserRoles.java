package com.ibm.team.repository.internal.service.auth;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for user roles.
 */
public interface IUserRoles extends ITeamRestService {

}
