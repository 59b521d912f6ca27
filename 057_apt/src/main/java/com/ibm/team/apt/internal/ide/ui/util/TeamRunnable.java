/*
 * Runs a subclass's result-less work inside an IRunnableContext and turns any failure into either
 * a status or an exception. The context calls run, which calls the abstract
 * execute(IProgressMonitor) and wraps a TeamRepositoryException in an InvocationTargetException.
 * The two public execute variants then unwrap that failure: one reports an error or cancel status
 * to an execution context, and the other rethrows it to the caller.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class TeamRunnable implements IRunnableWithProgress {

	private IStatus fStatus;
	
	/**
	 * @return the status recorded by the last failed or cancelled execution
	 * that reported to an execution context, otherwise null
	 */
	public IStatus getStatus() {
		return fStatus;
	}

	public void execute(IRunnableContext context, boolean fork, boolean cancelable, IExecutionContext tec) {
		try {
			context.run(fork, cancelable, this);
		} catch (InvocationTargetException e) {
			// Reports the wrapped cause when there is one, and falls back to a generic message if
			// the cause has no localized message.
			Throwable t = e.getCause() != null ? e.getCause() : e;
			tec.handleStatus(fStatus = new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Status.ERROR, (t.getLocalizedMessage() != null) ? t.getLocalizedMessage() : Messages.TeamRunnable_FAILURE_UNKNOWN_PROBLEM, t));
		} catch (InterruptedException /*canceled*/e) {
			tec.handleStatus(fStatus = Status.CANCEL_STATUS);
		}
	}

	public void execute(IRunnableContext context, boolean fork, boolean cancelable) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
		try {
			context.run(fork, cancelable, this);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// This undoes the wrapping done in run, so callers see the original
			// TeamRepositoryException while other causes stay wrapped.
			if (cause instanceof TeamRepositoryException) {
				throw (TeamRepositoryException)cause;
			}
			throw e;
		}
	}

	public final void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			execute(monitor);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		}
	}

	protected abstract void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException;
}
