package com.ibm.team.workitem.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Work that calls services, run through {@link ICommonServiceContext#callCancelableService}.
 *
 * @param <T> the kind of result
 */
public interface ServiceRunnable<T> {

	/**
	 * @return the result of the work
	 * @throws TeamRepositoryException when the work fails
	 */
	T run() throws TeamRepositoryException;
}
