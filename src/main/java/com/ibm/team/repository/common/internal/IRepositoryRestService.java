package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The service that serves the repository itself over HTTP.
 */
public interface IRepositoryRestService extends ITeamRestService {
	// the requests come through ITeamRestService.service
}
