/*
 * A databinding Realm that runs queued runnables one at a time on a single Eclipse Job. asyncExec
 * adds work under the queue's lock and schedules the job, which drains the queue in order. While a
 * runnable runs, the job's thread is recorded and this realm is set as the default, so isCurrent
 * returns true only there. An empty queue clears both and ends the job.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.LinkedList;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class JobRealm extends Realm {
	private Job theJob;
	
	/**
	 * Its monitor also guards currentThread, so the job and isCurrent see consistent values.
	 */
	private LinkedList<Runnable> workQueue = new LinkedList<Runnable>();

	private Thread currentThread = null;

	public JobRealm(String name) {
		theJob = new Job(name) {
			protected IStatus run(IProgressMonitor monitor) {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				Runnable next = null;
				while(true) {
					synchronized (workQueue) {
						// The count is the queued items plus the one about to run, so progress
						// grows as work arrives.
						progress.setWorkRemaining(workQueue.size() + 1);
						if (workQueue.isEmpty()) {
							currentThread = null;
							setDefault(null);
							return Status.OK_STATUS;
						}
						setDefault(JobRealm.this);
						currentThread = Thread.currentThread();
						next = workQueue.removeFirst();
					}
					try {
						next.run();
					} catch (RuntimeException e) {
						StatusUtil.log(this, e);
					}
					progress.worked(1);
				}
			}
		};
		theJob.setPriority(Job.INTERACTIVE);
	}

	public boolean isCurrent() {
		synchronized (workQueue) {
			return currentThread == Thread.currentThread();
		}
	}

	public void asyncExec(Runnable runnable) {
		synchronized (workQueue) {
			workQueue.addLast(runnable);
		}
		// Scheduling a job that is already running makes it run again, so work added just after
		// the empty check is still executed.
		theJob.schedule();
	}
	
	public static void assertCurrent(Realm theRealm) {
		if (!theRealm.isCurrent()) {
			throw new IllegalStateException("This method was called from the wrong thread"); //$NON-NLS-1$
		}
	}

}
