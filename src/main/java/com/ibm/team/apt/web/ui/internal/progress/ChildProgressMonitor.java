/*
 * A progress monitor nested in a parent monitor. It keeps its own tick count and reports each
 * increment to the parent, scaled to the number of parent ticks it was given. Cancel and yield
 * queries go straight to the parent. With flag value 1, task and subtask names are also passed to
 * the parent as its subtask.
 */
package com.ibm.team.apt.web.ui.internal.progress;

import com.ibm.team.apt.api.common.planning.IProgressMonitor;

public class ChildProgressMonitor extends AbstractProgressMonitor {

	private final AbstractProgressMonitor fParentMonitor;
	private final int fTotalParentTicks;
	private final int fFlags;

	public ChildProgressMonitor(AbstractProgressMonitor parentMonitor, int totalParentTicks, int flags) {
		fParentMonitor = parentMonitor;
		fTotalParentTicks = totalParentTicks;
		fFlags = flags;
	}

	@Override
	public void beginTask(String taskName, int ticks) {
		super.beginTask(taskName, ticks);
		// flag 1: forward task names to the parent as sub task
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
		// With 20 parent ticks, a child increment of 0.25 advances the parent by 5.
		fParentMonitor.worked(fTotalParentTicks * workedPercentage);
	}

	@Override
	public IProgressMonitor child(int ticks, int flags) {
		return new ChildProgressMonitor(this, ticks, flags);
	}

}
