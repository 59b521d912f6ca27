/*
 * Moves the selected snapshots to a new owning workspace or stream. Selected elements are adapted
 * to snapshots and grouped by their origin repository, with duplicates removed by item id. For
 * each repository the user picks a new owner in a dialog. A queued repository operation then adds
 * every snapshot of that repository to the chosen owner and afterwards opens the snapshot list for
 * it.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.views.SnapshotListView;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ChangeSnapshotOwnerAction extends AbstractActionDelegate {

	/**
	 * Builds an id of the form "<RawSnapshotWrapper class
	 * name>.actions.ChangeSnapshotOwnerAction".
	 */
	public static final String ACTION_ID = RawSnapshotWrapper.class.getName() + '.' + "actions" + '.' + ChangeSnapshotOwnerAction.class.getSimpleName();

	@Override
	public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {
		//gather all snapshots in repos
		Map<ITeamRepository,Map<UUID,IBaselineSet>> snapshotsInRepo = new HashMap<ITeamRepository, Map<UUID,IBaselineSet>>(selection.size());
        // Groups snapshots by repository so that each repository gets its own owner choice and its
        // own job.
        for (Iterator i = selection.toList().iterator(); i.hasNext();) {
            Object o = i.next();
            // Elements that cannot be adapted to a snapshot are skipped silently.
            IBaselineSet snapshot = (IBaselineSet) Adapters.getAdapter(o, IBaselineSet.class);
            if (snapshot != null) {
                ITeamRepository repo = (ITeamRepository)snapshot.getOrigin();
                // A snapshot without an origin cannot be grouped, so the whole action fails before
                // any dialog is shown.
                if (repo == null) {
                	throw new IllegalArgumentException("The selected snapshot does not have the origin (repository) set.");
                }

                Map<UUID,IBaselineSet> snapshots = snapshotsInRepo.get(repo);
                if (snapshots == null) {
                	snapshots= new HashMap<UUID, IBaselineSet>();
                	snapshotsInRepo.put(repo,snapshots);
                }
                
                // Keying by item id means the same snapshot selected twice is reparented only
                // once.
                snapshots.put(snapshot.getItemId(),snapshot);
            }
        }
        
        // One owner dialog opens per repository, in map iteration order; cancelling one affects
        // only that repository's snapshots.
        for (Map.Entry<ITeamRepository, Map<UUID, IBaselineSet>> entry : snapshotsInRepo.entrySet()) {

        	final ITeamRepository repo = entry.getKey();
        	final Collection<IBaselineSet> snapshots = entry.getValue().values();

        	final AbstractPlaceWrapper newOwner =
        		WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
        				page.getWorkbenchWindow().getShell(),
        				repo);

        	// A null owner means the dialog was cancelled, so no job is queued for this
        	// repository.
        	if (newOwner != null) {
        		String name = NLS.bind(Messages.ChangeSnapshotOwnerAction_SetSnapshotOwnerJobName, newOwner.getWorkspace().getName());
        		getOperationRunner().enqueue(name, new RepositoryOperation() {
        			public void repositoryRun(IProgressMonitor monitor, IStatusCollector statuses)
        			throws TeamRepositoryException, OperationFailedException {
    					// Total work is 10 units for opening the owner's connection plus 1 per
    					// snapshot; for example, 3 snapshots give 13 units.
    					SubMonitor progress = SubMonitor.convert(monitor,snapshots.size()+10);

    					// reparent snapshots
    					{
    						IWorkspaceConnection newOwnerConnection = newOwner.getWorkspaceConnection(progress.newChild(10));
    						for (Iterator iterator = snapshots.iterator(); iterator.hasNext();) {
    							IBaselineSet snapshot = (IBaselineSet) iterator.next();
    							// Adding a snapshot to the new owner's connection is what
    							// reparents it; an exception here stops the remaining snapshots
    							// and the view refresh below.
    							newOwnerConnection.addBaselineSet(snapshot, progress.newChild(1));
    						}
    					}

    					// Opens the snapshot list for the new owner only after all snapshots were
    					// added, using the action's display.
    					SnapshotListView.openSearch(ChangeSnapshotOwnerAction.this.getContext().getDisplay(), newOwner);
        			}
        		});

        	}
        }
    }
	
}
