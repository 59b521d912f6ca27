package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * This REST service maps project area contributors to a REST API, enabling both GET of the list of contributors
 * as well as POST on the collection of contributors to add a new resource.
 *
 */
public interface IJRSContributorsService extends ITeamRestService {
}
