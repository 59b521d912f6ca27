package com.ibm.team.projectmove.service;

import com.ibm.team.projectmove.internal.projectmove.ProjectMoveEndPoint;
import com.ibm.team.projectmove.internal.projectmove.ProjectMovePhase;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Answers apply only to the server this service runs on. getSourceRepositoryURL returns null when
 * no projects are being moved, while getEndPoint and getProjectMovePhase report n/a instead of
 * null. Callers should therefore check isProjectMoveInProgress first rather than relying on null
 * checks across all getters.
 */
public interface IProjectMoveProgressService {
    /**
     * Returns true if any move is in progress on the current server.
     * @return boolean
     * @throws TeamRepositoryException
     */
    public boolean isProjectMoveInProgress() throws TeamRepositoryException;
    
    /**
     * Returns the URL of the repository from where the projects are being moved.
     * @return String - URL of the repository from where the projects are being moved, null if no such projects
     * @throws TeamRepositoryException
     */
    public String getSourceRepositoryURL() throws TeamRepositoryException;
    
    /**
     * Returns the URL of the repository where the projects are being moved.
     * @return String - URL of the repository where the projects are being moved
     * @throws TeamRepositoryException
     */
    public String getTargetRepositoryURL() throws TeamRepositoryException;
   
    /**
     * Returns the list of projects that are being moved on the current server.
     * @return List<IItemHandle> - list of projects that are being moved on the current server
     * @throws TeamRepositoryException
     */
    public List<IItemHandle> getProjectsMoved() throws TeamRepositoryException;
    
    /**
     * Returns at which endPoint the project move is currently suspended - n/a if not moving projects or there are no active project moves.
     * @return ProjectMoveEndPoint - at which endPoint the project move is currently suspended - n/a if not moving projects or there are no active project moves.
     * @throws TeamRepositoryException
     */
    public ProjectMoveEndPoint getEndPoint() throws TeamRepositoryException;
    
    /**
     * Returns which phase of a move is currently in progress        
     * @return ProjectMovePhase - which phase of a move is currently  in progress or n/a if not in progress
     * @throws TeamRepositoryException
     */
    public ProjectMovePhase getProjectMovePhase() throws TeamRepositoryException;
}
