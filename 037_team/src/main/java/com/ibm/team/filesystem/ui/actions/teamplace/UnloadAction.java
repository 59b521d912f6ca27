/*
 * Unloads the selected repository workspaces. run sizes a confirmation message to the selection
 * and asks promptIfNeeded. Unless the user cancels, it then deactivates each workspace connection
 * and unshares all of its components. promptIfNeeded shows the radio-button UnshareWarningDialog
 * when any workspace has loaded projects, or a plain yes/no question when ignoreIsShared is set.
 * It returns the delete choice and the cancel flag in UnshareWarningResults. The dialog keeps its
 * delete flag in step with its radio buttons through one shared selection listener.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.UnshareDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The action to unload a repository workspace
 */
public class UnloadAction extends CommonAction {

	/**
	 * Simple structure for holding the results of our warning dialog feedback.
	 */
	public static class UnshareWarningResults {
		/**
		 * True when the unshare should delete local content: the dialog's radio choice, false
		 * after the plain question, or the caller's value when no dialog was shown.
		 */
		private boolean deleteContent;
		private boolean cancelled;

		public UnshareWarningResults(boolean deleteContent, boolean cancelled) {
			this.deleteContent = deleteContent;
			this.cancelled = cancelled;
		}

		public boolean isDeleteContent() {
			return deleteContent;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		String title = Messages.UnloadAction_ConfirmUnloadDialogTitle; 
		List<IWorkspaceHandle> workspaces = getWorkspaceListFromSelection(selection);
		String message;
		// One workspace gets the singular message; otherwise the count is bound into the plural
		// text, so three selected workspaces produce a message containing 3.
		if (workspaces.size() == 1) {
			message = Messages.UnloadAction_UnloadWorkspaceDialogMessage; 
		} else {
			message = NLS.bind(Messages.UnloadAction_UnloadWorkspacesDialogMessage, workspaces.size()); 
		}
		// Passing ignoreIsShared as false means that when no workspace has loaded projects, no
		// dialog opens at all and the unload proceeds with deleteContent still true.
		final UnshareWarningResults promptResults = promptIfNeeded(shell, title, message, workspaces, false, true);
		if (promptResults.isCancelled()) {
			return;
		}
		// The runnable receives one workspace connection at a time; each call owns its own
		// deactivation and unshare.
		runOnSelection(selection, new CommonAction.ITeamPlaceRunnable() {
			public IStatus run(IWorkspaceConnection stream, Object[] contextProcessAreas, IProgressMonitor monitor) {
				IStatus retStatus = null;
				try {
					SubMonitor progress = SubMonitor.convert(monitor, Messages.UnloadAction_UnloadingProgressName + stream.getName(), 1);
					IWorkspace wsHandle = stream.getResolvedWorkspace();
					// Deactivation comes before the unshare and is undone only on cancellation, so
					// a repository failure leaves the workspace deactivated.
					FileSystemResourcesPlugin.getActiveWorkspaceManager().deactivate(wsHandle);			
					List<IComponentHandle> components =	stream.getComponents();
					// A workspace without components skips the unshare but stays deactivated and
					// still reports OK.
					if(components.size() > 0) {
						// The user-warning callback and the operation get the same delete flag, so
						// both act on the choice made in the prompt.
						IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(
								new WarnUnShareUser(shell, 
										Messages.UnLoadAction_UnShareOperationTitle, 
										promptResults.isDeleteContent()), IRepositoryResolver.EXISTING_SHARED);
						unshareOp.requestUnshare(stream, components);
						unshareOp.setDeleteContent(promptResults.isDeleteContent());
						try {
							// The monitor was sized to one unit of work, and that whole unit goes
							// to the unshare.
							unshareOp.run(progress.newChild(1));
						} catch (OperationCanceledException oce) {
							// Roll back the activation change if the operation is cancelled.  In all other cases
							// we should leave the deactivation in place.
							FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(wsHandle);
							// The exception is rethrown so the cancellation reaches the caller
							// instead of being reported as OK status.
							throw oce;
						}
					}
				} catch (TeamRepositoryException e) {
					// A repository error becomes an error status for this workspace only; the
					// deactivation is not reverted.
					return StatusUtil.newStatus(this, e);
				}
				retStatus = Status.OK_STATUS;
				return retStatus;
			}
		});
	}

