package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Provides helper methods for running operations from the UI.
 */
public class OperationManager {

	/**
	 * A convenience method that will run an operation in a job. An
	 * {@link OperationFailedException} is logged and returned as the job's status.
	 * 
	 * @param jobName
	 *            The name of the job to run.
	 * @param op
	 *            The operation to run.
	 */
	public static void runOperation(String jobName, Operation op) {
		runOperation(jobName, op, false);
	}

	/**
	 * A convenience method that will run an operation in a job. An
	 * {@link OperationFailedException} is logged and returned as the job's status.
	 * 
	 * @param jobName
	 *            The name of the job to run.
	 * @param op
	 *            The operation to run.
	 * @param isUser
	 *            Passed to {@link Job#setUser(boolean)}
	 */
	public static void runOperation(String jobName, final Operation op, boolean isUser) {
		final Job theJob= new Job(jobName) {
			protected IStatus run(IProgressMonitor monitor) {
				StatusCollector collector= new StatusCollector();
				try {
					// An OperationCanceledException is not caught here. It propagates to the job
					// framework, which treats it as cancellation.
					op.run(monitor, collector);
				} catch (OperationFailedException e) {
					// The failure is both logged here and returned as the job's status.
					StatusUtil.log(RepositoryUiPlugin.PLUGIN_ID, e);
					return StatusUtil.newStatus(this, e);
				}
				// Problems reported through the collector become the job result as they are. There
				// is no filtering of expected exceptions, unlike JobRunner.
				return collector.getStatus();
			}
		};
		theJob.setUser(isUser);
		theJob.schedule();
	}

	/**
	 * A convenience method to check whether or not an operation was canceled by the user.
	 * 
	 * @param monitor
	 *            The {@link IProgressMonitor} that may have been canceled. If it has
	 *            been, an {@link OperationCanceledException} will be thrown.
	 * 
	 * @throws OperationCanceledException
	 *             if the monitor is cancelled
	 */
	public static void checkCanceled(IProgressMonitor monitor) throws OperationCanceledException {
		// A null monitor counts as never cancelled.
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException(Messages.OperationManager_0);
		}
	}
}
