/*
 * Top-level sync model and event source. It holds the workspace, multi-component, baseline-set and
 * component sync contexts and the team repositories they use, and it exposes the component sync
 * manager and the local synchronization manager. Callers look up contexts by workspace connection
 * or by connection plus component handle. They can also register accept and generic listeners,
 * refresh or deliver across the model, and dispose it.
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
	 * These keys name the three collections the model exposes: workspace contexts, component
	 * contexts and team repositories.
	 */
	public static final String WORKSPACE_SYNC_CONTEXTS = "workspaceSyncContexts";
	public static final String COMPONENT_SYNC_CONTEXTS = "componentSyncContexts";
	public static final String TEAM_REPOSITORIES = "teamRepositories";

	public IComponentSyncManager getComponentSyncManager();

	public ILocalSynchronizationManager getLocalSynchronizationManager();
	
	public IMultiComponentSyncContext[] getMultiComponentSyncContexts();

	public IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection workspaceConnection);

	public IWorkspaceSyncContext[] getWorkspaceSyncContexts();
	
	public IBaselineSetSyncContext getBaselineSetSyncContext();
	
	public IComponentSyncContext[] getComponentSyncContexts();

	/**
	 * The single-result lookup returns one context for the connection and component pair, while
	 * the array form below covers pairs that several contexts share.
	 */
	public IComponentSyncContext getComponentSyncContext(IConnection teamRepository, IComponentHandle componentHandle);

	public IComponentSyncContext[] getComponentSyncContexts(IConnection teamRepository, IComponentHandle componentHandle);

	public ITeamRepository[] getTeamRepositories();

	/**
	 * Listeners added here receive the accepting and accepted calls of IAcceptListener with lists
	 * of AcceptEvent.
	 */
	public void addAcceptListener(IAcceptListener acceptListener);

	public void removeAcceptListener(IAcceptListener acceptListener);

	/**
	 * The stop flag is passed in the same way as in IComponentSyncContext.refresh.
	 */
	public void refresh(boolean stop, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public void deliver(Collection changeSets, DeliverDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

	public int getMaxChangesPerChangeSet();
	
	public boolean isDisposed();
	
	public void dispose();

	public void addGenericListener(IListener listener);

	public void removeGenericListener(IListener listener);
	
}
