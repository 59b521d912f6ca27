/*
 * Object contribution action that updates several project areas of a selected repository. The
 * action is enabled only when the selection holds a repository whose state equals 1; run then
 * opens a checked tree dialog fed by an UpdateableProjectAreaContentProvider, with the repository
 * as input. The checked project areas are collected and passed in one call to the repository's
 * process item service from a user job, and failures are shown in an error dialog and logged.
 */
package com.ibm.team.process.internal.ide.ui.updater;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class UpdateProjectAreasAction extends Action implements IObjectActionDelegate {

	private ITeamRepository fRepository;
	/**
	 * Set by init or setActivePart and used as the parent of the selection dialog and error
	 * dialog.
	 */
	private Shell fShell;

	public void init(IViewPart view) {
		fShell= view.getViewSite().getShell();
	}
	
	/**
	 * Only state value 1 enables the action; any other state leaves it disabled.
	 */
	private boolean isEnabled(ITeamRepository repository) {
		int state= repository.getState();
		if (state == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the repository first, so a selection that is not a repository, or whose first element
	 * is not one, disables the action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fRepository= null;

		if (selection instanceof IStructuredSelection) {
			Object element= ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof ITeamRepository) {
				fRepository= (ITeamRepository)element;
			}
		} else if (selection instanceof ITeamRepository) {
			fRepository= (ITeamRepository)selection;
		}

		action.setEnabled(fRepository != null && isEnabled(fRepository));
	}

	public void run() {
		ProcessLabelProvider labelProvider= new ProcessLabelProvider();
		UpdateableProjectAreaContentProvider contentProvider= new UpdateableProjectAreaContentProvider();
		CheckedTreeSelectionDialog dialog= new CheckedTreeSelectionDialog(fShell, labelProvider, contentProvider);
		// In container mode, checking a parent node checks its children, so the result can hold
		// parent entries besides project areas.
		dialog.setContainerMode(true);
		dialog.setEmptyListMessage(Messages.UpdateProjectAreasAction_DIALOG_EMPTY_LIST_MESSAGE);
		dialog.setMessage(Messages.UpdateProjectAreasAction_DIALOG_MESSAGE);
		dialog.setTitle(Messages.UpdateProjectAreasAction_DIALOG_TITLE);
		dialog.setValidator(new ISelectionStatusValidator() {
			// Rejects an empty selection and one whose first checked element is a String, which
			// keeps the OK button disabled; any other selection is accepted.
			public IStatus validate(Object[] selection) {
				if (selection.length == 0) {
					return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (selection.length > 0 && selection[0] instanceof String) {
					return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return new Status(IStatus.OK, "com.ibm.team.process.ide.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});

		dialog.setInput(fRepository);

		if (dialog.open() == Window.OK) {
			Object[] result= dialog.getResult();

			// Non-project-area entries are dropped, and if no project area remains no job is
			// scheduled.
			final IProjectArea[] projectAreas= toProjectAreaArray(result);
			if (projectAreas.length > 0) {
				Job job= new Job(Messages.UpdateProjectAreasAction_UPDATE_JOB_NAME) {
					protected IStatus run(IProgressMonitor monitor) {
						// Reads fRepository when the job runs, on the job thread.
						return doUpdate(monitor, projectAreas, fRepository);
					}
				};

				job.setUser(true);
				job.schedule();
			}
		}
	}

	/**
	 * Keeps only IProjectArea entries, in result order; a result of one String and two areas gives
	 * those two areas.
	 */
	private IProjectArea[] toProjectAreaArray(Object[] result) {
		ArrayList<IProjectArea> projectAreas= new ArrayList<IProjectArea>();

		for (Object object : result) {
			if (object instanceof IProjectArea) {
				projectAreas.add((IProjectArea)object);
			}
		}

		return projectAreas.toArray(new IProjectArea[projectAreas.size()]);
	}

	/**
	 * All 1000 units go to the service call through the sub-monitor, and done() in finally ends
	 * the task on success or failure.
	 */
	protected IStatus doUpdate(IProgressMonitor monitor, final IProjectArea[] projectAreas, final ITeamRepository teamRepository) {
		monitor.beginTask(Messages.UpdateProjectAreasAction_UPDATE_JOB_NAME_2, 1000);
		try {
			IProcessItemService service= (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
			service.updateProjectAreas(projectAreas, new SubProgressMonitor(monitor, 1000));
		} catch (TeamRepositoryException e) {
			// The returned status is not used; the method still returns OK, and the failure is
			// reported through the dialog and log.
			handleException(e);
		} finally {
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Opens the error dialog on the UI thread with a fixed message and the exception's message in
	 * the status details, then logs the exception.
	 */
	protected IStatus handleException(final Exception e) {
		DisplayHelper.asyncExec(fShell, new Runnable() {
			public void run() {
				IStatus status= new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				ErrorDialog.openError(fShell, Messages.UpdateProjectAreasAction_ERROR_DIALOG_TITLE,
						Messages.UpdateProjectAreasAction_EXCEPTION_OCCURRED, status);
				ProcessIdeUIPlugin.getDefault().log(e);
			}
		});

		return Status.OK_STATUS;
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * Takes the shell from the new part and disables the action until selectionChanged decides
	 * from the current selection.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fShell= targetPart.getSite().getShell();
		action.setEnabled(false);
	}
}
