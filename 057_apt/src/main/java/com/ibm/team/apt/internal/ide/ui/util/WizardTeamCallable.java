package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;

/**
 * An abstract {@link TeamCallable} that dispatches the resulting status
 * to a wizard page.
 *
 * @param <T> the type of the result
 */
public abstract class WizardTeamCallable<T> extends TeamCallable<T> implements ITeamExecutionContext {

	/**
	 * Set only while execute runs. A handle method called outside that call finds it null.
	 */
	private WizardTeamExecutionContext fContext;

	/**
	 * Invoke this callable.
	 *
	 * @param page		The wizard page containing the wizard to execute.  Used as the
	 *                 parent for any dialog or progress monitor displayed to the user.
	 * @param fork 		Iff <code>true</code>, the implementation of the callable will be forked.
	 * @param cancelable Iff <code>true</code>, the user is allowed to cancel execution.
	 * @param job the name of the job that will be executed.
	 * @return the result of invoking the callable.
	 */
	public Result<T> execute(WizardPage page, boolean fork, boolean cancelable, String job) {
		// The context is built before delegating so status handlers that run during execution can
		// reach the page. The finally clears it even when execution throws.
		fContext = new WizardTeamExecutionContext(page, page.getWizard().getWindowTitle(), job);
		try {
			return execute(page.getWizard().getContainer(), fork, cancelable, this);
		} finally {
			fContext = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void handleStatus(IStatus status) {
		// Passes this object as the context, so the status comes back to the handlers below, which
		// forward it to the wizard context.
		TeamExecutionContext.dispatch(status, this);
	}

	/** {@inheritDoc} */
	public void handleOK(IStatus status) {
		fContext.handleOK(status);
	}

	/** {@inheritDoc} */
	public void handleCancel(IStatus status) {
		fContext.handleCancel(status);
	}

	/** {@inheritDoc} */
	public void handleInfo(IStatus status) {
		fContext.handleInfo(status);
	}

	/** {@inheritDoc} */
	public void handleWarning(IStatus status) {
		fContext.handleWarning(status);
	}

	/** {@inheritDoc} */
	public void handleError(IStatus status) {
		fContext.handleError(status);
	}

	/** {@inheritDoc} */
	public void handleNotLoggedIn(IStatus status, NotLoggedInException e) {
		fContext.handleNotLoggedIn(status, e);
	}


	/** {@inheritDoc} */
	public void handleTeamRepositoryException(IStatus status, TeamRepositoryException e) {
		fContext.handleTeamRepositoryException(status, e);
	}

	/** {@inheritDoc} */
	public void handleException(IStatus status, Throwable e) {
		fContext.handleException(status, e);
	}

}
