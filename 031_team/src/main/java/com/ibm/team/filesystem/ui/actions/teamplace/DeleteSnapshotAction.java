/*
 * Removes snapshots from their owning workspaces after the user confirms. There are two entry
 * points. The raw-wrapper path resolves each snapshot's owner workspace inside a queued operation
 * and then hands the resolved wrappers to the main delete path. The main path rejects selections
 * with any ownerless snapshot, asks for confirmation with a single or plural message, and queues a
 * second operation. That operation opens each owner's connection and removes the snapshot from it.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteSnapshotAction extends AbstractActionDelegate {

    public DeleteSnapshotAction() {
        super();
    }

    /**
     * Raw wrappers carry only a snapshot whose owner is a handle, so the owning workspaces must be
     * fetched before the main delete path can use them.
     */
    public static void deleteWithRawSnapshotWrappers(final Shell shell, final List<RawSnapshotWrapper> rawSnapshotWrappers, final IOperationRunner operationRunner) {
        
        int numberOfSnapshots = rawSnapshotWrappers.size();
        
        // The job name names the snapshot only when exactly one is given; for 0 or several, the
        // generic plural name is used.
        String name = numberOfSnapshots == 1 ? 
                NLS.bind(Messages.DeleteSnapshotAction_DeletingSnapshotJobName, rawSnapshotWrappers.get(0).getSnapshot().getName())
                : Messages.DeleteSnapshotAction_DeletingSnapshotsJobName;
        
        operationRunner.enqueue(name, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector statuses)
                    throws TeamRepositoryException, OperationFailedException {
                
                // Repositories are keyed by URI so that snapshots from the same server share one
                // fetch.
                Map<String, ITeamRepository> repositoryByUri = new HashMap<String, ITeamRepository>();
                Map<String, Map<UUID, IWorkspaceHandle>> workspaceHandlesByRepositoryUri = new HashMap<String, Map<UUID, IWorkspaceHandle>>();
                Map<String, Map<UUID, IWorkspace>> workspacesByRepositoryUri = new HashMap<String, Map<UUID, IWorkspace>>();

                for (RawSnapshotWrapper rawSnapshotWrapper : rawSnapshotWrappers) {
                    ITeamRepository repository = rawSnapshotWrapper.getRepository();
                    repositoryByUri.put(repository.getRepositoryURI(), repository);
                    Map<UUID, IWorkspaceHandle> workspaceHandles = workspaceHandlesByRepositoryUri.get(repository.getRepositoryURI());
                    if (workspaceHandles == null) {
                        workspaceHandles = new HashMap<UUID, IWorkspaceHandle>();
                        workspaceHandlesByRepositoryUri.put(repository.getRepositoryURI(), workspaceHandles);
                    }
                    IWorkspaceHandle workspaceHandle = rawSnapshotWrapper.getSnapshot().getOwner();
                    // Keying handles by item id collapses snapshots with the same owner into a
                    // single fetch entry.
                    workspaceHandles.put(workspaceHandle.getItemId(), workspaceHandle);
                }
                
                // Reserves 2 units per repository: 1 for each fetch, and the rest is left for the
                // final step.
                SubMonitor progress = SubMonitor.convert(monitor, repositoryByUri.size() * 2);
                
                for (ITeamRepository repository : repositoryByUri.values()) {
                    Map<UUID, IWorkspaceHandle> workspaceHandles = workspaceHandlesByRepositoryUri.get(repository.getRepositoryURI());
                    try {
                        // The fetch is permission-aware, so workspaces the user cannot read are
                        // not returned and their snapshots drop out below.
                        IFetchResult fetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IWorkspaceHandle>(workspaceHandles.values()), 0, progress.newChild(1));
                        @SuppressWarnings("rawtypes")
                        List retrievedItems = fetchResult.getRetrievedItems();
                        // A repository with no retrieved workspaces gets no map entry, so all of
                        // its snapshots are skipped later.
                        if (!retrievedItems.isEmpty()) {
                            Map<UUID, IWorkspace> workspaces = new HashMap<UUID, IWorkspace>();
                            workspacesByRepositoryUri.put(repository.getRepositoryURI(), workspaces);
                            for (Object object : retrievedItems) {
                                IWorkspace workspace = (IWorkspace) object;
                                workspaces.put(workspace.getItemId(), workspace);
                            }
                        }
                    } catch (TeamRepositoryException e) {
                        //ignore
                    }
                }
                
                // Only snapshots whose owner workspace was retrieved become wrappers, so the
                // orphan warning in the main path never fires for these.
                List<SnapshotWrapper> snapshotWrappers = new ArrayList<SnapshotWrapper>(rawSnapshotWrappers.size());
                for (RawSnapshotWrapper rawSnapshotWrapper : rawSnapshotWrappers) {
                    Map<UUID, IWorkspace> workspaces = workspacesByRepositoryUri.get(rawSnapshotWrapper.getRepository().getRepositoryURI());
                    if (workspaces != null) {
                        IWorkspace workspace = workspaces.get(rawSnapshotWrapper.getSnapshot().getOwner().getItemId());
                        if (workspace != null) {
                            snapshotWrappers.add(new SnapshotWrapper(workspace, rawSnapshotWrapper.getSnapshot()));
                        }
                    }
                }
                
                // Confirmation and the actual removal happen in the main delete path, which queues
                // its own separate operation.
                deleteSnapshots(shell, snapshotWrappers, operationRunner);
                progress.worked(1);
            }
        });
    }

    /**
     * Main delete path: it validates, confirms, then queues the removal. A null or empty list
     * never reaches the server.
     */
    public static void deleteSnapshots(final Shell shell, final List<SnapshotWrapper> snapshotWrappers, final IOperationRunner operationRunner) {

        // check for snapshot orphans
        for (SnapshotWrapper snapshotWrapper : snapshotWrappers) {
            // A single ownerless snapshot aborts the whole deletion after a warning naming it; no
            // snapshots are removed.
            if (snapshotWrapper.getWorkspace() == null) {
                MessageDialog.openWarning(shell, Messages.DeleteSnapshotAction_OrphanedSnapshotsDialogTitle, NLS.bind(Messages
                    .DeleteSnapshotAction_OrphanedSnapshotsDialogMessage, snapshotWrapper.getSnapshot().getName()));
                return;
            }
        }

        int numberOfSnapshots = snapshotWrappers.size();
        // Copied into a final local so the queued operation can read the count.
        final int size = numberOfSnapshots;
        if (numberOfSnapshots == 1) {
            SnapshotWrapper snapshotWrapper = snapshotWrappers.get(0);
            // The single-snapshot message names both the snapshot and its owner workspace; the
            // final false argument is passed through to the dialog helper.
            boolean result = DialogUtil.openQuestionDialog(shell, Messages.DeleteSnapshotAction_ConfirmDisassociateDialogTitle,
                    NLS.bind(Messages.DeleteSnapshotAction_DisassociateSnapshotDialogMessage, snapshotWrapper.getSnapshot().getName(), snapshotWrapper
                            .getWorkspace().getName()), false);
            if (!result) {
                return;
            }
        } else if (numberOfSnapshots > 1) {
            boolean result = DialogUtil.openQuestionDialog(shell, Messages.DeleteSnapshotAction_ConfirmDisassociateDialogTitle,
                    NLS.bind(Messages.DeleteSnapshotAction_DisassociateSnapshotsDialogMessage, String.valueOf(numberOfSnapshots)), false);
            if (!result) {
                return;
            }
        } else {
            // An empty list ends here without a dialog or job.
            return;
        }

        String name = numberOfSnapshots == 1 ? 
                NLS.bind(Messages.DeleteSnapshotAction_DeletingSnapshotJobName, snapshotWrappers.get(0).getSnapshot().getName())
                : Messages.DeleteSnapshotAction_DeletingSnapshotsJobName;
        operationRunner.enqueue(name, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector statuses)
                    throws TeamRepositoryException, OperationFailedException {

                // One unit per snapshot, each split into 2: opening the connection and removing
                // the snapshot. For example, 2 snapshots give 2 units, each halved.
                SubMonitor progress = SubMonitor.convert(monitor, size);

                // remove snapshot links
                for (SnapshotWrapper snapshotWrapper : snapshotWrappers) {
                    SubMonitor innerProgress = progress.newChild(1).setWorkRemaining(2);

                    ITeamRepository repo = snapshotWrapper.getRepository();
                    // Each snapshot opens its own connection to its owner, even when several share
                    // a workspace.
                    IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(snapshotWrapper.getWorkspace(),
                            innerProgress.newChild(1));
                    // Removing the snapshot from the owner's connection is the deletion; a failure
                    // stops the loop, leaving later snapshots in place.
                    workspaceConnection.removeBaselineSet(snapshotWrapper.getSnapshot(), innerProgress.newChild(1));
                }
            }
        });
    }

    @Override
    public void run(Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {
        // The selection-driven path expects wrappers that already know their workspace, so it
        // skips the fetch step of the raw-wrapper path.
        List<SnapshotWrapper> snapshotWrappers = getSnapshotWrappers(selection);
        deleteSnapshots(shell, snapshotWrappers, getOperationRunner());
    }

    private List<SnapshotWrapper> getSnapshotWrappers(IStructuredSelection selection) {
        List<SnapshotWrapper> snapshotWrappers = new ArrayList<SnapshotWrapper>();
        for (Object object : selection.toArray()) {
            // Elements not adaptable to a snapshot wrapper are left out, so a selection with none
            // yields an empty list and no action.
            SnapshotWrapper snapshotWrapper = (SnapshotWrapper) Adapters.getAdapter(object, SnapshotWrapper.class);
            if (snapshotWrapper != null) {
                snapshotWrappers.add(snapshotWrapper);
            }
        }
        return snapshotWrappers;
    }

}
