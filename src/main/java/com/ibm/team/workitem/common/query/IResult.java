package com.ibm.team.workitem.common.query;

import com.ibm.team.repository.common.IItemHandle;

/**
 * One result of a query: the handle of the item found and its score.
 */
public interface IResult {

	/**
	 * @return the handle of the item found
	 */
	IItemHandle getItem();

	/**
	 * @return the score of the result (for full-text queries), else 0
	 */
	double getScore();
}
