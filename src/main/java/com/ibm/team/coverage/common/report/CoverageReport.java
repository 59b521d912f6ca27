package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

/**
 * A coverage report instance can be used to obtain information
 * about one individual coverage report (i.e. the output of one
 * coverage run).
 *
 * @see com.ibm.team.coverage.common.report.CoverageReportException
 * @see com.ibm.team.coverage.common.report.ICoverableComponent
 * @see com.ibm.team.coverage.common.report.ICoverablePackage
 * @see com.ibm.team.coverage.common.report.ICoverableType
 */
public abstract class CoverageReport extends PlatformObject implements ICoverableElement, Comparable<CoverageReport> {

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of units contained in this coverage report should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 * @see #getFlags(IProgressMonitor)
	 * @see #FLAG_INTERNAL
	 * @see #FLAG_USER
	 */
	public static final int AGGREGATE_TOTAL_UNITS= 100;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of methods contained in this coverage report should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 * @see #getFlags(IProgressMonitor)
	 * @see #FLAG_INTERNAL
	 * @see #FLAG_USER
	 */
	public static final int AGGREGATE_TOTAL_METHODS= 102;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of lines contained in this coverage report should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 * @see #getFlags(IProgressMonitor)
	 * @see #FLAG_INTERNAL
	 * @see #FLAG_USER
	 */
	public static final int AGGREGATE_TOTAL_LINES= 101;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of packages contained in this coverage report should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 * @see #getFlags(IProgressMonitor)
	 * @see #FLAG_INTERNAL
	 * @see #FLAG_USER
	 */
	public static final int AGGREGATE_TOTAL_PACKAGES= 104;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of types contained in this coverage report should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 * @see #getFlags(IProgressMonitor)
	 * @see #FLAG_INTERNAL
	 * @see #FLAG_USER
	 */
	public static final int AGGREGATE_TOTAL_TYPES= 103;

	/**
	 * Constant indicating that there are no specified flags for this coverage report.
	 *
	 * @see #getFlags(IProgressMonitor)
	 */
	public static final int FLAG_NONE= 0;

	/**
	 * Constant indicating that the coverage report contains results obtained
	 * when executing Coco's internal unit test suite.
	 *
	 * @see #getFlags(IProgressMonitor)
	 */
	public static final int FLAG_INTERNAL= 1 << 0;

	/**
	 * Constant indicating that the coverage report contains results obtained
	 * when executing the user's unit test suite.
	 *
	 * @see #getFlags(IProgressMonitor)
	 */
	public static final int FLAG_USER= 1 << 8;

	/**
	 * Returns whether this coverage report exists.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return <code>true</code> if this coverage report exists, <code>false</code> otherwise.
	 */
	public abstract boolean exists(IProgressMonitor monitor);

	/**
	 * Returns all coverage components contained in this coverage report.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable components contained in this coverage report.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. this <code>CoverageReport</code>'s projects do not exist.<br>
	 *             2. an I/O error has occurred.
	 */
	public abstract ICoverableComponent[] getComponents(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns the flags for this coverage report.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return A bit set of the <code>FLAG_*</code>-constants representing the flags of this report.
	 * @throws CoverageReportException  if this method fails. Reason are: <br>
	 *             1. an I/O error has occurred.
	 * @see #FLAG_INTERNAL
	 * @see #FLAG_NONE
	 * @see #FLAG_USER
	 */
	public abstract int getFlags(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns all coverage packages contained in this coverage report.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable packages contained in this coverage report.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. this <code>CoverageReport</code>'s projects do not exist.<br>
	 *             2. an I/O error has occurred.
	 */
	public abstract ICoverablePackage[] getPackages(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns an array of coverage Eclipse workspace projects for which this coverage report
	 * contains coverage data.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return An array of coverage Eclipse workspace projects.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. an I/O error has occurred.
	 */
	public abstract String[] getProjects(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns the time stamp of this coverage report.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The time stamp of this coverage report.
	 * @throws CoverageReportException  if this method fails. Reason are: <br>
	 *             1. an I/O error has occurred.
	 */
	public abstract long getTimeStamp(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns all coverage types contained in this coverage report.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverage types contained in this coverage report.
	 */
	public abstract ICoverableType[] getTypes(final IProgressMonitor monitor) throws CoverageReportException;
}
