package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Root of the synchronization model. It holds the workspace, component and baseline set sync
 * contexts and fires events under the names declared below.
 */
public interface IComponentSyncModel extends IEventSource {

	/*
	 * Names for event types.
	 */
	public static final String WORKSPACE_SYNC_CONTEXTS = "workspaceSyncContexts"; //$NON-NLS-1$
	public static final String COMPONENT_SYNC_CONTEXTS = "componentSyncContexts"; //$NON-NLS-1$
	public static final String TEAM_REPOSITORIES = "teamRepositories"; //$NON-NLS-1$

	/**
	 * @return the manager for the model
	 */
	IUpdateManager getUpdateManager();
	
	/**
	 * @return the manager for the model
	 */
	IComponentSyncManager getComponentSyncManager();
	
	ILocalSynchronizationManager getLocalSynchronizationManager();
	

	/**
	 * @return the sync contexts comprising the model
	 */
	IMultiComponentSyncContext[] getMultiComponentSyncContexts();

	/**
	 * Get the sync context for the given connection or null if none exists
	 *
	 * @param remote  the remote connection
	 * @return the sync context for the given connection or null
	 */
	IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection remote);

	/**
	 * @return the sync contexts comprising the model
	 */
	IWorkspaceSyncContext[] getWorkspaceSyncContexts();

	/**
	 * @return the baseline set sync context
	 */
	IBaselineSetSyncContext getBaselineSetSyncContext();

	/**
	 * @return the sync contexts comprising the model
	 */
	IComponentSyncContext[] getComponentSyncContexts();

	/**
	 * Returns a single context for the connection and component pair. The overload below returns
	 * an array for the same pair.
	 */
	IComponentSyncContext getComponentSyncContext(IConnection remote, IComponentHandle comp);

	IComponentSyncContext[] getComponentSyncContexts(IConnection remote, IComponentHandle comp);
	
	/**
	 * Looks up many components at once. The result map is keyed by UUID rather than by handle, so
	 * callers index into it by item id.
	 */
	Map<UUID, List<IComponentSyncContext>> getComponentSyncContexts(IConnection remote, Collection<IComponentHandle> components);
	
	/**
	 * @return the original team repositories for the contexts
	 */
	ITeamRepository[] getTeamRepositories();

	/**
	 * Update all contexts comprising the model
	 *
	 * @param autoresolve
	 * @param monitor
	 * @throws FileSystemException
	 * @throws TeamRepositoryException
	 */
    void refresh(boolean autoresolve, IProgressMonitor monitor)
    	throws FileSystemException, TeamRepositoryException;

    /**
     * compositeIds is an untyped Collection, so the implementation decides its element type. The
     * dilemma handler is passed in to deal with any dilemma raised during delivery.
     */
    void deliver(Collection compositeIds, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
		throws FileSystemException, TeamRepositoryException;

    /**
     * Takes the same parameters as deliver, but acts in the reverse direction.
     */
    void reverseDeliver(Collection compositeIds, DeliverDilemmaHandler dilemmaHandler, IProgressMonitor monitor)
		throws FileSystemException, TeamRepositoryException;

    /**
     * @return the maximum number of changes per change set
     */
	int getMaxChangesPerChangeSet();

	/**
	 * Lets holders of a reference find out whether dispose has already ended this model.
	 */
	boolean isDisposed();

	void dispose();
	
	/**
	 * Registers a listener alongside those managed through IEventSource.
	 */
	void addGenericListener(IListener listener);
	
	void removeGenericListener(IListener listener);
	
	/**
	 * Return <code>true</code> if the model is build for all flows
	 * or <code>false</code> if the model is build for the selected flows.
	 * 
	 * @return <code>true</code> if the model is build for all flows or 
	 * <code>false</code> if the model is build for the selected flows
	 */
	boolean isModelingAllFlows();
	
}
