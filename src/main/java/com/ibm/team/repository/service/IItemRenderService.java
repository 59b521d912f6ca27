package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * The REST service that renders an item: it sends a request for an item's URL to the web UI
 * page of the item, or to the item's REST service. The servlet uses it as the default rendering
 * service.
 */
public interface IItemRenderService extends ITeamRestService {
	// a REST service: the requests go to service(...)
}
