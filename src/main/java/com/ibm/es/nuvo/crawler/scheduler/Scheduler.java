package com.ibm.es.nuvo.crawler.scheduler;

/**
 * Pairs a Runnable with a Schedule that supplies its execution times.
 */
public interface Scheduler {

	/**
	 * Schedules a task for execution.
	 * @param runnable the task to execute.
	 * @param schedule the schedule for the execution.
	 * @return the scheduled task.
	 */
	public ScheduledTask schedule(Runnable runnable, Schedule schedule);

	/**
	 * Stops all processes.
	 */
	public void shutdown();
}
