package com.ibm.team.jface.dashboard;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The section site progress service allows a section to schedule jobs
 * associated with its site.
 */
public interface ISectionSiteProgressService {

	/**
	 * Schedule the given job.
	 * 
	 * @param job
	 *            the job to be scheduled.
	 */
	public void schedule(Job job);

	/**
	 * Schedules the given job with the given delay.
	 * 
	 * @param job
	 *            the job to be scheduled.
	 * @param delay
	 *            the timespan in milliseconds before the job is scheduled.
	 */
	public void schedule(Job job, long delay);

	/**
	 * Schedules the given job.
	 * 
	 * @param job
	 *            the job to be scheduled.
	 * @param showUI
	 *            whether to show busy feedback while the job runs.
	 */
	public void schedule(Job job, boolean showUI);

	/**
	 * Schedules the given job with the given delay.
	 * 
	 * @param job
	 *            the job to be scheduled.
	 * @param delay
	 *            the timespan in milliseconds before the job is scheduled.
	 * @param showUI
	 *            whether to show busy feedback while the job runs.
	 */
	public void schedule(Job job, long delay, boolean showUI);

}
