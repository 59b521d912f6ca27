package com.ibm.team.workitem.common.internal;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * What code shared by the client and the server needs of the side it runs on: its services, and
 * a way to run service calls that the user may cancel.
 */
public interface ICommonServiceContext {

	/**
	 * Runs the work; where the side supports it, the work is given up when the monitor is
	 * canceled.
	 * 
	 * @return the result of the work
	 */
	<T> T callCancelableService(ServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the service (or client library) of the given interface
	 */
	<T> T getService(Class<T> clazz);
}
