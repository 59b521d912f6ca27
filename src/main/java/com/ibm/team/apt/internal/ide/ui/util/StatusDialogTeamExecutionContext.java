/*
 * Routes statuses from an execution to a TeamStatusDialog. Info, warning and not-logged-in
 * statuses only update the dialog's status area. Errors and exceptions also open an error dialog
 * with the given title and a message naming the job. OK and cancel statuses are ignored.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * Handles simplistic dialog updates.
 */
public class StatusDialogTeamExecutionContext extends TeamExecutionContext {

	private TeamStatusDialog fDialog;
	private String fTitle;
	private String fJob;

	public StatusDialogTeamExecutionContext(TeamStatusDialog dialog, String title, String job) {
		fDialog = dialog;
		fTitle = title;
		fJob = job;
	}

	public void handleOK(IStatus status) {
	}

	public void handleCancel(IStatus status) {
	}

	public void handleInfo(IStatus status) {
		fDialog.updateStatus(status);
	}

	public void handleWarning(IStatus status) {
		fDialog.updateStatus(status);
	}

	public void handleError(IStatus status) {
		ErrorDialog.openError(fDialog.getShell(), fTitle, NLS.bind(Messages.WizardTeamExecutionContext_FAILURE_EXECUTING_JOB, fJob),
					status);
		fDialog.updateStatus(status);
	}

	public void handleNotLoggedIn(IStatus status, NotLoggedInException e) {
		fDialog.updateStatus(status);
	}

	/**
	 * Repository failures are shown exactly like any other error.
	 */
	public void handleTeamRepositoryException(IStatus status, TeamRepositoryException e) {
		handleError(status);
	}

	public void handleException(IStatus status, Throwable e) {
		handleError(status);
	}
}
