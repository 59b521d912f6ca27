package com.ibm.team.repository.rcp.core.operations;

import org.eclipse.core.runtime.IStatus;

/**
 * Receives problems that a caller chose to report instead of throwing.
 */
public interface IStatusCollector {
	/**
	 * Report problem
	 * @param toReport status describing a problem
	 */
	public void reportProblem(IStatus toReport);
}
