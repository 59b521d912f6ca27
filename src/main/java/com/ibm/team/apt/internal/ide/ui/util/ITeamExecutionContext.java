/*
 * Extends the status callback with one handler for each severity: OK, cancel, info, warning and
 * error. It adds handlers for a not-logged-in condition, a repository exception and any other
 * throwable; each receives the status together with its cause.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

public interface ITeamExecutionContext extends IExecutionContext {

    void handleOK(IStatus status);

    void handleCancel(IStatus status);

    void handleInfo(IStatus status);

    void handleWarning(IStatus status);

    void handleError(IStatus status);

    void handleNotLoggedIn(IStatus status, NotLoggedInException e);

    void handleTeamRepositoryException(IStatus status, TeamRepositoryException e);

    void handleException(IStatus status, Throwable t);
}
