package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.content.util.CachedDiskBackedHashMap;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.spi.ImportParticipant;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The participant that is used for tracking import state on the server for synchronized imports.
 */
public class SyncImportParticipant extends ImportParticipant {

    private IWorkspaceConnection workspace;
    private IComponent component;
    // all change sets committed into the target
    private Set committedChangeSets; 
    // map state id (rev 0) to the last revision delivered into the stream
    private Map stateRevisionMap; 
    // map state id (rev 0) to the last revision accepted into the sandbox
    private Map baseStateRevisionMap; 
    
    private IFileItemHandle syncFileHandle;

    /**
     * Create a participant from the synchronize parameters.
     * @param workspace
     * @param component
     * @param committedChangeSets
     * @param stateRevisionMap
     * @param syncFileHandle
     */
    public SyncImportParticipant(IWorkspaceConnection workspace, IComponent component, Set committedChangeSets, Map stateRevisionMap, IFileItemHandle syncFileHandle) {
        this.workspace = workspace;
        this.component = component;
        // Copied so that later adds from accepted or delivered change sets never change the
        // caller's set.
        this.committedChangeSets = new HashSet(committedChangeSets);
        // This is a separate map object built from the argument, so puts from processChange go to
        // it rather than to the argument itself.
        this.stateRevisionMap =  new CachedDiskBackedHashMap(stateRevisionMap);
        // Holds the caller's map itself, so deliveredState and deliveredDeletion write into that
        // map until acceptedChangeSets replaces the reference.
        this.baseStateRevisionMap =  stateRevisionMap;
        this.syncFileHandle = syncFileHandle;
    }

    /**
     * Update the state revision map after commiting an import change set
     */
    public void postCommit(IWorkspaceConnection target, IComponentHandle targetComponent, IImportChangeSet changeSet,
            IChangeSetHandle newChangeSetHandle, IUpdateReport updateReport, IVersionable[] changeData,
            IImportChange[] changes, IVersionableHandle[] affectedItemHandles, IProgressMonitor monitor) {
        super.postCommit(target, targetComponent, changeSet, newChangeSetHandle, updateReport, changeData, changes,
                affectedItemHandles, monitor);
        // Item id to the new current state, taken from the commit's update report, so each change
        // can find its after state.
        Map afterStateMap = new HashMap();
        for (Iterator iter = updateReport.updates().iterator(); iter.hasNext();) {
            IItemUpdateReport report = (IItemUpdateReport) iter.next();
            afterStateMap.put(report.item().getItemId(), report.getNewCurrentState());
        }
        // Changes and affectedItemHandles are paired by index; affectedItemHandles must be at
        // least as long as changes.
        for (int i = 0; i < changes.length; i++) {
            processChange(changes[i], affectedItemHandles[i], afterStateMap);
        }
    }

    /**
     * Records the change's revision under the after state id when the change has an after path. A
     * change with no after path is a deletion, so there is no after state and the item id is the
     * key instead. These are the same keys deliveredState and deliveredDeletion use.
     */
    protected void processChange(IImportChange change, IVersionableHandle afterItemHandle, Map afterStateMap) {
        if (change.getAfterPath() != null) {
            IVersionableHandle afterState = (IVersionableHandle) afterStateMap.get(afterItemHandle.getItemId());
            // The update report must list every item that a non-deleting change touched.
            if (afterState == null)
                throw new IllegalStateException("null after state for non null change "); //$NON-NLS-1$
            stateRevisionMap.put(afterState.getStateId().getUuidValue(), change.getRevision());
        } else {
            stateRevisionMap.put(afterItemHandle.getItemId().getUuidValue(), change.getRevision());
        }
    }
    
    /**
     * Get the current state revision map.
     * the map is from change state to last delivered revision. 
     * The revision string is provider specific, it can be a change number, date,
     *  or some other identifier.
     * @return Map of state id to the last delivered revision.
     */
    public Map getStateRevisionMap() {
        // Returns the live map, so changes made by the caller affect this participant.
        return stateRevisionMap;
    }

    /**
     * Get the target workspace for the import.
     * @return IWorkspaceConnection
     */
    public IWorkspaceConnection getWorkspace() {
        return workspace;
    }

    /**
     * Get the component to the import is being made into.
     * @return IComponent
     */
    public IComponent getComponent() {
        return component;
    }

