package com.ibm.team.rtc.foundation.api.ui;

/**
 * A progress monitor is an object that provides feedback as well as an input
 * on long-running tasks.
 * The monitor records the communication between the implementer of such tasks and
 * the user who supervises them.
 */
public interface IProgressMonitor {
	/**
	 * Label type used to indicate that the label is completely replaced by current
	 * task message.
	 */
	int LABEL_NONE = 0;
	/**
	 * Label type used to indicate that the label should include
	 * current task message.
	 */
	int LABEL_APPEND = 1;
	/**
	 * Returns whether cancellation of current operation has been requested.
	 * Long-running operations should occasionally invoke this method to
	 * determine whether the operation should be aborted.
	 * @return true if cancellation has been requested
	 */
	public boolean isCanceled();
	/**
	 * Returns whether long-running operation should yield to interactive requests.
	 * @return true to yield to interactive requests
	 */
	public boolean shouldYield();
	/**
	 * Notifies that an operation has begun.
	 * @param taskName the name of the operation
	 * @param totalWork total work
	 */
	public void beginTask(String taskName, int totalWork);
	/**
	 * Notifies that the main task is completed.
	 */
	public void done();
	/**
	 * Notifies that the work is progressing.
	 * @param amount the number of work units completed
	 */
	public void worked(double amount);
	/**
	 * Creates a subtask of this task.
	 *
	 * @param amount
	 *            The amount of work that this subtask will consist of.
	 * @param labelType
	 *            The label handling type as defined by the label type constants
	 *            or by custom handling types.
	 * @return The subtask.
	 */
	public IProgressMonitor child(int amount, int labelType);
}
