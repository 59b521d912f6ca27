package com.ibm.team.repository.common.transport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Work that makes service calls and is given up when its progress monitor is canceled; run
 * through {@link CancelableCaller#call(IProgressMonitor, ICancelableRunnable)}.
 */
public interface ICancelableRunnable {

	/**
	 * @param monitor the monitor of the operation
	 * @throws OperationCanceledException when the operation is canceled
	 */
	void run(IProgressMonitor monitor) throws OperationCanceledException;
}
