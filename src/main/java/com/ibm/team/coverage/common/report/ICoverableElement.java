package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A coverable element.
 */
public interface ICoverableElement extends IAdaptable {

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of blocks contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_ALL_BLOCKS= 1;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of lines contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_ALL_LINES= 0;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of methods contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_ALL_METHODS= 2;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of types contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_ALL_TYPES= 3;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of covered blocks contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_COVERED_BLOCKS= 5;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of covered lines contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_COVERED_LINES= 4;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of covered methods contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_COVERED_METHODS= 6;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * number of covered types contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_COVERED_TYPES= 7;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * percentage of covered blocks contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_PERCENTAGE_BLOCKS= 8;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * percentage of covered lines contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_PERCENTAGE_LINES= 9;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * percentage of covered methods contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_PERCENTAGE_METHODS= 10;

	/**
	 * Flag for the <code>getAggregate</code> method which indicates that the total
	 * percentage of covered types contained in this coverable element should be returned.
	 *
	 * @see #getAggregate(int, IProgressMonitor)
	 */
	public static final int AGGREGATE_PERCENTAGE_TYPES= 11;

	/**
	 * Coverage object of type component.
	 */
	public static final int TYPE_COMPONENT= 5;

	/**
	 * Coverage object of type method.
	 *
	 * @see ICoverableMethod
	 */
	public static final int TYPE_METHOD= 2;

	/**
	 * Coverage object of type package.
	 *
	 * @see ICoverablePackage
	 */
	public static final int TYPE_PACKAGE= 0;

	/**
	 * Coverage object of type coverage report.
	 *
	 * @see CoverageReport
	 */
	public static final int TYPE_REPORT= 4;

	/**
	 * Coverage object of type type.
	 *
	 * @see ICoverableType
	 */
	public static final int TYPE_TYPE= 1;

	/**
	 * Coverage object of type unit.
	 *
	 * @see ICoverableUnit
	 */
	public static final int TYPE_UNIT= 3;

	/**
	 * Returns an aggregate value for the specified aggregate flag.
	 *
	 * @param aggregateFlag The aggregate flag, one of the <code>AGGREGATE_*</code>-constants.
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The aggregate value for the specified aggregate flag, or <code>-1</code> if
	 *         it is not available for this element.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. an I/O error has occurred.
	 * @see #AGGREGATE_ALL_LINES
	 * @see #AGGREGATE_ALL_BLOCKS
	 * @see #AGGREGATE_ALL_METHODS
	 * @see #AGGREGATE_ALL_TYPES
	 * @see #AGGREGATE_COVERED_LINES
	 * @see #AGGREGATE_COVERED_BLOCKS
	 * @see #AGGREGATE_COVERED_METHODS
	 * @see #AGGREGATE_COVERED_TYPES
	 * @see #AGGREGATE_PERCENTAGE_LINES
	 * @see #AGGREGATE_PERCENTAGE_BLOCKS
	 * @see #AGGREGATE_PERCENTAGE_METHODS
	 * @see #AGGREGATE_PERCENTAGE_TYPES
	 * @see CoverageReport#AGGREGATE_TOTAL_UNITS
	 * @see CoverageReport#AGGREGATE_TOTAL_TYPES
	 * @see CoverageReport#AGGREGATE_TOTAL_PACKAGES
	 * @see CoverageReport#AGGREGATE_TOTAL_LINES
	 * @see CoverageReport#AGGREGATE_TOTAL_METHODS
	 */
	public abstract int getAggregate(int aggregateFlag, final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Finds and returns the ancestor of this coverage element which holds the specified type.
	 *
	 * @param element The type of the ancestor to return.
	 * @return The ancestor which matches the specified type, or <code>null</code> if no such
	 *         ancestor exists.
	 * @see #TYPE_REPORT
	 * @see #TYPE_PACKAGE
	 * @see #TYPE_TYPE
	 * @see #TYPE_UNIT
	 * @see #TYPE_COMPONENT
	 * @see #TYPE_METHOD
	 */
	public abstract ICoverableElement getAncestor(int element);

	/**
	 * Returns all coverage child elements of this coverage element.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable child elements of this coverage element.
	 * @throws CoverageReportException 1. if an I/O error has occurred.<br>
	 *         2. this coverage element does not exist.
	 */
	public abstract ICoverableElement[] getChildren(final IProgressMonitor monitor) throws CoverageReportException;

	/**
	 * Returns the element type of this coverable element.
	 * 
	 * @return The element type, or <code>-1</code> if the element type is not known.
	 * @see #TYPE_REPORT
	 * @see #TYPE_PACKAGE
	 * @see #TYPE_TYPE
	 * @see #TYPE_UNIT
	 * @see #TYPE_COMPONENT
	 * @see #TYPE_METHOD 
	 */
	public abstract int getElementType();

	/**
	 * Returns the identifier for this coverage element, if any.
	 * 
	 * @return The identifier for this coverage element, or <code>null</code>.
	 */
	public abstract String getId();

	/**
	 * Returns the name for this coverage element, if any.
	 *
	 * @return The name for this coverage element, or <code>null</code>.
	 */
	public abstract String getName();

	/**
	 * Returns the parent of this coverage element.
	 *
	 * @return The parent of this coverage element, or <code>null</code>, if unknown.
	 */
	public abstract ICoverableElement getParent();

	/**
	 * Returns the coverage report of this coverage element.
	 *
	 * @return The coverage report of this coverage element.
	 */
	public abstract CoverageReport getReport();
}
