package com.ibm.team.integration.lqe.lib.utils.thread;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;

/**
 * The thread helpers of the library: the executors and executor shutdown of
 * {@link com.ibm.team.jis.lqe.util.ThreadUtil}, and the shutdown of a scheduled task that checks
 * in with a task controller.
 */
public class ThreadUtil extends com.ibm.team.jis.lqe.util.ThreadUtil {

	private static final Log logger = LogFactory.getLog(ThreadUtil.class);

	/**
	 * Aborts the task through its controller, so that it ends at its next checkpoint, and waits
	 * until its run has ended. A task that was cancelled (for instance by the shutdown of its
	 * executor) or that ended with an error counts as ended.
	 * 
	 * @param future
	 *            the future of the scheduled task
	 * @param taskController
	 *            the controller the task checks in with
	 */
	public static void shutdownScheduledTask(ScheduledFuture<?> future, ITaskController taskController) {
		if (future == null) {
			throw new IllegalArgumentException("future must not be null"); //$NON-NLS-1$
		}
		if (taskController != null) {
			taskController.abort();
		}
		try {
			future.get();
		} catch (CancellationException e) {
			logger.debug("Scheduled task was cancelled"); //$NON-NLS-1$
		} catch (ExecutionException e) {
			logger.debug("Scheduled task ended with an error", e.getCause()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// the caller is not waited for: keep its interrupt for it to see
			Thread.currentThread().interrupt();
		}
	}
}
