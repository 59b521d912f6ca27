/*
 * Workbench view action that updates one selected project area. Selecting a project area enables
 * the action; run then schedules a user job that asks the repository's process item service
 * whether the area can be updated and, if not, shows an information dialog and stops. Otherwise a
 * confirmation dialog opens on the UI thread, and on confirmation a second job performs the
 * update. Failures from either service call are shown in an error dialog and logged, while the
 * jobs themselves return OK.
 */
package com.ibm.team.process.internal.ide.ui.updater;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class UpdateProjectAreaAction extends ActionDelegate implements IViewActionDelegate {

	/**
	 * Set in init and used as the parent of every dialog opened from the job threads.
	 */
	private Shell fShell;
	private IProjectArea fProjectArea;

	public void init(IViewPart view) {
		fShell= view.getViewSite().getShell();
	}

	/**
	 * Clears the stored area first, so a selection that is not a project area, or whose first
	 * element is not one, disables the action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fProjectArea= null;

		if (selection instanceof IStructuredSelection) {
			Object element= ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof IProjectArea) {
				fProjectArea= (IProjectArea)element;
			}
		} else if (selection instanceof IProjectArea) {
			fProjectArea= (IProjectArea)selection;
		}

		action.setEnabled(fProjectArea != null);
	}

	public void run(IAction action) {
		// Copied into a final local so the job keeps the area selected at click time even if the
		// selection changes later.
		final IProjectArea projectArea= fProjectArea;

		// The service comes from the repository the area was loaded from, so the check and the
		// update go to that repository.
		ITeamRepository repository= (ITeamRepository) projectArea.getOrigin();
		final IProcessItemService service= (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);

		Job job= new Job(Messages.UpdateProjectAreaAction_UPDATE_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status= doPreUpdate(monitor, projectArea, service);
				// Only a CANCEL_STATUS, returned when the area cannot be updated, stops before the
				// prompt; it is mapped to OK so the job does not report a failure after the user
				// was already informed.
				if (Status.CANCEL_STATUS.equals(status)) {
					return Status.OK_STATUS;
				}
				promptAndDoUpdate(projectArea, service);
				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();
	}

	/**
	 * Runs on the job thread. The task has 1000 units, of which 100 go to the updateability check;
	 * done() in finally ends the task whether the check passes, fails or throws.
	 */
	protected IStatus doPreUpdate(IProgressMonitor monitor, final IProjectArea projectArea, IProcessItemService service) {
		String name= projectArea.getName();
		monitor.beginTask(NLS.bind(Messages.UpdateProjectAreaAction_UPDATE_JOB_NAME2, name), 1000);
		try {
			IProgressMonitor subMonitor= new SubProgressMonitor(monitor, 100);
			boolean isUpdateable= service.isProjectAreaUpdateable(projectArea, subMonitor);

			if (!isUpdateable) {
				// Dialogs must open on the UI thread, so the notice is posted with asyncExec
				// instead of being shown from the job.
				fShell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(fShell, Messages.UpdateProjectAreaAction_UNSUPPORTED_TEMPLATE_DIALOG_TITLE,
								Messages.UpdateProjectAreaAction_UNSUPPORTED_TEMPLATE_DIALOG_MESSAGE);
					}
				});
				return Status.CANCEL_STATUS;
			}
		} catch (TeamRepositoryException e) {
			return handleException(projectArea, e);
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * The prompt runs on the UI thread through DisplayHelper, and the update is put into a new job
	 * so the service call does not block the UI.
	 */
	private void promptAndDoUpdate(final IProjectArea projectArea, final IProcessItemService service) {
		DisplayHelper.asyncExec(fShell, new Runnable() {
			public void run() {
				boolean confirm= MessageDialog.openConfirm(fShell, Messages.UpdateProjectAreaAction_CONFIRM_DIALOG_TITLE,
						Messages.UpdateProjectAreaAction_CONFIRM_DIALOG_MESSAGE);
				if (confirm) {
					Job job= new Job(Messages.UpdateProjectAreaAction_UPDATE_JOB_NAME) {
						protected IStatus run(IProgressMonitor monitor) {
							return doUpdate(monitor, projectArea, service);
						}
					};

					job.setUser(true);
					job.schedule();
				}
			}
		});
	}

	protected IStatus doUpdate(IProgressMonitor monitor, final IProjectArea projectArea, IProcessItemService service) {
		String name= projectArea.getName();
		monitor.beginTask(NLS.bind(Messages.UpdateProjectAreaAction_UPDATE_JOB_NAME2, name), 1000);
		try {
			// The single area is wrapped in a one-element array because the service takes an array
			// of areas.
			service.updateProjectAreas(new IProjectArea[] { projectArea }, monitor);
			return Status.OK_STATUS;
		} catch (TeamRepositoryException e) {
			return handleException(projectArea, e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Opens the error dialog on the UI thread and logs the exception; returns OK so the job
	 * finishes with OK status and the failure is reported through the dialog and log.
	 */
	protected IStatus handleException(final IProjectArea projectArea, final Exception e) {
		DisplayHelper.asyncExec(fShell, new Runnable() {
			public void run() {
				String message= NLS.bind(Messages.UpdateProjectAreaAction_EXCEPTION_OCCURRED, projectArea.getName());
				IStatus status= new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				ErrorDialog.openError(fShell, Messages.UpdateProjectAreaAction_ERROR_DIALOG_TITLE, message, status);
				ProcessIdeUIPlugin.getDefault().log(e);
			}
		});
		return Status.OK_STATUS;
	}

	/**
	 * Event-driven invocations follow the same path as run.
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
}
