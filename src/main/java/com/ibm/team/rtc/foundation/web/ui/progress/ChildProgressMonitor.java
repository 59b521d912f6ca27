/*
 * Maps a nested task onto a fixed share of a parent monitor: each fraction of its own total is
 * multiplied by the parent ticks it was given and reported to the parent's worked. The parent
 * answers cancellation and yield queries. With flags equal to 1, task and subtask names are passed
 * up as the parent's subtask.
 */
package com.ibm.team.rtc.foundation.web.ui.progress;

import com.ibm.team.rtc.foundation.api.ui.IProgressMonitor;

public class ChildProgressMonitor extends AbstractProgressMonitor {

	private final AbstractProgressMonitor fParentMonitor;
	private final int fTotalParentTicks;
	private final int fFlags;

	public ChildProgressMonitor(final AbstractProgressMonitor parentMonitor,
			final int totalParentTicks, final int flags) {
		fParentMonitor = parentMonitor;
		fTotalParentTicks = totalParentTicks;
		fFlags = flags;
	}

	@Override
	public void beginTask(String taskName, int ticks) {
		super.beginTask(taskName, ticks);
		// flag 1: propagate the task name to the parent
		if (fFlags == 1) {
			fParentMonitor.setSubTask(taskName);
		}
	}

	@Override
	protected void setSubTask(String name) {
		if (fFlags == 1) {
			fParentMonitor.setSubTask(name);
		}
	}

	@Override
	public boolean isCanceled() {
		return fParentMonitor.isCanceled();
	}

	@Override
	public boolean shouldYield() {
		return fParentMonitor.shouldYield();
	}

	@Override
	protected void internalWorked(double workedPercentage) {
		// With 20 parent ticks, a child reporting a quarter of its total adds 5 ticks to the
		// parent.
		fParentMonitor.worked(fTotalParentTicks * workedPercentage);
	}

	public IProgressMonitor child(int ticks, int flags) {
		return new ChildProgressMonitor(this, ticks, flags);
	}
}
