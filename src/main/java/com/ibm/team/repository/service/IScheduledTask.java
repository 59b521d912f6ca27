package com.ibm.team.repository.service;

/**
 * A task that the server runs again and again, a fixed delay after each run ends, as the user
 * it names, until it is cancelled.
 */
public interface IScheduledTask extends IAsynchronousTask {

	/**
	 * The delay between the end of a run and the start of the next.
	 */
	public long getFixedDelay();

	/**
	 * The id of the user the task runs as.
	 */
	public String getRunAsUserId();

	public boolean isCancelled();

	public void setCancelled(boolean isCancelled);
}
