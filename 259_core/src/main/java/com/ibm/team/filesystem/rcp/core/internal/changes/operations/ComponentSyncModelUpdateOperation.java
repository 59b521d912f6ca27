/*
 * Rebuilds a ComponentSyncModel's workspace, component and repository contexts from the workspaces
 * and component syncs its sync manager currently knows, and merges them into the live model.
 * execute builds fresh contexts and matches them against copies of the model's sets through
 * ComponentConflictUtil.update, with one UpdateItem per kind. It then disposes removed component
 * contexts and initializes added ones through updateComponentContexts. Finally it swaps the merged
 * sets into the model and queues add/remove events. The static create registers a single component
 * context directly in the model and runs the same refresh for it alone.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ItemCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ComponentSyncModelUpdateOperation extends FileSystemOperation {
    
    /**
     * Target of the next execute; update must set it first, since execute dereferences it
     * immediately.
     */
    ComponentSyncModel model;
    
    public ComponentSyncModelUpdateOperation(DilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
        
    }
    
    /**
     * Only records the model; no work happens until the operation runs and calls execute.
     */
    public void update(ComponentSyncModel model) {
        this.model = model;
    }
    
    @Override
    protected void execute(final IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // Both snapshots are read once, so workspaces or syncs that appear in the manager after
        // this point are not part of this pass.
        Collection<IWorkspaceConnection> loaded = model.getComponentSyncManager().getLoadedWorkspaces();
        ComponentSyncInfo[] infos = model.getComponentSyncManager().getComponentSyncs();
        
        // 1. Compute new model elements
        final Set<IWorkspaceSyncContext> workspaceContexts = new HashSet<IWorkspaceSyncContext>(model.workspaceContexts);
        // Working copies of the live sets; the merge below edits these copies, and the model sees
        // them only after the component contexts have been refreshed.
        final Set<IComponentSyncContext> componentContexts = new HashSet<IComponentSyncContext>(model.componentContexts);
        final Set<ITeamRepository> teamRepositories = new HashSet<ITeamRepository>(model.teamRepositories);
        
        // Candidate contexts built from scratch on every run; they are compared against the copies
        // rather than added to the model directly.
        final Set<IWorkspaceSyncContext> newWorkspaceContexts = Collections.synchronizedSet(new HashSet<IWorkspaceSyncContext>());
        final Set<IComponentSyncContext> newComponentContexts = Collections.synchronizedSet(new HashSet<IComponentSyncContext>());
        final Set<ITeamRepository> newTeamRepositories = new HashSet<ITeamRepository>();
        // Lets each component sync below find the workspace context built for its local
        // connection.
        final Map<IWorkspaceConnection, WorkspaceSyncContext> newConnection2WorkspaceContext = new HashMap<IWorkspaceConnection, WorkspaceSyncContext>();
        
        // One WorkspaceSyncContext per loaded workspace connection, paired with the workspace it
        // collaborates with.
        for (Iterator iterator = loaded.iterator(); iterator.hasNext();) {
            IWorkspaceConnection wc = (IWorkspaceConnection) iterator.next();
            IConnection collaboration = null;
            
            // Figure out the effective collaboration (used for incoming/outgoing computation)
            IFlowTable flowTable = wc.getFlowTable();
            // Only a current accept flow whose node is a workspace gives a collaboration; any
            // other flow node, or no flow, falls through to the null check below.
            IFlowEntry entry = flowTable.getCurrentAcceptFlow();
            if (entry != null && entry.getFlowNode() instanceof IWorkspaceHandle) {
                IWorkspaceHandle  collaborationHandle = (IWorkspaceHandle) entry.getFlowNode();
                String remoteRepositoryURI = entry.getRemoteRepositoryURI();
                UUID remoteRepositoryUUID = entry.getRemoteRepositoryIdentifier();
                ITeamRepository repo = null;
                // Repository lookup is chosen by what the flow entry carries: no URI means the
                // flow target is in the same repository as the local workspace, a URI alone is
                // looked up by URI, and a URI with a UUID is looked up by both.
                if (remoteRepositoryURI == null) {
                    repo = wc.teamRepository();
                } else if (remoteRepositoryUUID == null) {
                    repo = RepositoryUtils.getTeamRepository(remoteRepositoryURI);
                } else {
                    repo = RepositoryUtils.getTeamRepository(remoteRepositoryURI, remoteRepositoryUUID);
                }
                collaboration = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(collaborationHandle, monitor);
            }
            // Without a usable flow target the workspace is compared against itself, so
            // incoming/outgoing is computed relative to the same connection.
            if (collaboration == null) {
                collaboration = wc;
            }
            
            // Built with the local workspace's repository, whether or not the collaboration lives
            // in another repository.
            WorkspaceSyncContext wsc = new WorkspaceSyncContext(model, wc.teamRepository(), wc, collaboration, null);
            newWorkspaceContexts.add(wsc);
            newConnection2WorkspaceContext.put(wc, wsc);
            newTeamRepositories.add(wc.teamRepository());
        }
        for (ComponentSyncInfo info : infos) {

            if (info.getLocalConnection() != null) {
                info.getLocalConnection().teamRepository();
            } else {
                info.getRemote().teamRepository();
            }
            
            // Null when the sync's local side is not among the loaded connections, in which case
            // the component context is created with a null parent.
            WorkspaceSyncContext wsc = newConnection2WorkspaceContext.get(info.getLocal());

            // Each candidate gets its own empty ItemCache; nothing is shared with the live context
            // it may later be matched to.
            ComponentSyncContext context = ComponentSyncContext.create(info, model, model.getEventManager() , new ItemCache(), wsc);
            newComponentContexts.add(context);
        }
        
        
        // 2 Merge into "live" model elements
        Map<IWorkspaceSyncContext, IWorkspaceSyncContext> updates = new HashMap<IWorkspaceSyncContext, IWorkspaceSyncContext>();
        
        // Workspace contexts match on repository, local and remote connection; matches are not
        // merged at once but remembered for patching component parents.
        ComponentConflictUtil.UpdateItem wUpdateItem = new ComponentConflictUtil.UpdateItem() {
            
            // Records the second argument as key and the first as value, so a component whose
            // parent is the second can later be re-pointed to the first.
            @Override
            public void updateSameItem(Object object, Object other) {
                // Defer
                updates.put((IWorkspaceSyncContext) other, (IWorkspaceSyncContext)object);
            }
            
            @Override
            public boolean sameItem(Object object, Object other) {
                WorkspaceSyncContext wsc1 = (WorkspaceSyncContext) object;
                WorkspaceSyncContext wsc2 = (WorkspaceSyncContext) other;

                // Field-wise comparison instead of equals, so two separately built contexts for
                // the same workspace pair count as the same item.
                if (wsc1.repo.equals(wsc2.repo) && wsc1.local.equals(wsc2.local) && wsc1.remote.equals(wsc2.remote)) {
                    return true;
                }
                return false;
            }
        };
        // Merges the candidates into the working copy of workspace contexts; additions, removals
        // and matched pairs are kept by wUpdateItem for the steps below.
        ComponentConflictUtil.update(workspaceContexts, newWorkspaceContexts, wUpdateItem);
        ComponentConflictUtil.UpdateItem cUpdateItem = new ComponentConflictUtil.UpdateItem() {
            
            @Override
            public void updateSameItem(Object object, Object other) {
                // Nothing to update in common
            }
            
            @Override
            public boolean sameItem(Object object, Object other) {
                ComponentSyncContext csc1 = (ComponentSyncContext) object;
                ComponentSyncContext csc2 = (ComponentSyncContext) other;
                // Component contexts are identified solely by their ComponentSyncInfo, so an
                // unchanged sync keeps its live context and its state.
                return csc1.info.equals(csc2.info);
            }
        };
        ComponentConflictUtil.update(componentContexts, newComponentContexts, cUpdateItem);
        
        // Patch any components that refer to the updated workspace contexts
        for (Object addition : cUpdateItem.getAdditions()) {
            // Additions are ComponentSyncContext instances created above, so the cast holds for
            // everything this method passes in.
            ComponentSyncContext csc = (ComponentSyncContext)addition;
            // A new component's parent is a freshly built workspace context; when that context
            // matched an existing one, the mapped context is used instead.
            IWorkspaceSyncContext parent = updates.get(csc.parent);
            // No mapping means the parent was itself a new addition, or null, and is kept as is.
            if (parent != null) {
                csc.parent = parent;
            }
        }
        ComponentConflictUtil.UpdateItem tUpdateItem = new ComponentConflictUtil.UpdateItem() {
            
            @Override
            public void updateSameItem(Object object, Object other) {
                // Nothing to update in common
            }
            
            @Override
            public boolean sameItem(Object object, Object other) {
                // Repositories are compared by plain equals, so the same repository reached
                // through several workspaces is counted once.
                return object.equals(other);
            }
        };
        // Only repository additions and removals are used afterwards, for the events below.
        ComponentConflictUtil.update(teamRepositories, newTeamRepositories, tUpdateItem);

        // 3. Refresh on contexts
        updateComponentContexts(model, cUpdateItem.getAdditions(), cUpdateItem.getRemovals(), monitor);

        // 4. Update event queue (including structure changes)
        model.teamRepositories = teamRepositories;
        // The sets are replaced only after updateComponentContexts, so listeners never see added
        // contexts that have not yet been initialized.
        model.workspaceContexts = workspaceContexts;
        model.componentContexts = componentContexts;
        
        // One bulk event per kind and direction, and only when that list is non-empty, so an
        // unchanged model queues nothing.
        if (!tUpdateItem.getAdditions().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model,
                    "com.ibm.team.repository.PropertyAddMany", this, "teamRepositories", null, tUpdateItem.getAdditions())); //$NON-NLS-1$ //$NON-NLS-2$
            
        }
        if (!tUpdateItem.getRemovals().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model,
                    "com.ibm.team.repository.PropertyRemoveMany", this, "teamRepositories", tUpdateItem.getRemovals(), null)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!wUpdateItem.getAdditions().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model,
                    "com.ibm.team.repository.PropertyAddMany", this, "workspaceSyncContexts", null, wUpdateItem.getAdditions())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!wUpdateItem.getRemovals().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model,
                    "com.ibm.team.repository.PropertyRemoveMany", this, "workspaceSyncContexts", wUpdateItem.getRemovals(), null)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!cUpdateItem.getAdditions().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model,
                    "com.ibm.team.repository.PropertyAddMany", this, "componentSyncContexts", null, cUpdateItem.getAdditions())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!cUpdateItem.getRemovals().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model,
                    "com.ibm.team.repository.PropertyRemoveMany", this, "componentSyncContexts", cUpdateItem.getRemovals(), null)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Registers one component context in the model under a given parent and refreshes it, instead
     * of running a full rebuild. The parent kind decides the bookkeeping: a baseline set context
     * and a plain multi-component context may each be set only once per model, and a workspace
     * context is added only if the model has none for its local workspace. The context is
     * initialized, added, announced with an event and then refreshed before it is returned.
     */
    public static IComponentSyncContext create(final ComponentSyncModel model, ComponentSyncInfo info, IMultiComponentSyncContext workspaceContext, IProgressMonitor monitor) {

        if (workspaceContext instanceof IBaselineSetSyncContext) {
            // Passing the same baseline set context again is allowed; a different one while one is
            // set throws IllegalStateException.
            if (model.baselineSetSyncContext != null && model.baselineSetSyncContext != workspaceContext) {
                throw new IllegalStateException(); // Only one baseline set sync context
            }
            model.baselineSetSyncContext = (IBaselineSetSyncContext) workspaceContext;
        } else if (workspaceContext instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) workspaceContext;
            // An existing context for the same local workspace is kept, and no workspace event is
            // queued in that case.
            if (model.getWorkspaceSyncContext(wsc.getLocal()) == null) {
               model.workspaceContexts.add(wsc);
                
                ITeamRepository repo = wsc.teamRepository();
                // Set.add returns true only for a repository not yet in the model, so its event is
                // queued once per repository.
                if (model.teamRepositories.add(repo)) {
                    model.queueEvent(new PropertyChangeEvent(model,
                            "com.ibm.team.repository.PropertyAddMany", model, "teamRepositories", null, Collections.singletonList(repo))); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                model.queueEvent(new PropertyChangeEvent(model,
                        "com.ibm.team.repository.PropertyAddMany", model, "workspaceSyncContexts", null, Collections.singletonList(workspaceContext))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            // Unlike the baseline case, any second multi context throws, even the same instance.
            if (model.multiContext != null) {
                throw new IllegalStateException(); // Only one multi component sync context
            }
            model.multiContext = workspaceContext;
        }
        
        if (info.getLocalConnection() != null) {
            info.getLocalConnection().teamRepository();
        } else {
            info.getRemote().teamRepository();
        }
        
        // Unlike execute, the parent here is the passed-in context, so it need not be a workspace
        // context.
        ComponentSyncContext context = ComponentSyncContext.create(info, model, model.getEventManager() ,new ItemCache(), workspaceContext);
        context.init();
        model.componentContexts.add(context);

        // Queued before the refresh below, so the event is already pending while the context's
        // changes are computed.
        model.queueEvent(new PropertyChangeEvent(model,
                "com.ibm.team.repository.PropertyAddMany", model, "componentSyncContexts", null, Collections.singletonList(context))); //$NON-NLS-1$ //$NON-NLS-2$

        // Start updating changes and run
        updateComponentContexts(model, Collections.singletonList(context), Collections.EMPTY_LIST, monitor);
        return context;
    }


    /**
     * Update the model. Note that structure changes are not performed.
     * @param model
     * @param initContexts
     * @param disposeContexts
     * @param monitor
     */
    public static IStatus updateComponentContexts(ComponentSyncModel model, Collection<IComponentSyncContext> initContexts, Collection<IComponentSyncContext> disposeContexts, IProgressMonitor monitor) {
        // Holds the model lock for the whole update; the outer finally clears the query cache and
        // releases the lock even when initialization fails.
        try {
            model.acquire();
            
            try {
                // Work is split 1 unit for collecting change sets, 1 for prefetching their link
                // summaries and 98 for the per-context loop.
                SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(Messages.ComponentSyncModel_28, initContexts.size()), 100); 

                // Disposal runs before any initialization, so removed contexts are torn down
                // before new ones start using the shared cache.
                for (IComponentSyncContext context : disposeContexts) {
                    // Remove any context that has changed
                    context.dispose();
                }
                
                // Clear the query cache and fetch the items for all relevant change sets
                {
                    // Gathers the change sets that come after each initialized context's basis so
                    // their links can be fetched in one batch instead of per context.
                    Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(initContexts, false, progress.newChild(1));
                    // A fresh QueryCache per call; it lives only for this update and is set back
                    // to null in the outer finally.
                    model.cache = new QueryCache();
                    model.cache.getChangeSetLinkSummary(changeSets, progress.newChild(1));
                }

                SubMonitor loopProgress = progress.newChild(98);
                for (IComponentSyncContext context : initContexts) {
                    
                    // Each context gets one unit of the loop's share, subdivided into 100: 10 for
                    // init and local change update, 90 for the refresh.
                    SubMonitor iterProgress = loopProgress.newChild(1).setWorkRemaining(100);
                    
                    // Init for new/changed contexts and refresh them
                    progress.subTask(NLS.bind(Messages.ComponentSyncModel_29, context.getComponent().getName())); 
                    ((ComponentSyncContext)context).init();
                    // The local change source is brought up to date before refresh so that the
                    // refresh works with current local changes.
                    context.getLocalChangeSource().update();
                    iterProgress.worked(10);
                    context.refresh(true, iterProgress.newChild(90));
                    iterProgress.done();
                }
                loopProgress.done();
                
            } catch (FileSystemClientException e) {
                // Failures become an ERROR status with code 602 instead of an exception; contexts
                // already initialized stay initialized.
                return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e); //$NON-NLS-1$
            } finally {
                monitor.done();
            }
        } finally {
            // Runs after monitor.done and after any error status has been built, so the cache
            // never outlives the lock.
            model.cache = null;
            model.release();
        }
        return Status.OK_STATUS;
    }

}
