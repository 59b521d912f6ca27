package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.service.IAsynchronousTask;

/**
 * Asynchronous task execution service
 * 
 */
public interface IAsynchronousTaskManager {

	/**
	 * Maximum thread pool size
	 */
	public final int MAX_POOL_SIZE = 100;
	
	/**
	 * Adds an asynchronous task.
	 * 
	 * @param task added
	 */
	void addAsynchronousTask(IAsynchronousTask task);

	/**
	 * Removes a task
	 * 
	 * @param task to be removed
	 * @param force stop of a task that is already running
	 * @throws InterruptedException
	 */
	void removeAsynchronousTask(IAsynchronousTask task, boolean force) throws InterruptedException;
	
	/**
	 * Returns the active asynchronous tasks.
	 * 
	 * @return list of currently executing tasks
	 */
	IAsynchronousTask[] getActiveAsynchronousTasks();

	/**
	 * Returns the runner pool size
	 * 
	 * @return number of threads used to execute tasks
	 */
	int getAsynchronousTaskPoolSize();

	/**
	 * Return the thread group in which task runners run
	 * 
	 * @return threads
	 */
	ThreadGroup getThreadGroup();

	/**
	 * Sets the runner pool size
	 * 
	 * @param poolSize
	 */
	void setAsynchronousTaskPoolSize(int poolSize);

	/**
	 * Requests that task running stop. Use {@link #stop(int)} to wait for
	 * tasks to stop.
	 */
	void stop();

	/**
	 * Waits for execution to stop and returns true. If stop cannot complete, then we return false
	 * 
	 * @param timeInSeconds to wait for stopping
	 * @return true if stopping was completed in the time supplied
	 */
	boolean stop(int timeInSeconds);

	/**
	 * Forces the stopping of the task runners after the supplied timeout.
	 * 
	 * @param timeoutInMilliSeconds
	 */
	public void setForceStop(long timeoutInMilliSeconds);

	/**
	 * @return true if tasks running
	 */
	boolean isRunning();

	/**
	 * @return true if tasks starting
	 */
	public boolean isStarting();

	/**
	 * @return true if tasks stopping
	 */
	public boolean isStopping();
	
	/**
	 * @return true if tasks stopped
	 */
	public boolean isStopped();
}
