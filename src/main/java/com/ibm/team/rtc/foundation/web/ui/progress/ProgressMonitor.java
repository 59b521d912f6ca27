/*
 * Top-level monitor that shows progress as text messages in the shared WorkbenchProgressView.
 * beginTask shows the task name. Each increment replaces this monitor's previous message with one
 * that combines the task, any non-empty subtask and the whole-number percentage. done() completes
 * the remaining work and then hides the last message.
 */
package com.ibm.team.rtc.foundation.web.ui.progress;

import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.IProgressMonitor;

public class ProgressMonitor extends AbstractProgressMonitor{

	private final WorkbenchProgressView fProgressView = WorkbenchProgressView.getInstance();

	private boolean fIsCancelled = false;
	private WorkbenchProgressView.Handle fLastHandle = null;
	private String fTaskName = null;
	private String fSubTaskName = null;

	@Override
	public boolean isCanceled() {
		return fIsCancelled;
	}

	@Override
	public boolean shouldYield() {
		return false;
	}

	@Override
	public void beginTask(String taskName, int ticks) {
		super.beginTask(taskName, ticks);
		fTaskName = taskName;
		final String message =JSStrings.substitute(Messages.PROGRESS_PROVIDER_TASK_NAME, taskName);
		fLastHandle = fProgressView.showMessage(message);
	}

	@Override
	protected void setSubTask(String name) {
		fSubTaskName=name;
	}

	@Override
	protected void internalWorked(double workedPercentage) {
		// Truncates rather than rounds: 2 of 3 ticks gives 66.
		final String percentange=String.valueOf((int)(100*getWorkDonePrecentage()));
		String taskName = fTaskName;
		if (fSubTaskName!=null && fSubTaskName.length()>0)
			taskName=JSStrings.substitute(Messages.PROGRESS_PROVIDER_TASK_AND_SUBTASK, fTaskName, fSubTaskName);
		final String message = JSStrings.substitute(Messages.PROGRESS_PROVIDER_TASK_AND_PROGRESS, taskName, percentange);
		// Hiding the previous handle first keeps at most one message per monitor on the view's
		// stack.
		if (fLastHandle != null) {
			fProgressView.hideMessage(fLastHandle);
		}
		fLastHandle = fProgressView.showMessage(message);
	}

	@Override
	public void done() {
		super.done();
		// Runs after super.done() because its final worked call replaces fLastHandle with the
		// closing message, which is the one hidden here.
		fProgressView.hideMessage(fLastHandle);
	}

	public IProgressMonitor child(int ticks, int flags) {
		return new ChildProgressMonitor(this, ticks, flags);
	}
}
