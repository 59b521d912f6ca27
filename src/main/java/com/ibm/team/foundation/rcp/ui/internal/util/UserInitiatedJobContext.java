package com.ibm.team.foundation.rcp.ui.internal.util;

import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The context of a job that the user started with an action in a part: the job is a user job,
 * each repository it works on must be logged in (or log in) before it runs, and an error it ends
 * with is shown to the user, titled with the action's text, over the part's shell.
 */
public class UserInitiatedJobContext extends FoundationJobContext {

	private final IWorkbenchPart fPart;
	private final IAction fAction;
	private final ITeamRepository[] fRepositories;

	protected UserInitiatedJobContext(IWorkbenchPart part, IAction action, ITeamRepository[] repositories) {
		fPart = part;
		fAction = action;
		fRepositories = repositories;
	}

	/**
	 * @param part the part the action ran in, or null
	 * @param action the action the user ran, or null
	 * @param repositories the repositories the job works on; a null element fails the job
	 */
	public static UserInitiatedJobContext create(IWorkbenchPart part, IAction action, ITeamRepository[] repositories) {
		return new UserInitiatedJobContext(part, action, repositories);
	}

	@Override
	public void configureJob(Job job) {
		job.setUser(true);
	}

	/**
	 * @return the first status of a repository that is not OK (not given, login failed or
	 *         cancelled), or null when all are usable
	 */
	@Override
	public IStatus checkPreconditions(Job job, IProgressMonitor monitor) throws Exception {
		for (ITeamRepository repository : fRepositories) {
			IStatus status = FoundationUIUtils.validateRepository(repository, false, monitor);
			if (!status.isOK()) {
				return status;
			}
		}
		return null;
	}

	@Override
	public void handleStatus(Job job, IStatus status) {
		if (status.getSeverity() != IStatus.ERROR) {
			return;
		}
		final Shell shell = fPart != null ? fPart.getSite().getShell() : null;
		if (shell == null || shell.isDisposed()) {
			StatusManager.getManager().handle(status, StatusManager.SHOW);
			return;
		}
		final String title = fAction != null && fAction.getText() != null ? fAction.getText() : job.getName();
		final IStatus error = status;
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					ErrorDialog.openError(shell, title, null, error);
				}
			}
		});
	}
}
