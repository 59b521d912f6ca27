package com.ibm.team.enterprise.promotion.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A unit of work that produces a result and may fail with a repository
 * exception.
 */
public interface IPromotionRunnable<T> {
	/**
	 * Runs the work.
	 * 
	 * @return the result of the work.
	 * @throws TeamRepositoryException
	 *             Thrown if there is a problem with the repository.
	 */
	public T run() throws TeamRepositoryException;
}
