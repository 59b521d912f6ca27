package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service provides mailer capabilities via a REST API.
 *
 */
public interface IJRSMailerService extends ITeamRestService {

}
