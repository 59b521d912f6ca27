package com.ibm.team.coverage.common.report;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A coverable component is a class that includes different Eclipse projects.
 * 
 * @see com.ibm.team.coverage.common.report.ICoverablePackage
 * @see com.ibm.team.coverage.common.report.ICoverableUnit
 * @see com.ibm.team.coverage.common.report.ICoverableType
 */
public interface ICoverableComponent extends ICoverableElement {

	/**
	 * Returns all coverage packages contained in this coverage component.
	 *
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to be reported.
	 * @return The coverable packages contained in this coverage component.
	 * @throws CoverageReportException if this method fails. Reason are: <br>
	 *             1. the Eclipse project from which this <code>CoverageComponent</code> has
	 *             been generated does not exist.<br>
	 *             2. an I/O error has occurred.
	 */
	public ICoverablePackage[] getPackages(final IProgressMonitor monitor) throws CoverageReportException;

}
