/*
 * Deletes or disconnects the shareables in a workbench selection after asking the user to confirm.
 * `run` first asks a yes/no question whose toggle decides whether local content is deleted. It
 * then gathers the shares nested inside each shareable, other than the shareable's own, and if any
 * are found asks a second question that defaults to No. Once confirmed, it passes the work to
 * `runOnSelection`, whose runnable builds a delete-folders operation, registers the shareables and
 * runs it, splitting progress 25/75.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeleteFoldersOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.Collection;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteProjectAction extends CommonAction {

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) {
			return;
		}
		IShareable[] shareables = extractShareables(selection.toArray());

		String message = null;
		String toggleMessage = null;
		// One shareable gets a message naming its local path; any other count gets a message
		// carrying the count.
		if (shareables.length == 1) {
			message = NLS.bind(Messages.DeleteProjectAction_WantDeleteMessage, shareables[0].getLocalPath().toString());
			toggleMessage = Messages.DeleteProjectAction_LeaveProjectMessage;
		} else {
			message = NLS.bind(Messages.DeleteProjectAction_DeleteProjectsMessage, Integer.valueOf(shareables.length));
			toggleMessage = Messages.DeleteProjectAction_LeaveProjectsMessage;
		}

		MessageDialogWithToggle questionDialog = MessageDialogWithToggle.openYesNoQuestion(shell, Messages.DeleteProjectAction_ConfirmDeleteMessage, message, toggleMessage, false, null, null);
		int code = questionDialog.getReturnCode();
		if (code != IDialogConstants.YES_ID) {
			return;
		}

		// A checked toggle means leave the project on disk, so content is deleted only when the
		// toggle stays at its unchecked default.
		final boolean deleteContent = !questionDialog.getToggleState();
		try {
			// A `TreeSet` keeps the list sorted and drops repeats, so a nested share found under
			// two selected shareables is listed once.
			Collection<String> nested = new TreeSet<String>();
			for (IShareable shareable : shareables) {
				IShare myShare = shareable.getShare(null);
				for (IShare share : CopyFileAreaUtil.getNestedShares(shareable)) {
					// Skips the shareable's own share, so only children nested below it are
					// listed.
					if (share.equals(myShare))
						continue;
					
					String componentName = share.getSharingDescriptor().getComponentName();
					// Each entry reads as the share path followed by its component name in
					// parentheses.
					nested.add(new StringBuilder(share.getPath().toString()).append(" (").append(componentName).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			if (nested.size() > 0) {
				final String dialogTitle;
				final String dialogText;
				// The wording of the second question follows the first answer: delete versus
				// disconnect.
				if (deleteContent) {
					dialogTitle = Messages.DeleteProjectAction_NestedChildrenDeleteTitle;
					dialogText = Messages.DeleteProjectAction_NestedChildrenDeleteText;
				} else {
					dialogTitle = Messages.DeleteProjectAction_NestedChildrenDisconnectTitle;
					dialogText = Messages.DeleteProjectAction_NestedChildrenDisconnectText;
				}
				ListDetailsDialog dialog = new ListDetailsDialog(shell, dialogTitle, dialogText, 1, DetailsDialog.ButtonBar.YesNoDetails, nested);
				// No is the default button, so pressing Enter cancels rather than confirms.
				dialog.setDefaultButtonId(IDialogConstants.NO_ID);
				dialog.setLabelProvider(new BaseLabelProvider() {
					public void updateLabel(ViewerLabel label, Object element) {
						label.setText(element.toString());
					}
				});
				if (IDialogConstants.YES_ID != dialog.open()) {
					return;
				}
			}
		} catch (FileSystemException e) {
			// If nested shares cannot be read, the error is logged and the action stops before
			// anything is deleted.
			StatusUtil.log(StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", e)); //$NON-NLS-1$
			return;
		}

		runOnSelection(selection, new ITeamPlaceRunnable() {

			// This works on the `shareables` captured above, not on the `selection` array passed
			// in here.
			public IStatus run(IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
				SubMonitor progress  = SubMonitor.convert(monitor, 100);
				CommitDilemmaHandler problemHandler = new WarnCommitUser(shell, getOperationName());
				try {
					IDeleteFoldersOperation op = IOperationFactory.instance.getDeleteFoldersOperation(problemHandler);
					// Registering the requests takes 25 of the 100 progress units; running the
					// operation takes the other 75.
					op.addDeleteRequest(shareables, IRepositoryResolver.EXISTING_SHARED, progress.newChild(25));
					op.setDeleteContent(deleteContent);
					op.run(progress.newChild(75));
				} catch (FileSystemException e) {
					// Failures come back as an error status instead of propagating out of the
					// runnable.
					return StatusUtil.newStatus(this, e);
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, e);
				} 
				return Status.OK_STATUS;
			}
			
		});
	}

	/**
	 * Passed to `WarnCommitUser` as the operation name.
	 */
	protected String getOperationName() {
		return Messages.DeleteProjectAction_DeletingProjectsJobName;
	}

}
