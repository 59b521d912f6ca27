/*
 * Keeps a live, cached view of one component's change history inside a repository workspace, and
 * runs change-set operations against that workspace. Adding the first history listener registers
 * listeners for workspace events, the workspace item and active change sets. Removing the last
 * listener unregisters them. Those listeners schedule a background job that calls update. update
 * compares the component's change-history and configuration sync times with the ones recorded at
 * the last published snapshot, rebuilds the era snapshot when they differ, merges or flushes the
 * state cache, refreshes the active change-set listeners and notifies history listeners. The
 * snapshot, its dirty flag and the recorded times are guarded by the object's monitor, while the
 * active change-set bookkeeping uses a separate mutex.
 */
package com.ibm.team.filesystem.client.internal.namespace.impl;

import com.ibm.team.internal.filesystem.ui.configuration.AbstractConfigurationContext;
import com.ibm.team.internal.filesystem.ui.configuration.BaselineContext;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ResumeOperation;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.IgnoreOutOfSyncOnUpdate;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetDiff;
import com.ibm.team.repository.rcp.ui.utils.ChangeListenerList;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.AcceptSuspendedChangeSetException;
import com.ibm.team.scm.common.ActiveChangeSetsException;
import com.ibm.team.scm.common.ActiveChangeSetsOverlapException;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.ResumeNonSuspendedChangeSetException;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Context bound to one workspace connection and one component; isLive always reports true because
 * its history follows the workspace as it changes.
 */
public final class WorkspaceContext extends AbstractConfigurationContext {
    private IWorkspaceConnection workspace;
    private IWorkspace workspaceSharedItem;
    private IComponentHandle component;
    /**
     * Latest era published by publishSnapshot; null until the first snapshot is built, which
     * update treats as a reason to flush the state cache.
     */
    private EraDescriptor lastSnapshot = null;
    /**
     * Forces getCurrentEraDescriptor to rebuild; set by update, refresh and deallocate, and
     * cleared only when publishSnapshot installs a snapshot different from the current one.
     */
    private boolean lastSnapshotDirty;
    /**
     * Change-history time read just before the published snapshot was built; update skips all work
     * while the workspace still reports this time and the configuration time is unchanged.
     */
    private ISyncTime lastSyncTime;

    /**
     * Listeners to notify with PROP_HISTORY; whether this list is empty decides, through
     * updateAllocation, whether any repository listeners are registered.
     */
    private ChangeListenerList historyListeners = new ChangeListenerList();
    /**
     * Written under the historyListeners lock by updateAllocation; while false, update returns at
     * once and updateActiveChangeSets leaves change-set listeners alone.
     */
    private boolean allocated = false;
    /**
     * Generic event names that allocate registers workspaceListener for and deallocate
     * unregisters, both walking this same array so the two stay symmetric.
     */
    private static final String[] eventsToListenTo = new String[] {
        "com.ibm.team.scm.Commit", //$NON-NLS-1$
        "com.ibm.team.scm.ChangeHistoryEvent.Deliver", //$NON-NLS-1$
        "com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", //$NON-NLS-1$
        "com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", //$NON-NLS-1$
        "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", //$NON-NLS-1$
        "com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", //$NON-NLS-1$
        "com.ibm.team.scm.ChangeHistoryEvent.SuspendChangeSet", //$NON-NLS-1$
        "components", //$NON-NLS-1$
        "bases" //$NON-NLS-1$
    };
    
    /**
     * Read once when the class loads, so turning the debug option on later has no effect until
     * restart; the two flags below simply follow it.
     */
    private static boolean TRACE_CONTEXT = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.ide.ui/trace.workspace.context")); //$NON-NLS-1$
    private static boolean TRACE_INCOMING_EVENTS = TRACE_CONTEXT;
    private static boolean TRACE_LISTENERS = TRACE_CONTEXT; 
    
