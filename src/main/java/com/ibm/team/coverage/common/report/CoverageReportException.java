package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This exception represents a failed coverage report method.
 */
public final class CoverageReportException extends CoreException {

	/**
	 * The status code for coverage report not existing.
	 */
	public static final int STATUS_DOES_NOT_EXIST= 10001;

	/**
	 * The status code for an I/O error.
	 */
	public static final int STATUS_IO_ERROR= 10002;

	/**
	 * The status code for a retrieve error.
	 */
	public static final int STATUS_RETRIEVE_ERROR= 10003;

	/**
	 * Generated serial version UID for this class.
	 */
	private static final long serialVersionUID= 1L;

	/**
	 * Creates a <code>CoverageReportException</code> object from a status object.
	 *
	 * @param status The status object.
	 */
	public CoverageReportException(final IStatus status) {
		// The status code is meant to be one of the STATUS_* values from 10001 to 10003. 10001 is
		// also CoverageLaunchException.STATUS_DOES_NOT_EXIST, so test the exception type before
		// the code.
		super(status);
	}
}
