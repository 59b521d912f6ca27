/*
 * Runs queued workers as Eclipse background jobs. Each worker's function returns a delay that
 * decides whether its job is scheduled again. Every job carries a scheduling rule that conflicts
 * with every other such rule, so at most one of these jobs runs at a time. The singleton INSTANCE
 * also serves as the job family used for cancelling.
 */
package com.ibm.team.apt.internal.client.model;

import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class EclipseExecutionEnvironment implements IExecutionEnvironment {
	/**
	 * A fresh rule is made per job, so conflict is decided by type: any two rules of this class
	 * conflict, and contains holds only for the same instance.
	 */
	private static final class ExclusiveSchedulingRule implements ISchedulingRule {
		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			else
				return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule instanceof ExclusiveSchedulingRule;
		}
	}

	static class QueuedWorker implements IQueuedWorker {
		private final ICallable<Integer> fRun;

		public QueuedWorker(ICallable<Integer> run) {
			fRun = run;
		}

		public ICallable<Integer> getFunction() {
			return fRun;
		}

		/**
		 * Delay is in milliseconds as for Job.schedule. For example, a run returning 500
		 * reschedules after 500 ms, -1 stops this worker, and -2 cancels every job in the INSTANCE
		 * family.
		 */
		public void schedule(final int delay) {
			Job job = new Job("") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					Number result = getFunction().run();
					int delay = result.intValue();
					// A cancelled monitor stops rescheduling even when the function asked for
					// another run.
					if (delay >= 0 && !monitor.isCanceled()) {
						schedule(delay);
					} else if (delay == -2) {
						// -2 cancels every job of this environment
						getJobManager().cancel(INSTANCE);
					}
					return Status.OK_STATUS;
				}

				public boolean belongsTo(Object family) {
					if (family == INSTANCE)
						return true;
					else
						return false;
				}
			};
			// Not user-initiated but not a system job either, so Eclipse shows it in progress
			// reporting without a blocking dialog.
			job.setUser(false);
			job.setSystem(false);
			job.setRule(new ExclusiveSchedulingRule());
			job.schedule(delay);
		}
	}

	public static final IExecutionEnvironment INSTANCE = new EclipseExecutionEnvironment();

	private EclipseExecutionEnvironment() {
		// sealed
	}

	public AtomicBoolean fLock = new AtomicBoolean(false);

	public IQueuedWorker newWorker(ICallable<Integer> run) {
		return new QueuedWorker(run);
	}

	public IQueuedWorker newWorkerWithProgress(ICallableWithProgress<Integer> run) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Mutual exclusion holds only between callers passing the same mutex object; the result of run
	 * is returned while the lock is still held.
	 */
	public <T> T runWithLock(ICallable<T> run, Object mutex) {
		synchronized (mutex) {
			return run.run();
		}
	}
}
