package com.ibm.team.apt.api.client.internal;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;

public interface IExecutionEnvironment
{
	public interface ICallable<R> extends IJSFunction
	{
		public R run();
	}
	
	public interface ICallableWithProgress<R> extends IJSFunction
	{
		public R run(IProgressMonitor monitor);
	}
	
	/**
	 * Returned by newWorker. The runnable waits until schedule is called with a delay.
	 */
	public interface IQueuedWorker
	{
		public void schedule(int delay);
	}
	
	/**
	 * These are sentinel Integer results for worker runnables. The two values must stay distinct
	 * negative numbers.
	 */
	public static final int DONE = -1;
	public static final int CANCEL = -2;

	/**
	 * Creates a new worker that runs the specified runnable. Returns a worker on which {@link IQueuedWorker#schedule(int)} should be called when it is 
	 * ready to be ran.
	 * @param runnable
	 * @return a worker to {@link IQueuedWorker#schedule(int)}
	 */
	public IQueuedWorker newWorker(ICallable<Integer> runnable);

	/**
	 * As {@link #newWorker(ICallable)} but the worker will have access to an {@link IProgressMonitor}
	 * @param runnable
	 * @return a worker to {@link IQueuedWorker#schedule(int)}
	 */
	public IQueuedWorker newWorkerWithProgress(ICallableWithProgress<Integer> runnable);

	/**
	 * Runs the specified callback while holding the given lock.
	 * @param callback
	 * @param lock
	 */
	public <T> T runWithLock(ICallable<T> callback, Object lock);

}
