/*
 * Declares a modelled REST service with one call that reports its outcome through
 * TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IItemNotFoundService extends ITeamModelledRestService {
  
  /**
   * Returns void with no arguments.
   */
  void getItemWithException() throws TeamRepositoryException;

}
