/*
 * Declares the conflict-handling operations: untyped collections of conflicts, pending work and
 * deferred work, a step that computes logical conflicts for a configuration, and a step that
 * applies changes for a workspace and component and returns a ConflictResolutionReport.
 */
package com.ibm.team.filesystem.service.internal.conflicts;

import com.ibm.team.filesystem.common.internal.dto.ConflictResolutionReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ConfigurationHandle;

import java.util.Collection;

public interface IConflictUtils {
	
	/**
	 * These getters return raw Collection types, so callers must cast each element they read.
	 */
	public Collection getConflicts();
	
	public Collection getPendingWork();
	
	public Collection getDeferredWork();
	
	public void calcLogicalConflicts(ConfigurationHandle config) throws TeamRepositoryException; 
	
	public ConflictResolutionReport applyChanges(IWorkspaceHandle fw, IComponentHandle comp, ConfigurationHandle config) throws TeamRepositoryException;

}
