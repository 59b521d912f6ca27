package com.ibm.team.integration.lqe.lib.utils.task;

/**
 * The task controller of the library: the pause, resume and abort flags and the checkpoint of
 * {@link com.ibm.team.jis.lqe.util.TaskController}.
 */
public class TaskController extends com.ibm.team.jis.lqe.util.TaskController implements ITaskController {

	/**
	 * Create a new task controller (unpaused)
	 */
	public TaskController() {
		super();
	}
}
