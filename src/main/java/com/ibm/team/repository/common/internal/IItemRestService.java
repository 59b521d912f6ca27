package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The service that serves the items of the repository, by their locations over HTTP.
 */
public interface IItemRestService extends ITeamRestService {
	// the requests come through ITeamRestService.service
}
