package com.ibm.team.apt.api.common.planning;

/**
 * Totals are ints but worked() takes doubles, so fractional steps are allowed. A child covers
 * offset to offset+length of its parent's total: child(20, 30) of a 100-unit task reports units 20
 * to 50.
 */
public interface IProgressMonitor {

	public static final int LABEL_NONE = 0;
	public static final int LABEL_APPEND = 1;
	
	/**
	 * Tells whether the operation has been canceled.
     * @return {@code true} if the operation has been canceled, {@code false} otherwise
	 */
	boolean isCanceled();
	
	/**
	 * @return {@code true} if the client thinks it is time to yield control of the current thread. The client can call this method
	 * periodically while performing an operation.
	 */
	boolean shouldYield();
	
	/**
	 * Starts a new progress task with the given name and total work. The duration of all sub tasks must add up to the specified parent task total work.
	 * 
     * @param name the name of the progress task.
     * @param totalWork total units of work in this task
     */
    void beginTask(String name, int totalWork);

	/**
	 * Notifies that a given number of work steps has been completed. This must be a (fraction of the) amount specified in the total work of the enclosing task.
	 * 
	 * @param worked the additional work done.
	 */
    void worked(double worked);

	/**
	 * Notifies that the task is done, that is, the enclosing task's total work has been completed.
	 */
    void done();

    /**
	 * Returns a child progress monitor with the given offset int the parent work and the given length. The subtask is responsible for reporting progress
	 * up to the specified length.
     * @param offset offset the subtask offset.
     * @param length the subtask's total units of work.
     */
	IProgressMonitor child(int offset, int length);
}
