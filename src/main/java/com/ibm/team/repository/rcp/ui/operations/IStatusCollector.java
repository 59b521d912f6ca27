package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * Passed to {@link Operation operations} while running in {@link JobRunner}. Operations
 * should use this collector to tell JobRunner the summary of problems that occur.
 * 
 * @see JobRunner
 */
public interface IStatusCollector {

	/**
	 * Record an exception for the running operation.
	 * 
	 * @param e
	 *            The exception to log.
	 */
	public void reportException(Throwable e);

	/**
	 * Report that an error has occurred.
	 * 
	 * @param status
	 *            The problem to report.
	 */
	public void reportProblem(IStatus status);

	/**
	 * Set the problem summary message that the status collector is reporting on for the
	 * last reported problem. The status collector may incorporate this message as needed.
	 * 
	 * @param summary
	 *            The summary message for the problem set.
	 * @param description
	 *            A longer description of the problem to be used as more detailed text in
	 *            the user interface (e.g. popup dialog).
	 */
	public void setProblemSummary(String summary, String description);
}
