/*
 * Declares an event source that keeps the set of active workspaces and each one's collaboration,
 * either a workspace or a baseline, set for the whole workspace or for chosen components.
 * ComponentSyncManager reads getActiveWorkspaces and isActive to decide which workspaces to load,
 * and calls deactivate when a workspace can no longer be found.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manager for active workspaces
 */
public interface IActiveWorkspaceManager extends IEventSource {
	
	/**
	 * Property name for events about the set of active workspaces.
	 */
	public static final String ACTIVE_WORKSPACES		= "activeWorkspaces";

	/**
	 * Property name for events about a workspace's collaboration target.
	 */
	public static final String WORKSPACE_COLLABORATION	= "workspaceCollaboration";

	/**
	 * @return the <code>IWorkspaceHandle</code>s of the active workspaces
	 */
	public IWorkspaceHandle[] getActiveWorkspaces();
	
	/**
	 * @param workspace
	 */
	public void activate(IWorkspaceHandle workspace);
	
	/**
	 * @param workspace
	 */
	public void deactivate(IWorkspaceHandle workspace);
	
	/**
	 * @param workspace
	 * @return <code>true</code> if the given workspace is active, <code>false</code> otherwise
	 */
	public boolean isActive(IWorkspaceHandle workspace);

	/**
	 * Returns the workspace-level collaboration as a context handle, which covers both workspaces
	 * and baselines.
	 */
	public IContextHandle getWorkspaceCollaboration(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the collaboration for one component of the workspace.
	 */
	public IContextHandle getComponentCollaboration(IWorkspaceHandle workspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException;

	public void setWorkspaceCollaboration(IWorkspaceHandle workspace, IWorkspaceHandle collaborationWorkspace, boolean deleteFlowSetup, IProgressMonitor monitor) throws TeamRepositoryException;

	public void setWorkspaceCollaboration(IWorkspaceHandle workspace, IBaselineHandle collaborationBaseline, boolean deleteFlowSetup, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * The component overloads change the target only for the given components; deleteFlowSetup has
	 * the same meaning as in the workspace-level setters.
	 */
	public void setComponentCollaboration(IWorkspaceHandle workspace, Collection<? extends IComponentHandle> components, IWorkspaceHandle collaborationWorkspace, boolean deleteFlowSetup, IProgressMonitor monitor) throws TeamRepositoryException;

	public void setComponentCollaboration(IWorkspaceHandle workspace, Collection<? extends IComponentHandle> components, IBaselineHandle collaborationBaseline, boolean deleteFlowSetup, IProgressMonitor monitor) throws TeamRepositoryException;
	
}
