/*
 * Runs change-set and folder-move operations on a workspace, and resolves which component each
 * baseline or change set belongs to so the right locks can be taken. Each mutating operation takes
 * an exclusive ContextLock on workspace and component pairs, validates, calls the server SCM
 * service with a delta parameter, and then refreshes cached workspace state while holding the
 * connection's internal lock. Active change sets are read from a client cache under that same lock
 * monitor. Suspended change sets come from the workspace manager. The addToLock helpers look up
 * components from local data first and fetch complete items from a repository only for handles
 * they cannot resolve.
 */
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
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidStreamOperationException;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.dto.BasisMapping;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ComponentBaselineEntry;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetEntry;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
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

	/** Map of known active change sets */
	private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();
    
    /**
     * Delegates with an empty comment, setCurrent false and no synchronization info, so the
     * service gets sync times derived from null.
     */
    public IChangeSetHandle createChangeSet(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, "", false, null, monitor);//$NON-NLS-1$
    }
    
    /**
     * Same defaults as the public overload, but passes the caller's synchronization info through
     * to getSyncTimes.
     */
    IChangeSetHandle createChangeSet(IComponentHandle component, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, "", false, syncInfo, monitor);//$NON-NLS-1$
    }

    public IChangeSetHandle createChangeSet(IComponentHandle component, String comment, boolean setCurrent, IProgressMonitor monitor) throws TeamRepositoryException {
        return createChangeSet(component, comment, setCurrent, null, monitor);
    }
    
    /**
     * Preconditions: the component must be a ComponentHandle instance, and the comment must be
     * non-null (an empty string is accepted). Otherwise IllegalArgumentException is thrown before
     * any lock is taken. A stream workspace is rejected with InvalidStreamOperationException.
     * Progress is split out of 100 units: 1 for lock acquisition, 90 after the service call and 5
     * for the refresh.
     */
    IChangeSetHandle createChangeSet(IComponentHandle component, String comment, boolean setCurrent, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(component instanceof ComponentHandle))
            throw new IllegalArgumentException();

        if (comment == null)
            throw new IllegalArgumentException();

        if (getResolvedWorkspace().isStream())
            throw new InvalidStreamOperationException(Messages.WorkspaceConnection_0);
        
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // The exclusive (workspace, component) lock is acquired before validate() and the service
        // call, and is released in the finally block even when the service throws.
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), component);
        lock.acquire(progress.newChild(1));
        
        log("Workspace " + workspace.getItemId().getUuidValue() + " createChangeSet() begins"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            validate();
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter delta = getDeltaParameter();
            
            // The delta parameter is created just above and is passed both to the service and to
            // refresh, so the refresh result is read against the same parameter the server used.
            WorkspaceItemResult serviceResult = service.createChangeSet(getWorkspaceHandle(), component, comment, setCurrent, delta, getSyncTimes(syncInfo), monitorFor(progress));
            
            progress.worked(90);
            
            // The change set is taken out of the result before unsetItem is called on it. The
            // returned value is that change set, not anything later read from the result.
            IChangeSet changeSet = (IChangeSet)serviceResult.getItem();
            serviceResult.unsetItem();
            
            // acquire/release bracket only the refresh of local state. The server call above runs
            // while holding just the ContextLock, not this internal lock.
            acquire();
            try {
                refresh(serviceResult.getRefreshResult(), delta, false, progress.newChild(5));
            } finally {
                release();
            }
    
            log("Workspace " + workspace.getItemId().getUuidValue() + " createChangeSet() ends"); //$NON-NLS-1$ //$NON-NLS-2$

            return changeSet;
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            progress.done();
        }
    }
    
    /**
     * Returns the cache's list as produced under the lock; no copy is made in this method.
     */
    public List activeChangeSets() {
        synchronized(lock) {
            return changeSetCache.getActiveChangeSets();
        }
    }
    
    public long activeState() {
        synchronized(lock) {
            return changeSetCache.getActiveState();
        }
    }
    
    
    /**
     * Unlike the active-change-set queries, no cache or lock monitor is involved; the workspace
     * manager answers directly.
     */
    public List<IChangeSetHandle> suspendedChangeSets() {
        return workspaceManager().suspendedChangeSets();
    }
    
    public List<IChangeSetHandle> suspendedChangeSets(IComponentHandle component) {
        if (component == null)
            throw new IllegalArgumentException();

        return workspaceManager().suspendedChangeSets(component);
    }

    /**
     * A null component is rejected with IllegalArgumentException rather than returning all active
     * change sets.
     */
    public List activeChangeSets(IComponentHandle component) {
        if (component == null)
            throw new IllegalArgumentException();
        
        synchronized(lock) {
            return changeSetCache.getActiveChangeSetsByComponent(component);
        }
    }
    
    public IUpdateReport moveFoldersBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, 
            IFolderHandle[] folderHandles, IFolderHandle[] parentsToMoveInto, 
            String sourceComment, String targetComment, IProgressMonitor monitor) throws TeamRepositoryException {
        // Passes null synchronization info to the full overload.
        return moveFoldersBetweenComponents(sourceComponent, targetComponent, folderHandles,
                parentsToMoveInto, sourceComment, targetComment, null, monitor);
    }

    /**
     * Argument errors here are wrapped in TeamRepositoryException, unlike createChangeSet.
     * folderHandles must be non-empty, and parentsToMoveInto must have exactly the same length;
     * for example, 3 folders with 2 parents are rejected.
     */
    IUpdateReport moveFoldersBetweenComponents(IComponentHandle sourceComponent, IComponentHandle targetComponent, 
            IFolderHandle[] folderHandles,
            IFolderHandle[] parentsToMoveInto, 
            String sourceComment, String targetComment,
            ISynchronizationInfo syncInfo,
            IProgressMonitor monitor) throws TeamRepositoryException {
        
        if (sourceComponent == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        if (targetComponent == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        if (folderHandles == null || folderHandles.length == 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        if (parentsToMoveInto == null || parentsToMoveInto.length != folderHandles.length)
            throw new TeamRepositoryException(new IllegalArgumentException());

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // Both the source and target components are locked exclusively in this workspace, so no
        // other ContextLock user can change either side during the move.
        ContextLock lock = new ContextLock();
        lock.addExclusive(getWorkspaceHandle(), sourceComponent);
        lock.addExclusive(getWorkspaceHandle(), targetComponent);
        lock.acquire(progress.newChild(1));
        
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " moveFolders() begins"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            validate();
            
            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
        
            // The service moves the folders with history and returns both a refresh result and an
            // update report.
            WorkspaceUpdateReportResult result = service.moveFoldersWithHistory(getWorkspaceHandle(), sourceComponent, targetComponent,
                    folderHandles, parentsToMoveInto, sourceComment, targetComment, deltaParameter, getSyncTimes(syncInfo), monitorFor(progress));
            
            progress.worked(90);
     
            acquire();
            try {
                // The refresh runs before sendEvent, so listeners receive the report after the
                // cached state already reflects the move; both happen under the internal lock.
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
                sendEvent(result.getReport(), progress.newChild(5));
            } finally {
                release();
            }
            
            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " moveFolders() ends"); //$NON-NLS-1$ //$NON-NLS-2$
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
	    // closeChangeSets and ensureClosed differ only in the boolean passed to the shared
	    // four-argument overload: true for closeChangeSets, false for ensureClosed.
	    closeChangeSets(changeSets, true, null, monitor);
	}
	
	void closeChangeSets(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
	    closeChangeSets(changeSets, true, syncInfo, monitor);
	}
	
	public void ensureClosed(Collection changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
            // Passes false and no synchronization info to the shared overload.
            closeChangeSets(changeSets, false, null, monitor);
        }
        
        void ensureClosed(Collection changeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
            closeChangeSets(changeSets, false, syncInfo, monitor);
        }
	
	/**
	 * Maps each baseline's item id to the component of its entry. If the same id appears in
	 * several entries, the last one put wins.
	 */
	private static void addBaselineEntries(
	        List<ComponentBaselineEntry> cbe, 
	        Map<UUID, IComponentHandle> componentMap) {
	    for (ComponentBaselineEntry be : cbe) {
                IComponentHandle c = be.getComponent();
                for (IBaselineHandle bh :be.getBaselines()) {
                    componentMap.put(bh.getItemId(), c);
                }
            }
	}
	
	/**
	 * Same mapping for change sets: each change set id goes to its entry's component, and later
	 * entries overwrite earlier ones.
	 */
	private static void addChangeSetEntries(
            List<ComponentChangeSetEntry> cce, 
            Map<UUID, IComponentHandle> componentMap) {
        for (ComponentChangeSetEntry ce : cce) {
            IComponentHandle c = ce.getComponent();
            for (IChangeSetHandle ch :ce.getChangeSets()) {
                componentMap.put(ch.getItemId(), c);
            }
        }
    }
	
	/**
	 * Maps each basis mapping's baseline id to the mapping's component.
	 */
	private static void addBasisMappings(
	        List<BasisMapping> bm, 
	        Map<UUID, IComponentHandle> componentMap) {
	    for (BasisMapping b : bm) {
                componentMap.put(b.getBaseline().getItemId(), b.getComponent());
            }
	}
	
	/**
	 * Adds exclusive locks for the component of every given baseline and change set. It first
	 * builds an id-to-component map from every section of the sync report: incoming, outgoing,
	 * after-basis, common, local and remote bases. A handle not in the map goes through a fallback
	 * chain: the item itself or the shared item cache, then this connection's cached data, then
	 * the remote workspace's connection if one is known. Only unresolved handles are fetched from
	 * the repository. With lockRemote set, each component is also locked in the report's remote
	 * workspace.
	 */
	private void addToLock(
            ContextLock lock, 
            ChangeHistorySyncReport report,
            Collection<IBaselineHandle> baselines,
            Collection<IChangeSetHandle> changeSets,
            boolean lockRemote, IProgressMonitor monitor) throws TeamRepositoryException {
        
        SubMonitor progress = SubMonitor.convert(monitor, 100);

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
        // The remote connection can be null when the workspace manager does not already know it;
        // the remote fallbacks below are then skipped.
        WorkspaceConnection other = workspaceManager.getConnectionIfKnown(report.getRemote());
        
        // Stays null unless some handle is unresolved, so the repository fetch happens only when
        // needed.
        List<IItemHandle> toFetch = null;  
        
        for (IBaselineHandle h : baselines) {
            IComponentHandle cmp = componentMap.get(h.getItemId());
            if (cmp == null) {
                cmp = getComponent(h);
                if (cmp == null) {
                    // For baselines, the local fallback is a baseline that is the basis of a
                    // component cached in this connection.
                    cmp = getComponentFromBasis(h);
                    if (cmp == null) {
                        if (other != null) {
                            cmp = other.getComponentFromBasis(h);
                        }
                        if (cmp == null) {
                            if (toFetch == null) {
                                toFetch = new ArrayList<IItemHandle>();
                            }
                            toFetch.add(h);
                            continue;
                        }
                    }
                }
            } 
            // A component reached by several handles is added to the lock once per handle.
            lock.addExclusive(getWorkspaceHandle(), cmp);
            if (lockRemote) {
                lock.addExclusive(remoteWorkspace, cmp);
            }
        }
        
        for (IChangeSetHandle cs : changeSets) {
            IComponentHandle cmp = componentMap.get(cs.getItemId());                    
            if (cmp == null) {
                cmp = getComponent(cs);
                if (cmp == null) {
                    // The parameter named lock shadows the field, so this.lock is needed to
                    // synchronize on the connection's monitor rather than the ContextLock.
                    synchronized (this.lock) {
                        cmp = changeSetCache.getComponent(cs);
                    }
                    if (cmp == null) {
                        if (other != null) {
                            // Only one connection monitor is held at a time here, because
                            // this.lock was released before the remote connection's lock is taken.
                            synchronized(other.lock) {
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
                    }
                }
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
            if (lockRemote) {
                lock.addExclusive(remoteWorkspace, cmp);
            }
        }
        
        if (toFetch != null) {
            // The fetched list is read in step with toFetch: idx counts positions, so a null at
            // position k reports toFetch.get(k) as not found.
            List<IItem> fetched = 
                teamRepository().itemManager().fetchCompleteItems(toFetch, 
                        0, 
                        progress.newChild(100));
            
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                IComponentHandle cmp;
                // toFetch mixes baselines and change sets, so the component is read according to
                // the fetched item's type. Any other type raises IllegalStateException.
                if (i instanceof IBaseline) {
                    cmp = ((IBaseline)i).getComponent();
                } else if (i instanceof IChangeSet) {
                    cmp = ((IChangeSet)i).getComponent();
                } else {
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
     * Scans every cached component info linearly under the lock, matching by item id against each
     * component's basis. It returns null when no cached component has this baseline as its basis.
     */
    private IComponentHandle getComponentFromBasis(IBaselineHandle h) {
        synchronized(lock) {
            for (Iterator iterator = cachedComponents.values().iterator(); iterator.hasNext();) {
                ClientCurrentComponentInfo  info = (ClientCurrentComponentInfo) iterator.next();
                if (h.sameItemId(info.basis())) {
                    return info.getComponent();
                }
            }
            return null;
        }
    }
    
    /**
     * firstList and secondList are walked in parallel: the second iterator advances exactly once
     * per first-list element on every path, keeping positions aligned. When a first-list change
     * set has no known component, its counterpart in the second list is tried instead, and that
     * counterpart is what gets fetched. For example, with first [a, b] and second [a2, b2]: if a
     * is unresolved, a2 is used; if b resolves, b2 is skipped. secondList must be at least as long
     * as firstList, or next() throws NoSuchElementException.
     */
    private void addToLock(
            ContextLock lock, 
            List<? extends IChangeSetHandle> firstList,
            List<? extends IChangeSetHandle> secondList,
            IProgressMonitor monitor) throws TeamRepositoryException {
        
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        List<IItemHandle> toFetch = null;    
        Iterator<? extends IChangeSetHandle> secondIterator = secondList.iterator();
        for (IChangeSetHandle cs : firstList) {
            IComponentHandle cmp = getComponent(cs);
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
                if (cmp == null) {
                    cs = secondIterator.next();
                    cmp = getComponent(cs);
                    if (cmp == null) {
                        synchronized (this.lock) {
                            cmp = changeSetCache.getComponent(cs);
                        }
                        if (cmp == null) {
                            if (toFetch == null) {
                                toFetch = new ArrayList<IItemHandle>();
                            }
                            toFetch.add(cs);
                            continue;
                        }
                    }
                } else {
                    secondIterator.next();
                }
            } else {
                secondIterator.next();
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
        }
        secondIterator = null;
        
        if (toFetch != null) {
            List<IItem> fetched = 
                teamRepository().itemManager().fetchCompleteItems(toFetch, 
                        0, 
                        progress.newChild(100));
        
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                // Only change sets are queued in this variant, so every fetched item is cast to
                // IChangeSet.
                IComponentHandle cmp = ((IChangeSet)i).getComponent();
                lock.addExclusive(getWorkspaceHandle(), cmp);
                idx++;
            }
        }
        progress.done();
    }
    
    /**
     * Resolves change sets from the item itself, the shared cache and this connection's change set
     * cache. Unresolved ones are fetched from originRepository instead of this connection's
     * repository. Locks are added only in this workspace.
     */
    private void addToLock(
            ContextLock lock, 
            Collection<IChangeSetHandle> changeSets,
            ITeamRepository originRepository,
            IProgressMonitor monitor) throws TeamRepositoryException {
        
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        List<IItemHandle> toFetch = null;          
        for (IChangeSetHandle cs : changeSets) {
            IComponentHandle cmp = getComponent(cs);
            if (cmp == null) {
                synchronized (this.lock) {
                    cmp = changeSetCache.getComponent(cs);
                }
                if (cmp == null) {
                    if (toFetch == null) {
                        toFetch = new ArrayList<IItemHandle>();
                    }
                    toFetch.add(cs);
                    continue;
                }
            }
            lock.addExclusive(getWorkspaceHandle(), cmp);
        }
        
        if (toFetch != null) {
            // As in the other variants, a null fetched entry is reported through the handle at the
            // same position in toFetch.
            List<IItem> fetched = 
                originRepository.itemManager().fetchCompleteItems(toFetch, 
                        0, 
                        progress.newChild(100));
        
            int idx = 0;
            for (IItem i : fetched) {
                if (i == null) {
                    throw new ItemNotFoundException(toFetch.get(idx));
                }
                IComponentHandle cmp = ((IChangeSet)i).getComponent();
                lock.addExclusive(getWorkspaceHandle(), cmp);
                idx++;
            }
        }
        progress.done();        
    }
    
    /**
     * Resolves without a server call: first from the handle if it is a full IChangeSet with a
     * component, then from the item manager's shared copy if one is known. Returns null when
     * neither gives a component.
     */
    private IComponentHandle getComponent(IChangeSetHandle csh) {
        if (csh instanceof IChangeSet) {
            IChangeSet cs = (IChangeSet)csh;
            if (cs.getComponent() != null) {
                return cs.getComponent();
            } 
        } 
        // getSharedItemIfKnown only consults already-loaded items, so a null here means the change
        // set is not loaded, not that it does not exist.
        IChangeSet cs = (IChangeSet)teamRepository().itemManager().getSharedItemIfKnown(csh);
        if (cs != null && cs.getComponent() != null) {
            return cs.getComponent();
        }
        return null;
    }
    
    /**
     * The same two-step local lookup as for change sets, applied to baselines; it returns null
     * when neither the handle nor the shared copy has a component.
     */
    private IComponentHandle getComponent(IBaselineHandle bh) {
        if (bh instanceof IBaseline) {
            IBaseline b = (IBaseline)bh;
            if (b.getComponent() != null) {
                return b.getComponent();
            } 
        } 
        IBaseline b = (IBaseline)teamRepository().itemManager().getSharedItemIfKnown(bh);
        if (b != null && b.getComponent() != null) {
            return b.getComponent();
        }
        return null;
    }
}
