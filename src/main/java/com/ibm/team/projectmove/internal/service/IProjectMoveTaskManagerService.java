package com.ibm.team.projectmove.internal.service;

import com.ibm.team.projectmove.service.IProjectMoveTask;

/**
 * Runs appended tasks on a task manager thread that starts on demand.
 */
public interface IProjectMoveTaskManagerService {
	
	/**
	 * Stops the task manager if it is currently alive.  This method
	 * will block until the task manager thread has stopped
	 */
	public void stopTaskManager();

	/**
	 * Appends a task to the current list of tasks to run.  If the
	 * task manager thread was not previously running this method
	 * will start the thread
	 * @param task
	 */
	public void appendTask(IProjectMoveTask task);
}
