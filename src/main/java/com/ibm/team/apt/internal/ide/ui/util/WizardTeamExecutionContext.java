/*
 * Turns execution statuses into feedback on one wizard page. OK and cancel are ignored; info and
 * warning replace the page message at the matching level. Errors, team repository exceptions and
 * other exceptions all open an error dialog titled with the given title and naming the job, then
 * mark the page incomplete. A not-logged-in status shows a fixed error message on the page and
 * also marks it incomplete.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

public class WizardTeamExecutionContext extends TeamExecutionContext {

	private WizardPage fPage;
	private String fTitle;
	private String fJob;

	public WizardTeamExecutionContext(WizardPage page, String title, String job)
	{
		fPage = page;
		fTitle = title;
		fJob = job;
	}

	public void handleOK(IStatus status)
	{
		// nothing to do
	}

	public void handleCancel(IStatus status)
	{
		// nothing to do
	}

	public void handleInfo(IStatus status)
	{
		fPage.setMessage(status.getMessage(), IMessageProvider.INFORMATION);
	}

	public void handleWarning(IStatus status)
	{
		fPage.setMessage(status.getMessage(), IMessageProvider.WARNING);
	}

	public void handleError(IStatus status)
	{
		ErrorDialog.openError(fPage.getShell(), fTitle, NLS.bind(Messages.WizardTeamExecutionContext_FAILURE_EXECUTING_JOB, fJob), status);
		fPage.setPageComplete(false);
	}

	public void handleNotLoggedIn(IStatus status, NotLoggedInException e)
	{
		fPage.setMessage(Messages.WizardTeamExecutionContext_MSG_MOT_LOGGED_IN, IMessageProvider.ERROR);
		fPage.setPageComplete(false);
	}

	public void handleTeamRepositoryException(IStatus status, TeamRepositoryException e)
	{
		// Repository failures take the same dialog-and-incomplete path as a plain error status.
		handleError(status);
	}

	public void handleException(IStatus status, Throwable e)
	{
		handleError(status);
	}
}
