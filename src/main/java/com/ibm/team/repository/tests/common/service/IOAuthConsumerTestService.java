/*
 * Adds no members of its own; every member comes from ITeamRestService.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IOAuthConsumerTestService extends ITeamRestService {

}