	public static UnshareWarningResults promptIfNeeded(Shell shell, String title, String message, IStructuredSelection selection, boolean ignoreIsShared, boolean deleteContent)  {
		List<IWorkspaceHandle> workspaces = getWorkspaceListFromSelection(selection);
		return promptIfNeeded(shell, title, message, workspaces, ignoreIsShared, deleteContent);
	}

	public static UnshareWarningResults promptIfNeeded(Shell shell, String title, String message, List<? extends IWorkspaceHandle> workspaces, boolean ignoreIsShared, boolean deleteContent)
	{	// Open a warning dialog if one of the workspaces is known to be shared and a warning is
		// appropriate.  If that situation does not exist, open a simple confirmation dialog if
		// ignoreIsShared == true
		boolean cancelled = false;
		// If any sharing check throws, hasLoadedProjects answers true, so an error leads to the
		// warning dialog rather than the plain question.
		boolean hasLoadedProjects = hasLoadedProjects(workspaces);
		if(hasLoadedProjects) {// warning directly
			UnshareWarningDialog d = new UnshareWarningDialog(shell, title, message, deleteContent);
			int result = d.open();
			// Yes sits at button index 0, which equals Window.OK. No, or closing the dialog, gives
			// a different code and cancels.
			if(result != Window.OK) {
				cancelled = true;
			}
			// The flag is read even after a cancel; callers must test isCancelled first.
			deleteContent = d.getDeleteContent();
		}
		else if(ignoreIsShared) {			
			boolean result = DialogUtil.openQuestionDialog(shell, title, message, false);
			if (!result) {
				cancelled = true;
			}
			// Nothing is loaded, so there is no content to delete.
			deleteContent = false;
		}
		// If neither branch runs, the result is not cancelled and deleteContent is returned
		// exactly as the caller passed it.
		return new UnshareWarningResults(deleteContent, cancelled);
	}

	/**
	 * @return true if any of the given workspaces has loaded projects
	 **/
	public static boolean hasLoadedProjects(List<? extends IWorkspaceHandle> workspaces) {
		// An empty list returns false. The loop stops at the first shared workspace or at the
		// first check that fails.
		for (IWorkspaceHandle workspaceHandle : workspaces) {
			try {
				if (FileSystemCore.getSharingManager().isConnectionShared(workspaceHandle)){
					return true;
				}
			} catch (FileSystemException e) {
				StatusUtil.log(UnloadAction.class, "Error finding loaded repository workspaces", e);  //$NON-NLS-1$
				// assume they are loaded if we cannot check
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getOperationName() {
		return Messages.UnloadAction_UnloadingWorkspacesJobName;
	}

	public static class UnshareWarningDialog extends MessageDialog {
		/**
		 * Starts at the constructor value, is changed by the radio listener, and is read through
		 * getDeleteContent after open returns.
		 */
		boolean deleteContent;

		public UnshareWarningDialog(Shell parentShell, String title, String message, boolean deleteContent) {
			// The buttons are Yes and No, with No at index 1 as the default, so pressing Enter
			// cancels.
			super(parentShell, title,
					null, message,
					MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL }, 1);
			this.deleteContent = deleteContent;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.window.Window#configureShell(Shell)
		 */
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
		}

		Button radio1;
		private Button radio2;

		protected Control createCustomArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			radio1 = new Button(composite, SWT.RADIO);
			radio1.addSelectionListener(selectionListener);
			String title = Messages.UnloadAction_DeleteProjectsRadioButton;
			radio1.setText(title);
			radio1.setFont(parent.getFont());

			radio2 = new Button(composite, SWT.RADIO);
			radio2.addSelectionListener(selectionListener);
			String title2 = Messages.UnloadAction_DisconnectProjectsRadioButton;
			radio2.setText(title2);
			radio2.setFont(parent.getFont());

			// The initial radio state mirrors the flag, so the result is correct even if the user
			// never touches the radios.
			radio1.setSelection(deleteContent);
			radio2.setSelection(!deleteContent);

			return composite;
		}

		private SelectionListener selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.widget;
				// SWT sends selection events to both the radio being cleared and the one being
				// chosen; only the chosen button updates the flag.
				if (b.getSelection()) {
					deleteContent = (b == radio1);
				}
			}
		};

		public boolean getDeleteContent() {
			return deleteContent;
		}
	}

	public static UnshareDilemmaHandler getUnshareDilemmaHandler() {
		return new UnshareDilemmaHandler() {
			@Override
			public int emptySandbox(Collection<ISandbox> sandboxesToUnshare) {
				// Returns 0 for every collection without inspecting the sandboxes.
				return 0;
			}
		};
	}
}
