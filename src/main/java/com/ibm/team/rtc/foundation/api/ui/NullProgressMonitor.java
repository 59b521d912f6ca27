/*
 * A do-nothing IProgressMonitor that never reports cancellation or yielding, ignores all progress
 * calls, and hands out further no-op monitors.
 */
package com.ibm.team.rtc.foundation.api.ui;

import com.ibm.jdojo.lang.DojoObject;

public final class NullProgressMonitor extends DojoObject implements IProgressMonitor {
	public static final IProgressMonitor DEFAULT = new NullProgressMonitor();
	
	public boolean isCanceled() {
		return false;
	}
	
	public boolean shouldYield() {
		return false;
	}

	public void beginTask(String taskName, int totalWork) {
	}

	public void done() {
	}

	public void worked(double work) {
	}

	/**
	 * Returns a fresh no-op instance rather than DEFAULT.
	 */
	public IProgressMonitor child(int amount, int labelType) {
		return new NullProgressMonitor();
	}
}
