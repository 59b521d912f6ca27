package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Abstract class that handles querying users for an action, creating a {@link TeamBuildJob} for
 * the action, and handling the results of the job.
 */
public abstract class AbstractRepositoryActionDelegate extends ActionDelegate {

	// boolean indicates if the job will be performed or not
	private boolean fActionConfirmed = false;
	// Shell to parent dialog off of
	private Shell fDialogParentShell = null;

	/**
	 * Constructor
	 */
	protected AbstractRepositoryActionDelegate() {
		fDialogParentShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	/**
	 * @return The confirmation question to ask the user, or <code>null</code> if no confirmation
	 *         is required
	 */
	protected abstract String getConfirmationMessage();

	/**
	 * Perform the action that you are doing.
	 * 
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	protected abstract void performAction(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the repository the job validates before it runs. Return null if no validation is
	 *         needed
	 */
	protected ITeamRepository getRepositoryToValidate() {
		return null;
	}

	/**
	 * Show a warning dialog on the ui thread
	 */
	protected void showWarningDialog(final String dialogTitle, final String dialogMessage) {
		BuildUIHelper.showWarningDialog(getShell(), dialogTitle, dialogMessage);
	}

	/**
	 * @return The Job's label
	 */
	protected abstract String getJobLabel();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		String confirmationMessage = getConfirmationMessage();
		if (confirmationMessage != null) {
			boolean queryResult = BuildUIHelper.showInfoQueryDialog(
					BuildUIActionMessages.AbstractRepositoryActionDelegate_0, confirmationMessage);
			fActionConfirmed = queryResult;
			if (!queryResult) {
				return;
			}
		}

		Job job = createJob();
		job.setUser(true);
		job.schedule();
	}

	/**
	 * @return the fActionConfirmed
	 */
	public boolean getActionConfirmed() {
		return fActionConfirmed;
	}

	/**
	 * @return The shell used to parent dialogs
	 */
	protected Shell getShell() {
		return fDialogParentShell;
	}

	/**
	 * @return The job to do the work: it validates the repository given by
	 *         {@link #getRepositoryToValidate()} and then performs the action
	 */
	protected TeamBuildJob createJob() {
		return new TeamBuildJob(getJobLabel(), true, getRepositoryToValidate(), new TeamBuildJobContext()) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				performAction(monitor);
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus result) {
				if (result.isOK() && fDialogParentShell != null) {
					fDialogParentShell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							performUpdateUI();
						}
					});
				}
			}
		};
	}

	/**
	 * Method to update the UI optionally called from the ui thread when the job has completed
	 * successfully. Default implementation does nothing
	 */
	protected void performUpdateUI() {
	}
}
