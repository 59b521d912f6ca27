package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The service that serves the virtual resources of the repository, by their locations over HTTP.
 */
public interface IVirtualRestService extends ITeamRestService {
	// the requests come through ITeamRestService.service
}
