package com.ibm.team.repository.common.tests;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A trivial interface to pause and resume scheduled tasks.
 *
 */
public interface IScheduledTaskControllerService {
	
	/**
	 * Schedule the specified task according to the supplied schedule.
	 * 
	 * @param taskId
	 * @param cronSpec
	 * @throws TeamRepositoryException
	 */
	public void schedule(String taskId, String cronSpec) throws TeamRepositoryException;
		
	/**
	 * Unschedule the specified task.
	 * 
	 * @param taskId
	 * @param cronSpec
	 * @throws TeamRepositoryException
	 */
	public void unschedule(String taskId, String cronSpec) throws TeamRepositoryException;
	
}
