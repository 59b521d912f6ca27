package com.ibm.team.repository.client.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Runs tasks on a fixed number of threads at most. Tasks run in the order they were added; the
 * threads are started as tasks arrive and end when no task waits.
 * <p>
 * The outcome of each task is kept: a task that returns a status that is neither OK nor a
 * cancellation, or that throws, adds an error status to {@link #getErrorStatus()}. A task that
 * returns a cancellation status or throws {@link OperationCanceledException} cancels the pool:
 * no waiting task starts any more and no task can be added. Unless the pool allows executing
 * more tasks after a failure, the first failure also drops the waiting tasks, and adding a task
 * afterwards fails with that failure's status.
 * </p>
 */
public class ThreadPool {

	private static final String PLUGIN_ID = "com.ibm.team.repository.client"; //$NON-NLS-1$

	/**
	 * A piece of work for the pool.
	 */
	public interface Task {
		/**
		 * Does the work.
		 * 
		 * @param monitor
		 *            tells whether the pool was canceled
		 * @return the outcome; null counts as OK
		 * @throws CoreException
		 *             the failure, whose status is kept as an error status of the pool
		 */
		public IStatus run(IProgressMonitor monitor) throws CoreException;
	}

	/**
	 * The monitor that the tasks get: canceled while the pool is, and canceling the pool when a
	 * task cancels it.
	 */
	private final class PoolMonitor extends NullProgressMonitor {
		public boolean isCanceled() {
			return ThreadPool.this.isCanceled();
		}

		public void setCanceled(boolean cancelled) {
			if (cancelled) {
				setCancellation(Status.CANCEL_STATUS);
			}
		}
	}

	private final Runnable worker = new Runnable() {
		public void run() {
			while (true) {
				Task next;
				synchronized (lock) {
					if (queue.isEmpty() || cancellation != null) {
						runningThreads--;
						lock.notifyAll();
						return;
					}
					next = queue.removeFirst();
					runningTasks++;
				}
				try {
					handleResult(runTask(next));
				} finally {
					synchronized (lock) {
						runningTasks--;
						lock.notifyAll();
					}
				}
			}
		}
	};

	private final Object lock = new Object();

	private final int maxThreads;

	private final boolean allowExecutingMoreTasksAfterFailure;

	private final LinkedList<Task> queue = new LinkedList<Task>();

	private final List<IStatus> errors = new ArrayList<IStatus>();

	private IStatus cancellation;

	private int runningThreads;

	private int runningTasks;

	/**
	 * @param maxThreads
	 *            the most threads that run tasks at once, at least 1
	 * @param allowExecutingMoreTasksAfterFailure
	 *            true to go on running the waiting tasks, and accept new ones, after a task failed
	 * @throws IllegalArgumentException
	 *             if maxThreads is less than 1
	 */
	public ThreadPool(int maxThreads, boolean allowExecutingMoreTasksAfterFailure) {
		if (maxThreads < 1) {
			throw new IllegalArgumentException("A thread pool needs at least one thread: " + maxThreads); //$NON-NLS-1$
		}
		this.maxThreads = maxThreads;
		this.allowExecutingMoreTasksAfterFailure = allowExecutingMoreTasksAfterFailure;
	}

	/**
	 * Queues a task; it starts as soon as a thread is free.
	 * 
	 * @throws OperationCanceledException
	 *             if the pool was canceled
	 * @throws CoreException
	 *             if a task failed and the pool does not allow executing more tasks after a
	 *             failure; its status is the failure's
	 */
	public void addTask(Task task) throws CoreException {
		synchronized (lock) {
			if (cancellation != null) {
				throw new OperationCanceledException(cancellation.getMessage());
			}
			if (!allowExecutingMoreTasksAfterFailure && !errors.isEmpty()) {
				throw new CoreException(errors.get(0));
			}
			queue.add(task);
			if (runningThreads < maxThreads && runningThreads - runningTasks < queue.size()) {
				runningThreads++;
				Thread thread = new Thread(worker, "ThreadPool worker"); //$NON-NLS-1$
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * Waits until no task runs and, unless the pool was canceled or stopped by a failure, no task
	 * waits. Tasks that were waiting when the pool was canceled are dropped.
	 * 
	 * @throws InterruptedException
	 *             if the calling thread is interrupted while it waits
	 */
	public void join() throws InterruptedException {
		synchronized (lock) {
			while (runningThreads > 0 || runningTasks > 0) {
				lock.wait();
			}
		}
	}

	/**
	 * Cancels the pool: the waiting tasks are dropped, the running ones see it through their
	 * monitors, and no task can be added any more.
	 * 
	 * @param status
	 *            the reason, not null
	 */
	public void setCancellation(IStatus status) {
		synchronized (lock) {
			if (cancellation == null) {
				cancellation = status;
			}
			queue.clear();
			lock.notifyAll();
		}
	}

	public boolean isCanceled() {
		synchronized (lock) {
			return cancellation != null;
		}
	}

	/**
	 * @return the error statuses of the tasks that failed, in the order they failed
	 */
	public IStatus[] getErrorStatus() {
		synchronized (lock) {
			return errors.toArray(new IStatus[errors.size()]);
		}
	}

	private IStatus runTask(Task task) {
		try {
			IStatus result = task.run(new PoolMonitor());
			return result == null ? Status.OK_STATUS : result;
		} catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
		} catch (Error e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
		}
	}

	private void handleResult(IStatus result) {
		if (result.isOK()) {
			return;
		}
		if (result.getSeverity() == IStatus.CANCEL) {
			setCancellation(result);
			return;
		}
		synchronized (lock) {
			errors.add(result);
			if (!allowExecutingMoreTasksAfterFailure) {
				queue.clear();
			}
			lock.notifyAll();
		}
	}
}
