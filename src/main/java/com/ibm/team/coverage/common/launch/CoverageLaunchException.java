package com.ibm.team.coverage.common.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This exception represents a failed coverage launch.
 */
public final class CoverageLaunchException extends CoreException {

	/**
	 * The status code for launch object not existing.
	 */
	public static final int STATUS_DOES_NOT_EXIST= 10001;

	/**
	 * Generated serial version UID for this class.
	 */
	private static final long serialVersionUID= 1L;

	/**
	 * Creates a <code>CoverageLaunchException</code> object from a status object.
	 *
	 * @param status The status object.
	 */
	public CoverageLaunchException(final IStatus status) {
		// Callers compare the status code with STATUS_DOES_NOT_EXIST. Its value, 10001, equals
		// CoverageReportException.STATUS_DOES_NOT_EXIST, so check the exception type as well.
		super(status);
	}
}
