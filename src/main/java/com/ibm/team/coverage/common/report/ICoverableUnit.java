package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A coverable unit is a abstraction for a Java file.
 */
public interface ICoverableUnit extends ICoverableElement {

	/**
	 * Returns the name of this coverage unit.
	 *
	 * @return The name of this unit.
	 */
	public abstract String getName();

	/**
	 * Returns the package in which this unit is defined.
	 *
	 * @return The package in which this unit is defined.
	 */
	public abstract ICoverablePackage getPackage();

	/**
	 * Returns the coverable regions defined for this unit.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable regions defined for this unit.
	 * @throws CoverageReportException  if this method fails. Reason are: <br>
	 *             1. an I/O error has occurred.
	 */
	public abstract ICoverableRegion[] getRegions(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns the types defined for this unit.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The types defined for this unit.
	 * @throws CoverageReportException 1. if an I/O error has occurred.<br>
	 *         2. this coverage element does not exist.
	 */
	public abstract ICoverableType[] getTypes(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Sets the coverage regions for this coverage unit.
	 *
	 * @param regions The coverage regions to set.
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @throws CoverageReportException 1. if an I/O error has occurred.<br>
	 *         2. this coverage element does not exist.
	 */
	public abstract void setRegions(ICoverableRegion[] regions, IProgressMonitor monitor) throws CoverageReportException;
}
