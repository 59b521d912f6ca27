package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class provides a simple way to run a computation with a result in an
 * IRunnableContext.
 * 
 * Sub-classes implement execute(IProgressMonitor). Depending on the execute
 * variant that is called, a failure is either reported as an error status to
 * the given execution context or thrown to the caller; on success the result
 * is returned.
 */
public abstract class TeamCallable<T> implements IRunnableWithProgress {

	private IStatus fStatus;
	/**
	 * Volatile because run may execute on a forked thread while execute reads the result on the
	 * caller's thread.
	 */
	private volatile T fResult;
	/**
	 * @return status if non-null otherwise null
	 */
	public IStatus getStatus() {
		return fStatus;
	}

	/**
	 * If something wrong happens, put up an error.
	 * 
	 * @param context
	 * @param fork
	 * @param cancelable
	 */
	public Result<T> execute(IRunnableContext context, boolean fork, boolean cancelable, IExecutionContext tec) {
		try {
			context.run(fork, cancelable, this);
			// processResult runs only after the runnable completed without exception.
			processResult(fResult);
			fStatus = Status.OK_STATUS;
		} catch (InvocationTargetException e) {
			// The cause's message is preferred; a generic message is used when it has none.
			Throwable t = e.getCause() != null ? e.getCause() : e;
			tec.handleStatus(fStatus = new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Status.ERROR,
					(t.getLocalizedMessage() != null) ? t.getLocalizedMessage() : Messages.TeamCallable_FAILURE_UNKNOWN_PROBLEM, t));
		} catch (InterruptedException /*canceled*/e) {
			// Interruption from the context is treated as user cancellation.
			tec.handleStatus(fStatus = Status.CANCEL_STATUS);
		}
		return new Result<T>(fResult, fStatus);
	}

	/**
	 * If something wrong happens, throw.
	 * 
	 * @param context
	 * @param fork
	 * @param cancelable
	 */
	public T execute(IRunnableContext context, boolean fork, boolean cancelable) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
		try {
			context.run(fork, cancelable, this);
		} catch (InvocationTargetException e) {
			// A TeamRepositoryException wrapped by run is unwrapped and rethrown as itself; any
			// other cause stays inside the InvocationTargetException.
			Throwable cause = e.getCause();
			if (cause instanceof TeamRepositoryException) {
				throw (TeamRepositoryException)cause;
			}
			throw e;
		}
		processResult(fResult);
		return fResult;
	}

	/**
	 * IRunnableWithProgress.run may throw only InvocationTargetException or InterruptedException,
	 * so TeamRepositoryException is wrapped here and unwrapped by the execute variants.
	 */
	public final void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			fResult = execute(monitor);
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		}
	}

	protected void processResult(T result) {
		// nothing by default
	}

	protected abstract T execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException;
}
