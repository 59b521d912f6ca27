package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service provides root discovery to a REST API.
 *
 */
public interface IJRSRootDiscoveryService extends ITeamRestService {
}
