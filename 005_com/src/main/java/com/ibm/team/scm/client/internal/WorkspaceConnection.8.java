/*
 * Client-side connection to one workspace that changes its change-set state on the server and then
 * brings the local copy up to date. Most operations follow the same order: check the arguments,
 * build a ContextLock over the affected items, acquire it, validate, call the server configuration
 * service, then refresh local state and queue events while holding acquire()/release(). The
 * context lock is always released in a finally block. The committedWork methods run after a
 * commit: they send events first, then size a lock from the report's component states and refresh.
 * The change-set cache is only read inside synchronized(lock), and each public overload delegates
 * to a package-level one with null synchronization info.
 */
package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.CompletedChangeSetException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {
    /**
     * Per-workspace record of current and active change sets; isActive and getCurrentChangeSet
     * read it only while holding the shared lock monitor.
     */
    private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();

    /**
     * Public entry point; passes null synchronization info to the package-level overload.
     */
    public IUpdateReport suspend(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        return suspend(changeSets, null, monitor);
    }

    /**
     * Progress budget of 100: 5 to build the lock, 1 to acquire it, 85 for the server call, then 5
     * each for refresh and events. The null check and duplicate check run before any lock is
     * built, so bad input never waits on a lock.
     */
    IUpdateReport suspend(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (changeSets == null) throw new IllegalArgumentException();
        checkForDuplicates(changeSets);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // The lock scope comes from the change sets themselves and is acquired before validate(),
        // so the server call and local refresh run with those items locked.
        addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " suspend() begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            // The typed toArray throws ArrayStoreException if an element is not a ChangeSetHandle,
            // so callers must pass concrete handles, not just IChangeSetHandle implementations.
            ChangeSetHandle[] array = (ChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]);
            // The same delta parameter goes to the server and to refresh below, so the refresh
            // reads the returned result against the request that produced it.
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.suspend(getWorkspaceHandle(), array, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            IUpdateReport report = result.getReport();
            progress.worked(85);
            // Local refresh and event sending are bracketed by acquire()/release(), which is
            // separate from the ContextLock still held around this whole block.
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                sendEvent(report, progress.newChild(5));
                // The event receives a new ArrayList copy, so later changes to the caller's
                // collection do not alter what listeners see.
                sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", new ArrayList(changeSets));
            } finally {
                release();
            }
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " suspend() ends");
            return report;
        } catch (ItemNotFoundException e) {
            // A missing item is rethrown through expandItemNotFoundDetails instead of propagating
            // unchanged.
            throw expandItemNotFoundDetails(e);
        } finally {
            // Runs on success and on any exception, so the context lock never outlives the call.
            lock.release();
            progress.done();
        }
    }

    public void removeSuspended(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        removeSuspended(changeSets, null, monitor);
    }

    /**
     * Delegates straight to the workspace manager with no context lock, refresh or events of its
     * own.
     */
    void removeSuspended(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        workspaceManager.removeSuspended(changeSets, monitor);
    }

    public void setCurrentChangeSet(IChangeSetHandle current, IProgressMonitor monitor) throws TeamRepositoryException {
        setCurrentChangeSet(current, null, monitor);
    }

    /**
     * A null change set is rejected, and streams are refused before any lock is taken.
     */
    void setCurrentChangeSet(IChangeSetHandle current, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (current == null) {
            throw new IllegalArgumentException();
        }
        if (getResolvedWorkspace().isStream()) {
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_12);
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // Locks only the single change set being made current.
        addToLock(lock, Collections.singleton(current), teamRepository(), progress.newChild(5));
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " setCurrentChangeSet() begins");
        try {
            validate();
            // The active check runs after the lock is acquired and validate() has run. It reads
            // the local cache, so a change set whose id is not among the cached active ones is
            // refused with CompletedChangeSetException.
            if (!isActive(current))
                throw new CompletedChangeSetException(Messages.WorkspaceConnection_13);
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceRefreshResult result = service.setCurrentChangeSet(getWorkspaceHandle(), current, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            // Work reported so far is 5 + 1 + 85, and refresh adds 5; done() in the finally block
            // fills the rest of the 100.
            progress.worked(85);
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " setCurrentChangeSet() beforeRefresh");
            refresh(result, deltaParameter, false, progress.newChild(5));
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " setCurrentChangeSet() ends");
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    public void unsetCurrentChangeSet(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        unsetCurrentChangeSet(component, null, monitor);
    }

    /**
     * A null component is rejected, and streams are refused before locking.
     */
    void unsetCurrentChangeSet(IComponentHandle component, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        if (getResolvedWorkspace().isStream()) {
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_14);
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // The lock is placed directly on the workspace and component rather than built through
        // addToLock, so no lock-building step is charged here. The budget is 1 + 90 + 5.
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " unsetCurrentChangeSet() begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceRefreshResult result = service.unsetCurrentChangeSet(getWorkspaceHandle(), component, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(90);
            refresh(result, deltaParameter, false, progress.newChild(5));
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " unsetCurrentChangeSet() ends");
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    /**
     * Only the id set is copied while holding the lock; the contains test runs outside it.
     * Matching is by item id, so a different handle instance for the same change set still counts
     * as active.
     */
    protected boolean isActive(IChangeSetHandle changeSet) {
        Set ids = null;
        synchronized(lock) {
            ids = ConfigUtil.getItemIds(changeSetCache.getActiveChangeSets());
        }
        return ids.contains(changeSet.getItemId());
    }

    /**
     * Builds the event and hands it to queue rather than delivering it inline.
     */
    private void sendCurrentChangeSetEvent(IChangeSetHandle current, IChangeSetHandle oldCurrent, IComponentHandle component) {
        queue(new CurrentChangeSetEvent(this, current, oldCurrent, component));
    }

    private void sendCommitEvent(IChangeSetHandle changeSet) {
        queue(new CommitEvent(this, "com.ibm.team.scm.Commit", changeSet));
    }

    /**
     * The extra ChangeHistoryEvent argument is passed as null; baselines, change sets and the
     * deliver target are passed through.
     */
    private void sendDeliverEvent(String type, List baselineHandles, List changeSetHandles, IFlowNodeHandle deliverTarget) {
        queue(new ChangeHistoryEvent(this, type, baselineHandles, changeSetHandles, null, deliverTarget));
    }

    /**
     * Once work has been committed into repos, this method is called to fire
     * local commit and update events and then refresh the workspace.
     */
    public void committedWork(IChangeSetHandle changeSet, IUpdateReport updateReport, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Events are sent before the lock is computed or the refresh runs, so listeners see the
        // commit and the update report first.
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " committedWork(cset,ur,monitor) begins");
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            acquire();
            try {
                sendCommitEvent(changeSet);
                sendEvent(updateReport, progress.newChild(4));
            } finally {
                release();
            }
            // Lock sizing: each component in the before-state gets an exclusive
            // workspace/component entry, and any component added or removed widens the lock to the
            // whole workspace. For example, before {A,B} and after {A,B} locks only A and B; after
            // {A,B,C} fails the remove for C; after {A} leaves B in the set.
            ContextLock lock = new ContextLock();
            Set<UUID> before = new HashSet<UUID>();
            IWorkspaceHandle ws = getWorkspaceHandle();
            for (IComponentStateSummary s : updateReport.getComponentStatesBefore()) {
                before.add(s.getComponent().getItemId());
                lock.addExclusive(ws, s.getComponent());
            }
            for (IComponentStateSummary s : updateReport.getComponentStatesAfter()) {
                // A failed remove means this component was not present before, so it was added.
                // The per-component entries are dropped and the whole workspace is locked.
                if (!before.remove(s.getComponent().getItemId())) {
                    lock.clear();
                    lock.addExclusive(ws);
                    break;
                }
            }
            //  A component was removed.  Take the entire workspace lock to make thread-safe.
            if (!before.isEmpty()) {
                lock.clear();
                lock.addExclusive(ws);
            }
            // Drops the reference to the set; it has no effect on the lock.
            before = null;
            lock.acquire(progress.newChild(1));
            try {
                // A new refresh parameter is created here because no server delta came with the
                // commit; refreshInternal fetches state (90 units) and refresh applies it (5
                // units).
                WorkspaceRefreshParameter parm = createRefreshParameter();
                WorkspaceRefreshResult r = refreshInternal(progress.newChild(90), parm);
                refresh(r, parm, progress.newChild(5));
            } finally {
                lock.release();
            }
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " committedWork(cset,ur,monitor) ends");
        } finally {
            progress.done();
        }
    }

    public void committedWork(List changeSets, IUpdateReport[] reports, IProgressMonitor monitor)
            throws TeamRepositoryException {
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " committedWork(cset[],ur[],monitor) begins");
        // The budget grows with the input: 1 per report for events, plus 2 to acquire, 90 to fetch
        // and 8 to apply, totalling exactly 100 + reports.length.
        SubMonitor progress = SubMonitor.convert(monitor, 100 + reports.length);
        try {
            // One lock gathers entries from every report, while each report starts a fresh
            // before-set. After one report widens to the whole workspace, a later report adds its
            // component entries next to that workspace entry, and a later widening clears
            // everything again. The lock is built under acquire() but only acquired after
            // release().
            ContextLock lock = new ContextLock();
            acquire();
            try {
                for (int i = 0; i < reports.length; ++i) {
                    Set<UUID> before = new HashSet<UUID>();
                    IWorkspaceHandle ws = getWorkspaceHandle();
                    for (IComponentStateSummary s : reports[i].getComponentStatesBefore()) {
                        before.add(s.getComponent().getItemId());
                        lock.addExclusive(ws, s.getComponent());
                    }
                    for (IComponentStateSummary s : reports[i].getComponentStatesAfter()) {
                        if (!before.remove(s.getComponent().getItemId())) {
                            lock.clear();
                            lock.addExclusive(ws);
                            break;
                        }
                    }
                    //  A component was removed.  Take the entire workspace lock to make thread-safe.
                    if (!before.isEmpty()) {
                        lock.clear();
                        lock.addExclusive(ws);
                    }
                    // Each report's update event is sent right after its lock entries are added,
                    // in array order.
                    sendEvent(reports[i], progress.newChild(1));
                }
                // Commit events follow all update events, in list order. Each element must be an
                // IChangeSetHandle because of the cast, and this list's length need not match the
                // reports array.
                for (int i = 0; i < changeSets.size(); ++i) {
                    sendCommitEvent((IChangeSetHandle) changeSets.get(i));
                }
            } finally {
                release();
            }
            lock.acquire(progress.newChild(2));
            try {
                WorkspaceRefreshParameter parm = createRefreshParameter();
                WorkspaceRefreshResult r = refreshInternal(progress.newChild(90), parm);
                refresh(r, parm, progress.newChild(8));
            } finally {
                lock.release();
            }
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " committedWork(cset[],ur[],monitor) ends");
        } finally {
            progress.done();
        }
    }

    public IChangeSetHandle getCurrentChangeSet(IComponentHandle componentHandle) {
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " getCurrentChangeSet(Comp) begins");
        // A null component is rejected before the cache is read.
        if (componentHandle == null) {
            throw new IllegalArgumentException("component cannot be null");
        }
        IChangeSetHandle changeSet = null;
        // The cache is read under the shared lock monitor, so it is never read while another
        // thread holding the monitor is changing it.
        synchronized(lock) {
            changeSet = changeSetCache.getCurrentChangeSet(componentHandle);
        }
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " getCurrentChangeSet(Comp) ends");
        return changeSet;
    }

    public List retrieveComponentStateSummaries(IProgressMonitor monitor) throws TeamRepositoryException {
        // Takes no context lock. Progress: 10 after validation and service lookup, 80 after the
        // server call, and the rest on done().
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            monitor.worked(10);
            IComponentStateSummary[] summaries = service.getWorkspaceComponentStateSummaries(getWorkspaceHandle(),
                    monitorFor(monitor));
            monitor.worked(80);
            // Copies the server array into a new mutable list in server order, so callers can
            // change the result freely.
            List result = new ArrayList(summaries.length);
            for (int i = 0; i < summaries.length; i++) {
                IComponentStateSummary summary = summaries[i];
                result.add(summary);
            }
            // The monitor is checked after the copy, before the list is returned.
            SCMClientUtil.checkMonitor(monitor);
            return result;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            monitor.done();
        }
    }

    public void relocateChanges(List<? extends IChangeSetHandle> targetChangeSets, List<? extends IVersionableHandle> itemsToMove, List<? extends IChangeSetHandle> sourceChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        relocateChanges(targetChangeSets, itemsToMove, sourceChangeSets, null, monitor);
    }

    /**
     * The three lists run in parallel: entry i moves itemsToMove[i] from sourceChangeSets[i] into
     * targetChangeSets[i], so all three must be non-null and of equal size. Empty lists pass every
     * check.
     */
    void relocateChanges(List<? extends IChangeSetHandle> targetChangeSets, List<? extends IVersionableHandle> itemsToMove, List<? extends IChangeSetHandle> sourceChangeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (targetChangeSets == null) {
            throw new IllegalArgumentException();
        }
        if (itemsToMove == null) {
            throw new IllegalArgumentException();
        }
        if (sourceChangeSets == null) {
            throw new IllegalArgumentException();
        }
        if (targetChangeSets.size() != sourceChangeSets.size()) {
            throw new IllegalArgumentException();
        }
        int size = itemsToMove.size();
        if (size != sourceChangeSets.size()) {
            throw new IllegalArgumentException();
        }
        Set<UUID> itemIds = new HashSet<UUID>();
        for (int i = 0; i < size; ++i) {
            IChangeSetHandle source = sourceChangeSets.get(i);
            IChangeSetHandle target = targetChangeSets.get(i);
            IVersionableHandle item = itemsToMove.get(i);
            if (item == null) {
                throw new IllegalArgumentException();
            }
            // Each item may appear only once, compared by item id. For example, items [X, X] fail
            // on the second add and throw before any lock is taken.
            if (!itemIds.add(item.getItemId())) {
                throw new IllegalArgumentException();
            }
            if (source == null) {
                throw new IllegalArgumentException();
            }
            if (target == null) {
                throw new IllegalArgumentException();
            }
        }
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // Both the source and the target change sets go into the lock.
        addToLock(lock, sourceChangeSets, targetChangeSets, progress.newChild(5));
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " relocateChanges begins");
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            // Every array is sized with size, which the checks above proved equal for all three
            // lists.
            WorkspaceItemListResult result = service.relocateChanges(getWorkspaceHandle(), targetChangeSets.toArray(new IChangeSetHandle[size]), itemsToMove.toArray(new IVersionableHandle[size]), sourceChangeSets.toArray(new IChangeSetHandle[size]), deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(85);
            acquire();
            try {
                // A commit event is sent once per distinct target id. For example, targets [T1,
                // T1, T2] yield two events.
                Set<UUID> sendAlready = new HashSet<UUID>();
                for (IChangeSetHandle ch : targetChangeSets) {
                    if (!sendAlready.contains(ch.getItemId())) {
                        sendCommitEvent(ch);
                        sendAlready.add(ch.getItemId());
                    }
                }
                WorkspaceRefreshResult refreshResult = result.getRefreshResult();
                refresh(refreshResult, deltaParameter, false, progress.newChild(5));
                // Item updates from the result are applied after the refresh, then unsetItems
                // detaches them from the result object.
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();
                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " relocateChanges ends");
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
        }
        progress.done();
    }



    /**
     * The context for a workspace connection is its own workspace handle.
     */
    public IContextHandle getContextHandle() {
        return getWorkspaceHandle();
    }

    /**
     * Wraps the Eclipse monitor as a repository progress monitor through the item factory so it
     * can be passed to server calls.
     */
    private IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
        return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
    }

    /**
     * Only IWorkspaceConnectionInteropAdapter is supported; any other class yields null. Each call
     * returns a new anonymous adapter whose methods forward to this connection, passing null for
     * the extra argument in the baseline and close calls.
     */
    public Object getAdapter(Class clazz) {
        if (clazz == IWorkspaceConnectionInteropAdapter.class) {
            return new IWorkspaceConnectionInteropAdapter() {
                public IImportChangeSetResult importChangeSet(IComponentHandle componentHandle, String comment, Collection configOps, long creationTime, IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException {
                    return WorkspaceConnection.this.importChangeSet(componentHandle, comment, configOps, creationTime, contributor, monitor);
                }
                public IBaseline createPostImportBaseline(IComponentHandle componentHandle, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
                    return WorkspaceConnection.this.createPostImportBaseline(componentHandle, name, comment, null, monitor);
                }
                public IChangeSet closeChangeSet(IChangeSetHandle changeSetHandle, long creationTime, IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException {
                    return WorkspaceConnection.this.closeChangeSet(changeSetHandle, creationTime, contributor, null, monitor);
                }
            };
        }
        return null;
    }
}
