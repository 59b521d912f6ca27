/*
 * Declares an event source that holds workspace handles with active and tracked flags, and links
 * between a workspace (or some of its components) and other workspace or baseline connections.
 * Getters return a WorkspaceCollaboration or a ConnectionFacade for a workspace or component.
 * Setters take an enable flag, so one method both adds and removes a link. The string constants
 * name the events of this source.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IActiveWorkspaceManager extends IEventSource
{
	// event names
	public static final String ACTIVE_WORKSPACES = "activeWorkspaces"; //$NON-NLS-1$
	public static final String UNTRACKED_WORKSPACES = "untrackedWorkspaces"; //$NON-NLS-1$
	public static final String WORKSPACE_COLLABORATION = "workspaceCollaboration"; //$NON-NLS-1$
	
	/**
	 * Unlike the collaboration methods, the activation methods declare no TeamRepositoryException,
	 * so callers need not handle repository failures for them.
	 */
	public IWorkspaceHandle[] getActiveWorkspaces();
	
	public void activate(IWorkspaceHandle workspace);
	
	public void deactivate(IWorkspaceHandle workspace);
	
	/**
	 * Takes a progress monitor but declares no checked exception, so repository failures during
	 * validation are not surfaced through this signature.
	 */
	public void validateWorkspaces(IProgressMonitor monitor);
	
	public boolean isActive(IWorkspaceHandle workspace);
	
	/**
	 * The workspace-level and component-level getters take a monitor and declare
	 * TeamRepositoryException, so callers must handle repository failures. The component variants
	 * narrow the result to one component of the workspace.
	 */
	public WorkspaceCollaboration getWorkspaceCollaboration(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public WorkspaceCollaboration getComponentCollaboration(IWorkspaceHandle workspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * The incoming and outgoing getters return a ConnectionFacade rather than a
	 * WorkspaceCollaboration, giving one direction of the component's link.
	 */
	public ConnectionFacade getComponentIncomingCollaboration(IWorkspaceHandle workspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public ConnectionFacade getComponentOutgoingCollaboration(IWorkspaceHandle workspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * In each setter the enable flag chooses between adding and removing the link, and the monitor
	 * reports progress of the call.
	 */
	public void setWorkspaceIncomingCollaboration(IWorkspaceHandle workspace, IWorkspaceConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;

	public void setWorkspaceOutgoingCollaboration(IWorkspaceHandle workspace, IWorkspaceConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;

	public void setWorkspaceCollaboration(IWorkspaceHandle workspace, IWorkspaceConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * These overloads differ only by connection type: IWorkspaceConnection links to another
	 * workspace, IBaselineConnection to a baseline.
	 */
	public void setWorkspaceCollaboration(IWorkspaceHandle workspace, IBaselineConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Component setters take a collection, so several components of one workspace change in one
	 * call. This overload takes an existing WorkspaceCollaboration instead of a connection.
	 */
	public void setComponentCollaboration(IWorkspaceHandle workspace, Collection<? extends IComponentHandle> components, WorkspaceCollaboration collaboration, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public void setComponentCollaboration(IWorkspaceHandle workspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public void setComponentIncomingCollaboration(IWorkspaceHandle workspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public void setComponentOutgoingCollaboration(IWorkspaceHandle workspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Only the baseline variant takes a single component rather than a collection.
	 */
	public void setComponentCollaboration(IWorkspaceHandle workspace, IComponentHandle component, IBaselineConnection connection, boolean enable, IProgressMonitor monitor) throws TeamRepositoryException;
	
	public boolean isWorkspaceTracked(IWorkspaceHandle workspace);
	
	/**
	 * Tracking is set in bulk for a collection of workspaces, while isWorkspaceTracked checks one
	 * handle.
	 */
	public void setWorkspacesTracked(Collection<? extends IWorkspaceHandle> workspaces, boolean tracked, IProgressMonitor monitor) throws TeamRepositoryException;
}
