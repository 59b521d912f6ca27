/*
 * Adds a selected snapshot to a workspace or stream the user picks. The first selected element is
 * adapted to a baseline set, its origin supplies the repository, and a dialog picks the target
 * place. A queued repository operation then opens the target's connection, adds the baseline set
 * to it and opens the snapshot view for that place.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.views.SnapshotListView;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Copies a snapshot to a workspace/stream.
 *
 */
public class CopySnapshotAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first element is used; if it does not adapt to a snapshot the action does
		// nothing.
		IBaselineSet baselineSet = (IBaselineSet) Adapters.getAdapter(selection.getFirstElement(), IBaselineSet.class);
		if (baselineSet==null) { return; }
		// Find the repository the snapshot comes from
		ITeamRepository repository = (ITeamRepository) baselineSet.getOrigin();
		// A snapshot with no origin raises IllegalArgumentException rather than returning quietly.
		if (repository==null) { throw new IllegalArgumentException("Item must be shared"); }
		
		final AbstractPlaceWrapper pw = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(page.getWorkbenchWindow().getShell(), repository);
		// A null pick ends the action with nothing queued.
		if (pw==null) {
			return;
		}
		
		// The job name is bound with the chosen place's name.
		String opName = NLS.bind(Messages.CopySnapshotAction_CopyingToJobName,pw.getWorkspace().getName());
		getOperationRunner().enqueue(opName, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor,IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// One progress unit, spent on opening the connection.
				SubMonitor progress= SubMonitor.convert(monitor, 1);
				IWorkspaceConnection  remote = pw.getWorkspaceConnection(progress.newChild(1));
				remote.addBaselineSet(baselineSet, progress);
				// Open snapshots view
				SnapshotListView.openSearch(CopySnapshotAction.this.getContext().getDisplay(), pw);
				
			}
		});
		
		
		
	}

}
