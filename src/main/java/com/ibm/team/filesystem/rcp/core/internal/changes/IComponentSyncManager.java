/*
 * Declares an event source for workspace connections moving through loading: loading and
 * loadingDone bracket each load, the two getters list connections in each state, and update, which
 * can throw TeamRepositoryException, runs under a progress monitor.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IComponentSyncManager extends IEventSource {
	
	public static final String LOADING_WORKSPACES 	= "loadingWorkspaces";
	public static final String LOADED_WORKSPACES 	= "loadedWorkspaces";
	public static final String COMPONENT_SYNCS 		= "componentSyncs";
	
	public IWorkspaceConnection[] getLoadingWorkspaces();
	
	public IWorkspaceConnection[] getLoadedWorkspaces();
	
	public void loading(IWorkspaceConnection wc);
	
	public void loadingDone(IWorkspaceConnection wc);
	
	/**
	 * Takes a workspace handle, not a connection, so the check needs no IWorkspaceConnection.
	 */
	public boolean isLoading(IWorkspaceHandle workspace);
	
	public void update(IProgressMonitor monitor) throws TeamRepositoryException;
	
	public ComponentSyncInfo[] getComponentSyncs();
	
}
