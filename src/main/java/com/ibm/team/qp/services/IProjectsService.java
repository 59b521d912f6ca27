package com.ibm.team.qp.services;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Service interface for providing access to the project areas visible to
 * the current authenticated user.
 */
public interface IProjectsService {

    /**
     * Gets a list of project area handles for "my" project areas.
     * 
     * @param sessionContext
     *            The session context to be used for authentication.
     * @return A list of handles for the project areas of the authenticated user
     */
    public List<IProjectAreaHandle> getMyProjects(ISessionContext sessionContext) throws TeamRepositoryException;
    
    /**
     * Gets a list of all project areas available for authenticated user.
     * 
     * @param sessionContext
     *            The session context to be used for authentication.
     * @return A list of handles for all project areas available for the authenticated user
     */
    public List<IProjectAreaHandle> getAllProjects(ISessionContext sessionContext) throws TeamRepositoryException;
    
    /**
     * Gets the list of project area names for the list of project area handles specified.
     * 
     * @param projectAreaHandles
     * @param sessionContext
     *            The session context to be used for authentication.            
     * @return A list of project area names corresponding to the given project area handles
     */
    public List<String> getProjectAreaNames(List<IProjectAreaHandle> projectAreaHandles, ISessionContext sessionContext) throws TeamRepositoryException;
}
