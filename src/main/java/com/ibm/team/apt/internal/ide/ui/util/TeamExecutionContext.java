/*
 * Dispatches a status to the handler on an execution context that matches its severity, so
 * subclasses implement one callback per case.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

public abstract class TeamExecutionContext implements ITeamExecutionContext {


	public void handleStatus(IStatus status) {
		dispatch(status, this);
	}

	static void dispatch(IStatus status, ITeamExecutionContext context) {
		switch (status.getSeverity()) {
		case IStatus.OK:
			context.handleOK(status);
			break;
		case IStatus.CANCEL:
			context.handleCancel(status);
			break;
		// An error whose exception is a NotLoggedInException goes to handleNotLoggedIn first and
		// still falls through to the check below, so one status reaches two handlers.
		case IStatus.ERROR: {
			Throwable e = status.getException();
			if (e instanceof NotLoggedInException) {
				context.handleNotLoggedIn(status, (NotLoggedInException) e);
			}
			if (e instanceof TeamRepositoryException) {
				context.handleTeamRepositoryException(status, (TeamRepositoryException) e);
			} else {
				context.handleError(status);
			}
			break;
		}
		case IStatus.INFO:
			context.handleInfo(status);
			break;
		case IStatus.WARNING:
			context.handleWarning(status);
			break;
		}
	}
}
