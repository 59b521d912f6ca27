package com.ibm.team.projectmove.service;

import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Offers only reads. Moves are started, suspended, resumed and cancelled through
 * IProjectMoveRestService.
 */
public interface IProjectMoveProgressRestService extends ITeamModelledRestService {
    /**
     * Returns the project move status
     * @return ProjectMoveStatusDTO
     * @throws TeamRepositoryException
     */
    public ProjectMoveStatusDTO getProjectMoveStatus() throws TeamRepositoryException;
    
    /**
     * Returns true if any move is in progress on the current server
     * @return boolean
     * @throws TeamRepositoryException
     */
    public boolean getIsProjectMoveInProgress() throws TeamRepositoryException;
}
