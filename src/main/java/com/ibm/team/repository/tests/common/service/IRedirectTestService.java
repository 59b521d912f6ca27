package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Test service for redirect protections.
 */
public interface IRedirectTestService extends ITeamRestService {

}
