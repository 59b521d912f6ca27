/*
 * Keeps a component sync model's repositories, workspace sync contexts and component sync contexts
 * in line with the loaded workspaces and component syncs that its manager reports. execute builds
 * a fresh context for each loaded workspace connection and for each sync that matches one. It
 * reconciles these with copies of the model's sets through ComponentConflictUtil.update and three
 * matching rules, then initializes added component contexts and disposes removed ones. Finally it
 * installs the copies in the model and queues add and remove events. The static create attaches a
 * single context by hand, and updateComponentContexts does the locked initialization and refresh
 * work for both paths.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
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
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IChangeSetHandle;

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
     * Set by update before the operation runs; execute reads it without a null check.
     */
    ComponentSyncModel model;
    public ComponentSyncModelUpdateOperation(DilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
    }
    public void update(ComponentSyncModel model) {
        this.model = model;
    }
    protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        Collection<IWorkspaceConnection> workspaces = model.getComponentSyncManager().getLoadedWorkspaces();
        ComponentSyncInfo[] syncs = model.getComponentSyncManager().getComponentSyncs();
        // Working copies of the model's current sets; they go through the reconciliation calls
        // below and are then assigned back to the model in place of its collections.
        Set<IWorkspaceSyncContext> workspaceConts = new HashSet<IWorkspaceSyncContext>(model.workspaceContexts);
        Set<IComponentSyncContext> componentConts = new HashSet<IComponentSyncContext>(model.componentContexts);
        Set<ITeamRepository> repos = new HashSet<ITeamRepository>(model.teamRepositories);
        Set<IWorkspaceSyncContext> newWorkspaceConts = Collections.synchronizedSet(new HashSet<IWorkspaceSyncContext>());
        Set<IComponentSyncContext> newComponentConts = Collections.synchronizedSet(new HashSet<IComponentSyncContext>());
        Set<ITeamRepository> newRepos = new HashSet<ITeamRepository>();
        final Map<IWorkspaceConnection, WorkspaceSyncContext> newConnection2WorkspaceCont = new HashMap<IWorkspaceConnection, WorkspaceSyncContext>();

        SubMonitor progress = SubMonitor.convert(monitor, workspaces.size());
        for (Iterator iterator = workspaces.iterator(); iterator.hasNext();) {
            IWorkspaceConnection wc = (IWorkspaceConnection) iterator.next();
            ConnectionFacade wri;
            {
                // With no current incoming collaboration the facade wraps the workspace connection
                // itself; otherwise it is built from the descriptor and its connection is fetched
                // now, with any failure ignored so the workspace still gets a context.
                ConnectionDescriptor c = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(wc);
                if (c == null) {
                    wri = new ConnectionFacade(wc);
                } else {
                    wri = new ConnectionFacade(c, ModelUtil.phantomRepositoryResolutionAllowed);
                    try {
                        wri.getConnection(progress.newChild(1));
                    } catch (TeamRepositoryException ignore) {
                    }
                }
            }
            ConnectionFacade wro;
            {
                // Same rule for the outgoing side, resolved on its own, so the incoming and
                // outgoing facades can come from different sources.
                ConnectionDescriptor c = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(wc);
                if (c == null) {
                    wro = new ConnectionFacade(wc);
                } else {
                    wro = new ConnectionFacade(c, ModelUtil.phantomRepositoryResolutionAllowed);
                    try {
                        wro.getConnection(progress.newChild(1));
                    } catch (TeamRepositoryException ignore) {
                    }
                }
            }
            // Each loaded workspace gets a new context, which is recorded in the new set and in
            // the connection map; its repository goes into newRepos, where duplicates collapse.
            WorkspaceSyncContext wsc = new WorkspaceSyncContext(model, wc.teamRepository(), wc, wri, wro);
            newWorkspaceConts.add(wsc);
            newConnection2WorkspaceCont.put(wc, wsc);
            newRepos.add(wc.teamRepository());
        }
        for (int i = 0; i < syncs.length; i++) {
            ComponentSyncInfo info = syncs[i];
            // A sync whose local connection is not among the loaded workspaces finds no context
            // and gets no component context.
            WorkspaceSyncContext wsc = newConnection2WorkspaceCont.get(info.getLocal());
            if (wsc != null) {
                ComponentSyncContext csc = ComponentSyncContext.create(info, model, model.getEventManager(), new ItemCache(), wsc);
                newComponentConts.add(csc);
            }
        }

        // Records each matched workspace pair, keyed by the second argument of updateSameItem; the
        // reparenting loop below looks up an added component context's parent here.
        final Map<IWorkspaceSyncContext, IWorkspaceSyncContext> updates = new HashMap<IWorkspaceSyncContext, IWorkspaceSyncContext>();
        ComponentConflictUtil.UpdateItem wUpdateItem = new ComponentConflictUtil.UpdateItem() {
            public void updateSameItem(Object object, Object other) {
                updates.put((IWorkspaceSyncContext) other, (IWorkspaceSyncContext) object);
            }

            // Two workspace contexts match only when the repository, the local connection and both
            // remote facades are equal.
            public boolean sameItem(Object object, Object other) {
                WorkspaceSyncContext wsc1 = (WorkspaceSyncContext) object;
                WorkspaceSyncContext wsc2 = (WorkspaceSyncContext) other;
                ConnectionFacade wsc1ri = wsc1.getRemoteIncomingConnectionDescriptor();
                ConnectionFacade wsc2ri = wsc2.getRemoteIncomingConnectionDescriptor();
                ConnectionFacade wsc1ro = wsc1.getRemoteOutgoingConnectionDescriptor();
                ConnectionFacade wsc2ro = wsc2.getRemoteOutgoingConnectionDescriptor();

                if (wsc1.teamRepository().equals(wsc2.teamRepository()) &&
                        wsc1.getLocal().equals(wsc2.getLocal()) &&
                        wsc1ri.equals(wsc2ri) &&
                        wsc1ro.equals(wsc2ro))
                    return true;
                return false;
            }
        };
        // Reconciles the old and new workspace copies; every match reported through updateSameItem
        // lands in the updates map.
        ComponentConflictUtil.update(workspaceConts, newWorkspaceConts, wUpdateItem);
        ComponentConflictUtil.UpdateItem cUpdateItem = new ComponentConflictUtil.UpdateItem() {
            public void updateSameItem(Object object, Object other) { }

            public boolean sameItem(Object object, Object other) {
                ComponentSyncContext csc1 = (ComponentSyncContext) object;
                ComponentSyncContext csc2 = (ComponentSyncContext) other;
                // Component contexts match when their ComponentSyncInfo objects are equal; a match
                // needs no further work.
                return csc1.info.equals(csc2.info);
            }
        };
        ComponentConflictUtil.update(componentConts, newComponentConts, cUpdateItem);
        // Added component contexts point at a workspace context built in this run; when that
        // parent appears as a key in updates, the context is switched to the paired context,
        // otherwise the parent is left as is.
        for (Iterator iterator = cUpdateItem.getAdditions().iterator(); iterator.hasNext();) {
            ComponentSyncContext csc = (ComponentSyncContext) iterator.next();
            IWorkspaceSyncContext parent = (IWorkspaceSyncContext) updates.get(csc.parent);
            if (parent != null)
                csc.parent = parent;
        }
        
        ComponentConflictUtil.UpdateItem tUpdateItem = new ComponentConflictUtil.UpdateItem() {
            public void updateSameItem(Object object, Object other) { }

            public boolean sameItem(Object object, Object other) {
                return object.equals(other);
            }
        };
        ComponentConflictUtil.update(repos, newRepos, tUpdateItem);
        // Added contexts are initialized and removed ones disposed before the model's collections
        // are replaced and before any event is queued.
        updateComponentContexts(model, cUpdateItem.getAdditions(), cUpdateItem.getRemovals(), monitor);

        model.teamRepositories = repos;
        model.workspaceContexts = workspaceConts;
        model.componentContexts = componentConts;

        // Events are queued only for non-empty changes: repositories first, then workspace
        // contexts, then component contexts. Add events carry the additions as the new value with
        // a null old value, and remove events carry the reverse.
        if (!tUpdateItem.getAdditions().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", this, "teamRepositories", null, tUpdateItem.getAdditions())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!tUpdateItem.getRemovals().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyRemoveMany", this, "teamRepositories", tUpdateItem.getRemovals(), null)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!wUpdateItem.getAdditions().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", this, "workspaceSyncContexts", null, wUpdateItem.getAdditions())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!wUpdateItem.getRemovals().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyRemoveMany", this, "workspaceSyncContexts", wUpdateItem.getRemovals(), null)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!cUpdateItem.getAdditions().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", this, "componentSyncContexts", null, cUpdateItem.getAdditions())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!cUpdateItem.getRemovals().isEmpty()) {
            model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyRemoveMany", this, "componentSyncContexts", cUpdateItem.getRemovals(), null)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Attaches one component context to the model under the given parent and initializes it at
     * once, outside execute's reconciliation.
     */
    public static IComponentSyncContext create(ComponentSyncModel model, ComponentSyncInfo info, IMultiComponentSyncContext parent, IProgressMonitor monitor) {
        if (parent instanceof IBaselineSetSyncContext) {
            // A model allows only one baseline set context: the same parent may be passed again,
            // but a different parent after one is set throws IllegalStateException.
            if ((model.baselineSetSyncContext != null && model.baselineSetSyncContext != parent))
                throw new IllegalStateException();
            model.baselineSetSyncContext = (IBaselineSetSyncContext) parent;
        } else if (parent instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) parent;
            // A workspace parent is registered only if the model has no context yet for its local
            // connection; in that case the context itself and, if new, its repository are
            // announced.
            if (model.getWorkspaceSyncContext(wsc.getLocal()) == null)
            {
                model.workspaceContexts.add(wsc);
                ITeamRepository repository = wsc.teamRepository();
                // Set.add returns false for a repository already present, so its event is queued
                // only the first time it is seen.
                if (model.teamRepositories.add(repository))
                    model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", model, "teamRepositories", null, Collections.singletonList(repository))); //$NON-NLS-1$ //$NON-NLS-2$
                model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", model, "workspaceSyncContexts", null, Collections.singletonList(parent))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            // Any other parent becomes the model's single multi context; unlike the baseline case,
            // a second call throws even with the same parent.
            if (model.multiContext != null)
                throw new IllegalStateException();
            model.multiContext = parent;
        }
        ComponentSyncContext context = ComponentSyncContext.create(info, model, model.getEventManager(), new ItemCache(), parent);
        context.init();
        model.componentContexts.add(context);
        // The context is added and announced first, then set up through updateComponentContexts
        // with nothing to dispose.
        model.queueEvent(new PropertyChangeEvent(model, "com.ibm.team.repository.PropertyAddMany", model, "componentSyncContexts", null, Collections.singletonList(context))); //$NON-NLS-1$ //$NON-NLS-2$
        updateComponentContexts(model, Collections.singletonList(context), Collections.EMPTY_LIST, monitor);
        return context;
    }


    /**
     * Disposes one group of contexts and initializes another while holding the model lock; a file
     * system or repository failure becomes an error status instead of an exception.
     */
    public static IStatus updateComponentContexts(ComponentSyncModel model, Collection<IComponentSyncContext> initContexts, Collection<IComponentSyncContext> disposeContexts, IProgressMonitor monitor) {
        try {
            model.acquire();

            try {
                // The task starts at 100 units: one for collecting change sets, one for the link
                // summary and ten after initialization. The remainder is then reset to one unit
                // per context for the refreshes.
                SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(Messages.ComponentSyncModel_28, initContexts.size()),  100);
                for (Iterator i = disposeContexts.iterator(); i.hasNext(); ) {
                    IComponentSyncContext c = (IComponentSyncContext) i.next();
                    c.dispose();
                }
                Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(initContexts, false, progress.newChild(1));
                // A fresh QueryCache is installed for this pass and primed with link summaries;
                // the outer finally clears it again.
                model.cache = new QueryCache();
                model.cache.getChangeSetLinkSummary(changeSets, progress.newChild(1));
                // Every context is initialized and has its local change and conflict sources
                // updated before any refresh starts.
                for (Iterator i = initContexts.iterator(); i.hasNext(); ) {
                    IComponentSyncContext c = (IComponentSyncContext) i.next();
                    ((ComponentSyncContext)c).init();
                    c.getLocalChangeSource().update();
                    c.getLocalConflictSource().update();
                }
                progress.worked(10);
                progress.setWorkRemaining(initContexts.size());

                // Refreshes run one per context, with the component name as the subtask; three
                // contexts, for example, share the three reset units, one each.
                for (Iterator i = initContexts.iterator(); i.hasNext();) {
                    IComponentSyncContext c = (IComponentSyncContext) i.next();
                    progress.subTask(NLS.bind(Messages.ComponentSyncModel_29, c.getComponent().getName()));
                    c.refresh(true, progress.newChild(1));
                }

            } catch (FileSystemException e) {
                return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "Could not initialize component sync context", e); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "Could not initialize component sync context", e); //$NON-NLS-1$
            } finally {
                monitor.done();
            }
        } finally {
            // The cache is dropped and the lock released even when an exception other than the two
            // caught ones escapes.
            model.cache = null;
            model.release();
        }
        return Status.OK_STATUS;
    }

}