    /**
     * Prefixes each trace line with the context name so output from several contexts can be told
     * apart.
     */
    protected void trace(String message) {
        if (TRACE_CONTEXT)
            System.out.println("[WorkspaceContext " +  getName() +"]: " + message); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Events that are neither change-history events nor property-change events are ignored; each
     * matching event in the batch calls schedule on the shared update job rather than updating on
     * the listener's thread.
     */
    private IListener workspaceListener = new IListener() {

        public void handleEvents(List events) {
            Iterator iter = events.iterator();
            while (iter.hasNext()) {
                IEvent event = (IEvent) iter.next();
                if (!(event instanceof IChangeHistoryEvent) && !(event instanceof PropertyChangeEvent)) {
                    continue;
                }
                if (TRACE_INCOMING_EVENTS)
                    trace("Workspace event recieved");
                updateWorkspaceJob.schedule();
            }
        }
        
    };
    /**
     * Lock for oldAfterStates and knownActiveChangeSets, kept apart from the object monitor that
     * guards the snapshot fields.
     */
    private Object changeSetsMutex = new Object();
    /**
     * After-states of every change in the active change sets at the last updateActiveChangeSets
     * run; it starts empty, so the first run reports every after-state as an addition.
     */
    private Set oldAfterStates = Collections.EMPTY_SET;
    /**
     * Active change sets that currently carry changeSetListener while allocated; allocate and
     * deallocate walk this set to add or remove that listener.
     */
    private Set<IChangeSet> knownActiveChangeSets = Collections.EMPTY_SET;
    
    /**
     * Non-user background job (setUser(false) is called in the constructor) that runs update
     * without a forced refresh; a TeamRepositoryException is logged and the job still returns OK.
     */
    private Job updateWorkspaceJob = new Job(Messages.WorkspaceContext_3) {

        protected IStatus run(IProgressMonitor monitor) {
            try {
                update(false, monitor);
            } catch (TeamRepositoryException e) {
                StatusUtil.log(this, e);
            }
            return Status.OK_STATUS;
        }
    };
    /**
     * Resolved lazily by getConfiguration and kept once found; stays null while the component is
     * missing from the workspace.
     */
    private IConfiguration configuration;
    private String name;
    
    /**
     * Only events that carry a before-state schedule an update, so the first arrival of a change
     * set's state in the item manager is not treated as a change.
     */
    private ISharedItemChangeListener changeSetListener = new ISharedItemChangeListener() {

        public void itemsChanged(List events) {
            for (Object next : events) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent) next;
                if (event.getBeforeState() != null) {
                    if (TRACE_INCOMING_EVENTS)
                        trace("Change set event recieved");
                    updateWorkspaceJob.schedule();
                }
            }
        }
        
    };
    /**
     * Any change to the workspace shared item, one schedule per event, triggers an update.
     */
    private ISharedItemChangeListener workspaceSharedItemChangeListener = new ISharedItemChangeListener() {

        public void itemsChanged(List events) {
            for (Object next : events) {
                ISharedItemChangeEvent sharedEvent = (ISharedItemChangeEvent) next;
                if (TRACE_INCOMING_EVENTS)
                    trace("Workspace shared item event recieved");
                updateWorkspaceJob.schedule();
            }
        }
    };
    /**
     * Configuration time recorded alongside lastSyncTime when a snapshot is published; update
     * compares the workspace's current value against it.
     */
    private ISyncTime lastConfigurationTime;

    public WorkspaceContext(IWorkspaceConnection workspace, IComponent component) {
        // The display name is derived from the workspace and the full component item.
        this(workspace, ItemId.forItem(component), ContextNameUtil.getContextName(workspace, component));
    }

    public WorkspaceContext(IWorkspaceConnection workspace, ItemId<IComponent> componentId, String name) {
        // The namespace is keyed by repository, resolved workspace id and component id, so
        // contexts for the same pair share a namespace identity.
        super(WorkspaceNamespace.create(workspace.teamRepository(), ItemId.forItem(workspace.getResolvedWorkspace()), componentId));
        this.workspace = workspace;
        this.component = (IComponentHandle)componentId.toHandle();
        updateWorkspaceJob.setUser(false);
        this.name = name;
        this.configuration = null;
        this.workspaceSharedItem = workspace.getResolvedWorkspace();
        // allocate registers an item change listener on this shared item, so the resolved
        // workspace must be an instance known to the repository's item manager.
        Assert.isTrue(Repositories.isSharedItem(workspace.teamRepository(), workspaceSharedItem));
    }
    
    public IConnection getConnection() {
        return workspace;
    }
    
    public WorkspaceNamespace getWorkspaceNamespace() {
        return (WorkspaceNamespace)getNamespace();
    }

    public IWorkspaceConnection getWorkspace() {
        return workspace;
    }
    
    public ItemId<IComponent> getComponent() {
        // Builds a new ItemId from the stored handle on every call.
        return new ItemId(component);
    }

    /**
     * Create the context.
     * @param workspace
     * @param componentId
     * @param monitor
     * @throws TeamRepositoryException
     */
    public static WorkspaceContext create(IWorkspaceConnection workspace, ItemId<IComponent> componentId, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IComponent component = null;
        try {
            component = (IComponent) RepoFetcher.fetchCurrent(workspace.teamRepository(), componentId, progress.newChild(100));
        } catch (ItemNotFoundException e) {
            // Component doesn't exist
        }
        return new WorkspaceContext(workspace, componentId, ContextNameUtil.getContextName(workspace, component));
    }
    
    /**
     * Rebuilds the snapshot only when the sync times changed, then brings the state cache in line
     * with it and notifies history listeners. With refresh true the snapshot is rebuilt even if
     * not dirty, but the time check still comes first.
     */
    private void update(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,100);
        // With no history listeners there is nobody to notify, so nothing is recomputed.
        if (!allocated) return;
        
        ISyncTime configTime = getConfigurationTime();
        ISyncTime changeHistoryTime = getChangeHistoryTime();
        
        EraDescriptor oldSnapshot = null;
        synchronized(this) {
            // The flag is set before the time check, so even when this call returns early the next
            // getCurrentEraDescriptor call rebuilds the snapshot.
            lastSnapshotDirty = true;
            // compareTimes treats two nulls as equal, so a component absent both now and at the
            // last snapshot is also skipped.
            if (compareTimes(changeHistoryTime,lastSyncTime) && compareTimes(configTime,lastConfigurationTime)) {
                return;
            }
            oldSnapshot = lastSnapshot;
        }
        
        
        // Building the snapshot may itself publish it, which updates active change sets and
        // notifies listeners before the merge below runs.
        EraDescriptor newSnapshot = getCurrentEraDescriptor(refresh, progress.newChild(48));
        
        // NullUtil.equals covers both being null; an identical snapshot leaves the cache valid.
        if (NullUtil.equals(oldSnapshot, newSnapshot)) {
            return;
        }
        
        // Without both snapshots, or with nothing cached, there is nothing to merge, so the cache
        // is cleared instead.
        if (newSnapshot == null || oldSnapshot == null || stateCacheEmpty()) {
            flushStateCache();
        } else {
            EraDescriptor newPrevious = newSnapshot.getPreviousEra(null); 
            EraDescriptor oldPrevious = oldSnapshot.getPreviousEra(null);
            
            // When both snapshots grow from the same previous era, their difference lies within
            // the current era, so a direct compare gives the exact incoming and outgoing changes.
            if (NullUtil.equals(newPrevious, oldPrevious)) {
                // Both snapshots have the same previous era.  Fast merge them.
                EraSyncReport syncReport = oldSnapshot.compare(newSnapshot, progress.newChild(10));
                
                // Outgoing after-states exist only in the old snapshot; their items are discarded
                // by id so stale states are not served.
                Set<StateId<IVersionable>> discardedStates = syncReport.getOutgoing().getAfterStates(getRepository(), progress.newChild(10));
                Set<ItemId<IVersionable>> discardedItems = new HashSet<ItemId<IVersionable>>();
                for (StateId<IVersionable> nextState : discardedStates) {
                    discardedItems.add(nextState.getItemId());
                }
                discardStates(discardedItems);

                // Incoming after-states are written into the cache directly, so only items touched
                // by the compare are refreshed.
                Set<StateId<IVersionable>> changedStates = syncReport.getIncoming().getAfterStates(getRepository(), progress.newChild(10));
                updateStates(changedStates);
            } else {
                // Cannot merge.  Just flush.
                flushStateCache();
            }
        }
        
        // Moves the change-set listeners to the current active set before listeners are told the
        // history changed.
        updateActiveChangeSets(progress.newChild(10));
        
        historyListeners.notifyListeners(this, PROP_HISTORY);
    }

    /**
     * Returns null when the component is not in the workspace, which compareTimes treats as equal
     * only to another null.
     */
    private ISyncTime getConfigurationTime() throws ComponentNotInWorkspaceException {
        try {
            return workspace.getComponentInfo(component).configurationTime();
        } catch (ComponentNotInWorkspaceException e) {
            return null;
        }
    }
    private ISyncTime getChangeHistoryTime() throws ComponentNotInWorkspaceException {
        try {
            return workspace.getComponentInfo(component).changeHistoryTime();
        } catch (ComponentNotInWorkspaceException e) {
            return null;
        }
    }

    

    /**
     * Returns the item IDs that had their after-state change.
     * @param monitor
     * @return the IDs of the items whose after-states were added
     * @throws TeamRepositoryException
     */
    private Set updateActiveChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,100);
        List<ItemId<IChangeSet>> activeChangeSetIds = getActiveChangeSets();
        
        // Fetched change sets may come back as null values; those are skipped below.
        Collection<IChangeSet> activeChangeSets = RepoFetcher.fetchCurrents(getRepository(), activeChangeSetIds, progress.newChild(50)).values();
        HashSet afterStates = new HashSet();
        
        for (Iterator iter = activeChangeSets.iterator(); iter.hasNext();) {
            IChangeSet next = (IChangeSet) iter.next();
            if (next == null) {
                continue;
            }
            
            for (Iterator iterator = next.changes().iterator(); iterator.hasNext();) {
                IChange change = (IChange) iterator.next();
                afterStates.add(ChangeSetUtil.getAfterState(change));
            }
        }
        
        SetDiff changedStates;
        synchronized (changeSetsMutex) {
            // The diff and the replacement of oldAfterStates happen under one lock so two
            // concurrent runs cannot both diff against the same old set.
            changedStates = SetDiff.computeDiff(oldAfterStates , afterStates);
            
            oldAfterStates = afterStates;
            
            // When not allocated, knownActiveChangeSets is left unchanged, so a later allocate
            // registers listeners on the set recorded during the last allocated run.
            if (allocated) {
                SetDiff changedChangeSets = SetDiff.computeDiff(knownActiveChangeSets, activeChangeSets);
                if (!changedChangeSets.isEmpty()) {
                    for (Iterator iterator = changedChangeSets.getRemovals().iterator(); iterator.hasNext();) {
                        IChangeSet next = (IChangeSet) iterator.next();
                        if (next != null) {
                            getRepository().itemManager().removeItemChangeListener(next, changeSetListener);
                        }
                    }
                    for (Iterator iterator = changedChangeSets.getAdditions().iterator(); iterator.hasNext();) {
                        IChangeSet next = (IChangeSet) iterator.next();
                        if (next != null) {
                            getRepository().itemManager().addItemChangeListener(next, changeSetListener);
                        }
                    }
                    // A fresh set replaces the old one instead of mutating it, since the field may
                    // still hold the shared immutable empty set.
                    knownActiveChangeSets = new HashSet<IChangeSet>();
                    knownActiveChangeSets.addAll(activeChangeSets);
                }
            }
        }

        HashSet changedItemIds = new HashSet();
        // Converts the added after-states to their item ids, collapsing several states of one item
        // into one id.
        changedItemIds.addAll((Collection) ItemLists.statesToIds((Collection)changedStates.getAdditions()));
        
        
        return changedItemIds;
    }
    
    /**
     * Returns an empty list both when the component is not in the workspace and when the lookup
     * throws IllegalArgumentException or ComponentNotInWorkspaceException, so callers cannot tell
     * these cases from "no active change sets".
     */
    public List<ItemId<IChangeSet>> getActiveChangeSets() throws TeamRepositoryException {
    	try {
	        if (ConnectionUtil.hasComponent(workspace, new ItemId(component))) {
	            return ItemLists.handlesToIds(workspace.activeChangeSets(component));
	        }
    	} catch (IllegalArgumentException e) {
    		
		} catch (ComponentNotInWorkspaceException e) {
			
		}
        return new ArrayList<ItemId<IChangeSet>>();
    }
    @Override
    public IConfiguration getConfiguration() {
        if (configuration == null) {
            try {
                if (ConnectionUtil.hasComponent(workspace, new ItemId(component))) {
                    configuration = workspace.configuration(component);
                }
            } catch (IllegalArgumentException e) {
            } catch (ComponentNotInWorkspaceException e) {
            } catch (TeamRepositoryException e) {
                throw new RuntimeException(e);
            }
        }
        return configuration;
    }
    /**
     * Runs under the historyListeners lock so that concurrent add and remove calls allocate or
     * deallocate once per transition; the flag is set only after allocate or deallocate returns.
     */
    private void updateAllocation() {
        boolean shouldAllocate = false;
        synchronized(historyListeners) {
            if (!historyListeners.isEmpty()) {
                shouldAllocate = true;
            }

            if (shouldAllocate != allocated) {
                if (shouldAllocate) {
                    allocate();
                } else {
                    deallocate();
                }
                allocated = shouldAllocate;
            }
        }
    }

    /**
     * Registers every event name, the workspace item listener, and changeSetListener on each
     * change set recorded during the last allocated updateActiveChangeSets run.
     */
    private void allocate() {
        if (TRACE_LISTENERS)
            trace("Allocated");
        for (int i = 0; i < eventsToListenTo.length; i++) {
            String next = eventsToListenTo[i];
            workspace.addGenericListener(next, workspaceListener);
        }
        
        getRepository().itemManager().addItemChangeListener(workspaceSharedItem, workspaceSharedItemChangeListener);
        
        synchronized(changeSetsMutex) {
            for (IChangeSet knownChangeSet : knownActiveChangeSets) {
                getRepository().itemManager().addItemChangeListener(knownChangeSet, changeSetListener);
            }
        }
    }
    
    /**
     * Mirrors allocate, removing exactly what it added.
     */
    private void deallocate() {
        if (TRACE_LISTENERS)
            trace("Deallocated");
        for (int i = 0; i < eventsToListenTo.length; i++) {
            String next = eventsToListenTo[i];
            workspace.removeGenericListener(next, workspaceListener);
        }
        
        getRepository().itemManager().removeItemChangeListener(workspaceSharedItem, workspaceSharedItemChangeListener);
        
        synchronized(changeSetsMutex) {
            for (IChangeSet knownChangeSet : knownActiveChangeSets) {
                getRepository().itemManager().removeItemChangeListener(knownChangeSet, changeSetListener);
            }
        } 
        
        // No events are tracked while deallocated, so the next read must rebuild rather than trust
        // the old snapshot.
        lastSnapshotDirty = true;
    }

    /**
     * Delegates unchanged to the superclass.
     */
    public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(List<ItemId<T>> itemIds,
            FetchProfile profile, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<ItemId<T>, T> currents = super.fetchCurrents(itemIds, profile, refresh, monitor);
        
        return currents;
    }
    
    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    public <T extends IItem> Map<ItemId<T>, StateId<T>> getStates(
            Collection<ItemId<T>> itemIds, boolean shouldRefresh, IProgressMonitor rep) throws TeamRepositoryException {
        Map<ItemId<T>, StateId<T>> result = super.getStates(itemIds, shouldRefresh, rep);
       
        return result;
    }
    
    /**
     * Reuses the published snapshot unless there is none, a refresh is requested or it is marked
     * dirty, and always passes the result through publishSnapshot.
     */
    private EraDescriptor getCurrentEraDescriptor(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,100);
        EraDescriptor last = null;
        boolean dirty;
        synchronized(this) {
            last = lastSnapshot;
            dirty = refresh || lastSnapshotDirty;
        }
        
        ISyncTime syncTimeStart = null;
        ISyncTime configurationTime = null;
        
        if (last == null || dirty) {
            // Read the last commit time before fetching the snapshot
            
            try {
                // Reads both times, builds the history, and reads them again; the loop repeats
                // until neither time moved during the build, so the recorded times match the
                // snapshot. It keeps retrying for as long as the workspace keeps changing.
                while (true) {
                    syncTimeStart = workspace.getComponentInfo(component).changeHistoryTime();
                    configurationTime = workspace.getComponentInfo(component).configurationTime();
                    last = EraDescriptor.createLiveHistory(getWorkspaceNamespace(), refresh, progress.newChild(60));
                    
                    ISyncTime syncTimeEnd = workspace.getComponentInfo(component).changeHistoryTime();
                    ISyncTime configTimeEnd = workspace.getComponentInfo(component).configurationTime();
                    
                    if (compareTimes(syncTimeStart, syncTimeEnd) && compareTimes(configurationTime, configTimeEnd)) {
                        break;
                    }
                }
                
            } catch (IllegalArgumentException e) {
                // A component missing from the workspace yields an empty era instead of an error.
                last = EraDescriptor.createEmptyEra(workspace.teamRepository(), ItemUtil.getComponent(component));
            } catch (ComponentNotInWorkspaceException e) {
                last = EraDescriptor.createEmptyEra(workspace.teamRepository(), ItemUtil.getComponent(component));
            }
        }
        
        if (last == null) {
            // Ensures a non-null era is returned and published.
            last = EraDescriptor.createEmptyEra(workspace.teamRepository(), ItemUtil.getComponent(component));
        }
        
        // When the snapshot was reused, both times are still null, but publishSnapshot records
        // them only when the snapshot differs from the published one.
        publishSnapshot(syncTimeStart, configurationTime, last, progress.newChild(40));
        
        return last;
    }

    /**
     * Compares sync times by their string form. Two nulls are equal, while one null and one
     * non-null are not; for example null against a real time returns false.
     */
    private boolean compareTimes(ISyncTime syncTimeStart, ISyncTime syncTimeEnd) {
        if (syncTimeStart != null && syncTimeEnd != null) {
            return syncTimeStart.toString().equals(syncTimeEnd.toString());
        }
        if (syncTimeStart == syncTimeEnd) {
            return true;
        }
        return false;
    }

    /**
     * Installs the snapshot and its times only if it differs from the published one; listener work
     * runs outside the lock so callbacks do not hold the object monitor.
     */
    private void publishSnapshot(ISyncTime syncTime, ISyncTime configurationTime, EraDescriptor last, IProgressMonitor monitor) throws TeamRepositoryException {
        boolean dirty = false;
        synchronized (this) {
            if (!NullUtil.equals(lastSnapshot, last)) {
                lastSnapshot = last;
                lastSnapshotDirty = false;
                lastConfigurationTime = configurationTime;
                lastSyncTime = syncTime;
                dirty = true;
            }
        }
        if (dirty) {
            updateActiveChangeSets(monitor);
            
            historyListeners.notifyListeners(this, PROP_HISTORY);
        }
    }
    
    @Override
    public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
        super.refresh(monitor);
        SubMonitor progress = SubMonitor.convert(monitor,100);
        flushStateCache();
        
        try {
            workspace.refresh(progress.newChild(20));
        } catch (ItemNotFoundException e) {
            // Ignored
        }
        synchronized (this) {
            lastSnapshotDirty = true;
        }
        update(true, progress.newChild(80));
    }
    
    @Override
    public void addHistoryListener(IChangeListener toAdd) {
        if(TRACE_LISTENERS)
            trace("History listener added");
        historyListeners.add(toAdd);
        updateAllocation();
    }

    @Override
    public void removeHistoryListener(IChangeListener toRemove) {
        // Removing the last listener triggers deallocation.
        if(TRACE_LISTENERS)
            trace("History listener removed");
        historyListeners.remove(toRemove);
        updateAllocation();
    }
    
    @Override
    public EraDescriptor getChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
        return getCurrentEraDescriptor(false, monitor);
    }
    
    public String getName() {
        return name;
    }

    public boolean isLive() {
        return true;
    }
    
    public List<ItemId<IChangeSet>> getBlame(StateId<IFileItem> fileItemHandle, ItemId<IChangeSet> changeSetHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Blame is computed by the file system view for this workspace, scoped to this component.
        IFileSystemView fsview = FileSystemCore.getFileSystemManager(workspace.teamRepository()).getFileSystemView(workspace);
        return ItemLists.handlesToIds(fsview.getBlame(component, (IFileItemHandle)fileItemHandle.toHandle(), (IChangeSetHandle)changeSetHandle.toHandle(), monitor));
    }
    
    public ItemId<IChangeSet> createChangeSet(String optionalComment, boolean makeCurrent, IProgressMonitor monitor) throws TeamRepositoryException {
        // makeCurrent decides whether the new change set becomes the component's current one; the
        // new set's id is returned.
        return ItemId.create(workspace.createChangeSet(component, optionalComment, makeCurrent, monitor));
    }
    
    public void close(List<ItemId<IChangeSet>> changeSetList, IProgressMonitor monitor) throws TeamRepositoryException {
        // Each listed change set goes to ensureClosed on the workspace connection in one call.
        workspace.ensureClosed(ItemLists.idsToHandles(changeSetList), monitor);
    }
    
    public void close(ItemId<IChangeSet> changeSet, IProgressMonitor monitor) throws TeamRepositoryException {
        // Closes a single change set by wrapping it in a one-element list.
        close(Collections.singletonList(changeSet), monitor);
    }
    
    

    public BaselineContext createBaseline(String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        // Passes an empty exclusion list to the full overload.
        return createBaseline(Collections.EMPTY_LIST, name, comment, monitor);
    }

    public BaselineContext createBaseline(List<ItemId<IChangeSet>> changeSetsToExclude, String name, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
        // The baseline is created for this component in the workspace, and its connection is
        // wrapped in a new BaselineContext.
        IBaselineConnection connection = workspace.createBaseline(component, name, comment, monitor);
        return new BaselineContext(connection);
    }

    public ItemId<IComponent> getComponentId() {
        // Read from the namespace rather than the stored handle.
        return getWorkspaceNamespace().getComponentId();
    }

    /**
     * Returns true when everything was accepted or resumed, and false when a retry succeeded only
     * after dropping change sets already in the history. An empty list returns true without any
     * work. Progress is one tick per change set plus one.
     */
    public boolean accept(List<ItemId<IChangeSet>> changeSets, AcceptDilemmaHandler acceptDilemmaHandler, ResumeDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException, GapException, ActiveChangeSetsOverlapException, ActiveChangeSetsException {
        if(changeSets.isEmpty()) return true;
        SubMonitor progress = SubMonitor.convert(monitor, changeSets.size() + 1);
        
        try {
            // Try to just accept
            List<ItemId<IChangeSet>> toAccept = changeSets;
            
            IComponentSyncContext componentSyncContext = PendingChangesUtil.getComponentSyncContext(getWorkspace(), getComponentId());
            // When pending-changes sync data exists, suspended change sets are resumed instead of
            // accepted; for example [A, B, C] with B suspended resumes [B] and accepts [A, C].
            if (componentSyncContext != null) {
                Set<ItemId<IChangeSet>> suspendedChangeSetsInWorkspace = NewCollection.hashSet();
    
                List<IRemoteActivity> suspendedActivities = componentSyncContext.getSuspendedActivitySource().getActivities();
    
                for (IRemoteActivity nextActivity : suspendedActivities) {
                    ItemId<IChangeSet> nextChangeSet = ItemId.create(nextActivity.getChangeSetHandle());
                    suspendedChangeSetsInWorkspace.add(nextChangeSet);
                }
    
                // Without sync data, toAccept stays the caller's list unchanged.
                toAccept = NewCollection.arrayList();
                List<ItemId<IChangeSet>> toResume = NewCollection.arrayList();
                for (ItemId<IChangeSet> changeSet : changeSets) {
                    if (suspendedChangeSetsInWorkspace.contains(changeSet)) {
                        toResume.add(changeSet);
                    } else {
                        toAccept.add(changeSet);
                    }
                }
                
                resume(toResume, problemHandler, progress.newChild(toResume.size()));
            }
            
            IAcceptOperation acceptOp = IEclipseFileSystemManager.instance.getAcceptOperation(acceptDilemmaHandler);
            acceptOp.acceptChangeSets(getWorkspace(), ItemLists.idsToHandles(toAccept));
            acceptOp.run(progress.newChild(toAccept.size()));
            
            return true;
        } catch (TeamRepositoryException e) {
            // The server reported a suspended change set, so the list is split again using the
            // workspace's own suspended list. The accepting part recurses and the rest is resumed;
            // if none were suspended, the split cannot help and the error is rethrown.
            if (e instanceof AcceptSuspendedChangeSetException) {

                // Try again without suspended change sets
                progress.setWorkRemaining(changeSets.size());
                Set<ItemId<IChangeSet>> suspended = NewCollection.hashSet();
                suspended.addAll(getSuspended());
                
                List<ItemId<IChangeSet>> toResume = NewCollection.arrayList();
                List<ItemId<IChangeSet>> toAccept = NewCollection.arrayList();
                for (ItemId<IChangeSet> next : changeSets) {
                    if (suspended.contains(next)) {
                        toResume.add(next);
                    } else {
                        toAccept.add(next);
                    }
                }

                if (toAccept.size() < changeSets.size()) {
                    accept(toAccept, acceptDilemmaHandler, problemHandler, progress.newChild(toAccept.size()));
                    resume(toResume, problemHandler, progress.newChild(toResume.size()));
                    return true;
                } else {
                    throw e;
                }
            } else if (e instanceof GapException) {
                // Gap, N-way conflict and resume errors are not retried and go straight to the
                // caller.
                throw e;
            } else if (e instanceof NWayConflictUnsupportedException) {
                throw e;
            } else if (e instanceof ResumeNonSuspendedChangeSetException) {
                throw e;
            } else {
                // Check whether some of the change sets are already in the history
                progress.setWorkRemaining(100);
                // For any other failure, a change set already in the history may be the cause. For
                // example [A, B, C] with A present retries [B, C] and returns false. If none or
                // all are missing, the error is rethrown.
                List<ItemId<IChangeSet>> changeSetsNotInHistory = filterChangeSetsInHistory(changeSets, progress.newChild(50));
                if (!changeSetsNotInHistory.isEmpty() && changeSetsNotInHistory.size() < changeSets.size()) {
                    // Retry without the change sets that already exist in the history
                    accept(changeSetsNotInHistory, acceptDilemmaHandler, problemHandler, progress.newChild(50));
                    return false;
                }
                else {
                    throw e;
                }
            }
        }
    }

    private Collection<ItemId<IChangeSet>> getSuspended() throws TeamRepositoryException {
        // Suspended change sets of the whole workspace, converted to ids.
        return ItemLists.handlesToIds(getWorkspace().suspendedChangeSets());
    }

    /**
     * Returns the change sets that are not already in the workspace's history. 
     * @param changeSets
     * @param newChild
     * @return the change sets missing from the history
     * @throws TeamRepositoryException 
     */
    private List<ItemId<IChangeSet>> filterChangeSetsInHistory(List<ItemId<IChangeSet>> changeSets, IProgressMonitor newChild) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(newChild, changeSets.size());
        List<ItemId<IChangeSet>> filtered = NewCollection.arrayList();
        for (ItemId<IChangeSet> next : changeSets) {
            if (!getWorkspace().hasChangeSets(Collections.singletonList(next.toHandle()), progress.newChild(1))) {
                filtered.add(next);
            }
        } 
        return filtered;
    }

    private void verifyShares(OutOfSyncDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // Checks only this component's shares in the workspace, using the given handler for
        // out-of-sync problems.
        EclipseWorkspaceVerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
        verifyOp.addToVerify(workspace, component);
        verifyOp.run(monitor);
    }
    
    public void resume(List<ItemId<IChangeSet>> changeSets, ResumeDilemmaHandler problemHandler, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // Nothing to resume means no operation is created.
        if (changeSets.isEmpty())
            return;
        
        ResumeOperation resumeOp = new ResumeOperation(getWorkspace(), ItemLists.idsToHandles(changeSets), problemHandler);
        
        resumeOp.run(monitor);
    }
    
    public void replaceWith(IItemContext context, UpdateDilemmaHandler problemHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        // Work split is 5 for verifying shares, 35 for the server-side replace and 60 for updating
        // local files from the report.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceConnection connection = getWorkspace();
        IConnection baselineConnection = context.getConnection();
        // Fails before any work is done when no workspace connection is available.
        if (connection == null) {
            throw new FileSystemClientException(StatusUtil.newStatus(this,
                    "Implementation limitation: Cannot replace with the selected object.")); //$NON-NLS-1$
        }
        verifyShares(problemHandler, progress.newChild(5));
        // The wrapper passes the caller's handler through to the local update step.
        IgnoreOutOfSyncOnUpdate ignoreSyncs = new IgnoreOutOfSyncOnUpdate(problemHandler);
        progress.subTask(Messages.WorkspaceContext_PROGRESS_MESSAGE_REPLACE);
        IUpdateReport report = connection.replaceComponent(component, baselineConnection, true, true, progress.newChild(35));
        new EclipseWorkspaceUpdateOperation(connection, Collections.singletonList(report), 3, ignoreSyncs).run(progress.newChild(60));
    }

    /**
     * Ensures there is an active change set selected
     * @throws TeamRepositoryException
     */
    public void ensureActiveChangeSet(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ItemId<IChangeSet> changeSetId = getCurrentChangeSet();
        
        IChangeSet changeSet;
        try {
            // A current change set that no longer exists is treated like an inactive one.
            changeSet = ((IChangeSet)RepoFetcher.fetchCurrent(getRepository(), changeSetId, true, progress.newChild(10)));
        } catch (ItemNotFoundException e) {
            changeSet = null;
        }
        
        
        if (changeSet != null && changeSet.isActive()) {
            // The current change set is already active. Do nothing
            return;
        }
        
        // The workspace is refreshed first so the active list below reflects the server.
        workspace.refresh(progress.newChild(20));
        
        List<ItemId<IChangeSet>> activeChanges = getActiveChangeSets();
        if (activeChanges.isEmpty()) {
            createChangeSet("", true, progress.newChild(70));
        } else {
            ItemId<IChangeSet> newChangeSet = activeChanges.iterator().next();
            setCurrentChangeSet(newChangeSet, progress.newChild(70));
        }
    }

    public void setCurrentChangeSet(ItemId<IChangeSet> changeSet, IProgressMonitor monitor) throws TeamRepositoryException {
        workspace.setCurrentChangeSet((IChangeSetHandle)changeSet.toHandle(), monitor);
    }

    public ItemId<IChangeSet> getCurrentChangeSet() {
        // Reads the workspace's current change set for this component and converts it to an id.
        return ChangeSetUtil.getChangeSet(workspace.getCurrentChangeSet(component));
    }

    public IComponentHandle getComponentHandle() {
        // Returns the stored handle itself.
        return component;
    }

    @Override
    public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item,
    		int maxResults, IProgressMonitor monitor)
    		throws TeamRepositoryException {
    	IChangeHistory changeHistory;
    	try {
    		// IllegalArgumentException, ItemNotFoundException and ComponentNotInWorkspaceException
    		// all yield an empty list rather than an error.
    		changeHistory = workspace.changeHistory(component);
		} catch (IllegalArgumentException e) {
			// The component was removed or is not in the workspace.
			return Collections.emptyList();
		} catch (ItemNotFoundException e) {
			// The component was removed or is not in the workspace.
			return Collections.emptyList();
		} catch (ComponentNotInWorkspaceException e) {
			// The component was removed or is not in the workspace.
			return Collections.emptyList();
		}
		// Limits the search to this component's change history and returns at most maxResults
		// entries.
		return EraDescriptor.getDeliveryInfo(changeHistory, item, maxResults, monitor);
    }

}
