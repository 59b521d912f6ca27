/*
 * Tracks a task's total ticks and the fractional work done so far, caps the work done at the
 * total, and passes each accepted increment to subclasses through internalWorked as a fraction of
 * the total. beginTask resets the counters. done() starts a one-tick task if none has begun,
 * clears the subtask, then reports the remaining work so that the total is reached.
 */
package com.ibm.team.rtc.foundation.web.ui.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.IProgressMonitor;

public abstract class AbstractProgressMonitor extends DojoObject implements IProgressMonitor {
	private int fWorkTotal;
	private double fWorkDone;

	private boolean fIsDone;

	public AbstractProgressMonitor() {
		super();
	}

	@Override
	public void beginTask(String taskName, int ticks) {
		fWorkTotal = ticks;
		fWorkDone = 0d;
	}

	private boolean hasStarted() {
		if (fWorkTotal > 0) {
			return true;
		}
		return false;
	}

	protected abstract void internalWorked(double workedPercentage);

	@Override
	public void worked(double worked) {
		// Before beginTask both counters are 0, so any call is ignored until a task starts; once
		// the total is reached, further work is dropped.
		if (fWorkDone == fWorkTotal || worked <= 0) {
			return;
		}

		// accumulate the work already done
		fWorkDone += worked;

		// check if completed
		if (fWorkDone >= fWorkTotal) {
			fWorkDone = fWorkTotal;
		}

		// handle the worked update
		internalWorked(worked / fWorkTotal);
	}

	protected double getWorkDonePrecentage() {
		if (hasStarted()) {
			return fWorkDone / fWorkTotal;
		}
		return 0d;
	}

	protected abstract void setSubTask(String name);

	@Override
	public void done() {
		if (!hasStarted()) {
			beginTask("", 1); //$NON-NLS-1$
		}
		setSubTask(null);
		worked(fWorkTotal - fWorkDone);
	}

}
