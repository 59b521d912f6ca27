package com.ibm.team.jis.lqe.util;

/**
 * Thrown by {@link TaskController#checkpoint()} when the task has been aborted. It is a
 * {@link com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException}, so callers of the
 * library's task controller catch it too.
 */
public class TaskAbortedException extends com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException {

	private static final long serialVersionUID = 1L;

	public TaskAbortedException() {
		super();
	}
}
