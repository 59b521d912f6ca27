/*
 * Declares the operations a project move uses to record its lifecycle: starting on the source or
 * target side, reporting each phase, and ending, suspending, cancelling or forcing completion. It
 * also covers reporting a failure and reading the status handle. Beyond the lifecycle, it saves
 * component analysis reports, purges existing moves and tracks a task thread for given source and
 * target repositories.
 */
package com.ibm.team.projectmove.internal.service;

import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReport;
import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReport;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveEndPoint;
import com.ibm.team.projectmove.internal.projectmove.ProjectMovePhase;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IInternalProjectMoveProgressService {

	public void trackProgress(Thread taskThread, String sourceRepositoryUUID, String targetRepositoryUUID, ProjectMoveEndPoint endPoint,
			ProjectMoveType moveType, List<IItemHandle> topLevelItems) throws TeamRepositoryException;
    
	public ComponentAnalysisReport saveComponentAnalysisReport(IComponentAnalysisReport report) throws TeamRepositoryException;
			
	public void startProjectMoveInSource() throws TeamRepositoryException;
	
	/**
	 * Unlike the source-side start, the target side receives the source and target repository
	 * UUIDs and the top-level items as arguments.
	 */
	public void startProjectMoveInTarget(String sourceRepositoryUuid, String targetRepositoryUuid, List<IItemHandle> topLevelItems) throws TeamRepositoryException;
	
	public void reportProgress(ProjectMovePhase phase) throws TeamRepositoryException;
	
	public void endProjectMove() throws TeamRepositoryException;
	
	public void suspendProjectMove() throws TeamRepositoryException;
	
	public void cancelProjectMove() throws TeamRepositoryException;	
	
	/**
	 * This is the only method here that declares no checked exception, so it can be called from a
	 * catch block without another handler.
	 */
	public void reportFailure(Throwable throwable);
	
	public void purgeExistingMoves() throws TeamRepositoryException;
	
	public IProjectMoveStatusHandle getProjectMoveStatusHandle() throws TeamRepositoryException;
	
	/**
	 * move from pending to forced complete
	 * @throws TeamRepositoryException
	 */
	public void forceComplete() throws TeamRepositoryException;
}
