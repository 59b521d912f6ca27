/*
 * Top-level synchronization model, exposed as an event source. It hands out the update,
 * component-sync and local-synchronization managers, and the sync contexts at workspace,
 * multi-component, baseline-set and component level. It also lists the team repositories involved.
 * Model-wide refresh, deliver and reverse deliver, and disposal are declared here as well.
 */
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

public interface IComponentSyncModel extends IEventSource {

    /**
     * String keys named after the collections this model exposes: workspace contexts, component
     * contexts and team repositories.
     */
    public final static String WORKSPACE_SYNC_CONTEXTS = "workspaceSyncContexts";
    public final static String COMPONENT_SYNC_CONTEXTS = "componentSyncContexts";
    public final static String TEAM_REPOSITORIES = "teamRepositories";

    public IUpdateManager getUpdateManager();
    public IComponentSyncManager getComponentSyncManager();
    public ILocalSynchronizationManager getLocalSynchronizationManager();
    
    public IMultiComponentSyncContext[] getMultiComponentSyncContexts();
    public IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection workspaceConnection);
    public IWorkspaceSyncContext[] getWorkspaceSyncContexts();
    
    public IBaselineSetSyncContext getBaselineSetSyncContext();
    
    public IComponentSyncContext[] getComponentSyncContexts();
    
    /**
     * Deprecated single-result lookup. The array variant below can return several contexts for the
     * same connection and component.
     */
    @Deprecated
    public IComponentSyncContext getComponentSyncContext(IConnection connection, IComponentHandle component);
    public IComponentSyncContext[] getComponentSyncContexts(IConnection connection, IComponentHandle component);
    /**
     * Batched lookup over many components for one connection. The result is keyed by UUID, with a
     * list of contexts per key.
     */
    public Map<UUID, List<IComponentSyncContext>> getComponentSyncContexts(IConnection connection, Collection<IComponentHandle> components);

    public ITeamRepository[] getTeamRepositories();

    public void refresh(boolean force, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

    public void deliver(Collection changeSets, DeliverDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemException,
        TeamRepositoryException;

    /**
     * Has the same parameters and exceptions as deliver. It takes a raw Collection of change sets
     * and a DeliverDilemmaHandler.
     */
    public void reverseDeliver(Collection changeSets, DeliverDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemException,
    TeamRepositoryException;

    public int getMaxChangesPerChangeSet();

    public boolean getResolveIncomingBaselines();

    public boolean getResolveOutgoingBaselines();

    /**
     * Reports whether dispose has been called on this model.
     */
    public boolean isDisposed();

    public void dispose();
    
    public void addGenericListener(IListener listener);

    public void removeGenericListener(IListener listener);

    public boolean isModelingAllFlows();

}
