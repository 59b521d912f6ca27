package com.ibm.es.nuvo.crawler.scheduler;

import java.util.Date;

/**
 * A scheduler asks this for the time of the task's next run.
 */
public interface Schedule {
	/**
	 * Computes the next time execution time of the task
	 */
	public Date next();
	
}
