/*
 * Makes a selected outgoing remote activity the current change set of its workspace.
 * selectionChanged enables the action only for a single IOutgoingRemoteActivity that its sync
 * context reports as active and not already current. run repeats the single-element and type
 * checks and then enqueues a repository operation that calls setCurrentChangeSet. The activity's
 * connection and change set handle are captured first so that the queued operation can use them
 * later.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SetCurrentAction extends AbstractActionDelegate {

	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		// Any selection other than exactly one element is ignored without feedback.
		if (selection.size() != 1) {
			return;
		}
		
		final Object o = selection.getFirstElement();
		if (o instanceof IOutgoingRemoteActivity) {
			IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity)o;
			// The connection is the outgoing team place of the activity's sync context, which is
			// the workspace whose current change set changes.
			final IWorkspaceConnection wc = activity.getActivitySource().getModel().getOutgoingTeamPlace();
			final IChangeSetHandle current = activity.getChangeSetHandle();
			// The operation is bound to the connection's repository and queued under a message
			// label instead of running inline.
			getOperationRunner().enqueue(Messages.SetCurrentAction_0, new RepositoryOperation(wc.teamRepository()) {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					wc.setCurrentChangeSet(current, monitor);
				}
			});
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Enablement is recomputed on every selection change.
		action.setEnabled(shouldEnable((IStructuredSelection)selection));
	}
	
	private boolean shouldEnable(final IStructuredSelection selection) {
		final IStructuredSelection ss = (IStructuredSelection)selection;
		if (ss.size() != 1) {
			return false;
		}
		final Object o = ss.getFirstElement();
		if (o instanceof IOutgoingRemoteActivity) {
			IOutgoingRemoteActivity remoteActivity = (IOutgoingRemoteActivity)o;
			IComponentSyncContext compareChanges = remoteActivity.getActivitySource().getModel();
			// Both conditions must hold, so activities that are inactive or already current leave
			// the action disabled.
			if (compareChanges.isActive(remoteActivity) && !compareChanges.isCurrent(remoteActivity)) {
				return true;
			}
		}
		// Reached for multi-element selections, other element types, or activities that fail the
		// state check.
		return false;
	}
}
