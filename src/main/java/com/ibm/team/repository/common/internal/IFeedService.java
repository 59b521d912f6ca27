package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The service that serves the repository's news feeds over HTTP.
 */
public interface IFeedService extends ITeamRestService {

	/**
	 * The name of the service in the URLs of its feeds.
	 */
	String SERVICE_NAME = IFeedService.class.getName();
}
