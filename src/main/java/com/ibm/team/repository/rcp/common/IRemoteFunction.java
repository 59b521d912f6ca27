package com.ibm.team.repository.rcp.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A function computed under a progress monitor.
 *
 * @param <T> return type
 */
public interface IRemoteFunction<T> {

	/**
	 * Failures are reported as TeamRepositoryException; progress goes to the given monitor.
	 */
	public T compute(IProgressMonitor monitor) throws TeamRepositoryException;
}
