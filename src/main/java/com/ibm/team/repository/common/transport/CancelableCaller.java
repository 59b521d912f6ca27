package com.ibm.team.repository.common.transport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Runs work whose service calls are given up when a progress monitor is canceled: while the work
 * runs, the monitor's call context is the current one of the thread, so a cancel aborts the HTTP
 * request under way (see {@link TeamServiceCallContextImpl}).
 */
public final class CancelableCaller {

	private CancelableCaller() {
		// static helpers only
	}

	/**
	 * Runs the work in a call context canceled by the monitor.
	 * 
	 * @param monitor the monitor of the operation; may be null (then nothing cancels it)
	 * @param runnable the work
	 * @throws OperationCanceledException when the operation is canceled before or while the work
	 *             runs
	 */
	public static void call(IProgressMonitor monitor, ICancelableRunnable runnable) throws OperationCanceledException {
		TeamServiceCallContextImpl.pushCallContext(monitor);
		try {
			TeamServiceCallContextImpl.checkCancelable();
			runnable.run(monitor);
		} finally {
			TeamServiceCallContextImpl.popCallContext();
		}
	}
}
