package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.content.IVersionedContentManager;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ILockPageFetchDescriptor;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.ILockSearchResult1;
import com.ibm.team.scm.common.dto.ILockSearchResult2;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.LockReport;
import com.ibm.team.scm.common.internal.dto.LockSearchResult;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.util.LockSearchUtil;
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
import org.eclipse.core.runtime.SubMonitor;

/**
 * This workspace manager gets intialized based on a specific contributor id, and then it get refreshed on demand. It is primarily used to gather state that is
 * associated with a single contributor.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

    public enum OperationKind {

        LOCK, LOCK_SUBTREE, UNLOCK, UNLOCK_SUBTREE, TRANSFER
    }

    /**
     * A single requested lock change. Which of component and versionable are null decides whether
     * it targets a stream, a component or one versionable.
     */
    static class LockOperation implements IWorkspaceManager.IVersionableLockOperation {
        public final OperationKind kind;

        public final IVersionableHandle versionable;

        public final IComponentHandle component;

        public final IWorkspaceConnection stream;

        public final IContributorHandle contributor;

        public final boolean force;

        public LockOperation(OperationKind kind, IWorkspaceConnection stream, IComponentHandle component, IVersionableHandle versionable,
            IContributorHandle contributor, boolean force) {
            this.kind = kind;
            this.stream = stream;
            this.component = component;
            this.versionable = versionable;
            this.contributor = contributor;
            this.force = force;
        }

        /**
         * True when a stream is set and no versionable is set, whether or not a component is
         * given.
         */
        public boolean isStreamOrComponentLock() {
            if (stream != null && versionable == null) {
                return true;
            }
            return false;
        }

        /**
         * True only when both component and versionable are null, meaning the whole stream.
         */
        public boolean isStreamLock() {
            if (stream != null && component == null && versionable == null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Guards heldLocks, contributorTimes and reads of the suspend tracker.
     */
    protected final Object lock = new Object();

    /**
     * The list of locks held by this contributor
     */
    protected final List<IStreamLockReport> heldLocks = new ArrayList<IStreamLockReport>();

    /**
     * The times for this refresh cycle, per contributor.
     */
    protected final ContributorRefreshParameter contributorTimes = ScmDtoFactory.eINSTANCE.createContributorRefreshParameter();

    private final IVersionableLockOperationFactory lockOpFactory = new LockOperationFactory();

    private final IVersionedContentManager contentManager;

    @Override
    public void applyLockOperations(Collection<IVersionableLockOperation> lockOperations, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            ensureInitialized(progress.newChild(5));

            // This null check runs after ensureInitialized, so initialization happens even for a
            // null argument.
            if (lockOperations == null) {
                throw new IllegalArgumentException();
            }

            // All maps are keyed by resolved workspace item id, so several operations on the same
            // stream merge into one WorkspaceLocks entry per kind.
            Map<UUID, WorkspaceLocks> toAdd = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toAddSubtree = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toRelease = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toReleaseSubtree = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toDestroy = new HashMap<UUID, WorkspaceLocks>();
            Map<UUID, WorkspaceLocks> toTransfer = new HashMap<UUID, WorkspaceLocks>();

            //
            //  Gather streams which have locks destroyed, so that only those streams are refreshed afterwards.
            //

            Map<UUID, IWorkspaceConnection> streamsWithDestroyedLocks = new HashMap<UUID, IWorkspaceConnection>();

            for (IVersionableLockOperation op : lockOperations) {
                if (op == null) {
                    throw new IllegalArgumentException();
                }
                // Only LockOperation instances are accepted. Any other implementation fails here
                // with ClassCastException.
                LockOperation lockOp = (LockOperation) op;
                IWorkspaceConnection stream = lockOp.stream;
                IContributorHandle contrib = lockOp.contributor;
                IComponentHandle comp = lockOp.component;
                IVersionableHandle vh = lockOp.versionable;
                boolean force = lockOp.force;
                switch (lockOp.kind) {
                    case LOCK:
                        // Every kind except TRANSFER records the logged-in contributor. The
                        // operation's own contributor is used only for TRANSFER.
                        updateMap(toAdd, stream, teamRepository().loggedInContributor(), comp, vh);
                        break;
                    case LOCK_SUBTREE:
                        updateMap(toAddSubtree, stream, teamRepository().loggedInContributor(), comp, vh);
                        break;
                    case UNLOCK:
                        // A forced unlock goes to the destroy set, and its stream is remembered so
                        // it is refreshed again after the update. Keying by resolved workspace id
                        // keeps one entry per stream.
                        if (force) {
                            updateMap(toDestroy, stream, teamRepository().loggedInContributor(), comp, vh);
                            streamsWithDestroyedLocks.put(stream.getResolvedWorkspace().getItemId(), stream);
                        } else {
                            updateMap(toRelease, stream, teamRepository().loggedInContributor(), comp, vh);
                        }
                        break;
                    case UNLOCK_SUBTREE:
                        updateMap(toReleaseSubtree, stream, teamRepository().loggedInContributor(), comp, vh);
                        break;
                    case TRANSFER:
                        updateMap(toTransfer, stream, contrib, comp, vh);
                        break;
                }
            }

            LockParameter parm = ScmDtoFactory.eINSTANCE.createLockParameter();
            parm.getToAcquire().addAll(toAdd.values());
            parm.getToAcquireSubtree().addAll(toAddSubtree.values());
            parm.getToDestroy().addAll(toDestroy.values());
            parm.getToTransfer().addAll(toTransfer.values());
            parm.getToRelease().addAll(toRelease.values());
            parm.getToReleaseSubtree().addAll(toReleaseSubtree.values());

            IScmService scm = getServerConfigurationService();

            // All operations go to the server in one call. Local state is rebuilt from its result
            // rather than from the requested operations.
            ContributorRefreshResult result = scm.updateLocks(parm, getRepoMonitor(progress.newChild(50)));

            /*
             * refresh our state from the result returned by the lock update.
             */
            refresh(result, progress.newChild(20));

            /*
             * Reload flow state for streams with stream or component locks
             */
            HashMap<WorkspaceConnection, HashSet<UUID>> changeMap = new HashMap<WorkspaceConnection, HashSet<UUID>>();
            Set<IWorkspaceConnection> streamEvents = new HashSet<IWorkspaceConnection>();
            // One tick per operation. Skipped operations leave their tick unused.
            SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(lockOperations.size());
            for (IVersionableLockOperation op : lockOperations) {
                LockOperation lockOp = (LockOperation) op;
                // Only LOCK and UNLOCK operations without a versionable lead to a stream reload.
                // Subtree locks, subtree unlocks and transfers are never reloaded here.
                if (lockOp.kind == OperationKind.LOCK || lockOp.kind == OperationKind.UNLOCK) {
                    if (!lockOp.isStreamOrComponentLock()) {
                        continue;
                    }
                    // At most one StreamsLocked event is queued per stream, and only for
                    // operations with neither component nor versionable.
                    if (lockOp.isStreamLock() && !streamEvents.contains(lockOp.stream)) {
                        streamEvents.add(lockOp.stream);
                        ((WorkspaceConnection) lockOp.stream).queueEvent(new LockEvent(lockOp.stream, "com.ibm.team.scm.LockEvent.StreamsLocked"));
                    }
                    // Each stream is refreshed at most once. Repeated operations on it only
                    // consume their progress tick.
                    if (!changeMap.containsKey(lockOp.stream)) {
                        lockOp.stream.refresh(loopProgress.newChild(1));
                        HashSet<UUID> changedComponents = new HashSet<UUID>();
                        changeMap.put((WorkspaceConnection) lockOp.stream, changedComponents);
                    } else {
                        loopProgress.worked(1);
                    }
                    if (lockOp.component != null) {
                        HashSet<UUID> changedComponents = changeMap.get(lockOp.stream);
                        changedComponents.add(lockOp.component.getItemId());
                    }
                }
            }

            //
            //   Only refresh scm flow of the streams that had destroyed locks.
            //

            progress.setWorkRemaining(10);
            loopProgress = progress.newChild(10).setWorkRemaining(streamsWithDestroyedLocks.values().size());
            for (IWorkspaceConnection stream : streamsWithDestroyedLocks.values()) {
                stream.refresh(loopProgress.newChild(1));
            }

        } finally {
            monitor.done();
        }

    }

    /**
     * Builds the nesting workspace, then component, then contributor, then versionables, stopping
     * at the first null. A null component records a stream-level entry, and a null versionable
     * records a component-level entry. The same versionable is never added twice for one
     * contributor.
     */
    private void updateMap(Map<UUID, WorkspaceLocks> map, IWorkspaceConnection stream, IContributorHandle contrib, IComponentHandle comp, IVersionableHandle vh) {

        WorkspaceLocks l = map.get(stream.getResolvedWorkspace().getItemId());
        if (l == null) {
            l = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
            l.setWorkspace((IWorkspaceHandle) stream.getResolvedWorkspace().getItemHandle());
            map.put(stream.getResolvedWorkspace().getItemId(), l);
        }

        if (comp == null) {
            return;
        }

        ComponentLocks cl = l.getComponentLock(comp);
        if (cl == null) {
            cl = ScmDtoFactory.eINSTANCE.createComponentLocks();
            cl.setComponent(comp);
            l.getComponentLocks().add(cl);
        }

        if (vh == null) {
            return;
        }

        ContributorLocks contribLock = cl.getContributorLock(contrib);
        if (contribLock == null) {
            contribLock = ScmDtoFactory.eINSTANCE.createContributorLocks();
            contribLock.setContributor(contrib);
            cl.getContributorLocks().add(contribLock);
        }
        if (!ItemUtil.itemInCollection(vh, contribLock.getVersionables())) {
            contribLock.getVersionables().add(vh);
        }
    }

    @Override
    public Collection<IStreamLockReport> getLocks() throws TeamRepositoryException {
        synchronized (lock) {
            // The result is a read-only view of heldLocks itself, not a copy. It reflects later
            // refreshes, which clear and refill that list.
            return Collections.unmodifiableList(heldLocks);
        }
    }

    @Override
    public IVersionableLockOperationFactory lockOperationFactory() {
        return lockOpFactory;
    }

    @Override
    public ILockSearchResult findLocks(ILockSearchCriteria criteria, int maxLocks, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        LockSearchResult locks = ScmDtoFactory.eINSTANCE.createLockSearchResult();

        try {
            ensureInitialized(progress.newChild(5));
            if (criteria == null) {
                throw new IllegalArgumentException();
            }

            int lockCount = 0;
            List<ILockSearchResult2> lockResults = new ArrayList<ILockSearchResult2>();

            // Criteria are split with a limit of 512 per query. Each part is then paged until it
            // runs out or maxLocks versionable locks have been collected. A maxLocks of zero or
            // less issues no query and returns an empty result.
            Iterator<ILockSearchCriteria> iterator = LockSearchUtil.partitionCriteria(criteria, 512);
            while (iterator.hasNext() && lockCount < maxLocks) {
                ILockSearchCriteria search = iterator.next();
                ILockPageFetchDescriptor lockPageFetchDescriptor = ILockPageFetchDescriptor.FACTORY.maxEntries(2048);
                while (lockPageFetchDescriptor != null && lockCount < maxLocks) {
                    // Resetting the remaining work to 3 on every page lets each page take a third
                    // of what is left, so an unknown number of pages never exhausts the monitor.
                    progress.setWorkRemaining(3);
                    // Pages are capped at 2048 and never ask for more than is still wanted. For
                    // example, with maxLocks 5000 after 4096 locks, the next page asks for 904.
                    int pageSize = Math.min(maxLocks - lockCount, 2048);
                    lockPageFetchDescriptor.setLocksPerPage(pageSize);
                    ILockSearchResult2 searchPage = getScmQueryService().searchFileLocks(search, lockPageFetchDescriptor,
                        getRepoMonitor(progress.newChild(1)));
                    lockResults.add(searchPage);
                    lockCount += searchPage.getVersionableLockCount();
                    // A null next descriptor ends paging for this part of the criteria.
                    lockPageFetchDescriptor = searchPage.getNextFetchDescriptor();
                }
            }
            // All pages are merged, and only their stream reports are copied into the returned
            // result.
            ILockSearchResult2 mergeLockResults = LockSearchUtil.mergeLockResults(lockResults);
            locks.getStreamReports().addAll(mergeLockResults.getStreamReports());
        } finally {
            monitor.done();
        }

        return locks;
    }

    @Override
    public ILockSearchResult1 searchLocks(ILockSearchCriteria criteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
        // maxResults must be between 1 and 2048 inclusive.
        if (maxResults > 2048 || maxResults <= 0) {
            throw new IllegalArgumentException();
        }

        ILockPageFetchDescriptor lockPageFetchDescriptor = ILockPageFetchDescriptor.FACTORY.maxEntries(maxResults);
        return searchLocks(criteria, lockPageFetchDescriptor, monitor);
    }

    @Override
    public ILockSearchResult2 searchLocks(ILockSearchCriteria criteria, ILockPageFetchDescriptor pageDescriptor, IProgressMonitor monitor)
            throws TeamRepositoryException {

        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {
            ensureInitialized(subMon.newChild(2));

            if (criteria == null) {
                throw new IllegalArgumentException();
            }

            return getScmQueryService().searchFileLocks(criteria, pageDescriptor, getRepoMonitor(subMon.newChild(98)));
        } finally {
            subMon.done();
        }
    }

    @Override
    public List<IChangeSetHandle> suspendedChangeSets() {
        synchronized (lock) {
            return suspendTracker.getChangeSets();
        }
    }

    @Override
    public void removeSuspended(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {

        if (changeSets == null) {
            throw new IllegalArgumentException();
        }

        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            IScmService service = getServerConfigurationService();
            // The raw collection is copied into a ChangeSetHandle array. An element that is not a
            // ChangeSetHandle fails with ArrayStoreException.
            IChangeSetHandle[] array = (IChangeSetHandle[]) changeSets.toArray(new ChangeSetHandle[changeSets.size()]);
            ContributorRefreshParameter refreshParameter = getRefreshParameter();
            ContributorRefreshResult result = service.removeSuspended(array, refreshParameter, null, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
            refresh(result, monitor);
        } finally {
            monitor.done();
        }
    }

    @Override
    public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle component) {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        synchronized (lock) {
            return suspendTracker.getByComponent(component);
        }
    }

    public ContributorRefreshParameter getRefreshParameter() {
        synchronized (lock) {
            return contributorTimes.duplicate();
        }
    }

    /**
     * Update the state of this workspace manager with the provided contributor state.
     *
     * @param contributorState
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void refresh(ContributorRefreshResult contributorState, IProgressMonitor monitor) throws TeamRepositoryException {
        synchronized (lock) {
            ContributorRefreshParameter parm = getRefreshParameter();

            // Without stored times, the given state is applied in full, or nothing is done when it
            // is null.
            if (parm == null) {

                if (contributorState == null) {
                    return;
                }

                acquire();
                try {
                    updateSuspend(contributorState, monitor);
                    updateLocks(contributorState);
                    return;
                } finally {
                    release();
                }
            }

            if (contributorState == null) {
                return;
            }

            acquire();
            try {
                // A result for a different contributor resets all stored times to that contributor
                // and replaces locks and suspended change sets outright, with no time comparison.
                if (!contributorState.getContributor().sameItemId(parm.getContributor())) {
                    contributorTimes.reset(contributorState.getContributor());
                    updateLocks(contributorState);
                    updateSuspend(contributorState, monitor);
                } else {
                    // we have incremental refresh
                    if (parm.getLockTime() == 0 || FlowNodeConnection.compareTimes(parm.getLockTime(), contributorState.getLockTime()) < 0) {
                        updateLocks(contributorState);
                    }

                    // The last clause forces a reload when the tracker is empty but the server
                    // reports suspended change sets, even if the stored suspend time is not older
                    // than the server's.
                    if (parm.getSuspendTime() == 0 || FlowNodeConnection.compareTimes(parm.getSuspendTime(), contributorState.getSuspendTime()) < 0
                        || (suspendTracker.getChangeSets().size() == 0 && contributorState.getSuspendedChangeSetHandles().size() > 0)) {
                        updateSuspend(contributorState, monitor);
                    }

                    if (parm.getPendingTime() == 0 || FlowNodeConnection.compareTimes(parm.getPendingTime(), contributorState.getPendingTime()) < 0) {
                        // XXX: no pending change set tracking yet
                    }
                }
            } finally {
                release();
            }
        }
    }

    /**
     * Replaces the held locks with those from the result. The event carries separate before and
     * after lists, so listeners do not see the list change later.
     */
    private void updateLocks(ContributorRefreshResult contributorState) {
        contributorTimes.setLockTime(contributorState.getLockTime());
        List<IStreamLockReport> before = new ArrayList<IStreamLockReport>(heldLocks);
        heldLocks.clear();
        for (WorkspaceLocks wl : contributorState.getLocks()) {
            heldLocks.add(new LockReport(wl));
        }
        ArrayList<IStreamLockReport> after = new ArrayList<IStreamLockReport>(heldLocks);
        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "user_locks", before, after);
    }

    /**
     * Reconciles the suspend tracker with the server result. Tracked entries missing from the
     * result are removed. Entries whose state id is unchanged are dropped from the update maps, so
     * only new or changed change sets are added and fetched. A property change event is sent at
     * the end.
     */
    private void updateSuspend(ContributorRefreshResult contributorState, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<UUID, IChangeSetHandle> beforeSuspended = ConfigUtil.tableForItems(suspendTracker.getChangeSets());
        contributorTimes.setSuspendTime(contributorState.getSuspendTime());
        Map<UUID, IChangeSet> fullChangeSets = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSets());
        Map<UUID, IChangeSetHandle> changeSetHandles = ConfigUtil.tableForItems(contributorState.getSuspendedChangeSetHandles());

        // If the result holds neither full change sets nor handles, every previously tracked
        // change set is removed.
        if (fullChangeSets.isEmpty() && changeSetHandles.isEmpty()) {
            // nothing has changed, but someone removed all of the change sets
            for (IChangeSetHandle cs : beforeSuspended.values()) {
                suspendTracker.removeChangeSet(cs);
            }
        } else {
            // remove anything that is no longer suspended or outdated
            for (IChangeSetHandle cs : beforeSuspended.values()) {
                UUID id = cs.getItemId();
                if (!changeSetHandles.containsKey(id) && !fullChangeSets.containsKey(id)) {
                    suspendTracker.removeChangeSet(cs);
                } else {
                    boolean full = fullChangeSets.containsKey(id);
                    IChangeSetHandle handle = full ? fullChangeSets.get(id) : changeSetHandles.get(id);
                    // A tracked change set with a null state id never matches, so it is always
                    // replaced.
                    if (cs.getStateId() != null && cs.getStateId().equals(handle.getStateId())) {
                        if (full) {
                            fullChangeSets.remove(id);
                        } else {
                            changeSetHandles.remove(id);
                        }
                    }
                }
            }
        }

        // apply the full updates immediately, and queue up the ones that need to be fetched
        if (!fullChangeSets.isEmpty()) {
            List<IChangeSet> updates = new ArrayList<IChangeSet>(fullChangeSets.values());
            for (IChangeSet cs : updates) {
                suspendTracker.addChangeSet(cs);
            }
            // Full states from the result are added to the tracker and also pushed to the item
            // manager's cache.
            teamRepository().itemManager().applyItemUpdates(updates);
        }

        if (!changeSetHandles.isEmpty()) {
            List<IChangeSetHandle> toFetch = new ArrayList<IChangeSetHandle>(changeSetHandles.values());
            List<IChangeSet> completeStates = teamRepository().itemManager().fetchCompleteStates(toFetch, monitor);
            for (IChangeSet cs : completeStates) {
                // Entries of the fetch result that are null are skipped and stay out of the
                // tracker.
                if (cs != null) {
                    suspendTracker.addChangeSet(cs);
                }
            }
        }

        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "suspended", beforeSuspended.values(), suspendTracker.getChangeSets());
    }

    @Override
    public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ContributorRefreshParameter refreshParameter = getRefreshParameter();
        // If the current refresh parameter has no suspended change sets, we need
        // to reset the suspend time to zero or else we might not retrieve all the
        // suspended change sets in the returned refresh state
        if (suspendTracker.getChangeSets().size() == 0) {
            refreshParameter.setSuspendTime(0);
        }
        ContributorRefreshResult refreshResult = getServerConfigurationService().getContributorState(refreshParameter,
            IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
        refresh(refreshResult, monitor);
    }

    @Override
    public IVersionedContentManager getSCMContentManager() {
        return contentManager;
    }

    public Collection<ComponentEntry> getComponentEntries(IWorkspaceHandle wh, IProgressMonitor monitor) throws TeamRepositoryException {
        ComponentEntry[] result = getServerConfigurationService().getComponentEntries(wh, getRepoMonitor(monitor));
        // Arrays.asList returns a fixed-size list backed by the array, so adding or removing
        // elements fails.
        return Arrays.asList(result);
    }

}
