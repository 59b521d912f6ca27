package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A coverable type.
 */
public interface ICoverableType extends ICoverableElement {

	/**
	 * Returns all methods contained in this type.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The methods contained in this coverage type.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. the Eclipse project from which this <code>CoverableType</code> has been
	 *             generated does not exist.<br>
	 *             2. an I/O error has occurred.
	 */
	public abstract ICoverableMethod[] getMethods(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns the name of this coverage type.
	 *
	 * @return The name of this coverage type.
	 */
	public abstract String getName();

	/**
	 * Returns the package in which this type is contained.
	 * 
	 * @return The package in which this type is contained.
	 */
	public abstract ICoverablePackage getPackage();
}
