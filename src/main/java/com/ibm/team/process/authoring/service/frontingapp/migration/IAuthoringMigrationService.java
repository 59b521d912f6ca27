/*
 * Moves all authoring resources to JTS and reports the outcome, and clears the pending status that
 * such a move leaves behind.
 */
package com.ibm.team.process.authoring.service.frontingapp.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAuthoringMigrationService {
  
	public MigrationResult moveAllResourcesToJTS(IProgressMonitor monitor, Map<String, ?> parms) throws MigrationPendingException, TeamRepositoryException;
	
	public void clearMoveToJTSPendingStatus() throws TeamRepositoryException;
}
