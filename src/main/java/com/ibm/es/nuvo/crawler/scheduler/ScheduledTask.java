package com.ibm.es.nuvo.crawler.scheduler;

import java.util.Date;

/**
 * Handle from Scheduler.schedule, used to read or cancel one scheduled task.
 */
public interface ScheduledTask {
	
	/**
	 * @return the current schedule
	 */
	public Date getScheduledTime();
	
	/**
	 * Cancels the scheduled task in progress if possible. 
	 */
	public boolean cancel();
	
	/**
	 * @return indicates whether the task has been cancelled.
	 */
	public boolean isCancelled();
}
