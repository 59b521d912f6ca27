package com.ibm.team.dashboard.service.internal.home;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Return a list of projects.
 */
public interface IHomeMenuService extends ITeamRestService {
	// empty
}
