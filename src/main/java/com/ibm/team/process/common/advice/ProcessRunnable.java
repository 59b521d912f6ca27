package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Work that the process runs on behalf of an operation, such as a call to a service that advises
 * the operation on the server. It knows the id of the operation and where it came from.
 */
public abstract class ProcessRunnable {

	private final String operationIdentifier;
	private Object origin;

	public ProcessRunnable() {
		this(null);
	}

	/**
	 * @param operationIdentifier the id of the operation this runnable does the work of
	 */
	public ProcessRunnable(String operationIdentifier) {
		this.operationIdentifier = operationIdentifier;
	}

	/**
	 * Does the work.
	 *
	 * @return the result of the work (an operation report or another object), or null
	 */
	public abstract Object run(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the id of the operation this runnable does the work of, or null
	 */
	public String getOperationIdentifier() {
		return operationIdentifier;
	}

	/**
	 * @return where the runnable was started from (a repository), or null
	 */
	public Object getOrigin() {
		return origin;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}
}
