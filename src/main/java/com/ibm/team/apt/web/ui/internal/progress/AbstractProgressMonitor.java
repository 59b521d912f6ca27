/*
 * Tracks progress against the tick total set by beginTask and turns each worked amount into a
 * fraction of that total, which subclasses receive through internalWorked. The running total is
 * capped at the tick total, and done reports whatever work remains.
 */
package com.ibm.team.apt.web.ui.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;

public abstract class AbstractProgressMonitor extends DojoObject implements IProgressMonitor {
	private int fWorkTotal;
	private double fWorkDone;
	private boolean fIsDone;

	@Override
	public void beginTask(String taskName, int ticks) {
		fWorkTotal = ticks;
		fWorkDone = 0;
	}

	private boolean hasStarted() {
		return fWorkTotal > 0;
	}

	protected abstract void internalWorked(double workedPercentage);

	@Override
	public void worked(double worked) {
		if (fWorkDone == fWorkTotal || worked <= 0) {
			return;
		}
		fWorkDone = fWorkDone + worked;
		if (fWorkDone >= fWorkTotal) {
			fWorkDone = fWorkTotal;
		}
		// The fraction passed on is this increment, not the running total. With 10 ticks,
		// worked(4) reports 0.4.
		internalWorked(worked / fWorkTotal);
	}

	protected double getWorkDonePrecentage() {
		if (hasStarted()) {
			return fWorkDone / fWorkTotal;
		}
		return 0;
	}

	protected abstract void setSubTask(String name);

	@Override
	public void done() {
		if (!hasStarted()) {
			// Gives a monitor that was never started a one-tick task, so the final worked call
			// still has a total to divide by.
			beginTask("", 1); //$NON-NLS-1$
		}
		setSubTask(null);
		worked(fWorkTotal - fWorkDone);
	}
}
