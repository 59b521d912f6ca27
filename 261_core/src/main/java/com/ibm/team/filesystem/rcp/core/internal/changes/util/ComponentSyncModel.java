/*
 * Keeps one shared model of synchronization contexts: workspace contexts keyed by local workspace
 * connection, component contexts keyed by ComponentSyncInfo, and the set of team repositories
 * those workspaces use. The model listens to the component sync manager's "loadedWorkspaces" and
 * "componentSyncs" events in handleEvents, creates or removes contexts to match, and queues
 * property change events for its own listeners. Newly created or removed component contexts are
 * handed to a background UpdateContextJob that batches their initialization and disposal. init,
 * refresh and that job each bracket their work with acquire()/release(), and the job and a full
 * refresh fill the shared QueryCache field only while they run. deliver turns selected sync
 * elements into calls on a deliver operation.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAcceptListener;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineSetSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IMultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ItemCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class ComponentSyncModel extends EventSource implements IComponentSyncModel, IListener {

    /**
     * Boolean.getBoolean reads the named system property once, at class load; it is true only when
     * the property is set to "true", ignoring case, and false when the property is absent.
     */
    public final static boolean DEGRADED_NOCHANGES = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noChanges");
    public final static boolean DEGRADED_NOWORKITEMS = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noWorkItems");

    /**
     * Set only by getInstance and cleared only by clear(), both of which hold the class lock while
     * touching it.
     */
    static ComponentSyncModel INSTANCE;

    /**
     * Builds the model lazily under the class lock, so concurrent callers get one instance. With
     * "hide_empty_baselines" false, the flags are baseline info, replaced-component info and empty
     * baselines; with it true, empty baselines are left out. requestInit schedules the init job
     * before INSTANCE is assigned, and later calls return the same object without scheduling
     * again.
     */
    public static synchronized IComponentSyncModel getInstance() {
        if (INSTANCE == null) {
            IActiveWorkspaceManager activeWorkspaceManager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
            Preferences preferences = FileSystemResourcesPlugin.getDefault().getPluginPreferences();
            boolean hideEmptyBaselines = preferences.getBoolean("hide_empty_baselines"); //$NON-NLS-1$
            int compareToFlags = WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO | WorkspaceComparisonFlags.INCLUDE_REPLACED_COMPONENT_INFO;
            if (!hideEmptyBaselines) {
                compareToFlags |= WorkspaceComparisonFlags.INCLUDE_EMPTY_BASELINES;
            }
            int maxChangesPerChangeSet = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt("max_changes_per_change_set"); //$NON-NLS-1$
            ComponentSyncModel rcpModel = new ComponentSyncModel(activeWorkspaceManager, compareToFlags, maxChangesPerChangeSet);
            rcpModel.requestInit();
            INSTANCE = rcpModel;
        }
        return INSTANCE;
    }

    /**
     * The source of the "loadedWorkspaces" and "componentSyncs" events handled in handleEvents;
     * init registers this model on it.
     */
    ComponentSyncManager syncManager;
    LocalSynchronizationManager localSynchronizationManager;
    EventManager eventManager;
    IMultiComponentSyncContext multiContext = null;
    /**
     * Each map is a synchronizedMap, but any iteration over its values locks the map explicitly,
     * as the wrapper requires.
     */
    Map<IWorkspaceConnection, IWorkspaceSyncContext> workspaceContexts = Collections.synchronizedMap(new HashMap<IWorkspaceConnection, IWorkspaceSyncContext>());
    Map<ComponentSyncInfo, IComponentSyncContext> componentContexts = Collections.synchronizedMap(new HashMap<ComponentSyncInfo, IComponentSyncContext>());;
    /**
     * Holds the distinct repositories of the registered workspace contexts; add and
     * remove(IWorkspaceSyncContext) fire "teamRepositories" events only when membership actually
     * changes.
     */
    Set<ITeamRepository> teamRepositories = Collections.synchronizedSet(new HashSet<ITeamRepository>());;
    /**
     * At most one baseline-set context; once set, getMultiComponentSyncContexts returns it alone.
     */
    IBaselineSetSyncContext baselineSetSyncContext;
    /**
     * A full refresh rebuilds the query cache and marks active activities dirty only while this
     * field is null.
     */
    public volatile CompareInput input;
    volatile int compareToFlags;
    volatile int maxChangesPerChangeSet;
    ListenerList acceptListeners = new ListenerList();
    /**
     * Guards requestInit so the init job is scheduled at most once per model.
     */
    boolean requestInit;
    volatile boolean isDisposed;
    UpdateContextJob contextJob;
    /**
     * Non-null only inside UpdateContextJob.run and inside a full refresh; both set it to null in
     * a finally block.
     */
    QueryCache cache;

    /**
     * Uses no active workspace manager, includes empty baselines, and passes -1 as the change
     * limit; unlike getInstance, it does not call requestInit.
     */
    public ComponentSyncModel() {
        this(null, WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO | WorkspaceComparisonFlags.INCLUDE_EMPTY_BASELINES
                | WorkspaceComparisonFlags.INCLUDE_REPLACED_COMPONENT_INFO, -1);
    }

    /**
     * Only wires up the collaborators, each receiving this model; nothing is started, so a caller
     * must still run requestInit or init.
     */
    public ComponentSyncModel(IActiveWorkspaceManager activeWorkspaceManager, int compareToFlags, int maxChangesPerChangeSet) {
        localSynchronizationManager = new LocalSynchronizationManager(this);
        syncManager = new ComponentSyncManager();
        contextJob = new UpdateContextJob(this);
        eventManager = new EventManager(this, activeWorkspaceManager);
        this.compareToFlags = compareToFlags;
        this.maxChangesPerChangeSet = maxChangesPerChangeSet;
    }

    /**
     * Batches init and dispose requests for component contexts and handles them in one background
     * run; both pending lists are guarded by the lock on initContexts.
     */
    static class UpdateContextJob extends Job {

        ComponentSyncModel model;
        List<IComponentSyncContext> initContexts = new ArrayList<IComponentSyncContext>();
        List<IComponentSyncContext> disposeContexts = new ArrayList<IComponentSyncContext>();

        /**
         * Sentinels compared by identity in requestUpdate; any other type object queues nothing
         * but still schedules the job.
         */
        public final static Object INIT = new Object();
        public final static Object DISPOSE = new Object();

        public UpdateContextJob(ComponentSyncModel model) {
            super(Messages.ComponentSyncModel_22);
            this.model = model;
        }

        /**
         * Each call schedules the job. Requests that arrive while a run is in progress stay in the
         * lists for the next run, because run snapshots the lists before working.
         */
        public void requestUpdate(IComponentSyncContext context, Object type) {
            synchronized (initContexts) {
                if (type == INIT)
                    initContexts.add(context);
                if (type == DISPOSE)
                    disposeContexts.add(context);
            }
            schedule();
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                model.acquire();
                List<IComponentSyncContext> initContexts = null;
                List<IComponentSyncContext> disposeContexts = null;
                synchronized (this.initContexts) {
                    initContexts = new ArrayList<IComponentSyncContext>(this.initContexts);
                    this.initContexts.clear();
                    disposeContexts = new ArrayList<IComponentSyncContext>(this.disposeContexts);
                    this.disposeContexts.clear();
                }
                // A context both created and removed in the same batch is only disposed; for
                // example, init [A, B] with dispose [B] initializes A alone.
                initContexts.removeAll(disposeContexts);
                try {
                    // Each context gets 100 units of work: 10 for the local change update and 90
                    // for the refresh.
                    monitor.beginTask(NLS.bind(Messages.ComponentSyncModel_28, initContexts.size()), initContexts.size() * 100);
                    for (IComponentSyncContext context : disposeContexts) {
                        context.dispose();
                    }
                    Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(initContexts, false, null);
                    model.cache = new QueryCache();
                    model.cache.getChangeSetLinkSummary(changeSets, null);
                    for (IComponentSyncContext context : initContexts) {
                        // Re-checks the live dispose list, because a context may be removed after
                        // the snapshot; it is skipped here and disposed on the next run.
                        synchronized (this.initContexts) {
                            if (this.disposeContexts.contains(context)) {
                                //context disposed, don't init
                                monitor.worked(100);
                                continue;
                            }
                        }
                        monitor.subTask(NLS.bind(Messages.ComponentSyncModel_29, context.getComponent().getName()));
                        context.getLocalChangeSource().update();
                        monitor.worked(10);
                        context.refresh(true, new SubProgressMonitor(monitor, 90));
                    }
                } catch (FileSystemClientException e) {
                    return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e); //$NON-NLS-1$
                } catch (TeamRepositoryException e) {
                    return FileSystemStatus.getStatusFor(IStatus.ERROR, 602, "Could not initialize component sync context", e); //$NON-NLS-1$
                } finally {
                    monitor.done();
                }
            } finally {
                model.cache = null;
                model.release();
            }
            return Status.OK_STATUS;
        }

    }

    /**
     * A second call throws IllegalStateException. The job polls every 100 ms until the plug-in
     * bundle has left the STARTING state; an interrupt ends the wait early and init goes ahead.
     * Errors are reported with status code 601.
     */
    void requestInit() {
        if (requestInit)
            throw new IllegalStateException();

        requestInit = true;
        Job init = new Job(Messages.ComponentSyncModel_0) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // wait() needs the monitor of the object it is called on, which here is the
                // anonymous job.
                synchronized (this) {
                    Bundle bundle = FileSystemResourcesPlugin.getDefault().getBundle();
                    while ((bundle.getState() & Bundle.STARTING) != 0) {
                        try {
                            this.wait(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }

                try {
                    init(monitor);
                } catch (FileSystemClientException e) {
                    return FileSystemStatus.getStatusFor(IStatus.ERROR, 601, "Could not initialize component sync context", e); //$NON-NLS-1$
                } catch (TeamRepositoryException e) {
                    return FileSystemStatus.getStatusFor(IStatus.ERROR, 601, "Could not initialize component sync context", e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }

        };
        init.schedule();
    }

    /**
     * Registers this model on the sync manager before calling syncManager.init(), so the model is
     * already listening when the manager initializes. Progress is split 30 for the manager and 70
     * for the contexts. Each existing context is refreshed and then has its local changes updated,
     * and the local synchronization manager is initialized only after every context. release()
     * runs in the finally block even if a step throws.
     */
    public void init(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        try {
            acquire();
            monitor.beginTask(Messages.ComponentSyncModel_3, 100);
            syncManager.addGenericListener("loadedWorkspaces", this); //$NON-NLS-1$
            syncManager.addGenericListener("componentSyncs", this); //$NON-NLS-1$
            syncManager.init();
            monitor.worked(30);
            IComponentSyncContext contexts[] = getComponentSyncContexts();
            SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 70);
            try {
                subMonitor.beginTask(Messages.ComponentSyncModel_4, contexts.length);
                for (int i = 0; i < contexts.length; i++) {
                    contexts[i].refresh(true, new SubProgressMonitor(monitor, 1));
                    contexts[i].getLocalChangeSource().update();
                }
            } finally {
                subMonitor.done();
            }

            localSynchronizationManager.init();
        } finally {
            release();
            monitor.done();
        }
    }

    public IComponentSyncManager getComponentSyncManager() {
        return syncManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public ILocalSynchronizationManager getLocalSynchronizationManager() {
        return localSynchronizationManager;
    }

    /**
     * Picks by priority: the baseline-set context alone, otherwise the single generic
     * multi-context, otherwise a snapshot of all workspace contexts.
     */
    public IMultiComponentSyncContext[] getMultiComponentSyncContexts() {
        if (baselineSetSyncContext != null)
            return new IMultiComponentSyncContext[] { baselineSetSyncContext };
        IMultiComponentSyncContext[] result;
        if (multiContext != null)
            result = new IMultiComponentSyncContext[] { multiContext };
        else {
            synchronized (workspaceContexts) {
                result = workspaceContexts.values().toArray(new IMultiComponentSyncContext[workspaceContexts.size()]);
            }
        }
        return result;
    }

    public IWorkspaceSyncContext[] getWorkspaceSyncContexts() {
        IWorkspaceSyncContext[] result;
        synchronized (workspaceContexts) {
            result = workspaceContexts.values().toArray(new IWorkspaceSyncContext[workspaceContexts.size()]);
        }
        return result;
    }

    /**
     * Returns null when no context is registered for that connection.
     */
    public IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection wc) {
        return workspaceContexts.get(wc);
    }

    public IBaselineSetSyncContext getBaselineSetSyncContext() {
        return baselineSetSyncContext;
    }

    public IComponentSyncContext[] getComponentSyncContexts() {
        IComponentSyncContext[] result;
        synchronized (componentContexts) {
            result = componentContexts.values().toArray(new IComponentSyncContext[componentContexts.size()]);
        }
        return result;
    }

    /**
     * The connection is matched by identity and the component by item id. If several contexts
     * match, the one returned depends on HashMap iteration order; null means none matched.
     */
    public IComponentSyncContext getComponentSyncContext(IConnection connection, IComponentHandle component) {
        synchronized (componentContexts) {
            for (IComponentSyncContext context : componentContexts.values()) {
                if (context.getOutgoingConnection() == connection && context.getComponent().sameItemId(component))
                    return context;
            }
        }
        return null;
    }

    /**
     * Same matching as above, but returns every match; the array is empty when none match.
     */
    public IComponentSyncContext[] getComponentSyncContexts(IConnection connection, IComponentHandle component) {
        List<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
        synchronized (componentContexts) {
            for (IComponentSyncContext context : componentContexts.values()) {
                if (context.getOutgoingConnection() == connection && context.getComponent().sameItemId(component))
                    result.add(context);
            }
        }
        return result.toArray(new IComponentSyncContext[result.size()]);
    }

    public ITeamRepository[] getTeamRepositories() {
        ITeamRepository[] result;
        synchronized (teamRepositories) {
            result = teamRepositories.toArray(new ITeamRepository[teamRepositories.size()]);
        }
        return result;
    }

    /**
     * Routes by type, and the baseline-set test runs first. A baseline-set context may be added
     * again only if it is the same instance; a different one throws. A workspace context already
     * registered for its local connection is ignored and fires no events. A new one fires
     * "teamRepositories" only when its repository is new, and always fires
     * "workspaceSyncContexts". Any other context type fills the single multiContext slot, and a
     * second call throws even with the same instance.
     */
    void add(IMultiComponentSyncContext workspaceContext) {
        if (workspaceContext instanceof IBaselineSetSyncContext) {
            if (baselineSetSyncContext != null && baselineSetSyncContext != workspaceContext)
                throw new IllegalStateException();
            baselineSetSyncContext = (IBaselineSetSyncContext) workspaceContext;
        } else if (workspaceContext instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) workspaceContext;
            if (!workspaceContexts.containsKey(wsc.getLocal())) {
                workspaceContexts.put(wsc.getLocal(), wsc);
                ITeamRepository repo = wsc.teamRepository();
                if (teamRepositories.add(repo))
                    queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "teamRepositories", null, repo)); //$NON-NLS-1$ //$NON-NLS-2$
                queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "workspaceSyncContexts", null, workspaceContext)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            if (multiContext != null)
                throw new IllegalStateException();
            multiContext = workspaceContext;
        }
    }

    /**
     * add is a no-op for an already registered workspace context. The repository comes from the
     * local connection, or from the remote side when there is no local connection. The new context
     * replaces any context stored under the same info. Its initialization happens later in
     * UpdateContextJob, so it is not refreshed when this method returns.
     */
    public IComponentSyncContext create(ComponentSyncInfo info, IMultiComponentSyncContext workspaceContext) {
        add(workspaceContext);
        ITeamRepository repo = info.getLocalConnection() != null ? info.getLocalConnection().teamRepository() : info.getRemote().teamRepository();
        IComponentSyncContext context = ComponentSyncContext.create(info, this, eventManager, ItemCache.create(repo), workspaceContext);
        componentContexts.put(info, context);
        queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "componentSyncContexts", null, context)); //$NON-NLS-1$ //$NON-NLS-2$
        contextJob.requestUpdate(context, UpdateContextJob.INIT);
        return context;
    }

    /**
     * The context is taken out of the map before isNeeded runs, otherwise the scan would find the
     * context being removed. The repository is dropped, with an event, only when no remaining
     * workspace context uses it. The argument must not be null.
     */
    void remove(IWorkspaceSyncContext workspaceContext) {
        workspaceContexts.remove(workspaceContext.getLocal());
        ITeamRepository repo = workspaceContext.teamRepository();
        if (!isNeeded(repo) && teamRepositories.remove(repo))
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "teamRepositories", repo, null)); //$NON-NLS-1$ //$NON-NLS-2$
        queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "workspaceSyncContexts", workspaceContext, null)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Linear scan over a snapshot using equals; the cost grows with the number of workspace
     * contexts.
     */
    boolean isNeeded(ITeamRepository repo) {
        for (IWorkspaceSyncContext workspaceContext : getWorkspaceSyncContexts()) {
            if (workspaceContext.teamRepository().equals(repo))
                return true;
        }
        return false;
    }

    /**
     * The event's old value and the queued DISPOSE request use whatever the map returned for this
     * info.
     */
    void remove(ComponentSyncInfo info) {
        IComponentSyncContext context = componentContexts.remove(info);
        queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "componentSyncContexts", context, null)); //$NON-NLS-1$ //$NON-NLS-2$
        contextJob.requestUpdate(context, UpdateContextJob.DISPOSE);
    }

    /**
     * Moves an existing context to a new key atomically under the map lock. It fires no event and
     * queues no job request, and it returns false, changing nothing, when oldInfo has no context.
     */
    public boolean replace(ComponentSyncInfo oldInfo, ComponentSyncInfo newInfo) {
        synchronized (componentContexts) {
            IComponentSyncContext context = componentContexts.remove(oldInfo);
            if (context == null)
                return false;

            componentContexts.put(newInfo, context);
            return true;
        }
    }

    /**
     * Property names and event types are compared with ==, so they match only when the event
     * carries the same interned literal strings. For "loadedWorkspaces", an add creates a
     * workspace context if none exists and a remove unregisters it. For "componentSyncs", an add
     * creates a component context unless one already exists for that info, and a remove
     * unregisters it.
     */
    public void handleEvents(List events) {
        for (Iterator it = events.iterator(); it.hasNext();) {
            IPropertyChangeEvent event = (IPropertyChangeEvent) it.next();
            /* handle outgoing workspace events */
            if (event.getProperty() == "loadedWorkspaces") { //$NON-NLS-1$
                if (event.getEventType() == "com.ibm.team.repository.PropertyAdd") { //$NON-NLS-1$
                    IWorkspaceConnection wc = (IWorkspaceConnection) event.getNewValue();
                    // On an add event, the old value carries a collaboration connection; when it
                    // is null, the workspace connection itself is used instead.
                    IConnection collaboration = (IConnection) event.getOldValue();
                    if (ModelUtil.TRACE_CONTEXTS)
                        ModelUtil.log("ComponentSyncModel.addLoadedWorkspace " + (wc != null ? wc.getName() : null)); //$NON-NLS-1$
                    IWorkspaceSyncContext workspaceContext = getWorkspaceSyncContext(wc);
                    if (workspaceContext == null) {
                        workspaceContext = new WorkspaceSyncContext(this, wc.teamRepository(), wc, (collaboration != null ? collaboration : wc),
                                null);
                        add(workspaceContext);
                    }
                }
                if (event.getEventType() == "com.ibm.team.repository.PropertyRemove") { //$NON-NLS-1$
                    IWorkspaceConnection wc = (IWorkspaceConnection) event.getOldValue();
                    IWorkspaceSyncContext workspaceContext = getWorkspaceSyncContext(wc);
                    remove(workspaceContext);
                    if (ModelUtil.TRACE_CONTEXTS)
                        ModelUtil.log("ComponentSyncModel.removeLoadedWorkspace " + (wc != null ? wc.getName() : null)); //$NON-NLS-1$
                }
            }
            if (event.getProperty() == "componentSyncs") { //$NON-NLS-1$
                if (event.getEventType() == "com.ibm.team.repository.PropertyAdd") { //$NON-NLS-1$
                    ComponentSyncInfo info = (ComponentSyncInfo) event.getNewValue();
                    if (ModelUtil.TRACE_CONTEXTS)
                        ModelUtil.log("ComponentSyncModel.addComponent " + info.getComponent().getName()); //$NON-NLS-1$
                    // A component event can arrive before its workspace event, so a workspace
                    // context is created on demand, using the local workspace connection in both
                    // connection roles.
                    if (componentContexts.get(info) == null) {
                        IWorkspaceSyncContext workspaceContext = getWorkspaceSyncContext(info.getLocal());
                        if (workspaceContext == null) {
                            if (ModelUtil.TRACE_CONTEXTS)
                                ModelUtil.log("ComponentSyncModel - got COMPONENT_SYNCS event without LOADED_WORSKPACES"); //$NON-NLS-1$
                            workspaceContext = new WorkspaceSyncContext(this, info.getLocal().teamRepository(), info.getLocal(), info.getLocal(), null);
                            add(workspaceContext);
                        }
                        create(info, workspaceContext);
                    }
                }
                if (event.getEventType() == "com.ibm.team.repository.PropertyRemove") { //$NON-NLS-1$
                    ComponentSyncInfo info = (ComponentSyncInfo) event.getOldValue();
                    if (ModelUtil.TRACE_CONTEXTS)
                        ModelUtil.log("ComponentSyncModel.removeComponent " + info.getComponent().getName()); //$NON-NLS-1$
                    remove(info);
                }

            }
        }
    }

    /**
     * Null is rejected; ListenerList ignores a listener that is already registered.
     */
    public void addAcceptListener(IAcceptListener listener) {
        if (listener == null)
            throw new IllegalArgumentException();
        acceptListeners.add(listener);
    }

    public void removeAcceptListener(IAcceptListener listener) {
        if (listener == null)
            throw new IllegalArgumentException();
        acceptListeners.remove(listener);
    }

    /**
     * Iterates the array returned by getListeners, so listeners may be added or removed during
     * dispatch. Each call runs through SafeRunner with an empty handleException, so one listener's
     * failure does not stop the others.
     */
    public void sendAcceptingEvent(final List events) {
        for (Object elt : acceptListeners.getListeners()) {
            final IAcceptListener listener = (IAcceptListener) elt;
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable exception) {
                }

                public void run() throws Exception {
                    listener.accepting(events);
                }
            });
        }
    }

    /**
     * Counterpart of sendAcceptingEvent, with the same error handling, calling accepted instead of
     * accepting.
     */
    public void sendAcceptedEvent(final List events) {
        for (Object elt : acceptListeners.getListeners()) {
            final IAcceptListener listener = (IAcceptListener) elt;
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable exception) {
                }

                public void run() throws Exception {
                    listener.accepted(events);
                }
            });
        }
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    /**
     * Idempotent through the volatile flag. Contexts that are not already disposed are disposed
     * first, then the managers. eventManager is set to null afterwards, so getEventManager returns
     * null from then on.
     */
    public void dispose() {
        if (isDisposed)
            return;

        isDisposed = true;

        for (IComponentSyncContext context : getComponentSyncContexts()) {
            if (!context.isDisposed())
                context.dispose();
        }

        if (syncManager != null)
            syncManager.dispose();
        if (localSynchronizationManager != null)
            localSynchronizationManager.dispose();
        if (eventManager != null)
            eventManager.dispose();

        eventManager = null;
    }

    /**
     * A full refresh updates the sync manager (10 units), then refreshes every context (90 units)
     * and finally updates the local synchronization manager. A partial refresh only calls
     * refresh(false) on each context. The early returns for a disposed model or a finished full
     * refresh still run the finally blocks, so the monitor is closed and release() is called.
     */
    public void refresh(boolean full, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        try {
            acquire();
            long traceBegin = 0;
            if (ModelUtil.TRACE_REFRESH)
                traceBegin = ModelUtil.logBegin("ComponentSyncModel.refresh full " + full); //$NON-NLS-1$
            monitor = ModelUtil.monitorFor(monitor);
            try {
                monitor.beginTask(full ? Messages.ComponentSyncModel_23 : Messages.ComponentSyncModel_24, 100);
                if (isDisposed)
                	return;
                if (full) {
                    getComponentSyncManager().update(new SubProgressMonitor(monitor, 10));
                    // Cancellation surfaces as OperationCanceledException rather than a status.
                    if (monitor.isCanceled())
                        throw new OperationCanceledException();

                    final IComponentSyncContext contexts[] = getComponentSyncContexts();
                    SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 90);
                    try {
                        subMonitor.beginTask(NLS.bind(Messages.ComponentSyncModel_25, contexts.length), contexts.length);

                        //see if we have any custom queries, refresh if necessary
                        IWorkspaceSyncContext[] wscs = getWorkspaceSyncContexts();
                        // Only workspace contexts whose change input is a CompareInput using a
                        // custom query re-run that query, and they then fetch the complete
                        // change-set items so later steps have them loaded.
                        for (int i = 0; i < wscs.length; i++) {
                            ChangeInput input = wscs[i].getChangeInput();
                            if (input instanceof CompareInput && ((CompareInput) input).useCustomQuery()) {
                                ((WorkspaceSyncContext) wscs[i]).refreshCustomChanges(null);
                                if (full) {
                                    List<IChangeSetHandle> handles = ((WorkspaceSyncContext) wscs[i]).getCustomChanges();
                                    wscs[i].teamRepository().itemManager().fetchCompleteItems(handles, 1, null);
                                }
                            }
                        }

                        // This is the model's input field; the loop's local input variable is out
                        // of scope here.
                        if (input == null) {
                            // initialize cache
                            for (IComponentSyncContext context : contexts) {
                                // Marks every active outgoing activity dirty before the cache is
                                // rebuilt, and passes true to newChangeSetsAfterBasis, whereas the
                                // init job passes false.
                                for (IRemoteActivity activity : (List<IRemoteActivity>) context.getOutgoingActivitySource().getActivities()) {
                                    if (context.isActive(activity)) {
                                        ((ComponentSyncContext) context).markDirty((IMutate) activity);
                                    }
                                }
                            }
                            Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(Arrays.asList(contexts), true, null);
                            cache = new QueryCache();
                            cache.getChangeSetLinkSummary(changeSets, null);
                        }

                        //refresh the changes for the outgoing components, either a compare or remote query (for custom queries).
                        for (int i = 0; i < contexts.length; i++) {
                            subMonitor.subTask(Messages.ComponentSyncModel_16 + contexts[i].getComponent().getName());
                            ILocalChangeSource localChangeSource = contexts[i].getLocalChangeSource();
                            if (localChangeSource != null)
                                localChangeSource.update();

                            subMonitor.subTask("Synchronizing component " + contexts[i].getComponent().getName());
                            // Contexts whose workspace context has a change input get a full
                            // refresh; all others get refreshCompare.
                            boolean isCompareInput =
                                    contexts[i].getWorkspaceSyncContext() != null && contexts[i].getWorkspaceSyncContext().getChangeInput() != null;
                            if (isCompareInput)
                                ((ComponentSyncContext) contexts[i]).refresh(true, new SubProgressMonitor(subMonitor, 1));
                            else ((ComponentSyncContext) contexts[i]).refreshCompare(new SubProgressMonitor(subMonitor, 1));

                            if (subMonitor.isCanceled())
                                throw new OperationCanceledException();
                            // Stops between contexts if the model was disposed meanwhile; the
                            // remaining contexts are left unrefreshed.
                            if (isDisposed)
                                return;
                        }
                    } finally {
                        cache = null;
                        subMonitor.done();
                        
                    }

                    ILocalSynchronizationManager lsm = getLocalSynchronizationManager();
                    if (lsm != null)
                        lsm.update();
                    return;
                }

                // Partial refresh: the whole 100 units are split evenly, one unit per context.
                final IComponentSyncContext contexts[] = getComponentSyncContexts();
                SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
                try {
                    subMonitor.beginTask(NLS.bind(Messages.ComponentSyncModel_26, contexts.length), contexts.length);
                    for (int i = 0; i < contexts.length; i++) {
                        subMonitor.subTask(NLS.bind(Messages.ComponentSyncModel_27, contexts[i].getComponent().getName()));
                        contexts[i].refresh(false, new SubProgressMonitor(subMonitor, 1));
                        if (subMonitor.isCanceled())
                            throw new OperationCanceledException();
                    }
                } finally {
                    subMonitor.done();
                }
            } finally {
                if (ModelUtil.TRACE_REFRESH)
                    ModelUtil.logEnd("ComponentSyncModel.refresh", traceBegin); //$NON-NLS-1$
                monitor.done();
            }
        } finally {
            release();
        }
    }

    /**
     * Registers one listener for twelve property names. Only "workspaceSyncContexts" and
     * "componentSyncContexts" among them are fired by this class; "teamRepositories" is not in the
     * list, so listeners added here never see those events.
     */
    public void addGenericListener(IListener listener) {
        addGenericListener("autoSaveCompleted", listener); //$NON-NLS-1$
        addGenericListener("currentActivity", listener); //$NON-NLS-1$
        addGenericListener("loggedIn", listener); //$NON-NLS-1$
        addGenericListener("refreshedRemoteStarted", listener); //$NON-NLS-1$
        addGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
        addGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
        addGenericListener("refreshedRemoteConnectionError", listener); //$NON-NLS-1$
        addGenericListener("shareablesChangedRefreshed", listener); //$NON-NLS-1$
        addGenericListener("loadedComponents", listener); //$NON-NLS-1$
        addGenericListener("refreshedUnresolvedCompleted", listener); //$NON-NLS-1$
        addGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
        addGenericListener("componentSyncContexts", listener); //$NON-NLS-1$
    }

    /**
     * Must list exactly the same names as addGenericListener, or a listener stays registered for a
     * name it was never removed from.
     */
    public void removeGenericListener(IListener listener) {
        removeGenericListener("autoSaveCompleted", listener); //$NON-NLS-1$
        removeGenericListener("currentActivity", listener); //$NON-NLS-1$
        removeGenericListener("loggedIn", listener); //$NON-NLS-1$
        removeGenericListener("refreshedRemoteStarted", listener); //$NON-NLS-1$
        removeGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
        removeGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
        removeGenericListener("refreshedRemoteConnectionError", listener); //$NON-NLS-1$
        removeGenericListener("shareablesChangedRefreshed", listener); //$NON-NLS-1$
        removeGenericListener("loadedComponents", listener); //$NON-NLS-1$
        removeGenericListener("refreshedUnresolvedCompleted", listener); //$NON-NLS-1$
        removeGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
        removeGenericListener("componentSyncContexts", listener); //$NON-NLS-1$
    }

    /**
     * Swaps the instance out under the class lock, then clears and disposes the old model outside
     * the lock. A concurrent getInstance can therefore build and initialize a new model while the
     * old one is being torn down.
     */
    public static void clear() {
        ComponentSyncModel oldModel = null;
        synchronized (ComponentSyncModel.class) {
            oldModel = INSTANCE;
            INSTANCE = null;
        }
        if (oldModel != null) {
            oldModel.syncManager.clear();
            oldModel.dispose();
        }
    }

    /**
     * Spends 10 units on collecting sync reports, one unit per selected element, and 90 on
     * deliverOp.run. Reports are fetched from SyncCache using the current compareToFlags. Contexts
     * whose getType() is 1 are skipped. An unsupported element throws IllegalArgumentException
     * before run is reached.
     */
    public void deliver(
            Collection syncModelElements, DeliverDilemmaHandler handler,
            IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        IDeliverOperation deliverOp = IEclipseFileSystemManager.instance.getDeliverOperation(handler);

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(syncModelElements.size());
        for (Iterator it = syncModelElements.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof IWorkspaceSyncContext) {
                IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) object;
                IComponentSyncContext[] contexts = wsc.getComponentSyncContexts();
                // A workspace element splits its one unit across its component contexts and
                // delivers each of them with deliverSubModules set to true.
                SubMonitor componentsProgress = loopProgress.newChild(1).setWorkRemaining(contexts.length);
                for (IComponentSyncContext context : contexts) {
                    if (context.getType() == 1)
                        continue;

                    IChangeHistorySyncReport report = SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), compareToFlags, componentsProgress.newChild(1)).syncReport;
                    deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), report, context.getComponent(), true); //deliverSubModules
                }
            } else {
                if (object instanceof IComponentSyncContext || object instanceof IOutgoingActivitySource) {
                    IComponentSyncContext context = ComponentSyncUtil.getContext(object);
                    if (context.getType() == 1)
                        continue;

                    IChangeHistorySyncReport report = SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;
                    deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), report, context.getComponent(), false); //deliverSubModules
                } else if (object instanceof IOutgoingRemoteActivity) {
                    IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) object;
                    IComponentSyncContext context = activity.getActivitySource().getModel();
                    IChangeHistorySyncReport report = SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), compareToFlags, loopProgress.newChild(1)).syncReport;
                    deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), report, Collections.singletonList(activity.getChangeSetHandle()));
                } else {
                    throw new IllegalArgumentException("Deliver requires IWorkspaceSyncContext, IComponentSyncContext, OutgoingWorkspaceNode, IOutgoingRemoteActivity"); //$NON-NLS-1$
                }
            }
        }
        deliverOp.run(progress.newChild(90));
    }

    /**
     * Only later reads see the new flags, such as the next deliver call; nothing is refreshed when
     * the value changes.
     */
    public void setCompareToFlags(int flags) {
        compareToFlags = flags;
    }

    public int getCompareToFlags() {
        return compareToFlags;
    }

    /**
     * Stored as given with no range check; the value in effect is whatever
     * getMaxChangesPerChangeSet returns at the time it is read.
     */
    public void setMaxChangesPerChangeSet(int nChanges) {
        maxChangesPerChangeSet = nChanges;
    }

    public int getMaxChangesPerChangeSet() {
        return maxChangesPerChangeSet;
    }

}
