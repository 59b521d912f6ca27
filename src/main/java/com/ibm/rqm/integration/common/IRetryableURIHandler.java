package com.ibm.rqm.integration.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A URI handler that may have its request run again where it fails with certain exceptions,
 * besides those the service itself retries.
 *
 * @param <T> the XML binding of the resource
 */
public interface IRetryableURIHandler<T> extends IURIHandler<T> {

	/**
	 * @return whether the request should be run again after failing with the exception
	 */
	boolean shouldRetryOnException(TeamRepositoryException exception);
}