    /**
     * Get all change sets already accepted.
     * @return Set of uuid value strings.
     */
    public Set getCommittedChangeSets() {
        // Live set of change set uuid strings, which grows as change sets are accepted or
        // delivered.
        return committedChangeSets;
    }

    /**
     * This import participant is used to import with a specific workspace as the synchronize target.
     * Because importers work on the basis of caching previous synchronization state, any remote change 
     * will make the importer state stale. The current version of the synchronization control file
     * is kept in a sync file. This method is used to verify that the synchronization import has not be individually modified.
     * @param monitor
     * @return boolean
     * @throws TeamRepositoryException
     */
    public boolean needsReinit(IProgressMonitor monitor) throws TeamRepositoryException {
        // With no sync file there is no recorded state to compare, so a reinit is always needed.
        // The monitor is still started and finished so callers see a completed task.
        if (syncFileHandle == null) {
            monitor.beginTask("", 1); //$NON-NLS-1$
            monitor.done();
            return true;
        }
        IVersionable syncFile = workspace.configuration(component).fetchCompleteItem(syncFileHandle, monitor);
        // True when the workspace's current state of the sync file differs from the state recorded
        // here, which means it was changed outside this import.
        return !syncFileHandle.sameStateId(syncFile);
    }
    
    /**
     * Update the sync file handle after committing a synchronize change.
     * @param updateReport
     * @throws IllegalArgumentException if the sync file does not appear in the update report.
     */
    public void updateSyncFileHandle(IUpdateReport updateReport) {
        // With no sync file tracked there is nothing to update, and no exception is thrown.
        if (syncFileHandle == null) return;
        for (Iterator iter = updateReport.updates().iterator(); iter.hasNext();) {
            IItemUpdateReport itemUpdateReport = (IItemUpdateReport) iter.next();
            if (syncFileHandle.sameItemId(itemUpdateReport.item())) {
                // Keeps the new state, so the next needsReinit compares against the state this
                // import produced.
                syncFileHandle = (IFileItemHandle) itemUpdateReport.getNewCurrentState();
                return;
            }
        }
        // Reached only when no update in the report has the sync file's item id.
        throw new IllegalArgumentException(SCMImportMessages.SyncImportParticipant_2);
    }

    /**
     * Update the change set and base state maps given a successful import into the sandbox.
     * @param changeSets
     * @param newBaseStateRevisionMap
     */
    public void acceptedChangeSets(Collection changeSets, Map newBaseStateRevisionMap) {
        // The overload taking only the collection is called first. After that the ids are recorded
        // and the base map is swapped.
        acceptedChangeSets(changeSets);
        for (Iterator iter = changeSets.iterator(); iter.hasNext();) {
            IChangeSetHandle cs = (IChangeSetHandle) iter.next();
            committedChangeSets.add(cs.getItemId().getUuidValue());
        }
        // The reference is replaced, not merged, so entries from deliveredState calls made before
        // this are dropped unless the new map holds them.
        baseStateRevisionMap = newBaseStateRevisionMap;
    }
    
    /**
     * Update the change set map given a successful import into the remote workspace.
     * @param changeSets
     */
    public void deliveredChangeSets(Collection changeSets) {
        for (Iterator iter = changeSets.iterator(); iter.hasNext();) {
            IChangeSetHandle cs = (IChangeSetHandle) iter.next();
            committedChangeSets.add(cs.getItemId().getUuidValue());
        }
    }
    
    /**
     * Get the state revision map from the most recent sync of the source with the sandbox.
     * @return Map state id to revision.
     */
    public Map getBaseStateRevisionMap() {
        return baseStateRevisionMap;
    }

    /**
     * Record in the current state revision map the specific state and revision.
     * @param state
     * @param revision
     */
    public void deliveredState(IVersionableHandle state, String revision) {
        // Written to both maps, so the delivered state and the sandbox base state agree for this
        // state id.
        stateRevisionMap.put(state.getStateId().getUuidValue(), revision);
        baseStateRevisionMap.put(state.getStateId().getUuidValue(), revision);
    }

    /**
     * Record the state as deleted in the current state revision map.
     * @param state
     * @param revision
     */
    public void deliveredDeletion(IVersionableHandle state, String revision) {
        // Deletions are keyed by item id, matching how processChange records a change with no
        // after path.
        stateRevisionMap.put(state.getItemId().getUuidValue(), revision);
        baseStateRevisionMap.put(state.getItemId().getUuidValue(), revision);
    }
}
