package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This interface is used for retrieving schemas associated with a specific tool 
 * in a project area.
 */
public interface IJRSToolsService extends ITeamRestService {
}
