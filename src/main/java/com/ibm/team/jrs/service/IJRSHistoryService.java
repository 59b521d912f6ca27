package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service provides resource history to a REST API.
 */
public interface IJRSHistoryService extends ITeamRestService {
}
