/*
 * Holds the process-wide synchronization model: the workspace, component and baseline-set sync
 * contexts, the team repositories, and the managers that feed them. getInstance builds the single
 * instance lazily from plugin preferences and queues a REQUEST_INIT event, and clear() detaches
 * and disposes it. refresh walks every component context under acquire/release, either rebuilding
 * everything (full) or refreshing each context lightly, and then waits for the event manager's
 * pending-changes job. deliver turns the selected workspace contexts, component contexts or
 * outgoing activities into a single deliver operation. The context sets are synchronized and are
 * read through array snapshots taken under their own locks.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.LocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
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
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ComponentSyncModel extends EventSource implements IComponentSyncModel {
    /**
     * Name of the event queued right after the singleton is built; listeners use it as the signal
     * to start initial loading.
     */
    public static final String REQUEST_INIT = "requestInit"; //$NON-NLS-1$

    /**
     * Read once from JVM system properties when the class loads, so later changes to the property
     * have no effect; an absent property gives false.
     */
    public static final boolean DEGRADED_NOCHANGES = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noChanges"); //$NON-NLS-1$
    public static final boolean DEGRADED_NOWORKITEMS = Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.degraded.noWorkItems"); //$NON-NLS-1$

    /**
     * Guarded by the class monitor in getInstance and clear; other code should go through those
     * methods rather than the field.
     */
    static ComponentSyncModel INSTANCE;

    ComponentSyncManager syncManager;
    LocalSynchronizationManager localSynchronizationManager;
    EventManager eventManager;
    /**
     * When set and no baseline-set context exists, this single context replaces the workspace
     * contexts in getMultiComponentSyncContexts.
     */
    public IMultiComponentSyncContext multiContext = null;
    /**
     * Iterating a synchronizedSet is not atomic, so every loop or toArray over these sets locks
     * the set itself first; new code must do the same.
     */
    public volatile Set<IWorkspaceSyncContext> workspaceContexts = Collections.synchronizedSet(new HashSet<IWorkspaceSyncContext>());
    public volatile Set<IComponentSyncContext> componentContexts = Collections.synchronizedSet(new HashSet<IComponentSyncContext>());
    public volatile Set<ITeamRepository> teamRepositories = Collections.synchronizedSet(new HashSet<ITeamRepository>());
    public IBaselineSetSyncContext baselineSetSyncContext;
    /**
     * When null, a full refresh also marks active outgoing activities dirty and builds a
     * link-summary cache; when set, that step is skipped.
     */
    public volatile CompareInput input;
    volatile int compareToFlags;
    volatile int maxChangesPerChangeSet;
    volatile boolean isDisposed;
    /**
     * Exists only for the duration of a full refresh, which creates it and resets it to null in a
     * finally block; outside that window it is normally null.
     */
    public QueryCache cache;

    /**
     * The whole method is synchronized on the class, so concurrent first calls build only one
     * model. The comparison flags always include baseline and replaced-component info, and empty
     * baselines are added unless the hide_empty_baselines preference is true. The listener for
     * REQUEST_INIT runs only after the event is dispatched, and INSTANCE is assigned after the
     * event is queued.
     */
    public static synchronized IComponentSyncModel getInstance() {
        if (INSTANCE == null) {
            IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
            boolean hide = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("hide_empty_baselines"); //$NON-NLS-1$
            int flags = WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO | WorkspaceComparisonFlags.INCLUDE_REPLACED_COMPONENT_INFO;
            if (!hide) {
                flags |= WorkspaceComparisonFlags.INCLUDE_EMPTY_BASELINES;
            }
            int maxChanges = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getInt("max_changes_per_change_set"); //$NON-NLS-1$
            ComponentSyncModel model = new ComponentSyncModel(manager, flags, maxChanges);
            UserLockCacheManager.init(model);
            model.queueEvent(new Event(model, REQUEST_INIT));
            INSTANCE = model;
        }
        return INSTANCE;
    }

    /**
     * The local synchronization manager receives this model before the other managers exist, so
     * its constructor must not rely on syncManager or eventManager.
     */
    public ComponentSyncModel(IActiveWorkspaceManager manager, int compareToFlags, int maxChanges) {
        this.localSynchronizationManager = new LocalSynchronizationManager(this);
        this.syncManager = new ComponentSyncManager(manager);
        this.eventManager = new EventManager(this, manager);
        this.compareToFlags = compareToFlags;
        this.maxChangesPerChangeSet = maxChanges;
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
     * Precedence: a baseline-set context wins, then multiContext, and only then a snapshot of all
     * workspace contexts, which may be an empty array.
     */
    public IMultiComponentSyncContext[] getMultiComponentSyncContexts() {
        if (baselineSetSyncContext != null) {
            return new IMultiComponentSyncContext[] { baselineSetSyncContext };
        }
        if (multiContext != null) {
            return new IMultiComponentSyncContext[] { multiContext };
        }
        IMultiComponentSyncContext[] contexts;
        synchronized (workspaceContexts) {
            contexts = (IMultiComponentSyncContext[]) workspaceContexts.toArray(new IMultiComponentSyncContext[workspaceContexts.size()]);
        }
        return contexts;
    }

    public IWorkspaceSyncContext[] getWorkspaceSyncContexts() {
        IWorkspaceSyncContext[] contexts;
        synchronized (workspaceContexts) {
            contexts = (IWorkspaceSyncContext[]) workspaceContexts.toArray(new IWorkspaceSyncContext[workspaceContexts.size()]);
        }
        return contexts;
    }

    /**
     * Matching uses equals on each context's local connection; null is returned when no workspace
     * context wraps wc.
     */
    public IWorkspaceSyncContext getWorkspaceSyncContext(IWorkspaceConnection wc) {
        synchronized (workspaceContexts) {
            for (IWorkspaceSyncContext wsc : workspaceContexts) {
                if (wsc.getLocal().equals(wc)) {
                    return wsc;
                }
            }
            return null;
        }
    }

    public IBaselineSetSyncContext getBaselineSetSyncContext() {
        return baselineSetSyncContext;
    }

    public IComponentSyncContext[] getComponentSyncContexts() {
        IComponentSyncContext[] contexts;
        synchronized (componentContexts) {
            contexts = (IComponentSyncContext[]) componentContexts.toArray(new IComponentSyncContext[componentContexts.size()]);
        }
        return contexts;
    }

    /**
     * With several matches, which one comes first follows the hash-set iteration order, so the
     * choice among them is not fixed.
     */
    public IComponentSyncContext getComponentSyncContext(IConnection connection, IComponentHandle component) {
        IComponentSyncContext[] contexts = getComponentSyncContexts(connection, component);
        return contexts.length == 0 ? null : contexts[0];
    }

    public IComponentSyncContext[] getComponentSyncContexts(IConnection connection, IComponentHandle component) {
        Collection<IComponentSyncContext> result = getComponentSyncContexts(connection, component, (IConnection) null);
        return (IComponentSyncContext[]) result.toArray(new IComponentSyncContext[result.size()]);
    }

    /**
     * Connections are compared by identity (==), not equals, while components are compared by item
     * id; a null remote accepts any incoming connection. Example: two contexts for the same
     * component and outgoing connection but different incoming connections both match when remote
     * is null, and only one matches when a remote is given.
     */
    public Collection<IComponentSyncContext> getComponentSyncContexts(IConnection connection, IComponentHandle component, IConnection remote) {
        List<IComponentSyncContext> contexts = new ArrayList<IComponentSyncContext>();
        synchronized (componentContexts) {
            for (IComponentSyncContext context : componentContexts) {
                if (context.getOutgoingConnection() == connection && context.getComponent().sameItemId(component)) {
                    if (remote == null || context.getIncomingConnection() == remote) {
                        contexts.add(context);
                    }
                }
            }
        }
        return contexts;
    }

    public ITeamRepository[] getTeamRepositories() {
        ITeamRepository[] repositorys;
        synchronized (teamRepositories) {
            repositorys = teamRepositories.toArray(new ITeamRepository[teamRepositories.size()]);
        }
        return repositorys;
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    /**
     * A second call returns at once. Only contexts not already disposed are disposed, and then the
     * three managers. eventManager is left null afterwards.
     */
    public void dispose() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        for (IComponentSyncContext context : getComponentSyncContexts()) {
            if (!context.isDisposed()) {
                context.dispose();
            }
        }
        if (syncManager != null) {
            syncManager.dispose();
        }
        if (localSynchronizationManager != null) {
            localSynchronizationManager.dispose();
        }
        if (eventManager != null) {
            eventManager.dispose();
        }
        eventManager = null;
    }

    /**
     * The body runs between acquire and release, and release sits in the outer finally, so it also
     * runs on cancellation, exception or the early disposed return. Work is split 100 units: a
     * full refresh gives 10 to the component sync manager and 90 to the contexts, while a light
     * refresh gives all 100 to the per-context loop.
     */
    public void refresh(boolean full, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        try {
            acquire();
            long traceBegin = 0;
            if (ModelUtil.TRACE_REFRESH) {
                traceBegin = ModelUtil.logBegin("ComponentSyncModel.refresh full " + full); //$NON-NLS-1$
            }
            SubMonitor progress = SubMonitor.convert(monitor, full ? Messages.ComponentSyncModel_23 : Messages.ComponentSyncModel_24, 100);
            try {

                // Checked after acquire so that a model disposed while waiting does no work; the
                // return still passes through both finally blocks.
                if (isDisposed) {
                    return;
                }
                if (full) {
                    // Runs before the context snapshot below is taken, so contexts added or
                    // removed by this update are reflected in the array.
                    getComponentSyncManager().update(progress.newChild(10));
                    if (progress.isCanceled()) {
                        throw new OperationCanceledException();
                    }

                    IComponentSyncContext[] contexts = getComponentSyncContexts();
                    SubMonitor subMonitor = progress.newChild(90);
                    try {
                        // The 90-unit child is re-scaled to 100: 50 go to the workspace loop, and
                        // the remainder is re-budgeted below.
                        subMonitor.beginTask(NLS.bind(Messages.ComponentSyncModel_25, contexts.length), 100);
                        IWorkspaceSyncContext[] wscs = getWorkspaceSyncContexts();
                        SubMonitor loopProgress = subMonitor.newChild(50).setWorkRemaining(wscs.length);
                        for (int i = 0; i < wscs.length; i++) {
                            // Each workspace context gets one unit, split into two halves: one for
                            // refreshing its custom changes and one for fetching the complete
                            // change set items.
                            SubMonitor iterProgress = loopProgress.newChild(1).setWorkRemaining(full ? 2 : 1);
                            ChangeInput input = wscs[i].getChangeInput();
                            // Only workspace contexts whose change input is a CompareInput using a
                            // custom query are refreshed here; the others cost their unit without
                            // work.
                            if (input instanceof CompareInput && ((CompareInput) input).useCustomQuery()) {
                                ((WorkspaceSyncContext) wscs[i]).refreshCustomChanges(iterProgress.newChild(1));
                                if (full) {
                                    List<IChangeSetHandle> handles = ((WorkspaceSyncContext) wscs[i]).getCustomChanges();
                                    wscs[i].teamRepository().itemManager().fetchCompleteItems(handles, 1, iterProgress.newChild(1));
                                }
                            }
                            iterProgress.done();
                        }
                        loopProgress.done();
                        // This reads the model's input field; the loop variable of the same name
                        // is out of scope here.
                        if (input == null) {
                            for (IComponentSyncContext context : contexts) {
                                for (Iterator iterator = context.getOutgoingActivitySource().getActivities().iterator(); iterator.hasNext();) {
                                    IRemoteActivity activity = (IRemoteActivity) iterator.next();
                                    // Only activities the context reports as active are marked
                                    // dirty, so that the per-context refresh further down rebuilds
                                    // them.
                                    if (context.isActive(activity)) {
                                        ((ComponentSyncContext) context).markDirty((IMutate) activity);
                                    }
                                }
                            }
                            // After the 50 units used by the workspace loop, the budget is reset
                            // to 55: 2 go to collecting the new change sets after the basis and 3
                            // to the link summary. The rest is overwritten by the next
                            // setWorkRemaining.
                            subMonitor.setWorkRemaining(55);
                            Collection<IChangeSetHandle> changeSets = ModelUtil.newChangeSetsAfterBasis(Arrays.asList(contexts), true,
                                    subMonitor.newChild(2));
                            // The fresh cache is published through the public field before the
                            // per-context refresh below, so code reading it during that refresh
                            // can see the summaries loaded here.
                            cache = new QueryCache();
                            cache.getChangeSetLinkSummary(changeSets, subMonitor.newChild(3));
                        }
                        // From here each component context receives exactly one unit of what
                        // remains.
                        subMonitor.setWorkRemaining(contexts.length);
                        for (int i = 0; i < contexts.length; i++) {
                            subMonitor.subTask(Messages.ComponentSyncModel_16 + contexts[i].getComponent().getName());
                            ILocalChangeSource localChangeSource = contexts[i].getLocalChangeSource();
                            if (localChangeSource != null) {
                                localChangeSource.update();
                            }
                            subMonitor.subTask("Synchronizing component " + contexts[i].getComponent().getName()); //$NON-NLS-1$
                            // Contexts whose workspace context has a change input get a full
                            // refresh; the others only get their comparison refreshed.
                            boolean isCompareInput = contexts[i].getWorkspaceSyncContext() != null && contexts[i].getWorkspaceSyncContext().getChangeInput() != null;
                            if (isCompareInput) {
                                ((ComponentSyncContext) contexts[i]).refresh(true, subMonitor.newChild(1));
                            } else {
                                ((ComponentSyncContext) contexts[i]).refreshCompare(subMonitor.newChild(1));
                            }
                            if (subMonitor.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                            // A model disposed during the loop stops after the current context;
                            // the finally still clears the cache.
                            if (isDisposed) {
                                return;
                            }
                        }
                    } finally {
                        // The cache is dropped on every exit path, including cancellation, so a
                        // stale QueryCache never outlives the refresh.
                        cache = null;
                        subMonitor.done();
                    }
                    // Reached only when the full loop completes; a cancellation exception or the
                    // disposed return skips the local synchronization update.
                    ILocalSynchronizationManager lsm = getLocalSynchronizationManager();
                    if (lsm != null) {
                        lsm.update();
                    }
                } else {
                    IComponentSyncContext[] contexts = getComponentSyncContexts();
                    SubMonitor subMonitor = progress.newChild(100);
                    try {
                        subMonitor.beginTask(NLS.bind(Messages.ComponentSyncModel_26, contexts.length), contexts.length);
                        for (int i = 0; i < contexts.length; i++) {
                            subMonitor.subTask(NLS.bind(Messages.ComponentSyncModel_27, contexts[i].getComponent().getName()));
                            // The light path calls refresh(false) on every context and does no
                            // local change source or cache work.
                            contexts[i].refresh(false, subMonitor.newChild(1));
                            if (subMonitor.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                        }
                    } finally {
                        subMonitor.done();
                    }
                }
            } finally {
                if (ModelUtil.TRACE_REFRESH) {
                    ModelUtil.logEnd("ComponentSyncModel.refresh", traceBegin); //$NON-NLS-1$
                }
                progress.done();
            }
        } finally {
            release();
        }
        // wait for the pending changes update to finish
        try {
            // Reached only after a normal return from the body; a cancellation, an exception or
            // the disposed early return skips the wait. An interruption simply ends the wait
            // early.
            eventManager.updateChangesJob.join();
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Registers one listener for twelve event names; removeGenericListener must list the same
     * names so that a listener can be fully removed.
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
     * The instance is detached under the class lock and disposed outside it, so a getInstance call
     * made meanwhile builds a fresh model instead of blocking on the teardown.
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
            UserLockCacheManager.clear();
        }
    }

    /**
     * Reports for all elements are gathered into one deliver operation, using 10 units of
     * progress, and the operation runs once at the end with 90 units. An unsupported element
     * throws IllegalArgumentException before run, so nothing is delivered in that case.
     */
    public void deliver(Collection syncModelElements, DeliverDilemmaHandler handler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        IDeliverOperation deliverOp = IOperationFactory.instance.getDeliverOperation(handler);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(syncModelElements.size());
        for (Iterator it = syncModelElements.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof IWorkspaceSyncContext) {
                IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) object;
                IComponentSyncContext[] contexts = wsc.getComponentSyncContexts();
                SubMonitor componentsProgress = loopProgress.newChild(1).setWorkRemaining(contexts.length);
                for (IComponentSyncContext context : contexts) {
                    // Component contexts whose type is 1 are skipped, and their share of progress
                    // is not consumed.
                    if (context.getType() != 1) {
                        // The sync report comes from the shared SyncCache keyed by the outgoing
                        // and incoming team places, using the model's current compareToFlags.
                        IChangeHistorySyncReport report = (SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), compareToFlags,
                                componentsProgress.newChild(1))).syncReport;
                        deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), report, context.getComponent(), true);
                    }
                }
            } else if (object instanceof IComponentSyncContext || object instanceof IOutgoingActivitySource) {
                // Both accepted types are resolved to their owning component context by
                // ComponentSyncUtil.
                IComponentSyncContext context = ComponentSyncUtil.getContext(object);
                if (context.getType() != 1) {
                    IChangeHistorySyncReport report = (SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), compareToFlags,
                            loopProgress.newChild(1))).syncReport;
                    deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), report, context.getComponent(), false);
                }
            } else if (object instanceof IOutgoingRemoteActivity) {
                // An outgoing remote activity delivers only its own change set, and its context's
                // type is not checked.
                IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) object;
                IComponentSyncContext context = activity.getActivitySource().getModel();
                IChangeHistorySyncReport report = (SyncCache.get().fetch(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), compareToFlags,
                        loopProgress.newChild(1))).syncReport;
                deliverOp.deliver(context.getOutgoingTeamPlace(), context.getIncomingTeamPlace(), report, Collections.singletonList(activity.getChangeSetHandle()));
            } else {
                throw new IllegalArgumentException("Deliver requires IWorkspaceSyncContext, IComponentSyncContext, OutgoingWorkspaceNode, IOutgoingRemoteActivity"); //$NON-NLS-1$
            }
        }
        deliverOp.run(progress.newChild(90));
    }

    public void setCompareToFlags(int flags) {
        this.compareToFlags = flags;
    }

    public int getCompareToFlags() {
        return compareToFlags;
    }

    public void setMaxChangesPerChangeSet(int nChanges) {
        this.maxChangesPerChangeSet = nChanges;
    }

    public int getMaxChangesPerChangeSet() {
        return this.maxChangesPerChangeSet;
    }

}
