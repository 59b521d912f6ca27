package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The service that serves the contents of the repository over HTTP.
 */
public interface IContentRestService extends ITeamRestService {
	// the requests come through ITeamRestService.service
}
