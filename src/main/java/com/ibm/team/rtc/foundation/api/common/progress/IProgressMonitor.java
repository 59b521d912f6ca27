/*
 * Declares methods for reporting task progress: begin a task with a label and chunk, report work
 * done, finish, check cancellation or yielding, and create child monitors.
 */
package com.ibm.team.rtc.foundation.api.common.progress;

/**
 * Monitor for reporting the progress of a task.
 */
public interface IProgressMonitor {
	
	public static final int LABEL_NONE = 0;
	public static final int LABEL_APPEND = 1;

	public boolean isCanceled ();

	public boolean shouldYield();

	public void beginTask(String label, int chunk);
	
	public void worked(double amount);
	
	public void done ();
	
	public IProgressMonitor child(int space, int flags);

}
