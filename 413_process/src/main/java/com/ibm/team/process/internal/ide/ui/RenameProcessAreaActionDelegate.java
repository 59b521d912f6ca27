/*
 * Renames a single selected project or team area from a context menu action. selectionChanged
 * records the selected area and enables the action, and setActivePart supplies the part whose
 * shell parents the dialogs. run asks for a new name, sets it on a working copy and saves it in a
 * background job, with failures shown through reportError.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class RenameProcessAreaActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IWorkbenchPart fTargetPart;
	/**
	 * Set by selectionChanged. It is null whenever the selection is not exactly one process area,
	 * and run relies on the action being disabled then.
	 */
	IProcessArea fProcessArea;

	public void run(IAction action) {
		String oldName = fProcessArea.getName();

		boolean isTeamArea = fProcessArea instanceof ITeamArea;

		String message = isTeamArea ? Messages.RenameProcessAreaActionDelegate_16
				: Messages.RenameProcessAreaActionDelegate_17;

		// The dialog starts on the current name. The validator receives the old name, the area
		// kind and the repository.
		InputDialog renameDialog = new InputDialog(fTargetPart.getSite().getShell(),
				Messages.RenameProcessAreaActionDelegate_2, message, oldName,
				new ProcessAreaNameValidator(oldName, isTeamArea, (ITeamRepository) fProcessArea.getOrigin()));
		if (renameDialog.open() != Window.OK) {
			return;
		}
		final String name = renameDialog.getValue();
		// Copied into a final local so the job disconnects the same area even if a later
		// selectionChanged replaces or clears the field.
		final IProcessArea processArea = fProcessArea;
		ITeamRepository repo = (ITeamRepository) fProcessArea.getOrigin();
		IProcessItemService service = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
		final IWorkingCopyManager wcm = service.getWorkingCopyManager();
		// Each connect is paired with exactly one disconnect: in the job's finally block after
		// saving, or in the else branch when the user declines.
		wcm.connect(fProcessArea);
		final IProcessItemWorkingCopy workingCopy = wcm.getWorkingCopy(fProcessArea);
		boolean proceedWithRename = true;
		// If the working copy already has unsaved changes, the user must confirm before the new
		// name is set on it and saved with them.
		if (workingCopy.isDirty()) {
			message = isTeamArea ? Messages.RenameProcessAreaActionDelegate_18
					: Messages.RenameProcessAreaActionDelegate_19;
			proceedWithRename = MessageDialog.openConfirm(fTargetPart.getSite().getShell(),
					Messages.RenameProcessAreaActionDelegate_9, message);
		}
		if (proceedWithRename) {
			workingCopy.getName().set(name);
			String jobTitle = isTeamArea ? Messages.RenameProcessAreaActionDelegate_20
					: Messages.RenameProcessAreaActionDelegate_21;
			Job job = new Job(jobTitle) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						workingCopy.save(monitor);
					} catch (TeamRepositoryException e) {
						reportError(e);
					} finally {
						wcm.disconnect(processArea);
					}
					// Always reports OK, because failures are already shown to the user through
					// reportError.
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
		} else {
			wcm.disconnect(fProcessArea);
		}
	}

	/**
	 * Reports the error in a dialog opened asynchronously on the UI thread.
	 */
	private void reportError(final TeamRepositoryException exception) {
		// Permission and stale-data failures get their own messages and are not logged. Any other
		// repository error gets a generic message and is written to the plugin log.
		final String message;
		if (exception instanceof PermissionDeniedException) {
			message = Messages.RenameProcessAreaActionDelegate_12;
		} else if (exception instanceof StaleDataException) {
			message = Messages.RenameProcessAreaActionDelegate_13;
		} else {
			message = Messages.RenameProcessAreaActionDelegate_14;
			ProcessIdeUIPlugin.getDefault().log(exception);
		}
		final Shell shell = fTargetPart.getSite().getShell();
		// reportError runs on the job thread, so the dialog is posted to the display. The shell is
		// checked again inside the runnable because it may close before the runnable executes.
		if (!shell.isDisposed()) {
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {

					if (!shell.isDisposed()) {
						ErrorDialog.openError(shell, Messages.RenameProcessAreaActionDelegate_15,
								null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", message, exception)); //$NON-NLS-1$
					}
				}
			});
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fProcessArea = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// Multi-element and empty selections leave the field null and disable the action.
			if (ss.size() == 1) {
				Object element = ss.getFirstElement();
				if (element instanceof IProcessArea) {
					fProcessArea = (IProcessArea) element;
				}
			}
		} else if (selection instanceof IProcessArea) {
			fProcessArea = (IProcessArea) selection;
		}
		action.setEnabled(fProcessArea != null);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.fTargetPart = targetPart;
	}
}
