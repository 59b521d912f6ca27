package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.UUID;

/**
 * A page of the results of a query: some of the results, and where the next page starts.
 */
public interface IQueryPage {

	/**
	 * @return the number of results on this page
	 */
	int getSize();

	/**
	 * @return the number of results of the whole query
	 */
	int getResultSize();

	/**
	 * @return the position of the first result of this page among all results
	 */
	int getStartPosition();

	/**
	 * @return whether more results follow this page
	 */
	boolean hasNext();

	/**
	 * @return the position of the first result of the next page
	 */
	int getNextStartPosition();

	/**
	 * @return the token that names the query's results when the next page is fetched, or null
	 *         if no page follows
	 */
	UUID getToken();
}
