package com.ibm.team.enterprise.systemdefinition.ui.editors.actions;

import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefUIHelper;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJobContext;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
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
 * Abstract class that handles querying users for an action, creating a
 * {@link SystemDefinitionJob} for the action, and handling the results of the job.
 * 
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
		// Display.getActiveShell is called from the constructor, so the delegate must be created
		// on the UI thread. A null shell means performUpdateUI is never run.
		fDialogParentShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	/**
	 * @return The confirmation question to ask the user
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
	 * @return the repository to validate ownership against. Return null if no
	 *         validation is needed
	 */
	protected ITeamRepository getRepositoryToValidate() {
		// The default is no ownership check.
		return null;
	}

	/**
	 * Show a warning dialog on the ui thread
	 */
	protected void showWarningDialog(final String dialogTitle, final String dialogMessage) {
		SystemDefUIHelper.showWarningDialog(getShell(), dialogTitle, dialogMessage);
	}

	/**
	 * @return The Job's label
	 */
	protected abstract String getJobLabel();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.
	 * IAction)
	 */
	public void run(IAction action) {
		String confirmationMessage = getConfirmationMessage();
		// A null message skips the dialog and schedules the job straight away. In that case
		// fActionConfirmed keeps its previous value.
		if (confirmationMessage != null) {

			boolean queryResult = SystemDefUIHelper.showQueryDialog(
				Messages.AbstractRepositoryActionDelegate_0, confirmationMessage);
			fActionConfirmed = queryResult;
			if (!queryResult) {
				return;
			}
		}

		Job job = createJob();
		// Marked as a user job so the platform shows its progress to the user.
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
	 * @return The job to do the work
	 */
	protected SystemDefinitionJob createJob() {
		SystemDefinitionJobContext context = new SystemDefinitionJobContext() {

			public boolean isExpectedStatus(Job family, IStatus status) {
				return super.isExpectedStatus(family, status);
			}
		};

		// performAction runs inside the job, not in run(). Any exception it throws goes to the
		// job, not to whoever triggered the action.
		return new SystemDefinitionJob(getJobLabel(), true, context) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				performAction(monitor);
				return Status.OK_STATUS;
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob
			 * #jobFinished(org.eclipse.core.runtime.IStatus)
			 */
			@Override
			protected void jobFinished(IStatus result) {
				// asyncExec moves performUpdateUI onto the shell's UI thread, whichever thread
				// calls jobFinished. A failed result or a missing shell skips the update.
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
	 * Method to update the UI optionally called from the ui thread when the job
	 * has completed successfully. Default implementation does nothing
	 */
	protected void performUpdateUI() {
	}
}
