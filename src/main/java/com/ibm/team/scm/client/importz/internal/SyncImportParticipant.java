/*
 * Keeps synchronization bookkeeping for one component during an import: the set of committed
 * change sets, an ordered list of incoming change sets, and maps from versionable state or item
 * UUID strings to import revision strings. postCommit records each committed change set as
 * incoming and, using the update report's new states, fills the working revision map through
 * processChange. The accepted and delivered callbacks move change sets out of the incoming list
 * and into the committed set, and the delivered-state callbacks write both revision maps.
 * needsReinit compares the cached sync file handle with the repository's current state, and
 * updateSyncFileHandle advances that handle after an update.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.repository.rcp.dbhm.CachedDiskBackedHashMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ImportParticipant;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This mostly tracks generic information for synchronization
 */
public class SyncImportParticipant extends ImportParticipant implements ISyncImportParticipant {

    // Instance Variables

    private IWorkspaceConnection workspace;
    private IComponent component;
    private Set committedChangeSets;
    /**
     * Keys are UUID strings: the new state id for surviving items, or the item id for deletions;
     * values are change revisions.
     */
    private Map stateRevisionMap;
    /**
     * Holds the caller's map object itself, so deliveredState and deliveredDeletion write into the
     * map the caller passed in.
     */
    private Map baseStateRevisionMap;
    private IFileItemHandle syncFileHandle;

    /**
     * Keyed by change set item id so recording the same change set twice keeps one entry, and
     * insertion order gives commit order.
     */
    private Map<UUID, IChangeSetHandle> incomingChangeSets = new LinkedHashMap<UUID, IChangeSetHandle>();

    public SyncImportParticipant(IWorkspaceConnection workspace, IComponent component,
            Set committedChangeSets, Map stateRevisionMap, IFileItemHandle syncFileHandle) {
        this.workspace = workspace;
        this.component = component;
        // Copied so later additions do not alter the caller's set.
        this.committedChangeSets = new HashSet(committedChangeSets);
        // The working map is a disk-backed cached map built from the given map, while the base map
        // keeps the original object.
        this.stateRevisionMap =
                new CachedDiskBackedHashMap(stateRevisionMap);
        this.baseStateRevisionMap = stateRevisionMap;
        this.syncFileHandle = syncFileHandle;
    }

    public List getIncomingChangeSets() {
        // Returns a new list in commit order, so changing it leaves the tracking map untouched.
        return new ArrayList<IChangeSetHandle>(incomingChangeSets.values());
    }

    public void postCommit(IWorkspaceConnection connection, IComponentHandle component,
            IImportChangeSet importChangeSet, IChangeSetHandle changeSet,
            IUpdateReport updateReport, IVersionable[] affectedItems, IImportChange[] changes,
            IVersionableHandle[] changeLeafs, IProgressMonitor monitor) {
        super.postCommit(connection, component, importChangeSet, changeSet, updateReport,
                affectedItems, changes, changeLeafs, monitor);
        // A null change set means nothing was committed, so nothing is tracked.
        if (changeSet != null) {
            // Track the change set as one of the source change sets for incoming changes
            incomingChangeSets.put(changeSet.getItemId(), changeSet);
            // Maps each updated item id to its new state so a change's leaf can be resolved to the
            // state id used as the revision key.
            Map afterStateMap = new HashMap();
            Iterator reportIterator = updateReport.updates().iterator();
            while (reportIterator.hasNext()) {
                IItemUpdateReport report = (IItemUpdateReport) reportIterator.next();
                afterStateMap.put(report.item().getItemId(), report.getNewCurrentState());
            }
            // changes and changeLeafs are parallel arrays; changeLeafs must be at least as long as
            // changes.
            for (int index = 0; index < changes.length; index++) {
                processChange(changes[index], changeLeafs[index], afterStateMap);
            }
        }
    }

