/*
 * Undoes chosen changes inside active change sets of one workspace connection and brings the local
 * file system up to date with the result. Callers register changes for each change set through
 * addChangesToUndo, which groups them by change set item id in two maps. execute then fetches the
 * complete change sets and takes a write lock on their components. It checks that the recorded
 * changes still match the server state, builds one undo configuration op per changed item, commits
 * them all in a single call and runs a local update from the commit report. The lock is released
 * in a finally block whatever fails.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.client.operations.UndoDilemmaHandler;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class UndoChangesOperation extends FileSystemOperation {

    /**
     * Every change set passed to addChangesToUndo must be active in this connection, and verify
     * checks this again under the lock.
     */
    private final IWorkspaceConnection workspaceConnection;
    /**
     * Keyed by change set item id, so registering the same change set twice keeps one handle, the
     * latest.
     */
    private final HashMap<UUID, IChangeSetHandle> changeSetHandles;
    /**
     * Uses the same keys as changeSetHandles, and both are filled together, so each key here has a
     * handle there; verify may remove entries from these lists and leave some empty.
     */
    private final HashMap<UUID, Collection<IChange>> changesToUndo;
    /**
     * Filled by getAffectedConfigurations and read by verify, so it only holds data inside execute
     * after its first step.
     */
    private List<IChangeSet> fullChangeSets;

    /**
     * Create instance of the operation to undo changes for the workspace connection supplied.
     * 
     * @param workspaceConnection
     *            the workspace to operate on. All change sets and configurations used for the undo of changes must belong.
     */
    public UndoChangesOperation(IWorkspaceConnection workspaceConnection, UndoDilemmaHandler problemHandler) {
        super(problemHandler);
        if (workspaceConnection == null) {
            throw new IllegalArgumentException();
        }
        this.workspaceConnection = workspaceConnection;
        this.changeSetHandles = new HashMap<UUID, IChangeSetHandle>();
        this.changesToUndo = new HashMap<UUID, Collection<IChange>>();
    }

    /**
     * Calls accumulate: two calls for the same change set append to one list, duplicates included.
     */
    public void addChangesToUndo(IChangeSetHandle changeSetHandle, Collection<IChange> changes) {
        if (changeSetHandle == null) {
            throw new IllegalArgumentException();
        }
        if (changes == null) {
            throw new IllegalArgumentException();
        }
        // The loop checks every element before anything is recorded; it continues while each
        // element is an IChange and throws IllegalArgumentException on the first that is not, null
        // included, since instanceof is false for null.
        Iterator changeIterator = changes.iterator();
        Object change;
        do {
            if (!changeIterator.hasNext()) {
                // An empty collection is accepted but records nothing, not even the handle.
                if (changes.isEmpty()) {
                    return;
                }

                boolean found = false;
                // Linear scan of the connection's active change sets by item id; a handle that is
                // not active is rejected here, before any state is touched.
                Iterator activeIterator = workspaceConnection.activeChangeSets().iterator();
                while (activeIterator.hasNext()) {
                    if (changeSetHandle.sameItemId((IChangeSetHandle) activeIterator.next())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    throw new IllegalArgumentException(
                            "Not an active change set for the workspace supplied"); //$NON-NLS-1$
                }
                changeSetHandles.put(changeSetHandle.getItemId(), changeSetHandle);

                Collection<IChange> changesSoFar = changesToUndo
                        .get(changeSetHandle.getItemId());
                if (changesSoFar == null) {
                    // The first call for a change set creates its list, sized to that first batch.
                    changesSoFar = new ArrayList<IChange>(changes.size());
                    changesToUndo.put(changeSetHandle.getItemId(), changesSoFar);
                }
                changesSoFar.addAll(changes);
                return;
            }
            change = changeIterator.next();
        }
        while (change instanceof IChange);
        throw new IllegalArgumentException();
    }

    protected void execute(IProgressMonitor monitor)
            throws FileSystemClientException, TeamRepositoryException {
        // Fails fast on a thread that may not run long operations, since the fetch and the commit
        // go to the repository.
        ThreadCheck.checkLongOpsAllowed();
        SubMonitor progress = SubMonitor.convert(monitor, 2 + changeSetHandles.size());
        UndoDilemmaHandler problemHandler;

        // A handler that is not an UndoDilemmaHandler, or no handler at all, falls back to the
        // default undo handler.
        DilemmaHandler dilemmaHandler = getDilemmaHandler();
        if (dilemmaHandler instanceof UndoDilemmaHandler) {
            problemHandler = (UndoDilemmaHandler) dilemmaHandler;
        } else {
            problemHandler = UndoDilemmaHandler.getDefault();
        }

        ArrayList<IAuditable> determinants = new ArrayList<IAuditable>();
        // Must come first: it fetches the complete change sets into fullChangeSets, which verify
        // reads, and adds them to the lock determinants.
        Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations(determinants, progress.newChild(1));
        // The write lock covers each component touched by the change sets, and everything up to
        // the local update runs while it is held.
        FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(
                affectedConfigurations, determinants);
        try {
            // Verification runs under the lock, so the active-set and change-kind checks cannot go
            // stale before the commit.
            verify(problemHandler, progress.newChild(1));
            // need to undo changes in each change set
            ArrayList<IChangeSetHandle> changeSetsToCommit = new ArrayList<IChangeSetHandle>(
                    changeSetHandles.size());
            ArrayList<Collection<? extends IConfigurationOp>> configOpsToCommit = new ArrayList<Collection<? extends IConfigurationOp>>(
                    changeSetHandles.size());
            for (IChangeSetHandle changeSet : changeSetHandles.values()) {
                if (progress.isCanceled()) {
                    throw new OperationCanceledException();
                }
                Collection<IChange> changes = changesToUndo.get(changeSet.getItemId());
                // A list emptied by verify, because none of its items remain in the fetched change
                // set, yields no ops, and that change set is left out of the commit.
                if (!changes.isEmpty()) {
                    ArrayList<IConfigurationOp> ops = new ArrayList<IConfigurationOp>(changes.size());
                    for (IChange change : changes) {
                        // Each undo op is built from the item handle alone; the change kind was
                        // already compared in verify.
                        ops.add(workspaceConnection.configurationOpFactory().undo(change.item()));
                    }
                    changeSetsToCommit.add(changeSet);
                    configOpsToCommit.add(ops);
                }
            }
            // If nothing is left to undo, neither a commit nor a local update happens, but the
            // lock is still taken and released.
            if (!changeSetsToCommit.isEmpty()) {
                // One commit carries every change set together with its op list; the two lists are
                // matched by index.
                IUpdateReport report = workspaceConnection.commit(changeSetsToCommit, configOpsToCommit, progress.newChild(changeSetHandles.size()));
                EclipseWorkspaceUpdateOperation updateOp = new EclipseWorkspaceUpdateOperation(workspaceConnection, Collections.singletonList(report), 3, problemHandler);
                // The update operation is told not to repeat the in-sync check, which verify has
                // already handled.
                disableVerifyInSync(updateOp);
                updateOp.run(progress.newChild(changeSetHandles.size()));
            }
        } finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
    }

    /**
     * @param determinants collects the changeset auditables
     * @return the affected repository and component IDs
     */
    private Collection<ConfigurationDescriptor> getAffectedConfigurations(Collection<IAuditable> determinants, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(changeSetHandles.size());
        csHandles.addAll(changeSetHandles.values());
        // Complete change sets are needed for their component and their current list of changes.
        fullChangeSets = workspaceConnection.teamRepository().itemManager().fetchCompleteItems(csHandles, 0, progress.newChild(50));
        determinants.addAll(fullChangeSets);

        HashSet<ConfigurationDescriptor> affectedConfigurations = new HashSet<ConfigurationDescriptor>();
        // A set keeps one descriptor per component, even when several change sets touch the same
        // component.
        for (IChangeSet changeSet : fullChangeSets) {
            affectedConfigurations.add(new ConfigurationDescriptor(
                    workspaceConnection, changeSet.getComponent()));
        }
        return affectedConfigurations;
    }

    private void verify(UndoDilemmaHandler problemHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        // every change set to undo must still be active in the workspace
        HashSet<UUID> openChangeSets = new HashSet<UUID>();
        for (IChangeSetHandle openCs : workspaceConnection.activeChangeSets()) {
            openChangeSets.add(openCs.getItemId());
        }

        for (IChangeSetHandle csToUndo : changeSetHandles.values()) {
            if (!openChangeSets.contains(csToUndo.getItemId())) {
                // A change set closed since it was registered stops the whole operation before any
                // commit.
                throw new StaleDataException();
            }
        }

        VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
        for (IChangeSet changeSet : fullChangeSets) {
            HashMap<UUID, IChange> changeMap = getChangeMap(changeSet);

            // Each fetched change set has an entry here, because both come from the same
            // registered handles.
            Iterator<IChange> iChangeToUndo = changesToUndo.get(changeSet.getItemId()).iterator();
            while (iChangeToUndo.hasNext()) {
                IChange changeToUndo = iChangeToUndo.next();
                IChange existing = changeMap.get(changeToUndo.item().getItemId());
                if (existing == null) {
                    // the last known IChange does not appear in the fully resolved change set,
                    // so there is nothing left to undo for it
                    iChangeToUndo.remove();
                    continue;
                }

                if (existing.kind() != changeToUndo.kind()) {
                    throw new StaleDataException(); // the undo stuff has changed, that is user is behind 
                }
            }
            // Each component is queued for the in-sync check, even if none of its requested
            // changes remain.
            verifyOp.addToVerify(workspaceConnection, changeSet.getComponent());
        }
        // The share check runs only when it is enabled on this operation and the handler has not
        // chosen to ignore every out-of-sync share.
        if (verifyInSyncEnabled()) {
            if (!problemHandler.willIgnoreAllSharesOutOfSync()) {
                verifyOp.run(monitor);
            }
        }
    }

    /**
     * Indexes a change set's changes by item id; if two changes name the same item, the later one
     * wins.
     */
    private HashMap<UUID, IChange> getChangeMap(IChangeSet changeSet) {
        HashMap<UUID, IChange> result = new HashMap<UUID, IChange>();
        for (IChange change : changeSet.changes()) {
            result.put(change.item().getItemId(), change);
        }
        return result;
    }

}
