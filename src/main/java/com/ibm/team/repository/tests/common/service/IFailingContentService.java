package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.transport.ITeamContentService;

/**
 * Verifies that an exception is thrown when trying to add a request under a
 * tagged service.
 */
public interface IFailingContentService extends ITeamContentService {

}
