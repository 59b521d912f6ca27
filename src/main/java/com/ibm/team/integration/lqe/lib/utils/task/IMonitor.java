package com.ibm.team.integration.lqe.lib.utils.task;

/**
 * Progress of a long running job: the units of work done against a total, a title and message
 * for display, and the error that ended the job, if any.
 */
public interface IMonitor {

	/**
	 * Counts one more unit of work as done.
	 */
	void worked();

	/**
	 * Records the error that ended the job.
	 */
	void error(Throwable error);

	int getTotal();

	int getWorked();

	Throwable getError();

	/**
	 * @return true once all the work is done or an error is recorded
	 */
	boolean isDone();

	String getMessage();

	void setMessage(String message);

	String getTitle();

	void setTitle(String title);
}
