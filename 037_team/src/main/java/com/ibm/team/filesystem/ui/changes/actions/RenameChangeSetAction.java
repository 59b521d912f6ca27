/*
 * Lets the user edit the comment of a single change set. run turns the first selected element into
 * a change-set handle, either directly or through a ChangeSetWrapper, and opens a comment dialog
 * seeded from the repository's cached copy of the item. On OK the dialog calls rename, which
 * queues a repository operation. That operation fetches the complete item, checks the owner again
 * and stores the new comment with the workspace manager. A save failure caused by a
 * ConnectionException is shown in a dialog instead of being rethrown.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.filesystem.ui.changes.dialogs.EditCommentDialog;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameChangeSetAction extends AbstractActionDelegate {

	public RenameChangeSetAction() {
	}

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first element is used; any other elements in a multi-selection are ignored.
		IChangeSetHandle cs = (IChangeSetHandle) Adapters.getAdapter(selection.getFirstElement(), IChangeSetHandle.class);
		if (cs == null) {
			
			ChangeSetWrapper csw = (ChangeSetWrapper) Adapters.getAdapter(selection.getFirstElement(), ChangeSetWrapper.class);
			if (csw == null) {
				return;
			}
			cs = csw.getChangeSet();
		}
		
		// The handle's origin is cast to ITeamRepository, so the handle must come from a team
		// repository.
		final ITeamRepository repo = (ITeamRepository) cs.getOrigin();
		final IChangeSetHandle finalChangeSet = cs;
		
		// getSharedItemIfKnown reads only already-cached state. When the item isn't cached, ccs is
		// null, the dialog opens with an empty comment, and the owner check waits until the
		// background operation.
		IChangeSet ccs = (IChangeSet) repo.itemManager().getSharedItemIfKnown(cs);
		String currentComment = "";
		if (ccs != null) {
			currentComment = ccs.getComment();
			// Any nonzero result ends the action before the dialog opens.
			if (RenameChangeSetUtil.ownerIsLoggedIn(repo, ccs, true, getOperationRunner()) != 0) {
				return;
			}
		}
		
		// The anonymous subclass ties the dialog's OK to rename, using the repository and handle
		// captured above.
		EditCommentDialog dialog = new EditCommentDialog(shell, currentComment) {
			
			@Override
			protected void saveOnOk(String value) {
				rename(shell, repo, finalChangeSet, value);
			}
			
		};
		dialog.open();
		
	}

	private void rename(final Shell shell, final ITeamRepository repo,
			final IChangeSetHandle set, final String comment) {
		
		RepositoryOperation op = new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				
				// Two work units: one for fetching the item and one for setComment.
				SubMonitor progress = SubMonitor.convert(monitor, 2);
				
				IChangeSet cs = (IChangeSet) repo.itemManager().fetchCompleteItem(set, 0, progress.newChild(1));
				// The owner check is repeated against the freshly fetched item, which covers the
				// case where ccs was null or outdated when the dialog opened.
				if (RenameChangeSetUtil.ownerIsLoggedIn(repo, cs, true, RenameChangeSetAction.this.getOperationRunner()) != 0) {
					return;
				}
				
				try {
					SCMPlatform.getWorkspaceManager(repo).setComment(set, comment, progress.newChild(1));	
				} catch (TeamRepositoryException tre) {
					Throwable throwable = tre.getCause();
					
					// Only a ConnectionException cause leads to the dialog. Any other failure,
					// including one with no cause, is rethrown to the operation runner.
					if (throwable != null && throwable instanceof ConnectionException) {
						RenameChangeSetUtil.showConnectionRefusedDialog();
					} else {
						throw tre;
					}
				}
			}
		};
		getOperationRunner().enqueue(Messages.RenameChangeSetAction_1, op);
	}
	
}
