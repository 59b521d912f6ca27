package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.scm.client.IWorkspaceConnection;

/**
 * Operation that resolves conflicts automatically with a given resolution,
 * without showing a UI.
 */
public interface IAutoResolveConflictsOperation extends IFileSystemOperation {

	/**
	 * Adds one conflict with the change chosen to resolve it, for the given workspace connection.
	 */
	public void autoResolveConflict(IWorkspaceConnection connection, ILogicalConflictReport conflict, ILogicalChange resolution);
	
	/**
	 * Count of conflicts resolved by this operation.
	 */
	public int numberOfConflictsResolved();
}
