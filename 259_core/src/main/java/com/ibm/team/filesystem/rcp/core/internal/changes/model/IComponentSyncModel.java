/*
 * Describes a sync model that groups sync contexts (multi-component, workspace, baseline-set and
 * per-component) together with the team repositories they use. It is an event source whose
 * listeners are added through addGenericListener. Refresh and deliver take a progress monitor and
 * may throw repository or file-system client exceptions.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IComponentSyncModel extends IEventSource {

	/**
	 * Event property names, one for each of the three collections the model exposes: workspace
	 * contexts, component contexts and team repositories.
	 */
	public static final String WORKSPACE_SYNC_CONTEXTS = "workspaceSyncContexts";
	public static final String COMPONENT_SYNC_CONTEXTS = "componentSyncContexts";
	public static final String TEAM_REPOSITORIES = "teamRepositories";

	/**
	 * get manager for this model
	 */
	public IComponentSyncManager getComponentSyncManager();

	/**
	 * get local synchronization manager for this model
	 */
	public ILocalSynchronizationManager getLocalSynchronizationManager();

	public IMultiComponentSyncContext[] getMultiComponentSyncContexts();

	/**
	 * Looks up the workspace context for a given workspace connection, which ties
	 * getWorkspaceSyncContexts to particular connections.
	 */
	public IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection teamPlace);


	
	public IWorkspaceSyncContext[] getWorkspaceSyncContexts();

	public IBaselineSetSyncContext getBaselineSetSyncContext();
	
	public IComponentSyncContext[] getComponentSyncContexts();
	
	/**
	 * 
	 * @param connection
	 * @param componentHandle
	 * @return
	 */
	public IComponentSyncContext getComponentSyncContext(IConnection connection, IComponentHandle componentHandle);

	public IComponentSyncContext[] getComponentSyncContexts(IConnection connection, IComponentHandle componentHandle);
		
	public ITeamRepository[] getTeamRepositories();
	
	
	/**
	 * The shouldLogin flag and monitor have the same shape as IComponentSyncContext.refresh.
	 */
	public void refresh(boolean shouldLogin, IProgressMonitor monitor)
		throws FileSystemClientException, TeamRepositoryException;


	/**
	 * Takes an untyped collection of remote change sets plus a handler for deliver dilemmas.
	 */
	public void deliver(Collection remoteChangeSets, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
		throws FileSystemClientException, TeamRepositoryException;

	public int getMaxChangesPerChangeSet(); 

	public boolean isDisposed();

	public void dispose();
	
	public void addGenericListener(IListener listener);
	
	public void removeGenericListener(IListener listener);

}
