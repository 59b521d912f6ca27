/*
 * Declares the REST entry points for analyzing, starting, suspending, resuming and cancelling
 * project moves, and for listing every attempted move as status DTOs.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IProjectMoveRestService extends ITeamModelledRestService {
    
    /**
     * Carries the project areas and the target repository as single strings, while
     * IProjectMoveService takes the project areas as an array.
     */
    public final class ParmsMoveProjects implements IParameterWrapper {
        public String projectAreas;
        public String targetRepository;
    }
    
    public void postAnalyzeProjectsToMove(ParmsMoveProjects parms) throws TeamRepositoryException;
    
    public void postMoveProjects(ParmsMoveProjects parms) throws TeamRepositoryException;
    
    /**
     * The move status id travels as a string here, while IProjectMoveService takes it as a UUID.
     */
    public final class ParmsProjectMoveStatus implements IParameterWrapper {
        public String moveStatusItemId;
    }

    public void postSuspendProjectMove(ParmsProjectMoveStatus parms) throws TeamRepositoryException;
    
    public void postResumeProjectMove(ParmsProjectMoveStatus parms) throws TeamRepositoryException;
    
    public void postCancelProjectMove(ParmsProjectMoveStatus parms) throws TeamRepositoryException;
    
    public ProjectMoveStatusDTO[] getAllProjectMovesAttempted() throws TeamRepositoryException;
}
