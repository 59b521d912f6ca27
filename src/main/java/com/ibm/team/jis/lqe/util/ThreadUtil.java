/*
 * Builds thread pools and shuts them down with a bounded, polled wait. Each factory method names
 * its thread factory from the caller's string and lets even core threads exit after four idle
 * minutes. The caller owns the returned executor and can later pass it to shutdownExecutor. That
 * method returns false, without forcing termination, when its time runs out.
 */
package com.ibm.team.jis.lqe.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadUtil {

	static final Log _logger = LogFactory.getLog(ThreadUtil.class);

	/**
	 * The keep-alive is set before core timeout is enabled because allowCoreThreadTimeOut(true)
	 * throws when the keep-alive is not positive.
	 */
	public static ScheduledThreadPoolExecutor createScheduledThreadPoolExecutor(
			String name, int size) {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
				size, new LQEThreadFactory(name));
		// The following timeout is used when the thread pool decides a thread
		// needs to be killed, when there is nothing to do
		executor.setKeepAliveTime(4, TimeUnit.MINUTES);
		// Allow core threads to time out
		executor.allowCoreThreadTimeOut(true);

		return executor;
	}

	public static ThreadPoolExecutor createThreadPoolExecutor(String name,
			int size, boolean dynamic) {
		// In the fixed branch, core and maximum are both size and the queue is unbounded, so at
		// most size threads run and extra tasks wait. A size of 0 fails in the constructor.
		ThreadPoolExecutor executor = dynamic ? new DynamicThreadPoolExecutor(
				size, 16, 4, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
				new LQEThreadFactory(name))
			:	new ThreadPoolExecutor(size, size, 4, TimeUnit.MINUTES,
				new LinkedBlockingQueue<Runnable>(), new LQEThreadFactory(name));
		// Allow core threads to time out
		executor.allowCoreThreadTimeOut(true);

		return executor;
	}
	
	public static ThreadPoolExecutor createThreadPoolExecutor(String name,
			int size, boolean dynamic, BlockingQueue<Runnable> workQueue) {
		// With a bounded queue, the fixed branch rejects a task once size threads are busy and the
		// queue is full.
		ThreadPoolExecutor executor = dynamic ? new DynamicThreadPoolExecutor(
				size, 16, 4, TimeUnit.MINUTES, workQueue, new LQEThreadFactory(name))
			:	new ThreadPoolExecutor(size, size, 4, TimeUnit.MINUTES,
				workQueue, new LQEThreadFactory(name));
		// Allow core threads to time out
		executor.allowCoreThreadTimeOut(true);

		return executor;
	}

	public static boolean shutdownExecutor(ThreadPoolExecutor executor,
			long awaitTerminationIntervalSeconds, long totalWaitMaxSeconds,
			String executorName) throws InterruptedException {
		if (executor == null) {
			throw new IllegalArgumentException("Executor must not be null");
		}
		// An already terminated pool returns true without logging.
		if (executor.isTerminated()) {
			return true;
		}
		long waited = 0;
		_logger.debug("Shutting down executor: " + executorName);

		executor.shutdown();
		while (!executor.isTerminated()) {
			if (waited >= totalWaitMaxSeconds) {
				_logger.error("Failed to shutdown executor [" + executorName
						+ "] after waiting for " + waited + " seconds");
				// The pool is left shut down with its remaining tasks still running.
				return false;
			}
			// waited counts requested intervals, not real time, and is checked before each wait.
			// With interval 5 and maximum 12, the waits end at 5, 10 and 15 before false is
			// returned.
			waited += awaitTerminationIntervalSeconds;
			if (!executor.awaitTermination(awaitTerminationIntervalSeconds,
					TimeUnit.SECONDS)) {
				_logger.debug("Awaiting shutdown for executor ["
						+ executorName + "]. Waited " + waited
						+ " seconds so far. Current active task count is: "
						+ executor.getActiveCount());
			}
		}
		_logger.debug("Executor [" + executorName	+ "] is shutdown successfully");
		return true;
	}

}
