package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A Failure in an operation.
 * 
 * <p>
 * Thrown by {@link Operation#run(org.eclipse.core.runtime.IProgressMonitor, IStatusCollector)}
 * to indicate an unrecoverable problem in the operation. A status that describes the error
 * can be obtained in order to determine the reason.
 * </p>
 */
public class OperationFailedException extends CoreException {
	private static final long serialVersionUID= 1L;

	/**
	 * Creates a new instance.
	 * 
	 * @param reason
	 *            The status containing the reason for the failure.
	 */
	public OperationFailedException(IStatus reason) {
		// The status is the only carrier of detail. JobRunner passes it unchanged to the status
		// collector.
		super(reason);
	}

	/**
	 * Gets the status describing the reason for failure.
	 * 
	 * @return the status object for this operation failure
	 */
	public IStatus getReason() {
		return getStatus();
	}

}
