package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when the process stops an operation: its report says why.
 */
public class TeamOperationCanceledException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final IOperationReport report;

	public TeamOperationCanceledException(String message, IOperationReport report) {
		super(message);
		this.report = report;
	}

	/**
	 * @return the report of the operation that was stopped
	 */
	public IOperationReport getReport() {
		return report;
	}
}
