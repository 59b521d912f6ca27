package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A coverable package.
 * 
 * @see com.ibm.team.coverage.common.report.ICoverableComponent
 * @see com.ibm.team.coverage.common.report.ICoverableUnit
 * @see com.ibm.team.coverage.common.report.ICoverableType
 */
public interface ICoverablePackage extends ICoverableElement {

	/**
	 * Returns all coverage types contained in this coverage package.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable types contained in this coverage package.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. the Eclipse project from which this <code>CoverablePackage</code> has been
	 *             generated does not exist.<br>
	 *             2. an I/O error has occurred.
	 */
	public ICoverableType[] getTypes(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns all coverage units contained in this coverage package.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable units contained in this coverage package.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. the Eclipse project from which this <code>CoverablePackage</code> has been
	 *             generated does not exist.<br>
	 *             2. an I/O error has occurred.
	 */
	public ICoverableUnit[] getUnits(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Specifies whether this coverage package represents the default package.
	 * 
	 * @return <code>true</code> if this coverage package represents the default package,
	 *         <code>false</code> otherwise.
	 */
	public boolean isDefaultPackage();
}
