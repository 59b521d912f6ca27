/*
 * Applies a server workspace refresh result to the client's cached view of one workspace, and
 * fires change events for whatever differs. The refresh method first hands the contributor state
 * to the workspace manager, then takes the connection's acquire and lock pair. Under both it
 * compares each supplied component against the cached copy and builds replacement maps for
 * components, bases, inaccessible components and current patches. It works out which components
 * have stale change sets, passes that set to the change set cache, and only then publishes the new
 * maps. The flow table and virtual time move only when the server's workspace time is ahead of the
 * local one.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.SyncTime;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Keeps a client-side copy of one workspace's components, bases, flows and change set state, and
 * updates that copy from server refresh results.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    /**
     * Tracks each component's current change set and the active change sets; refresh reads it
     * before updating it so it can detect differences.
     */
    private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();
    /**
     * Current patch per component item id. Refresh never changes it in place; it swaps in a new
     * unmodifiable map only after all other updates succeed.
     */
    protected Map<UUID, ICurrentPatch> currentPorts = Collections.EMPTY_MAP;

    /**
     * Merges a refresh result into the cached state while holding the lock. If vTime is ahead of
     * the server's workspace time, every supplied component is treated as stale. parm, which may
     * be null, names the components the caller asked about and their expected change history
     * times. replaceComponent forces a bases event even when the baseline ids did not change. tag
     * is only appended to log lines.
     */
    protected void refresh(WorkspaceRefreshResult refreshResult, WorkspaceRefreshParameter parm, boolean replaceComponent, String tag, IProgressMonitor monitor) throws TeamRepositoryException {
        // The result must be for this connection's workspace; any other workspace is rejected
        // before any state is touched.
        if (!refreshResult.getWorkspace().sameItemId(workspaceHandle)) {
            throw new IllegalArgumentException();
        }
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) begins " + tag);
        // Splits progress into two halves: one for the contributor refresh and one for
        // updateCaches further down.
        SubMonitor sub = SubMonitor.convert(monitor, 100); 
        // Contributor state is refreshed before acquire(), so that call does not run under this
        // connection's lock.
        workspaceManager().refresh(refreshResult.getContributorState(), sub.newChild(50));
        // acquire() is paired with release() in the finally block, so the lock is freed even when
        // the body throws. The synchronized block then guards every read and write of the cached
        // maps below.
        acquire();
        try {
            synchronized(lock) {
                Workspace workspaceFromServer = (Workspace) refreshResult.getWorkspace();
                List<ComponentInfo> componentList = refreshResult.getComponents();
                // Kept unchanged for the bases event and for comparing baseline ids at the end of
                // the method.
                Map<IComponentHandle, IBaselineHandle> previousBases = getBases(); // Only modified when the lock is held
                Map<UUID, IComponentHandle> previousComponents = new HashMap<UUID, IComponentHandle>();
                for (Iterator<ClientCurrentComponentInfo> iterator = cachedComponents.values().iterator(); iterator.hasNext();) {
                    ClientCurrentComponentInfo i = iterator.next();
                    previousComponents.put(i.getComponent().getItemId(), i.getComponent());
                }
                // Snapshot of active change sets by item id, taken before any update, so newly
                // created change sets can be reported once the cache has been refreshed.
                Map<UUID, IChangeSetHandle> beforeActive = ConfigUtil.tableForItems(changeSetCache.getActiveChangeSets());
                // Ordered by item id so that component handles with the same id map to the same
                // entry, even when they are different handle objects.
                Map<IComponentHandle, IBaselineHandle> newBases = new TreeMap<IComponentHandle, IBaselineHandle>(ItemUtil.itemIdComparator);
                newBases.putAll(previousBases);
                // Working copies. The live fields stay untouched until the publish step, so an
                // exception thrown before it leaves the old state in place.
                Map<UUID, ClientCurrentComponentInfo> componentMap = new HashMap<UUID, ClientCurrentComponentInfo>(cachedComponents);
                // Unchanged snapshot of the old component infos, read by the stale-detection pass
                // after componentMap has been changed.
                Map<UUID, ClientCurrentComponentInfo> oldcomponentMap = new HashMap<UUID, ClientCurrentComponentInfo>(cachedComponents);
                Map<UUID, IComponentHandle> newInaccessibleComponents = new HashMap<UUID, IComponentHandle>(inaccessibleComponents);
                Map<UUID, ICurrentPatch> newCurrentPorts = new HashMap<UUID, ICurrentPatch>(currentPorts);
                Iterator<ComponentInfo> iter = componentList.iterator();
                Map<UUID, IComponentHandle> newComponents = new HashMap<UUID, IComponentHandle>();
                // Collects each component's current change set for updateCaches, using
                // CURRENT_UNSET for a missing one.
                Map<IComponentHandle, IChangeSetHandle> currentChangeSets = new TreeMap<IComponentHandle, IChangeSetHandle>(ItemUtil.itemIdComparator);
                Set<UUID> staleComponents = new HashSet<UUID>();
                boolean locksChanged = false;
                Set<UUID> componentsWithPendingPortsChanges = new HashSet<UUID>();
                Set<UUID> componentsWithCurrentPortChanges = new HashSet<UUID>();
                while (iter.hasNext()) {
                    ComponentInfo entry = iter.next();
                    // This test does not depend on the entry. When the local virtual time is newer
                    // than the server snapshot, every component is marked stale and none of its
                    // data is applied.
                    if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) > 0) {
                        staleComponents.add(entry.getComponent().getItemId());
                        continue;
                    }

                    ClientCurrentComponentInfo ci = cachedComponents.get(entry.getComponent().getItemId());
                    if (ci != null) {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component " + entry.getComponent().getItemId().getUuidValue() + " has local chTime=" + ci.changeHistoryTime().toString() + " and supplied chTime=" + entry.getChangeHistoryState() + tag);
                    } else {
	                    log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component " + entry.getComponent().getItemId().getUuidValue() + " has supplied chTime=" + entry.getChangeHistoryState() + tag);
                    }
 
                    // A component not yet cached counts as a lock change, and its current patch,
                    // if the result has one, is recorded.
                    if (ci == null) {
                        locksChanged = true;
                        ICurrentPatch port = refreshResult.getCurrentPatch(entry.getComponent());
                        if (port != null) {
                            newCurrentPorts.put(entry.getComponent().getItemId(), port);
                        }
                    } else if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                        // We don't have the real status of the locks at the last
                        // virtual time, so report a change
                        locksChanged = true;
                    } else {
                        // Reached only when the two times are equal, so the per-component sync
                        // times can be compared directly.
                        long previousLockTime = ((SyncTime)ci.lockTime()).getValue();
                        long currentLockTime = entry.getLockState();
                        long previousCHTime = ((SyncTime)ci.changeHistoryTime()).getValue();
                        long currentCHTime = entry.getChangeHistoryState();
                        
                        // A local change history time later than the supplied one means the
                        // supplied data may be older. Example: local 120, supplied 100. If parm
                        // lists this component with change history 120, the entry is still
                        // applied. If parm lists 110, or does not list it at all, the component is
                        // marked stale and skipped.
                        if (compareTimes(previousCHTime, currentCHTime) > 0) {
                        	// the following logic will add the id to stale component if id is not in the provided list or the change history timestamp is different from what's in the server
                        	boolean stale = true;
                        	if (parm != null) {
                        		UUID cmpId = entry.getComponent().getItemId();
                        		for (ComponentStateSummary summary : parm.getCurrentComponents()) {
                                    UUID componentId = summary.getComponent().getItemId();
                                    if (componentId.equals(cmpId)) { // if we find the id in the list
                                    	if (summary.getChangeHistoryState() == previousCHTime) { // and the change history timestamp matches the local one
                                            stale = false;
                                    	}
                                        break;
                                    }
                                }
                        	}
                        	if (stale) {
                                staleComponents.add(entry.getComponent().getItemId());
                                continue;
                            }
                        }
                        
                        // Only a later supplied lock time sets the flag; it is never cleared again
                        // inside the loop.
                        locksChanged |= (compareTimes(previousLockTime, currentLockTime) < 0);
                        
                        // A newer accept queue state marks the component for the pending-ports
                        // part of the porting event.
                        if (compareTimes(((SyncTime)ci.pendingPortsTime()).getValue(), entry.getAcceptQueueState()) < 0) {
                            componentsWithPendingPortsChanges.add(entry.getComponent().getItemId());
                        }
                        // A newer current patch state replaces the cached patch, or removes it
                        // when the result has no patch for the component.
                        if (compareTimes(((SyncTime)ci.currentPortTime()).getValue(), entry.getCurrentPatchState()) < 0) {
                            componentsWithCurrentPortChanges.add(entry.getComponent().getItemId());
                            ICurrentPatch port = refreshResult.getCurrentPatch(entry.getComponent());
                            if (port != null) {
                                newCurrentPorts.put(entry.getComponent().getItemId(), port);
                            } else {
                                newCurrentPorts.remove(entry.getComponent().getItemId());
                            }
                        }
                    }
                    // Any component the server returned is reachable again, so it leaves the
                    // inaccessible set and gets a fresh info object. That fresh object is what
                    // makes newInfo differ from oldInfo in the stale check further down.
                    newInaccessibleComponents.remove(entry.getComponent().getItemId());
                    ClientCurrentComponentInfo newInfo = new ClientCurrentComponentInfo(entry);
                    componentMap.put(entry.getComponent().getItemId(), newInfo);
                    // Send out conflict events
                    Map<UUID, ClientCurrentComponentInfo.ConflictInfo> currentConflicts = newInfo.getConflicts();
                    // A new component is compared with an empty map, so it raises an event only if
                    // it arrives with conflicts.
                    Map<UUID, ClientCurrentComponentInfo.ConflictInfo> previousConflicts = ci == null ? Collections.<UUID, ClientCurrentComponentInfo.ConflictInfo>emptyMap() : ci.getConflicts();
                    if (!previousConflicts.equals(currentConflicts)) {
                        // We have to send the update for this component
                        sendEvent("com.ibm.team.scm.ConflictUpdate", Collections.EMPTY_LIST, entry.getComponent());
                    }
                    newComponents.put(entry.getComponent().getItemId(),entry.getComponent());
                    // A null basis leaves the previous basis in place; it does not remove it.
                    if (entry.getBasis() != null) {
                        newBases.put(entry.getComponent(), entry.getBasis());
                    }
                    
                    // Update the active change sets
                    IChangeSetHandle current = entry.getCurrentChangeSet();
                    IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(entry.getComponent());
                    // Fires when the current change set was cleared or its item id changed. The
                    // cache itself is updated later, in updateCaches.
                    if (current == null && oldCurrent != null ||
                            current != null && !current.sameItemId(oldCurrent)) 
                        sendCurrentChangeSetEvent(current, oldCurrent, entry.getComponent());
                    
                    // Every returned component gets an entry, even when its current change set did
                    // not change.
                    currentChangeSets.put(entry.getComponent(), (current == null) ? ChangeSetClientCache.CURRENT_UNSET : current);
                }
                // Process deleted components
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                    for (IComponentHandle deleted : refreshResult.getRemovedComponents() ) {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component " + deleted.getItemId().getUuidValue() + " is removed." + tag);
                        UUID componentId = deleted.getItemId();
                        componentMap.remove(componentId);
                        IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(deleted);
                        if (oldCurrent != null) 
                            sendCurrentChangeSetEvent(null, oldCurrent, deleted);
                        currentChangeSets.put(deleted, ChangeSetClientCache.CURRENT_UNSET);
                        newBases.remove(deleted);
                        newInaccessibleComponents.remove(componentId);
                        newCurrentPorts.remove(componentId);
                    }
                    // Components that stopped being unreachable are dropped from the inaccessible
                    // set without being added back to componentMap.
                    for (IComponentHandle inaccessible : refreshResult.getUnreachableComponentsRemoved()) {
                        newInaccessibleComponents.remove(inaccessible.getItemId());
                    }
                }
                // new unavailable
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) <= 0) {
                    for (IComponentHandle inaccessible : refreshResult.getNewUnreachableComponents()) {
                        UUID componentId = inaccessible.getItemId();
                        componentMap.remove(componentId);
                        IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(inaccessible);
                        if (oldCurrent != null) 
                            sendCurrentChangeSetEvent(null, oldCurrent, inaccessible);
                        currentChangeSets.put(inaccessible, ChangeSetClientCache.CURRENT_UNSET);
                        newBases.remove(inaccessible);
                        newInaccessibleComponents.put(inaccessible.getItemId(), inaccessible);
                    }
                }
                
                // lock is already held
                Set<UUID> newBasesIds = ConfigUtil.getItemIds(newBases.values());
                // Compares only the sets of baseline ids, so a basis that moves from one component
                // to another raises no event unless replaceComponent is set.
                Set<UUID> prevBasesIds = ConfigUtil.getItemIds(previousBases.values());
                if (replaceComponent || !newBasesIds.equals(prevBasesIds)) {
                    sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "bases", previousBases, newBases);
                }
                
                if (locksChanged) {
                    // Both values are null because the per-component lock states are not gathered
                    // here.
                    sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "stream locks", null, null); // We don't know whether anything's locked
                }

                if (!componentsWithCurrentPortChanges.isEmpty() || !componentsWithPendingPortsChanges.isEmpty()) {
                    sendPortingUpdateEvent(componentsWithCurrentPortChanges, componentsWithPendingPortsChanges);
                }
                // The next two removeAll calls change both maps: newComponents is left with only
                // the added components and previousComponents with only the removed ones. The
                // stale check further down depends on this.
                if (! previousComponents.keySet().equals(componentMap.keySet())) {
                    newComponents.keySet().removeAll(previousComponents.keySet());
                    previousComponents.keySet().removeAll(componentMap.keySet());
                    if (! newComponents.isEmpty()) {
                        String eventType = "com.ibm.team.repository.PropertyAddMany";
                        Object value = newComponents.values();
                        // A single addition is sent as a plain add event carrying the handle;
                        // several are sent as a add-many event carrying the collection.
                        if (newComponents.size() == 1) {
                            eventType = "com.ibm.team.repository.PropertyAdd";
                            value = newComponents.values().iterator().next();
                        }
                        
                        if (eventType == "com.ibm.team.repository.PropertyAdd") {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - newComponent added " + tag);
                        } else {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - newComponents added " + tag);
                        }
                        
                        sendPropertyChangeEvent(eventType, "components", null, value);
                    }
                    if (! previousComponents.isEmpty()) {
                        String eventType = "com.ibm.team.repository.PropertyRemoveMany";
                        Object value = previousComponents.values();
                        if (previousComponents.size() == 1) {
                            eventType = "com.ibm.team.repository.PropertyRemove";
                            value = previousComponents.values().iterator().next();
                        }
                        
                        if (eventType == "com.ibm.team.repository.PropertyRemove") {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component removed" + tag);
                        } else {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - components removed" + tag);
                        }
                        
                        sendPropertyChangeEvent(eventType, "components", value, null);
                    }
                }
                
                // Without a usable parm, every old component is assumed stale unless the server
                // sent a strictly newer change history time for it.
                if (parm == null || parm.getCurrentComponents().isEmpty()) {
                    // The server could not find components or all components changed
                    // we tried to refresh we couldn't find components or all components changed 
                    // need to compare when these components changed with the client copy
                    Set<UUID> possibleStales = new HashSet<UUID>(oldcomponentMap.keySet());
                    // Old components the server did not return stay in possibleStales.
                    for (ComponentInfo info : componentList) {
                    	UUID id = info.getComponent().getItemId();
                    	if (possibleStales.contains(id)) {
                    		ClientCurrentComponentInfo oldInfo = oldcomponentMap.get(id);
                        	// Example: old change history time 50. Supplied 60 clears the
                        	// component. Supplied 50 keeps it stale, because equal times do not
                        	// clear it.
                        	if (compareTimes(info.getChangeHistoryState(), ((SyncTime)oldInfo.changeHistoryTime()).getValue()) > 0)
                        		possibleStales.remove(info.getComponent().getItemId());
                    	}
                    }
                    
                    // By this point previousComponents holds only the components that were
                    // removed, so those are left out of the stale set.
                    if (! previousComponents.keySet().equals(componentMap.keySet())) {
                    	possibleStales.removeAll(previousComponents.keySet());
                    }
                    
                    staleComponents.addAll(possibleStales);
                } else {
                    // we successfully refresh a component
                    // if the timestamp has not changed and 
                	// this is the component we refreshed
                	// that component has stale change sets 
                	for (ComponentStateSummary summary : parm.getCurrentComponents()) {
                        // Reference equality holds only when no fresh info was put in during this
                        // refresh: the entry was skipped or never returned, or it is absent from
                        // both maps.
                        UUID componentId = summary.getComponent().getItemId();
                        ClientCurrentComponentInfo newInfo = componentMap.get(componentId);
                        ClientCurrentComponentInfo oldInfo = oldcomponentMap.get(componentId);
                        // Example: the caller expected change history 80 and the unchanged cached
                        // info has 90. 80 is older than 90, so the component's change sets are
                        // treated as stale.
                        if (newInfo == oldInfo) {
                        	// stale component
                        	if (newInfo == null) {
                        		// the component is in neither the old nor the new component map
                        		staleComponents.add(componentId);
                        	} else {
                                // the components have not changed
                        		// there's nothing we have refreshed before hand that has any change
                        		// we need to collect the components that had changed server side after 
                        		// we refresh
                        		if (compareTimes(summary.getChangeHistoryState(), ((SyncTime)newInfo.changeHistoryTime()).getValue()) < 0)
                        			staleComponents.add(componentId);
                            }
                        }
                    }
                }
                // The snapshot is no longer needed. updateCaches then receives the current change
                // sets and stale set, and uses the second half of the progress monitor.
                oldcomponentMap = null;
                
                // Take care of refreshing any new or changed change sets
                
                changeSetCache.updateCaches(refreshResult, parm, currentChangeSets, staleComponents, teamRepository().itemManager(), this, sub.newChild(50));
               
                // Publish point. The three maps become visible only after updateCaches has
                // returned without throwing.
                cachedComponents = Collections.unmodifiableMap(componentMap);
                inaccessibleComponents = Collections.unmodifiableMap(newInaccessibleComponents);
                currentPorts = Collections.unmodifiableMap(newCurrentPorts);

                // refresh the workspace only if the server state is newer than the last-accessed virtual time
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                    
                    // Flow data from the server snapshot is used only when that snapshot is newer
                    // than vTime.
                    List flows = workspaceFromServer.getFlows();
                    CurrentFlows currentFlows = workspaceFromServer.getCurrentFlows();
                    Map<UUID, CurrentFlows> currentComponentFlows = new HashMap<UUID, CurrentFlows>();
                    for (ComponentFlow e : workspaceFromServer.getCurrentComponentFlows()) {
                        currentComponentFlows.put(e.getComponent().getItemId(), e.getCurrentFlows());
                    }
                    // Built from the workspace's flow entries, its current flows, and the current
                    // flows for each component id.
                    IFlowTable newFlowTable = new FlowTable((FlowEntry[])flows.toArray(new FlowEntry[flows.size()]), currentFlows, currentComponentFlows);
                    // The old table is sent with the event, so the event must be fired before
                    // flowTable is replaced.
                    if (!newFlowTable.equals(flowTable)) {
                        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "flow table", flowTable, newFlowTable);
                    }
                    flowTable = newFlowTable;
                    // Advancing vTime here makes later refreshes with an equal or older server
                    // time skip the flow update. The workspace item is then applied to the item
                    // manager without another server round trip.
                    vTime = new SyncTime(workspaceFromServer.getTime());
                    
                    // assume that the workspace was refreshed before the update above, to avoid needing to do a round trip to the server
                    // although there is a possibility that this concurrently sets a state from the server using older data that
                    // was received before the more recent refresh above has returned its result.
                    teamRepository().itemManager().applyItemUpdates(Collections.singletonList(workspaceFromServer));
                }

                // now master components list is updated, compute the difference of the set of active change sets
                Map<UUID, IChangeSetHandle> afterActive = ConfigUtil.tableForItems(changeSetCache.getActiveChangeSets());
                
                // Only change sets that became active are reported; ones that became inactive
                // raise no event here.
                if (!afterActive.keySet().equals(beforeActive.keySet())) {
                    Map<UUID, IChangeSetHandle> added = new HashMap<UUID, IChangeSetHandle>(afterActive);
                    added.keySet().removeAll(beforeActive.keySet());
                    if (!added.isEmpty()) {
                        // Each new active change set gets its own create event, with its component
                        // looked up from the updated cache.
                        for (IChangeSetHandle cs : added.values()) {
                            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", Collections.singletonList(cs), changeSetCache.getComponent(cs));
                        }
                    }
                }
                
                // now refresh any change sets that have been updated and have already been refreshed by the ClientWorkspaceManager cache, but not yet by our own ItemManager cache
                List<IChangeSet> valid = new ArrayList<IChangeSet>(refreshResult.getActiveChangeSets().size());
                // Change sets belonging to stale components are left out, because their data may
                // be older than what is already cached.
                for (IChangeSet cs : refreshResult.getActiveChangeSets()) {
                    // only refresh change sets that we know haven't been made stale by more recent server-side changes
                    if (!staleComponents.contains(cs.getComponent().getItemId())) valid.add(cs);
                }
                // The per-change-set log lines are written before the updates are applied, so they
                // record the target state ids even if applyItemUpdates throws.
                if (!valid.isEmpty()) {
                    log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - refreshing " + valid.size() + " active change sets " + tag);
                    for (Iterator<IChangeSet> iterator = valid.iterator(); iterator.hasNext();) {
                        IChangeSet cs = iterator.next();
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - refreshing change set " + cs.getItemId().getUuidValue() + " to stateId " + cs.getStateId().getUuidValue() + " " + tag);
                    }
                    teamRepository().itemManager().applyItemUpdates(valid);
                    log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - refreshing " + valid.size() + " active change sets " + tag);
                }
                // Runs only on success, still inside the lock; an exception above skips it.
                clearRefreshResult(refreshResult);
            }
        } finally {
            // Pairs with acquire() above and runs on every exit path after acquire() has returned.
            release();
        }
        // Logged outside the lock, and only when the method completes normally.
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) ends " + tag);
    }

}
