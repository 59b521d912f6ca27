package com.ibm.team.jrs.service;

/**
 * This service defines an interface for a servlet that manages assigning a team.
 */
public interface IJRSAssignTeamService extends IToolsService {

}
