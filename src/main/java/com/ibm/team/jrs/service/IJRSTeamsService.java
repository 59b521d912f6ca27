package com.ibm.team.jrs.service;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each method maps one REST call on the rpt-teams collection of a project area and writes its
 * reply to resp, not returning it. Single-team calls also take the team UUID from the path.
 * getTeams starts from myroot and reads nested teams only when traverseNested is true.
 */
public interface IJRSTeamsService {

  /**
   * PUT /resources/:context_id/rpt-teams/:team-id
   * Updates a team.
   *
   * @param projectAreaUUID
   * @param req 
   * @param resp 
   * @param teamUUID
   * @throws TeamRepositoryException 
   */
  public void updateTeamInProject(String projectAreaUUID, HttpServletRequest req, HttpServletResponse resp, String teamUUID) throws TeamRepositoryException;
  
  /**
   * POST /resources/:context_id/rpt-teams
   * Adds a team.
   *
   * @param projectAreaUUID
   * @param req 
   * @param resp 
   * @param projectArea
   * @throws TeamRepositoryException 
   */
  public void postTeam(String projectAreaUUID, HttpServletRequest req, HttpServletResponse resp, final IProjectArea projectArea) throws TeamRepositoryException ;
  
  /**
   * GET /resources/:context_id/rpt-teams/:team-id
   *
   * @param projectAreaUUID
   * @param req 
   * @param resp 
   * @param teamUUID
   * @param isDetailedView
   * @throws TeamRepositoryException 
   */
  public void getTeam(String projectAreaUUID, HttpServletRequest req, HttpServletResponse resp, String teamUUID, boolean isDetailedView) throws TeamRepositoryException;
  
  /**
   * DELETE /resources/:context_id/rpt-teams/:team-id
   *
   * @param projectAreaUUID
   * @param req 
   * @param resp 
   * @param teamUUID
   * @throws TeamRepositoryException 
   */
  public void deleteTeam(String projectAreaUUID, HttpServletRequest req, HttpServletResponse resp, String teamUUID)
      throws TeamRepositoryException;
  
  /**
   * GET /resources/:context_id/rpt-teams
   *
   * @param projectAreaUUID 
   * @param req 
   * @param resp 
   * @param myroot
   * @param traverseNested
   * @throws TeamRepositoryException 
   */
  public void getTeams(String projectAreaUUID, HttpServletRequest req, HttpServletResponse resp, final String myroot, boolean traverseNested) throws TeamRepositoryException;
}
