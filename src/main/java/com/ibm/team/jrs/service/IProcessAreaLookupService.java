package com.ibm.team.jrs.service;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Both lookups return null for an unknown UUID, so callers must check before use.
 */
public interface IProcessAreaLookupService {

  /**
   * Look up a team area for the given UUIDs
   * @param projectAreaUUID The project area UUID
   * @param teamAreaUUID The team area UUID
   * @return The team area, or null if not found
   * @throws TeamRepositoryException 
   */
  ITeamArea lookupTeamArea(String projectAreaUUID, String teamAreaUUID) throws TeamRepositoryException;

  /**
   * Look up a project area for the given UUID
   * @param projectAreaUUID The project area UUID
   * @return The project area, or null if not found
   * @throws TeamRepositoryException 
   */
  IProjectArea lookupProjectArea(String projectAreaUUID) throws TeamRepositoryException;
}
