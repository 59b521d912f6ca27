/*
 * Shows a task's progress as one message in the workbench progress view: the task name, an
 * optional subtask and the percentage done. Each update hides the previous message and shows a new
 * one, keeping only the latest handle. Done hides that last message. Nothing is shown while the
 * task name is null or empty.
 */
package com.ibm.team.apt.web.ui.internal.progress;

import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.rtc.foundation.web.ui.progress.WorkbenchProgressView;

public class ProgressMonitor extends AbstractProgressMonitor {

	private final WorkbenchProgressView fProgressView;
	private boolean fIsCancelled;
	private WorkbenchProgressView.Handle fLastHandle;
	private String fTaskName;
	private String fSubTaskName;

	public ProgressMonitor() {
		fProgressView = WorkbenchProgressView.getInstance();
	}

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
		if (isNonEmptyName()) {
			String message = JSStrings.substitute("${0}", taskName);//$NON-NLS-1$
			fLastHandle = fProgressView.showMessage(message);
		}
	}

	@Override
	protected void setSubTask(String name) {
		fSubTaskName = name;
	}

	@Override
	protected void internalWorked(double workedPercentage) {
		if (isNonEmptyName()) {
			// Uses the running total, not the increment, and truncates. With 2 of 3 ticks done,
			// the text is 66.
			String percentange = String.valueOf((int) (100 * getWorkDonePrecentage()));
			String taskName = fTaskName;
			if (fSubTaskName != null && fSubTaskName.length() > 0) {
				taskName = JSStrings.substitute("${0} - ${1}", fTaskName, fSubTaskName);//$NON-NLS-1$
			}
			String message = JSStrings.substitute("${0} (${1}%)", taskName, percentange);//$NON-NLS-1$
			if (fLastHandle != null) {
				// Hiding the old message first leaves a single entry for this task in the view.
				fProgressView.hideMessage(fLastHandle);
			}
			fLastHandle = fProgressView.showMessage(message);
		}
	}

	@Override
	public void done() {
		super.done();
		if (isNonEmptyName()) {
			fProgressView.hideMessage(fLastHandle);
		}
	}

	@Override
	public IProgressMonitor child(int ticks, int flags) {
		return new ChildProgressMonitor(this, ticks, flags);
	}

	private boolean isNonEmptyName() {
		return fTaskName != null && fTaskName.length() > 0;
	}
}
