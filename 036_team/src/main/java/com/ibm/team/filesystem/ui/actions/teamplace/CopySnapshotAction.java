/*
 * Copies a selected snapshot into a workspace or stream that the user picks. run adapts the first
 * selected element to IBaselineSet and requires that it have a repository origin. It then opens a
 * selection dialog for that repository and queues a background operation. The operation adds the
 * baseline set to the chosen workspace connection and then opens the snapshot list search for that
 * target.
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

public class CopySnapshotAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		IBaselineSet baselineSet= (IBaselineSet)Adapters.getAdapter(selection.getFirstElement(), IBaselineSet.class);
		// The action ends quietly when the first element does not adapt to a baseline set.
		if (baselineSet == null) {
			return;
		}
		ITeamRepository repository= (ITeamRepository)baselineSet.getOrigin();
		if (repository == null) {
			throw new IllegalArgumentException("Item must be shared"); //$NON-NLS-1$
		}
		AbstractPlaceWrapper pw= WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(page.getWorkbenchWindow().getShell(), repository);
		// A null result ends the action without queuing anything.
		if (pw != null) {
			String opName= NLS.bind(Messages.CopySnapshotAction_CopyingToJobName, pw.getWorkspace().getName());
			getOperationRunner().enqueue(opName, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					// One unit covers fetching the connection; addBaselineSet is given the parent
					// monitor itself.
					SubMonitor progress= SubMonitor.convert(monitor, 1);
					IWorkspaceConnection remote= pw.getWorkspaceConnection(progress.newChild(1));
					remote.addBaselineSet(baselineSet, progress);
					// The search view opens only after addBaselineSet has returned without
					// throwing.
					SnapshotListView.openSearch(CopySnapshotAction.this.getContext().getDisplay(), pw);
				}
				
			});
		}
	}
}
