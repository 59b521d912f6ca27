/*
 * Contract for loading a list of component handles into a workspace connection, with progress
 * reported to a monitor and failures thrown as TeamRepositoryException.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IComponentLoader {

	void load(IWorkspaceConnection workspaceConnection,
		List<? extends IComponentHandle> components, IProgressMonitor monitor)
		throws TeamRepositoryException;

}
