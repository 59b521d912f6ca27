/*
 * Declares the server-side project move operations: analyzing and moving project areas to a target
 * repository, controlling a move by its status id, and retrieving all move records.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IProjectMoveService {

    public void moveProjects(String[] projectAreas, String targetRepository)
            throws TeamRepositoryException;
    
    /**
     * The same status id identifies the move for suspend, resume and cancel.
     */
    public void suspendProjectMove(UUID moveStatusId) throws TeamRepositoryException;

    public void resumeProjectMove(UUID moveStatusId) throws TeamRepositoryException;
    
    public void cancelProjectMove(UUID moveStatusId) throws TeamRepositoryException;
    
    public ProjectMoveStatusDTO[] getAllProjectMoveRecords() throws TeamRepositoryException;
    
    public void analyzeItemsForProjectMove(String[] projectAreas, String targetRepositoryURL)
            throws TeamRepositoryException;

}
