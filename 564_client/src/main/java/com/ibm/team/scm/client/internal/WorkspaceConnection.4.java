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
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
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
import com.ibm.team.scm.common.internal.flow.FlowTable;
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
 * Client-side view of a workspace that merges server refresh results into cached component, port
 * and change set state, and raises events for each difference found.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    private final ChangeSetClientCache changeSetCache = new ChangeSetClientCache();
    /**
     * Starts as an immutable empty map and is only ever replaced as a whole, never modified in
     * place.
     */
    protected Map<UUID, ICurrentPatch> currentPorts = Collections.emptyMap();
    private boolean isLightweight;

    protected void refresh(
            final WorkspaceRefreshResult refreshResult,
            WorkspaceRefreshParameter parm,
            final boolean replaceComponent, String tag, final IProgressMonitor monitor) throws TeamRepositoryException {
        // The result must describe this connection's workspace, otherwise it is rejected before
        // any state is touched.
        if (!refreshResult.getWorkspace().sameItemId(workspaceHandle)) {
            throw new IllegalArgumentException();
        }
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() +  " refresh(WRR,bool) begins " + tag);
        log("WorkspaceConnection.refresh() - " + getName() + " - " + (isLightweight ? "lightweight" : "complete"));
        // Progress is split evenly: half for the workspace manager refresh, half for the change
        // set cache update.
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        // Runs before acquire() and outside the lock.
        workspaceManager().refresh(refreshResult.getContributorState(), sm.newChild(50));
        // Paired with release() in the finally block, so the hold is dropped even when the update
        // throws.
        acquire();
        try {
            synchronized (lock) {
                Workspace workspaceFromServer = (Workspace) refreshResult.getWorkspace();
                List<ComponentInfo> componentList = refreshResult.getComponents();
                // Snapshots taken before any change, used to build the events and stale checks
                // after the loop.
                Map<IComponentHandle, IBaselineHandle> previousBases = getBases();
                Map<UUID, IComponentHandle> previousComponents = new HashMap<UUID, IComponentHandle>();
                for (Iterator<ClientCurrentComponentInfo> j = cachedComponents.values().iterator(); j.hasNext();) {
                    ClientCurrentComponentInfo i = j.next();
                    previousComponents.put(i.getComponent().getItemId(), i.getComponent());
                }
                Map<UUID, IChangeSetHandle> beforeActive = ConfigUtil.tableForItems(changeSetCache.getActiveChangeSets());
                Map<IComponentHandle, IBaselineHandle> newBases = new TreeMap<IComponentHandle, IBaselineHandle>(ItemUtil.itemIdComparator);
                newBases.putAll(previousBases);
                // Working copies are edited so that the cached maps stay untouched until they are
                // replaced at the end.
                Map<UUID, ClientCurrentComponentInfo> componentMap = new HashMap<UUID, ClientCurrentComponentInfo>(cachedComponents);
                Map<UUID, ClientCurrentComponentInfo> oldcomponentMap = new HashMap<UUID, ClientCurrentComponentInfo>(cachedComponents);
                Map<UUID, IComponentHandle> newInaccessibleComponents = new HashMap<UUID, IComponentHandle>(inaccessibleComponents);
                Map<UUID, ICurrentPatch> newCurrentPorts = new HashMap<UUID, ICurrentPatch>(currentPorts);
                Iterator<ComponentInfo> iter = componentList.iterator();
                Map<UUID, IComponentHandle> newComponents = new HashMap<UUID, IComponentHandle>();
                Map<IComponentHandle, IChangeSetHandle> currentChangeSets = new TreeMap<IComponentHandle, IChangeSetHandle>(ItemUtil.itemIdComparator);
                Set<UUID> staleComponents = new HashSet<UUID>();
                boolean locksChanged = false;
                Set<UUID> componentsWithPendingPortsChanges = new HashSet<UUID>();
                Set<UUID> componentsWithCurrentPortChanges = new HashSet<UUID>();
                while (iter.hasNext()) {
                    ComponentInfo entry = iter.next();
                    // Comparisons here use the vTime held before this call. It is advanced only
                    // near the end, after the flow table is rebuilt. If the cached workspace is
                    // already newer than this result, every listed component is marked stale and
                    // skipped, so older data never overwrites the cache.
                    if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) > 0) {
                        staleComponents.add(entry.getComponent().getItemId());
                        continue;
                    }
                    ClientCurrentComponentInfo ci = cachedComponents.get(entry.getComponent().getItemId());
                    if (ci != null) {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component "
                                + entry.getComponent().getItemId().getUuidValue()
                                + " has local chTime=" + ci.changeHistoryTime().toString()
                                + " and supplied chTime=" + entry.getChangeHistoryState() + tag);
                    } else {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component "
                                + entry.getComponent().getItemId().getUuidValue()
                                + " has supplied chTime=" + entry.getChangeHistoryState() + tag);
                    }
                    // A component not cached before is always treated as a lock change. Its
                    // current port is taken as-is, with no time comparison.
                    if (ci == null) {
                        locksChanged = true;
                        ICurrentPatch port = refreshResult.getCurrentPatch(entry.getComponent());
                        if (port != null) {
                            newCurrentPorts.put(entry.getComponent().getItemId(), port);
                        }
                    } else {
                        // A workspace newer than the cache counts as a lock change for each
                        // component without comparing lock times. Per-component times are compared
                        // only when the workspace times are equal.
                        if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                            locksChanged = true;
                        } else {
                            long previousLockTime = ((SyncTime)ci.lockTime()).getValue();
                            long currentLockTime = entry.getLockState();
                            long previousCHTime = ((SyncTime)ci.changeHistoryTime()).getValue();
                            long currentCHTime = entry.getChangeHistoryState();
                            if (compareTimes(previousCHTime, currentCHTime) > 0) {
                                // new change history time is before cached, so it is stale
                                boolean stale = true;
                                // Only the first summary for this component is consulted, and
                                // without request parameters the component stays stale.
                                findStale: if (parm != null) {
                                    UUID cmpId = entry.getComponent().getItemId();
                                    for (ComponentStateSummary summary : parm.getCurrentComponents()) {
                                        UUID componentId = summary.getComponent().getItemId();
                                        if (componentId.equals(cmpId)) {
                                            // Example: cached chTime is 12 and the server supplies
                                            // 10. If the request carried 12, the server answered
                                            // the current request and the component is kept. If
                                            // the request carried 9, the component is stale and
                                            // skipped.
                                            if (summary.getChangeHistoryState() == previousCHTime) {
                                                // the request already carried the cached chtime, so it is not stale
                                                stale = false;
                                            }
                                            break findStale; // once we find the match we are done looking
                                        }
                                    }
                                }
                                if (stale) {
                                    staleComponents.add(entry.getComponent().getItemId());
                                    continue;
                                }
                            }
                            // Once set, locksChanged stays true for the rest of the loop.
                            locksChanged |= compareTimes(previousLockTime, currentLockTime) < 0;

                            if(compareTimes(((SyncTime)ci.pendingPortsTime()).getValue(), entry.getAcceptQueueState()) < 0) {
                                componentsWithPendingPortsChanges.add(entry.getComponent().getItemId());
                            }
                            // A newer patch state with no patch in the result removes the stored
                            // port.
                            if(compareTimes(((SyncTime)ci.currentPortTime()).getValue(), entry.getCurrentPatchState()) < 0) {
                                componentsWithCurrentPortChanges.add(entry.getComponent().getItemId());
                                ICurrentPatch port = refreshResult.getCurrentPatch(entry.getComponent());
                                if (port != null) {
                                    newCurrentPorts.put(entry.getComponent().getItemId(), port);
                                } else {
                                    newCurrentPorts.remove(entry.getComponent().getItemId());
                                }
                            }
                        }
                    }
                    // if now reachable, remove from inaccessible list
                    newInaccessibleComponents.remove(entry.getComponent().getItemId());
                    ClientCurrentComponentInfo newInfo = new ClientCurrentComponentInfo(entry);
                    componentMap.put(entry.getComponent().getItemId(), newInfo);
                    Map<UUID, ClientCurrentComponentInfo.ConflictInfo> currentConflicts = newInfo.getConflicts();
                    // A component new to the cache is compared against an empty map, so any
                    // conflicts it carries raise a ConflictUpdate event.
                    Map<UUID, ClientCurrentComponentInfo.ConflictInfo> previousConflicts = (ci == null) ? Collections.EMPTY_MAP : ci.getConflicts();
                    if (!previousConflicts.equals(currentConflicts)) {
                        sendEvent("com.ibm.team.scm.ConflictUpdate", Collections.EMPTY_LIST, entry.getComponent());
                    }
                    newComponents.put(entry.getComponent().getItemId(), entry.getComponent());
                    // A null basis leaves the previous basis in place rather than clearing it.
                    if (entry.getBasis() != null) {
                        newBases.put(entry.getComponent(), entry.getBasis());
                    }
                    IChangeSetHandle current = entry.getCurrentChangeSet();
                    IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(entry.getComponent());
                    if ((current == null && oldCurrent != null)
                            || (current != null && !current.sameItemId(oldCurrent))) {
                        sendCurrentChangeSetEvent(current, oldCurrent, entry.getComponent());
                    }
                    // The CURRENT_UNSET marker records "no current change set" explicitly, so the
                    // cache can tell it apart from a component that has no entry.
                    currentChangeSets.put(entry.getComponent(), (current == null) ? ChangeSetClientCache.CURRENT_UNSET : current);
                }
                // Removals are applied only for a strictly newer workspace. Newly unreachable
                // components below are also applied when the times are equal.
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                    for (Iterator<IComponentHandle> i = refreshResult.getRemovedComponents().iterator(); i.hasNext();) {
                        IComponentHandle deleted = i.next();
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) - component "
                                + deleted.getItemId().getUuidValue() + " is removed." + tag);
                        //Component was removed
                        UUID componentId = deleted.getItemId();
                        componentMap.remove(componentId);
                        IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(deleted);
                        if (oldCurrent != null) {
                            sendCurrentChangeSetEvent(null, oldCurrent, deleted);
                        }
                        currentChangeSets.put(deleted, ChangeSetClientCache.CURRENT_UNSET);
                        newBases.remove(deleted);
                        newInaccessibleComponents.remove(componentId);
                        newCurrentPorts.remove(componentId);
                    }

                    // remove inaccessible components if they are removed from the stream
                    for (Iterator<IComponentHandle> i = refreshResult.getUnreachableComponentsRemoved().iterator(); i.hasNext();) {
                        IComponentHandle removed = i.next();
                        newInaccessibleComponents.remove(removed.getItemId());
                    }

                }
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) <= 0) {
                    for (Iterator<IComponentHandle> i = refreshResult.getNewUnreachableComponents().iterator(); i.hasNext();) {
                        IComponentHandle deleted = i.next();
                        //Component became unreachable
                        UUID componentId = deleted.getItemId();
                        componentMap.remove(componentId);
                        IChangeSetHandle oldCurrent = changeSetCache.getCurrentChangeSet(deleted);
                        if (oldCurrent != null) {
                            sendCurrentChangeSetEvent(null, oldCurrent, deleted);
                        }
                        currentChangeSets.put(deleted, ChangeSetClientCache.CURRENT_UNSET);
                        newBases.remove(deleted);
                        // Unlike removal, an unreachable component is kept in the inaccessible map
                        // and is not dropped from it.
                        newInaccessibleComponents.put(componentId, deleted);
                    }
                }
                Set<UUID> newBasesIds = ConfigUtil.getItemIds(newBases.values());
                Set<UUID> prevBasesIds = ConfigUtil.getItemIds(previousBases.values());
                // Only the set of baseline ids is compared. Before {A→b1, B→b2} and after {A→b2,
                // B→b1} give {b1, b2} both times, so no event is sent unless replaceComponent
                // forces one.
                if (replaceComponent || !newBasesIds.equals(prevBasesIds)) {
                    sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "bases", previousBases, newBases);
                }
                // A lock change raises both a property event and a queued LockEvent.
                if (locksChanged) {
                    sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "stream locks", null, null);
                    queue(new
LockEvent(this, "com.ibm.team.scm.LockEvent.StreamsLocked"));
                }
                if(!componentsWithCurrentPortChanges.isEmpty() || !componentsWithPendingPortsChanges.isEmpty()) {
                    sendPortingUpdateEvent(componentsWithCurrentPortChanges, componentsWithPendingPortsChanges);
                }
                if (!previousComponents.keySet().equals(componentMap.keySet())) {
                    // This trims newComponents to additions only and previousComponents to
                    // removals only. Example: previous {A, B}, now {B, C} gives PropertyAdd C and
                    // PropertyRemove A. A single item is sent as the handle itself, more than one
                    // as a collection.
                    newComponents.keySet().removeAll(previousComponents.keySet());
                    previousComponents.keySet().removeAll(componentMap.keySet());
                    if (!newComponents.isEmpty()) {
                        String eventType = "com.ibm.team.repository.PropertyAddMany";
                        Object value = newComponents.values();

                        if (newComponents.size() == 1) {
                            eventType = "com.ibm.team.repository.PropertyAdd";
                            value = newComponents.values().iterator().next();
                        }
                        // Identity comparison works because both sides are the same string
                        // constant. It is true exactly when the single-item branch ran.
                        if (eventType == "com.ibm.team.repository.PropertyAdd") {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - newComponent added " + tag);
                        } else {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - newComponents added " + tag);
                        }
                        sendPropertyChangeEvent(eventType, "components", null, value);
                    }
                    if (!previousComponents.isEmpty()) {
                        String eventType = "com.ibm.team.repository.PropertyRemoveMany";
                        Object value = previousComponents.values();
                        if (previousComponents.size() == 1) {
                            eventType = "com.ibm.team.repository.PropertyRemove";
                            value = previousComponents.values().iterator().next();
                        }
                        if (eventType == "com.ibm.team.repository.PropertyRemove") {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - component removed" + tag);
                        } else {
                            log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                    + " refresh(WRR,bool) - components removed" + tag);
                        }
                        sendPropertyChangeEvent(eventType, "components", value, null);
                    }
                }
                // Mark components as stale if necessary
                if (parm != null && !parm.getCurrentComponents().isEmpty()) {
                    // check the passed parameters against the cached change history times
                    for (ComponentStateSummary summary : parm.getCurrentComponents()) {
                        UUID componentId = summary.getComponent().getItemId();
                        ClientCurrentComponentInfo newInfo = componentMap.get(componentId);  // new component data
                        ClientCurrentComponentInfo oldInfo =
                                oldcomponentMap.get(componentId);  // pre-refresh component data
                        // Identity, not equals: the same instance means this refresh did not
                        // replace the entry. That happens when it was skipped as stale or was not
                        // in the result. Both null means the requested component is not cached at
                        // all, which also counts as stale.
                        if (newInfo == oldInfo) {
                            // The cached state was not updated by this refresh
                            if (newInfo != null) {
                                // stale if the change history time sent in the request is older than the cached one
                                if (compareTimes(summary.getChangeHistoryState(), ((SyncTime) newInfo.changeHistoryTime()).getValue()) < 0) {
                                    staleComponents.add(componentId);
                                }
                            } else {
                                staleComponents.add(componentId);
                            }
                        }
                    }
                } else {
                    // check for stale changes simply by looking at our updated component values
                    Set<UUID> possibleStales = new HashSet<UUID>(oldcomponentMap.keySet());
                    for (ComponentInfo info : componentList) {
                        UUID id = info.getComponent().getItemId();
                        if (possibleStales.contains(id)) {
                            ClientCurrentComponentInfo oldInfo = oldcomponentMap.get(id);
                            if (compareTimes(info.getChangeHistoryState(), ((SyncTime) oldInfo.changeHistoryTime()).getValue()) > 0) {
                                possibleStales.remove(info.getComponent().getItemId());
                            }
                        }
                    }
                    // By now previousComponents holds only the components that left the cache, so
                    // those are dropped from the stale candidates. If the component sets were
                    // equal, the map was never trimmed and this test is false as well.
                    if (!previousComponents.keySet().equals(componentMap.keySet())) {
                        possibleStales.removeAll(previousComponents.keySet());
                    }
                    staleComponents.addAll(possibleStales);
                }
                // Not read after this point.
                oldcomponentMap = null;
                // The change set cache is updated before the new component maps are published.
                // Later reads of its active change sets reflect this refresh.
                changeSetCache.updateCaches(
                        refreshResult,
                        parm,
                        currentChangeSets,
                        staleComponents,
                        teamRepository().itemManager(),
                        this,
                        sm.newChild(50));
                // The working copies are published as unmodifiable maps in one step each, so
                // readers never see a half-applied refresh.
                cachedComponents = Collections.unmodifiableMap(componentMap);
                inaccessibleComponents = Collections.unmodifiableMap(newInaccessibleComponents);
                currentPorts = Collections.unmodifiableMap(newCurrentPorts);
                // The flow table, vTime and workspace item advance only when the server copy is
                // strictly newer.
                if (compareTimes(vTime.getValue(), workspaceFromServer.getTime()) < 0) {
                    List flows = workspaceFromServer.getFlows();
                    CurrentFlows currentFlows = workspaceFromServer.getCurrentFlows();
                    Map<UUID, CurrentFlows> currentComponentFlows = new HashMap<UUID, CurrentFlows>();
                    for (ComponentFlow e : workspaceFromServer.getCurrentComponentFlows()) {
                        currentComponentFlows.put(e.getComponent().getItemId(), e.getCurrentFlows());
                    }
                    IFlowTable newFlowTable = new FlowTable( (FlowEntry[]) flows.toArray(new FlowEntry[flows.size()]),
                            currentFlows, currentComponentFlows);
                    if (!newFlowTable.equals(flowTable)) {
                        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "flow table", flowTable,
                            newFlowTable);
                    }
                    flowTable = newFlowTable;
                    vTime = new SyncTime(workspaceFromServer.getTime());
                    teamRepository().itemManager().applyItemUpdates(Collections.singletonList(workspaceFromServer));
                }

                Map<UUID, IChangeSetHandle> afterActive = ConfigUtil.tableForItems(changeSetCache.getActiveChangeSets());
                // Only newly active change sets raise events. Change sets that stopped being
                // active are not reported here.
                if (!afterActive.keySet().equals(beforeActive.keySet())) {
                    Map<UUID, IChangeSetHandle> added = new HashMap<UUID, IChangeSetHandle>(afterActive);
                    added.keySet().removeAll(beforeActive.keySet());
                    if (!added.isEmpty()) {
                        for (IChangeSetHandle cs : added.values()) {
                            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet",
                                    Collections.singletonList(cs), changeSetCache.getComponent(cs));
                        }
                    }
                }

                // Active change sets of stale components are not applied to the item manager. This
                // keeps their state consistent with the cached component data.
                List<IChangeSet> valid = new ArrayList<IChangeSet>(refreshResult.getActiveChangeSets().size());
                for (IChangeSet cs : refreshResult.getActiveChangeSets()) {
                    if (!staleComponents.contains(cs.getComponent().getItemId())) {
                        valid.add(cs);
                    }
                }
                if (!valid.isEmpty()) {
                    log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                            + " refresh(WRR,bool) - refreshing " + valid.size() + " active change sets " + tag);
                    for (IChangeSet cs : valid) {
                        log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                                + " refresh(WRR,bool) - refreshing change set "
                                + cs.getItemId().getUuidValue() + " to stateId " + cs.getStateId().getUuidValue() + " " + tag);
                    }
                    teamRepository().itemManager().applyItemUpdates(valid);
                    log("Workspace " + workspaceHandle.getItemId().getUuidValue()
                            + " refresh(WRR,bool) - refreshing " + valid.size() + " active change sets " + tag);
                }

                // Runs last because the steps above still read the workspace, components and
                // active change sets from the result.
                clearRefreshResult(refreshResult);
            }
        } finally {
            release();
        }
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " refresh(WRR,bool) ends " + tag);
    }


    /**
     * Applies the workspace only if it is strictly newer than vTime; equal or older copies are
     * ignored. The item update and vTime are set before the flow table event is sent.
     */
    @Override
    protected void refreshWorkspace(Workspace w) {
        acquire();
        try {
            synchronized (lock) {
                if (compareTimes(vTime.getValue(), w.getTime()) < 0) {
                    List flows = w.getFlows();
                    CurrentFlows currentFlows = w.getCurrentFlows();
                    Map<UUID, CurrentFlows> currentComponentFlows = new HashMap<UUID, CurrentFlows>();
                    for (ComponentFlow e : w.getCurrentComponentFlows()) {
                        currentComponentFlows.put(e.getComponent().getItemId(), e.getCurrentFlows());
                    }
                    teamRepository().itemManager().applyItemUpdates(Collections.singletonList(w));
                    vTime = new SyncTime(w.getTime());
                    FlowTable newFlowTable = new FlowTable( (FlowEntry[]) flows.toArray(new FlowEntry[flows.size()]),
                            currentFlows, currentComponentFlows);
                    if (!newFlowTable.equals(flowTable)) {
                        sendPropertyChangeEvent("com.ibm.team.repository.PropertySet", "flow table", flowTable,
                            newFlowTable);
                    }
                    flowTable = newFlowTable;
                }
            }
        } finally {
            release();
        }
    }

    /**
     * Clean the refresh result after its use.
     */
    protected void clearRefreshResult(WorkspaceRefreshResult refreshResult) {
        refreshResult.unsetActiveChangeSets();
        refreshResult.unsetContributorState();
        refreshResult.unsetActiveRemoved();
        refreshResult.unsetWorkspaceItemId();
        refreshResult.unsetWorkspace();

        refreshResult.unsetComponents();
    }

    /**
     * Same as the longer accept overload, with null passed for its extra argument.
     */
    @Override
    public IUpdateReport accept(int flags, IWorkspaceConnection acceptSource, IChangeHistorySyncReport syncReport,
            List baselines, List incomingChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        return accept(flags, acceptSource, syncReport, baselines, incomingChangeSets, null, monitor);
    }
}
