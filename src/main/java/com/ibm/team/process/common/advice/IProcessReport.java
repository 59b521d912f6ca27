package com.ibm.team.process.common.advice;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A report of the process runtime: a name, a severity (as IStatus), the infos that were collected
 * and the reports nested in it.
 */
public interface IProcessReport extends IAdaptable {

	String getName();

	String getDescription();

	/**
	 * @return the highest severity of this report's infos and nested reports, as IStatus severities
	 */
	int getSeverity();

	boolean isComplete();

	IReportInfo[] getInfos();

	/**
	 * @return the report this one is nested in, or null
	 */
	IProcessReport getParentReport();

	IProcessReport[] getNestedReports();

	/**
	 * @return the operation reports nested in this report
	 */
	IOperationReport[] getOperationReports();
}
