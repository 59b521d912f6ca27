package com.ibm.team.integration.lqe.lib.utils.task;

/**
 * Thrown by a task controller's checkpoint when the task it controls has been aborted.
 */
public class TaskAbortedException extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskAbortedException() {
		super();
	}
}
