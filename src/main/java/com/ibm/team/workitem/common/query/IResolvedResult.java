package com.ibm.team.workitem.common.query;

/**
 * One result of a query with its item resolved.
 *
 * @param <T> the kind of item
 */
public interface IResolvedResult<T> {

	/**
	 * @return the item found
	 */
	T getItem();

	/**
	 * @return the score of the result (for full-text queries), else 0
	 */
	double getScore();
}