    protected void processChange(IImportChange change, IVersionableHandle leaf, Map afterStateMap) {
        // A non-null after path means the item survives, so the key is its new state id; a
        // deletion has no new state and is keyed by the leaf's item id instead.
        if (change.getAfterPath() != null) {
            IVersionableHandle afterState =
                    (IVersionableHandle) afterStateMap.get(leaf.getItemId());
            // A surviving item absent from the update report is an inconsistency, so processing
            // stops.
            if (afterState == null) {
                throw new IllegalStateException("null after state for non null change "); //$NON-NLS-1$
            }
            stateRevisionMap.put(afterState.getStateId().getUuidValue(), change.getRevision());
        } else {
            // Deletion case
            stateRevisionMap.put(leaf.getItemId().getUuidValue(), change.getRevision());
        }
    }

    // Helper Methods

    /**
     * @return the stateRevisionMap
     */
    public Map getStateRevisionMap() {
        return stateRevisionMap;
    }

    public IWorkspaceConnection getWorkspace() {
        return workspace;
    }

    public IComponent getComponent() {
        return component;
    }

    public Set getCommittedChangeSets() {
        return committedChangeSets;
    }

    public boolean needsReinit(IProgressMonitor monitor) throws TeamRepositoryException {
        // Without a sync file handle a reinit is always needed; the monitor is still begun and
        // finished as one unit of work.
        if (syncFileHandle == null) {
            monitor.beginTask("", 1); //$NON-NLS-1$
            monitor.done();
            return true;
        } else {
            // Reinit is needed when the sync file's current state in the component configuration
            // differs from the cached handle's state.
            return !syncFileHandle.sameStateId(workspace.configuration(component)
                    .fetchCompleteItem(syncFileHandle, monitor));
        }
    }

    public void updateSyncFileHandle(IUpdateReport report) {
        if (syncFileHandle == null) {
            return;
        }
        Iterator reportIterator = report.updates().iterator();
        IItemUpdateReport itemReport;
        // Scans the updates until it reaches the sync file's item; if the report does not include
        // that item, it throws.
        do {
            if (!reportIterator.hasNext()) {
                throw new IllegalArgumentException(SCMImportMessages.SyncImportParticipant_2);
            }
            itemReport = (IItemUpdateReport) reportIterator.next();
        } while (!syncFileHandle.sameItemId(itemReport.item()));
        // Caching the new state lets the next needsReinit call treat this update as already seen.
        syncFileHandle = (IFileItemHandle) itemReport.getNewCurrentState();
    }

    public void acceptedChangeSets(Collection changeSets) {
        Iterator changeSetIterator = changeSets.iterator();
        while (changeSetIterator.hasNext()) {
            IChangeSetHandle cs = (IChangeSetHandle) changeSetIterator.next();
            // Removing a change set that was never recorded has no effect.
            incomingChangeSets.remove(cs.getItemId());
        }
    }

    /**
     * Accepted change sets leave the incoming list and join the committed set, and the base map
     * reference is replaced.
     */
    public void acceptedChangeSets(Collection changeSets, Map newBaseStateRevisionMap) {
        acceptedChangeSets(changeSets);
        Iterator changeSetIterator = changeSets.iterator();
        while (changeSetIterator.hasNext()) {
            IChangeSetHandle cs = (IChangeSetHandle) changeSetIterator.next();
            committedChangeSets.add(cs.getItemId().getUuidValue());
        }
        this.baseStateRevisionMap = newBaseStateRevisionMap;
    }

    public void deliveredChangeSets(Collection changeSets) {
        Iterator changeSetIterator = changeSets.iterator();
        while (changeSetIterator.hasNext()) {
            IChangeSetHandle cs = (IChangeSetHandle) changeSetIterator.next();
            committedChangeSets.add(cs.getItemId().getUuidValue());
        }
    }

    public Map getBaseStateRevisionMap() {
        return baseStateRevisionMap;
    }

    public void deliveredState(IVersionableHandle versionable, String version) {
        // Keyed by state id, matching processChange's key for a surviving item.
        stateRevisionMap.put(versionable.getStateId().getUuidValue(), version);
        baseStateRevisionMap.put(versionable.getStateId().getUuidValue(), version);
    }

    public void deliveredDeletion(IVersionableHandle versionable, String version) {
        // Keyed by item id, matching processChange's key for a deletion.
        stateRevisionMap.put(versionable.getItemId().getUuidValue(), version);
        baseStateRevisionMap.put(versionable.getItemId().getUuidValue(), version);
    }
}
