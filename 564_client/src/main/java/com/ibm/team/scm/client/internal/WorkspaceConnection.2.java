package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.dto.BasisMapping;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ComponentBaselineEntry;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetEntry;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    /**
     * Every use of this cache is guarded by synchronized (lock).
     */
    private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();

    IUpdateReport conflictReport(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            monitor.worked(10);
            // Unlike the mutating calls, no ContextLock is taken for this read.
            IUpdateReport result = service.conflictReport(getWorkspaceHandle(), getSyncTimes(syncInfo), monitorFor(monitor));
            monitor.worked(80);
            SCMClientUtil.checkMonitor(monitor);
            return result;
        } finally {
            monitor.done();
        }
    }

    @Override
    public IChangeSetHandle createChangeSet(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        // An empty comment, not made current and no sync info.
        return createChangeSet(component, "", //$NON-NLS-1$
                false, null, monitor);
    }

    IChangeSetHandle createChangeSet(IComponentHandle component, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, "", false, syncInfo, monitor); //$NON-NLS-1$
    }

    @Override
    public IChangeSetHandle createChangeSet(IComponentHandle component, String comment, boolean setCurrent, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, comment, setCurrent, null, monitor);
    }

    IChangeSetHandle createChangeSet(IComponentHandle component, String comment, boolean setCurrent, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        // Only ComponentHandle instances are accepted, and the comment may be empty but not null.
        // Streams have no change sets to create, so they are rejected.
        if (!(component instanceof ComponentHandle))
            throw new IllegalArgumentException();
        if (comment == null)
            throw new IllegalArgumentException();
        if (getResolvedWorkspace().isStream())
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_0);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        // The lock is acquired outside the try, so the finally below releases it only when acquire
        // succeeded.
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspace.getItemId().getUuidValue() + " createChangeSet() begins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            validate();
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            WorkspaceItemResult serviceResult = service.createChangeSet(getWorkspaceHandle(), component, comment, setCurrent, delta, getSyncTimes(syncInfo), monitorFor(progress));
            // Progress adds up as 1 for the lock, 90 for the server call and 5 for the refresh.
            // done() fills in the remaining ticks.
            progress.worked(90);
            // The item is taken out before unsetItem clears it from the result.
            IChangeSet changeSet = (IChangeSet)serviceResult.getItem();
            serviceResult.unsetItem();
            // acquire()/release() guard the refresh of the connection's cached state, separately
            // from the ContextLock on the workspace and component.
            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), delta, false, progress.newChild(5));
            } finally {
                release();
            }
            log("Workspace " + workspace.getItemId().getUuidValue() + " createChangeSet() ends"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return changeSet;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    @Override
    public List activeChangeSets() {
        synchronized (lock) {
            return changeSetCache.getActiveChangeSets();
        }
    }

    public long activeState() {
        synchronized (lock) {
            return changeSetCache.getActiveState();
        }
    }

    @Override
    public List<IChangeSetHandle> suspendedChangeSets() {
        // Suspended change sets come from the workspace manager, not from this connection's cache,
        // so no lock is taken.
        return workspaceManager().suspendedChangeSets();
    }

    @Override
    public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle component) {
        if (component == null)
            throw new IllegalArgumentException();
        return workspaceManager().suspendedChangeSets(component);
    }

    @Override
    public List activeChangeSets(IComponentHandle component) {
        if (component == null)
            throw new IllegalArgumentException();
        synchronized (lock) {
            return changeSetCache.getActiveChangeSetsByComponent(component);
        }
    }

    @Override
    public IUpdateReport moveFoldersBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, IFolderHandle[] folderHandles, IFolderHandle[] parentsToMoveInto, String sourceComment, String targetComment, IProgressMonitor monitor) throws TeamRepositoryException {
        return moveVersionablesBetweenComponents(sourceComponent, targetComponent, folderHandles, parentsToMoveInto, sourceComment, targetComment, null, monitor);
    }
    
    @Override
    public IUpdateReport moveVersionablesBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, IVersionableHandle[] versionablesToMove, IFolderHandle[] parentsToMoveInto, String sourceComment, String targetComment, IProgressMonitor monitor) throws TeamRepositoryException {
        return moveVersionablesBetweenComponents(sourceComponent, targetComponent, versionablesToMove, parentsToMoveInto, sourceComment, targetComment, null, monitor);
    }

    IUpdateReport moveVersionablesBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, IVersionableHandle[] versionableHandles, IFolderHandle[] parentsToMoveInto, String sourceComment, String targetComment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        // Argument errors here are thrown wrapped in TeamRepositoryException, unlike
        // createChangeSet, which throws IllegalArgumentException directly.
        if (sourceComponent == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (targetComponent == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if ((versionableHandles == null) || (versionableHandles.length == 0))
            throw new TeamRepositoryException(new IllegalArgumentException());
        // One target parent is required per moved versionable, matched by index.
        if ((parentsToMoveInto == null) || (parentsToMoveInto.length != versionableHandles.length))
            throw new TeamRepositoryException(new IllegalArgumentException());
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // Both source and target components are locked exclusively in this workspace for the whole
        // move.
        lock.addExclusive(getWorkspaceHandle(), sourceComponent);
        lock.addExclusive(getWorkspaceHandle(), targetComponent);
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " moveFolders() begins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.moveVersionablesWithHistory(getWorkspaceHandle(), sourceComponent, targetComponent, versionableHandles, parentsToMoveInto, sourceComment, targetComment, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(90);
            acquire();
            try {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                // The update report is sent only after the refresh, so listeners see the refreshed
                // state.
                sendEvent(result.getReport(), progress.newChild(5));
            } finally {
                release();
            }
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " moveFolders() ends"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return result.getReport();
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

    @Override
    public void closeChangeSets(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        // checkActive is true here and false for ensureClosed, so only closeChangeSets asks the
        // server to check whether the change sets are active.
        closeChangeSets(changeSets, true, null, monitor);
    }

    void closeChangeSets(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, true, syncInfo, monitor);
    }

    @Override
    public void ensureClosed(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, false, null, monitor);
    }

    void ensureClosed(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        closeChangeSets(changeSets, false, syncInfo, monitor);
    }

    /**
     * Later entries replace earlier ones for the same baseline id, so the last list added wins.
     */
    private static void addBaselineEntries(List<ComponentBaselineEntry> cbe, Map<UUID, IComponentHandle> componentMap) {
        for (ComponentBaselineEntry be : cbe) {
            IComponentHandle c = be.getComponent();
            for (IBaselineHandle bh : be.getBaselines()) {
                componentMap.put(bh.getItemId(), c);
            }
        }
    }

    private static void addChangeSetEntries(List<ComponentChangeSetEntry> cce, Map<UUID, IComponentHandle> componentMap) {
        for (ComponentChangeSetEntry ce : cce) {
            IComponentHandle c = ce.getComponent();
            for (IChangeSetHandle ch : ce.getChangeSets()) {
                componentMap.put(ch.getItemId(), c);
            }
        }
    }

    private static void addBasisMappings(List<BasisMapping> bm, Map<UUID, IComponentHandle> componentMap) {
        for (BasisMapping b : bm) {
            componentMap.put(b.getBaseline().getItemId(), b.getComponent());
        }
    }

    // Some change sets and baselines may be active in this workspace and may be remembered by the client 
    private void addToLock(ContextLock lock, ChangeHistorySyncReport report, Collection<IBaselineHandle> baselines, Collection<IChangeSetHandle> changeSets, boolean lockRemote, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // First get component for every baseline and change set in the report
        Map<UUID, IComponentHandle> componentMap = new HashMap<UUID, IComponentHandle>();
        addBaselineEntries(report.getIncomingComponentBaselineEntries(), componentMap);
        addBaselineEntries(report.getOutgoingComponentBaselineEntries(), componentMap);
        addChangeSetEntries(report.getIncomingComponentChangeSetEntries(), componentMap);
        addChangeSetEntries(report.getIncomingComponentChangeSetEntriesAfterBasis(), componentMap);
        addChangeSetEntries(report.getOutgoingComponentChangeSetEntries(), componentMap);
        addChangeSetEntries(report.getOutgoingComponentChangeSetEntriesAfterBasis(), componentMap);
        addBasisMappings(report.getCommonComponentBaselines(), componentMap);
        addBasisMappings(report.getLocalBases(), componentMap);
        addBasisMappings(report.getRemoteBases(), componentMap);

        IWorkspaceHandle remoteWorkspace = report.getRemote();
        // other is null when no connection to the remote workspace is open, and the checks below
        // skip it in that case.
        WorkspaceConnection other = workspaceManager.getConnectionIfKnown(report.getRemote());
        // Now add locks for the incoming baselines and change sets
        List<IItemHandle> toFetch = null;
        // A baseline's component is looked up, cheapest source first: the sync report, the item
        // itself or the shared item cache, bases cached here, then bases cached by the remote
        // connection. Anything still unresolved is fetched in one batch below.
        for (IBaselineHandle h : baselines) {
            IComponentHandle cmp = componentMap.get(h.getItemId());
            if (cmp == null) {
                cmp = getComponent(h);
            }
            if (cmp == null) {
                cmp = getComponentFromBasis(h);
            }
            if (cmp == null && other != null) {
                cmp = other.getComponentFromBasis(h);
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(h);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
            // With lockRemote the same component is also locked exclusively in the remote
            // workspace, so both sides of the sync are held.
            if (lockRemote) {
                lock.addExclusive(remoteWorkspace, cmp);
            }
        }
        for (IChangeSetHandle cs : changeSets) {
            IComponentHandle cmp = componentMap.get(cs.getItemId());
            if (cmp == null) {
                cmp = getComponent(cs);
            }
            if (cmp == null) {
                // The parameter named lock shadows the field, so this.lock is needed to guard
                // changeSetCache with the connection's monitor rather than the ContextLock being
                // filled.
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
            }
            if (cmp == null && other != null) {
                // The other connection's cache is guarded by its own monitor. It is taken only
                // after this.lock has been released, so the two monitors are never held together.
                synchronized (other.lock) {
                    cmp = other.changeSetCache.getComponent(cs);
                }
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(cs);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
            if (lockRemote) {
                lock.addExclusive(remoteWorkspace, cmp);
            }
        }
        if (toFetch != null) {
            // fetchCompleteItems returns results in the order of toFetch, so idx ties a null
            // result back to the handle that could not be found.
            List<IItem> fetched = teamRepository().itemManager().fetchCompleteItems(toFetch, 0, progress.newChild(100));
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                IComponentHandle cmp;
                if (i instanceof IBaseline) {
                    cmp = ((IBaseline)i).getComponent();
                } else if (i instanceof IChangeSet) {
                    cmp = ((IChangeSet)i).getComponent();
                } else {
                    // toFetch only ever receives baselines and change sets, so any other item type
                    // breaks that rule.
                    throw new IllegalStateException();
                }
                lock.addExclusive(getWorkspaceHandle(), cmp);
                if (lockRemote) {
                    lock.addExclusive(remoteWorkspace, cmp);
                }
                idx++;
            }
        }
        progress.done();
    }

    /**
     * Finds the component of a cached component entry whose basis is the supplied baseline,
     * or null if there is none.
     */
    private IComponentHandle getComponentFromBasis(IBaselineHandle h) {
        synchronized (lock) {
            for (Object entry : cachedComponents.values()) {
                // cachedComponents is read under the same monitor that guards the other cached
                // state.
                ClientCurrentComponentInfo info = (ClientCurrentComponentInfo)entry;
                if (h.sameItemId(info.basis())) {
                    return info.getComponent();
                }
            }
            return null;
        }
    }

    private void addToLock(ContextLock lock, List<? extends IChangeSetHandle> changeSetHandles, List<? extends IChangeSetHandle> alternateHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IItemHandle> toFetch = null;
        // alternateHandles is read in step with changeSetHandles: every pass advances this
        // iterator exactly once, whichever branch runs, so the alternate at position n always
        // pairs with the primary at position n. It must hold at least as many elements as
        // changeSetHandles, or next() throws NoSuchElementException.
        Iterator<? extends IChangeSetHandle> setIterator = alternateHandles.iterator();
        for (IChangeSetHandle cs : changeSetHandles) {
            IComponentHandle cmp = getComponent(cs);
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
                if (cmp == null) {
                    // next handle from the alternates list
                    cs = setIterator.next();
                    cmp = getComponent(cs);
                    if (cmp == null) {
                        synchronized (this.lock) {
                            cmp = changeSetCache.getComponent(cs);
                        }
                    }
                } else {
                    setIterator.next();
                }
            } else {
                setIterator.next();
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(cs);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
        }
        setIterator = null;
        if (toFetch != null) {
            List<IItem> fetched = teamRepository().itemManager().fetchCompleteItems(toFetch, 0, progress.newChild(100));
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                // Only change sets are ever fetched here, so the cast holds.
                lock.addExclusive(getWorkspaceHandle(), ((IChangeSet)i).getComponent());
                idx++;
            }
        }
        progress.done();
    }

    // Collect all the necessary locks for the change sets
    private void addToLock(ContextLock lock, Collection<IChangeSetHandle> changeSets, ITeamRepository originRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IItemHandle> toFetch = null;
        for (IChangeSetHandle cs : changeSets) {
            IComponentHandle cmp = getComponent(cs);
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
            }
            if (cmp == null) {
                if (toFetch == null) {
                    toFetch = new ArrayList<IItemHandle>();
                }
                toFetch.add(cs);
                continue;
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
        }
        if (toFetch != null) {
            // Unresolved change sets are fetched from originRepository, which may differ from this
            // connection's repository.
            List<IItem> fetched = originRepository.itemManager().fetchCompleteItems(toFetch, 0, progress.newChild(100));
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                lock.addExclusive(getWorkspaceHandle(), ((IChangeSet)i).getComponent());
                idx++;
            }
        }
        progress.done();
    }

    /**
     * Only client-side sources are used: the handle itself when it is a full item, then the shared
     * item cache. Null means the component must be fetched.
     */
    private IComponentHandle getComponent(IChangeSetHandle csh) {
        if (csh instanceof IChangeSet) {
            IChangeSet cs = (IChangeSet)csh;
            if (cs.getComponent() != null)
                return cs.getComponent();
        }
        IChangeSet cs = (IChangeSet)teamRepository().itemManager().getSharedItemIfKnown(csh); 
        if ((cs != null) && (cs.getComponent() != null)) {
            return cs.getComponent();
        }
        return null;
    }

    private IComponentHandle getComponent(IBaselineHandle bh) {
        if (bh instanceof IBaseline) {
            IBaseline b = (IBaseline)bh;
            if (b.getComponent() != null)
                return b.getComponent();
        }
        IBaseline baseline = (IBaseline)teamRepository().itemManager().getSharedItemIfKnown(bh);
        if (baseline != null && baseline.getComponent() != null) {
            return baseline.getComponent();
        }
        return null;
    }

    private void closeChangeSets(Collection changeSets, boolean checkActive, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (changeSets == null)
            throw new IllegalArgumentException();
        // Duplicates are rejected before any lock is computed or acquired.
        checkForDuplicates(changeSets);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        // Locks for every affected component are collected first, fetching from the server if
        // needed, and then acquired together.
        addToLock(lock, changeSets, teamRepository(), progress.newChild(5));
        lock.acquire(progress.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " closeChangeSets() begins"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            // The array's runtime type is ChangeSetHandle[], so every element of changeSets must
            // be a ChangeSetHandle or toArray throws ArrayStoreException.
            WorkspaceItemListResult result = service.closeChangeSets(getWorkspaceHandle(), (IChangeSetHandle[])changeSets.toArray(new ChangeSetHandle[changeSets.size()]), checkActive, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            progress.worked(85);
            acquire();
            try {
                // The event gets its own copy of the collection, so later changes to the caller's
                // collection do not reach listeners.
                sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CloseChangeSets", new ArrayList(changeSets)); //$NON-NLS-1$
                WorkspaceRefreshResult refreshResult = result.getRefreshResult();
                refresh(refreshResult, deltaParameter, false, progress.newChild(5));
                // The closed change sets returned by the server replace the shared copies in the
                // item manager. The result's item list is then cleared.
                teamRepository().itemManager().applyItemUpdates(result.getItems());
                result.unsetItems();
                log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " closeChangeSets() ends"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } finally {
                release();
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }

}
