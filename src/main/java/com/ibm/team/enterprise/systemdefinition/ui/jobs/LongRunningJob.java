package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to execute a potentially long-running operation in the background.
 * 
 */
public abstract class LongRunningJob {
	private final LongRunningJobListener listener;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            listener to notify of job changes
	 */
	public LongRunningJob(LongRunningJobListener listener) {
		this.listener = listener;
	}

	/**
	 * This is the actual code that is to be run. Override this method.
	 * 
	 * @param monitor
	 * @throws CoreException
	 */
	protected abstract void doTheWork(IProgressMonitor monitor)
			throws CoreException;

	/**
	 * This is the method to start the potentially long-running task. This
	 * method asynchronously runs the doTheWork method after this run method
	 * completes.
	 * 
	 * @param monitor
	 * @throws InterruptedException
	 */
	public void run(final IProgressMonitor monitor)
			throws InterruptedException {
		// Scheduling only queues the job, so this method returns before doTheWork starts. Callers
		// learn of completion only through the listener.
		Job job = new Job("") { //$NON-NLS-1$

			protected IStatus run(IProgressMonitor monitor) {
				try {
					doTheWork(monitor);
					return Status.OK_STATUS;
				} catch (Exception e) {
					return new Status(IStatus.ERROR, "", e //$NON-NLS-1$
							.getLocalizedMessage(), e);
				}
			}
		};
		// The listener is added before schedule so it cannot miss the job's change events.
		job.addJobChangeListener(listener);

		job.schedule();

	}

}
