package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service that we use to simulate an NPE when submitting a request.
 */
public interface IFailingService {
  
  /**
   * This is the only operation, so any request to this service targets echo.
   */
  String echo(String input) throws TeamRepositoryException;

}
