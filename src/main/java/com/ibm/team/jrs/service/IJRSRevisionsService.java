package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service provides resource revisions to a REST API.
 */
public interface IJRSRevisionsService extends ITeamRestService {
}
