package com.ibm.team.jfs.indexing.common;

import com.ibm.team.jfs.indexing.locale.internal.PrimaryAndBackupServerManager;
import com.ibm.team.repository.service.AbstractService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class encapsulates the logic for running a task periodically, every
 * {@link IPrimaryAndBackupServersManager#readPrimaryEvery()} milliseconds.
 */
public abstract class AbstractBackupServerTask implements Runnable {
	/** Progress monitor passed to the scheduled executions */
	private IProgressMonitor monitor;

	/** Future execution of this task */
	private ScheduledFuture<?> futureExec = null;

	/** Schedule execution of this task */
	private ScheduledExecutorService execService = null;

	/** If this task is currently running */
	private volatile boolean isRunning = false;

	/** The primary and backup servers manager */
	private IPrimaryAndBackupServersManager primaryAndBackupServerManagerService = null;

	/** Indicates whether task has run at least once */
	private boolean hasRunOnce = false;

	/**
	 * Returns true when the run counts as successful. Only then does run() set hasRunOnce. The
	 * monitor is shared, and stopAndUnschedule() cancels it.
	 */
	public abstract boolean execute(IProgressMonitor monitor);

	/**
	 * If the execution is synchronous or not
	 * 
	 * @return <code>true</code> if synchronous, else <code>false</code>
	 */
	public abstract boolean isSynchronous();

	/**
	 * Create the task with the provided manager
	 * 
	 * @param manager
	 *            The primary and backup servers manager
	 */
	public AbstractBackupServerTask(IPrimaryAndBackupServersManager manager) {
		// A single monitor is kept for the task's lifetime. schedule() and stopAndUnschedule()
		// only toggle its canceled flag.
		monitor = new NullProgressMonitor();
		primaryAndBackupServerManagerService = manager;
	}

	/**
	 * Determines whether if the task is running
	 * 
	 * @return <code>true</code> if it is running, <code>false</code> otherwise
	 */
	public final boolean isRunning() {
		return isRunning;
	}

	/**
	 * Determines if the task has run at least once
	 * 
	 * @return <code>true</code> if it has run at least once
	 */
	public final boolean hasRunOnce() {
		return hasRunOnce;
	}

	/**
	 * Executes the task when running on the backup server, or, for synchronous
	 * tasks, when it has not yet run successfully.
	 */
	public final void run() {
		try {
			// Volatile, so executeNowAndReschedule() on another thread sees the flag while it
			// polls. The finally block clears it even when execute throws an Error.
			isRunning = true;
			try {
				// Runs when this server is marked for the catchup of the task's index kind. A
				// synchronous task also runs on any server until its first successful execute. If
				// execute returns false, hasRunOnce stays false and the next period tries again.
				if ((primaryAndBackupServerManagerService
						.isRunningOnBackupServer(isSynchronous() ? IPrimaryAndBackupServersManager.IndexKind.SYNCHRONOUS
								: IPrimaryAndBackupServersManager.IndexKind.ASYNCHRONOUS) || (isSynchronous() && !hasRunOnce))
						&& execute(monitor)) {
					hasRunOnce = true;
				}
			} catch (Exception e) {
				((AbstractService) primaryAndBackupServerManagerService).getLog().error(e);
			}
		} finally {
			isRunning = false;
		}
	}

	/**
	 * Check to see if this task is scheduled to execute
	 * 
	 * @return <code>true</code> if is scheduled for later execution
	 */
	public boolean isScheduledExecution() {
		// False when the task was never scheduled, or its future was cancelled or has completed.
		if (futureExec != null) {
			if (!futureExec.isDone()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Execute immediately and reschedule its next execution using the primary
	 * read period
	 */
	public final void executeNowAndReschedule() {
		// While repotools is running, all scheduling calls are no-ops.
		if (PrimaryAndBackupServerManager.isRepotoolsRunning) {
			return;
		}
		// stop scheduled primary server execution
		futureExec.cancel(false);

		// wait for task to finish
		while (isRunning()) {
			try {
				// cancel(false) lets an execution already in progress finish, so poll once per
				// second until it clears the flag. An interrupt is only logged, and polling
				// continues.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				((AbstractService) primaryAndBackupServerManagerService).getLog().warn(e);
			}
		}

		// now execute
		try {
			// Marks the immediate execution as running so other callers wait for it too.
			isRunning = true;
			execute(null);
			monitor.setCanceled(false);

			// get period for next scheduled execution
			int primaryServerPeriod = primaryAndBackupServerManagerService.readPrimaryEvery();
			// An initial delay of 0 makes the rescheduled task fire right after this execution,
			// and run() then decides by server mode. A period of 0 or less makes
			// scheduleAtFixedRate throw.
			futureExec = execService.scheduleAtFixedRate(this, 0, primaryServerPeriod, TimeUnit.MILLISECONDS);
		} finally {
			// Set in finally, so it becomes true even when execute returns false or throws.
			hasRunOnce = true;
			isRunning = false;
		}
	}

	/**
	 * Schedule the task to be executed in the future every
	 * {@code primaryServerPeriod}. Also sets its monitor to not canceled.
	 */
	public final void schedule() {
		if (PrimaryAndBackupServerManager.isRepotoolsRunning) {
			return;
		}
		
		// scheduled task needs to be not canceled to execute
		monitor.setCanceled(false);

		// Each schedule() call creates its own single-thread executor. Daemon threads do not keep
		// the JVM alive, and each thread is named after the concrete task class.
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setName(AbstractBackupServerTask.this.getClass().getName());
				t.setDaemon(true);
				if (t.getPriority() != Thread.NORM_PRIORITY)
					t.setPriority(Thread.NORM_PRIORITY);
				return t;
			}
		});

		execService = executor;

		// get period for next scheduled execution
		int period = primaryAndBackupServerManagerService.readPrimaryEvery();

		// schedule next execution
		futureExec = executor.scheduleAtFixedRate(this, 0, period, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops the future execution of this task and makes its monitor cancel
	 */
	public final void stopAndUnschedule() {
		if (PrimaryAndBackupServerManager.isRepotoolsRunning) {
			return;
		}
		// task still monitors, make sure it is canceled
		monitor.setCanceled(true);

		// task needs make sure the scheduled execution doesn't occur again
		futureExec.cancel(false);

		execService.shutdown();

		// Waits in 100 ms slices until the worker thread exits. An interrupt ends the wait early
		// and is only logged.
		try {
			while (!execService.awaitTermination(100L, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			((AbstractService) primaryAndBackupServerManagerService).getLog().warn(e);
		}
	}
}
